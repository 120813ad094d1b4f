package it.brasabex.eletronicpayment.paytef.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import it.brasabex.eletronicpayment.paytef.models.PayTefConfiguration;
import it.brasabex.eletronicpayment.paytef.results.PayTefResponse;
import it.brasabex.eletronicpayment.paytef.results.TefPoolResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A PayTef payment (status, start, poll) against a pinpad played by a loopback HTTP server. The
 * worker is an AsyncTask, hence Robolectric; the library needs no application of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartTefPaymentWorkerTest {

    private static final String READY = "{\"result\":{\"isBusy\":false,\"isOperational\":true}}";
    private static final String STARTED = "{\"info\":{\"started\":true,\"sessionID\":\"S1\"}}";

    private HttpServer server;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Map<String, String> requests = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.put(path, new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            byte[] body = replies.getOrDefault(path, "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        replies.put("/pinpad/status", READY);
        replies.put("/transaction/start", STARTED);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private PayTefResponse pay(double amount) {
        final int port = server.getAddress().getPort();
        PayTefConfiguration configuration = new PayTefConfiguration() {
            @Override
            public String getIP() {
                return "127.0.0.1";
            }

            @Override
            public int getPort() {
                return port;
            }
        };
        return new StartTefPaymentWorker(configuration, message -> { }, amount, "REF-9").doInBackground();
    }

    @Test
    public void approvedPaymentGivesAReceipt() throws Exception {
        replies.put("/transaction/poll", "{\"info\":{\"transactionStatus\":\"finished\"},"
                + "\"result\":{\"approved\":true,\"resultText\":\"Code = 0 - APROBADA\",\"commerceCode\":\"123456\"},"
                + "\"cardInformation\":{\"emvApplicationLabel\":\"VISA DEBIT\"}}");

        PayTefResponse response = pay(12.5);

        JSONObject start = new JSONObject(requests.get("/transaction/start"));
        assertEquals(1250, start.getLong("requestedAmount"));
        assertEquals("REF-9", start.getString("transactionReference"));
        assertEquals("sale", start.getString("opType"));
        assertFalse(response.getMessage(), response.haveError());
        TefPoolResponse poll = (TefPoolResponse) response;
        assertTrue(poll.isFinished());
        assertTrue(poll.getRicevuta(), poll.getRicevuta().contains("VISA DEBIT"));
        assertTrue(poll.getRicevuta(), poll.getRicevuta().contains("123456"));
        assertTrue(poll.getRicevuta(), poll.getRicevuta().contains("APROBADA"));
    }

    @Test
    public void refusedPaymentIsAnError() {
        replies.put("/transaction/poll", "{\"info\":{\"transactionStatus\":\"finished\"},"
                + "\"result\":{\"approved\":false,\"resultText\":\"Code = 1 - DENEGADA\"}}");

        PayTefResponse response = pay(3);

        assertTrue(response.haveError());
        assertEquals("Code = 1 - DENEGADA", response.getMessage());
        assertEquals("", ((TefPoolResponse) response).getRicevuta());
    }

    @Test
    public void busyPinpadStopsBeforeTheTransaction() {
        replies.put("/pinpad/status", "{\"result\":{\"isBusy\":true,\"isOperational\":true,\"message\":\"BUSY\"}}");

        PayTefResponse response = pay(3);

        assertTrue(response.haveError());
        assertEquals("BUSY", response.getMessage());
        assertFalse(requests.containsKey("/transaction/start"));
    }
}
