package com.velbelio.mpos.connectionlayer.listeners;

import com.velbelio.mpos.connectionlayer.ConnectionError;

/** Interface used by classes that need to be notified when something happened with the POS connection
 *
 */
public interface OnPosConnectionErrorListener {
    /** Called when the POS connection triggered an error
     * @param error    The error that occurred while trying to connect to the POS
     */
    void onPosConnectionError(final ConnectionError error);
}
