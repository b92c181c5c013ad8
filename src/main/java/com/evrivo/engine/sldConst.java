/*
 * Holds the engine's shared numeric constants (bundle flags, decode modes, error codes, text IDs)
 * and two static helpers for language codes. getLanguageCode packs four characters into one int,
 * and getLanguageNameByDefault compares a code against such packed values to get an English
 * language name. sldHeader.open calls getLanguageNameByDefault only when the HEAD resource is
 * shorter than 608 bytes, to fill in language names the resource lacks. sldHeader.getTextDefault
 * switches on the Text* IDs declared here.
 */
package com.evrivo.engine;

public class sldConst
{
  public static final String BUNDLE_SIGN = "BUND";
  /**
   * The current and minimal bundle versions are both 100, so any range check between them accepts
   * exactly one version.
   */
  public static final int BUNDLE_CURRENT_VERSION = 100;
  public static final int BUNDLE_MINIMAL_VERSION = 100;
  /**
   * The three state masks are the separate bits 1, 2 and 4, so they can be combined with bitwise
   * OR and tested one by one with AND.
   */
  public static final int BUNDLE_STATE_BUNDLE_ONLY_MASK = 1;
  public static final int BUNDLE_STATE_SOUND_MASK = 2;
  public static final int BUNDLE_STATE_UNIDIRECTION_MASK = 4;
  /**
   * The four decode modes take the values 0 to 3, so callers can compare a mode directly with
   * these numbers.
   */
  public static final int DECODE_NO_TRANSLATE = 0, DECODE_TRANSLATE = 1,
  DECODE_LINK_ONLY = 2, DECODE_PREPARE_2_TRANSLATE = 3;
  public static final int DECODE_INFO_START = 3;
  public static final int DECODE_MAX_WORD_SIZE = 256;
  /**
   * 10*1024 gives 10240.
   */
  public static final int DECODE_MAX_WORDTYPE_SIZE = 10*1024;
  /**
   * Error codes are grouped by their high byte: 0x01xx here, 0x02xx for the PRC file errors and
   * 0x03xx for the comparison-table errors below.
   */
  public static final int SLD_ERROR_WRONG_ARTICLE_INDEX=0x0101;
  public static final int UNSHOWED_CLICKS=3;
  public static final int MAX_CLICK=128;
  public static final int DECODE_TRANSLATION_START=0, DECODE_TRANSLATION_CONTINUE=1,
        DECODE_TRANSLATION_FINISH=2;

  /**
   * These five PRC errors take the consecutive values 0x201 to 0x205.
   */
  public static final int PRC_ERROR_WRONG_FILE_SIZE = 0x201;
  public static final int PRC_ERROR_CAN_READ_FILE = 0x202;
  public static final int PRC_ERROR_FILE_NOT_OPEN = 0x203;
  public static final int PRC_ERROR_RESOURCE_NOT_FOUND = 0x204;
  public static final int PRC_ERROR_RESOURCE_CLOSE = 0x205;

  public static final int SLD_CMP_INCOMPATIBLE_CMP_TABLE = 0x0301;
  public static final int SLD_CMP_WRONG_COMPLEX_POSITION = 0x0302;
  // sldDecoder language stuff
  public static final int DECODER_LANGUAGE_THIS = 0;
  public static final int DECODER_LANGUAGE_PAIR = 1;
  public static final int DECODER_LANGUAGE_PHONETIC = 2;
  
  /**
   * No Text constant takes the value 1, so sldHeader.getTextDefault(1) falls through to its
   * default case and returns an empty string, as it does for any value above 10.
   */
  public static final int TextProductName = 0;
  public static final int TextDictionaryName = 2;
  public static final int TextShortDictionaryName = 3;
  public static final int TextSubbrend = 4;
  public static final int TextLanguagesPairName = 5;
  public static final int TextLanguagesPairShortName = 6;
  public static final int TextThisLanguageName = 7;
  public static final int TextPairLanguageName = 8;
  public static final int TextAuthorName = 9;
  public static final int TextWebAuthor = 10;

  /*Возвращает 32-разрядный int полученный из служебных кодов языков
   * Коды языков содержатся в каждом dat файле и берутся при помощи sldHeader.getLanguageCode() или sldHeader.getPairLanguageCode() 
  */
  public static final int getLanguageCode(final char Ch0, final char Ch1, final char Ch2, final char Ch3)
  {
      // Each character fills one byte of the result, first argument highest; for example
      // 'e','n','g','l' (0x65, 0x6E, 0x67, 0x6C) gives 0x656E676C. A character must be below 256
      // to stay in its own byte, since a wider char is not masked and its upper bits would overlap
      // the next slot.
      return Ch0 << 24 | Ch1 << 16 | Ch2 << 8 | Ch3;
  }
  
  /*Возвращает Название языка для словаря исходя из константы, которую можно получить при помощи sldHeader.getLanguageCode() или sldHeader.getPairLanguageCode()
   * Если данного кода нет в списке кодовых констант для языка - возвращает пустую строку
   * Используется для старых dat файлов, в которых нет текстовых названий языков
  */
  public static final String getLanguageNameByDefault(int LanguageCode)
  {
      // Starts empty, so a code that matches none of the branches below returns an empty string,
      // never null.
      String retVal = "";

      // Four null characters pack to 0, so a zero code is named English, the same as 'engl'. The
      // branches are tried in order and the first equal code wins; each code appears once, so the
      // order does not change the result.
      if(LanguageCode == getLanguageCode('\0', '\0', '\0', '\0') || LanguageCode == getLanguageCode('e', 'n', 'g', 'l'))
      {
          retVal = "English";
      }
      else if(LanguageCode == getLanguageCode('f', 'r', 'e', 'n'))
      {
          retVal = "French";
      }
      else if(LanguageCode == getLanguageCode('g', 'e', 'r', 'm'))
      {
          retVal = "German";
      }
      else if(LanguageCode == getLanguageCode('i', 't', 'a', 'l'))
      {
          retVal = "Italian";
      }
      else if(LanguageCode == getLanguageCode('s', 'p', 'a', 'n'))
      {
          retVal = "Spanish";
      }
      else if(LanguageCode == getLanguageCode('p', 'o', 'r', 't'))
      {
          retVal = "Portuguese";
      }
      else if(LanguageCode == getLanguageCode('r', 'u', 's', 's'))
      {
          retVal = "Russian";
      }
      else if(LanguageCode == getLanguageCode('u', 'k', 'r', 'a'))
      {
          retVal = "Ukrainian";
      }
      else if(LanguageCode == getLanguageCode('s', 'e', 'r', 'b'))
      {
          retVal = "Serbian";
      }
      else if(LanguageCode == getLanguageCode('h', 'u', 'n', 'g'))
      {
          retVal = "Hungarian";
      }
      else if(LanguageCode == getLanguageCode('l', 'i', 't', 'h'))
      {
          retVal = "Lithuanian";
      }
      else if(LanguageCode == getLanguageCode('l', 'a', 't', 'v'))
      {
          retVal = "Latvian";
      }
      else if(LanguageCode == getLanguageCode('e', 's', 't', 'o'))
      {
          retVal = "Estonian";
      }
      else if(LanguageCode == getLanguageCode('s', 'w', 'e', 'd'))
      {
          retVal = "Swedish";
      }
      else if(LanguageCode == getLanguageCode('p', 'o', 'l', 'i'))
      {
          retVal = "Polish";
      }
      else if(LanguageCode == getLanguageCode('s', 'l', 'v', 'n'))
      {
          retVal = "Slovenian";
      }
      else if(LanguageCode == getLanguageCode('c', 'r', 'o', 'a'))
      {
          retVal = "Croatian";
      }
      else if(LanguageCode == getLanguageCode('c', 'z', 'e', 'c'))
      {
          retVal = "Czech";
      }
      else if(LanguageCode == getLanguageCode('d', 'u', 't', 'c'))
      {
          retVal = "Dutch";
      }
      else if(LanguageCode == getLanguageCode('h', 'e', 'b', 'r'))
      {
          retVal = "Hebrew";
      }
      else if(LanguageCode == getLanguageCode('r', 'o', 'm', 'a'))
      {
          retVal = "Romanian";
      }
      else if(LanguageCode == getLanguageCode('b', 'u', 'l', 'g'))
      {
          retVal = "Bulgarian";
      }
      else if(LanguageCode == getLanguageCode('f', 'i', 'n', 'n'))
      {
          retVal = "Finnish";
      }
      else if(LanguageCode == getLanguageCode('n', 'o', 'r', 'w'))
      {
          retVal = "Norwegian";
      }
      else if(LanguageCode == getLanguageCode('i', 'c', 'e', 'l'))
      {
          retVal = "Icelandic";
      }
      else if(LanguageCode == getLanguageCode('d', 'a', 'n', 'i'))
      {
          retVal = "Danish";
      }
      else if(LanguageCode == getLanguageCode('l', 'a', 't', 'i'))
      {
          retVal = "Latin";
      }
      else if(LanguageCode == getLanguageCode('g', 'r', 'e', 'e'))
      {
          retVal = "Greek";
      }
      else if(LanguageCode == getLanguageCode('j', 'a', 'p', 'a'))
      {
          retVal = "Japanese";
      }
      else if(LanguageCode == getLanguageCode('t', 'u', 'r', 'k'))
      {
          retVal = "Turkish";
      }
      else if(LanguageCode == getLanguageCode('a', 'r', 'a', 'b'))
      {
          retVal = "Arabic";
      }
      else if(LanguageCode == getLanguageCode('a', 'r', 'm', 'e'))
      {
          retVal = "Armenian";
      }
      else if(LanguageCode == getLanguageCode('s', 'l', 'v', 'k'))
      {
          retVal = "Slovak";
      }
      else if(LanguageCode == getLanguageCode('v', 'e', 'n', 'e'))
      {
          retVal = "Venetian";
      }
      else if(LanguageCode == getLanguageCode('i', 'n', 't', 'e'))
      {
          retVal = "Interlingua";
      }
      else if(LanguageCode == getLanguageCode('g', 'e', 'n', 'o'))
      {
          retVal = "Genoese";
      }
      else if(LanguageCode == getLanguageCode('c', 't', 'n', 'n'))
      {
          // 'ctnn' and 'ctln' are distinct codes, and each gets its own name.
          retVal = "Catalonian";
      }
      else if(LanguageCode == getLanguageCode('c', 't', 'l', 'n'))
      {
          retVal = "Catalan";
      }
      else if(LanguageCode == getLanguageCode('c', 'a', 's', 't'))
      {
          retVal = "Casteliano";
      }

      // When sldHeader.open falls back to this method, it joins the two names into the pair name
      // with no separator, so an unknown code simply adds nothing to that string.
      return retVal;
  }
}
