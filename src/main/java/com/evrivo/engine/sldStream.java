package com.evrivo.engine;

/**
 * A bit stream over one PRC resource. Positions are bit offsets; the decoder reads bits most
 * significant first through Bit (bits left in CurChr) and CurChr, and getNextByte refills CurChr.
 */
public class sldStream {
    public int Bit;
    public byte CurChr;
    private byte[] data;
    private int size;
    private int next;
    private int cache;

    public void open(sldPRC prc, String type) throws sldExceptionResource {
        sldResource res = new sldResource();
        prc.getResource(res, type, 0);
        data = res.data;
        size = res.size;
        goTo(0);
    }

    /**
     * Bounded by size, not data.length, since data may hold more bytes.
     */
    public void getNextByte() throws sldExceptionResource {
        if (next >= size) {
            throw new sldExceptionResource(sldConst.PRC_ERROR_WRONG_FILE_SIZE);
        }
        CurChr = data[next++];
    }

    /**
     * Reads a link of 16 bits (size 0) or 24 bits (size 1).
     */
    public int getData(int size) throws sldExceptionResource {
        int value = 0;
        // Size 0 reads 16 bits; any other size reads 24.
        for (int i = (size == 0) ? 16 : 24; i > 0; i--) {
            if (Bit == 0) {
                getNextByte();
                Bit = 8;
            }
            Bit--;
            // Takes the top bit of CurChr, then shifts it out; e.g. CurChr 0xA0 with Bit 3 yields
            // the bits 1, 0, 1.
            value = (value << 1) | ((CurChr & 0x80) != 0 ? 1 : 0);
            CurChr <<= 1;
        }
        return value;
    }

    public int getCurPos() {
        // next counts bytes already loaded, and Bit the unread bits of the last one: next 3 and
        // Bit 5 give bit position 19.
        return next * 8 - Bit;
    }

    public void goTo(int pos) throws sldExceptionResource {
        // E.g. pos 19 loads byte 2, shifts out its first 3 bits and leaves Bit 5; an aligned pos
        // loads nothing until the next read.
        next = pos >> 3;
        Bit = 0;
        if ((pos & 7) != 0) {
            getNextByte();
            CurChr <<= (pos & 7);
            Bit = 8 - (pos & 7);
        }
    }

    public void move(int bits) throws sldExceptionResource {
        goTo(getCurPos() + bits);
    }

    /**
     * Remembers where the current word starts.
     */
    public void saveToCache() {
        cache = getCurPos();
    }

    public int getCache() {
        return cache;
    }

    public void setCache(int cache) {
        this.cache = cache;
    }
}
