/*
 * Stand-in for the ESC/POS thermal printers on the LAN (receipt, pre-bill, invoice, order and e-store tickets,
 * waste reports): raw TCP on port 9100, the port that ESCPosProtocol.connect always uses
 * (TermicProtocolIP, TermicPrinter). It is not a printer: it takes the bytes of each connection, which is one
 * document for the app (connect, write, cut, disconnect), and prints the text lines that they carry to stdout and
 * to the out file, with a mark for each cut, drawer kick, barcode, QR code and image. The app reads nothing back
 * (ESCPosProtocol has no status read), so it answers nothing.
 * Lines: a line ends at LF, and also before any ESC, GS or FS sequence that follows text on the same line (the
 * app sets the alignment and the print mode at the start of each line). The common ESC/POS sequences are skipped
 * with their parameters (ESC * and GS v 0 images, GS k barcodes, GS ( k QR codes with their data); an unknown
 * sequence is taken as the escape byte and one more.
 * Every printer of the till whose address is 127.0.0.1 prints here; each document is headed by its connection.
 *
 * Start: java stubs/devices/EscPosPrinter.java [port] [outfile]
 * (default port 9100, on 127.0.0.1; the till's printer addresses are then 127.0.0.1)
 */
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EscPosPrinter {
    private static final int LF = 0x0A, ESC = 0x1B, GS = 0x1D, FS = 0x1C;
    private static PrintWriter outFile;
    private static int documents;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        if (args.length > 1) outFile = new PrintWriter(new FileWriter(args[1], true), true);
        ServerSocket server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        out(List.of("ESC/POS printer stand-in on 127.0.0.1:" + port));
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    private static synchronized void out(List<String> lines) {
        for (String line : lines) {
            System.out.println(line);
            if (outFile != null) outFile.println(line);
        }
    }

    private static void serve(Socket socket) {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try (Socket s = socket; InputStream in = s.getInputStream()) {
            in.transferTo(received);
        } catch (IOException e) {
            // the app closed the connection: what came is the document
        }
        if (received.size() == 0) return;
        List<String> lines = new ArrayList<>();
        int n;
        synchronized (EscPosPrinter.class) {
            n = ++documents;
        }
        lines.add("== document " + n + " from " + socket.getRemoteSocketAddress() + ", " + received.size() + " bytes ==");
        decode(received.toByteArray(), lines);
        lines.add("== end of document " + n + " ==");
        out(lines);
    }

    /** The text lines and marks of an ESC/POS byte stream. */
    private static void decode(byte[] b, List<String> lines) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        boolean broken = false; // the line was ended by a sequence: a LF right after it adds no empty line
        int i = 0;
        while (i < b.length) {
            int c = b[i] & 0xFF;
            if (c == LF) {
                if (text.size() > 0 || !broken) lines.add("  " + line(text));
                broken = false;
                i++;
                continue;
            }
            if (c == ESC || c == GS || c == FS) {
                if (text.size() > 0) {
                    lines.add("  " + line(text));
                    broken = true;
                }
                String mark = null;
                int next = i + 1 < b.length ? b[i + 1] & 0xFF : -1;
                int skip;
                if (c == ESC) {
                    switch (next) {
                        case '*': { // bit image: m nL nH, then 1 or 3 bytes a column
                            int m = at(b, i + 2), columns = at(b, i + 3) + 256 * at(b, i + 4);
                            skip = 5 + columns * (m >= 32 ? 3 : 1);
                            mark = "[image " + columns + " dots wide]";
                            break;
                        }
                        case 'p': skip = 5; mark = "[drawer kick]"; break;
                        case 'd': case 'J': case 'a': case '!': case 'E': case '-': case 't': case 'M': case 'G':
                        case 'R': case '3': case 'V': case '{': case 'r': case 'c': case ' ':
                            skip = 3; break;
                        default: skip = 2; // ESC @, ESC i, ESC m, ESC 2 and any other
                    }
                } else if (c == GS) {
                    switch (next) {
                        case 'V': { // cut: m, and n when m is 65 or 66
                            int m = at(b, i + 2);
                            skip = m >= 65 ? 4 : 3;
                            mark = "--- cut ---";
                            break;
                        }
                        case 'v': { // raster image: 0 m xL xH yL yH, then the data
                            int w = at(b, i + 4) + 256 * at(b, i + 5), h = at(b, i + 6) + 256 * at(b, i + 7);
                            skip = 8 + w * h;
                            mark = "[image " + w * 8 + "x" + h + " dots]";
                            break;
                        }
                        case 'k': { // barcode: m <= 6 data NUL-ended, else m n data
                            int m = at(b, i + 2), start, end;
                            if (m <= 6) {
                                start = i + 3;
                                end = start;
                                while (end < b.length && b[end] != 0) end++;
                                skip = end + 1 - i;
                            } else {
                                start = i + 4;
                                end = Math.min(b.length, start + at(b, i + 3));
                                skip = end - i;
                            }
                            mark = "[barcode " + new String(b, start, Math.max(0, end - start), StandardCharsets.ISO_8859_1) + "]";
                            break;
                        }
                        case '(': { // GS ( k pL pH cn fn ...: QR code; fn 80 stores the data
                            int length = at(b, i + 3) + 256 * at(b, i + 4);
                            skip = 5 + length;
                            if (at(b, i + 2) == 'k' && at(b, i + 6) == 80 && length > 3)
                                mark = "[QR " + new String(b, i + 8, Math.min(length - 3, b.length - i - 8), StandardCharsets.UTF_8) + "]";
                            break;
                        }
                        case 'L': case 'W': skip = 4; break;
                        case '!': case 'B': case 'H': case 'h': case 'w': case 'f': case 'b': case 'r': case 'a':
                            skip = 3; break;
                        default: skip = 2;
                    }
                } else {
                    if (next == 'p') {
                        skip = 4;
                        mark = "[logo " + at(b, i + 2) + "]";
                    } else {
                        skip = 2;
                    }
                }
                if (mark != null) lines.add("  " + mark);
                i += skip;
                continue;
            }
            if (c >= 0x20 || c == '\t') text.write(c);
            i++;
        }
        if (text.size() > 0) lines.add("  " + line(text));
    }

    private static int at(byte[] b, int i) {
        return i < b.length ? b[i] & 0xFF : 0;
    }

    private static String line(ByteArrayOutputStream text) {
        String s = new String(text.toByteArray(), StandardCharsets.UTF_8);
        text.reset();
        return s;
    }
}
