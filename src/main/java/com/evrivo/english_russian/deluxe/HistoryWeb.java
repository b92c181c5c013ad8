/*
 * Keeps a static, newest-first list of word and direction pairs that follows the translate
 * window's current history position. Before each add, the records in front of that position are
 * discarded. The new record is then pushed only if it differs from the record now at the front. No
 * capacity limit applies.
 */
package com.evrivo.english_russian.deluxe;

import java.util.Vector;

public class HistoryWeb {
	private static Vector<WordRecord> words = new Vector<WordRecord>();

	public static int getSize() {
		return words.size();
	}

	public static void addWordRecord(String translatedWord, Direction directionForTranslatedWord) {
    
		WordRecord w = new WordRecord(translatedWord, directionForTranslatedWord);
    
		// Each removal takes index 0, so with a current index of 2 the two newest records are
		// dropped; the index is expected not to exceed the list size.
		int len = ResourseApp.getWindowTranslate().getCurrentHistoryIndex();
		for(int i=0; i<len; i++) {
			
			words.removeElementAt(0);
		}
		
		// check duplicate in last data
		if(words.size()!=0) {
			
			// Only the front record is compared, so a word that appears deeper in the list is
			// pushed again.
			if(!words.get(0).equals(w)) {
				
				words.insertElementAt(w, 0);
		    }
		}
		else {
			words.insertElementAt(w, 0);
		}
	}

	public static String getWord(int wordNumber) {
		return words.elementAt(wordNumber).getWord();
	}

	public static Direction getDirection(int wordNumber) {
		return words.elementAt(wordNumber).getDirection();
	}

	public static int getIdBase(int wordNumber) {

		return words.elementAt(wordNumber).getIdBase();
	}

	public static void clearListWords() {
		words.removeAllElements();
	}

	private static class WordRecord {

		WordRecord(String translatedWord, Direction directionForTranslatedWord) {
			this.translatedWord = translatedWord;
			this.directionForTranslatedWord = directionForTranslatedWord;
		}

		public Direction getDirection() {
			return directionForTranslatedWord;
		}

		public String getWord() {
			return translatedWord;
		}

		public int getIdBase() {

			return idBase;
		}

		public boolean equals(Object object) {

			boolean ret = false;
			if (object != null) {

				WordRecord w = (WordRecord) object;
				if (w.translatedWord.equals(this.translatedWord) && w.directionForTranslatedWord.equals(this.directionForTranslatedWord)) {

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
