/*
 * Fills the inherited result, id, segNo and sessionID fields from an unlock reply, walking
 * soapenv:Envelope and then soapenv:Body before any lookup; no user field is read. When the
 * envelope or body is missing, nothing is assigned and the fields keep what the superclass
 * constructor set.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Parses an unlock reply. The result is read from an element named n:UnLockUnitResponse, or
 * n:UnLockUnitRequest when that is absent, so a reply that uses neither leaves result unset.
 */
public class GloryUnLockResponse extends GloryResponse {

    public GloryUnLockResponse(Document document) throws TransformerException {
        super(document);
        Element envelopeNodeList = (Element) document.getElementsByTagName("soapenv:Envelope").item(0);
        if (envelopeNodeList != null) {
            Element bodyNodeList = (Element) envelopeNodeList.getElementsByTagName("soapenv:Body").item(0);
            if (bodyNodeList != null) {
                Element temp = (Element) bodyNodeList.getElementsByTagName("n:UnLockUnitResponse").item(0);
                // The request-named element is consulted only when no n:UnLockUnitResponse exists,
                // so when both appear the response element wins.
                if (temp == null)
                    temp = (Element) bodyNodeList.getElementsByTagName("n:UnLockUnitRequest").item(0);
                if (temp != null)
                    result = Integer.parseInt(temp.getAttribute("n:result"));
                temp = (Element) bodyNodeList.getElementsByTagName("n:Id").item(0);
                if (temp != null)
                    id = temp.getFirstChild().getNodeValue();
                temp = (Element) bodyNodeList.getElementsByTagName("n:SeqNo").item(0);
                if (temp != null)
                    segNo = temp.getFirstChild().getNodeValue();
                temp = (Element) bodyNodeList.getElementsByTagName("n:SessionID").item(0);
                // A SessionID element with no child node, such as an empty tag, is treated like a
                // missing one and stored as the literal string NULL rather than a Java null.
                if (temp != null && temp.getFirstChild() != null)
                    sessionID = temp.getFirstChild().getNodeValue();
                else
                    sessionID = "NULL";
            }
        }
    }

    @Override
    public String toString() {
        return "GloryUnLockResponse{" +
                "id=" + id +
                ", segNo='" + segNo + '\'' +
                ", result=" + result +
                '}';
    }
}
