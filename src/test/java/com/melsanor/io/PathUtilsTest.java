/*
 * Checks PathUtils: whether a relative path stays inside its directory, whether a path is free of
 * parent elements, NUL characters and blanks, which file checks hold against real files and
 * folders in a temporary folder, and how a URL or Windows path becomes a short name and then a
 * file name without forbidden characters.
 */
package com.melsanor.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Path safety checks made before files are opened, created or deleted.
 */
public class PathUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void childPathsCannotLeaveTheirDirectory() throws IOException {
        String dir = tmp.newFolder("cache").getPath();
        // Plain names and names in subfolders stay inside the directory.
        assertTrue(PathUtils.isValidChildPath(dir, "doc.pdf"));
        assertTrue(PathUtils.isValidChildPath(dir, "sub/doc.pdf"));
        // A trailing separator on the directory does not change the result.
        assertTrue(PathUtils.isValidChildPath(dir + File.separator, "doc.pdf"));
        assertFalse(PathUtils.isValidChildPath(dir, "../doc.pdf"));
        assertFalse(PathUtils.isValidChildPath(dir, "sub/../../doc.pdf"));
        assertFalse(PathUtils.isValidChildPath(dir, ".."));
        // "." and "" resolve to the directory itself, which does not count as a child.
        assertFalse(PathUtils.isValidChildPath(dir, "."));
        assertFalse(PathUtils.isValidChildPath(dir, ""));
        // a sibling directory whose name starts with the parent's name is outside it
        assertFalse(PathUtils.isValidChildPath(dir, "../cache2/x"));
    }

    @Test
    public void safePathsHaveNoParentElements() {
        assertTrue(PathUtils.isSafePath("/var/cache/doc.pdf"));
        // ".." inside a file name is not a parent element, so the path counts as safe.
        assertTrue(PathUtils.isSafePath("a..b/c"));
        assertFalse(PathUtils.isSafePath("../etc/passwd"));
        assertFalse(PathUtils.isSafePath("/var/cache/../../etc/passwd"));
        // Backslash-separated Windows paths are checked for ".." as well.
        assertFalse(PathUtils.isSafePath("c:\\cache\\..\\boot.ini"));
        assertFalse(PathUtils.isSafePath("doc\0.pdf"));
        assertFalse(PathUtils.isSafePath(" "));
        // A null path returns false rather than throwing.
        assertFalse(PathUtils.isSafePath(null));
    }

    @Test
    public void fileChecksLookAtTheFileSystem() throws IOException {
        File f = tmp.newFile("a.bin");
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[10]);
        out.close();
        // -1 accepts any length; any other length must match exactly, so the ten-byte file passes
        // with 10 and fails with 9, and a directory never passes as a file.
        assertTrue(PathUtils.fileExists(f.getPath(), -1));
        assertTrue(PathUtils.fileExists(f.getPath(), 10));
        assertFalse(PathUtils.fileExists(f.getPath(), 9));
        assertFalse(PathUtils.fileExists(tmp.getRoot().getPath(), -1));
        assertEquals(10, PathUtils.getFileLength(f.getPath()));
        assertTrue(PathUtils.isValidFile(f));
        assertFalse(PathUtils.isValidFile(tmp.getRoot()));
        assertTrue(PathUtils.isValidDirectory(tmp.getRoot().getPath()));
        assertFalse(PathUtils.isValidDirectory(f.getPath()));
        // A path counts as writable if the file exists or its parent folder does; a new file under
        // a missing folder does not.
        assertTrue(PathUtils.isWritablePath(f.getPath()));
        assertTrue(PathUtils.isWritablePath(new File(tmp.getRoot(), "new.bin").getPath()));
        assertFalse(PathUtils.isWritablePath(new File(tmp.getRoot(), "missing/new.bin").getPath()));
    }

    @Test
    public void namesFromUrlsBecomeSafeFileNames() {
        // The short name is whatever follows the last slash or backslash.
        assertEquals("doc.pdf", PathUtils.getShortName("http://host/dir/doc.pdf"));
        assertEquals("doc.pdf", PathUtils.getShortName("c:\\dir\\doc.pdf"));
        // Each of the characters \ / : * ? " < > is replaced by an underscore, and so is a tab.
        assertEquals("a_b_c_d_e_f_g_h_i.txt", PathUtils.toValidFileName("a\\b/c:d*e?f\"g<h>i.txt"));
        assertEquals("tab_name", PathUtils.toValidFileName("tab\tname"));
    }
}
