/*
 * Stand-in for an Axon/Micrelec SF20 RT fiscal printer (and the "device model 1300" that speaks the same
 * protocol) on the LAN: raw TCP on port 9101, packets as AxonMicrelecProtocol.buildFrame makes them (STX, 2-digit
 * packet number, command, ETX, 2 hex digits of checksum), each answered by one packet with the same number
 * (AxonMicrelecSocketPrinterProtocolMaster, SF20Printer, StampaScontrinoAxonSocketProtocol). It is not the device:
 * it runs the commands of the receipts and non-fiscal documents that the app sends, prints what they make
 * (sale and refund rows, discounts and surcharges, payments, text lines, display lines) to stdout and to the out
 * file, and answers "status/device status/fiscal status/fields.../" with the fields that the app reads:
 * X/ field 4 the receipt number; ,/20/ field 9 the same in queued mode; a/ fields 3 and 5 the serial; i/ field 5
 * the closures done; v/ field 3 the version and field 4 the model (SF20, or G100 with --g100: the app programs
 * only a G100); ,/10 field 3 1 (RT); ,/96 field 3 0 (no rounding); ,/13/ field 3 0 (no files to send); q/6/
 * field 5 00 (last document fine); O/ the header, fields 3-20 the text and style of its nine rows (as L/ wrote
 * them: style/text/alignment of each row).
 * ,/7/ the day's counters: 3 refunds, 4 voids (+/1/date/closure/number/), 5 refunds paid by card (payment 4),
 * 6 voids of documents paid by card, 8 the serial as the printer number.
 * 0/ the day's totals (payments: of the sales): 3 not collected (payments 3, 5, 6), 4 cash (payment 1, less the
 * change), 5 sales, 6 card (payment 4), 7 tickets (payment 8), 8 refunds, 9 documents, 11 sales less refunds and
 * voids, 12 the non-fiscal part (payments marked AL), 13 voids, 14 sales less the non-fiscal part, 16 refunds,
 * 18 refund documents, 19 voids, 20 void documents; 10, 15 and 17 (the app does not read them) 0.
 * 6/0/ (cash in) and 6/1/ (cash out) open a cash movement: its text lines, the amount (5/1/amount), and
 * 5/1/0 closes it.
 * D/id/ddMMyy/closure/receipt/offset/ (with --g100: the app asks only a G100) downloads the digital receipt given
 * with the code id (I/) as a PDF that this stand-in writes from the lines it printed: field 3 the PDF's size, field 4
 * up to 512 bytes from offset in hex; the app asks again from the next offset until it has them all.
 * In memory: the number of the last receipt, the day's documents (total, payments, voided or not, printed lines,
 * codes, date), the open cash movement and the header. The closure number stays: the library's closure (printChiusuraFiscale) sends ",/10",
 * which the app also sends at every login as a query, so no command here closes the day.
 * Replies: a command that the app never sends is refused with status 06 (unsupported command); with --paper-end
 * every printing command is refused with status 2C and the paper-end bit of the device status (the app's -55006),
 * and the status query s/ reports that bit.
 * The other programming screens (departments, payments, footer, VAT, parameters) and the journal (GDFE) reading
 * get a bare "00/00/00/".
 *
 * Start: java stubs/devices/AxonPrinter.java [port] [outfile] [--paper-end] [--g100] [--serial=8AIAO000001]
 * (default port 9101, on 127.0.0.1: the port that the app uses; the till's printer address is then 127.0.0.1)
 */
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AxonPrinter {
    private static final byte STX = 0x02, ETX = 0x03;
    private static final String OK = "00/00/00/";
    /** First characters of the commands that the app sends. */
    private static final String KNOWN = "Wmj34U7}I5X+-svai,[{qx0efO|:@)*\\D6L";

    private static PrintWriter outFile;
    private static boolean paperEnd, g100;
    private static String serial = "8AIAO000001";

    private static int receiptNumber;
    private static String open = ""; // "", "fiscal", "refund" or "text"
    private static BigDecimal total = BigDecimal.ZERO, paid = BigDecimal.ZERO;
    private static Map<String, BigDecimal> payments = new HashMap<>(); // of the open document, by type ("AL": non-fiscal)
    /** The day's documents by number: refund, voided, total and payments by type. */
    private static final Map<Integer, Object[]> documents = new HashMap<>();
    private static final String[][] header = new String[9][];         // text and style of each row
    private static List<String> printed = new ArrayList<>();           // the lines of the open receipt
    private static List<String> codes = new ArrayList<>();             // the codes (I/) given for the next receipt
    private static final int PDF_BLOCK = 512;                          // bytes of a digital receipt's PDF per D/ reply

    public static void main(String[] args) throws Exception {
        int port = 9101;
        List<String> plain = new ArrayList<>();
        for (String a : args) {
            if (a.equals("--paper-end")) paperEnd = true;
            else if (a.equals("--g100")) g100 = true;
            else if (a.startsWith("--serial=")) serial = a.substring(9);
            else plain.add(a);
        }
        if (plain.size() > 0) port = Integer.parseInt(plain.get(0));
        if (plain.size() > 1) outFile = new PrintWriter(new FileWriter(plain.get(1), true), true);
        for (int i = 0; i < header.length; i++) header[i] = new String[]{"", "0"};
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        out("Axon " + (g100 ? "G100" : "SF20") + " stand-in on 127.0.0.1:" + port + ", serial " + serial + (paperEnd ? ", paper end" : ""));
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    private static void out(String line) {
        System.out.println(line);
        if (outFile != null) outFile.println(line);
    }

    /** A line of the paper: written out and, in an open receipt, kept for its PDF. */
    private static void print(String line) {
        out(line);
        if (open.equals("fiscal") || open.equals("refund")) printed.add(line);
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream os = s.getOutputStream();
            byte[] buffer = new byte[4096];
            int length = 0;
            while (true) {
                int read = in.read(buffer, length, buffer.length - length);
                if (read < 0) return;
                length += read;
                int end;
                while ((end = frameEnd(buffer, length)) > 0) {
                    int start = indexOf(buffer, 0, length, STX), etx = indexOf(buffer, start + 1, length, ETX);
                    String sum = new String(buffer, etx + 1, 2, StandardCharsets.ISO_8859_1);
                    if (etx - start >= 3 && sum.equalsIgnoreCase(checksum(buffer, start + 1, etx))) {
                        String id = new String(buffer, start + 1, 2, StandardCharsets.ISO_8859_1);
                        String command = new String(buffer, start + 3, etx - start - 3, StandardCharsets.ISO_8859_1);
                        String reply;
                        synchronized (AxonPrinter.class) {
                            reply = command(command);
                        }
                        os.write(frame(id, reply));
                        os.flush();
                    } else {
                        out("packet with a wrong checksum dropped");
                    }
                    length -= end;
                    System.arraycopy(buffer, end, buffer, 0, length);
                }
                if (length == buffer.length) buffer = Arrays.copyOf(buffer, buffer.length * 2);
            }
        } catch (IOException e) {
            out("connection closed: " + e.getMessage());
        }
    }

    private static int frameEnd(byte[] data, int length) {
        int start = indexOf(data, 0, length, STX);
        if (start < 0) return -1;
        int etx = indexOf(data, start + 1, length, ETX);
        return etx >= 0 && etx + 2 < length ? etx + 3 : -1;
    }

    private static int indexOf(byte[] data, int from, int to, byte value) {
        for (int i = from; i < to; i++)
            if (data[i] == value) return i;
        return -1;
    }

    /** The sum of the bytes from the packet number to ETX, modulo 256, as two hex digits. */
    private static String checksum(byte[] data, int start, int end) {
        int sum = ETX;
        for (int i = start; i < end; i++) sum += data[i] & 0xFF;
        return String.format("%02X", sum & 0xFF);
    }

    private static byte[] frame(String id, String reply) {
        byte[] body = (id + reply).getBytes(StandardCharsets.ISO_8859_1);
        byte[] frame = new byte[body.length + 4];
        frame[0] = STX;
        System.arraycopy(body, 0, frame, 1, body.length);
        frame[body.length + 1] = ETX;
        byte[] sum = checksum(body, 0, body.length).getBytes(StandardCharsets.ISO_8859_1);
        frame[body.length + 2] = sum[0];
        frame[body.length + 3] = sum[1];
        return frame;
    }

    /** "00/00/00/" followed by the given fields (fields 3, 4, ...). */
    private static String fields(Object... values) {
        StringBuilder sb = new StringBuilder(OK);
        for (Object v : values) sb.append(v).append('/');
        return sb.toString();
    }

    private static String zeros(int count) {
        return String.join("/", java.util.Collections.nCopies(count, "0")) + "/";
    }

    private static String command(String command) {
        if (command.isEmpty() || KNOWN.indexOf(command.charAt(0)) < 0) {
            out("refused (06): " + command);
            return "06/00/00/";
        }
        String[] f = command.split("/", -1);
        String c = f[0];
        boolean query = c.equals("s") || c.equals("v") || c.equals("a") || c.equals("i") || c.equals(",") || c.equals("{")
                || c.equals("q") || c.equals("0") || c.equals("e") || c.equals(":") || c.equals("f") || c.equals("O") || c.equals("|")
                || c.equals("*") || c.equals("D") || c.equals("7") && f.length > 1 && f[1].equals("0");
        if (paperEnd && !query) {
            out("refused (paper end): " + command);
            return "2C/04/00/";
        }
        switch (c) {
            case "s": return paperEnd ? "00/04/00/" : OK;
            case "v": return fields("1", g100 ? "G100" : "SF20");
            case "a": return fields(serial.replaceFirst("^8A...", "8A"), "0", serial.substring(3, 5), "0");
            case "i": return fields("0", "0", "0");
            case "q": return f.length > 1 && f[1].equals("6") ? fields("0", "0", "00") : OK;
            case "{": return OK + zeros(9);
            case "0": return f.length > 1 && f[1].equals("2") ? OK : totals();
            case "O": {
                StringBuilder sb = new StringBuilder(OK);
                for (String[] row : header) sb.append(row[0]).append('/').append(row[1]).append('/');
                return sb.toString();
            }
            case "L":
                for (int i = 0; i < header.length && 3 + 3 * i < f.length; i++) {
                    header[i] = new String[]{f[2 + 3 * i], f[1 + 3 * i]};
                    if (!f[2 + 3 * i].trim().isEmpty()) out("header row " + (i + 1) + ": " + f[2 + 3 * i].trim());
                }
                return OK;
            case "6":
                open = f.length > 1 && f[1].equals("1") ? "cash out" : "cash in";
                total = BigDecimal.ZERO;
                out("== " + open.toUpperCase() + " ==");
                return OK;
            case ",":
                switch (f.length > 1 ? f[1] : "") {
                    case "10": return fields("1");
                    case "96": return fields("0");
                    case "13": return fields("0", "0");
                    case "7": return fields(count(true, false, false), count(false, true, false), count(true, false, true),
                            count(false, true, true), "0", serial);
                    case "20":
                        if (f.length > 2 && (f[2].equals("1") || f[2].equals("0"))) {
                            out(f[2].equals("1") ? "(queued printing on)" : "(queued printing off)");
                            return OK;
                        }
                        return OK + zeros(6) + receiptNumber + "/";
                    default: return OK;
                }
            case "W":
                return OK;
            case "3": {
                openFiscal(f[1].equals("N") ? "refund" : "fiscal");
                BigDecimal qty = number(f, 4), price = number(f, 5);
                BigDecimal row = qty.multiply(price);
                total = total.add(row);
                print("  " + f[2] + (f[3].isEmpty() ? "" : " " + f[3]) + "  " + (qty.compareTo(BigDecimal.ONE) == 0 ? "" : qty.stripTrailingZeros().toPlainString() + " x " + money(price) + "  ")
                        + money(row) + "  (dept " + f[6] + ")");
                return OK;
            }
            case "U":
                openFiscal("fiscal");
                print("  SUBTOTAL " + money(total));
                return OK;
            case "4": {
                openFiscal("fiscal");
                BigDecimal amount = number(f, 1);
                boolean surcharge = f.length > 4 && f[4].equals("1");
                total = surcharge ? total.add(amount) : total.subtract(amount);
                print("  " + f[2] + "  " + (surcharge ? "+" : "-") + money(amount));
                return OK;
            }
            case "7":
                if (f[1].equals("0")) out("display " + f[2] + ": " + (f.length > 3 ? f[3] : ""));
                else if (f.length > 3 && !f[3].isEmpty()) print("  " + f[3]);
                return OK;
            case "I":
                out("  code: " + f[1]);
                codes.add(f[1]);
                return OK;
            case "D":
                return download(f);
            case "}":
                return OK;
            case "5": {
                if (open.startsWith("cash")) {
                    BigDecimal amount = number(f, 2);
                    if (amount.signum() != 0) {
                        total = total.add(amount);
                        out("  AMOUNT " + money(amount));
                        return OK;
                    }
                    out("== " + open.toUpperCase() + " " + money(total) + " ==");
                    open = "";
                    return OK;
                }
                if (!open.equals("fiscal") && !open.equals("refund")) {
                    out("refused (sale not open): " + command);
                    return "1B/00/00/";
                }
                BigDecimal amount = number(f, 2);
                paid = paid.add(amount);
                payments.merge(f[1], amount, BigDecimal::add);
                if (f.length > 7 && f[7].equals("AL")) payments.merge("AL", amount, BigDecimal::add);
                print("  PAYMENT " + f[1] + " " + money(amount) + (f.length > 7 && !f[6].isEmpty() ? " " + f[6] + "/" + f[7] : ""));
                return OK;
            }
            case "X": {
                if (!open.equals("fiscal") && !open.equals("refund")) {
                    out("refused (sale not open): " + command);
                    return "1B/00/00/";
                }
                receiptNumber++;
                print("  TOTAL " + money(total) + (paid.compareTo(total) > 0 ? "  CHANGE " + money(paid.subtract(total)) : ""));
                print("== " + (open.equals("refund") ? "REFUND" : "COMMERCIAL") + " DOCUMENT N. " + receiptNumber + " " + serial + " ==");
                BigDecimal change = paid.subtract(total).max(BigDecimal.ZERO);
                if (payments.containsKey("1")) payments.merge("1", change.negate(), BigDecimal::add);
                documents.put(receiptNumber, new Object[]{open.equals("refund"), false, total, payments, printed, codes,
                        new SimpleDateFormat("ddMMyy").format(new Date())});
                codes = new ArrayList<>();
                open = "";
                return fields("0", receiptNumber);
            }
            case "+": {
                if (f.length < 5 || !f[1].equals("1")) {
                    out("== RECEIPT VOIDED ==");
                    codes = new ArrayList<>();
                    open = "";
                    return OK;
                }
                Object[] d = documents.get((int) number(f, 4).longValue());
                if (d == null || (Boolean) d[0] || (Boolean) d[1]) {
                    out("refused (no such document): " + command);
                    return "0D/00/00/";
                }
                d[1] = true;
                out("== VOID OF DOCUMENT N. " + f[4] + " of " + f[2] + ": " + money((BigDecimal) d[2]) + " ==");
                return OK;
            }
            case "-":
                openFiscal("refund");
                print("  refund of " + (f.length > 6 && !f[6].isEmpty() ? "kind " + f[6] : "document " + f[2] + "-" + f[3] + " " + f[4]) + " of " + f[1]);
                return OK;
            case "j":
                if (open.isEmpty()) {
                    out("-- non-fiscal document --");
                    open = "text";
                }
                out("  " + (f.length > 2 ? f[2] : ""));
                return OK;
            case "m":
                if (open.equals("text")) out("-- end of non-fiscal document --");
                open = open.equals("text") ? "" : open;
                return OK;
            case "[":
                if (f.length > 6) out("  [code " + f[6] + "]");
                return OK;
            case "x":
                out("== REPORT " + command + ": " + receiptNumber + " receipts ==");
                return OK;
            default:
                out("(" + command + ")");
                return OK;
        }
    }

    /**
     * D/id/ddMMyy/closure/receipt/offset/ (G100): the PDF of a receipt of the day given with the code id (I/), in the
     * closure in progress (i/ reports none done, so 1); field 3 its size, field 4 its bytes from offset in hex.
     */
    @SuppressWarnings("unchecked")
    private static String download(String[] f) {
        Object[] d = g100 && f.length > 5 ? documents.get((int) number(f, 4).longValue()) : null;
        if (d == null || !((List<String>) d[5]).contains(f[1]) || !f[2].equals(d[6]) || number(f, 3).intValue() != 1) {
            out("refused (no such digital receipt): " + String.join("/", f));
            return "0D/00/00/";
        }
        byte[] pdf = pdf((List<String>) d[4]);
        int offset = Math.min(number(f, 5).intValue(), pdf.length);
        StringBuilder block = new StringBuilder();
        for (int i = offset; i < Math.min(offset + PDF_BLOCK, pdf.length); i++) block.append(String.format("%02X", pdf[i]));
        if (offset == 0) out("digital receipt " + f[1] + ": PDF of document N. " + f[4] + ", " + pdf.length + " bytes");
        return fields(pdf.length, block);
    }

    /** A one-page PDF that shows the lines in Courier. */
    private static byte[] pdf(List<String> lines) {
        int height = 10 * lines.size() + 20;
        StringBuilder text = new StringBuilder("BT /F1 8 Tf 10 TL 10 " + (height - 15) + " Td\n");
        for (String line : lines)
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        text.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 226 " + height + "] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder();
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n").append(xref).append("trailer\n<< /Size ")
                .append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The day's documents: refunds or voided sales, all of them or those paid by card. */
    private static int count(boolean refund, boolean voided, boolean card) {
        int n = 0;
        for (Object[] d : documents.values())
            if ((Boolean) d[0] == refund && (!voided || (Boolean) d[1]) && (!card || ((Map<?, ?>) d[3]).containsKey("4")))
                n++;
        return n;
    }

    /** The reply to 0/: the day's totals, fields 3 to 20. */
    private static String totals() {
        BigDecimal sales = BigDecimal.ZERO, refunds = BigDecimal.ZERO, voids = BigDecimal.ZERO, notCollected = BigDecimal.ZERO;
        Map<String, BigDecimal> pay = new HashMap<>();
        for (Object[] d : documents.values()) {
            BigDecimal t = (BigDecimal) d[2];
            if ((Boolean) d[0]) {
                refunds = refunds.add(t);
                continue;
            }
            sales = sales.add(t);
            if ((Boolean) d[1]) voids = voids.add(t);
            @SuppressWarnings("unchecked") Map<String, BigDecimal> p = (Map<String, BigDecimal>) d[3];
            p.forEach((type, amount) -> pay.merge(type, amount, BigDecimal::add));
        }
        for (String type : new String[]{"3", "5", "6"}) notCollected = notCollected.add(pay.getOrDefault(type, BigDecimal.ZERO));
        BigDecimal nonFiscal = pay.getOrDefault("AL", BigDecimal.ZERO);
        return fields(money(notCollected), money(pay.getOrDefault("1", BigDecimal.ZERO)), money(sales), money(pay.getOrDefault("4", BigDecimal.ZERO)),
                money(pay.getOrDefault("8", BigDecimal.ZERO)), money(refunds), documents.size(), "0", money(sales.subtract(refunds).subtract(voids)),
                money(nonFiscal), money(voids), money(sales.subtract(nonFiscal)), "0", money(refunds), "0", count(true, false, false),
                money(voids), count(false, true, false));
    }

    private static void openFiscal(String kind) {
        if (open.equals("fiscal") || open.equals("refund")) return;
        open = kind;
        total = paid = BigDecimal.ZERO;
        payments = new HashMap<>();
        printed = new ArrayList<>();
        print("== " + (kind.equals("refund") ? "REFUND" : "COMMERCIAL") + " DOCUMENT ==");
    }

    private static BigDecimal number(String[] f, int i) {
        try {
            return new BigDecimal(f[i].trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }
}
