/*
 * Runs client requests against server-side remote objects, resolving each call by reflection.
 * Synchronous requests are executed inline. An asynchronous request gets a server request ID and a
 * placeholder response in m_responseTable, and a RequestElement is queued. A ChannelThread
 * dispatcher takes queued elements in order, runs them through exec and stores the final response,
 * while the caller waits up to one second and returns either that response or the pending
 * placeholder. The client later polls with channelGetResponse or cancels with
 * channelCancelRequest. The queue and the response table are shared between request threads and
 * dispatchers, and each is guarded by its own monitor.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.ChannelRequest;
import com.melsanor.core.ChannelResponse;
import com.melsanor.core.ObjectID;
import com.melsanor.core.RemoteMethod;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.logger.JVueLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Descripción: Clase del servidor jvue que se encarga de ejecutar las solicitudes que realiza el
 * cliente.
 * </p>
 */
class Channel {

  /**
   * Supplies the remote object list, the master remote object and the logger.
   */
  private ServerProxy m_proxy;
  /**
   * Maps a server request ID (Long) to the response of an asynchronous request; an entry stays
   * until a response with a set result is handed back or the request is cancelled.
   */
  private final Map m_responseTable   = new HashMap();

  /**
   * Maps the thread that called createChannelThread to the dispatcher it started, so that the same
   * thread can stop it with destroyChannelThread.
   */
  private final Map m_threads         = new HashMap();

  private final Object m_queueLock    = new Object();
  /**
   * Counter behind generateRequestID; its only caller increments it while holding the
   * m_responseTable lock in execAsync.
   */
  private long m_nextRequestID        = 0;

  /**
   * FIFO of RequestElement objects waiting for a dispatcher; its monitor guards the list and also
   * carries the wait/notify between addRequest, stopSafely and ChannelThread.run.
   */
  private final List m_requestQueue   = new ArrayList();

  Channel(ServerProxy proxy) {
    m_proxy = proxy;
  }

  private static JVueLogger getLogger() { return ServerProxy.getLogger();}
  private RemoteObjectList getRemoteObjectList() { return m_proxy.getRemoteObjectList();}
  private RemoteObject getMasterRemoteObject() { return m_proxy.getMasterRemoteObject();}
  private Object getQueueLock() { return m_queueLock;}

  /**
   * "batchExec" and "finalize" are handled here rather than by reflection: finalize removes the
   * object from the remote object list and returns its ID. Any other name is resolved with
   * getMethod against the object's runtime class and then invoked, and exceptions from the target
   * arrive wrapped in InvocationTargetException.
   */
  private Object invokeMethod(ObjectID objID, String methodName, Object[] args)
      throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    Object result = null;
    if ("batchExec".equals(methodName)) {
      result = batchExec(objID, args);
    } else if ("finalize".equals(methodName)) {
      if (getLogger().isDebugEnabled()) {getLogger().debug("-->Invoking finalize");}
      getRemoteObjectList().destroyRemoteObject(objID);
      result = objID;
      if (getLogger().isDebugEnabled()) {getLogger().debug("<--Return from finalize: " + result);}
    } else {
      Object ro = getRemoteObjectList().getRemoteObject(objID);
      if (getLogger().isDebugEnabled()) {
        getLogger().debug("-->Invoking: " + getShortName(ro.getClass()) + "." + methodName);
      }
      Method method = getMethod(ro.getClass(), methodName, args);
      result = method.invoke(ro, args);
      if (getLogger().isDebugEnabled()) {
        getLogger().debug("<--Return from " + getShortName(ro.getClass()) + "." + methodName
            + ": " + result);
      }
    }

    return result;
  }

  /**
   * Runs each RemoteMethod through invokeMethod on the same objID. A failing call does not stop
   * the batch; its slot holds the exception, unwrapped and turned into a VueRemoteException where
   * needed. For example, three calls where the second fails give {r0, exception, r2}.
   */
  private Object[] batchExec(ObjectID objID, Object[] args)
      throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    Object[] results = new Object[args.length];
    for (int i = 0; i < args.length; i++) {
      // The cast sits outside the try, so an element that is not a RemoteMethod ends the whole
      // batch with ClassCastException.
      RemoteMethod rm = (RemoteMethod)args[i];
      try {
        results[i] = invokeMethod(objID, rm.getName(), rm.getArguments());
      } catch (Throwable t) {
        getLogger().error("ServerProxy: Exception in exec(" + rm.getName() + ")", t);
        if (t instanceof InvocationTargetException) {
          t = ((InvocationTargetException)t).getTargetException();
        }
        if (!(t instanceof VueRemoteException)) {
          t = new VueRemoteException("Unable to execute remote method: " + rm.getName(), t);
        }
        results[i] = t;
      }
    }
    return results;
  }

  /**
   * Uses three passes. First it looks for the exact public signature built from the arguments'
   * runtime classes. Next it takes a same-named method whose parameters match type by type, where
   * null matches anything and a primitive equals its wrapper. Last it takes the first same-named
   * method whose parameters accept the arguments via isInstance. An Integer argument matches
   * foo(int) in the second pass, while an ArrayList matches foo(List) only in the third.
   */
  private Method getMethod(Class clazz, String mname, Object[] args) throws NoSuchMethodException {
    Class[] argTypes = getTypes(args);
    // Class.getMethod needs exact parameter types, so a wrapper passed for a primitive or a
    // subclass passed for an interface fails here and falls through.
    try {
      return clazz.getMethod(mname, argTypes);
    } catch (NoSuchMethodException nsme) {}

    Method[] methods = clazz.getMethods();
    List matchingMethods = null;
    for (int i = 0; i < methods.length; i++) {
      if (mname.equals(methods[i].getName())) {
        if (areSameTypes(methods[i].getParameterTypes(), argTypes)) {
          return methods[i];
        }
        if (matchingMethods == null) {
          matchingMethods = new ArrayList();
        }
        matchingMethods.add(methods[i]);
      }
    }

    if (matchingMethods != null) {
      Iterator it = matchingMethods.iterator();
      while (it.hasNext()) {
        Method method = (Method)it.next();
        if (areInstances(method.getParameterTypes(), args)) {
          return method;
        }
      }
    }

    // The message lists the runtime argument classes, e.g. "Method setSize(java.lang.Integer,
    // <null>) not found in class ...".
    StringBuffer argBuffer = new StringBuffer(mname);
    argBuffer.append("(");
    for (int i = 0; argTypes != null && i < argTypes.length; i++) {
      Class type = argTypes[i];
      argBuffer.append(type != null ? type.getName() : "<null>");
      if (i < argTypes.length - 1) {
        argBuffer.append(", ");
      }
    }
    argBuffer.append(")");
    throw new NoSuchMethodException("Method " + argBuffer + " not found in class "
        + clazz.getName());
  }

  /**
   * Both arrays must be the same length; a null entry on either side matches any type.
   */
  private boolean areSameTypes(Class[] types1, Class[] types2) {
    if (types1.length != types2.length) {
      return false;
    }

    for (int i = 0; i < types1.length; i++) {
      if (types1[i] != null && types2[i] != null) {
        if (!types1[i].equals(types2[i])) {
          // Checked both ways because either array may hold the primitive side.
          if (!(isPrimitiveEquvalent(types1[i], types2[i])
              || isPrimitiveEquvalent(types2[i], types1[i]))) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * A null argument fits any parameter; otherwise the argument must be an instance of the declared
   * type, so subclasses and implementations match.
   */
  private boolean areInstances(Class[] types, Object[] objs) {
    if (types.length != objs.length) {
      return false;
    }

    for (int i = 0; i < types.length; i++) {
      if (types[i] != null && objs[i] != null) {
        if (!types[i].isInstance(objs[i])) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * True only when type1 is primitive and its name equals the name derived from type2, e.g. int
   * with java.lang.Integer.
   */
  private boolean isPrimitiveEquvalent(Class type1, Class type2) {
    if (type1.isPrimitive() && type1.getName().equals(getPrimitiveTypeName(type2))) {
      return true;
    }
    return false;
  }

  /**
   * Integer becomes int and Character becomes char, and any other simple name is lower-cased, so
   * java.lang.Double gives "double", while non-wrappers give names like "string" that match no
   * primitive.
   */
  private String getPrimitiveTypeName(Class cl) {
    String name = cl.getName();
    name = name.substring(name.lastIndexOf(".") + 1);
    if (name.equals("Integer")) {
      name = "int";
    } else if (name.equals("Character")) {
      name = "char";
    } else {
      name = name.toLowerCase();
    }
    return name;
  }

  /**
   * Null args yields an empty array, and a null element yields a null type, which the later passes
   * treat as a wildcard.
   */
  private Class[] getTypes(Object[] args) {
    int length = args == null ? 0 : args.length;
    Class[] argTypes = new Class[length];
    for (int i = 0; i < length; i++) {
      argTypes[i] = (args[i] == null ? null : args[i].getClass());
    }
    return argTypes;
  }

  /**
   * A null objID returns the master remote object without invoking anything. A result that is a
   * RemoteObject is registered, and the value putRemoteObject returns is sent instead. Every
   * failure is logged, unwrapped from InvocationTargetException and thrown as a
   * VueRemoteException, keeping one that already is.
   */
  public Object exec(String methodName, Object[] args, ObjectID objID)
      throws VueRemoteException {
    Object result = null;
    try {
      if (objID == null) {
        result = getMasterRemoteObject();
      } else {
        result = invokeMethod(objID, methodName, args);
      }
      if (result instanceof RemoteObject) {
        result = getRemoteObjectList().putRemoteObject(result);
      }
    } catch (Throwable t) {
      getLogger().error("ServerProxy: Exception in exec(" + methodName + ")", t);
      if (t instanceof InvocationTargetException) {
        t = ((InvocationTargetException) t).getTargetException();
      }
      if (!(t instanceof VueRemoteException)) {
        t = new VueRemoteException("Unable to execute remote method: " + methodName, t);
      }
      throw ((VueRemoteException) t);
    }
    return result;
  }

  /**
   * Responses keep the order of the requests, and a null request gives a null response.
   */
  ChannelResponse[] execRequests(ChannelRequest[] requests) {
    ChannelResponse[] responses = new ChannelResponse[requests.length];
    for (int i = 0; i < requests.length; i++) {
      responses[i] = execRequest(requests[i]);
    }
    return responses;
  }

  /**
   * Two method names are control messages for the channel itself, and everything else runs inline
   * or through the queue depending on isSynchronous. Any throwable becomes a response carrying a
   * VueRemoteException.
   */
  ChannelResponse execRequest(ChannelRequest request) {
    if (request == null) {
      return null;
    }
    ChannelResponse response = null;
    try {
      if ("channelGetResponse".equals(request.getMethod())) {
        response = getResponse(request);
      } else if ("channelCancelRequest".equals(request.getMethod())) {
        response = cancelRequest(request);
      } else if (request.isSynchronous()) {
        response = exec(request);
      } else {
        response = execAsync(request);
      }
    } catch (Throwable e) {
      response = new ChannelResponse(request.getChannelID(), request.getRequestID(),
          new VueRemoteException("Failed to execute request: " + request.getMethod(), e));
    }
    return response;
  }

  /**
   * Looks up the table by the client's request ID, so it finds entries only when that ID equals a
   * server ID handed out by execAsync. While the dispatcher is unfinished, the placeholder is
   * returned again. Once its result is set, the entry is removed, so the final response is
   * delivered once and a later poll gets "Response not found".
   */
  private ChannelResponse getResponse(ChannelRequest request) {
    Long requestID = new Long(request.getRequestID());
    ChannelResponse response = null;
    synchronized (m_responseTable) {
      response = (ChannelResponse)m_responseTable.get(requestID);
    }
    if (response == null) {
      response = new ChannelResponse(request.getChannelID(), request.getRequestID(),
          new VueRemoteException("Response not found"));
    } else if (!response.isResultSet()) {
      // The entry stays in the table, and the reply carries the server ID with the not-set flag as
      // a pending marker.
      response.setResult(requestID, false);
    } else {
      synchronized (m_responseTable) {
        m_responseTable.remove(requestID);
      }
    }
    return response;
  }

  /**
   * Marks any still-queued element with this ID as cancelled and removes it from the queue, then
   * drops the table entry. A dispatcher already running it therefore finds no key and discards its
   * response. The reply is the last known response: the final one if finished, otherwise the
   * placeholder carrying the ID.
   */
  private ChannelResponse cancelRequest(ChannelRequest request) {
    Long requestID = new Long(request.getRequestID());
    ChannelResponse response = null;
    synchronized (m_requestQueue) {
      for (Iterator it = m_requestQueue.iterator(); it.hasNext();) {
        RequestElement element = (RequestElement)it.next();
        if (requestID.equals(element.getServerRequestID())) {
          element.cancel();
          it.remove();
        }
      }
    }
    synchronized (m_responseTable) {
      response = (ChannelResponse)m_responseTable.remove(requestID);
    }
    if (response == null) {
      response = new ChannelResponse(request.getChannelID(), request.getRequestID(),
          new VueRemoteException("Response not found"));
    } else if (!response.isResultSet()) {
      response.setResult(requestID, false);
    }
    return response;
  }

  /**
   * Failures are not thrown; the VueRemoteException becomes the set result that the client
   * receives.
   */
  private ChannelResponse exec(ChannelRequest request) {
    Object result;
    try {
      result = exec(request.getMethod(), request.getParameters(), request.getObjectID());
    } catch (VueRemoteException vre) {
      result = vre;
    }
    ChannelResponse response = new ChannelResponse(request.getChannelID(), request.getRequestID());
    response.setResult(result, true);
    return response;
  }

  /**
   * The placeholder is stored before the element is queued because the dispatcher only stores its
   * result when an entry already exists.
   */
  private ChannelResponse execAsync(ChannelRequest request) {
    ChannelResponse response = new ChannelResponse(request.getChannelID(), request.getRequestID());
    Long serverRequestID;
    synchronized (m_responseTable) {
      serverRequestID = generateRequestID();
      response.setResult(serverRequestID, false);
      m_responseTable.put(serverRequestID, response);
    }
    RequestElement requestElement = new RequestElement(serverRequestID, request, response);
    addRequest(requestElement);
    // Give the dispatcher thread up to one second to finish before answering with the pending ID
    synchronized (requestElement) {
      try {
        requestElement.wait(1000);
      } catch (InterruptedException ie) {}
    }
    // Read again from the table because the dispatcher replaces the placeholder with a new
    // response object; a finished result is removed because it is delivered now.
    synchronized (m_responseTable) {
      response = (ChannelResponse)m_responseTable.get(serverRequestID);
      if (response.isResultSet()) {
        m_responseTable.remove(serverRequestID);
      }
    }
    return response;
  }

  /**
   * Several dispatchers may drain the shared queue at the same time.
   */
  void createChannelThread() {
    ChannelThread thread = new ChannelThread(this);
    thread.start();
    m_threads.put(Thread.currentThread(), thread);
  }

  /**
   * Stops only the dispatcher started by the current thread, and does nothing if that thread
   * started none.
   */
  void destroyChannelThread() {
    ChannelThread thread = (ChannelThread)m_threads.remove(Thread.currentThread());
    if (thread != null) {
      thread.stopSafely();
    }
  }

  /**
   * A single notify is enough because one element was added.
   */
  private void addRequest(RequestElement requestElement) {
    synchronized (m_requestQueue) {
      m_requestQueue.add(requestElement);
      m_requestQueue.notify();
    }
  }

  /**
   * IDs start at 0 and grow by one per asynchronous request for the life of this channel.
   */
  private Long generateRequestID() { return new Long(m_nextRequestID++);}

  /**
   * For example, com.x.Foo gives "Foo", and a class without a package keeps its full name.
   */
  private String getShortName(Class clazz) {
    String name = clazz.getName();
    int idx = name.lastIndexOf('.');
    return idx >= 0 ? name.substring(idx + 1) : name;
  }

  /**
   * Takes the head of the queue under its lock and runs it outside that lock, so callers can keep
   * queuing. It then stores the response if the request still has a table entry and wakes the
   * thread waiting in execAsync.
   */
  private static class ChannelThread extends Thread {
    private final Channel channel;
    private boolean m_stopped;

    private ChannelThread(Channel channel) {
      this.channel = channel;
      m_stopped = false;
    }

    public void run() {
      try {
        while (true) {
          RequestElement requestElement = null;
          synchronized (channel.m_requestQueue) {
            if (!(channel.m_requestQueue.isEmpty())) {
              requestElement = (RequestElement)channel.m_requestQueue.get(0);
              channel.m_requestQueue.remove(0);
            } else {
              // The flag is checked only when the queue is empty, so elements queued before
              // stopSafely still run before the thread exits.
              if (m_stopped) {
                break;
              }
              // After waking, the loop re-checks the queue, so a spurious wakeup only repeats the
              // check.
              channel.m_requestQueue.wait();
            }
          }
          if (requestElement != null) {
            // Reuses the synchronous path, so the stored response already has a set result,
            // including any VueRemoteException.
            ChannelResponse response = channel.exec(requestElement.getRequest());
            synchronized (channel.m_responseTable) {
              // A request cancelled while it ran has no entry any more; its response is dropped.
              if (channel.m_responseTable.containsKey(requestElement.getServerRequestID())) {
                channel.m_responseTable.put(requestElement.getServerRequestID(), response);
              }
            }
            synchronized (requestElement) {
              requestElement.notify();
            }
          }
        }
      } catch (InterruptedException e) {
        Channel.getLogger().warn("Channel request dispatcher has been interrupted", e);
      }
    }

    /**
     * Sets the flag under the queue lock and wakes every waiting dispatcher, so an idle one exits
     * at once and a busy one exits once the queue is empty.
     */
    private void stopSafely() {
      synchronized (channel.m_requestQueue) {
        m_stopped = true;
        channel.m_requestQueue.notifyAll();
      }
    }
  }

  /**
   * Pairs a queued request with its server ID and placeholder response; it is also the monitor
   * that execAsync waits on and the dispatcher notifies.
   */
  private class RequestElement {
    private Long m_serverRequestID;
    private ChannelRequest m_request;
    private ChannelResponse m_response;
    private boolean m_canceled;

    RequestElement(Long serverRequestID, ChannelRequest request, ChannelResponse response) {
      m_serverRequestID = serverRequestID;
      m_request = request;
      m_response = response;
      m_canceled = false;
    }

    private Long getServerRequestID() {return m_serverRequestID;}
    private ChannelRequest getRequest() {return m_request;}
    private ChannelResponse getResponse() { return m_response;}
    private boolean isCanceled() { return m_canceled;}
    private void cancel() { m_canceled = true;}
  }
}
