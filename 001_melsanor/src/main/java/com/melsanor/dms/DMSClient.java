package com.melsanor.dms;

import com.melsanor.core.Authorization;
import com.melsanor.core.DMSRemoteException;
import com.melsanor.core.DocID;
import com.melsanor.core.Property;
import com.melsanor.core.SessionID;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.util.Base64;
import com.melsanor.util.CookieManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is used to communicate with a dms cgi server.
 * 
 */
public class DMSClient implements DMSCodes {

    private static final String MULTIPART_SEPARATOR = "CSI_MULTIPART";

    private static final String MULTIPART_TAG = "--";

    private static final String MULTIPART_DISPOSITION = "Content-Disposition: form-data; name=";

    private static final String MULTIPART_CONTENT_TYPE = "Content-Type: ";

    private static final String MULTIPART_CONTENT_LENGTH = "Content-Length: ";

    private static final String RESPONSE_REDIRECT_SERVER = "Server";

    private static final String RESPONSE_REDIRECT_TICKET = "Ticket";

    private static final JVueLogger m_logger = JVueLogger
            .getJVueLogger(DMSClient.class);

    private static final String USER_DMS_COOKIE = "user.dms_";

    private static final String DMS_PRESERVE_COOKIES = "dms_preserve_cookies";

    protected static final String DEFAULT_ENCODING = "UTF-8";

    public static final int BUFFER_SIZE = 65536;

    /**
     * Whether to save the multipart content length for each part.
     */
    public static boolean MULTIPART_SAVE_LENGTH = true;

    /**
     * The list of authorization objects for each dms session. This hashtable
     * is indexed by the session id (and temporarily by the cookie string).
     */
    private final Hashtable m_authorizationList = new Hashtable();

    /**
     * The session cookies for each dms session, indexed by the session id.
     */
    private final Hashtable m_cookieList = new Hashtable();

    /**
     * The list of all re-directs to remote client objects.
     */
    private final Hashtable m_redirectList = new Hashtable();

    /**
     * The CGI URL for this client.
     */
    private final String m_cgi;

    /**
     * Creates a new DMS client instance to talk to the given CGI URL. Note that
     * the given URL is assumed to be a legal URL and not null.
     * 
     * @param cgi
     *            The url with which to access the cgi, must not be <b>null</b>.
     */
    public DMSClient(String cgi) {
        m_cgi = cgi;

    }

    static JVueLogger getLogger() {
        return m_logger;
    }

    /**
     * A fresh DMSAuthorization wraps the stored record, so the setCookieString call in dmsExecute
     * changes the wrapper rather than the stored Authorization.
     */
    private DMSAuthorization getAuthorization(SessionID docid) {
        DMSAuthorization retval = null;
        Object auth = m_authorizationList.get(docid);
        if (auth instanceof Authorization) {
            retval = new DMSAuthorization((Authorization) auth);
        }
        return retval;
    }

    /**
     * Returns the encoded cookie string pair that can be used in order to pass
     * authentication & authorization information to a CGI instance.
     * 
     * @param docid
     *            The unique identifier for the session.
     * @param filedata
     *            The file information.
     * @return The string representing the pairs of cookie values (that have to
     *         be passed in order to gain authenticated access to a secure CGI
     *         cell).
     */
    public String getAuthorizationCookies(SessionID docid, DocID filedata)
            throws UnsupportedEncodingException {
        CookieManager cm = getSessionCookies(docid);
        if (cm != null) {
            String cookies = cm.getCookieString();
            if (cookies != null && cookies.length() > 0) {
                DMSAuthorization auth = getAuthorization(docid);
                if (auth != null) {
                    // The authorization is also stored under the raw cookie string. dmsExecute
                    // later finds it by decoding a user.dms_ cookie that holds this same string,
                    // which links a cookie-only request back to its session's entries and
                    // arguments.
                    m_authorizationList.put(cookies, auth);
                }
                // The returned value is Base64 of the UTF-8 bytes of the cookie string, so it can
                // travel inside another cookie's value. generateDecodedString reverses exactly
                // this encoding.
                String ret = Base64.encode(cookies.getBytes(DEFAULT_ENCODING),
                        -1);
                return ret;
            }
        }
        return null;
    }

    /**
     * Each redirect server has a single client, shared by all callers, so its per-session
     * authorization and cookies persist across redirects. The list is locked so that two threads
     * cannot create duplicates.
     */
    private final DMSClient getRedirectClient(String server) {
        DMSClient retval = null;

        if (server != null) {
            // Create a new client to handle this redirected server.
            synchronized (m_redirectList) {
                retval = (DMSClient) m_redirectList.get(server);
                if (retval == null) {
                    retval = new DMSClient(server);
                    m_redirectList.put(server, retval);
                }
            }
        }

        return retval;
    }

    /**
     * A ticket without a value is left out of the arguments. Cookie and DMS arguments are copied
     * from this session's current authorization, if it has one.
     */
    private Authorization createRedirectAuthorization(SessionID docid,
            Property ticket) {
        String cookies = null;
        Property[] args = null;
        Property[] entries = null;

        if (ticket != null && ticket.getValue() != null) {
            args = new Property[] { ticket };
        }
        Authorization auth = (Authorization) m_authorizationList.get(docid);
        if (auth != null) {
            cookies = auth.getCookie();
            entries = auth.getDMSArguments();
        }

        // The ticket goes in the entries position, and the session's DMS arguments stay in the
        // arguments position.
        return new Authorization(cookies, args, entries);
    }

    /**
     * The dms_preserve_cookies argument name is matched ignoring case, and the first one found
     * decides. Its value is true only for "true" in any case.
     */
    private boolean isPreserveCookies(Authorization auth) {
        if (auth == null) {
            return false;
        }
        Property[] args = auth.getDMSArguments();
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                Property prop = args[i];
                if (prop != null) {
                    String name = prop.getName();
                    String value = prop.getValue();
                    if (name != null && value != null
                            && name.equalsIgnoreCase(DMS_PRESERVE_COOKIES)) {
                        return Boolean.valueOf(value).booleanValue();
                    }
                }
            }
        }
        return false;
    }

    /**
     * There are two modes. With onlyGetUserCookie, it returns the decoded value of the user.dms_
     * cookie whose name starts with user.dms_ plus this client's CGI URL, and every other
     * user.dms_ cookie is removed from the working copy. Without it, every user.dms_ cookie is
     * removed and the remaining cookie string is returned. Null or empty input gives "" in both
     * modes.
     */
    private String generateDecodedString(String cookie, boolean onlyGetUserCookie) {
        if (cookie == null || cookie.length() < 1) {
            return "";
        }
        CookieManager cm = new CookieManager(cookie);
        Enumeration en = cm.getCookies();
        String retStr = "";
        try {
            while (en != null && en.hasMoreElements()) {
                String key = (String) en.nextElement();
                if (key != null && key.startsWith(USER_DMS_COOKIE)) {
                    // In user mode, if several cookies match this CGI, the last one enumerated
                    // wins. An empty value leaves the result at "".
                    if (onlyGetUserCookie
                            && key.startsWith(USER_DMS_COOKIE + m_cgi)) {

                        String encCookie = cm.getCookieValue(key);
                        if (encCookie != null && encCookie.length() > 0) {
                            byte[] decCookie = Base64.decode(encCookie);
                            retStr = new String(decCookie, DEFAULT_ENCODING);
                        }
                    } else {
                        cm.removeCookie(key);
                    }
                }
            }
            if (!onlyGetUserCookie) {
                retStr = cm.getCookieString();
            }
        } catch (UnsupportedEncodingException e) {
            getLogger().error("user.dms cookies encoding error", e);
        }
        return retStr;
    }

    /**
     * Set the authorization arguments for doing dms calls for the given
     * session.
     * 
     * @param docid
     *            The unique identifier for the session.
     * @param auth
     *            The auth info to use when communicating with the cgi.
     */
    public void setAuthorization(SessionID docid, Authorization auth) {
        if (docid != null && auth != null) {
            String cookies = auth.getCookie();
            Property[] entry = auth.getEntries();
            Property[] args = auth.getDMSArguments();

            if (entry == null) {
                DMSAuthorization dmsAuth = getAuthorization(docid);
                // Missing entries or arguments are inherited from the existing authorization only
                // when both cookies name the same user, case-insensitively. This stops one user's
                // DMS arguments from leaking to another user on the same session id.
                if (dmsAuth != null && isSameUser(auth, dmsAuth)) {
                    entry = dmsAuth.getEntries();
                }
            }
            if (args == null) {
                DMSAuthorization dmsAuth = getAuthorization(docid);
                if (dmsAuth != null && isSameUser(auth, dmsAuth)) {
                    args = dmsAuth.getDMSArguments();
                }
            }

            if (m_authorizationList.put(docid,
                    new Authorization(cookies, entry, args)) != null) {
            }
        }
    }

    /**
     * Remove any authorization record for the given session.
     */
    public void removeAuthorization(SessionID docid) {
        m_authorizationList.remove(docid);
        m_cookieList.remove(docid);
    }

    private boolean isSameUser(Authorization auth1, Authorization auth2) {
        String userName1 = getUserName(auth1.getCookie());
        String userName2 = getUserName(auth2.getCookie());
        return (userName1 != null && userName2 != null && userName1
                .equalsIgnoreCase(userName2));
    }

    /**
     * The user name is the text between "user.name=" and the next underscore. For example, "a=1;
     * user.name=jdoe_42" gives "jdoe". There is no result when the underscore is missing or the
     * name would be empty, so isSameUser then treats the users as different.
     */
    private String getUserName(String string) {
        String userName = null;
        if (string != null) {
            int index = string.indexOf("user.name=");
            if (index >= 0) {
                String temp = string
                        .substring(index + "user.name=".length());
                int tempIndex = temp.indexOf("_");
                if (tempIndex > 0) {
                    userName = temp.substring(0, tempIndex);
                }
            }
        }
        return userName;
    }

    private CookieManager getSessionCookies(SessionID docid) {
        Object auth = m_cookieList.get(docid);
        if (auth instanceof CookieManager) {
            return (CookieManager) auth;
        } else {
            return null;
        }
    }

    /**
     * New cookies are merged into an existing manager or start a new one. Null input adds nothing.
     */
    private void mergeSessionCookies(SessionID docid, String cookies) {
        if (docid != null && cookies != null && cookies != "") {
            CookieManager ret = null;
            Object auth = m_cookieList.get(docid);
            if (auth instanceof CookieManager) {
                ret = (CookieManager) auth;
                ret.merge(cookies);
            } else {
                ret = new CookieManager(cookies);
            }
            setSessionCookies(docid, ret);
        }
    }

    private void setSessionCookies(SessionID docid, CookieManager cookies) {
        m_cookieList.put(docid, cookies);
    }

    /**
     * Writes the information for the next multipart object.
     * 
     * @param out
     *            The output stream to write to, must not be <b>null</b>.
     * @param param
     *            The name of the parameter.
     * @param mime
     *            The mime type value or <b>null</b> if not known.
     * @param contentLength
     *            The length of the multipart data in bytes. If this is
     *            undetermined, use a value that is less than or equal to zero.
     * @exception IOException
     *                If there is a problem talking to the server.
     */
    static final void writeMultipartHeader(OutputStreamWriter out,
            String param, String mime, long contentLength) throws IOException {
        // Every part starts with "--" plus the boundary and uses "\n" line ends. The blank line
        // written at the end separates the headers from the part data.
        out.write(MULTIPART_TAG + MULTIPART_SEPARATOR);
        out.write("\n");
        out.write(MULTIPART_DISPOSITION + '"' + param + '"');
        out.write("\n");
        if (mime != null) {
            out.write(MULTIPART_CONTENT_TYPE + mime);
            out.write("\n");
        }
        // Content-Length is written only for a positive length and only while
        // MULTIPART_SAVE_LENGTH is on. A length of zero or less means the size is unknown, and the
        // header is left out.
        if (contentLength > 0 && MULTIPART_SAVE_LENGTH) {
            out.write(MULTIPART_CONTENT_LENGTH + contentLength);
            out.write("\n");
        }
        out.write("\n");
    }

    private void dmsExecute(SessionID docid, Object fileData,
            DMSRequest request, DMSResponse response)
            throws DMSRemoteException {
        // For multi-content documents, the page index is put on the request before it is run.
        // Other kinds of fileData are passed on unchanged.
        if (fileData instanceof DocID) {
            DocID fd = (DocID) fileData;
            if (fd.isMultiContent()) {
                request.setMultiContentPage(fd.getMultiContentIndex());
            }
        }

        dmsExecute(docid, request, response);
    }

    private void dmsExecute(SessionID docid, DMSRequest request,
            DMSResponse response) throws DMSRemoteException {
        if (docid != null && request != null) {
            DMSAuthorization auth = getAuthorization(docid);

            String authDecodedCookieStr = null;
            String authDecodedUserCookieStr = null;
            DMSAuthorization userAuth = null;
            boolean preserveCookies = isPreserveCookies(auth);
            String cookies = null;
            if (auth != null) {
                String cookie = auth.getCookie();
                authDecodedCookieStr = generateDecodedString(cookie, false);
                authDecodedUserCookieStr = generateDecodedString(cookie, true);
                // The wrapper's cookie is replaced by the string with user.dms_ entries removed.
                // This keeps the encoded user cookies out of what the request writes for
                // authorization.
                auth.setCookieString(authDecodedCookieStr);
                if (auth.getEntries() == null && authDecodedUserCookieStr != null) {
                    // The lookup key is the decoded user cookie, because getAuthorizationCookies
                    // stores authorizations under cookie strings as well as under session ids. The
                    // lookup runs only when the session's authorization has no entries of its own.
                    userAuth = (DMSAuthorization) m_authorizationList
                            .get(authDecodedUserCookieStr);
                }
                request.setDMSAuthorization(auth); // Set dms arguments back to
                // original.
            }

            try {
                if (userAuth != null) {
                    request.setDMSAuthorization(userAuth);
                }
                // Fall back to the full cookie string only when cookies are
                // preserved and there is no user cookie.
                if (!preserveCookies || (authDecodedUserCookieStr != null
                        && authDecodedUserCookieStr.length() != 0)) {
                    cookies = authDecodedUserCookieStr;
                } else {
                    cookies = authDecodedCookieStr;
                }
                // The cookie string sent depends on two inputs. Without preserve-cookies, only the
                // decoded user cookie for this CGI is sent, and that may be empty. With
                // preserve-cookies, the user cookie still wins when it is non-empty; otherwise the
                // full cookie string, minus other user.dms_ entries, is sent instead.
                inner_dmsExecute(docid, request, response, cookies);
                if (userAuth != null) {
                    // After a successful call, the borrowed authorization is copied onto this
                    // session and its temporary cookie-keyed entry is dropped. A second request
                    // with the same cookie string therefore finds no userAuth.
                    setAuthorization(docid, userAuth);
                    m_authorizationList.remove(authDecodedUserCookieStr);
                }
            } catch (DMSRemoteException ex) {
                // A retry happens only when the failure was not a connection refusal and a user
                // cookie was used. It goes back to the session's own authorization, with the full
                // cookie string when cookies are preserved or no cookies otherwise. A failure
                // during the retry propagates to the caller.
                if (!(ex.getDetail() instanceof ConnectException)
                        && authDecodedUserCookieStr != null
                        && authDecodedUserCookieStr.length() > 0) {
                    request.setDMSAuthorization(auth);
                    cookies = preserveCookies ? authDecodedCookieStr : null;
                    inner_dmsExecute(docid, request, response, cookies);
                } else {
                    throw ex;
                }
            }
        }
    }

    private void inner_dmsExecute(SessionID docid, DMSRequest request,
            DMSResponse response, String cookies) throws DMSRemoteException {
        try {

            // Create a new ByteArrayOutputStream and use that to make a
            // request. We do this to handle multipart requests since we
            // don't want to set a wrong content-size.
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            OutputStreamWriter out = new OutputStreamWriter(bout, DEFAULT_ENCODING);

            request.write(out, DEFAULT_ENCODING);
            out.close();
            getLogger().debug(
                    "REQUEST=" + request + ", size = " + bout.size());
            // Request bodies are logged in full only when they are smaller than the buffer size,
            // which keeps large uploads out of the log.
            if (bout.size() < BUFFER_SIZE) {
                getLogger().debug(bout.toString());
            }

            URL url = new URL(m_cgi);
            URLConnection con = url.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);

            String contentType = "text/xml";
            if (request.isMultiPart()) {
                contentType = "multipart/form-data; boundary="
                        + MULTIPART_SEPARATOR;
            }
            con.setRequestProperty("Content-type", contentType);

            // Set the content length for non-multipart transfers.
            if (!request.isMultiPart()) {
                // Multipart bodies carry no overall Content-length, because the parts written
                // later by writeMultiPart are not part of bout.
                con.setRequestProperty("Content-length", "" + bout.size());
            }

            // The request cookies are merged with this session's stored cookies, so cookies the
            // server set on earlier calls go back with every later call.
            CookieManager tempCookies = new CookieManager(cookies);
            CookieManager sessionCookies = getSessionCookies(docid);
            if (sessionCookies != null) {
                tempCookies.merge(sessionCookies.getCookieString());
            }

            // Set the cookies for this connection.
            getLogger().debug("Connection cookies set");

            tempCookies.setConnectionCookies(con);

            OutputStream rawOut = new BufferedOutputStream(con
                    .getOutputStream(), BUFFER_SIZE);
            OutputStreamWriter wr = new OutputStreamWriter(rawOut, DEFAULT_ENCODING);

            // Multipart requests send the xml as the first part.
            if (request.isMultiPart()) {
                // When lengths are not saved, the XML part header carries neither a content type
                // nor a length.
                if (!MULTIPART_SAVE_LENGTH) {
                    writeMultipartHeader(wr, "xml", null, -1);
                } else {
                    writeMultipartHeader(wr, "xml", "text/xml", bout.size());
                }
            }

            // The writer must be flushed before bytes go straight to rawOut, or the buffered
            // multipart header would land after the XML body.
            wr.flush();
            // Now just send the request information.
            bout.writeTo(rawOut);
            if (request.isMultiPart()) {
                // Now write out all the multiparts.
                for (int i = 0; i < request.getMultiPartCount(); i++) {
                    // Each part is written directly to rawOut. The writer is flushed first so that
                    // the text queued from the previous loop pass keeps its place ahead of the
                    // part.
                    wr.flush();
                    request.writeMultiPart(rawOut, DEFAULT_ENCODING, i);
                    wr.write("\n");
                }
                // The closing boundary is "--CSI_MULTIPART--", which ends the multipart body.
                wr.write(MULTIPART_TAG + MULTIPART_SEPARATOR);
                wr.write(MULTIPART_TAG + "\n");
                wr.flush();
            }
            try {
                rawOut.flush();
                rawOut.close();
            } catch (IOException ex) {
                getLogger().warn(
                        "Exception while closing out stream", ex);
            }

            String contentTypeString = null;
            InputStream rawIn = null;
            BufferedReader in = null;
            try {
                // Parse xml result and store in response.
                getLogger().debug(
                        "Getting input info from " + con);
                contentTypeString = con.getContentType();
                getLogger().debug(
                        "contentType=[" + contentTypeString + "], resp = "
                        + response + ", con = " + con + ", url = "
                        + m_cgi);

                int contentLength = con.getContentLength();
                getLogger().debug(
                        "content length = " + contentLength);

                // Get cookie string.
                getLogger().debug(
                        "Getting cookies back ");
                // Cookies returned by the server are merged into the same manager and stored as
                // the session's cookies before the body is read. They survive even if reading the
                // response later fails.
                tempCookies.mergeConnectionCookies(con);
                setSessionCookies(docid, tempCookies);

                rawIn = con.getInputStream();
            } catch (Throwable ex) {
                getLogger().error(
                        "Error while getting input con ", ex);
                throw new DMSRemoteException(
                        "Exception while getting dms response", ex);
            }

            boolean downloadFile = false;
            if (contentTypeString != null) {
                // Content types are compared by prefix, ignoring case, so values carrying
                // parameters such as a charset still match. An octet-stream response is read as
                // raw bytes; any other type except text/xml is treated as an error.
                if (contentTypeString.regionMatches(true, 0,
                        "application/octet-stream", 0,
                        "application/octet-stream".length())) {
                    downloadFile = true;
                }
            }
            if (downloadFile) {
                BufferedInputStream bufIn = new BufferedInputStream(rawIn,
                        BUFFER_SIZE);
                getLogger().debug("--->download");
                response.read(bufIn);
                bufIn.close();
                getLogger().debug("<---download");
            } else if (contentTypeString != null
                    && contentTypeString.regionMatches(true, 0, "text/xml",
                            0, "text/xml".length())) {
                InputStreamReader isr = new InputStreamReader(rawIn, DEFAULT_ENCODING);
                in = new BufferedReader(isr);

                getLogger().debug("--->parse");
                response.read(in);
                in.close();
                getLogger().debug("<---parse");
            } else {
                getLogger().error(
                        "Error while executing request, unknown content type "
                        + contentTypeString);
                throw new DMSRemoteException(
                        "Error executing request, unknown content type " + contentTypeString);
            }

        } catch (DMSRemoteException dre) {
            getLogger().error(
                    "DMS exception while executing request", dre);
            throw dre;
        } catch (Exception ex) {
            getLogger().error(
                    "Error while executing request", ex);
            throw new DMSRemoteException("Error executing request", ex);
        }
    }

    /**
     * Invokes the cgi with the supplied request and return the resulting
     * DocID.
     * 
     * @param docid
     *            The unique identifier for the session.
     * @param src
     *            The pathname of the document to open.
     * @return The resulting docid (never {@code null}).
     * @exception DMSRemoteException
     *                If there is a problem accessing the cgi.
     */
    public String fileOpen(SessionID docid, String src)
            throws DMSRemoteException {
        DMSRequestFileOpen request = new DMSRequestFileOpen(src);
        DMSResponse response = new DMSResponseFileOpen();
        dmsExecute(docid, request, response);
        String retval = ((DMSResponseFileOpen) response).getDocID();
        // A response without a docid is an error, so callers never get null.
        if (retval == null) {
            getLogger().error(
                    "No docid for " + src);
            throw new DMSRemoteException("No docid for " + src);
        }
        return retval;
    }

    /**
     * Properties with a null name are skipped, and later duplicates replace earlier ones. A null
     * or empty array gives null rather than an empty table.
     */
    private final static Hashtable parseProperties(Property[] values) {
        // Parse out the mandatory arguments.
        Hashtable hashTable = null;
        if (values != null && values.length > 0) {
            hashTable = new Hashtable();
            for (int i = 0; i < values.length; i++) {
                String value = values[i].getName();
                if (value != null) {
                    hashTable.put(values[i].getName(), values[i]);
                }
            }
        }
        return hashTable;
    }

    /**
     * Invokes the cgi and downloads the given document into the output stream.
     * The user is responsible for closing the outputstream!
     * 
     * @param docid
     *            The unique identifier for the session.
     * @param fileData
     *            The document information object.
     * @param out
     *            The output stream to write the document to, must not be
     *            <b>null</b>.
     * @exception DMSRemoteException
     *                If there is a problem accessing the cgi.
     */
    public void fileDownload(SessionID docid, Object fileData, OutputStream out)
            throws DMSRemoteException {
        fileDownload(docid, fileData, out, true);
    }

    public void fileDownload(SessionID docid, Object fileData,
            OutputStream out, boolean redirect) throws DMSRemoteException {

        DMSRequestFileDownload request = new DMSRequestFileDownload(fileData);
        DMSResponseFileDownload response = new DMSResponseFileDownload(out,
                redirect);
        dmsExecute(docid, fileData, request, response);

        // Check for a re-direction.
        Property[] values = response.getProperties();
        if (values != null) {
            Hashtable properties = parseProperties(values);
            Property serverProp = (Property) properties
                    .get(RESPONSE_REDIRECT_SERVER);
            Property urlProp = (Property) properties.get("OriginalURL");
            Property cgiDocId = (Property) properties.get("CSI_DocID");
            if (serverProp == null || serverProp.getValue() == null
                    || urlProp == null || urlProp.getValue() == null
                    || cgiDocId == null || cgiDocId.getValue() == null) {
                throw new DMSRemoteException("Invalid dms redirect response");
            }
            String server = serverProp.getValue();
            DMSClient redirectClient = getRedirectClient(server);
            if (redirectClient == null) {
                throw new DMSRemoteException(
                        "Unable to follow DMS redirect " + server);
            }
            DocID redirectDocId = new DocID(urlProp.getValue(), server,
                    cgiDocId.getValue());
            redirectClient.setAuthorization(docid,
                    createRedirectAuthorization(docid, (Property) properties
                            .get(RESPONSE_REDIRECT_TICKET)));
            // The redirected call passes redirect=false, so a chain of redirects stops after one
            // hop. The redirect client is keyed on the server URL and gets an authorization
            // carrying the session's cookie and arguments plus the ticket.
            redirectClient.fileDownload(docid, redirectDocId, out, false);
        }
    }

    /**
     * Returns an array of properties.
     * 
     * @param docid
     *            The unique identifier for the session.
     * @param fileData
     *            The document information object.
     * @param properties
     *            The array of property items to fill in.
     * @return The filled in array of property items.
     * @exception DMSRemoteException
     *                If there is a problem accessing the cgi.
     */
    public Property[] fileGetProperties(SessionID docid, Object fileData,
            Property[] properties) throws DMSRemoteException {
        DMSRequestGetProperties request = new DMSRequestGetProperties(fileData,
                properties);
        DMSResponseGetProperties response = new DMSResponseGetProperties();
        dmsExecute(docid, fileData, request, response);
        return response.getProperties();
    }

    /**
     * Sets the properties.
     * 
     * @param docid
     *            The unique identifier for the session.
     * @param fileData
     *            The document information object.
     * @param properties
     *            The array of property items to fill in.
     * @exception DMSRemoteException
     *                If there is a problem accessing the cgi.
     */
    public void fileSetProperties(SessionID docid, Object fileData,
            Property[] properties) throws DMSRemoteException {
        DMSRequest request = new DMSRequestSetProperties(fileData, properties);
        DMSResponse response = new DMSResponseSetProperties();
        dmsExecute(docid, fileData, request, response);
    }

    /**
     * Determine the mime types associated with the document. This method will
     * do a getProperty on the CSI_MIMETypes for the given document and convert
     * these results to the appropriate mime types values.
     * 
     * @param docid
     *            The unique identifier for the session.
     * @param file
     *            The document information object.
     * @param mime
     *            The given mime value to base result on.
     * @return The new mime types value that includes any mime types that the
     *         document supports.
     * @exception DMSRemoteException
     *                If there is a problem accessing the cgi.
     */
    private int getMimeTypes(SessionID docid, DocID file, int mime)
            throws DMSRemoteException {
        Property[] properties = fileGetProperties(docid, file, new Property[] { new Property(
                "CSI_MIMETypes") });
        // Each reported type string is matched against DMS_TYPES, and the matching DMS_TYPE_VALUES
        // bit is OR-ed into the flags. Unknown types are ignored.
        for (int j = 0; properties != null && j < properties.length; j++) {
            Property property = properties[j];
            if (property != null) {
                String[] temp = property.getValues();
                for (int i = 0; temp != null && i < temp.length; i++) {
                    String type = temp[i];
                    System.out.println("Processing " + type);
                    for (int k = 0; k < DMS_TYPES.length; k++) {
                        if (DMS_TYPES[k].equals(type)) {
                            System.out.println("Setting " + k + " "
                                    + DMS_TYPE_VALUES[k]);
                            // We found the index.
                            mime |= DMS_TYPE_VALUES[k];
                            break;
                        }
                    }
                }
            }
        }
        return mime;
    }

    /**
     * This returns the docid itself when it already has a DMS id. Otherwise it returns a copy
     * whose DMS id comes from the CSI_BaseDocID property, or null when that property is absent.
     */
    private DocID getBaseDociId(DocID docid, Property[] properties) {
        if (docid != null) {
            if (docid.getDMSDocID() != null) {
                return docid;
            }

            String value = null;
            for (int i = 0; properties != null && i < properties.length; i++) {
                Property property = properties[i];
                if ("CSI_BaseDocID".equals(property.getName())) {
                    value = property.getValue();
                    break;
                }
            }

            if (value != null) {
                DocID retDocid = new DocID(docid);
                retDocid.setDMSDocID(value);
                return retDocid;
            }

        }
        return null;
    }

    /**
     * Any failure while querying CSI_Redirected is logged and treated as not redirected, so the
     * save falls back to the direct path.
     */
    private boolean isRedirect(SessionID sessionId, DocID docid)
            throws DMSRemoteException {
        boolean retval = false;
        try {
            if (docid != null && docid.getDMSDocID() != null) {
                Property[] properties = fileGetProperties(sessionId, docid,
                        new Property[] { new Property("CSI_Redirected") });
                for (int i = 0; properties != null && i < properties.length; i++) {
                    if (properties[i] != null
                            && "true".equals(properties[i].getValue())) {
                        retval = true;
                    }
                }
            }
        } catch (Exception ex) {
            getLogger().error(
                    "Error when checking for re-direction", ex);
            retval = false;
        }
        return retval;
    }

    /**
     * Save the file data and return that value as a property list. Note that
     * the receipt property is optional, if <b>null</b> is popupated, the return
     * value will contain the <code>DocID</code> property field.
     * 
     * @param docid
     *            The unique identifier for the session.
     * @param fileData
     *            The pathname of the file or the <code>DocID</code> object
     *            of a document stored in a dms if any.
     * @param src
     *            The stream containing the file data.
     * @param properties
     *            Additional properties to be associated with the document.
     * @param noTransform
     *            <b>true</b> if no transform should be performed, <b>false</b>
     *            otherwise.
     * @return The save results (<code>Docid</code> will alway populate the
     *         return Property object).
     * @exception DMSRemoteException
     *                If there is a problem accessing the cgi.
     */
    public Property fileSave(SessionID docid, Object fileData, Object src,
            Property[] properties, boolean noTransform)
            throws DMSRemoteException {
        return fileSave(docid, fileData, src, properties, noTransform, true);
    }

    public Property fileSave(SessionID docid, Object fileData, Object src,
            Property[] properties, boolean noTransform, boolean redirect)
            throws DMSRemoteException {
        Property ret = null;
        // Check if the base document id has a previous version that is a
        // DMS document id, if this is the case we have to redirect the
        // save to the DMS server associated with that ID
        DocID id = null;
        if (fileData instanceof DocID) {
            id = (DocID) fileData;
        }
        DMSRemoteException redirectException = null;
        // Only do this if we have to
        DMSRequest request = null;
        DMSResponse response = null;
        // The redirect path runs only for a DocID whose base document the CGI reports as
        // redirected, and only when redirect is true. The nested calls pass false to prevent
        // recursion.
        if (id != null && redirect && isRedirect(docid, getBaseDociId(id, properties))) {
            request = null;
            Property[] tempProperties;
            if (properties != null && properties.length > 0) {
                tempProperties = new Property[properties.length + 1];
                System.arraycopy(properties, 0, tempProperties, 1,
                        properties.length);
            } else {
                tempProperties = new Property[1];
            }
            // Slot 0 is kept for the Receipt property, and the caller's properties are shifted by
            // one. The receipt is set from the redirected save, or left empty when that save
            // fails.
            tempProperties[0] = new Property("Receipt", "");
            request = new DMSRequestSaveDocument(id, null, properties);
            response = new DMSResponseSaveDocument(redirect);
            ((DMSRequestSaveDocument) request).setMultipart(false);
            ((DMSRequestSaveDocument) request).setCompressionEnabled(false);
            dmsExecute(docid, id, request, response);
            Property[] values = ((DMSResponseSaveDocument) response)
                    .getProperties();
            if (values == null) {
                throw new DMSRemoteException(
                        "Redirect document without a redirect??");
            }
            // Parse out the mandatory arguments.
            Hashtable hashTable = parseProperties(values);
            Property serverProp = (Property) hashTable
                    .get(RESPONSE_REDIRECT_SERVER);
            Property urlProp = (Property) hashTable.get("OriginalURL");
            Property cgiDocId = (Property) hashTable.get("CSI_DocID");
            if (serverProp == null || serverProp.getValue() == null
                    || urlProp == null || urlProp.getValue() == null
                    || cgiDocId == null || cgiDocId.getValue() == null) {
                redirectException = new DMSRemoteException(
                        "Invalid dms redirect response");
            } else {
                String server = serverProp.getValue();
                DMSClient redirectClient = getRedirectClient(server);
                if (redirectClient == null) {
                    redirectException = new DMSRemoteException(
                            "Unable to follow DMS redirect " + server);
                } else {
                    DocID redirectDocId = new DocID(urlProp.getValue(),
                            server, cgiDocId.getValue());
                    redirectClient.setAuthorization(docid,
                            createRedirectAuthorization(docid,
                                    (Property) hashTable
                                            .get(RESPONSE_REDIRECT_TICKET)));
                    Property save = redirectClient.fileSave(docid,
                            redirectDocId, src, properties, noTransform,
                            false);
                    if (save == null) {
                        redirectException = new DMSRemoteException(
                                "Redirect save failed to return receipt");
                    } else {
                        tempProperties[0] = new Property("Receipt", save
                                .getValue());
                    }
                }
            }
            // A final save back to this CGI is always made with no data. Any earlier redirect
            // failure is attached as the cause only if this save also returns no docid.
            ret = fileSave(docid, id, null, tempProperties, noTransform, false);
        } else {
            request = new DMSRequestSaveDocument(fileData, src, properties);
            response = new DMSResponseSaveDocument(false);
            // Base mime flags, with an extra flag when no transform is wanted.
            int mime = 2;
            if (noTransform) {
                mime |= 8;
            }
            if (src != null) {
                mime = getMimeTypes(docid, id, mime);
            }
            ((DMSRequestSaveDocument) request).setMimeTypes(mime);
            dmsExecute(docid, fileData, request, response);
            ret = ((DMSResponseSaveDocument) response).getDocIDProperty();
        }

        if (ret == null) {
            getLogger().error(
                    "No docid for " + fileData + " with props " + properties);
            throw new DMSRemoteException("No docid in fileSave with props"
                    + properties, redirectException);
        }
        return ret;
    }

    /**
     * Removes the document information associated with the given
     * <code>DocID</code> from the cgi.
     * 
     * @param docid
     *            The unique identifier for the session.
     * @param fileData
     *            The document information object.
     * @exception DMSRemoteException
     *                If there is a problem accessing the cgi.
     */
    public void fileDelete(SessionID docid, Object fileData)
            throws DMSRemoteException {
        DMSRequest request = new DMSRequestDeleteDocument(fileData);
        DMSResponse response = new DMSResponseDeleteDocument();
        dmsExecute(docid, fileData, request, response);
    }
}
