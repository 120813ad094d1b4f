package com.velbelio.mpos.connectionlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.robolectric.RuntimeEnvironment;

import com.velbelio.mpos.paxplugin.PaxMessage;
import com.velbelio.mpos.paxplugin.PaxMessageBuilder;
import com.velbelio.mpos.paxplugin.PaxMessageParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A payment through the PAX connection layer over TCP, against a D200 played by a loopback socket
 * that speaks the Pax frames (its replies built with the library's own builder): the
 * connection with its authentication, the payment request, the terminal's reply.
 * The code keeps the body tags of its messages hidden (empty), so a reply can carry no result
 * field: a payment the terminal answers is always read as denied.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest {

    private ServerSocket server;
    private Thread terminal;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private MessageDispatcher dispatcher;
    /** How long the terminal waits after a reply before it sends the end of session (17). */
    private volatile long endSessionDelayMs = 0;

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10000);
        dispatcher = new MessageDispatcher(RuntimeEnvironment.getApplication());
        dispatcher.init();
    }

    @After
    public void tearDown() throws Exception {
        dispatcher.disconnectPos();
        server.close();
        if (terminal != null) {
            terminal.interrupt();
            terminal.join(5000);
        }
    }

    private static byte[] posMessage(int type, int counter) {
        PaxMessage message = new PaxMessage();
        message.addIntegerFieldValue("messageType", type, 16);
        message.addIntegerFieldValue("messageCounter", counter, 2);
        message.addStringFieldValue("mobileDeviceId", "00000000000000000000000000000000");
        message.addStringFieldValue("dongleSerialNumber", "D2000001");
        return new PaxMessageBuilder().build(message);
    }

    /** Acknowledges each request and answers authentication (8001) and payment (8005), each followed by an end of session (17). */
    private void startTerminal() {
        terminal = new Thread(() -> {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(500);
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                ByteArrayOutputStream pending = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int counter = 1;
                while (!Thread.currentThread().isInterrupted()) {
                    int n;
                    try {
                        n = in.read(buffer);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    if (n < 0) {
                        return;
                    }
                    pending.write(buffer, 0, n);
                    byte[] data = pending.toByteArray();
                    // header: STX, type (2), version, counter, device id (16), dongle (8), body length (4)
                    while (data.length >= 33) {
                        int bodyLength = ((data[29] & 0xff) << 24) | ((data[30] & 0xff) << 16) | ((data[31] & 0xff) << 8) | (data[32] & 0xff);
                        int frameLength = 33 + bodyLength + 5;
                        if (data.length < frameLength) {
                            break;
                        }
                        String type = Integer.toHexString(((data[1] & 0xff) << 8) | (data[2] & 0xff));
                        received.add(type);
                        if (type.equals("1") || type.equals("5")) {
                            out.write(posMessage(0x06, counter++));
                            out.write(posMessage(type.equals("1") ? 0x8001 : 0x8005, counter++));
                            if (endSessionDelayMs > 0) {
                                out.flush();
                                Thread.sleep(endSessionDelayMs);
                            }
                            out.write(posMessage(0x17, counter++));
                            out.flush();
                        }
                        data = Arrays.copyOfRange(data, frameLength, data.length);
                    }
                    pending.reset();
                    pending.write(data);
                }
            } catch (Exception ignored) {
                // the socket is closed at the end of the test
            }
        });
        terminal.setDaemon(true);
        terminal.start();
    }

    private PaxD200DeviceIdentifier tcpTerminal(int port) {
        PaxD200DeviceIdentifier device = new PaxD200DeviceIdentifier(RuntimeEnvironment.getApplication());
        device.setCommDeviceType(CommDeviceType.TCPIP);
        device.setIpAddress("127.0.0.1");
        device.setIpPort(port);
        return device;
    }

    private static PaymentInputData payment(int amount) {
        PaymentInputData data = new PaymentInputData();
        data.setTerminalId("12345678");
        data.setIdTrx("000042"); // sent as hexadecimal text
        data.setPaymentAmount(amount);
        return data;
    }

    @Test
    public void paymentAnsweredByTheTerminal() {
        startTerminal();

        assertTrue(dispatcher.connectPos(tcpTerminal(server.getLocalPort())));
        PaymentResult result = dispatcher.payment(payment(1250));

        assertTrue(received.toString(), received.contains("1"));   // authentication request
        assertTrue(received.toString(), received.contains("5"));   // payment request
        assertTrue(received.toString(), received.contains("6"));   // the cash desk's acknowledges
        assertEquals(TransactionResultCode.RESULT_TRANSACTION_DENIED, result.getTransactionResult());
        assertEquals("000042", result.getTransactionId());
    }

    @Test
    public void secondPaymentWaitsForTheEndOfTheFirstSession() {
        endSessionDelayMs = 500;
        startTerminal();

        assertTrue(dispatcher.connectPos(tcpTerminal(server.getLocalPort())));
        dispatcher.payment(payment(1250));
        PaymentResult second = dispatcher.payment(payment(800));

        assertEquals(TransactionResultCode.RESULT_TRANSACTION_DENIED, second.getTransactionResult());
        assertEquals(received.toString(), 2, received.stream().filter("5"::equals).count());
    }

    @Test
    public void dllResultWithoutAFunctionCodeIsParsed() {
        PaxMessageParser parser = new PaxMessageParser();
        parser.addData(posMessage(0x8003, 1));

        assertTrue(parser.isMessagePresent());
        PaxMessage message = parser.parse();
        assertEquals("8003", message.getStringFieldValue("messageType"));
        assertEquals(0, message.getIntegerFieldValue("funcCode", 10));
    }

    @Test
    public void connectionRequestAndStatusResultWithoutTheirTagsAreParsed() {
        PaxMessageParser parser = new PaxMessageParser();
        parser.addData(posMessage(0x0A, 1));
        parser.addData(posMessage(0x800E, 2));

        assertTrue(parser.isMessagePresent());
        assertEquals("A", parser.parse().getStringFieldValue("messageType"));
        assertTrue(parser.isMessagePresent());
        assertEquals("800E", parser.parse().getStringFieldValue("messageType"));
    }

    @Test
    public void paymentWithoutAConnectedTerminalIsRefusedAtOnce() {
        PaymentResult result = dispatcher.payment(payment(1250));

        assertEquals(TransactionResultCode.RESULT_POS_BUSY, result.getTransactionResult());
        assertEquals(1250, result.getAmount());
        assertEquals("000042", result.getTransactionId());
    }
}
