package com.melsanor.dms;

import com.melsanor.core.CollaborationSessionID;
import com.melsanor.core.DocID;
import com.melsanor.core.Property;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.util.UrlParsing;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

abstract class DMSRequest implements DMSCodes
{
    /**
     * Shared by every request; if factory setup fails the exception is swallowed, docBuilder stays
     * null and write will then fail with a NullPointerException.
     */
    private static DocumentBuilder docBuilder;

    static
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            docBuilder = factory.newDocumentBuilder();
        }
        catch (ParserConfigurationException ex){}
    }

   // Local copy of the DMSAuthorisation calls
    private DMSAuthorization m_authorisation = null;
    /** the context: a DocID, CollaborationSessionID, String or Hashtable object */
    private Object m_dmsContext = null;
    /** Vector of generic properties **/
    private Vector m_properties = new Vector();

    /**
     * The context type decides what addContextSection writes; an archive DocID also adds a
     * CSI_BaseDocName property here, before any subclass properties.
     */
    DMSRequest(Object dmsContext){
        m_dmsContext = dmsContext;
        
        Property archiveProperty = getArchiveProperty(dmsContext);
        if (archiveProperty != null)
        {
            addProperty(archiveProperty);
        }
    }

   /*************************************** **********************************/
   /**
    * return the logger
    *
    *************************************** **********************************/
   static JVueLogger getLogger(){ return m_logger; }
   /**
    * Initialised through classForName so a missing class surfaces as NoClassDefFoundError instead
    * of a checked exception in a static initialiser.
    */
   private static final JVueLogger m_logger = JVueLogger.getJVueLogger(classForName("com.melsanor.dms.DMSRequest"));

   /*************************************** **********************************/
   /**
    * adds the context section to a doc builder
    *
    * @param parent request node
    * @param doc    document which request belongs to
    *************************************** **********************************/
    protected void addContextSection(Element parent, Document doc)
    {
        // A null context simply produces no context elements.
        if (m_dmsContext == null)
            return;

        if (m_dmsContext instanceof DocID)
        {
            DocID dmsContext = (DocID)m_dmsContext;
            
            // Assumes getOriginalDocID() never returns null for a DocID context.
            String original = dmsContext.getOriginalDocID().getOriginalUrl();
            if (original != null)
                appendCDATASection(parent, doc,
                                   DMSCodes.requestTagOriginalURL,
                                   original);

            String dmsdocid = dmsContext.getDMSDocID();
            if (dmsdocid != null)
            {   // CSI_DocID will be the non-archive file for property/multi-part changes
                // For an archive entry the DocID is reduced to its base archive file so property
                // and multipart changes target the archive itself.
                if( UrlParsing.isArchiveFile(dmsdocid))
                {
                    dmsdocid = UrlParsing.getArchiveBaseFile(dmsdocid);
                }
                appendCDATASection(parent, doc,
                                   DMSCodes.requestTagDocID,
                                   dmsdocid);
            }   
        }
        else if (m_dmsContext instanceof CollaborationSessionID)
        {
            String sessionData = ((CollaborationSessionID)m_dmsContext).getSessionData();
            if (sessionData != null)
                appendCDATASection(parent, doc,
                               DMSCodes.requestTagClbSessionData,
                               sessionData);
        }
        else if (m_dmsContext instanceof String)
        {
            // A plain String context is treated as the original URL.
            appendCDATASection(parent, doc, requestTagOriginalURL, (String)m_dmsContext);
        }
        else if (m_dmsContext instanceof Hashtable)
        {
            // Each key becomes an element name, so keys must be valid XML names; a null value
            // would throw on toString. Hashtable order is unspecified.
            Hashtable dmsContext = (Hashtable)m_dmsContext;
            Enumeration contexts = dmsContext.keys();
            while(contexts.hasMoreElements())
            {
                Object key = contexts.nextElement();
                Object value = dmsContext.get(key);
                appendCDATASection(parent, doc, key.toString(), value.toString());
            }
        }
    }
    
    /**
     * Values go into CDATA so markup characters in URLs or data need no escaping.
     */
    protected void appendCDATASection(Element parent, Document doc, String name, String value)
    {
        Element element = doc.createElement(name);
        element.appendChild(
            doc.createCDATASection(value));
        parent.appendChild(element);
    }
   
   /*************************************** **********************************/
   /**
    * Set the current authorisation
    *
    * @param authorisation the current authorisation object
    *
    *************************************** **********************************/
   public synchronized void setDMSAuthorization(DMSAuthorization authorisation){
      m_authorisation = authorisation;
   }
    
    /**
     * The number of pages in this multipart. >0 means we'll need one for the file. Zero means
     * there is no file.
     */
    public int getMultiPartCount(){
        return 0;
    }

    /**
     * Subclasses override getMultiPartCount; this stays consistent with it.
     */
    public final boolean isMultiPart(){
        return getMultiPartCount() > 0;
    }

    /**
     * Removes a property by name (removing all occurrences)
     * @param name
     */
    protected final void removeProperty( String name )
    {
        // Iterates backwards so removing an element does not shift the indices still to be
        // visited.
        for (int pos = m_properties.size() - 1; pos >= 0; --pos)
            if (name.compareTo(((Property)m_properties.elementAt(pos)).getName()) == 0)
                m_properties.removeElementAt(pos);
    }

    /**
     * Gets the first occurrence of a property
     * @param name
     * @return Property object or null if not found
     */
    protected final Property getProperty( String name )
    {
        // Scans from the end, so with duplicates the last added one is returned, not the first as
        // documented.
        for (int pos = m_properties.size() - 1; pos >= 0; --pos)
            if (name.compareTo(((Property)m_properties.elementAt(pos)).getName()) == 0)
                return (Property)m_properties.elementAt(pos);
        return null;
    }

    /**
     * add a generic property and value
     * @param propname property name
     * @param value    property value
     */
    protected final void addProperty(String propname, String value)
    {
        // Duplicates are allowed; nothing checks for an existing property of the same name.
        m_properties.addElement(new Property(propname, value));
    }

    /**
     * add a generic property and value
     * @param property property object
     */
    protected final void addProperty(Property property)
    {
        if (property == null)
            return;

        m_properties.addElement(property);
    }

    /**
     * add properties
     * @param properties array of properties or null
     */
    protected final void addProperties(Property[] properties)
    {
        if (properties == null)
            return;

        for (int i=0; i<properties.length; i++)
        {
            addProperty(properties[i]);
        }
    }

    void writeMultiPart(OutputStream os, String charset, int page) throws IOException{
        // Default for single-part requests; only subclasses that report a multipart count override
        // it.
        throw new IllegalArgumentException("This is not a multipart request");
    }

    /**
     * Builds CSIDATA/Request, context, authorization, subclass body, then Properties; writeRequest
     * must run before Properties is inserted.
     */
    void write(OutputStreamWriter osw, String charset) throws IOException
    {
        // create the document
        Document doc = docBuilder.newDocument();
        org.w3c.dom.Element root = doc.createElement(requestTagCSIMain);
        doc.appendChild(root);

        Element requestElement = doc.createElement(requestTagMain);
        root.appendChild(requestElement);
        
        addContextSection(requestElement, doc);

        // get authorisation section as generic properties
        Property[] authelements = null;

        // if authorisation was given then add
        if (m_authorisation!=null)
        {
            // add the authorisation
            m_authorisation.write(requestElement);

            // get as generic properties
            authelements = m_authorisation.getDMSArguments();
        }

        // Subclasses append their command element as the last child of Request.
        writeRequest(requestElement);

        // if there are generic or authorisation properties then add a properties section
        if ( (m_properties != null && m_properties.size()>0) ||
             (authelements != null && authelements.length>0) )
        {
            Element properties = doc.createElement(requestTagProperties);

            // add generic properties
            for (int i=0; m_properties != null && i<m_properties.size(); i++)
            {
                Element property = getPropertyElement(doc, (Property)m_properties.elementAt(i));
                if (property != null)
                    properties.appendChild(property);

            }

            // add authorisation properties
            for (int i=0; authelements != null && i<authelements.length; i++)
            {
                Element property = getPropertyElement(doc, authelements[i]);
                if (property != null)
                    properties.appendChild(property);

            }

            // Puts Properties just before the subclass command element, so the command stays last.
            // With no children, getLastChild is null and insertBefore appends.
            requestElement.insertBefore(properties, requestElement.getLastChild());
        }

        // Output the document to the streams
        XMLUtil.writeDocument(doc, charset, osw);
    }

    private Element getPropertyElement(Document doc, Property property)
    {
        if (property == null)
            return null;
        org.w3c.dom.Element element = doc.createElement(requestTagProperty);

        String name = property.getName();
        String value = property.getValue();
        // A property missing its name or value still yields an empty Property element, so its
        // children are kept.
        if (name != null && value != null)
        {
            element.setAttribute(propertyAttrName, name);
            element.appendChild(doc.createCDATASection(value));
        }
        else
            getLogger().debug("Null property or value received: "+property);

        // add children recursively
        Property[] children = property.getChildren();
        for (int i=0; children != null && i<children.length; i++)
        {
            // A null child produces null here; appendChild on null is not guarded.
            element.appendChild(getPropertyElement(doc, children[i]));
        }
        return element;
    }

    /*************************************** **********************************/
    /**
     * get archive file extension property, looking for 
     * CSI_BaseDocName properties associate with an archive file. 
     *
     * @param dmsContext docid or other object which may return null
     * @return property if given an archive docid, else null
     *************************************** **********************************/
    private Property getArchiveProperty(Object dmsContext)
    {
        Property property = null;
        
        if (dmsContext instanceof DocID)
            property = getArchiveProperty((DocID)dmsContext, null);
        
        return property;
    }
    
    /*************************************** **********************************/
    /**
     * get archive file extension property, looking for 
     * CSI_BaseDocName properties associate with an archive file. 
     *
     * recursive
     * 
     * @param docid     - docid passed in from downloader
     * @param property  - CSI_BaseDocName property gathered from child docid
     * @return property if given an archive docid, else null
     *************************************** **********************************/
    private Property getArchiveProperty(DocID docid, Property property[])
    {
        // Only archive DocIDs produce a property; otherwise null and nothing is added.
        if (docid == null || 
            !UrlParsing.isArchiveFile( docid.getOriginalUrl() ))
            return null;

        // The child's property becomes a child of the parent's, so nesting follows the archive
        // chain from innermost outwards.
        Property property2 = 
            new Property("CSI_BaseDocName", docid.getDocName(), property );

        DocID parentID = docid.getParent();
        // Recursion stops at the first parent that is not an archive, returning the outermost
        // archive's property as root.
        if (parentID != null && 
            UrlParsing.isArchiveFile( parentID.getOriginalUrl() ))
            return getArchiveProperty(parentID, new Property[]{property2});

        return property2;
    }
    
    void setMultiContentPage( int page )
    {
        // Page numbers are sent as decimal text, e.g. page 3 becomes "3".
        addProperty(tagMultiContentPage, page+"");
    }

    abstract void writeRequest(org.w3c.dom.Node parentNode) throws IOException;
    /**
     * Wraps the checked exception so it can be used in static field initialisers.
     */
    static Class classForName(String className){ //handles the ClassNotFoundException
        try{
            return Class.forName(className);
        }catch(ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
