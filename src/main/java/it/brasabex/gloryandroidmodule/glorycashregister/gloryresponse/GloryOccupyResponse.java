/*
 * Builds an occupy reply from a parsed SOAP document. After the base constructor stores the
 * serialised text, the n:OccupyResponse result and the n:Id, n:SeqNo and n:SessionID values are
 * read from the body. user is never set, so it stays null.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GloryOccupyResponse extends GloryResponse
{

    //<?xml version="1.0" encoding="UTF-8"?>
    //<soapenv:Envelope xmlns:soapenv:="http://schemas.xmlsoap.org/soap/envelope/"
    //        xmlns:n="http://www.glory-global.com/grolien/grolien.xsd">
    //    <soapenv:Header>
    //        <n:Response n:MsgID="4" n:ClientID="CLIENT_ID"/>
    //    </soapenv:Header>
    //    <soapenv:Body>
    //        <n:OccupyResponse n:result="1">
    //            <n:Id>4</n:Id>
    //            <n:SeqNo>3</n:SeqNo>
    //            <n:SessionID>13</n:SessionID>
    //        </n:OccupyResponse>
    //    </soapenv:Body>
    //</soapenv:Envelope>

    public GloryOccupyResponse(Document doc) throws TransformerException
    {
        //Per la visualizzazione del documento in formato stringa
        super(doc);

        Element envelope = (Element) doc.getElementsByTagName("soapenv:Envelope").item(0);
        if (envelope == null)
            return;

        Element body = (Element) envelope.getElementsByTagName("soapenv:Body").item(0);
        if (body == null)
            return;

        // In the sample above, n:result="1" gives result 1; if the element is absent, result stays
        // 0.
        Element SomeoneResponseNode = (Element) body.getElementsByTagName("n:OccupyResponse").item(0);
        if (SomeoneResponseNode != null)
            this.result = Integer.parseInt(SomeoneResponseNode.getAttribute("n:result"));

        // The sample's n:Id of 4 becomes id "4", kept as a string.
        Element idNode = (Element) body.getElementsByTagName("n:Id").item(0);
        if (idNode != null)
            id = idNode.getFirstChild().getNodeValue();

        Element segNoNode = (Element) body.getElementsByTagName("n:SeqNo").item(0);
        if (segNoNode != null)
            segNo = segNoNode.getFirstChild().getNodeValue();

        // The sample's n:SessionID of 13 gives "13"; an empty element gives the literal NULL.
        Element sessionNode = (Element) body.getElementsByTagName("n:SessionID").item(0);
        if (sessionNode != null && sessionNode.getFirstChild() != null)
            sessionID = sessionNode.getFirstChild().getNodeValue();
        else sessionID = "NULL";
    }

    /**
     * Only id, segNo and result are printed; sessionID is parsed but omitted.
     */
    @Override
    public String toString() {
        return "GloryOccupyResponse{" +
                "id=" + id +
                ", segNo='" + segNo + '\'' +
                ", result=" + result +
                '}';
    }
}
