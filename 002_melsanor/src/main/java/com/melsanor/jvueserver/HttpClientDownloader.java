/*
 * Fetches a document over HTTP with Apache Commons HttpClient. It can stream the response body
 * into a caller's output stream, or probe only the Content-Length and Last-Modified headers. Both
 * public methods build a fresh client and GET request through setupGetRequest. That method rejects
 * file URLs, loads credentials from the caller's Authorization entries (Type, Userid, Password,
 * optional Domain) and copies its cookies onto the client state. When the probe gets a 401 or 500,
 * it gathers the WWW-Authenticate headers and throws a DMSRemoteException carrying a login form
 * built from the static authGUIElements template, whose field order matches what getCredentials
 * later reads back.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.Authorization;
import com.melsanor.core.DMSRemoteException;
import com.melsanor.core.DocID;
import com.melsanor.core.GUIElement;
import com.melsanor.core.GUIElementCombo;
import com.melsanor.core.GUIElementEdit;
import com.melsanor.core.GUIElementStatic;
import com.melsanor.core.Property;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.util.Base64;
import com.melsanor.util.CookieManager;
import com.melsanor.util.Crypto;
import com.melsanor.util.Decrypter;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * 
 * Downloader for files using HTTPClient
 * 
 */
class HttpClientDownloader extends Downloader {

    /**
     * Auth type handed to createAuthorizationGUI when the challenges name neither NTLM nor Basic;
     * that form offers the full authTypes list in its Type combo.
     */
    protected static final String unknownAuthType = "Unknown";

    /**
     * Single-choice list for the Type combo when the server asks for Basic.
     */
    protected static final String[] basicAuthTypes = { "Basic" };

    private static final String lastModifiedHeader = "Last-Modified";

    private static final String contentLengthHeader = "Content-Length";

    private static final String authorizationHeader = "Authorization";

    private static final String ntlmType = "NTLM";

    /**
     * Single-choice list for the Type combo when the server asks for NTLM.
     */
    private static final String[] ntlmTypes = { ntlmType };

    /**
     * Template login form: a heading, a Type combo defaulting to NTLM, then Userid and Password
     * edits. createAuthorizationGUI replaces the first two entries and reuses the two edit
     * instances by reference.
     */
    private static final GUIElement[] authGUIElements = {
        new GUIElementStatic("Authentication Required"),
        new GUIElementCombo("Type", "Type", ntlmType, authTypes, true),
        new GUIElementEdit("Userid", "Userid", null, false),
        new GUIElementEdit("Password", "Password", null, true)
    };
    static {
        ((GUIElementEdit) authGUIElements[3]).setEncrypted(true);
        // The password field is flagged encrypted and given the decrypter's public key,
        // Base64-encoded, as internal data. If fetching the key fails, the error is logged and the
        // internal data is set to null instead of failing class loading.
        String pubKey = null;
        try {
            pubKey = Base64.encode(
                    Decrypter.getDecrypter().getPublicKey(), -1);
        } catch (Exception e) {
            getLogger().error("Failed to get decrypter public key.  ", e);
        }
        ((GUIElementEdit) authGUIElements[3]).setInternalData(pubKey);
    }

    /**
     * Constructor for HttpClientDownloader.
     */
    HttpClientDownloader() {
        super();
    }

    /**
     * A non-200 status is thrown inside the first try, so it reaches that try's catch and surfaces
     * as the cause of an "Unable to open connection" exception. Failures while copying or closing
     * are not thrown at once. They are logged and kept in exc, and the later one overwrites the
     * earlier. They are rethrown only after the connection has been released.
     */
    @Override
    public void fileDownload(SessionID sid, DocID docId, String destFileName, OutputStream os,
            Authorization authInfo) throws VueRemoteException {
        Exception exc = null;
        GetMethod get = null;
        try {
            HttpClient httpClient = new HttpClient();
            get = setupGetRequest(httpClient, destFileName, sid, docId, authInfo);
            int respCode = httpClient.executeMethod(get);
            if (respCode != 200) {
                get.releaseConnection();
                throw new VueRemoteException("Error " + respCode
                        + " while tring to get " + destFileName
                        + " from server");
            }
        } catch (Exception e) {
            if (get != null) {
                get.releaseConnection();
            }
            throw new VueRemoteException("Unable to open connection to :"
                    + destFileName, e);
        }

        try {
            // Write out the stream
            InputStream is = get.getResponseBodyAsStream();
            // A 128 KiB (131072 byte) buffer sits between the response stream and copyTo.
            BufferedInputStream bis = new BufferedInputStream(is, 131072);
            copyTo(bis, os);

            bis.close();
            os.close();
        } catch (Exception e) {
            exc = e;

            // Log the error
            getLogger().error("Exception while downloading file", e);
        }

        // Flush the stream
        try {
            // Runs whether or not the copy succeeded, so os gets flushed and closed on the failure
            // path too; an exception here replaces any earlier one held in exc.
            os.flush();
            os.close();
            os = null;
        } catch (Exception e) {
            exc = e;

            // Log the error
            getLogger().error("Exception while downloading file", e);
        }

        // Release the resources
        get.releaseConnection();
        get = null;

        // Only the last recorded failure is reported, wrapped in a generic message.
        if (exc != null) {
            throw new VueRemoteException("Unable to download file", exc);
        }

    }

    /**
     * Sends a full GET but reads only headers. The size is -1 when there is no Content-Length.
     * lastModified is 0 when the header is missing or unparseable. A 401 or 500 becomes a
     * DMSRemoteException carrying a login form, and any other non-200 status becomes a
     * VueRemoteException.
     */
    @Override
    public RemoteFileInfo getRemoteFileInfo(SessionID sid, DocID docId, String destFileName,
            Authorization authInfo) throws VueRemoteException {
        GetMethod get = null;
        int respCode = 0;

        // Attempt to get the size/modified date of the document
        int size = -1;
        long lastModified = 0;
        Date lastModDate = null;

        try {
            HttpClient httpClient = new HttpClient();
            get = setupGetRequest(httpClient, destFileName, sid, docId, authInfo);
            respCode = httpClient.executeMethod(get);

            Header contentLengthHdr = get.getResponseHeader(contentLengthHeader);
            if (contentLengthHdr != null) {
                // A non-numeric value, or a length above Integer.MAX_VALUE, makes parseInt throw;
                // the outer catch then wraps it as "Could not connect".
                size = Integer.parseInt(contentLengthHdr.getValue());
            }
            lastModDate = null;
            Header lastModDateHdr = get.getResponseHeader(lastModifiedHeader);
            if (lastModDateHdr != null) {
                try {
                    // Parses the HTTP-date layout with a US locale, so day and month names match
                    // whatever the default locale is; getTime gives milliseconds since the epoch.
                    SimpleDateFormat dateFormat
                            = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
                    lastModDate = dateFormat.parse(lastModDateHdr.getValue());
                    lastModified = lastModDate.getTime();
                } catch (java.text.ParseException pe) {
                    getLogger().error("Could not parse date from header: " + lastModDateHdr.getValue(), pe);
                    lastModDate = null;
                    lastModified = 0L;
                }
            }
        } catch (Exception e) {
            throw new VueRemoteException("Could not connect to " + destFileName, e);
        }

        // The value of the first response header, in server order, is appended to urlInfo, which
        // every error message below carries.
        Header[] headerInfo = get.getResponseHeaders();
        String wwwAuthenticate = null;
        String wwwAuthenticateHeaders = "";
        String urlInfo = destFileName + '\n' + headerInfo[0].getValue();

        // Accept 401 and 500 as these are auth issues
        if ((respCode == 401) || (respCode == 500)) {

            headerInfo = get.getResponseHeaders();

            if (headerInfo != null) {

                // If there are multiple WWW-Authenticate headers just concatenate them
                for (int i = 0; i < headerInfo.length; i++) {
                    // Each WWW-Authenticate value is appended after a space, so headers "NTLM" and
                    // "Negotiate" give " NTLM Negotiate". The leading space puts any match at
                    // index 1 or later, which the indexOf checks below rely on.
                    if (headerInfo[i].getName().equals(
                            "WWW-Authenticate")) {
                        wwwAuthenticate = headerInfo[i].getValue();
                        wwwAuthenticateHeaders += ' ' + wwwAuthenticate;
                    }
                }

                // Must be a request for authentication
                GUIElement[] newAuthGUIElement;

                // Check for NTLM first
                if (wwwAuthenticateHeaders.indexOf(ntlmType) > 0) {
                    // NTLM is checked first, so it wins when the server offers both NTLM and
                    // Basic.
                    newAuthGUIElement = createAuthorizationGUI(urlInfo, wwwAuthenticateHeaders, ntlmType);
                } else if (wwwAuthenticateHeaders.indexOf("Basic") > 0) {
                    newAuthGUIElement = createAuthorizationGUI(urlInfo, wwwAuthenticateHeaders, "Basic");
                } else {
                    newAuthGUIElement = createAuthorizationGUI(urlInfo, wwwAuthenticateHeaders, unknownAuthType);
                }

                // The form travels inside the DMSRemoteException, together with the URL
                // information and the collected challenges.
                get.releaseConnection();
                throw new DMSRemoteException("Authorization: \n" + urlInfo + '\n'
                        + wwwAuthenticateHeaders, newAuthGUIElement);

            } else {
                // Reached only when getResponseHeaders returned null.
                get.releaseConnection();
                throw new VueRemoteException("Permission Denied, No Authentication Allowed"
                        + "\n" + "Server Error Code : " + respCode + " \n" + urlInfo + '\n');
            }
        } else if (respCode != 200) {
            // Any other non-200 status, such as 403 or 404, ends here; only a 200 falls through to
            // the result.
            get.releaseConnection();
            throw new VueRemoteException("Could not Authenticate"
                    + "\n" + "Server Error Code : " + respCode + " \n" + urlInfo + '\n');
        }

        get.releaseConnection();
        get = null;
        return new RemoteFileInfo(size, lastModified);
    }

    /**
     * Attempts to parse the required authentication type information from an existing callByRef auth info.
     * @return username and password in a UsernamePasswordCredential, or null if unavailable
     */
    private UsernamePasswordCredentials getCredentials(
            SessionID sid, DocID docId, String destFileName,
            Authorization addAuthInfo) {
        // With neither a URL nor a document there is no way to find the host for the credentials.
        if ((destFileName == null) && (docId == null)) {
            getLogger().error("Can't get server name");
            return null;
        }

        if (addAuthInfo == null) {
            getLogger().error("No Authentication Information");
            return null;
        }

        Property[] authProps = addAuthInfo.getEntries();

        // Entries are matched by position, in the order the login form lays them out: Type,
        // Userid, Password, then an optional Domain fourth. Any other layout yields no
        // credentials, and the request is sent without them.
        if ((authProps == null) || (authProps.length < 3)
                || (!"Type".equals(authProps[0].getName()))
                || (!"Userid".equals(authProps[1].getName()))
                || (!"Password".equals(authProps[2].getName()))) {
            return null;
        }

        // This local shadows the ntlmType constant; it holds whichever type the user picked.
        String ntlmType = authProps[0].getValue();
        String user = authProps[1].getValue();
        String domain = "";
        if ((authProps.length > 3)
                && ("Domain".equals(authProps[3].getName()))) {
            domain = authProps[3].getValue();
        }

        char[] password = null;
        try {
            // If the password cannot be recovered, the error is logged and null is returned, so
            // the request proceeds unauthenticated.
            password = getPassword(authProps[2]);
        } catch (Exception e) {
            Crypto.obliterate(password);
            getLogger().error("Unable to decrypt authentication password.  ", e);
            return null;
        }

        // If a domain is implied than use it over any domain property
        // Note ntlm domain is only valid if not a basic authType
        // If a basic type is used backslash should be left in the name
        int ntlmIndex = user.indexOf('\\');
        if ((ntlmIndex > 0)) {
            domain = user.substring(0, ntlmIndex);
            if (!"Basic".equals(ntlmType)) {
                user = user.substring(ntlmIndex + 1);
            }
        } else if ("Basic".equals(ntlmType)) {
            if (!domain.equals("")) {
                user = domain + '\\' + user;
            }
        }
        // Only without a URL is the host taken from the document's original URL. If that URL is
        // null, the host stays an empty string.
        if (destFileName == null) {

            destFileName = ""; // Should be the server name - If not

            // something is wrong
            String docURL = docId.getOriginalUrl();
            if (docURL != null) {
                try {
                    java.net.URL reqURL
                            = new java.net.URL(docURL);
                    destFileName = reqURL.getHost();
                } catch (java.net.MalformedURLException mue) {
                    getLogger().error("Malformed URL " + docURL + " " + mue);
                    return null;
                }
            }
        }

        // NTCredentials takes the password as a String, so the chars are copied into one before
        // the array is wiped.
        String tmp = new String(password);
        Crypto.obliterate(password);
        // NTCredentials extends UsernamePasswordCredentials, so a single object serves either
        // scheme; host and domain matter only to NTLM.
        return new NTCredentials(user, tmp, destFileName, domain);
    }

    /**
     * Returns true if there is an authentication info
     */
    private final boolean setupAuthentication(HttpClient newClient,
            String destFileName, SessionID sid, DocID docId, Authorization addAuthInfo) {
        // Preemptive mode is switched on even when no credentials are found below.
        newClient.getState().setAuthenticationPreemptive(true);
        UsernamePasswordCredentials creds
                = getCredentials(sid, docId, destFileName, addAuthInfo);
        if (creds != null) {
            // A null realm and null host register these credentials as the default for any realm
            // on any host.
            newClient.getState().setCredentials(null, null, creds);
            return true;
        }
        return false;
    }

    /**
     * Add an authentication info cookies to the client
     */
    private final void addCookies(HttpClient newClient, String domain, String path,
            SessionID sid, DocID docId, Authorization addAuthInfo) {
        if (addAuthInfo == null) {
            return;
        }

        if (addAuthInfo != null && addAuthInfo.getCookie() != null) {

            // Store them individually so we can pick and chose
            CookieManager origCookies
                    = new CookieManager(addAuthInfo.getCookie());

            // The cookie string from the Authorization is split by CookieManager. Each non-empty
            // name becomes a version-1 Cookie scoped to the request host and path, or to an empty
            // path when none is given.
            Enumeration cookies = origCookies.getCookies();

            // Go through the cookies
            while (cookies.hasMoreElements()) {
                String name = (String) cookies.nextElement();
                if (name != null && name.length() > 0) {
                    Cookie cookie = new Cookie(domain, name, origCookies.getCookieValue(name));
                    cookie.setPath((path != null && path.length() > 0)
                            ? path : "");
                    cookie.setVersion(1);
                    newClient.getState().addCookie(cookie);
                }
            }
        }
    }

    /**
     * Initializes the client and sets up a get request
     */
    private GetMethod setupGetRequest(HttpClient newClient, String destFileName,
            SessionID sid, DocID docId, Authorization addAuthInfo) throws VueRemoteException {

        // First set the URL of the get request and open the connection.
        java.net.URL getURL = null;
        // destFileName must be an absolute URL; a relative or malformed one fails here, and the
        // message carries no cause.
        try {
            getURL = new java.net.URL(destFileName);
        } catch (java.net.MalformedURLException mue) {
            throw new VueRemoteException("Malformed URL : " + destFileName);
        }

        String protocol = getURL.getProtocol();

        // file URLs are not supported
        if ("file".equalsIgnoreCase(protocol)) {
            throw new VueRemoteException("Unsupported protocol :" + protocol);
        }

        // Clean up the destination file name.
        if ((protocol != null) && (protocol.toLowerCase().startsWith("http"))) {
            // Only schemes starting with "http" go through cleanFileNameForHttp. The host below
            // still comes from the URL parsed before that cleanup.
            destFileName = cleanFileNameForHttp(destFileName);
        }

        String origIP = getURL.getHost();
        GetMethod get = null;
        try {
            get = new GetMethod(destFileName);
            // The URL's host, not the full URL, is handed to the credentials lookup as its
            // destFileName, so getCredentials gets a host string and does not fall back to the
            // document URL.
            if (setupAuthentication(newClient, origIP, sid, docId, addAuthInfo)) {
                get.setDoAuthentication(true);
            }
        } catch (Exception e) {
            System.out.println("EX " + e);
            e.printStackTrace();
            if (get != null) {
                get.releaseConnection();
                get = null;
            }
            throw new VueRemoteException("Unable to open connection", e);
        }

        // Add authentication info cookies
        addCookies(newClient, origIP, get.getPath(), sid, docId, addAuthInfo);

        // The cookies added just before this use get.getPath(), which reflects the cleaned URL
        // passed to the GetMethod.
        return get;
    }

    /**
     * Builds a form one entry longer than the template. Entry 0 is a heading with the label, the
     * URL information and the challenges. Entry 1 is a Type combo limited to the list for
     * authType, defaulting to "Basic". Next come the shared Userid and Password instances, and
     * last a new Domain edit. These are the positions getCredentials expects: Type, Userid,
     * Password, Domain.
     */
    private GUIElement[] createAuthorizationGUI(String urlInfo, String wwwAuthenticate, String authType) {

        GUIElement[] newAuthGUIElement = new GUIElement[authGUIElements.length + 1];
        String authLabel = "";
        String[] authTypeList = null;
        if (authType.equals(ntlmType)) {
            authLabel = "NTLM Authentication Required by Server";
            authTypeList = ntlmTypes;

        } else if (authType.equals("Basic")) {
            authLabel = "Basic Authentication Required by Server";
            authTypeList = basicAuthTypes;
        } else {
            authLabel = "Unknown Authentication Required by Server";
            authTypeList = authTypes;
        }

        newAuthGUIElement[0] = new GUIElementStatic(authLabel + '\n' + urlInfo
                + '\n' + "WWW-Authenticate" + ':' + wwwAuthenticate);
        newAuthGUIElement[1] = new GUIElementCombo("Type", "Type", "Basic", authTypeList, true);
        for (int i = 2; i < authGUIElements.length; i++) {
            newAuthGUIElement[i] = authGUIElements[i];
        } // for

        // The Domain field is appended last
        newAuthGUIElement[authGUIElements.length] = new GUIElementEdit("Domain", "Domain", null, false);

        return newAuthGUIElement;
    } // createAuthorizationGUI
} // class HttpClientDownloader
