/*
 * Keeps a static, most-recent-first list of looked-up words with their translation direction,
 * capped at HardcodedConstants.HISTORY_CAPACITY. The list is saved either to a binary stream or to
 * the activity's private SharedPreferences. Re-adding an entry moves it to the front instead of
 * duplicating it. Both save methods write the oldest entry first, and both loaders re-add entries
 * through addWordRecord with flag 0, so the order is rebuilt without a save during loading.
 */
package com.evrivo.english_russian.deluxe;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class History
{
  private static Vector<WordRecord> words = new Vector<WordRecord>();
  /**
   * Only loadFromFile sets this; once it is set, both loaders return at once.
   */
  private static boolean isLoaded = false;

  public static int getSize()
  {
    return words.size();
  }

  public static void addWordRecord(String translatedWord, Direction directionForTranslatedWord, int flag)
  {    
    WordRecord w = new WordRecord(translatedWord, directionForTranslatedWord);
    
    if (!words.contains(w))
    {
      // New entries go to index 0; if that pushes the size past capacity, setSize cuts the tail,
      // where the oldest entry sits.
      words.insertElementAt(w, 0);
      if (words.size() > HardcodedConstants.HISTORY_CAPACITY)
      {
        words.setSize(HardcodedConstants.HISTORY_CAPACITY);
      }
    }
    else
    {
      // An equal record (same word and same direction) is removed and the new one is put at the
      // front, so the size stays unchanged.
      words.removeElement(words.elementAt(words.indexOf(w)));
      words.insertElementAt(w, 0);
    }
    
    // Flag 1 marks history non-empty and saves it through ClientState; the loaders pass 0.
    if(flag == 1) {
    	
    	ClientState.setHistoryEmpty(false);
        ClientState.saveHistoryToXml();
    }
  }

  public static String getWord(int wordNumber)
  {
    return words.elementAt(wordNumber).getWord();
  }

  public static Direction getDirection(int wordNumber)
  {
    return words.elementAt(wordNumber).getDirection();
  }
  
  public static int getIdBase(int wordNumber) {
	  
	  return words.elementAt(wordNumber).getIdBase();	 
  }

  public static void saveToFile(DataOutputStream s) throws IOException
  {
    int size = words.size();
    s.writeInt(size);
    // Writing from the last index down lets loadFromFile, which inserts each record at the front,
    // restore the order: [c, b, a] is written a, b, c and read back as [c, b, a].
    for (int i = size - 1; i >= 0; i--)
    {
      s.writeUTF(History.getWord(i));
      History.getDirection(i).save(s);
    }
  }

  public static void saveToXml() {
	  
	  int size = words.size();
	  // Writing list words and settings direction to XML
	  SharedPreferences preferences = ResourseApp.getApp().getPreferences(Activity.MODE_PRIVATE);
	  SharedPreferences.Editor editor = preferences.edit();
	  
	  editor.putInt("HistorySize", size);
	  // Keys carry each record's current index; loadFromXml reads them from the highest index
	  // down, so front insertion rebuilds the same order.
	  for(int i = size - 1; i >= 0; i--) {
		  
		  editor.putString("HistoryItem" + i, History.getWord(i));
		  History.getDirection(i).saveToXml(editor, i);
	  }
	  editor.commit();
  }
  
  public static void loadFromFile(DataInputStream s) throws IOException
  {
	if (isLoaded)
      return;
	      
    isLoaded = true;
    words.removeAllElements();
    int size = s.readInt();
    for (int i = 0; i < size; i++)
    {
      String s2 = s.readUTF();
      Direction d = Direction.load(s);
      History.addWordRecord(s2, d, 0);
    }
  }

  public static void loadFromXml() {
	  
	  if(isLoaded) {
		  
		  return;		  
	  }
	  
	  // Reading list words and settings direction from XML
	  SharedPreferences listWords = ResourseApp.getApp().getPreferences(Activity.MODE_PRIVATE);
	  int size = listWords.getInt("HistorySize", 0);
	  if(size < 1) {
		  
		  ClientState.setHistoryEmpty(true);
		  
	  }
	  else {
		  
		  ClientState.setHistoryEmpty(false);
	  }
	  
	  for(int i = size - 1; i >= 0; i--) {
		  
		  // A missing item key yields the empty string, which is still added as a record.
		  String s = listWords.getString("HistoryItem" + i, "");
		  Direction d = Direction.loadFromXml(listWords, i);
		  History.addWordRecord(s, d, 0);
	  }
	  
  }
  
  public static void clearListWords()
  {
    words.removeAllElements();
  }

  public static void clearXml() {
	  
	  SharedPreferences listWords = ResourseApp.getApp().getPreferences(Activity.MODE_PRIVATE);
	  SharedPreferences.Editor editor = listWords.edit();
	  // The stored size is read before its key is removed, so every indexed item key and direction
	  // key can be deleted.
	  int size = listWords.getInt("HistorySize", 0);
	  editor.remove("HistorySize");
	  for(int i = 0; i < size; i++) {
		  
		  editor.remove("HistoryItem" + i);
		  editor.remove("HistoryDirectionFrom" + i);
		  editor.remove("HistoryDirectionTo" + i);
	  }
	  editor.commit();
	  words.removeAllElements();
  }
  
  private static class WordRecord
  {
    WordRecord(String translatedWord, Direction directionForTranslatedWord)
    {
    	this.translatedWord = translatedWord;
      this.directionForTranslatedWord = directionForTranslatedWord;
    }
    
    public Direction getDirection()
    {
      return directionForTranslatedWord;
    }

    public String getWord()
    {
      return translatedWord;
    }
    
    public int getIdBase() {
    	
    	return idBase;
    }

    /**
     * Records match on word text and direction only; idBase plays no part.
     */
    public boolean equals(Object object) {
    	
    	boolean ret = false;
    	if(object != null) {
    		
    		WordRecord w = (WordRecord)object;
    		if(w.translatedWord.equals(this.translatedWord) && w.directionForTranslatedWord.equals(this.directionForTranslatedWord)) {
    			
    			ret = true;
    		}
    	}
    	
    	return ret;
    }

    private String translatedWord;
    private Direction directionForTranslatedWord;
    private int idBase;
  }
}
