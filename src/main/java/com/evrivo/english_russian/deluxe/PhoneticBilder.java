/*
 * A TextView that, when constructed, sets its text size to 18, turns on anti-aliasing and loads
 * its typeface from a font in the app's assets. Each time layout measures it, it tells ClientState
 * that measuring has happened.
 */
package com.evrivo.english_russian.deluxe;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public class PhoneticBilder extends TextView {
  
  private Context mContext;

  public PhoneticBilder(Context context) {
    super(context);
    this.mContext = context;
    init();
  }
  
  private void init() {
    setTextSize(18);
    // This replaces all existing paint flags, leaving only anti-aliasing set.
    setPaintFlags(Paint.ANTI_ALIAS_FLAG);
    String fontPath = "fonts/NewtonUni.ttf"; 
    Typeface mFace = Typeface.createFromAsset(mContext.getAssets(), fontPath);
    setTypeface(mFace);
    setDrawingCacheEnabled(true);
    setText(" ");
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    ClientState.setMeasure(true);
  }
  
}
