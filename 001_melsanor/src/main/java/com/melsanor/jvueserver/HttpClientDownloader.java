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
import com.melsanor.util.CookieManager;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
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

class HttpClientDownloader extends Downloader 
{
	
	protected static final String TypeUnknown = "Unknown";
	protected static final String[] TypeBasicArray = {"Basic"};
	private static final String LastModified = "Last-Modified";
	private static final String ContentLength = "Content-Length";
	private static final String Authorization = "Authorization";
	private static final String Domain = "Domain";
	private static final String TypeNTLM = "NTLM";
	private static final String[] TypeNTLMArray = {TypeNTLM};
	private static final GUIElement[] AuthorizationGUI = {
		new GUIElementStatic("Authentication Required"),
		new GUIElementCombo("Type", "Type", TypeNTLM, TypeArray, true),
		new GUIElementEdit("Userid", "Userid", null, false),
		new GUIElementEdit("Password", "Password", null, true),
	};
	
	//----------------------------------------------------------------------------
	// file download methods
	//----------------------------------------------------------------------------
	/**
	 * Downloads a remote file from the DMS into an output stream.
	 * 
	 * <p>This class opens the URL, and copies the file into the
	 * stream reading the input stream in 128 kb buffers at a time.
	 * 
	 * <p>If <code>authorization</code> is not <code>null</code>, its
	 * {@link Authorization} entries are used as credentials and cookies.
	 * 
	 * @param	sessionID	the session ID
	 * @param	docID		the document ID
	 * @param	remotename	the remote file name to be downloaded
	 * @param	out			the output stream to receive the file
	 * @param	authorization	an authorization object or <code>null</code>
	 * @throws	VueRemoteException	could not download
	 */
	public void fileDownload(SessionID sessionID, DocID docID, String remotename, OutputStream out, Authorization authorization) throws VueRemoteException
	{
		HttpClient client = null;
		GetMethod    method = null;
		try
		{
			client = new HttpClient();
			method = setupGetRequest(client, remotename, sessionID, docID, authorization);

			
			// execute the request
			int status = client.executeMethod(method);
			// The catch below also catches this exception, releases the connection again and
			// rethrows it wrapped as the cause.
			if(status!=200) 
			{				
				method.releaseConnection();								
				throw new VueRemoteException("Error " + status + " while tring to get " + remotename + " from server");
			}
		}
		catch (Exception ex)
		{
			if (method != null)
				method.releaseConnection();
			throw new VueRemoteException("Unable to open connection to :" + remotename,ex);
		}
		
		Exception remaining = null;
		try
		{
			InputStream is = method.getResponseBodyAsStream();
			
			// 131072 bytes is the 128 KB buffer described above.
			BufferedInputStream in = new BufferedInputStream(is,131072);
			copyTo(in, out);
			in.close();
			out.close();
		}
		catch (Exception ex)
		{
			remaining = ex;
			getLogger().error("Exception while downloading file",ex);
		}
		
		// Runs even after a copy failure, so the output stream is always flushed and closed. A
		// failure here replaces one recorded during the copy.
		try
		{
			out.flush();
			out.close();
			out = null;
		}
		catch (Exception ex)
		{
			remaining = ex;
			getLogger().error("Exception while downloading file",ex);
		}
		
		// Reached on every path after a successful request, so the connection is always returned.
		method.releaseConnection();
		method=null;
		
		if (remaining != null)
		{
			throw new VueRemoteException("Unable to download file",remaining);
		}
	}
	
	//----------------------------------------------------------------------------
	// remote file version methods
	//----------------------------------------------------------------------------
	/**
	 * Gets information about the remote file.
	 * 
	 * <p>If <code>authorization</code> is not <code>null</code>, its
	 * {@link Authorization} entries are used as credentials and cookies.
	 * 
	 * @param	sessionID	the session ID
	 * @param	docID		the document ID
	 * @param	remotename	the remote document name to search
	 * @param	authorization	an authorization object or <code>null</code>
	 * @return	a {@link RemoteFileInfo} object containing information about the remote
	 * file
	 * @throws	DMSRemoteException			authentication is required by the server
	 * @throws	VueRemoteException	unable to connect to HTTP site
	 */
	public RemoteFileInfo getRemoteFileInfo(SessionID sessionID, DocID docID, String remotename, Authorization authorization) throws VueRemoteException
	{
		// Stays -1 when the response has no Content-Length header.
		int         length = -1;
		long        lastModified = 0;
		
		int         status = 0;
		String      statusMessage = "";
		GetMethod method = null;
		HttpClient client = null;
		
		Header header = null;
		
		// open the URL connection
		try
		{
			client = new HttpClient();
			method = setupGetRequest(client, remotename, sessionID, docID, authorization);
			
			// execute the request
			status = client.executeMethod(method);
						
			header = method.getResponseHeader(ContentLength);
			
			// get the length
			if (header != null) {
				length = Integer.parseInt(header.getValue());
			}
			statusMessage = null;
			
			
		
			// get last modified flag
			header = method.getResponseHeader(LastModified);
			if (header != null)
			{
				try
				{
					// HTTP dates use English day and month names, so the US locale is fixed to
					// parse them whatever the default locale is.
					SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
					Date date = dateFormat.parse(header.getValue());
					lastModified = date.getTime();
				}
				catch (ParseException e)
				{
					getLogger().error("Could not parse date from header: " + header.getValue(), e);
					lastModified = 0;
				}
			}
		}
		catch(Exception ex) 
		{
			throw new VueRemoteException("Could not connect to "+remotename, ex);
		}
		
		String firstHeader = method.getResponseHeaders()[0].getValue();		
		String reqinfo = remotename + "\n" + firstHeader;		
		

		// if we were asked to authenticate, ask again
		if (status == 401||status == 500)			
		{
			GUIElement[] gui;
		
			Header[] head = method.getResponseHeaders();
			if(head!=null){	


				String wwwAuthenticate="";
				
				for(int j=0;j<head.length;j++){
										
					if(head[j].getName().equals("WWW-Authenticate")){
						// Every value is prefixed with a space, so a scheme name found anywhere
						// has an index of at least 1, and the > 0 tests below hold for the first
						// value too.
						wwwAuthenticate = wwwAuthenticate + " " + head[j].getValue();
					}
				}

			
				// NTLM is checked first, so it wins when the server offers both schemes.
				if (wwwAuthenticate.indexOf(TypeNTLM) > 0)
				{
					gui = createAuthorizationGUI(reqinfo, wwwAuthenticate, TypeNTLM);					
				}
				else if (wwwAuthenticate.indexOf(TypeBasicArray[0]) > 0)
				{
					gui = createAuthorizationGUI(reqinfo, wwwAuthenticate, "Basic");
				}
				else
				{
					gui = createAuthorizationGUI(reqinfo, wwwAuthenticate, TypeUnknown); 
				}
				
				method.releaseConnection();
				method=null;
				client=null;
				
				// The GUI travels with the exception so that the user can be prompted. The answers
				// come back as the Authorization entries that getCredentials reads.
				throw new DMSRemoteException("Authorization: \n" + reqinfo + "\n" + wwwAuthenticate, gui);			
			}else{
				method.releaseConnection();
				method=null;
				client=null;
				throw new VueRemoteException("Permission Denied, No Authentication Allowed" +
						"\nServer Error Code : "+status+" \n"+reqinfo+"\n");			
			}			
		}
		else if  (status != 200)
		{

			method.releaseConnection();
			method=null;
			client=null;
			throw new VueRemoteException("Could not Authenticate" +
					"\nServer Error Code : "+status+" \n"+reqinfo+"\n");
		}
		method.releaseConnection();
		method=null;
		client=null;
				
		return new RemoteFileInfo(length, lastModified);
	}

	/**
	 * Get credentials for the connection.
	 * 
	 * <p>If the user id contains a domain prefix, that domain
	 * is used with the Authentication. Otherwise, the
	 * <b>Domain</b> attribute of <code>authorization</code>
	 * is used, if present.
	 * 
	 * <p>Both HTTP Basic and NTML Authentication will be
	 * handled, if credentials were supplied successfully
	 * and with the correct parameters.
	 * Handles authorization type box.
	 * 
	 * @param	docID		the document ID
	 * @param	authorization an authorization object with data supplied from the user or <code>null</code>
	 * @return	authorized credentials or <code>null</code> if no credentials exist yet
	 */
	private UsernamePasswordCredentials getCredentials(SessionID sessionID, DocID docID, String serverName, Authorization authorization)
	{
		
		if (serverName==null && docID==null)
		{
			getLogger().error("Can't get server name");
			return null;
		}

		if (authorization == null)
		{
			getLogger().error("No Authentication Information");
			return null;
		}
		
		Property[] props = authorization.getEntries();
		String authType="";
		String userID="";
		String pwd="";
		String domain="";
		if(props!=null){
			// Entries are read by position: Type, user id, password, then an optional domain. This
			// is the order of the fields built by createAuthorizationGUI.
			if (props.length>1 && "Type".equals(props[0].getName()))
			{
				if (props.length>=3)  
				{
					authType=props[0].getValue();
					userID=props[1].getValue();
					pwd=props[2].getValue();
					if(props.length>3) domain = props[3].getValue();
				}else{
					return null;
				}
			}else{
				return null;
			}
		}else{
			return null;
		}
		
		int ndx = userID.indexOf('\\');
		if (ndx > 0)
		{
			domain = userID.substring(0, ndx);
			if(!"Basic".equals(props[0].getValue()))
				userID = userID.substring(ndx+1);
		}else {
			if("Basic".equals(props[0].getValue()) &&!domain.equals(""))
				userID=domain+'\\'+userID;
		}

		if (serverName == null)
		{
			serverName="";
			
			String remoteURL = docID.getOriginalUrl();
			if(remoteURL != null) {
				try{
					URL url = new URL(remoteURL); 
					serverName = url.getHost();
				}catch(MalformedURLException me){
					getLogger().error("Malformed URL "+remoteURL+" "+me);
					return null;
				}
			}
		}

		// NTCredentials is a UsernamePasswordCredentials, so Basic uses only the user and
		// password, while NTLM also uses the host and domain.
		return new NTCredentials(userID,pwd,serverName,domain);
	}
	
	private final boolean setupAuthentication(HttpClient client, String serverName, SessionID sessionID, DocID docID, Authorization authorization)	{
		// Preemptive mode sends the credentials with the first request instead of waiting for a
		// challenge.
		client.getState().setAuthenticationPreemptive(true);
		UsernamePasswordCredentials creds = getCredentials(sessionID, docID, serverName, authorization);
		
		if (creds!=null) 
		{
			// A null realm and host make these credentials apply to any realm on any host.
			client.getState().setCredentials(null, null, creds);
			return true;
		}
		return false;
	}
	
	private final void addCookies(HttpClient client, String serverName, String path ,SessionID sessionID, DocID docID, Authorization authorization)	{
		
		if (authorization == null)
		{
			return;
		}

		if(authorization!=null && authorization.getCookie()!=null){
			CookieManager cm = new CookieManager(authorization.getCookie());
			Enumeration cookies = cm.getCookies();
			while(cookies.hasMoreElements()){
				String name = (String)cookies.nextElement();
				if(name!=null && name.length()>0){
					// Cookies are scoped to the request's host and path. Entries with empty names
					// are skipped.
					Cookie c = new Cookie(serverName,name, cm.getCookieValue(name));					
					c.setPath(path!=null && path.length()>0 ? path:"");
					c.setVersion(1);
					client.getState().addCookie(c);
				}
			}			
		}
	}
	
	private GetMethod setupGetRequest(HttpClient client, String filename, SessionID sessionID, DocID docID, Authorization authorization) throws VueRemoteException
	{
		GetMethod method = null;
		// check filename to see what kind of URL it is
		URL url = null;
		try
		{
			// should be a valid URL
			url = new URL(filename);
		}
		catch (MalformedURLException ex) 
		{
			throw new VueRemoteException("Malformed URL : "+filename);
		}
		
		// Reject file URLs
		String protocol = url.getProtocol();
		// Local file URLs are refused, so only remote protocols reach the HTTP client.
		if ("file".equalsIgnoreCase(protocol))
		{
			throw new VueRemoteException("Unsupported protocol :"+protocol);
		}
		if( null != protocol ) {
			if( protocol.toLowerCase().startsWith("http") ) {
				filename = cleanFileNameForHttp( filename );
			}
		}
		
		String serverName = url.getHost();		
		
		// open the URL connection
		try
		{
			method = new GetMethod(filename);
			if(setupAuthentication(client, serverName, sessionID, docID, authorization))			
			{
				method.setDoAuthentication(true);
			}
		}catch(Exception e){
			System.out.println("EX "+e);
			e.printStackTrace();
			if(method!=null){
				method.releaseConnection();
				method=null;
			}
			throw new VueRemoteException("Unable to open connection",e);
		}

		
		// method.getPath() is the request path from the GetMethod, which becomes the cookie path.
		addCookies(client, serverName, method.getPath(), sessionID, docID, authorization);			
		
		return method;
	}
	
	private GUIElement[] createAuthorizationGUI(String reqinfo, String wwwAuthenticate, String type)
	{
		GUIElement[] gui;
		// Reconstruct the GUIElement array with correct welcome message, type box
		// and everything else unchanged
		gui = new GUIElement[AuthorizationGUI.length+1];
		String msg = "";
		String[] supported=null;
	
		if(type.equals(TypeNTLM)){
			msg="NTLM Authentication Required by Server";
			supported = TypeNTLMArray;
		}else if(type.equals("Basic")){
			msg="Basic Authentication Required by Server";
			supported = TypeBasicArray;
		}else{
			msg = "Unknown Authentication Required by Server";
			supported = TypeArray;
		}
		gui[0] = new GUIElementStatic(msg+"\n"+reqinfo+"\n"+"WWW-Authenticate"+":"+wwwAuthenticate);
		gui[1] = new GUIElementCombo("Type", "Type", "Basic", supported, true);			
		for(int j=2; j<AuthorizationGUI.length; j++)
			gui[j] = AuthorizationGUI[j];
		
		gui[AuthorizationGUI.length] = new GUIElementEdit("Domain", "Domain", null, false);
		
		return gui;
	}
}
