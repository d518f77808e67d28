/*
 * Stores a value holding a line break with putValue, saves it to memory and loads it into a new
 * SectionPropertiesFile, which must give back the same two lines.
 */
package com.melsanor.jvueserver.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class SectionPropertiesFileTest {

    @Test
    public void valueWithLineBreaksSurvivesSaveAndLoad() throws Exception {
        SectionPropertiesFile file = new SectionPropertiesFile();
        file.putValue("Notes", "Text", "first line\nsecond line");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        file.save(out, null);

        SectionPropertiesFile loaded = new SectionPropertiesFile();
        loaded.load(new ByteArrayInputStream(out.toByteArray()));
        // Section and key are asked for in lower case, so lookups must ignore case.
        assertEquals("first line\nsecond line", loaded.getValue("notes", "text"));
    }
}
