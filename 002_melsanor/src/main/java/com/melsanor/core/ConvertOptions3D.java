package com.melsanor.core;

import java.io.Serializable;

/**
	* 3D convert object options. 
	* Common and 3D specific conversion options are specified in this class.
*/
public class ConvertOptions3D extends ConvertOptions implements Serializable {
	
	/**
	 * Fixed stream identifier for 3D options.
	 */
	static final long serialVersionUID = 2133589439187413883L;


	/**
	 * The following are constants to be used for the flags member 
	 * */
	/** 
	* Flag requesting conversion from a metafile.
	*/
	public static final int CONVERT_FROM_METAFILE = 0x01;
	
	/**
	 * Flag requesting positive triangulation.
	 */
	public static final int POSITIVE_TRIANGULATION = 0x02;
	
	/**
	 * Preference entry for positive triangulation.
	 */
	public static final String ENTRY_POS_TRIANGULATION = "POSITIVE_TRIANGULATION";
	
	
	/** 
	* Selected entities in current view, as entity ids.
	* @see #getSelectedEntities()
	*/
	private int[] m_selectedEntities;
	
	/**
	 * Preference entry for converting the selection.
	 */
	public static final String ENTRY_CONVERT_SELECTED = "CONVERT_SELECTED";

	/**
	 * Internal file buffer units.
	 */
	private int m_baseFileUnits;

	/**
	 * Flags determining conversion options.
	 */
	private int m_flags;

	/** 
	 * This property is set to provide a callback for creating the tree model on the fly.
	 */
	private TreeModifier m_treeModifier;

	/** 
	 * Sets the list of selected entities.
	 * @param selectedEntities This is the list of selected entities.
	 * @see #getSelectedEntities()
	 */
	 public void setSelectedEntities(int[] selectedEntities){
		// The array is stored by reference, so later changes by the caller show up here.
		m_selectedEntities = selectedEntities;
	 }
	
	/**
	 * Returns the list of entity ids that are currently selected.
	 * @return an int array with the entity id's
	 * @see #setSelectedEntities(int[])
	 */
	public int[] getSelectedEntities(){
		return m_selectedEntities;
	}
	
	/**
	 * Returns the flags for this object, used to determine mode of operation.
	 * @return current conversion options flags.
	 */
	public int getFlags(){
		return m_flags;
	}
	/**
	 * Replaces the whole bit set; to combine flags, OR values such as CONVERT_FROM_METAFILE |
	 * POSITIVE_TRIANGULATION, which gives 0x03.
	 */
	public void setFlags(int flags) { 
		m_flags = flags;
	 }
	
	/**
	 * Sets the units used for the base file.
	 */
	public void setBaseFileUnits(int units) {
		m_baseFileUnits = units;
	}
	
	/**
	 * Returns the units used for the base file.
	 * @return the base units of representation.
	 */
	public int getBaseFileUnits() {
		return m_baseFileUnits;
	}
	
	/**
	 * Returns the treemodifier set
	 * @return the treemodifier
	 */
	public TreeModifier getTreeModifier(){
		return m_treeModifier;
	}
	
	/**
	 * Tree modifier object.
	 *
	 * @param tree the tree-modifier object
	 */
	public void setTreeModifier( TreeModifier tree ){
		// This is a separate field from the 2D options' tree modifier; the two classes do not
		// share it.
		m_treeModifier = tree;
	}
}
