package com.evrivo.english_russian.deluxe;

import android.os.Environment;

import com.evrivo.engine.sldBundle;
import com.evrivo.engine.sldDecoder;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldExceptionStr;
import com.evrivo.engine.sldProtectedDictionary;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.morphology.jni.Native;

import java.io.File;

/**
 * Класс инициализации словарей и синтеза речи.
 */
public class StartThread {
  // PRIVATE:
  // Начальная инициализация
  // Пути для файлов
  private String[] fileBase = new String[2], 
  fileSoundBase = new String[2], 
  fileMorphBase = new String[2];  
  
  private String baseId, modeOpen, pathBundle;
  private boolean isStartupErr;

  // Путь до папки со словарями
  private static String dictPath;

  // Длина словарчиков
  public int[] lenDictPart = new int[2], lenSoundPart = new int[2],
  lenMorphPart = new int[2];
  // эта ссылка для звуков и дельф
  private sldTranslatorListener[] translations;
  // Количество основных словарей
  private static final int COUNT_PROTECT_DICT = 2;
  // Массив имен нативных библиотек
  private static String[] namesNative = new String[] {
    "libslovoed-morpho-jni.so", "libslovoed-sound-jni.so" };
  // массив тех у кого ключи

  private sldProtectedDictionary[] protectionDict = new sldProtectedDictionary[COUNT_PROTECT_DICT];

  // PUBLIC:
  // Путь для файлов в зависимости от того где все лежит
  public String path;
  // ссылка на апликуху
  public Start evriVo;
/**
 * конструктор класса StartThread
 * @param s апликуха
 */
  public StartThread(Start s) {
    evriVo = s;
    init();
  }
/**
 * Инициализация 
 */
  private void init() {
    // загоняем констранты из ресурсов
    fileBase[0] = evriVo.getString(R.string.shdd_id_dictonary_part1);
    fileBase[1] = evriVo.getString(R.string.shdd_id_dictonary_part2);
    fileSoundBase[0] = evriVo.getString(R.string.shdd_id_sound_part1);
    fileSoundBase[1] = evriVo.getString(R.string.shdd_id_sound_part2);
    fileMorphBase[0] = evriVo.getString(R.string.shdd_morph_id1);
    fileMorphBase[1] = evriVo.getString(R.string.shdd_morph_id2);

    lenDictPart[0] = Integer.parseInt(evriVo
        .getString(R.string.shdd_id_dictonary_size1));
    lenDictPart[1] = Integer.parseInt(evriVo
        .getString(R.string.shdd_id_dictonary_size2));
    lenSoundPart[0] = Integer.parseInt(evriVo
        .getString(R.string.shdd_id_sound_size1));
    lenSoundPart[1] = Integer.parseInt(evriVo
        .getString(R.string.shdd_id_sound_size2));
    lenMorphPart[0] = Integer.parseInt(evriVo
        .getString(R.string.shdd_morph_size1));
    lenMorphPart[1] = Integer.parseInt(evriVo
        .getString(R.string.shdd_morph_size2));
  }

  /**
   * Thread Initializator
   */
  public void run()
  {
    // Native libraries load first so the JNI-loaded flags are set before the sound and morphology
    // objects below are created.
    copyNativeLibrary();
    // ссылка на листенеры дельфиков
    translations = new sldTranslatorListener[3];
    translations[0] = ClientState.translation1;
    translations[1] = ClientState.translation2;
    // Slot 2 reuses translation1, so the engine gets three listener slots backed by only two
    // distinct listeners.
    translations[2] = ClientState.translation1;
    // звук и морфология включены, только если заданы имена их файлов
    if(fileSoundBase[0].compareTo("")==0 && fileSoundBase[1].compareTo("")==0) {
        ClientState.setSoundEnabled(false);
    } else {
        ClientState.setSoundEnabled(true);
    }
    // Same rule for morphology: it is disabled only when both part names are empty.
    if(fileMorphBase[0].compareTo("")==0 && fileMorphBase[1].compareTo("")==0) {
        ClientState.setMorphologyEnabled(false);
    } else {
        ClientState.setMorphologyEnabled(true);
    }

    // создадим объекты ключей
    Start.engine = new sldDecoder();
    Start.bundle = new sldBundle();
    // и сразу запихнем в массив
    protectionDict[0] = Start.engine;
    protectionDict[1] = Start.bundle;
    ClientState.setcounterProtectionDict(COUNT_PROTECT_DICT);
    // обьявим и инициализируем параметры словарей
    baseId = evriVo.getString(R.string.shdd_id_dictonary_part1); 
    modeOpen = evriVo.getString(R.string.shdd_mode_read_base);
    pathBundle = evriVo.getString(R.string.shdd_id_bundle); 
    isStartupErr = false;
    // Проверим есть ли файлы и куда открывать в зависимости от того как
    checkAllBase();
    // проверка на доступность SD CARD
    if (ClientState.getDictionaryStorageType() == HardcodedConstants.USE_EXTERNAL_STORAGE) {
      String state = Environment.getExternalStorageState();
      // если даступна личитаем
      if (!state.equals(Environment.MEDIA_MOUNTED)
          && ! state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
      {
        isStartupErr = true;
        return;
      }
    }
    // загружаем словари
    try {
      // Bundle, sound and morphology open only after the main dictionary opens; otherwise startup
      // fails.
      if (openWordBase()) {
        openBundleBase();
        openSoundBase();
        openMorphBase();
      } else {
        isStartupErr = true;
      }
    } 
    catch (sldExceptionResource e) {
      e.printStackTrace();
      isStartupErr = true;
    } 
    catch (sldExceptionStr e) {
      isStartupErr = true;
      e.printStackTrace();
    } 
    catch (Exception e) {
      isStartupErr = true;
      e.printStackTrace();
    }
  }

  /**
   * Функция загрузки словаря
   * @return true если загрузилось
   * @throws Exception 
   */
  private boolean openWordBase() 
      throws Exception
  {
    boolean flagOpenBase = false;    
    // Если файлы переписаны полностью, то открываем словарь
    if (checkWordBase())
    {
      // проверим протокол открытия словаря
      if (modeOpen.startsWith("file://")) {
        Start.engine.open(dictPath, baseId,
            translations, new sldPRCFile());
      } else {
        Start.engine.open(dictPath, baseId,
            translations, new sldPRCJar());
      }
      // Reaching here means open returned without throwing; a missing part skips the open and
      // yields false.
      flagOpenBase = true;
    }
    return flagOpenBase;
  }

  /**
   * Фукция открытия bundle, если задан его путь
   * @throws sldExceptionResource 
   */
  private void openBundleBase() throws sldExceptionResource
  {
    // если путь не пустой
    if (pathBundle.compareTo("") != 0) {
      // короче то же самое что и в основном словаре
      Start.bundle.open("", pathBundle, translations, new sldPRCBundle());
    }
  }

  /**
   * Функция открытия словоря звука
   * @return true если ок
   * @throws Exception
   */
  public boolean openSoundBase() throws Exception {

    // This sets dictPath to the sound storage location, so Sound is built with the sound path, not
    // the dictionary path.
    checkSoundBase();
    // если словарь собран то открываем
    if (ClientState.isSoundBaseActive())
    {
      // создаем обьект звука
      Start.mSound = new Sound(evriVo, dictPath, Start.engine);
      return true;
    } 
    else {
      // With no sound base, mSound is null; callers must check it before use.
      Start.mSound = null;
      return false;
    }
  }

  /**
   * Функция загрузки морфололог
   * @return true если загрузилось
   * @throws Exception
   */
  public boolean openMorphBase() throws Exception {
    boolean flagOpenBase = false;
    checkMorphBase();
    if (ClientState.isMorphologyActive())
    {
      Start.mMorphology = new Morphology(evriVo, dictPath, true);
      flagOpenBase = true;
    } 
    else
      Start.mMorphology = new Morphology(evriVo, dictPath);
    return flagOpenBase;
  }

  /**
   * Фунцкия поверка словарей
   * @return true если собраны
   */
  public boolean checkWordBase()
  {
    // предустановим путь
    refreshDicPath(ClientState.getDictionaryStorageType());
    // и сразу проверим путь
    ClientState.setDictionaryEnabled(CheckFile(fileBase, lenDictPart));
    return ClientState.isDictionaryEnabled();
  }

  /**
   * Функция проверки базы морфов
   */
  private void checkMorphBase()
  {
    // The active flag is left unchanged when morphology is disabled, keeping any earlier value.
    if (ClientState.isMorphologyEnabled()) {
      // и тут то же самое что и выше, только со своим типом хранения
      refreshDicPath(ClientState.getMorphologyStorageType());
      ClientState.setMorphologyActive(CheckFile(fileMorphBase, lenMorphPart));
    }
  }

  /**
   * Функция проверки базы звука
   */
  private void checkSoundBase() {
    // The active flag is left unchanged when sound is disabled, keeping any earlier value.
    if (ClientState.isSoundEnabled()) {
      // и тут то же самое что и выше, только со своим типом хранения
      refreshDicPath(ClientState.getSoundStorageType());
      ClientState.setSoundActive(CheckFile(fileSoundBase, lenSoundPart));
    }
  }

  /**
   * Проверка всех словарей
   */
  private void checkAllBase() {
    // Order matters: each check rewrites dictPath, so it ends at the path of the last enabled
    // base.
    checkWordBase();
    checkSoundBase();
    checkMorphBase();
  }

  /**
   * Функция проверки наличия файлов на диске, которая и проверяет будут ли они открываться
   * @param base массив названий файлов
   * @param len длины файлов (не используются)
   * @return true если собраны
   */
  private boolean CheckFile(String[] base, int[] len) {

    int j;
    // массив файлов
    File[] prcFile = new File[2];
    // Files are "<dictPath>/<name>.prc"; with name "a1" and dictPath "/x" this gives "/x/a1.prc".
    prcFile[0] = new File(dictPath + "/" + base[0] + ".prc");
    prcFile[1] = new File(dictPath + "/" + base[1] + ".prc");
    // признак собранности
    boolean flagReady = true;
    // пробежать по массиву файлов
    for (j = 0; j < 2; j++) {
      // пустое имя пропускаем
      if (base[j].compareTo("") != 0) {
        // Only existence is checked; the len sizes are ignored, so a truncated file still passes.
        if (prcFile[j].exists() == false) {
          flagReady = false;
          break;
        } 
      }
    }
    return flagReady;
  }

  /**
   * Фунцкия устанавливающая путь для файлов словоря
   * @param switcher тип хранения
   */
  private void refreshDicPath(int switcher) {
    // External storage is the SD card folder, internal storage the app's files directory; any
    // other value keeps the previous dictPath.
    switch (switcher) {
      case HardcodedConstants.USE_EXTERNAL_STORAGE:
        dictPath = "/sdcard/" + evriVo.getString(R.string.shdd_bernd_dictonary);
        break;
      case HardcodedConstants.USE_INTERNAL_STORAGE:
        dictPath = Start.getStart().getFilesDir().getAbsolutePath();
        break;
      default:
        break;
    }
  }

  /**
   * Функция внедрения нативных библиотек
   */
  private void copyNativeLibrary() {

    // Each library loads separately, so one failing does not prevent the other.
    try {
      // попробуем загрузить библиотеку морфологии
      Native.load("/data/data/" + evriVo.getPackageName() + "/lib/"
          + namesNative[0]);
      // если ок
      ClientState.setMorphologyJNILoaded(true);
    } catch (UnsatisfiedLinkError e) {
      // что не ок
      ClientState.setMorphologyJNILoaded(false);
    }
    try {
      // загрузим библиотеку звука
      com.evrivo.sound.jni.Native.load("/data/data/" + evriVo.getPackageName()
          + "/lib/" + namesNative[1]);
      // все ок
      ClientState.setSoundJNILoaded(true);
    } catch (UnsatisfiedLinkError e) {
      // все не ок
      ClientState.setSoundJNILoaded(false);

    }
  }

  public boolean getStartupErr() {
    return isStartupErr;
  }

  public void setStartupErr(boolean isStartupErr) {
    this.isStartupErr = isStartupErr;
  }

  public sldTranslatorListener[] getTranslationListener()
  {
    return translations;
  }

  /**
   * Возвращает защищенный словарь по номеру
   * @param i номер протекшионного словаря
   */
  public sldProtectedDictionary getProtectionDict(int i)

  {
    // 0 returns the decoder and 1 the bundle; other indexes throw ArrayIndexOutOfBoundsException.
    return protectionDict[i];
  }

}
