/*
 * Shows a two-screen prompt about the soft keyboard package and reports the user's choice to the
 * caller. When the checkbox is ticked, the first screen's Finish button opens a market search for
 * KEYBOARD_PACKAGE. Otherwise it switches to the second screen, whose Yes and No buttons set show.
 * Every exit goes through exit, which returns RESULT_OK with show in the
 * "showMessageVirtualKeyboard" extra.
 */
package com.evrivo.english_russian.deluxe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * Activity for keyboard loading 
 *
 */
public class IncomingMessageDialog extends Activity{

    public static final String KEYBOARD_PACKAGE = "com.evrivo.ime.softkeyboard";
    public static final int REQUEST_CODE = 3;
    private static final int SCREEN_START = 1;
    private static final int SCREEN_END  = 2;
    
    LinearLayout first;
    LinearLayout next;
    CheckBox chBoxMarket;
    /**
     * Tracks which of the two layouts is visible, so Back can step from the second screen to the
     * first.
     */
    private int screen;
    boolean show;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        // Set content view
        setContentView(R.layout.load_keyboard);
        
        first = (LinearLayout) findViewById(R.id.LinearLayoutKeyLoadFirst);
        next = (LinearLayout) findViewById(R.id.LinearLayoutKeyLoadNext);
        chBoxMarket = (CheckBox) findViewById(R.id.VisitMarket);
        
        next.setVisibility(View.GONE);
        
        // show starts true, so leaving by the market link or by Back on the first screen reports
        // true.
        show = true;
        
        screen = SCREEN_START;
        
        findViewById(R.id.Finish).setOnClickListener(
    		   new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					if (chBoxMarket.isChecked()){
						
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pname:"
								   + IncomingMessageDialog.KEYBOARD_PACKAGE));
						startActivity(intent);
						
		        		exit(Activity.RESULT_OK);
					}
					else{
						
						first.setVisibility(View.GONE);
						next.setVisibility(View.VISIBLE);
						next.requestFocus();
						screen = SCREEN_END;
					}
				}
       	});
        
        findViewById(R.id.VirtualYes).setOnClickListener(
     		   new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					show = true;
	        		exit(Activity.RESULT_OK);
				}
        	});
        
        findViewById(R.id.VirtualNo).setOnClickListener(
      		   new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					show = false;
	        		exit(Activity.RESULT_OK);
				}
         	});
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret = false;
		
		// Back is always consumed here: on the first screen it finishes the activity and on the
		// second it restores the first. Other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			
			switch(screen) {
			
				case SCREEN_START:
					
					exit(Activity.RESULT_OK);
					break;
					
				case SCREEN_END:
					
					next.setVisibility(View.GONE);
					first.setVisibility(View.VISIBLE);
					screen = SCREEN_START;
					break;
			}
			
			ret = true;
		}
		else {
			
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	/**
	 * The result Intent is set before finish so that the caller receives it.
	 */
	private void exit(int resultCode) {
	
		Intent data = new Intent();
		data.putExtra("showMessageVirtualKeyboard", show);
		setResult(resultCode, data);
		finish();
	}
    
}
