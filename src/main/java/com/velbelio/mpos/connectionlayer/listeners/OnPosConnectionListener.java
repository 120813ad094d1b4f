package com.velbelio.mpos.connectionlayer.listeners;

/** Interface used by classes that need to be notified when the POS has connected.
 *
 */
public interface OnPosConnectionListener {
    /** Called when the POS has connected.
     */
    void onPosConnected();
}
