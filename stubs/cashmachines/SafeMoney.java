/*
 * Plain stand-in for a Ditron SafeMoney cash machine (library it.brasabex.ditronsafemoney): HTTP JSON with Basic
 * auth (any user/pin; none gives 401). It keeps counts per denomination. Payment: POST /pay
 * {toBePaid} gives a token (CREATED), POST /beginPayment starts the insertion (CASH_IN); each GET /pay poll lets a
 * simulated customer insert the smallest piece that covers what is still due; once covered (or after PUT /pay
 * {status: COMMIT}) one poll answers CASH_OUT and the next COMPLETED with paid, toDispense (change) and dispensed
 * (change given from the recycler). DELETE /pay aborts (ABORTED; the inserted money goes back). POST /loadCash,
 * GET /loadLevel (one 10.00 note is loaded a poll), DELETE /loadCash (the loaded total); POST /fastwithdraw
 * {toBePaid} and POST /cashWithdrawLevel {cashList} give money; GET /inventory answers the counts;
 * GET /applicationStatus, PUT /reset, /reboot, /powerOff answer resCode 0. Replies carry resCode/resDescription.
 *
 * Start: java stubs/cashmachines/SafeMoney.java [port] [outfile]   (default 7409, the library's fixed port)
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;

public class SafeMoney {
    static final int[] DEN = {50000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5, 2, 1};
    static final Map<Integer, Integer> recycler = new TreeMap<>();
    static String outFile, token = "", status = "";
    static long due, paid, change, given, loaded, seq;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7409;
        outFile = args.length > 1 ? args[1] : null;
        for (int d : DEN) recycler.put(d, d <= 200 ? 20 : d <= 5000 ? 10 : 0);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String reply;
            int code = 200;
            synchronized (SafeMoney.class) {
                log(request + " " + body + (exchange.getRequestURI().getQuery() != null ? " ?" + exchange.getRequestURI().getQuery() : ""));
                if (auth == null || !auth.startsWith("Basic ")) { code = 401; reply = "{}"; }
                else reply = answer(request, body);
                if (reply == null) { code = 404; reply = "{}"; }
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        });
        server.start();
        System.out.println("SafeMoney stand-in on http://127.0.0.1:" + port);
    }

    static void log(String line) throws IOException {
        System.out.println(line);
        if (outFile != null) try (FileWriter w = new FileWriter(outFile, true)) { w.write(new Date() + " " + line + "\n"); }
    }

    static String eur(long cents) { return String.format(Locale.ROOT, "%.2f", cents / 100.0); }

    static long cents(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*([0-9.]+)").matcher(body);
        return m.find() ? Math.round(Double.parseDouble(m.group(1)) * 100) : 0;
    }

    static String ok(String more) { return "{\"resCode\":0,\"resDescription\":\"OK\"" + more + "}"; }

    static String payment() {
        return ok(",\"token\":\"" + token + "\",\"transactionStatus\":\"" + status + "\",\"transactionType\":\"PAYMENT\",\"description\":\"\""
                + ",\"paid\":" + eur(paid) + ",\"toDispense\":" + eur(change) + ",\"dispensed\":" + eur(given) + ",\"estimatedNotDispensed\":" + eur(change - given));
    }

    static String answer(String request, String body) throws IOException {
        switch (request) {
            case "POST /pay":
                if (status.equals("CASH_IN") || status.equals("CASH_OUT")) return "{\"resCode\":12,\"resDescription\":\"Device busy\"}";
                due = cents(body, "toBePaid"); paid = change = given = 0;
                token = "T" + (++seq); status = "CREATED";
                return payment();
            case "POST /beginPayment":
                if (!status.equals("CREATED")) return "{\"resCode\":13,\"resDescription\":\"No payment to begin\"}";
                status = "CASH_IN";
                return payment();
            case "GET /pay":
                if (status.equals("CASH_IN")) {
                    int piece = DEN[0];
                    for (int d : DEN) if (d >= due - paid) piece = d;
                    recycler.merge(piece, 1, Integer::sum);
                    paid += piece;
                    if (paid >= due) cashOut();
                } else if (status.equals("CASH_OUT")) {
                    status = "COMPLETED";
                    log("payment " + eur(due) + ": paid " + eur(paid) + " change " + eur(change) + " given " + eur(given));
                }
                return payment();
            case "PUT /pay":
                if (status.equals("CASH_IN") && body.contains("COMMIT")) cashOut();
                return payment();
            case "DELETE /pay":
                if (status.equals("CASH_IN") || status.equals("CREATED")) {
                    status = "ABORTED";
                    change = paid;
                    given = give(paid);
                    log("payment " + eur(due) + " aborted, given back " + eur(given) + " of " + eur(paid));
                } else if (status.equals("CASH_OUT")) status = "COMPLETED";
                return payment();
            case "POST /loadCash": loaded = 0; status = "LOAD"; return ok("");
            case "GET /loadLevel":
                if (status.equals("LOAD")) { recycler.merge(1000, 1, Integer::sum); loaded += 1000; }
                return ok(",\"total\":" + eur(loaded) + ",\"notes\":{\"total\":" + eur(loaded) + ",\"denominations\":[{\"denomination\":10,\"total\":" + eur(loaded) + ",\"route\":\"RECYCLE\"}]}");
            case "DELETE /loadCash":
                status = "";
                log("loaded " + eur(loaded));
                return ok(",\"total\":" + eur(loaded) + ",\"notes\":{\"total\":" + eur(loaded) + ",\"denominations\":[{\"denomination\":10,\"total\":" + eur(loaded) + ",\"route\":\"RECYCLE\"}]}");
            case "POST /fastwithdraw": {
                long amount = cents(body, "toBePaid"), out = give(amount);
                log("withdrawal " + eur(amount) + " given " + eur(out));
                return ok(",\"transactionStatus\":\"COMPLETED\",\"transactionType\":\"WITHDRAW\",\"toDispense\":" + eur(amount) + ",\"dispensed\":" + eur(out));
            }
            case "POST /cashWithdrawLevel": {
                StringBuilder list = new StringBuilder();
                Matcher m = Pattern.compile("\\{[^}]*\\}").matcher(body.substring(body.indexOf('[') + 1));
                while (m.find()) {
                    int d = (int) cents(m.group(), "denomination");
                    int take = (int) Math.min(cents(m.group(), "quantity") / 100, recycler.getOrDefault(d, 0));
                    recycler.merge(d, -take, Integer::sum);
                    list.append(list.length() > 0 ? "," : "").append("{\"denomination\":").append(eur(d)).append(",\"dispensed\":").append(take).append('}');
                }
                log("withdrawal by denomination " + list);
                return ok(",\"currency\":\"EUR\",\"withdrawals\":[" + list + "]");
            }
            case "GET /inventory": return inventory();
            case "GET /applicationStatus": return ok(",\"systemStatus\":\"" + (status.equals("CASH_IN") || status.equals("LOAD") ? "BUSY" : "IDLE") + "\"");
            case "PUT /reset": case "PUT /reboot": case "PUT /powerOff": return ok("");
            default: return null;
        }
    }

    static void cashOut() {
        status = "CASH_OUT";
        change = Math.max(0, paid - due);
        given = give(change);
    }

    // gives an amount from the recycler, largest first; returns what was given
    static long give(long amount) {
        long out = 0;
        for (int d : DEN)
            while (recycler.get(d) > 0 && out + d <= amount) { recycler.merge(d, -1, Integer::sum); out += d; }
        return out;
    }

    static String inventory() {
        StringBuilder coins = new StringBuilder(), notes = new StringBuilder();
        long tc = 0, tn = 0;
        for (int d : DEN) {
            long t = (long) d * recycler.get(d);
            StringBuilder s = d < 500 ? coins : notes;
            s.append(s.length() > 0 ? "," : "").append("{\"denomination\":").append(eur(d)).append(",\"total\":").append(eur(t)).append(",\"route\":\"RECYCLE\"}");
            if (d < 500) tc += t; else tn += t;
        }
        return ok(",\"total\":" + eur(tc + tn) + ",\"currency\":\"EUR\",\"coins\":{\"total\":" + eur(tc) + ",\"denominations\":[" + coins
                + "]},\"notes\":{\"total\":" + eur(tn) + ",\"denominations\":[" + notes + "]}");
    }
}
