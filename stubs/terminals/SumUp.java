/*
 * Stand-in for the SumUp API calls that it.brasabex.eletronicpayment.sumup.controllers.SumupController makes for
 * the SumUp Solo readers (the app's SumUp payments): plain HTTP on this machine instead of the SumUp cloud.
 *   GET    {base}merchants/{code}/readers            -> 200 {"items":[{"id","name","status"}]}
 *   POST   {base}merchants/{code}/readers            -> 201 the new reader ({"pairing_code","name"} in the body)
 *   DELETE {base}merchants/{code}/readers/{id}       -> 200 {} (404 for an unknown reader)
 *   POST   {base}terminals/{id}/checkout             -> 201 (client_transaction_id, total_amount.value in cents);
 *                                                       404 {"errors":{...}} for an unknown reader
 *   GET    {base}me/transactions?client_transaction_id=x -> 200 {"status",...} (404 for an unknown one)
 * Readers and transactions are kept in memory. A checkout's transaction is SUCCESSFUL at once, except for the
 * refused amount given on the command line, which is FAILED. The API as the app uses it has no closure.
 * Not the SumUp service: no card is read and nothing is charged.
 *
 * Start: java stubs/terminals/SumUp.java [port] [outfile] [refused amount]   (default 9020, on 127.0.0.1,
 * target/terminals/sumup.log), then run the app with -Dmobipos.sumup_endpoint=http://127.0.0.1:9020/v0.1/
 * (SumupController.BASE_URL). Each call is printed and appended to the out file, one line each.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SumUp {
    static File outFile;
    static long refused = -1;
    static int readerCount;
    static final Map<String, String[]> readers = new LinkedHashMap<>();      // id -> merchant, name
    static final Map<String, String[]> transactions = new LinkedHashMap<>(); // client id -> status, cents, reader
    static final Pattern READERS = Pattern.compile(".*/merchants/([^/]+)/readers(?:/([^/]+))?");
    static final Pattern CHECKOUT = Pattern.compile(".*/terminals/([^/]+)/checkout");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9020;
        outFile = new File(args.length > 1 ? args[1] : "target/terminals/sumup.log");
        if (args.length > 2) refused = new BigDecimal(args[2].replace(',', '.')).movePointRight(2).longValueExact();
        if (outFile.getParentFile() != null) outFile.getParentFile().mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String[] reply = answer(exchange, body);
            byte[] bytes = reply[1].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("SumUp API stand-in on http://127.0.0.1:" + port + "/v0.1/, log " + outFile);
    }

    /** The HTTP code and JSON body of the reply. */
    static synchronized String[] answer(HttpExchange exchange, String body) throws java.io.IOException {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        Matcher m = READERS.matcher(path);
        if (m.matches() && m.group(2) == null && method.equals("GET")) {
            StringBuilder items = new StringBuilder();
            readers.forEach((id, r) -> {
                if (r[0].equals(m.group(1))) items.append(items.length() > 0 ? "," : "").append(reader(id));
            });
            log("READERS merchant " + m.group(1));
            return new String[]{"200", "{\"items\":[" + items + "]}"};
        }
        if (m.matches() && m.group(2) == null && method.equals("POST")) {
            if (field(body, "pairing_code") == null) return error("422", "pairing_code missing");
            String id = "rdr_" + (++readerCount);
            readers.put(id, new String[]{m.group(1), field(body, "name") == null ? "" : field(body, "name")});
            log("PAIR " + id + " name " + field(body, "name") + " code " + field(body, "pairing_code"));
            return new String[]{"201", reader(id)};
        }
        if (m.matches() && m.group(2) != null && method.equals("DELETE")) {
            log("UNPAIR " + m.group(2));
            return readers.remove(m.group(2)) != null ? new String[]{"200", "{}"} : error("404", "reader not found");
        }
        Matcher c = CHECKOUT.matcher(path);
        if (c.matches() && method.equals("POST")) {
            String client = field(body, "client_transaction_id"), value = field(body, "value");
            if (!readers.containsKey(c.group(1))) return error("404", "reader not found");
            if (client == null || value == null) return error("422", "client_transaction_id and total_amount needed");
            long cents = Long.parseLong(value);
            String status = cents == refused ? "FAILED" : "SUCCESSFUL";
            transactions.put(client, new String[]{status, String.valueOf(cents), c.group(1)});
            log("CHECKOUT " + euro(cents) + " " + field(body, "currency") + " reader " + c.group(1) + " client " + client + " " + status);
            return new String[]{"201", "{\"client_transaction_id\":\"" + client + "\"}"};
        }
        if (path.endsWith("/me/transactions") && method.equals("GET")) {
            String query = exchange.getRequestURI().getRawQuery(), client = null;
            for (String p : query == null ? new String[0] : query.split("&")) {
                if (p.startsWith("client_transaction_id=")) client = URLDecoder.decode(p.substring(22), StandardCharsets.UTF_8);
            }
            String[] t = transactions.get(client);
            if (t == null) return error("404", "transaction not found");
            return new String[]{"200", "{\"client_transaction_id\":\"" + client + "\",\"status\":\"" + t[0]
                    + "\",\"amount\":" + euro(Long.parseLong(t[1])) + ",\"currency\":\"EUR\"}"};
        }
        log("UNKNOWN " + method + " " + path);
        return error("404", "unknown call");
    }

    static String reader(String id) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + readers.get(id)[1] + "\",\"status\":\"paired\"}";
    }

    static String[] error(String code, String detail) {
        return new String[]{code, "{\"errors\":{\"detail\":\"" + detail + "\"}}"};
    }

    /** The value of a string or number field of the JSON request, null when absent. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-0-9.eE]+))").matcher(json);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    static String euro(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    static void log(String line) throws java.io.IOException {
        System.out.println(line);
        try (FileWriter w = new FileWriter(outFile, true)) {
            w.write(LocalDateTime.now() + " " + line + System.lineSeparator());
        }
    }
}
