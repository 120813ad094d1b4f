/*
 * Stand-in for a Helmac scale on the LAN, reached over UDP (it.brasabex.helmac.HelmacScale and UDP, used by
 * HelmacAsyncTask, AsyncTaskAssociaPlu and the scale settings): datagrams of a 6-character header (char 17, "1",
 * the 4-digit length of header and frame), the frame "\n" command "\r", the command ending in its 3-digit checksum.
 * It is not the scale: it keeps in memory the PLU records and key tables that the app sends and prints them to stdout
 * and to the out file. It answers, in the same header and frame followed by char 19, only the commands whose answer
 * the app reads: the scale info (7010101n: model, PLU capacity, ingredients, groups, operators by column), the PLU
 * count (d n A), a PLU record (A n index count: the record as it was sent), and ACK (char 6) to a PLU record sent
 * (B...) and to a key table (x n 1T...); the count (e n B), the reboot (p) and the key presses (*) get no answer, as
 * the app reads none. A command with a wrong checksum gets NAK (char 21), one it does not know no answer.
 * It answers as network ID 1. The service password query (~10B000) is left out: the app never asks it.
 *
 * Start: java stubs/devices/HelmacScale.java [port] [outfile] [--plu=1000]
 * (default port 3000, on 127.0.0.1: the Helmac default; the till's scale address is then 127.0.0.1 and port 3000)
 */
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HelmacScale {
    private static final char ACK = 6, NAK = 21, HEADER = 17, END = 19;
    private static PrintWriter outFile;
    private static int capacity = 1000;
    private static int count;
    /** PLU records by index: everything after the index and count of the record sent. */
    private static final Map<Integer, String> records = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        int port = 3000;
        List<String> plain = new ArrayList<>();
        for (String a : args) {
            if (a.startsWith("--plu=")) capacity = Integer.parseInt(a.substring(6));
            else plain.add(a);
        }
        if (plain.size() > 0) port = Integer.parseInt(plain.get(0));
        if (plain.size() > 1) outFile = new PrintWriter(new FileWriter(plain.get(1), true), true);
        DatagramSocket socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        out("Helmac scale stand-in on udp 127.0.0.1:" + port + ", " + capacity + " PLU");
        byte[] buffer = new byte[8192];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            String data = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
            String answer = command(data);
            if (answer != null) {
                String body = "\n" + answer + "\r";
                byte[] reply = (String.format("%c1%04d", HEADER, 6 + body.length()) + body + END).getBytes(StandardCharsets.ISO_8859_1);
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            }
        }
    }

    private static void out(String line) {
        System.out.println(line);
        if (outFile != null) outFile.println(line);
    }

    /** The sum of the character codes less 144, modulo 1000, in 3 digits (as Common.CalculateChecksum). */
    private static String checksum(String s) {
        int sum = 0;
        for (int i = 0; i < s.length(); i++) sum += s.charAt(i);
        return String.format("%03d", Math.floorMod(sum - 144, 1000));
    }

    /** The answer to one datagram, or null for none. */
    private static String command(String data) {
        String cmd = data.length() > 6 && data.charAt(0) == HEADER ? data.substring(6) : data;
        cmd = cmd.replace("\n", "").replace("\r", "");
        if (cmd.startsWith("*")) {
            out("key pressed: " + cmd.substring(1));
            return null;
        }
        if (cmd.length() < 4 || !checksum(cmd.substring(0, cmd.length() - 3)).equals(cmd.substring(cmd.length() - 3))) {
            out("refused (checksum): " + cmd);
            return String.valueOf(NAK);
        }
        String c = cmd.substring(0, cmd.length() - 3);
        try {
            if (c.equals("70101011")) {
                // model (3), PLU capacity (4), ..., ingredients (4) at 35, PLU groups (2) at 39, operators (2) at 41
                StringBuilder info = new StringBuilder("000" + String.format("%04d", capacity));
                while (info.length() < 70) info.append('0');
                return info.toString();
            }
            if (c.startsWith("7010101")) return null; // another network ID
            if (c.equals("d1A")) {
                out("PLU count read: " + records.size());
                return "d1" + String.format("%04d", records.size());
            }
            if (c.startsWith("e1B")) {
                count = Integer.parseInt(c.substring(3));
                records.clear();
                out("== PLU transfer: " + count + " PLU ==");
                return null;
            }
            if (c.startsWith("A1")) {
                int index = Integer.parseInt(c.substring(2, 6));
                String record = records.get(index);
                return record == null ? null : "A" + String.format("%04d%04d", index, records.size()) + record;
            }
            if (c.startsWith("B1")) {
                int index = Integer.parseInt(c.substring(2, 6));
                String record = c.substring(10);
                records.put(index, record);
                // id (4), type (1), price in cents (6), description (26), ..., tare in grams (4) at 51,
                // second description (26) at 60, "P", price change flag
                out(String.format("PLU %d/%d: %s %s %s %.2f tare %.3f%s", index, count, record.substring(0, 4).replaceFirst("^0+(?=.)", ""),
                        record.substring(11, 37).trim(), record.substring(60, 86).trim(), Integer.parseInt(record.substring(5, 11)) / 100.0,
                        Integer.parseInt(record.substring(51, 55)) / 1000.0,
                        record.charAt(4) == 'P' ? " (by weight)" : " (by piece)") + (record.charAt(87) == '1' ? ", price can change" : ""));
                return String.valueOf(ACK);
            }
            if (c.startsWith("x11T")) {
                int keys = Integer.parseInt(c.substring(6, 10));
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < keys; i++) sb.append(i == 0 ? "" : " ").append(c, 10 + 4 * i, 14 + 4 * i);
                out("key table (" + c.charAt(4) + " columns, " + (c.charAt(5) == '1' ? "by piece" : "by weight") + "): " + sb);
                return String.valueOf(ACK);
            }
            if (c.startsWith("p1")) {
                out("reboot");
                return null;
            }
        } catch (RuntimeException e) {
            out("refused (" + e.getMessage() + "): " + cmd);
            return String.valueOf(NAK);
        }
        out("not known: " + cmd);
        return null;
    }
}
