/*
 * Stand-in for an Epson FP81 II RT fiscal printer on the LAN: its fpmate SOAP service, reached with an HTTP POST
 * to http://{printer address}/cgi-bin/fpmate.cgi (EpsonFP81IIProtocol, EpsonFP81IIPrinter,
 * StampaScontrinoEpsonFP81II). It is not the device: it runs the elements of each printerFiscalReceipt,
 * printerNonFiscal, printerFiscalReport and printerCommand in order, prints what they make (receipt rows,
 * discounts, payments, messages and totals, non-fiscal lines, display text, closures) to stdout and to the out
 * file, and answers <response success=".." code=".." status=".."> with the addInfo elements that the protocol
 * reads: fiscalReceiptNumber when a receipt ends; rtType, rtMainStatus/rtSubStatus (2/8: RT mode),
 * rtNoWorkingPeriod and rtFileToSend for queryPrinterStatus; responseData for directIO 1070 (receipt number),
 * 2052 (closure number), 3217 (serial) and 4215 field 27 (no rounding).
 * In memory: the number of the last receipt of the day, the day's closure number and the journal (each document
 * and closure with its day); printZReport closes the day; printContentByDate prints the journal's entries of the
 * days from..to; printGraphicCoupon (a BMP image in base64) prints the image's size.
 * Replies: a body that does not parse gets PARSER_ERROR and an element it does not know INVALID_XML_COMMAND (status
 * 0); with --paper-end every printing request is refused with status 3 (paper end or cover open).
 * Every adjustment (printRecItemAdjustment, printRecSubtotalAdjustment) is taken as a discount: the app sends
 * only discounts.
 *
 * Start: java stubs/devices/EpsonPrinter.java [port] [outfile] [--paper-end] [--serial=99IEX000001]
 * (default port 9081, on 127.0.0.1; the till's printer address is then 127.0.0.1:9081)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class EpsonPrinter {
    private static PrintWriter outFile;
    private static boolean paperEnd;
    private static String serial = "99IEX000001";

    private static int receiptNumber;     // last fiscal receipt of the day
    private static int closureNumber = 1; // the day's closure number
    private static boolean receiptOpen, refund;
    private static BigDecimal total = BigDecimal.ZERO, paid = BigDecimal.ZERO;
    private static final List<String[]> journal = new ArrayList<>(); // day (yyyy-MM-dd) and entry

    /** A refusal: the code and status of the reply that stops the request. */
    private static class Refusal extends Exception {
        final String code;
        final int status;

        Refusal(String code, int status) {
            super(code);
            this.code = code;
            this.status = status;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 9081;
        List<String> plain = new ArrayList<>();
        for (String a : args) {
            if (a.equals("--paper-end")) paperEnd = true;
            else if (a.startsWith("--serial=")) serial = a.substring(9);
            else plain.add(a);
        }
        if (plain.size() > 0) port = Integer.parseInt(plain.get(0));
        if (plain.size() > 1) outFile = new PrintWriter(new FileWriter(plain.get(1), true), true);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cgi-bin/fpmate.cgi", EpsonPrinter::handle);
        server.start();
        out("Epson FP81 II stand-in on 127.0.0.1:" + port + "/cgi-bin/fpmate.cgi, serial " + serial + (paperEnd ? ", paper end" : ""));
    }

    private static void out(String line) {
        System.out.println(line);
        if (outFile != null) outFile.println(line);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        synchronized (EpsonPrinter.class) {
            StringBuilder addInfo = new StringBuilder();
            try {
                run(body, addInfo);
                reply = reply(true, "", 2, addInfo.toString());
            } catch (Refusal r) {
                out("refused: " + r.code + " (status " + r.status + ")");
                reply = reply(false, r.code, r.status, "");
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String reply(boolean success, String code, int status, String addInfo) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body><response success=\"" + success + "\" code=\"" + code + "\" status=\"" + status + "\">"
                + (addInfo.isEmpty() ? "" : "<addInfo>" + addInfo + "</addInfo>")
                + "</response></soapenv:Body></soapenv:Envelope>";
    }

    private static void run(String body, StringBuilder addInfo) throws Refusal {
        Element envelope;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            envelope = builder.parse(new InputSource(new StringReader(body))).getDocumentElement();
        } catch (Exception e) {
            throw new Refusal("PARSER_ERROR", 0);
        }
        Element request = first(first(envelope));
        if (request == null) throw new Refusal("NO_DATA", 0);
        String kind = request.getTagName();
        if (!kind.equals("printerFiscalReceipt") && !kind.equals("printerNonFiscal")
                && !kind.equals("printerFiscalReport") && !kind.equals("printerCommand"))
            throw new Refusal("INVALID_XML_COMMAND", 0);
        for (Element e = first(request); e != null; e = next(e)) {
            String name = e.getTagName();
            boolean printing = !(name.equals("queryPrinterStatus") || name.equals("displayText") || name.equals("openDrawer")
                    || name.equals("resetPrinter") || name.equals("directIO") && kind.equals("printerCommand"));
            if (paperEnd && printing) throw new Refusal("", 3);
            element(kind, e, addInfo);
        }
    }

    private static void element(String kind, Element e, StringBuilder addInfo) throws Refusal {
        switch (e.getTagName()) {
            case "beginFiscalReceipt":
                open(false);
                return;
            case "printRecItem": {
                open(false);
                BigDecimal qty = number(e, "quantity"), price = number(e, "unitPrice");
                BigDecimal row = qty.multiply(price).setScale(2, RoundingMode.HALF_UP);
                total = total.add(row);
                out("  " + e.getAttribute("description") + "  " + (qty.compareTo(BigDecimal.ONE) == 0 ? "" : qty.stripTrailingZeros().toPlainString() + " x " + money(price) + "  ")
                        + money(row) + "  (dept " + e.getAttribute("department") + ")");
                return;
            }
            case "printRecRefund": {
                open(true);
                BigDecimal row = number(e, "quantity").multiply(number(e, "unitPrice")).setScale(2, RoundingMode.HALF_UP);
                total = total.add(row);
                out("  " + e.getAttribute("description") + "  " + money(row) + "  (dept " + e.getAttribute("department") + ")");
                return;
            }
            case "printRecItemAdjustment":
            case "printRecSubtotalAdjustment": {
                open(false);
                BigDecimal amount = number(e, "amount");
                total = total.subtract(amount);
                out("  " + e.getAttribute("description") + "  -" + money(amount));
                return;
            }
            case "printRecMessage":
                open(e.getAttribute("message").startsWith("REFUND "));
                out("  " + e.getAttribute("message"));
                return;
            case "printRecTotal": {
                if (!receiptOpen) throw new Refusal("INVALID_XML_COMMAND", 0);
                String a = e.hasAttribute("payment") ? "payment" : "amount";
                BigDecimal amount = e.hasAttribute(a) ? number(e, a) : total.subtract(paid).max(BigDecimal.ZERO);
                paid = paid.add(amount);
                out("  PAYMENT " + e.getAttribute("description") + (e.hasAttribute("Type") ? " (type " + e.getAttribute("Type")
                        + " index " + e.getAttribute("index") + ")" : "") + " " + money(amount));
                return;
            }
            case "printRecVoid":
                out("== RECEIPT VOIDED ==");
                receiptOpen = false;
                return;
            case "endFiscalReceipt":
                if (!receiptOpen) throw new Refusal("INVALID_XML_COMMAND", 0);
                receiptNumber++;
                out("  TOTAL " + money(total) + (paid.compareTo(total) > 0 ? "  CHANGE " + money(paid.subtract(total)) : ""));
                out("== " + (refund ? "REFUND" : "COMMERCIAL") + " DOCUMENT N. " + String.format("%04d-%04d", closureNumber, receiptNumber) + " " + serial + " ==");
                journal.add(new String[]{LocalDate.now().toString(), (refund ? "REFUND" : "COMMERCIAL") + " DOCUMENT N. "
                        + String.format("%04d-%04d", closureNumber, receiptNumber) + " TOTAL " + money(total)});
                receiptOpen = false;
                addInfo.append("<fiscalReceiptNumber>").append(receiptNumber).append("</fiscalReceiptNumber>");
                return;
            case "beginNonFiscal":
                out("-- non-fiscal document --");
                return;
            case "printNormal":
                out("  " + e.getAttribute("data"));
                return;
            case "printGraphicCoupon": {
                byte[] bmp;
                try {
                    bmp = Base64.getDecoder().decode(e.getAttribute("value"));
                } catch (IllegalArgumentException x) {
                    throw new Refusal("INVALID_XML_COMMAND", 0);
                }
                if (!e.getAttribute("graphicFormat").equals("B") || bmp.length < 26 || bmp[0] != 'B' || bmp[1] != 'M')
                    throw new Refusal("INVALID_XML_COMMAND", 0);
                ByteBuffer header = ByteBuffer.wrap(bmp).order(ByteOrder.LITTLE_ENDIAN);
                out("  [image " + header.getInt(18) + "x" + Math.abs(header.getInt(22)) + "]");
                return;
            }
            case "printContentByDate": {
                String from = day(e, "from"), to = day(e, "to");
                out("== JOURNAL " + from + " - " + to + " ==");
                int entries = 0;
                for (String[] j : journal)
                    if (j[0].compareTo(from) >= 0 && j[0].compareTo(to) <= 0) {
                        out("  " + j[0] + " " + j[1]);
                        entries++;
                    }
                out("== END OF JOURNAL: " + entries + " entries ==");
                return;
            }
            case "printBarCode":
                out("  [" + e.getAttribute("codeType") + " " + e.getAttribute("code") + "]");
                return;
            case "endNonFiscal":
                out("-- end of non-fiscal document --");
                return;
            case "displayText":
                out("display: " + e.getAttribute("data"));
                return;
            case "openDrawer":
                out("drawer opened");
                return;
            case "resetPrinter":
                receiptOpen = false;
                out("printer reset");
                return;
            case "printXReport":
                out("== DAILY REPORT (X): " + receiptNumber + " receipts ==");
                return;
            case "printZReport":
                out("== DAILY CLOSURE (Z) N. " + closureNumber + ", " + receiptNumber + " receipts ==");
                journal.add(new String[]{LocalDate.now().toString(), "DAILY CLOSURE (Z) N. " + closureNumber + ", " + receiptNumber + " receipts"});
                closureNumber++;
                receiptNumber = 0;
                return;
            case "queryPrinterStatus":
                addInfo.append("<rtType>").append(serial.charAt(2)).append("</rtType><rtMainStatus>02</rtMainStatus><rtSubStatus>08</rtSubStatus>")
                        .append("<rtNoWorkingPeriod>0</rtNoWorkingPeriod><rtFileToSend>0</rtFileToSend>");
                out("query status");
                return;
            case "directIO":
                directIO(kind, e.getAttribute("command"), e.getAttribute("data"), addInfo);
                return;
            default:
                throw new Refusal("INVALID_XML_COMMAND", 0);
        }
    }

    private static void directIO(String kind, String command, String data, StringBuilder addInfo) throws Refusal {
        if (kind.equals("printerFiscalReceipt")) {
            if (command.equals("1135")) out("  lottery code: " + data.substring(2, Math.min(18, data.length())).trim());
            else if (!command.equals("1137")) throw new Refusal("INVALID_XML_COMMAND", 0);  // 1137: paper cut on/off
            return;
        }
        String value;
        switch (command) {
            case "1070": value = "01" + String.format("%04d", receiptNumber); break;          // [2..6] the receipt number
            case "2052": value = "01000000000000" + String.format("%04d", closureNumber); break; // [14..] the closure number
            case "3217": value = "01" + serial.substring(5) + serial.substring(3, 5) + serial.substring(0, 2); break;
            case "4215": value = data.trim() + "000"; break; // field 27: "27000", no rounding
            default: throw new Refusal("INVALID_XML_COMMAND", 0);
        }
        out("query directIO " + command + " -> " + value);
        addInfo.append("<responseData>").append(value).append("</responseData>");
    }

    private static void open(boolean isRefund) {
        if (receiptOpen) return;
        receiptOpen = true;
        refund = isRefund;
        total = paid = BigDecimal.ZERO;
        out("== " + (isRefund ? "REFUND" : "COMMERCIAL") + " DOCUMENT ==");
    }

    /** The day of the attributes {prefix}Day, {prefix}Month and {prefix}Year as yyyy-MM-dd. */
    private static String day(Element e, String prefix) throws Refusal {
        try {
            return LocalDate.of(Integer.parseInt(e.getAttribute(prefix + "Year")), Integer.parseInt(e.getAttribute(prefix + "Month")),
                    Integer.parseInt(e.getAttribute(prefix + "Day"))).toString();
        } catch (RuntimeException x) {
            throw new Refusal("INVALID_XML_COMMAND", 0);
        }
    }

    private static BigDecimal number(Element e, String attribute) throws Refusal {
        try {
            return new BigDecimal(e.getAttribute(attribute).trim().replace(',', '.'));
        } catch (NumberFormatException x) {
            throw new Refusal("INVALID_XML_COMMAND", 0);
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static Element first(Node parent) {
        if (parent == null) return null;
        Node n = parent.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }

    private static Element next(Node node) {
        Node n = node.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }
}
