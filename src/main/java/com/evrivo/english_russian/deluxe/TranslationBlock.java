package com.evrivo.english_russian.deluxe;

import com.evrivo.engine.sldConst;
import com.evrivo.engine.sldStr;
import com.evrivo.engine.sldTree;

/**
 *  последовательности бит которые разбиваются блоками, перед переводом в текст
 */
final class TranslationBlock {
	//свойства блока
	/// <summary>
    /// This block is a first language word
    /// </summary>
    public static final int btFirstLang  = 0;
    /// <summary>
    /// This block is a second language word
    /// </summary>
    public static final int btSecondLang = 1;
    /// <summary>
    /// This block is a phonetic additional information
    /// </summary>
    public static final int btPhonetic   = 2;
    /// <summary>
    /// This block is a blue line symbol
    /// </summary>
    public static final int btBlueLine   = 3;
    /// <summary>
    /// This block is a broken word
    /// </summary>
    public static final int btBrokenWord   = 4;
    /// <summary>
    /// This block is a white space
    /// </summary>
    public static final int btWhiteSpace   = 5;
    /// <summary>
    /// This block is not selectable by cursor
    /// </summary>
    public static final int btNonCursor   = 6;
    /// <summary>
    /// This block is a blue line symbol with white space
    /// </summary>
    public static final int btBlueLineWhiteSpace   = 7;
    /// <summary>
    /// Superscript level
    /// </summary>
    public static final int btLevelSuper   = 2;
    /// <summary>
    /// Subscript level
    /// </summary>
    public static final int btLevelSub   = 1;



    /// <summary>
    /// This is a large text block.
    /// </summary>
    public static final int bftLarge      = 0x00000001;
    /// <summary>
    /// This is a normal sized text.
    /// </summary>
    public static final int bftNormal     = 0x00000000;
    /**
     * Size flags: normal is 0, so it is simply the absence of the large and small bits.
     */
    public static final int bftSmall      = 0x00000002;

	// имеется ли новая строка.
	boolean isNewLine;
    /**
     * Holds the block's characters; copies made by the copy constructor share this array.
     */
    char[] text;
    int type;
/**
 * текущий язык
 */
    int Language;
    int lentext;
/**
 * текущее дерево
 */
    int tree;
/**
 * начальный байт в переводе который вообще относится к этому блоку.
 */
    int start;

    public TranslationBlock()
    {
    }

/**
 * копирует содержимое из переданного блока.
 * @param from блок из которого копируем.
 */
    public TranslationBlock(TranslationBlock from)
    {
		// Only text, type and tree are copied; start, lentext, Language and isNewLine stay at
		// defaults, so getLen returns 0.
		text = from.text;
		type = from.type;
		tree = from.tree;
    }
    /**
     * блок строит по переданному слову и дереву.
     * @param word переданное слово
     * @param tree текущее дерево
     */
    public TranslationBlock(char[] word, sldTree tree)
    {
        // Length counts up to the terminating zero character, as sldStr.strWLen reports it.
        lentext = sldStr.strWLen(word);
        text = new char[lentext];
        for (int i = 0; i < lentext; i++)
         if (word[i] != 0)
          text[i] = word[i];
        this.Language = tree.getLanguage();
        // This, pair and phonetic languages map to first language, second language and phonetic;
        // others leave type 0, which is btFirstLang.
        switch (tree.getLanguage())
        {
          case sldConst.DECODER_LANGUAGE_THIS:
            this.type = btFirstLang;
            break;
          case sldConst.DECODER_LANGUAGE_PAIR:
            this.type = btSecondLang;
            break;
          case sldConst.DECODER_LANGUAGE_PHONETIC:
            this.type = btPhonetic;
            break;
        }
    }

	
	public TranslationBlock(int start,int lentext,int tree,int Language)
	{
		this.start = start;
		this.lentext = lentext;
		this.tree = tree;
		this.Language = Language;
	}
	
	/**
	 * возвращяет длину текста в символах.
	 * @return длина текста в символах.
	 */
    public int getLen() 
    {
		return lentext;
	}
	
    
}
