package com.evrivo.engine;

/**
 * A PRC resource could not be opened, found or read (codes 514 to 517).
 */
public class sldExceptionResource extends sldException {
    /**
     * Codes are the sldConst.PRC_ERROR_* values.
     */
    public sldExceptionResource(int code) {
        super(code);
    }
}
