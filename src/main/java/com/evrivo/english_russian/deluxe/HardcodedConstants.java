/*
 * Holds fixed values shared across the app: pane ids, base-loading status codes, storage modes,
 * dialog and return codes, and publisher names with their shell ids. It also holds font sizes per
 * screen resolution, a redirect URL template and toast ids. Nothing here is computed, and each
 * value is a compile-time constant that callers compare against or pass along.
 */
package com.evrivo.english_russian.deluxe;

/**
 * Application-wide constants
 */
@SuppressWarnings("UnusedDeclaration")
public final class HardcodedConstants {

	// Panes identifiers
    public final static int MODE_MAIN = 0;
    public final static int MODE_HISTORY = 1;
    public final static int MODE_ABOUT = 2;
    public final static int MODE_ARTICLES = 3;
    public final static int MODE_TRANSLATION = 4;
	
    public static final byte LOAD_BASE_ONLINE = 0;
    public static final byte LOAD_BASE_STOP = 1;
    public static final byte LOAD_BASE_ERROR = 2;
    public static final byte LOAD_BASE_CDCARD_NO = 3;
    public static final byte LOAD_BASE_FILE_ON_CDCARD_NO = 4;
	
    public final static long splashTime = 1000L;
    public final static long maxWaitWithNoAnimationTime = 2000L;
    /**
     * History.addWordRecord trims its list to this many entries, dropping the oldest.
     */
    public final static int HISTORY_CAPACITY = 20;    
    public final static String snPrefix = "A1";
    public final static int USE_NOT_STORAGE = 0;
    public final static int USE_EXTERNAL_STORAGE = 1;
    public final static int USE_INTERNAL_STORAGE = 2;
    public static final byte REGISTER_DIALOG = 0;
    public static final byte REGISTER_WRONG = 1; 
    public static final byte SPEAK_RESULT_LIST = 2;
    
	public static final String EVRIVO = "EvriVo";
    public static final String OXFORD = "Oxford";
    public static final String MERRIAM = "Merriam-Webster";
    public static final String PONS = "PONS";
    public static final String DUDEN = "Duden";
    public static final String HARRAP = "Harrap";
    public static final String VOX = "VOX";
    
    /**
     * The shell ids pair with the publisher names above; SHELL_ID_DUDEN through SHELL_ID_HARRAP
     * run consecutively from 0x1103 to 0x1108.
     */
    public static final int SHELL_ID_EVRIVO = 0xE95;
    public static final int SHELL_ID_MERRIAM = 0x1104;
    public static final int SHELL_ID_OXFORD = 0x1105;
    public static final int SHELL_ID_PONS = 0x1106;
    public static final int SHELL_ID_DUDEN = 0x1103;
    public static final int SHELL_ID_VOX = 0x1107;
    public static final int SHELL_ID_HARRAP = 0x1108; 
    
    public static final byte RETURN_CODE_CANCEL = 0;
    public static final byte RETURN_CODE_OK = 1;
    /**
     * RETURN_CODE_ACTIVITY shares the value 1 with RETURN_CODE_OK, so a comparison against either
     * one also matches the other.
     */
    public static final byte RETURN_CODE_ACTIVITY = 1;
    public static final byte RETURN_CODE_LOAD_PC = 2;
	
    /**
     * Nine font sizes: large, medium and small, each for low, mid and high resolution, and within
     * every group the size rises with resolution.
     */
    public final static int fontSizeLargeLowres = 11;
    public final static int fontSizeLargeMidres = 16;
    public final static int fontSizeLargeHires = 22;
    
    public final static int fontSizeMediumLowres = 10;
    public final static int fontSizeMediumMidres = 14;
    public final static int fontSizeMediumHires  = 20;
    
    public final static int fontSizeSmallLowres = 9;
    public final static int fontSizeSmallMidres = 12;
    public final static int fontSizeSmallHires  = 18;
    
    // Redirect web service
    public final static String goURL = "http://go.dictionary-shell.example/fcgid/go.fcg?shell=%s&base=%s&lang=%s"; 
    
 	/**
	 * Toast параметры
	 * */
	public final static int TOAST_CLEAR_HISTORY = 0;
	public final static int TOAST_CHANGE_DIRECTION = 1;
	public final static int TOAST_REGISTER_COMPLETED = 2;
}
