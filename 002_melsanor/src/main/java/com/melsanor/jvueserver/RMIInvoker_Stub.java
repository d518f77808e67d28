/*
 * Client-side proxy that forwards both exec overloads over RMI through the RemoteRef given at
 * construction. A static initializer looks up the two interface Method objects once and caches the
 * Class lookups in static fields. Each exec packs its arguments into an Object[] and passes the
 * Method and a fixed long to ref.invoke. Runtime and remote exceptions pass through unchanged, and
 * any other checked exception is wrapped in UnexpectedException.
 */
package com.melsanor.jvueserver;

import com.melsanor.rmi.ServletInvoker;
import com.melsanor.rmi.VueInvoker;

public final class RMIInvoker_Stub extends java.rmi.server.RemoteStub implements
		ServletInvoker, VueInvoker, java.rmi.Remote {
	private static final long serialVersionUID = 2;

	// methods
	private static java.lang.reflect.Method m_ExecObject;
	/**
	 * Set once in the static block and shared by all instances; ref.invoke uses them to name the
	 * remote method.
	 */
	private static java.lang.reflect.Method m_ExecBytes;

	/**
	 * These Class caches are filled by the ternaries in the static block, so each name is resolved
	 * at most once.
	 */
	static java.lang.Class vueInvokerClass;

	static java.lang.Class stringClass;

	static java.lang.Class objectArrayClass;

	static java.lang.Class objectIdClass;

	static java.lang.Class servletInvokerClass;

	static java.lang.Class byteArrayClass;

	// constructors
	public RMIInvoker_Stub(java.rmi.server.RemoteRef ref) {
		// RemoteStub keeps ref, and both exec methods read it back as this.ref.
		super(ref);
	}

	static {
		try {
			// If either interface lacks an exec with these exact parameter types, loading the stub
			// class fails with NoSuchMethodError.
			m_ExecObject = (vueInvokerClass != null ? vueInvokerClass
					: (vueInvokerClass = classForName("com.melsanor.rmi.VueInvoker")))
					.getMethod("exec", new java.lang.Class[] {
							(stringClass != null ? stringClass
									: (stringClass = classForName("java.lang.String"))),
							(objectArrayClass != null ? objectArrayClass
									: (objectArrayClass = classForName("[Ljava.lang.Object;"))),
							(objectIdClass != null ? objectIdClass
									: (objectIdClass = classForName("com.melsanor.core.ObjectID"))) });

			// "[B" is the JVM binary name for byte[], just as "[Ljava.lang.Object;" above names
			// Object[].
			m_ExecBytes = (servletInvokerClass != null ? servletInvokerClass
					: (servletInvokerClass = classForName("com.melsanor.rmi.ServletInvoker")))
					.getMethod("exec", new java.lang.Class[] { (byteArrayClass != null ? byteArrayClass
							: (byteArrayClass = classForName("[B"))) });

		}
		catch (java.lang.NoSuchMethodException e) {
			throw new java.lang.NoSuchMethodError(
					"stub class initialization failed");
		}
	}

	/** internal utility method */
	static java.lang.Class classForName(String s) {
		try {
			return java.lang.Class.forName(s);
		}
		catch (java.lang.ClassNotFoundException e) {
			// Turns the checked exception into an Error, because the static block only catches
			// NoSuchMethodException.
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

	// implementation of VueInvoker
	public java.lang.Object exec(java.lang.String cmd,
			java.lang.Object[] oarr, com.melsanor.core.ObjectID id)
			throws java.rmi.RemoteException {
		try {
			// The argument order must match the exec(String, Object[], ObjectID) signature, and
			// the long must match the one the server expects for this method.
			Object o = ((java.rmi.server.RemoteRef) this.ref).invoke(this,
					m_ExecObject, new java.lang.Object[] { cmd, oarr, id },
					-2426930431235227699L);
			return o;
		}
		catch (java.lang.RuntimeException ex) {
			// Rethrown first so that the generic Exception catch below does not wrap runtime
			// failures.
			throw ex;
		}
		catch (java.rmi.RemoteException e) {
			throw e;
		}
		catch (java.lang.Exception ex) {
			java.rmi.UnexpectedException ex2 = new java.rmi.UnexpectedException(
					"undeclared checked exception", ex);
			throw ex2;
		}
	}

	// implementation of ServletInvoker
	public byte[] exec(byte[] arrOfBytes) throws java.rmi.RemoteException {
		try {
			Object o = ((java.rmi.server.RemoteRef) this.ref).invoke(this,
					m_ExecBytes, new java.lang.Object[] { arrOfBytes },
					2265255398432156005L);
			// A non-byte[] reply raises ClassCastException, which the RuntimeException catch
			// rethrows unchanged.
			return (byte[]) o;
		}
		catch (java.lang.RuntimeException ex) {
			throw ex;
		}
		catch (java.rmi.RemoteException e) {
			throw e;
		}
		catch (java.lang.Exception ex) {
			java.rmi.UnexpectedException ex2 = new java.rmi.UnexpectedException(
					"undeclared checked exception", ex);
			throw ex2;
		}
	}

}
