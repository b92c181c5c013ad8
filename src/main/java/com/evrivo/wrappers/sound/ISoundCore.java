/*
 * Contract for sound dictionaries: find a word's id, then write that id's sound data to a named
 * file, alongside info access and the protection hooks of sldProtectedDictionary.
 */
package com.evrivo.wrappers.sound;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldProtectedDictionary;
import com.evrivo.engine.sldStr;

import java.io.IOException;

public interface ISoundCore extends sldProtectedDictionary {
	public int findWord(String word) throws IOException;

	public void writeSoundData(int  id, String fileName)
			throws IOException, sldExceptionResource;

	public IDictionaryInfo getInfo();

	public void setStringHandler(sldStr sh);
}
