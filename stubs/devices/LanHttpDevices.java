/*
 * Stand-in for the three HTTP peripherals of the LAN, on one port (their paths differ):
 *  - kitchen monitors (KitchenMonitorsController): GET /KitchenMonitorAPI/api/Auth/New gives a session token (a JSON
 *    string); POST .../Comanda/AddUpdate, UpdateRow, Annulla and SetTurno with that token are answered 200
 *    {"result":true}, a POST with a token it did not give 401;
 *  - the queue display, eliminacode (EliminaCodeController): /EliminaCodeAPI/api/Code/{op}/{token}[/{queue}[/{n}]],
 *    queues kept in memory by id (total: last number given out, current: number called, remaining): GetNextList gives
 *    each listed queue its next number, GetCode lists the queues, SetNext/SetPrev move the called number, Jump sets
 *    it, Clear/ClearAll reset, Recall calls again; a token that is not base64 of "mmssyyyyddMMHH" gets 401, an
 *    operation the app does not use 404;
 *  - the Axis people counter (ContaPersoneController): GET /local/people-counter/.api?export-json&date=yyyyMMdd&res=1h
 *    gives {"counter":{"serial":..},"data":{"yyyyMMddHHmm":[in,out],...}} for the hours of that day with passages.
 *    Passages are typed on stdin, one a line: "in [n]" or "out [n]" (counted at the current hour).
 * It is none of these devices: it prints each order, cancellation, turn call, queue move and count to stdout and to the
 * out file.
 *
 * Start: java stubs/devices/LanHttpDevices.java [port] [outfile] [--serial=000000000001]
 * (default port 9082, on 127.0.0.1; in the till's settings: kitchen monitor and eliminacode ip 127.0.0.1 and port
 * 9082, people counter ip 127.0.0.1:9082)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class LanHttpDevices {
    private static PrintWriter outFile;
    private static String serial = "000000000001";

    private static final Set<String> kitchenTokens = new HashSet<>();
    /** Queue id -> {total, current}. */
    private static final Map<Long, long[]> queues = new TreeMap<>();
    /** yyyyMMddHH00 -> {in, out}. */
    private static final Map<String, int[]> passages = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        int port = 9082;
        List<String> plain = new ArrayList<>();
        for (String a : args) {
            if (a.startsWith("--serial=")) serial = a.substring(9);
            else plain.add(a);
        }
        if (plain.size() > 0) port = Integer.parseInt(plain.get(0));
        if (plain.size() > 1) outFile = new PrintWriter(new FileWriter(plain.get(1), true), true);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/KitchenMonitorAPI/api/", LanHttpDevices::kitchen);
        server.createContext("/EliminaCodeAPI/api/Code/", LanHttpDevices::eliminaCode);
        server.createContext("/local/people-counter/.api", LanHttpDevices::peopleCounter);
        server.start();
        out("kitchen monitor, eliminacode and people counter stand-in on 127.0.0.1:" + port + " (type \"in [n]\" or \"out [n]\" for passages)");
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = stdin.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            if (!w[0].equals("in") && !w[0].equals("out")) continue;
            int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
            synchronized (LanHttpDevices.class) {
                int[] c = passages.computeIfAbsent(new SimpleDateFormat("yyyyMMddHH").format(new Date()) + "00", k -> new int[2]);
                c[w[0].equals("in") ? 0 : 1] += n;
                out("people counter: " + w[0] + " " + n + " (this hour " + c[0] + " in, " + c[1] + " out)");
            }
        }
    }

    private static synchronized void out(String line) {
        System.out.println(line);
        if (outFile != null) outFile.println(line);
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Object body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (text.isBlank()) return null;
        try {
            return new Json(text).value();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /* ------------------------------------------------------------------ kitchen monitor */

    private static void kitchen(HttpExchange exchange) throws IOException {
        String op = exchange.getRequestURI().getPath().substring("/KitchenMonitorAPI/api/".length());
        Object body = body(exchange);
        synchronized (LanHttpDevices.class) {
            if (op.equals("Auth/New") && exchange.getRequestMethod().equals("GET")) {
                String token = UUID.randomUUID().toString();
                kitchenTokens.add(token);
                reply(exchange, 200, "\"" + token + "\"");
                return;
            }
            if (!op.startsWith("Comanda/") || !exchange.getRequestMethod().equals("POST")) {
                out("kitchen monitor: refused " + exchange.getRequestMethod() + " " + op);
                reply(exchange, 404, "{\"result\":false}");
                return;
            }
            Map<?, ?> json = body instanceof Map ? (Map<?, ?>) body : Map.of();
            if (!kitchenTokens.contains(String.valueOf(json.get("sessionToken")))) {
                out("kitchen monitor: refused " + op + " (no session)");
                reply(exchange, 401, "{\"result\":false}");
                return;
            }
            String where = text(json.get("destinazione")) + " room " + text(json.get("sala")) + " bill " + text(json.get("conto"));
            switch (op) {
                case "Comanda/AddUpdate":
                    out("kitchen monitor: ORDER " + text(json.get("numero")) + " " + where + " by " + text(json.get("nominativo"))
                            + (json.get("coperti") != null ? ", covers " + text(json.get("coperti")) : ""));
                    break;
                case "Comanda/Annulla":
                    out("kitchen monitor: CANCEL " + where);
                    break;
                case "Comanda/SetTurno":
                    out("kitchen monitor: CALL TURN " + text(json.get("turno")) + " " + where);
                    break;
                case "Comanda/UpdateRow":
                    out("kitchen monitor: CHANGE");
                    break;
                default:
                    out("kitchen monitor: refused " + op);
                    reply(exchange, 404, "{\"result\":false}");
                    return;
            }
            if (json.get("dettaglio") instanceof List)
                for (Object row : (List<?>) json.get("dettaglio")) {
                    Map<?, ?> r = (Map<?, ?>) row;
                    out("  " + text(r.get("qta")) + " x " + text(r.get("descrizione")) + (r.get("turno") != null ? "  (turn " + text(r.get("turno")) + ")" : "")
                            + (r.get("numeroCoda") != null ? "  queue " + text(r.get("idCoda")) + " n. " + text(r.get("numeroCoda")) : ""));
                }
            if (json.get("id") != null) out("  row " + text(json.get("id")) + " qty " + text(json.get("qta")));
            reply(exchange, 200, "{\"result\":true}");
        }
    }

    private static String text(Object o) {
        return o == null ? "" : o instanceof Double && (Double) o == Math.rint((Double) o) ? String.valueOf(((Double) o).longValue()) : String.valueOf(o);
    }

    /* ------------------------------------------------------------------ eliminacode */

    private static void eliminaCode(HttpExchange exchange) throws IOException {
        String[] p = exchange.getRequestURI().getPath().substring("/EliminaCodeAPI/api/Code/".length()).split("/");
        Object body = body(exchange);
        synchronized (LanHttpDevices.class) {
            String op = p[0];
            if (p.length < 2 || !validToken(p[1])) {
                out("eliminacode: refused " + op + " (token)");
                reply(exchange, 401, "{}");
                return;
            }
            long id = p.length > 2 ? Long.parseLong(p[2]) : 0;
            long[] q;
            switch (op) {
                case "GetNextList": {
                    StringBuilder sb = new StringBuilder();
                    Object list = body instanceof Map ? ((Map<?, ?>) body).get("code") : null;
                    if (list instanceof List)
                        for (Object o : (List<?>) list) {
                            long qid = ((Double) ((Map<?, ?>) o).get("id")).longValue();
                            q = queue(qid);
                            q[0]++;
                            out("eliminacode: queue " + qid + " gives number " + q[0]);
                            sb.append(sb.length() == 0 ? "" : ",").append(code(qid, q));
                        }
                    reply(exchange, 200, "{\"code\":[" + sb + "]}");
                    return;
                }
                case "GetCode": {
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<Long, long[]> e : queues.entrySet())
                        sb.append(sb.length() == 0 ? "" : ",").append(code(e.getKey(), e.getValue()));
                    reply(exchange, 200, "{\"code\":[" + sb + "]}");
                    return;
                }
                case "SetNext":
                case "SetPrev":
                    q = queue(id);
                    q[1] = op.equals("SetNext") ? q[1] + 1 : Math.max(0, q[1] - 1);
                    out("eliminacode: queue " + id + " calls number " + q[1]);
                    reply(exchange, 200, "{\"current\":" + q[1] + ",\"remaining\":" + Math.max(0, q[0] - q[1]) + "}");
                    return;
                case "Jump":
                    q = queue(id);
                    q[1] = Long.parseLong(p[3]);
                    out("eliminacode: queue " + id + " calls number " + q[1]);
                    reply(exchange, 200, code(id, q));
                    return;
                case "Recall": {
                    Map<?, ?> json = body instanceof Map ? (Map<?, ?>) body : Map.of();
                    out("eliminacode: queue " + text(json.get("id")) + " " + text(json.get("name")) + " calls number " + text(json.get("current")) + " again");
                    reply(exchange, 200, "{}");
                    return;
                }
                case "Clear":
                    queue(id)[0] = queue(id)[1] = 0;
                    out("eliminacode: queue " + id + " cleared");
                    reply(exchange, 200, "{}");
                    return;
                case "ClearAll":
                    queues.clear();
                    out("eliminacode: all queues cleared");
                    reply(exchange, 200, "{}");
                    return;
                default:
                    out("eliminacode: refused " + op);
                    reply(exchange, 404, "{}");
            }
        }
    }

    private static long[] queue(long id) {
        return queues.computeIfAbsent(id, k -> new long[2]);
    }

    private static String code(long id, long[] q) {
        return "{\"id\":" + id + ",\"total\":" + q[0] + ",\"current\":" + q[1] + ",\"remaining\":" + Math.max(0, q[0] - q[1]) + "}";
    }

    private static boolean validToken(String token) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("mmssyyyyddMMHH");
            f.setLenient(false);
            f.parse(new String(Base64.getDecoder().decode(token), StandardCharsets.ISO_8859_1));
            return true;
        } catch (IllegalArgumentException | ParseException e) {
            return false;
        }
    }

    /* ------------------------------------------------------------------ people counter */

    private static void peopleCounter(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
        String date = null;
        for (String part : query.split("&"))
            if (part.startsWith("date=")) date = part.substring(5);
        if (!query.contains("export-json") || date == null || !date.matches("\\d{8}")) {
            out("people counter: refused ?" + query);
            reply(exchange, 400, "{}");
            return;
        }
        StringBuilder data = new StringBuilder();
        synchronized (LanHttpDevices.class) {
            for (Map.Entry<String, int[]> e : passages.entrySet())
                if (e.getKey().startsWith(date))
                    data.append(data.length() == 0 ? "" : ",").append('"').append(e.getKey()).append("\":[")
                            .append(e.getValue()[0]).append(',').append(e.getValue()[1]).append(']');
        }
        out("people counter: counts of " + date + " read");
        reply(exchange, 200, "{\"counter\":{\"serial\":\"" + serial + "\"},\"data\":{" + data + "}}");
    }

    /* ------------------------------------------------------------------ JSON */

    /** A small JSON reader: objects become maps, arrays lists, numbers doubles. */
    private static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    skip();
                    String key = string();
                    skip();
                    i++; // ':'
                    map.put(key, value());
                    skip();
                    if (s.charAt(i++) == '}') return map;
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    skip();
                    if (s.charAt(i++) == ']') return list;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            return Double.parseDouble(s.substring(start, i));
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            i++;
            while (s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else sb.append(c);
            }
            i++;
            return sb.toString();
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
