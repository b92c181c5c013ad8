/*
 * Reads typed, indexed resources from a .prc file in the application's assets through a single
 * DataInputStream. open reads the record count just before the end of the 78-byte header and marks
 * the stream start. Each getResource resets to that mark, skips the header and scans the record
 * table of type id, index and offset entries. A record's size is the next entry's offset minus its
 * own, or the file size minus its offset for the last record. open must succeed before any lookup,
 * and every lookup reads the table again from the start.
 */
package com.evrivo.english_russian.deluxe;

import com.evrivo.engine.HexUtils;
import com.evrivo.engine.sldConst;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldResource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class sldPRCBundle implements sldPRC
{
	private static final int PRC_HEADER_SIZE = 78;

	private DataInputStream is;
	private InputStream op;
	private boolean OpenFlag=false;
	private int numRec;
	private int fileSize;
	private String Path;
	
	@Override
	public void open (final String dictPath, final String dictID) throws sldExceptionResource {
		Path = dictID + ".prc";// the file is read from the assets
		try {
			op = Start.getStart().getAssets().open(Path);
			is = new DataInputStream (op);
			fileSize = is.available();
			// The read limit covers the whole file, so later reset calls can return to the start
			// after any amount of reading.
			is.mark(fileSize);

			if (!skipAll (is, PRC_HEADER_SIZE - 2))
				throw new sldExceptionResource (sldConst.PRC_ERROR_RESOURCE_NOT_FOUND);

			numRec = HexUtils.readShortPrc (is);		
		} catch (SecurityException e) {
		  	e.printStackTrace();
		  	throw new sldExceptionResource (sldConst.PRC_ERROR_RESOURCE_NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			throw new sldExceptionResource (sldConst.PRC_ERROR_RESOURCE_NOT_FOUND);
		}
		OpenFlag = true;
	}

	@Override
	public void getResource (final sldResource res, final String type, final int Index) throws sldExceptionResource
	{
		if (!OpenFlag) throw new sldExceptionResource (sldConst.PRC_ERROR_FILE_NOT_OPEN);		
		 
	    // The first four characters of the type are packed big-endian, each masked to its low 8
	    // bits. Example: "ABCD" gives 0x41424344.
	    int c1 = 0xFF & type.charAt(0);
	    int c2 = 0xFF & type.charAt(1);
	    int c3 = 0xFF & type.charAt(2);
	    int c4 = 0xFF & type.charAt(3);
	    
	    try {
	      int ID = (c1 << 24) + (c2 << 16) + (c3 << 8) + c4;
	
	      is.reset();

	      if (!skipAll (is, PRC_HEADER_SIZE))
	    	  throw new sldExceptionResource (sldConst.PRC_ERROR_RESOURCE_NOT_FOUND);

	      for (int recNo = 0; recNo < numRec; ++recNo) {
	        int recID = HexUtils.readIntPrc(is);
	        int recIndex = HexUtils.readShortPrc(is); 
	        int recShift = HexUtils.readIntPrc(is);
	
	        if (recID == ID && recIndex == Index) {
	          int Size;

	          // Reads the fields of the following entry only to get its offset.
	          if (recNo < numRec - 1) {
	            HexUtils.readIntPrc(is); //type
	            HexUtils.readShortPrc(is);//index
	            Size = HexUtils.readIntPrc(is) - recShift;
	          } else {
	            Size = fileSize - recShift;
	          }
	            
	          // Offsets are counted from the start of the file, so the stream returns to the mark
	          // before skipping.
	          is.reset();

	          if (!skipAll (is, recShift))
	        	  throw new sldExceptionResource (sldConst.PRC_ERROR_RESOURCE_NOT_FOUND);

	          if (res != null) {

	            res.size = Size;
	            
	            // res.data is reused when it is large enough, so its length can exceed res.size;
	            // readers must use res.size.
	            if (res.data == null || res.size > res.data.length)
	            	res.data = new byte [res.size];
	            
	            if (!readAll (res.data, is, Size))
	          	  throw new sldExceptionResource (sldConst.PRC_ERROR_RESOURCE_NOT_FOUND);	            
	          }
	          // A null res only checks that the record exists.
	          return;
	        }
	      }
	      
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	    
	    // A missing record and an IOException both end here.
	    throw new sldExceptionResource (sldConst.PRC_ERROR_RESOURCE_NOT_FOUND);	    
	}

	/**
	 * Reads in chunks of at most 1024 bytes and returns false if the stream ends early.
	 */
	private boolean readAll (final byte[] buffer, final InputStream is, final int bytesToRead)
			throws IOException {
		int offset = 0;
		while (true) {
			int loaded = is.read(buffer, offset, Math.min(bytesToRead - offset, 1024));
			if (loaded == -1)
				break;
			offset += loaded;
			if (offset >= bytesToRead)
				break;
		}
		return offset == bytesToRead;
	}

	/**
	 * Returns false as soon as skip makes no progress.
	 */
	private boolean skipAll (final InputStream is, final long bytesToSkip)
			throws IOException {
		long bytesSkipped = 0;
		while (true) {
			long res = is.skip(bytesToSkip - bytesSkipped);
			if (res == 0) // end of stream or some error
				return false;
			bytesSkipped += res;
			if (bytesSkipped >= bytesToSkip)
				return true;
         } // while
	}

	/**
	 * Reverses the packing used in getResource. Example: 0x41424344 gives "ABCD".
	 */
	public String getIndexStr(int Index){
		String FoundFile="";
		FoundFile+=(char)((Index>>24) & 0xFF);
		FoundFile+=(char)((Index>>16) & 0xFF);
		FoundFile+=(char)((Index>>8) & 0xFF);
		FoundFile+=(char)(Index & 0xFF);
		return FoundFile;
	}		

	@Override
	public void close() throws sldExceptionResource {
		try
        {
          if (is != null)
        	  is.close();
        }
        catch (IOException e)
        {
            throw new sldExceptionResource (sldConst.PRC_ERROR_RESOURCE_CLOSE);
        }       
	}
}
