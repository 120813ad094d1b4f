package com.velbelio.mpos.connectionlayer.listeners;

import com.velbelio.mpos.connectionlayer.ServiceOperationReceipt;

/** Interface used to listen for/notify that receipt data has been received.
 *
 */
public interface OnServiceOperationReceiptReceivedListener {
    /** Called when some receipt data has been received.
     * @param serviceOperationReceipt The receipt object containing all the receipt data
     */
    void onServiceOperationReceiptReceived(final ServiceOperationReceipt serviceOperationReceipt);
}
