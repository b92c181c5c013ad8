/*
 * Serves morphology lookups through a native handler, turning its flat string results into
 * WordForm objects and its header fields into an IDictionaryInfo. open creates the handler on
 * first use and keeps it for later opens. getBaseForms and getInfo use it without a null check, so
 * open must run before them.
 */
package com.evrivo.wrappers.morphology;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldConst;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.morphology.WordForm;
import com.evrivo.morphology.jni.Native;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class JNIMorphoData implements IMorphologyCore {
	private Native handler;

	@Override
	public void open(String dictPath, String dictId,
			sldTranslatorListener[] translateLiseners, sldPRC sldPrc)
		throws sldExceptionResource
	{
		if (handler == null)
			handler = new Native();
		// The directory gets a trailing slash before it reaches the handler, and any nonzero
		// return is reported as a missing resource.
		int retVal = handler.open(dictPath + "/", dictId);
		if (retVal != 0)
			throw new sldExceptionResource(sldConst.PRC_ERROR_RESOURCE_NOT_FOUND);
	}

	@Override
	public void close() {
		if (handler != null)
			handler.close();
	}

	@Override
	public WordForm[] getBaseForms(String word) {
		WordForm[] result = null;
		String[] res = handler.getBaseForms(word);
		if (res != null) {
			// res holds pairs of (base form, form name)
			HashMap<String, ArrayList<String>> forms =
				new HashMap<String, ArrayList<String>>();
			// Entries are grouped by base form, and a form name already recorded for that base is
			// skipped; with an odd length the last element is ignored. Example: {run, A, run, A,
			// ran, B} gives run with [A] and ran with [B].
			for (int i = 0; i < res.length/2; ++i) {
				ArrayList<String> v = forms.get(res[i*2]);
				if (v == null)
					v = new ArrayList<String>();
				if (!v.contains(res[i*2 + 1]))
					v.add(res[i*2 + 1]);
				forms.put(res[i*2], v);
			}
			int i = 0;
			result = new WordForm[forms.size()];
			// Result order follows HashMap iteration, not the order the handler returned; a null
			// handler result yields null rather than an empty array.
			Iterator<String> iterator = forms.keySet().iterator();
			while (iterator.hasNext()) {
				result[i] = new WordForm();
				result[i].word = iterator.next();
				ArrayList<String> v = forms.get(result[i].word);
				result[i].formNames = v.toArray(new String[v.size()]);
				i++;
			}
		}
		return result;
	}

	@Override
	public IDictionaryInfo getInfo() {
		return new IDictionaryInfo() {
			
	        public String getText(int LanguageCode, int TextCode) {
	        	String info = null;
	        	// The language code is ignored here; codes 300 and 301 read the base-form and
	        	// word-form header fields, and any other code returns null.
	        	switch (TextCode) {
	        	case sldConst.TextThisLanguageName:
	        	case sldConst.TextPairLanguageName:
	        		info = handler.getInfo(HEADER_FULL_LANGUAGE_NAME);
	        		break;
	        	case sldConst.TextAuthorName:
	        		info = handler.getInfo(HEADER_AUTHOR);
	        		break;
	        	case sldConst.TextWebAuthor:
	        		info = handler.getInfo(HEADER_WWW_AUTHOR);
	        		break;
	        	case 300:
	        		info = handler.getInfo(HEADER_BASE_FORMS);
	        		break;
	        	case 301:
	        		info = handler.getInfo(HEADER_WORD_FORMS);
	        		break;
	        	}
				return info;
			}

			public int getPairLanguageCode() {
				return getLanguageCode();
			}

			public int getNumberOfWords() {
				return handler.getHeaderInt(HEADER_BASE_FORMS);
			}

			public int getLanguageCode() {
				return handler.getHeaderInt(HEADER_LANGUAGE_CODE);
			}

			public int getDictID() {
				return handler.getHeaderInt(HEADER_DICT_ID);
			}
		};
	}
}
