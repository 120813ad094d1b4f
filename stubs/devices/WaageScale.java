/*
 * Stand-in for the Checkout02 ("waage") counter scale of the till, reached over TCP at the scale address and port
 * of the till (WaageController): one connection per command, one command line "COMMAND;arg;...", one answer line
 * "OK" or "OK;data", or "ERROR;text" for a command it does not know. It is not the scale: the weight on its pan is
 * typed on stdin in kilograms, one a line (e.g. "1.235"; "0" empties the pan), and it answers:
 *   WEIGH;code;description;price   OK;<net weight as five digits, kilograms and grams: 01235>
 *   TARA                           OK;<the gross weight, now the tare, as five digits>
 *   CLEARTARA, ZERO                OK (the tare goes; ZERO takes the weight on the pan as zero)
 *   LOCKTARA, UNLOCKTARA           OK
 *   PRESETTARA;kg                  OK (that tare, locked)
 *   SUBTOTAL;amount, DISPLAY;qty;price;total;description   OK (shown on its display)
 * and prints each command, weighing (product, price, weight, amount) and display line to stdout and to the out file.
 * An empty pan weighs 0, which the app refuses with its own warning.
 *
 * Start: java stubs/devices/WaageScale.java [port] [outfile]
 * (default port 9083, on 127.0.0.1; the till's scale address is then 127.0.0.1 and port 9083)
 */
import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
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
    /** Grams: on the pan, its zero, the tare. */
    private static long gross, zero, tare;
    private static boolean tareLocked;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9083;
        if (args.length > 1) outFile = new PrintWriter(new FileWriter(args[1], true), true);
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        out("waage scale stand-in on 127.0.0.1:" + port + " (type the weight on the pan in kg)");
        Thread pan = new Thread(() -> {
            try {
                BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
                for (String line; (line = stdin.readLine()) != null; ) {
                    try {
                        long grams = Math.round(Double.parseDouble(line.trim().replace(',', '.')) * 1000);
                        synchronized (WaageScale.class) {
                            gross = grams;
                        }
                        out("pan: " + kg(grams) + " kg");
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
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line = in.readLine();
                if (line == null) continue;
                String answer;
                synchronized (WaageScale.class) {
                    answer = command(line.trim());
                }
                OutputStream os = socket.getOutputStream();
                os.write((answer + "\r\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
            } catch (IOException e) {
                out("connection: " + e.getMessage());
            }
        }
    }

    private static synchronized void out(String line) {
        System.out.println(line);
        if (outFile != null) outFile.println(line);
    }

    private static String kg(long grams) {
        return String.format(Locale.ROOT, "%.3f", grams / 1000.0);
    }

    /** Five digits, kilograms and grams: 1235 g is 01235. */
    private static String digits(long grams) {
        return String.format("%05d", Math.max(0, Math.min(grams, 99999)));
    }

    private static String command(String line) {
        String[] f = line.split(";", -1);
        try {
            switch (f[0].toUpperCase(Locale.ROOT)) {
                case "WEIGH": {
                    long net = Math.max(0, gross - zero - tare);
                    double price = Double.parseDouble(f[3]);
                    out("WEIGH " + f[1] + " " + f[2] + ": " + kg(net) + " kg x " + f[3] + " = "
                            + String.format(Locale.ROOT, "%.2f", net / 1000.0 * price));
                    return "OK;" + digits(net);
                }
                case "TARA":
                    if (!tareLocked) tare = Math.max(0, gross - zero);
                    out("TARE " + kg(tare) + " kg");
                    return "OK;" + digits(tare);
                case "CLEARTARA":
                    tare = 0;
                    tareLocked = false;
                    out("TARE cleared");
                    return "OK";
                case "ZERO":
                    zero = gross;
                    tare = 0;
                    out("ZERO at " + kg(gross) + " kg");
                    return "OK";
                case "LOCKTARA":
                case "UNLOCKTARA":
                    tareLocked = f[0].equalsIgnoreCase("LOCKTARA");
                    out("TARE " + (tareLocked ? "locked" : "unlocked"));
                    return "OK";
                case "PRESETTARA":
                    tare = Math.round(Double.parseDouble(f[1]) * 1000);
                    tareLocked = true;
                    out("TARE preset " + kg(tare) + " kg, locked");
                    return "OK";
                case "SUBTOTAL":
                    out("display: SUBTOTAL " + f[1]);
                    return "OK";
                case "DISPLAY":
                    out("display: " + f[4] + "  " + f[1] + " x " + f[2] + " = " + f[3]);
                    return "OK";
                default:
                    out("refused: " + line);
                    return "ERROR;unknown command " + f[0];
            }
        } catch (RuntimeException e) {
            out("refused: " + line);
            return "ERROR;bad command " + f[0];
        }
    }
}
