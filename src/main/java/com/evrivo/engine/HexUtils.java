/*
 * Static helpers that turn raw PRC bytes into Java values: zero-terminated strings, line lists
 * from text resources, and big-endian ints and unsigned shorts read through a DataInput.
 */
package com.evrivo.engine;

import java.io.DataInput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Big-endian PRC table reads, zero-terminated strings and text resources.
 */
public class HexUtils {
    /**
     * Scans from offset to the first zero byte, or to the array end when there is none, and
     * decodes that span as UTF-8 without the terminator.
     */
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

    /**
     * A text resource in UTF-8, one entry a line.
     */
    public static String[] readLines(sldPRC prc, String type, int index) throws sldExceptionResource {
        sldResource res = new sldResource();
        prc.getResource(res, type, index);
        try {
            // Only the first res.size bytes are decoded; split drops trailing empty entries, so a
            // final newline adds no empty line.
            return new String(res.data, 0, res.size, "UTF-8").split("\n");
        } catch (UnsupportedEncodingException e) {
            throw new sldExceptionResource(sldConst.PRC_ERROR_CAN_READ_FILE);
        }
    }

    public static int readIntPrc(DataInput in) throws IOException {
        return in.readInt();
    }

    /**
     * Yields 0 to 65535, never negative.
     */
    public static int readShortPrc(DataInput in) throws IOException {
        return in.readUnsignedShort();
    }
}
