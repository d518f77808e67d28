/*
 * Holds the settings and lookup tables for browsing remote files: load flags, root display names,
 * the root RemoteFile array, and icon and type-description lists indexed by ID. getFile walks the
 * tree from the first root by matching path prefixes against each level's children. merge appends
 * another instance's lists after this one's. The start IDs track the list lengths, so they give
 * the next free ID.
 */
package com.melsanor.core;

import java.io.Serializable;

/**
 * Class for keeping remote files related information
 */
public class RemoteFileData implements Serializable {

    static final long serialVersionUID = 5253405905114545519L;

    private boolean m_rootLoaded;
    private boolean m_loadContents;
    private boolean m_loadIcons;
    private boolean m_loadAttributes;

    private String[] m_rootDisplayNames;
    private RemoteFile[] m_files;

    private Object[] m_icons;
    /**
     * Equals the icon count after setIcons (for example 5 icons give 5), or 0 when the icons are
     * null; copySettings copies it as stored.
     */
    private int m_iconsStartID;

    private String[] m_typeDescriptions;
    /**
     * Kept like m_iconsStartID, but setTypesStartID can also set it directly.
     */
    private int m_typesStartID;

    public RemoteFileData() {

        m_rootLoaded = false;
        m_loadContents = true;
        m_loadIcons = true;
        m_loadAttributes = false;

        m_rootDisplayNames = null;
        m_files = null; // RemoteFile object for file system roots

        m_icons = null;
        m_iconsStartID = 0;

        m_typeDescriptions = null;
        m_typesStartID = 0;
    }

    /**
     * Arrays are assigned by reference, so this object and data share the same root, icon and type
     * arrays. The start IDs come from copySettings and are not recomputed from the arrays.
     */
    public RemoteFileData(RemoteFileData data) {
        copySettings(data);

        m_rootDisplayNames = data.getRootDisplayNames();
        m_files = data.getRemoteFiles();

        m_icons = data.getIcons();
        m_typeDescriptions = data.getTypeDescriptions();
    }

    public void copySettings(RemoteFileData data) {
        m_rootLoaded = data.isRootLoaded();
        m_loadContents = data.isLoadContents();
        m_loadIcons = data.isLoadIcons();
        m_loadAttributes = data.isLoadAttributes();

        m_iconsStartID = data.getIconsStartID();
        m_typesStartID = data.getTypesStartID();
    }

    public boolean isRootLoaded() {
        return m_rootLoaded;
    }

    public void setRootLoaded(boolean rootLoaded) {
        m_rootLoaded = rootLoaded;
    }

    public boolean isLoadContents() {
        return m_loadContents;
    }

    public void setLoadContents(boolean loadContents) {
        m_loadContents = loadContents;
    }

    public boolean isLoadIcons() {
        return m_loadIcons;
    }

    public void setLoadIcons(boolean loadIcons) {
        m_loadIcons = loadIcons;
    }

    public boolean isLoadAttributes() {
        return m_loadAttributes;
    }

    public void setLoadAttributes(boolean loadAttributes) {
        m_loadAttributes = loadAttributes;
    }

    public String[] getRootDisplayNames() {
        return m_rootDisplayNames;
    }

    public void setRootDisplayNames(String[] rootDisplayNames) {
        m_rootDisplayNames = rootDisplayNames;
    }

    public RemoteFile[] getRemoteFiles() {
        return m_files;
    }

    public void setRemoteFiles(RemoteFile[] files) {
        m_files = files;
    }

    public Object[] getIcons() {
        return m_icons;
    }

    public void setIcons(Object[] icons) {
        m_icons = icons;
        // Reset first so that null icons leave the start ID at 0 rather than keeping the old
        // count.
        m_iconsStartID = 0;
        if (icons != null) m_iconsStartID = icons.length;
    }

    public int getIconsStartID() {
        return m_iconsStartID;
    }

    public String[] getTypeDescriptions() {
        return m_typeDescriptions;
    }

    public void setTypeDescriptions(String[] descriptions) {
        m_typeDescriptions = descriptions;
        m_typesStartID = 0;
        if (descriptions != null) m_typesStartID = descriptions.length;
    }

    public int getTypesStartID() {
        return m_typesStartID;
    }

    /**
     * A later setTypeDescriptions or merge overwrites this value with the list length.
     */
    public void setTypesStartID(int startID) {
        m_typesStartID = startID;
    }

    /**
     * Returns RemoteFile object represented by passed path
     * if it is member of the contents tree only.
     */
    public RemoteFile getFile(String path) {
        RemoteFile[] files = m_files;
        if (files != null && files.length > 0) {
            RemoteFile file = files[0];
            String sub = "server://";
            int slashIndex;
            // Walk down the tree one path segment at a time
            do {
                slashIndex = path.indexOf('/', sub.length() + 1);
                if (slashIndex >= 0) {
                    sub = path.substring(0, slashIndex);
                } else {
                    sub = path;
                }
                file = file.getChild(sub);
            } while (slashIndex >= 0 && file != null);
            return file;
        }
        return null;
    }

    public Object getIcon(int id) {
        Object[] icons = getIcons();
        // Negative IDs, such as the -1 used for undefined, and IDs past the end give null instead
        // of an exception.
        if (icons != null && id >= 0 && id < icons.length) {
            return icons[id];
        }
        return null;
    }

    public String getTypeDescription(int id) {
        String[] types = getTypeDescriptions();
        if (types != null && id >= 0 && id < types.length) {
            return types[id];
        }
        return null;
    }

    /**
     * Appends other's icons and type descriptions to its own lists.
     */
    public void merge(RemoteFileData other) {
        // merge types
        String[] otherTypes = other.getTypeDescriptions();
        // The other's entries go after the current ones, so the other's ID i becomes curSize + i.
        // For example, 4 current and 2 other types put the other's 0 at ID 4 and set the start ID
        // to 6. A null or empty other list changes nothing, including the start ID.
        if (otherTypes != null && otherTypes.length > 0) {
            int otherSize = otherTypes.length;
            String[] curTypes = getTypeDescriptions();
            int curSize = (curTypes != null) ? curTypes.length : 0;
            String[] bothTypes = new String[otherSize + curSize];
            if (curSize > 0) System.arraycopy(curTypes, 0, bothTypes, 0, curSize);
            System.arraycopy(otherTypes, 0, bothTypes, curSize, otherSize);
            setTypeDescriptions(bothTypes);
        }
        // merge icons (same as above)
        Object[] otherIcons = other.getIcons();
        // Icons are combined the same way, so the other's icon IDs shift up by the current icon
        // count.
        if (otherIcons != null && otherIcons.length > 0) {
            int otherSize = otherIcons.length;
            Object[] curIcons = getIcons();
            int curSize = (curIcons != null) ? curIcons.length : 0;
            Object[] bothIcons = new Object[otherSize + curSize];
            if (curSize > 0) System.arraycopy(curIcons, 0, bothIcons, 0, curSize);
            System.arraycopy(otherIcons, 0, bothIcons, curSize, otherSize);
            setIcons(bothIcons);
        }
    }
}
