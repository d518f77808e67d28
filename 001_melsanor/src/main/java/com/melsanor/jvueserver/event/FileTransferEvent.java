package com.melsanor.jvueserver.event;

import com.melsanor.core.RemoteEvent;

import java.io.Serializable;

/**
 * This event class contains all the information required to transfer a file
 * from one server to another. A source server can pass this event to one or
 * more target servers in order to initiate file transfer operation.
 */

public class FileTransferEvent extends RemoteEvent implements Serializable {

	/**
	 * Fixed serialization id. Changing it makes events sent between servers with differing builds
	 * fail to deserialize.
	 */
	static final long serialVersionUID = 5876114094786278213L;

	/**
	 * Codes passed as the event argument. toString maps each back to its name, so a new code needs
	 * a matching case there.
	 */
	public static final int FILE_TRANSFER_REQUEST = 101;
	public static final int ACK_FILE_TRANSFER = 102;
	public static final int CONFIRM_FILE_TRANSFER = 103;
	public static final int START_FILE_TRANSFER = 104;
	public static final int FILE_TRANSFER_DATA = 105;
	public static final int END_FILE_TRANSFER = 106;

	private String m_srcServerName;
	private String m_dstServerName;
	private String m_fileName;
	/**
	 * Its meaning depends on the event code. It is a serialized field, so a parameter that is not
	 * serializable makes the event fail to send.
	 */
	private Object m_param;

	/**
	 * Creates a new file transfer event with the given definition.
	 * 
	 * @param event
	 *            event constant that defines the event type
	 * @param srcID
	 *            ID of the event source
	 * @param targetID
	 *            IDs of the event target(s)
	 * @param srcServerName
	 *            name of the server that initiated this event
	 * @param dstServerName
	 *            name of the destination server
	 * @param fileName
	 *            name of the file that is to be transferred to the destination
	 *            server
	 * @param file
	 *            parameter of this event
	 */
	public FileTransferEvent(int event, long srcID, long[] targetID, String srcServerName, String dstServerName,
			String fileName, Object file) {
		super(event, srcID, targetID);
		m_srcServerName = srcServerName;
		m_dstServerName = dstServerName;
		m_fileName = fileName;
		m_param = file;
	}

	/**
	 * Gets the source server name.
	 * 
	 * @return the source server name
	 */
	public String getSourceServerName() {
		return m_srcServerName;
	}

	/**
	 * Gets the destination server name.
	 * 
	 * @return the destination server name
	 */
	public String getDestinationServerName() {
		return m_dstServerName;
	}

	/**
	 * Gets the name of the file that is transferred.
	 * 
	 * @return the file name
	 */
	public String getFileName() {
		return m_fileName;
	}

	/**
	 * Gets the parameter of this event. The actual meaning of the parameter
	 * depends on the event code.
	 * 
	 * @return the parameter (may be null)
	 */
	public Object getParameter() {
		return m_param;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		String eventName = null;
		switch (getEvent()) {
		case FILE_TRANSFER_REQUEST:
			eventName = "FILE_TRANSFER_REQUEST";
			break;
		case ACK_FILE_TRANSFER:
			eventName = "ACK_FILE_TRANSFER";
			break;
		case CONFIRM_FILE_TRANSFER:
			eventName = "CONFIRM_FILE_TRANSFER";
			break;
		case START_FILE_TRANSFER:
			eventName = "START_FILE_TRANSFER";
			break;
		case FILE_TRANSFER_DATA:
			eventName = "FILE_TRANSFER_DATA";
			break;
		case END_FILE_TRANSFER:
			eventName = "END_FILE_TRANSFER";
			break;
		default:
			// Codes outside 101 to 106 still print with their number, for example "UNKNOWN_EVENT
			// (107)".
			eventName = "UNKNOWN_EVENT (" + getEvent() + ")";
			break;
		}

		// Only the source ID is shown; the target IDs are left out.
		String string = "FileTransferEvent= " + eventName + ", src=" + getSourceID() + ", srcServerName="
				+ m_srcServerName + ", dstServerName=" + m_dstServerName + ", fileName=" + m_fileName + ", parameter="
				+ m_param;

		return string;
	}
}
