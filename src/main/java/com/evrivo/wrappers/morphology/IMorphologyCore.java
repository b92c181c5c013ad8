/*
 * Contract shared by the native-backed and pure-Java morphology wrappers, adding open, close and
 * dictionary info to the base-form lookup inherited from IMorphology.
 */
package com.evrivo.wrappers.morphology;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldException;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.morphology.IMorphology;

public interface IMorphologyCore extends IMorphology {
	/**
	 * Header field indices that JNIMorphoData passes to its native handler to read text or integer
	 * header values, so each must match the numbering that handler uses.
	 */
	public static final int HEADER_FULL_LANGUAGE_NAME = 0;
	public static final int HEADER_AUTHOR             = 1;
	public static final int HEADER_WWW_AUTHOR         = 2;
	public static final int HEADER_WORD_FORMS         = 3;
	public static final int HEADER_BASE_FORMS         = 4;
	public static final int HEADER_LANGUAGE_CODE      = 5;
	public static final int HEADER_DICT_ID            = 6;


	public abstract void open(String dictPath, String dictId,
			sldTranslatorListener[] translateLiseners, sldPRC sldPrc) throws sldException;

	public abstract void close() throws sldExceptionResource;

    public abstract IDictionaryInfo getInfo();
}
