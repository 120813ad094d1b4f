/*
 * Parses a collect reply into inherited status fields and one denomination list. The constructor
 * runs the superclass first, then reads the first soapenv:Envelope and soapenv:Body. It copies
 * n:result from n:CollectResponse and the Id, SeqNo, User and SessionID texts, and converts each
 * Denomination under the first Cash element. getDenominations returns the list, while toString
 * prints the status fields only.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GloryCollectResponse extends GloryResponse {

    /**
     * Package-private and initialised empty, so it is non-null even when no Cash element is found;
     * a found Cash element replaces it with a new list.
     */
    ArrayList<Denomination> denominations = new ArrayList<>();

    public GloryCollectResponse(Document document) throws TransformerException {
        super(document);
        Element element = (Element) document.getElementsByTagName("soapenv:Envelope").item(0);
        if (element != null) {
            Element body = (Element) element.getElementsByTagName("soapenv:Body").item(0);
            if (body != null) {
                element = (Element) body.getElementsByTagName("n:CollectResponse").item(0);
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

                // Only the first Cash element is used; later Cash elements in the body are
                // ignored.
                element = (Element)body.getElementsByTagName("Cash").item(0);
                if (element != null) {
                    NodeList denomElements = element.getElementsByTagName("Denomination");
                    denominations = new ArrayList<>();
                    for (int x=0; x<denomElements.getLength(); x++) {
                        int fv = Integer.parseInt(((Element)denomElements.item(x)).getAttribute("n:fv"));
                        // Piece is the text of the first n:Piece descendant; for example,
                        // n:fv="50" with n:Piece 10 adds Denomination(getEnumByValue(50), 10).
                        int piece = Integer.parseInt((((Element)( (Element) denomElements.item(x)).getElementsByTagName("n:Piece").item(0)).getFirstChild().getNodeValue()));
                        denominations.add(new Denomination(IDenomination.getEnumByValue(fv), piece));
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "GloryCollectResponse{" +
                "id=" + id +
                ", segNo='" + segNo + '\'' +
                ", user='" + user + '\'' +
                ", result=" + result +
                '}';
    }

    public ArrayList<Denomination> getDenominations() {
        return denominations;
    }
}
