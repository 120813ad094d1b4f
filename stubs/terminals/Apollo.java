/*
 * Stand-in for an Apollo (Global Payments) payment terminal, the one that
 * it.brasabex.eletronicpayment.apollogp.protocol.ApolloGlobalPayments drives: plain HTTP at the till's ApolloCf
 * address and port, POST /sp/v1/payment with a JSON request (messageId, posId, transactionType, requestAmount,
 * and bankType "PayMe" for a PayMe payment). A card or wallet payment is answered with the flat reply
 * (messageId, posId, responseCode, responseMessage, responseResult, terminalTransactionId), a PayMe payment with
 * {"data":{responseCode, responseResult}}. Payments are approved (responseCode "0000", the code the app takes as
 * approved), except the refused amount given on the command line, which gets responseCode "1005" (any code but
 * "0000" and "3010" is a refusal to the app). The protocol has no closure. Not a real terminal: no card is read.
 *
 * Start: java stubs/terminals/Apollo.java [port] [outfile] [refused amount]   (default 9018, on 127.0.0.1,
 * target/terminals/apollo.log). Each payment is printed and appended to the out file, one line each.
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

public class Apollo {
    static File outFile;
    static long refused = -1;
    static int transactions;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9018;
        outFile = new File(args.length > 1 ? args[1] : "target/terminals/apollo.log");
        if (args.length > 2) refused = new BigDecimal(args[2].replace(',', '.')).movePointRight(2).longValueExact();
        if (outFile.getParentFile() != null) outFile.getParentFile().mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sp/v1/payment", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply;
            int code = 200;
            if (!"POST".equals(exchange.getRequestMethod()) || field(body, "requestAmount") == null) {
                code = 400;
                reply = "{\"error\":\"POST a payment request\"}";
            } else {
                reply = pay(body);
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Apollo terminal stand-in on http://127.0.0.1:" + port + "/sp/v1/payment, log " + outFile);
    }

    static synchronized String pay(String body) throws java.io.IOException {
        BigDecimal amount = new BigDecimal(field(body, "requestAmount")).setScale(2, java.math.RoundingMode.HALF_UP);
        boolean ok = amount.movePointRight(2).longValue() != refused;
        boolean payMe = "PayMe".equals(field(body, "bankType"));
        String responseCode = ok ? "0000" : "1005";
        String result = ok ? "SUCCESS" : "DECLINED";
        log(field(body, "transactionType") + (payMe ? " PayMe " : " ") + amount.toPlainString() + " messageId "
                + field(body, "messageId") + " posId " + field(body, "posId") + (ok ? " APPROVED" : " REFUSED"));
        if (payMe) {
            return "{\"data\":{\"responseCode\":\"" + responseCode + "\",\"responseResult\":\"" + result + "\"}}";
        }
        return "{\"messageId\":\"" + field(body, "messageId") + "\",\"posId\":\"" + field(body, "posId")
                + "\",\"responseCode\":\"" + responseCode + "\",\"responseMessage\":\"" + (ok ? "APPROVATO" : "RIFIUTATO")
                + "\",\"responseResult\":\"" + result + "\",\"terminalTransactionId\":\"" + (++transactions) + "\"}";
    }

    /** The value of a top-level string or number field of the JSON request, null when absent. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-0-9.eE]+))").matcher(json);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    static void log(String line) throws java.io.IOException {
        System.out.println(line);
        try (FileWriter w = new FileWriter(outFile, true)) {
            w.write(LocalDateTime.now() + " " + line + System.lineSeparator());
        }
    }
}
