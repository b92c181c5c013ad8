package com.evrivo.engine;

/**
 * Base of the engine's checked exceptions; the code tells what went wrong.
 */
public class sldException extends Exception {
    private final int code;

    /**
     * The message carries the code, e.g. code 514 gives "sld error 514".
     */
    public sldException(int code) {
        super("sld error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
