/*
 * Null-terminated string helpers over byte and char arrays: length, copy, concatenation,
 * comparison, and conversion between UTF-8 bytes, UTF-16 chars and single-byte text mapped through
 * per-language tables. The static methods work on the arrays they are given. The instance methods
 * need open first, which loads up to three 512-char tables from "UNIC" resources and builds the
 * comparator. multibyteToWideChar then picks UTF-8 decoding or table mapping by the flag that open
 * stored.
 */
package com.evrivo.engine;

public class sldStr {

    /**
     * Counts bytes up to the first zero, or up to the array length if there is no zero; for
     * example {65,66,0,67} gives 2.
     */
    public static int strLen(byte str[]) {
        int i = 0;
    	for (i = 0; (i < str.length) && (str[i] != 0); i++) {
            ;
        }
        return i;
    }

    public static int strWLen(char str[]) {
        int i = 0;
	for (i = 0; (i < str.length) && (str[i] != 0); i++) {
            ;
        }
        return i;


    }

    /**
     * Scans from pos and returns the distance to the first zero or to the array end; for example,
     * pos 3 with a zero at index 7 gives 4.
     */
    public static int strWLen(char str[], int pos) {
        int i = pos;
    	for (i = pos; (i < str.length) && (str[i] != 0); i++) {
            ;
        }
        return i - pos;

    }

    /**
     * Decodes from index 0 of both arrays, with the output array length as the char limit.
     */
    public static void strUTF8_2_UTF16(char strUTF16[], byte strUTF8[]) {
        strUTF8_2_UTF16(strUTF16, 0, strUTF8, 0, strUTF16.length);
    }

    /**
     * The counter i counts output chars, not input bytes, so Max limits UTF-16 chars written.
     * Decoding stops at a zero byte or at Max. A lead byte that matches none of the 1-, 2- or
     * 3-byte patterns makes it return at once.
     */
    public static void strUTF8_2_UTF16(char strUTF16[], int i16, byte strUTF8[], int i8, int Max) {
        int i8_next = i8;
        int i16_next = i16;
        for (int i = 0; (strUTF8[i8_next] != 0) && (i < Max); i++) {
            if ((strUTF8[i8_next] & 0x80) == 0) {//1 byte ascii
                strUTF16[i16_next] = (char) strUTF8[i8_next];
            } else if ((strUTF8[i8_next] & 0xE0) == 0xC0) {//2 byte
                strUTF16[i16_next] = (char) ((strUTF8[i8_next] & 0x1f) << 6);
                i8_next++;
                strUTF16[i16_next] |= strUTF8[i8_next] & 0x3f;
            } else if ((strUTF8[i8_next] & 0xF0) == 0xE0) {//3 byte
                // No mask is needed here: the cast to char keeps only the low 16 bits, so the lead
                // byte's marker bits shift out; for example E4 B8 AD gives 0x4000 | 0xE00 | 0x2D =
                // 0x4E2D.
                strUTF16[i16_next] = (char) (strUTF8[i8_next] << 12);
                i8_next++;
                strUTF16[i16_next] |= ((strUTF8[i8_next] & 0x3f) << 6);
                i8_next++;
                strUTF16[i16_next] |= strUTF8[i8_next] & 0x3f;
            } else {
                return;
            }
            i8_next++;
            i16_next++;
        }
        strUTF16[i16_next] = 0;
    }

    /**
     * Writes 1, 2 or 3 bytes per char by range until a zero char, with no bounds check, so strUTF8
     * needs up to three bytes per char plus the terminator; for example 0x4E2D gives E4, B8, AD.
     */
    public static void strUTF16_2UTF8(byte strUTF8[], char strUTF16[]) {
        int i8_next = 0;
        int i16_next = 0;
        while (strUTF16[i16_next] != 0) {
            if (strUTF16[i16_next] > 0x7ff) {//3 bytes
                strUTF8[i8_next] = (byte) ((strUTF16[i16_next] >>> 12) | 0xe0);
                i8_next++;
                strUTF8[i8_next] = (byte) (((strUTF16[i16_next] >>> 6) & 0x3f) | 0x80);
                i8_next++;
                strUTF8[i8_next] = (byte) ((strUTF16[i16_next] & 0x3f) | 0x80);
                i8_next++;
            } else if (strUTF16[i16_next] > 0x7f) {//2 bytes
                strUTF8[i8_next] = (byte) (((strUTF16[i16_next] >> 6) & 0x1f) | 0xc0);
                i8_next++;
                strUTF8[i8_next] = (byte) ((strUTF16[i16_next] & 0x3f) | 0x80);
                i8_next++;
            } else {//1 byte
                strUTF8[i8_next] = (byte) strUTF16[i16_next];
                i8_next++;
            }
            i16_next++;
        }
        strUTF8[i8_next] = 0;
    }

    // Each byte maps to up to two UTF-16 chars from the language table
    public void strASCII2Unicode(char strW[], byte str[], int lang) {
        // Each input byte b selects the pair at index b*2 in the table for lang; for example byte
        // 0xC1 reads entries 386 and 387, so the output can be up to twice the input length.
        int w = 0, a = 0;
        char ch;
        while ((str[a] != 0)) {
            // The & 0xFF makes the byte unsigned before doubling, so the index stays within 0..510
            // of the 512-entry table.
            ch = (char) ((str[a] & 0xFF) * 2);
            strW[w++] = Unicode[lang][ch];
            if (Unicode[lang][ch + 1] != 0) {
                strW[w++] = Unicode[lang][ch + 1];
            }
            a++;
        }
        strW[w] = 0;
    }

    public void strASCII2Unicode(char strW[], int strW_pos, byte str[], int str_pos,
            int max_len, int lang) {
        // Works like the three-argument version but at the given offsets; max_len counts input
        // bytes, not output chars.
        int w = strW_pos, a = str_pos;
        int i = 0;
        char ch;
        while (i < max_len && (str[a] != 0)) {
            ch = (char) ((str[a] & 0xFF) * 2);
            strW[w++] = Unicode[lang][ch];
            if (Unicode[lang][ch + 1] != 0) {
                strW[w++] = Unicode[lang][ch + 1];
            }
            a++;
            i++;
        }
        strW[w] = 0;
    }

    public void strUTF162ASCII(byte str[], char strW[], int lang) {
        int a = 0, w = 0, i;
        while ((strW[w] != 0)) {
            // A char whose own code, doubled, points at an entry equal to itself is written as
            // that byte directly. Otherwise the first entry of each of the 256 pairs is searched,
            // and the matching index becomes the byte. Chars that are not found are dropped, and
            // second entries of pairs are never matched.
            if ((strW[w] * 2 < Unicode[lang].length) && (Unicode[lang][strW[w] * 2] == strW[w])) {
                str[a] = (byte) strW[w];
                a++;
            } else {
                for (i = 0; i < 256; i++) {
                    if (Unicode[lang][i * 2] == strW[w]) {
                        str[a] = (byte) i;
                        a++;
                        break;
                    }
                }
            }
            w++;
        }
        str[a] = 0;
    }

    public static void strCat(byte str[], byte add[]) {
        // Appends add after the zero of str; str must have room for both strings and one
        // terminator.
        int i = strLen(str), c = 0;
        while (add[c] != 0) {
            str[i + c] = add[c];
            c++;
        }
        str[i + c] = 0;
    }

    public static void strPreCat(byte str[], byte add[]) {
        int str_len = strLen(str);
        int add_len = strLen(add);

        // Moves str, with its terminator, right by add_len, then puts add in front.
        // System.arraycopy copies overlapping ranges as if through a temporary array, so the shift
        // is correct; for example "cd" with "ab" gives "abcd".
        System.arraycopy(str, 0, str, add_len, str_len + 1);
        System.arraycopy(add, 0, str, 0, add_len);
    }

    public static void strCopy(byte dest[], byte src[]) {
        int i = 0;
        // Stops at the first zero in src or at the end of either array, then writes the terminator
        // at the stop index.
        while ((i < src.length) && (i < dest.length) && (src[i] != 0)) {
            dest[i] = src[i];
            i++;
        }
        dest[i] = 0;
    }

    public static void strWCopy(char dest[], char src[]) {
        int i = 0;
        while ((i < src.length) && (i < dest.length) && (src[i] != 0)) {
            dest[i] = src[i];
            i++;
        }
        dest[i] = 0;
    }

    public static void strWNCopy(char dest[], char src[], int count) {
        int i = 0;
        // Copies at most count chars. The terminator is written only while under count and inside
        // both arrays, so after exactly count chars dest is left without a terminator.
        while ((i < src.length) && (i < dest.length) && (i < count) && (src[i] != 0)) {
            dest[i] = src[i];
            i++;
        }
        if ((i < src.length) && (i < dest.length) && (i < count)) {
            dest[i] = 0;
        }
    }

    public static void strWNCopy(char dest[], int dest_pos, char src[],
            int src_pos, int count) {
        int i = 0;
        // Works like the three-argument version, with both indexes shifted by their offsets.
        while ((i + src_pos < src.length) && (i + dest_pos < dest.length) && (i < count) && (src[i + src_pos] != 0)) {
            dest[i + dest_pos] = src[i + src_pos];
            i++;
        }
        if ((i + src_pos < src.length) && (i + dest_pos < dest.length) && (i < count)) {
            dest[i + dest_pos] = 0;
        }
    }

    /* Wrapper for ANSI/UTF8 to UTF16 string conversion */
    public void multibyteToWideChar(char dest[], int dest_pos, byte src[],
            int src_pos, int src_len) {
        // UTF8 is set by open. src_len limits output chars on the UTF-8 path but input bytes on
        // the table path, which always uses table 0.
        if (UTF8) {
            strUTF8_2_UTF16(dest, dest_pos, src, src_pos, src_len);
        } else {
            // usual ASCII8
            strASCII2Unicode(dest, dest_pos, src, src_pos, src_len, 0);
        }
    }

    // WARNING! it doesn't work if UTF8 == true
    /* Get one unicode char from ansi byte */
    public char convertCharToUnicode(char ch) {
        // Reads only table 0, at the first entry of the pair for ch; ch must be below 256, or the
        // index passes the 512-entry table.
        return Unicode[0][ch * 2];
    }

    public static int strWCmp(char src1[], char src2[]) {
        int i = 0;
        // Neither length is checked, so both strings need a terminator. The zero sorts below any
        // other char, so a prefix compares lower; for example "ab" against "ac" stops at index 1
        // and gives -1.
        while (((src1[i] == src2[i]) && (src1[i] != 0))) {
            i++;
        }
        if (src1[i] == src2[i]) {
            return 0;
        } else {
            return (src1[i] > src2[i]) ? 1 : -1;
        }
    }

    /**
     * Returns 0 when the first len chars match or both strings end together before len; for
     * example "abc" and "abd" with len 2 give 0.
     */
    public static int strWNCmp(char src1[], char src2[], int len) {
        int i = 0;
        // The bound is tested first, so no char at index len or past it is read.
        while ((i < len) && ((src1[i] == src2[i]) && (src1[i] != 0))) {
            i++;
        }
        if ((i == len) || (src1[i] == src2[i])) {
            return 0;
        } else {
            return (src1[i] > src2[i]) ? 1 : -1;
        }
    }

    public static int strWNCmp(char src1[], int src1_pos, char src2[], int src2_pos, int len) {
        int i = 0;
        // Works like the three-argument version, with each string read from its own offset.
        while ((i < len) && ((src1[i + src1_pos] == src2[i + src2_pos]) && (src1[i + src1_pos] != 0))) {
            i++;
        }
        if ((i == len) || (src1[i + src1_pos] == src2[i + src2_pos])) {
            return 0;
        } else {
            return (src1[i + src1_pos] > src2[i + src2_pos]) ? 1 : -1;
        }
    }

    /* Compare two strings with the language-specific comparator */
    public int strWCMP(char str1[], char str2[]) {
        // compare stays null until open has run.
        return compare.strWCMP(str1, str2);
    }

    /* Load the UNIC tables and initialize the comparator */
    public void open(sldPRC prc, boolean isUTF8) throws sldExceptionResource, sldExceptionStr {
        // Resources 0 and 1 must exist, and their failure is rethrown. A missing resource 2 only
        // ends the loop, leaving the third table all zero.
        Unicode = new char[3][512];
        sldResource res = new sldResource();
        int i, j;
        for (i = 0; i < 3; i++) {
            try {
                prc.getResource(res, "UNIC", i);
            } catch (sldExceptionResource e) {
                if (i < 2) {
                    throw e;
                } else {
                    break;
                }
            }
            for (j = 0; j < res.size / 2; j++) {
                // Each pair of bytes forms one char, low byte first; for example bytes 0x10 and
                // 0x04 give 0x0410.
                Unicode[i][j] = (char) ((res.data[j * 2] & 0xFF) | (res.data[j * 2 + 1] & 0xFF) << 8);
            }
        }
        // The comparator is built and given this object after the tables are filled; UTF8 is
        // stored last.
        compare = new sldCompare();
        compare.init(prc, this, isUTF8);
        UTF8 = isUTF8;
    }
    private boolean UTF8;
    /**
     * Holds one table per language, with 256 pairs indexed by byte value times two.
     */
    private char Unicode[][];
    private sldCompare compare = null;
}
