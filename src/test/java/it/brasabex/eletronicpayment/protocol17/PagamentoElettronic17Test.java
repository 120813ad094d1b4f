package it.brasabex.eletronicpayment.protocol17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.brasabex.eletronicpayment.protocol17.evalue.ErrorCode;
import it.brasabex.eletronicpayment.protocol17.evalue.TranctionStatus;
import it.brasabex.eletronicpayment.protocol17.models.EletronicConfiguration;
import it.brasabex.eletronicpayment.protocol17.models.EletronicResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A payment over protocol 17 against a terminal played by a loopback socket: the command frame
 * sent, the terminal's reply parsed, approved and refused.
 */
public class PagamentoElettronic17Test {

    private static final char STX = 2, ETX = 3, ACK = 6;

    private ServerSocket server;
    private Thread terminal;
    private final AtomicReference<String> command = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10000);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        if (terminal != null) {
            terminal.join(5000);
        }
    }

    /** Answers one command: ACK, then the given reply frame, then waits for the cash desk's ACK. */
    private void startTerminal(final String reply) {
        terminal = new Thread(() -> {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(10000);
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                command.set(readFrame(in));
                out.write(frame(String.valueOf(ACK)));
                out.write(frame(reply));
                out.flush();
                readFrame(in);
            } catch (Exception ignored) {
                // the test's assertions report what is missing
            }
        });
        terminal.start();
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

    private static byte[] frame(String body) {
        String frame = body + ETX;
        char lrc = 127;
        for (int i = 0; i < frame.length(); i++) {
            lrc ^= frame.charAt(i);
        }
        return (frame + lrc).getBytes(StandardCharsets.ISO_8859_1);
    }

    private EletronicResponse pay(String amount) throws Exception {
        EletronicConfiguration configuration = new EletronicConfiguration("127.0.0.1", server.getLocalPort(), "1234", "7");
        configuration.setTimeoutComando(10);
        return new PagamentoElettronic17(configuration, message -> { }).pagamento(amount, false);
    }

    /** Reply body after STX: terminal id (8), "0", "E", result, then the payment fields. */
    private static String reply(String result, String detail) {
        return STX + "00001234" + "0E" + result + detail;
    }

    @Test
    public void approvedPaymentIsParsed() throws Exception {
        // PAN (19), technology (3), authorisation (6), day of year + time (7), card (1),
        // acquirer (11), STAN (6), operation number (6)
        String detail = "4111XXXXXXXXXX1111 " + "ICC" + "A1B2C3" + "0321430" + "2" + "00000012345" + "000042" + "000007";
        startTerminal(reply("00", detail));

        EletronicResponse response = pay("12,5");

        String sent = command.get();
        assertEquals(STX + "00001234" + "0P" + "00000007" + "00000" + "00001250", sent.substring(0, 32));
        assertEquals(TranctionStatus.COMPLETE, response.getStatus());
        assertEquals(ErrorCode.OK, response.getErrorCode());
        String text = response.getRipostaTxt();
        assertTrue(text, text.contains("PAN: 4111XXXXXXXXXX1111"));
        assertTrue(text, text.contains("TIPO TRANSAZIONE: Carta CHIP"));
        assertTrue(text, text.contains("TIPO CARTA: Carta di Credito"));
        assertTrue(text, text.contains("STAN: 000042"));
        assertTrue(text, text.contains("CODICE AUTORIZZAZIONE: A1B2C3"));
        assertTrue(text, text.contains("ORA: 14:30"));
    }

    @Test
    public void refusedPaymentIsReportedWithTheTerminalText() throws Exception {
        String detail = String.format("%-24s", "CARTA RIFIUTATA") + "           " + "1" + "00000012345" + "000043" + "000008";
        startTerminal(reply("01", detail));

        EletronicResponse response = pay("3");

        assertEquals(TranctionStatus.COMPLETWERR, response.getStatus());
        assertEquals(ErrorCode.ANNULLATA, response.getErrorCode());
        String text = response.getRipostaTxt();
        assertTrue(text, text.contains("Errore - CARTA RIFIUTATA"));
        assertTrue(text, text.contains("TIPO CARTA: Carta Bancomat"));
    }

    @Test
    public void unreachableTerminalIsAConnectionError() throws Exception {
        int port = server.getLocalPort();
        server.close();
        EletronicConfiguration configuration = new EletronicConfiguration("127.0.0.1", port);
        configuration.setTimeoutComando(10);

        EletronicResponse response = new PagamentoElettronic17(configuration, message -> { }).pagamento("1", false);

        assertEquals(ErrorCode.ERR_CONN, response.getErrorCode());
        assertEquals("Errore - Connessione con il terminale pos", response.getErrTransazione());
    }
}
