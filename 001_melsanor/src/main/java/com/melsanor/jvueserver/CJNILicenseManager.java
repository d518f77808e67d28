package com.melsanor.jvueserver;

import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.util.JVueSettings;

/** the class is using just to provide an entry into native JVue function
 *  without any call to JVueRemoteSession.
 */

public class  CJNILicenseManager
{

	/**
	 * Get value which shows that is necessary to provide a caluse 
	 * for a single JNI lock.
	 * */
	private static final boolean getSingleLockValue() {
		// Defaults to a single shared lock, so an unreadable or missing os.name falls back to the
		// stricter locking mode.
		boolean result = true;
		try {
			// A SecurityException from reading the property is swallowed, leaving the single-lock
			// default in place.
			String value = System.getProperty("os.name");
			if (value != null)
				result = value.toLowerCase().indexOf("win") < 0?true:false;
		} catch (Exception e) {
		}		
		return result;		
	}

	/**
	 * Every native call goes through this lock, so at most one thread is inside the native
	 * licensing code at a time per lock object.
	 */
	private static final Object getJNILock() {
		// When SINGLE_LOCK is true, this shares JVueSettings' JNI lock so licensing calls are
		// serialized with all other native calls. Otherwise only licensing calls serialize among
		// themselves.
		if (SINGLE_LOCK)
			return JVueSettings.getJNILock();

		// The lazy load is unsynchronized, but Class.forName always yields the same Class object
		// here, so a race only repeats the lookup.
		if (cjniLicenseManagerClass == null)
			cjniLicenseManagerClass = loadClass("com.melsanor.jvueserver.CJNILicenseManager");
		return cjniLicenseManagerClass;
	}
	
	/**
	 * Must be initialized before any public method runs. Being a static final, it is fixed once at
	 * class load.
	 */
	private static final boolean SINGLE_LOCK = getSingleLockValue();
	static Class cjniLicenseManagerClass;

	public static void saveSession(String theSessionID, String responseFile) throws VueRemoteException {
		synchronized(getJNILock()) {
			NATIVE_saveSession(theSessionID, responseFile);
		}
	}

	private static native void NATIVE_saveSession(String theSessionID, String responseFile) throws VueRemoteException;
    

	public static String getBuildInfo() throws VueRemoteException {
		synchronized(getJNILock()) {
			return NATIVE_getBuildInfo();
		}
	}

	private static native String NATIVE_getBuildInfo() throws VueRemoteException;

	public static String getJVueVersion() throws VueRemoteException {
		
		synchronized(getJNILock()) {
			return NATIVE_getJVueVersion();
		}
	}

	private static native String NATIVE_getJVueVersion() throws VueRemoteException;

	/**
	 * Get the version information of the JNILicenseManager. ex:
	 * Version Blah Major
	 * Version Blah Minor
	 * Version Blah Revision
	 * Build Date
	 * Build Time
	 * Build Hat
	 * 
	 */
	public static String[] getDllFileVersionInfo() throws VueRemoteException {
		synchronized(getJNILock()) {
			return NATIVE_getDllFileVersionInfo();
		}
	}

	private static native String[] NATIVE_getDllFileVersionInfo() throws VueRemoteException;

	/**
	 * get the base directory of the jvue installation
	 */
	public static String getBaseDir() throws VueRemoteException {
		synchronized(getJNILock()) {
			return NATIVE_getBaseDir();
		}
	}

	private static native String NATIVE_getBaseDir() throws VueRemoteException;

	/**
	 * Clears a session and all the information associated with it.
	 * If the session is not found, then this just returns false as
	 * there is no session to be removed.
	 */
	public static boolean clearSession (String theRemoteSession) throws VueRemoteException {
		synchronized(getJNILock()) {
			return NATIVE_clearSession (theRemoteSession);
		}
	}
	private static native boolean NATIVE_clearSession (String theRemoteSession)throws VueRemoteException;

	/**
	 * Returns the number of processors, never less than 1.
	 */
	public static int getNumProcessors() throws VueRemoteException {
		// Reading and clamping inside the lock keeps a zero or negative native answer from
		// reaching callers. For example, 0 becomes 1.
		synchronized(getJNILock()) {
			int result = NATIVE_getNumProcessors();
			if (result < 1)
				result = 1;
			return result;
		}
	}
	private static final native int NATIVE_getNumProcessors() throws VueRemoteException;

	/**
	 * Returns this computer's jvue licensing information.
	 */
	public static final String getLicense() throws VueRemoteException {
		synchronized(getJNILock()) {
			return NATIVE_getLicense();
		}
	}
	private static native String NATIVE_getLicense() throws VueRemoteException;

	/**
	 * Adds a serial number to this computer's running licensing scheme.
	 * Return true if the serial number was successfully added, false otherwise.
	 */
	public static final boolean addServerLicense (String theSN, String theProductName, String[] theInst) throws VueRemoteException {
		synchronized(getJNILock()) {
			return NATIVE_addServerLicense (theSN, theProductName, theInst);
		}
	}
	private static native boolean NATIVE_addServerLicense(String theSN, String theProductName, String[] theInst) throws VueRemoteException;

	/**
	 * Returns all the serial numbers for this computer.
	 */
	public static final String[] getServerLicenses() throws VueRemoteException {
		synchronized(getJNILock()) {
			return NATIVE_getServerLicenses();
		}
	}
	private static native String[] NATIVE_getServerLicenses() throws VueRemoteException;

	/**
	 * Notifies the licensing scheme that a client is connecting or disconnecting.
	 * If the return value is 0, a new consumer was added and it is OK to continue.
	 * If the return value is 1, no more tokens or are available and you should stop.
	 * If the return value is -1, unable to obtain a jni_lock.
	 * If the return value is -2, unable to release a jni_lock.
	 * If the return value is -4, system time has been set back.
	 * If the return value is 2, product is not able to use tokens for multiprocessors.  Shutting down vue to protect the tokens.
	 */
	public static int tokenNotify(byte theMessage) throws VueRemoteException {
		// The result is a status code, not a count. Callers must treat the negative values and 2
		// as failures, and only 0 as permission to continue.
		synchronized(getJNILock()) {
			return NATIVE_tokenNotify(theMessage);
		}
	}

	private static native int NATIVE_tokenNotify(byte theMessage) throws VueRemoteException;
	
	/**
	 * Returns the total token that is allowed for the server
	 */
	public static int getTotalTokenCount() throws VueRemoteException {
		synchronized(getJNILock()) {
			return NATIVE_getTotalTokenCount();
		}
	}
	
	private static native int NATIVE_getTotalTokenCount() throws VueRemoteException;

	/**
	 * Returns true if the system clock has been rolled back to a point in time
	 * that precedes the last known time.
	 */
	public static boolean dateTimeRolledBack() throws VueRemoteException {
		synchronized(getJNILock()) {
			return NATIVE_dateTimeRolledBack();
		}
	}
	private static native boolean NATIVE_dateTimeRolledBack() throws VueRemoteException;

	/**
	 * Determines whether the given serial # is a valid licensed serial number.
	 * Passing in an empty string will result in a test with a valid serial number.
	 */
	public static boolean verifySerialNumber(String theCode) throws VueRemoteException {
		synchronized(getJNILock()) {
			return NATIVE_verifySerialNumber(theCode);
		}
	}
	/**
	 * Determines whether the given serial # is a valid licensed serial number.
	 * Returns true for success
	 * Returns false for failure
	 */
	private static native boolean NATIVE_verifySerialNumber(String theCode) throws VueRemoteException;

	/**
	 * Determines whether the given serial # is a valid licensed number.
	 * Returns true for success
	 * Returns false for failure
	 */
	public static boolean verifyLicense(String theSerialNumber) throws VueRemoteException {
		synchronized(getJNILock()) {
			return NATIVE_verifyLicense(theSerialNumber);
		}
	}
	/**
	 * Determines whether the given serial # is a valid licensed number.
	 * Returns true for success
	 * Returns false for failure
	 */
	private static native boolean NATIVE_verifyLicense(String theSerialNumber) throws VueRemoteException;
	

	/**
	 * Converts the checked exception into an Error, so a missing class aborts the caller rather
	 * than returning null.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage());
 		}
		
	}
}
