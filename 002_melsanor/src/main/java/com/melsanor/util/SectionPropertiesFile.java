/*
 * Reads and writes INI-style text of [section] headers, key=value lines and comments, and keeps
 * the lines of the first load so a save writes them back in order. The first load stores every
 * line in m_lines and indexes headers and key lines in m_entryToLine by section, then key; later
 * loads only merge values through putValue. Setting and removing values change the indexed
 * LineInfo objects in place. Entries with no source line are written after the last loaded line of
 * their section, or under a new header at the end. Without case sensitivity, sections and keys are
 * stored and looked up as CaselessString.
 */
package com.melsanor.util;

import com.melsanor.jvueserver.util.CaselessString;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SectionPropertiesFile implements Serializable
{
    static final long serialVersionUID = -2888274518293481951L;
    /**
     * Maps each section to a LinkedHashMap of key to LineInfo; a header alone creates a section
     * with no keys. Insertion order sets the order of added entries and new sections on save.
     */
    private final Map m_entryToLine;
    /**
     * Holds every line of the first load in file order, including comments, blank lines and
     * malformed lines; later loads and putValue never add to it.
     */
    private final List m_lines;
    private final boolean m_caseSensitive;
    // Sections that are left out of the saved output when filtering is requested
    private static final String reservedSections[] = {
        "JAVA", "Runtime", "OS", "HELP", "OEM"
    };

    public SectionPropertiesFile(boolean caseSensitive)
    {
        m_caseSensitive = caseSensitive;
        m_entryToLine = new LinkedHashMap();
        m_lines = new ArrayList();
    }

    public SectionPropertiesFile()
    {
        this(false);
    }

    public void load(InputStream inputstream)
        throws IOException
    {
        load(new InputStreamReader(inputstream));
    }

    public synchronized void load(Reader reader)
        throws IOException
    {
        BufferedReader bufferedreader = new BufferedReader(reader);
        // Only a load into an empty instance, such as a new one or one after clear(), keeps the
        // text's lines. Any later load merges values only, so its comments and layout are dropped.
        if (m_lines.isEmpty())
            parseLines(bufferedreader);
        else
            mergeLines(bufferedreader);
    }

    public synchronized void save(OutputStream outputstream, String header)
    {
        save(new OutputStreamWriter(outputstream), header);
    }

    public synchronized void save(OutputStreamWriter outputstreamwriter, String header)
    {
        save(outputstreamwriter, header, true);
    }

    /**
     * Writes the header, then the loaded lines in order with each section's new entries after it,
     * then sections never seen in the file. When skipReserved is true, reserved sections are left
     * out.
     */
    public synchronized void save(Writer writer, String header, boolean skipReserved)
    {
        PrintWriter printwriter = new PrintWriter(writer);
        writeHeader(printwriter, header);
        // Collects the sections whose added entries writeSections already wrote, so
        // writeRemainingSections skips them.
        HashSet hashset = new HashSet();
        writeSections(printwriter, hashset, skipReserved);
        writeRemainingSections(printwriter, hashset, skipReserved);
        printwriter.flush();
    }

    public synchronized void clear()
    {
        m_entryToLine.clear();
        m_lines.clear();
    }

    public synchronized boolean isCaseSensitive()
    {
        return m_caseSensitive;
    }

    public synchronized String getValue(String section, String key)
    {
        return getValue(section, key, null);
    }

    public synchronized String getValue(String section, String key, String defaultValue)
    {
        Object sectionLookup = section;
        Object keyLookup = key;
        // Wraps the names the same way addEntry and putValue do when storing, so lookup keys match
        // stored ones.
        if (!m_caseSensitive)
        {
            sectionLookup = new CaselessString(section);
            keyLookup = new CaselessString(key);
        }
        LineInfo lineinfo = findLine(sectionLookup, keyLookup);
        // Removed entries stay in the map, so they must be treated as absent here.
        if (lineinfo == null || lineinfo.isRemoved())
            return defaultValue;
        else
            return lineinfo.getValue();
    }

    public synchronized Iterator getKeys(String section)
    {
        Object sectionLookup = section;
        if (!m_caseSensitive)
            sectionLookup = new CaselessString(section);
        HashSet hashset = new HashSet();
        Map map = (Map)m_entryToLine.get(sectionLookup);
        if (map != null)
        {
            for (Iterator iterator = map.values().iterator(); iterator.hasNext();)
            {
                LineInfo lineinfo = (LineInfo)iterator.next();
                // Keys come back as held in LineInfo, trimmed and unwrapped, in no set order.
                if (!lineinfo.isRemoved())
                    hashset.add(lineinfo.getKey());
            }

        }
        return hashset.iterator();
    }

    public synchronized Iterator getSections()
    {
        HashSet hashset = new HashSet();
        Set set = m_entryToLine.keySet();
        if (set != null)
        {
            Object section;
            // Includes header-only sections and sections whose entries are all removed; names are
            // the map keys' toString, and their order is lost.
            for (Iterator iterator = set.iterator(); iterator.hasNext(); hashset.add(section.toString()))
                section = iterator.next();

        }
        return hashset.iterator();
    }

    public synchronized boolean putValue(String section, String key, String value)
    {
        if (section == null || key == null || value == null)
            return false;
        value = value.trim();
        Object sectionLookup = section;
        Object keyLookup = key;
        if (!m_caseSensitive)
        {
            sectionLookup = new CaselessString(section);
            keyLookup = new CaselessString(key);
        }
        LineInfo lineinfo = findLine(sectionLookup, keyLookup);
        // An existing line, even a removed one, is revived in place, so it keeps its spot in the
        // file and saves as key=value.
        if (lineinfo != null)
        {
            lineinfo.setValue(value);
            lineinfo.setRemoved(false);
            return true;
        }
        // An empty value stores nothing for a new key and returns false, though it does blank an
        // existing one.
        if (!value.equals(""))
        {
            lineinfo = new LineInfo(section, key, value);
            return putLine(sectionLookup, keyLookup, lineinfo);
        } else
        {
            return false;
        }
    }

    public synchronized boolean removeValue(String section, String key)
    {
        Object sectionLookup = section;
        Object keyLookup = key;
        if (!m_caseSensitive)
        {
            sectionLookup = new CaselessString(section);
            keyLookup = new CaselessString(key);
        }
        LineInfo lineinfo = findLine(sectionLookup, keyLookup);
        // setRemoved reports whether the flag changed, so removing a key twice returns false the
        // second time. The entry stays so putValue can revive it.
        if (lineinfo != null)
            return lineinfo.setRemoved(true);
        else
            return false;
    }

    public synchronized boolean containsSection(String section)
    {
        Object sectionLookup = section;
        if (!m_caseSensitive)
            sectionLookup = new CaselessString(section);
        // True even if the section has only a header or only removed entries.
        return m_entryToLine.containsKey(sectionLookup) ? true : false;
    }

    public final synchronized Iterator getEntries(String section, String keyPrefix)
    {
        Iterator iterator = getKeys(section);
        HashSet hashset = new HashSet();
        while (iterator.hasNext()) 
        {
            String key = iterator.next().toString();
            // Matches the prefix ignoring case and collects values, not keys: with keys "Path1"
            // and "path2" and prefix "PATH", both values are returned, and only once if they are
            // equal.
            if (key != null && key.toUpperCase().startsWith(keyPrefix.toUpperCase()))
                hashset.add(getValue(section, key, null));
        }
        return hashset.iterator();
    }

    private void parseLines(BufferedReader bufferedreader)
        throws IOException
    {
        String currentSection = null;
        String line;
        while ((line = bufferedreader.readLine()) != null) 
        {
            LineInfo lineinfo = new LineInfo(line, currentSection);
            m_lines.add(lineinfo);
            if (lineinfo.isKeyValue())
            {
                // If findLine returns an earlier line for the same section and key, that first
                // line takes the later value and this one is flagged as an error. So "k=1" then
                // "k=2" saves as "k=2" in the first line's place, and the second line is dropped.
                LineInfo firstLine = findLine(lineinfo.getSection(), lineinfo.getKey());
                if (firstLine == null)
                    addEntry(lineinfo);
                else
                {
                    firstLine.setValue(lineinfo.getValue());
                    lineinfo.setHasError(true);
                }
            }
            if (lineinfo.isSection())
            {
                // Headers are indexed with a null key, which only creates the section's map;
                // currentSection then tags the key lines that follow.
                addEntry(lineinfo);
                currentSection = lineinfo.getSection();
            }
        }
    }

    private void mergeLines(BufferedReader bufferedreader)
        throws IOException
    {
        String currentSection = null;
        String line;
        while ((line = bufferedreader.readLine()) != null) 
        {
            // Lines are parsed only to track the current section and read key and value; nothing
            // is added to m_lines, so merged new keys become added entries.
            LineInfo lineinfo = new LineInfo(line, currentSection);
            if (lineinfo.isKeyValue())
                putValue(lineinfo.getSection(), lineinfo.getKey(), lineinfo.getValue());
            if (lineinfo.isSection())
                currentSection = lineinfo.getSection();
        }
    }

    private void writeHeader(PrintWriter printwriter, String header)
    {
        if (header == null || header.equals(""))
            return;
        LineInfo firstLine = null;
        if (m_lines.size() > 0)
            firstLine = (LineInfo)m_lines.get(0);
        String headerLine = header.split("\n")[0];
        // Only the header's first line is written as a comment. It is skipped when the loaded text
        // already starts with that same comment, so repeated load and save cycles do not stack
        // headers.
        if (firstLine == null || !firstLine.getLineContent().equals("#" + headerLine))
            printwriter.println("#" + headerLine);
    }

    private void writeSections(PrintWriter printwriter, Set writtenSections, boolean skipReserved)
    {
        Object section = null;
        for (int i = 0; i < m_lines.size(); i++)
        {
            LineInfo lineinfo = (LineInfo)m_lines.get(i);
            if (lineinfo.isSection())
            {
                // The previous section's added entries are flushed when the next header starts, so
                // they land just before it; writtenSections keeps a repeated header from writing
                // them twice.
                if (section != null && !writtenSections.contains(section))
                {
                    writtenSections.add(section);
                    writeSection(printwriter, section, skipReserved);
                }
                section = lineinfo.getSection();
                if (!m_caseSensitive)
                    section = new CaselessString((String)section);
            }
            writeLine(printwriter, lineinfo, skipReserved);
        }

        // Flushes the added entries of the last section read.
        if (!writtenSections.contains(section))
        {
            writtenSections.add(section);
            writeSection(printwriter, section, skipReserved);
        }
    }

    // Writes the entries of a section that were added after loading
    private void writeSection(PrintWriter printwriter, Object section, boolean skipReserved)
    {
        Map map = (Map)m_entryToLine.get(section);
        if (map != null)
        {
            for (Iterator iterator = map.values().iterator(); iterator.hasNext();)
            {
                LineInfo lineinfo = (LineInfo)iterator.next();
                // Loaded entries were already written in place by writeLine; only entries from
                // putValue lack line content.
                if (!lineinfo.hasLineContent())
                    writeLine(printwriter, lineinfo, skipReserved);
            }

        }
    }

    private void writeRemainingSections(PrintWriter printwriter, Set writtenSections, boolean skipReserved)
    {
        java.util.Map.Entry entry;
        for (Iterator iterator = m_entryToLine.entrySet().iterator(); iterator.hasNext();)
        {
            entry = (java.util.Map.Entry)iterator.next();
            Object section = entry.getKey();
            // What is left are sections that exist only through putValue, or all sections when
            // nothing was loaded.
            if (writtenSections.contains(section))
                continue;
            if (isReservedSection(section, skipReserved))
                continue;
            boolean headerWritten = false;
            for (Iterator iterator1 = ((Map)entry.getValue()).values().iterator(); iterator1.hasNext();)
            {
                LineInfo lineinfo = (LineInfo)iterator1.next();
                if (lineinfo.isRemoved())
                    continue;
                // The header is written only once a live entry is found, so a section whose
                // entries are all removed leaves no trace.
                if (!headerWritten)
                {
                    printwriter.println('[' + section.toString() + "]");
                    headerWritten = true;
                }
                printwriter.println(lineinfo.toString());
            }

        }

    }

    private void writeLine(PrintWriter printwriter, LineInfo lineinfo, boolean skipReserved)
    {
        // Drops lines flagged as errors, such as duplicate keys, lines without a key before '=' or
        // key lines before any header. It also drops removed lines and lines of reserved sections.
        // Comments and blank lines carry no section, so the reserved check never drops them.
        if (!lineinfo.hasError() && !lineinfo.isRemoved() && !isReservedSection(lineinfo.getSection(), skipReserved))
            printwriter.println(lineinfo.toString());
    }

    private boolean isReservedSection(Object section, boolean skipReserved)
    {
        if (section == null || !skipReserved)
            return false;
        for (int i = 0; i < reservedSections.length; i++)
            if (section.equals(reservedSections[i]))
                return true;

        return false;
    }

    private LineInfo findLine(Object section, Object key)
    {
        Map map = (Map)m_entryToLine.get(section);
        LineInfo lineinfo = null;
        if (map != null)
        {
            lineinfo = (LineInfo)map.get(key);
            if (lineinfo != null)
                return lineinfo;
        }
        return null;
    }

    private boolean addEntry(LineInfo lineinfo)
    {
        Object section = lineinfo.getSection();
        Object key = lineinfo.getKey();
        if (!m_caseSensitive)
        {
            section = new CaselessString((String)section);
            if (key != null)
                key = new CaselessString((String)key);
        }
        return putLine(section, key, lineinfo);
    }

    private boolean putLine(Object section, Object key, LineInfo lineinfo)
    {
        Map map = (Map)m_entryToLine.get(section);
        if (map == null)
        {
            map = new LinkedHashMap();
            m_entryToLine.put(section, map);
        }
        // Header lines have a null key and only ensure the map exists; an equal key replaces the
        // stored line.
        if (key != null)
            map.put(key, lineinfo);
        return true;
    }

    /**
     * Holds one loaded line or one entry added by putValue, with its parsed section, key and value
     * and the flags that decide how it is saved.
     */
    private static class LineInfo
        implements Serializable
    {

        /**
         * Raw text of a loaded line; null marks an entry added by putValue, which is how
         * writeSection tells the two apart.
         */
        private String m_lineContent;
        private boolean m_isComment;
        private String m_section;
        private String m_key;
        private String m_value;
        /**
         * Hides an entry without deleting it, so it can be revived in place.
         */
        private boolean m_isRemoved;
        /**
         * Set for lines that are never written back: malformed lines and later duplicates of a
         * key.
         */
        private boolean m_hasError;

        LineInfo(String section, String key, String value)
        {
            m_lineContent = null;
            m_isComment = false;
            m_section = null;
            m_key = null;
            m_value = null;
            m_isRemoved = false;
            m_hasError = false;
            m_section = section.trim();
            m_key = key.trim();
            m_value = value.trim();
        }

        LineInfo(String line, String currentSection)
        {
            m_lineContent = null;
            m_isComment = false;
            m_section = null;
            m_key = null;
            m_value = null;
            m_isRemoved = false;
            m_hasError = false;
            m_lineContent = line;
            String trimmed = line.trim();
            // Blank lines are kept as comments so they are written back unchanged.
            if (trimmed.length() == 0)
            {
                m_isComment = true;
                return;
            }
            switch (trimmed.charAt(0))
            {
            case '!':
            case '#':
            case ';':
                m_isComment = true;
                break;

            case '[':
                // The name runs to the last ']', or to the end if there is none, and is trimmed:
                // "[ Main ] x" gives "Main".
                int end = trimmed.lastIndexOf(']');
                if (end < 0)
                    end = trimmed.length();
                m_section = trimmed.substring(1, end).trim();
                break;

            default:
                // A key line needs a current section and an '=' after at least one character;
                // otherwise it is flagged as an error. " Size = 10 " gives key "Size" and value
                // "10".
                int equalsIndex = trimmed.indexOf('=');
                m_section = currentSection;
                if (currentSection != null)
                {
                    if (equalsIndex > 0)
                        m_key = trimmed.substring(0, equalsIndex).trim();
                    else
                    {
                        m_section = null;
                        m_hasError = true;
                    }
                    if (equalsIndex == trimmed.length())
                        m_value = "";
                    else
                        m_value = trimmed.substring(equalsIndex + 1).trim();
                } else
                {
                    m_value = null;
                    m_section = null;
                    m_hasError = true;
                }
                break;
            }
        }

        boolean isKeyValue()
        {
            return !m_hasError && !m_isComment && m_section != null && m_value != null && !m_isRemoved;
        }

        boolean isSection()
        {
            // Only headers have a section with no value: key lines always get a value, and
            // malformed lines lose their section.
            return m_section != null && m_value == null;
        }

        boolean hasLineContent()
        {
            return m_lineContent != null;
        }

        boolean isRemoved()
        {
            return m_isRemoved;
        }

        boolean hasError()
        {
            return m_hasError;
        }

        String getSection()
        {
            return m_section;
        }

        String getKey()
        {
            return m_key;
        }

        String getValue()
        {
            return m_value;
        }

        String getLineContent()
        {
            return m_lineContent;
        }

        void setValue(String value)
        {
            m_value = value;
        }

        void setHasError(boolean hasError)
        {
            m_hasError = hasError;
        }

        boolean setRemoved(boolean removed)
        {
            if (m_isRemoved == removed)
            {
                return false;
            } else
            {
                m_isRemoved = removed;
                return true;
            }
        }

        public String toString()
        {
            // Headers, comments, malformed lines and removed lines return m_lineContent. Live key
            // lines are rebuilt as key=value, so spacing around '=' is lost and a changed value
            // appears.
            if (!isKeyValue())
                return m_lineContent;
            if (!m_isRemoved)
                return stripNewlines(m_key + "=" + m_value);
            else
                return null;
        }

        private String stripNewlines(String text)
        {
            if (text == null)
                return null;
            StringBuffer stringbuffer = new StringBuffer();
            int j = 0;
            while (j < text.length()) 
            {
                // Only '\n' characters are dropped: "k=a\nb" becomes "k=ab".
                char c = text.charAt(j++);
                if (c != '\n')
                    stringbuffer.append(c);
            }
            return stringbuffer.toString();
        }
    }

}
