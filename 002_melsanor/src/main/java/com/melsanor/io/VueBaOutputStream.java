package com.melsanor.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class VueBaOutputStream extends ByteArrayOutputStream implements Externalizable {
	static final long serialVersionUID = -8829046071532380081L;

	public VueBaOutputStream() {
		super();
	}

	public VueBaOutputStream(int size) {
		super(size);
	}

	public ByteArrayInputStream toInputStream() {
		// The input stream reads over the live buffer, so later writes can change bytes it has not
		// read yet.
		return new ByteArrayInputStream(buf, 0, super.size());
	}
	
	public byte[] getBuffer() {
		return buf;
	}
	
	/**
	 * The count is not checked against the buffer length. writeExternal treats a count larger than
	 * the buffer as invalid and writes -1.
	 */
	public void setCount(int s) {
		count = s;
	}

	/** discard bytes from the front of the buffer.  This copies
	 * up to (this.size() minus 'n') bytes, so can't be used to efficiently
	 * dump large chunks from the front of a buffer.
	 */
	public void discardBytes(int nDiscard) {
		if (nDiscard < count) {
			int nReserved = count - nDiscard;
			

			// The kept tail is moved to the front. The cost grows with the number of bytes kept,
			// not with the number discarded.
			System.arraycopy(buf, nDiscard, buf, 0, nReserved);
			count = nReserved;
		} else {
			// the number to discard is at least what the buffer has stashed: just reset the pointer
			count = 0;
		}
	}
	
    public void writeExternal(ObjectOutput out) throws IOException { 
    	if (buf == null || count > buf.length) {
    		// -1 marks a state that cannot be serialized, and readExternal restores it as a count
    		// of -1.
    		out.writeInt(-1);
    	} else {
    		out.writeInt(count);
    		if (count > 0) {
    			out.write(buf, 0, count);
    		}
    	}
    }
	
    public void readExternal(ObjectInput in) 
	throws IOException, ClassNotFoundException
    {
    	count = in.readInt();
    	// The existing buffer is reused when it is large enough. Any bytes beyond count keep their
    	// old contents.
    	if (buf == null || count > buf.length) {
    		if (count > 0) {
    			buf = new byte[count];
    		}
        }
    	if (count > 0) {
    		in.readFully(buf, 0, count);
    	}
    }

    public String toString() {
    	return "VueBaOutputStream count = " + count + ", capacity = " + buf.length;
    }
}
