package it.brasabex.automaticcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import it.brasabex.automaticcash.protocol.ACParam;
import it.brasabex.automaticcash.protocol.AutomaticCash;
import it.brasabex.automaticcash.protocol.interfaces.IPayment;
import it.brasabex.automaticcash.protocol.models.evalue.StatoPagamento;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.automaticcash.protocol.models.response.AcResPagamentoStart;
import it.brasabex.automaticcash.protocol.models.response.polling.AcResPagamentoPoll;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * AutomaticCash: a payment against a loopback /selfcashapi/ (start, poll until done) and a start
 * the machine refuses.
 */
public class AutomaticCashTest {

    private HttpsServer server;
    private final List<JSONObject> requests = new ArrayList<>();
    private int polls;

    @Before
    public void setUp() throws Exception {
        server = LoopbackHttps.start("/selfcashapi/", exchange -> {
            String reply;
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                requests.add(request);
                switch (request.getInt("tipo")) {
                    case 1: // start
                        reply = request.getLong("importo") == 1250
                                ? "{\"tipo\":1,\"req_status\":1,\"id\":\"77\"}"
                                : "{\"tipo\":1,\"req_status\":2,\"mess\":\"importo non accettato\"}";
                        break;
                    case 2: // poll
                        reply = ++polls == 1
                                ? "{\"tipo\":2,\"req_status\":1,\"id\":\"77\",\"payment_status\":2,\"payment_details\":{\"amount\":1250,\"inserted\":500,\"status\":\"pending\"}}"
                                : "{\"tipo\":2,\"req_status\":1,\"id\":\"77\",\"payment_status\":3,\"payment_details\":{\"amount\":1250,\"inserted\":2000,\"rest\":750,\"status\":\"completed\"}}";
                        break;
                    default:
                        reply = "{\"req_status\":2}";
                }
            } catch (Exception e) {
                reply = "not json";
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private AutomaticCash machine() {
        return new AutomaticCash("127.0.0.1:" + server.getAddress().getPort());
    }

    @Test
    public void paymentStartsThenPollsUntilCompleted() throws Exception {
        List<String> started = new ArrayList<>();
        List<Double> inserted = new ArrayList<>();
        ACBasicResponse res = machine().pagamento(12.5, "op1", new IPayment() {
            @Override
            public void StartPagamento(String id) {
                started.add(id);
            }

            @Override
            public void UpdatePagamento(double soldIn) {
                inserted.add(soldIn);
            }
        });

        JSONObject start = requests.get(0);
        assertEquals(1250, start.getLong("importo"));
        assertEquals("op1", start.getString("opName"));
        assertEquals(1, start.getInt("refundable"));
        assertEquals(0, start.getInt("credit_card"));
        JSONObject poll = requests.get(1);
        assertEquals(2, poll.getInt("tipo"));
        assertEquals("77", poll.getString("id"));
        assertEquals(3, requests.size());

        assertEquals(List.of("77"), started);
        assertEquals(List.of(5.0), inserted);
        AcResPagamentoPoll done = (AcResPagamentoPoll) res;
        assertFalse(done.isInCorso());
        assertEquals(ACParam.ACK, done.getReq_status());
        assertEquals(StatoPagamento.COMPLETED, done.getDettaglioPagamento().getStato());
        assertEquals(20.0, done.getDettaglioPagamento().getImportoIserito(), 0);
        assertEquals(7.5, done.getDettaglioPagamento().getResto(), 0);
    }

    @Test
    public void refusedStartIsReturnedWithoutPolling() throws Exception {
        ACBasicResponse res = machine().pagamento(3.0, "op1", new IPayment() {
            @Override
            public void StartPagamento(String id) {
                throw new AssertionError("started");
            }

            @Override
            public void UpdatePagamento(double soldIn) {
                throw new AssertionError("polled");
            }
        });
        assertTrue(res instanceof AcResPagamentoStart);
        assertEquals(ACParam.NACK, res.getReq_status());
        assertEquals("importo non accettato", res.getMess());
        assertEquals(1, requests.size());
    }
}
