/*
 * Adjusts the input method for EditText fields through reflection: hiding the soft keyboard,
 * setting a search action with a layout option for the current dictionary language, or configuring
 * numeric entry. Classes, fields and methods are looked up by name at run time and any exception
 * is swallowed. A failed step therefore leaves the field as it was, or partly configured if an
 * earlier setter already ran.
 */
package com.evrivo.english_russian.deluxe;

import android.app.Activity;
import android.os.IBinder;
import android.widget.EditText;

import java.lang.reflect.Method;

public class KeyboardManager {

	private Start app;
	
	public KeyboardManager(Start app) {
		
		this.app = app;
	}
	
	public void hideSoftInputFromWindow(EditText windowInput) {
		
		// The service is held as Object and used only through reflection; when it is null, nothing
		// is done.
		Object imm = app.getSystemService(Activity.INPUT_METHOD_SERVICE);
		Class<?> InputMethodManagerClass = null;
    	Method m = null;
    	
		if(imm != null) {
			
			try {
				
				InputMethodManagerClass = Class.forName("android.view.inputmethod.InputMethodManager");
				m = InputMethodManagerClass.getDeclaredMethod("hideSoftInputFromWindow", IBinder.class, int.class);
	    		// Passes the field's window token and the int flag 2; the Integer is unboxed to
	    		// match the int parameter.
	    		m.invoke(imm, windowInput.getWindowToken(), new Integer(0x2));
			} catch (Exception e) {
					
				;
			} 
		}
	}
	
	/**
	 * Sets the search IME action and the private keyboard layout option
	 */
	public void updateInputMethodSettings(EditText windowInput) {
		
        // The language code comes from the engine's current info, so the layout follows the loaded
        // dictionary.
        int currentLanguageCode = app.getEngine().getInfo().getLanguageCode();
        
        Language currentLanguage = new Language(currentLanguageCode);
        
        String layout = currentLanguage.getSoftKeyboardLayout();
        
        // Without a layout for the language, no IME options are changed.
        if (layout != null) {
        	
            String IME_ACTION_SEARCH = "IME_ACTION_SEARCH";
            Method setImeOptions;
            Method setPrivateImeOptions;
            
			try {
				
				Class<?> ei = Class.forName("android.view.inputmethod.EditorInfo");
	            
	            int actionSearch = ei.getField(IME_ACTION_SEARCH).getInt(null);
	            
	            setImeOptions = windowInput.getClass().getMethod("setImeOptions", new Class[] { Integer.TYPE });
	            
	            setPrivateImeOptions = windowInput.getClass().getMethod("setPrivateImeOptions", new Class[] { String.class });
				setImeOptions.invoke(windowInput, new Object[] { Integer.valueOf(actionSearch) });
				// The option has the form "com.evrivo.ime.layout=" plus the layout name;
				// setImeOptions runs first, so it stays applied if this call fails.
				setPrivateImeOptions.invoke(windowInput, new Object[] { "com.evrivo.ime.layout=" + layout });
			} 
			catch (Exception e) {
				
				;
			}
        }
	}

	public void initNumericInput(EditText windowInput, boolean showDone) {
	
		String IME_ACTION_DONE = "IME_ACTION_DONE";
		String IME_ACTION_NEXT = "IME_ACTION_NEXT";
		String TYPE_CLASS_NUMBER = "TYPE_CLASS_NUMBER";
		Method setImeOptions;
		Method setInputType;
		
		try {
			
			Class<?> ei = Class.forName("android.view.inputmethod.EditorInfo");
			
            int actionDone = 0;
            if(showDone) {
            	
            	actionDone = ei.getField(IME_ACTION_DONE).getInt(null);
            }
            else {
            	
            	actionDone = ei.getField(IME_ACTION_NEXT).getInt(null);
            }
            int numberType = ei.getField(TYPE_CLASS_NUMBER).getInt(null);
            
            setImeOptions = windowInput.getClass().getMethod("setImeOptions", new Class[] { Integer.TYPE });
            setInputType  = windowInput.getClass().getMethod("setInputType", new Class[] { Integer.TYPE });
            
            // Both setters are looked up before either is invoked, so a missing method changes
            // nothing, while a failing setInputType leaves the action already set.
            setImeOptions.invoke(windowInput, new Object[] { Integer.valueOf(actionDone) });
            setInputType.invoke(windowInput, new Object[] { Integer.valueOf(numberType) });
		} 
		catch (Exception e) {
		
			;
		}
	}
}
