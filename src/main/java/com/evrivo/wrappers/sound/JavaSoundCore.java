/*
 * Adapts SoundCore to ISoundCore by forwarding each call to one SoundCore made in the constructor.
 * Its own logic is equality by the wrapped core and a file variant of writeSoundData that opens a
 * RandomAccessFile and routes it through the DataOutput overload.
 */
package com.evrivo.wrappers.sound;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldExceptionStr;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldStr;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.sound.SoundCore;

import java.io.DataOutput;
import java.io.IOException;
import java.io.RandomAccessFile;

public class JavaSoundCore implements ISoundCore {
	private SoundCore core;

	public JavaSoundCore() {
		core = new SoundCore();
	}

	@Override
	public void close() throws sldExceptionResource {
		core.close();
	}

	@Override
	public boolean equals(Object obj) {
		// Two wrappers are equal when their wrapped SoundCores are.
		return (obj instanceof JavaSoundCore) && core.equals(((JavaSoundCore) obj).core);
	}

	@Override
	public int hashCode() {
		// Hashes the core, so wrappers that are equal under equals hash alike.
		return core.hashCode();
	}

	@Override
	public int findWord(String word) throws IOException {
		return core.findWord(word);
	}

	@Override
	public IDictionaryInfo getInfo() {
		return core.getInfo();
	}

	@Override
	public void initProtection() {
		core.initProtection();
	}

	/**
	 * Not part of ISoundCore; callers need a JavaSoundCore reference to ask whether the core is
	 * initialized.
	 */
	public boolean isInitialized() {
		return core.isInitialized();
	}

	@Override
	public void open(String dictPath, String dictId,
			sldTranslatorListener[] translateLiseners, sldPRC sldPrc)
		throws sldExceptionResource, sldExceptionStr
	{
		core.open(dictPath, dictId, translateLiseners, sldPrc);
	}

	@Override
	public boolean registerSerialNumber(String aSerialNumber,
			String aPlatformStr)
	{
		return core.registerSerialNumber(aSerialNumber, aPlatformStr);
	}

	@Override
	public void setStringHandler(sldStr strHandler) {
		core.setStringHandler(strHandler);
	}

	/**
	 * Writes straight to any DataOutput; the file variant passes its RandomAccessFile here.
	 */
	public void writeSoundData(int nIndex, DataOutput dataOutput)
		throws IOException, sldExceptionResource
	{
		core.writeSoundData(nIndex, dataOutput);
	}

	@Override
	public void writeSoundData(int idx, String fileName)
			throws IOException, sldExceptionResource
	{
		// The file is opened read-write and closed even when writing throws. RandomAccessFile does
		// not truncate, so the file is cut at the written length and no older bytes stay.
		RandomAccessFile out = null;
		try {
			out = new RandomAccessFile(fileName, "rw");
			writeSoundData(idx, out);
			// The file pointer marks the end of what was written, since writing starts at offset 0
			// of the newly opened file.
			out.setLength(out.getFilePointer());
		} finally {
			if (out != null)
				out.close();
		}
	}
}
