/*
 * Stand-in for a PayTef pinpad service, the one that it.brasabex.eletronicpayment.paytef (PayTefProtocol,
 * StartTefPaymentWorker) drives: plain HTTP at the till's PayTef address and port, three JSON POSTs.
 *   /pinpad/status      -> {"result":{"isBusy":false,"isOperational":true,"message":"..."}}
 *   /transaction/start  -> {"info":{"started":true,"sessionID":"n","message":""}} (requestedAmount in cents,
 *                          transactionReference; a new start replaces a payment left open)
 *   /transaction/poll   -> {"info":{"transactionStatus":"finished","requestedAmount":c},
 *                          "result":{"approved":b,"resultText":"Code = n - text","timestamp":{...}}}
 * A payment is approved (resultText "Code = 0 - APROBADA"), except the refused amount given on the command line,
 * which is finished and not approved ("Code = 1 - DENEGADA"; "Code = 2" would be the app's "cancelled"). A poll
 * with no payment open answers transactionStatus "none". The protocol as the app uses it has no closure.
 * Not a real pinpad: no card is read.
 *
 * Start: java stubs/terminals/PayTef.java [port] [outfile] [refused amount]   (default 8887, the app's
 * PayTefConfiguration.DEFAULT_PORT, on 127.0.0.1, target/terminals/paytef.log). Each operation is printed and
 * appended to the out file, one line each.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTef {
    static File outFile;
    static long refused = -1;
    static int sessions;
    static Long openAmount; // cents of the payment started and not yet polled to its end

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8887;
        outFile = new File(args.length > 1 ? args[1] : "target/terminals/paytef.log");
        if (args.length > 2) refused = new BigDecimal(args[2].replace(',', '.')).movePointRight(2).longValueExact();
        if (outFile.getParentFile() != null) outFile.getParentFile().mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply = answer(exchange.getRequestURI().getPath(), body);
            int code = reply != null ? 200 : 404;
            if (reply == null) reply = "{\"error\":{\"code\":\"404\",\"description\":\"unknown path\"}}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("PayTef pinpad stand-in on http://127.0.0.1:" + port + ", log " + outFile);
    }

    static synchronized String answer(String path, String body) throws java.io.IOException {
        switch (path) {
            case "/pinpad/status":
                log("STATUS ready");
                return "{\"result\":{\"isBusy\":false,\"isOperational\":true,\"message\":\"\"}}";
            case "/transaction/start": {
                String amount = field(body, "requestedAmount");
                boolean started = amount != null;
                if (started) openAmount = Long.parseLong(amount);
                log("START " + field(body, "opType") + " " + (amount == null ? "?" : euro(Long.parseLong(amount)))
                        + " reference " + field(body, "transactionReference") + (started ? " session " + (++sessions) : " NOT STARTED"));
                return "{\"info\":{\"started\":" + started + ",\"sessionID\":\"" + (started ? sessions : "")
                        + "\",\"message\":\"" + (started ? "" : "no amount") + "\"}}";
            }
            case "/transaction/poll": {
                if (openAmount == null) {
                    return "{\"info\":{\"transactionStatus\":\"none\"}}";
                }
                long cents = openAmount;
                openAmount = null;
                boolean ok = cents != refused;
                log("PAYMENT " + euro(cents) + (ok ? " APPROVED" : " REFUSED"));
                LocalDateTime now = LocalDateTime.now();
                return "{\"info\":{\"transactionStatus\":\"finished\",\"requestedAmount\":" + cents + "},"
                        + "\"result\":{\"approved\":" + ok + ",\"resultText\":\"" + (ok ? "Code = 0 - APROBADA" : "Code = 1 - DENEGADA") + "\","
                        + String.format("\"timestamp\":{\"day\":\"%02d\",\"month\":\"%02d\",\"year\":\"%d\",\"hour\":\"%02d\",\"minute\":\"%02d\"}}}",
                        now.getDayOfMonth(), now.getMonthValue(), now.getYear(), now.getHour(), now.getMinute());
            }
            default:
                return null;
        }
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
