/*
 * Stand-in for the Checkout02 ("waage") counter scale of the till, reached over TCP at the scale address and port
 * of the till (WaageController and the weighing dialogs ProductPesoImportAbstractDialog, NewEditProductCloudDialog).
 * Each command is the byte 0x7F and a command byte, followed by its data and CR LF when it has some; it answers one
 * line, "E00" when done or the scale's error E01..E09, and keeps the connection for the next command:
 *   7F 7E          the net weight: five digits, kilograms and grams (1.235 kg is 01235), and one checksum digit
 *                  (the sum of the digits modulo 10): "012351"; E04 above 99.999 kg, E05 below zero. The till then
 *                  sends 7F 00 (taken) or 7F 01 (checksum wrong), with no answer.
 *   7F 74          the load on the pan becomes the tare, answered like a weight (E09 while the tare is locked)
 *   7F 63, 7F 7A   clear the tare (E09 while locked); zero: the load on the pan weighs 0 from now on
 *   7F 62, 7F 73   lock, unlock the tare
 *   7F 70 ddddd    a preset tare (five digits like a weight), locked
 *   7F 69 text     the text on its display;  7F 77 dddddd  the unit price on its display, with the cents (000250),
 *                  and with a weight taken the amount: "MELE  1.235 kg x 2.50 = 3.09"
 * Other command bytes E01, malformed data E02. It is not the scale: the load on its pan is given in kilograms as
 * the third argument and typed on stdin, one a line (e.g. "1.235"; "0" empties the pan). It prints each command,
 * weighing, tare and display line to stdout and to the out file.
 *
 * Start: java stubs/devices/WaageScale.java [port] [outfile] [kg on the pan]
 * (default port 9083, on 127.0.0.1; the till's scale address is then 127.0.0.1 and port 9083)
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class WaageScale {
    private static PrintWriter outFile;
    /** Grams: on the pan, its zero, the tare; the last weight taken by the till (-1 none). */
    private static long gross, zero, tare, taken = -1;
    private static boolean tareLocked;
    private static String text = "";

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9083;
        if (args.length > 1) outFile = new PrintWriter(new FileWriter(args[1], true), true);
        if (args.length > 2) gross = grams(args[2]);
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        out("waage scale stand-in on 127.0.0.1:" + port + ", pan " + kg(gross) + " kg (type the weight on the pan in kg)");
        Thread pan = new Thread(() -> {
            try {
                BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
                for (String line; (line = stdin.readLine()) != null; ) {
                    try {
                        long g = grams(line);
                        synchronized (WaageScale.class) {
                            gross = g;
                        }
                        out("pan: " + kg(g) + " kg");
                    } catch (NumberFormatException e) {
                        out("pan: not a weight: " + line);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        pan.setDaemon(true);
        pan.start();
        while (true) {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                OutputStream os = socket.getOutputStream();
                for (int b; (b = in.read()) >= 0; ) {
                    if (b != 0x7F) continue;
                    int command = in.read();
                    if (command < 0) break;
                    String data = command == 0x70 || command == 0x69 || command == 0x77 ? line(in) : null;
                    String answer;
                    synchronized (WaageScale.class) {
                        answer = command(command, data);
                    }
                    if (answer != null) {
                        os.write((answer + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        os.flush();
                    }
                }
            } catch (IOException e) {
                out("connection: " + e.getMessage());
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0 && b != '\n'; )
            if (b != '\r') data.write(b);
        return data.toString(StandardCharsets.ISO_8859_1.name());
    }

    private static synchronized void out(String line) {
        System.out.println(line);
        if (outFile != null) outFile.println(line);
    }

    private static long grams(String kg) {
        return Math.round(Double.parseDouble(kg.trim().replace(',', '.')) * 1000);
    }

    private static String kg(long grams) {
        return String.format(Locale.ROOT, "%.3f", grams / 1000.0);
    }

    /** Five digits (kilograms and grams) and the checksum digit, or the range error. */
    private static String weight(long grams) {
        if (grams < 0) return "E05";
        if (grams > 99999) return "E04";
        String digits = String.format("%05d", grams);
        int sum = 0;
        for (char c : digits.toCharArray()) sum += c - '0';
        return digits + (sum % 10);
    }

    /** The answer line, or null for the till's acknowledgement of a weight. */
    private static String command(int command, String data) {
        switch (command) {
            case 0x7E: {
                long net = gross - zero - tare;
                String answer = weight(net);
                taken = answer.startsWith("E") ? -1 : net;
                out("WEIGH " + kg(net) + " kg: " + answer);
                return answer;
            }
            case 0x00:
            case 0x01:
                out(command == 0x00 ? "weight taken" : "weight refused: checksum wrong");
                if (command == 0x01) taken = -1;
                return null;
            case 0x74:
                if (tareLocked) {
                    out("TARE refused: locked");
                    return "E09";
                }
                tare = Math.max(0, gross - zero);
                out("TARE " + kg(tare) + " kg");
                return weight(tare);
            case 0x63:
                if (tareLocked) {
                    out("TARE clear refused: locked");
                    return "E09";
                }
                tare = 0;
                out("TARE cleared");
                return "E00";
            case 0x7A:
                zero = gross;
                out("ZERO at " + kg(gross) + " kg");
                return "E00";
            case 0x62:
            case 0x73:
                tareLocked = command == 0x62;
                out("TARE " + kg(tare) + " kg " + (tareLocked ? "locked" : "unlocked"));
                return "E00";
            case 0x70:
                if (!data.matches("[0-9]{5}")) {
                    out("refused preset tare: " + data);
                    return "E02";
                }
                tare = Long.parseLong(data);
                tareLocked = true;
                out("TARE preset " + kg(tare) + " kg, locked");
                return "E00";
            case 0x69:
                text = data;
                out("display: " + text);
                return "E00";
            case 0x77: {
                if (!data.matches("[0-9]{6,}")) {
                    out("refused price: " + data);
                    return "E02";
                }
                double price = Long.parseLong(data) / 100.0;
                out("display: " + text + "  " + (taken >= 0 ? kg(taken) + " kg x " : "") + String.format(Locale.ROOT, "%.2f", price)
                        + (taken >= 0 ? " = " + String.format(Locale.ROOT, "%.2f", Math.round(taken * price / 10.0) / 100.0) : ""));
                taken = -1;
                return "E00";
            }
            default:
                out(String.format("refused command 7F %02X", command));
                return "E01";
        }
    }
}
