package com.melsanor.util;

import com.melsanor.core.Property;

import java.util.Hashtable;

public class VersionTable
{

    public VersionTable()
    {
    }

    /**
     * Returns null when there is no property or it has no children. VERSION children map "DocName
     * Version" to the doc id, and a missing version becomes the child's index. Other children map
     * "Version N" to their own value.
     */
    public static Hashtable buildVersionTable(Property property)
        throws Exception
    {
        Hashtable hashtable = null;
        if (property != null)
        {
            Property aproperty[] = property.getChildren();
            if (aproperty != null && aproperty.length > 0)
            {
                int i = aproperty.length;
                hashtable = new Hashtable(i);
                String as[] = new String[i];
                String as1[] = new String[i];
                int j = 0;
                while (j < aproperty.length) 
                {
                    if (aproperty[j] != null && "VERSION".equals(aproperty[j].getName()))
                    {
                        String s = aproperty[j].getSinglePropertyValue("CSI_DocID");
                        String s1 = aproperty[j].getSinglePropertyValue("CSI_Version");
                        if (s1 == null)
                            s1 = "" + j;
                        String s2 = aproperty[j].getSinglePropertyValue("CSI_DocName");
                        if (s2 == null)
                            s2 = "";
                        // s1 and s2 are never null here, so only a missing doc id skips the entry.
                        if (s != null && s1 != null && s2 != null)
                        {
                            as[j] = s;
                            as1[j] = s2 + " " + s1;
                            hashtable.put(as1[j], as[j]);
                        }
                    } else
                    {
                        // A null child in the array is not guarded here and reaches getValue.
                        as[j] = aproperty[j].getValue();
                        as1[j] = "Version " + j;
                        hashtable.put(as1[j], as[j]);
                    }
                    j++;
                }
            }
        }
        return hashtable;
    }
}
