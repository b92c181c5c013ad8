package com.evrivo.engine;

/**
 * A PRC container: typed, indexed resources read from a file, the assets or a bundle.
 */
public interface sldPRC {
    /**
     * Must succeed before any getResource; close ends use of the container.
     */
    void open(String dictPath, String dictID) throws sldExceptionResource;

    /**
     * Reads resource type/index into res; a null res only checks that it exists.
     */
    void getResource(sldResource res, String type, int index) throws sldExceptionResource;

    void close() throws sldExceptionResource;
}
