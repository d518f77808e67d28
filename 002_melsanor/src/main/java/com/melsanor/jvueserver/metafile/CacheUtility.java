package com.melsanor.jvueserver.metafile;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.event.ServerEvent;
import com.melsanor.jvueserver.event.ServerEventListener;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.util.JavaVendor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Vector;

/**
 * The CacheUtility class wraps a MetaRequestQueue.  The addMetaRequests()
 * method allows clients to add MetaRequests.  The CacheUtility instance
 * will process the requests and store the results in the MetaResult
 * associated with each request.  Once requests
 * are added processing will start in the order requests are added to the
 * queue.  A MetaRequest for a Document or a Folder will result
 * in a set of MetaResults, one for each document being processed.  A
 * MetaResult for Folder will contain a set of MetaResults as its result.  An
 * attempt will be made to process all requests passed to addMetaRequests().
 */
public class CacheUtility implements ServerEventListener {
	// ---------------------------------------------------------------------
	// Constants
	// ---------------------------------------------------------------------
	private static final JVueLogger logger = JVueLogger.getJVueLogger(
			"com.melsanor.jvueserver.streamingfile");

	/**
	 * Delays in milliseconds; oneDay is 86,400,000 and still fits in an int.
	 */
	private static final int fiveMinutes = 5 * 60 * 1000;
	private static final int threeSeconds = 3 * 1000;
	private static final int oneMinute = 60 * 1000;
	private static final int oneHour = 60 * oneMinute;
	private static final int oneDay = 24 * oneHour;

	// ---------------------------------------------------------------------
	// Data
	// ---------------------------------------------------------------------
	private MetaRequestQueue requestQueue;
	/**
	 * Requests that have run at least once; they stay here so they are still reported and can be
	 * cancelled.
	 */
	private Vector finishedRequests = new Vector();
	private SessionID session;
	private CacheUtilityManager manager;
	private String cacheDir;
	private long nextRunTime = 0;
	private long lastRunTime = 0;

	// ---------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------
	/**
	 * Creates a new cache util based on the settings in 
	 * JVueSettings.  requests are started
	 */
	public CacheUtility(CacheUtilityManager manager) {
		this.manager = manager;
		requestQueue = new MetaRequestQueue();
		// The session is opened lazily and only used from the worker thread.
		session = null; // opened when a request is processed
		// The worker thread starts before cacheDir is assigned.
		startMetafileCreator();
		cacheDir = this.manager.getJVueSettings().getCacheDir();
	}

	// ---------------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------------
	/**
	 * Sets the nextRunTime field of this class to the specified value
	 */
	public void setNextRunTime(long nextRunTime) {
		this.nextRunTime = nextRunTime;
	}

	/**
	 * returns the nextRunTime field of this class
	 */
	public long getNextRunTime() {
		return nextRunTime;
	}

	/**
	 * Sets the lastRunTime field of this class to the specified value
	 */
	public void setLastRunTime(long lastRunTime) {
		this.lastRunTime = lastRunTime;
	}

	/**
	 * returns the lastRunTime field of this class
	 */
	public long getLastRunTime() { 
		return lastRunTime; 
	}

	/**
	 * Returns log instance for this class. Used for puting debug messages
	 * to the log file for trouble shoot.
	 */
	private static JVueLogger getLogger() {
		return logger;
	}

	/**
	 * Adds a set of MetaRequest objects.  Any earlier copies of the
	 * requests are removed first, and each request gets a new
	 * MetaResult.
	 */
	public void addMetaRequests(MetaRequest[] reqs) {
		synchronized (requestQueue) {
			// Removing first means re-adding a request replaces its earlier entry instead of
			// duplicating it.
			removeMetaRequests(reqs);

			for (int i = 0; i < reqs.length; i++) {
				MetaRequest req = reqs[i];
				MetaResult res = new MetaResult(new DocID(req.getInput()),
						req.getLocalFile());
				req.setResult(res);
				requestQueue.addRequest(req);
			}

			// Wakes the worker if it is waiting on an empty queue or in its three-second wait.
			requestQueue.notify();
		}
	}

	/**
	 * Cancels the given MetaRequests, or all of them when null is passed.
	 * Cancelled MetaRequests can not be started again.  If pending requests
	 * appear on the requestQueue it is possible for this method to attempted
	 * to cancel a request twice.  This is not a logic error.
	 */
	public void cancelMetaRequests(MetaRequest[] reqs) {
		synchronized (requestQueue) {
			// With null, both pending and finished requests are cancelled.
			if (reqs == null)
				reqs = getMetaRequests();

			for (int i = 0; reqs != null && i < reqs.length; i++) {
				MetaRequest req = reqs[i];

				requestQueue.cancel(req);

				int j = finishedRequests.indexOf(req);
				if (j >= 0) {
					MetaRequest finished = (MetaRequest) finishedRequests.elementAt(j);
					// A nextRunTime of 0 keeps the finished request from being scheduled again.
					finished.setNextRunTime(0);
					finished.setCanceled(true);
				}
			}
		}
	}

	/**
	 * Removes the given MetaRequest objects.
	 */
	public void removeMetaRequests(MetaRequest[] reqs) {
		synchronized (requestQueue) {
			// Throws NullPointerException when reqs is null, unlike cancelMetaRequests.
			for (int i = 0; i < reqs.length; i++) {
				MetaRequest req = reqs[i];
				requestQueue.removeRequest(req);
				finishedRequests.removeElement(req);
			}
		}
	}

	/**
	 * Returns the MetaRequests handled by this CacheUtility.  The result
	 * contains both the MetaRequests waiting to be processed as well as the
	 * ones that have been processed at least once.
	 *
	 * @return a set of MetaRequest objects
	 */
	public MetaRequest[] getMetaRequests() {
		synchronized (requestQueue) {
			MetaRequest[] pending = requestQueue.getRequests();
			// Finished requests come first in the result, then pending ones.
			if (finishedRequests.size() == 0)
				return pending;

			MetaRequest[] finished = new MetaRequest[finishedRequests.size()];
			finishedRequests.copyInto(finished);
			if (pending == null || pending.length == 0)
				return finished;

			MetaRequest[] requests = new MetaRequest[finished.length + 
				pending.length];
			System.arraycopy(finished, 0, requests, 0, finished.length);    
			System.arraycopy(pending, 0, requests, finished.length, pending.length);
			return requests;            
		}
	}

	// ---------------------------------------------------------------------
	// Private methods
	// ---------------------------------------------------------------------
	/** 
	 * Creates and starts a thread that will process MetaRequests.  If
	 * no request are waiting, this thread wil go to sleep until the
	 * notify is called.
	 */
	private void startMetafileCreator() {
		new Thread() {
			@Override
			public void run() { metaCreator(); }
		}.start();
	}

	/**
	 * A infinite loop that processes MetaRequests when they become 
	 * available.  This the core of message processing in the class.
	 */
	private void metaCreator() {
		// Used to close the session once no request has run for five minutes.
		long timeOfLastRequest = System.currentTimeMillis();
		Throwable throwable = null;
		// The thread never exits; any Throwable is logged and the loop goes on.
		for (;;) {
            MetaRequest request = null;         
			try {
				// Recover from an error in the previous request
				if (throwable != null) {                    
					throwable = null;

					// Forces activity after processing a request
					// with a throwable.
					closeSession();
				}
				
				synchronized (requestQueue) {           
					if (requestQueue.isEmpty()) {
						closeSession();
						// After waking, the queue may still be empty, and peek would then have
						// nothing to return.
						requestQueue.wait();
					}

					request = requestQueue.peek();

					// Canceled request can not be restarted.
					if (request.isCanceled()) {
						request.getResult().setState(4);
						requestQueue.removeRequest(request);
						finishedRequests.addElement(request);
						request = null;
					} else { 
						long currentTime = System.currentTimeMillis();
						long nextRunTime = request.getNextRunTime();

						if (nextRunTime <= currentTime) {
							// The request moves to finishedRequests before processing, so it is
							// still listed while it runs.
							requestQueue.removeRequest(request);
							finishedRequests.addElement(request);                 
						} else {
							request = null;

							// Close the session if the next run is more
							// than five minutes away.
							if ((nextRunTime - currentTime) > fiveMinutes)
								closeSession();

							// Wait and reprocess
							requestQueue.wait(threeSeconds);
						}
					}
				}

				// Processing happens outside the queue lock, so requests can be added or cancelled
				// meanwhile.
				if (request != null) {                    
					openSession();

					processMetaRequest(request);
					// A schedule of 0 means a one-time request; otherwise it is queued again.
					if (request.getSchedule() != 0)
						prepareNextRequest(request);
					timeOfLastRequest = System.currentTimeMillis();
				}

				if (session != null) {
					long idleTime = System.currentTimeMillis() - 
						timeOfLastRequest;

					if (idleTime > fiveMinutes)
						closeSession();
				}
			} catch (Throwable th) {
				getLogger().error("Error while processing meta request", th);
				if (request != null) {
					MetaResult result = request.getResult();
					if (result == null)
						result = new MetaResult(new DocID(request.getInput()), 
								request.getLocalFile());
					// The error is recorded on the result, and the session is closed at the top of
					// the next pass.
					result.setException(th);
					throwable = th;
				}
			}
		}
	}

	/**
	 * returns true if the current platform is Windows
	 */
	private boolean isWindows() {
		return JavaVendor.isWindows();
	}

	/**
	 * Processes the specified MetaRequest.  The MetaRequest contains
	 * information on the used to create, the specific files to process, and
	 * if this is as recurring request or not.
	 */
	private void processMetaRequest(MetaRequest request) 
	throws VueRemoteException {
		request.setLastRunTime(System.currentTimeMillis());
		MetaResult result = request.getResult();
		DocID docID = result.getDocID();
		result.setStartTime(System.currentTimeMillis());
		result.setDirectory(false);
		setProgress(result, 0.01);

		String path = request.getInput();
		int i = path.indexOf("://");

		if (i >= 0) {
			String serverName = path.substring(0, i);

			if ("server".equalsIgnoreCase(serverName)) {
				// Overwrite the progress as necessary
				String serverFileName = manager.getServerLocalName(path, "server");
				File f = new File(serverFileName);

				if (f.isDirectory()) {
					result.setDirectory(true);
					prepareServerFolder(request, f, path, result);
					processServerFolder(request, result);
				}
			} else if ("http".equalsIgnoreCase(serverName)) {
				// Overwrite the progress as necessary                                                                                                  
				File f = new File(request.getLocalFile());
				if (f.isDirectory()) {
					result.setDirectory(true);
					prepareServerFolder(request, f, path, result);
					processServerFolder(request, result);
				}                                
			}
		}

		if (!result.isDirectory()) {
			createMetafile(request, docID, result);
		} else {        
			// State 1 marks success, here for the folder as a whole.
			result.setState(1);
		}

		result.setEndTime(System.currentTimeMillis());      
	}

	/**
	 * Expands the metafile request stored in the MetaResult into a
	 * set of MetaResult objects based on the MetaRequest information.
	 * The result is a set of MetaResults based on the configured
	 * state of the MetaRequest.
	 */
	private void prepareServerFolder(MetaRequest request,
		File parent, String path, MetaResult result) 
	throws VueRemoteException {
		// listFiles returns null when parent is not a readable directory.
		File[] files = parent.listFiles();

		if (files == null || files.length == 0) {
			return; // No subfolders or files, nothing needs to be processed.
		}

		Vector list = new Vector(files.length);
		for (int i = 0; i < files.length; i++) {
			// Document names always use '/' as the separator, whatever
			// the platform's File.separatorChar is.
			if (!path.endsWith("/")) {
				path = path + '/';
			}
			String docName = path + files[i].getName();
			String localName = parent.getPath() + File.separator + files[i].getName();
			MetaResult r = new MetaResult(new DocID(docName), localName);

			if (files[i].isDirectory()) {
				r.setDirectory(true);
				// Subfolders are skipped entirely unless the request is recursive.
				if (request.isRecursive()) {
					list.addElement(r);
					// docName, without a trailing '/', becomes the path for the child folder.
					prepareServerFolder(request, files[i], docName, r);
				}
			} else {
				list.addElement(r);
			}
		}

		MetaResult[] children = null;
		if (list.size() > 0) {
			children = new MetaResult[list.size()];
			list.copyInto(children);
		}

		// The children are null when nothing qualified, and processServerFolder then treats this
		// result as a single document.
		result.setResult(children);
	}

	/**
	 * Do the actual processing of server folder and its sub folders
	 */
	private void processServerFolder(MetaRequest request, MetaResult result) 
	throws VueRemoteException {
		result.setStartTime(System.currentTimeMillis());

		// Add a check if the request is canceled.
		if (request.isCanceled()) {
			result.setState(4);
		}

		// Assumption: A folder has already been prepared
		if (result.getResult() instanceof MetaResult[]) {
			MetaResult[] kids = (MetaResult[]) result.getResult();

			for (int i = 0; kids != null && i < kids.length; i++) {
				if (request.isCanceled()) {
					kids[i].setState(4);
				}				
				processServerFolder(request, kids[i]);

				// Progress shows children done before this one, e.g. child 2 of 4 gives 0.5, never
				// below 0.01.
				double progress = Math.max(0.01, i / (double) kids.length);
				setProgress(result, progress);
			}

			setProgress(result, 1.0);
		} else {        
			// Any result without child results, including an empty folder, is built as a metafile.
			createMetafile(request, result.getDocID(), result);
		}

		result.setEndTime(System.currentTimeMillis());
	}

	/** Create a metafile.
	 */
	private void createMetafile(MetaRequest request, 
	    DocID docID, MetaResult result)
	throws VueRemoteException {
		result.setDirectory(false);

		// Check for a canceled request
		if (request.isCanceled()) {
			result.setState(4);
			return;
		}

		try {			
			result.setState(2);
			// The document id may be replaced here, and the finally block closes the returned id.
			docID = manager.createMetafileDocument(session, docID);
			result.setProgress(0.39);
			manager.createMetafile(session, docID);
			PAN_CtlFileInfo info = manager.getFileInfo(session, docID);
			result.setFileInfo(info);          
			result.setProgress(1.0);

			// Distinguish results that come from an existing metafile
			if (info != null && info.isFromMetafile())
				result.setState(3);
			else
				result.setState(1);
		} catch (Exception e) {
			e.printStackTrace();
			result.setProgress(0.01);
			// State 0 marks failure, and setProgress then leaves the progress at 0.01.
			result.setState(0);
			result.setException(e);
		} finally {
			manager.closeDocument(session, docID);
		}
	}

	/**
	 * Prepares a MetaRequest for future processing.
	 * If this is a DAILY, WEEKLY, or MONTHLY setting, then the request
	 * is queued again with a next run time computed from the options
	 * of the MetaRequest.
	 */
	private void prepareNextRequest(MetaRequest request) {
		Calendar next = Calendar.getInstance();
		long time = request.getNextRunTime();
		// Fallback order for the base time: the previous next run time, then the start time, then
		// now.
		if (time == 0)
			time = request.getStartTime();
		if (time == 0)
			time = System.currentTimeMillis();
		next.setTimeInMillis(time);
		int schedule = request.getSchedule();
		int[] opts = request.getOptions();

		switch (schedule) {
		case 1: {
			// Daily: opts[0] gives the number of days between runs and defaults to 1.
			int count = (opts != null && opts.length > 0) ? opts[0] : 1;

			for (int i = 0; i < count; i++)
				next.add(Calendar.DAY_OF_MONTH, 1);

			break;
		}
		case 2: {

			// Weekly needs opts[0] as the week count and opts[1] as a Calendar day-of-week
			// constant.
			int count = opts[0];
			for (int i = 0; i < count; i++) {
				next.add(Calendar.WEEK_OF_YEAR, 1);
			}

			next.set(Calendar.DAY_OF_WEEK, opts[1]);

			break;
		}
		case 3: {
			// Monthly: opts[0] is the week of the month and opts[1] the day of the week.
			next.add(Calendar.MONTH, 1);
			next.set(Calendar.WEEK_OF_MONTH, opts[0]); // Week in month 
			next.set(Calendar.DAY_OF_WEEK, opts[1]);   // day in week
			break;
		}
		}

		// Only reschedule when the new run time is at least a day
		// after the current one
		long actualNextRunTime = request.getNextRunTime();

		// Other schedule values leave next unchanged, so the test fails and the request is not
		// queued again.
		if ((actualNextRunTime + oneDay) <= next.getTimeInMillis()) {
			request.setNextRunTime(next.getTimeInMillis());
			synchronized (requestQueue) {
				finishedRequests.remove(request);
			// The result's copy of the run time is kept in step with the request's.
			request.getResult().setNextRunTime(request.getNextRunTime());
				requestQueue.removeRequest(request);
				// Remove then add so the request is in the queue exactly once.
				requestQueue.addRequest(request);
				requestQueue.notify();
			}
		}
	}

	/**
	 * Server events are currently ignored.
	 */
	@Override
	public void onServerEvent(ServerEvent event) {
	}

	private void openSession()  
	throws VueRemoteException {
		if (session == null)
			session = manager.openSession("CacheUtility");
	}

	private void closeSession() 
	throws VueRemoteException {
		if (session != null) {
			manager.closeSession(session);
			session = null;
		}
	}

	private void setProgress(MetaResult result, double progress) {
		// States 0 (failed) and 4 (canceled) keep their progress
		if (result.getState() != 0
				&& result.getState() != 4)
			result.setProgress(progress);
	}

	private String getRequestsFileName()  {
		return cacheDir + "cache.req";
	}

	/**
	 * The requests file is created directly under cacheDir, so cacheDir needs its trailing
	 * separator.
	 */
	private synchronized void writeRequests() {
		try {
			FileOutputStream fstr = new FileOutputStream(getRequestsFileName());
			ObjectOutputStream str = new ObjectOutputStream(fstr);

			synchronized (requestQueue) {
				requestQueue.getRequests();
				// Both objects are written under the queue lock so the file has one consistent
				// snapshot.
				str.writeObject(requestQueue);
				str.writeObject(finishedRequests);
			}

			str.flush();
			fstr.close();
		} catch (IOException e) {
			getLogger().error("IOException while trying to dump requests", e);
		}
	}

	private void readRequests() {
		try {
			FileInputStream fstr = new FileInputStream(getRequestsFileName());
			ObjectInputStream str = new ObjectInputStream(fstr);

			// Reassigns requestQueue, the object the worker thread and the other methods lock on.
			requestQueue = (MetaRequestQueue) str.readObject();
			finishedRequests = (Vector) str.readObject();                        

			fstr.close();
		} catch (Exception e) {
			getLogger().error("IOException while trying to restore requests", e);
		}
	}
}
