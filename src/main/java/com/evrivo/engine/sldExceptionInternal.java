package com.evrivo.engine;

/**
 * The decoder met data it cannot decode, such as an index past the last word (code 257).
 */
public class sldExceptionInternal extends sldException {
    /**
     * getCode returns the code given here.
     */
    public sldExceptionInternal(int code) {
        super(code);
    }
}
