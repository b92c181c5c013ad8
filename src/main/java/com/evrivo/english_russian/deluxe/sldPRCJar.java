/*
 * Reads numbered resource files for a dictionary from the application's assets. open only stores
 * the dictionary ID as a folder prefix and sets the flag that getResource requires. getResource
 * builds a file name from the type and index, then copies that file into the caller's sldResource.
 */
package com.evrivo.english_russian.deluxe;

import com.evrivo.engine.sldConst;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldResource;

import java.io.IOException;
import java.io.InputStream;

public class sldPRCJar implements sldPRC
{
	private boolean		OpenFlag = false;
	private String		Path;

	@Override
	public void open(String dictPath, String dictID) throws sldExceptionResource
	{
		// dictPath is ignored, so names resolve inside a folder named after dictID.
		Path = dictID + "/";
		OpenFlag = true;
	}

	@Override
	public void close() throws sldExceptionResource
	{
	}

	@Override
	public void getResource(sldResource res, String type, int index) throws sldExceptionResource
	{
		if(!OpenFlag)
			throw new sldExceptionResource(sldConst.PRC_ERROR_FILE_NOT_OPEN);

		// For example, dictID "d", type "t" and index 26 give "d/t001A.BIN".
		String fileName = Path + type;

		// Append the low 16 bits of the index as four uppercase hex digits
		for(int i = 12; i >= 0; i -= 4)
		{
			int	c1 = (index >> i) & 0xF;

			char c2;
			if(c1 < 10)
				c2 = (char)(c1 + '0');
			else
				c2 = (char)('A' + c1 - 10);

			fileName += c2;
		}

		fileName += ".BIN";

		InputStream	read = null;

		try
		{
			read = Start.getStart().getAssets().open(fileName);
			if(read == null)
			{
				if(res != null)
					res.size = 0;
				throw new sldExceptionResource(sldConst.PRC_ERROR_RESOURCE_NOT_FOUND);
			}
			else
			{
				if(res != null)
				{
					// The buffer is reused when it is big enough, so res.data may be longer than
					// res.size; with a null res, the call only checks that the file opens.
					if(res.data == null || read.available() > res.data.length)
						res.data = new byte[read.available()];
					res.size = read.available();

					int tmp_size = read.read(res.data, 0, res.size);
					if(tmp_size != res.size)
						throw new sldExceptionResource(sldConst.PRC_ERROR_CAN_READ_FILE);
				}
			}
		} catch (IOException e)
		{
			throw new sldExceptionResource(sldConst.PRC_ERROR_CAN_READ_FILE);
		}
		finally
		{
			if(read != null)
			{
				try
				{
					read.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

	}
}
