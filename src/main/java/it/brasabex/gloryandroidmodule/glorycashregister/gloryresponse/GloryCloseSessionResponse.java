/*
 * Parses a close-session reply. After the superclass constructor, it finds the first
 * soapenv:Envelope and soapenv:Body and copies the n:result attribute of n:CloseResponse and the
 * Id, SeqNo, User and SessionID texts into inherited fields. Nothing is read if either wrapper is
 * absent.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GloryCloseSessionResponse extends GloryResponse {

    public GloryCloseSessionResponse(Document document) throws TransformerException {
        super(document);
        Element element = (Element) document.getElementsByTagName("soapenv:Envelope").item(0);
        if (element != null) {
            Element body = (Element) element.getElementsByTagName("soapenv:Body").item(0);
            if (body != null) {
                element = (Element) body.getElementsByTagName("n:CloseResponse").item(0);
                if (element != null)
                    result = Integer.parseInt(element.getAttribute("n:result"));
                // Id and SeqNo elements must contain text when present, since their first child's
                // value is read without a null check; User and SessionID instead fall back to ""
                // and "NULL".
                element = (Element) body.getElementsByTagName("n:Id").item(0);
                if (element != null)
                    id = element.getFirstChild().getNodeValue();
                element = (Element) body.getElementsByTagName("n:SeqNo").item(0);
                if (element != null)
                    segNo = element.getFirstChild().getNodeValue();
                element = (Element) body.getElementsByTagName("n:User").item(0);
                if (element != null && element.getFirstChild() != null)
                    user = element.getFirstChild().getNodeValue();
                else
                    user = "";
                element = (Element) body.getElementsByTagName("n:SessionID").item(0);
                if (element != null && element.getFirstChild() != null)
                    sessionID = element.getFirstChild().getNodeValue();
                else
                    sessionID = "NULL";
            }
        }
    }


}
