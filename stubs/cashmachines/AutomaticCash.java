/*
 * Plain stand-in for an AutomaticCash / VNE cash machine (library it.brasabex.automaticcash): HTTPS POST of JSON
 * {tipo, opName, ...} to /selfcashapi/, replies {tipo, req_status 1 (ACK) or 2 (NACK), id, mess, ...}. The
 * certificate is self-signed, made with keytool at start (the library accepts any certificate for its host). It keeps
 * counts per denomination: hopper coins, recycler cassettes (banconota_1..6) and the note stacker.
 * 1 payment {importo, cents} / 2 poll: a simulated customer inserts the smallest piece that covers what is still due,
 * one a poll (payment_status 2, status pending), then the change is given from the hopper and recycler
 * (payment_status 3, status completed, inserted, rest = change given); 3 cancel gives the inserted money back
 * (status returned, or deleted when nothing was inserted). 10 withdrawal {importo, taglio all/banconota_V/monete_V}
 * / 11 poll (withdraw_status 3, withdrawed). 30 refill / 33 poll (one 10.00 note a poll, refillOn 1) / 31 stop.
 * 20 status answers the counts. 50/51 empty coins/recycler into the cash box, 53 poll; 52 clears the stacker;
 * 40, 41, 55, 81, 90 are acknowledged, 82 answers version 1.
 *
 * Start: java stubs/cashmachines/AutomaticCash.java [port] [outfile]   (default 8443; set the machine's ip to 127.0.0.1:port)
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.regex.*;
import javax.net.ssl.*;

public class AutomaticCash {
    static final int[] COINS = {200, 100, 50, 20, 10, 5, 2, 1}, NOTES = {5000, 2000, 1000, 500, 1000, 500};
    static final Map<Integer, Integer> hopper = new HashMap<>(), stacker = new TreeMap<>();
    static final int[] cassette = {5, 10, 20, 20, 10, 10}; // pieces in banconota_1..6, of NOTES[i]
    static String outFile, op = "";
    static long amount, inserted, given, refill, seq;
    static boolean done = true;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        outFile = args.length > 1 ? args[1] : null;
        for (int c : COINS) hopper.put(c, 20);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
        server.createContext("/selfcashapi/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), reply;
            synchronized (AutomaticCash.class) { reply = answer(body); }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        });
        server.start();
        System.out.println("AutomaticCash stand-in on https://127.0.0.1:" + port + "/selfcashapi/");
    }

    // a self-signed certificate for 127.0.0.1, made with the JDK's keytool in a temporary key store
    static SSLContext selfSigned() throws Exception {
        Path store = Files.createTempFile("cashmachine", ".p12");
        Files.delete(store);
        store.toFile().deleteOnExit();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "EC", "-alias", "stand-in", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "3650", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "stand-in").inheritIO().start().waitFor();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) { keyStore.load(in, "stand-in".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "stand-in".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void log(String line) throws IOException {
        System.out.println(line);
        if (outFile != null) try (FileWriter w = new FileWriter(outFile, true)) { w.write(new Date() + " " + line + "\n"); }
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    static String ack(int tipo, String more) { return "{\"tipo\":" + tipo + ",\"req_status\":1,\"id\":\"" + seq + "\",\"mess\":\"\"" + more + "}"; }

    static String nack(int tipo, String mess) { return "{\"tipo\":" + tipo + ",\"req_status\":2,\"mess\":\"" + mess + "\"}"; }

    static String answer(String body) throws IOException {
        int tipo = Integer.parseInt(field(body, "tipo"));
        log("received " + body);
        switch (tipo) {
            case 1: case 10: case 30:
                if (!done) return nack(tipo, "operazione in corso");
                op = tipo == 1 ? "pay" : tipo == 10 ? "out" : "refill";
                amount = tipo == 30 ? 0 : Long.parseLong(field(body, "importo"));
                inserted = given = refill = 0;
                done = false;
                seq++;
                if (tipo == 10) {
                    String taglio = field(body, "taglio");
                    given = give(amount, taglio.equals("all") ? 0 : Integer.parseInt(taglio.replaceAll("\\D", "")));
                    done = true;
                    log("withdrawal " + amount + " (" + taglio + ") given " + given + " (cents)");
                }
                return ack(tipo, ",\"importo\":" + amount);
            case 2:
                if (op.equals("pay") && !done) {
                    long piece = 50000;
                    for (int v : new int[]{1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000}) if (v >= amount - inserted) { piece = v; break; }
                    if (piece < 500) hopper.merge((int) piece, 1, Integer::sum); else stacker.merge((int) piece, 1, Integer::sum);
                    inserted += piece;
                    if (inserted >= amount) {
                        given = give(inserted - amount, 0);
                        done = true;
                        log("payment " + amount + ": inserted " + inserted + " change " + given + " of " + (inserted - amount) + " (cents)");
                        return payment("completed");
                    }
                }
                return payment(done ? "completed" : "pending");
            case 3:
                if (op.equals("pay") && !done) {
                    given = give(inserted, 0);
                    done = true;
                    log("payment " + amount + " cancelled, given back " + given + " of " + inserted);
                    String status = inserted == 0 ? "deleted" : "returned";
                    inserted = 0;
                    op = status;
                }
                return ack(3, ",\"payment_status\":3");
            case 11:
                return ack(11, ",\"withdraw_status\":3,\"payment_details\":{\"amount\":" + amount + ",\"withdrawed\":" + given + ",\"status\":\"completed\"}");
            case 33:
                if (op.equals("refill") && !done) { cassette[2]++; refill += 1000; }
                return ack(33, ",\"refillOn\":" + (done ? 0 : 1) + ",\"amountRefill\":" + refill);
            case 31:
                if (op.equals("refill")) { done = true; log("refill " + refill + " (cents)"); }
                return ack(31, ",\"amountRefill\":" + refill);
            case 20: return ack(20, status());
            case 50: for (int c : COINS) hopper.put(c, 0); return ack(50, "");
            case 51: Arrays.fill(cassette, 0); return ack(51, "");
            case 53: return ack(53, ",\"empty_status\":0");
            case 52: stacker.clear(); return ack(52, "");
            case 82: return ack(82, ",\"version\":1");
            case 40: case 41: case 55: case 81: case 90: return ack(tipo, "");
            default: return nack(tipo, "comando sconosciuto");
        }
    }

    static String payment(String status) {
        if (op.equals("returned") || op.equals("deleted")) status = op;
        return ack(2, ",\"payment_status\":" + (status.equals("pending") ? 2 : 3) + ",\"payment_details\":{\"amount\":" + amount
                + ",\"inserted\":" + inserted + ",\"rest\":" + given + ",\"status\":\"" + status + "\"}");
    }

    // gives an amount, largest piece first, from the recycler and hopper (only pieces of value `only` when not 0)
    static long give(long want, int only) {
        long out = 0;
        for (int i = 0; i < NOTES.length; i++)
            while (cassette[i] > 0 && out + NOTES[i] <= want && (only == 0 || only == NOTES[i])) { cassette[i]--; out += NOTES[i]; }
        for (int c : COINS)
            while (hopper.get(c) > 0 && out + c <= want && (only == 0 || only == c)) { hopper.merge(c, -1, Integer::sum); out += c; }
        return out;
    }

    static String status() {
        StringBuilder h = new StringBuilder(), r = new StringBuilder(), s = new StringBuilder();
        long coins = 0, notes = 0, stacked = 0;
        for (int c : COINS) { h.append(",\"moneta_").append(c).append("\":").append(hopper.get(c)).append(",\"moneta_").append(c).append("_min_level\":5"); coins += (long) c * hopper.get(c); }
        for (int i = 0; i < NOTES.length; i++) { r.append(",\"banconota_").append(i + 1).append("\":{\"valore\":").append(NOTES[i]).append(",\"quantita\":").append(cassette[i]).append(",\"min_level\":0}"); notes += (long) NOTES[i] * cassette[i]; }
        for (Map.Entry<Integer, Integer> e : stacker.entrySet()) { s.append(s.length() > 0 ? "," : "").append('"').append(e.getKey()).append("\":").append(e.getValue()); stacked += (long) e.getKey() * e.getValue(); }
        return ",\"hopper\":{\"error\":0,\"mess\":\"\",\"totalInRecycle\":" + coins + h + "},\"recycler\":{\"error\":0,\"mess\":\"\",\"totalInRecycle\":" + notes
                + ",\"stacker\":" + stacked + ",\"detailNotesStacker\":{" + s + "}" + r + "}";
    }
}
