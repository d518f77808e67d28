/*
 * Turns document URLs into local file paths for the viewer server: uploaded files, files in
 * configured server directories and files downloaded over the network. Credentials are kept per
 * session, either set directly or taken from user:password in a URL. The downloaders receive them,
 * and getAuthorization turns them into a header string. getFile picks the lookup path from the
 * URL's protocol. resolveResource tries a fixed series of locations for fonts, external references
 * and similar resources. getServerFiles builds RemoteFile trees of the server directories, with
 * per-session type and icon lists that clients fetch in pieces by start ID, and file icons and
 * type descriptions come from one shared JFileChooser under one lock.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.Authorization;
import com.melsanor.core.AvImageIcon;
import com.melsanor.core.DMSContext;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.Property;
import com.melsanor.core.RemoteFile;
import com.melsanor.core.RemoteFileData;
import com.melsanor.core.ResourceFile;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.util.IOUtil;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.jvueserver.util.UserProfile;
import com.melsanor.util.Base64;
import com.melsanor.util.CookieManager;
import com.melsanor.util.UploadPaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

/**
 * Download and cache work is passed to the DataSource base class and its Downloader
 * implementations; this class decides URLs, credentials and local paths.
 */
class NativeDataSource extends DataSource{
	/**
	 * Maps SessionID to the Authorization last stored for it; setAuthorization always stores a new
	 * object, and getFile relies on that object identity to tell whether credentials changed.
	 */
	private Hashtable authorizations = new Hashtable();
	/**
	 * Created on first use in getFileChooser and only touched while holding lock.
	 */
	private JFileChooser fileChooser = null;
	/**
	 * Single monitor that serializes every use of fileChooser across threads.
	 */
	private Object lock = new Object();

	static {
		// use the platform look and feel for the file chooser icons
		try {
			// Runs once when the class loads, so icons that JFileChooser returns follow the host
			// platform's look and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable e) {
			// A failure only means default icons; it is logged and class loading continues.
			getLogger().error("Failed to set laf", e);
		}
	}

	public NativeDataSource(JVueSettings settings, MarkupManager markupManager)
	throws VueRemoteException
	{
		super(settings, markupManager);
	}

	private String getServerDir(int listId) throws VueRemoteException {
		if (listId == 0) {
			return "";
		} else {
			return getSettings().getServerDir(listId);
		}
	}

	/**
	 * The URL argument picks the downloader: with NTLM enabled, any URL starting with http
	 * (case-insensitive, so https too) uses HttpClientDownloader; every other case uses
	 * UrlConnectionDownloader.
	 */
	private Downloader getDownloader(String url) {
		Downloader downloader;
		if (getSettings().isNTLMEnabled() && url.toLowerCase().startsWith("http")) {
			downloader = new HttpClientDownloader();
		} else {
			downloader = new UrlConnectionDownloader();
		}
		return downloader;
	}

	/**
	 * Drops the session's credentials; later lookups for it return null until setAuthorization
	 * runs again.
	 */
	public void removeAuthorization(SessionID sessionID) {
		authorizations.remove(sessionID);
	}
	
	/**
	 * A null authorization leaves the stored entry unchanged; the context argument is not read.
	 */
	public void setAuthorization(SessionID sessionID, DMSContext context, Authorization authorization) {
		Authorization currentAuth = (Authorization) authorizations.get(sessionID);
		if (authorization != null) {
			String currentCookies = authorization.getCookie();
			Property[] authEntries = authorization.getEntries();
			// New authorizations without entries keep the previous entries, so refreshing only the
			// cookie does not lose stored user name and password.
			if (authEntries == null && currentAuth != null) {
				authEntries = currentAuth.getEntries();
			}
			// The cookie is always taken from the new authorization, even when it is null.
			authorizations.put(sessionID, new Authorization(currentCookies, authEntries));
		}
	}

	/**
	 * Looks up by session only; the document ID does not affect which credentials are returned.
	 */
	protected final Authorization getAuthObject(SessionID sessionID, DocID docID) {
		Authorization authObject = (Authorization) authorizations.get(sessionID);
		return authObject;
	}

	/**
	 * Returns null when the session has nothing stored, a Type-prefixed credential string when the
	 * entries allow it, else a cookie-derived value, which may also be null.
	 */
	public String getAuthorization(SessionID sessionID, DocID docID) throws UnsupportedEncodingException {
		String authStr = null;
		Authorization authObject = (Authorization) authorizations.get(sessionID);
		if (authObject == null) {
			return null;
		}
		Property[] properties = authObject.getEntries();
		// Only entries whose first element is named Type and that have at least one more element
		// are turned into a header string.
		if (properties != null && properties.length > 1 && "Type".equals(properties[0].getName())) {
			String formattedUserNamePassword;
			String userNamePassword = properties[1].getValue();
			// Values from index 1 on are joined with colons; names other than the first are
			// ignored, so the order of entries matters.
			for (int i = 2; i < properties.length; i++) {
				userNamePassword += ":" + properties[i].getValue();
			}
			// For entries Type=Basic, Userid=u, Password=p this gives "Basic " followed by the
			// Base64 of "u:p"; getBytes uses the platform default charset.
			formattedUserNamePassword = properties[0].getValue() + " " + Base64.encode(userNamePassword.getBytes());
			authStr = formattedUserNamePassword;
		}
		// Falls back to the cookie only when the entries could not form a header string.
		if (authStr == null) {
			authStr = getCookieAuthorizationString(authObject);
		}
		return authStr;
	}

	/**
	 * Parses the stored cookie string and returns the value of the first cookie whose name starts
	 * with user.dms_null and whose value is not empty, or null if there is none.
	 */
	private String getCookieAuthorizationString(Authorization authObject) {
		String authStr = null;
		if ((authObject != null) && (authObject.getCookie() != null)) {
			CookieManager myCookieManager = new CookieManager(authObject.getCookie());
			Enumeration cookies = myCookieManager.getCookies();
			while (cookies.hasMoreElements()){
				String cookieName = (String) cookies.nextElement();
				if (cookieName.startsWith("user.dms_null")){
					String cookieValue = myCookieManager.getCookieValue(cookieName);
					if ((cookieValue != null) && (cookieValue.length() > 0)) {
						return cookieValue;
					}
				}
			}
		}
		return authStr;
	}

	/**
	 * Pulls user:password out of a URL's authority, stores it as Basic credentials for the session
	 * and returns the URL to download; any parsing error returns the input unchanged.
	 */
	private String saveAuthorization(SessionID sessionID, DocID docID, String url) {

		try {
			URL aURL = new URL(url);
			// An authority of null (no host part) throws inside the try and ends in the catch,
			// which returns the original URL.
			String authorityString = aURL.getAuthority();
			int endAuthority = authorityString.indexOf("@");
			if (endAuthority > 0) {
				int index = authorityString.indexOf(":");
				// The colon must fall before the @, so a colon that only separates host and port
				// is not taken as a password.
				if (index > 0 && index < endAuthority) {
					String userID = authorityString.substring(0, index);
					String password = authorityString.substring(index + 1, endAuthority);
					Authorization currentAuth = getAuthObject(sessionID, docID);
					String cookie = null;
					if (currentAuth != null) {
						cookie = currentAuth.getCookie();
					}
					Property[] entries = new Property[]{new Property("Type", "Basic"),
					                                    new Property("Userid", userID),
					                                    new Property("Password", password)};
					// The session's existing cookie is carried over so that cookie-based access
					// still works next to the new Basic entries.
					setAuthorization(sessionID, docID, new Authorization(cookie, entries));
					// Non-ftp URLs are rebuilt from protocol, host, port and path alone, which
					// drops the user info; ftp URLs keep their credentials inline.
					if (!"ftp".equals(aURL.getProtocol())) {
						// credentials are removed from non-ftp urls
						aURL = new URL(aURL.getProtocol(), aURL.getHost(), aURL.getPort(), aURL.getFile());
					}
				}
			}
			return aURL.toString();
		} catch (Exception ex) {
			getLogger().debug("Unable to extract auth info from url", ex);
		}
		return url;
	}

	/**
	 * Size and date come from whichever downloader suits the document's original URL, using the
	 * session's stored credentials.
	 */
	protected RemoteFileInfo queryRemoteFileInfo(SessionID sessionID, DocID docID) throws VueRemoteException {
		RemoteFileInfo fileInfo = null;
		Authorization authObject = getAuthObject(sessionID, docID);
		String url = docID.getOriginalUrl();
		Downloader downloader = getDownloader(url);
		fileInfo = downloader.getRemoteFileInfo(sessionID, docID, url, authObject);
		return fileInfo;
	}

	/**
	 * The downloader is chosen from the url argument and receives the session's stored
	 * credentials.
	 */
	protected void fileDownload(SessionID sessionID,
			DocID docID,
			String url,
			OutputStream out) throws VueRemoteException {
		Authorization authObject = getAuthObject(sessionID, docID);
		Downloader downloader = getDownloader(url);
		downloader.fileDownload(sessionID, docID, docID.getOriginalUrl(), out, authObject);
	}

	/**
	 * Same as getFile, but a null result becomes a VueRemoteException, so callers always get a
	 * path.
	 */
	public String getLocalFile(SessionID sessionID, DocID docID, Cache cache) throws VueRemoteException {
		String file = getFile(sessionID, docID, cache);
		if (file == null) {
			throw new VueRemoteException("Specified file not found.");
		}
		return file;
	}

	/**
	 * Dispatches on the text before "://": upload, server, file and ftp each have a branch, and
	 * any other protocol or none goes to the retrying remote download.
	 */
	final private String getFile
	(SessionID sessionID, DocID docID, Cache cache)
	throws VueRemoteException {
		String localFileName = null;
		String url = docID.getOriginalUrl();
		String protocol = getProtocol(url);
		String filename = null;
		// Upload URLs point to a file on local disk when UploadPaths is enabled; otherwise they
		// name an entry already held in the cache.
		if (protocol != null && protocol.equalsIgnoreCase("upload")) {
			// If the stripped path is null or the file does not exist, the result stays null and
			// getLocalFile reports the file as not found.
			if (UploadPaths.isUploadEnabled()) {
				filename = UploadPaths.stripHostPrefix(url);
				if (filename != null) {
					File f = new File(filename);
					if (f.exists()){
						localFileName = filename;
						try {
							// The result of this cache call is not used here; only its
							// RemoteException is turned into a VueRemoteException.
							cache.getFileCacheName(url, 0, -1, null);
							docID.setDocName(filename);
						} catch (RemoteException e) {
							throw new VueRemoteException("Failed to find local file: " + url, e);
						}
					}
				}
			} else {
				try {
					localFileName = cache.getLocalName(url);
					int lastSlash = url.indexOf("/", protocol.length() + 3);
					if (lastSlash > 0) {
						docID.setDocName(url.substring(lastSlash + 1));
					}
				} catch (RemoteException e) {
					throw new VueRemoteException("Failed to find uploaded file in the cache: " + url, e);
				}
			}
		} else if (protocol != null && protocol.equalsIgnoreCase("server")) {
			// Path resolution and the directory check happen in getServerLocalName; a cache
			// failure afterwards does not stop the file from being returned.
			localFileName = getServerLocalName(url, protocol);
			try {
				cache.getFileCacheName(url, 0, -1, null);
			} catch (RemoteException e) {
				// cache errors are ignored for server files
			}
		} else if (protocol != null && protocol.equalsIgnoreCase("file")) {
			// the file protocol is not supported
			throw new VueRemoteException("Unsupported protocol :" + protocol);
		} else if (protocol != null && protocol.equalsIgnoreCase("ftp")) {
			// no retry for ftp
			localFileName = fileOpenRemote(sessionID, docID, docID.getOriginalUrl(), cache);
		} else {
			// Credentials in the url are saved for this session. If the download fails
			// with them, it is retried with the previously saved authorization.
			Authorization currAuthObj = getAuthObject(sessionID, docID);
			// From here on the session may hold the credentials taken from the URL, and url1 is
			// the URL with user info removed.
			String url1 = saveAuthorization(sessionID, docID, url);
			try {
				localFileName = fileOpenRemote(sessionID, docID, url1, cache);
			} catch(VueRemoteException ex) {
				// A retry happens only when there were earlier credentials and saveAuthorization
				// replaced them; if the URL had no user info the stored object is unchanged and
				// the error is rethrown.
				if (!(currAuthObj == null || getAuthObject(sessionID, docID) == currAuthObj)) {
					// retry with the previous authorization
					setAuthorization(sessionID, docID, currAuthObj);
					localFileName = fileOpenRemote(sessionID, docID, url1, cache);
				} else {
					throw ex;
				}
			}
		}

		return localFileName;
	}

	private String getProtocol(String url) {
		int index = url.indexOf("://");
		String protocol = null;
		if (index >= 0) {
			protocol = url.substring(0, index);
		}
		return protocol;
	}

	private String getServerLocalName(String url, String protocol) throws VueRemoteException {
		String suffix = url.substring((protocol + "://").length());

		// Stays 1 when the URL has no @ index, so plain server URLs use the first configured
		// directory.
		int index = 1;
		// check for server directory index
		if (suffix.startsWith("@")) {
			String strIndex;
			int index2 = suffix.indexOf("/");
			if (index2 < 0) {
				strIndex = suffix.substring(1);
			} else {
				strIndex = suffix.substring(1, index2);
			}

			try {
				index = Integer.parseInt(strIndex);
			} catch (NumberFormatException e) {
				String error = "Wrong server directory index format: " + strIndex;
				throw new VueRemoteException(error, new FileNotFoundException(error));
			}

			if (index2 < 0) {
				suffix = "";
			} else {
				suffix = suffix.substring(index2 + 1);
			}
		}

		// An index that is not configured returns null here, which is reported below as a missing
		// directory.
		String serverDir = getServerDir(index);
		// Only index 1 falls back to the entry at index -1, matching the fallback in
		// getServerDirs, so default URLs work when only that single directory is set.
		if (serverDir == null && index == 1) {
			// fall back to the single configured server directory
			serverDir = getServerDir(-1);
		}
		getLogger().debug("Server Directory for index " + index + ": " + serverDir);
		if (serverDir == null) {
			String error = "Server directory not configured";
			throw new VueRemoteException(error, new FileNotFoundException(error));
		}

		// The suffix is appended as is, so the configured directory is expected to end with a
		// separator.
		String localFileName = serverDir + suffix;
		localFileName = localFileName.replace('/', File.separatorChar);
		getLogger().debug("Local file name: " + localFileName);

		// Existence is checked before containment, so a missing file gives a does-not-exist error
		// even for a path outside the directory.
		if (!(new File(localFileName).exists())) {
			String error = "File with name: " + localFileName + " does not exist on the server";
			throw new VueRemoteException(error, new FileNotFoundException(error));
		}

		// Paths that lead outside the configured directory, for example through "..", are
		// rejected.
		if (!isServerFileAccessSecure(localFileName, serverDir)) {
			// The one exception is index 0 with shared access enabled, where the path is accepted
			// and, without an authenticator, only logged.
			if (index == 0 && getSettings().isServerSharedAccessEnabled()) {
				final String authenticator = getSettings().getAuthenticator();
				if (authenticator == null || authenticator.length() <= 0) {
					// shared access without an authenticator: access control is not enforced here
					getLogger().info("Unable to validate Access Control for the file: " + localFileName);
				}
			} else {
				throw new VueRemoteException("Trying to access server's local file system out of permitted path");
			}
		}
		return localFileName;
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the prefix test;
	 * null inputs or any exception give false.
	 */
	private boolean isServerFileAccessSecure(String localFileName, String serverDir) {
		boolean isValid = false;
		if (localFileName != null && serverDir != null) {
			try {
				// Canonical forms make "dir/sub/../a.dwg" compare as "dir/a.dwg".
				String pathNormalizedServerDir = new File(serverDir).getCanonicalPath();
				String pathNormalizedLocalFile = new File(localFileName).getCanonicalPath();
				// A path shorter than the directory cannot lie inside it, so the comparison stops
				// early.
				if (pathNormalizedLocalFile.length() < pathNormalizedServerDir.length()) {
					// Not valid, because local file path should include server path as a prefix
					return false;
				}
				String pathPrefix = pathNormalizedServerDir;
				if (!pathPrefix.endsWith(String.valueOf(File.separatorChar))) {
					// Add separator at the end of prefix, so the "startsWith" check does not
					// accept sibling folders with the same prefix, e.g. "C:/cache" and "C:/cache1".
					pathPrefix = pathPrefix + File.separatorChar;
				}
				// The directory itself is accepted, as are paths that start with it plus a
				// separator.
				isValid = (pathNormalizedLocalFile.equals(pathNormalizedServerDir) ||
						   pathNormalizedLocalFile.startsWith(pathPrefix));
			} catch (Exception ex) {
				isValid = false;
			}
		}
		return isValid;
	}

	/**
	 * Goes through the base class's download and cache handling without a document name or local
	 * file name override.
	 */
	private String fileOpenRemote(SessionID sessionID,
			DocID docID,
			String url,
			Cache cache) throws VueRemoteException {
		return getDownloadedFile(sessionID, docID, url, null, null, cache);
	}

	/**
	 * Resolves a cross-reference against the parent document's location; on success the DocID is
	 * rewritten to the resolved URL and file name, and on failure it is left unchanged.
	 */
	public String getLocalXRefFile(SessionID sessionID, DocID docID, Cache cache)
	throws VueRemoteException
	{
		// the reference is resolved relative to the parent document's location
		String parentPath = docID.getParent().getOriginalUrl();
		// Only the reference's file name is kept; any directory part of its URL is replaced by the
		// parent's last path.
		String fileName = getFileName(docID.getOriginalUrl());
		String xrefPath = getLastPath(parentPath).concat(fileName);
		// Unlike getLocalFile, a null result is returned rather than thrown.
		String localXRefFile  = getFile(sessionID,new DocID(xrefPath),cache);
		if(localXRefFile != null){
			docID.setOriginalUrl(xrefPath);
			docID.setDocName(fileName);
		}
		return localXRefFile;
	}

	/**
	 * Get markup list for the given document.
	 */
	public Property fileMarkupGetList(SessionID sessionID,
			DocID docID)
	throws VueRemoteException {
		return getMarkupManager().markupGetList(sessionID, docID);
	}


	/**
	 * Opens and returns the markup file.
	 */
	public String fileMarkupOpen(SessionID sessionID,
			DocID docID,
			Property markupName,
			Cache cache)
	throws VueRemoteException {
		// Any failure, including one from the markup manager, is wrapped in a VueRemoteException.
		try {
			String name = getPropDocName(markupName);
			return getMarkupManager().markupGetFile(sessionID, docID, name);
		} catch(Exception ex) {
			throw new VueRemoteException("Unable to get markup doc name", ex);
		}
	}

	/**
	 * Registers the markup with the markup manager, writes the bytes to the file it reports, and
	 * returns the given markupName unchanged.
	 */
	public Property fileMarkupSave(SessionID sessionID,
			String userName,
			DocID docID,
			Property markupName,
			byte[] data)
	throws VueRemoteException {
		try {
			String name = getPropDocName(markupName);
			// The returned string is used both as the validity check and as the target passed to
			// saveMarkupDataToFile.
			String userID = getMarkupManager().markupSetFile(sessionID, docID, name);
			if ((userID == null) || (userID.trim().length() < 1)) {
				throw new VueRemoteException("Invalid markup name");
			}
			// Data is written before the database entry is removed, so a failed write leaves the
			// database entry in place.
			saveMarkupDataToFile(data, userID, null);
			if (getSettings().isMarkupSaveLocal()) {
				// markups are saved locally, so the database entry is removed
				getMarkupManager().removeDatabaseEntry(sessionID, docID, name);
			}

			return markupName;
		} catch(Exception ex) {
			// VueRemoteExceptions keep their message; other exceptions are wrapped.
			if (ex instanceof VueRemoteException) {
				throw (VueRemoteException)ex;
			} else {
				throw new VueRemoteException("Unable to save markup", ex);
			}
		}
	}

	public Property fileGetProperty(SessionID sessionID,
			DocID docID,
			String property)
	throws VueRemoteException {
		// Only these two property names are answered; every other name returns null.
		if ("CSI_Markups".equals(property)) {
			return fileMarkupGetList(sessionID, docID);
		} else if ("CSI_SymbolLibraries".equals(property)) {
			return getSymbolLibraries(sessionID, docID);
		}
		return null;
	}
	
	public Property fileGetProperty(SessionID sessionID,
			DMSContext context,
			Property property, UserProfile userProfile)
	throws VueRemoteException {
		// The base lookup is tried first; the markup policy is read only when it returns null.
		Property prop = fileGetProperty(sessionID, context, property);
		if (prop != null) {
			return prop;
		}

		// The policy file name comes from the AutoVueMobile section, key MrkPolicyFile, of the
		// user's profile.
		if ("CSI_MarkupPolicy".equals(property.getName())) {
			return getMarkupPolicyProperty(userProfile.getValue("AutoVueMobile", "MrkPolicyFile"));
		}
		return null;
	}

	private Property getMarkupPolicyProperty(String fileName) throws VueRemoteException {
		// A blank or missing policy name means no policy property, not an error.
		if (fileName == null || fileName.trim().equals("")) return null;
		
		// Only the file-name part is kept and placed under the base directory, so the setting
		// cannot point to another folder.
		fileName = getSettings().getBaseDir() + getFileName(fileName.trim());
		if (!new File(fileName).exists()) {
			return null;
		}
		
		try {
			byte[] data = IOUtil.getFileDataInBytes(fileName);
			// The file's bytes become the property value through the platform default charset.
			return new Property("CSI_MarkupPolicy", new String(data));
		} catch(IOException e) {	
			throw new VueRemoteException("Can not access markup policy file: ", e);	
		}
	}
	

	/**
	 * Tries to resolve a missing resource in a fixed order: its own name as a URL, each search
	 * path, the parent document's folder, then the profile's paths for its type; each later step
	 * runs only while isMissing still reports true.
	 */
	protected PAN_RESOURCEINFO resolveResource(
			SessionID sessionID,
			DocID parent,
			PAN_RESOURCEINFO resourceInfo,
			UserProfile userProfile,
			Cache cache) {
		// A blank name leaves the resource as it came.
		String resourcePath = resourceInfo.getName();
		if (resourcePath == null || resourcePath.trim().length() == 0) {
			return resourceInfo;
		}

		// Wildcards are checked on the file-name part only; a name like "*.shx" is returned
		// unresolved.
		resourcePath = getFileName(resourcePath);
		// We do not support resources with search patterns
		if ((resourcePath.indexOf('*') != -1) || (resourcePath.indexOf('?') != -1)) {
			return resourceInfo;
		}

		// The full original name is tried first, as a URL of its own.
		if (isUrl(resourceInfo.getName())) {
			String localFileName = downloadUrlFile(sessionID, new DocID(resourceInfo.getName()),
					resourceInfo.getName(), null, resourcePath, cache);
			if (localFileName != null) {
				ResourceFile rFile = createResourceFile(resourceInfo.getName(), localFileName, cache);
				resourceInfo.setResolvedFiles(new ResourceFile[]{rFile});
				resourceInfo.setState(1);
			}
		}
		// Resolved files are stored with state 1; the remaining steps check isMissing to decide
		// whether to go on.
		if (resourceInfo.isMissing()) {
			String searchPaths = resourceInfo.getSearchPaths();
			if (searchPaths != null) {
				// Backslashes become slashes so Windows-style search paths still form URLs.
				searchPaths = searchPaths.replace('\\', '/');

				// Search paths are separated by semicolons; entries that are not URLs are skipped,
				// and the first download that succeeds ends the loop.
				StringTokenizer sPaths = new StringTokenizer(searchPaths, ";");
				while (sPaths.hasMoreTokens()) {
					String sPath = sPaths.nextToken();
					if (isUrl(sPath)) {
						if (!sPath.endsWith("/")) {
							sPath = sPath + "/";
						}
						sPath = sPath + resourcePath;
						String localFileName = downloadUrlFile(sessionID, new DocID(sPath), sPath, null, resourcePath, cache);
						if (localFileName != null) {
							ResourceFile rFile = createResourceFile(sPath, localFileName, cache);
							resourceInfo.setResolvedFiles(new ResourceFile[]{rFile});
							resourceInfo.setState(1);
							break;
						}
					}
				}
			}
		}

		// Only URL parents are searched; a parent from the server or upload branch is skipped
		// here.
		if (resourceInfo.isMissing()) {
			// try the folder of the parent document

			String parentPath = parent.getOriginalUrl();

			if (isUrl(parentPath)) {
				parentPath = getLastPath(parentPath);
				resolveResourceByUrlPaths(parentPath, sessionID, resourceInfo, cache);
			}
		}
		if (resourceInfo.isMissing()) {
			// Without a profile no more paths are known, so the resource is returned as it stands.
			if (userProfile == null) {
				return resourceInfo;
			}
			// Type 0 tries XFONTPATHS and then SESSIONXFONTPATHS; type 3 tries XREFPATHS and then
			// SESSIONXREFPATHS; other types are not searched further.
			if (resourceInfo.getType() == 0) {
				resolveResourceByUrlPaths(userProfile.getValue("Options", "XFONTPATHS"), sessionID, resourceInfo, cache);
				if (resourceInfo.isMissing()) {
					resolveResourceByUrlPaths(userProfile.getValue("Options", "SESSIONXFONTPATHS"), sessionID, resourceInfo, cache);
				}
			} else if (resourceInfo.getType() == 3) {
				resolveResourceByUrlPaths(userProfile.getValue("Options", "XREFPATHS"), sessionID, resourceInfo, cache);
				if (resourceInfo.isMissing()) {
					resolveResourceByUrlPaths(userProfile.getValue("Options", "SESSIONXREFPATHS"), sessionID, resourceInfo, cache);
				}
			}
		}
		return resourceInfo;
	}

	/**
	 * For each semicolon-separated base URL, tries base plus file name and, when the resource name
	 * has a directory part, base plus the whole name; the first hit is recorded as the resolved
	 * file.
	 */
	private PAN_RESOURCEINFO resolveResourceByUrlPaths(
			String urlPaths,
			SessionID sessionID,
			PAN_RESOURCEINFO resourceInfo,
			Cache cache) {
		// A profile key that is not set arrives as null and resolves nothing.
		if (urlPaths == null) {
			return resourceInfo;
		}

		StringTokenizer tokens;

		String localFileName = null;
		String resourcePath = resourceInfo.getName();

		// A directory part exists when getFileName returns something different from the full name;
		// only then is the second attempt made.
		String fileName = getFileName(resourcePath);
		String directory = null;
		if (!fileName.equals(resourcePath)) {
			directory = getLastPath(resourcePath);
		}
		tokens = new StringTokenizer(urlPaths, ";");
		while(tokens.hasMoreElements()) {
			String urlPath = (String)tokens.nextElement();
			if (!urlPath.endsWith("/")) {
				urlPath = urlPath + "/";
			}
			String xrefPath = urlPath + fileName;
			localFileName = downloadUrlFile(sessionID, new DocID(xrefPath), xrefPath, null, fileName, cache);
			if (localFileName == null && directory != null) {
				String newDir = resourcePath.replace('\\', '/');
				xrefPath = urlPath + newDir;
				localFileName = downloadUrlFile(sessionID, new DocID(xrefPath), xrefPath, null, fileName, cache);
			}
			// The first path that yields a file wins; later paths are not tried.
			if (localFileName != null) {
				ResourceFile rFile = createResourceFile(xrefPath, localFileName, cache);
				resourceInfo.setResolvedFiles(new ResourceFile[]{rFile});
				resourceInfo.setState(1);
				break;
			}
		}
		return resourceInfo;
	}

	/**
	 * Date and size come from the cache's record for the URL; if the lookup fails, a
	 * RemoteFileInfo built from (0, 0) is used so a ResourceFile is still returned.
	 */
	private ResourceFile createResourceFile(String url, String localPath, Cache cache) {
		RemoteFileInfo rFileInfo = null;

		try {
			rFileInfo = cache.getRemoteFileInfo(url);
		} catch (RemoteException e) {
			getLogger().error("Failed to get date and size for " + url, e);
			rFileInfo = new RemoteFileInfo(0, 0);
		}
		return new ResourceFile(url, rFileInfo.getDate(), rFileInfo.getSize(), true, localPath);
	}

	/**
	 * Returns null for non-URLs and for any failure, since a missing resource is a normal result
	 * while searching.
	 */
	private String downloadUrlFile(SessionID sessionID,
			DocID docID,
			String url,
			String docName,
			String locaFilename,
			Cache cache) {
		String localFileName = null;
		try {
			if (isUrl(url)) {
				localFileName = getDownloadedFile(sessionID, docID, url, docName, locaFilename, cache);
			}
		} catch (Exception ex) {
			// It is ok if we did no find resource
		}
		return localFileName;
	}

	private boolean isUrl(String url) {
		boolean result = false;
		try {
			new URL(url);
			result = true;
		} catch (MalformedURLException e) {
		}
		return result;
	}

	/**
	 * On the first call (root not loaded) it builds the server root and links each requested file
	 * into it; later calls load and, if asked, list each file. Either way it adds the type
	 * descriptions and icons that the client has not yet received.
	 */
	public RemoteFileData getServerFiles(RemoteFileData remoteFileData, Map jVueSession) {
		boolean loadAttributes = remoteFileData.isLoadAttributes();
		boolean loadIcons = remoteFileData.isLoadIcons();

		RemoteFile serverRoot = null;
		// Once the root has been sent, the client sets isRootLoaded, so later calls skip this
		// rebuild.
		if (!remoteFileData.isRootLoaded()) {
			serverRoot = RemoteFile.getServerRoot();
			serverRoot.setContents(getServerDirs(loadAttributes, loadIcons, jVueSession));
		}

		RemoteFile[] files = remoteFileData.getRemoteFiles();
		for(int i = 0; files != null && i < files.length; i++) {
			RemoteFile file = files[i];
			// With a fresh root, requested files are reached by opening each ancestor under the
			// root instead of being loaded one by one.
			if (serverRoot != null) {
				connectToRoot(serverRoot, file, loadAttributes, loadIcons, jVueSession);
			} else {
				if (!file.isLoaded()) {
					loadServerFile(file, loadAttributes, loadIcons, jVueSession);
				}

				if (remoteFileData.isLoadContents()) {
					setContents(file, loadAttributes, loadIcons, jVueSession);
				}
			}
		}

		// The response then holds only the root, which already contains the requested paths.
		if (serverRoot != null) {
			remoteFileData.setRemoteFiles(new RemoteFile[]{serverRoot});
			remoteFileData.setRootLoaded(true);
		}

		List typeCache = getTypeDescriptionCache(jVueSession);
		int typesStartID = remoteFileData.getTypesStartID();
		// Only entries from the client's start ID on are sent; with 5 cached types and a start ID
		// of 3, the response carries the last 2.
		if (typeCache.size() > typesStartID) {
			String[] types = new String[typeCache.size() - typesStartID];
			typeCache.subList(typesStartID, typeCache.size()).toArray(types);
			remoteFileData.setTypeDescriptions(types);
		}

		List iconCache = getIconCache(jVueSession);
		int iconsStartID = remoteFileData.getIconsStartID();
		if (iconCache.size() > iconsStartID) {
			Object[] icons = new Object[iconCache.size() - iconsStartID];
			iconCache.subList(iconsStartID, iconCache.size()).toArray(icons);
			remoteFileData.setIcons(icons);
		}
		return remoteFileData;
	}

	/**
	 * Walks down the root along the file's path, listing each ancestor that has not been listed
	 * yet; it stops at the end of the path or at the first missing child.
	 */
	private void connectToRoot(RemoteFile serverRoot, RemoteFile file, boolean loadAttributes, boolean loadIcons, Map jVueSession) {
		String path = file.getPath();
		int firstSlash = path.indexOf('/', "server://".length() + 1);
		String packageName = "server://";
		if (firstSlash >= 0) {
			packageName = path.substring(0, firstSlash);
		} else {
			packageName = path;
		}
		// Each pass looks up the child by the prefix of the path seen so far.
		RemoteFile packageParent = serverRoot;
		while(true) {
			packageParent = packageParent.getChild(packageName);
			// Only unlisted folders are filled, so a folder already listed keeps its contents.
			if (packageParent != null && packageParent.listFiles() == null) {
				setContents(packageParent, loadAttributes, loadIcons, jVueSession);
			}
			if (firstSlash < 0 || packageParent == null) {
				break;
			}

			firstSlash = path.indexOf('/', packageName.length() + 1);
			if (firstSlash >= 0) {
				packageName = path.substring(0, firstSlash);
			} else {
				packageName = path;
			}
		}
	}


	/**
	 * Collects indexes 1, 2, … until the first unset one, skipping directories that do not exist;
	 * the entry at index -1 is used only when none of them gave a result.
	 */
	private RemoteFile[] getServerDirs(boolean loadAttributes, boolean loadIcons, Map jVueSession) {
		List remoteFiles = new ArrayList();
		String serverDir;
		// A gap in the numbering ends the scan, so a directory set at index 3 without one at index
		// 2 is not listed.
		for (int i = 1; (serverDir = getSettings().getServerDir(i)) != null; i++) {
			RemoteFile remoteDir = createServerFile(i, serverDir, loadAttributes, loadIcons, jVueSession);
			if (remoteDir != null) {
				remoteFiles.add(remoteDir);
			}
		}
		if (remoteFiles.size() == 0) {
			serverDir = getSettings().getServerDir(-1);
			if (serverDir != null) {
				RemoteFile remoteDir = createServerFile(-1, serverDir, loadAttributes, loadIcons, jVueSession);
				if (remoteDir != null) {
					remoteFiles.add(remoteDir);
				}
			}
		}

		return (RemoteFile[])(RemoteFile[])remoteFiles.toArray(new RemoteFile[remoteFiles.size()]);
	}

	private RemoteFile createServerFile(int index, String serverDir, boolean loadAttributes, boolean loadIcons, Map jVueSession) {
		File sDirFile = new File(serverDir);
		if (sDirFile.exists()) {
			RemoteFile remoteDir = new RemoteFile("server://@" + index, sDirFile);
			String dirName = sDirFile.getName();
			// A root such as "C:\\" has an empty File name, so its full path is shown instead.
			if (dirName == null || dirName.length() == 0) {
				dirName = sDirFile.getPath();
			}
			remoteDir.setDisplayName(dirName);
			setContents(remoteDir, loadAttributes, loadIcons, jVueSession);
			if (loadAttributes) {
				remoteDir.setTypeID(getTypeID(sDirFile, jVueSession));
			}
			if (loadIcons) {
				remoteDir.setIconID(getIconID(sDirFile, jVueSession));
			}
			return remoteDir;
		}
		return null;
	}

	/**
	 * Lists the local folder behind a server path and replaces the RemoteFile's contents with the
	 * result; if the path cannot be resolved or the folder cannot be listed, the contents are left
	 * unchanged.
	 */
	private void setContents(RemoteFile remoteDir, boolean loadAttributes, boolean loadIcons, Map jVueSession) {
		String localParentDir;
		try {
			localParentDir = getServerLocalName(remoteDir.getPath(), "server");
		} catch(VueRemoteException ex) {
			getLogger().debug("Failed to resolve server file: " + remoteDir.getPath(), ex);
			return;
		}

		File parentFile = new File(localParentDir);

		// listFiles returns null for a path that is not a folder or cannot be read, which skips
		// the update.
		File[] files = parentFile.listFiles();
		if (files != null) {
			RemoteFile[] remoteFiles = new RemoteFile[files.length];

			for(int i = 0; i < files.length; i++) {
				String path = remoteDir.getPath();
				// Child paths extend the parent's server URL, so every child can be resolved again
				// later through getServerLocalName.
				path = path + "/" + files[i].getName();
				remoteFiles[i] = new RemoteFile(path, files[i], loadAttributes);
				if (loadAttributes) {
					remoteFiles[i].setTypeID(getTypeID(files[i], jVueSession));
				}
				if (loadIcons) {
					remoteFiles[i].setIconID(getIconID(files[i], jVueSession));
				}
			}
			remoteDir.setContents(remoteFiles);
		}
	}

	/**
	 * Fills one RemoteFile from the local file behind its server path; on a resolve failure it is
	 * logged and left untouched.
	 */
	private void loadServerFile(RemoteFile remoteFile, boolean loadAttributes, boolean loadIcons, Map jVueSession) {
		String localPath;
		try {
			localPath = getServerLocalName(remoteFile.getPath(), "server");
		} catch(VueRemoteException ex) {
			getLogger().debug("Failed to resolve server file: " + remoteFile.getPath(), ex);
			return;
		}
		File localFile = new File(localPath);
		remoteFile.load(localFile, loadAttributes);
		remoteFile.setExists(localFile.exists());
		if (loadAttributes) {
			remoteFile.setTypeID(getTypeID(localFile, jVueSession));
		}
		if (loadIcons) {
			remoteFile.setIconID(getIconID(localFile, jVueSession));
		}
	}



	/**
	 * Returns a session-wide icon number, adding the icon to the session lists the first time its
	 * image is seen.
	 */
	private int getIconID(File file, Map jVueSession) {
		Object icon = getFileIcon(file);
		// Plain Swing icons are wrapped in AvImageIcon, so the icon cache holds AvImageIcon
		// instances for them.
		if (icon instanceof ImageIcon) {
			icon = new AvImageIcon((ImageIcon)icon);
		}
		// The Image is used as the key, so files with different icon objects that share one image
		// get the same ID.
		Object imageKey = icon;
		if (icon instanceof AvImageIcon) {
			AvImageIcon avIcon = (AvImageIcon)icon;
			imageKey = avIcon.getImageIcon().getImage();
		}
		int iconID;
		List imageCache = getImageCache(jVueSession);
		// The images and icons lists grow together, so an ID found in the image list is also the
		// icon's position in the icon list that getServerFiles sends.
		iconID = imageCache.indexOf(imageKey);

		if (iconID < 0) {
			iconID = imageCache.size();
			imageCache.add(imageKey);
			List iconCache = getIconCache(jVueSession);
			iconCache.add(icon);
		}
		return iconID;
	}

	/**
	 * The list lives in the session map under "icons" and is created on first use; positions in it
	 * are the IDs the client sees, so entries are only ever added.
	 */
	private List getIconCache(Map jVueSession) {
		List iconCache = (List)jVueSession.get("icons");
		if (iconCache == null) {
			iconCache = new ArrayList();
			jVueSession.put("icons", iconCache);
		}
		return iconCache;
	}

	/**
	 * Kept in the session map under "images", in the same order as the icon list, for matching
	 * only; it is not sent to the client.
	 */
	private List getImageCache(Map jVueSession) {
		List imageCache = (List)jVueSession.get("images");
		if (imageCache == null) {
			imageCache = new ArrayList();
			jVueSession.put("images", imageCache);
		}
		return imageCache;
	}

	/**
	 * Same scheme as icons: the position of the description in the session's "types" list is the
	 * ID, and new descriptions are appended.
	 */
	private int getTypeID(File file, Map jVueSession) {
		String typeDescription = getFileTypeDescription(file);
		List typeCache = getTypeDescriptionCache(jVueSession);
		int id = typeCache.indexOf(typeDescription);
		if (id < 0) {
			id = typeCache.size();
			typeCache.add(typeDescription);
		}
		return id;
	}

	private List getTypeDescriptionCache(Map jVueSession) {
		List typeCache = (List)jVueSession.get("types");
		if (typeCache == null) {
			typeCache = new ArrayList();
			jVueSession.put("types", typeCache);
		}
		return typeCache;
	}

	/**
	 * Not synchronized itself; callers hold lock so only one chooser is ever created.
	 */
	private JFileChooser getFileChooser() {
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
		}
		return fileChooser;
	}


	// JFileChooser has internal state, so all access to it is synchronized
	private Object getFileIcon(File file) {
		// The lock covers both creating the chooser and asking it for an icon.
		synchronized(lock) {
			return getFileChooser().getIcon(file);
		}
	}

	/**
	 * Shares the icon lock, so descriptions and icons never query the chooser at the same time.
	 */
	private String getFileTypeDescription(File file) {
		synchronized(lock) {
			return getFileChooser().getTypeDescription(file);
		}
	}
}
