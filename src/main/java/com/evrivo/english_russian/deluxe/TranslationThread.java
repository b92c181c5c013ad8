package com.evrivo.english_russian.deluxe;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.evrivo.engine.sldConst;
import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;

/**
 *  A thread to run a slow translation.
 */
public class TranslationThread extends Thread{
/**
 * Наше приложение
 */
  private static Start app;
  private int index;
  /**
   * Текущий поток перевода
   */
  private static TranslationThread mCurrentTranslationThread;
  private static Handler handler = new Handler();
  /**
   * ссылка на прогрессдиалог
   */
  private static ProgressDialog myProgress;
  private static long timeWorkBegin = 0;
  /**
   * Конструктор класса TranslationThread
   */
  public TranslationThread(Start app, int index)
  {
    TranslationThread.app =app;
    this.index = index;
    // Each new thread replaces the static current thread, so only the latest translation is
    // tracked.
    mCurrentTranslationThread = this;
    ClientState.setTranslationFinished(false);
    ResourseApp.getTitleWindow().setTitleText(ClientState.getTitle());
    ResourseApp.getWindowTranslate().webClear();
  }

  /**
   * Возвращяет текущий процесс перевода
   */
  public static TranslationThread getCurrentTranslationThread()
  {
    return mCurrentTranslationThread;
  }

  /**
   * Возвращает текущий прогресдиалог
   */
  public static ProgressDialog getMyProgress()
  {
    return myProgress;
  }
  /**
   *  Выполняет перевод статьи по индексу.
   */
  public void run()
  {
    boolean translated = false;
    try
    {
      myProgress = null;
      // флаг на морфологию
      if(ClientState.getMorphologyFlag() == Morphology.STATE_BASEFORM_YES_AND_TRANSLATE_NO)
      {
    	  ResourseApp.getWindowTranslate().load(Morphology.getTranslateMorphology());
      }
      else
      {
    	  /*
    	   * проверяем все ли собрано и работаем с сами переводом
    	   */
          app.getEngine().getWordByIndex(index, sldConst.DECODE_TRANSLATE);
          NodeWorking.analizWorking(timeWorkBegin);
      }
      translated = true;
    } 
    catch(sldExceptionResource e)
    {
      e.printStackTrace();
    }
    catch(sldExceptionInternal e)
    {
      e.printStackTrace();
    }
    //Если показан прогрессдиалог, закрываем его
    if (myProgress != null)
    {
        myProgress.dismiss();
    }
    //иначе предствляем перевод
    else
    {
    	// A translation that threw leaves the buffer stale, so it is not shown.
    	if(ClientState.getMorphologyFlag() != Morphology.STATE_BASEFORM_YES_AND_TRANSLATE_NO && translated)
    	{
    		ResourseApp.getWindowTranslate().load(ClientState.translation.sb.toString());
    	}
    }
  }

  /**
   * Обрабатываем поток перевода.
   */
  public static void working() {
    myProgress = null;
    // оценка объема и скорости разбора
    final long tmpChunksToGo = NodeWorking.getChunksToGo();
    final double tmpChunksPerSecond = NodeWorking.getChunksPerSecond();
    final long tmpChunksPerSecondWeight = NodeWorking.getChunksPerSecondWeight();
    // огда в разбор попали надо запомнить время разбора
    timeWorkBegin = System.currentTimeMillis();
    // Runs on the handler's thread, which must be the UI thread for ProgressDialog.show.
    handler.post(new Runnable() {
      @Override
      public void run() {
        // перевод на разборе или скорость вобще не определилась-это значит 
        //перевод нулевой
        if (tmpChunksToGo == 0 || tmpChunksPerSecondWeight == 0 || tmpChunksPerSecond == 0) {
          long workingTime;
          // для двух секундного перевода 
          do
          {
            // если перевод закончился
            if (ClientState.isTranslationFinished())
            {
              return;
            }
            // пока не прошло две секунды сидим в цикле и 
            //смонтрим закончился ли перевод
            workingTime = System.currentTimeMillis() - timeWorkBegin;
          }
          while (workingTime <= 2000 || ClientState.isTranslationFinished());
          
          // более 2 секунд инициализируем подождалку 
          myProgress = ProgressDialog.show(app, null,
              app.getString(R.string.shdd_direction_weit_title), true);
          init();
          // A translation that finished while the dialog opened closes it at once so the listener
          // shows the result.
          if (ClientState.isTranslationFinished())
            myProgress.dismiss();
          return;
        }
        // оценка времени перевода в миллисекундах
        double estimatedMs = tmpChunksToGo * 1000.0 / tmpChunksPerSecond;
        if (estimatedMs > 2000)
        {
          myProgress = ProgressDialog.show(app, null, app
              .getString(R.string.shdd_direction_weit_title), true);
          init();
          if (ClientState.isTranslationFinished())
            myProgress.dismiss();
        }
      }
    });
  }

/**
 * Инициализация
 */
  private static void init() {
    // Dismissing the dialog is what displays the finished translation, except in morphology mode.
    myProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {
    	  if(ClientState.getMorphologyFlag() != Morphology.STATE_BASEFORM_YES_AND_TRANSLATE_NO)
    	  {
    		  ResourseApp.getWindowTranslate().load(ClientState.translation.sb.toString());
    	  }
      }
    });
  }
}
