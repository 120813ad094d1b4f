/*
 * Callback that receives either the parsed reader list or the failing response from the list
 * worker.
 */
package it.brasabex.eletronicpayment.sumup.interfaces;

import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.library.network.HttpResponse;

import java.util.List;

public interface SumupDevicesListHandler {
    void complete(List<SumupDevice> sumupDeviceList);
    void error(HttpResponse httpResponse);
}
