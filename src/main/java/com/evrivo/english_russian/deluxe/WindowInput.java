/*
 * Drives the search field of the main screen. An edit that changes the length while the field has
 * focus clears the list-selected flag. The next afterTextChanged in main mode sets the flag again,
 * looks the word up and scrolls the list, and after a 300 ms pause it runs listChange to reset the
 * morphology state and update the selection. BACK closes the app, ENTER starts a translation when
 * the word is found, and DOWN moves focus to the list; the soft keyboard is hidden when the field
 * loses focus.
 */
package com.evrivo.english_russian.deluxe;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;

public class WindowInput {

	private EditText windowInput;
	private KeyboardManager mKeyboardManager;
	/**
	 * Set by a BACK ACTION_DOWN; a BACK ACTION_UP is ignored unless this is set.
	 */
	private boolean down = false;
	public static boolean enableSoftKeyboard;

	private Handler mHandler = new Handler();
	// time wait
	private static final int TIME_WAIT = 300;
	private Start app;
	/**
	 * True from startCheckTimeList until listChange runs.
	 */
	public static boolean flagEdit = false;

	public WindowInput(Start app) {
		
		this.app = app;
		windowInput =  (EditText) app.findViewById(R.id.windowInput);

		init();
	}
	public EditText getId(){

		return windowInput;
	}
	Runnable listChange = new Runnable() {

		public void run() {
			recoverySetting();
			textChanged(ClientState.getWordForTranslation());
			flagEdit = false;
		}
	};
	public void startCheckTimeList(String s) {

		ClientState.setWordForTranslation(s);
		flagEdit = true;
		setItemList(s);

		// Each call cancels the pending run, so keys typed less than 300 ms apart lead to a single
		// listChange, run 300 ms after the last key.
		mHandler.removeCallbacks(listChange);
		mHandler.postDelayed(listChange, TIME_WAIT);
	}
	 
	public void hideSoftKeyboard(){
		if (mKeyboardManager != null) {
			mKeyboardManager.hideSoftInputFromWindow(windowInput);
		}
	}
	private void init(){

		// This is an assignment: the static flag keeps the result of supportVirtKB, and the
		// keyboard manager is created only when that result is true.
		if (enableSoftKeyboard = app.supportVirtKB() ) {
			mKeyboardManager = new KeyboardManager(app);
			mKeyboardManager.updateInputMethodSettings(windowInput);
		}

		windowInput.addTextChangedListener(new TextWatcher() {
			
			public void afterTextChanged(Editable s) {

				if(!ClientState.getFlagListSelected() && ClientState.getMode() == HardcodedConstants.MODE_MAIN){

					ClientState.setFlagListSelected(true);
					startCheckTimeList(s.toString());
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only edits that change the length count here; replacing one character with one
				// other (before 1, count 1) leaves the flag as it is.
				if(windowInput.isFocused() && Math.abs(count - before) > 0){
					ClientState.setFlagListSelected(false);
				}
			}
		});
		
		windowInput.setOnKeyListener(new View.OnKeyListener(){
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				switch(keyCode){
				case KeyEvent.KEYCODE_HOME:
				case KeyEvent.KEYCODE_CALL:
				case KeyEvent.KEYCODE_ENDCALL:
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:    
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_VOLUME_DOWN:
				case KeyEvent.KEYCODE_CAMERA:
				case KeyEvent.KEYCODE_COMMA:
				case KeyEvent.KEYCODE_MENU:
					break;
				case KeyEvent.KEYCODE_BACK: 
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						down = true;
					}else{
						if(KeyEvent.ACTION_UP == event.getAction()){
							if(!down) break;
							down = false;
						}
					}
					// Any register dialog is cleared and removed before the activity finishes.
					if (app.getRegisterDialog() != null){
						WindowRegister.clearRegistrWindow();
						app.removeDialog(HardcodedConstants.REGISTER_DIALOG);
					}    				 
					app.finish();
					break;   
				
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					if(checkFindWordOfBase(ClientState.getWordForTranslation(),true)){
						
						app.getListView().requestFocus();
						ResourseApp.getWindowTranslate().setSoundIndex(ClientState.getWordForTranslation());
						ClientState.recoverySettingTranslationFromMain(app, ClientState.getIndexForTranslation(), ClientState.getWordForTranslation());
						new TranslationThread(app, ClientState.getIndexForTranslation()).start();
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					
					app.getListView().requestFocus();
					ClientState.setIndexForTranslation(app.getListView().getSelectedItemPosition());
					app.setWordOfSelection(app.getListView().getSelectedItemPosition());
					break;
				
				default:
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						ClientState.setFlagListSelected(false);
					}
					break;
				}
				// false in every case, so the EditText still handles each key itself.
				return false;
			}
		});

		windowInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){


			public void onFocusChange(View v, boolean hasFocus) {

				if(!hasFocus){ 
					hideSoftKeyboard();
				}

			}
		});
	}
	public void recoverySetting(){

		if(ClientState.isMorphologyActive()){
			if(Morphology.pressedMorphList || (flagEdit && Morphology.changeList)){
				getFirstSettingMorpho();
				// The word count drops by one, matching the one-position shift that
				// checkFindWordOfBase applies while changeList is set.
				ClientState.setWordCount(ClientState.getWordCount() - 1);
				app.getAdapter().setCount(ClientState.getWordCount());
				app.getAdapter().notifyDataSetChanged();
			}
		}
	}
	public void getFirstSettingMorpho(){
		ClientState.setMorphologyFlag(Morphology.STATE_WORD_YES_AND_BASEFORM_NO);
		Morphology.pressedMorphList = false;
		Morphology.changeList = false;
		app.getMorphology().setIndexMorphology(-1);
		app.getMorphology().setWordMorphology("");
	}
	public boolean checkFindWordOfBase(String s, boolean enter){
		
		boolean check;
		// When the text equals the current morphology word while changeList is set, it counts as
		// found and the stored index is left unchanged.
		if(ClientState.isMorphologyActive() && (s.compareTo(app.getMorphology().getWordMorphology()) == 0) && Morphology.changeList){
			check = true;
		}else{
			int index = -1;
			char[] dest = new char[s.length() + 1];
			s.getChars(0, s.length(), dest, 0);
			dest[s.length()] = '\0';
			check = false;
			
			// The result comes from wordFindCorrect in both modes. If a lookup throws, check stays
			// false and index keeps the value it held, which is -1 when the first lookup threw.
			try {
				if(enter){
					index = ResourseApp.getWindowTranslate().wordFindCorrect(s);
				}else{
					index = app.getEngine().getWordByText(dest);
				}
				
				if(ResourseApp.getWindowTranslate().wordFindCorrect(s) != -1){
					check = true;
				}else{
					check = false;    							
				}
			} catch (sldExceptionResource e) {
				e.printStackTrace();
			} catch (sldExceptionInternal e) {
				e.printStackTrace();
			}
			// Indexes at or past the morphology row move down one. With a morphology index of 5, a
			// found index of 5 becomes 6, 7 becomes 8, and 4 stays 4.
			if(ClientState.isMorphologyActive() && Morphology.changeList && (index >= app.getMorphology().getIndexMorphology())){
				index++;
			}

			// The index is stored even when the word was not found.
			ClientState.setIndexForTranslation(index);
		}
		return check;
	}
	public void textChanged(String s) {

		ClientState.setWordForTranslation(s);
		
		app.getMorphology().checkWordForMorphology(s);  
		if(ClientState.getIndexForTranslation() >= 0){
			// 12 is the pixel offset of the selected row from the top of the list.
			app.getListView().setSelectionFromTop(ClientState.getIndexForTranslation(), 12);
		}
	}

	public void setItemList(String s){

		checkFindWordOfBase(s, false);
			app.getListView().setSelectionFromTop(ClientState.getIndexForTranslation(), 12);

	}
	public void updateInputMethodSettings(){
		if(mKeyboardManager != null){
			mKeyboardManager.updateInputMethodSettings(windowInput);
		}
	}
}
