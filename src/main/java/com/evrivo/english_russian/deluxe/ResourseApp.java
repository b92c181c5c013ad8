/*
 * Holds one shared instance of each window, button and phonetic view in static fields, along with
 * the Start activity they are built from. The constructor stores the activity and creates every
 * view, and the static getters hand those views to the rest of the app. clearResourse closes the
 * articles, translate and about windows. Every getter returns null until a ResourseApp has been
 * constructed.
 */
package com.evrivo.english_russian.deluxe;

public final class ResourseApp {
  
  private static Start app;
  /**
   * This is set only as the last step of init, so clearResourse does nothing before a construction
   * has finished.
   */
  private static boolean initFlag = false;
  private static WindowInput    windowInput;
  private static WindowArticles wArticles;
  private static WindowTranslate  windowTranslate;
  private static WindowHistory wHistory;
  private static TitleWindow title;
  private static WindowAbout  windowAbout;
  private static ButtonBackSpace  backSpace;
  private static PhoneticBilder bilder;
  private static ButtonSpeak    speak;
  
  /**
   * Each new instance overwrites every static field, so the getters return the views of the most
   * recently constructed instance.
   */
  public ResourseApp(Start app) {
    ResourseApp.app = app;
    init();
  }
  
  public static Start getApp() {
    return app;
  }

  private void init() {
    windowInput = new WindowInput(app);
    windowTranslate = new WindowTranslate(app);
    backSpace = new ButtonBackSpace(app);
    title = new TitleWindow(app, R.id.TitleWindow);
    windowAbout = new WindowAbout(app);
    wArticles = new WindowArticles(app);
    wHistory = new WindowHistory(app);
    bilder = new PhoneticBilder(app);
    speak = new ButtonSpeak(app);
    initFlag = true;
  }
  
  public static void clearResourse() {
    if (initFlag) {
      wArticles.close();
      windowTranslate.close();
      windowAbout.close();
    }
  }
  
  /**
   * This reads the static activity and fails if no ResourseApp has been constructed yet.
   */
  public synchronized static String getResourseString(int idText) {
    return app.getString(idText);
  }
  
  public synchronized static PhoneticBilder getPhoneticBilder() {
    return bilder;
  }
  
  public synchronized static WindowAbout getWindowAbout() {
    return windowAbout;
  }

  public synchronized static TitleWindow getTitleWindow() {
    return title;
  }
  
  public synchronized static WindowInput getWindowInput() {
    return windowInput;
  }
  
  public synchronized static WindowTranslate getWindowTranslate() {
    return windowTranslate;
  }
 
  public synchronized static ButtonBackSpace getButtonBackSpace() {
    return backSpace;
  }
  
  public synchronized static ButtonSpeak getButtonSpeak() {
    return speak;
  }

  public synchronized static WindowArticles getWindowArticles() {
    return wArticles;
  }

  public synchronized static WindowHistory getWindowHistory() {
    return wHistory;
  }
  
}
