package it.brasabex.cashmaticalibray;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import it.brasabex.cashmaticalibray.interfaces.UpdateAmountInsert;
import it.brasabex.cashmaticalibray.protocol.CashMatic;
import it.brasabex.cashmaticalibray.protocol.DefinationProtocol;
import it.brasabex.cashmaticalibray.protocol.ResultTransaction;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * CashMatic: a payment as signed binary frames to a loopback machine on the library's fixed port,
 * which checks each frame's HMAC and CRC, answers the start, then two status polls.
 */
public class CashMaticTest {

    private static final String PASSWORD = "password_di_24_caratteri";

    private ServerSocket server;
    private Thread machine;
    private final List<byte[]> commands = new CopyOnWriteArrayList<>();
    private int polls;

    // the machine's own check of a frame: HMAC-SHA256 (last 8 bytes, as hex) and XOR checksum
    private static boolean valid(byte[] frame) throws Exception {
        int end = frame.length - 3;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(PASSWORD.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal(Arrays.copyOfRange(frame, 1, end - 16));
        StringBuilder hex = new StringBuilder();
        for (int i = digest.length - 8; i < digest.length; i++)
            hex.append(String.format("%02X", digest[i]));
        byte crc = 0x55;
        for (int i = 1; i < end; i++)
            crc ^= frame[i];
        return frame[0] == 0x02 && frame[frame.length - 1] == 0x03
                && hex.toString().equals(new String(frame, end - 16, 16, StandardCharsets.US_ASCII))
                && String.format("%02X", crc).equals(new String(frame, end, 2, StandardCharsets.US_ASCII));
    }

    private byte[] reply(byte[] frame) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x02, 0x32, frame[2], 0x20});
        if (!valid(frame)) {
            out.write(DefinationProtocol.RESP_RESPONSE_CHECKSUM_ERROR);
        } else if (frame[4] == 0x22) { // start: up to 100.00
            out.write(Double.parseDouble(new String(frame, 5, 8, StandardCharsets.US_ASCII)) <= 10000 ? DefinationProtocol.RESP_OK : DefinationProtocol.RESP_COMMAND_CANNOT_BE_PROCESSED);
        } else if (frame[4] == 0x2C) { // status: in progress, then done
            boolean done = ++polls > 1;
            out.write(DefinationProtocol.RESP_OK);
            out.write(done ? DefinationProtocol.STATE_TRANSACTION_OFF : DefinationProtocol.STATE_TRANSACTION_ON);
            out.write(DefinationProtocol.STATE_NO_ERROR);
            out.write("00000000".getBytes(StandardCharsets.US_ASCII));
            out.write((done ? "000012500000000000000750" : "000005000000000000000000").getBytes(StandardCharsets.US_ASCII));
        } else {
            out.write(DefinationProtocol.RESP_UNKNOWN);
        }
        out.write(0x03);
        return out.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 50100));
        machine = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    OutputStream out = socket.getOutputStream();
                    ByteArrayOutputStream frame = new ByteArrayOutputStream();
                    int b;
                    while ((b = in.read()) != -1) {
                        frame.write(b);
                        if (b == 0x03) {
                            commands.add(frame.toByteArray());
                            out.write(reply(frame.toByteArray()));
                            out.flush();
                            frame.reset();
                        }
                    }
                } catch (Exception ignored) {
                    // connection closed, or the server stopped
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

    private static byte[] data(byte[] frame) {
        return Arrays.copyOfRange(frame, 4, 4 + frame[3] - 0x20);
    }

    @Test
    public void paymentStartsAndPollsUntilTheTransactionEnds() throws Exception {
        CashMatic cashMatic = new CashMatic("127.0.0.1", message -> { });
        List<Double> amounts = new ArrayList<>();
        List<Boolean> started = new ArrayList<>();
        ResultTransaction result;
        try {
            result = cashMatic.pagamento(12.5, 7, new UpdateAmountInsert() {
                @Override
                public void startOperarition() {
                    started.add(true);
                }

                @Override
                public void updateStatusAmount(double amountNosave) {
                    amounts.add(amountNosave);
                }
            });
        } finally {
            cashMatic.disconnect();
        }

        assertEquals(3, commands.size());
        assertArrayEquals("\"00001250:0007".getBytes(StandardCharsets.US_ASCII), data(commands.get(0)));
        assertArrayEquals(new byte[]{0x2C}, data(commands.get(1)));
        assertEquals(commands.get(0)[2] + 1, commands.get(1)[2]);
        assertEquals(List.of(true), started);
        assertEquals(List.of(5.0, 12.5), amounts);
        assertEquals(DefinationProtocol.RESP_OK, result.getResult());
        assertEquals(DefinationProtocol.STATE_NO_ERROR, result.getError());
        assertEquals(12.5, result.getAmount(), 0);
        assertEquals(7.5, result.getAmountNotDispense(), 0);
    }

    @Test
    public void refusedStartEndsThePaymentWithTheMachineStatus() throws Exception {
        CashMatic cashMatic = new CashMatic("127.0.0.1", message -> { });
        ResultTransaction result;
        try {
            result = cashMatic.pagamento(250, 8, new UpdateAmountInsert() {
                @Override
                public void startOperarition() {
                    throw new AssertionError("started");
                }

                @Override
                public void updateStatusAmount(double amountNosave) {
                    throw new AssertionError("polled");
                }
            });
        } finally {
            cashMatic.disconnect();
        }
        assertEquals(1, commands.size());
        assertEquals(DefinationProtocol.RESP_COMMAND_CANNOT_BE_PROCESSED, result.getResult());
        assertEquals(DefinationProtocol.CMD_START_TRANSACTION, result.getCommand());
        assertEquals("Il comando inviato non può essere processato al momento.Riprovare.", ResultTransaction.traduceMessage(result.getResult()));
    }
}
