package com.melsanor.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * This is a public interface for serialization of java objects.
 * 
 */
public interface DataSerializable {
	
	/*
	 * Use this constant to mask unset values.
	 */
	int NOT_SET = -1;
	
	/**
	 * Writes a serializable object to the output stream.
	 * 
	 * @param out the stream to write to
	 * @throws IOException if any error occurs.
	 */
	void writeTo(DataOutput out) throws IOException;

	/**
	 * Reads an object of some type from the input stream. 
	 * 
	 * @param in the stream to read from
	 * @throws IOException if any error occurs.
	 */
	void readFrom(DataInput in) throws IOException;
}
