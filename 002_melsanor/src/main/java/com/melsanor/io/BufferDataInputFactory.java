/*
 * Builds a BufferedDataInput over a byte array by reflection. The first call looks up a (byte[],
 * boolean) constructor on one named class, tries a second class only if that lookup fails, and
 * keeps the result in a shared static field that later calls reuse. Every failure is only logged,
 * so callers get null back when no constructor was found or construction failed.
 */
package com.melsanor.io;

import com.melsanor.util.Messages;

import java.lang.reflect.Constructor;

/**
 * Creates BufferDataInput objects for byte arrays.
 */
public class BufferDataInputFactory {

  /**
   * Stays null until a lookup succeeds, so a failed lookup is repeated on the next call.
   */
  public static Constructor bufferInputConstructor = null;

  public static BufferedDataInput createDataInput (byte[] data,
                                                                boolean swapBytes) {
    // look up the implementation by name once, falling back to the second one
    if (bufferInputConstructor == null) {
      try {
				bufferInputConstructor =  Class.forName("com." +
																										"melsanor." +
																										"io.ByteBufferDataInput")
																														.getConstructor(data.getClass(),
																														 boolean.class);

      } catch (Throwable t) {
        Messages.debugMsg(50,
                        "Error creating ByteBufferDataInput object: ",
                        t);
      }

      try {
      if (bufferInputConstructor == null) {
        bufferInputConstructor =  Class.forName("com." +
                                                "melsanor." +
                                                "io.ByteArrayDataReader")
                                                .getConstructor(data.getClass(),
                                                  boolean.class);
      }
      } catch (Throwable t) {
        Messages.debugMsg(50,
                        "Error creating ByteBufferDataInput object: ",
                        t);
      }
    }
    BufferedDataInput input = null;
    try {
     // The flag is boxed into the Object array that reflection requires, and is unwrapped to the
     // constructor's primitive boolean parameter.
     input =  (BufferedDataInput)
               bufferInputConstructor.newInstance(
                       new Object[] {data,
                                      swapBytes ? Boolean.TRUE : Boolean.FALSE});
    } catch (Throwable t) {
      Messages.debugMsg(50,
                      "Error creating BufferDataInput object: ",
                      t);
    }
    return input;
  }


}
