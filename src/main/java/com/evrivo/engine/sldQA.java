package com.evrivo.engine;

/**
 * Раздел QIDX
 */
public class sldQA
{
	/**
	 *  класс результат, содержит найденный Index, позицию в разделе Data и позицию в разделе HWDX 
	 */
	public class QAData
	{
		/**
		 * Each entry holds at most 8 characters; getText always writes '\0' into the last slot, so
		 * only 7 remain.
		 */
		public static final int QA_TEXT_SIZE=8;
		int Index;
		int Shift;
		int ShiftHW;
		char Text[]=new char[QA_TEXT_SIZE];

		QAData()
		{
		}
	};

	/**
	 * Record sizes in bytes by file version: below 615 use 16, 615..617 use 20, 618 and up use 28.
	 * The records start after a 4-byte count.
	 */
	private static final int Size_610=16;
	private static final int Size_615=20;
	private static final int Size_618=28;
	
	private sldResource res;
	private int NumberOfQA;
	private int Version;
	private sldStr str;
	private QAData GoTo;
	private char tmpText[];

	/**
	 * открывает QA на основании ресурса QIDX
	 * @param prc - PRC файл
	 * @param version - версия файала
	 * @param strings - инстанция класса-обработки строк
	 * @exception sldExceptionResource заканчивается ошибкой при загрузке ресурса
	 */
	public void open(sldPRC prc,int version,sldStr strings) throws sldExceptionResource
	{
		res=new sldResource();
		prc.getResource(res,"QIDX",0);
		NumberOfQA=getInt(0);
		Version=version;
		str=strings;
		GoTo=new QAData();
		tmpText=new char[QAData.QA_TEXT_SIZE];		
	}

	private int getInt(int shift)
	{
		int data=0;
		for (int i=0; i<4; i++)
		{
			data|=(res.data[shift+i]&0xff)<<(3-i)*8;
		}
		return data;
	}
	private char getChar(int shift)
	{
		// Little-endian UTF-16, unlike getInt, which is big-endian.
		return (char)((res.data[shift]&0xff) | (res.data[shift+1]&0xff)<<8);
	}

	/**
	 * Бинарный поиск записи QIDX по индексу слова.
	 * @param Index - индекс слова
	 * @return QAData
	 */
	public QAData getQAByIndex(int Index)
	{
		int min=0;
		int numitems=NumberOfQA;
		// Entries must be sorted ascending by index. The loop stops with min at the last entry
		// whose index is at most Index.
		while (numitems > 1)
		{
			int probe = numitems / 2;
			int tmpIndex = getIndex(min + probe);
			if (Index > tmpIndex)
			{
				min += probe; // test the upper half
				numitems -= probe;
			}
			else if (Index < tmpIndex)
			{
				numitems = probe; // test lower half
			}
			else
			{
				min += probe; // Mid-of-range = Goto index
				break;
			}
		}
		// If Index is below the first entry there is nothing before it, so -1 marks "no entry".
		if (min==0 && Index < getIndex(0) )
		{
			GoTo.Index=-1;
			GoTo.Shift=0;
			GoTo.ShiftHW=0;
			GoTo.Text[0]=0;
		}
		else
		{
			// The stored index minus one is returned, so entry values are one-based relative to
			// GoTo.Index.
			GoTo.Index=getIndex(min)-1;
			GoTo.Shift=getShift(min);
			GoTo.ShiftHW=getShiftHW(min);
			getText(min,GoTo.Text);
		}
		// The same QAData object is reused and overwritten by every call; copy its fields before
		// calling again.
		return GoTo;
	}
	
	public QAData getQAByText(char [] text)
	{
		int  min=0;
		int numitems=NumberOfQA;
		int probe=0;
		while (numitems > 1)
		{
			probe = numitems / 2;
			getText(min+probe, tmpText);
			int Compare = str.strWCMP( text, tmpText);
			if (Compare>0)
			{
				min += probe; // test the upper half
				numitems -= probe;
			}
			else if (Compare<0)
			{
				numitems = probe; // test lower half
			}
			else
			{
				min += probe; // Mid-of-range = Goto index
				break;
			}
		}
		// The loop never tests entry 0, so it is compared separately here.
		if (min==0)
		{
			// text is before the first entry
			int index = 0;
			getText(index, tmpText);
			int Compare = str.strWCMP( text, tmpText);
			if (Compare<0)
			{
				GoTo.Index=-1;
				GoTo.Shift=0;
				GoTo.ShiftHW=0;
				GoTo.Text[0]=0;
				return GoTo;
			}
		}
		GoTo.Index=getIndex(min)-1;
		GoTo.Shift=getShift(min);
		GoTo.ShiftHW=getShiftHW(min);
		getText(min,GoTo.Text);
		return GoTo;
	}
	private int getIndex(int index)
	{
		int pos=4;
		if (Version < 615)
			pos+= index*Size_610;
		else
		{
			if (Version < 618)
				pos+= index*Size_615;
			else
				pos+= index*Size_618;
						
		}
		return getInt(pos);
	}
	private int getShift(int index)
	{
		int pos=8;
		if (Version < 615)
			pos+= index*Size_610;
		else if (Version < 618)
			pos+= index*Size_615;
		else
			pos+= index*Size_618;
		return getInt(pos);
	}
	private int getShiftHW(int index)
	{
		int pos=12;
		// Version 610 records have no headword shift; 0 is returned.
		if (Version < 615)
			return 0;
		else
		{
			if (Version < 618)
			{
				pos+= index*Size_615;
			}
			else
			{
				pos+= index*Size_618;
			}
			return getInt(pos);
		}
	}
	private void getText(int index,char[]text)
	{
		int pos=4;
		if (Version < 618)
		{
			if (Version < 615)
			{
				// Text sits 8 bytes into a version 610 record and 12 bytes into later ones; only
				// 618 and up store it as 2-byte characters.
				pos+= index*Size_610+8;
			}
			else
			{
				pos+= index*Size_615+12;
			}
			str.multibyteToWideChar(text,0,res.data, pos, QAData.QA_TEXT_SIZE);
		}
		else
		{
			pos+= index*Size_618+12;
			for (int i = 0; i < QAData.QA_TEXT_SIZE; i++) 
			{
				text[i] = getChar(i * 2 + pos); 
			}
		}
		text[QAData.QA_TEXT_SIZE-1] = '\0';
	}
}
