/*
 * Acts as the client-side RMI proxy for the Cache remote interface: each public method forwards
 * its call to the remote cache server and hands back whatever the server returns. When the class
 * initializes, a static block looks up one java.lang.reflect.Method for every remote operation and
 * keeps them in static fields; every instance shares them. Each forwarding method packs its
 * arguments into an Object array, boxing primitives, and calls ref.invoke with its Method and a
 * fixed long hash. It then casts or unboxes the result and sorts any failure into the exception
 * types the interface declares. The RemoteRef passed to the constructor is the only per-instance
 * state, and every call goes through it.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.ObjectID;
import com.melsanor.io.VueBaOutputStream;
import com.melsanor.jvueserver.util.Tagger;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Extends RemoteStub so the inherited protected field ref carries the live remote reference, and
 * implements Cache so callers use it exactly as they would a local cache.
 */
public final class CacheImpl_Stub extends RemoteStub implements Cache, Remote {
    /**
     * Fixes the serialized form, so a stub marshalled by one JVM can be unmarshalled by another
     * only when both load a class with this same value.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Each $method field holds the reflective handle for one Cache operation, set once in the
     * static block and read by the matching forwarding method. The numeric suffix only keeps
     * overloads apart: getFileCacheName, getLocalName and write each appear twice with different
     * parameter lists.
     */
    private static java.lang.reflect.Method $method_clearCache_0;
    private static java.lang.reflect.Method $method_close_1;
    private static java.lang.reflect.Method $method_closeInputStream_2;
    private static java.lang.reflect.Method $method_createFileLock_3;
    private static java.lang.reflect.Method $method_createInputStream_4;
    private static java.lang.reflect.Method $method_createOutputStream_5;
    private static java.lang.reflect.Method $method_deleteCacheFile_6;
    private static java.lang.reflect.Method $method_directoryFileSearch_7;
    private static java.lang.reflect.Method $method_fileExists_8;
    private static java.lang.reflect.Method $method_flush_9;
    private static java.lang.reflect.Method $method_getDiagnosticsReport_10;
    private static java.lang.reflect.Method $method_getExtractionDir_11;
    private static java.lang.reflect.Method $method_getFileCacheName_12;
    private static java.lang.reflect.Method $method_getFileCacheName_13;
    private static java.lang.reflect.Method $method_getFileLock_14;
    private static java.lang.reflect.Method $method_getHost_15;
    private static java.lang.reflect.Method $method_getLocalFileLength_16;
    private static java.lang.reflect.Method $method_getLocalName_17;
    private static java.lang.reflect.Method $method_getLocalName_18;
    private static java.lang.reflect.Method $method_getRemoteFileInfo_19;
    private static java.lang.reflect.Method $method_isCached_20;
    private static java.lang.reflect.Method $method_isTooBigToBeCached_21;
    private static java.lang.reflect.Method $method_length_22;
    private static java.lang.reflect.Method $method_mark_23;
    private static java.lang.reflect.Method $method_markSupported_24;
    private static java.lang.reflect.Method $method_read_25;
    private static java.lang.reflect.Method $method_removeFileLock_26;
    private static java.lang.reflect.Method $method_reset_27;
    private static java.lang.reflect.Method $method_searchXRefDirectories_28;
    private static java.lang.reflect.Method $method_setDeleteThreshold_29;
    private static java.lang.reflect.Method $method_setMaximumSize_30;
    private static java.lang.reflect.Method $method_updateCacheEntry_31;
    private static java.lang.reflect.Method $method_waitForFileInUse_32;
    private static java.lang.reflect.Method $method_write_33;
    private static java.lang.reflect.Method $method_write_34;
    /**
     * These five Class fields memoize loadClass results. Each starts null and is filled the first
     * time the static block needs that type, so every later parameter list reuses the same Class
     * object instead of calling Class.forName again.
     */
    static Class cacheClass;
    static Class objectIdClass;
    static Class stringClass;
    static Class taggerClass;
    static Class byteArrayClass;
    
    // Resolves the remote interface methods once; the classes are loaded lazily by name.
    static {
        // The lookups must finish before any forwarding method runs. A stub method invoked with a
        // null Method field would pass null to ref.invoke, so the whole table is resolved up front
        // in one try.
        try {
            // A no-argument operation is looked up with an empty Class array. getMethod matches on
            // exact parameter types, so that array must mirror the interface signature.
            $method_clearCache_0 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("clearCache", new Class[0]);
            // cacheClass is null only on the first line, so Cache is loaded once here. Each later
            // line takes the already-set field through the left side of the ternary.
            $method_close_1 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("close", new Class[] { objectIdClass != null ? objectIdClass : (objectIdClass = loadClass("com.melsanor.core.ObjectID")) });
            $method_closeInputStream_2 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("closeInputStream", new Class[] { objectIdClass != null ? objectIdClass : (objectIdClass = loadClass("com.melsanor.core.ObjectID")) });
            $method_createFileLock_3 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("createFileLock", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            // Boolean.TYPE is the primitive boolean class, not java.lang.Boolean. Using the
            // wrapper here would fail the exact-signature match and end in NoSuchMethodException.
            $method_createInputStream_4 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("createInputStream", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Boolean.TYPE, Boolean.TYPE });
            // Long.TYPE stands for the primitive long parameter. The forwarding method still has
            // to box the value, because ref.invoke takes only an Object array.
            $method_createOutputStream_5 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("createOutputStream", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Long.TYPE });
            $method_deleteCacheFile_6 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("deleteCacheFile", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            $method_directoryFileSearch_7 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("directoryFileSearch", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            $method_fileExists_8 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("fileExists", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Integer.TYPE });
            $method_flush_9 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("flush", new Class[] { objectIdClass != null ? objectIdClass : (objectIdClass = loadClass("com.melsanor.core.ObjectID")) });
            $method_getDiagnosticsReport_10 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("getDiagnosticsReport", new Class[] { taggerClass != null ? taggerClass : (taggerClass = loadClass("com.melsanor.jvueserver.util.Tagger")) });
            $method_getExtractionDir_11 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("getExtractionDir", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Boolean.TYPE });
            // This first getFileCacheName overload is told apart from the next one only by the
            // Class array: (String, long, int, String) here versus (String, String, String, long,
            // int) below.
            $method_getFileCacheName_12 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("getFileCacheName", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Long.TYPE, Integer.TYPE, stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            $method_getFileCacheName_13 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("getFileCacheName", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Long.TYPE, Integer.TYPE });
            $method_getFileLock_14 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("getFileLock", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            $method_getHost_15 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("getHost", new Class[0]);
            $method_getLocalFileLength_16 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("getLocalFileLength", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            $method_getLocalName_17 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("getLocalName", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            $method_getLocalName_18 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("getLocalName", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Boolean.TYPE });
            $method_getRemoteFileInfo_19 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("getRemoteFileInfo", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            $method_isCached_20 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("isCached", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Long.TYPE, Integer.TYPE });
            // isTooBigToBeCached takes a single primitive int, so Integer.TYPE alone identifies
            // it.
            $method_isTooBigToBeCached_21 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("isTooBigToBeCached", new Class[] { Integer.TYPE });
            $method_length_22 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("length", new Class[] { objectIdClass != null ? objectIdClass : (objectIdClass = loadClass("com.melsanor.core.ObjectID")) });
            $method_mark_23 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("mark", new Class[] { objectIdClass != null ? objectIdClass : (objectIdClass = loadClass("com.melsanor.core.ObjectID")), Integer.TYPE });
            $method_markSupported_24 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("markSupported", new Class[] { objectIdClass != null ? objectIdClass : (objectIdClass = loadClass("com.melsanor.core.ObjectID")) });
            $method_read_25 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("read", new Class[] { objectIdClass != null ? objectIdClass : (objectIdClass = loadClass("com.melsanor.core.ObjectID")), Integer.TYPE });
            $method_removeFileLock_26 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("removeFileLock", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            $method_reset_27 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("reset", new Class[] { objectIdClass != null ? objectIdClass : (objectIdClass = loadClass("com.melsanor.core.ObjectID")) });
            $method_searchXRefDirectories_28 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("searchXRefDirectories", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            // setDeleteThreshold is the only operation with a double parameter, so Double.TYPE is
            // needed here and nowhere else.
            $method_setDeleteThreshold_29 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("setDeleteThreshold", new Class[] { Double.TYPE });
            $method_setMaximumSize_30 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("setMaximumSize", new Class[] { Integer.TYPE });
            $method_updateCacheEntry_31 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("updateCacheEntry", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            $method_waitForFileInUse_32 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("waitForFileInUse", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            $method_write_33 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("write", new Class[] { objectIdClass != null ? objectIdClass : (objectIdClass = loadClass("com.melsanor.core.ObjectID")), Integer.TYPE });
            // "[B" is the JVM binary name that Class.forName accepts for byte[], which lets the
            // array parameter type be loaded by name like the others.
            $method_write_34 = (cacheClass != null ? cacheClass : (cacheClass = loadClass("com.melsanor.jvueserver.Cache"))).getMethod("write", new Class[] { objectIdClass != null ? objectIdClass : (objectIdClass = loadClass("com.melsanor.core.ObjectID")), byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B")), Integer.TYPE, Integer.TYPE });
        } catch (NoSuchMethodException e) {
            // A static initializer cannot throw a checked exception, so a missing interface method
            // is rethrown as an Error. The class then fails to initialize, and later use of it
            // fails too instead of running with null handles.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    
    /**
     * The RemoteRef passed in becomes the inherited ref field. Every forwarding method calls
     * invoke on it, so this stub is only useful once an actual remote reference has been supplied.
     */
    public CacheImpl_Stub(final RemoteRef ref) {
        super(ref);
    }
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError. This lets loadClass be
     * called inline inside the ternary expressions of the static block, which may not throw
     * checked exceptions.
     */
    static Class loadClass(final String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    /**
     * With no arguments, the call passes null as the parameter array rather than an empty array.
     * The same is done for getHost.
     */
    public void clearCache() throws RemoteException {
        try {
            // The fourth argument to RemoteRef.invoke is the method hash that names this operation
            // on the wire. The server side must use the same value for the call to be dispatched
            // to clearCache.
            ref.invoke(this, $method_clearCache_0, null, 8178369660667551995L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // UnexpectedException is itself a RemoteException, so wrapping a stray checked
            // exception this way keeps within the method's throws clause and keeps the original as
            // its cause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Because close declares IOException, this catch lets both plain IOExceptions and
     * RemoteException, which extends IOException, reach the caller unchanged.
     */
    public void close(final ObjectID objectID) throws IOException {
        try {
            ref.invoke(this, $method_close_1, new Object[] { objectID }, -776827412651519732L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void closeInputStream(final ObjectID objectID) throws IOException {
        try {
            ref.invoke(this, $method_closeInputStream_2, new Object[] { objectID }, 8614064183005857781L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The lock comes back as a plain Object with no cast, so the caller decides its type. The
     * result is whatever the server's return value unmarshals to.
     */
    public Object createFileLock(final String s) throws RemoteException {
        try {
            return ref.invoke(this, $method_createFileLock_3, new Object[] { s }, 4956539731247179153L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * createInputStream returns an ObjectID that later calls such as read, mark, reset, length and
     * closeInputStream take as their handle for the same stream on the server.
     */
    public ObjectID createInputStream(final String s, final boolean b, final boolean b2) throws IOException {
        try {
            // Primitive booleans are boxed as the shared Boolean.TRUE or Boolean.FALSE constants,
            // because ref.invoke accepts only objects.
            return (ObjectID)ref.invoke(this, $method_createInputStream_4, new Object[] { s, b ? Boolean.TRUE : Boolean.FALSE, b2 ? Boolean.TRUE : Boolean.FALSE }, -4733998884022519180L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The ObjectID returned for an output stream is the handle that the write and flush overloads
     * and close pass back to the server.
     */
    public ObjectID createOutputStream(final String s, final long n) throws IOException {
        try {
            // The primitive long is wrapped in a Long so it can travel in the Object array. The
            // Method signature still states long, so the server receives the primitive type.
            return (ObjectID)ref.invoke(this, $method_createOutputStream_5, new Object[] { s, new Long(n) }, -7004969752339546468L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public int deleteCacheFile(final String s) throws RemoteException {
        try {
            // The Object result is cast to Integer and then unboxed to int. This happens inside
            // the try, so an unboxing failure would leave through the RuntimeException clause
            // unchanged.
            return (Integer)ref.invoke(this, $method_deleteCacheFile_6, new Object[] { s }, -7698049272660794106L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Both String arguments go across in the order given, so swapping them at a call site changes
     * which directory and which name the server searches with.
     */
    public String directoryFileSearch(final String s, final String s2) throws RemoteException {
        try {
            return (String)ref.invoke(this, $method_directoryFileSearch_7, new Object[] { s, s2 }, -7512203285726221795L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The int is boxed to Integer for transport, and the returned Boolean is unboxed on the way
     * out.
     */
    public boolean fileExists(final String s, final int n) throws RemoteException {
        try {
            return (Boolean)ref.invoke(this, $method_fileExists_8, new Object[] { s, new Integer(n) }, -7118192263230064373L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * flush, like the other ObjectID-based stream calls, declares IOException, so server-side I/O
     * failures reach the caller as the same exception type.
     */
    public void flush(final ObjectID objectID) throws IOException {
        try {
            ref.invoke(this, $method_flush_9, new Object[] { objectID }, 8405606305494332409L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The Tagger argument is marshalled along with the call, so it has to be serializable or
     * remote for the invoke to succeed. The report comes back as a StringBuffer.
     */
    public StringBuffer getDiagnosticsReport(final Tagger tagger) throws RemoteException {
        try {
            return (StringBuffer)ref.invoke(this, $method_getDiagnosticsReport_10, new Object[] { tagger }, -5757786048113645474L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The boolean flag is boxed with the same TRUE/FALSE constant pattern used by
     * createInputStream.
     */
    public String getExtractionDir(final String s, final boolean b) throws RemoteException {
        try {
            return (String)ref.invoke(this, $method_getExtractionDir_11, new Object[] { s, b ? Boolean.TRUE : Boolean.FALSE }, -6723033500773115210L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * This overload sends four values in the order (String, Long, Integer, String). It is
     * dispatched by its own Method handle and hash, separate from the five-argument variant below.
     */
    public String getFileCacheName(final String s, final long n, final int n2, final String s2) throws RemoteException {
        try {
            return (String)ref.invoke(this, $method_getFileCacheName_12, new Object[] { s, new Long(n), new Integer(n2), s2 }, 254414356492490105L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * This overload sends three Strings followed by a long and an int. Its hash differs from the
     * other getFileCacheName, so the server can tell the two apart.
     */
    public String getFileCacheName(final String s, final String s2, final String s3, final long n, final int n2) throws RemoteException {
        try {
            return (String)ref.invoke(this, $method_getFileCacheName_13, new Object[] { s, s2, s3, new Long(n), new Integer(n2) }, -2230754773310560994L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Like createFileLock, this returns the raw invoke result with no cast.
     */
    public Object getFileLock(final String s) throws RemoteException {
        try {
            return ref.invoke(this, $method_getFileLock_14, new Object[] { s }, 2654333490858597378L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * getHost reports the host string supplied by the remote side.
     */
    public String getHost() throws RemoteException {
        try {
            return (String)ref.invoke(this, $method_getHost_15, null, 6303500972804249791L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The returned Long is unboxed to a primitive long for the caller.
     */
    public long getLocalFileLength(final String s) throws RemoteException {
        try {
            return (Long)ref.invoke(this, $method_getLocalFileLength_16, new Object[] { s }, 3010951011016766659L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * This single-argument getLocalName and the String-plus-boolean overload below use separate
     * Method handles and hashes.
     */
    public String getLocalName(final String s) throws RemoteException {
        try {
            return (String)ref.invoke(this, $method_getLocalName_17, new Object[] { s }, 4915341816010485849L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public String getLocalName(final String s, final boolean b) throws RemoteException {
        try {
            return (String)ref.invoke(this, $method_getLocalName_18, new Object[] { s, b ? Boolean.TRUE : Boolean.FALSE }, -5021062091536910798L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * RemoteFileInfo is received by unmarshalling, so its class must be loadable on this side for
     * the cast to succeed.
     */
    public RemoteFileInfo getRemoteFileInfo(final String s) throws RemoteException {
        try {
            return (RemoteFileInfo)ref.invoke(this, $method_getRemoteFileInfo_19, new Object[] { s }, -6101186861363781964L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The path, a long and an int are sent together, so a single remote call answers the cache
     * check for all three.
     */
    public boolean isCached(final String s, final long n, final int n2) throws RemoteException {
        try {
            return (Boolean)ref.invoke(this, $method_isCached_20, new Object[] { s, new Long(n), new Integer(n2) }, 5873066201093694090L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Only a single int crosses the wire. The size limit it is compared against lives on the
     * server.
     */
    public boolean isTooBigToBeCached(final int n) throws RemoteException {
        try {
            return (Boolean)ref.invoke(this, $method_isTooBigToBeCached_21, new Object[] { new Integer(n) }, -5139201036923918540L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * length returns a long for the stream named by the ObjectID and declares IOException, so
     * server I/O errors pass through unchanged.
     */
    public long length(final ObjectID objectID) throws IOException {
        try {
            return (Long)ref.invoke(this, $method_length_22, new Object[] { objectID }, 3656315493053085227L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Unlike reset, mark declares only RemoteException, so its middle catch clause is
     * RemoteException, and any other checked exception is wrapped in UnexpectedException.
     */
    public void mark(final ObjectID objectID, final int n) throws RemoteException {
        try {
            ref.invoke(this, $method_mark_23, new Object[] { objectID, new Integer(n) }, -7977285612547624766L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The Boolean reply is unboxed, as in fileExists and isCached.
     */
    public boolean markSupported(final ObjectID objectID) throws RemoteException {
        try {
            return (Boolean)ref.invoke(this, $method_markSupported_24, new Object[] { objectID }, -5257265084442661130L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The data read on the server comes back as a VueBaOutputStream object produced by
     * unmarshalling, not as a byte array. The int argument is sent boxed.
     */
    public VueBaOutputStream read(final ObjectID objectID, final int n) throws IOException {
        try {
            return (VueBaOutputStream)ref.invoke(this, $method_read_25, new Object[] { objectID, new Integer(n) }, 3525650904963795837L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * removeFileLock takes the same String key that createFileLock and getFileLock take.
     */
    public void removeFileLock(final String s) throws RemoteException {
        try {
            ref.invoke(this, $method_removeFileLock_26, new Object[] { s }, -2564140313722421185L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * reset declares IOException, so its catch chain passes IOException through rather than only
     * RemoteException.
     */
    public void reset(final ObjectID objectID) throws IOException {
        try {
            ref.invoke(this, $method_reset_27, new Object[] { objectID }, -6579980008392898368L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * This call has the same (String, String) shape as directoryFileSearch but is dispatched by
     * its own Method and hash.
     */
    public String searchXRefDirectories(final String s, final String s2) throws RemoteException {
        try {
            return (String)ref.invoke(this, $method_searchXRefDirectories_28, new Object[] { s, s2 }, -7779550394688750945L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The double is boxed as a Double to fit the Object array.
     */
    public void setDeleteThreshold(final double n) throws RemoteException {
        try {
            ref.invoke(this, $method_setDeleteThreshold_29, new Object[] { new Double(n) }, 6386319282398132777L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The new maximum is sent as a boxed Integer, and nothing is returned.
     */
    public void setMaximumSize(final int n) throws RemoteException {
        try {
            ref.invoke(this, $method_setMaximumSize_30, new Object[] { new Integer(n) }, 7702797624923717056L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Both strings are sent in order, and the call returns nothing.
     */
    public void updateCacheEntry(final String s, final String s2) throws RemoteException {
        try {
            ref.invoke(this, $method_updateCacheEntry_31, new Object[] { s, s2 }, -4420324941765897681L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * waitForFileInUse returns nothing, so this stub method returns only once ref.invoke does.
     */
    public void waitForFileInUse(final String s) throws RemoteException {
        try {
            ref.invoke(this, $method_waitForFileInUse_32, new Object[] { s }, -3014215711166440265L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * This write overload sends a single int value to the stream named by the ObjectID.
     */
    public void write(final ObjectID objectID, final int n) throws IOException {
        try {
            ref.invoke(this, $method_write_33, new Object[] { objectID, new Integer(n) }, -729642281666196702L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The whole byte array goes inside the argument array along with the two ints. RMI serializes
     * the complete array object, so its full length crosses the wire whatever offset and count are
     * passed.
     */
    public void write(final ObjectID objectID, final byte[] array, final int n, final int n2) throws IOException {
        try {
            ref.invoke(this, $method_write_34, new Object[] { objectID, array, new Integer(n), new Integer(n2) }, -6861795304718653301L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
