/*
 * Parses the reply that ends a cash-in, keeping inherited status fields and one denomination list.
 * After the superclass constructor, it reads the first soapenv:Envelope and soapenv:Body and
 * copies n:result from n:EndCashinResponse and the Id, SeqNo, User and SessionID texts. It then
 * converts each Denomination under the first Cash element. getDenominations and toString expose
 * the outcome.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GloryEndCashInResponse extends GloryResponse {

    /**
     * Null until a Cash element is found, so callers of getDenominations must handle null; an
     * empty Cash element gives an empty list.
     */
    protected ArrayList<Denomination> denominations;

    public GloryEndCashInResponse(Document document) throws TransformerException {
        super(document);
        Element element = (Element) document.getElementsByTagName("soapenv:Envelope").item(0);
        if (element != null) {
            Element body = (Element) element.getElementsByTagName("soapenv:Body").item(0);
            if (body != null) {
                // The tag is spelled n:EndCashinResponse with a lower-case i; lookups compare the
                // literal prefixed name, so a different prefix or casing leaves result at its
                // value after super(document).
                element = (Element) body.getElementsByTagName("n:EndCashinResponse").item(0);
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

                // Only the first Cash element is read; its Denomination descendants come in
                // document order.
                element = (Element)body.getElementsByTagName("Cash").item(0);
                if (element != null) {
                    NodeList denomElements = element.getElementsByTagName("Denomination");
                    denominations = new ArrayList<>();
                    for (int x=0; x<denomElements.getLength(); x++) {
                        int fv = Integer.parseInt(((Element)denomElements.item(x)).getAttribute("n:fv"));
                        // Example: n:fv="1000" with n:Piece 1 adds
                        // Denomination(getEnumByValue(1000), 1); a Denomination with no n:Piece
                        // throws NullPointerException.
                        int piece = Integer.parseInt((((Element)( (Element) denomElements.item(x)).getElementsByTagName("n:Piece").item(0)).getFirstChild().getNodeValue()));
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
        return "GloryEndCashInResponse{" +
                "id=" + id +
                ", segNo='" + segNo + '\'' +
                ", sessionID=" + sessionID +
                ", user='" + user + '\'' +
                ", result=" + result +
                ", denominations=" + denominations +
                '}';
    }
}
