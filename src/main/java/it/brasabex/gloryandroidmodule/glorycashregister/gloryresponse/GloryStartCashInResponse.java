/*
 * Builds a start-cash-in reply object from a parsed SOAP document. After the superclass
 * constructor has received the document, this constructor walks soapenv:Envelope, then
 * soapenv:Body, then reads the result attribute and the Id, SeqNo, User and SessionID texts into
 * inherited fields. Tag names are matched literally, prefixes included, so a reply that uses other
 * prefixes leaves the fields untouched.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GloryStartCashInResponse extends GloryResponse {

    public GloryStartCashInResponse(Document document) throws TransformerException {
        super(document);
        // If either the envelope or the body is missing, nothing below runs and every inherited
        // field keeps the value the superclass constructor left.
        Element envelopeNodeList = (Element) document.getElementsByTagName("soapenv:Envelope").item(0);
        if (envelopeNodeList != null) {
            Element bodyNodeList = (Element) envelopeNodeList.getElementsByTagName("soapenv:Body").item(0);
            if (bodyNodeList != null) {
                Element temp = (Element) bodyNodeList.getElementsByTagName("n:StartCashinResponse").item(0);
                // If the element has no n:result attribute, getAttribute returns an empty string
                // and parseInt then throws NumberFormatException out of the constructor.
                if (temp != null)
                    result = Integer.parseInt(temp.getAttribute("n:result"));
                temp = (Element) bodyNodeList.getElementsByTagName("n:Id").item(0);
                if (temp != null)
                    id = temp.getFirstChild().getNodeValue();
                temp = (Element) bodyNodeList.getElementsByTagName("n:SeqNo").item(0);
                if (temp != null)
                    segNo = temp.getFirstChild().getNodeValue();
                temp = (Element) bodyNodeList.getElementsByTagName("n:User").item(0);
                if (temp != null && temp.getFirstChild() != null)
                    user = temp.getFirstChild().getNodeValue();
                else
                    user = "";
                temp = (Element) bodyNodeList.getElementsByTagName("n:SessionID").item(0);
                if (temp != null && temp.getFirstChild() != null)
                    sessionID = temp.getFirstChild().getNodeValue();
                else
                    sessionID = "NULL";
            }
        }
    }

    /**
     * sessionID is parsed but left out of this text.
     */
    @Override
    public String toString() {
        return "GloryStartCashInResponse{" +
                "id=" + id +
                ", segNo='" + segNo + '\'' +
                ", user='" + user + '\'' +
                ", result=" + result +
                '}';
    }
}
