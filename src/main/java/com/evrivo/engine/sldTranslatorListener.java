package com.evrivo.engine;

/**
 * Receives a decoded article: block 0 starts it, 1 is the text of one tree, 2 ends it, 3 starts an
 * info article. It also keeps the registration data of each dictionary.
 */
public interface sldTranslatorListener {
    boolean translate(sldInfo info, sldTree tree, char[] text, int block, int chunks);

    /**
     * Fills data and returns true only when registration data is kept for dictId.
     */
    boolean getRegistrationData(int dictId, int[] data);

    void saveRegistrationData(int dictId, int[] data);
}
