/*
 * Builds a DMS request that writes property values: each given Property becomes an element under
 * one SetProperties element, with children nested recursively by the two private helpers. A single
 * value goes in a value attribute, several values become Value child elements, and
 * CSI_Notifications properties become a bare element that carries only their children. The page
 * constructor adds CSI_MultiContentPage to the base request's separate Properties section.
 */
package com.melsanor.dms;

import com.melsanor.core.Property;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implements a set properties request.
 */
class DMSRequestSetProperties extends DMSRequest
{
    private Property[] properties = null;
    
    DMSRequestSetProperties(Object context, Property[] properties){
        super(context);
        this.properties = properties;
    }

    DMSRequestSetProperties(Object context, Property[] properties, int page){
        this(context, properties );
        setMultiContentPage( page );
    }

    void writeRequest(Node node) {
        Document doc = node.getOwnerDocument();
        
        Element setElement = doc.createElement("SetProperties");
        
        // add properties
        addProperties(doc, setElement, properties );

        node.appendChild(setElement);
    }
    
    private final void addProperties(Document doc, Element parent, Property[] props )
    {
        for (int i=0; props != null && i<props.length; i++)
        {
            addProperty(doc, parent, props[i]);
        }
    }

    private final void addProperty(Document doc, Element parent, Property property)
    {
        Element element = null;
        // A null document, parent or property adds nothing, so null entries in an array are
        // skipped silently.
        if (doc == null || parent == null || property == null) return;
        if ("CSI_Notifications".equals(property.getName()))
        {   // special handling for notifications
            element = doc.createElement("CSI_Notifications");
        }
        else
        {
            element = doc.createElement("Property");

            element.setAttribute(propertyAttrName, property.getName());
            String[] values = property.getValues();
            if (values != null)
            {
                // For example, values {"a", null, "b"} yield two Value children, a and b; the null
                // is dropped.
                if (values.length > 1)
                {   // need to write out values as nodes
                    for (int i=0; i<values.length; i++)
                    {
                        if (values[i] != null)
                        {
                            Element valElement = doc.createElement(tagValue);
                            valElement.setAttribute(valueAttrValue, values[i]);
                            element.appendChild(valElement);
                        }
                    }
                }
                else
                {
                    // An empty array or a single null value leaves the element with only its name
                    // attribute.
                    if (values.length>0 && values[0]!=null)
                        element.setAttribute(valueAttrValue, values[0]);
                }
            }
        }
        
        // Children are attached in array order before the element joins its parent.
        addProperties(doc, element, property.getChildren());
        parent.appendChild(element);
    }
}
