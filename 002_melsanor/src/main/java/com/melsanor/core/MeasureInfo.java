package com.melsanor.core;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Markup passes information about measures to Caller<br>
 */
public class MeasureInfo implements Serializable {
	static final long serialVersionUID = 5194330415132251142L;

	// CurrentTypes
	/** MEASURE */
	public static final int TYPE_MEASURE = 1;
	
	/** MEASUREMASS */
	public static final int TYPE_MEASUREMASS = 2;

	// CurrentCommand
	/** open command (new measure element) */
	public static final int CMD_OPEN = 1;

	/** close command (finish definition of measure element)*/
	public static final int CMD_CLOSE = 2;	

	/** reset command (delete all measure elemnts)*/
	public static final int CMD_RESET = 3;

	/** snap point command */
	public static final int CMD_SNAPPOINT = 4;
	
	/** compute command */
	public static final int CMD_COMPUTE = 5;

	// CurrentOptions
	/** options for opening */
	public static final int OPT_OPEN = 0;

	// instance variables
	private int m_type = -1;
	private int m_cmd = -1;
	/**
	 * Keys are boxed option numbers, so a later addInfo with the same option replaces the earlier
	 * value.
	 */
	private Hashtable m_infos = new Hashtable(11);

	/**
	 * construct Measureinfo<br>
	 * @param type one of the TYPE_xxxx constants of this class
	 * @param cmd one of the CMD_xxxxx commands
	 */
	public MeasureInfo( int type, int cmd ) { m_type = type; m_cmd = cmd; }

	/** 
	 * get type of measure command
	 * @return type int
	 */
	public int getType() { return m_type; }

	/** 
	 * get measure command
	 * @return command int
	 */
	public int getCommand() { return m_cmd; }

	/** 
	 * set a value 
	 * @param option the option to be set (OPT_xxx)
	 * @param value an Object that is to be added
	 */
	public void addInfo( int option, Object value) {
		m_infos.put( new Integer(option), value );
	}

	/** 
	 * get a value from measure command<br>
	 * note: implementation and content is actually command specific
	 * @param type the option key
	 */
	public Object getInfo( int type ) {
		// Returns null for an option never added.
		return m_infos.get( new Integer(type) );
	}
}
