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

/**
 * Keeps every loaded line in file order and indexes section and key lines by section, then by key,
 * so a save can reproduce the original layout and append new entries.
 */
public class SectionPropertiesFile implements Serializable
{
    static final long serialVersionUID = -2888274518293481951L;
    /**
     * Maps section to a LinkedHashMap from key to LineInfo; keys are CaselessString when
     * case-insensitive, so every lookup has to wrap names the same way.
     */
    private final Map m_entryToLine;
    private final List m_lines;
    private final boolean m_caseSensitive;
    // Sections that are left out of the saved output when filtering is requested
    private static final String reservedSections[] = {
        "JAVA", "Runtime", "OS", "HELP", "OEM"
    };

    public SectionPropertiesFile(boolean flag)
    {
        m_caseSensitive = flag;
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
        // The first load parses and keeps raw lines; later loads only merge values through
        // putValue, so their comments and layout are dropped.
        if (m_lines.isEmpty())
            parseLines(bufferedreader);
        else
            mergeLines(bufferedreader);
    }

    public synchronized void save(OutputStream outputstream, String s)
    {
        save(new OutputStreamWriter(outputstream), s);
    }

    public synchronized void save(OutputStreamWriter outputstreamwriter, String s)
    {
        save(outputstreamwriter, s, true);
    }

    /**
     * Writes the header, then the loaded lines in order with each section's new entries after it,
     * then sections never seen in the file. When the flag is true, reserved sections are left out.
     */
    public synchronized void save(Writer writer, String s, boolean flag)
    {
        PrintWriter printwriter = new PrintWriter(writer);
        writeHeader(printwriter, s);
        HashSet hashset = new HashSet();
        writeSections(printwriter, hashset, flag);
        writeRemainingSections(printwriter, hashset, flag);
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

    public synchronized String getValue(String s, String s1)
    {
        return getValue(s, s1, null);
    }

    /**
     * Returns the default when the entry is absent or marked removed; an entry set to an empty
     * value still returns the empty string.
     */
    public synchronized String getValue(String s, String s1, String s2)
    {
        Object obj = s;
        Object obj1 = s1;
        if (!m_caseSensitive)
        {
            obj = new CaselessString(s);
            obj1 = new CaselessString(s1);
        }
        LineInfo lineinfo = findLine(obj, obj1);
        if (lineinfo == null || lineinfo.isRemoved())
            return s2;
        else
            return lineinfo.getValue();
    }

    public synchronized Iterator getKeys(String s)
    {
        Object obj = s;
        if (!m_caseSensitive)
            obj = new CaselessString(s);
        HashSet hashset = new HashSet();
        Map map = (Map)m_entryToLine.get(obj);
        if (map != null)
        {
            for (Iterator iterator = map.values().iterator(); iterator.hasNext();)
            {
                LineInfo lineinfo = (LineInfo)iterator.next();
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
            Object obj;
            for (Iterator iterator = set.iterator(); iterator.hasNext(); hashset.add(obj.toString()))
                obj = iterator.next();

        }
        return hashset.iterator();
    }

    /**
     * Returns false if any argument is null. An existing entry, even a removed one, is revived
     * with the trimmed value. A new entry is created only for a non-empty value.
     */
    public synchronized boolean putValue(String s, String s1, String s2)
    {
        if (s == null || s1 == null || s2 == null)
            return false;
        s2 = s2.trim();
        Object obj = s;
        Object obj1 = s1;
        if (!m_caseSensitive)
        {
            obj = new CaselessString(s);
            obj1 = new CaselessString(s1);
        }
        LineInfo lineinfo = findLine(obj, obj1);
        if (lineinfo != null)
        {
            lineinfo.setValue(s2);
            lineinfo.setRemoved(false);
            return true;
        }
        if (!s2.equals(""))
        {
            lineinfo = new LineInfo(s, s1, s2);
            return putLine(obj, obj1, lineinfo);
        } else
        {
            return false;
        }
    }

    /**
     * Only flags the line as removed so it can be revived in place; returns false when it is
     * absent or already removed.
     */
    public synchronized boolean removeValue(String s, String s1)
    {
        Object obj = s;
        Object obj1 = s1;
        if (!m_caseSensitive)
        {
            obj = new CaselessString(s);
            obj1 = new CaselessString(s1);
        }
        LineInfo lineinfo = findLine(obj, obj1);
        if (lineinfo != null)
            return lineinfo.setRemoved(true);
        else
            return false;
    }

    public synchronized boolean containsSection(String s)
    {
        Object obj = s;
        if (!m_caseSensitive)
            obj = new CaselessString(s);
        return m_entryToLine.containsKey(obj) ? true : false;
    }

    /**
     * Keys are matched by case-insensitive prefix; the results are values, so two keys with the
     * same value give one entry.
     */
    public final synchronized Iterator getEntries(String s, String s1)
    {
        Iterator iterator = getKeys(s);
        HashSet hashset = new HashSet();
        while (iterator.hasNext()) 
        {
            Object obj = iterator.next();
            String s2 = obj.toString();
            if (s2 != null && s2.toUpperCase().startsWith(s1.toUpperCase()))
                hashset.add(getValue(s, s2, null));
        }
        return hashset.iterator();
    }

    /**
     * A repeated key updates the first occurrence's value and flags the later line as an error, so
     * a save writes only the first line, now holding the last value.
     */
    private void parseLines(BufferedReader bufferedreader)
        throws IOException
    {
        Object obj = null;
        String s = null;
        int i = 0;
        String s1;
        while ((s1 = bufferedreader.readLine()) != null) 
        {
            LineInfo lineinfo = new LineInfo(s1, s);
            m_lines.add(lineinfo);
            if (lineinfo.isKeyValue())
            {
                LineInfo lineinfo1 = findLine(lineinfo.getSection(), lineinfo.getKey());
                if (lineinfo1 == null)
                    addEntry(lineinfo);
                else
                {
                    lineinfo1.setValue(lineinfo.getValue());
                    lineinfo.setHasError(true);
                }
            }
            // Key lines also carry a section, but only section headers have a null value, so this
            // branch runs only for "[...]" lines.
            if (lineinfo.isSection())
            {
                addEntry(lineinfo);
                s = lineinfo.getSection();
            }
            i++;
        }
    }

    private void mergeLines(BufferedReader bufferedreader)
        throws IOException
    {
        Object obj = null;
        String s = null;
        String s1;
        while ((s1 = bufferedreader.readLine()) != null) 
        {
            LineInfo lineinfo = new LineInfo(s1, s);
            if (lineinfo.isKeyValue())
                putValue(lineinfo.getSection(), lineinfo.getKey(), lineinfo.getValue());
            if (lineinfo.isSection())
                s = lineinfo.getSection();
        }
    }

    private void writeHeader(PrintWriter printwriter, String s)
    {
        if (s == null || s.equals(""))
            return;
        LineInfo obj = null;
        if (m_lines.size() > 0)
            obj = (LineInfo)m_lines.get(0);
        // Only the first line of the header is written, and it is skipped when the file already
        // starts with that exact comment, so repeated saves do not stack headers.
        String s1 = s.split("\n")[0];
        if (obj == null || !obj.getLineContent().equals("#" + s1))
            printwriter.println("#" + s1);
    }

    private void writeSections(PrintWriter printwriter, Set set, boolean flag)
    {
        Object obj = null;
        for (int i = 0; i < m_lines.size(); i++)
        {
            LineInfo lineinfo = (LineInfo)m_lines.get(i);
            if (lineinfo.isSection())
            {
                // A section's new entries are flushed when the next header is reached, so they
                // land at the end of their own section; a name seen before is not flushed twice.
                if (obj != null && !set.contains(obj))
                {
                    set.add(obj);
                    writeSection(printwriter, obj, flag);
                }
                obj = lineinfo.getSection();
                if (!m_caseSensitive)
                    obj = new CaselessString((String)obj);
            }
            writeLine(printwriter, lineinfo, flag);
        }

        // Flushes the last section; if the file has no headers this looks up a null section, which
        // has no map and writes nothing.
        if (!set.contains(obj))
        {
            set.add(obj);
            writeSection(printwriter, obj, flag);
        }
    }

    // Writes the entries of a section that were added after loading
    private void writeSection(PrintWriter printwriter, Object obj, boolean flag)
    {
        Map map = (Map)m_entryToLine.get(obj);
        if (map != null)
        {
            for (Iterator iterator = map.values().iterator(); iterator.hasNext();)
            {
                LineInfo lineinfo = (LineInfo)iterator.next();
                // Lines read from the file were already written in order; only entries created by
                // putValue lack line content.
                if (!lineinfo.hasLineContent())
                    writeLine(printwriter, lineinfo, flag);
            }

        }
    }

    private void writeRemainingSections(PrintWriter printwriter, Set set, boolean flag)
    {
        java.util.Map.Entry entry;
        for (Iterator iterator = m_entryToLine.entrySet().iterator(); iterator.hasNext();)
        {
            entry = (java.util.Map.Entry)iterator.next();
            Object obj = entry.getKey();
            if (set.contains(obj))
                continue;
            if (isReservedSection(obj, flag))
                continue;
            boolean flag1 = false;
            // A header is printed only once a live entry is found, so sections holding only
            // removed entries leave no trace.
            for (Iterator iterator1 = ((Map)entry.getValue()).values().iterator(); iterator1.hasNext();)
            {
                LineInfo lineinfo = (LineInfo)iterator1.next();
                if (lineinfo.isRemoved())
                    continue;
                if (!flag1)
                {
                    printwriter.println('[' + obj.toString() + "]");
                    flag1 = true;
                }
                printwriter.println(lineinfo.toString());
            }

        }

    }

    private void writeLine(PrintWriter printwriter, LineInfo lineinfo, boolean flag)
    {
        if (!lineinfo.hasError() && !lineinfo.isRemoved() && !isReservedSection(lineinfo.getSection(), flag))
            printwriter.println(lineinfo.toString());
    }

    private boolean isReservedSection(Object obj, boolean flag)
    {
        // In case-insensitive mode the section is a CaselessString or a plain String, and it is
        // compared with equals against the reserved names.
        if (obj == null || !flag)
            return false;
        for (int i = 0; i < reservedSections.length; i++)
            if (obj.equals(reservedSections[i]))
                return true;

        return false;
    }

    private LineInfo findLine(Object obj, Object obj1)
    {
        Map map = (Map)m_entryToLine.get(obj);
        LineInfo lineinfo = null;
        if (map != null)
        {
            lineinfo = (LineInfo)map.get(obj1);
            if (lineinfo != null)
                return lineinfo;
        }
        return null;
    }

    private boolean addEntry(LineInfo lineinfo)
    {
        Object obj = lineinfo.getSection();
        Object obj1 = lineinfo.getKey();
        if (!m_caseSensitive)
        {
            obj = new CaselessString((String)obj);
            if (obj1 != null)
                obj1 = new CaselessString((String)obj1);
        }
        return putLine(obj, obj1, lineinfo);
    }

    /**
     * Always returns true. A null key only registers the section, so a header with no entries
     * still appears in containsSection and getSections.
     */
    private boolean putLine(Object obj, Object obj1, LineInfo lineinfo)
    {
        Map map = (Map)m_entryToLine.get(obj);
        if (map == null)
        {
            map = new LinkedHashMap();
            m_entryToLine.put(obj, map);
        }
        if (obj1 != null)
            map.put(obj1, lineinfo);
        return true;
    }

    private static class LineInfo
        implements Serializable
    {

        private String m_lineContent;
        private boolean m_isComment;
        private String m_section;
        private String m_key;
        private String m_value;
        private boolean m_isRemoved;
        private boolean m_hasError;

        LineInfo(String s, String s1, String s2)
        {
            m_lineContent = null;
            m_isComment = false;
            m_section = null;
            m_key = null;
            m_value = null;
            m_isRemoved = false;
            m_hasError = false;
            m_section = s.trim();
            m_key = s1.trim();
            m_value = s2.trim();
        }

        /**
         * Parses one raw line. Blank lines and lines starting with '!', '#' or ';' are comments.
         * "[name" without ']' takes the rest of the line as the name. Key lines need a current
         * section and an '=' after the first character, otherwise they are errors.
         */
        LineInfo(String s, String s1)
        {
            m_lineContent = null;
            m_isComment = false;
            m_section = null;
            m_key = null;
            m_value = null;
            m_isRemoved = false;
            m_hasError = false;
            m_lineContent = s;
            String s2 = s.trim();
            if (s2.length() == 0)
            {
                m_isComment = true;
                return;
            }
            switch (s2.charAt(0))
            {
            case 33: // '!'
            case 35: // '#'
            case 59: // ';'
                m_isComment = true;
                break;

            case 91: // '['
                int i = s2.lastIndexOf(']');
                if (i < 0)
                    i = s2.length();
                m_section = s2.substring(1, i).trim();
                break;

            default:
                int j = s2.indexOf('=');
                m_section = s1;
                if (s1 != null)
                {
                    if (j > 0)
                        m_key = s2.substring(0, j).trim();
                    else
                    {
                        m_section = null;
                        m_hasError = true;
                    }
                    // indexOf never returns the length, so this branch never runs; "a=" yields ""
                    // through substring, and a line with no '=' yields the whole text from index
                    // 0.
                    if (j == s2.length())
                        m_value = "";
                    else
                        m_value = s2.substring(j + 1).trim();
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

        void setValue(String s)
        {
            m_value = s;
        }

        void setHasError(boolean flag)
        {
            m_hasError = flag;
        }

        boolean setRemoved(boolean flag)
        {
            if (m_isRemoved == flag)
            {
                return false;
            } else
            {
                m_isRemoved = flag;
                return true;
            }
        }

        public String toString()
        {
            // Comments, headers and error lines are written back verbatim; key lines are rebuilt,
            // with any newline in the key or value dropped so one entry stays on one line.
            if (!isKeyValue())
                return m_lineContent;
            if (!m_isRemoved)
                return stripNewlines(m_key + "=" + m_value);
            else
                return null;
        }

        private String stripNewlines(String s)
        {
            if (s == null)
                return null;
            StringBuffer stringbuffer = new StringBuffer();
            int j = 0;
            while (j < s.length()) 
            {
                char c = s.charAt(j++);
                if (c != '\n')
                    stringbuffer.append(c);
            }
            return stringbuffer.toString();
        }
    }

}
