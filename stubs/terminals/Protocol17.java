/*
 * Stand-in for a payment terminal on protocol 17 (raw TCP), the one that
 * it.brasabex.eletronicpayment.protocol17 drives (model "Protocollo 17", the till's EPay17 address and port).
 * Frames are STX body ETX LRC (LRC = 0x7F xor every char up to ETX). Each command gets an ACK frame, then the
 * result frame; the receipt (asked for with "0E1" first) follows an approved result in one block ended by ESC.
 * Payments ("0P", "0X", "0M") are approved, except the refused amount given on the command line, which gets
 * result 01 "TRANSAZIONE RIFIUTATA". A reversal ("0S") undoes a journalled payment by its STAN; totals ("0T")
 * and closure ("0C") answer with the total of the approved payments, and the closure empties the journal.
 * Any other command, and a payment whose amount field is not 8 digits, gets a NAK. Not a real terminal: no card is read and nothing is sent to a bank.
 *
 * Start: java stubs/terminals/Protocol17.java [port] [outfile] [refused amount]   (default 9017, on 127.0.0.1,
 * target/terminals/protocol17.log); e.g. "java stubs/terminals/Protocol17.java 9017 /tmp/p17.log 9.99".
 * Each operation is printed and appended to the out file, one line each.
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Protocol17 {
    static final char STX = 2, ETX = 3, ACK = 6, NAK = 21, ESC = 27;
    static File outFile;
    static long refused = -1;
    static int stan;
    static final Map<String, Long> journal = new ConcurrentHashMap<>(); // STAN -> cents of approved payments

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9017;
        outFile = new File(args.length > 1 ? args[1] : "target/terminals/protocol17.log");
        if (args.length > 2) refused = new BigDecimal(args[2].replace(',', '.')).movePointRight(2).longValueExact();
        if (outFile.getParentFile() != null) outFile.getParentFile().mkdirs();
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        System.out.println("protocol 17 terminal stand-in on 127.0.0.1:" + port + ", log " + outFile);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            boolean receipt = false;
            String f;
            while ((f = readFrame(in)) != null) {
                if (f.isEmpty() || f.charAt(0) != STX || f.length() < 11) continue; // the cash desk's ACK
                String id = f.substring(1, 9), cmd = f.substring(9, 11);
                if (cmd.equals("0E")) { receipt = true; send(out, String.valueOf(ACK)); continue; }
                String[] reply = answer(id, cmd.charAt(1), f);
                if (reply == null) { send(out, String.valueOf(NAK)); continue; }
                send(out, String.valueOf(ACK));
                send(out, STX + reply[0]);
                if (receipt && reply[0].substring(10, 12).equals("00")) {
                    readFrame(in); // the cash desk's ACK of the result
                    send(out, STX + id + "0U" + reply[1] + ESC);
                }
                receipt = false;
            }
        } catch (Exception e) {
            System.out.println("connection ended: " + e.getMessage());
        }
    }

    /** The result frame's body after STX, as EletronicProtocol reads it, and the receipt text; null for an unknown command. */
    static synchronized String[] answer(String id, char code, String f) throws Exception {
        switch (code) {
            case 'P': case 'X': case 'M': {
                if (!f.substring(24, 32).matches("\\d{8}")) { // e.g. "12.50" sent with a dot: the amount is unreadable
                    log("PAYMENT unreadable amount field '" + f.substring(24, 32) + "', NAK");
                    return null;
                }
                long cents = Long.parseLong(f.substring(24, 32));
                String n = String.format("%06d", ++stan);
                boolean ok = cents != refused;
                if (ok) journal.put(n, cents);
                log((code == 'M' ? "PAYMENT+CASHBACK " : "PAYMENT ") + euro(cents) + (ok ? " APPROVED stan " + n : " REFUSED"));
                return new String[]{id + "0E" + (ok ? "00" + card(n) : "01" + refusal()) + String.format("%-11s", "") + n + n + "000",
                        "PAGAMENTO EUR " + euro(cents) + " STAN " + n};
            }
            case 'S': {
                String n = f.substring(19, 25);
                Long cents = journal.remove(n);
                log("REVERSAL stan " + n + (cents != null ? " " + euro(cents) + " APPROVED" : " REFUSED (unknown)"));
                return new String[]{id + "0E" + (cents != null ? "00" + card(n) : "01" + refusal()) + String.format("%-11s", "") + n + n + "000",
                        "STORNO STAN " + n};
            }
            case 'T': case 'C': {
                long total = journal.values().stream().mapToLong(Long::longValue).sum();
                log((code == 'C' ? "CLOSURE " : "TOTALS ") + journal.size() + " payments " + euro(total));
                if (code == 'C') journal.clear();
                String t = String.format("%016d", total);
                return new String[]{id + "0" + code + "00" + t + (code == 'C' ? t : ""), (code == 'C' ? "CHIUSURA " : "TOTALI ") + "EUR " + euro(total)};
            }
            default:
                log("UNKNOWN COMMAND " + code + ", NAK");
                return null;
        }
    }

    /** Approved payment fields: PAN (19, blank), technology (chip), authorisation, day of year + time, card type. */
    static String card(String n) {
        LocalDateTime now = LocalDateTime.now();
        return String.format("%-19s", "") + "ICC" + n + String.format("%03d%02d%02d", now.getDayOfYear(), now.getHour(), now.getMinute()) + "1";
    }

    /** Refused payment fields: the terminal's text (24) and the card type, at the same offsets as an approval. */
    static String refusal() {
        return String.format("%-35s", "TRANSAZIONE RIFIUTATA") + "1";
    }

    static String readFrame(InputStream in) throws Exception {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != ETX) b.append((char) c);
        if (c == -1) return null;
        in.read(); // LRC
        return b.toString();
    }

    static void send(OutputStream out, String body) throws Exception {
        String frame = body + ETX;
        char lrc = 127;
        for (int i = 0; i < frame.length(); i++) lrc ^= frame.charAt(i);
        out.write((frame + lrc).getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    static String euro(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    static synchronized void log(String line) throws Exception {
        System.out.println(line);
        try (FileWriter w = new FileWriter(outFile, true)) {
            w.write(LocalDateTime.now() + " " + line + System.lineSeparator());
        }
    }
}
