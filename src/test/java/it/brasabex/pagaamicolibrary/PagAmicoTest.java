package it.brasabex.pagaamicolibrary;

import static org.junit.Assert.assertEquals;

import it.brasabex.pagaamicolibrary.model.PagAmicoResultAbstract;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultPrelievo;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultSituazione;
import it.brasabex.pagaamicolibrary.protocol.DefinationProtocol;
import it.brasabex.pagaamicolibrary.protocol.PagAmico;
import it.brasabex.pagaamicolibrary.protocol.TraduceError;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * PagAmico: ASCII commands over TCP to a loopback machine that answers one JSON reply per
 * command, parsed against the command sent.
 */
public class PagAmicoTest {

    private ServerSocket server;
    private Thread machine;
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private PagAmico pagAmico;

    private static String reply(String command) {
        if (command.startsWith("ST"))
            return "{\"response\":\"ST\",\"errorCode\":\"OK\",\"errorList\":\"0000\","
                    + "\"coins\":[0,0,0,0,0,0,0,3,4],\"bankNotes_BTA\":[0,0,1,0,0,0,0,0],\"coinsInStock\":[0,0,0,0,0,0,0,0,0],"
                    + "\"bankNotes\":[[20,5],[0,0],[50,2]]}";
        if (command.startsWith("PA"))
            return "{\"response\":\"PA\",\"errorCode\":\"E301\",\"errorList\":\"0090\",\"amountToCollect\":12.5,\"amountUnpaid\":12.5,\"amountPaid\":0}";
        return "{\"response\":\"ER\",\"errorCode\":\"E100\"}";
    }

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        machine = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    socket.setSoTimeout(5000);
                    InputStream in = socket.getInputStream();
                    OutputStream out = socket.getOutputStream();
                    byte[] buffer = new byte[256];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        String command = new String(buffer, 0, n, StandardCharsets.UTF_8);
                        commands.add(command);
                        out.write(reply(command).getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                } catch (Exception ignored) {
                    // connection closed by the client, or the server stopped
                }
            }
        });
        machine.start();
        pagAmico = new PagAmico("127.0.0.1", server.getLocalPort(), text -> { });
    }

    @After
    public void tearDown() throws Exception {
        pagAmico.disconnect();
        server.close();
        machine.join(5000);
    }

    @Test
    public void situationListsDispensableCashAndTotals() throws Exception {
        PagAmicoResultAbstract result = pagAmico.controllatoStato();

        assertEquals(List.of("ST"), commands);
        PagAmicoResultSituazione situazione = (PagAmicoResultSituazione) result;
        assertEquals(DefinationProtocol.STD_SUCCESS, situazione.getResult());
        assertEquals("ST", situazione.getOperation());
        // coins: 3 x 1 EUR + 4 x 2 EUR; banknotes: 5 x 20 EUR + 2 x 50 EUR
        assertEquals(211.0, situazione.getTotalDispensabile(), 0);
        assertEquals(5.0, situazione.getTotalValigia(), 0);
        assertEquals(2, situazione.getStackerUsageBank());
    }

    @Test
    public void refusedWithdrawalCarriesTheMachineError() throws Exception {
        PagAmicoResultAbstract result = pagAmico.prelievo("01", 12.5);

        assertEquals(List.of("PA000000125001"), commands);
        PagAmicoResultPrelievo prelievo = (PagAmicoResultPrelievo) result;
        assertEquals(DefinationProtocol.STD_ERROR, prelievo.getResult());
        assertEquals("PA", prelievo.getOperation());
        assertEquals("E301", prelievo.getErrorCode());
        assertEquals("Importo superiore alla disponibilità", TraduceError.errorCodeParser(prelievo.getErrorCode()));
        assertEquals("Lista errori : Monete esaurite\n", TraduceError.traduceErrorList(prelievo.getErrorList() + "0"));
        assertEquals(12.5, prelievo.getAmountPrelievo(), 0);
    }
}
