/*
 * Server-side dispatcher that turns an incoming RMI call into a call on an RMIAdminManager:
 * dispatch resolves which method is wanted, unmarshals its arguments from the call's input stream,
 * invokes the method and marshals the return value. Operation numbers 0 to 11 follow the
 * alphabetical order of the admin methods and must stay aligned with the operations array at the
 * end, which getOperations hands out. Each case releases the input stream before invoking the
 * method, and obtains a success result stream afterwards even when there is nothing to write.
 * Exceptions thrown by the manager's methods are not caught here and leave dispatch unchanged.
 */
package com.melsanor.jvueserver;

public final class RMIAdminManager_Skel
    implements java.rmi.server.Skeleton
{
    /**
     * Identifies the whole remote interface; a caller that sends a non-negative operation number
     * must also send this value or the call is rejected.
     */
    private static final long interfaceHash = 
        3669876374304955282L;

    public void dispatch(java.rmi.Remote objRef, java.rmi.server.RemoteCall call,
                         int opnum, long hash)
        throws java.lang.Exception
    {
        // A negative opnum means the caller named the method by a per-method hash instead of by
        // position; each known hash is mapped to the index used by the switch and the operations
        // array, and an unknown hash is refused with UnmarshalException.
        if (opnum < 0) {
            if (hash == -656410163184704309L) {
                opnum = 0;
            } else if (hash == -2041743553295948957L) {
                opnum = 1;
            } else if (hash == 8017471720757055194L) {
                opnum = 2;
            } else if (hash == -2145764399994819312L) {
                opnum = 3;
            } else if (hash == 6602951364274624655L) {
                opnum = 4;
            } else if (hash == -4457546711436161379L) {
                opnum = 5;
            } else if (hash == 7458531407060729958L) {
                opnum = 6;
            } else if (hash == 262547454757018855L) {
                opnum = 7;
            } else if (hash == -2776523093919909864L) {
                opnum = 8;
            } else if (hash == -49198192145700678L) {
                opnum = 9;
            } else if (hash == -8868708271501212024L) {
                opnum = 10;
            } else if (hash == 5478409611932448201L) {
                opnum = 11;
            } else {
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
        } else {
            // Positional calls are accepted only from callers built against the same interface,
            // which this hash comparison checks with SkeletonMismatchException on a mismatch.
            if (hash != interfaceHash)
                throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
        }

        // The cast throws ClassCastException if the skeleton is paired with any other kind of
        // remote object.
        RMIAdminManager server = (RMIAdminManager) objRef;
        switch (opnum) {
        case 0: // addServerLicense(String)
        {
            java.lang.String $param_String_1;
            // Arguments arrive as serialized objects; both I/O and unknown-class errors become
            // UnmarshalException, and the finally block releases the input stream on every path.
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_String_1 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            // The result is written as a primitive boolean, so the receiving side must read it
            // with readBoolean.
            boolean $result = server.addServerLicense($param_String_1);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }

        case 1: // closeSession(SessionID)
        {
            com.melsanor.core.SessionID $param_SessionID_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_SessionID_1 = (com.melsanor.core.SessionID) in.readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            server.closeSession($param_SessionID_1);
            // Void methods still obtain the result stream with success set to true, which marks a
            // normal return; nothing is written to it.
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }

        case 2: // getBaseLicense()
        {
            // There are no arguments to read, so the input stream is released at once, before the
            // method runs.
            call.releaseInputStream();
            com.melsanor.jvueserver.util.License $result = server.getBaseLicense();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                // Object results, including null, go through writeObject and therefore must be
                // serializable.
                out.writeObject($result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }

        case 3: // getBuildInfo()
        {
            call.releaseInputStream();
            java.lang.String $result = server.getBuildInfo();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }

        case 4: // getCustomerInformation()
        {
            call.releaseInputStream();
            java.lang.String[] $result = server.getCustomerInformation();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }

        case 5: // getLoadInfo()
        {
            call.releaseInputStream();
            java.lang.String $result = server.getLoadInfo();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }

        case 6: // getProcessState()
        {
            call.releaseInputStream();
            // An int array is an object on the wire, so it goes through writeObject, unlike the
            // primitive boolean results.
            int[] $result = server.getProcessState();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }

        case 7: // getServerLicenses()
        {
            call.releaseInputStream();
            java.lang.String[] $result = server.getServerLicenses();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }

        case 8: // getSessionInfo()
        {
            call.releaseInputStream();
            com.melsanor.jvueserver.util.SessionInfo[] $result = server.getSessionInfo();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }

        case 9: // setCustomerInformation(String[])
        {
            java.lang.String[] $param_arrayOf_String_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_arrayOf_String_1 = (java.lang.String[]) in.readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            boolean $result = server.setCustomerInformation($param_arrayOf_String_1);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }

        case 10: // shutDownServer(int)
        {
            int $param_int_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // The int parameter is a primitive read with readInt, which involves no class
                // lookup, so only IOException needs handling.
                $param_int_1 = in.readInt();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            // The result stream is requested only after shutDownServer returns, so the caller sees
            // a normal return once the shutdown request has been handed on.
            server.shutDownServer($param_int_1);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }

        case 11: // verifyLicense(String)
        {
            java.lang.String $param_String_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_String_1 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            boolean $result = server.verifyLicense($param_String_1);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }

        // Reached only for a non-negative opnum above 11 that was sent with the matching interface
        // hash.
        default:
            throw new java.rmi.UnmarshalException("invalid method number");
        }
    }

    public java.rmi.server.Operation[] getOperations()
    {
        // Returns a copy of the array so callers cannot replace entries in the shared static
        // table; the Operation objects themselves are shared.
        return (java.rmi.server.Operation[]) operations.clone();
    }

    /**
     * Signatures are listed in opnum order; array return types show the brackets after the
     * parameter list, e.g. getProcessState()[] for int[].
     */
    private static final java.rmi.server.Operation[] operations = {
        new java.rmi.server.Operation("boolean addServerLicense(java.lang.String)"),
        new java.rmi.server.Operation("void closeSession(com.melsanor.core.SessionID)"),
        new java.rmi.server.Operation("com.melsanor.jvueserver.util.License getBaseLicense()"),
        new java.rmi.server.Operation("java.lang.String getBuildInfo()"),
        new java.rmi.server.Operation("java.lang.String getCustomerInformation()[]"),
        new java.rmi.server.Operation("java.lang.String getLoadInfo()"),
        new java.rmi.server.Operation("int getProcessState()[]"),
        new java.rmi.server.Operation("java.lang.String getServerLicenses()[]"),
        new java.rmi.server.Operation("com.melsanor.jvueserver.util.SessionInfo getSessionInfo()[]"),
        new java.rmi.server.Operation("boolean setCustomerInformation(java.lang.String[])"),
        new java.rmi.server.Operation("void shutDownServer(int)"),
        new java.rmi.server.Operation("boolean verifyLicense(java.lang.String)")
    };

}
