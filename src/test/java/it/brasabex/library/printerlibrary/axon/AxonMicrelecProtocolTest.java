package it.brasabex.library.printerlibrary.axon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.axon.socket.AxonMicrelecSocketPrinterProtocolMaster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * The socket master against a printer played by a loopback server: packets out, replies parsed,
 * busy retried, errors thrown.
 */
public class AxonMicrelecProtocolTest {

    private ServerSocket server;
    private Thread printer;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** Replies the printer gives, in order; when empty it answers "00/00/00/". */
    private final Queue<String> replies = new LinkedList<>();
    private final List<String> log = new ArrayList<>();
    private Printer protocol;

    /** The socket master as the app's protocol class sets it up. */
    private static class Printer extends AxonMicrelecSocketPrinterProtocolMaster {
        void init(int port, List<String> log) {
            super.init("127.0.0.1", port, null, false, false, log::add, 42);
        }
    }

    @Before
    public void setUp() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(5000);
        printer = new Thread(this::serve);
        printer.start();
        protocol = new Printer();
        protocol.init(server.getLocalPort(), log);
    }

    @After
    public void tearDown() throws Exception {
        protocol.disconnect();
        server.close();
        printer.join(5000);
    }

    private void serve() {
        try (Socket socket = server.accept()) {
            socket.setSoTimeout(5000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buffer = new byte[1024];
            int length = 0;
            while (true) {
                int read = in.read(buffer, length, buffer.length - length);
                if (read < 0) return;
                length += read;
                int end;
                while ((end = AxonMicrelecProtocol.frameEnd(buffer, length)) > 0) {
                    String frame = new String(buffer, 1, end - 1, StandardCharsets.ISO_8859_1);
                    int id = Integer.parseInt(frame.substring(0, 2));
                    String command = frame.substring(2, frame.indexOf((char) 0x03));
                    received.add(command);
                    String reply;
                    synchronized (replies) {
                        reply = replies.isEmpty() ? "00/00/00/" : replies.poll();
                    }
                    out.write(AxonMicrelecProtocol.buildFrame(id, reply));
                    out.flush();
                    length -= end;
                    System.arraycopy(buffer, end, buffer, 0, length);
                }
            }
        } catch (IOException ignored) {
        }
    }

    private void reply(String... answers) {
        synchronized (replies) {
            Collections.addAll(replies, answers);
        }
    }

    @Test
    public void packetCarriesNumberCommandAndChecksum() throws IOException {
        byte[] frame = AxonMicrelecProtocol.buildFrame(1, "v/");
        byte[] expected = {0x02, '0', '1', 'v', '/', 0x03, '0', '9'};
        assertArrayEquals(expected, frame);
        assertEquals(frame.length, AxonMicrelecProtocol.frameEnd(frame, frame.length));
        assertEquals(-1, AxonMicrelecProtocol.frameEnd(frame, frame.length - 1));
        assertEquals("v/", AxonMicrelecProtocol.parseFrame(frame, frame.length, 1));
        // a late reply to another packet is skipped
        assertEquals(null, AxonMicrelecProtocol.parseFrame(frame, frame.length, 2));

        frame[3] = 'w';
        try {
            AxonMicrelecProtocol.parseFrame(frame, frame.length, 1);
            fail("a packet with a wrong checksum is refused");
        } catch (IOException expectedError) {
            // expected
        }
    }

    @Test
    public void readsSerialNumberAfterVersionCheck() throws Exception {
        reply("00/00/00/0415/G100/", "00/00/00/8A123456/x/AO/z/");

        assertEquals("8AIAO123456", protocol.getSerialNumber());

        assertEquals(List.of("v/", "a/"), received);
        assertTrue(protocol.getIsG100());
        assertEquals(415, protocol.getInfoDeviceAxon().getVersion());
    }

    @Test
    public void busyPrinterIsAskedAgainAndErrorsAreThrown() throws Exception {
        reply("00/00/00/0415/", "1A/00/00/", "00/00/00/3/");

        AxonMicrelecReplyPacketData data = protocol.writeCommand(",/10");
        assertEquals(0, data.getStatus());
        assertEquals("00/00/00/3/", data.getReceivedString());
        assertEquals(List.of("v/", ",/10", ",/10"), received);

        reply("14/00/00/");
        try {
            protocol.writeCommand("x/1/////");
            fail("an error reply throws");
        } catch (AxonMicrelecProtocolException e) {
            assertEquals(0x14, e.getReplyPacketData().getStatus());
        }
    }

    @Test
    public void nonFiscalLinesAreFittedToTheRow() throws Exception {
        protocol.printNonFiscalLine("TOTALE", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
        protocol.printNonFiscalLine("Coupon", new WritePrinterParams(false, true, true, WritePrinterParams.Alignment.END));
        protocol.printNonFiscalBreakLine();

        assertEquals("j/5/" + spaces(18) + "TOTALE/", received.get(1));
        assertEquals("j/4/" + spaces(15) + "Coupon/", received.get(2));
        assertEquals("j/1/" + "-".repeat(42) + "/", received.get(3));
    }

    private static String spaces(int count) {
        return " ".repeat(count);
    }
}
