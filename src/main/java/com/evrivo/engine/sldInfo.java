package com.evrivo.engine;

/**
 * The decoder's header as the screens see it.
 */
public class sldInfo extends sldHeader implements IDictionaryInfo {
    /**
     * languageCode is ignored; every language gets the header's default text.
     */
    public String getText(int languageCode, int textCode) {
        return getTextDefault(textCode);
    }
}
