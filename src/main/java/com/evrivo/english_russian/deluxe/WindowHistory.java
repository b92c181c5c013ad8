/*
 * Shows the word history in the shared list adapter, records words that are looked up, and turns a
 * chosen history entry back into a dictionary index. getHistoryItemAndIdSound restores the main
 * screen and switches the translation direction when the entry's languages differ. It then asks
 * the engine for the word's index.
 */
package com.evrivo.english_russian.deluxe;

import android.view.View;

import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;

public class WindowHistory{
	
	private Adp adp;
	private Start app;
	
	public WindowHistory(Start app){
		
		this.app = app;
		adp = app.getAdapter();
	}
	public void init(){
		
		// The count comes from History before setSettings attaches the adapter to the list.
		adp.setCount(History.getSize());
		setSettings();
	}
	public void setSettings(){
		
		ResourseApp.getWindowInput().getId().setText("");
		
		ResourseApp.getWindowInput().getId().setVisibility(View.GONE);
		ResourseApp.getButtonBackSpace().getId().setVisibility(View.GONE);
		ResourseApp.getButtonSpeak().visible(false);
		ResourseApp.getPhoneticBilder().setVisibility(View.GONE);		
		app.setListAdapter(adp);
		ResourseApp.getTitleWindow().setTitleText(app.getString(R.string.shdd_history));
	}

	/**
	 * Words are recorded only outside MODE_HISTORY. While a morphology list is pressed, a word is
	 * recorded only in the three morphology states below.
	 */
	public void addItem(String word, Direction direction, int flag){

		if (ClientState.getMode() != HardcodedConstants.MODE_HISTORY && (!Morphology.pressedMorphList
				|| ClientState.getMorphologyFlag() == Morphology.STATE_BASEFORM_YES_AND_TRANSLATE_YES
				|| ClientState.getMorphologyFlag() == Morphology.STATE_WORD_YES_AND_BASEFORM_NO
				|| ClientState.getMorphologyFlag() == Morphology.STATE_WORD_YES_AND_BASEFORM_YES)){

			History.addWordRecord(word, direction, flag);
		}
	}
	public int getHistoryItemAndIdSound(Start app, int item){
		
		ClientState.recoverySettingMainFromHistory(app);
		
		String s = History.getWord(item);
		int idWord = item;
		
		Direction dr  = History.getDirection(item);
		
		// The direction is changed before the lookup if either the source or the target short form
		// differs.
		if(!dr.getFromLang().getShortForm().equals(ClientState.getDirectionForTranslation().getFromLang().getShortForm())
				|| !dr.getToLang().getShortForm().equals(ClientState.getDirectionForTranslation().getToLang().getShortForm())){
		
			ClientState.changeDirection(app, true);
		}
		
		// The engine receives the word as a char array ending in '\0'.
		char[] dest = new char[s.length() + 1];
		s.getChars(0, s.length(), dest, 0);
		dest[s.length()] = '\0';

		ClientState.setWordForTranslation(s);
		
		try {
			// If the lookup throws, the history position item is returned instead of an engine
			// index, and the sound index is not updated.
			idWord = app.getEngine().getWordByText(dest);
			ResourseApp.getWindowTranslate().setSoundIndex(s);
		} catch (sldExceptionResource e1) {
			e1.printStackTrace();
		} catch (sldExceptionInternal e1) {
			e1.printStackTrace();
		}
		
		return idWord;
	}
}
