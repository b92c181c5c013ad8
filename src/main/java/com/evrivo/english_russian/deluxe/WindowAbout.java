/*
 * Builds an About page as HTML in a reused buffer and shows it in a WebView in place of the word
 * list and input controls. getAbout sets the About mode and gathers text from the dictionary
 * engine, from the sound module when there is one and from the morphology data when it is active,
 * then loads the page in one call. Tapped links are not followed inside the view: MyWeb passes
 * each one to WindowBuy.getInetAddress, which opens it through an ACTION_VIEW intent. BACK hands
 * control to ClientState to restore the main screen, and close destroys the WebView.
 */
package com.evrivo.english_russian.deluxe;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldConst;

public class WindowAbout{

	private AbsoluteLayout webAboutLayout;
	private WebView webAbout;
	/**
	 * Emptied at the start of each getAbout, so repeated calls do not pile up old content.
	 */
	private StringBuffer about;
	private Start app;
	
	public WindowAbout(Start app){

		this.app = app;
		about = new StringBuffer();

		webAboutLayout = (AbsoluteLayout) app.findViewById(R.id.webAboutLayout);
		webAbout = (WebView) app.findViewById(R.id.webAbout);

		init();
	}
	public void close(){

		webAboutLayout.removeView(webAbout);
		// The WebView is destroyed here, so getAbout must not run after close.
		webAbout.destroy();
	}
	public AbsoluteLayout getLayout(){

		return webAboutLayout;
	}
	private void init(){

		webAbout.setOnKeyListener(new View.OnKeyListener(){

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean key = false;
				// Only BACK is consumed; other keys return false and keep the WebView's default
				// handling.
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					ClientState.recoverySettingMainFromAbout(app);
					key = true;
				}
				return key;
			}
		});

		webAbout.getSettings().setJavaScriptEnabled(true);
		webAbout.setWebViewClient(new MyWeb());
		webAboutLayout.setVisibility(View.GONE);
	}

	final class MyWeb extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			WindowBuy.getInetAddress(app, url);
			// Returning true keeps the WebView on the About page after the URL is passed on.
			return true;
		}
	}

	private IDictionaryInfo info;
	/**
	 * While this is null the sound section of the page is left out.
	 */
	private IDictionaryInfo soundInfo = null;

	private Morphology morphology = null;

	public void getAbout(){
		
		ClientState.setMode(HardcodedConstants.MODE_ABOUT);
		info = app.getEngine().getInfo();
		
		if(app.getSound() != null){
			soundInfo = app.getSound().getSoundInfo();
		}
		
		app.getListView().setVisibility(View.GONE);
		ResourseApp.getWindowInput().getId().setVisibility(View.GONE);
		ResourseApp.getButtonBackSpace().getId().setVisibility(View.GONE);
		ResourseApp.getButtonSpeak().visible(false);
			
		webAboutLayout.setVisibility(View.VISIBLE);
		
		// Blanks the view while the new page is built.
		webAbout.loadData("", "text/html", "UTF-8");
		webAbout.requestFocus();

		ResourseApp.getTitleWindow().setTitleText(R.string.shdd_about);

		about.delete(0, about.length());
		about.append("<HTML><BODY>");
		about.append("<B><p align=\"center\">" + app.getString(R.string.app_name) + "</p></B>");

		PackageInfo pi = null;
		try {
			pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			// If the package lookup fails, the version line is skipped and the rest of the page is
			// still built.
			about.append(app.getString(R.string.shdd_about_version, pi.versionName) + "<BR><BR>");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(ClientState.isRegistered()){
			about.append(app.getString(R.string.IDS_REGISTERED) + "<BR><BR>");
		}else{
			about.append("<font color=\"#FF0000\">" + app.getString(R.string.IDS_UNREGISTERED2) + "<BR><BR></font>");
		}
		about.append("</BODY></HTML>");

		String textBrand = app.getString(R.string.shdd_about_web_text_brand);
		if(!textBrand.equals("")){

			// A '\0' slot is added after the text to mark where the scan below stops.
			char[] dest = new char[textBrand.length() + 1];
			textBrand.getChars(0, textBrand.length(), dest, 0);
			dest[textBrand.length()] = '\0';
			int i = 0;
			boolean linkStart = false;
			String url = "";
			// '$' opens and closes a link inside the brand text
			while(dest[i] != '\0'){

				if(dest[i] == '$'){

					if(linkStart){

						// A closing '$' writes the gathered characters as plain link text and
						// resets the state for the next link.
						about.append("\">");
						about.append(url);
						about.append("</a>");
						url = "";
						linkStart = false;
						i++;
						continue;
					}else{
						i++;
						about.append("<a href=\"http://");
						linkStart = true;
					}
				}
				if(dest[i] == '\n'){
					about.append("<BR>");
				}else{
					if(linkStart){
						url = url + dest[i];
					}
					// Each character is written as a numeric entity, e.g. 'A' becomes &#65;, so
					// markup characters in the text cannot break the HTML.
					about.append("&#" + (int)dest[i] + ";");
				}
				i++;
			}
			about.append("<BR><BR>");
		}

		about.append(app.getString(R.string.shdd_about_copyRight, "Acme Dictionaries Ltd") + "<BR>");
		about.append(app.getString(R.string.shdd_about_web) + " ");

		about.append("<a href=\"");

		about.append("http://" + app.getString(R.string.shdd_about_web_text1));
		about.append("\">");
		about.append(app.getString(R.string.shdd_about_web_text1));
		about.append("</a><BR>");

		about.append(app.getString(R.string.shdd_about_support) + " ");

		addWebAuthorInfo(app.getString(R.string.shdd_about_support_text1));

		about.append(app.getString(R.string.shdd_about_activeDirection, ClientState.getDirectionForTranslation().getFullForm()) + "<BR>");
		about.append(app.getString(R.string.shdd_about_articles,this.info.getNumberOfWords()) + "<BR><BR>");

		// The product name is written as is, the author goes through the provider format, and the
		// web author becomes a link through addWebAuthorInfo.
		String temp = info.getText(Locale.getCurrentLanguage().getCode(), sldConst.TextProductName);
		about.append(temp + "<BR>");

		temp = info.getText(Locale.getCurrentLanguage().getCode(), sldConst.TextAuthorName);
		about.append(app.getString(R.string.shdd_about_provider,temp) + "<BR>");

		addWebAuthorInfo(info.getText(Locale.getCurrentLanguage().getCode(), sldConst.TextWebAuthor));

		if(soundInfo != null){

			about.append(soundInfo.getText(Locale.getCurrentLanguage().getCode(), sldConst.TextProductName) + "<BR>");

			temp = soundInfo.getText(Locale.getCurrentLanguage().getCode(), sldConst.TextAuthorName);
			about.append(app.getString(R.string.shdd_about_provider,temp) + "<BR>");
			about.append(app.getString(R.string.shdd_about_words,soundInfo.getNumberOfWords()) + "<BR><BR>");
		}

		morphology = app.getMorphology();

		// The morphology lines appear only when morphology is on and its data is loaded.
		if(ClientState.isMorphologyActive()){

			if(morphology.getMorphoData() != null){

				// This local hides the info field for the lines that follow.
				IDictionaryInfo info =  morphology.getInfo();

				about.append(app.getString(R.string.shdd_about_morphology_name,info.getText(Locale.getCurrentLanguage().getCode(), sldConst.TextThisLanguageName)) + "<BR>");
				about.append(app.getString(R.string.shdd_about_provider,info.getText(Locale.getCurrentLanguage().getCode(), sldConst.TextAuthorName)) + "<BR>");
				addWebAuthorInfo(info.getText(Locale.getCurrentLanguage().getCode(), sldConst.TextWebAuthor));
			}
		}

		webAbout.loadDataWithBaseURL("file:///", about.toString(), "text/html", "UTF-8", null);
	}
	private void addWebAuthorInfo(String www){

		if (www == null) www = "Not found Info";
		about.append("<a href=\"");

		if(www.startsWith("http")){
			about.append(www);
		}else{
			about.append("http://" + www);
		}
		about.append("\">");

		about.append(www);

		about.append("</a><BR><BR>");
	}
}
