/*
 * Builds a login reply from a parsed SOAP document. After the base constructor stores the
 * serialised text, the body's n:LoginUserResponse result and the n:Id, n:SeqNo, n:User and
 * n:SessionID values are copied into the inherited fields for the getters and toString.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GloryLoginResponse extends GloryResponse
{

    public GloryLoginResponse(Document doc) throws TransformerException
    {
        //Per la visualizzazione del documento in formato stringa
        super(doc);

        Element envelope = (Element) doc.getElementsByTagName("soapenv:Envelope").item(0);
        if (envelope == null)
            return;

        Element body = (Element) envelope.getElementsByTagName("soapenv:Body").item(0);
        if (body == null)
            return;

        // Without n:LoginUserResponse, result stays 0; with it, n:result must parse as an integer.
        Element SomeoneResponseNode = (Element) body.getElementsByTagName("n:LoginUserResponse").item(0);
        if (SomeoneResponseNode != null)
            this.result = Integer.parseInt(SomeoneResponseNode.getAttribute("n:result"));

        Element idNode = (Element) body.getElementsByTagName("n:Id").item(0);
        if (idNode != null)
            id = idNode.getFirstChild().getNodeValue();

        Element segNoNode = (Element) body.getElementsByTagName("n:SeqNo").item(0);
        if (segNoNode != null)
            segNo = segNoNode.getFirstChild().getNodeValue();

        // An empty or absent n:User yields the empty string rather than null.
        Element userNode = (Element) body.getElementsByTagName("n:User").item(0);
        if (userNode != null && userNode.getFirstChild() != null)
            user = userNode.getFirstChild().getNodeValue();
        else user = "";

        // An empty or absent n:SessionID yields the literal text NULL.
        Element sessionNode = (Element) body.getElementsByTagName("n:SessionID").item(0);
        if (sessionNode != null && sessionNode.getFirstChild() != null)
            sessionID = sessionNode.getFirstChild().getNodeValue();
        else sessionID = "NULL";
    }

    /**
     * sessionID is parsed but not printed here.
     */
    @Override
    public String toString() {
        return "GloryLoginResponse{" +
                "id=" + id +
                ", segNo='" + segNo + '\'' +
                ", user='" + user + '\'' +
                ", result=" + result +
                '}';
    }
}
