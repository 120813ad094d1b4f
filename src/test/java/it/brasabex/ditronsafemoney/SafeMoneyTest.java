package it.brasabex.ditronsafemoney;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import it.brasabex.ditronsafemoney.ditrondenomination.DitronDenomination;
import it.brasabex.ditronsafemoney.ditrondenomination.IDitronDenomination;
import it.brasabex.ditronsafemoney.protocol.SafeMoney;
import it.brasabex.ditronsafemoney.protocol.SafeMoneyRes;
import it.brasabex.ditronsafemoney.response.DInventoryResponse;
import it.brasabex.ditronsafemoney.response.DStatusResponse;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Ditron SafeMoney: JSON requests with basic auth to a loopback device on the library's fixed
 * port, and its inventory and refusal replies parsed.
 */
public class SafeMoneyTest {

    private static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("cassa:1234".getBytes(StandardCharsets.UTF_8));

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 7409), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            int code;
            String reply;
            if (!AUTH.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                code = 401;
                reply = "{}";
            } else if (exchange.getRequestURI().getPath().equals("/inventory")) {
                code = 200;
                reply = "{\"resCode\":0,\"resDescription\":\"OK\",\"total\":68.5,\"currency\":\"EUR\","
                        + "\"coins\":{\"total\":8.5,\"denominations\":[{\"denomination\":0.5,\"total\":2.5,\"route\":\"RECYCLE\"},{\"denomination\":2,\"total\":6}]},"
                        + "\"notes\":{\"total\":60,\"denominations\":[{\"denomination\":20,\"total\":60,\"route\":\"RECYCLE\"}]}}";
            } else {
                code = 200;
                reply = "{\"resCode\":12,\"resDescription\":\"Device busy\"}";
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void inventoryListsCoinsAndNotesWithTheirPieces() throws Exception {
        SafeMoney safeMoney = new SafeMoney("127.0.0.1", "cassa", "1234");
        try {
            SafeMoneyRes<DInventoryResponse> res = safeMoney.inventario();

            assertEquals(List.of("GET /inventory"), requests);
            assertEquals(200, res.getResChiamata());
            DInventoryResponse inventory = res.getResponse();
            assertEquals(0, inventory.getResult());
            assertEquals(68.5, inventory.getTotal(), 0);
            assertEquals(8.5, inventory.getTotalCoin(), 0);
            assertEquals(3, inventory.getInventory().size());
            DitronDenomination halfEuro = inventory.getInventory().get(0);
            assertEquals(IDitronDenomination.E0D50, halfEuro.getDenomination());
            assertEquals(5, halfEuro.getPieceUsabili());
            DitronDenomination twoEuro = inventory.getInventory().get(1);
            assertEquals(3, twoEuro.getPieceInventario());
            assertEquals(3, inventory.getInventory().get(2).getPieceUsabili());
        } finally {
            safeMoney.disconnect();
        }
    }

    @Test
    public void refusalsKeepTheDeviceCodeAndTheHttpCode() throws Exception {
        SafeMoney safeMoney = new SafeMoney("127.0.0.1", "cassa", "1234");
        try {
            SafeMoneyRes<DStatusResponse> busy = safeMoney.appStatus();
            assertEquals(200, busy.getResChiamata());
            assertEquals(12, busy.getResponse().getResult());
            assertEquals("Device busy", busy.getResponse().getResDesc());
        } finally {
            safeMoney.disconnect();
        }

        SafeMoney wrongPin = new SafeMoney("127.0.0.1", "cassa", "0000");
        try {
            SafeMoneyRes<DInventoryResponse> refused = wrongPin.inventario();
            assertEquals(401, refused.getResChiamata());
            assertEquals(500, refused.getResponse().getResult());
        } finally {
            wrongPin.disconnect();
        }
    }
}
