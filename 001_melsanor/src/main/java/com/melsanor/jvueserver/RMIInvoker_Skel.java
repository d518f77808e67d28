/*
 * Server-side dispatcher for calls to an RMIInvoker. dispatch resolves the operation either from
 * the method hash (when opnum is negative) or from the operation number after checking
 * interfaceHash, then unmarshals that operation's arguments, runs the matching exec overload and
 * writes its result back. Operation 0 carries path, argument array and target id; operation 1
 * carries one serialized byte array.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.ObjectID;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

final public
class RMIInvoker_Skel

	implements Skeleton {

	
	
/**
 *  The dispatch method for the Skeleton
 *
 * @param obj  The invoker
 * @param call  The call object
 * @param opnum  The operation number
 * @param hash  The interface hash
 */

public
void dispatch(
	Remote		obj,
	RemoteCall	call,
	int		opnum,
	long		hash)
	
		throws Exception {
	


	// A negative opnum means the caller identifies the method by hash alone, so the hash is mapped
	// to the local operation number.
	if (opnum < 0) {
	    
		if (hash == -2426930431235227699L)
		    opnum = 0;
		
		else if (hash == 2265255398432156005L)
		    opnum = 1;
		else
		    throw new UnmarshalException("invalid method hash");

	} else {
	
		// Operation numbers are only meaningful against the same interface, so a differing
		// interface hash is refused.
		if (hash != interfaceHash)
			throw new SkeletonMismatchException("interface hash mismatch");
	}



	RMIInvoker	server = (RMIInvoker)obj;
	
	switch (opnum) {
	
		case 0: {
		
			Object result = null;
			
			String 		path = null ;
			Object[] 	args = null ;
			ObjectID 	oid = null;
			// Arguments are read in the order path, args, oid; the caller must write them in that
			// same order.
			try {
				ObjectInput oi = call.getInputStream();
				path = (String)oi.readObject();
				args = (Object[])oi.readObject();
				oid = (ObjectID)oi.readObject();
				
			} catch (IOException e) {
				throw new UnmarshalException(
						"error unmarshalling arguments", e);

			} catch (ClassNotFoundException e) {
				throw new UnmarshalException(
						"error unmarshalling arguments", e);

			} finally {
				// The input stream is released before exec runs, whether unmarshalling succeeded
				// or not.
				call.releaseInputStream();
			}

			// Exceptions from exec propagate out of dispatch to the RMI runtime instead of being
			// written here.
			result = server.exec( path,  args, oid);
			
			
			try {
				// Passing true marks a normal return before the result object is written.
				call.getResultStream(true).writeObject(result);
				
			} catch (IOException e) {
				throw new MarshalException("error marshalling return",e);
			}
			
			break;
		}
		
		case 1: {
		
			byte[] result = null;
			
			byte[] 		request = null ;
			
			try {
				ObjectInput oi = call.getInputStream();
				request = (byte[])oi.readObject();
				
			} catch (IOException e) {
				throw new UnmarshalException(
						"error unmarshalling arguments", e);

			} catch (ClassNotFoundException e) {
				throw new UnmarshalException(
						"error unmarshalling arguments", e);

			} finally {
				call.releaseInputStream();
			}

			result = server.exec( request);
			
			
			try {
				call.getResultStream(true).writeObject(result);
				
			} catch (IOException e) {
				throw new MarshalException("error marshalling return",e);
			}
			
			break;
		}
		
		default: {
			// Reached for any operation number other than 0 or 1, including a hash that mapped
			// nowhere.
			throw new UnmarshalException("invalid method number");
		}
	}
}


/**
 * Returns the operations
 *
 */

public
Operation[] getOperations() {

	
	try {
		// Returns a copy so callers cannot change the shared operations array.
		return (Operation[])operations.clone();
		
	} catch (Throwable e) {
		throw rethrow(e);
	}
}



/**
 * The generic cast lets any Throwable be rethrown without declaring or wrapping it.
 */
private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }

	/**
	 * Array order fixes the operation numbers 0 and 1 that dispatch switches on.
	 */
	private static final Operation[] operations = {
		new Operation("java.lang.Object exec(java.lang.String, java.lang.Object[], com.melsanor.core.ObjectID)"),
		new Operation("byte exec(byte[])[]"),
	};
	
	private static final long interfaceHash = 6524083089899856389L;

}
