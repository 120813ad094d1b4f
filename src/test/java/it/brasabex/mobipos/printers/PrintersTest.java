package it.brasabex.mobipos.printers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import com.sun.net.httpserver.HttpServer;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.printers.axon.AxonMicrelecProtocol;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.printers.epson.EpsonFP81IIPrinter;
import it.brasabex.mobipos.printers.escpos.TermicPrinter;
import it.brasabex.mobipos.printers.rch.RCHPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A small sale (2 x CAFFE at 2.50, 1 x PANINO at 7.50) printed by each printer class that the till's
 * ECR setting selects, its lines read where they land: a loopback ESC/POS port, RCH's service.cgi,
 * Epson's fpmate.cgi and an Axon printer on its socket.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintersTest {

    private Context context;
    private final Cassiere cassiere = new Cassiere(3, "MARIO");
    private Venban venban;
    private ServerSocket socket;
    private Thread device;
    private HttpServer http;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // each test has a fresh data dir: drop what the singletons kept of the last one
        clear(DBHandler.class, "instance");
        clear(MobiPOSApplication.class, "ao");
        clear(MobiPOSApplication.class, "pv");
        clear(MobiPOSApplication.class, "pc");
        clear(RCHPrinter.class, "RchPrinterInstance");
        clear(EpsonFP81IIPrinter.class, "instance");
        clear(SF20Printer.class, "intestazioneFiscal");
        AxonMicrelecProtocol.destroyIstance();

        // the state a finished activation and first sync leave: store 1, till 2
        insert("tb_nactivation", "punto_vendita", 1, "punto_cassa", 2);
        insert("tb_puntivendita", "_id", 1, "descrizione", "NEGOZIO");
        long id = insert("tb_venban", "punto_vendita", 1, "punto_cassa", 2, "numero", 7, "id_cassiere", 3,
                "data", "2026-12-14 10:30:00", "totale", 12.5, "paga1", 12.5, "scontrino_parlante", "");
        insert("tb_venbanrow", "id_venban", id, "tipo", "VE", "qty", 2, "prezzo", 2.5, "prezzo_scontato", 2.5,
                "totale", 5.0, "desc_prodotto", "CAFFE", "desc_prodotto_ecr", "CAFFE");
        insert("tb_venbanrow", "id_venban", id, "tipo", "VE", "qty", 1, "prezzo", 7.5, "prezzo_scontato", 7.5,
                "totale", 7.5, "desc_prodotto", "PANINO", "desc_prodotto_ecr", "PANINO");
        venban = DBHandler.getInstance(context).getVenbanByIdVenban(id);
    }

    @After
    public void tearDown() throws Exception {
        if (http != null) http.stop(0);
        if (socket != null) socket.close();
        if (device != null) device.join(5000);
    }

    @Test
    public void termicPrinterWritesTheCourtesyReceiptToPort9100() throws Exception {
        startSocketDevice(9100, false);
        AbstractPrinter printer = tillPrinter(10, "127.0.0.1");
        assertTrue(printer instanceof TermicPrinter);

        ReplyPacketData reply = printer.stampaScontrinoCortesia(venban, cassiere);
        socket.close();
        device.join(5000);

        assertEquals(0, reply.getStatus());
        String paper = String.join("", received);
        assertTrue(paper, paper.contains("2 x CAFFE"));
        assertTrue(paper, paper.contains("1 x PANINO"));
        assertTrue(paper, paper.contains("0001-0002-00000003"));
    }

    @Test
    public void rchPrinterPostsTheCourtesyReceiptToServiceCgi() throws Exception {
        startHttpDevice("/service.cgi", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Service><Request><errorCode>0</errorCode>"
                + "<printerError>0</printerError><paperEnd>0</paperEnd><coverOpen>0</coverOpen><busy>0</busy></Request></Service>");
        AbstractPrinter printer = tillPrinter(14, "127.0.0.1:" + http.getAddress().getPort());
        assertTrue(printer instanceof RCHPrinter);

        ReplyPacketData reply = printer.stampaScontrinoCortesia(venban, cassiere);

        assertTrue(reply.isSuccess());
        assertEquals(1, received.size());
        String xml = received.get(0);
        assertTrue(xml, xml.contains("<cmd>=\"/(2   X CAFFE "));
        assertTrue(xml, xml.contains("<cmd>=\"/(1   X PANINO "));
        assertTrue(xml, xml.contains("<cmd>=\"/(0001-0002-00000003)</cmd>"));
        assertTrue(xml, xml.endsWith("<cmd>=o</cmd></Service>"));
    }

    @Test
    public void epsonPrinterPostsTheReceiptCopyToFpmate() throws Exception {
        startHttpDevice("/cgi-bin/fpmate.cgi", "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body><response success=\"true\" code=\"\" status=\"2\"></response></s:Body></s:Envelope>");
        AbstractPrinter printer = tillPrinter(12, "127.0.0.1:" + http.getAddress().getPort());
        assertTrue(printer instanceof EpsonFP81IIPrinter);

        ReplyPacketData reply = ((EpsonFP81IIPrinter) printer).stampaCopiaScontrino(cassiere, venban);

        assertTrue(reply.isSuccess());
        assertEquals(1, received.size());
        String soap = received.get(0);
        assertTrue(soap, soap.contains("<beginNonFiscal operator=\"1\" />"));
        assertTrue(soap, soap.contains("data=\"2 X 2.50\""));
        assertTrue(soap, soap.matches("(?s).*data=\"CAFFE +5\\.00\".*data=\"PANINO +7\\.50\".*"));
        assertTrue(soap, soap.matches("(?s).*data=\"TOT\\. EURO +12\\.50\".*data=\"CONTANTI +12\\.50\".*data=\"MARIO\".*"));
    }

    @Test
    public void sf20PrinterSendsTheCourtesyReceiptAsNonFiscalLines() throws Exception {
        startSocketDevice(9101, true);
        AbstractPrinter printer = tillPrinter(13, "127.0.0.1");
        assertTrue(printer instanceof SF20Printer);

        ReplyPacketData reply = printer.stampaScontrinoCortesia(venban, cassiere);

        assertEquals(0, reply.getStatus());
        List<String> commands = new ArrayList<>(received);
        // the header read from the printer (O/) comes first, then the rows of the sale
        assertTrue(commands.toString(), 0 <= commands.indexOf("O/") && commands.indexOf("O/") < commands.indexOf("j/2/BAR CENTRALE/"));
        assertTrue(commands.toString(), commands.indexOf("j/2/BAR CENTRALE/") < commands.indexOf("j/1/2     X CAFFE/"));
        assertTrue(commands.toString(), commands.indexOf("j/1/2     X CAFFE/") < commands.indexOf("j/1/1     X PANINO/"));
        assertTrue(commands.toString(), commands.contains("j/1/0001-0002-00000003/"));
    }

    /** The till (id 2) with the given ECR model at address ip, and the printer the app builds for it. */
    private AbstractPrinter tillPrinter(int idModelloEcr, String ip) throws Exception {
        insert("tb_punti_cassa", "_id", 2, "id_negozio", 1, "id_modello_ecr", idModelloEcr, "ip_address", ip,
                "categorie_iva_asporto", "[]", "canali_estore", "[]");
        return AbstractPrinter.factoryPrinter(context, MobiPOSApplication.getPc(context).getModelloEcr());
    }

    /**
     * A printer on a loopback port: ESC/POS keeps the text it is sent; the Axon one (frames) answers
     * each command, its header (O/) with a shop name.
     */
    private void startSocketDevice(int port, boolean axon) throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        socket.setSoTimeout(10000);
        device = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    s.setSoTimeout(10000);
                    if (axon) axon(s.getInputStream(), s.getOutputStream());
                    else received.add(new String(readAll(s.getInputStream()), StandardCharsets.ISO_8859_1));
                } catch (IOException e) {
                    return;
                }
            }
        });
        device.start();
    }

    private void axon(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int length = 0;
        while (true) {
            int read = in.read(buffer, length, buffer.length - length);
            if (read < 0) return;
            length += read;
            int end;
            while ((end = it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocol.frameEnd(buffer, length)) > 0) {
                String frame = new String(buffer, 1, end - 1, StandardCharsets.ISO_8859_1);
                int id = Integer.parseInt(frame.substring(0, 2));
                String command = frame.substring(2, frame.indexOf((char) 0x03));
                received.add(command);
                String reply = "00/00/00/";
                if (command.equals("O/"))
                    reply = "00/00/00/BAR CENTRALE/1/" + "/0/".repeat(8);
                out.write(it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocol.buildFrame(id, reply));
                out.flush();
                length -= end;
                System.arraycopy(buffer, end, buffer, 0, length);
            }
        }
    }

    private void startHttpDevice(String path, String answer) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(path, exchange -> {
            received.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
        return out.toByteArray();
    }

    /** Inserts a row: the given values, every other NOT NULL column without a default as 0 or "". */
    private long insert(String table, Object... values) {
        SQLiteDatabase db = DBHandler.getInstance(context).getWritableDatabase();
        ContentValues row = new ContentValues();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                if (c.getInt(3) == 1 && c.isNull(4) && c.getInt(5) == 0) {
                    String type = c.getString(2).toUpperCase();
                    if (type.contains("TEXT") || type.contains("CHAR")) row.put(c.getString(1), "");
                    else row.put(c.getString(1), 0);
                }
            }
        }
        for (int i = 0; i < values.length; i += 2) {
            Object v = values[i + 1];
            if (v instanceof Integer) row.put((String) values[i], (Integer) v);
            else if (v instanceof Long) row.put((String) values[i], (Long) v);
            else if (v instanceof Double) row.put((String) values[i], (Double) v);
            else row.put((String) values[i], (String) v);
        }
        return db.insertOrThrow(table, null, row);
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
