package com.melsanor.core;

import java.io.Serializable;

/**
 * This class is used to represent a generic property where the data structure
 * is defined as follows:
 *
 * <pre>
 *   &nbsp;&nbsp;&nbsp;&nbsp;Property
 *   &nbsp;&nbsp;&nbsp;&nbsp;{
 *   &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;String             m_name;
 *   &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;String[]           m_value;
 *   &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Property[]         m_children;
 *   &nbsp;&nbsp;&nbsp;&nbsp;}
 * </pre>
 */
public class Property implements Serializable {
    static final long serialVersionUID = 6635821678596915138L;

    public static final String CSI_XREFS = "CSI_XREFS";
    public static final String CSI_Markups = "CSI_Markups";
    public static final String CSI_Permissions = "CSI_Permissions";
    public static final String CSI_DocID = "CSI_DocID";
    public static final String CSI_BaseDocID = "CSI_BaseDocID";
    public static final String CSI_IsDMSDoc = "CSI_IsDMSDoc";
    public static final String CSI_IsMultiContent = "CSI_IsMultiContent";
    public static final String CSI_MultiContentPage = "CSI_MultiContentPage";
    public static final String CSI_DocName = "CSI_DocName";
    public static final String CSI_DocSize = "CSI_DocSize";
    public static final String CSI_DocDateCreate = "CSI_DocDateCreate";
    public static final String CSI_DocDateLastModified = "CSI_DocDateLastModified";
    public static final String CSI_DocLocation = "CSI_DocLocation";
    public static final String CSI_DocReadOnly = "CSI_DocReadOnly";
    public static final String CSI_DocAuthor = "CSI_DocAuthor";
    public static final String CSI_UserName = "CSI_UserName";
    public static final String CSI_Version = "CSI_Version";
    public static final String CSI_Versions = "CSI_Versions";
    public static final String CSI_ListItems = "CSI_ListItems";
    public static final String CSI_Search = "CSI_Search";
    public static final String CSI_ItemType = "CSI_ItemType";
    public static final String CSI_AllowBrowse = "CSI_AllowBrowse";
    public static final String CSI_AllowSearch = "CSI_AllowSearch";
    public static final String CSI_MarkupType = "CSI_MarkupType";
    public static final String CSI_ListAllProperties = "CSI_ListAllProperties";
    public static final String CSI_Renditions = "CSI_Renditions";
    public static final String CSI_RenditionType = "CSI_RenditionType";
    public static final String CSI_SymbolLibraries = "CSI_SymbolLibraries";
    public static final String CSI_Compression = "CSI_Compression";
    public static final String CSI_Notifications = "CSI_Notifications";
    public static final String CSI_DocumentPrinted = "CSI_DocumentPrinted";
    public static final String CSI_PagePrinted = "CSI_PagePrinted";

    // Authorization specific property types
    public static final String PROP_VUELINK_ID = "VueLinkID";
    public static final String PROP_AUTHORIZATION = "Authorization";
    public static final String PROP_MARKUP = "Markup";
    public static final String PROP_MARKUP_SYMBOL = "MarkupSymbol";
    public static final String PROP_SYMBOL_LIBRARY = "SymbolLibrary";
    public static final String PROP_MARKUP_ID = "MarkupID";
    public static final String PROP_NAME = "Name";
    public static final String PROP_SHORT_NAME = "ShortName";
    public static final String PROP_FILE_PATH = "FilePath";
    public static final String PROP_DESCRIPTION = "Description";
    public static final String PROP_COMMENTS = "Comments";
    public static final String PROP_GROUP_NAME = "GroupName";
    public static final String PROP_SYMBOL_METAFILE = "SymbolMetafile";
    public static final String PROP_SYMBOL_ICONS = "SymbolIcons";
    public static final String PROP_XREF = "XREF";
    public static final String PROP_VERSION = "VERSION";
    public static final String PROP_DOC_ID = CSI_DocID;
    public static final String PROP_DOC_NAME = CSI_DocName;
    public static final String PROP_DOC_AUTHOR = CSI_DocAuthor;
    public static final String PROP_DOC_DATE = CSI_DocDateLastModified;
    public static final String PROP_DOC_LOCATION = CSI_DocLocation;
    public static final String PROP_DOC_SIZE = CSI_DocSize;
    public static final String PROP_DOC_READONLY = CSI_DocReadOnly;
    public static final String PROP_BROWSE = "Browse";
    public static final String PROP_SEARCH = "Search";

    public static final String PROP_GUI = "GUI";
    public static final String PROP_GUI_DISPLAYOPTS = "DisplayOptions";
    public static final String PROP_GUI_DISPLAY = "Display";
    public static final String PROP_GUI_EDIT = "Edit";
    public static final String CSI_Folder = "CSI_Folder";
    public static final String CSI_Document = "CSI_Document";

    /** Collaboration properties. */
    public static final String CSI_Collaboration = "CSI_Collaboration";
    public static final String CSI_ClbInitSession = "CSI_ClbInitSession";
    public static final String CSI_ClbCloseSession = "CSI_ClbCloseSession";
    public static final String CSI_ClbDMS = "CSI_ClbDMS";
    public static final String CSI_ClbInvitation = "Invitation";
    public static final String CSI_ClbSession = "session";
    public static final String CSI_ClbSessionData = "CSI_ClbSessionData";
    public static final String CSI_ClbSessionID = "CSI_ClbSessionID";
    public static final String CSI_ClbSessionSubject = "CSI_ClbSessionSubject";
    public static final String CSI_ClbSessionType = "CSI_ClbSessionType";
    public static final String CSI_ClbUsers = "CSI_ClbUsers";
    public static final String CSI_UserJoined = "CSI_UserJoined";
    public static final String CSI_UserLeft = "CSI_UserLeft";
    public static final String CSI_DocumentSet = "CSI_DocumentSet";
    public static final String CSI_MarkupSaved = "CSI_MarkupSaved";
    public static final String CSI_ClbSaveChat = "CSI_ClbSaveChat";
    public static final String CSI_ClbDocType = "CSI_ClbDocType";

    private final String m_name;
    private final String[] m_value;
    private final Property[] m_children;

    /**
     * Constructs a <code>Property</code> using the specified name, a
     * <code>null</code> value and no children.
     *
     * @param   name     the name of the <code>Property</code>
     */
    public Property(String name) {
        // The cast to String[] picks the array constructor; an uncast null would be ambiguous
        // between the String and String[] overloads.
        this(name, (String[]) null, null);
    }

    /**
     * Constructs a <code>Property</code> using the specified name, the
     * specified value and no children.
     *
     * @param   name        the name of the <code>Property</code>
     * @param   value       the value of the <code>Property</code>
     */
    public Property(String name, String value) {
        this(name, value, null);
    }

    /**
     * Constructs a <code>Property</code> using the specified name, the
     * specified array of values and no children.
     *
     * @param   name        the name of the <code>Property</code>
     * @param   values      the values of the <code>Property</code>
     */
    public Property(String name, String[] values) {
        this(name, values, null);
    }

    /**
     * Constructs a <code>Property</code> using the specified name, a
     * <code>null</code> value and the specified <code>Property</code>
     * children.
     *
     * @param   name        the name of the <code>Property</code>
     * @param   children    the children <code>Property</code>s
     */
    public Property(String name, Property children[]) {
        // Passing null here leaves getValues() null, unlike the (name, value, children)
        // constructor, which always wraps its value in an array.
        this(name, (String[]) null, children);
    }

    /**
     * Constructs a <code>Property</code> using the specified name, the
     * specified value and the specified <code>Property</code>
     * children.
     *
     * @param   name        the name of the <code>Property</code>
     * @param   value       the value of the <code>Property</code>
     * @param   children    the children <code>Property</code>s
     */
    public Property(String name, String value, Property children[]) {
        // The single value is wrapped in a one-element array, so a null value still yields an
        // array of length 1: getValues() is non-null and isSingleValue() is true even though
        // getValue() returns null.
        this(name, new String[] { value }, children);
    }

    /**
     * Constructs a <code>Property</code> using the specified name, the
     * specified array of values and the specified <code>Property</code>
     * children.
     *
     * @param   name        the name of the <code>Property</code>
     * @param   values      the values of the <code>Property</code>
     * @param   children    the children <code>Property</code>s
     */
    public Property(String name, String values[], Property children[]) {
        // The arrays are stored as given, not copied, so later changes the caller makes to them
        // show through this property; only the copy constructor makes independent arrays.
        this.m_name = name;
        this.m_value = values;
        this.m_children = children;
    }

    /**
     * Copy constructor.
     */
    public Property(Property p) {
        // Values are copied into a new array, but the String elements themselves are shared;
        // children are deep-copied by recursion through copy().
        this.m_name = p.getName();
        if (p.getValues() != null) {
            int n = p.getValues().length;
            this.m_value = new String[n];
            System.arraycopy(p.getValues(), 0, this.m_value, 0, n);
        } else {
            this.m_value = null;
        }
        if (p.getChildren() != null) {
            Property[] kids = p.getChildren();
            this.m_children = new Property[kids.length];
            for (int i = 0; i < kids.length; i++) {
                // A null entry in the children array throws NullPointerException here, although
                // the lookup and toString methods skip null children.
                this.m_children[i] = kids[i].copy();
            }
        } else {
            this.m_children = null;
        }
    }

    /**
     * Returns a new Property that is a copy of this property.
     *
     * @return Copy of this property.
     */
    public Property copy() {
        // The whole subtree is copied, so the cost grows with the number of descendants.
        return new Property(this);
    }

    /**
     * Returns index of property or -1 if undefined.  This property only
     * makes sense when property is part of a list.  Returns -1 by default.
     */
    public int getIndex() {
        return -1;
    }

    /**
     * Returns the name of the <code>Property</code>. IE. the property name
     *
     * @return  the name of the <code>Property</code>
     */
    public String getName() {
        return this.m_name;
    }

    /**
     * Returns the single property value of the <code>Property</code>.<br>
     * Takes the first array value if the value represents multiple values. IE.
     * property value
     *
     * @return  the first value of the <code>Property</code>
     */
    public String getValue() {
        // An empty array is treated like a missing value, so getValue() returns null in both
        // cases.
        return (this.m_value == null || this.m_value.length <= 0) ? null : this.m_value[0];
    }

    /**
     * Returns the property values of the <code>Property</code>.
     *
     * @return  the values of the <code>Property</code>
     */
    public String[] getValues() {
        return this.m_value;
    }

    /**
     * Checks if <code>Property</code> handles a single value
     *
     * @return  true if a single value otherwise false
     */
    public boolean isSingleValue() {
        // An empty array or a null array both count as not single-valued.
        return this.m_value != null && this.m_value.length == 1;
    }

    /**
     * Returns first Property value with the specified name.  throws an
     * exception if property cannot be found.
     *
     * @param   name        the name to search for
     * @return  the value of an occurrence of a specified property
     */
    public String getSinglePropertyValue(String name) {
        // The lookup is recursive, so the value may come from any descendant, not only a direct
        // child.
        Property p = getFirstChildWithName(name);
        if (p == null) {
            // A child that is present but has no value returns null instead of throwing; only a
            // missing child throws.
            throw new IllegalArgumentException("No " + name + " specified in " + this.getName());
        }
        // Only the first value is returned; any further values of a multi-valued child are
        // ignored.
        return p.getValue();
    }

    /**
     * Returns the children of the <code>Property</code>.
     *
     * @return  the children of the <code>Property</code>
     */
    public Property[] getChildren() {
        return this.m_children;
    }

    /**
     * Returns the children with a specified name of the <code>Property</code>.
     *
     * @return  the children of the <code>Property</code>
     */
    public Property[] getChildrenWithName(String name) {
        if (this.m_children == null) {
            return null;
        } else {
            // Scratch array sized for the worst case where every child matches; it is trimmed to
            // the match count below.
            Property children[] = new Property[this.m_children.length];
            int n = 0;
            for (int i = 0; i < this.m_children.length; i++) {
                // Unlike getFirstChildWithName, this checks direct children only and does not
                // search descendants. A child with a null name throws NullPointerException at
                // equals.
                if (this.m_children[i] != null &&
                    this.m_children[i].getName().equals(name)) {
                    children[n++] = this.m_children[i];
                }
            }
            if (n > 0) {
                Property retChildren[] = new Property[n];
                System.arraycopy(children, 0, retChildren, 0, n);
                return retChildren;
            } else {
                // No matches gives null, not an empty array, so callers must test for null either
                // way.
                return null;
            }
        }
    }

    /**
     * Checks to see if a <code>Property</code> has children with a specified name.
     *
     * @param   name        the name to search for
     * @return  true if a <code>Property</code> has children with a specified name
     */
    public boolean hasChildWithName(String name) {
        return getFirstChildWithName(name) != null;
    }

    /**
     * Returns first Property child with the specified name.  In the event the
     * specified name could not be found among the direct children it will
     * recursively search the children's descendants.
     *
     * @param   name        the name to search for
     * @return  the first Property child with a specified name
     */
    public Property getFirstChildWithName(String name) {
        Property found = null;
        if (this.m_children != null) {
            for (int i = 0; i < this.m_children.length; i++) {
                if (this.m_children[i] != null) {
                    // Determine if child has matching name
                    if (this.m_children[i].getName().equals(name)) {
                        found = this.m_children[i];
                    // Fallback comparison on copies of both names
                    } else if (name != null && name.length() == this.m_children[i].getName().length() && new String(this.m_children[i].getName()).equals(new String(name))) {
                        found = this.m_children[i];
                    }
                    // Search for value in child if not found above
                    if (found == null) {
                        // The search is depth-first in array order: the whole subtree of one child
                        // is searched before the next sibling is checked. A deep match under an
                        // earlier child wins over a direct match on a later child.
                        found = this.m_children[i].getFirstChildWithName(name);
                    }
                }
                if (found != null) {
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Returns the String representing the value of a <code>Property</code>.
     *
     * @return  the String representing the value of a <code>Property</code>
     */
    public String getValueString() {
        // For a null or empty value this prints "null ..."; for several values it prints the first
        // value followed by " ...".
        return (this.getValue() + (isSingleValue() ? "" : " ..."));
    }

    /**
     * Gets the string representation of the <code>Property</code>, with
     * children indented according to the specified nesting level.
     *
     * @param level the nesting level
     * @return the string representation of the value with a specified indentation
     */
    public String toString(int level) {
        // Example: a property named "A" with value "x" and no children prints "[ Property : A, x,
        // no children ]".
        StringBuffer sb = new StringBuffer("[ Property : " + getName() + ", " + getValueString() + ", ");
        if (this.m_children != null && this.m_children.length > 0) {
            sb.append(((this.m_children.length == 1) ? "child:" : "children:"));
            // Each nesting level adds two spaces of indent; children at level 0 get 2 spaces and
            // grandchildren get 4.
            StringBuffer buf = new StringBuffer(2*(level+1));
            for (int i = 0; i < level+1; i++) {
                buf.append("  ");
            }
            String indent = buf.toString();
            // The null test repeats the one above; the children array cannot change between the
            // two checks.
            for (int i = 0; this.m_children != null && i < this.m_children.length; i++) {
                Property child = this.m_children[i];
                sb.append("\n" + indent + "[" + i + "]= " + ((child != null) ? child.toString(level+1) : "null"));
            }
        } else {
            sb.append("no children");
        }
        sb.append(" ]");
        return sb.toString();
    }

    /**
     * Gets the string representation of the <code>Property</code>,
     * which includes the values of data members.
     *
     * @return the string representation of the value
     */
    public String toString() {
        // Top-level output starts at level 0, so its direct children are indented by two spaces.
        return this.toString(0);
    }
}
