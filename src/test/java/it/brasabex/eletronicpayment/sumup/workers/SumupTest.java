package it.brasabex.eletronicpayment.sumup.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import it.brasabex.eletronicpayment.sumup.controllers.SumupController;
import it.brasabex.eletronicpayment.sumup.interfaces.SumupDevicesListHandler;
import it.brasabex.eletronicpayment.sumup.models.SumupCheckout;
import it.brasabex.eletronicpayment.sumup.models.SumupConfiguration;
import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.library.network.HttpResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * SumUp's address is api.sumup.com unless the setting mobipos.sumup_endpoint says otherwise, so no call
 * leaves the test: the checkout request is built as the controller sends it, and the readers reply is
 * parsed as the worker receives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SumupTest {

    private static final SumupConfiguration CONFIGURATION = new SumupConfiguration() {
        @Override
        public void setMerchantCode(String code) {
        }

        @Override
        public void setApiKey(String apiKey) {
        }

        @Override
        public String getApiKey() {
            return "sup_sk_test";
        }

        @Override
        public String getMerchantCode() {
            return "MC123";
        }
    };

    private List<SumupDevice> listed;
    private HttpResponse failed;

    private SumupDevicesListWorker worker() {
        return new SumupDevicesListWorker(CONFIGURATION, message -> { }, new SumupDevicesListHandler() {
            @Override
            public void complete(List<SumupDevice> sumupDeviceList) {
                listed = sumupDeviceList;
            }

            @Override
            public void error(HttpResponse httpResponse) {
                failed = httpResponse;
            }
        });
    }

    @Test
    public void checkoutRequestCarriesTheAmountInCents() throws Exception {
        SumupController controller = new SumupController(CONFIGURATION, message -> { });

        JSONObject body = new SumupCheckout("cli-42", 12.5, "EUR", "").toJson();

        assertEquals("https://api.sumup.com/v0.1/terminals/rdr_1/checkout", controller.getCheckoutUrl("rdr_1"));
        assertEquals("cli-42", body.getString("client_transaction_id"));
        assertEquals(1250, body.getJSONObject("total_amount").getLong("value"));
        assertEquals("EUR", body.getJSONObject("total_amount").getString("currency"));
        assertFalse(body.has("description"));
        assertEquals("https://api.sumup.com/v0.1/me/transactions?client_transaction_id=cli-42",
                controller.getTransactionStatusUrl("cli-42"));
    }

    @Test
    public void readersReplyIsParsed() throws Exception {
        JSONObject reply = new JSONObject("{\"items\":[{\"id\":\"rdr_1\",\"name\":\"Cassa 1\",\"status\":\"paired\"},"
                + "{\"id\":\"rdr_2\",\"name\":\"Bar\",\"status\":\"expired\"}]}");

        worker().onPostExecute(new HttpResponse(200, reply));

        assertNull(failed);
        assertEquals(2, listed.size());
        assertEquals("rdr_1", listed.get(0).getId());
        assertEquals("Cassa 1", listed.get(0).getName());
        assertEquals("expired", listed.get(1).getStatus());
    }

    @Test
    public void refusedCallIsReportedAsAnError() throws Exception {
        HttpResponse unauthorized = new HttpResponse(401, new JSONObject("{\"error_code\":\"NOT_AUTHORIZED\"}"));

        worker().onPostExecute(unauthorized);

        assertNull(listed);
        assertEquals(401, failed.getHttpCode());
    }
}
