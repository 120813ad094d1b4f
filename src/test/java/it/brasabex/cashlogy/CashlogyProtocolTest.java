package it.brasabex.cashlogy;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Cashlogy: a charge and its cancel sent as OP|json lines to a loopback machine that answers
 * "NNN|data", one connection per command.
 */
public class CashlogyProtocolTest {

    private ServerSocket server;
    private Thread machine;
    private final List<String> lines = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        machine = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                    lines.add(line);
                    JSONObject document = new JSONObject(line.substring(5));
                    // 12.50 charged: 3.50 change, 1.00 of it not dispensed; a cancel is confirmed
                    String reply = line.startsWith("CHRG|") && document.getDouble("amount") == 12.5
                            ? "000|00000350|00000100" : line.startsWith("CANC|") ? "001|" : "999";
                    OutputStream out = socket.getOutputStream();
                    out.write(reply.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (Exception ignored) {
                    // server stopped
                }
            }
        });
        machine.start();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        machine.join(5000);
    }

    private CashlogyReplyPacketData send(CashlogyProtocol protocol, String operation, double amount) throws Exception {
        ArrayList<CashlogyModels.Payment> payments = new ArrayList<>();
        payments.add(new CashlogyModels.Payment(CashlogyModels.PaymentsType.CASH, amount));
        CashlogyReplyPacketData data = protocol.writeCommand(operation + "|" + CashlogyModels.getInstance(operation, CashlogyModels.TP_RECEIPT, amount, "", "Cassa 1", "Mario", payments).getJSONObj() + "\n");
        protocol.disconnect();
        return data;
    }

    @Test
    public void chargeGivesChangeAndCancelRefersToTheSameDocument() throws Exception {
        CashlogyProtocol protocol = new CashlogyProtocol(message -> { }, "127.0.0.1", server.getLocalPort());

        CashlogyReplyPacketData charged = send(protocol, CashlogyProtocol.OP_PAYMENT, 12.5);
        assertEquals(0, charged.getStatus());
        assertEquals(3.5, charged.getResto(), 0);
        assertEquals(2.5, charged.getRestoNoErogato(), 0);

        CashlogyReplyPacketData cancelled = send(protocol, CashlogyProtocol.OP_CANCEL, 12.5);
        assertEquals(1, cancelled.getStatus());
        assertEquals("Documento eliminato", CashlogyReplyPacketData.getCashlogyCommandErrors(cancelled.getStatus()));

        JSONObject charge = new JSONObject(lines.get(0).substring(5));
        JSONObject cancel = new JSONObject(lines.get(1).substring(5));
        assertEquals("receipt", charge.getString("type"));
        assertEquals("Cassa 1", charge.getString("cashRegister"));
        assertEquals("Mario", charge.getString("operator"));
        assertEquals("cash", charge.getJSONArray("payments").getJSONObject(0).getString("type"));
        assertEquals(false, charge.has("date"));
        assertEquals(charge.getString("identifier"), cancel.getString("identifier"));
        assertEquals(11, charge.getString("identifier").length());
    }

    @Test
    public void replyWithoutSeparatorIsAnError() throws Exception {
        CashlogyProtocol protocol = new CashlogyProtocol(message -> { }, "127.0.0.1", server.getLocalPort());
        assertEquals(3, send(protocol, CashlogyProtocol.OP_PAYMENT, 99.0).getStatus());
    }
}
