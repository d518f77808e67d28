/*
 * Exercises CookieManager in two ways: its handling of a cookie string (parse, look up, merge,
 * remove and rejoin), and its exchange of cookies with a URLConnection. The connection tests read
 * Set-Cookie response headers from one connection and write a Cookie request header on the next.
 */
package com.melsanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The cookies DMSClient and the downloaders keep between requests.
 */
public class CookieManagerTest {

    /** A connection that answers with fixed headers and records the request headers. */
    private static class FakeConnection extends URLConnection {
        /**
         * Each row is a key and value pair. A null key in row 0 mimics the status line, which
         * HttpURLConnection reports at index 0 with no key.
         */
        private final String[][] headers;

        FakeConnection(String[][] headers) throws Exception {
            super(new URL("http://localhost/"));
            this.headers = headers;
        }

        /**
         * Doing nothing here leaves connected false, so setRequestProperty on this fake still
         * works instead of throwing IllegalStateException.
         */
        public void connect() {
        }

        public String getHeaderFieldKey(int n) {
            // Null past the last row ends the header walk, as URLConnection does when there are no
            // more headers.
            return n < headers.length ? headers[n][0] : null;
        }

        public String getHeaderField(int n) {
            return n < headers.length ? headers[n][1] : null;
        }
    }

    @Test
    public void parsesMergesAndRemovesInOrder() {
        // The separators are "; " and a bare ";". The value "Zm9vYg==" holds "=" and the name
        // holds ":" and "/", so the assertion below shows the split is made at the first "=" only.
        CookieManager cm = new CookieManager("a=1; user.dms_http://h/cgi=Zm9vYg==;b=2");
        assertEquals("Zm9vYg==", cm.getCookieValue("user.dms_http://h/cgi"));
        cm.merge("b=3; c=4");
        cm.removeCookie("a");
        List<Object> names = Collections.list(cm.getCookies());
        assertEquals(3, names.size());
        // After the merge and removal, b keeps its original place with its new value, c is
        // appended and a is gone, giving three cookies joined by "; ".
        assertEquals("user.dms_http://h/cgi=Zm9vYg==; b=3; c=4", cm.getCookieString());
        assertNull(cm.getCookieValue("a"));
        // A null cookie string yields an empty string, not null.
        assertEquals("", new CookieManager(null).getCookieString());
    }

    @Test
    public void keepsSetCookieHeadersAndSendsThemBack() throws Exception {
        CookieManager cm = new CookieManager("s=old");
        // The expected result shows three things: header names are matched in any case, attributes
        // such as Path and HttpOnly are dropped, and a new s replaces the old one.
        cm.mergeConnectionCookies(new FakeConnection(new String[][] { { null, "HTTP/1.1 200 OK" },
                { "Content-Type", "text/xml" }, { "Set-Cookie", "s=new; Path=/; HttpOnly" },
                { "set-cookie", "t=1" } }));
        FakeConnection next = new FakeConnection(new String[0][]);
        cm.setConnectionCookies(next);
        assertEquals("s=new; t=1", next.getRequestProperty("Cookie"));

        FakeConnection none = new FakeConnection(new String[0][]);
        // An empty cookie store sets no Cookie header at all, rather than an empty one.
        new CookieManager("").setConnectionCookies(none);
        assertNull(none.getRequestProperty("Cookie"));
    }
}
