/*
 * Turns the children of a Property into a Hashtable of labels to values: VERSION children map
 * "docName version" to their document id, and other children map "Version j" to their own value.
 * Returns null when the property is null or has no children.
 */
package com.melsanor.util;

import com.melsanor.core.Property;

import java.util.Hashtable;

public class VersionTable
{

    public VersionTable()
    {
    }

    public static Hashtable buildVersionTable(Property property)
        throws Exception
    {
        Hashtable hashtable = null;
        if (property != null)
        {
            Property children[] = property.getChildren();
            if (children != null && children.length > 0)
            {
                int i = children.length;
                hashtable = new Hashtable(i);
                String values[] = new String[i];
                String keys[] = new String[i];
                int j = 0;
                while (j < children.length) 
                {
                    if (children[j] != null && "VERSION".equals(children[j].getName()))
                    {
                        String docId = children[j].getSinglePropertyValue("CSI_DocID");
                        String version = children[j].getSinglePropertyValue("CSI_Version");
                        // A missing version falls back to the child's position, so a document
                        // named "Spec" at index 2 gets the key "Spec 2"; a later child with the
                        // same key replaces the earlier one.
                        if (version == null)
                            version = "" + j;
                        String docName = children[j].getSinglePropertyValue("CSI_DocName");
                        if (docName == null)
                            docName = "";
                        // version and docName are never null here, so only a missing doc id skips
                        // the entry.
                        if (docId != null && version != null && docName != null)
                        {
                            values[j] = docId;
                            keys[j] = docName + " " + version;
                            hashtable.put(keys[j], values[j]);
                        }
                    } else
                    {
                        values[j] = children[j].getValue();
                        // The position j keeps these keys distinct from one another.
                        keys[j] = "Version " + j;
                        hashtable.put(keys[j], values[j]);
                    }
                    j++;
                }
            }
        }
        return hashtable;
    }
}
