/*
 * Writes one fixed short, unsigned short, int, long, float and double with ConvertedOutputStream,
 * little-endian when converted is true and big-endian otherwise, and compares the bytes with a
 * ByteBuffer in the same order. The same bytes are then read back by ConvertedInputStream and the
 * three BufferedDataInput classes, each in the byte order they were written in. Further tests
 * check the file pointers, seeking, the array each reader holds, UTF strings, and a leading magic
 * number that makes ConvertedInputStream pick the byte order itself.
 */
package com.melsanor.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/**
 * Converted (byte-swapped, little-endian) number streams: ConvertedOutputStream writes, and
 * ConvertedInputStream and the three BufferedDataInput readers read back, in both byte orders.
 */
public class ConvertedStreamsTest {

    private static final short S = (short) 0xA1B2;
    private static final int US = 0xF00D;
    private static final int I = 0x81828384;
    private static final long L = 0x0102030405060708L;
    private static final float F = -1.5e-3f;
    private static final double D = Math.PI * -1e10;

    private static byte[] write(boolean converted) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ConvertedOutputStream out = new ConvertedOutputStream(bytes, converted);
        out.writeShort(S);
        // writeShort takes an int, and only its low 16 bits are written.
        out.writeShort(US);
        out.writeInt(I);
        out.writeLong(L);
        out.writeFloat(F);
        out.writeDouble(D);
        out.flush();
        // After flush the file pointer must equal the bytes written: 2 + 2 + 4 + 8 + 4 + 8 = 28.
        assertEquals(bytes.size(), out.getFilePointer());
        return bytes.toByteArray();
    }

    private static byte[] expected(ByteOrder order) {
        ByteBuffer b = ByteBuffer.allocate(2 + 2 + 4 + 8 + 4 + 8).order(order);
        // US is cast to short for putShort, which keeps the same 16 bits that writeShort wrote.
        b.putShort(S).putShort((short) US).putInt(I).putLong(L).putFloat(F).putDouble(D);
        return b.array();
    }

    private static void readBack(DataInput in) throws IOException {
        assertEquals(S, in.readShort());
        assertEquals(US, in.readUnsignedShort());
        assertEquals(I, in.readInt());
        assertEquals(L, in.readLong());
        // A delta of 0 requires the exact float and double to come back, not a near value.
        assertEquals(F, in.readFloat(), 0f);
        assertEquals(D, in.readDouble(), 0d);
    }

    @Test
    public void convertedOutputIsLittleEndianAndPlainOutputBigEndian() throws IOException {
        assertArrayEquals(expected(ByteOrder.LITTLE_ENDIAN), write(true));
        assertArrayEquals(expected(ByteOrder.BIG_ENDIAN), write(false));
    }

    @Test
    public void everyReaderReadsBackBothByteOrders() throws IOException {
        for (boolean converted : new boolean[] { true, false }) {
            byte[] b = write(converted);
            ConvertedInputStream cin = new ConvertedInputStream(new ByteArrayInputStream(b), converted);
            readBack(cin);
            // After reading all six values the stream's file pointer must stand at the end of the
            // 28 bytes.
            assertEquals(b.length, cin.getFilePointer());
            readBack(new ByteArrayDataInput(b, converted));
            readBack(new ByteBufferDataInput(b, converted));
            readBack(new ByteArrayDataReader(b, converted));
        }
    }

    @Test
    public void bufferedInputsSeekAndReportTheirByteOrder() throws IOException {
        byte[] b = write(true);
        BufferedDataInput[] inputs = { new ByteArrayDataInput(b, true), new ByteBufferDataInput(b, true),
                new ByteArrayDataReader(b, true), BufferDataInputFactory.createDataInput(b, true) };
        for (BufferedDataInput in : inputs) {
            assertTrue(in.isConverted());
            // == checks that each reader holds the very array it was given.
            assertTrue(in.getByteArray() == b);
            // Position 4 skips the two shorts, so the next readInt must return I.
            in.position(4);
            assertEquals(I, in.readInt());
        }
    }

    @Test
    public void utfStringsReadBackInBothByteOrders() throws IOException {
        for (boolean converted : new boolean[] { true, false }) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ConvertedOutputStream out = new ConvertedOutputStream(bytes, converted);
            out.writeUTF("layer \u00e9t\u00e9");
            // The int after the string checks that readUTF stops exactly at the end of the
            // string's bytes.
            out.writeInt(I);
            out.flush();
            ConvertedInputStream in = new ConvertedInputStream(new ByteArrayInputStream(bytes.toByteArray()), converted);
            assertEquals("layer \u00e9t\u00e9", in.readUTF());
            assertEquals(I, in.readInt());
            assertEquals(bytes.size(), in.getFilePointer());
        }
    }

    @Test
    public void magicNumberOverridesTheRequestedOrder() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(new byte[] { 0x5A, (byte) 0xA5 }); // magic 0xA55A written little-endian
        bytes.write(write(true));
        // The requested order is false, but the third argument makes the stream read the two-byte
        // magic first and take its byte order from it, so it reads the little-endian values that
        // follow.
        ConvertedInputStream in = new ConvertedInputStream(new ByteArrayInputStream(bytes.toByteArray()), false, true);
        assertTrue(in.isConverted());
        readBack(in);
    }
}
