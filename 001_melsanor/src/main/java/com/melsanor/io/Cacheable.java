package com.melsanor.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Object that writes itself to and reads itself back from a data stream; load must read what save
 * wrote, in the same order.
 */
public interface Cacheable {

	public static final int VARIABLE_SIZE = -1;

	/**
	 * Write this object's data to the specifed output sream.
	 * 
	 * @param out
	 *            the DataOutput stream.
	 */
	public void save(DataOutput out) throws IOException;

	/**
	 * Read data from the specified input sream and populate this object's data.
	 * 
	 * @param in
	 *            the DataInput stream.
	 */
	public void load(DataInput in) throws IOException;

}
