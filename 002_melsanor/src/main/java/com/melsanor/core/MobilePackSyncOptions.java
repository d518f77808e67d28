/*
 * Holds the inputs and results of a mobile pack synchronization as a serializable bean with no
 * logic. Each getter returns exactly the reference its setter stored, and unset values stay null,
 * 0 or false.
 */
package com.melsanor.core;

import java.io.Serializable;

public class MobilePackSyncOptions implements Serializable {
	
	static final long serialVersionUID = 2124253375549639170L;
	
	private DocID m_docid = null;
	/**
	 * Arrays are stored by reference, so later changes the caller makes to them show through the
	 * getters.
	 */
	private Property [] m_updatedMarkups = null;	
	private Property [] m_deletedMarkups = null;
	/**
	 * Starts at 0 and changes only through setNextMarkupIndex; nothing here checks its range.
	 */
	private int  m_nextMarkupIndex = 0;
	/**
	 * Kept as a value to be read back later; setting it throws nothing.
	 */
	private VueRemoteException m_remoteException = null;
	private Property [] m_updatedProps = null;
	private Property [] m_deletedProps = null;
	/**
	 * Not transient, so it is written along with the other fields when this object is serialized.
	 */
	private Authorization m_auth=null;
	private boolean m_bUpdateAfterSynch = false;
	
	public MobilePackSyncOptions() {
	}
	public com.melsanor.core.DocID getDocID() {
		return m_docid;
	}
	public void setDocID(com.melsanor.core.DocID newDocid) {
		m_docid = newDocid;
	}
	public com.melsanor.core.Property[] getUpdatedMarkups(){
		return m_updatedMarkups;
	}
	public void setUpdatedMarkups(Property[] updatedMarkups){
		m_updatedMarkups = updatedMarkups;
	}
	
	public com.melsanor.core.Property[] getDeletedMarkups(){
		return m_deletedMarkups;
	}
		
	public void setDeletedMarkups(Property[] deletedMarkups){
		m_deletedMarkups = deletedMarkups;
	}
	
	public int getNextMarkupIndex(){
		return m_nextMarkupIndex;
	}
	public void setNextMarkupIndex(int nextMarkupIndex){
		m_nextMarkupIndex = nextMarkupIndex;
	}	
	public VueRemoteException getVueRemoteException(){
		return m_remoteException;
	}
	public void setVueRemoteException(VueRemoteException VueRemoteException){
		m_remoteException=VueRemoteException;
	}	
	public Property[] getUpdatedProperties(){
		return m_updatedProps;
	}	
	public void setUpdatedProperties(Property [] updatedProperties){
		m_updatedProps=updatedProperties;
	}
	/**
	 * Returns the array given to setDeletedProperties, or null if it was never set.
	 */
	public Property[] getDeletededProperties(){
		return m_deletedProps;
	}	
	public void setDeletedProperties(Property [] deletdProperties){
		m_deletedProps=deletdProperties;
	}
	
	public Authorization getAuthorization() {
		return m_auth;
	}
	
	public void setAuthorization(Authorization auth){
		 m_auth=auth;
	}
	/**
	 * Stays false until enabled.
	 */
	public void enableUpdateAfterSynch(boolean enableUpdate){
		m_bUpdateAfterSynch = enableUpdate;
	}
	public boolean isUpdateAfterSynchEnabled(){
		return m_bUpdateAfterSynch;
	}	

}
