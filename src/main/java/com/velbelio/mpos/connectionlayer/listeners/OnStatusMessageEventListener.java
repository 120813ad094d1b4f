package com.velbelio.mpos.connectionlayer.listeners;

import com.velbelio.mpos.connectionlayer.StatusMessageResult;

/**
 * Interface used by classes needing to be notified when a new status message
 * has arrived.
 */
public interface OnStatusMessageEventListener extends OnGenericEventListener
{
    /** Called when we receive a new message.
     *
     * @param message The message received
     */
    void onMessageReceived(final StatusMessageResult message);
}
