package com.evrivo.sound.jni;

/**
 * Wrapper class to interface native libraries.
 */
public class Native
{
	/**
	 * Main method to load JNI library.
	 * @param name - path of the library to be loaded
	 */
	public static void load(final String name) {
		// Only the first call loads a library. Later calls return at once, even with a different
		// path, because the flag is static and shared by all instances.
		if(_loaded) return;
		System.load(name);
		_loaded = true;
	}

	/**
	 * Native method for word searching.
	 * @param word text of word to be found
	 * @return internal word id
	 */
	public native int    findWord(final String word);
	/**
	 * Native method for getting dictionary information
	 * @param language code of language
	 * @param textCode text id to be got
	 * @see {@see IDictionaryInfo#getText(int, int)}
	 */
	public native Object getSoundInfo(int language, int textCode);
	/**
	 * Native method for saving corresponding sound data to a file
	 * @param word word  id
	 * @param fileName name of the saving file
	 */
	public native int    writeWord(int  word, final String fileName);
	/**
	 * Native method for opening sound data library
	 * @param handlerPath directory of the data
	 * @param soundData location of binary sound data
	 * @param headerData location of binary header
	 * @return 0 - data is opened, else error code
	 */
	public native int    open(final String handlerPath, final String soundData, final String headerData);
	/**
	 * Native method close()
	 */
	public native void   close();
	// members
	//=============================================================================================
	private              long _corePtr;
	/**
	 * These fields are private and no Java code in this class reads or writes them, so only the
	 * native methods can use them.
	 */
	private              long _soundPtr;
	private static       boolean   _loaded = false;
	//=============================================================================================
}
