package it.brasabex.eletronicpayment.apollogp.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import it.brasabex.eletronicpayment.apollogp.models.ApolloConfiguration;
import it.brasabex.eletronicpayment.apollogp.models.ApolloGPBodyPaymentRequest;
import it.brasabex.eletronicpayment.apollogp.models.ApolloGPPaymentResponse;
import it.brasabex.eletronicpayment.apollogp.models.ApolloPayMePaymentRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * A payment sent to a terminal played by a loopback HTTP server: the JSON request posted to
 * /sp/v1/payment, the reply read into ApolloGPPaymentResponse.
 */
public class ApolloGlobalPaymentsTest {

    private HttpServer server;
    private volatile String requestBody;
    private volatile int replyCode;
    private volatile String replyBody;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sp/v1/payment", exchange -> {
            requestBody = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] body = replyBody.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(replyCode, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ApolloGlobalPayments terminal() {
        final int port = server.getAddress().getPort();
        return new ApolloGlobalPayments(new ApolloConfiguration() {
            @Override
            public int getPorta() {
                return port;
            }

            @Override
            public String getIp() {
                return "127.0.0.1";
            }
        });
    }

    @Test
    public void approvedCardPayment() throws Exception {
        replyCode = 200;
        replyBody = "{\"messageId\":\"20240105143000_42\",\"posId\":\"3\",\"responseCode\":\"0000\","
                + "\"responseMessage\":\"APPROVATO\",\"responseResult\":\"SUCCESS\",\"terminalTransactionId\":\"T-77\"}";

        ApolloGPPaymentResponse response = terminal().payment(
                new ApolloGPBodyPaymentRequest("20240105143000_42", "3", "SALE", 12.5, "HKD", "CARD", null));

        JSONObject sent = new JSONObject(requestBody);
        assertEquals("SALE", sent.getString("transactionType"));
        assertEquals(12.5, sent.getDouble("requestAmount"), 0.0);
        assertEquals("CARD", sent.getString("preferredInstrument"));
        assertEquals(200, response.getHttpCode());
        assertEquals("0000", response.getResponseCode());
        assertEquals("APPROVATO", response.getResponseMessage());
        assertEquals("SUCCESS", response.getResponseResult());
    }

    @Test
    public void refusedPayMePaymentReadsTheNestedData() throws Exception {
        replyCode = 200;
        replyBody = "{\"data\":{\"responseCode\":\"1005\",\"responseResult\":\"DECLINED\"}}";

        ApolloGPPaymentResponse response = terminal().payment(new ApolloPayMePaymentRequest(
                "ref", "3", "SALE", 8, "store", "term", "Receipt #1", "Receipt #1", "ref"));

        assertEquals("1005", response.getResponseCode());
        assertEquals("DECLINED", response.getResponseMessage());
    }

    @Test
    public void httpErrorKeepsOnlyTheStatus() throws Exception {
        replyCode = 503;
        replyBody = "{\"error\":\"busy\"}";

        ApolloGPPaymentResponse response = terminal().payment(
                new ApolloGPBodyPaymentRequest("m", "3", "SALE", 1, "HKD", "CARD", null));

        assertEquals(503, response.getHttpCode());
        assertNull(response.getResponseCode());
        assertNull(response.getRawJsonResponse());
    }
}
