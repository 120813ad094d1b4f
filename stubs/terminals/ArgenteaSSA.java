/*
 * Stand-in for Argentea's SSA server (the "merchant server" of com.cyrarix.pagamento.ADV), the one the library
 * reaches at IP1/PORTA1 of MONETICA.INI (the till's Argentea terminal: argentea_satispay_ip and
 * argentea_satispay_porta, written by ArgenteaController at login) for Satispay. Raw TCP, one request and one reply
 * per connection, in the library's framing: "<label>;<terminal code>;<length>;" in clear (the label
 * "ARG-!-NTSV.LIBR", the terminal code the till's RUPP_ECOMM, the length of the whole message in 3 characters), the
 * rest DES-encrypted, then the 2-digit MAC. The framing and the cipher are the library's own: the stand-in runs with
 * the app's classes on its class path and reads requests with ADV.VerifyMsgDTP and
 * DES_TDES_Encryption_Decryption.DeCifraMsg, and writes replies with CifraMsg and MessageBuilderPagamento.calcolaMACByte.
 * The library takes the key from RUPP_ECOMM of /storage/emulated/0/EPP2/MONETICA.INI, in the stand-in as in the app:
 * the stand-in runs on the till's machine, once the login has written that file.
 *   payment "ADP" (the payments dialog's Satispay): plain text "<amount in cents>;<BPOC>;ADP;...", answered with
 *            "<outcome>-<message>-<payment id>-<QR code data>-<receipt>" as the reply's first encrypted field
 *            (outcome OK or KO, no QR code: the till's argentea_satispay_qrcode must be 0).
 * Payments are approved, except the refused amount given on the command line (outcome KO). Other commands get no
 * reply. Left out: the QR code shown on the POS (outcome OX, then "GSA"), the reversal ("ADS", "SAS"). The meal
 * vouchers of the payments dialog go to the POS (PORTA_BPE): stubs/terminals/Argentea.java. Not a real server.
 *
 * Start: java -cp target/classes:$(cat target/cp.txt) stubs/terminals/ArgenteaSSA.java [port] [outfile]
 * [refused amount]   (default 9000, on 127.0.0.1, target/terminals/argentea-ssa.log); the class path is the one
 * `mvn -q -o dependency:build-classpath -Dmdep.outputFile=target/cp.txt` writes (android-all for the library's
 * classes, BouncyCastle for its "BC" cipher). Each operation is printed and appended to the out file, one line each.
 */
import com.cyrarix.pagamento.ADV;
import com.cyrarix.pagamento.DES_TDES_Encryption_Decryption;
import com.cyrarix.pagamento.MessageBuilderPagamento;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.time.LocalDateTime;
import java.util.Arrays;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ArgenteaSSA {
    static File outFile;
    static long refused = -1;
    static int count;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        outFile = new File(args.length > 1 ? args[1] : "target/terminals/argentea-ssa.log");
        if (args.length > 2) refused = new BigDecimal(args[2].replace(',', '.')).movePointRight(2).longValueExact();
        if (outFile.getParentFile() != null) outFile.getParentFile().mkdirs();
        Security.addProvider(new BouncyCastleProvider()); // the library decrypts with provider "BC", Android's own
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        System.out.println("Argentea SSA server stand-in on 127.0.0.1:" + port + ", log " + outFile);
        while (true) {
            try (Socket s = server.accept()) {
                serve(s);
            } catch (Exception e) {
                System.out.println("connection ended: " + e);
            }
        }
    }

    static void serve(Socket s) throws Exception {
        byte[] request = readRequest(s.getInputStream());
        if (request.length == 0) return; // a connection closed unused
        String[] clear = new String(request, StandardCharsets.ISO_8859_1).split(";");
        String label = clear[0], terminal = clear[1];
        String[] error = new String[1];
        if (!ADV.VerifyMsgDTP(request, request.length, label, error)) {
            log("INVALID MESSAGE: " + error[0]);
            return;
        }
        String[] fields = DES_TDES_Encryption_Decryption.DeCifraMsg(label, terminal, request, request.length).split(";");
        String command = fields[5];
        if (!command.equals("ADP")) {
            log("UNKNOWN REQUEST " + command + ", no reply");
            return;
        }
        long cents = Long.parseLong(fields[3]);
        boolean ok = cents != refused;
        String id = String.format("SSA%06d", ++count);
        log("SATISPAY " + euro(cents) + (ok ? " APPROVED " : " REFUSED ") + id);
        String answer = (ok ? "OK-PAGAMENTO ESEGUITO-" : "KO-PAGAMENTO RIFIUTATO-") + id + "--SATISPAY\nIMPORTO EUR " + euro(cents)
                + (ok ? "\nPAGAMENTO ESEGUITO" : "\nPAGAMENTO NON ESEGUITO");
        byte[] reply = new byte[8000];
        int n = DES_TDES_Encryption_Decryption.CifraMsg(label, terminal, label + ";" + terminal + ";***;" + answer + ";", reply);
        System.arraycopy(String.format("%3d", n + 2).getBytes(StandardCharsets.ISO_8859_1), 0, reply, label.length() + terminal.length() + 2, 3);
        byte[] mac = String.format("%02d", MessageBuilderPagamento.calcolaMACByte(Arrays.copyOf(reply, n))).getBytes(StandardCharsets.ISO_8859_1);
        reply[n] = mac[0];
        reply[n + 1] = mac[1];
        s.getOutputStream().write(reply, 0, n + 2); // one write: the library reads the reply in one read
        s.getOutputStream().flush();
    }

    /** The whole request: its length is the third field of the clear part. */
    static byte[] readRequest(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c, fields = 0, length = Integer.MAX_VALUE;
        while (b.size() < length && (c = in.read()) != -1) {
            b.write(c);
            if (c == ';' && ++fields == 3) {
                String[] clear = b.toString(StandardCharsets.ISO_8859_1).split(";");
                length = Integer.parseInt(clear[2].trim());
            }
        }
        return b.toByteArray();
    }

    static String euro(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    static void log(String line) throws Exception {
        System.out.println(line);
        try (FileWriter w = new FileWriter(outFile, true)) {
            w.write(LocalDateTime.now() + " " + line + System.lineSeparator());
        }
    }
}
