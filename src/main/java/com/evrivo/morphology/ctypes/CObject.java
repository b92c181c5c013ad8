package com.evrivo.morphology.ctypes;

import java.io.DataInput;
import java.io.IOException;

/**
 * A structure read from a morphology resource.
 */
public abstract class CObject {
    /**
     * Subclasses give the structure's size and read its fields from in.
     */
    public abstract int sizeOf();

    public abstract void read(DataInput in, int optSize) throws IOException;
}
