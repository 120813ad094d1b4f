/*
 * Parses a change-cancel reply. After the superclass constructor, it looks up the first
 * soapenv:Envelope and soapenv:Body, then copies the n:result attribute of n:ChangeCancelResponse
 * plus the Id, SeqNo, User and SessionID texts into inherited fields, which toString prints. No
 * cash data is read.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GloryCancelChangeResponse extends GloryResponse {


    public GloryCancelChangeResponse(Document document) throws TransformerException {
        super(document);
        Element element = (Element) document.getElementsByTagName("soapenv:Envelope").item(0);
        if (element != null) {
            Element body = (Element) element.getElementsByTagName("soapenv:Body").item(0);
            if (body != null) {
                // When n:ChangeCancelResponse is absent, result keeps whatever value it had after
                // super(document).
                element = (Element) body.getElementsByTagName("n:ChangeCancelResponse").item(0);
                if (element != null)
                    result = Integer.parseInt(element.getAttribute("n:result"));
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
                // An empty SessionID element becomes the string "NULL" and an empty User becomes
                // "", so once a body was found toString prints no null for these two.
                element = (Element) body.getElementsByTagName("n:SessionID").item(0);
                if (element != null && element.getFirstChild() != null)
                    sessionID = element.getFirstChild().getNodeValue();
                else
                    sessionID = "NULL";
            }
        }
    }

    @Override
    public String toString() {
        return "GloryCancelChangeResponse{" +
                "id=" + id +
                ", segNo='" + segNo + '\'' +
                ", sessionID=" + sessionID +
                ", user='" + user + '\'' +
                ", result=" + result +
                '}';
    }
}
