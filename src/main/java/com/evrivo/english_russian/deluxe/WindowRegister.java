package com.evrivo.english_russian.deluxe;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Static holder for the registration dialog: the three serial number fields and the cached prefix,
 * shared by every caller.
 */
public class WindowRegister {

 	static private String snPrefix;
  	
 	// Serial number (3 parts + prefix) , used in registration window 
  	static private String part2,part3,part4;
 	static private EditText partEdit[]= new EditText[3]; 

 	private WindowRegister() {}
	
 	/**
 	 * Get prefix serial number
 	 * @param Main - link to Start class 
 	 * @return prefix serial number: "A1" followed by the bundle id, or by the dictionary id if there is no bundle id
 	 */ 
 	static public String getPrefix(Start Main){
 		// The prefix is built once and cached; later calls return it even if given a different
 		// Start.
 		if (snPrefix==null){
 	 		String postPrefix= Main.getString(R.string.shdd_id_bundle);
 	 		// An empty bundle id falls back to the dictionary id, so the prefix is "A1" plus one
 	 		// of the two ids.
 	 		if (postPrefix.compareTo("")==0)
 	 			postPrefix = Main.getString(R.string.shdd_id_dictonary_part1);
 	 		snPrefix = "A1" + postPrefix;
 		}
 		return snPrefix;
 	}
 	
 	/** Clear Register Window*/
 	static public void clearRegistrWindow() {
 		// Needs init to have run first, or the array slots are still null.
 		partEdit[0].setText("");
 		partEdit[1].setText("");
 		partEdit[2].setText("");
  	}
 	

 	/**
 	 * Creates a link to serial number and initializes it  
 	 * @param resours - view of the register dialog window   
 	 */
 	static public void init(View resours){
 		
 		// Must run before clearRegistrWindow or getOkButton, which read these fields without
 		// checking them.
 		partEdit[0] = (EditText)resours.findViewById(R.id.part2);
		partEdit[0].setNextFocusDownId(R.id.part3);
 		partEdit[1] = (EditText)resours.findViewById(R.id.part3);
		partEdit[1].setNextFocusDownId(R.id.part4);		
 		partEdit[2] = (EditText)resours.findViewById(R.id.part4);
 	        
		partEdit[0].addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				
				// Focus moves on only when the length is exactly 5, so pasting a longer text
				// leaves focus where it is.
				if (s.length()==5)
					partEdit[1].requestFocus();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		partEdit[1].addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (s.length()==5)
					partEdit[2].requestFocus();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
		});
	          
		KeyboardManager km = new KeyboardManager(Start.getStart());
		// Only the last field is given true, marking it as the final field of the numeric input.
		for (int i = 0; i < partEdit.length; i++)
			 km.initNumericInput(partEdit[i], i == partEdit.length - 1);
		
 	}
 	
 	/**
 	 * Is bound to numeric "OK" dialog box.
 	 * Tries to register the entered serial number
 	 */
	static public void getOkButton(Start main){
 	    part2=partEdit[0].getText().toString();
 	    part3=partEdit[1].getText().toString();
 	    part4=partEdit[2].getText().toString();
 	    
 	    // Example: prefix "A1X", fields "12345", "67890", "11111" give "A1X-12345-67890-11111".
 	    String serial=getPrefix(main)+"-"+part2+'-'+part3+'-'+part4;
 	    int i=0; 
 	    String param;
 	    // Each protection dictionary is tried in turn; every rejection shows dialog 1, so several
 	    // rejections show it several times.
 	    while (i<ClientState.getcounterProtectionDict() ){
 	   	  if (!(main.getStartThread().getProtectionDict(i).registerSerialNumber(serial, "A1"))){
 	   	    i++;
 	   	    main.showDialog(1);}
 	   	  else  {
 	   	    // The registered flag is saved to XML before the screen is restored, so it persists
 	   	    // even if a later step fails.
 	   	    ClientState.setRegistered(true);
 	   	    ClientState.saveToXml();
 	   	    if (ClientState.getMode()==4){
 	  	  	    ClientState.recoverySettingMainFromTranslation(main);
 	  	    }
 	  	    if (ClientState.getMode()==2)
 	  	  	    ClientState.recoverySettingMainFromAbout(main);
 	  	    param = main.getEngine().getInfo().getText(Locale.getCurrentLanguage().getCode(),0);
 	  	    main.showToast(main.getString(R.string.IDS_REGISTER_COMPLETE,param), 2);
 	  	    main.setMenu(main.getIdMenuMain());
 	  	    return;
 	   	  }
 	    } 
 		 
 }
}
