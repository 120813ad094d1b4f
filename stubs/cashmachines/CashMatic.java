/*
 * Plain stand-in for a CashMatic 360/660/1060 cash machine (library it.brasabex.cashmaticalibray), raw TCP.
 * Frames: STX 0x32 msgId (0x20+len) data HMAC-SHA256(last 8 bytes, hex) XOR-CRC(hex) ETX; a frame with a
 * wrong HMAC or CRC gets 0xF7. It keeps counts per denomination (recycler notes and coins, stacker notes):
 * a payment (0x22) takes what a simulated customer inserts (the smallest piece that covers what is still due)
 * and gives change from what it holds; cancel (0x23) returns the inserted money; complete (0x40) keeps it;
 * float (0x24..0x25) adds one 10.00 note per status poll; withdrawal (0x26, 0x39) dispenses; notes transfer
 * (0x29/0x2A) moves recycler notes to the stacker; levels (0x2D coins, 0x2E notes, 0x2F stacker) answer
 * from the counts. Status (0x2C): F0, state 0x50/0x51, error 0xAA, 8 digits, then inserted, dispensed and
 * not dispensed amounts (8 digits each, cents).
 *
 * Start: java stubs/cashmachines/CashMatic.java [port] [outfile]   (default 50100, the library's fixed port)
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CashMatic {
    static final int[] DEN = {1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000};
    static final Map<Integer, Integer> held = new TreeMap<>(Collections.reverseOrder()), stacker = new TreeMap<>();
    static String password = "password_di_24_caratteri", outFile;
    static String op = "";            // running operation: "" none, PAY, REFILL, OUT, TRANSFER
    static long due, inserted, dispensed, notDispensed;
    static boolean done = true;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 50100;
        outFile = args.length > 1 ? args[1] : null;
        for (int d : DEN) held.put(d, d <= 200 ? 20 : d <= 5000 ? 10 : 0);
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        System.out.println("CashMatic stand-in on 127.0.0.1:" + port);
        while (true) {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) {
                    frame.write(b);
                    if (b == 0x03) {
                        socket.getOutputStream().write(reply(frame.toByteArray()));
                        socket.getOutputStream().flush();
                        frame.reset();
                    }
                }
            } catch (IOException e) {
                System.out.println("connection: " + e.getMessage());
            }
        }
    }

    static void log(String line) throws IOException {
        System.out.println(line);
        if (outFile != null) try (FileWriter w = new FileWriter(outFile, true)) { w.write(new Date() + " " + line + "\n"); }
    }

    static String hmac(byte[] frame, int from, int to) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] d = mac.doFinal(Arrays.copyOfRange(frame, from, to));
        StringBuilder hex = new StringBuilder();
        for (int i = d.length - 8; i < d.length; i++) hex.append(String.format("%02X", d[i]));
        return hex.toString();
    }

    static String crc(byte[] frame, int from, int to) {
        byte crc = 0x55;
        for (int i = from; i < to; i++) crc ^= frame[i];
        return String.format("%02X", crc);
    }

    static String cents(long c) { return String.format("%08d", c); }

    static byte[] reply(byte[] f) throws Exception {
        int end = f.length - 3;
        String data = "";
        byte status = (byte) 0xF0;
        if (f.length < 24 || !hmac(f, 1, end - 16).equals(new String(f, end - 16, 16, StandardCharsets.US_ASCII))
                || !crc(f, 1, end).equals(new String(f, end, 2, StandardCharsets.US_ASCII))) {
            status = (byte) 0xF7;
            log("frame with a wrong HMAC or CRC");
        } else {
            String args = new String(f, 5, end - 16 - 5, StandardCharsets.US_ASCII);
            switch (f[4]) {
                case 0x21: log("sync"); break;
                case 0x22: status = start("PAY", Long.parseLong(args.substring(0, 8)), "payment " + args); break;
                case 0x23:
                    log("cancel " + op);
                    if (op.equals("PAY")) { dispensed = give(inserted); due = 0; done = true; }
                    else status = (byte) 0xF5;
                    break;
                case 0x40:
                    log("complete payment, kept " + cents(inserted));
                    if (op.equals("PAY")) { due = inserted; done = true; } else status = (byte) 0xF5;
                    break;
                case 0x24: status = start("REFILL", 0, "float start"); break;
                case 0x25: log("float stop, added " + cents(inserted)); done = true; break;
                case 0x26: status = start("OUT", Long.parseLong(args.substring(0, 8)), "withdrawal " + args); break;
                case 0x39: status = withdrawByDenomination(args); break;
                case 0x27: case 0x28: log("coin boxes emptied (" + (f[4] == 0x28 ? "all" : "partial") + ")"); break;
                case 0x29: case 0x2A: status = start("TRANSFER", 0, "notes transfer to the stacker"); break;
                case 0x2C: data = poll(); break;
                case 0x2D: data = levels(held, 1, 200, 1); break;
                case 0x2E: data = levels(held, 500, 50000, 100); break;
                case 0x2F: data = levels(stacker, 500, 50000, 100); break;
                case 0x38: password = args; log("new MAC key"); break;
                default: status = (byte) 0xF2; log("unknown command " + f[4]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x02, 0x32, f.length > 2 ? f[2] : 0x20, (byte) (0x20 + 1 + data.length()), status});
        out.write(data.getBytes(StandardCharsets.ISO_8859_1));
        byte[] body = out.toByteArray();
        out.write(hmac(body, 1, body.length).getBytes(StandardCharsets.US_ASCII));
        body = out.toByteArray();
        out.write(crc(body, 1, body.length).getBytes(StandardCharsets.US_ASCII));
        out.write(0x03);
        return out.toByteArray();
    }

    static byte start(String what, long amount, String line) throws IOException {
        log(line);
        if (!done) return (byte) 0xF5; // another operation is running
        op = what; due = amount; inserted = dispensed = notDispensed = 0; done = false;
        return (byte) 0xF0;
    }

    // one status poll moves the running operation one step on
    static String poll() throws IOException {
        if (!done) {
            if (op.equals("PAY")) {
                long rest = due - inserted;
                int piece = DEN[DEN.length - 1];
                for (int d : DEN) if (d >= rest) { piece = d; break; }
                held.merge(piece, 1, Integer::sum);
                inserted += piece;
                if (inserted >= due) { dispensed = give(inserted - due); done = true; log("payment done: inserted " + cents(inserted) + " change " + cents(dispensed) + " not given " + cents(notDispensed)); }
            } else if (op.equals("REFILL")) {
                held.merge(1000, 1, Integer::sum);
                inserted += 1000;
            } else if (op.equals("OUT")) {
                dispensed = give(due); done = true;
                log("withdrawal done: " + cents(dispensed) + " not given " + cents(notDispensed));
            } else if (op.equals("TRANSFER")) {
                for (int d : DEN) if (d >= 500) { int n = held.get(d); held.put(d, 0); stacker.merge(d, n, Integer::sum); inserted += (long) n * d; }
                dispensed = inserted; done = true;
                log("notes moved to the stacker: " + cents(inserted));
            }
        }
        return (done ? "Q" : "P") + (char) 0xAA + "00000000" + cents(inserted) + cents(dispensed) + cents(notDispensed);
    }

    // gives an amount from the held pieces, largest first; what can't be given is notDispensed
    static long give(long amount) {
        long given = 0;
        for (Map.Entry<Integer, Integer> e : held.entrySet())
            while (e.getValue() > 0 && given + e.getKey() <= amount) { e.setValue(e.getValue() - 1); given += e.getKey(); }
        notDispensed = amount - given;
        return given;
    }

    static byte withdrawByDenomination(String args) throws IOException {
        byte status = start("OUT", 0, "withdrawal by denomination " + args);
        if (status != (byte) 0xF0) return status;
        int n = Integer.parseInt(args.substring(0, 2));
        for (int i = 0, p = 2; i < n; i++, p += 13) {
            int value = Integer.parseInt(args.substring(p, p + 8)), pieces = Integer.parseInt(args.substring(p + 8, p + 12));
            int take = Math.min(pieces, held.getOrDefault(value, 0));
            held.merge(value, -take, Integer::sum);
            dispensed += (long) take * value;
            notDispensed += (long) (pieces - take) * value;
        }
        op = "";
        done = true;
        return status;
    }

    // count (2 digits), 4 unused digits, then per denomination: value (cents / divisor, 4 digits), pieces (4 digits), ':'
    static String levels(Map<Integer, Integer> box, int from, int to, int divisor) throws IOException {
        StringBuilder s = new StringBuilder();
        int n = 0;
        for (int d : DEN) if (d >= from && d <= to) { s.append(String.format("%04d%04d:", d / divisor, box.getOrDefault(d, 0))); n++; }
        log("levels " + (from < 500 ? "coins" : box == stacker ? "stacker" : "notes"));
        return String.format("%02d0000", n) + s;
    }
}
