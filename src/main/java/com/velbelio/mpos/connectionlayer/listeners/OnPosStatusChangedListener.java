package com.velbelio.mpos.connectionlayer.listeners;

import com.velbelio.mpos.connectionlayer.PosStatus;

/** Interface used by classes that need to know that the status of the POS has changed
 */
public interface OnPosStatusChangedListener {
    /** Called when the status of the POS has changed
     * @param status The new POS status
     */
    void onPosStatusChanged(final PosStatus status);
}
