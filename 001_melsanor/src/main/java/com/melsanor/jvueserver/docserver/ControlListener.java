package com.melsanor.jvueserver.docserver;

/**
 * Listener for VCETControl events
 */
public interface ControlListener {
    /**
     * Notifies listener of change in the JVcetControl load
     *
     * @param load  The new load
     */
    public void onLoad(int load);
}
