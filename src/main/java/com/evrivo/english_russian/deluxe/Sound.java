package com.evrivo.english_russian.deluxe;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.util.Log;
import android.view.View;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldDecoder;
import com.evrivo.engine.sldException;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.wrappers.sound.ISoundCore;
import com.evrivo.wrappers.sound.JNISoundCore;
import com.evrivo.wrappers.sound.JavaSoundCore;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Класс обращению к файлу звука
 */

public class Sound {
    // директория хранения временных файлов звука
  private final static String CACHE = "/soundCache";
    // пути к файлу основного звукового файла  
  private String pathBase, cachePath; 
    // имена файлов основного класса хранения звука
  private String base1, base2;
    // класс где установлена звуковая база
  private static SoundBase mSound;
    // событие на обратную связь с ядром 
  private sldTranslatorListener[] translation;
  private static MediaPlayer mediaPlayer;
  private static sldDecoder decoder; 
    // Максимальное количество 'wav' файлов в 'pool'
  private final static int POOL_SIZE = 10; 
    // Директория хранения временных файлов звука
  private static File dir;
    // Внутренний класс хранения базы звука. !Позволяет закешировать до двух 
  // обьектов. 1-пара для 2-ой
  public class SoundBase {

    public SoundBase getPair() {
      return this.pairSound;
    }

    private void open(sldDecoder decoder, String pathBase, String base, 
        String pairBase, SoundBase pairSound, sldTranslatorListener[] 
                      translation, boolean flagPair) {
      try {
        this.pairSound = pairSound;
        // An empty base name means there is no sound part. In that case the core is set to null,
        // and getSoundInfo then returns null.
        if (base.compareTo("") != 0) { 
            sound.open(pathBase, base, translation, new sldPRCFile());
            sound.setStringHandler(decoder.getStringManager());
        } else {
            sound = null;
        }
        // The pair is opened with flagPair false and this object as its own pair. The two
        // SoundBase objects then point at each other, and the recursion stops after one level.
        if (flagPair) {
         this.pairSound.open(decoder.getPair(), pathBase, pairBase, "", this, 
                  translation, false);  
       }
      } catch (sldException e) {
        // A failed open disables sound for the whole client instead of propagating the error.
        e.printStackTrace();
        ClientState.setSoundActive(false);
      }

    }

    public ISoundCore getSoundCore() {
      return sound;
    }

    private SoundBase pairSound;
    private ISoundCore sound = null;

    /**
     * The JNI core is used when its native library has loaded; otherwise the Java core is the
     * fallback.
     */
    public SoundBase() {
      if (ClientState.isSoundJNILoaded()) {
        sound = new JNISoundCore();
      } else {
        sound = new JavaSoundCore();
      }
    }
  }
  // основной двойной хранилище звукового файла
  public void setSoundBase(SoundBase sound) {
    mSound = sound;
  }
  
  public SoundBase getSoundBase() {
    return mSound;
  }
   // хранилище "пути" к word файлу
  private static ArrayList<File> fileStored = new ArrayList<File>(); 
  // Макисмальное время ожидания звука
  private static final int TIME_WAIT = 140;
  
  private Thread mThread; 
    // флаг обозначающий продолжительность проигрывания файла
  private boolean endPlaying;
    // Activity Start
  private Start app;
  // Контроллер звука телефона. 
  private AudioManager mAudioManager;
  // флаг обозначающий необходимость ожидание
  private boolean hasSoundFile;
   // Громкость звука телефона
  private int streamVolume;
    // 'KeyButton' на которой находиться звук
  ViewHolderList button; 
  
  public Sound(Start mApp, String path, sldDecoder decoder) throws Exception {   
    mThread  = new Thread();
    endPlaying = true;
    this.app = mApp;
    this.pathBase = path;
    Sound.decoder = decoder;
    init();
  }
  
  private void init() throws Exception {
    this.base1 = this.app.getString(R.string.shdd_id_sound_part1);
    this.base2 = this.app.getString(R.string.shdd_id_sound_part2);
    this.translation = this.app.getStartThread().getTranslationListener();
    // mSound is static, so each new Sound replaces the base shared by every instance.
    mSound = new SoundBase();
    mSound.open(decoder, this.pathBase, this.base1, this.base2, 
                         new SoundBase(), translation, true);
    this.cachePath = this.app.getCacheDir().getAbsolutePath()+ CACHE;
    dir = new File(this.cachePath);
    // The cache directory under getCacheDir is created before any file is written to it.
    dir.mkdirs();
    this.mAudioManager = (AudioManager) this.app.getSystemService(Context.AUDIO_SERVICE);
    // The volume is read only once, here, so later changes to the music stream are not picked up.
    this.streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
  }
  
  public IDictionaryInfo getSoundInfo() {
    return mSound.getSoundCore() != null ? 
            mSound.getSoundCore().getInfo(): null;
  }
  /**
   * Играть wav файл.
   * @param id
   *  Id слова в Словаре.
   */
  private void play(int id) throws Exception {
    // Nothing plays when id is -1, which is the value treated as "word not found". Nothing plays
    // either while the previous clip has not finished, because endPlaying is reset only in
    // cleanupPlayer.
    if (-1 != id && this.endPlaying) {
      //MediaPlayer возвращает обьект 
      mediaPlayer = new MediaPlayer();
      if (mediaPlayer != null) {
        this.endPlaying = false;
        mediaPlayer.setVolume(this.streamVolume,this.streamVolume);
        try (FileInputStream in = getFd(id)) {
          mediaPlayer.setDataSource(in.getFD());
          mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
          // prepare() must finish before start(). setDataSource throws if the file could not be
          // produced; the player is then released and the exception reaches getSoundWord's catch.
          mediaPlayer.prepare();
        } catch (Exception e) {
          cleanupPlayer(mediaPlayer);
          throw e;
        }
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

          @Override
          public void onCompletion(MediaPlayer mp) {
            cleanupPlayer(mp);
          }
        });
        mediaPlayer.setOnErrorListener(new OnErrorListener() {

          @Override
          public boolean onError(MediaPlayer mp, int what, int extra) {
            cleanupPlayer(mp);
            // Returning true marks the error as handled, so the completion listener is not called
            // as well.
            return true;
          }
        });
        mediaPlayer.start();
      }
    }
  }
  /**
   * Освобождения ресурсов по окончанию проигрывания звука.
   * @param mp
   *     Действительный MediaPlayer обьект
   */
  private void cleanupPlayer(MediaPlayer mp) {
    if (mp != null) {
      try {
        mp.stop();
      } catch (IllegalStateException ex) {
        Log.w("MediaPlayer", "MediaPlayer IllegalStateException: " +ex);
      } finally {
        // stop throws in the error state; the player is released and play unblocked all the same.
        mp.release();
        this.endPlaying = true;
      }
    }
  }
  /**
   * Получение потока звукового файла.
   * @param  id
   *     id слова
   * @return
   *     поток звукового файла; закрывает его вызывающий
   */
  private synchronized FileInputStream getFd(int id) throws Exception {
    File mFile = getFile(id);
    // если файл отсутствует. Закешировать его.
    if (!mFile.exists()) {
      writeWord(id);
      fileStored.add(mFile);
      // Если количество звуковых файлов больше пула, удалить первый файл из List
      // кэша и с директории 
      if (fileStored.size() > POOL_SIZE) {
       fileStored.get(0).delete();
       // Eviction drops the oldest cached file once the list passes POOL_SIZE. With POOL_SIZE 10,
       // adding the 11th file deletes the file at index 0 and leaves ten entries.
       fileStored.remove(0);
      }
    } else {
      //Добавить в список
      if (!fileStored.contains(mFile)) {
        fileStored.add(mFile);
      }
    }
    // A new FileInputStream is opened on every call; the caller closes it.
    return new FileInputStream(mFile);
  }
  /**
   * Удаление звуковых файлов с кэша
   */
  private void removeAllSoundFiles() {
    File[] files = dir.listFiles();
    // listFiles returns null if dir is not a readable directory, and this loop does not check for
    // that.
    for (File mFile : files) {
      mFile.delete();
    }
    fileStored.clear();
  }
  
  /**
   * Убрать из кэша весь звук.
   */
  public void removeAllSound() {
    removeAllSoundFiles();
  }
  
  /**
   * Проиграть звук для слова в отдельном потоке, если звук сейчас не
   * проигрывается.
   * @param  text
   *      Слово, звук которого ищется в звуковой базе
   * @param  button
   *      Элемент списка, на котором отображается ожидание звука
   */
  public void getSoundWord(final String text, final ViewHolderList button) {
    // A new request is ignored while the worker thread is alive or a clip is playing. Requests are
    // dropped, not queued.
    if (!this.mThread.isAlive() && this.endPlaying) {
      this.mThread = new Thread(new Runnable() {
      public void run() {
        // sleep 
        try {
          // The lock is held on the shared static mSound, so findWord and play run under it.
          synchronized (mSound) {
            Sound.this.button = button;
            Sound.this.hasSoundFile = false;
            Sound.this.mThread.setPriority(Thread.MIN_PRIORITY);
            ClientState.setConfigState(false);
            // The progress indicator shows only when the sound is not yet cached, because only
            // then does writeWord have to run before playback. hasSoundFile records that case so
            // progressGone runs only after a matching progressVisible.
            if (button != null && !getFile(button.idSound).exists()) {
              Sound.this.hasSoundFile = true;
              progressVisible(button);
              // The TIME_WAIT pause of 140 ms comes after progressVisible has been posted to the
              // UI thread.
              Thread.sleep(Sound.TIME_WAIT);
            }
            int index = mSound.getSoundCore().findWord(text);
            play(index);
            if (Sound.this.hasSoundFile) {
              progressGone(button);
            }
          }
        } catch (Exception e) {
          if (Sound.this.hasSoundFile) {
            progressGone(button);
          }
          Thread.currentThread().interrupt();
          e.printStackTrace();
        }
      }
      });
      this.mThread.start();
    }
  }
  
  /**
   * Получение файла кэша по его расположению на файловой системе.
   * @param id
   *     id или другой признак.  
   * @return File
   *     файл звука в кэше.
   */
  private File getFile(int id){
    // The cache file name comes from the id. For example, id 42 maps to cachePath + "/42.wav";
    // writeWord writes to this file too.
    return new File(cachePath + "/" + id + ".wav");
  }
  
  /**
   * Отобразить визуально ожидание проигрывание звука.
   * @param mButton
   *     'KeyButton' на которой находиться звук
   */
  private void progressVisible(final ViewHolderList mButton) {
    app.runOnUiThread(new Runnable() {
                public void run() {
                  app.setProgressBarVisibility(true);
                  mButton.icon.setVisibility(View.GONE);
                  mButton.mWait.setVisibility(View.VISIBLE);
                }
      });
  }
  
  /**
   * Убрать визуально ожидание проигрывание звука.
   * @param mButton
   *     'KeyButton' на которой находиться звук
   */
  private void progressGone(final ViewHolderList mButton) {
    app.runOnUiThread(new Runnable() {
      public void run() {
        app.setProgressBarVisibility(false);
        mButton.mWait.setVisibility(View.GONE);
         // The icon is restored only when the config state has not been set again since playback
         // started, and getSoundWord cleared it to false.
         if (!ClientState.getConfigState()) {
           mButton.icon.setVisibility(View.VISIBLE);  
         }
      }
    });
  }
  
  /**
   * Убрать визуально ожидание проигрывание звука.
   */
  public void clearProgress() {
    if (button!= null) {
      // The wait indicator is hidden only if it is actually on screen. This method touches views
      // directly, so it has to be called on the UI thread.
      if (button.mWait.isShown()) {
        app.setProgressBarVisibility(false);
        button.mWait.setVisibility(View.GONE);
      }
    }
  }
  /**
   * Сохранение фала.
   * @param id
   *     id или другой признак.  
   */
  private void writeWord(int id) throws Exception {
      mSound.getSoundCore().writeSoundData(id, getFile(id).getPath());
  }
  /**
   * Закешировать файл звука в отдельном потоке.
   * @param index
   *     index слова
   */
  public void getFileSoundThread(final int index) {
    if (-1 != index) {
      new Thread(new Runnable() { 
        public void run() {
          try {
            // This pre-caches the sound file. The stream that getFd returns is closed here.
            getFd(index).close();
          } catch(Exception e) {
            e.printStackTrace();
          }
        }
      }).start();
    }
  }
}
