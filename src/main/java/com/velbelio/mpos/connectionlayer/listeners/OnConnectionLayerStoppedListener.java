package com.velbelio.mpos.connectionlayer.listeners;

/**
 * Interface used by classes that need to be notified when the connectionLayer has been stopped
 */

public interface OnConnectionLayerStoppedListener
{
    /**
     * Called by the ConnectionLayer when it has finally stopped
     */
    void onConnectionLayerStopped();
}
