/*
 * Reads typed, indexed resources from a .prc file opened with RandomAccessFile. open reads the
 * whole record table once into the index, shift and size arrays, plus ids and range. ids and range
 * hold each run of consecutive records with the same type id and the position where that run
 * starts. getResource checks every run whose id matches, searches its indexes linearly, seeks to
 * the record's offset and reads exactly its size. open must succeed before any lookup.
 */
package com.evrivo.english_russian.deluxe;

import com.evrivo.engine.HexUtils;
import com.evrivo.engine.sldConst;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldResource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class sldPRCFile implements sldPRC
{
	private static final int PRC_HEADER_SIZE = 78;
	
	private RandomAccessFile is;	
	private boolean OpenFlag=false;
	private int numRec;
	private int fileSize;
	private String Path;
	/**
	 * File position saved right after opening, which is 0, so reset plus skipAll seeks to an
	 * absolute offset.
	 */
	private long mark;
	private File fileBase;
	
	private int[] index;
	private int[] shift;
	private int[] size;
	private int[] range;
	private int[] ids;
	
	@Override
	public void open (final String dictPath, final String dictID) throws sldExceptionResource {		
		// A trailing slash is added. Paths starting with "/sdcard/" are used directly, for example
		// "/sdcard/d" with id "X" gives "/sdcard/d/X.prc"; for any other path only the id is used,
		// inside the application's files directory.
		String dictPath1 = dictPath;
		if (!dictPath1.endsWith("/"))
			dictPath1 += "/";
		if (dictPath1.startsWith ("/sdcard/")) {// DICTIONARY
			Path = dictPath1 + dictID + ".prc";
			fileBase = new File(Path);
		}
		else {
			Path = dictID + ".prc";// file in the application's files directory
			fileBase = new File(Start.getStart().getFilesDir()+"/"+Path);
		}
	try {
			is = new RandomAccessFile(fileBase, "r");
			fileSize = (int)is.length();
			mark ();
			if (!skipAll (PRC_HEADER_SIZE - 2))
				throw new sldExceptionResource (sldConst.PRC_ERROR_RESOURCE_NOT_FOUND);
				
			numRec = HexUtils.readShortPrc(is);
			index = new int[numRec];
	        shift = new int[numRec];
	        size = new int[numRec];
	        
	        ArrayList<Integer> idCollector = new ArrayList<Integer>(10);
	        ArrayList<Integer> rangeCollector = new ArrayList<Integer>(10);
	        
	        // Each change of type id starts a new run. Example: ids A, A, B, A give ids [A, B, A]
	        // and range [0, 2, 3].
	        int oldId = -1, id;   
	        for (int i = 0; i < numRec; i++) {
	          id = HexUtils.readIntPrc(is); 
	          if (i == 0 || id != oldId) {
	        	  idCollector.add(new Integer(id));
	        	  oldId = id;
	              rangeCollector.add(new Integer(i));
	          }
	          index[i] = HexUtils.readShortPrc(is);
	          shift[i] = HexUtils.readIntPrc(is);
	          if (i > 0)
	        	  size[i - 1] = shift[i] - shift[i - 1];
	        }
	        // The last record runs to the end of the file.
	        size[numRec - 1] = fileSize - shift[numRec - 1];
	        	        
	        ids = new int[idCollector.size()];
	        range = new int[idCollector.size()];
	        for (int i = 0; i < ids.length; i++) {
	        	ids[i] = idCollector.get(i).intValue();
	        	range[i] = rangeCollector.get(i).intValue();
	        }	        
		} catch (SecurityException e) {
		  	e.printStackTrace();
		  	throw new sldExceptionResource (sldConst.PRC_ERROR_RESOURCE_NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			throw new sldExceptionResource (sldConst.PRC_ERROR_RESOURCE_NOT_FOUND);
		}
		OpenFlag = true;
	}

	private void mark () throws IOException {
		mark = is.getFilePointer ();
	}
	
	@Override
	public void getResource (final sldResource res, final String type, final int Index)
			throws sldExceptionResource {
		if (!OpenFlag) throw new sldExceptionResource (sldConst.PRC_ERROR_FILE_NOT_OPEN);		
		 
	    int c1 = 0xFF & type.charAt(0);
	    int c2 = 0xFF & type.charAt(1);
	    int c3 = 0xFF & type.charAt(2);
	    int c4 = 0xFF & type.charAt(3);
	    
	    try {
	      int ID = (c1 << 24) + (c2 << 16) + (c3 << 8) + c4;

	      for (int idIndex = 0; idIndex < ids.length; idIndex++)
	    	  if (ids[idIndex] == ID) {	    		 
	        
	    		  int begin = range[idIndex];
	    		  int end;
	    		  // A run ends where the next run starts, or at numRec for the last run.
	    		  if (idIndex < ids.length - 1)
	    		      end = range[idIndex + 1];
	              else 
	            	  end = numRec;	              
	              
	              for (int j = begin; j < end; j++) // linear search!
	            	  if (index[j] == Index) {	    		 	
  
	            		  reset ();

	            		  if (!skipAll (shift[j]))
	            			  throw new sldExceptionResource (sldConst.PRC_ERROR_RESOURCE_NOT_FOUND);

	            		  if (res != null) {    		    
	            			  res.size = size[j];	            
	            			  if (res.data == null || res.size > res.data.length)
	            				  res.data = new byte [res.size];
	            			  // res.data can be longer than res.size when it is reused.
	            			  if (!readAll (res.data, size[j]))  	            		
	            				  throw new sldExceptionResource (sldConst.PRC_ERROR_RESOURCE_NOT_FOUND);	            
	            		  }	            	
	            		  return;
	            	  }
	    	  }
	      
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	    
	    // A missing record and an IOException both end here.
	    throw new sldExceptionResource (sldConst.PRC_ERROR_RESOURCE_NOT_FOUND);	    
	}
	
	private void reset () throws IOException {
		is.seek (mark);
	}
	
	private boolean readAll (final byte[] buffer, final int bytesToRead)
			throws IOException {
		// readFully throws EOFException on a short read, so this returns true or throws, and
		// getResource turns that into not found.
		is.readFully(buffer, 0, bytesToRead);
		return true;
	}

	private boolean skipAll (final long bytesToSkip)
			throws IOException {
		// Seeks relative to the current position; a seek past the end is not an error here, so a
		// bad offset only fails at the read.
		is.seek (is.getFilePointer() + bytesToSkip);
		return true;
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
