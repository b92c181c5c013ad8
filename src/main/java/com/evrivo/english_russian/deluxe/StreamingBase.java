package com.evrivo.english_russian.deluxe;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Класс стриминга
 */
public class StreamingBase {
  /** таймауты соединения и паузы перед повтором, мс */
  private static final int CONNECTION_TIMEOUT = 10000,
      CONNECTION_RETRY_TIMEOUT = 3000;
  /** дериктории для стриминга. */
  private String[] fileDirBase = new String[3];
  /** объем уже скачанных частей словаря. */
  private long totalAllKb,
  /** длина текущего скачиваемого файла. */
  baseLengthInKb;
  /* длина файла в читаемом виде */
  private String baseLengthInMb,
  /* длина текущего скачиваннго файла в читаемом виде */
  currentLengthInMb;
  /**потоки.*/
   private InputStream stream;
   /**
    * Shared by the whole download sequence; each part reopens these in downloadBase.
    */
   private FileOutputStream downloadingPrcFile;
  /** хендлер для прогрезбаров */
  private final Handler handler = new Handler();
  /** контекст*/
  private Context context;
  /** ссылка на текст **/
  private TextView textStreamed; 
  /** ссылка на прогрессбара */
  private ProgressBar progressBar; 
  /** ссылка на кнопка */
  private Button stopLoad;
  /* возвращяемые обьектом стриминга флаги.*/
  public static final byte LOAD_STOP = 0;
  /**
   * Codes are sequential: STOP=0, OK=1, ERROR=2, WAIT=3, sent as Message.what.
   */
  public static final byte LOAD_OK = LOAD_STOP + 1;
  public static final byte LOAD_ERROR = LOAD_OK + 1;
  public static final byte LOAD_WAIT = LOAD_ERROR + 1;
 
  private long totalKbRead = 0, // Всего прочитано Kb.
      oldKbRead = 0; // Количество Kb прочитано при предыдущей попытке.
  
  /**
   * Set from the UI thread and read by the download thread, so it is volatile.
   */
  private volatile boolean stopDownload = false; // флаг при интерапшене

  /**
   *Конструктор класса StreamingBase 
   */
  public StreamingBase(Context  context, 
      TextView progressReport, 
      ProgressBar bar, 
      Button stopButton)
  {
    this.context = context;
    this.textStreamed = progressReport;
    this.progressBar = bar;
    this.stopLoad = stopButton ;
    init();
  }
/**
 * Инициализация
 */
  private void init() {
    // Index 1 is the SD card folder and 2 internal storage, matching the storage type numbers;
    // index 0 stays null.
    fileDirBase[HardcodedConstants.USE_EXTERNAL_STORAGE] = "/sdcard/" + context.getString(R.string.shdd_bernd_dictonary);    
    fileDirBase[HardcodedConstants.USE_INTERNAL_STORAGE] = context.getFilesDir().getAbsolutePath();
    progressBar.setIndeterminate(true);
    stopLoad.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
       stopDownload();        
      }
    });     
  }

   /**
   * функция останвливает загрузку
   */
  public void stopDownload()
  {
    stopDownload = true;
  }
  
   /**
    * функция считывания текущей длины всех частей словоря
   */
  public float getCurrentKbRead() {
    return totalKbRead;
  }
  
  /**
   * Запускает закачку частей словаря в отдельном потоке.
   * 
   * @param mode
   *          тип хранилища.
   * @param lenFullBase
   *          полная длина словаря.
   * @param totalFull
   *          объем уже скачанного.
   * @param dictID
   *          имена файлов частей.
   * @param file
   *          адреса частей.
   * @param skipID
   *          номера частей, которые не качаем.
   */
  public synchronized void startDownload(final int mode, 
      final long lenFullBase,
      final long totalFull, 
      final String[] dictID, 
      final String[] file, 
      final ArrayList<Integer> skipID) {
    Runnable r = new Runnable() {
      @Override
      public void run() {
        Exception diskException = null;
        int countCopy = 0;
        // Parts already downloaded are the starting offset for the overall progress figures.
        totalAllKb = totalFull;
        while (true) {
          countCopy++;
          // по всем частям словаря
          for (int i = 0; i < 6; i++) {
            try {
              if (stopDownload == false) {
                if(skipID.contains(i)== false) {
                  downloadBase(file[i], 
                      "/" + dictID[i] + ".tmp", 
                      lenFullBase,
                      mode, 
                      dictID[i]);
                }
              } 
              else
                break;

            } catch (Exception e) {
              Log.e(this.getClass().getName(), "Unable to initialize the download for fileUrl="
                  + file, e);
              // The first failing part ends this pass; the next attempt starts from part 0, and
              // finished parts are skipped because their .prc exists.
              diskException = e;
              break;
            }
          }

          // A stop request reports LOAD_STOP even if an error also happened in this attempt; the
          // flag is cleared so a later startDownload runs.
          if (stopDownload) {
            stopDownload = false;
            postReply(LOAD_STOP, "");
            return;
          }
          if (diskException == null) {
            postReply(LOAD_OK, "NO_ERROR");
            return;
          }
          // после трех неудачных попыток сообщаем об ошибке
          if (countCopy >= 3)
            break;

          // The last error is cleared before the retry, so a later success reports OK.
          diskException = null;
          try {
            Thread.sleep(CONNECTION_RETRY_TIMEOUT);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

        stopDownload = false;
        // Reached only after the third failure, so diskException is set here.
        postReply(LOAD_ERROR, diskException == null ? null : diskException.getMessage());
      }
    };

    new Thread(r).start();
  }
  
  private synchronized FileOutputStream openOutputStorage(String fileName,
      boolean append,
      int typeStorage) throws FileNotFoundException {
    int modeProm;
    FileOutputStream writeOutput;
    if (append) {
      modeProm = Context.MODE_APPEND;      
          } else {
        modeProm = Context.MODE_PRIVATE;
      }
      switch (typeStorage) {
        case HardcodedConstants.USE_EXTERNAL_STORAGE:
          // SD card writes append the path to the storage folder directly and honour the append
          // flag.
          writeOutput = new FileOutputStream(fileDirBase[typeStorage] + fileName, append);
          break;
        case HardcodedConstants.USE_INTERNAL_STORAGE:
          // openFileOutput rejects path separators, so the leading "/" is removed.
          String baseName= fileName.substring(1);
          writeOutput = context.openFileOutput(baseName, modeProm);
          break;
        default:
          writeOutput = null;
      }
    return writeOutput;
  }
  
    /**
   * Функция закачки словоря
   */
  private synchronized void downloadBase(final String fileUrl , String dictID, final float totalFull, final int modeDownload, 
      String trueID)
          throws IOException {
    boolean append = false; // Continue a partially downloaded file?
    URLConnection cn;
    URL url;
    long baseSize = 0, totalKbRead = 0, oldKbRead = 0; // Size = For content length check purposes only
                                                       // (unknown if not present)
    // TotalKbRead - всего прочитанно кб
    File tmpDownloadFile = new File(fileDirBase[modeDownload] + dictID);
    // dictID ends in ".tmp"; dropping 4 characters gives the .prc name, e.g. "/a1.tmp" becomes
    // "/a1.prc".
    File prcDownloadFile = new File(fileDirBase[modeDownload] + dictID.substring(0, dictID.length() - 4) + ".prc");
    // A finished .prc or an empty part name skips the download entirely.
    if ((prcDownloadFile.exists() == false) && (trueID.compareTo("")!= 0)) {
      url = new URL(fileUrl.replace(" ", "%20"));
      cn = url.openConnection();
      cn.setReadTimeout(CONNECTION_TIMEOUT);
      cn.setConnectTimeout(CONNECTION_TIMEOUT);
      // An existing .tmp resumes from its length with an HTTP Range request, and the output is
      // opened in append mode, unless the server ignores the range and sends the whole file.
      if (tmpDownloadFile.exists()) {
        append = true;
        oldKbRead = tmpDownloadFile.length();
        // Add a "Range: bytes={offset}-" header to continue the download
        cn.setRequestProperty("Range", "bytes=" +  oldKbRead+ "-");
      }
      try {
        cn.connect();
      } 
      // если нет
      catch (IOException e) {
        throw new IOException(Start.getStart().getString(R.string.shdd_not_base_error_connection));
      }
      try {
        if (append && (cn instanceof HttpURLConnection)
            && ((HttpURLConnection) cn).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
          append = false;
          oldKbRead = 0;
        }
        stream = cn.getInputStream();
        downloadingPrcFile = openOutputStorage(dictID, append, modeDownload);       
      } catch (IOException e) {
        throw new IOException(Start.getStart().getString(R.string.shdd_not_base_error_host_unresolved, fileUrl));
      }
        handler.post(new Runnable() {
          public void run() {
            progressBar.setIndeterminate(false);
          }
        });
        // Content length covers only the remaining range, so the resumed offset is added; a
        // missing header (-1) makes it 1 byte short.
        baseSize = cn.getContentLength() + oldKbRead;
        baseLengthInKb = baseSize;
        baseLengthInMb = LoadBase.getSizeName(totalFull);
        this.oldKbRead = oldKbRead;
        int numread;
        byte[] buf = new byte[16 * 1024]; // Buffer to read data into
        try {
          do {
            numread = stream.read(buf); // Read the next buffer
            if (numread > 0) {
              downloadingPrcFile.write(buf, 0, numread);
              totalKbRead += numread;
              this.totalKbRead = totalKbRead;
              currentLengthInMb = LoadBase.getSizeName(totalAllKb + this.totalKbRead);
              this.fireDataLoadUpdate(totalFull);
            }
          }
          // Continue while there's no error and there is data to read
          while (numread > 0 && stopDownload == false);
        } catch (IOException e) {
          throw new IOException(Start.getStart().getString(R.string.shdd_not_base_error_timeout_connection));
        } finally {
          downloadingPrcFile.close();
          stream.close();
        }

        // проверка на дошло ли до конца файло
      long lenTemp = baseLengthInKb - this.oldKbRead - this.totalKbRead;
      // The .tmp becomes .prc when no stop was requested, or when a stop came after every byte
      // arrived.
      if ((stopDownload == false)
          || (stopDownload == true && lenTemp <= 0)) {
        totalAllKb += this.totalKbRead;
        this.oldKbRead = 0;
        this.totalKbRead = 0;
        tmpDownloadFile.renameTo(prcDownloadFile);
        stopDownload = false;
      }
    }
  }   
    
  /**
   * Функция обновляет показатель закачки в прогресс баре.
   * 
   * @param totalFull
   *          Полная длина словаря.
   */
  private synchronized void fireDataLoadUpdate(final float totalFull) {
    Runnable updater = new Runnable() {
      public void run() {
        textStreamed.setText(context.getString(R.string.shdd_not_base_text_progress_top1) +
            " " + baseLengthInMb + " " +
            context.getString(R.string.shdd_not_base_text_progress_top2) +
            " " + currentLengthInMb);
        // Fraction of the whole dictionary, e.g. (300 + 200) / 1000 gives 0.5, shown as 50
        // secondary progress.
        float currentStatusStreamLoad = (totalAllKb + totalKbRead)/ totalFull;
        progressBar.setSecondaryProgress((int) (currentStatusStreamLoad * 100));
      }
    };
    handler.post(updater);
  }

  /**
   * Функция посылает сообщения в хендлер
   * @param what
   * @param str
   */
  private void postReply(int what, String str) {
    Message m = new Message();
    Bundle b = new Bundle();
    b.putString("Error", str);
    m.what = what;
    m.setData(b);
    LoadBase.UpdateHandler.sendMessage(m);
  }
  
  /**
   * функция считает объем всех файлов.
   * @param idBase имена файлов частей
   * @param type количество частей
   * @param lenPart длины частей
   * @return обьем закачаных файлов
   */
  public long[] getLenBase(String[] idBase, int type, int[] lenPart) {
    // Index 0 holds the expected total, 1 the SD card bytes and 2 the internal bytes.
    long[] fileLengthInKB = new long[3];
    File tmpDownloadFile, prcDownloadFile;
    String fileName;
    // Бежим по всем хранилищам
    for (byte k = 1; k < 3; k++) {
      // Бежим по всем коммпонентам словоря
      for (int i = 0; i < type; i++) {
        fileName = "/" +idBase[i];
        tmpDownloadFile = new File(fileDirBase[k] + fileName+ ".tmp");
        prcDownloadFile = new File(fileDirBase[k] + fileName + ".prc");
        // Expected sizes are added only on the first storage pass, so each part counts once.
        if(k<2) {
          fileLengthInKB[0] += lenPart[i];        
        }
        // A finished .prc is counted before any leftover .tmp, so a part is never counted twice.
        if (prcDownloadFile.exists()) {
          fileLengthInKB[k] += prcDownloadFile.length();
        } else if (tmpDownloadFile.exists()) {
          fileLengthInKB[k] += tmpDownloadFile.length();
        }
      }
    }
      return fileLengthInKB;
  }
  
  /**
   * Функция возвращяет доступное место.
   * @param storage тип хранилища
   * @return свободное и полное место
   */
  public long[] getAvailableSpace(int storage)
  {
    File path = null;
    long[] space = new long[2];
    switch(storage) {
      case HardcodedConstants.USE_EXTERNAL_STORAGE:
        path = Environment.getExternalStorageDirectory();
        break;
      case HardcodedConstants.USE_INTERNAL_STORAGE:
        path = Environment.getDataDirectory();
        break;
      default:
        // Unknown storage types return {0, 0}.
        return space;
    }
    
     
    StatFs stat = new StatFs(path.getPath()); 
    long blockSize = stat.getBlockSize(); 
    long aviableBlocks = stat.getAvailableBlocks();
    long totalBlocks = stat.getBlockCount();
    // приведение результатов в нормальный вид
    space[0] = blockSize * aviableBlocks;
    space[1] = blockSize * totalBlocks;
    return space;
  }
}
