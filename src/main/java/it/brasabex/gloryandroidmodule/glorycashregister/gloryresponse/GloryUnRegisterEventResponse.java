/*
 * Fills the inherited result, id, segNo and sessionID fields from an unregister-event reply. It
 * uses the first n:UnRegisterEventResponse, n:Id, n:SeqNo and n:SessionID found under soapenv:Body
 * in document order.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GloryUnRegisterEventResponse extends GloryResponse {

    public GloryUnRegisterEventResponse(Document document) throws TransformerException {
        super(document);
        Element envelopeNodeList = (Element) document.getElementsByTagName("soapenv:Envelope").item(0);
        if (envelopeNodeList != null) {
            Element bodyNodeList = (Element) envelopeNodeList.getElementsByTagName("soapenv:Body").item(0);
            if (bodyNodeList != null) {
                Element temp = (Element) bodyNodeList.getElementsByTagName("n:UnRegisterEventResponse").item(0);
                // The result attribute must hold decimal integer text; a missing attribute gives
                // an empty string, and parseInt then throws NumberFormatException.
                if (temp != null)
                    result = Integer.parseInt(temp.getAttribute("n:result"));
                temp = (Element) bodyNodeList.getElementsByTagName("n:Id").item(0);
                // Id and SeqNo take the value of the element's first child node, so the stored
                // value is that node's value only.
                if (temp != null)
                    id = temp.getFirstChild().getNodeValue();
                temp = (Element) bodyNodeList.getElementsByTagName("n:SeqNo").item(0);
                if (temp != null)
                    segNo = temp.getFirstChild().getNodeValue();
                temp = (Element) bodyNodeList.getElementsByTagName("n:SessionID").item(0);
                if (temp != null && temp.getFirstChild() != null)
                    sessionID = temp.getFirstChild().getNodeValue();
                else
                    sessionID = "NULL";
            }
        }
    }

    /**
     * The text lists sessionID but no user, since this reply type never reads one.
     */
    @Override
    public String toString() {
        return "GloryStatusResponse{" +
                "id=" + id +
                ", segNo='" + segNo + '\'' +
                ", sessionID=" + sessionID +
                ", result=" + result +
                '}';
    }
}
