package com.velbelio.mpos.connectionlayer.listeners;

import com.velbelio.mpos.connectionlayer.StatusMessageResult;

/**
 * Listener for status messages, with the same callback signature as OnStatusMessageEventListener.
 */
public interface MyCustomObjectListener extends OnGenericEventListener
{
    /** Called when we receive a new message.
     * @param message The message received
     */
    void onMessageReceived(StatusMessageResult message);
}
