package com.evrivo.engine;

/**
 * Раздел Header
 */
public class sldHeader
{
	private int Version = 0;  // версия словаря
	private int NumberOfWords = 0; // число слов
	/**
	 * Four-character language code packed as by sldConst.getLanguageCode.
	 */
	private int Language = 0; // язык словаря this
	private int PairLanguage = 0; // язык словаря pair
	private int PairDictionary = 0; // пара словарей
	private int License = 0; // лицензия словаря
	private int CRC1 = 0;	// контрольная сумма словаря
	private int Dictionary = 0; // Словарь имеющий пару
	private int PiLocLanguage = 0;	// Падежное управление словаря this. ссылка на ресурс, если < 0 => имеет один падеж
	private int PiLocPairLanguage = 0; // Падежное управление словаря pair. ссылка на ресурс, если < 0 => имеет один падеж
	private int LinkSize = 0; // размер скраченной ссылки  (0 -двухбайтовая, 1- трехбайтовая)
	private int SpeedSize = 0; // размер ссылки скоростного декодера(0 -двухбайтовая, 1- трехбайтовая)
	private int LanguageCompatibility = 0; // совместимость языка: 0-1-большой-маленькие, 2-2 больших
	private int NumberOfTrees = 0; // количество деревьев в словаре
	private String Author = null; // автор словаря
	private String WebAuthor = null; // автор слов словаря
	private String DictionaryNameFull = null; // имя словаря полное
	private String DictionaryName = null; // имя словаря краткое
	private int MaxWordTypeSize = 0; // максимальный размер клика
	private int MaxWordTypeLinkSize = 0; // максимальный размер клика в ссылках
	private String Thematic = null; // тематика словаря
	private int ThisR2L = 0; // языковое направление this справа-налево
	private int PairR2L = 0; // языковое направление pair справа-налево
	private int UTF8=0; // кодировка UTF-8 или 1251
	private int SearchIndexCountSize=0; // размер ссылок индекса быстрого поиска
	private int SearchIndexNumber=0;
	private int SearchIndexFlag=0; //наличие индекса быстрого поиска
	private int HeadWordLinksFlag=0; //Флаг указвыает есть ли линки и количество бит на каждую запись "пар - линк" ( 0 - нет, 16  или 24  линка)
	private int HeadWordLinkSize=0; //Размер ссылки определенного типа. может быть 16 или 24
	
	// Текстовые данные, читаемые из заголовка размером не менее 608 байт
	private String ProductName = null;
	private String LanguagesPairName = null;
	private String LanguagesPairShortName = null;
	private String ThisLanguageName = null;
	private String PairLanguageName = null;
	
	/**
	 * Открывает описатель Header на выбранном ресурсе
	 * @param prc -файл ресурса
	 * @exception sldExceptionResource загрузка ресурса закончилась неудачей
	 */
	public void open(sldPRC prc) throws sldExceptionResource
	{
		sldResource res=new sldResource();
		// Every offset below is a fixed position in the HEAD resource; integers are big-endian,
		// strings are zero-terminated. The first 320 bytes must be present or the reads throw.
		prc.getResource(res,"HEAD",0);
		Version=getInt(res, 0);
		NumberOfWords=getInt(res, 4);
		Language=getInt(res, 8);
		PairLanguage=getInt(res, 12);
		PairDictionary=getInt(res,16);
		License=getInt(res,20);
		CRC1=getInt(res,24);
		Dictionary=getInt(res,28);
		PiLocLanguage=getInt(res,32);
		PiLocPairLanguage=getInt(res,36);
		// Single-byte fields are read as signed Java bytes, so stored values of 128 and above come
		// back negative.
		LinkSize=getByte(res,40);
		SpeedSize=getByte(res,41);
		LanguageCompatibility=getByte(res,42);
		NumberOfTrees=getByte(res,43);
		Author=HexUtils.readAsciizString(res.data,  44);
		WebAuthor=HexUtils.readAsciizString(res.data, 108);
		DictionaryNameFull=HexUtils.readAsciizString(res.data, 172);
		DictionaryName=HexUtils.readAsciizString(res.data, 236);
		MaxWordTypeSize=getInt(res, 268);
		MaxWordTypeLinkSize=getInt(res, 272);
		Thematic=HexUtils.readAsciizString(res.data, 276);
		ThisR2L=getByte(res,308);
		PairR2L=getByte(res,309);
		UTF8=getByte(res,310);
		SearchIndexCountSize=getByte(res,311);
		SearchIndexNumber=getInt(res,312);
		SearchIndexFlag=getByte(res,316);
		HeadWordLinksFlag=getByte(res,317);
		HeadWordLinkSize=getByte(res,318);
		
		// Only headers of at least 608 bytes carry the text block at 320..607; shorter ones get
		// names built from other fields.
		if(res.size >= 608)
		{
			ProductName=HexUtils.readAsciizString(res.data, 320);
			// The product name is stored in two pieces, at 320 and 544, and joined.
			ProductName+=HexUtils.readAsciizString(res.data, 544);
			
			LanguagesPairName=HexUtils.readAsciizString(res.data, 384);
			LanguagesPairShortName=HexUtils.readAsciizString(res.data, 512);
			
			ThisLanguageName=HexUtils.readAsciizString(res.data, 448);
			PairLanguageName=HexUtils.readAsciizString(res.data, 480);
		}
		else //old prc is used
		{
			ProductName = this.getDictionaryNameFull();
			// Must run after Language and PairLanguage are read above. Codes not in the list give
			// empty names.
			ThisLanguageName = sldConst.getLanguageNameByDefault(this.getLanguageCode());
			PairLanguageName = sldConst.getLanguageNameByDefault(this.getPairLanguageCode());
			// Names are joined with no separator, for example "English" and "French" give
			// "EnglishFrench".
			LanguagesPairShortName = ThisLanguageName + PairLanguageName;
			LanguagesPairName = LanguagesPairShortName;
		}
		
		// Done last so it overrides the value read at 268; versions below 612 always get
		// Integer.MAX_VALUE.
		if (Version < 612)	// no word size limit for versions before 612
		{
			MaxWordTypeSize = Integer.MAX_VALUE;
		}
		
		
	}
	/**
	 * Big-endian: bytes 00 00 01 02 at shift give 258.
	 */
	private int getInt(sldResource res, int shift)
	{
		int data=0;
		for (int i=0; i<4; i++)
		{
			data|=(res.data[shift+i]&0xff)<<(3-i)*8;
		}
		return data;
	}
	private byte getByte(sldResource res, int shift)
	{
		return res.data[shift];
	}

	public int getNumberOfTrees()
	{
		return NumberOfTrees;
	}
	public int getNumberOfWords()
	{
		return NumberOfWords;
	}

	public int getVersion()
	{
		return Version;
	}

	public int getLanguageCode()
	{
		return Language;
	}

	public int getPairLanguageCode()
	{
		return PairLanguage;
	}

	public int getPairDictionary()
	{
		return PairDictionary;
	}

	public int getLicense()
	{
		return License;
	}

	public int getCRC1()
	{
		return CRC1;
	}

	public int getDictID()
	{
		return Dictionary;
	}

	public int getPiLocLanguage()
	{
		return PiLocLanguage;
	}

	public int getPiLocPairLanguage()
	{
		return PiLocPairLanguage;
	}

	public int getLinkSize()
	{
		return LinkSize;
	}

	public int getSpeedSize()
	{
		return SpeedSize;
	}

	public int getLanguageCompatibility()
	{
		return LanguageCompatibility;
	}

	public String getAuthor()
	{
		return Author;
	}

	public String getWebAuthor()
	{
		return WebAuthor;
	}

	public String getDictionaryNameFull()
	{
		return DictionaryNameFull;
	}

	public String getDictionaryName()
	{
		return DictionaryName;
	}

	public int getMaxWordTypeSize()
	{
		return MaxWordTypeSize;
	}

	public int getMaxWordTypeLinkSize()
	{
		return MaxWordTypeLinkSize;
	}

	public String getThematic()
	{
		return Thematic;
	}

	public int getThisR2L()
	{
		return ThisR2L;
	}

	public int getPairR2L()
	{
		return PairR2L;
	}
	
	/**
	 * Возвращает 1 если шрифт UTF-8, 0 в противном случае.
	 */
	public int getUTF8()
	{
		return UTF8;
	}

	/**
	 * Возвращает размер ссылок индекса быстрого поиска, в байтах.
	 */
	public int getSearchIndexCountSize()
	{
		return SearchIndexCountSize;
	}

	public int getSearchIndexNumber()
	{
		return SearchIndexNumber;
	}
	
	/**
	 * Возвращает 1 если индекс быстрого поиска есть, 0 в противном случае
	 */
	public int getSearchIndexFlag()
	{
		return SearchIndexFlag;
	}
	
	/**
	 * Возращает флаг указвыает есть ли линки и количество бит на каждую запись "пар - линк" ( 0 - нет, 16 или 24 линка)
	 * @return HeadWordLinksFlag
	 */
	public int getHeadWordLinksFlag()
	{
		return HeadWordLinksFlag;
	}
	
	/**
	 * Возращает размер ссылки определенного типа. может быть 16 или 24
	 * @return HeadWordLinkSize
	 */
	public int getHeadWordLinkSize()
	{
		return HeadWordLinkSize;
	}
	
	/**
	 * Возвращает псевдоним словаря
	 */
	public String getProductName()
	{
		return ProductName;
	}
	
	/**
	 * Возвращает Название языковой пары
	 */
	public String getLanguagesPairName()
	{
		return LanguagesPairName;
	}
	
	/**
	 * Возвращает Короткое Название языковой пары
	 */
	public String getLanguagesPairShortName()
	{
		return LanguagesPairShortName;
	}
	
	/**
	 * Возвращает Название языка для первого языка
	 */
	public String getThisLanguageName()
	{
		return ThisLanguageName;
	}
	
	/**
	 * Возвращает Название языка для второго языка
	 */
	public String getPairLanguageName()
	{
		return PairLanguageName;
	}
	
	/** Возвращает pair dictionary в виде строки. Строка содержит символы из кодовой константы
	 * Пример: String PairDict = getPairDictionaryString()
         *
         @return pair dictionary в виде строки
	*/
	public String getPairDictionaryString()
	{
		String retVal = "";
		// Inverse of sldConst.getLanguageCode: the top byte becomes the first character.
		retVal = retVal + (char)((PairDictionary >> 8  * 3) & 0xFF);
		retVal = retVal + (char)((PairDictionary >> 8  * 2) & 0xFF);
		retVal = retVal + (char)((PairDictionary >> 8) & 0xFF);
		retVal = retVal + (char)(PairDictionary & 0xFF);
		
		return retVal;
	}
	
    /** Вспомогательная функция, позволяет выбрать текст базируясь на текстовой константе, которая может быть в TextID
     * Например, если нужно узнать название словаря - следует применить getTextDefault(sldConst.TextProductName)
     * Для неизвестной константы возвращается пустая строка
     * */
    public String getTextDefault(int TextID)
    {
    	// Null string fields (old header without the text block, for example) are returned as is;
    	// only unknown ids give "".
    	String retVal;
    	switch(TextID)
    	{
		    	case sldConst.TextProductName:
		    	{
		    		retVal = getProductName();
		    		break;
		    	}

		    	case sldConst.TextDictionaryName:
		    	{
		    		retVal = getDictionaryNameFull();
		    		break;
		    	}

		    	case sldConst.TextShortDictionaryName:
		    	{
		    		retVal = getDictionaryName();
		    		break;
		    	}

		    	case sldConst.TextSubbrend:
		    	{
		    		retVal = getThematic();
		    		break;
		    	}

		    	case sldConst.TextLanguagesPairName:
		    	{
		    		retVal = getLanguagesPairName();
		    		break;
		    	}

		    	case sldConst.TextLanguagesPairShortName:
		    	{
		    		retVal = getLanguagesPairShortName();
		    		break;
		    	}

		    	case sldConst.TextThisLanguageName:
		    	{
		    		retVal = getThisLanguageName();
		    		break;
		    	}

		    	case sldConst.TextPairLanguageName:
		    	{
		    		retVal = getPairLanguageName();
		    		break;
		    	}

		    	case sldConst.TextAuthorName:
		    	{
		    		retVal = getAuthor();
		    		break;
		    	}

		    	case sldConst.TextWebAuthor:
		    	{
		    		retVal = getWebAuthor();
		    		break;
		    	}

		    	default:
		    	{
		    		retVal = "";
		    		break;
		    	}
    	}
    	
    	return retVal;
    }
}
