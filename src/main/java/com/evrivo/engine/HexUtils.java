package com.evrivo.engine;

import java.io.DataInput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Big-endian PRC table reads and zero-terminated strings.
 */
public class HexUtils {
    public static String readAsciizString(byte[] data, int offset) {
        int end = offset;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        try {
            return new String(data, offset, end - offset, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data, offset, end - offset);
        }
    }

    public static int readIntPrc(DataInput in) throws IOException {
        return in.readInt();
    }

    public static int readShortPrc(DataInput in) throws IOException {
        return in.readUnsignedShort();
    }
}
