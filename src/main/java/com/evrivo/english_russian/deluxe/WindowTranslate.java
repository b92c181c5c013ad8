/*
 * Shows translation HTML in a WebView inside an absolute layout and handles its keys and taps on
 * its links. A tapped internal link carries a word as character codes, and nextTranslation
 * resolves it to a dictionary index through wordFindCorrect, falling back to morphology when there
 * is no exact match. It then stores the word and index in ClientState and starts a
 * TranslationThread. New lookups are added to HistoryWeb and reset currentHistoryIndex to 0.
 * backHistory and forwardHistory move that index and replay an entry through getTranslateHistory
 * without recording it again.
 */
package com.evrivo.english_russian.deluxe;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.evrivo.engine.sldConst;
import com.evrivo.engine.sldException;
import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldStr;

import java.io.IOException;

public class WindowTranslate {

    static public final String MIME_TYPE = "text/html",
                    ENCODING = "UTF-8";

    private WebView web;
    /**
     * Position in HistoryWeb of the entry on screen; backHistory and forwardHistory keep it within
     * 0..size-1, and nextTranslation sets it back to 0 when it records a new word.
     */
    private int currentHistoryIndex = 0;
    private AbsoluteLayout abs;
    private Start app;
    // Toggled on each press of the menu key while the translation is shown
    private boolean menuPress=false;
    
    public WindowTranslate(Start Main)
    { app = Main;
      abs=(AbsoluteLayout)app.findViewById(R.id.webLayout);
      // webinit must run first, because wGone works on the web field it assigns.
      webinit();
      wGone();
      
    }
    public void setCurrentHistoryIndex(int index)
    { currentHistoryIndex = index; }
    
    public int getCurrentHistoryIndex()
    { return currentHistoryIndex; }
    
    public WebView getWeb()
    { return web; }
    
    public void webClear()
    { web.loadData("", MIME_TYPE, ENCODING);  }
    
    public void close()
    {
    	// The view is taken out of the layout before it is destroyed; this object must not load
    	// pages afterwards.
    	abs.removeView(web);
    	web.destroy();
    }
    
    public void wVisible()
    { abs.setVisibility(View.VISIBLE);
      web.requestFocus();
     }
    
    public void wGone()
    {
    	    // Any pending load is stopped and the page blanked before hiding, so the old
    	    // translation does not flash when the layout is shown again.
    	    web.stopLoading();
            webClear();
    		abs.setVisibility(View.GONE);
    }
    
    
    public void load(String html)
    {
        web.loadDataWithBaseURL("file:///",html,MIME_TYPE,ENCODING,null);
    }
    
    /**
     * create virgin web layout
     */
	private void webinit()
	{
		web = (WebView)app.findViewById(R.id.uberset);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLightTouchEnabled(true);
		web.getSettings().setCacheMode( WebSettings.LOAD_NORMAL);
		web.setFocusable(true);
		web.setFocusableInTouchMode(true);
		web.setWebViewClient(new MyWeb());
		web.setFocusable(true);
		// The listener always returns false, so the WebView still gets every key after the
		// handling below.
		web.setOnKeyListener(new View.OnKeyListener()
        {
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
        	switch (keyCode)
		    {
        	case android.view.KeyEvent.KEYCODE_DPAD_LEFT: //21
		    case android.view.KeyEvent.KEYCODE_DPAD_RIGHT://22
		    case android.view.KeyEvent.KEYCODE_DPAD_UP: //19
		    case android.view.KeyEvent.KEYCODE_DPAD_DOWN://20
		    case android.view.KeyEvent.KEYCODE_DPAD_CENTER://23
		    case android.view.KeyEvent.KEYCODE_VOLUME_DOWN://25
		    case android.view.KeyEvent.KEYCODE_VOLUME_UP://24
		    case android.view.KeyEvent.KEYCODE_CAMERA://27
		    case android.view.KeyEvent.KEYCODE_HOME://3
		    case android.view.KeyEvent.KEYCODE_UNKNOWN://0
		    case android.view.KeyEvent.KEYCODE_SOFT_LEFT://1
		    case android.view.KeyEvent.KEYCODE_CALL://5
		    case android.view.KeyEvent.KEYCODE_ENDCALL://6
		    case android.view.KeyEvent.KEYCODE_COMMA://55
		    case android.view.KeyEvent.KEYCODE_ENTER: //66
	                break;
		    case   KeyEvent.KEYCODE_BACK://4;
		    	     getBack();
		             break;      
		    // The menu key toggles: the first press picks a menu by history position and the
		    // second only clears the flag. Example: with index 0 and size 1 both arrows are
		    // disabled, with index 0 and size 3 only forward is, and with index 2 and size 3 only
		    // back is.
		    case KeyEvent.KEYCODE_MENU://82
		    if (!menuPress)
			{
			if  (ResourseApp.getWindowTranslate().getCurrentHistoryIndex()<1)
			if 	(HistoryWeb.getSize()==1)
		        app.setMenu(R.menu.menu_trnsl_forward_back_disable);
			else
			app.setMenu(R.menu.menu_trnsl_forward_disable);
			else if (ResourseApp.getWindowTranslate().getCurrentHistoryIndex()==HistoryWeb.getSize()-1)
				app.setMenu(R.menu.menu_trnsl_back_disable);
			else
				app.setMenu(R.menu.menu_translate);
			
			menuPress=true;
			}
			else {menuPress=false;}
			break;
		   // Any other key leaves the translation, empties the input field and the current word,
		   // and then sends a key-down with the same code to the input field, so typing starts a
		   // new search there.
		   default:
		    getBack();
		    ResourseApp.getWindowInput().getId().
		    setText("");
		    ClientState.setWordForTranslation("");
		    ResourseApp.getWindowInput().getId().
		    dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,keyCode));
		    break;
		 }
        return false;}});
	}
	private void getBack(){
         // Does nothing while the current translation thread is still alive; otherwise it closes
         // an open register dialog and restores the main screen.
         if (!(TranslationThread.getCurrentTranslationThread().isAlive()))
   	  	  { 
   	  		 if (app.getRegisterDialog()!=null)
 			  {				  			      		
 			    	ClientState.setMenuVisible(false);
 			    	WindowRegister.clearRegistrWindow();
 			  		app.removeDialog(HardcodedConstants.REGISTER_DIALOG);
   		  	  }  
 			 
   	  		ClientState.recoverySettingMainFromTranslation(app);
   	  	  }  
	}
    
    final class MyWeb  extends WebViewClient
    {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// URLs starting with 'w' or 'h' are command links: character 7 equal to 'R' opens the
			// register dialog, and anything else opens the buy link. Any other URL has its first 8
			// characters dropped, and the rest is split on underscores into an action code
			// followed by character codes.
			if ((url.charAt(0)=='w')||(url.charAt(0)=='h'))
			{if (url.charAt(7)=='R')
				app.showDialog(HardcodedConstants.REGISTER_DIALOG);
			else
			WindowBuy.getInetAddress(app,WindowBuy.getBuyLink(app));
			return true;
			}
			String[] result;

			result=url.substring(8).split("_");
			char [] dest=new char[result.length];

			// Action code 4 only plays the sound and returns; a word of the pair language switches
			// direction and then still translates the word.
			switch (Integer.parseInt(result[0])){
		        case sldConst.DECODER_LANGUAGE_PAIR:
		           ClientState.changeDirection(app,false);
		        break;
		        case 4:
		        	try {
		        		ResourseApp.getApp().getSound().getSoundWord(ClientState.getWordForTranslation(), null);
		        	}
		        	catch (Exception e) {
		        	}
	        	return true; 
			}
		    // Clears the old page before a new word is translated.
		    web.stopLoading();
		    webClear();
		    
			// Decodes the character codes into a null-terminated array. Example: codes 104 and 105
			// give dest {'h','i','\0'} and the word "hi".
			for(int i =1;i<result.length;i++){
			 dest[i-1]=(char)Integer.parseInt(result[i]);}
			 dest[result.length-1]= '\0';
			 
			 String wordTranslation=new String(dest,0,dest.length-1);
			 if  (Morphology.changeList)
		    	Morphology.pressedMorphList=true;
		     nextTranslation(wordTranslation,dest, true);
		     return true;
        }
  		@Override
  		public void onPageFinished(WebView view, String url) 
  		{
  	          // Posts a synthetic ACTION_DOWN touch at (0,0) to the WebView 300 ms after each page
  	          // finishes loading.
  	          Handler handler = new Handler();
  	          handler.postDelayed(new Runnable() {
  				public void run() {
  					web.dispatchTouchEvent(MotionEvent.obtain(1,1,MotionEvent.ACTION_DOWN,
  							  0f,0f,0));
  				}}, 300);
          }
    }
    
    public void backHistory (){
    	// Moves one step in the index and undoes the step when it runs past the end. Example: with
    	// size 3 and index 2 it goes to 3, which is not below 3, so it returns to 2.
    	currentHistoryIndex++;
    	if (currentHistoryIndex < HistoryWeb.getSize())
    		getTranslateHistory();
    	else
    		currentHistoryIndex--;
    }
    
    public void forwardHistory (){
    	// Mirror of backHistory: below 0 the step is undone, so index 0 stays 0.
    	currentHistoryIndex--;
    	if (currentHistoryIndex >= 0)
    		getTranslateHistory();
    	else
    		currentHistoryIndex++;
    }
    
    private void getTranslateHistory (){
	    webClear();
	   
        String word = HistoryWeb.getWord(currentHistoryIndex);
        Direction dr = HistoryWeb.getDirection(currentHistoryIndex);
        
        // The direction is switched when the entry's language pair differs by short form from the
        // current one. history=false below keeps the entry from being added again and leaves the
        // index unchanged.
        if (!dr.getFromLang().getShortForm().equals(ClientState.getDirectionForTranslation().getFromLang().getShortForm())||
			!dr.getToLang().getShortForm().equals(ClientState.getDirectionForTranslation().getToLang().getShortForm()))
        	ClientState.changeDirection(app,false);
        
        ClientState.setWordForTranslation(word);
	   
        // The engine expects a null-terminated char array.
        char [] dest = new char[word.length() + 1];
   	    word.getChars(0, word.length(), dest, 0);
   	    dest[word.length()] = '\0';
	    nextTranslation (word, dest, false);  
    }
  
    private void nextTranslation(String wordTranslation,char[] dest, boolean history){
    	boolean morpho=false;
    	int curIndex;
    	
    	ClientState.setWordForTranslation(wordTranslation);
	    
    	curIndex = wordFindCorrect(dest);
		
	    // Without an exact match the input window is restored. If morphology is active and accepts
	    // the word, the index comes from setModeMorphology and the typed word is kept; otherwise
	    // the main screen returns and nothing is translated.
	    if (-1 == curIndex)
	    {
	     ResourseApp.getWindowInput().recoverySetting();
	     if (ClientState.isMorphologyActive() &&
	         app.getMorphology().checkWordForMorphology(wordTranslation))
	        {
	      	 
	   	   	 curIndex = app.getMorphology().setModeMorphology(ClientState.getIndexForTranslation());
	   	   	morpho = true;
	   	   Morphology.pressedMorphList=true;
	   	   }
	   	 else  {
	       ClientState.recoverySettingMainFromTranslation(app);
	       return;
	   	      }
	    }
	    else if (ClientState.isMorphologyActive())
	    	app.getMorphology().setModeMorphology(curIndex);
	    
	    // With an exact match, the word is replaced by the dictionary's headword at curIndex; if
	    // the engine throws, the typed word stays.
	    if (!morpho)
		{ 
	        
	     try {
	    	 wordTranslation = app.getEngine().getWordByIndex(curIndex, sldConst.DECODE_NO_TRANSLATE);
		 }
		 catch (sldExceptionResource e) {
			 e.printStackTrace();
		 }
		 catch (sldExceptionInternal e) {
			 e.printStackTrace();
		 }
		 ClientState.setWordForTranslation(wordTranslation);
		}
		
 	    ClientState.setIndexForTranslation(curIndex);
 	    
    	setSoundIndex(ClientState.getWordForTranslation());
    	getCacheSound();
		
		// The thread is given the index just stored in ClientState.
		new TranslationThread(app,ClientState.getIndexForTranslation()).start();
				
		// Only new lookups are recorded; history replays pass false.
		if (history)
		{
		 HistoryWeb.addWordRecord(	ClientState.getWordForTranslation(), ClientState.getDirectionForTranslation());
		 currentHistoryIndex = 0;
		 ResourseApp.getWindowHistory().addItem(ClientState.getWordForTranslation(), ClientState.getDirectionForTranslation(),1);
		}
    }
    
    public void setSoundIndex(String soundWord){
    	// -1 marks no sound. It is set first, so it stays -1 when the sound base is off, has no
    	// core, or findWord throws.
    	ClientState.setCurrentWordHasSound(-1);
    	if (ClientState.isSoundBaseActive() && app.getSound().getSoundBase().getSoundCore() != null)
    	 try{
    	     ClientState.setCurrentWordHasSound(app.getSound().getSoundBase().
    					getSoundCore().findWord(soundWord));
    	 }
    	  catch (IOException e){
    		e.printStackTrace();
    		ClientState.setCurrentWordHasSound(-1);
    		}
    }
    
	public void getCacheSound(){
	    if (app.getSound() != null)
	    	app.getSound().getFileSoundThread(ClientState.getCurrentWordHasSound());
	}
	
	/**
	 * 
	 * @param word_bf - what we search
	 * @return index of suitable word for translation
	 */
public int wordFindCorrect (char[] word_bf){
	
    // getWordByText gives a candidate, and -1 comes back if the engine's strWCMP says the
    // candidate differs. Otherwise the scan walks forward while strWCMP still reports equal,
    // looking for an entry that sldStr.strWCmp also reports equal. If none turns up before the run
    // or the word count ends, the first candidate is returned. Any sldException gives -1.
    int idx = -1;
	try {
		idx = app.getEngine().getWordByText(word_bf);
		char[] word_bt = app.getEngine().getWordCharsByIndex(idx, sldConst.DECODE_NO_TRANSLATE);
	       
		if(app.getEngine().strWCMP(word_bt, word_bf) != 0){
			idx = -1;
			return idx;
	    }
	       int idx_1 = idx;
	       boolean flagWcmp = false;
	       do{     
	    		//for compare word of reference
	    	 	if (sldStr.strWCmp(word_bt, word_bf) == 0){
		    		flagWcmp = true;
		     		break;
	    		}
	    	    idx++;
	    	   
	    	    if (idx >= ClientState.getWordCount())
	    	    	break;
	        
	    	    word_bt = app.getEngine().getWordCharsByIndex(idx, sldConst.DECODE_NO_TRANSLATE);
	    			
	       }while(app.getEngine().strWCMP(word_bt, word_bf) == 0);
	    	
	       if (!flagWcmp)
	    	   idx = idx_1;
	      
	}
	catch(sldException e) {
		e.printStackTrace();
		idx = -1;
	}
	
	return idx;
		    			    	
}

 	public int wordFindCorrect (String wordTranslation){
 		
 		// Wraps the string in the null-terminated array that the char[] overload expects.
 		char [] dest = new char[wordTranslation.length() + 1];
        wordTranslation.getChars(0, wordTranslation.length(), dest, 0);
        dest[wordTranslation.length()] = '\0';
        
 		return this.wordFindCorrect(dest);
 	}
}
