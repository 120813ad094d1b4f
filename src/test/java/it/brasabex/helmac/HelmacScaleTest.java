package it.brasabex.helmac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PLU transfer with a scale played by a loopback UDP socket.
 */
public class HelmacScaleTest {

    private DatagramSocket scale;
    private Thread scaleThread;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        scale = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        scale.setSoTimeout(5000);
        scaleThread = new Thread(() -> {
            try {
                for (String answer : answers) {
                    DatagramPacket request = new DatagramPacket(new byte[4096], 4096);
                    scale.receive(request);
                    received.add(new String(request.getData(), 0, request.getLength(), StandardCharsets.ISO_8859_1));
                    // the same 6-character header as the requests, then the answer and the terminator
                    String body = "\n" + answer + "\r";
                    byte[] reply = (String.format("%c1%04d", 17, 6 + body.length()) + body + (char) 19)
                            .getBytes(StandardCharsets.ISO_8859_1);
                    scale.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                }
            } catch (Exception ignored) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        scale.close();
        scaleThread.join(5000);
    }

    private static String fix(String value, int length) {
        return String.format("%-" + length + "s", value);
    }

    @Test
    public void countAndRecordOfPluAreRead() {
        String record = "A00010001" + "0042" + "P" + "001250" + fix("MELE", 26) + "0     " + "00" + "000" + "000"
                + "0500" + "0000" + "0" + fix("GOLDEN", 26) + "P1" + "D0";
        answers.add("d10001");
        answers.add(record);
        scaleThread.start();

        HelmacScale helmac = new HelmacScale("127.0.0.1", scale.getLocalPort());
        assertTrue(helmac.Connect());

        PLU[] plus = HelmacScale.TransmissionPLU.Receive_PLU(helmac);
        helmac.Disconnect();

        assertEquals(1, plus.length);
        assertEquals(42, plus[0].getID());
        assertEquals("MELE", plus[0].getDescrizione1().trim());
        assertEquals("GOLDEN", plus[0].getDescrizione2().trim());
        assertEquals(12.50f, plus[0].getPrezzo(), 0.001f);
        assertEquals(0.5f, plus[0].getTara(), 0.001f);
        assertTrue(plus[0].getVariazionePrezzo());

        // header, framed command and its checksum: "d1A" sums to 214, less 144
        assertEquals(String.format("%c10014\nd1A070\r", 17), received.get(0));
        assertEquals(String.format("%c10021\nA100010001", 17), received.get(1).substring(0, 17));
    }

    @Test
    public void singlePluKeepsItsPieceType() {
        String record = "A00010001" + "0042" + "C" + "001250" + fix("MELE", 26) + "0     " + "00" + "000" + "000"
                + "0500" + "0000" + "0" + fix("GOLDEN", 26) + "P1" + "D0";
        answers.add(record);
        scaleThread.start();

        HelmacScale helmac = new HelmacScale("127.0.0.1", scale.getLocalPort());
        assertTrue(helmac.Connect());

        PLU plu = HelmacScale.TransmissionPLU.Receive_PLU(helmac, 1, 1);
        helmac.Disconnect();

        assertEquals(42, plu.getID());
        assertEquals(PLU.eTipo.Corpo_piu, plu.getTipo());
        assertEquals(12.50f, plu.getPrezzo(), 0.001f);
    }
}
