/*
 * Stand-in for the card terminal (POS) of an Argentea installation (models Verifone VX and Ingenico Telium), the
 * one that com.cyrarix.pagamento.Monetica drives at IP_POS/PORTA_POS of MONETICA.INI (the till's ArgenteaCF
 * address and port, written by ArgenteaController). Raw TCP; frames are STX body ETX LRC (LRC = 0x7F xor every
 * char up to ETX); each request gets the ACK 06 03 7A, then a reply frame, which the cash desk ACKs.
 *   payment: "P" (answered with a frame the library only verifies), then "I" with the amount in cents at 11..18,
 *            answered with the result: outcome at 12 ('0' done, '1' not), return code at 32 ('2', '4'),
 *            date ddMMyyyy at 40..47
 *   totals "T" and closure "C": one frame, date at 1..8, outcome at 12, total in cents at 13..28, '0' (no further
 *            frame) at 29, receipt text from 34 ('}' is a new line); the closure empties the journal.
 *   meal vouchers "BP" (the library's Monetica.paymentBPEprocess at PORTA_BPE, the till's argentea_porta_bpe; give it
 *            this port): amount in cents at 12..19; with BPE_PROTOCOL_V2 the cash desk then sends <STX>HANDSHAKE<ETX>
 *            (no LRC). Answered with the result: outcome "OK"/"KO" at 11..12, message at 13..48 (right-aligned),
 *            the vouchers' length at 49..52 and the vouchers "count|quantity|value in cents" (one voucher of the
 *            amount), voucher length and number (3 + 15), 4 more, then the receipt text.
 * Payments are approved, except the refused amount given on the command line ("not done", return code '4'; meal
 * vouchers "KO"). Other requests get a NAK. Satispay goes to the SSA server: stubs/terminals/ArgenteaSSA.java.
 * Not a real terminal.
 *
 * Start: java stubs/terminals/Argentea.java [port] [outfile] [refused amount]   (default 9021, on 127.0.0.1,
 * target/terminals/argentea.log). Each operation is printed and appended to the out file, one line each.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class Argentea {
    static final char STX = 2, ETX = 3;
    static final byte[] ACK = {6, 3, 0x7a}, NAK = {0x15, 3, 0x69};
    static File outFile;
    static long refused = -1;
    static int count;
    static long total;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9021;
        outFile = new File(args.length > 1 ? args[1] : "target/terminals/argentea.log");
        if (args.length > 2) refused = new BigDecimal(args[2].replace(',', '.')).movePointRight(2).longValueExact();
        if (outFile.getParentFile() != null) outFile.getParentFile().mkdirs();
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        System.out.println("Argentea POS stand-in on 127.0.0.1:" + port + ", log " + outFile);
        while (true) {
            Socket socket = server.accept();
            Thread t = new Thread(() -> serve(socket));
            t.setDaemon(true); // the library leaves a payment's connection open
            t.start();
        }
    }

    static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String f;
            while ((f = readFrame(in)) != null) {
                if (f.length() < 11 || f.charAt(0) != STX) continue; // the cash desk's ACK or NAK
                String reply = answer(f.charAt(10), f);
                out.write(reply == null ? NAK : ACK);
                out.flush();
                if (reply != null) send(out, reply);
            }
        } catch (Exception e) {
            System.out.println("connection ended: " + e.getMessage());
        }
    }

    /** The reply body between STX and ETX, as MsgHandler reads it (offsets count STX as 0); null for a NAK. */
    static synchronized String answer(char type, String f) throws Exception {
        String date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("ddMMyyyy"));
        switch (type) {
            case 'P':
                return "00000000" + "0" + "P";
            case 'I': {
                long cents = Long.parseLong(f.substring(11, 19));
                boolean ok = cents != refused;
                if (ok) { count++; total += cents; }
                log("PAYMENT " + euro(cents) + (ok ? " APPROVED" : " REFUSED"));
                char[] r = "000000000000000000000000000000000000000000000000000".toCharArray(); // positions 1..51
                r[11] = ok ? '0' : '1';
                r[31] = ok ? '2' : '4';
                date.getChars(0, 8, r, 39);
                return new String(r);
            }
            case 'T': case 'C': {
                log((type == 'C' ? "CLOSURE " : "TOTALS ") + count + " payments " + euro(total));
                String reply = date + "000" + "0" + String.format("%016d", total) + "0" + "0000"
                        + (type == 'C' ? "CHIUSURA" : "TOTALI") + "}PAGAMENTI " + count + "}TOTALE EUR " + euro(total);
                if (type == 'C') { count = 0; total = 0; }
                return reply;
            }
            case 'B': {
                if (f.charAt(11) != 'P') break;
                long cents = Long.parseLong(f.substring(12, 20));
                boolean ok = cents != refused;
                log("MEAL VOUCHERS " + euro(cents) + (ok ? " APPROVED" : " REFUSED"));
                String vouchers = "1|1|" + cents;
                return "999999990B" + (ok ? "OK" : "KO") + String.format("%36s", ok ? "TRANSAZIONE ESEGUITA" : "BUONI NON ACCETTATI")
                        + String.format("%04d", vouchers.length()) + vouchers + "015" + "000000000000001" + "0000"
                        + "BUONI PASTO\nIMPORTO EUR " + euro(cents) + (ok ? "\nTRANSAZIONE ESEGUITA" : "\nTRANSAZIONE NEGATA");
            }
        }
        log("UNKNOWN REQUEST " + type + ", NAK");
        return null;
    }

    static String readFrame(InputStream in) throws Exception {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != ETX) b.append((char) c);
        if (c == -1) return null;
        if (!b.toString().equals(STX + "HANDSHAKE")) in.read(); // LRC; the meal vouchers' handshake has none
        return b.toString();
    }

    static void send(OutputStream out, String body) throws Exception {
        String frame = STX + body + ETX;
        char lrc = 0x7F;
        for (int i = 0; i < frame.length(); i++) lrc ^= frame.charAt(i);
        out.write((frame + lrc).getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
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
