/*
 * Acts as the client-side proxy for a remote Cache object: each method sends its arguments over
 * the RemoteRef held by the stub and returns the value the remote side sends back. The static
 * initializer runs first and picks one of two call styles for the whole class. If RemoteRef offers
 * invoke(Remote, Method, Object[], long), it looks up a reflective Method for every Cache
 * operation, and each call passes that Method, boxed arguments and a per-method hash. Otherwise
 * each call opens a RemoteCall by index into the shared operations table, writes its arguments in
 * a fixed order, invokes, reads any result and calls done. In both styles, runtime and declared
 * exceptions pass through unchanged and any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.ObjectID;
import com.melsanor.io.VueBaOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Each public method keeps the same argument order in both call styles, so the Object[] passed to
 * invoke and the write sequence on the call's output stream list the parameters identically.
 */
public final class CacheImpl_Stub extends RemoteStub implements Cache, Remote {
    /**
     * Table of operation descriptors used only by the RemoteCall style; the index each method
     * passes to newCall selects its entry, so the array order and those hard-coded indices must
     * stay in step.
     */
    private static final Operation[] operations;
    /**
     * Sent with every newCall in the RemoteCall style so the remote side can check that both ends
     * were built against the same Cache operation set; it plays no part in the reflective style.
     */
    private static final long interfaceHash = 3628947809351979192L;
    /**
     * RemoteStub is Serializable, so this stub can itself be passed between JVMs; keeping this
     * value fixed keeps serialized stubs readable across builds.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Chosen once in the static initializer and never changed afterward; every method branches on
     * it. It ends true only if the RemoteRef invoke probe and every Cache method lookup succeed.
     */
    private static boolean useNewInvoke;
    /**
     * Reflective handles to the Cache interface methods, filled in only while the static
     * initializer runs and read only when useNewInvoke is true; after a fallback some may be set
     * and some null, which is harmless because they are not read.
     */
    private static Method clearCacheMethod;
    private static Method closeMethod;
    private static Method closeInputStreamMethod;
    private static Method createFileLockMethod;
    private static Method createInputStreamMethod;
    private static Method createOutputStreamMethod;
    private static Method deleteCacheFileMethod;
    private static Method directoryFileSearchMethod;
    private static Method fileExistsMethod;
    private static Method flushMethod;
    private static Method getExtractionDirMethod;
    /**
     * The two getFileCacheName overloads are told apart only by their parameter lists: (String,
     * long, int, String) for the first handle and (String, String, String, long, int) for the
     * second.
     */
    private static Method getFileCacheNameMethod1;
    private static Method getFileCacheNameMethod2;
    private static Method getFileLockMethod;
    private static Method getHostMethod;
    private static Method getLocalFileLengthMethod;
    private static Method getLocalNameMethod;
    private static Method getRemoteNameMethod;
    private static Method isCachedMethod;
    private static Method isTooBigToBeCachedMethod;
    private static Method markMethod;
    private static Method markSupportedMethod;
    private static Method readMethod;
    private static Method removeFileLockMethod;
    private static Method resetMethod;
    private static Method searchXRefDirectoriesMethod;
    private static Method setDeleteThresholdMethod;
    private static Method setMaximumSizeMethod;
    private static Method waitForFileInUseMethod;
    /**
     * The two write overloads are likewise split by parameters: (ObjectID, int) for the first
     * handle and (ObjectID, byte[], int, int) for the second.
     */
    private static Method writeMethod1;
    private static Method writeMethod2;
    /**
     * Class objects resolved on first use inside the static initializer; each lookup there checks
     * the field first, so a class name is passed to classForName at most once.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class cacheClass;
    static Class objectIdClass;
    static Class stringClass;
    static Class byteArrayClass;

    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError, an Error, so a missing class is
     * not caught by the static initializer's NoSuchMethodException handler and class
     * initialization fails instead of silently falling back.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Builds a stub with no RemoteRef; every method dereferences ref, so ref must be set before
     * any call is made on such an instance.
     */
    public CacheImpl_Stub() {
    }

    /**
     * The given reference carries every call this stub makes, in either call style.
     */
    public CacheImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Takes no arguments, so the reflective style passes a null argument array and the RemoteCall
     * style writes nothing before invoking; operation index 0 matches "void clearCache()" in the
     * table.
     */
    public void clearCache()
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                // The long literal is the method hash that RemoteRef.invoke expects with the
                // Method; each operation has its own value, and it must agree with what the remote
                // side computes for the same method.
                ref.invoke(this, clearCacheMethod, null, 8178369660667551995L);
            } else {
                // Opens a call for operation 0 of the table; in this style the remote side
                // identifies the method from the index and interfaceHash rather than from a Method
                // object.
                RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                ref.invoke(call);
                ref.done(call);
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends one ObjectID to operation 1; because the method declares IOException, the handlers
     * below rethrow any IOException, which covers the RemoteException subclasses too.
     */
    public void close(ObjectID objectId)
        throws IOException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, closeMethod, new Object[] {objectId}, -776827412651519732L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                try {
                    // The output stream belongs to this call; arguments must be written before
                    // ref.invoke(call), which sends them.
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(objectId);
                } catch(IOException e) {
                    // A failure while serializing the argument locally is reported as
                    // MarshalException, a RemoteException, before anything is invoked.
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(IOException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same pattern as close, but with operation index 2 and its own method handle and hash; the
     * single ObjectID is the whole argument list.
     */
    public void closeInputStream(ObjectID objectId)
        throws IOException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, closeInputStreamMethod, new Object[] {objectId}, 8614064183005857781L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(objectId);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(IOException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a String name to operation 3 and returns whatever object comes back, with no cast, so
     * the caller receives the deserialized value or null.
     */
    public Object createFileLock(String name)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                // In the reflective style the returned Object is already deserialized by
                // RemoteRef, so it is returned directly.
                Object result = ref.invoke(this, createFileLockMethod, new Object[] {name}, 4956539731247179153L);
                return(result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(name);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                // After invoke, the call's input stream holds the remote return value, which is
                // read before done is called.
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    // readObject can throw ClassNotFoundException when the returned object's class
                    // cannot be loaded locally; both that and IOException are reported as
                    // UnmarshalException.
                    Object result = input.readObject();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch(ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a name and two booleans to operation 4 and returns an ObjectID handle; the remaining
     * stream-style methods take such a handle to refer to the stream on the remote side.
     */
    public ObjectID createInputStream(String name, boolean flag, boolean secondFlag)
        throws IOException
    {
        try {
            if (useNewInvoke) {
                // Primitive booleans must be boxed to fit the Object[] argument list; in the other
                // style they are written as raw booleans in the same order.
                Object result = ref.invoke(this, createInputStreamMethod, new Object[] {name, new Boolean(flag), new Boolean(secondFlag)}, -4733998884022519180L);
                // A value of another type makes the cast throw ClassCastException, which the
                // RuntimeException handler rethrows unchanged.
                return((ObjectID)result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    // Write order name, flag, secondFlag is the wire format for this operation;
                    // swapping the two writeBoolean calls would swap the flags on the remote side.
                    output.writeObject(name);
                    output.writeBoolean(flag);
                    output.writeBoolean(secondFlag);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    ObjectID result = (ObjectID)input.readObject();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch(ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(IOException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a name and a long to operation 5 and returns the ObjectID the remote side assigns; the
     * long travels as eight raw bytes via writeLong rather than as a serialized object.
     */
    public ObjectID createOutputStream(String name, long longValue)
        throws IOException
    {
        try {
            if (useNewInvoke) {
                // The long is boxed as a Long for the Object[] argument list; RemoteRef is
                // expected to unbox it on the remote side.
                Object result = ref.invoke(this, createOutputStreamMethod, new Object[] {name, new Long(longValue)}, -7004969752339546468L);
                return((ObjectID)result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(name);
                    output.writeLong(longValue);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    ObjectID result = (ObjectID)input.readObject();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch(ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(IOException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns a primitive int from operation 6: the reflective style unboxes an Integer, while the
     * RemoteCall style reads it with readInt.
     */
    public int deleteCacheFile(String name)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, deleteCacheFileMethod, new Object[] {name}, -7698049272660794106L);
                return(((Integer)result).intValue());
            } else {
                RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(name);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    // readInt reads a primitive and cannot throw ClassNotFoundException, so only
                    // IOException needs mapping to UnmarshalException here.
                    int result = input.readInt();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends two Strings to operation 7 and returns a String or null, as deserialized from the
     * reply.
     */
    public String directoryFileSearch(String name, String secondName)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, directoryFileSearchMethod, new Object[] {name, secondName}, -7512203285726221795L);
                return((String)result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    // Both strings are written as objects, so a null name or secondName is sent as
                    // a null reference rather than failing locally.
                    output.writeObject(name);
                    output.writeObject(secondName);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    String result = (String)input.readObject();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch(ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a String and an int to operation 8 and returns a primitive boolean; the int is boxed
     * in one style and written raw with writeInt in the other.
     */
    public boolean fileExists(String name, int intValue)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, fileExistsMethod, new Object[] {name, new Integer(intValue)}, -7118192263230064373L);
                return(((Boolean)result).booleanValue());
            } else {
                RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(name);
                    output.writeInt(intValue);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    // readBoolean reads the raw primitive written by the remote side; a reply of
                    // the wrong shape surfaces as an IOException, mapped to UnmarshalException.
                    boolean result = input.readBoolean();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends an ObjectID to operation 9 and waits for the call to finish; nothing is read back, so
     * done follows invoke directly.
     */
    public void flush(ObjectID objectId)
        throws IOException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, flushMethod, new Object[] {objectId}, 8405606305494332409L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(objectId);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(IOException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a String and a boolean to operation 10 and returns the String reply; in the RemoteCall
     * style the boolean is written with writeBoolean after the name.
     */
    public String getExtractionDir(String name, boolean flag)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, getExtractionDirMethod, new Object[] {name, new Boolean(flag)}, -6723033500773115210L);
                return((String)result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(name);
                    output.writeBoolean(flag);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    String result = (String)input.readObject();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch(ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * First getFileCacheName overload, operation 11: arguments are written as name, long, int,
     * secondName, and the remote side must read them in that same order.
     */
    public String getFileCacheName(String name, long longValue, int intValue, String secondName)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                // Uses getFileCacheNameMethod1 and its own hash; sending the second overload's
                // Method here would run the five-argument version remotely.
                Object result = ref.invoke(this, getFileCacheNameMethod1, new Object[] {name, new Long(longValue), new Integer(intValue), secondName}, 254414356492490105L);
                return((String)result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(name);
                    output.writeLong(longValue);
                    output.writeInt(intValue);
                    output.writeObject(secondName);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    String result = (String)input.readObject();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch(ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Second getFileCacheName overload, operation 12: three Strings followed by a long and an int,
     * in that order.
     */
    public String getFileCacheName(String name, String secondName, String thirdName, long longValue, int intValue)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                // getFileCacheNameMethod2 matches the (String, String, String, long, int)
                // signature looked up in the static initializer.
                Object result = ref.invoke(this, getFileCacheNameMethod2, new Object[] {name, secondName, thirdName, new Long(longValue), new Integer(intValue)}, -2230754773310560994L);
                return((String)result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(name);
                    output.writeObject(secondName);
                    output.writeObject(thirdName);
                    output.writeLong(longValue);
                    output.writeInt(intValue);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    String result = (String)input.readObject();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch(ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a String to operation 13 and returns the deserialized Object unchanged, like
     * createFileLock but with its own index, handle and hash.
     */
    public Object getFileLock(String name)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, getFileLockMethod, new Object[] {name}, 2654333490858597378L);
                return(result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(name);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    Object result = input.readObject();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch(ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 14 takes no arguments, so the reflective style passes a null array and the
     * RemoteCall style goes straight from newCall to invoke without touching an output stream.
     */
    public String getHost()
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, getHostMethod, null, 6303500972804249791L);
                return((String)result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    // The reply is cast to String; a reply of another class throws
                    // ClassCastException, which leaves through the RuntimeException handler.
                    String result = (String)input.readObject();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch(ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns a primitive long from operation 15: unboxed from Long in the reflective style, read
     * with readLong in the RemoteCall style.
     */
    public long getLocalFileLength(String name)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, getLocalFileLengthMethod, new Object[] {name}, 3010951011016766659L);
                return(((Long)result).longValue());
            } else {
                RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(name);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    long result = input.readLong();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a String to operation 16 and returns the String reply; it differs from getRemoteName
     * only in index, handle and hash.
     */
    public String getLocalName(String name)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, getLocalNameMethod, new Object[] {name}, 4915341816010485849L);
                return((String)result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(name);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    String result = (String)input.readObject();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch(ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a String to operation 17 and returns the String reply; both lookup methods share the
     * same marshalling and error mapping.
     */
    public String getRemoteName(String name)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, getRemoteNameMethod, new Object[] {name}, -6359154541060030127L);
                return((String)result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(name);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    String result = (String)input.readObject();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch(ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends name, long and int to operation 18 and returns a boolean; its argument order matches
     * the first getFileCacheName overload minus the trailing String.
     */
    public boolean isCached(String name, long longValue, int intValue)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, isCachedMethod, new Object[] {name, new Long(longValue), new Integer(intValue)}, 5873066201093694090L);
                return(((Boolean)result).booleanValue());
            } else {
                RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(name);
                    output.writeLong(longValue);
                    output.writeInt(intValue);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    boolean result = input.readBoolean();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends one int to operation 19 and returns a boolean; the single argument is boxed as an
     * Integer or written raw with writeInt.
     */
    public boolean isTooBigToBeCached(int size)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, isTooBigToBeCachedMethod, new Object[] {new Integer(size)}, -5139201036923918540L);
                return(((Boolean)result).booleanValue());
            } else {
                RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeInt(size);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    boolean result = input.readBoolean();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends an ObjectID and a read limit to operation 20; although it acts on a stream handle, it
     * declares only RemoteException, so the handlers rethrow RemoteException rather than
     * IOException.
     */
    public void mark(ObjectID objectId, int readLimit)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, markMethod, new Object[] {objectId, new Integer(readLimit)}, -7977285612547624766L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(objectId);
                    output.writeInt(readLimit);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends an ObjectID to operation 21 and returns the boolean reply, read as a primitive in the
     * RemoteCall style.
     */
    public boolean markSupported(ObjectID objectId)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, markSupportedMethod, new Object[] {objectId}, -5257265084442661130L);
                return(((Boolean)result).booleanValue());
            } else {
                RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(objectId);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    boolean result = input.readBoolean();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends an ObjectID and a length to operation 22 and returns the data as a deserialized
     * VueBaOutputStream, so the returned object's class must be loadable on this side or an
     * UnmarshalException results.
     */
    public VueBaOutputStream read(ObjectID objectId, int length)
        throws IOException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, readMethod, new Object[] {objectId, new Integer(length)}, 3525650904963795837L);
                return((VueBaOutputStream)result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 22, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(objectId);
                    output.writeInt(length);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    // The cast happens inside the try, but a ClassCastException is a
                    // RuntimeException, so done still runs in the finally block and the exception
                    // is then rethrown unchanged.
                    VueBaOutputStream result = (VueBaOutputStream)input.readObject();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch(ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(IOException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a String to operation 23 with no reply value; only RemoteException is declared, so
     * other checked failures are wrapped.
     */
    public void removeFileLock(String name)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, removeFileLockMethod, new Object[] {name}, -2564140313722421185L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 23, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(name);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends an ObjectID to operation 24; like the other stream-handle calls that declare
     * IOException, it lets any IOException pass through unchanged.
     */
    public void reset(ObjectID objectId)
        throws IOException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, resetMethod, new Object[] {objectId}, -6579980008392898368L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 24, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(objectId);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(IOException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends two Strings to operation 25 and returns the String reply, using the same marshalling
     * as directoryFileSearch under its own index and hash.
     */
    public String searchXRefDirectories(String name, String secondName)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, searchXRefDirectoriesMethod, new Object[] {name, secondName}, -7779550394688750945L);
                return((String)result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 25, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(name);
                    output.writeObject(secondName);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput input = call.getInputStream();
                    String result = (String)input.readObject();
                    return(result);
                } catch(IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch(ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a double to operation 26; it is boxed as a Double in one style and written as raw bits
     * with writeDouble in the other.
     */
    public void setDeleteThreshold(double threshold)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, setDeleteThresholdMethod, new Object[] {new Double(threshold)}, 6386319282398132777L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 26, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeDouble(threshold);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends an int to operation 27 with no reply value; it marshals the same way as
     * isTooBigToBeCached but reads nothing back.
     */
    public void setMaximumSize(int size)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, setMaximumSizeMethod, new Object[] {new Integer(size)}, 7702797624923717056L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 27, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeInt(size);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a String to operation 28 and returns once the remote call completes; any blocking
     * happens inside ref.invoke.
     */
    public void waitForFileInUse(String name)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, waitForFileInUseMethod, new Object[] {name}, -3014215711166440265L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 28, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(name);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends an ObjectID and an int to operation 29; the int goes as a full four-byte value via
     * writeInt, with no narrowing on this side.
     */
    public void write(ObjectID objectId, int value)
        throws IOException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, writeMethod1, new Object[] {objectId, new Integer(value)}, -729642281666196702L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 29, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(objectId);
                    output.writeInt(value);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(IOException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends an ObjectID, a byte array, an offset and a length to operation 30; offset and length
     * are passed along but do not limit what is sent.
     */
    public void write(ObjectID objectId, byte bytes[], int offset, int length)
        throws IOException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, writeMethod2, new Object[] {objectId, bytes, new Integer(offset), new Integer(length)}, -6861795304718653301L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 30, interfaceHash);
                try {
                    ObjectOutput output = call.getOutputStream();
                    output.writeObject(objectId);
                    // writeObject serializes the whole array regardless of offset and length; for
                    // example an 8192-byte array with offset 100 and length 10 still sends all
                    // 8192 bytes plus the two ints.
                    output.writeObject(bytes);
                    output.writeInt(offset);
                    output.writeInt(length);
                } catch(IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch(RuntimeException e) {
            throw(e);
        } catch(IOException e) {
            throw(e);
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    static {
        // Use the reflective RemoteRef.invoke API when available; otherwise fall back to operation numbers.
        try {
            // Resolves RemoteRef so the next steps can probe it for the four-argument invoke
            // signature.
            Class remoteRefType = (remoteRefClass != null ? remoteRefClass : (remoteRefClass = classForName("java.rmi.server.RemoteRef")));
            // Parameter types of the probed method, in order: Remote, Method, Object[], long.
            final Class invokeParams[] = new Class[4];
            invokeParams[0] = remoteClass != null ? remoteClass : (remoteClass = classForName("java.rmi.Remote"));
            invokeParams[1] = methodClass != null ? methodClass : (methodClass = classForName("java.lang.reflect.Method"));
            // Class.forName needs the binary name of the array type, which is why Object[] is
            // spelled in this form.
            invokeParams[2] = objectArrayClass != null ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;"));
            invokeParams[3] = Long.TYPE;
            Class invokeOwner = remoteRefType;
            // Only the probe's success matters and the returned Method is discarded; if the
            // signature is absent, NoSuchMethodException jumps to the fallback handler.
            invokeOwner.getMethod("invoke", invokeParams);
            // Set before the Cache lookups; if any later getMethod throws NoSuchMethodException,
            // the catch below resets it to false, so the reflective style is only used with every
            // handle in place.
            useNewInvoke = true;
            // Each lookup below must match a Cache method's name and parameter types exactly; a
            // mismatch throws NoSuchMethodException and moves the whole stub to the RemoteCall
            // style rather than failing.
            Class clearCacheOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            clearCacheMethod = clearCacheOwner.getMethod("clearCache", new Class[0]);
            Class closeOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            Class closeParams[] = new Class[1];
            closeParams[0] = objectIdClass != null ? objectIdClass : (objectIdClass = classForName("com.melsanor.core.ObjectID"));
            closeMethod = closeOwner.getMethod("close", closeParams);
            Class closeInputStreamOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            Class closeInputStreamParams[] = new Class[1];
            closeInputStreamParams[0] = objectIdClass != null ? objectIdClass : (objectIdClass = classForName("com.melsanor.core.ObjectID"));
            closeInputStreamMethod = closeInputStreamOwner.getMethod("closeInputStream", closeInputStreamParams);
            Class createFileLockOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            Class createFileLockParams[] = new Class[1];
            createFileLockParams[0] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            createFileLockMethod = createFileLockOwner.getMethod("createFileLock", createFileLockParams);
            Class createInputStreamOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            // Both boolean parameters use Boolean.TYPE, the primitive class; the wrapper class
            // Boolean would not match the interface method and the lookup would fail.
            final Class createInputStreamParams[] = new Class[3];
            createInputStreamParams[0] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            createInputStreamParams[1] = Boolean.TYPE;
            createInputStreamParams[2] = Boolean.TYPE;
            createInputStreamMethod = createInputStreamOwner.getMethod("createInputStream", createInputStreamParams);
            Class createOutputStreamOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            final Class createOutputStreamParams[] = new Class[2];
            createOutputStreamParams[0] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            createOutputStreamParams[1] = Long.TYPE;
            createOutputStreamMethod = createOutputStreamOwner.getMethod("createOutputStream", createOutputStreamParams);
            Class deleteCacheFileOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            Class deleteCacheFileParams[] = new Class[1];
            deleteCacheFileParams[0] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            deleteCacheFileMethod = deleteCacheFileOwner.getMethod("deleteCacheFile", deleteCacheFileParams);
            Class directoryFileSearchOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            final Class directoryFileSearchParams[] = new Class[2];
            directoryFileSearchParams[0] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            directoryFileSearchParams[1] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            directoryFileSearchMethod = directoryFileSearchOwner.getMethod("directoryFileSearch", directoryFileSearchParams);
            Class fileExistsOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            final Class fileExistsParams[] = new Class[2];
            fileExistsParams[0] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            fileExistsParams[1] = Integer.TYPE;
            fileExistsMethod = fileExistsOwner.getMethod("fileExists", fileExistsParams);
            Class flushOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            Class flushParams[] = new Class[1];
            flushParams[0] = objectIdClass != null ? objectIdClass : (objectIdClass = classForName("com.melsanor.core.ObjectID"));
            flushMethod = flushOwner.getMethod("flush", flushParams);
            Class getExtractionDirOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            final Class getExtractionDirParams[] = new Class[2];
            getExtractionDirParams[0] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            getExtractionDirParams[1] = Boolean.TYPE;
            getExtractionDirMethod = getExtractionDirOwner.getMethod("getExtractionDir", getExtractionDirParams);
            Class getFileCacheNameOwner1 = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            // Parameter order here must match the first overload's call site: String, long, int,
            // String.
            final Class getFileCacheNameParams1[] = new Class[4];
            getFileCacheNameParams1[0] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            getFileCacheNameParams1[1] = Long.TYPE;
            getFileCacheNameParams1[2] = Integer.TYPE;
            getFileCacheNameParams1[3] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            getFileCacheNameMethod1 = getFileCacheNameOwner1.getMethod("getFileCacheName", getFileCacheNameParams1);
            Class getFileCacheNameOwner2 = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            // Parameter order here must match the second overload's call site: String, String,
            // String, long, int.
            final Class getFileCacheNameParams2[] = new Class[5];
            getFileCacheNameParams2[0] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            getFileCacheNameParams2[1] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            getFileCacheNameParams2[2] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            getFileCacheNameParams2[3] = Long.TYPE;
            getFileCacheNameParams2[4] = Integer.TYPE;
            getFileCacheNameMethod2 = getFileCacheNameOwner2.getMethod("getFileCacheName", getFileCacheNameParams2);
            Class getFileLockOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            Class getFileLockParams[] = new Class[1];
            getFileLockParams[0] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            getFileLockMethod = getFileLockOwner.getMethod("getFileLock", getFileLockParams);
            Class getHostOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            getHostMethod = getHostOwner.getMethod("getHost", new Class[0]);
            Class getLocalFileLengthOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            Class getLocalFileLengthParams[] = new Class[1];
            getLocalFileLengthParams[0] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            getLocalFileLengthMethod = getLocalFileLengthOwner.getMethod("getLocalFileLength", getLocalFileLengthParams);
            Class getLocalNameOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            Class getLocalNameParams[] = new Class[1];
            getLocalNameParams[0] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            getLocalNameMethod = getLocalNameOwner.getMethod("getLocalName", getLocalNameParams);
            Class getRemoteNameOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            final Class getRemoteNameParams[] = new Class[1];
            getRemoteNameParams[0] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            getRemoteNameMethod = getRemoteNameOwner.getMethod("getRemoteName", getRemoteNameParams);
            Class isCachedOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            final Class isCachedParams[] = new Class[3];
            isCachedParams[0] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            isCachedParams[1] = Long.TYPE;
            isCachedParams[2] = Integer.TYPE;
            isCachedMethod = isCachedOwner.getMethod("isCached", isCachedParams);
            Class isTooBigToBeCachedOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            Class isTooBigToBeCachedParams[] = new Class[1];
            isTooBigToBeCachedParams[0] = Integer.TYPE;
            isTooBigToBeCachedMethod = isTooBigToBeCachedOwner.getMethod("isTooBigToBeCached", isTooBigToBeCachedParams);
            Class markOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            final Class markParams[] = new Class[2];
            markParams[0] = objectIdClass != null ? objectIdClass : (objectIdClass = classForName("com.melsanor.core.ObjectID"));
            markParams[1] = Integer.TYPE;
            markMethod = markOwner.getMethod("mark", markParams);
            Class markSupportedOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            Class markSupportedParams[] = new Class[1];
            markSupportedParams[0] = objectIdClass != null ? objectIdClass : (objectIdClass = classForName("com.melsanor.core.ObjectID"));
            markSupportedMethod = markSupportedOwner.getMethod("markSupported", markSupportedParams);
            Class readOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            final Class readParams[] = new Class[2];
            readParams[0] = objectIdClass != null ? objectIdClass : (objectIdClass = classForName("com.melsanor.core.ObjectID"));
            readParams[1] = Integer.TYPE;
            readMethod = readOwner.getMethod("read", readParams);
            Class removeFileLockOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            Class removeFileLockParams[] = new Class[1];
            removeFileLockParams[0] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            removeFileLockMethod = removeFileLockOwner.getMethod("removeFileLock", removeFileLockParams);
            Class resetOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            Class resetParams[] = new Class[1];
            resetParams[0] = objectIdClass != null ? objectIdClass : (objectIdClass = classForName("com.melsanor.core.ObjectID"));
            resetMethod = resetOwner.getMethod("reset", resetParams);
            Class searchXRefDirectoriesOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            final Class searchXRefDirectoriesParams[] = new Class[2];
            searchXRefDirectoriesParams[0] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            searchXRefDirectoriesParams[1] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            searchXRefDirectoriesMethod = searchXRefDirectoriesOwner.getMethod("searchXRefDirectories", searchXRefDirectoriesParams);
            Class setDeleteThresholdOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            Class setDeleteThresholdParams[] = new Class[1];
            setDeleteThresholdParams[0] = Double.TYPE;
            setDeleteThresholdMethod = setDeleteThresholdOwner.getMethod("setDeleteThreshold", setDeleteThresholdParams);
            Class setMaximumSizeOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            Class setMaximumSizeParams[] = new Class[1];
            setMaximumSizeParams[0] = Integer.TYPE;
            setMaximumSizeMethod = setMaximumSizeOwner.getMethod("setMaximumSize", setMaximumSizeParams);
            Class waitForFileInUseOwner = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            final Class waitForFileInUseParams[] = new Class[1];
            waitForFileInUseParams[0] = stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"));
            waitForFileInUseMethod = waitForFileInUseOwner.getMethod("waitForFileInUse", waitForFileInUseParams);
            Class writeOwner1 = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            final Class writeParams1[] = new Class[2];
            writeParams1[0] = objectIdClass != null ? objectIdClass : (objectIdClass = classForName("com.melsanor.core.ObjectID"));
            writeParams1[1] = Integer.TYPE;
            writeMethod1 = writeOwner1.getMethod("write", writeParams1);
            Class writeOwner2 = (cacheClass != null ? cacheClass : (cacheClass = classForName("com.melsanor.jvueserver.Cache")));
            final Class writeParams2[] = new Class[4];
            writeParams2[0] = objectIdClass != null ? objectIdClass : (objectIdClass = classForName("com.melsanor.core.ObjectID"));
            // The binary name of byte[] is used so that writeParams2 matches write(ObjectID,
            // byte[], int, int) exactly.
            writeParams2[1] = byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"));
            writeParams2[2] = Integer.TYPE;
            writeParams2[3] = Integer.TYPE;
            writeMethod2 = writeOwner2.getMethod("write", writeParams2);
        } catch(NoSuchMethodException e) {
            // Reached when the invoke probe or any Cache lookup fails; Method fields already
            // assigned stay set but are never read, because every method checks useNewInvoke
            // first.
            useNewInvoke = false;
        }
        // Built after the try, so the table exists in both call styles; its order fixes the index
        // meanings, e.g. 11 is the (String, long, int, String) getFileCacheName and 12 the
        // five-argument one, as each method passes to newCall.
        operations = (new Operation[] {
            new Operation("void clearCache()"), new Operation("void close(com.melsanor.core.ObjectID)"), new Operation("void closeInputStream(com.melsanor.core.ObjectID)"), new Operation("java.lang.Object createFileLock(java.lang.String)"), new Operation("com.melsanor.core.ObjectID createInputStream(java.lang.String, boolean, boolean)"), new Operation("com.melsanor.core.ObjectID createOutputStream(java.lang.String, long)"), new Operation("int deleteCacheFile(java.lang.String)"), new Operation("java.lang.String directoryFileSearch(java.lang.String, java.lang.String)"), new Operation("boolean fileExists(java.lang.String, int)"), new Operation("void flush(com.melsanor.core.ObjectID)"), 
            new Operation("java.lang.String getExtractionDir(java.lang.String, boolean)"), new Operation("java.lang.String getFileCacheName(java.lang.String, long, int, java.lang.String)"), new Operation("java.lang.String getFileCacheName(java.lang.String, java.lang.String, java.lang.String, long, int)"), new Operation("java.lang.Object getFileLock(java.lang.String)"), new Operation("java.lang.String getHost()"), new Operation("long getLocalFileLength(java.lang.String)"), new Operation("java.lang.String getLocalName(java.lang.String)"), new Operation("java.lang.String getRemoteName(java.lang.String)"), new Operation("boolean isCached(java.lang.String, long, int)"), new Operation("boolean isTooBigToBeCached(int)"), 
            new Operation("void mark(com.melsanor.core.ObjectID, int)"), new Operation("boolean markSupported(com.melsanor.core.ObjectID)"), new Operation("com.melsanor.io.VueBaOutputStream read(com.melsanor.core.ObjectID, int)"), new Operation("void removeFileLock(java.lang.String)"), new Operation("void reset(com.melsanor.core.ObjectID)"), new Operation("java.lang.String searchXRefDirectories(java.lang.String, java.lang.String)"), new Operation("void setDeleteThreshold(double)"), new Operation("void setMaximumSize(int)"), new Operation("void waitForFileInUse(java.lang.String)"), new Operation("void write(com.melsanor.core.ObjectID, int)"), 
            new Operation("void write(com.melsanor.core.ObjectID, byte[], int, int)")
        });
    }
}
