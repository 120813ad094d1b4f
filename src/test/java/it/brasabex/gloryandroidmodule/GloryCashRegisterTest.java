package it.brasabex.gloryandroidmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.IncompleteTransactionNotification;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOccupyRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryResetRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryLockResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOccupyResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResetResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryStatusResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Glory CI: the SOAP bodies of the requests as GloryCashRegister.sendData sends them (with its
 * request Id and the open session), and the device's replies parsed. The transport itself needs
 * Android's TLS socket factory, which the JVM host cannot provide.
 */
public class GloryCashRegisterTest {

    private static final String FCC = "http://www.glory.co.jp/bruebox.xsd";
    private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:n=\"http://www.glory-global.com/grolien/grolien.xsd\">"
            + "<soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";

    private static Document parse(String xml, boolean namespaceAware) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(namespaceAware);
        return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static Document sent(GloryRequest request, String id, String session) throws Exception {
        request.setId(id);
        request.setSessionID(session);
        return parse(request.getBodySoap(), true);
    }

    private static String text(Document doc, String name) {
        return doc.getElementsByTagNameNS(FCC, name).item(0).getTextContent();
    }

    @Test
    public void resetRunsInTheOccupiedSessionAndItsRepliesAreParsed() throws Exception {
        GloryOccupyRequest occupy = new GloryOccupyRequest("dev1");
        Document occupyBody = sent(occupy, "12140000002", "42");
        assertEquals("OccupyOperation", occupy.getSoapAction());
        assertEquals(1, occupyBody.getElementsByTagNameNS(FCC, "OccupyRequest").getLength());
        assertEquals("12140000002", text(occupyBody, "Id"));
        assertEquals("dev1", text(occupyBody, "SeqNo"));
        assertEquals("42", text(occupyBody, "SessionID"));

        GloryResetRequest reset = new GloryResetRequest("dev1");
        Document resetBody = sent(reset, "12140000003", "42");
        assertEquals("ResetOperation", reset.getSoapAction());
        assertEquals(1, resetBody.getElementsByTagNameNS(FCC, "ResetRequest").getLength());

        // the device refuses: occupied by another client
        GloryOccupyResponse occupied = new GloryOccupyResponse(parse(String.format(ENVELOPE,
                "<n:OccupyResponse n:result=\"3\"><n:Id>12140000002</n:Id><n:SeqNo>dev1</n:SeqNo><n:SessionID>42</n:SessionID></n:OccupyResponse>"), false));
        assertEquals(GloryCashRegister.RS_OCCUPED, occupied.getResult());
        assertEquals("OCCUPIED BY OTHER", GloryCashRegister.traduceResponse(occupied.getResult()));
        assertEquals("42", occupied.getSessionID());

        GloryResetResponse done = new GloryResetResponse(parse(String.format(ENVELOPE,
                "<n:ResetRequest n:result=\"0\"><n:Id>12140000003</n:Id><n:SeqNo>dev1</n:SeqNo><n:User>cassa</n:User><n:SessionID>42</n:SessionID></n:ResetRequest>"), false));
        assertEquals(GloryCashRegister.RS_SUCCESS, done.getResult());
        assertEquals("cassa", done.getUser());
    }

    @Test
    public void withoutASessionTheSessionIdIsLeftOutAndStatusGatesTheReset() throws Exception {
        GloryCloseSessionRequest close = new GloryCloseSessionRequest("dev1");
        Document closeBody = sent(close, "12140000004", "NULL");
        assertEquals("CloseOperation", close.getSoapAction());
        assertEquals(1, closeBody.getElementsByTagNameNS(FCC, "CloseRequest").getLength());
        assertEquals(0, closeBody.getElementsByTagNameNS(FCC, "SessionID").getLength());

        String status = "<n:StatusResponse n:result=\"0\"><n:Id>1</n:Id><n:SeqNo>dev1</n:SeqNo><n:User>cassa</n:User>"
                + "<Status><n:Code>%d</n:Code></Status></n:StatusResponse>";
        GloryStatusResponse error = new GloryStatusResponse(parse(String.format(ENVELOPE, String.format(status, GloryCashRegister.CODE_ERROR)), false));
        GloryStatusResponse counting = new GloryStatusResponse(parse(String.format(ENVELOPE, String.format(status, GloryCashRegister.CODE_COUNTING)), false));
        assertTrue(error.isAvaibleForOperation(new GloryResetRequest("dev1")));
        assertFalse(counting.isAvaibleForOperation(new GloryResetRequest("dev1")));
        assertTrue(counting.isAvaibleForOperation(new GloryOccupyRequest("dev1")));
    }

    @Test
    public void aRefusedLockGivesTheDevicesResult() throws Exception {
        GloryLockResponse refused = new GloryLockResponse(parse(String.format(ENVELOPE,
                "<n:LockUnitResponse n:result=\"3\"><n:Id>12140000005</n:Id><n:SeqNo>dev1</n:SeqNo><n:SessionID>42</n:SessionID></n:LockUnitResponse>"), false));
        assertEquals(GloryCashRegister.RS_OCCUPED, refused.getResult());
        assertEquals("42", refused.getSessionID());
    }

    @Test
    public void anIncompleteTransactionKeepsCommittedAndCurrentCashApart() throws Exception {
        IncompleteTransactionNotification event = new IncompleteTransactionNotification(parse(
                "<BbxEventRequest><IncompleteTransaction><TransactionId>7</TransactionId>"
                        + "<Committed><Cash type=\"1\"><Denomination fv=\"500\"><Piece>1</Piece></Denomination></Cash></Committed>"
                        + "<Current><Cash type=\"1\"><Denomination fv=\"1000\"><Piece>2</Piece></Denomination></Cash></Current>"
                        + "</IncompleteTransaction></BbxEventRequest>", false));
        assertEquals(1, event.getCommitted().size());
        assertEquals(500, event.getCommitted().get(0).getValue());
        assertEquals(1, event.getCurrent().size());
        assertEquals(1000, event.getCurrent().get(0).getValue());
        assertEquals(2, event.getCurrent().get(0).getPiece());
    }
}
