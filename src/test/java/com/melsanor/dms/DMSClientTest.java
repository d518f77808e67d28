/*
 * Runs each DMSClient call over HTTP against DmsStandIn servers, each serving one temporary folder
 * on a free localhost port, and checks both the files on disk and the DMSRemoteException that
 * DMSClient throws. setUp starts one server over folder a and puts the nine-byte a.txt in it, and
 * tearDown stops every server started, including the second server that the redirect tests add.
 * Tests that need other server behaviour write a .dms file into the served folder before the calls
 * that depend on it: accepted mime types for saves, or a login and ticket. The last test feeds XML
 * straight to the DMSResponse readers with no server.
 */
package com.melsanor.dms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsanor.core.Authorization;
import com.melsanor.core.DMSRemoteException;
import com.melsanor.core.DocID;
import com.melsanor.core.GUIElement;
import com.melsanor.core.Property;
import com.melsanor.core.SessionID;
import com.sun.net.httpserver.HttpServer;

import dmsstandin.DmsStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each DMS call of DMSClient against the DMS stand-in (stubs/dms) on a free localhost port, and the
 * error answers the DMSResponse classes read: ERROR, FAIL (refused authorization), Redirect.
 */
public class DMSClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every server that start opens is added here, so tearDown can stop the extra server of the
     * redirect tests as well as the one from setUp.
     */
    private final List<HttpServer> servers = new ArrayList<>();
    private File folder;
    private String url;
    private DMSClient client;
    /**
     * One session id serves every call of a test, so an authorization set with setAuthorization
     * stays in force for the later calls until removeAuthorization.
     */
    private final SessionID session = new SessionID(7);

    @Before
    public void setUp() throws Exception {
        // The folder is created before start, because the server is given the folder to serve.
        folder = tmp.newFolder("a");
        url = start(folder);
        client = new DMSClient(url);
        // "hello dms" is nine bytes, which the size property test reads back as "9".
        write(folder, "a.txt", "hello dms");
    }

    @After
    public void tearDown() {
        for (HttpServer s : servers) {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            s.stop(0);
        }
    }

    private String start(File dir) throws Exception {
        // Port 0 lets the operating system choose a free port, and getAddress().getPort() reads
        // back the port actually bound, which goes into the URL.
        HttpServer s = DmsStandIn.start(0, dir);
        servers.add(s);
        return "http://127.0.0.1:" + s.getAddress().getPort() + "/dms";
    }

    private static void write(File dir, String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private DocID doc(String name) {
        // Builds a DocID for an existing document on the first server, with the name as both its
        // first and third argument; the saves of new documents pass null as the third argument
        // instead.
        return new DocID(name, url, name);
    }

    private Property get(DocID d, String name) throws Exception {
        // Asks for one property by name and scans the answer for it, returning null when the
        // answer is null or has no entry of that name; the test of an unknown property relies on
        // that null.
        Property[] p = client.fileGetProperties(session, d, new Property[] { new Property(name) });
        for (int i = 0; p != null && i < p.length; i++) {
            if (name.equals(p[i].getName())) {
                return p[i];
            }
        }
        return null;
    }

    @Test
    public void openReturnsTheDocID() throws Exception {
        assertEquals("a.txt", client.fileOpen(session, "a.txt"));
    }

    @Test
    public void openOfAMissingDocumentIsTheServersError() throws Exception {
        // fail() is reached only if fileOpen returns, so the test passes only when the call
        // throws.
        try {
            client.fileOpen(session, "none.txt");
            fail();
        } catch (DMSRemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ERROR 404"));
            assertTrue(e.getMessage(), e.getMessage().contains("No document none.txt"));
            // A plain ERROR answer carries no login fields, unlike the FAIL 401 answer in the
            // authorization test.
            assertNull(e.getGuiElements());
        }
    }

    @Test
    public void downloadWritesTheDocument() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        client.fileDownload(session, doc("a.txt"), out);
        assertEquals("hello dms", out.toString("UTF-8"));
    }

    @Test
    public void getPropertiesReadsSizeNameAndDate() throws Exception {
        Property[] p = client.fileGetProperties(session, doc("a.txt"), new Property[] {
                new Property("CSI_DocSize"), new Property("CSI_DocName"), new Property("CSI_DocDateLastModified") });
        assertEquals(3, p.length);
        assertEquals("CSI_DocSize", p[0].getName());
        assertEquals("9", p[0].getValue());
        assertEquals("a.txt", p[1].getValue());
        // new Date(String) keeps no milliseconds, so both times are cut to whole seconds; a file
        // time ending in 456 ms and the parsed time ending in 000 ms then compare equal.
        long modified = new File(folder, "a.txt").lastModified();
        // DMSDataSource reads the date with new Date(String)
        assertEquals(modified / 1000, new Date(p[2].getValue()).getTime() / 1000);
    }

    @Test
    public void setPropertiesKeepsSingleAndSeveralValues() throws Exception {
        // The title holds <, &, > and double quotes, which must be escaped in the request XML and
        // come back unchanged; Tags is one property with three values, which must keep their
        // order.
        client.fileSetProperties(session, doc("a.txt"), new Property[] {
                new Property("Title", "Plan <A> & \"B\""),
                new Property("Tags", new String[] { "x", "y", "z" }) });
        assertEquals("Plan <A> & \"B\"", get(doc("a.txt"), "Title").getValue());
        assertArrayEquals(new String[] { "x", "y", "z" }, get(doc("a.txt"), "Tags").getValues());
        assertNull(get(doc("a.txt"), "Unknown"));
    }

    @Test
    public void saveNewDocumentInTheXml() throws Exception {
        // The null third DocID argument marks a document that does not exist yet; the returned
        // CSI_DocID property carries the new id and a CSI_DocSize child of 11, the byte length of
        // "new content".
        Property saved = client.fileSave(session, new DocID("new.txt", url, null),
                "new content".getBytes(StandardCharsets.UTF_8), null, false);
        assertEquals("CSI_DocID", saved.getName());
        assertEquals("new.txt", saved.getValue());
        assertEquals("11", saved.getFirstChildWithName("CSI_DocSize").getValue());
        assertEquals("new content", read(folder, "new.txt"));
    }

    @Test
    public void saveMultipartRawAndCompressedOverwritesTheDocument() throws Exception {
        // The 200000 bytes are not text, so a byte-for-byte match on disk shows the gzipped raw
        // multipart part was decompressed in full.
        write(folder, ".dms", "mimetypes=multipart/form-data,application/octet-stream\n");
        byte[] data = new byte[200000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31 + i / 7);
        }
        // noTransform asks for gzip; the stand-in takes the raw, gzipped part
        Property saved = client.fileSave(session, doc("a.txt"), data, null, true);
        assertEquals("a.txt", saved.getValue());
        assertArrayEquals(data, Files.readAllBytes(new File(folder, "a.txt").toPath()));
    }

    @Test
    public void saveMultipartBase64() throws Exception {
        // Only multipart is accepted here, so the content travels base64-encoded in the part, and
        // the newlines must survive the round trip.
        write(folder, ".dms", "mimetypes=multipart/form-data\n");
        client.fileSave(session, doc("a.txt"), "line1\nline2\n".getBytes(StandardCharsets.UTF_8), null, false);
        assertEquals("line1\nline2\n", read(folder, "a.txt"));
    }

    @Test
    public void saveRenditionIsListedOnTheBaseDocument() throws Exception {
        DocID base = new DocID("a.txt", url, null);
        // The rendition properties make the server store the content under the base id followed by
        // "." and the rendition type, so "a.txt" with "CSI_META" is saved as a.txt.CSI_META.
        Property saved = client.fileSave(session, base, "meta".getBytes(StandardCharsets.UTF_8), new Property[] {
                new Property("CSI_RenditionType", "CSI_META"), new Property("CSI_BaseDocID", "a.txt") }, false);
        assertEquals("a.txt.CSI_META", saved.getValue());
        assertEquals("meta", read(folder, "a.txt.CSI_META"));
        // The base document lists its rendition as a CSI_Renditions property whose value is the
        // rendition type and whose CSI_DocID child names the rendition's file.
        Property renditions = get(doc("a.txt"), "CSI_Renditions");
        assertEquals("CSI_META", renditions.getValue());
        assertEquals("a.txt.CSI_META", renditions.getSinglePropertyValue("CSI_DocID"));
    }

    @Test
    public void deleteRemovesTheDocumentAndASecondDeleteFails() throws Exception {
        client.fileDelete(session, doc("a.txt"));
        assertFalse(new File(folder, "a.txt").exists());
        try {
            // The document is already gone, so the second delete gets the same ERROR 404 as
            // opening a missing document.
            client.fileDelete(session, doc("a.txt"));
            fail();
        } catch (DMSRemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ERROR 404"));
        }
    }

    @Test
    public void refusedAuthorizationCarriesTheLoginFields() throws Exception {
        // With a login configured, a call with no authorization is refused with FAIL 401 and two
        // login fields: a visible user field and a hidden password field.
        write(folder, ".dms", "user=alice\npassword=secret\n");
        try {
            client.fileOpen(session, "a.txt");
            fail();
        } catch (DMSRemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("FAIL 401"));
            GUIElement[] gui = e.getGuiElements();
            assertNotNull(gui);
            assertEquals(2, gui.length);
            assertEquals("user", gui[0].getID());
            assertFalse(gui[0].isHidden());
            assertEquals("password", gui[1].getID());
            assertTrue(gui[1].isHidden());
        }
        // A wrong password is refused again, and the refusal still carries the login fields.
        client.setAuthorization(session, new Authorization(null, new Property[] {
                new Property("user", "alice"), new Property("password", "wrong") }, null));
        try {
            client.fileOpen(session, "a.txt");
            fail();
        } catch (DMSRemoteException e) {
            assertNotNull(e.getGuiElements());
        }
        // The matching user and password are accepted, and the server's answer sets the session
        // cookie that the next call relies on.
        client.setAuthorization(session, new Authorization(null, new Property[] {
                new Property("user", "alice"), new Property("password", "secret") }, null));
        assertEquals("a.txt", client.fileOpen(session, "a.txt"));

        // The session cookie the server set goes back with later calls, so they need no credentials.
        client.setAuthorization(session, new Authorization("x=1", null, null));
        assertEquals("a.txt", client.fileOpen(session, "a.txt"));
        // After removeAuthorization the session cookie is no longer sent either, so the server
        // refuses again with login fields.
        client.removeAuthorization(session);
        try {
            client.fileOpen(session, "a.txt");
            fail();
        } catch (DMSRemoteException e) {
            assertNotNull(e.getGuiElements());
        }
    }

    /** Document r.txt of server A lives as b.txt on server B, which wants a login or the ticket. */
    private File redirectToB(String ticket) throws Exception {
        // Builds the redirect: a second server over folder b holds b.txt and requires a login or
        // ticket T-1, and an empty r.txt on the first server gets properties that send callers to
        // b.txt on that server with the given ticket. It returns folder b so the callers can check
        // files there.
        File b = tmp.newFolder("b");
        String urlB = start(b);
        write(b, "b.txt", "content at b");
        write(b, ".dms", "user=bob\npassword=pw\nticket=T-1\n");
        write(folder, "r.txt", "");
        client.fileSetProperties(session, doc("r.txt"), new Property[] {
                new Property("CSI_Redirected", "true"), new Property("CSI_RedirectServer", urlB),
                new Property("CSI_RedirectDocID", "b.txt"), new Property("CSI_RedirectTicket", ticket) });
        return b;
    }

    @Test
    public void downloadFollowsARedirectWithItsTicket() throws Exception {
        // The ticket matches the one server B expects, so the download gets b.txt's content with
        // no user or password.
        redirectToB("T-1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        client.fileDownload(session, doc("r.txt"), out);
        assertEquals("content at b", out.toString("UTF-8"));
    }

    @Test
    public void redirectWithAWrongTicketIsRefused() throws Exception {
        // T-2 differs from the ticket B accepts, so following the redirect ends in B's FAIL 401.
        redirectToB("T-2");
        try {
            client.fileDownload(session, doc("r.txt"), new ByteArrayOutputStream());
            fail();
        } catch (DMSRemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("FAIL 401"));
        }
    }

    @Test
    public void redirectIsNotFollowedWhereNotAllowed() throws Exception {
        redirectToB("T-1");
        try {
            // The extra false argument forbids following a redirect, so the redirect answer itself
            // becomes the exception, whose message names it.
            client.fileDownload(session, doc("r.txt"), new ByteArrayOutputStream(), false);
            fail();
        } catch (DMSRemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("redirect"));
        }
    }

    @Test
    public void saveOfARedirectedDocumentGoesToTheOtherServerAndLeavesAReceipt() throws Exception {
        File b = redirectToB("T-1");
        // The save follows the redirect: b.txt gets the new content while r.txt on server A stays
        // empty, the returned id is still r.txt, and A records a Receipt property naming b.txt.
        Property saved = client.fileSave(session, doc("r.txt"), "new at b".getBytes(StandardCharsets.UTF_8), null,
                false);
        assertEquals("r.txt", saved.getValue());
        assertEquals("new at b", read(b, "b.txt"));
        assertEquals("", read(folder, "r.txt"));
        assertEquals("b.txt", get(doc("r.txt"), "Receipt").getValue());
    }

    @Test
    public void responseParsesValuesChildrenAndRedirect() throws Exception {
        DMSResponseGetProperties r = new DMSResponseGetProperties();
        // Two Value elements become the property's values in order, and a nested Property whose
        // text is a CDATA section becomes a child whose value is that text.
        r.read(new StringReader("<?xml version=\"1.0\"?><CSIDATA><Response><SUCCEED/>"
                + "<Property name=\"P\"><Value value=\"1\"/><Value value=\"2\"/>"
                + "<Property name=\"C\"><![CDATA[text]]></Property></Property></Response></CSIDATA>"));
        Property p = r.getProperties()[0];
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(p.getValues()));
        assertEquals("text", p.getChildren()[0].getValue());

        // A Redirect answer fills the properties from its Property elements but leaves no DocID
        // property.
        DMSResponseSaveDocument s = new DMSResponseSaveDocument(true);
        s.read(new StringReader("<CSIDATA><Response><Redirect><Property name=\"Server\" value=\"u\"/>"
                + "</Redirect></Response></CSIDATA>"));
        assertEquals("u", s.getProperties()[0].getValue());
        assertNull(s.getDocIDProperty());

        try {
            // XML with no Response element under CSIDATA is rejected with a message that names
            // Response.
            new DMSResponseFileOpen().read(new StringReader("<CSIDATA><Other/></CSIDATA>"));
            fail();
        } catch (DMSRemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Response"));
        }
    }
}
