/*
 * Callback pair for the results of pairing and unpairing; ActionPair and ActionUnpair select which
 * request the worker sends.
 */
package it.brasabex.eletronicpayment.sumup.interfaces;

import it.brasabex.library.network.HttpResponse;

public interface SumupDeviceActionHandler {
    final static int ActionPair = 0;
    final static int ActionUnpair = 1;
    void complete(HttpResponse httpResponse);
    void error(HttpResponse httpResponse);
}
