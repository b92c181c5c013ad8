package com.evrivo.engine;

/**
 * Stand-in for the maker's serial check, which is not part of these sources: it refuses every
 * serial. It only parses what its callers read from the form "A1" + 4-character id + three groups
 * of five digits ("A1engr-12345-67890-11111"). No key exists for it.
 */
public class sldRegistration {
    private int baseDictID;
    private final int[] registrationData = new int[3];

    public boolean registerSerialNumber(String serial, String platform) {
        // A null or shorter serial is refused before charAt(2) to charAt(5) could throw.
        if (serial == null || serial.length() < 6) {
            return false;
        }
        // Characters 2 to 5 are the 4-character id, e.g. "engr" from "A1engr-12345-67890-11111".
        baseDictID = sldConst.getLanguageCode(serial.charAt(2), serial.charAt(3), serial.charAt(4), serial.charAt(5));
        return false;
    }

    public boolean isBundle() {
        return false;
    }

    public int getBaseDictID() {
        return baseDictID;
    }

    /**
     * Returns the array itself, so callers share its three values.
     */
    public int[] getRegistrationData() {
        return registrationData;
    }
}
