/*
 * Opens a PRC container through the passed reader, loads its header into an sldInfo that getInfo
 * hands out, and checks serials for bundles; getInfo returns null until open has run.
 */
package com.evrivo.engine;

/**
 * A protected resource bundle; it is opened only when the build names one.
 */
public class sldBundle implements sldProtectedDictionary {
    private sldPRC prc;
    private sldInfo header;

    public void open(String filename, String dictID, sldTranslatorListener[] listeners, sldPRC IO)
            throws sldExceptionResource {
        prc = IO;
        prc.open(filename, dictID);
        header = new sldInfo();
        header.open(prc);
    }

    public void initProtection() {
    }

    public boolean registerSerialNumber(String serialNumber, String platform) {
        sldRegistration reg = new sldRegistration();
        // True only when the serial is accepted and the registration then also reports a bundle.
        return reg.registerSerialNumber(serialNumber, platform) && reg.isBundle();
    }

    public void close() throws sldExceptionResource {
        if (prc != null) {
            prc.close();
        }
    }

    public IDictionaryInfo getInfo() {
        return header;
    }
}
