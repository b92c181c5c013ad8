package com.evrivo.english_russian.deluxe;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Заголовок окна
 *
 */
public class TitleWindow {

  // ссылка на ИД текст вью
  private TextView title;
/**
 *  Конструктор класса TitleWindow
 * @param app аппликуха
 * @param idResID ид ресурса
 */
  public TitleWindow(Activity app, int idResID) {
    // The view must exist in the activity's current layout, or init fails on null.
    title = (TextView)app.findViewById(idResID);
    init();
  }
  
  private void init() {
    title.setTextColor(Color.WHITE);
    title.setBackgroundColor(Color.GRAY);
  }
  
  /**
   * Устанавливает текст заголовка.
   * @param text текст
   */
  public void setTitleText(String text) {
    title.setText(text);
   }
  
  
  public void setTitleText(int id) {
    title.setText(id);
   }
 
  /**
   * Скрывает заголовок.
   */
  public void gone()
  {
    title.setVisibility(View.GONE);
  }
  
  public void visible()
  {
    title.setVisibility(View.VISIBLE);
  }
  
  /**
   * Returns the TextView itself, not a resource id.
   */
  public TextView getId()
  {
    return title;
  }  
}
