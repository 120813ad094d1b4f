/*
 * Builds the reply to a session-open request from a parsed SOAP document. After the base
 * constructor stores the serialised text, the n:OpenResponse result and the n:Id, n:SeqNo, n:User
 * and n:SessionID values are read from the body. The class adds no getters or toString of its own.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GloryOpenSessionResponse extends GloryResponse
{

    // USER LOGIN RESPONSE

    //<?xml version="1.0" encoding="UTF-8" ?>
    //    <soapenv:Envelope xmlns:soapenv:="http://schemas.xmlsoap.org/soap/envelope/" xmlns:n="http://www.glory-global.com/grolien/grolien.xsd">
    //        <soapenv:Header>
    //            <n:Response n:MsgID="1" n:ClientID="CLIENT_ID" />
    //        </soapenv:Header>
    //        <soapenv:Body>
    //            <n:OpenResponse n:result="0">
    //                <n:Id>1</n:Id>
    //                <n:SeqNo>0</n:SeqNo>
    //                <n:User>USER</n:User>
    //                <n:SessionID>5</n:SessionID>
    //            </n:OpenResponse>
    //        </soapenv:Body>
    //    </soapenv:Envelope>

    public GloryOpenSessionResponse(Document doc) throws TransformerException
    {
        //Per la visualizzazione del documento in formato stringa
        super(doc);

        // The prefix must be exactly soapenv, because getElementsByTagName compares qualified
        // names.
        Element envelope = (Element) doc.getElementsByTagName("soapenv:Envelope").item(0);
        if (envelope == null)
                return;

        Element body = (Element) envelope.getElementsByTagName("soapenv:Body").item(0);
        if (body == null)
            return;

        // The sample above, with n:result="0", yields result 0, which is the same value left when
        // the element is missing.
        Element SomeoneResponseNode = (Element) body.getElementsByTagName("n:OpenResponse").item(0);
        if (SomeoneResponseNode != null)
            this.result = Integer.parseInt(SomeoneResponseNode.getAttribute("n:result"));

        Element idNode = (Element) body.getElementsByTagName("n:Id").item(0);
        if (idNode != null)
            id = idNode.getFirstChild().getNodeValue();

        Element segNoNode = (Element) body.getElementsByTagName("n:SeqNo").item(0);
        if (segNoNode != null)
            segNo = segNoNode.getFirstChild().getNodeValue();

        // The sample's n:User of USER gives user "USER"; an empty element gives the empty string.
        Element userNode = (Element) body.getElementsByTagName("n:User").item(0);
        if (userNode != null && userNode.getFirstChild() != null)
            user = userNode.getFirstChild().getNodeValue();
        else user = "";

        // The sample gives sessionID "5"; a missing or empty element gives the literal NULL.
        Element sessionNode = (Element) body.getElementsByTagName("n:SessionID").item(0);
        if (sessionNode != null && sessionNode.getFirstChild() != null)
            sessionID = sessionNode.getFirstChild().getNodeValue();
        else sessionID = "NULL";
    }
}
