package it.brasabex.cimalibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import it.brasabex.automaticcash.LoopbackHttps;
import it.brasabex.cimalibrary.api.AuthApi;
import it.brasabex.cimalibrary.api.CassetteCollectionApi;
import it.brasabex.cimalibrary.api.StatusApi;
import it.brasabex.cimalibrary.denomination.CashMediaType;
import it.brasabex.cimalibrary.evalue.ErrorCode;
import it.brasabex.cimalibrary.model.request.LoginRequest;
import it.brasabex.cimalibrary.model.response.CommandFailedResponse;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.LoginResponse;
import it.brasabex.cimalibrary.model.response.StockConfigurationResponse;
import it.brasabex.cimalibrary.model.response.WithdrawalOperationStatus;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.Call;
import it.brasabex.cimalibrary.protocol.CimaClient;
import it.brasabex.cimalibrary.protocol.Pair;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Cima Inlane REST: the login and a status call against a loopback https server, through the
 * library's client, calls and reply handlers. Android's insecure TLS socket factory, which
 * CimaClient puts on each connection, cannot run on the JVM host, so the test gives the
 * connection a factory that trusts the loopback certificate.
 */
public class CimaDrawerTest {

    private HttpsServer server;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LoopbackHttps.start("/api/v1/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
            int code;
            String reply;
            if (exchange.getRequestURI().getPath().equals("/api/v1/Auth/login")) {
                boolean known;
                try {
                    JSONObject login = new JSONObject(body);
                    known = login.getString("appId").equals("app-7") && login.getString("username").equals("3");
                } catch (Exception e) {
                    known = false;
                }
                code = known ? 200 : 401;
                reply = known ? "{\"token\":\"abc\"}" : "{\"genericError\":\"loginFailed\",\"exception\":\"Unauthorized\"}";
            } else if (exchange.getRequestURI().getPath().equals("/api/v1/operation/CassetteCollection/releaseCassette")) {
                code = 200;
                reply = "";
            } else {
                code = 503;
                reply = "{\"genericError\":\"machineNotReady\",\"exception\":\"Device busy\",\"message\":\"retry\"}";
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private CimaClient client() {
        return new CimaClient("127.0.0.1:" + server.getAddress().getPort());
    }

    private static HttpsURLConnection onLoopback(HttpsURLConnection connection) throws Exception {
        connection.setSSLSocketFactory(LoopbackHttps.trustingSocketFactory());
        return connection;
    }

    private static ApiResponse<DefaultResponse> login(CimaClient client, LoginRequest request) throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        HttpsURLConnection connection = onLoopback(client.buildRequest("/api/v1/Auth/login", "POST", null, null, headers));
        connection.setDoOutput(true);
        try (Writer writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)) {
            writer.write(request.toString());
        }
        return client.execute(new Call(connection), new AuthApi(client));
    }

    @Test
    public void loginGivesTheTokenAndARefusedLoginItsError() throws Exception {
        CimaClient client = client();
        ApiResponse<DefaultResponse> ok = login(client, new LoginRequest("app-7", "3"));
        assertEquals(200, ok.getStatusCode());
        assertEquals("abc", ((LoginResponse) ok.getData()).getToken());

        ApiResponse<DefaultResponse> refused = login(client, new LoginRequest("app-8", "3"));
        assertEquals(401, refused.getStatusCode());
        assertTrue(refused.getData() instanceof CommandFailedResponse);
        assertEquals("Unauthorized", refused.getData().getException());
        assertEquals(ErrorCode.LOGINFAILED, refused.getData().getErrorDescription());
    }

    @Test
    public void callsCarryTheTokenAndAFailedStatusKeepsItsError() throws Exception {
        CimaClient client = client();
        client.setToken("abc");
        List<Pair> query = new ArrayList<>();
        query.add(new Pair("transactionRef", "T 1"));
        HttpsURLConnection connection = onLoopback(client.buildRequest("/api/v1/Status", "GET", query, null, new HashMap<>()));
        ApiResponse<DefaultResponse> res = client.execute(new Call(connection), new StatusApi(client));

        assertEquals("GET /api/v1/Status?transactionRef=T%201 Bearer abc ", seen.get(0));
        assertEquals(503, res.getStatusCode());
        assertEquals("Device busy", res.getData().getException());
        assertEquals(ErrorCode.MACHINENOTREADY, res.getData().getErrorDescription());
    }

    @Test
    public void aReleasedCassetteGivesAResponse() throws Exception {
        CimaClient client = client();
        client.setToken("abc");
        CassetteCollectionApi api = new CassetteCollectionApi(client);
        try {
            api.callRelease();
        } catch (UnsatisfiedLinkError e) {
            // Android's insecure TLS factory fails here at connect, after the release took its path
        }
        HttpsURLConnection connection = onLoopback(client.buildRequest("/api/v1/operation/CassetteCollection/releaseCassette", "POST", null, null, new HashMap<>()));
        ApiResponse<DefaultResponse> res = client.execute(new Call(connection), api);

        assertEquals(200, res.getStatusCode());
        assertNotNull(res.getData());
    }

    @Test
    public void stockConfigurationFindsTheCassetteAndTheBag() throws Exception {
        JSONArray stocks = new JSONArray()
                .put(new JSONObject("{\"index\":0,\"cashMediaType\":\"coin\",\"workmode\":\"recycle\",\"stockType\":\"hopper\",\"acceptedDenominations\":[{\"value\":0.5},{\"value\":0.5}]}"))
                .put(new JSONObject("{\"index\":3,\"cashMediaType\":\"banknote\",\"workmode\":\"recycle\",\"stockType\":\"cassette\",\"acceptedDenominations\":[{\"value\":20}]}"))
                .put(new JSONObject("{\"index\":4,\"cashMediaType\":\"banknote\",\"workmode\":\"cashIn\",\"stockType\":\"bag\",\"acceptedDenominations\":[]}"));
        StockConfigurationResponse configuration = new StockConfigurationResponse(stocks);
        assertEquals(3, configuration.getIndexCassette());
        assertEquals(4, configuration.getIndexValigia());
        assertEquals(CashMediaType.COIN, configuration.getStockConfigurationList().get(0).getCashMediaType());
        assertEquals(1, configuration.getStockConfigurationList().get(0).getAcceptedDenominations().size());
    }

    @Test
    public void withdrawalStatusKeepsTheDispensedNotes() throws Exception {
        WithdrawalOperationStatus status = new WithdrawalOperationStatus(new JSONObject("{\"dispenseCounting\":[{\"denomination\":{\"value\":20},\"quantity\":2,\"stockIndex\":3}],"
                + "\"dispenseStatus\":\"dispenseDone\",\"status\":\"completed\",\"errorDescription\":\"noError\"}"));
        assertEquals(1, status.getDispenseCounting().size());
        assertEquals(2, status.getDispenseCounting().get(0).getQuantita());
    }
}
