/*
 * Pairs a remote object with its ObjectID through matching getters and setters.
 */
package com.melsanor.core;

public interface RemoteObjectContainer
{
    public Object getRemoteObject();
    public void setRemoteObject(Object object);

    public ObjectID getRemoteObjectID();
    public void setRemoteObjectID(ObjectID objectId);
}
