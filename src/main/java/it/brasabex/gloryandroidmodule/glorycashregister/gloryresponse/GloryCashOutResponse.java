/*
 * Parses a cash-out reply into inherited status fields and one denomination list. The constructor
 * runs the superclass first, then reads the first soapenv:Envelope and soapenv:Body. It copies
 * n:result from n:CashoutResponse and the Id, SeqNo, User and SessionID texts, and finally
 * converts each Denomination under the first Cash element into a Denomination object.
 * getDenominations and toString expose the result.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GloryCashOutResponse extends GloryResponse {

    /**
     * Stays null unless the body holds a Cash element; a Cash element with no Denomination
     * descendants gives an empty list instead.
     */
    protected ArrayList<Denomination> denominations;

    public GloryCashOutResponse(Document document) throws TransformerException {
        super(document);

        Element element = (Element) document.getElementsByTagName("soapenv:Envelope").item(0);
        if (element != null) {
            Element body = (Element) element.getElementsByTagName("soapenv:Body").item(0);
            if (body != null) {
                element = (Element) body.getElementsByTagName("n:CashoutResponse").item(0);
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
                element = (Element) body.getElementsByTagName("n:SessionID").item(0);
                if (element != null && element.getFirstChild() != null)
                    sessionID = element.getFirstChild().getNodeValue();
                else
                    sessionID = "NULL";

                // Only the first Cash element in the body is read, even if more follow; its
                // Denomination descendants are taken in document order.
                element = (Element)body.getElementsByTagName("Cash").item(0);
                if (element != null) {
                    NodeList denomElements = element.getElementsByTagName("Denomination");
                    denominations = new ArrayList<>();
                    for (int x=0; x<denomElements.getLength(); x++) {
                        // element is reused as the loop variable, so after the loop it points at
                        // the last Denomination, not the Cash element.
                        element = (Element) denomElements.item(x);
                        int fv = Integer.parseInt(element.getAttribute("n:fv"));
                        // Example: Denomination n:fv="100" containing n:Piece 4 yields
                        // Denomination(IDenomination.getEnumByValue(100), 4).
                        int piece = Integer.parseInt((((Element)(element.getElementsByTagName("n:Piece").item(0))).getFirstChild().getNodeValue()));
                        denominations.add(new Denomination(IDenomination.getEnumByValue(fv), piece));
                    }
                }
            }
        }
    }

    public ArrayList<Denomination> getDenominations() {
        return denominations;
    }

    @Override
    public String toString() {
        return "GloryCashOutResponse{" +
                "id=" + id +
                ", segNo='" + segNo + '\'' +
                ", sessionID=" + sessionID +
                ", user='" + user + '\'' +
                ", result=" + result +
                ",denominations=" + denominations +
                '}';
    }
}
