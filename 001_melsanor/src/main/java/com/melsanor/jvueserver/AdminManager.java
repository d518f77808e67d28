/*
 * Declares the administrative operations a server exposes over Java RMI: build, load and
 * process-state queries, listing and closing sessions, shutting down, querying, adding and
 * verifying licenses, and customer information. Because the interface extends java.rmi.Remote,
 * each call can fail with RemoteException.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.SessionID;
import com.melsanor.jvueserver.util.License;
import com.melsanor.jvueserver.util.SessionInfo;

import java.rmi.RemoteException;

/**
 * Administration calls fo Admin usage only. Non-admin user has no access to these 
 * functions.
 */
public interface AdminManager extends java.rmi.Remote	
{
	public String getBuildInfo () throws RemoteException;
	public int[] getProcessState () throws RemoteException;
	public String getLoadInfo () throws RemoteException;
	public SessionInfo[] getSessionInfo () throws RemoteException;
	public void closeSession(SessionID theSession) throws RemoteException;
	/**
	 * The timeout is passed through as given; its units and meaning depend on the implementation.
	 */
	public void shutDownServer (int timeout) throws RemoteException;
	public License getBaseLicense () throws RemoteException;
	public String[] getServerLicenses () throws RemoteException;
	public boolean addServerLicense (String serialNumber) throws RemoteException;
	public boolean verifyLicense(String license) throws RemoteException;
	/**
	 * Customer information is exchanged as a string array in both directions, paired with
	 * getCustomerInformation.
	 */
	public boolean setCustomerInformation(String[] st) throws RemoteException;
	public String[] getCustomerInformation() throws RemoteException;
	
}
