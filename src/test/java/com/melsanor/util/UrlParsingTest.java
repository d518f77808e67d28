/*
 * Round-trips archive member URLs through UrlParsing: it builds them with addArchiveIndex and
 * reads them back with isArchiveFile, getArchiveBaseFile and getArchiveIndex. It also covers plain
 * and null URLs, nested members and rendition URLs.
 */
package com.melsanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Archive-index URLs: members of an archive are named "archive.archiveindex=N".
 */
public class UrlParsingTest {

    private static final String ZIP = "http://host/docs/set.zip";

    @Test
    public void memberUrlsRoundTrip() {
        // Running to 12 includes two-digit indexes, so parsing must read 10, 11 and 12 whole, not
        // just one digit.
        for (int i = 1; i <= 12; i++) {
            String member = UrlParsing.addArchiveIndex(ZIP, i);
            assertTrue(UrlParsing.isArchiveFile(member));
            assertEquals(ZIP, UrlParsing.getArchiveBaseFile(member));
            assertEquals(i, UrlParsing.getArchiveIndex(member));
        }
    }

    @Test
    public void plainUrlsAreNotArchiveMembers() {
        assertFalse(UrlParsing.isArchiveFile(ZIP));
        assertFalse(UrlParsing.isArchiveFile(null));
        assertEquals(ZIP, UrlParsing.getArchiveBaseFile(ZIP));
        // -1 is the result for a URL that carries no archive index.
        assertEquals(-1, UrlParsing.getArchiveIndex(ZIP));
    }

    @Test
    public void nestedMembersAndRenditionsUseTheLastIndex() {
        // Index 2 is added and then 5. The last one added is the one read, and getArchiveBaseFile
        // strips both levels back to ZIP.
        String nested = UrlParsing.addArchiveIndex(UrlParsing.addArchiveIndex(ZIP, 2), 5);
        assertEquals(5, UrlParsing.getArchiveIndex(nested));
        assertEquals(ZIP, UrlParsing.getArchiveBaseFile(nested));
        // Marking the member URL as a rendition must leave its index 3 readable.
        String rendition = UrlParsing.withRendition(UrlParsing.addArchiveIndex(ZIP, 3));
        assertEquals(3, UrlParsing.getArchiveIndex(rendition));
        assertTrue(UrlParsing.isRendition(rendition));
    }
}
