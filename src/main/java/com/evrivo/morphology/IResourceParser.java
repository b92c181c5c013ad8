/*
 * Decodes objects from a region of a byte cache and reports their reference and per-object sizes.
 */
package com.evrivo.morphology;

import java.io.IOException;

public interface IResourceParser {
	Object parse(byte[] _cache, int _cacheStart, int _rowSize) throws IOException;

	int getReferenceSize();

	int getSize(Object ref);
}
