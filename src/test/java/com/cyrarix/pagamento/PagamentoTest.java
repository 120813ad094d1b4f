package com.cyrarix.pagamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An Argentea card payment (PAGAMENTO, then IMPORTO) against a POS played by a loopback socket.
 * The library reads the POS address from the fixed MONETICA.INI path, so the test writes that
 * file; where the path cannot be written the test is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class PagamentoTest {

    private static final char STX = 2, ETX = 3;
    private static final byte[] ACK = {6, 3, 0x7a};
    private static final File INI = new File("/storage/emulated/0/EPP2/MONETICA.INI");

    private static ServerSocket pos;
    private static final List<File> created = new ArrayList<>();

    @BeforeClass
    public static void writeMonetica() throws Exception {
        pos = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        pos.setSoTimeout(10000);
        File dir = INI.getParentFile();
        for (File f = dir; f != null && !f.exists(); f = f.getParentFile()) {
            created.add(0, f);
        }
        assumeTrue("cannot write " + INI, (dir.isDirectory() || dir.mkdirs()) && !INI.exists());
        created.add(INI);
        try (FileWriter out = new FileWriter(INI)) {
            out.write("IP_POS=127.0.0.1\nPORTA_POS=" + pos.getLocalPort() + "\nDEBUG=n\nSSA_NOTIFICATIONS=0\n"
                    + "ABIL_CHIUS_SCON=0\nABIL_SCON_DETT=0\nTMO_ATT_CHIUS_SCON=00\n");
        }
    }

    @AfterClass
    public static void removeMonetica() throws Exception {
        for (int i = created.size() - 1; i >= 0; i--) {
            created.get(i).delete();
        }
        if (pos != null) {
            pos.close();
        }
    }

    private static String readFrame(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != ETX) {
            buffer.write(c);
        }
        in.read(); // LRC
        return buffer.toString("ISO-8859-1");
    }

    private static byte[] frame(char[] body) {
        String frame = STX + new String(body) + ETX;
        char lrc = 0x7F;
        for (int i = 0; i < frame.length(); i++) {
            lrc ^= frame.charAt(i);
        }
        return (frame + lrc).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Writes the POS's ACK, whole or (as a slow network delivers it) one byte at a time. */
    private static void ack(OutputStream out, boolean inSegments) throws Exception {
        if (!inSegments) {
            out.write(ACK);
            return;
        }
        for (byte b : ACK) {
            out.write(b);
            out.flush();
            Thread.sleep(100);
        }
    }

    /** Plays the POS for one payment and returns the two requests it received. */
    private static Thread startPos(final char outcome, final char ritorno, final List<String> requests) {
        return startPos(outcome, ritorno, requests, false);
    }

    private static Thread startPos(final char outcome, final char ritorno, final List<String> requests, final boolean ackInSegments) {
        Thread thread = new Thread(() -> {
            try (Socket socket = pos.accept()) {
                socket.setSoTimeout(10000);
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                requests.add(readFrame(in));           // PAGAMENTO
                ack(out, ackInSegments);
                out.write(frame("000000000P".toCharArray()));
                readFrame(in);                         // the cash desk's ACK
                requests.add(readFrame(in));           // IMPORTO
                ack(out, ackInSegments);
                char[] result = new char[51];          // positions 1..51 of the reply
                java.util.Arrays.fill(result, '0');
                result[11] = outcome;                  // position 12: 0 done, 1 not done
                result[31] = ritorno;                  // position 32
                "05012024".getChars(0, 8, result, 39); // positions 40..47: date
                out.write(frame(result));
                readFrame(in);                         // the cash desk's ACK
            } catch (Exception ignored) {
                // the test's assertions report what is missing
            }
        });
        thread.start();
        return thread;
    }

    @Test
    public void approvedPayment() throws Exception {
        List<String> requests = new ArrayList<>();
        Thread thread = startPos('0', '2', requests);
        String[] output = new String[1];

        Pagamento.pagamentoPlus(1250, new String[]{"PV|PC|device"}, output, null);
        thread.join(10000);

        assertEquals('P', requests.get(0).charAt(10));
        assertEquals('I', requests.get(1).charAt(10));
        assertEquals("00001250", requests.get(1).substring(11, 19));
        String[] fields = output[0].split(";");
        assertEquals("05012024", fields[0]);
        assertEquals("000000001250", fields[1]);
        assertEquals("OK", fields[2]);
        assertEquals("TRANSAZIONE ESEGUITA", fields[3]);
        assertEquals("00", fields[4]);
    }

    @Test
    public void refusedPayment() throws Exception {
        List<String> requests = new ArrayList<>();
        Thread thread = startPos('1', '4', requests);
        String[] output = new String[1];

        Pagamento.pagamentoPlus(990, new String[]{"PV|PC|device"}, output, null);
        thread.join(10000);

        String[] fields = output[0].split(";");
        assertEquals("KO", fields[2]);
        assertEquals("TRANSAZIONE NON ESEGUITA", fields[3]);
        assertEquals("03", fields[4]);
        assertTrue(output[0], output[0].contains("PAGAMENTO NON ESEGUITO"));
    }

    /** The POS's ACK arrives in three TCP segments: the payment still goes through. */
    @Test
    public void approvedPaymentWithTheAckInSegments() throws Exception {
        List<String> requests = new ArrayList<>();
        Thread thread = startPos('0', '2', requests, true);
        String[] output = new String[1];

        Pagamento.pagamentoPlus(1250, new String[]{"PV|PC|device"}, output, null);
        thread.join(10000);

        String[] fields = output[0].split(";");
        assertEquals(output[0], "OK", fields[2]);
        assertEquals("000000001250", fields[1]);
    }

    /** With DEBUG=y the library logs what it encrypts and decrypts: the cleartext stays out of that log. */
    @Test
    public void theDebugLogKeepsNoCleartext() throws Exception {
        String ini = new String(Files.readAllBytes(INI.toPath()), StandardCharsets.UTF_8);
        File log = new File(INI.getParent(), new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_Monetica_Android.log");
        if (!log.exists()) {
            created.add(log);
        }
        String plain = "#00001250#PV|PC|device#", key = "12345678", keyHex = DES_TDES_Encryption_Decryption.toHex(key.getBytes());
        try (FileWriter out = new FileWriter(INI)) {
            out.write(ini.replace("DEBUG=n", "DEBUG=y"));
        }
        try {
            byte[] sealed = DES_TDES_Encryption_Decryption.encryptMessageByteDES(plain, key.getBytes());
            assertTrue(DES_TDES_Encryption_Decryption.decryptMessageByteDES(sealed, key.getBytes()).startsWith(plain));
            String hex = DES_TDES_Encryption_Decryption.encryptMessage(plain, key, "DES/ECB/PKCS5Padding");
            assertEquals(plain, DES_TDES_Encryption_Decryption.decryptMessage(hex, keyHex, "DES/ECB/PKCS5Padding"));
            assertEquals(plain, DES_TDES_Encryption_Decryption.decryptMessageBP(hex, keyHex, "DES/ECB/PKCS5Padding"));
        } finally {
            try (FileWriter out = new FileWriter(INI)) {
                out.write(ini);
            }
        }
        String logged = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(logged, logged.contains("message to encrypt"));
        assertFalse(logged, logged.contains(plain));
    }

    /** A gift card reply cut short in transit does not decrypt: the caller gets null, as from decryptMessageByteDES. */
    @Test
    public void aTruncatedReplyDecryptsToNull() throws Exception {
        String keyHex = DES_TDES_Encryption_Decryption.toHex("12345678".getBytes());
        String hex = DES_TDES_Encryption_Decryption.encryptMessage("RUPP;OK;00001250;", "12345678", "DES/ECB/PKCS5Padding");
        assertNull(DES_TDES_Encryption_Decryption.decryptMessage(hex.substring(0, 14), keyHex, "DES/ECB/PKCS5Padding"));
        assertNull(DES_TDES_Encryption_Decryption.decryptMessageBP(hex.substring(0, 14), keyHex, "DES/ECB/PKCS5Padding"));
    }

    /**
     * Totals: the POS sends a frame flagged as continued (position 29 = '1'), then drops the connection. The call
     * ends with an error instead of waiting for the next frame forever.
     */
    @Test
    public void totalsEndWhenThePosDropsAfterAContinuedFrame() throws Exception {
        Thread posThread = new Thread(() -> {
            try (Socket socket = pos.accept()) {
                socket.setSoTimeout(10000);
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                readFrame(in);                         // TOTALI
                out.write(ACK);
                char[] body = new char[40];
                java.util.Arrays.fill(body, '0');
                body[28] = '1';                        // position 29: another frame follows
                out.write(frame(body));
                readFrame(in);                         // the cash desk's ACK
            } catch (Exception ignored) {
                // the test's assertions report what is missing
            }
        });
        posThread.start();
        String[] output = new String[1];
        Thread totals = new Thread(() -> Pagamento.richiestaTotaliHost(output, null));
        totals.setDaemon(true);

        totals.start();
        totals.join(20000);
        posThread.join(10000);

        assertFalse("the totals call never returned", totals.isAlive());
        assertTrue(output[0], output[0].contains("TRANSAZIONE NON ESEGUITA"));
    }
}
