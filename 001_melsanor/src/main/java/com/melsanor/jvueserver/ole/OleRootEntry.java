/*
 * Reads directory records from the chain that starts at the root start block, as a data entry with
 * 128-byte elements, so record i is element i. getProperties returns all children of a storage by
 * starting at its directory index and collecting every node reachable through previous and next
 * links. listProperties prints the tree to standard output. Both walks remember the indexes they
 * have visited, so cyclic links still end.
 */
package com.melsanor.jvueserver.ole;

import com.melsanor.io.InvertedDataInputStream;

import java.io.IOException;
import java.util.Vector;

public class OleRootEntry extends OleDataEntry
{

    public OleRootEntry(OleBlockProducer producer, OleBlockSequencer sequencer, int firstBlock) throws IOException
    {
        super(producer, sequencer, firstBlock, 128);
    }

    /**
     * Builds the property for record index and returns it even when read returns false, in which
     * case it keeps its defaults. Callers never get null from here.
     */
    private OleProperty getProperty(int index) throws IOException
    {
        InvertedDataInputStream inStream = getDataElementInputStream(index);
        OleProperty prop = new OleProperty(index);
        if(prop.read(inStream));
        return prop;
    }

    public OleProperty getProperty() throws IOException
    {
        return getProperty(0);
    }

    public OleProperty[] getProperties(OleProperty prop) throws IOException
    {
        // Only a storage that has a directory index has children; any other property gives null.
        if(prop.getDirectoryIndex() != -1 && prop.isStorage())
            return getProperties(prop.getDirectoryIndex());
        else
            return null;
    }

    private OleProperty[] getProperties(int id) throws IOException
    {
        Vector list = new Vector();
        OleProperty prop = getProperty(id);
        list.addElement(prop);
        list = addSiblings(list, prop);
        if(list.size() < 1)
        {
            return null;
        } else
        {
            OleProperty ret[] = new OleProperty[list.size()];
            list.copyInto(ret);
            return ret;
        }
    }

    private static boolean containsIndex(Vector list, int index)
    {
        for(int i = 0; i < list.size(); i++)
            if(((OleProperty)list.elementAt(i)).getPropertyIndex() == index)
                return true;
        return false;
    }

    /**
     * Inserts previous siblings at the front and appends next siblings, recursing from each newly
     * added node. containsIndex skips an index already in the list. Example: start 5 with previous
     * 3 and next 8 gives [3,5,8].
     */
    private Vector addSiblings(Vector list, OleProperty prop) throws IOException
    {
        if(prop.getPreviousPPSIndex() != -1 && !containsIndex(list, prop.getPreviousPPSIndex()))
        {
            OleProperty prev = getProperty(prop.getPreviousPPSIndex());
            if(prev != null)
            {
                list.insertElementAt(prev, 0);
                list = addSiblings(list, prev);
            }
        }
        if(prop.getNextPPSIndex() != -1 && !containsIndex(list, prop.getNextPPSIndex()))
        {
            OleProperty next = getProperty(prop.getNextPPSIndex());
            if(next != null)
            {
                list.addElement(next);
                list = addSiblings(list, next);
            }
        }
        return list;
    }

    public void listProperties() throws IOException
    {
        listProperties(0);
    }

    public void listProperties(int index) throws IOException
    {
        listProperties(index, new Vector());
    }

    private void listProperties(int index, Vector visited) throws IOException
    {
        // visited holds boxed indexes, so a record reached twice through any link is printed only
        // once and the recursion ends.
        Integer key = Integer.valueOf(index);
        if(visited.contains(key))
            return;
        visited.addElement(key);
        OleProperty prop = getProperty(index);
        System.out.println((new StringBuffer()).append("Property[").append(index).append("]=").append(prop).toString());
        if(prop.getPreviousPPSIndex() != -1)
        {
            System.out.println("Previous = ");
            listProperties(prop.getPreviousPPSIndex(), visited);
        }
        if(prop.getNextPPSIndex() != -1)
        {
            System.out.println("Next = ");
            listProperties(prop.getNextPPSIndex(), visited);
        }
        if(prop.getDirectoryIndex() != -1)
        {
            System.out.println("Directory = ");
            listProperties(prop.getDirectoryIndex(), visited);
        }
    }
}
