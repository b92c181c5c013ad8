/*
 * Shows one dictionary info article in a WebView in place of the word list and input controls.
 * getTranslation hides those controls and starts a worker thread that asks the engine for the
 * article, and the worker hands the collected HTML back to the UI thread for loading.
 * getSettingsForMain blanks and hides the view again, and close destroys it.
 */
package com.evrivo.english_russian.deluxe;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.evrivo.engine.sldExceptionResource;

public class WindowArticles extends WindowHistory{

	
	private  WebView webArticles;
	private  AbsoluteLayout articlesLayout;

	private  Start app;
	/**
	 * Written by getTranslation before the worker starts, and Thread.start makes the value visible
	 * to the worker's run.
	 */
	private  int indexInfo;

	public WindowArticles(Start app){
		
		super(app);
		
		this.app = app;
		articlesLayout =  (AbsoluteLayout) app.findViewById(R.id.webArticlesLayout);
		webArticles = (WebView) app.findViewById(R.id.webArticles);

		webArticles.setFocusable(true);
		articlesLayout.setVisibility(View.GONE);
		
		webArticles.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			    // 300 ms after the page finishes loading, a synthetic ACTION_DOWN is sent to the
			    // WebView.
			    new Handler().postDelayed(new Runnable() {
			        public void run() {
			            // The event is placed at (0, 0) with down and event times of 1.
			            webArticles.dispatchTouchEvent(MotionEvent.obtain(1, 1, MotionEvent.ACTION_DOWN, 0, 0, 0));
			        }
			    }, 300); 
			}
		});
	}
	public void getTranslation(int index){
		
		indexInfo = index;   
		
		ResourseApp.getWindowInput().getId().setVisibility(View.GONE);
		ResourseApp.getButtonBackSpace().getId().setVisibility(View.GONE);
		ResourseApp.getButtonSpeak().visible(false);
	
		app.getListView().setVisibility(View.GONE);
		articlesLayout.setVisibility(View.VISIBLE);
		// A new thread for each call keeps the engine lookup off the UI thread.
		new TranslationArticles().start();
	}
	public void close(){

		articlesLayout.removeView(webArticles);
		webArticles.destroy();
	}
	
	public void getSettingsForMain(){
		
		webArticles.loadData("", "text/html", "UTF-8");
		// The list and input controls are not shown again here.
		articlesLayout.setVisibility(View.GONE);
	}
	/**
	 * Asks the engine for the article, then loads the text that ClientState.translation collected
	 * on the UI thread. If the engine throws, nothing is loaded.
	 */
	private class TranslationArticles extends Thread{

		@Override
		public void run() {

			try {
				app.getEngine().getInfoText(indexInfo);
			} catch (sldExceptionResource e) {
				e.printStackTrace();
				return;
			}
			// Copied into a final local before the hop to the UI thread, so the runnable loads the
			// text as it stood at this point.
			final String s = ClientState.translation.sb.toString();
			
			app.runOnUiThread(new Runnable() {
				public void run() {
					webArticles.loadDataWithBaseURL("file:///", s, "text/html", "UTF-8", null);
				}
			});
		}
	}
}
