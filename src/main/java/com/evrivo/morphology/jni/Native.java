package com.evrivo.morphology.jni;

import com.evrivo.wrappers.morphology.IMorphologyCore;

/**
 * Bridge to the native morphology library; morphoPtr is set only by native code.
 */
public class Native {
    private static boolean loaded = false;
    private long morphoPtr;

    /**
     * Loads library located at the file system, not in jar archive
     */
    public static void load(String path) {
        // The static flag keeps the library from being loaded twice in one process.
        if (!loaded) {
            System.load(path);
            loaded = true;
        }
    }
    
    public native int open(String dictionaryDir, String name);

    public native String[] getBaseForms(String word);

    public native String getHeaderString(int token);
    
    public native int getHeaderInt(int token);
    
    /**
     * Routes the property to the native int or string getter by its token.
     */
    public String getInfo(int property) {
        // the word and base form counts are numeric, the rest are strings
        switch (property) {
        case IMorphologyCore.HEADER_WORD_FORMS:
        case IMorphologyCore.HEADER_BASE_FORMS:
            // The number is returned as decimal text.
            return String.valueOf(getHeaderInt(property));
                        
        }
        return getHeaderString(property);
    }
    
    public native void close();

}
