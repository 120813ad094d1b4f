/*
 * Plain stand-in for a PagAmico cash machine, cash side (library it.brasabex.pagaamicolibrary), raw TCP: ASCII
 * commands in, one JSON object per reply. It keeps counts per denomination: coins 0.01..2.00 (dispensable), six
 * note cassettes 5..200 (dispensable) and the note box (BTA). IN<cents 6>: acknowledges, then a simulated
 * customer inserts the smallest piece that covers what is still due, one a second, each reported by a "p"
 * frame; the final IN frame carries collectedAmount, the change given (amountPaid) and not given (amountUnpaid).
 * AN cancels it (the inserted money is given back). PA<cents 10><code> gives an amount (E301 when it holds
 * less), P2/M2<6 x 3 digits per cassette><code> give or move notes to the box, PM<6 x 3 digits, 0.05..2.00>
 * gives coins, BT empties the box, ST answers the counts; AF, AZ2, FR, CL are acknowledged; RI, PP, PZ, RM, RB,
 * R2, R3 get no reply (the library reads none). The POS commands (PO, PLF, PR, PS) are left out.
 *
 * Start: java stubs/cashmachines/PagAmico.java [port] [outfile]   (default 9100, the library's default)
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class PagAmico {
    static final int[] COINS = {1, 2, 5, 10, 20, 50, 100, 200}, NOTES = {500, 1000, 2000, 5000, 10000, 20000};
    static final int[] coins = new int[8], cassettes = new int[6], box = new int[6];
    static String outFile;
    static volatile boolean paying, cancelled;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        outFile = args.length > 1 ? args[1] : null;
        Arrays.fill(coins, 20);
        Arrays.fill(cassettes, 10);
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        System.out.println("PagAmico stand-in on 127.0.0.1:" + port);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> {
                try (socket) {
                    byte[] buffer = new byte[256];
                    for (int n; (n = socket.getInputStream().read(buffer)) > 0; )
                        command(new String(buffer, 0, n, StandardCharsets.UTF_8).trim(), socket.getOutputStream());
                } catch (Exception e) {
                    System.out.println("connection: " + e);
                }
            }).start();
        }
    }

    static synchronized void log(String line) throws IOException {
        System.out.println(line);
        if (outFile != null) try (FileWriter w = new FileWriter(outFile, true)) { w.write(new Date() + " " + line + "\n"); }
    }

    static void send(OutputStream out, String json) throws IOException {
        synchronized (out) { out.write(json.getBytes(StandardCharsets.UTF_8)); out.flush(); }
    }

    static String reply(String response, String error, String more) {
        return "{\"response\":\"" + response + "\",\"errorCode\":\"" + error + "\",\"errorList\":\"0000\"" + more + "}";
    }

    static String eur(long cents) { return String.format(Locale.ROOT, "%.2f", cents / 100.0); }

    static String amounts(String first, long amount, long paid, long unpaid) {
        return ",\"" + first + "\":" + eur(amount) + ",\"amountPaid\":" + eur(paid) + ",\"amountUnpaid\":" + eur(unpaid);
    }

    static void command(String cmd, OutputStream out) throws Exception {
        String code = cmd.length() < 2 ? cmd : cmd.startsWith("AZ2") ? "AZ2" : cmd.substring(0, 2);
        log("received " + cmd);
        switch (code) {
            case "IN":
                long due = Long.parseLong(cmd.substring(2, 8));
                if (paying) { send(out, reply("IN", "E100", ",\"amountRequested\":0,\"collectedAmount\":0,\"amountPaid\":0,\"amountUnpaid\":0")); return; }
                paying = true;
                cancelled = false;
                send(out, reply("IN", "OK", ",\"amountRequested\":" + eur(due) + ",\"collectedAmount\":0,\"amountPaid\":0,\"amountUnpaid\":0"));
                new Thread(() -> { try { pay(due, out); } catch (Exception e) { System.out.println("payment: " + e); } }).start();
                break;
            case "AN":
                cancelled = true;
                if (!paying) send(out, reply("AN", "OK", ""));
                break;
            case "PA": {
                long amount = Long.parseLong(cmd.substring(2, 12));
                synchronized (PagAmico.class) {
                    if (total() < amount) { log("withdrawal " + eur(amount) + " refused"); send(out, reply("PA", "E301", amounts("amountToCollect", amount, 0, amount))); return; }
                    long given = give(amount);
                    log("withdrawal " + eur(amount) + " given " + eur(given));
                    send(out, reply("PA", "OK", amounts("amountToCollect", amount, given, amount - given)));
                }
                break;
            }
            case "P2": case "M2": case "PM": {
                boolean notes = !code.equals("PM");
                long asked = 0, given = 0;
                synchronized (PagAmico.class) {
                    for (int i = 0; i < 6; i++) {
                        int pieces = Integer.parseInt(cmd.substring(2 + 3 * i, 5 + 3 * i));
                        int[] from = notes ? cassettes : coins;
                        int slot = notes ? i : i + 2, value = notes ? NOTES[i] : COINS[i + 2], take = Math.min(pieces, from[slot]);
                        from[slot] -= take;
                        if (code.equals("M2")) box[i] += take;
                        asked += (long) pieces * value;
                        given += (long) take * value;
                    }
                }
                log((code.equals("M2") ? "moved to the box " : "given ") + eur(given) + " of " + eur(asked));
                String result = reply(code, "OK", amounts("amountToCollect", asked, given, asked - given));
                if (code.equals("M2")) { send(out, reply("M2", "OK", amounts("amountToCollect", asked, 0, 0))); Thread.sleep(1500); }
                send(out, result);
                break;
            }
            case "BT":
                synchronized (PagAmico.class) { Arrays.fill(box, 0); }
                send(out, reply("BT", "OK", ""));
                break;
            case "ST":
                send(out, situation());
                break;
            case "AF": case "AZ2": case "CL":
                send(out, reply(code, "OK", ""));
                break;
            case "FR": case "CM":
                send(out, reply(code, "OK", ",\"collectedAmount\":0"));
                break;
            default: // RI, PP, PZ, RM, RB, R2, R3: the library reads no reply
                log("no reply for " + code);
        }
    }

    // the simulated customer inserts a piece a second until the amount is covered, or until AN
    static void pay(long due, OutputStream out) throws Exception {
        long inserted = 0;
        try {
            while (inserted < due && !cancelled) {
                Thread.sleep(1500);
                if (cancelled) break;
                long rest = due - inserted;
                int piece = NOTES[5];
                for (int v : NOTES) if (v >= rest) { piece = v; break; }
                for (int i = COINS.length - 1; i >= 0; i--) if (COINS[i] >= rest) piece = COINS[i];
                synchronized (PagAmico.class) {
                    if (piece >= 500) cassettes[Arrays.binarySearch(NOTES, piece)]++;
                    else coins[Arrays.binarySearch(COINS, piece)]++;
                }
                inserted += piece;
                send(out, reply("p", "OK", ",\"amountRequested\":" + eur(due) + ",\"collectedAmount\":" + eur(inserted) + ",\"amountPaid\":0,\"amountUnpaid\":0"));
            }
            Thread.sleep(500);
            synchronized (PagAmico.class) {
                if (cancelled) {
                    long back = give(inserted);
                    log("payment " + eur(due) + " cancelled, given back " + eur(back) + " of " + eur(inserted));
                    send(out, reply("AN", "OK", amounts("collectedAmount", 0, back, inserted - back)));
                    return;
                }
                long change = give(inserted - due);
                log("payment " + eur(due) + ": inserted " + eur(inserted) + " change " + eur(change) + " not given " + eur(inserted - due - change));
                send(out, reply("IN", "OK", ",\"amountRequested\":" + eur(due) + amounts("collectedAmount", inserted, change, inserted - due - change)));
            }
        } finally {
            paying = false;
        }
    }

    static long total() {
        long t = 0;
        for (int i = 0; i < 8; i++) t += (long) coins[i] * COINS[i];
        for (int i = 0; i < 6; i++) t += (long) cassettes[i] * NOTES[i];
        return t;
    }

    // gives an amount from the cassettes and coins, largest first; returns what was given
    static long give(long amount) {
        long given = 0;
        for (int i = 5; i >= 0; i--) while (cassettes[i] > 0 && given + NOTES[i] <= amount) { cassettes[i]--; given += NOTES[i]; }
        for (int i = 7; i >= 0; i--) while (coins[i] > 0 && given + COINS[i] <= amount) { coins[i]--; given += COINS[i]; }
        return given;
    }

    // coins: index = position 1..8; bankNotes_BTA: index 2..7 = 5..200; bankNotes: [value in units, count] per cassette
    static synchronized String situation() {
        StringBuilder c = new StringBuilder("[0"), b = new StringBuilder("[0,0"), n = new StringBuilder("[");
        for (int v : coins) c.append(',').append(v);
        for (int v : box) b.append(',').append(v);
        for (int i = 0; i < 6; i++) n.append(i > 0 ? "," : "").append('[').append(NOTES[i] / 100).append(',').append(cassettes[i]).append(']');
        return reply("ST", "OK", ",\"coins\":" + c + "],\"bankNotes_BTA\":" + b + "],\"coinsInStock\":[0,0,0,0,0,0,0,0,0],\"bankNotes\":" + n + "]");
    }
}
