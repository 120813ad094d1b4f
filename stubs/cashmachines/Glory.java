/*
 * Plain stand-in for a Glory CI-5/CI-10 cash recycler (library it.brasabex.gloryandroidmodule): HTTPS SOAP POST to
 * /axis2/services/BrueBoxService, the operation in the SoapAction header, replies <n:XxxResponse n:result="0"> with
 * Id, SeqNo, User and SessionID (the element names the library reads, e.g. ResetRequest for ResetOperation). The
 * certificate is self-signed, made with keytool at start. It keeps counts per denomination (notes devid 1, coins
 * devid 2) and a collection box. ChangeOperation (Amount in cents) blocks like the device: a simulated customer
 * inserts the smallest piece that covers what is still due, one a second, then the change is given from what it
 * holds (Cash type 1 paid in, type 2 given out); ChangeCancelOperation during it gives the money back (result 1).
 * A negative Amount dispenses. CashoutOperation and CollectOperation (Cash of Denomination/Piece, or all notes)
 * take money out; StartCashin adds one 10.00 note a second until EndCashin or CashinCancel; InventoryOperation
 * (Cash type 3 and 4) and GetStatus (Code 1 idle, 3 while waiting for cash) answer from the counts; the rest
 * answer result 0. After RegisterEventOperation it sends its events (BbxEventRequest: StatusChangeEvent,
 * GlyCashierEvent eventDepositCountChange, HeartBeatEvent every 2 s) to the registered port on 127.0.0.1.
 *
 * Start: java stubs/cashmachines/Glory.java [port] [outfile]   (default 8445; set the machine's ip to 127.0.0.1:port)
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.net.ssl.*;

public class Glory {
    static final int[] VALUES = {50000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5, 2, 1};
    static final Map<Integer, Integer> held = new TreeMap<>(Collections.reverseOrder()), box = new TreeMap<>(Collections.reverseOrder());
    static String outFile, session = "1";
    static volatile int code = 1, eventPort = 0;
    static volatile boolean cancelled, cashin;
    static long sessions;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8445;
        outFile = args.length > 1 ? args[1] : null;
        for (int v : VALUES) held.put(v, v <= 200 ? 20 : v <= 5000 ? 10 : 0);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/axis2/services/BrueBoxService", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), reply;
            try {
                reply = answer(String.valueOf(exchange.getRequestHeaders().getFirst("SoapAction")), body);
            } catch (Exception e) {
                reply = "";
                System.out.println("failed: " + e);
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        });
        server.start();
        Thread heartBeat = new Thread(() -> {
            while (true) {
                try { Thread.sleep(2000); event("<HeartBeatEvent><SerialNo>stand-in</SerialNo></HeartBeatEvent>"); } catch (Exception e) { return; }
            }
        });
        heartBeat.setDaemon(true);
        heartBeat.start();
        System.out.println("Glory stand-in on https://127.0.0.1:" + port + "/axis2/services/BrueBoxService");
    }

    // a self-signed certificate for 127.0.0.1, made with the JDK's keytool in a temporary key store
    static SSLContext selfSigned() throws Exception {
        Path store = Files.createTempFile("cashmachine", ".p12");
        Files.delete(store);
        store.toFile().deleteOnExit();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "EC", "-alias", "stand-in", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "3650", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "stand-in").inheritIO().start().waitFor();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) { keyStore.load(in, "stand-in".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "stand-in".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static synchronized void log(String line) throws IOException {
        System.out.println(line);
        if (outFile != null) try (FileWriter w = new FileWriter(outFile, true)) { w.write(new Date() + " " + line + "\n"); }
    }

    static String tag(String body, String name) {
        Matcher m = Pattern.compile("<fcc:" + name + ">([^<]*)</fcc:" + name + ">").matcher(body);
        return m.find() ? m.group(1) : "";
    }

    // the Denomination entries of a request: face value -> pieces
    static Map<Integer, Integer> denominations(String body) {
        Map<Integer, Integer> list = new TreeMap<>(Collections.reverseOrder());
        Matcher m = Pattern.compile("fcc:fv=\"(\\d+)\"[^>]*>\\s*<fcc:Piece>(\\d+)</fcc:Piece>").matcher(body);
        while (m.find()) list.merge(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer::sum);
        return list;
    }

    static String cash(int type, Map<Integer, Integer> counts) {
        StringBuilder s = new StringBuilder("<Cash n:type=\"" + type + "\">");
        for (Map.Entry<Integer, Integer> e : counts.entrySet())
            s.append("<Denomination n:cc=\"EUR\" n:fv=\"").append(e.getKey()).append("\" n:rev=\"0\" n:devid=\"").append(e.getKey() >= 500 ? 1 : 2)
                    .append("\"><n:Piece>").append(e.getValue()).append("</n:Piece><n:Status>0</n:Status></Denomination>");
        return s + "</Cash>";
    }

    static String reply(String element, int result, String body, String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:n=\"http://www.glory-global.com/grolien/grolien.xsd\"><soapenv:Body><n:" + element + " n:result=\"" + result + "\">"
                + "<n:Id>" + tag(body, "Id") + "</n:Id><n:SeqNo>" + tag(body, "SeqNo") + "</n:SeqNo><n:User>" + tag(body, "User") + "</n:User>"
                + "<n:SessionID>" + session + "</n:SessionID>" + content + "</n:" + element + "></soapenv:Body></soapenv:Envelope>";
    }

    // one event document to the till's event port (registered with RegisterEventOperation)
    static void event(String xml) {
        if (eventPort == 0) return;
        try (Socket s = new Socket("127.0.0.1", eventPort)) {
            s.getOutputStream().write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><BbxEventRequest>" + xml + "</BbxEventRequest>").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.out.println("event not delivered: " + e.getMessage());
        }
    }

    static void status(int newCode, long amount) {
        code = newCode;
        event("<StatusChangeEvent><Status>" + newCode + "</Status><Amount>" + amount + "</Amount><Error>0</Error><User></User><SeqNo></SeqNo></StatusChangeEvent>");
    }

    // tells the till what has been put in so far, per device (1 notes, 2 coins)
    static void depositCount(Map<Integer, Integer> in) {
        for (int dev = 1; dev <= 2; dev++) {
            Map<Integer, Integer> part = new TreeMap<>();
            for (Map.Entry<Integer, Integer> e : in.entrySet()) if ((e.getKey() >= 500) == (dev == 1)) part.put(e.getKey(), e.getValue());
            event("<GlyCashierEvent devid=\"" + dev + "\"><eventDepositCountChange>" + cash(1, part).replace("n:", "") + "</eventDepositCountChange></GlyCashierEvent>");
        }
    }

    static String answer(String action, String body) throws Exception {
        log(action + " " + (body.contains("<fcc:Amount>") ? "amount " + tag(body, "Amount") : "") + (body.contains("fcc:fv") ? " " + denominations(body) : ""));
        switch (action) {
            case "OpenOperation": synchronized (Glory.class) { session = String.valueOf(++sessions); } return reply("OpenResponse", 0, body, "");
            case "CloseOperation": return reply("CloseResponse", 0, body, "");
            case "OccupyOperation": return reply("OccupyResponse", 0, body, "");
            case "ReleaseOperation": return reply("ReleaseRequest", 0, body, "");
            case "ResetOperation": status(8, 0); status(1, 0); return reply("ResetRequest", 0, body, "");
            case "LockUnitOperation": return reply("LockUnitRequest", 0, body, "");
            case "UnLockUnitOperation": return reply("UnLockUnitRequest", 0, body, "");
            case "RegisterEventOperation":
                eventPort = Integer.parseInt(tag(body, "Port"));
                log("events go to 127.0.0.1:" + eventPort + " (registered url " + tag(body, "Url") + ")");
                return reply("RegisterEventResponse", 0, body, "");
            case "GetStatus":
                return reply("StatusResponse", 0, body, "<Status><n:Code>" + code + "</n:Code><DevStatus n:devid=\"1\" n:val=\"0\" n:st=\"1000\"/>"
                        + "<DevStatus n:devid=\"2\" n:val=\"0\" n:st=\"1000\"/></Status>");
            case "InventoryOperation": synchronized (Glory.class) { return reply("InventoryResponse", 0, body, cash(3, held) + cash(4, held)); }
            case "ChangeOperation": return change(body);
            case "ChangeCancelOperation": cancelled = true; return reply("ChangeCancelResponse", 0, body, "");
            case "CashoutOperation": case "CollectOperation": {
                Map<Integer, Integer> asked = denominations(body), out = new TreeMap<>(Collections.reverseOrder());
                synchronized (Glory.class) {
                    if (asked.isEmpty()) for (Map.Entry<Integer, Integer> e : held.entrySet()) if (e.getKey() >= 500) asked.put(e.getKey(), e.getValue());
                    for (Map.Entry<Integer, Integer> e : asked.entrySet()) {
                        int take = Math.min(e.getValue(), held.getOrDefault(e.getKey(), 0));
                        if (take == 0) continue;
                        held.merge(e.getKey(), -take, Integer::sum);
                        out.put(e.getKey(), take);
                        if (action.equals("CollectOperation")) box.merge(e.getKey(), take, Integer::sum);
                    }
                }
                log((action.equals("CashoutOperation") ? "given " : "collected ") + out);
                return reply(action.equals("CashoutOperation") ? "CashoutResponse" : "CollectResponse", 0, body, cash(2, out));
            }
            case "StartCashinOperation": {
                if (cashin || code != 1) return reply("StartCashinResponse", 3, body, "");
                cashin = true;
                status(3, 0);
                new Thread(() -> {
                    Map<Integer, Integer> in = new TreeMap<>();
                    while (cashin) {
                        try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
                        if (!cashin) break;
                        in.merge(1000, 1, Integer::sum);
                        synchronized (Glory.class) { held.merge(1000, 1, Integer::sum); }
                        depositCount(in);
                    }
                }).start();
                return reply("StartCashinResponse", 0, body, "");
            }
            case "EndCashinOperation": case "CashinCancelOperation": {
                cashin = false;
                Thread.sleep(1100);
                status(1, 0);
                return reply(action.equals("EndCashinOperation") ? "EndCashinResponse" : "CashinCancelResponse", 0, body, "");
            }
            case "PowerControlOperation": return reply("PowerControlResponse", 0, body, "");
            case "LoginUserOperation": return reply("LoginUserResponse", 0, body, "");
            case "UnRegisterEventOperation": eventPort = 0; return reply("UnRegisterEventResponse", 0, body, "");
            case "RefreshSalesTotalOperation": return reply("RefreshSalesTotalResponse", 0, body, "");
            case "UpdateManualDepositTotalOperation": return reply("UpdateManualDepositTotalResponse", 0, body, "");
            case "ReturnCashOperation": return reply("ReturnCashResponse", 0, body, "");
            default: return reply(action.replace("Operation", "Response"), 98, body, "");
        }
    }

    // ChangeOperation: takes the amount from the simulated customer and gives the change, or dispenses a negative amount
    static String change(String body) throws Exception {
        long amount = Long.parseLong(tag(body, "Amount")), inserted = 0;
        if (code != 1) return reply("ChangeResponse", 3, body, "");
        Map<Integer, Integer> in = new TreeMap<>(Collections.reverseOrder()), out;
        cancelled = false;
        status(amount > 0 ? 3 : 5, amount);
        while (inserted < amount && !cancelled) {
            Thread.sleep(1000);
            if (cancelled) break;
            int piece = VALUES[0];
            for (int v : VALUES) if (v >= amount - inserted) piece = v;
            synchronized (Glory.class) { held.merge(piece, 1, Integer::sum); }
            in.merge(piece, 1, Integer::sum);
            inserted += piece;
            depositCount(in);
        }
        status(5, amount);
        synchronized (Glory.class) { out = give(cancelled ? inserted : amount < 0 ? -amount : inserted - amount); }
        status(1, 0);
        log((cancelled ? "change cancelled" : "change " + amount) + ": in " + in + " out " + out);
        return reply("ChangeResponse", cancelled ? 1 : 0, body, "<n:Amount>" + amount + "</n:Amount>" + cash(1, in) + cash(2, out));
    }

    static Map<Integer, Integer> give(long amount) {
        Map<Integer, Integer> out = new TreeMap<>(Collections.reverseOrder());
        long given = 0;
        for (Map.Entry<Integer, Integer> e : held.entrySet())
            while (e.getValue() > 0 && given + e.getKey() <= amount) { e.setValue(e.getValue() - 1); out.merge(e.getKey(), 1, Integer::sum); given += e.getKey(); }
        return out;
    }
}
