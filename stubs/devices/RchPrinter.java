/*
 * Stand-in for an RCH PrintF RT fiscal printer on the LAN: its XML service, reached with an HTTP POST of
 * <Service><cmd>...</cmd>...</Service> to http://{printer address}/service.cgi (RCHProtocol, RCHPrinter,
 * StampaScontrinoRCH). It is not the device: it runs the commands that the app sends in the order given, prints
 * the documents that they make (lines, sale rows, discounts, payments, totals, display lines) to stdout and to
 * the out file, and answers in the <Service><Request> form that RCHProtocol parses (errorCode, printerError,
 * paperEnd, coverOpen, busy, and value/name for the queries <</?p, <</?7, <</?m, <</?i/*3, *4, *5).
 * In memory: the number of the last commercial document of the day, the number of the day's closure and the
 * key position (=C1 REG, =C2 X, =C3 Z): =C10 with the key on X prints the daily report (X), with the key on Z
 * it closes the day (the closure number goes up and the document number starts again); =C86 opens the drawer.
 * Replies: a command it does not know stops the request with errorCode 2 (function error); =c with no open
 * document, or =C10 with the key on REG, stops it with errorCode 20 (wrong sequence); with --paper-end every
 * printing command is refused with paperEnd 1 and the status query reports the paper end.
 *
 * Start: java stubs/devices/RchPrinter.java [port] [outfile] [--paper-end] [--serial=99IEX000001]
 * (default port 9080, on 127.0.0.1; the till's printer address is then 127.0.0.1:9080)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RchPrinter {
    private static final Pattern CMD = Pattern.compile("<cmd>(.*?)</cmd>", Pattern.DOTALL);
    private static final Pattern SALE = Pattern.compile("=R(\\d*)/\\$(\\d+)/\\((.*)\\)(?:\\*([\\d.]+))?/?");
    private static final Pattern PAYMENT = Pattern.compile("=T(\\d+)(?:/\\$(\\d+))?(?:/&([\\d.]+))?(?:\\[(\\d+))?");
    private static final Pattern REFUND = Pattern.compile("=r/&(\\d{6})(?:/\\[(\\d+)/](\\d+)/\\((.*)\\)|/!(\\d))");

    private static PrintWriter outFile;
    private static boolean paperEnd;
    private static String serial = "99IEX000001";

    private static int documentNumber;   // last commercial document of the day (<</?p)
    private static int closureNumber = 1; // the day's closure number (<</?7)
    private static String open = "";     // "", "fiscal", "refund" or "text"
    private static long total, paid, lastRow;
    private static String key = "1";     // key position of the last =C1, =C2 or =C3

    public static void main(String[] args) throws Exception {
        int port = 9080;
        List<String> plain = new ArrayList<>();
        for (String a : args) {
            if (a.equals("--paper-end")) paperEnd = true;
            else if (a.startsWith("--serial=")) serial = a.substring(9);
            else plain.add(a);
        }
        if (plain.size() > 0) port = Integer.parseInt(plain.get(0));
        if (plain.size() > 1) outFile = new PrintWriter(new FileWriter(plain.get(1), true), true);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/service.cgi", RchPrinter::handle);
        server.start();
        out("RCH PrintF stand-in on 127.0.0.1:" + port + "/service.cgi, serial " + serial + (paperEnd ? ", paper end" : ""));
    }

    private static void out(String line) {
        System.out.println(line);
        if (outFile != null) outFile.println(line);
    }

    private static String money(long cents) {
        return String.format(Locale.ROOT, "%.2f", cents / 100.0);
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        synchronized (RchPrinter.class) {
            reply = run(body);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Runs the commands of one request and returns its reply; the first refused command stops the rest. */
    private static String run(String body) {
        Matcher m = CMD.matcher(body);
        String value = null, name = null;
        while (m.find()) {
            String cmd = m.group(1).trim();
            if (cmd.startsWith("<</?")) {
                String q = cmd.substring(4);
                if (q.equals("p")) value = String.valueOf(documentNumber);
                else if (q.equals("7")) value = String.valueOf(closureNumber);
                else if (q.equals("m")) {
                    // RCHProtocol makes the serial as value[3..5] + name + value[0..2] + value[5..]
                    value = serial.substring(3, 5) + " " + serial.substring(0, 2) + serial.substring(5);
                    name = serial.substring(2, 3);
                } else if (q.equals("i/*3")) value = "001";                           // third digit 1: RT
                else if (q.equals("i/*4")) value = "0" + (paperEnd ? 1 : 0) + "0000"; // status, paper end, -, -, cover, error
                else if (q.equals("i/*5")) value = "0 00";                            // no idle period, no pending files
                else return refuse(cmd, 2);
                out("query " + q + " -> " + (q.equals("m") ? serial : value));
                continue;
            }
            cmd = unescape(cmd);
            boolean printing = !(cmd.startsWith("=K") || cmd.startsWith("=D") || cmd.matches("=C([123]|86)"));
            if (paperEnd && printing) {
                out("refused (paper end): " + cmd);
                return reply(0, 1, 1, null, null);
            }
            int error = command(cmd);
            if (error != 0) return refuse(cmd, error);
        }
        return reply(0, 0, 0, value, name);
    }

    private static String refuse(String cmd, int errorCode) {
        out("refused (error " + errorCode + "): " + cmd);
        return reply(errorCode, 0, 0, null, null);
    }

    /** One command; returns 0, or the error code that refuses it. */
    private static int command(String cmd) {
        Matcher m;
        if (cmd.equals("=K")) return 0;
        if (cmd.matches("=C[123]")) {
            key = cmd.substring(2);
            return 0;
        }
        if (cmd.equals("=C10")) {
            if (key.equals("2")) {
                out("== DAILY REPORT (X): closure N. " + closureNumber + ", " + documentNumber + " documents ==");
                return 0;
            }
            if (!key.equals("3")) return 20;
            out("== DAILY CLOSURE (Z) N. " + closureNumber + ", " + documentNumber + " documents ==");
            closureNumber++;
            documentNumber = 0;
            return 0;
        }
        if (cmd.equals("=C86")) {
            out("drawer opened");
            return 0;
        }
        if (cmd.startsWith("=D1") || cmd.startsWith("=D2")) {
            out("display " + cmd.charAt(2) + ": " + text(cmd.substring(3)));
            return 0;
        }
        if (cmd.equals("=o")) {
            if (open.equals("text")) {
                out("-- end of non-fiscal document --");
                open = "";
            } else {
                out("-- non-fiscal document --");
                open = "text";
            }
            return 0;
        }
        if (cmd.startsWith("=\"")) {
            String t = text(cmd.substring(2));
            if (cmd.contains("?L/")) out("  lottery code: " + t);
            else if (cmd.contains("?C/")) out("  customer tax code: " + t);
            else out("  " + t);
            return 0;
        }
        if ((m = SALE.matcher(cmd)).matches()) {
            openFiscal(m.group(1).isEmpty() ? "refund" : "fiscal");
            long price = Long.parseLong(m.group(2));
            double qty = m.group(4) == null ? 1 : Double.parseDouble(m.group(4));
            lastRow = Math.round(price * qty);
            total += lastRow;
            out("  " + m.group(3) + "  " + (qty == 1 ? "" : m.group(4) + " x " + money(price) + "  ") + money(lastRow)
                    + (m.group(1).isEmpty() ? "" : "  (dept " + m.group(1) + ")"));
            return 0;
        }
        if (cmd.equals("=S")) {
            out("  SUBTOTAL " + money(total));
            return 0;
        }
        if (cmd.startsWith("=V-/$")) {
            long cents = Long.parseLong(cmd.substring(5));
            total -= cents;
            out("  DISCOUNT -" + money(cents));
            return 0;
        }
        if (cmd.startsWith("=%-/*")) {
            long cents = Math.round(lastRow * Double.parseDouble(cmd.substring(5)) / 100);
            total -= cents;
            out("  DISCOUNT " + cmd.substring(5) + "% -" + money(cents));
            return 0;
        }
        if ((m = PAYMENT.matcher(cmd)).matches()) {
            if (!open.equals("fiscal") && !open.equals("refund")) return 20;
            long cents = m.group(2) == null ? Math.max(total - paid, 0) : Long.parseLong(m.group(2));
            paid += cents;
            out("  PAYMENT " + m.group(1) + (m.group(4) != null ? "/" + m.group(4) : "") + " " + money(cents));
            return 0;
        }
        if ((m = REFUND.matcher(cmd)).matches()) {
            openFiscal("refund");
            out("  refund of " + (m.group(5) != null ? "kind " + m.group(5) : "document " + m.group(2) + "-" + m.group(3) + " " + m.group(4)) + " of " + m.group(1));
            return 0;
        }
        if (cmd.equals("=c")) {
            if (!open.equals("fiscal") && !open.equals("refund")) return 20;
            documentNumber++;
            out("  TOTAL " + money(total) + (paid > total ? "  CHANGE " + money(paid - total) : ""));
            out("== " + (open.equals("refund") ? "REFUND" : "COMMERCIAL") + " DOCUMENT N. "
                    + String.format("%04d-%04d", closureNumber, documentNumber) + " " + serial + " ==");
            open = "";
            return 0;
        }
        if (cmd.equals("=k")) {
            out("== DOCUMENT VOIDED ==");
            open = "";
            return 0;
        }
        return 2;
    }

    private static void openFiscal(String kind) {
        if (open.equals("fiscal") || open.equals("refund")) return;
        open = kind;
        total = paid = lastRow = 0;
        out("== " + (kind.equals("refund") ? "REFUND" : "COMMERCIAL") + " DOCUMENT ==");
    }

    /** The text in brackets of a text or display command: after the first "(", before the last ")". */
    private static String text(String s) {
        int a = s.indexOf('('), b = s.lastIndexOf(')');
        return s.substring(a + 1, b > a ? b : s.length());
    }

    private static String reply(int errorCode, int paperEndFlag, int printerError, String value, String name) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Service><Request>"
                + "<errorCode>" + errorCode + "</errorCode><printerError>" + printerError + "</printerError>"
                + "<paperEnd>" + paperEndFlag + "</paperEnd><coverOpen>0</coverOpen><busy>0</busy>"
                + (name != null ? "<name>" + name + "</name>" : "")
                + (value != null ? "<value>" + value + "</value>" : "")
                + "</Request></Service>";
    }
}
