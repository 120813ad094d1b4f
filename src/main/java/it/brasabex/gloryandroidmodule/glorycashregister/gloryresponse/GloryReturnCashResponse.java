/*
 * Builds a cash-return reply from a parsed SOAP document. After the base constructor stores the
 * serialised text, the n:ReturnCashResponse result and the n:Id, n:SeqNo, n:User and n:SessionID
 * values are read from the body. The second sample above shows an error reply whose SeqNo, User
 * and SessionID elements are empty, and each of these is guarded against an empty element.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GloryReturnCashResponse extends GloryResponse
{

    //<?xml version="1.0" encoding="UTF-8"?>
    //<soapenv:Envelope xmlns:soapenv:="http://schemas.xmlsoap.org/soap/envelope/" xmlns:n="http://www.glory-global.com/grolien/grolien.xsd">
    //    <soapenv:Header>
    //        <n:Response n:MsgID="7" n:ClientID="CLIENT_ID"/>
    //    </soapenv:Header>
    //    <soapenv:Body>
    //        <n:ReturnCashResponse n:result="0">
    //            <n:Id>7</n:Id>
    //            <n:SeqNo>6</n:SeqNo>
    //            <n:User/>
    //            <n:SessionID>13</n:SessionID>
    //        </n:ReturnCashResponse>
    //    </soapenv:Body>
    //</soapenv:Envelope>

    //<?xml version="1.0" encoding="UTF-8" ?>
    //    <soapenv:Envelope xmlns:soapenv:="http://schemas.xmlsoap.org/soap/envelope/" xmlns:n="http://www.glory-global.com/grolien/grolien.xsd">
    //        <soapenv:Header>
    //            <n:Response n:MsgID="5" n:ClientID="CLIENT_ID" />
    //        </soapenv:Header>
    //        <soapenv:Body>
    //            <n:ReturnCashResponse n:result="11">
    //                <n:Id>5</n:Id>
    //                <n:SeqNo />
    //                <n:User />
    //                <n:SessionID />
    //            </n:ReturnCashResponse>
    //        </soapenv:Body>
    //    </soapenv:Envelope>

    public GloryReturnCashResponse(Document doc) throws TransformerException
    {
        //Per la visualizzazione del documento in formato stringa
        super(doc);

        Element envelope = (Element) doc.getElementsByTagName("soapenv:Envelope").item(0);
        if (envelope == null)
            return;

        Element body = (Element) envelope.getElementsByTagName("soapenv:Body").item(0);
        if (body == null)
            return;

        // The second sample's n:result="11" gives result 11; a missing element leaves 0.
        Element SomeoneResponseNode = (Element) body.getElementsByTagName("n:ReturnCashResponse").item(0);
        if (SomeoneResponseNode != null)
            this.result = Integer.parseInt(SomeoneResponseNode.getAttribute("n:result"));

        // Both samples carry a non-empty n:Id, and this read requires one.
        Element idNode = (Element) body.getElementsByTagName("n:Id").item(0);
        if (idNode != null)
            id = idNode.getFirstChild().getNodeValue();

        // an error response may carry an empty SeqNo element
        Element segNoNode = (Element) body.getElementsByTagName("n:SeqNo").item(0);
        // When empty, segNo is left null rather than set to the empty string, unlike user and
        // sessionID below.
        if (segNoNode != null && segNoNode.getFirstChild() != null)
            segNo = segNoNode.getFirstChild().getNodeValue();

        // Both samples have an empty n:User, which yields the empty string.
        Element userNode = (Element) body.getElementsByTagName("n:User").item(0);
        if (userNode != null && userNode.getFirstChild() != null)
            user = userNode.getFirstChild().getNodeValue();
        else user = "";

        // The second sample's empty n:SessionID gives the literal text NULL.
        Element sessionNode = (Element) body.getElementsByTagName("n:SessionID").item(0);
        if (sessionNode != null && sessionNode.getFirstChild() != null)
            sessionID = sessionNode.getFirstChild().getNodeValue();
        else sessionID = "NULL";
    }

    /**
     * Unlike the other replies, id is printed in single quotes here.
     */
    @Override
    public String toString() {
        return "GloryReturnCashResponse{" +
                "id='" + id + '\'' +
                ", segNo='" + segNo + '\'' +
                ", sessionID=" + sessionID +
                ", user='" + user + '\'' +
                ", result=" + result +
                '}';
    }
}
