/*
 * Carries one band's raw bytes, which are serialized, plus two ByteBuffer views for its headers
 * and records. The views are transient, so after deserialization they are null until set again.
 */
package com.melsanor.core;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class BandData implements Serializable
{
   static final long serialVersionUID = 4269349132795690986L;

   private byte[] m_data;
   private transient ByteBuffer headersBuffer;
   private transient ByteBuffer recordsBuffer;
   
   public void setData(byte[] data)
   {
      m_data = data;
   }
   
   public byte[] getData()
   {
      return m_data;
   }
   
   public void setHeadersBuffer( ByteBuffer headersBuffer )
   {
      this.headersBuffer = headersBuffer;
   }
   
   public ByteBuffer getHeadersBuffer() {
      return headersBuffer;
   }
   
   public void setRecordsBuffer( ByteBuffer recordsBuffer )
   {
      this.recordsBuffer = recordsBuffer;
   }
   
   public ByteBuffer getRecordsBuffer() {
      return recordsBuffer;
   }
}
