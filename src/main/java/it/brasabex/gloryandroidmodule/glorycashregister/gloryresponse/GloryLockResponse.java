/*
 * Builds a lock reply from a parsed SOAP document. The base constructor serialises it, then the
 * result, n:Id, n:SeqNo and n:SessionID are read from the body, and toString reports id, segNo and
 * result.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Parses the reply to a lock request, reading result from the n:LockUnitResponse element, or
 * n:LockUnitRequest when that is absent.
 */
public class GloryLockResponse extends GloryResponse
{

    public GloryLockResponse(Document doc) throws TransformerException
    {
        //Per la visualizzazione del documento in formato stringa
        super(doc);

        Element envelope = (Element) doc.getElementsByTagName("soapenv:Envelope").item(0);
        if (envelope == null)
            return;

        Element body = (Element) envelope.getElementsByTagName("soapenv:Body").item(0);
        if (body == null)
            return;

        // Whichever element is found must carry a numeric n:result; with neither present, result
        // stays 0.
        Element SomeoneResponseNode = (Element) body.getElementsByTagName("n:LockUnitResponse").item(0);
        if (SomeoneResponseNode == null)
            SomeoneResponseNode = (Element) body.getElementsByTagName("n:LockUnitRequest").item(0);
        if (SomeoneResponseNode != null)
            this.result = Integer.parseInt(SomeoneResponseNode.getAttribute("n:result"));

        Element idNode = (Element) body.getElementsByTagName("n:Id").item(0);
        // Takes the first n:Id anywhere in the body, which is expected to hold a text child.
        if (idNode != null)
            id = idNode.getFirstChild().getNodeValue();

        Element segNoNode = (Element) body.getElementsByTagName("n:SeqNo").item(0);
        if (segNoNode != null)
            segNo = segNoNode.getFirstChild().getNodeValue();

        // A missing or empty n:SessionID becomes the literal string NULL, not a null reference.
        Element sessionNode = (Element) body.getElementsByTagName("n:SessionID").item(0);
        if (sessionNode != null && sessionNode.getFirstChild() != null)
            sessionID = sessionNode.getFirstChild().getNodeValue();
        else sessionID = "NULL";
    }

    /**
     * user is never read by this class, so it stays null and is left out of the text.
     */
    @Override
    public String toString() {
        return "GloryLockResponse{" +
                "id=" + id +
                ", segNo='" + segNo + '\'' +
                ", result=" + result +
                '}';
    }
}
