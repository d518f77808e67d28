/*
 * Client-side proxy for the AdminManager remote interface: each of its twelve interface methods
 * sends the call through the stub's RemoteRef and returns the server's answer. A static
 * initializer runs once when the class loads. It checks whether RemoteRef offers the reflective
 * invoke(Remote, Method, Object[], long) and looks up each interface Method. The shared flag
 * useNewInvoke then picks, in every method, either one reflective invoke, or the older sequence
 * newCall, write arguments, invoke(call), read result, done. The older path names the method by
 * its index in operations plus interfaceHash, so that array's order must match the server. Every
 * method lets RuntimeException and RemoteException through and wraps any other exception in
 * UnexpectedException.
 */
package com.melsanor.jvueserver;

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
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteStub;

final public
class RMIAdminManager_Stub extends

	RemoteStub 

	implements AdminManager, 
			Remote {


	/**
	 * Fixed stream version for serialized stubs; changing it makes stubs written with the old
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = 2;
	
	/**
	 * Set by the static initializer and read by every remote method to choose the call path; it is
	 * true only if the reflective invoke and all twelve interface methods were found.
	 */
	private static boolean useNewInvoke;
	/**
	 * Method handles are filled only by the static initializer and used only on the reflective
	 * path; if a lookup failed they may stay null, but useNewInvoke is then false and they are not
	 * read.
	 */
	private static Method addServerLicenseMethod;
	private static Method closeSessionMethod;
	private static Method getBaseLicenseMethod;
	private static Method getBuildInfoMethod;
	private static Method getCustomerInformationMethod;
	private static Method getLoadInfoMethod;
	private static Method getProcessStateMethod;
	private static Method getServerLicensesMethod;
	private static Method getSessionInfoMethod;
	private static Method setCustomerInformationMethod;
	private static Method shutDownServerMethod;
	private static Method verifyLicenseMethod;

	/**
	 * Lazy class caches: each is null until the first classForName lookup for that name stores the
	 * result, and later expressions reuse the cached value.
	 */
	static Class class$java$rmi$server$RemoteRef;
	static Class class$java$rmi$Remote;
	static Class class$java$lang$reflect$Method;
	/**
	 * Holds the Object[] class, loaded through its array descriptor name rather than the element
	 * class.
	 */
	static Class class$Ljava$lang$Object;
	static Class class$com$melsanor$jvueserver$AdminManager;
	static Class class$java$lang$String;
	static Class class$com$melsanor$core$SessionID;
	/**
	 * Holds the String[] class, not String; setCustomerInformation's lookup needs the array type.
	 */
	static Class class$Ljava$lang$String;
	
	// Uses the reflective RemoteRef.invoke when it exists, otherwise falls back to the call-based protocol
	static {
	    try {
		// The ternary fills the cache on first use; classForName turns a missing class into an
		// Error instead of a checked exception.
		Class remoteRefClass = 
		    (class$java$rmi$server$RemoteRef != null) ?
			class$java$rmi$server$RemoteRef :
			(class$java$rmi$server$RemoteRef = 
			    classForName("java.rmi.server.RemoteRef"));
		// Only the presence of the method matters, so the result is discarded; if RemoteRef lacks
		// this four-argument invoke, NoSuchMethodException jumps straight to the catch below.
		remoteRefClass.getMethod("invoke",
				new Class[] {
			    (class$java$rmi$Remote != null) ?
				class$java$rmi$Remote :
				(class$java$rmi$Remote = 
				    classForName("java.rmi.Remote")),
			    (class$java$lang$reflect$Method != null) ?
				class$java$lang$reflect$Method :
				(class$java$lang$reflect$Method =
				    classForName("java.lang.reflect.Method")),
			    (class$Ljava$lang$Object != null) ?
				class$Ljava$lang$Object :
				(class$Ljava$lang$Object =
				    classForName("[Ljava.lang.Object;")),
			    Long.TYPE
			});
	        // Set before the interface lookups; if any later getMethod throws
	        // NoSuchMethodException, the catch resets it, so the reflective path is used only when
	        // every Method handle exists.
	        useNewInvoke = true;
	        Class adminManagerClass = 
        	    (class$com$melsanor$jvueserver$AdminManager != null) ?
        		class$com$melsanor$jvueserver$AdminManager :
        		(class$com$melsanor$jvueserver$AdminManager = 
        		    classForName("com.melsanor.jvueserver.AdminManager"));
		// getMethod matches parameter types exactly, so these Class arrays must mirror the
		// AdminManager signatures or the lookup fails and the stub falls back to the older
		// protocol.
		addServerLicenseMethod = adminManagerClass.getMethod("addServerLicense",
				new Class[] {
			    (class$java$lang$String != null) ?
				class$java$lang$String :
				(class$java$lang$String =
				    classForName("java.lang.String"))
			});
		closeSessionMethod = adminManagerClass.getMethod("closeSession",
				new Class[] {
			    (class$com$melsanor$core$SessionID != null) ?
				class$com$melsanor$core$SessionID :
				(class$com$melsanor$core$SessionID =
				    classForName("com.melsanor.core.SessionID"))
			});
		// Methods without parameters are looked up with an empty type array.
		getBaseLicenseMethod = adminManagerClass.getMethod("getBaseLicense",
				new Class[] {
			});
		getBuildInfoMethod = adminManagerClass.getMethod("getBuildInfo",
				new Class[] {
			});
		getCustomerInformationMethod = adminManagerClass.getMethod("getCustomerInformation",
				new Class[] {
			});
		getLoadInfoMethod = adminManagerClass.getMethod("getLoadInfo",
				new Class[] {
			});
		getProcessStateMethod = adminManagerClass.getMethod("getProcessState",
				new Class[] {
			});
		getServerLicensesMethod = adminManagerClass.getMethod("getServerLicenses",
				new Class[] {
			});
		getSessionInfoMethod = adminManagerClass.getMethod("getSessionInfo",
				new Class[] {
			});
		setCustomerInformationMethod = adminManagerClass.getMethod("setCustomerInformation",
				new Class[] {
			    (class$Ljava$lang$String != null) ?
				class$Ljava$lang$String :
				(class$Ljava$lang$String =
				    classForName("[Ljava.lang.String;"))
			});
		// Integer.TYPE is the primitive int class, matching an int parameter; Integer.class would
		// not match.
		shutDownServerMethod = adminManagerClass.getMethod("shutDownServer",
				new Class[] {
			    Integer.TYPE
			});
		verifyLicenseMethod = adminManagerClass.getMethod("verifyLicense",
				new Class[] {
			    (class$java$lang$String != null) ?
				class$java$lang$String :
				(class$java$lang$String =
				    classForName("java.lang.String"))
			});
	    } catch (NoSuchMethodException e) {
		// Any missing method, on RemoteRef or on AdminManager, leaves the stub on the
		// newCall-based protocol for all methods.
		useNewInvoke = false;
	    }
	}
	
/**
 *  Constructor
 *
 */
public
RMIAdminManager_Stub()

	{
	// The inherited ref is left unset here; the remote methods dereference ref, so it must be
	// assigned before any call.
	super();
	return;
	
	}

/**
 *  Constructor
 *
 * @param ref A remote ref that has already been created
 */
public
RMIAdminManager_Stub( java.rmi.server.RemoteRef ref)

	{
	// Every remote method in this stub sends its call through the reference passed here.
	super(ref);
	return;

	}

/**
 *  Add a server license
 *
 * @param license The license
 * @return true if added properly
 */
 
public
boolean addServerLicense( java.lang.String license) 

	throws java.rmi.RemoteException 

	{
	try
	    {
	    if (useNewInvoke)
		{
		// The long argument is the per-method hash the server matches against its methods; each
		// method passes its own constant, and the value must agree with the server side.
		Object result = 
			ref.invoke(this, addServerLicenseMethod, new Object[] {
				license
			}, -656410163184704309L);
		// The boolean comes back boxed; a null result would throw NullPointerException here, which
		// the RuntimeException catch passes through unchanged.
		return ((Boolean)result).booleanValue();
		}
	    else
		{
		// Index 0 selects the first entry of operations; the server reads the same index as the
		// operation number, so the index and the array order must stay in step.
		RemoteCall call = 
		    ref.newCall((RemoteObject)this, operations, 0,
				interfaceHash);
	            
    	        try
		    {
			// Arguments must be written after newCall and before invoke(call); an IOException here
			// becomes MarshalException, meaning nothing was sent.
			ObjectOutput out = call.getOutputStream();
			out.writeObject( license);
		    }
		catch (IOException e)
		    {
			throw new MarshalException(
			    "error marshalling arguments", e);
		    }
    	            
    	         // Sends the marshalled call and waits for the server's reply before the result
    	         // stream is read.
    	         ref.invoke(call);
    	            
    	         try
		    {
			ObjectInput in = call.getInputStream();
			// A primitive boolean return is read with readBoolean, not readObject, on this path.
			boolean $_result = in.readBoolean();
			return $_result;
		     }
	         catch (IOException e)
		    {
			throw new UnmarshalException("error unmarshalling return", e);
		     }
		 finally
		    {
			// Releases the call in finally, so the connection is handed back even when reading the
			// result fails.
			ref.done(call);
		     }
		}
	    }
	catch (RuntimeException e)
	    {
		throw e;
	    }
	catch (RemoteException e)
	    {
		throw e;
	     }
	catch (Exception e)
	    {
		// The reflective invoke declares plain Exception, but the interface method declares only
		// RemoteException, so any other checked exception is wrapped here.
		throw new UnexpectedException("undeclared checked exception", e);
	     }
	}
/**
 * Lets the static initializer load classes by name inside expressions without handling a checked
 * exception.
 */
private static
Class classForName( String name) 
	{ 
	try
	    {
		return Class.forName(name); 
	    }
	catch (ClassNotFoundException e)
	    {
		// An Error thrown during static initialization propagates unchanged, so a missing class
		// makes the stub class unusable instead of silently falling back.
		throw new NoClassDefFoundError(e.getMessage()); 
	    }
	}


/**
 *  Close a particular session.
 *
 * @param session The session to be terminated
 */
 
public
void closeSession( com.melsanor.core.SessionID session) 

	throws java.rmi.RemoteException 

	{
	try
	    {
	    if (useNewInvoke)
		{
		// The method returns void, so whatever invoke returns is ignored.
		ref.invoke(this, closeSessionMethod, new Object[] {
			session
		}, -2041743553295948957L);
		}
	    else
		{
		// Index 1 matches the closeSession entry in operations.
		RemoteCall call = 
		    ref.newCall((RemoteObject)this, operations, 1,
				interfaceHash);
	            
    	        try
		    {
			ObjectOutput out = call.getOutputStream();
			out.writeObject( session);
		    }
		catch (IOException e)
		    {
			throw new MarshalException(
			    "error marshalling arguments", e);
		    }
    	            
    	         ref.invoke(call);
    	            
    	         // No result to read, so the call is released right after invoke(call) returns; if
    	         // invoke throws, this line is skipped.
    	         ref.done(call);
		}
	    }
	catch (RuntimeException e)
	    {
		throw e;
	    }
	catch (RemoteException e)
	    {
		throw e;
	     }
	catch (Exception e)
	    {
		throw new UnexpectedException("undeclared checked exception", e);
	     }
	}

/**
 *  Retrieves the base license of the server.
 *
 * @return The base License of this server
 */
 
public
com.melsanor.jvueserver.util.License getBaseLicense() 

	throws java.rmi.RemoteException 

	{
	try
	    {
	    if (useNewInvoke)
		{
		Object result = 
			ref.invoke(this, getBaseLicenseMethod, null, 8017471720757055194L);
		return (com.melsanor.jvueserver.util.License)result;
		}
	    else
		{
		// With no parameters there is nothing to marshal, so invoke(call) follows newCall
		// directly; index 2 matches getBaseLicense in operations.
		RemoteCall call = 
		    ref.newCall((RemoteObject)this, operations, 2,
				interfaceHash);
	            
    	         ref.invoke(call);
    	            
    	         try
		    {
			ObjectInput in = call.getInputStream();
			// Object returns are read with readObject and then cast; a ClassCastException from an
			// unexpected type passes through as a RuntimeException.
			Object $_result = in.readObject();
			return (com.melsanor.jvueserver.util.License) $_result;
		     }
	         catch (IOException e)
		    {
			throw new UnmarshalException("error unmarshalling return", e);
		     }
	         catch (ClassNotFoundException e)
		    {
			// Raised when the returned object's class cannot be loaded on this side; reported as
			// an unmarshalling failure.
			throw new UnmarshalException("error unmarshalling return", e);
		     }
		 finally
		    {
			ref.done(call);
		     }
		}
	    }
	catch (RuntimeException e)
	    {
		throw e;
	    }
	catch (RemoteException e)
	    {
		throw e;
	     }
	catch (Exception e)
	    {
		throw new UnexpectedException("undeclared checked exception", e);
	     }
	}

/**
 *  Returns build information about this installation.
 *
 * @return The build information
 */
 
public
java.lang.String getBuildInfo() 

	throws java.rmi.RemoteException 

	{
	try
	    {
	    if (useNewInvoke)
		{
		Object result = 
			ref.invoke(this, getBuildInfoMethod, null, -2145764399994819312L);
		return (java.lang.String)result;
		}
	    else
		{
		// Index 3 matches getBuildInfo in operations.
		RemoteCall call = 
		    ref.newCall((RemoteObject)this, operations, 3,
				interfaceHash);
	            
    	         ref.invoke(call);
    	            
    	         try
		    {
			ObjectInput in = call.getInputStream();
			Object $_result = in.readObject();
			return (java.lang.String) $_result;
		     }
	         catch (IOException e)
		    {
			throw new UnmarshalException("error unmarshalling return", e);
		     }
	         catch (ClassNotFoundException e)
		    {
			throw new UnmarshalException("error unmarshalling return", e);
		     }
		 finally
		    {
			ref.done(call);
		     }
		}
	    }
	catch (RuntimeException e)
	    {
		throw e;
	    }
	catch (RemoteException e)
	    {
		throw e;
	     }
	catch (Exception e)
	    {
		throw new UnexpectedException("undeclared checked exception", e);
	     }
	}

/**
 *  Retrieves the customer info string array.
 *
 * @return An array of strings.
 */
 
public
java.lang.String[] getCustomerInformation() 

	throws java.rmi.RemoteException 

	{
	try
	    {
	    if (useNewInvoke)
		{
		Object result = 
			ref.invoke(this, getCustomerInformationMethod, null, 6602951364274624655L);
		return (java.lang.String[])result;
		}
	    else
		{
		// Index 4 matches getCustomerInformation in operations; the array comes back as one
		// serialized object.
		RemoteCall call = 
		    ref.newCall((RemoteObject)this, operations, 4,
				interfaceHash);
	            
    	         ref.invoke(call);
    	            
    	         try
		    {
			ObjectInput in = call.getInputStream();
			Object $_result = in.readObject();
			return (java.lang.String[]) $_result;
		     }
	         catch (IOException e)
		    {
			throw new UnmarshalException("error unmarshalling return", e);
		     }
	         catch (ClassNotFoundException e)
		    {
			throw new UnmarshalException("error unmarshalling return", e);
		     }
		 finally
		    {
			ref.done(call);
		     }
		}
	    }
	catch (RuntimeException e)
	    {
		throw e;
	    }
	catch (RemoteException e)
	    {
		throw e;
	     }
	catch (Exception e)
	    {
		throw new UnexpectedException("undeclared checked exception", e);
	     }
	}

/**
 *  Information about the server's load.
 *
 * @return The information
 */
 
public
java.lang.String getLoadInfo() 

	throws java.rmi.RemoteException 

	{
	try
	    {
	    if (useNewInvoke)
		{
		Object result = 
			ref.invoke(this, getLoadInfoMethod, null, -4457546711436161379L);
		return (java.lang.String)result;
		}
	    else
		{
		// Index 5 matches getLoadInfo in operations.
		RemoteCall call = 
		    ref.newCall((RemoteObject)this, operations, 5,
				interfaceHash);
	            
    	         ref.invoke(call);
    	            
    	         try
		    {
			ObjectInput in = call.getInputStream();
			Object $_result = in.readObject();
			return (java.lang.String) $_result;
		     }
	         catch (IOException e)
		    {
			throw new UnmarshalException("error unmarshalling return", e);
		     }
	         catch (ClassNotFoundException e)
		    {
			throw new UnmarshalException("error unmarshalling return", e);
		     }
		 finally
		    {
			ref.done(call);
		     }
		}
	    }
	catch (RuntimeException e)
	    {
		throw e;
	    }
	catch (RemoteException e)
	    {
		throw e;
	     }
	catch (Exception e)
	    {
		throw new UnexpectedException("undeclared checked exception", e);
	     }
	}

/**
 *  Gets the process state of this server.
 *
 * @return The process state
 */
 
public
int[] getProcessState() 

	throws java.rmi.RemoteException 

	{
	try
	    {
	    if (useNewInvoke)
		{
		Object result = 
			ref.invoke(this, getProcessStateMethod, null, 7458531407060729958L);
		return (int[])result;
		}
	    else
		{
		// Index 6 matches getProcessState; the int array is read with readObject, unlike a
		// primitive int, which would need readInt.
		RemoteCall call = 
		    ref.newCall((RemoteObject)this, operations, 6,
				interfaceHash);
	            
    	         ref.invoke(call);
    	            
    	         try
		    {
			ObjectInput in = call.getInputStream();
			Object $_result = in.readObject();
			return (int[]) $_result;
		     }
	         catch (IOException e)
		    {
			throw new UnmarshalException("error unmarshalling return", e);
		     }
	         catch (ClassNotFoundException e)
		    {
			throw new UnmarshalException("error unmarshalling return", e);
		     }
		 finally
		    {
			ref.done(call);
		     }
		}
	    }
	catch (RuntimeException e)
	    {
		throw e;
	    }
	catch (RemoteException e)
	    {
		throw e;
	     }
	catch (Exception e)
	    {
		throw new UnexpectedException("undeclared checked exception", e);
	     }
	}

/**
 *  Gets all of the server licenses.
 *
 * @return The licenses
 */
 
public
java.lang.String[] getServerLicenses() 

	throws java.rmi.RemoteException 

	{
	try
	    {
	    if (useNewInvoke)
		{
		Object result = 
			ref.invoke(this, getServerLicensesMethod, null, 262547454757018855L);
		return (java.lang.String[])result;
		}
	    else
		{
		// Index 7 matches getServerLicenses in operations.
		RemoteCall call = 
		    ref.newCall((RemoteObject)this, operations, 7,
				interfaceHash);
	            
    	         ref.invoke(call);
    	            
    	         try
		    {
			ObjectInput in = call.getInputStream();
			Object $_result = in.readObject();
			return (java.lang.String[]) $_result;
		     }
	         catch (IOException e)
		    {
			throw new UnmarshalException("error unmarshalling return", e);
		     }
	         catch (ClassNotFoundException e)
		    {
			throw new UnmarshalException("error unmarshalling return", e);
		     }
		 finally
		    {
			ref.done(call);
		     }
		}
	    }
	catch (RuntimeException e)
	    {
		throw e;
	    }
	catch (RemoteException e)
	    {
		throw e;
	     }
	catch (Exception e)
	    {
		throw new UnexpectedException("undeclared checked exception", e);
	     }
	}

/**
 *  Get the session information.
 *
 * @return An array of session infos
 */
 
public
com.melsanor.jvueserver.util.SessionInfo[] getSessionInfo() 

	throws java.rmi.RemoteException 

	{
	try
	    {
	    if (useNewInvoke)
		{
		Object result = 
			ref.invoke(this, getSessionInfoMethod, null, -2776523093919909864L);
		return (com.melsanor.jvueserver.util.SessionInfo[])result;
		}
	    else
		{
		// Index 8 matches getSessionInfo in operations.
		RemoteCall call = 
		    ref.newCall((RemoteObject)this, operations, 8,
				interfaceHash);
	            
    	         ref.invoke(call);
    	            
    	         try
		    {
			ObjectInput in = call.getInputStream();
			Object $_result = in.readObject();
			return (com.melsanor.jvueserver.util.SessionInfo[]) $_result;
		     }
	         catch (IOException e)
		    {
			throw new UnmarshalException("error unmarshalling return", e);
		     }
	         catch (ClassNotFoundException e)
		    {
			throw new UnmarshalException("error unmarshalling return", e);
		     }
		 finally
		    {
			ref.done(call);
		     }
		}
	    }
	catch (RuntimeException e)
	    {
		throw e;
	    }
	catch (RemoteException e)
	    {
		throw e;
	     }
	catch (Exception e)
	    {
		throw new UnexpectedException("undeclared checked exception", e);
	     }
	}

/**
 *  Sets the customer information for this server.
 *
 * @param customers A string array of customer information
 * @return True if it was successful.
 */
 
public
boolean setCustomerInformation( java.lang.String[] customers) 

	throws java.rmi.RemoteException 

	{
	try
	    {
	    if (useNewInvoke)
		{
		// The String array is passed as one element of the argument array, so it reaches the
		// server as a single parameter.
		Object result = 
			ref.invoke(this, setCustomerInformationMethod, new Object[] {
				customers
			}, -49198192145700678L);
		return ((Boolean)result).booleanValue();
		}
	    else
		{
		// Index 9 matches setCustomerInformation in operations.
		RemoteCall call = 
		    ref.newCall((RemoteObject)this, operations, 9,
				interfaceHash);
	            
    	        try
		    {
			ObjectOutput out = call.getOutputStream();
			out.writeObject( customers);
		    }
		catch (IOException e)
		    {
			throw new MarshalException(
			    "error marshalling arguments", e);
		    }
    	            
    	         ref.invoke(call);
    	            
    	         try
		    {
			ObjectInput in = call.getInputStream();
			boolean $_result = in.readBoolean();
			return $_result;
		     }
	         catch (IOException e)
		    {
			throw new UnmarshalException("error unmarshalling return", e);
		     }
		 finally
		    {
			ref.done(call);
		     }
		}
	    }
	catch (RuntimeException e)
	    {
		throw e;
	    }
	catch (RemoteException e)
	    {
		throw e;
	     }
	catch (Exception e)
	    {
		throw new UnexpectedException("undeclared checked exception", e);
	     }
	}

/**
 * Shuts down the server.
 *
 * @param shType The type of shutdown process to do.
 */
 
public
void shutDownServer( int shType) 

	throws java.rmi.RemoteException 

	{
	try
	    {
	    if (useNewInvoke)
		{
		// The reflective invoke takes Objects, so the primitive int is boxed here; the server
		// unboxes it against the int parameter.
		ref.invoke(this, shutDownServerMethod, new Object[] {
			new Integer(shType)
		}, -8868708271501212024L);
		}
	    else
		{
		// Index 10 matches shutDownServer in operations.
		RemoteCall call = 
		    ref.newCall((RemoteObject)this, operations, 10,
				interfaceHash);
	            
    	        try
		    {
			ObjectOutput out = call.getOutputStream();
			// The older protocol writes the int as a primitive with writeInt, so the server must
			// read it with readInt.
			out.writeInt( shType);
		    }
		catch (IOException e)
		    {
			throw new MarshalException(
			    "error marshalling arguments", e);
		    }
    	            
    	         ref.invoke(call);
    	            
    	         ref.done(call);
		}
	    }
	catch (RuntimeException e)
	    {
		throw e;
	    }
	catch (RemoteException e)
	    {
		throw e;
	     }
	catch (Exception e)
	    {
		throw new UnexpectedException("undeclared checked exception", e);
	     }
	}

/**
 *  Verify a license.
 *
 * @param license The license to verify
 * @return The result of the verification
 */
 
public
boolean verifyLicense( java.lang.String license) 

	throws java.rmi.RemoteException 

	{
	try
	    {
	    if (useNewInvoke)
		{
		Object result = 
			ref.invoke(this, verifyLicenseMethod, new Object[] {
				license
			}, 5478409611932448201L);
		return ((Boolean)result).booleanValue();
		}
	    else
		{
		// Index 11, the last entry in operations, matches verifyLicense.
		RemoteCall call = 
		    ref.newCall((RemoteObject)this, operations, 11,
				interfaceHash);
	            
    	        try
		    {
			ObjectOutput out = call.getOutputStream();
			out.writeObject( license);
		    }
		catch (IOException e)
		    {
			throw new MarshalException(
			    "error marshalling arguments", e);
		    }
    	            
    	         ref.invoke(call);
    	            
    	         try
		    {
			ObjectInput in = call.getInputStream();
			boolean $_result = in.readBoolean();
			return $_result;
		     }
	         catch (IOException e)
		    {
			throw new UnmarshalException("error unmarshalling return", e);
		     }
		 finally
		    {
			ref.done(call);
		     }
		}
	    }
	catch (RuntimeException e)
	    {
		throw e;
	    }
	catch (RemoteException e)
	    {
		throw e;
	     }
	catch (Exception e)
	    {
		throw new UnexpectedException("undeclared checked exception", e);
	     }
	}

	/**
	 * Passed to every newCall on the older path; the server compares it with its own value and
	 * rejects calls from a stub built against a different interface.
	 */
	private static final long interfaceHash = 3669876374304955282L;

	/**
	 * Array position is the operation number used by newCall (0 to 11); the signature strings put
	 * an array return's brackets after the parameter list.
	 */
	private static final Operation[] operations = {
		new Operation("boolean addServerLicense(java.lang.String)"),
		new Operation("void closeSession(com.melsanor.core.SessionID)"),
		new Operation("com.melsanor.jvueserver.util.License getBaseLicense()"),
		new Operation("java.lang.String getBuildInfo()"),
		new Operation("java.lang.String getCustomerInformation()[]"),
		new Operation("java.lang.String getLoadInfo()"),
		new Operation("int getProcessState()[]"),
		new Operation("java.lang.String getServerLicenses()[]"),
		new Operation("com.melsanor.jvueserver.util.SessionInfo getSessionInfo()[]"),
		new Operation("boolean setCustomerInformation(java.lang.String[])"),
		new Operation("void shutDownServer(int)"),
		new Operation("boolean verifyLicense(java.lang.String)"),
	};
}
