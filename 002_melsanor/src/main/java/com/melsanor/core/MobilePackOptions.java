package com.melsanor.core;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class MobilePackOptions implements Serializable {
	
	static final long serialVersionUID = -1935899343284862605L;
	
	private boolean m_streamingfileIncluded = false;
	private PAN_RESOURCEINFO [] m_resources = null;
	private Property [] m_markups = null;
	private String m_fileName = null;
	private byte[] m_encryptedPassword = null;
	private Date m_expiryDate = null;
	private String m_mailToAddr = null;
	private boolean m_mailTo = false;
	private ConvertOptions m_convertOptions = null;
    /**
     * Created on first setMarkupPassword; until then every lookup returns null.
     */
    private HashMap m_markupPasswords = null;
	private String m_encryptionAlgorithm = null;
	/**
	 * -1 means unset, as does -1 for the hash iterations.
	 */
	private int m_encryptionKeySize = -1;
	private String m_hashAlgorithm = null;
	private int m_hashIterations = -1;
	private byte[] m_hashSalt = null;

    /**
     * Transient, so it is lost on serialization and must be set again after transfer.
     */
    private transient Cancelable cancelable = null;
	
	public MobilePackOptions() {
	}
	public void setStreamingFileIncluded(boolean includeStreamingFile){
		m_streamingfileIncluded = includeStreamingFile;
	}
	public boolean isStreamingFileIncluded(){
		return m_streamingfileIncluded;
	}
	public void setResources(PAN_RESOURCEINFO [] resources){
		m_resources = resources;
	}
	public PAN_RESOURCEINFO [] getResources(){
		return m_resources;
	}
	public void setMarkups(Property [] markups){
		m_markups = markups;
	}
	public Property [] getMarkups(){
		return m_markups;
	}
	public void setFileName(String fileName){
		m_fileName = fileName;
	}
	public String getFileName(){
		return m_fileName;
	}

	/**
	 * Sets the encrypted password used on both the MobilePack and DataPack
	 * 
	 * @param encryptedPassword byte array
	 */
	public void setPassword(byte[] encryptedPassword) {
		this.m_encryptedPassword = encryptedPassword;
	}

	/**
	 * Gets the encrypted password used on both the MobilePack and DataPack
	 * 
	 * @return encryptedPassword
	 */
	public byte[] getPassword() {
		return this.m_encryptedPassword;
	}

	public void setExpiryDate(Date expiryDate){
		m_expiryDate = expiryDate;
	}
	public Date getExpiryDate(){
		return m_expiryDate;
	}
	public void setMailToAddress(String mailAddress){
		m_mailToAddr = mailAddress;
	}
	public String getMailToAddress(){
		return m_mailToAddr;
	}
	public void setMailToRequired(boolean sendMail){
		m_mailTo = sendMail;
	}
	public boolean isMailToRequired(){
		return m_mailTo;
	}
	public ConvertOptions getConvertOptions(){
		return m_convertOptions;
	}
	public void setConvertOptions(ConvertOptions convertOptions){
		m_convertOptions = convertOptions;
	}
	
	/**
	 * Gets an encrypted password for the specified markup
	 * 
	 * @param markupDocname String markup docname
	 * @return encryptedMarkupPassword
	 */
	public byte[] getMarkupPassword(String markupDocname) {
		byte[] pw = null;
		if(this.m_markupPasswords != null) {
			pw = (byte[]) this.m_markupPasswords.get(markupDocname);
		}
		return pw;
	}
	
	/**
	 * Sets an encrypted password for the specified markup
	 * 
	 * @param markupDocname String markup docname
	 * @param encryptedMarkupPassword byte array
	 */
	public void setMarkupPassword(String markupDocname, byte[] encryptedMarkupPassword) {
		if(this.m_markupPasswords == null) {
			this.m_markupPasswords = new HashMap();
		}
		// Setting a null password removes the entry, so get then returns null.
		if(encryptedMarkupPassword != null) {
			this.m_markupPasswords.put(markupDocname, encryptedMarkupPassword);
		} else {
			this.m_markupPasswords.remove(markupDocname);
		}
	}

	/**
	 * Set the cipher spec to encrypt with for data pack & contained files
	 * 
	 * @param cipherSpec  String.
	 */
	public void setEncryptionAlgorithm(String cipherSpec) {
		this.m_encryptionAlgorithm = cipherSpec;
	}
	
	/**
	 * Get the cipher spec to encrypt with for data pack & contained files
	 * 
	 * @return encryptionAlgorithm  String.
	 */
	public String getEncryptionAlgorithm() {
		return this.m_encryptionAlgorithm;
	}
	
	/**
	 * Set the cipher key size to encrypt with for data pack & contained files
	 * 
	 * @param encryptionKeySize  int
	 */
	void setEncryptionKeySize(int encryptionKeySize) {
		this.m_encryptionKeySize = encryptionKeySize;
	}
	
	/**
	 * Get the cipher key size to encrypt with for data pack & contained files
	 * 
	 * @return encryptionKeySize  int.
	 */
	public int getEncryptionKeySize() {
		return this.m_encryptionKeySize;
	}
	
	/**
	 * Set the hashing spec used to verify the password 
	 * 
	 * @param hashAlgorithm  String.
	 */
	public void setHashAlgorithm(String hashAlgorithm) {
		this.m_hashAlgorithm = hashAlgorithm;
	}
	
	/**
	 * Get the hashing spec used to verify the password 
	 * 
	 * @return hashingAlgorithm  String.
	 */
	public String getHashAlgorithm() {
		return this.m_hashAlgorithm;
	}
	
	/**
	 * Set the number of hashing iterations for the hash used to verify the password
	 * 
	 * @param hashIterations  int
	 */
	public void setHashIterations(int hashIterations) {
		this.m_hashIterations = hashIterations;
	}
	
	/**
	 * Get the number of hashing iterations for the hash used to verify the password
	 * 
	 * @return hashIterations  int.
	 */
	public int getHashIterations() {
		return this.m_hashIterations;
	}
	
    /**
     * Set the hash salt key used to verify the password
     * 
     * @param hashSalt - byte array
     */
    public void setHashSalt(byte[] hashSalt) {
        this.m_hashSalt = hashSalt;
    }

    /**
     * Get the hash salt key used to verify the password
     * 
     * @return hashSalt - byte array
     */
    public byte[] getHashSalt() {
        return this.m_hashSalt;
    }

    public void setCancelable(Cancelable cancelable) {
        this.cancelable = cancelable;
    }
    
    public Cancelable getCancelable() {
        return this.cancelable;
    }
}
