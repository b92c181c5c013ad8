/*
 * Implements ISoundCore over the JNI Native class: open creates a Native handler on first use and
 * keeps it, and each lookup, write and info query then goes through it. The native library must
 * already be loaded with Native.load, or the native calls fail. The protection and string-handler
 * hooks do nothing.
 */
package com.evrivo.wrappers.sound;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldConst;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldExceptionStr;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldStr;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.sound.jni.Native;

import java.io.IOException;

public class JNISoundCore implements ISoundCore
{
	/**
	 * Text codes passed to getSoundInfo with language 0 to read integer header values.
	 */
	protected static final int WORD_COUNT = 200;
	protected static final int LANG_CODE  = 201;
	protected static final int DICT_ID    = 202;

	@Override
	public void setStringHandler(sldStr stringManager) {
	}

	public IDictionaryInfo getInfo() {
		return new IDictionaryInfo() {
			
			public String getText(int LanguageCode, int TextCode) {
				Object obj = handler.getSoundInfo(LanguageCode, TextCode);
				return (obj instanceof String) ? (String)obj : null;
			}
			
			private int getInt(int textCode) {
				// A null result reads as 0; a non-null result must be an Integer.
				Object obj = handler.getSoundInfo(0, textCode);
				return obj != null ? ((Integer)obj).intValue() : 0;
			}

			// Reads the same field as getLanguageCode.
			public int getPairLanguageCode() {
				return getInt(LANG_CODE);
			}
			
			public int getNumberOfWords() {
				return getInt(WORD_COUNT);
			}
			
			public int getLanguageCode() {
				return getInt(LANG_CODE);
			}
			
			public int getDictID() {
				return getInt(DICT_ID);
			}
		};
	}

	@Override
	public int findWord(String word) {
		return handler.findWord(word);
	}

	@Override
	public void writeSoundData(int idx, String fileName)
			throws IOException, sldExceptionResource
	{
		// A nonzero native return becomes an IOException carrying that code.
		int ret = handler.writeWord(idx, fileName);
		if (ret != 0)
			throw new IOException("writeWord error " + ret);
	}

	@Override
	public void close() {
		if (handler != null)
			handler.close();
	}

	@Override
	public void initProtection() {
	}

	@Override
	public void open(String dictPath, String dictId,
			sldTranslatorListener[] translateLiseners, sldPRC sldPrc)
		throws sldExceptionResource, sldExceptionStr
	{
		if (handler == null)
			handler = new Native();
		// dictId is passed as both the sound data and the header location, and the directory gets
		// a trailing slash.
		int ret = handler.open(dictPath + "/", dictId, dictId);
		if (ret != 0)
			throw new sldExceptionResource(sldConst.PRC_ERROR_RESOURCE_NOT_FOUND);
	}

	@Override
	public boolean registerSerialNumber(String aSerialNumber,
			String aPlatformStr)
	{
		return true;
	}

	private Native handler;
}
