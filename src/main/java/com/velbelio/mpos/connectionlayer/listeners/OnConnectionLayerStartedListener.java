package com.velbelio.mpos.connectionlayer.listeners;

/**
 * Interface used by classes which need to know when the connection layer has started responding
 */
public interface OnConnectionLayerStartedListener {
    /**
     * When the connection layer has started responding.
     *
     */
    void onConnectionLayerStarted();
}
