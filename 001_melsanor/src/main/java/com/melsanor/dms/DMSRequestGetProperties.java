/*
 * Builds a DMS request listing the properties to fetch: each requested Property becomes a Property
 * element inside one GetProperties element, carrying its name and, only when set, its value, with
 * children nested recursively. These are separate from the base request's own Properties section,
 * which the base write adds afterwards; the page constructor adds a CSI_MultiContentPage property
 * to that section.
 */
package com.melsanor.dms;

import com.melsanor.core.Property;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implements a get properties request
 */
class DMSRequestGetProperties extends DMSRequest
{
    private Property[] properties = null;
    
    DMSRequestGetProperties(Object context, Property[] properties){
        super(context);
        this.properties = properties;
    }

    DMSRequestGetProperties(Object context, Property[] properties, int page){
        this(context, properties );
        setMultiContentPage(page);
    }

    void writeRequest(Node node) {
        Document doc = node.getOwnerDocument();
        
        Element getElement = doc.createElement("GetProperties");

        // create property elements
        for (int i=0; i<properties.length; i++) 
        { 
            Element property = doc.createElement("Property");
            addProperty(node, getElement, properties[i]);
        }
        node.appendChild(getElement);
    }
    
    /**
     * Recurses through the children, so each nesting level becomes a nested Property element; the
     * doc parameter is only used to reach the owning document.
     */
    public void addProperty(Node doc, Element parent, Property property)
    {
        Element element = 
            doc.getOwnerDocument().createElement("Property");
        
        element.setAttribute("name", property.getName());
        if (property.getValue() != null) 
            element.setAttribute("value", property.getValue());
        parent.appendChild(element);
        
        Property[] props = property.getChildren();
        if (props!=null && props.length>0)
        {
            for (int i=0; i<props.length; i++)
            {
                addProperty(doc, element, props[i]);
            }
        } 
    }
}
