package com.evrivo.engine;

/**
 * Defines a protected dictionary object
 */
public interface sldProtectedDictionary
{
	/**
	 * Initializes the protection
	 */
	public abstract void initProtection();
	
	/**
	 * Opens the protected dictionary.
	 * @param filename
	 * @param filePath
	 * @param langIDs
	 * @param prc
	 * @exception sldExceptionStr 
	 * @exception sldExceptionResource
	 */
	public abstract void open(String filename, String filePath, sldTranslatorListener[] langIDs, sldPRC prc)
			throws sldExceptionStr , sldExceptionResource;
	
	/**
	 * Registers a serial number
	 * @param serialNumber
	 * @param filePath
	 */
	public abstract boolean registerSerialNumber(String serialNumber, String filePath);

	/**
	 * Releases what open acquired.
	 */
	public abstract void close()  throws sldExceptionResource; 
	
	/**
	 * 
	 * @return Internal information available (Workspace and UI)
	 */
	public IDictionaryInfo getInfo();
}
