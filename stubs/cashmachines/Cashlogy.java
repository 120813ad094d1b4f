/*
 * Plain stand-in for a Cashlogy POS 1500 cash machine (library it.brasabex.cashlogy), raw TCP, one command per
 * connection: "CHRG|{json}\n" charges json.amount, "CANC|{json}\n" cancels the running charge. It keeps counts
 * per denomination: a charge waits 3 s for a simulated customer, who inserts the smallest piece that covers
 * what is still due until the amount is covered; then it gives the change from what it holds and answers
 * "000|" + change + "|" + change not given (8 digits each, cents). A cancel during those 3 s answers "000|" and the charge ends with "001|"
 * (cancelled, nothing kept). A line it can't read gets "999|".
 *
 * Start: java stubs/cashmachines/Cashlogy.java [port] [outfile]   (default 8092)
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;

public class Cashlogy {
    static final int[] DEN = {50000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5, 2, 1};
    static final Map<Integer, Integer> held = new HashMap<>();
    static String outFile, pending;      // identifier of the running charge
    static boolean cancelled;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
        outFile = args.length > 1 ? args[1] : null;
        for (int d : DEN) held.put(d, d <= 200 ? 20 : d <= 5000 ? 10 : 0);
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        System.out.println("Cashlogy stand-in on 127.0.0.1:" + port);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> {
                try (socket) {
                    String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                    socket.getOutputStream().write(answer(line == null ? "" : line).getBytes(StandardCharsets.UTF_8));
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

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static String answer(String line) throws Exception {
        String amount = field(line, "amount"), id = field(line, "identifier");
        if (line.length() < 5 || amount == null) { log("unreadable: " + line); return "999|"; }
        long cents = Math.round(Double.parseDouble(amount) * 100);
        if (line.startsWith("CANC|")) {
            log("cancel " + id + " amount " + amount);
            synchronized (Cashlogy.class) { if (pending != null) cancelled = true; }
            return "000|";
        }
        if (!line.startsWith("CHRG|")) { log("unknown: " + line); return "999|"; }
        log("charge " + id + " amount " + amount + " operator " + field(line, "operator"));
        synchronized (Cashlogy.class) {
            if (pending != null) return "999|";
            pending = id;
            cancelled = false;
        }
        Thread.sleep(3000);
        synchronized (Cashlogy.class) {
            pending = null;
            if (cancelled) { log("charge " + id + " cancelled"); return "001|"; }
            long piece = 0;
            while (piece < cents) {
                int next = DEN[0];
                for (int d : DEN) if (d >= cents - piece) next = d;
                held.merge(next, 1, Integer::sum);
                piece += next;
            }
            long change = piece - cents, given = 0;
            for (int d : DEN)
                while (held.get(d) > 0 && given + d <= change) { held.merge(d, -1, Integer::sum); given += d; }
            log("charge " + id + " inserted " + piece + " change " + change + " not given " + (change - given) + " (cents)");
            return String.format("000|%08d|%08d", change, change - given);
        }
    }
}
