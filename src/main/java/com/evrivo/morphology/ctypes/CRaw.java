/*
 * Holds an opaque block of bytes: read fills it with exactly optSize bytes, and readFully throws
 * EOFException if the input ends first; sizeOf then returns that count.
 */
package com.evrivo.morphology.ctypes;

import java.io.DataInput;
import java.io.IOException;

public class CRaw extends CObject {
    
    private byte[] data;
    
    @Override
    public int sizeOf() {
        return data.length;
    }
    

    @Override
    public void read(DataInput in,  int optSize) throws IOException {
    	
    	if (optSize < 0 || optSize > 600000) {
    		System.out.println("here");
    	}
        data = new byte[optSize];
        in.readFully(data);
    }  
    
    byte[] getData() {
        return data;
    }
    
   
}
