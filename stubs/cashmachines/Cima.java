/*
 * Plain stand-in for a Cima Inlane cash machine (library it.brasabex.cimalibrary): HTTPS REST under /api/v1 with
 * a Bearer token from POST /api/v1/Auth/login {appId, username}; a call without a token gets 401 {genericError}.
 * The certificate is self-signed, made with keytool at start. It keeps counts per stock: 0 coin hopper (recycle),
 * 1 note cassette (recycle, 5..50), 2 note bag (cash in). Payment/start {currency, amount}: each Payment/status poll
 * lets a simulated customer insert the smallest piece that covers what is still due (status running), then gives
 * the change from the hopper and cassette (status completed, depositTotal, dispenseTotal); Payment/end
 * {rollback: true} gives the inserted money back, {rollback: false} ends with what was inserted.
 * WithDrawal/startByCurrencyAmount {amount} or startByDenomination [{denomination, quantity}] then status;
 * Refill/start, status (one 10.00 note a poll into the cassette), end; Transfer/start {sources, destinationIndex};
 * Reset, BagCollection (empties the bag), CassetteCollection (empties the cassette; releaseCassette) start and
 * status; Content, Content/alerts, DeviceInfo, DeviceInfo/configuration and Status answer from the counts.
 *
 * Start: java stubs/cashmachines/Cima.java [port] [outfile]   (default 8444; set the machine's ip to 127.0.0.1:port)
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

public class Cima {
    static final int[] COINS = {200, 100, 50, 20, 10, 5, 2, 1}, NOTES = {5000, 2000, 1000, 500}, BAG = {50000, 20000, 10000, 5000, 2000, 1000, 500};
    static final List<Map<Integer, Integer>> stocks = List.of(new TreeMap<>(Collections.reverseOrder()), new TreeMap<>(Collections.reverseOrder()), new TreeMap<>(Collections.reverseOrder()));
    static final Map<Integer, Integer> deposit = new TreeMap<>(), dispense = new TreeMap<>();
    static String outFile, op = "", state = "idle";
    static long due, inserted, seq;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8444;
        outFile = args.length > 1 ? args[1] : null;
        for (int c : COINS) stocks.get(0).put(c, 20);
        for (int n : NOTES) stocks.get(1).put(n, 10);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
        server.createContext("/api/v1/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath().substring(7), auth = exchange.getRequestHeaders().getFirst("Authorization");
            String[] reply;
            synchronized (Cima.class) {
                log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
                if (!path.equals("/Auth/login") && (auth == null || !auth.startsWith("Bearer ") || auth.length() < 8))
                    reply = new String[]{"401", "{\"genericError\":\"loginFailed\",\"exception\":\"Unauthorized\",\"message\":\"login first\"}"};
                else reply = answer(path, body);
            }
            byte[] out = reply[1].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), out.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        });
        server.start();
        System.out.println("Cima stand-in on https://127.0.0.1:" + port + "/api/v1/");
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

    static String eur(long cents) { return String.format(Locale.ROOT, "%.2f", cents / 100.0); }

    static List<Long> numbers(String body, String name) {
        List<Long> all = new ArrayList<>();
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*([0-9.]+)").matcher(body);
        while (m.find()) all.add(Math.round(Double.parseDouble(m.group(1)) * (name.equals("quantity") || name.endsWith("Index") ? 1 : 100)));
        return all;
    }

    static String[] ok(String json) { return new String[]{"200", json}; }

    static String[] busy() { return new String[]{"409", "{\"genericError\":\"busy\",\"exception\":\"Operation running\",\"message\":\"" + op + "\"}"}; }

    static String[] start(String what) {
        if (state.equals("running")) return null;
        op = what; state = "running"; inserted = 0;
        deposit.clear(); dispense.clear();
        return ok("{\"transactionId\":" + (++seq) + "}");
    }

    static String[] answer(String path, String body) throws IOException {
        String[] started;
        switch (path) {
            case "/Auth/login": return ok("{\"token\":\"stand-in-" + (++seq) + "\"}");
            case "/operation/Payment/start":
                if ((started = start("payment")) == null) return busy();
                due = numbers(body, "amount").get(0);
                return started;
            case "/operation/Payment/status":
                if (op.equals("payment") && state.equals("running")) {
                    int piece = BAG[0];
                    for (int v : new int[]{1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000}) if (v >= due - inserted) { piece = v; break; }
                    stocks.get(piece < 500 ? 0 : piece <= 5000 ? 1 : 2).merge(piece, 1, Integer::sum);
                    deposit.merge(piece, 1, Integer::sum);
                    inserted += piece;
                    if (inserted >= due) finishPayment(inserted - due);
                }
                return ok(payment());
            case "/operation/Payment/end":
                if (op.equals("payment") && state.equals("running")) {
                    if (body.contains("true")) { finishPayment(inserted); deposit.clear(); }
                    else finishPayment(0);
                }
                return ok("{}");
            case "/operation/WithDrawal/startByCurrencyAmount":
                if ((started = start("withdrawal")) == null) return busy();
                give(numbers(body, "amount").get(0));
                return done(started);
            case "/operation/WithDrawal/startByDenomination": {
                if ((started = start("withdrawal")) == null) return busy();
                List<Long> values = numbers(body, "value"), pieces = numbers(body, "quantity");
                for (int i = 0; i < values.size(); i++)
                    for (int s = 0; s < 2; s++) {
                        int v = values.get(i).intValue(), take = (int) Math.min(pieces.get(i) - dispense.getOrDefault(v, 0), stocks.get(s).getOrDefault(v, 0));
                        if (take > 0) { stocks.get(s).merge(v, -take, Integer::sum); dispense.merge(v, take, Integer::sum); }
                    }
                return done(started);
            }
            case "/operation/WithDrawal/status":
                return ok("{\"depositCounting\":" + counting(dispense) + ",\"dispenseStatus\":\"dispenseDone\",\"status\":\"" + state + "\",\"errorDescription\":\"noError\"}");
            case "/operation/Refill/start": return (started = start("refill")) == null ? busy() : started;
            case "/operation/Refill/status":
                if (op.equals("refill") && state.equals("running")) { stocks.get(1).merge(1000, 1, Integer::sum); deposit.merge(1000, 1, Integer::sum); }
                return ok("{\"depositStatus\":\"" + (state.equals("running") ? "depositRunning" : "depositDone") + "\",\"counting\":" + counting(deposit) + ",\"status\":\"" + state + "\",\"errorDescription\":\"noError\"}");
            case "/operation/Refill/end":
                if (op.equals("refill")) { state = "completed"; log("refill " + counting(deposit)); }
                return ok("{}");
            case "/operation/Transfer/start": {
                if ((started = start("transfer")) == null) return busy();
                List<Long> from = numbers(body, "stockIndex"), pieces = numbers(body, "quantity"), to = numbers(body, "destinationIndex");
                for (int i = 0; i < from.size(); i++) {
                    Map<Integer, Integer> source = stocks.get(from.get(i).intValue());
                    long left = pieces.get(i);
                    for (Map.Entry<Integer, Integer> e : source.entrySet()) {
                        int take = (int) Math.min(left, e.getValue());
                        if (take == 0) continue;
                        e.setValue(e.getValue() - take);
                        left -= take;
                        stocks.get(to.get(0).intValue()).merge(e.getKey(), take, Integer::sum);
                        deposit.merge(e.getKey(), take, Integer::sum);
                    }
                }
                return done(started);
            }
            case "/operation/Transfer/status": return ok("{\"counting\":" + counting(deposit) + ",\"status\":\"" + state + "\",\"errorDescription\":\"noError\"}");
            case "/operation/Reset/start": state = "completed"; return ok("{}");
            case "/operation/Reset/status": return ok("{\"status\":\"completed\",\"errorDescription\":\"noError\"}");
            case "/operation/BagCollection/start":
                if ((started = start("bag")) == null) return busy();
                deposit.putAll(stocks.get(2)); stocks.get(2).clear();
                return done(started);
            case "/operation/BagCollection/status":
                return ok("{\"bagCollectionStatus\":\"completed\",\"bagCollectionCashContentList\":" + counting(deposit) + ",\"sealingDurationSeconds\":0,\"status\":\"" + state + "\",\"errorDescription\":\"noError\"}");
            case "/operation/CassetteCollection/start":
                if ((started = start("cassette")) == null) return busy();
                deposit.putAll(stocks.get(1)); stocks.get(1).replaceAll((k, v) -> 0);
                return done(started);
            case "/operation/CassetteCollection/status":
                return ok("{\"cassetteCollectionStatus\":\"completed\",\"cassetteCollectionCashContentList\":" + counting(deposit) + ",\"status\":\"" + state + "\",\"errorDescription\":\"noError\"}");
            case "/operation/CassetteCollection/releaseCassette": return ok("{}");
            case "/Content": {
                StringBuilder s = new StringBuilder("[");
                for (int i = 0; i < 3; i++) s.append(i > 0 ? "," : "").append("{\"stockIndex\":").append(i).append(",\"content\":").append(counting(stocks.get(i))).append('}');
                return ok("{\"isPartial\":false,\"deviceContent\":" + s + "]}");
            }
            case "/Content/alerts": return ok("[]");
            case "/DeviceInfo/configuration":
                return ok("[" + stock(0, "coin", "recycle", "hopper", COINS) + "," + stock(1, "banknote", "recycle", "cassette", NOTES) + "," + stock(2, "banknote", "cashIn", "bag", BAG) + "]");
            case "/DeviceInfo":
                return ok("{\"api\":{\"name\":\"stand-in\",\"version\":\"1\",\"manufacturer\":\"stand-in\"},\"device\":{\"model\":\"stand-in\",\"serialNumber\":\"0\",\"safeDoor\":\"single\","
                        + "\"banknotesModule\":{\"banknoteTemplate\":[\"EUR\"],\"model\":\"stand-in\",\"serialNumber\":\"0\",\"firmware\":\"1\",\"sensorFirmware\":\"1\",\"bag\":\"canvas\"},"
                        + "\"coinsModule\":{\"model\":\"stand-in\",\"serialNumber\":\"0\",\"firmware\":\"1\",\"sensorFirmware\":\"1\",\"bag\":\"box\"}}}");
            case "/Status": {
                String module = "{\"errorArea\":\"\",\"deviceErrorCode\":\"\",\"coverOpened\":false,\"cleaningNecessary\":false,\"inTrayStatus\":\"empty\",\"outTrayStatus\":\"empty\",\"status\":\"ok\"}";
                String busy = state.equals("running") ? "notExecutable" : "executable";
                return ok("{\"deviceStatus\":{\"globalStatus\":\"" + (state.equals("running") ? "busy" : "ok") + "\",\"errorCode\":0,\"blockingError\":false,\"inspectionRequired\":false,"
                        + "\"banknotesModuleStatus\":" + module + ",\"coinsModuleStatus\":" + module
                        + ",\"safeDoors\":[{\"doorType\":\"safe\",\"opened\":false,\"shutterOpened\":false,\"shaftOpened\":false}],\"stocksStatus\":["
                        + "{\"id\":0,\"status\":\"ok\",\"stockType\":\"hopper\",\"cashMediaType\":\"coin\"},{\"id\":1,\"status\":\"ok\",\"stockType\":\"cassette\",\"cashMediaType\":\"banknote\"},"
                        + "{\"id\":2,\"status\":\"ok\",\"stockType\":\"bag\",\"cashMediaType\":\"banknote\"}]},"
                        + "\"operationsAvailability\":{\"payment\":\"" + busy + "\",\"withdrawal\":\"" + busy + "\",\"refill\":\"" + busy + "\"},\"resolutionGifURL\":\"\"}");
            }
            default: return new String[]{"404", "{\"genericError\":\"notFound\",\"exception\":\"Not found\",\"message\":\"" + path + "\"}"};
        }
    }

    static String[] done(String[] started) throws IOException {
        state = "completed";
        log(op + " done: in " + counting(deposit) + " out " + counting(dispense));
        return started;
    }

    static void finishPayment(long change) throws IOException {
        give(change);
        state = "completed";
        log("payment " + eur(due) + ": inserted " + eur(inserted) + " change " + eur(change) + " given " + eur(total(dispense)));
    }

    // gives an amount from the cassette and hopper, largest piece first
    static void give(long amount) {
        long out = 0;
        for (int s = 1; s >= 0; s--)
            for (Map.Entry<Integer, Integer> e : stocks.get(s).entrySet())
                while (e.getValue() > 0 && out + e.getKey() <= amount) { e.setValue(e.getValue() - 1); dispense.merge(e.getKey(), 1, Integer::sum); out += e.getKey(); }
    }

    static long total(Map<Integer, Integer> counts) {
        long t = 0;
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) t += (long) e.getKey() * e.getValue();
        return t;
    }

    static String payment() {
        String phase = !state.equals("running") ? "dispenseDone" : "depositRunning";
        return "{\"paymentStatus\":\"" + phase + "\",\"missingAmount\":{\"currency\":\"EUR\",\"amount\":" + eur(Math.max(0, due - inserted)) + "},\"status\":\"" + state
                + "\",\"errorDescription\":\"noError\",\"depositCounting\":" + counting(deposit) + ",\"dispenseCounting\":" + counting(dispense)
                + ",\"depositTotal\":" + (deposit.isEmpty() ? "[]" : "[{\"currency\":\"EUR\",\"amount\":" + eur(total(deposit)) + "}]")
                + ",\"dispenseTotal\":[{\"currency\":\"EUR\",\"amount\":" + eur(total(dispense)) + "}]}";
    }

    static String counting(Map<Integer, Integer> counts) {
        StringBuilder s = new StringBuilder("[");
        for (Map.Entry<Integer, Integer> e : counts.entrySet())
            s.append(s.length() > 1 ? "," : "").append("{\"denomination\":{\"value\":").append(eur(e.getKey())).append(",\"currency\":\"EUR\"},\"quantity\":").append(e.getValue()).append('}');
        return s + "]";
    }

    static String stock(int index, String media, String mode, String type, int[] values) {
        StringBuilder s = new StringBuilder();
        for (int v : values) s.append(s.length() > 0 ? "," : "").append("{\"value\":").append(eur(v)).append(",\"currency\":\"EUR\"}");
        return "{\"index\":" + index + ",\"cashMediaType\":\"" + media + "\",\"workmode\":\"" + mode + "\",\"stockType\":\"" + type + "\",\"acceptedDenominations\":[" + s + "]}";
    }
}
