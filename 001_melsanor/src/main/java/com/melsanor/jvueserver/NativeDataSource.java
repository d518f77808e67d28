package com.melsanor.jvueserver;

import com.melsanor.core.Authorization;
import com.melsanor.core.DMSContext;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.Property;
import com.melsanor.core.RemoteFile;
import com.melsanor.core.RemoteFileData;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.jvueserver.util.UserProfile;
import com.melsanor.util.Base64;
import com.melsanor.util.CookieManager;

import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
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

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

class NativeDataSource extends DataSource
{
	// Property ids
	private static final String UserId = "Userid";
	private static final String Password = "Password";
	private static final String Type = "Type";
	private static final String TypeBasic = "Basic";

 	private Hashtable m_authList = new Hashtable();
	//JFileChooser used to get various information about local files
	private JFileChooser m_fc = null;
	private Object m_fcLock = new Object();

	/**
	 * Runs once per class load and sets the system look and feel, so the file chooser reports
	 * native icons and type descriptions. Failure is logged only.
	 */
	static
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception e)
		{
			getLogger().error("Failed to set laf", e);
		}
	}

	public NativeDataSource(JVueSettings settings, MarkupManager mManager) throws VueRemoteException
	{
		super(settings, mManager);
	}

	private String getServerDir(int id) throws VueRemoteException
	{
		// Index 0 maps to the empty string, which means paths relative to the working directory.
		// The access check handles that case separately.
		if (id == 0)
		{
			return "";
		}

		return getSettings().getServerDir(id);
	}

	private Downloader getDownloader(String url)
	{
		Downloader downloader;
		
		// The HttpClient downloader is used only for http and https URLs when NTLM is on; all
		// other schemes use URLConnection.
		if(getSettings().isNTLMEnabled() && url.toLowerCase().startsWith("http"))
		{
			downloader = new HttpClientDownloader();
		}
		else
		{
			downloader = new UrlConnectionDownloader();
		}

		return downloader;
	}

	/****************************************************************
	** Authorization management methods
	****************************************************************/
	public void removeAuthorization(SessionID sessionId)
	{
		m_authList.remove(sessionId);
	}

	/**
	 * A null auth leaves the stored entry unchanged. An auth without entries keeps the previous
	 * entries but takes the new cookie. A new Authorization is always stored, so callers can
	 * detect a change by identity.
	 */
	public void setAuthorization(SessionID sessionId, Authorization auth)
	{
		Authorization exAuth = (Authorization) m_authList.get(sessionId);

		if (auth != null)
		{
			String cookie = auth.getCookie();
			Property[] entries = auth.getEntries();

			if (entries == null && exAuth != null)
			{
				// No entries passed; reuse previous ones.
				entries = exAuth.getEntries();
			}

			m_authList.put(sessionId, new Authorization(cookie, entries));
		}
	}

	/**
	 * Authorization is kept per session only; docId is ignored.
	 */
	public void setAuthorization(SessionID sessionId, DocID docId, Authorization auth)
	{
		setAuthorization(sessionId, auth);
	}

	protected final Authorization getAuthObject(SessionID sessionId, DocID docId)
	{
		return (Authorization) m_authList.get(sessionId);
	}

	/**
	 * Obtain the authorization string, if any, for the given session:
	 * either typed credentials or a cookie value.
	 */
	public String getAuthorization(SessionID sessionId, DocID docId) throws UnsupportedEncodingException
	{
		String result = null;
		Authorization auth = (Authorization) m_authList.get(sessionId);

		if (auth == null)
		{
			// That's all, folks..
			return null;
		}

		//Get special username and password from auth object
		Property[] entries = auth.getEntries();

		// We only follow the ones we know about!
		if ((entries != null) && (entries.length > 1))
		{
			// First one has to be type info
			if (Type.equals(entries[0].getName()))
			{
				// Get the userid/password
				String authStr = entries[1].getValue();

				for (int i = 2; i < entries.length; i++)
				{
					authStr += ':' + entries[i].getValue();
				}

				// getBytes() uses the platform default charset, so non-ASCII credentials encode
				// differently from host to host.
				result = entries[0].getValue() + ' ' + Base64.encode(authStr.getBytes());
			}
		}

		// Falls back to the cookie when no usable typed entries exist.
		if (result == null)
		{
			result = getCookieAuthorizationString(auth);
		}

		return result;
	}

	/**
	 * Returns the value of the first cookie whose name starts with "user.dms_null" and is
	 * non-empty, or null.
	 */
	private String getCookieAuthorizationString(Authorization auth)
	{
		String result = null;

		if (auth != null && auth.getCookie() != null)
		{
			CookieManager manager = new CookieManager(auth.getCookie());

			Enumeration names = manager.getCookies();

			while (names.hasMoreElements())
			{
				String name = (String) names.nextElement();

				if (name.startsWith("user.dms_null"))
				{
					String value = manager.getCookieValue(name);

					if (value != null && value.length() > 0)
					{
						return value;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Moves "user:password@" from the URL's authority into the session's Basic authorization and
	 * keeps any existing cookie. Returns the URL with the credentials removed, except for ftp,
	 * where they stay in the URL. On any parse failure the input is returned unchanged.
	 */
	private String saveAuthorization(SessionID sessionId, DocID docId, String urlStr)
	{
		try
		{
			URL url = new URL(urlStr);

			String auth = url.getAuthority();

			int endAuth = auth.indexOf("@");

			// A position above zero requires a non-empty part before "@". The ":" must come before
			// "@" for the text to be read as user:password.
			if (endAuth > 0)
			{
				int beginPass = auth.indexOf(":");

				if (beginPass > 0 && beginPass < endAuth)
				{
					// Have pw/uid in http form; need to reform
					String userId = auth.substring(0, beginPass);
					String password = auth.substring(beginPass + 1, endAuth);

					Authorization authObj = this.getAuthObject(sessionId, docId);

					String cookie;

					if (authObj == null)
					{
						cookie = null;
					}
					else
					{
						cookie = authObj.getCookie();
					}

					Property[] entries = new Property[]
					{
						new Property(Type, TypeBasic),
						new Property(UserId, userId),
						new Property(Password, password)
					};

					this.setAuthorization(sessionId, docId, new Authorization(cookie, entries));

					// Not ftp? Generate new URL without password
					if (!"ftp".equals(url.getProtocol()))
					{
						url = new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getFile());
					}
				}
			}

			return url.toString();
		}
		catch (Exception e)
		{
			getLogger().debug("Unable to extract auth info from " + urlStr, e);

			return urlStr;
		}
	}

	protected RemoteFileInfo queryRemoteFileInfo(SessionID sessionId, DocID docId) throws VueRemoteException
	{
		Authorization authObj = getAuthObject(sessionId, docId);

		String docUrl = docId.getOriginalUrl();
		return getDownloader(docUrl).getRemoteFileInfo(sessionId, docId, docUrl, authObj);
    }

	protected void fileDownload(
		SessionID sessionId,
		DocID docId,
		String docUrl,
		OutputStream output)
	throws VueRemoteException
	{
		Authorization authObj = getAuthObject(sessionId, docId);
		getDownloader(docUrl).fileDownload(sessionId, docId, docUrl, output, authObj);
	}

    /**
    Return local name of a file to display for the given file URL.
      If a local file name exists, return it. If not,
      do a fileOpen using the URL and return the cache file name.
    Throws if no local file could be obtained.
    */
	public String getLocalFile(SessionID sessionId, DocID docId, Cache cache) throws VueRemoteException
	{
		String localFile = getFile(sessionId, docId, cache);

		if (localFile == null)
		{
			throw new VueRemoteException("Empty local file for " + docId.getOriginalUrl() + '.');
		}

		return localFile;
	}

	private final String getFile(SessionID sessionId, DocID docId, Cache cache) throws VueRemoteException
	{
		String localFile = null;
		String docUrl = docId.getOriginalUrl();

		int pos = docUrl.indexOf("://");
		String protocol = null;

		if (pos >= 0)
		{
			protocol = docUrl.substring(0, pos);
		}

		//Test for a JVue related protcol.  Could be a
		//cache file, or return the file contents in another way such as the
		// 'server://' form.

		if (protocol != null && protocol.equalsIgnoreCase("upload"))
		{
			try
			{
				localFile = cache.getLocalName(docUrl);

				// Parse out file name as well.
				pos = docUrl.indexOf("/", protocol.length() + 3);

				if (pos > 0)
				{
					docId.setDocName(docUrl.substring(pos + 1));
				}
			}
			catch (RemoteException e)
			{
				String message = "Failed to find uploaded file in the cache: " + docUrl;

				throw new VueRemoteException(message, e);
			}
		}
		else
		if (protocol != null && protocol.equalsIgnoreCase("server"))
		{
			localFile = getServerLocalName(docUrl, protocol);
		}
		else
		if (protocol != null && protocol.equalsIgnoreCase("file"))
		{
			// The file protocol is not supported.
			throw new VueRemoteException("Unsupported protocol :" + protocol);
		}
		else
		{
			// Add authorization info if possible.
			Authorization auth = getAuthObject(sessionId, docId);
			docUrl = saveAuthorization(sessionId, docId, docUrl);

			/* Try opening docURL via primary online connection. */
			try
			{
				localFile = fileOpenRemote(sessionId, docId, docUrl, cache);
			}
			catch (VueRemoteException r)
			{
				// If the auth info was changed from the URL, restore the
				// previous auth object and retry.
				if (auth != null && this.getAuthObject(sessionId, docId) != auth)
				{
					this.setAuthorization(sessionId, docId, auth);

					// Try again
					localFile = fileOpenRemote(sessionId, docId, docUrl, cache);
				}
				else
				{
					throw r;
				}
			}
		}

		return localFile;
	}

	/******************************************************************
	 ** getServerLocalName
	 ** returns the local file name for the given server side file URL
	 *******************************************************************/
	public String getServerLocalName(String url, String protocol) throws VueRemoteException
	{
		String file = url.substring((protocol + "://").length());
		int serverNumber = 1;

		if (file.startsWith("@"))
		{
			int slashIndex = file.indexOf("/");
			String serverNumberStr;

			if (slashIndex < 0)
			{
				serverNumberStr = file.substring(1);
			}
			else
			{
				serverNumberStr = file.substring(1, slashIndex);
			}

			try
			{
				serverNumber = Integer.parseInt(serverNumberStr);
			}
			catch(NumberFormatException e)
			{
				String message =
					"Wrong server directory index format: " + serverNumberStr;

				throw new VueRemoteException(
					message, new FileNotFoundException(message));
			}

			if (slashIndex < 0)
			{
				file = "";
			}
			else
			{
				file = file.substring(slashIndex + 1);
			}
		}

		String serverDir = getServerDir(serverNumber);

		//If directory is not defined and unspecified server directory was requested,
		//try to get the default one.
		if (serverDir == null && serverNumber == 1)
		{
			serverDir = getServerDir(-1);
		}

		getLogger().debug("Server Directory for index " + serverNumber + ": " + serverDir);

		if (serverDir == null)
		{
			String message = "Server directory not configured";

			throw new VueRemoteException(message, new FileNotFoundException(message));
		}

		// Change directory separator to match operating system.
		String localFileName = (serverDir + file).replace('/', File.separatorChar);

		getLogger().debug("Local file name: " + localFileName);

		if (!(new File(localFileName)).exists())
		{
			String message ="File with name: " + localFileName + " does not exist on the server";

			throw new VueRemoteException(message, new FileNotFoundException(message));
		}

		// This check runs after the existence check, so a missing file outside the permitted path
		// is reported as missing rather than out of path.
		if (!isServerFileAccessSecure(localFileName, serverDir))
		{
			String message = "Trying to access server's local file system out of permitted path";
			throw new VueRemoteException(message);
		}

		return localFileName;
	}

	/*
	 * Prevent access to the server's file system out of permitted paths
	 */
	private boolean isServerFileAccessSecure(String localFileName, String serverDir)
	{
		boolean isSecure = false;

		if (localFileName != null && serverDir != null)
		{
			String fileSeparator = File.separator;			
			String baseDir = serverDir;
			String fileName = localFileName;

			// For an empty server directory the file name is relative to the working directory.
			// Both sides are made absolute, and anything that is not below that directory is
			// rejected before the depth count.
			if (baseDir.length() == 0)
			{
				// An empty server directory stands for the working directory;
				// compare absolute forms so that the file stays below it
				baseDir = new File("").getAbsolutePath();

				if (!baseDir.endsWith(fileSeparator))
				{
					baseDir += fileSeparator;
				}

				fileName = new File(localFileName).getAbsolutePath();

				if (!fileName.startsWith(baseDir) && !(fileName + fileSeparator).equals(baseDir))
				{
					return isSecure;
				}

				// A file equal to the working directory itself is shorter than the base with its
				// separator; using the base makes the relative part empty instead of failing in
				// substring.
				if (fileName.length() < baseDir.length())
				{
					fileName = baseDir;
				}
			}

			// Trailing separator so that a final ".." is checked as well
			String relFileRef = fileName.substring(baseDir.length()) + fileSeparator;
			String refToParentDir = "..";
			refToParentDir += fileSeparator;
			
			int level = 0;
			// Walks the relative part one segment at a time, counting directory depth; a leading
			// ".." lowers the depth and any drop below zero rejects the path. For example
			// "a/../../b/" goes 1, 0, -1 and is rejected, while "a/b/../c/" ends at depth 1.
			while (relFileRef.indexOf(refToParentDir) != -1)
			{
				int nextLevelIndex = relFileRef.indexOf(fileSeparator);				
				if (relFileRef.startsWith(refToParentDir))
				{
					level--;
					if (level < 0)
					{
						return isSecure;
					}
						
					relFileRef = relFileRef.substring(refToParentDir.length());				
				}
				else
				if (nextLevelIndex > -1)
				{
					// Only real directory names add a level; skip empty and "." parts
					String segment = relFileRef.substring(0, nextLevelIndex);
					// Empty parts from doubled separators and "." parts do not go deeper, so
					// "./../x" still drops below zero.
					if (segment.length() > 0 && !segment.equals("."))
					{
						level++;
					}
					relFileRef = relFileRef.substring(nextLevelIndex + 1);
				}
				else
				{
					// Only reached when ".." still appears but no separator remains. Because of
					// the appended separator this branch should not occur; it accepts the path.
					return true;
				}
			}
			
			isSecure = true;			
		}
		
		return isSecure;
	}
	
    /**
     *  url = the resource URL
     *  returns the cache file name.
     */
	private String fileOpenRemote(SessionID sessionId, DocID docId, String url, Cache cache) throws VueRemoteException
	{
		return getDownloadedFile(sessionId, docId, url, null, null, cache);
	}

	/***************************************************************
	** Method to get the xref dependent files.
	** This method will try to get the file from the same path as
	** the parent document.
	***************************************************************/
	public String getLocalXRefFile(SessionID sessionId, DocID docId, Cache cache) throws VueRemoteException
	{
		String localFile = null;
		String parentDocUrl = docId.getParent().getOriginalUrl();
		//File name that is missing, will NOT have the docURL path.
		String xrefFileName = getFileName(docId.getOriginalUrl());
		// The xref file is looked for in the parent document's directory. The DocID is updated
		// only when a local file is found.
		String modifiedFileName = getLastPath(parentDocUrl).concat(xrefFileName);

		localFile = getFile(sessionId, new DocID(modifiedFileName), cache);

		if (localFile != null)
		{
			docId.setOriginalUrl(modifiedFileName);
			docId.setDocName(xrefFileName);
		}

		return localFile;
	}

    /*
     * Returns arrays of markup objects for the given documents
     */
	public Property fileMarkupGetList(SessionID sessionId, DocID docId) throws VueRemoteException
	{
		return getMarkupManager().markupGetList(sessionId, docId);
	}

	/*
	 * This method will open a markup file on the server.
	 */
	public String fileMarkupOpen(SessionID sessionId, DocID docId, Property markupObj, Cache cache) throws VueRemoteException
	{
		try
		{
			String markupName = getPropDocName(markupObj);

			return getMarkupManager().markupGetFile(sessionId, docId, markupName);
		}
		catch (Exception e)
		{
			throw new VueRemoteException("Unable to get markup doc name", e);
		}
	}

    /*
     *This method will call the markup_set and then write the contents of the markup to the documenet
     */
	public Property fileMarkupSave(SessionID sessionId, DocID docId, Property markupObj, byte[] markupData) throws VueRemoteException
	{
		try
		{
			String markupName = getPropDocName(markupObj);
			String markupFilename = getMarkupManager().markupSetFile(sessionId, docId, markupName);

			// An empty or whitespace markup file name is rejected before anything is written.
			if (markupFilename == null || markupFilename.trim().length() < 1)
			{
				throw new VueRemoteException("Invalid markup name");
			}

			saveMarkupDataToFile(markupData, markupFilename);
		}
		catch (Exception e)
		{
			// VueRemoteException passes through unchanged; other failures are wrapped.
			if (e instanceof VueRemoteException)
			{
				throw (VueRemoteException) e;
			}

			throw new VueRemoteException("Unable to save markup", e);
		}

		return markupObj;
	}

	/*
	 * Retrieves the markup list or the symbol libraries.
     */
    public Property fileGetProperty(SessionID sessionId, DMSContext docId, String markupType) throws VueRemoteException
	{
		// takes DMSContext, the type VCETConnection and DataSource call it with
		if ("CSI_Markups".equals(markupType))
		{
			return fileMarkupGetList(sessionId, (DocID) docId);
		}
		else
		if ("CSI_SymbolLibraries".equals(markupType))
		{
			return getSymbolLibraries(sessionId, (DocID) docId);
		}

		return null;
	}

	/*
	 * Resolve the given resource path
	 */
	protected PAN_RESOURCEINFO resolveResource(
		SessionID sessionId,
		DocID docId,
		PAN_RESOURCEINFO resResource,
		UserProfile userProfileT,
		Cache cache)
	{
		String resourceURL = resResource.getName(); // The resource URL/name
		String resolvedURL = null;

		// null URL?
		if (resourceURL == null || resourceURL.trim().length() == 0)
		{
			return resResource;
		}

		// URL?
		if (isUrl(resourceURL))
		{
			// Download using the file name as global name.
			String name = this.getFileName(resourceURL);
			String cacheFileName = downloadUrlFile(sessionId, new DocID(resourceURL), resourceURL, null, name, cache);

			if (cacheFileName != null)
			{
				// Success; done!
				resolvedURL = resourceURL;

				resResource.setResolvedPath(resolvedURL);
				resResource.setServerResolvedPath(cacheFileName);
				resResource.setMissing(false);
			}
		}

		// Still missing? Try basic URL paths...
		if (resResource.isMissing())
		{
			String parentURL = docId.getOriginalUrl();

			if (isUrl(parentURL))
			{
				resolveResourceByUrlPaths(
					getLastPath(parentURL),
					sessionId,
					resResource,
					cache);
			}
		}

		// Still missing? Try resource type specific paths from profile...
		if (resResource.isMissing() && userProfileT != null)
		{
			// Type 0 searches the font paths and type 3 the xref paths; other types get no profile
			// search.
			if (resResource.getType() == 0)
			{
				resolveResourceByUrlPaths(
					userProfileT.getValue("Options", "XFONTPATHS"),
					sessionId,
					resResource,
					cache);
			}
			else
			if (resResource.getType() == 3)
			{
				resolveResourceByUrlPaths(
					userProfileT.getValue("Options", "XREFPATHS"),
					sessionId,
					resResource,
					cache);
			}
		}

		return resResource;
	}

	/*
	 * Try to resolve a missing resource by given paths
	 */
	private PAN_RESOURCEINFO resolveResourceByUrlPaths(
		String xpath,
		SessionID sessionId,
		PAN_RESOURCEINFO resResource,
		Cache cache)
	{
		if (xpath == null)
			return resResource;

		String resolvedURL = null; // The resolved path
		String resourceURL = resResource.getName(); // The resource URL
		String resourceName = this.getFileName(resourceURL); // Get file name
		String lastPath = null;

		// A resource given with a path is tried a second time under each search path with its
		// relative path kept, and backslashes turned into slashes.
		if (!resourceName.equals(resourceURL))
			lastPath = this.getLastPath(resourceURL);

		// Search paths are separated by ';' and tried in order; the first successful download
		// wins.
		StringTokenizer x = new StringTokenizer(xpath, ";");

		while (x.hasMoreElements())
		{
			String path = (String) x.nextElement();

			if (!path.endsWith("/"))
				path = path + "/";

			// Append the resource name to the path.
			resolvedURL = path + resourceName;

			// Use resolved URL with downloadURLFile, with the resource name,
			// so that if the download is successful, it will carry over to the
			// client request
			String cacheFileName = downloadUrlFile(sessionId, new DocID(resolvedURL), resolvedURL, null, resourceName, cache);

			// Success?
			if (cacheFileName == null && lastPath != null)
			{
				resolvedURL = path + resourceURL.replace('\\', '/');

				cacheFileName = downloadUrlFile(sessionId, new DocID(resolvedURL),  resolvedURL, null, resourceName, cache);

			}

			// Success?
			if (cacheFileName != null)
			{
				// Success; done with search!
				resResource.setResolvedPath(resolvedURL);
				resResource.setServerResolvedPath(cacheFileName);
				resResource.setMissing(false);
				break;
			}
		}

		return resResource;
	}


	/*
	 * Download a basic URL file
	 *	param sessionID   IN    Session ID
	 *	param sourceURL	  IN    The source URL
	 *  param destURL	  IN    The string that contains a URL to download to, if any.
	 *	param gName       IN    The global name assigned to file after download
	 *  return   The resulting cache file name or null in case of failure
	 */
	private String downloadUrlFile(SessionID sessionId, DocID docId, String sourceURL, String destURL, String gName, Cache cache)
	{
		String cacheFileName = null;

        try
		{
			if (isUrl(sourceURL))
            {
				cacheFileName = getDownloadedFile(sessionId, docId, sourceURL, destURL, gName, cache);

            }
		}
		catch (Exception ignore)
		{
		}

		return cacheFileName;
	}

	/*
	** A simple method to test if a string is a valid URL
	*/
	private boolean isUrl(String urlStr)
	{
		boolean isUrl = false;

		try
		{
			new URL(urlStr);

			isUrl = true;
		}
		catch (MalformedURLException ignore)
		{
		}

		return isUrl;
	}

	public RemoteFileData getServerFiles(RemoteFileData data, Map caches)
	{
		boolean loadAttrs = data.isLoadAttributes();
		boolean loadIcons = data.isLoadIcons();
		RemoteFile root = null;

		// The first request returns a root built from the server directories. Requested files are
		// then attached under it instead of being returned on their own.
		if (!data.isRootLoaded())
		{
			// Send root to client by default
			root = RemoteFile.getServerRoot();
			root.setContents(getServerDirs(loadAttrs, loadIcons, caches));
		}

		RemoteFile[] files = data.getRemoteFiles();

		for (int i = 0; files != null && i < files.length; i++)
		{
			RemoteFile file = files[i];

			if (root != null)
			{
				// Only root should be sent to client; find a proper place for
				// the file
				connectToRoot(root, file, loadAttrs, loadIcons, caches);
			}
			else
			{
				if (!file.isLoaded())
				{
					loadServerFile(file, loadAttrs, loadIcons, caches);
				}

				if (data.isLoadContents())
				{
					setContents(file, loadAttrs, loadIcons, caches);
				}
			}
		}

		if (root != null)
		{
			// Only root should be sent back to client
			data.setRemoteFiles(new RemoteFile[] { root });
			data.setRootLoaded(true);
		}

		List typeDescCache = getTypeDescriptionCache(caches);
		int typesStartID = data.getTypesStartID();

		// Sends only the type descriptions the client does not yet have. IDs are list positions,
		// so the lists may only be appended to.
		if (typeDescCache.size() > typesStartID)
		{
			String[] typeDescriptions = new String[typeDescCache.size() - typesStartID];
			typeDescCache.subList(typesStartID, typeDescCache.size()).toArray(typeDescriptions);
			data.setTypeDescriptions(typeDescriptions);
		}

		List iconCache = getIconCache(caches);
		int iconsStartID = data.getIconsStartID();

		// Same rule as the types: only icons from iconsStartID on are sent.
		if (iconCache.size() > iconsStartID)
		{
			Object[] icons = new Object[iconCache.size() - iconsStartID];
			iconCache.subList(iconsStartID, iconCache.size()).toArray(icons);
			data.setIcons(icons);
		}

		return data;
	}

	/**
	 * Make a connection between file and root parent by loading the contents
	 * of each node on the file's path.
	 */
	private void connectToRoot(
		RemoteFile root,
		RemoteFile file,
		boolean loadAttrs,
		boolean loadIcons,
		Map caches)
	{
		String path = file.getPath();
		String nodeName = "server://";
		RemoteFile node = root;
		int nextSlash;

		do
		{
			// The +1 skips the slash that ends the current node name, so the next segment is
			// found.
			nextSlash = path.indexOf('/', nodeName.length() + 1);

			if (nextSlash >= 0)
			{
				nodeName = path.substring(0, nextSlash);
			}
			else
			{
				nodeName = path;
			}

			node = node.getChild(nodeName);

			if (node != null && node.listFiles() == null)
			{
				// Hasn't been loaded yet; load the contents...
				setContents(node, loadAttrs, loadIcons, caches);
			}
		}
		while (nextSlash >= 0 && node != null);
	}

	/**
	 * Get list of server root directories. The resulting RemoteFile objects
	 * don't have parent objects, and thus might as well be roots, too. Contents
	 * of each server dir are loaded.
	 */
	private RemoteFile[] getServerDirs(boolean loadAttrs, boolean loadIcons, Map caches)
	{
		List dirs = new ArrayList();

		// Server root dirs are numbered from 1 through N; iterate until no
		// directory is defined:

		int id = 1;
		String path = null;

		// Directories are numbered from 1 with no gaps. The first undefined index ends the scan,
		// and directories that do not exist are skipped.
		while ((path = getSettings().getServerDir(id)) != null)
		{
			RemoteFile dir = createServerFile(id, path, loadAttrs, loadIcons, caches);
			if (dir != null)
			{
				dirs.add(dir);
			}
			id++;
		}

		// If we couldn't find server directories, go for the default one:

		if (dirs.size() == 0)
		{
			String fwdPath = getSettings().getServerDir(-1);

			if (fwdPath != null)
			{
				RemoteFile dir = createServerFile(-1, fwdPath, loadAttrs, loadIcons, caches);
				if (dir != null)
				{
					dirs.add(dir);
				}
			}
		}

		return (RemoteFile[]) dirs.toArray(new RemoteFile[dirs.size()]);
	}

	/**
	 * Create a RemoteFile object for file at given server path.
	 */
	private RemoteFile createServerFile(int id, String path, boolean loadAttrs, boolean loadIcons, Map caches)
	{
		RemoteFile dir = null;
		File f = new File(path);

		if (f.exists())
		{
			String url = "server://@" + id;
			dir = new RemoteFile(url, f);
			String name = f.getName();

			if (name == null || name.length() == 0)
			{
				name = f.getPath();
			}

			dir.setDisplayName(name);
			setContents(dir, loadAttrs, loadIcons, caches);

			if (loadAttrs)
			{
				dir.setTypeID(getTypeID(f, caches));
			}

			if (loadIcons)
			{
				dir.setIconID(getIconID(f, caches));
			}
		}

		return dir;
	}

	/**
	 * Read local dir contents for directory file.
	 */
	private void setContents(RemoteFile dir, boolean loadAttrs, boolean loadIcons, Map caches)
	{
		String path;

		try
		{
			path = getServerLocalName(dir.getPath(), "server");
		}
		catch (VueRemoteException x)
		{
			getLogger().debug("Failed to resolve server file: " + dir.getPath(), x);
			return;
		}

		// listFiles() returns null for non-directories or on I/O errors; then the contents stay
		// unset.
		File[] files = (new File(path)).listFiles();

		if (files != null)
		{
			RemoteFile[] children = new RemoteFile[files.length];

			for (int i = 0; i < files.length; i++)
			{
				String name = dir.getPath() + "/" + files[i].getName();
				children[i] = new RemoteFile(name, files[i], loadAttrs);

				if (loadAttrs)
				{
					children[i].setTypeID(getTypeID(files[i], caches));
				}

				if (loadIcons)
				{
					children[i].setIconID(getIconID(files[i], caches));
				}
			}

			dir.setContents(children);
		}
	}

	/**
	 * Load the given RemoteFile from the local file at its server path.
	 */
	private void loadServerFile(RemoteFile file, boolean loadAttrs, boolean loadIcons, Map caches)
	{
		String path;

		try
		{
			path = getServerLocalName(file.getPath(), "server");
		}
		catch (VueRemoteException x)
		{
			getLogger().debug("Failed to resolve server file: " + file.getPath(), x);
			return;
		}

		File f = new File(path);
		file.load(f, loadAttrs);
		file.setExists(f.exists());

		if (loadAttrs)
		{
			file.setTypeID(getTypeID(f, caches));
		}

		if (loadIcons)
		{
			file.setIconID(getIconID(f, caches));
		}
    }

    /**
     * Returns a member ID for the given file's icon. The icon may be obtained
     * and cached: it would be better to cache normalized icons (i.e., exactly
     * one icon per distinguishable type(s)), but the performance is the same on
     * a per-list basis and the caching is better the other way.
     */
	private int getIconID(File file, Map caches)
	{
		ImageIcon fileIcon = (ImageIcon)getFileIcon(file);
		Image fileImage = fileIcon.getImage();
		List imageCache = getImageCache(caches);
        // Icons are matched by their Image so that equal images reuse one ID. The image and icon
        // lists grow together, so an ID indexes both.
        int iconID = imageCache.indexOf(fileImage);

		if (iconID < 0)
		{
			// Not found; obtain and cache the image.
			iconID = imageCache.size();
			imageCache.add(fileImage);

			getIconCache(caches).add(fileIcon);
		}

		return iconID;
	}

	private List getIconCache(Map caches)
	{
		List iconCache = (List)caches.get("icons");

		if (iconCache == null)
		{
			iconCache = new ArrayList();
			caches.put("icons", iconCache);
		}

		return iconCache;
	}

	private List getImageCache(Map caches)
    {
        List imageCache = (List)caches.get("images");

		if (imageCache == null)
		{
			imageCache = new ArrayList();
			caches.put("images", imageCache);
		}

		return imageCache;
	}

	/**
	 * Returns a member ID for the given file's type description. The
	 * description is obtained and cached in the same way as in getIconID.
	 */
	private int getTypeID(File file, Map caches)
	{
		String typeDesc = getFileTypeDescription(file);
		List typeDescCache = getTypeDescriptionCache(caches);
		int typeID = typeDescCache.indexOf(typeDesc);

		if (typeID < 0)
		{
			// No member for this type; store a new one:

			typeID = typeDescCache.size();
			typeDescCache.add(typeDesc);
		}

		return typeID;
	}

	private List getTypeDescriptionCache(Map caches)
    {
        List typeDescCache = (List)caches.get("types");

        if (typeDescCache == null)
        {
			typeDescCache = new ArrayList();
			caches.put("types", typeDescCache);
		}

		return typeDescCache;
	}

	// File icon/type methods...

	/**
	 * Returns the JFileChooser used to get various information about
	 * local files. If no current file chooser exists, create it.
	 */
	private JFileChooser getFileChooser()
	{
		if (m_fc == null)
		{
			m_fc = new JFileChooser();
		}

		return m_fc;
	}

	/**
	 * Return the fileIcon for the given local file.
	 */
	private Object getFileIcon(File f)
	{
		Icon icon;

		// All file chooser calls share one lock because JFileChooser is not thread-safe and the
		// instance is shared. Lazy creation happens inside the lock as well.
		synchronized (m_fcLock)
		{
			icon = getFileChooser().getIcon(f);
		}

		return icon;
	}

	/**
	 * Get icon type description.
	 */
	private String getFileTypeDescription(File f)
	{
		String typeDesc;

		synchronized (m_fcLock)
		{
			typeDesc = getFileChooser().getTypeDescription(f);
		}

		return typeDesc;
	}
}
