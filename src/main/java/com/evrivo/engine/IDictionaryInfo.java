package com.evrivo.engine;

/**
 * What the screens show of a dictionary, sound or morphology part.
 */
public interface IDictionaryInfo {
    /**
     * ClientState asks for textCode 2 as the window title.
     */
    String getText(int languageCode, int textCode);

    int getNumberOfWords();

    int getLanguageCode();

    int getPairLanguageCode();

    int getDictID();
}
