/*
 * Builds the reply to a sales-total refresh from a parsed SOAP document. After the base
 * constructor stores the serialised text, the n:RefreshSalesTotalResponse result and the n:Id,
 * n:SeqNo, n:User and n:SessionID values are read from the body, and toString prints all of them.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GloryRefreshSaleResponse extends GloryResponse
{
    /* <?xml version="1.0" encoding="UTF-8" ?>
    <soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:n="http://www.glory-global.com/grolien/grolien.xsd">
        <soapenv:Header>
            <n:Response n:MsgID="6" n:ClientID="CLIENT_ID" />
        </soapenv:Header>
        <soapenv:Body>
            <n:RefreshSalesTotalResponse n:result="0">
                <n:Id>6</n:Id>
                <n:SeqNo>5</n:SeqNo>
                <n:SessionID>13</n:SessionID>
            </n:RefreshSalesTotalResponse>
        </soapenv:Body>
    </soapenv:Envelope> */

    public GloryRefreshSaleResponse(Document doc) throws TransformerException
    {
        //Per la visualizzazione del documento in formato stringa
        super(doc);

        Element envelope = (Element) doc.getElementsByTagName("soapenv:Envelope").item(0);
        if (envelope == null)
            return;

        Element body = (Element) envelope.getElementsByTagName("soapenv:Body").item(0);
        if (body == null)
            return;

        // The sample above gives result 0, the same value left when this element is missing.
        Element SomeoneResponseNode = (Element) body.getElementsByTagName("n:RefreshSalesTotalResponse").item(0);
        if (SomeoneResponseNode != null)
            this.result = Integer.parseInt(SomeoneResponseNode.getAttribute("n:result"));

        Element idNode = (Element) body.getElementsByTagName("n:Id").item(0);
        if (idNode != null)
            id = idNode.getFirstChild().getNodeValue();

        Element segNoNode = (Element) body.getElementsByTagName("n:SeqNo").item(0);
        if (segNoNode != null)
            segNo = segNoNode.getFirstChild().getNodeValue();

        // The sample carries no n:User, so user becomes the empty string.
        Element userNode = (Element) body.getElementsByTagName("n:User").item(0);
        if (userNode != null && userNode.getFirstChild() != null)
            user = userNode.getFirstChild().getNodeValue();
        else user = "";

        // The sample gives sessionID "13"; a missing or empty element gives the literal NULL.
        Element sessionNode = (Element) body.getElementsByTagName("n:SessionID").item(0);
        if (sessionNode != null && sessionNode.getFirstChild() != null)
            sessionID = sessionNode.getFirstChild().getNodeValue();
        else sessionID = "NULL";
    }

    /**
     * Prints id, segNo, sessionID, user and result; sessionID appears unquoted, so NULL and a real
     * id print alike.
     */
    @Override
    public String toString() {
        return "GloryStatusResponse{" +
                "id=" + id +
                ", segNo='" + segNo + '\'' +
                ", sessionID=" + sessionID +
                ", user='" + user + '\'' +
                ", result=" + result +
                '}';
    }
}
