/*
 * Reads the header of a "TREE" resource. Four-byte big-endian ints and single bytes at fixed
 * offsets give a mask, color, leaf count, language, link size and style codes, followed by two
 * 32-byte arrays. The getters expose these values, and copyLeaf copies raw bytes out of the same
 * resource. open must run first. A resource shorter than Start zeroes the numbers and leaves
 * Prefix and Postfix null.
 */
package com.evrivo.engine;

public class sldTree {

    /**
     * The header size: 20 bytes of fields plus the 32-byte Prefix and the 32-byte Postfix.
     */
    public final static int Start = 84;
    public sldResource res = null;
    int Mask,  Color,  NumberOfLeafs,  Language,  LinkSize;
    private int LinkType,  Bold,  Italic,  FontSize,  Underline,  Level;
    public int Mask_40,  Mask_80,  Len_4;
    public byte[] Prefix,  Postfix;

    public void open(sldPRC loadedPRC, int trNum) throws sldExceptionResource {
        res = new sldResource();
        loadedPRC.getResource(res, "TREE", trNum);
        if (res.size < Start) {
            Mask = Color = NumberOfLeafs = Language = LinkSize = 0;
            LinkType = Bold = Italic = FontSize = Underline = Level = 0;
            Mask_40 = Mask_80 = Len_4 = 0;
        } else {
            Mask = getInt(0);
            Color = getInt(4);
            NumberOfLeafs = getInt(8);
            // getByte returns a signed byte, so stored values above 127 become negative ints.
            Language = getByte(12);
            LinkSize = getByte(13);
            LinkType = getByte(14);
            Bold = getByte(15);
            Italic = getByte(16);
            FontSize = getByte(17);
            Underline = getByte(18);
            Level = getByte(19);
            // Values scaled to LinkSize bytes; for example LinkSize 2 gives Mask_40 0x4000,
            // Mask_80 0x8000 and Len_4 16.
            Mask_40 = 64 << (LinkSize - 1) * 8;
            Mask_80 = 128 << (LinkSize - 1) * 8;
            Len_4 = (4 - LinkSize) * 8;

            Prefix = new byte[32];
            Postfix = new byte[32];
            for (int i = 0; i < 32; i++) {
                Prefix[i] = getByte(i + 20);
                Postfix[i] = getByte(i + 52);
            }
            //swap color bytes
            Color = ((Color >>> 24) & 0xFF) | ((Color >>> 8) & 0xFF00) |
                    ((Color << 8) & 0xFF0000) | ((Color << 24) & 0xFF000000);
        }
    }

    /**
     * Big-endian: the byte at offset is the most significant; for example 00 00 01 02 gives 258.
     */
    private int getInt(int offset) {
        int ret = 0;
        for (int i = 0; i < 4; i++) {
            ret |= (res.data[offset + i] & 0xFF) << ((3 - i) * 8);
        }
        return ret;
    }

    private byte getByte(int offset) {
        return res.data[offset];
    }

    public int getNumberOfLeafs() {
        return NumberOfLeafs;
    }

    /**
     * Copies the bytes from TreeStart up to, but not including, TreeStop into leafset at point;
     * TreeStop must not be below TreeStart.
     */
    public void copyLeaf(byte[] leafset, int point, int TreeStart, int TreeStop) {
        int delta;
        delta = TreeStop - TreeStart;
        System.arraycopy(res.data, TreeStart, leafset, point, delta);
    }

    public int getLinkType() {
        return LinkType;
    }

    public int getLanguage() {
        return Language;
    }

    public int getColor() {
        return Color;
    }

    /**
     * Red, green and blue are the top three bytes of the swapped Color; the lowest byte is not
     * read by any getter.
     */
    public int getColorRed() {
        return (Color >>> 24) & 0xFF;
    }

    public int getColorGreen() {
        return (Color >>> 16) & 0xFF;
    }

    public int getColorBlue() {
        return (Color >>> 8) & 0xFF;
    }

    public boolean isBold() {
        return Bold != 0;
    }

    public boolean isItalic() {
        return Italic != 0;
    }

    public boolean isUnderline() {
        return Underline != 0;
    }

    public int getFontSize() {
        return FontSize;
    }

    public int getLevel() {
        return Level;
    }

    /**
     * FontSize codes: 0 is standard, 1 is large and 2 is small.
     */
    public boolean isFontLarge() {
        return FontSize == 1;
    }

    public boolean isFontStd() {
        return FontSize == 0;
    }

    public boolean isFontSmall() {
        return FontSize == 2;
    }

    /**
     * Level codes: 0 is standard, 1 is superscript and 2 is subscript.
     */
    public boolean isLevelStd() {
        return Level == 0;
    }

    public boolean isLevelSub() {
        return Level == 2;
    }

    public boolean isLevelSuper() {
        return Level == 1;
    }
}
