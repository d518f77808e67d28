/*
 * Unpacks remote calls arriving for an RMIConnectionProxy and runs them: dispatch checks the
 * call's hashes, picks the single notifyMessage operation, reads its ServerMessage argument from
 * the call stream, invokes the proxy, then opens an empty result stream so the caller sees a
 * normal void return.
 */
package com.melsanor.jvueserver.connection.rmi;

import com.melsanor.jvueserver.event.ServerMessage;

/**
 * RMI skeleton dispatching remote calls to an RMIConnectionProxy.
 */
public final class RMIConnectionProxy_Skel
    implements java.rmi.server.Skeleton
{
    private static final java.rmi.server.Operation[] operations = new java.rmi.server.Operation[]
            {
                new java.rmi.server.Operation ("void notifyMessage(com.melsanor.jvueserver.event.ServerMessage)")
            };

    private static final long interfaceHash = -3539847660445373293L;

    public void dispatch (java.rmi.Remote obj, java.rmi.server.RemoteCall theCall, int opnum, long hash)
            throws java.lang.Exception
    {
        int methodNum;

        // A negative opnum means the caller names the method by its own hash; otherwise opnum is
        // the method index and hash must match the whole interface, so any mismatch rejects the
        // call before the object is touched.
        if (opnum < 0)
        {
            if (hash == 7077046290748692200L)
            {
                methodNum = 0;
            }
            else
            {
                throw new java.rmi.UnmarshalException ("invalid method hash");
            }
        }
        else
        {
            if (hash != -3539847660445373293L)
            {
                throw new java.rmi.server.SkeletonMismatchException ("interface hash mismatch");
            }

            methodNum = opnum;
        }

        RMIConnectionProxy server = (RMIConnectionProxy) obj;
        switch (methodNum)
        {
            case 0: // notifyMessage(ServerMessage)V
            {
                ServerMessage arg1;
                try
                {
                    java.io.ObjectInput in = theCall.getInputStream ();
                    arg1 = (ServerMessage) in.readObject ();
                }
                catch (java.io.IOException e)
                {
                    throw new java.rmi.UnmarshalException ("error unmarshalling arguments", e);
                }
                catch (java.lang.ClassNotFoundException e)
                {
                    throw new java.rmi.UnmarshalException ("error unmarshalling arguments", e);
                }
                finally
                {
                    // Released in finally so the input stream is freed even when unmarshalling
                    // fails.
                    theCall.releaseInputStream ();
                }
                server.notifyMessage (arg1);
                try
                {
                    // Passing true marks a normal return; nothing follows because notifyMessage
                    // returns void.
                    theCall.getResultStream (true);
                }
                catch (java.io.IOException e)
                {
                    throw new java.rmi.MarshalException ("error marshalling return", e);
                }
                break;
            }

            default:
            {
                throw new java.rmi.UnmarshalException ("invalid method number");
            }
        }
    }

    public java.rmi.server.Operation[] getOperations ()
    {
        // Returns a copy so callers cannot alter the shared static operations array.
        return (java.rmi.server.Operation[]) operations.clone ();
    }
}
