/*
 * Builds a BufferedDataInput over a byte array by reflection, preferring a constructor taking a
 * byte array and a boolean on ByteBufferDataInput and falling back to ByteArrayDataInput.
 */
package com.melsanor.io;

import com.melsanor.util.Messages;

import java.lang.reflect.Constructor;

public class BufferedDataInputFactory {

	/**
	 * Constructor cache shared by all calls; once set, later calls skip both lookups.
	 */
	public static Constructor ctor = null;

	public static BufferedDataInput createBufferedDataInput(byte[] b,
			boolean littleEndian) {
		BufferedDataInput input = null;
		if (ctor == null) {
			try {
				Class clazz = null;
				clazz = Class.forName("com.melsanor.io.ByteBufferDataInput");
				ctor = clazz.getConstructor(new Class[] { b.getClass(),
						Boolean.TYPE });
			} catch (Throwable t) {
				Messages.debugMsg(50, "Error creating ByteBufferDataInput object: ",
						t);
			}
			if (ctor == null) {
				try {
					Class clazz = null;
					clazz = Class.forName("com.melsanor.io.ByteArrayDataInput");
					ctor = clazz.getConstructor(new Class[] { b.getClass(),
							Boolean.TYPE });
				} catch (Throwable t) {
					Messages.debugMsg(50, "Error creating ByteBufferDataInput object: ",
							t);
				}
			}
		}
		try {
			// The flag is boxed as the second argument; any failure here, including a constructor
			// never found, is logged and null is returned.
			input = (BufferedDataInput) ctor.newInstance(new Object[] { b,
					(littleEndian ? Boolean.TRUE : Boolean.FALSE) });
		} catch (Throwable t) {
			Messages.debugMsg(50, "Error creating BufferDataInput object: ", t);
		}
		return input;
	}
}
