package com.evrivo.engine;

/**
 * The string tables or the comparator are unusable (sldConst.SLD_CMP_*).
 */
public class sldExceptionStr extends sldException {
    /**
     * Codes are the sldConst.SLD_CMP_* values.
     */
    public sldExceptionStr(int code) {
        super(code);
    }
}
