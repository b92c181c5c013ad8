/*
 * Adapts MorphoData to IMorphologyCore by forwarding open, close, base-form lookup and dictionary
 * info unchanged to one MorphoData made in the constructor, so every result and exception comes
 * straight from it.
 */
package com.evrivo.wrappers.morphology;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldException;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.morphology.IMorphology;
import com.evrivo.morphology.MorphoData;
import com.evrivo.morphology.WordForm;

public class JavaMorphoData implements IMorphologyCore, IMorphology {
	private MorphoData core;

	/**
	 * The core exists from construction, so calls made before open reach MorphoData itself rather
	 * than failing here.
	 */
	public JavaMorphoData() {
		core = new MorphoData();
	}

	@Override
	public void open(String dictPath, String dictId,
			sldTranslatorListener[] translateLiseners, sldPRC sldPrc)
			throws sldException
	{
		core.open(dictPath, dictId, translateLiseners, sldPrc);
	}

	@Override
	public void close() throws sldExceptionResource {
		core.close();
	}

	@Override
	public WordForm[] getBaseForms(String word) {
		return core.getBaseForms(word);
	}

	@Override
	public IDictionaryInfo getInfo() {
		return core.getInfo();
	}
}
