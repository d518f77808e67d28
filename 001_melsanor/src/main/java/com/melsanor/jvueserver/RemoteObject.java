package com.melsanor.jvueserver;

/**
 * Marks the server objects a client may hold: a call result of this type is
 * kept in the RemoteObjectList and the client gets its ObjectID instead.
 */
public interface RemoteObject
{
}
