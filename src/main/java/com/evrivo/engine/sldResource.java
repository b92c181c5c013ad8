package com.evrivo.engine;

/**
 * The bytes of one PRC resource; data may be longer than size.
 */
public class sldResource {
    /**
     * Readers must stop at size, not at data.length.
     */
    public byte[] data;
    public int size;
}
