/*
 * Reads headwords and article text out of a dictionary resource opened through an sldPRC, decoding
 * a compressed bit stream with a set of trees (sldTree) loaded from the same resource. open loads
 * the header, the trees, the article stream and, for version 615 and later, a separate headword
 * stream, plus the string helper and the quick-access index (sldQA); it may also open a paired
 * dictionary that locks on the same monitor. Lookups by index or text use QA to seek to a nearby
 * known word through goTo, then call decodeWord once per word, tracking the position in
 * CurrentWord. Decoded article chunks go to listener slots, and the listener chosen for slot 2
 * depends on registration data. That data also supplies HASH, which goTo uses to unscramble stream
 * offsets. open must run before any other call.
 */
package com.evrivo.engine;

import java.util.Random;

/**
 * Holds the decoding state of one open dictionary; the two buffer slots and the shared headword
 * buffers make the object stateful, so every lookup that moves the streams runs under the monitor.
 */
public class sldDecoder
        implements sldProtectedDictionary {
    /**
     * Lock for all synchronized sections. It is this object for a primary decoder and the opener
     * for its pair, so a link that decodes a word in the pair (decodeLink case 2) still holds a
     * single lock.
     */
    private final Object monitor;
    /**
     * For a primary decoder this is the pair it created. For the pair it is the opener, because
     * open passes this, so the two instances point at each other.
     */
    private sldDecoder Pair;
    private sldInfo header;
    private sldPRC prc;
    private sldStream stream;
    private sldStream streamHW;
    /**
     * One tree per header entry. Index 0 decodes headword text, 1 the shared-prefix byte and 2 the
     * list of chunk types; article chunks are decoded with the tree whose index is the chunk's
     * type byte.
     */
    private sldTree[] Trees;
    private sldStr str;
    private sldQA QA;
    /**
     * Zero-terminated headword bytes. Each new word overwrites it only from the shift offset
     * onward, so its leading bytes carry over from the previous word.
     */
    private byte[] Headword;
    private char[] HeadwordW;
    /**
     * Copies of the headword kept while a same-dictionary link decodes another word, so the
     * current headword can be restored afterwards.
     */
    private byte[] tmpHeadword;
    private char[] tmpHeadwordW;
    /**
     * Receives the byte from Trees[1]. That value minus 1 is the offset in Headword where new
     * bytes start.
     */
    private byte[] ShiftBuf;
    /**
     * Two slots, chosen by WordTypeBufferUsed, so a decode that starts inside another one writes
     * to the next slot instead of the one still in use.
     */
    private byte[][] DecodeBuffer;
    private char[][] DecodeBufferW;
    private byte[][] Wordtype;
    /**
     * Index of the word whose headword is in Headword; -1 before the first decode, so the next
     * decodeWord yields word 0.
     */
    private int CurrentWord;
    /**
     * Counters for letter, arabic and roman numbering links; they are reset at the start of each
     * translated article.
     */
    private int NumerationSymbol;
    private int NumerationArabic;
    private int NumerationRome;

    /**
     * Three values exchanged with the listeners: serial number, hash and click count, in that
     * order, as read back in initProtection.
     */
    private int[] registrationData = new int[3];
    /**
     * Slots 0 and 1 load and save registration data. Slot 2 is reassigned to either 0 or 1 and
     * receives article output in decodeWord.
     */
    private sldTranslatorListener[] translateLiseners;
    /**
     * Set in open from the header; initProtection mixes it with the header CRC when no stored
     * registration data exists.
     */
    private int SecureXOR;
    /**
     * Key XORed into QA offsets in goTo; it comes from registration data.
     */
    private int HASH;
    private int snNumber;

    private boolean isPrevTranslate = false;
    /**
     * Count of translated articles. It is persisted through saveRegistration, and its size sets
     * how often slot 1 is picked for slot 2.
     */
    private int Clicks;
    /**
     * Index of the buffer slot the next decode will take; it is incremented on entry and
     * decremented on every exit path.
     */
    private int WordTypeBufferUsed;
    /**
     * Tree roles; decodeWord uses the literal indices 0, 1 and 2 for these.
     */
    private static final int DECODE_WORD_TREE = 0;
    private static final int DECODE_SHIFT_TREE = 1;
    private static final int DECODE_TYPE_TREE = 2;
    /**
     * Static rows for getDistance. They are shared by all instances, which is why that method is
     * static synchronized; strings longer than 255 characters do not fit.
     */
    private static int[] prevRow = new int[256];
    private static int[] curRow = new int[256];
    /**
     * Seeded from the clock in open; used only to choose the listener for slot 2.
     */
    Random random;

    /**
     * Primary decoder; locks on itself.
     */
    public sldDecoder() {
        monitor = this;
    }

    /**
     * Used only for a pair, so it shares the opener's lock.
     */
    private sldDecoder(Object externalMonitor) {
        monitor = externalMonitor;
    }

    //--------------------------------------------------------------------------
    public void open(String filename, String dictID, sldTranslatorListener[] api, sldPRC IO)
            throws sldExceptionResource, sldExceptionStr {
        open(filename, dictID, null, api, IO);
    }

    //--------------------------------------------------------------------------
    private void open(String filename, String dictID, sldDecoder Pair, sldTranslatorListener[] translateLiseners,
                      sldPRC IO)
            throws sldExceptionResource, sldExceptionStr {
        synchronized (monitor) {
            // A primary decoder uses the caller's IO. A pair gets a fresh instance of the same
            // class, so each has its own read position; this needs an accessible no-argument
            // constructor.
            if (Pair == null) {
                prc = IO;
            } else {
                try {
                    prc = (sldPRC) IO.getClass().newInstance();
                } catch (InstantiationException ignored) {
                } catch (IllegalAccessException ignored) {
                }
            }

            random = new Random(System.currentTimeMillis());

            // All later reads go through prc, so it must be opened first.
            prc.open(filename, dictID);

            header = new sldInfo();
            header.open(prc);

            Trees = new sldTree[header.getNumberOfTrees()];
            for (int i = 0; i < header.getNumberOfTrees(); i++) {
                Trees[i] = new sldTree();
                Trees[i].open(prc, i);
            }

            stream = new sldStream();
            stream.open(prc, "ARRY");

            // From version 615 onward, headwords are in their own "HWRD" stream and articles stay
            // in "ARRY"; older files keep both in one stream.
            if (header.getVersion() >= 615) {
                streamHW = new sldStream();
                streamHW.open(prc, "HWRD");
            }

            str = new sldStr();
            // The flag selects UTF-8 or single-byte handling for every later text conversion.
            str.open(prc, (header.getUTF8() != 0));

            QA = new sldQA();
            // QA receives str because its text lookups compare strings with it.
            QA.open(prc, header.getVersion(), str);

            // Must be set before initProtection below, which reads the listeners.
            this.translateLiseners = translateLiseners;

            // -1 makes index 0 the next sequential word.
            CurrentWord = -1;
            ShiftBuf = new byte[2];
            Headword = new byte[sldConst.DECODE_MAX_WORD_SIZE];
            HeadwordW = new char[sldConst.DECODE_MAX_WORD_SIZE];
            tmpHeadword = new byte[sldConst.DECODE_MAX_WORD_SIZE];
            tmpHeadwordW = new char[sldConst.DECODE_MAX_WORD_SIZE];
            DecodeBuffer = new byte[2][];
            DecodeBuffer[0] = new byte[sldConst.DECODE_MAX_WORD_SIZE];
            DecodeBuffer[1] = new byte[sldConst.DECODE_MAX_WORD_SIZE];

            DecodeBufferW = new char[2][];
            DecodeBufferW[0] = new char[sldConst.DECODE_MAX_WORD_SIZE];
            DecodeBufferW[1] = new char[sldConst.DECODE_MAX_WORD_SIZE];


            Wordtype = new byte[2][];
            Wordtype[0] = new byte[sldConst.DECODE_MAX_WORDTYPE_SIZE];
            Wordtype[1] = new byte[sldConst.DECODE_MAX_WORDTYPE_SIZE];

            // With num at 0, both shift counts are 0 % 0x11 and 0 % 0x13, which is 0, and the last
            // term is (char)LD % 1, which is 0. That leaves (DictID ^ LD) ^ DictID, so SecureXOR
            // equals LD, the license shifted left 8.
            int LD = header.getLicense() << 8;
            int DictID = header.getDictID();
            int num = 0;

            SecureXOR = (((DictID ^ LD) >> ((char) (0xffff & num)) % 0x11) ^
                    (DictID << ((char) (0xffff & num)) % 0x13) ^
                    ((char) (LD) % (((char) (num >> 16)) + 1)));

            // Only a primary decoder whose header names a pair creates one. The pair receives this
            // as its Pair, so its own open takes the else branch and does not recurse.
            if (Pair == null && header.getPairDictionary() != 0) {
                this.Pair = new sldDecoder(this);
                this.Pair.open(filename, header.getPairDictionaryString(), this, translateLiseners, IO);
            } else {
                this.Pair = Pair;
            }

            // Passes this instance as the Pair argument, so the syncing step inside compares this
            // decoder with itself.
            initProtection(this);
        }
    }

    //--------------------------------------------------------------------------
    private void decodeWord(int translate)
            throws sldExceptionResource, sldExceptionInternal {
        boolean SpeedUpLink = false;

        stream.saveToCache();
        if (header.getVersion() >= 615) {
            streamHW.saveToCache();
        }

        // Headwords are read from the HWRD stream when it exists, otherwise from the article
        // stream.
        sldStream headwordStream;
        if (header.getVersion() >= 615) {
            headwordStream = streamHW;
        } else {
            headwordStream = stream;
        }

        // Reads the shift byte, then writes new headword bytes from ShiftBuf[0]-1. For example, a
        // shift of 3 writes from offset 2 and keeps the first two bytes of the previous headword.
        decodeTree(this.Trees[1], headwordStream, this.ShiftBuf, 0, 1);
        decodeTree(this.Trees[0], headwordStream, this.Headword, ShiftBuf[0] - 1, 1);

        int headwordLen = sldStr.strLen(Headword);
        // A trailing byte of 1 flags a speed-up link and is cut off. For example, "cat" followed
        // by 1 becomes "cat" with SpeedUpLink set.
        if (headwordLen > 0 && Headword[headwordLen - 1] == 1) {
            Headword[headwordLen - 1] = 0;
            SpeedUpLink = true;
        }

        if (header.getUTF8() != 0) {
            sldStr.strUTF8_2_UTF16(this.HeadwordW, this.Headword);
        } else {
            str.strASCII2Unicode(this.HeadwordW, this.Headword, 0);
        }


        // Only old files, or modes other than 0 and 2, touch the article stream; otherwise just
        // the word counter advances.
        if (header.getVersion() < 615 || (translate != 0 && translate != 2)) {
            CurrentWord++;

            // a speed-up link lets the translation data be skipped when it is not needed
            if (SpeedUpLink) {
                // The jump target is read whenever the flag is set, so the stream stays aligned.
                // Mode 3, or an old file, jumps past the article. On 615 and later, other modes
                // that are not 1 return without reading further.
                int GoTo = stream.getData(header.getSpeedSize());
                if (translate != 1) {
                    if (translate == 3 || header.getVersion() < 615) {
                        stream.move(GoTo);
                        return;
                    }
                    if (header.getVersion() >= 615) {
                        return;
                    }
                }
            }

            // Takes the current buffer slot and increments the index, so a decode that starts
            // while these buffers are in use takes the other slot.
            byte[] tmpWordtype = Wordtype[WordTypeBufferUsed];
            byte[] tmpBuffer = DecodeBuffer[WordTypeBufferUsed];
            char[] tmpBufferW = DecodeBufferW[WordTypeBufferUsed];
            WordTypeBufferUsed++;

            // Zero-terminated list of tree indices, one per article chunk; its length is the chunk
            // count.
            decodeTree(this.Trees[2], this.stream, tmpWordtype, 0, 1);

            int chunksNum = sldStr.strLen(tmpWordtype);

            // Counts the click and saves it immediately, then resets numbering and announces the
            // article start (mode 0) with the chunk count. If the listener returns false, output
            // stops, but chunks are still decoded to keep the stream aligned.
            if (translate == 1 && this.translateLiseners != null) {
                Clicks++;
                saveRegistration(getPair());
                NumerationSymbol = 0;
                NumerationArabic = 0;
                NumerationRome = 0;
                if (!this.translateLiseners[2].translate(header, null, this.HeadwordW, 0, chunksNum)) {
                    translate = 0;
                }
            }


            // Long type lists are followed by a skip link. Outside mode 1 the article is jumped
            // over and the buffer slot released.
            if (chunksNum >= header.getMaxWordTypeSize()) {
                int GoTo = this.stream.getData(header.getMaxWordTypeLinkSize());
                if (translate != 1) {
                    WordTypeBufferUsed--;
                    this.stream.move(GoTo);
                    return;
                }
            }


            // Decodes each chunk with its own tree, adds the tree's prefix and postfix, converts
            // to UTF-16 using that tree's language and sends it as mode 1.
            for (int i = 0; tmpWordtype[i] != 0; i++) {
                decodeTree(this.Trees[tmpWordtype[i]], this.stream, tmpBuffer, 0, translate);

                if (translate == 1 && this.translateLiseners != null) {
                    if (this.Trees[tmpWordtype[i]].Prefix[0] != 0) {
                        sldStr.strPreCat(tmpBuffer, this.Trees[tmpWordtype[i]].Prefix);
                    }
                    if (this.Trees[tmpWordtype[i]].Postfix[0] != 0) {
                        sldStr.strCat(tmpBuffer, this.Trees[tmpWordtype[i]].Postfix);
                    }

                    if (header.getUTF8() != 0) {

                        sldStr.strUTF8_2_UTF16(tmpBufferW, tmpBuffer);
                    } else {

                        this.str.strASCII2Unicode(
                                tmpBufferW,
                                tmpBuffer,
                                this.Trees[tmpWordtype[i]].getLanguage());
                    }

                    if (!this.translateLiseners[2].translate(
                            header,
                            this.Trees[tmpWordtype[i]],
                            tmpBufferW,
                            1,
                            0)) {
                        translate = 0;
                    }
                }
            }
            // Releases the slot taken above; this must balance the increment on every path.
            WordTypeBufferUsed--;

            // Mode 2 ends the article. Slot 2 is then re-picked: with Clicks = 20, Clicks >> 3 =
            // 2, and slot 1 is chosen when t is 0 to 20, which is 21 of 128 values. Below 8 clicks
            // slot 0 is always chosen.
            if (translate == 1 && this.translateLiseners != null) {
                this.translateLiseners[2].translate(header, null, null, 2, 0);
                int rnd = Math.abs(random.nextInt());
                int t = rnd % 128;
                if (((Clicks >> 3) > 0) && (t <= Clicks)) {
                    this.translateLiseners[2] = this.translateLiseners[1];
                } else {
                    this.translateLiseners[2] = this.translateLiseners[0];
                }
            }
        } else {
            // Headword-only modes on 615 and later leave the article stream where it is; goTo
            // repositions it before a translation.
            CurrentWord++;
        }
    }

    //--------------------------------------------------------------------------
    private void decodeLink(sldTree tree, sldStream input, byte[] buf, int translate)
            throws sldExceptionResource, sldExceptionInternal {
        int GoTo;
        int OldPos;
        int OldCache;
        int i;
        int pos;
        int tmp;
        int OldPosHW = 0;
        int OldCacheHW = 0;

        switch (tree.getLinkType()) {
            // Saves the headword, both stream positions and caches, and CurrentWord. It then
            // decodes the target word from the start of the streams, copies its headword into buf
            // and restores everything, so the enclosing article continues where it was.
            case 1: // link to a word of this dictionary
                GoTo = input.getData(this.header.getLinkSize());

                if (translate == sldConst.DECODE_TRANSLATE) {
                    sldStr.strCopy(this.tmpHeadword, this.Headword);
                    sldStr.strWCopy(this.tmpHeadwordW, this.HeadwordW);

                    OldPos = stream.getCurPos();
                    OldCache = stream.getCache();
                    if (header.getVersion() >= 615) {
                        OldPosHW = streamHW.getCurPos();
                        OldCacheHW = streamHW.getCache();
                    }
                    int OldCurrent = CurrentWord;

                    // Resetting to -1 and position 0 means the nested lookup either decodes word 0
                    // directly or seeks through QA; it never continues from mid-article.
                    this.CurrentWord = -1;
                    this.stream.setCache(0);
                    this.stream.goTo(0);

                    if (header.getVersion() >= 615) {
                        this.streamHW.setCache(0);
                        this.streamHW.goTo(0);
                    }

                    this.getWordByIndex(GoTo, sldConst.DECODE_LINK_ONLY);

                    sldStr.strCopy(buf, this.Headword);

                    CurrentWord = OldCurrent;
                    sldStr.strCopy(this.Headword, this.tmpHeadword);
                    sldStr.strWCopy(this.HeadwordW, this.tmpHeadwordW);
                    this.stream.goTo(OldPos);
                    this.stream.setCache(OldCache);
                    if (header.getVersion() >= 615) {
                        this.streamHW.goTo(OldPosHW);
                        this.streamHW.setCache(OldCacheHW);
                    }
                }

                break;

            // Decodes the target in the paired dictionary. The pair locks on the same monitor, so
            // this nested call does not block.
            case 2: // link to a word of the pair dictionary
                GoTo = input.getData(this.header.getLinkSize());

                if (translate == sldConst.DECODE_TRANSLATE) {
                    Pair.getWordByIndex(GoTo, sldConst.DECODE_LINK_ONLY);

                    sldStr.strCopy(buf, this.Pair.Headword);
                }

                break;

            case 3: // the current headword
                if (translate == sldConst.DECODE_TRANSLATE) {
                    sldStr.strCopy(buf, this.Headword);
                }

                break;

            // Builds a roman numeral from the running count. For 14: one X from 14/10, then IV
            // because 14/5 is even and 14%5 is 4, which gives XIV. For 7: V because 7/5 is odd and
            // 7%5 is 2, then II, which gives VII.
            case 4: // roman numbering
                if (translate == sldConst.DECODE_TRANSLATE) {
                    NumerationRome++;
                    NumerationSymbol = 0;
                    NumerationArabic = 0;
                    pos = 0;

                    for (i = 0; i < NumerationRome / 10; i++) {
                        buf[pos++] = (byte) 'X';
                    }
                    if (((NumerationRome / 5) % 2 == 1) && (NumerationRome % 5 < 4)) {
                        buf[pos++] = (byte) 'V';
                    } else if (((NumerationRome / 5) % 2 == 1) && (NumerationRome % 5 == 4)) {
                        buf[pos++] = (byte) 'I';
                        buf[pos++] = (byte) 'X';
                    } else if (((NumerationRome / 5) % 2 == 0) && (NumerationRome % 5 == 4)) {
                        buf[pos++] = (byte) 'I';
                        buf[pos++] = (byte) 'V';
                    }
                    if (NumerationRome % 5 < 4) {
                        for (i = 0; i < NumerationRome % 5; i++) {
                            buf[pos++] = (byte) 'I';
                        }
                    }

                    buf[pos] = 0;
                }

                break;

            // pos is the index of the last digit, and digits are written right to left after the
            // terminator. For 42, pos is 1, buf[2] is 0, buf[1] is '2' and buf[0] is '4'. The
            // width checks cover counts up to 9999.
            case 5: // arabic numbering
                if (translate == sldConst.DECODE_TRANSLATE) {
                    NumerationSymbol = 0;
                    NumerationArabic++;
                    tmp = NumerationArabic;

                    if (tmp >= 1000) {
                        pos = 3;
                    } else if (tmp >= 100) {
                        pos = 2;
                    } else if (tmp >= 10) {
                        pos = 1;
                    } else {
                        pos = 0;
                    }

                    buf[pos + 1] = 0;

                    while (tmp != 0) {
                        buf[pos--] = (byte) ((tmp % 10) + '0');
                        tmp /= 10;
                    }
                }

                break;

            // Letters a to z for counts 0 to 25 ('z' - 'a' is 25); after that the result is an
            // empty string.
            case 6: // letter numbering
                if (translate == sldConst.DECODE_TRANSLATE) {
                    pos = 0;
                    if (NumerationSymbol <= 'z' - 'a') {
                        buf[pos++] = (byte) ('a' + NumerationSymbol);
                        NumerationSymbol++;
                    }

                    buf[pos] = 0;
                }

                break;

            default:
                break;
        }
    }

    //--------------------------------------------------------------------------
    private void decodeTree(sldTree tree, sldStream input, byte[] buf, int buf_start, int translate)
            throws sldExceptionResource, sldExceptionInternal {

        if (tree.getNumberOfLeafs() == 0) {
            decodeLink(tree, input, buf, translate);
        } else if (tree.getNumberOfLeafs() == 1) {
            if (translate == sldConst.DECODE_TRANSLATE) {
                int BufferPos = buf_start;
                // The check uses >= so one byte is left for the terminator written after the copy.
                int count = (tree.res.size - sldTree.Start);
                if (count < 0 || BufferPos < 0 || sldTree.Start + count > tree.res.data.length
                        || BufferPos + count >= buf.length) {
                    throw new sldExceptionInternal(sldConst.SLD_ERROR_WRONG_ARTICLE_INDEX);
                }
                System.arraycopy(tree.res.data, sldTree.Start, buf, BufferPos, count);
                BufferPos += count;
                buf[BufferPos] = 0;
            }
        } else {
            // Works on local copies of the bit position and current byte and writes them back at
            // the end, so the next call continues mid-byte.
            int Bit = input.Bit;
            byte CurChr = input.CurChr;
            int BufferPos = buf_start;

            int TreeIndex;
            int HighBorder;
            // Each pass walks from the root to one leaf and appends that leaf's bytes. The loop
            // repeats until a non-empty leaf ends in 0, so a whole zero-terminated string is
            // decoded.
            do {
                TreeIndex = sldTree.Start;
                HighBorder = tree.res.size;

                while (TreeIndex != HighBorder) {
                    // Packs three node bytes big-endian into the top 24 bits; the signed shift by
                    // Len_4 aligns the node fields. Mask extracts a child offset, and Mask_80 and
                    // Mask_40 flag a leaf on the 1 and 0 branches.
                    int i = ((tree.res.data[TreeIndex] & 0xFF) << 24) |
                            ((tree.res.data[TreeIndex + 1] & 0xFF) << 16) |
                            ((tree.res.data[TreeIndex + 2] & 0xFF) << 8);
                    i = i >> tree.Len_4;
                    // When all 8 bits are used, the next byte is fetched; the current bit is
                    // always the top bit of CurChr.
                    if (Bit == 0) {
                        input.getNextByte();
                        CurChr = input.CurChr;
                        Bit = 8;
                    }
                    Bit--;

                    // On a 1 bit the walk skips the node's link field, and the masked offset
                    // bounds the range. On a 0 bit it jumps to the masked offset and keeps the
                    // bound. When the flag for the branch taken is set, the range left is the leaf
                    // data.
                    if ((CurChr & 0x80) != 0) {
                        TreeIndex = TreeIndex + tree.LinkSize;
                        HighBorder = sldTree.Start + (i & tree.Mask);
                        if ((i & tree.Mask_80) != 0) {
                            CurChr <<= 1;
                            break;
                        }
                    } else {
                        TreeIndex = sldTree.Start + (i & tree.Mask);
                        if ((i & tree.Mask_40) != 0) {
                            CurChr <<= 1;
                            break;
                        }
                    }
                    CurChr <<= 1;
                }

                // Leaf bytes are those between TreeIndex and HighBorder; the checks reject offsets
                // outside the tree data or the output buffer.
                if (translate == sldConst.DECODE_TRANSLATE) {
                    int count = HighBorder - TreeIndex;
                    if (count < 0 || BufferPos < 0 || TreeIndex < 0
                            || TreeIndex + count > tree.res.data.length
                            || BufferPos + count > buf.length) {
                        throw new sldExceptionInternal(sldConst.SLD_ERROR_WRONG_ARTICLE_INDEX);
                    }
                    System.arraycopy(tree.res.data, TreeIndex, buf, BufferPos, count);
                    BufferPos += count;
                }
            } while ((HighBorder <= sldTree.Start) || (tree.res.data[HighBorder - 1] != 0));

            input.Bit = Bit;
            input.CurChr = CurChr;
        }
    }

    //--------------------------------------------------------------------------
    public String getWordByIndex(int index, int translate)
            throws sldExceptionResource, sldExceptionInternal {
        synchronized (monitor) {
            getWordCharsByIndex(index, translate);

            return new String(HeadwordW, 0, sldStr.strWLen(HeadwordW));
        }
    }

    /**
     * Returns the internal HeadwordW array itself, so the next lookup overwrites its contents.
     */
    public char[] getWordCharsByIndex(int index, int translate)
            throws sldExceptionResource, sldExceptionInternal {
        synchronized (monitor) {
            int translate_before;
            int translate_True;

            if (index >= header.getNumberOfWords()) {
                throw new sldExceptionInternal(sldConst.SLD_ERROR_WRONG_ARTICLE_INDEX);
            }

            // When translating, the words before the target are decoded in prepare mode and only
            // the target in mode 1. For index 5 with a QA entry at 2, words 3 and 4 use prepare
            // mode and word 5 uses mode 1.
            if (translate == sldConst.DECODE_TRANSLATE) {
                translate_before = sldConst.DECODE_PREPARE_2_TRANSLATE;
                translate_True = 1;
            } else {
                translate_before = translate;
                translate_True = translate;
            }

            // A non-translating seek on 615 and later does not move the article stream, so the
            // sequential shortcut for a translation is allowed only after a translating seek.
            if (translate == sldConst.DECODE_NO_TRANSLATE) {
                this.isPrevTranslate = false;
            }

            if (((CurrentWord + 1) == index) && ((translate != sldConst.DECODE_TRANSLATE) || (isPrevTranslate))) {
                decodeWord(translate);
            } else {

                if (translate == sldConst.DECODE_TRANSLATE) {
                    this.isPrevTranslate = true;
                }

                sldQA.QAData qa = QA.getQAByIndex(index);

                goTo(qa, translate);

                while (CurrentWord < index) {
                    decodeWord((index == CurrentWord + 1) ? translate_True : translate_before);
                }
            }

            return HeadwordW;
        }
    }

    //--------------------------------------------------------------------------
    public int getWordByText(char[] chars)
            throws sldExceptionResource, sldExceptionInternal {
        synchronized (monitor) {
            if (sldStr.strWLen(chars) == 0) {
                this.getWordByIndex(0, sldConst.DECODE_NO_TRANSLATE);
                return CurrentWord;
            }

            sldQA.QAData qa = QA.getQAByText(chars);

            goTo(qa, sldConst.DECODE_NO_TRANSLATE);

            do {
                decodeWord(sldConst.DECODE_NO_TRANSLATE);
            } while ((str.strWCMP(chars, HeadwordW) > 0) &&
                    ((CurrentWord + 1) < header.getNumberOfWords()));

            // If the run of equal-comparing words has distances 2, 1 and 3, the second word is
            // kept; a distance of 0 ends the scan at once. CurrentWord may end beyond the returned
            // index.
            int lastWord = CurrentWord;
            int lastDistance = Integer.MAX_VALUE;

            while ((lastDistance > 0) &&
                    (str.strWCMP(chars, HeadwordW) == 0) &&
                    ((CurrentWord + 1) < header.getNumberOfWords())) {
                int dist = getDistance(chars, HeadwordW);
                if (dist < lastDistance) {
                    lastWord = CurrentWord;
                    lastDistance = dist;
                    if (dist == 0) {
                        break;
                    }
                }

                decodeWord(sldConst.DECODE_NO_TRANSLATE);
            }

            return lastWord;
        }
    }

    // edit distance between two zero-terminated strings
    private static synchronized int getDistance(char[] s, char[] t) {
        char t_j; // jth character of t
        int i; // loop counter

        int n = sldStr.strWLen(s);
        if (n == 0) {
            return sldStr.strWLen(t);
        }
        int m = sldStr.strWLen(t);
        if (m == 0) {
            return n;
        }

        for (i = 0; i <= n; i++) {
            prevRow[i] = i;
        }

        for (int j = 1; j <= m; j++)
        {
            t_j = t[j - 1];
            curRow[0] = j;

            for (i = 1; i <= n; i++)
            {
                // Cost 0 for equal characters and 1 for a substitution; the two +1 terms are
                // insertion and deletion.
                int i1 = ((s[i - 1] == t_j) ? 0 : 1);


                curRow[i] = Math.min(
                        Math.min((curRow[i - 1] + 1), (prevRow[i] + 1)),
                        prevRow[i - 1] + i1
                );
            }


            int[] tmpRow = prevRow;
            prevRow = curRow;
            curRow = tmpRow;
        }
        return prevRow[n];
    }

    //--------------------------------------------------------------------------
    private void goTo(sldQA.QAData qa, int translate)
            throws sldExceptionResource {
        int Shift = qa.Shift;

        // For entries with an index of 0 or more, the stored shift is scrambled. Within each 3-bit
        // group, bits 0 and 1 are XORed with HASH and swapped, and bit 2 is kept; for example,
        // Shift 1 with HASH 0 becomes 2. Bits 30 and 31 are dropped.
        if (qa.Index >= 0) {
            Shift = ((Shift & 0x12492492) ^ (HASH & 0x12492492)) >> 1 |
                    ((Shift & 0x09249249) ^ (HASH & 0x09249249)) << 1 |
                    (Shift & 0x24924924);
        }

        if (header.getUTF8() != 0) {
            sldStr.strUTF16_2UTF8(this.Headword, qa.Text);
        } else {
            this.str.strUTF162ASCII(this.Headword, qa.Text, 0);
        }

        sldStr.strWCopy(this.HeadwordW, qa.Text);

        if (header.getVersion() >= 615) {
            this.streamHW.goTo(qa.ShiftHW);
        }

        // On 615 and later the article stream moves only for a translation; isPrevTranslate tracks
        // whether it is in step.
        if ((header.getVersion() < 615) || (translate == sldConst.DECODE_TRANSLATE)) {
            this.stream.goTo(Shift);
        }

        CurrentWord = qa.Index;
    }

    //--------------------------------------------------------------------------
    public sldDecoder getPair() {
        return Pair;
    }

    public IDictionaryInfo getInfo() {
        return header;
    }

    /**
     * Delegates to the string helper, which also orders text for QA lookups.
     */
    public int strWCMP(char[] str1, char[] str2) {
        return str.strWCMP(str1, str2);
    }
    //--------------------------------------------------------------------------

    public int getNumberOfInfo()
    {
        int i = 0;
        try
        {
            while (true)
            {
                prc.getResource(null, "INFO", i);
                i++;
            }
        } catch (sldExceptionResource e)
        {
           return i;
        }
    }

    /**
     * Returns the first line of the INFO resource, stopping at a line feed or carriage return. The
     * extra array element stays zero and serves as the terminator.
     */
    public String getInfoName(int index) throws sldExceptionResource
    {
        sldResource res = new sldResource();
        prc.getResource(res, "INFO", index);
        int len = 0;
        while (len < res.size)
        {
            if (res.data[len] == '\n')
            {
                break;
            } else if (res.data[len] == '\r')
            {
                break;
            }
            len++;
        }
        char [] destination = new char[len + 1];
        str.multibyteToWideChar(destination, 0, res.data, 0, len);
        return new String(destination, 0, sldStr.strWLen(destination));
    }

    /**
     * Sends the INFO text after its first line to listener slot 0. The body is split at "/NN"
     * markers into segments, and each segment is converted and sent with tree NN. Mode 3 starts
     * the output and mode 2 ends it; a false return stops early.
     */
    public void getInfoText(int index) throws sldExceptionResource
    {
        synchronized (monitor)
        {
            sldResource res = new sldResource();
            prc.getResource(res, "INFO", index);
            int len = 0;

            while (len < res.size)
            {
                if (res.data[len] == '\n')
                {
                    break;
                }

                len++;
            }
            // Steps over the line feed so the body starts on the next line.
            len++;

            if (!this.translateLiseners[0].translate(header, null, null, 3, 0))
            {
                return;
            }

            // Takes a buffer slot the same way decodeWord does and releases it on both exits.
            byte[] tmpBuffer = this.DecodeBuffer[this.WordTypeBufferUsed];
            char[] tmpBufferW = this.DecodeBufferW[this.WordTypeBufferUsed];
            this.WordTypeBufferUsed++;

            int Font = 0;
            int PrevFont = Font;
            int i = len;

            while (i < res.size)
            {
                if (res.data[i] == 0)
                {
                    break;
                }

                int out_count = 0;
                // "/NN" switches the font, "//" is an escaped slash
                if (res.data[i] == '/')
                {
                    i++;
                    if (res.data[i] != '/')
                    {
                        if ((res.data[i] >= '0') && (res.data[i] <= '9'))
                        {
                            Font = ((res.data[i] - (byte) '0') * 10);
                            i++;
                            if ((res.data[i] >= '0') && (res.data[i] <= '9'))
                            {
                                Font += (res.data[i] - (byte) '0');
                                i++;
                            } else
                            {
                                Font = PrevFont;
                            }
                        } else
                        {
                            Font = PrevFont;
                        }
                    }
                }

                while (i < res.size)
                {
                    if ((res.data[i] == 0) ||
                            ((res.data[i] == '/') &&
                                    (res.data[i + 1] != '/')))
                    {
                        break;
                    }
                    // A segment holds at most 251 bytes; longer text continues as a new segment
                    // with the same font.
                    if ((out_count >= 251))
                    {
                        break;
                    }

                    // A doubled slash becomes one literal slash.
                    if ((res.data[i] == '/') && (res.data[i + 1] == '/'))
                    {
                        i++;
                    }

                    tmpBuffer[out_count] = res.data[i++];
                    out_count++;
                }

                tmpBuffer[out_count] = 0;

                if (header.getUTF8() != 0)
                {
                    sldStr.strUTF8_2_UTF16(tmpBufferW, tmpBuffer);
                } else
                {
                    this.str.strASCII2Unicode(tmpBufferW, tmpBuffer, this.Trees[Font].getLanguage());
                }

                if (!this.translateLiseners[0].translate(
                        header,
                        this.Trees[Font],
                        tmpBufferW,
                        1,
                        0))
                {
                    this.WordTypeBufferUsed--;
                    return;
                }
                PrevFont = Font;
            }

            this.translateLiseners[0].translate(header, null, null, 2, 0);
            this.WordTypeBufferUsed--;

        }
    }

    //--------------------------------------------------------------------------
    public boolean registerSerialNumber(String aSerialNumber, String aPlatformStr) {
        sldRegistration reg = new sldRegistration();
        boolean result = reg.registerSerialNumber(aSerialNumber, aPlatformStr);
        if (result && !reg.isBundle() &&
                ((header.getDictID() == reg.getBaseDictID()) ||
                        (header.getPairDictionary() == reg.getBaseDictID()))) {
            registrationData = reg.getRegistrationData();

            if (this.translateLiseners != null) {
                this.translateLiseners[1].saveRegistrationData(reg.getBaseDictID(), registrationData);
            }
            initProtection(Pair);
            return true;
        } else {
            return false;
        }
    }

    //--------------------------------------------------------------------------
    public void initProtection() {
        initProtection(Pair);
    }

    //--------------------------------------------------------------------------
    char CRCcount(char ch) {
        for (char i = 0; i < 8; i++) {
            if ((ch & 1) != 0) {
                ch = (char) (0xffff & ((ch >> 1) ^ 0x3DB5));
            } else {
                ch = (char) (ch >> 1);
            }
        }

        return ch;
    }

    //--------------------------------------------------------------------------
    private void initProtection(sldDecoder Pair) {
        if (this.translateLiseners != null) {
            if (!this.translateLiseners[0].getRegistrationData(header.getDictID(), registrationData)) {
                registrationData[0] = -1412563219;
                registrationData[1] = (header.getCRC1() ^ SecureXOR);

                registrationData[1] &= 0xFFFF;

                this.translateLiseners[1].saveRegistrationData(header.getDictID(), registrationData);

                registrationData[0] = header.getDictID();
                registrationData[1] ^= registrationData[0];
                registrationData[2] ^= registrationData[1];

                if (!this.translateLiseners[0].getRegistrationData(header.getDictID(), registrationData)) {

                    return;
                }
            }
            snNumber = registrationData[0];
            HASH = registrationData[1];
            Clicks = registrationData[2];
            // When either serial has a zero top byte, the decoder with the nonzero top byte takes
            // the other's serial, hash and clicks. Both then keep the larger click count.
            if (Pair != null) {
                Pair.initProtection(null);

                if (((snNumber >>> 24) == 0) || ((Pair.snNumber >>> 24) == 0)) {

                    if ((snNumber >>> 24) != 0) {
                        snNumber = Pair.snNumber;
                        HASH = Pair.HASH;
                        Clicks = Pair.Clicks;
                    } else {
                        Pair.snNumber = snNumber;
                        Pair.HASH = HASH;
                        Pair.Clicks = Clicks;
                    }
                }

                if (Clicks > Pair.Clicks) {
                    Pair.Clicks = Clicks;
                } else {
                    Clicks = Pair.Clicks;
                }
            }

            // A zero top byte makes slot 1 the same as slot 0, so the choice below no longer
            // matters.
            if ((snNumber >>> 24) == 0) {
                this.translateLiseners[1] = this.translateLiseners[0];
            }

            // Same choice as at the end of decodeWord: slot 1 needs at least 8 clicks and then
            // wins for t from 0 to Clicks.
            int rnd = Math.abs(random.nextInt());
            int t = rnd % 128;
            if (((Clicks >> 3) > 0) && (t <= Clicks)) {
                this.translateLiseners[2] = this.translateLiseners[1];
            } else {
                this.translateLiseners[2] = this.translateLiseners[0];
            }


        }
    }

    //--------------------------------------------------------------------------
    public void saveRegistration(sldDecoder Pair) {
        if (this.translateLiseners != null) {
            registrationData[0] = snNumber;
            registrationData[1] = HASH;
            registrationData[2] = Clicks;

            this.translateLiseners[1].saveRegistrationData(header.getDictID(), registrationData);
        }

        if (Pair != null) {
            Pair.saveRegistration(null);
        }
    }

    //--------------------------------------------------------------------------
    private void close(sldDecoder Pair)
            throws sldExceptionResource {
        if (Pair != null) {
            Pair.close(null);
        }

        if (prc != null) {
            prc.close();
        }
    }

    //--------------------------------------------------------------------------
    public void close()
            throws sldExceptionResource {
        close(Pair);
    }

    /**
     * Gives callers the same string helper used for decoding, so their text handling matches this
     * dictionary's encoding.
     */
    public sldStr getStringManager() {
        return this.str;
    }
}
