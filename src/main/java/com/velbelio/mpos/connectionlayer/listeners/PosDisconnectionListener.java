/*
 * Callback interface whose single no-argument method signals a POS disconnection.
 */
package com.velbelio.mpos.connectionlayer.listeners;

public interface PosDisconnectionListener
{
    void onPosDisconnected();
}
