package com.evrivo.sound;

import com.evrivo.engine.HexUtils;
import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldExceptionStr;
import com.evrivo.engine.sldInfo;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldRegistration;
import com.evrivo.engine.sldResource;
import com.evrivo.engine.sldStr;
import com.evrivo.engine.sldTranslatorListener;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A sound part: a PRC file with a HEAD (the dictionary header layout), WORD 0 (the words with sound,
 * one a line in the dictionary's order, UTF-8: word TAB sound id) and SND id, the 8 kHz 8-bit mono
 * samples of that sound. Ids are unique across the parts of one product.
 */
public class SoundCore {
    /**
     * Used as both sample rate and byte rate, since 8-bit mono takes one byte a sample.
     */
    private static final int SAMPLE_RATE = 8000;
    private sldPRC prc;
    private sldInfo header;
    private char[][] words;
    private int[] ids;
    private sldStr strings;

    public void open(String dictPath, String dictId, sldTranslatorListener[] listeners, sldPRC sldPrc)
            throws sldExceptionResource, sldExceptionStr {
        prc = sldPrc;
        prc.open(dictPath, dictId);
        header = new sldInfo();
        header.open(prc);
        String[] lines = HexUtils.readLines(prc, "WORD", 0);
        words = new char[lines.length][];
        ids = new int[lines.length];
        for (int i = 0; i < lines.length; i++) {
            int tab = lines[i].indexOf('\t');
            // Each word ends in '\0', as findWord's key does, so both sides of strWCMP have the
            // same shape; a line without a TAB makes substring throw, and a non-numeric id makes
            // parseInt throw.
            words[i] = (lines[i].substring(0, tab) + '\0').toCharArray();
            ids[i] = Integer.parseInt(lines[i].substring(tab + 1));
        }
    }

    public void close() throws sldExceptionResource {
        if (prc != null) {
            prc.close();
        }
    }

    public boolean isInitialized() {
        return header != null;
    }

    public void setStringHandler(sldStr strHandler) {
        strings = strHandler;
    }

    /**
     * The id of the word's sound, or -1 when it has none.
     */
    public int findWord(String word) {
        // Binary search: words must be in the order strWCMP compares, and setStringHandler must
        // come first; an empty list gives -1.
        char[] key = (word + '\0').toCharArray();
        int low = 0;
        int high = words.length - 1;
        while (low <= high) {
            // The unsigned shift keeps the midpoint right even if low + high overflows int.
            int middle = (low + high) >>> 1;
            int cmp = strings.strWCMP(words[middle], key);
            if (cmp < 0) {
                low = middle + 1;
            } else if (cmp > 0) {
                high = middle - 1;
            } else {
                return ids[middle];
            }
        }
        return -1;
    }

    /**
     * Writes the sound as a WAV file.
     */
    public void writeSoundData(int id, DataOutput out) throws IOException, sldExceptionResource {
        sldResource res = new sldResource();
        prc.getResource(res, "SND ", id);
        // WAV numbers are little-endian while DataOutput writes big-endian, hence reverseBytes on
        // each.
        out.writeBytes("RIFF");
        // RIFF size is the file length less 8: 36 header bytes after this field plus the samples,
        // so 1000 samples give 1036.
        out.writeInt(Integer.reverseBytes(36 + res.size));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        // Format 1 (PCM), then one channel.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        // Byte rate = 8000 samples × 1 channel × 1 byte = 8000.
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        // Block align 1 byte, then 8 bits a sample.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(res.size));
        out.write(res.data, 0, res.size);
    }

    public IDictionaryInfo getInfo() {
        return header;
    }

    public void initProtection() {
    }

    public boolean registerSerialNumber(String serial, String platform) {
        return new sldRegistration().registerSerialNumber(serial, platform);
    }
}
