package com.melsanor.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * this class extends ByteArrayOutputStream to implement
 * means of getting ByteArrayInputStream and reusing.
 * in addition it implements the Externalizable interface to speed up saving and loading.
 *
 */
public class VueBaOutputStream extends ByteArrayOutputStream implements Externalizable
{
    static final long serialVersionUID = -8829046071532380081L;

    /**
     * default constructor.
     *
     */
    public VueBaOutputStream()
    {
        super();
    }

    /**
     * constructor with initial size.
     *
     * @param size the initial buffer size.
     */
    public VueBaOutputStream(int size)
    {
        super(size);
    }

    public ByteArrayInputStream getInputStream()
    {
        // Shares buf without copying. Later writes to this stream can change what the returned
        // stream sees.
        return new ByteArrayInputStream(buf, 0, super.size());
    }

    public byte[] getBuffer()
    {
        // Returns the internal array. Only the first size() bytes are valid, and the capacity may
        // be larger.
        return buf;
    }

    public void setSize(int count)
    {
        // There is no bounds check. A count beyond buf.length makes writeExternal write -1.
        super.count = count;
    }

    /**
     * For example, with count 10 and amount 4, bytes 4..9 move to 0..5 and count becomes 6. An
     * amount of count or more empties the stream.
     */
    public void shift(int amount)
    {
        // shift the buffer to the left
        if (amount < super.count)
        {
            int newCount = super.count - amount;
            System.arraycopy(buf, amount, buf, 0, newCount);
            super.count = newCount;
        }
        else
        {
            super.count = 0;
        }
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    public void writeExternal(final ObjectOutput oo) throws IOException
    {
        if (buf == null || super.count > buf.length)
        {
            // -1 marks a count that does not fit the buffer.
            oo.writeInt(-1);
        }
        else
        {
            oo.writeInt(super.count);
            if (super.count > 0)
            {
                oo.write(buf, 0, super.count);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    public void readExternal(final ObjectInput oi) throws IOException, ClassNotFoundException
    {
        int size = oi.readInt();
        super.count = size;
        // The existing buffer is reused when it is large enough. It only ever grows here.
        if (buf == null || super.count > buf.length)
        {
            if(super.count > 0)
            {
                buf = new byte[super.count];
            }
        }
        if (super.count > 0)
        {
            oi.readFully(buf, 0, super.count);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return ("VueBaOutputStream count = " + super.count + ", capacity = " +
                        buf.length);
    }
}
