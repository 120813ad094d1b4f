/*
 * Fills the inherited result, id, segNo, user and sessionID fields from the reply to a manual
 * deposit total update. It reads the result attribute of n:UpdateManualDepositTotalResponse and
 * the texts of the other elements under soapenv:Body. The lookups run in a fixed order on separate
 * elements, so a missing element leaves only its own field unset. An unparsable result, however,
 * aborts the constructor before any later field is read.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GloryUpdateManualDepositResponse extends GloryResponse {

    public GloryUpdateManualDepositResponse(Document document) throws TransformerException {
        super(document);
        Element envelopeNodeList = (Element) document.getElementsByTagName("soapenv:Envelope").item(0);
        if (envelopeNodeList != null) {
            Element bodyNodeList = (Element) envelopeNodeList.getElementsByTagName("soapenv:Body").item(0);
            if (bodyNodeList != null) {
                Element temp = (Element) bodyNodeList.getElementsByTagName("n:UpdateManualDepositTotalResponse").item(0);
                if (temp != null)
                    result = Integer.parseInt(temp.getAttribute("n:result"));
                temp = (Element) bodyNodeList.getElementsByTagName("n:Id").item(0);
                if (temp != null)
                    id = temp.getFirstChild().getNodeValue();
                temp = (Element) bodyNodeList.getElementsByTagName("n:SeqNo").item(0);
                if (temp != null)
                    segNo = temp.getFirstChild().getNodeValue();
                temp = (Element) bodyNodeList.getElementsByTagName("n:User").item(0);
                // User falls back to an empty string and SessionID to the string NULL, so once a
                // body has been parsed neither field is a Java null.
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
