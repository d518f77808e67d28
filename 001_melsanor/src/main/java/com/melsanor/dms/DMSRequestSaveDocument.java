package com.melsanor.dms;

import com.melsanor.core.DMSRemoteException;
import com.melsanor.core.Property;
import com.melsanor.io.Base64Encoder;
import com.melsanor.io.Base64EncoderOutputStream;
import com.melsanor.io.Transfer;
import com.melsanor.io.VueFilterOutputStream;
import com.melsanor.jvueserver.logger.JVueLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * implements a file save request.
 */
class DMSRequestSaveDocument extends DMSRequest
{
   /**
    * May be byte[], InputStream, File or String (a file name); anything else throws in
    * writeRequest.
    */
   private Object  m_file = null;
   /**
    * Never written here; properties go through the base class addProperties instead.
    */
   private Property[] m_properties = null;

   // The actual mime types that we currently support
   // These define the means in which the file is send to the DMS
   private int m_mimeTypes = DMS_BASE64ENCODED;

    /** length of the data, used if > 0 */
   private long m_len = 0;
   private boolean m_compressOutput = false;
   private InputStream m_is = null;

    /* Stream supports a read then reset operation once */
   private boolean m_readOnce = false;
    /* CSI_Compression as given by the caller, kept for a second write */
   private Boolean m_sourceCompressed = null;

   private static final JVueLogger logger = JVueLogger.getJVueLogger("com.melsanor.dms.save");

   /*************************************** **********************************/
   /**
    * constructor
    *
    * @param dmsContext object containing contextual information about the request.
    * @param file saving data, can be any of the following Object types: <BR>
    * type: byte[], InputStream, File, String, where a String is interpreted as
    * file name to read from
    * @param properties generic properties to save with the file
    *
    *************************************** **********************************/
    DMSRequestSaveDocument(Object dmsContext, Object file, Property[] properties){

        super(dmsContext);

        m_file = file;
        addProperties(properties);
    }

   DMSRequestSaveDocument(Object dmsContext, Object file, Property[] properties, int page){
        this(dmsContext, file, properties);
        setMultiContentPage(page);
    }

    void setMimeTypes(int type)
    {
        m_mimeTypes = type;
    }
    
    void setMultipart(boolean v)
    {
        if (v) 
            m_mimeTypes |= DMS_MULTIPART;
        else   
            m_mimeTypes &= ~DMS_MULTIPART;
    }

    public int getMultiPartCount(){
        return (m_mimeTypes & DMS_MULTIPART) == 0 ? 0 : 1;
    }

    void setCompressionEnabled( boolean v )
    {
        if (v)
            m_mimeTypes |= DMS_GZIP;
        else
            m_mimeTypes &= ~DMS_GZIP;
    }
    
    private boolean isCompressionEnabled()
    {
        return (m_mimeTypes & DMS_GZIP) != 0;
    }

    /**
     * A null file still sends an empty Save element, used to query a redirected command.
     */
    void writeRequest(Node node) throws IOException
    {
        Document doc = node.getOwnerDocument();

        // create the save element and append to the property node.
        Element element = doc.createElement("Save");
        node.appendChild(element);

        if( m_file==null ){
            logger.info("Query for redirected command");
            return;
        }
        
        InputStream is_ = null;
        if (m_file instanceof byte[])
        {
            byte[] secBytes = (byte[])m_file;
            is_ = new ByteArrayInputStream(secBytes);
            m_len = secBytes.length;
        }
        else if (m_file instanceof InputStream)
        {
           is_ = (InputStream)m_file;
           // A stream that supports mark goes back to the mark set by the first write; otherwise a
           // second write reads from the current position.
           if( m_readOnce && is_.markSupported() ) {
               /* Read once, attempt reset */
               is_.reset();
           }
           m_readOnce = true;
        }
        else if ((m_file instanceof String) || (m_file instanceof File))
        {
           File   file = null;
           if (m_file instanceof String)
              file = new File((String)m_file);
           else
              file = (File) m_file;

           is_ = new FileInputStream(file);
           // length of the data
           m_len = file.length();
        }
        else
           throw new DMSRemoteException("Invalid object in fileSave");

        // available() is only an estimate for streams and is used just for logging.
        logger.info("Transferring " + is_.available() + " bytes from " + m_file);

        // check if we already compressed
        Property property = getProperty("CSI_Compression");
        // Only the case-insensitive value "true" counts as already compressed. A second write
        // uses the caller's value, not the one this request put back.
        if( m_sourceCompressed == null )
            m_sourceCompressed = Boolean.valueOf(property!=null && "true".equalsIgnoreCase(property.getValue()));
        boolean compressed = m_sourceCompressed.booleanValue();

        // if we already compressed and DMS compression is enabled, transfer directly.
        // else if we already compressed and DMS compression was disable, decompress
        // else if we have not compressed and DMS compression was enabled, will compress&transfer (support during write phase)
        // else transfer directly
        logger.info("********* Stream is compressed: "+compressed+", DMS compression requested: "+isCompressionEnabled());
        // Removed so it is re-added only when the output really is gzip, keeping the property in
        // step with the data.
        removeProperty("CSI_Compression");

        if( is_.markSupported() )
        {
            // The mark stays valid over the whole stream, so a second write can reset to it.
            is_.mark(Integer.MAX_VALUE);
            byte[] cnum = new byte[] {0, 0};
            try
            {
                Transfer.readFully(is_, cnum, 0, 2);
                // 31 and -117 are the signed bytes 0x1f 0x8b starting every gzip stream; a
                // mismatch with the property is only logged.
                boolean gzipheader = (cnum[0]== 31&& cnum[1]==-117);
                if( gzipheader != compressed )
                    logger.warn("document property and stream gzip magic number detection give different results :"+compressed+"!="+gzipheader);
            }
            catch(Exception e)
            {
                if( compressed )
                    logger.warn("Failed to read gzip magic from stream!!!", e);
            }
            is_.reset();
        }
        m_compressOutput = false;
        if( isCompressionEnabled() ) 
        {   // asking for compressed, do if not already done
            addProperty("CSI_Compression", "true"); // we compress so DMS knows we did
            if( compressed == false )
            {   // not already compressed
                m_compressOutput = true;
            }
        }
        else if( compressed ) 
        {   // not asking for compressed but gzip stream
            // DMS compression is off but input is gzip, so it is decompressed before sending.
            is_ = new GZIPInputStream(is_);
            m_len = 0; // decompressed length is unknown
        }
        
        // if multi-part set the input stream - it will be used by writeMultiPart()
        // else add as CDATA          
        if( isMultiPart() )
        {
            // Multipart: the stream is kept unread and consumed later by writeMultiPart.
            m_is = is_;
        }
        else // output as CDATA
        {
            if (is_ != null)
            {
                StringWriter swriter = new StringWriter();
                // Whole content is base64 encoded in memory; large files grow the string by about
                // a third.
                try {
                    copyFile(is_, swriter);
                } finally {
                    if (!(m_file instanceof InputStream))
                        is_.close();
                }
                element.appendChild(
                    doc.createCDATASection(swriter.toString()));
            }
        }   
    }

    /*************************************** **********************************/
    /**
     * copy a file to a writer
     * (used by non-multi part)
     *
     *************************************** **********************************/
    private void copyFile(InputStream is, Writer writer)
        throws IOException
    {
        int size = 0x10000; // 64K size
        
        byte[] data = new byte[size];            
                
        // Base64 lines of 72 characters; compression wraps outside the encoder, so data is gzipped
        // first, then encoded.
        OutputStream os = new Base64Encoder(writer, 72, 512, false);

        if( m_compressOutput )
        {   // we aren't compressed and we want to be
            os = new GZIPOutputStream(os);
        }
        
        int numRead = Transfer.copyTo(is, os, data);
        // Closing finishes the gzip trailer and flushes the encoder's last partial group.
        os.close(); // caller should flush writer
        logger.info("Wrote " + numRead + " bytes");
    }

    private void copyFile(InputStream is, OutputStream rawos, boolean encodeData)
        throws IOException
    {
        int size = 0x10000; // 64K size
        
        byte[] data = new byte[ size ];            
                
        // Data passes through VueFilterOutputStream before reaching rawos.
        OutputStream os = new VueFilterOutputStream(rawos);
        if (encodeData)
            os = new Base64EncoderOutputStream(os, 72);
        if( m_compressOutput )
        {   // we aren't compressed and we want to be
            os = new GZIPOutputStream(os);
        }
        int numRead = Transfer.copyTo(is, os, data);
        os.close(); // caller should flush writer
        logger.info("Wrote " + numRead + " bytes");
    }

    void writeMultiPart(OutputStream os, String charset, int page) throws IOException
    {
        // Only page 0 exists, and the stream can be consumed once since it is cleared afterwards.
        if (m_is==null || page != 0)
            throw new IllegalArgumentException("This is not a multipart request");
        
        OutputStreamWriter swriter = new OutputStreamWriter(os, charset);

        String contentType = DMS_BASE64ENCODED_TYPE;
        long len = 0;
        boolean encodeData = true;
        // Octet-stream sends raw bytes; the default sends base64 text.
        if ((m_mimeTypes & DMSCodes.DMS_OCTETSTREAM)!=0)
        {
            contentType = DMS_OCTETSTREAM_TYPE; 
            encodeData = false;
        }
        
        // if not compressing data or encoding data then send length 
        if (!encodeData && !m_compressOutput )
            len = m_len;

        DMSClient.writeMultipartHeader(swriter, "file", contentType, len);
        
        // Header text must be flushed before body bytes go directly to os, or they arrive out of
        // order.
        swriter.flush();
        try {
            copyFile(m_is, os, encodeData);
        } finally {
            if (!(m_file instanceof InputStream))
                m_is.close();
        }
        m_is = null;
    }   
}
