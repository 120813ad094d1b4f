/*
 * Builds the parsed form of a cash-in cancel reply from a SOAP DOM Document. After the superclass
 * constructor runs, it finds the first soapenv:Envelope and its soapenv:Body, and copies the
 * result code and the Id, SeqNo, User and SessionID texts into inherited fields. It then sorts
 * every Denomination under each Cash element into one of two lists, chosen by that Cash element's
 * n:type. The two getters hand out those lists, which stay null when the envelope or body is
 * absent.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GloryCancelCashInResponse extends GloryResponse {

    /**
     * Both lists are created only inside the body branch, so they are null for a reply without
     * Envelope or Body; the getters return these live lists, not copies.
     */
    protected ArrayList<Denomination> denominationsReturn, denominationsInsert;

    public GloryCancelCashInResponse(Document document) throws TransformerException {
        super(document);
        Element element = (Element) document.getElementsByTagName("soapenv:Envelope").item(0);
        if (element != null) {
            Element body = (Element) element.getElementsByTagName("soapenv:Body").item(0);
            if (body != null) {
                // Tag lookups match the literal prefixed name and search all descendants, so
                // item(0) is the first match anywhere in the body; a missing n:result attribute
                // yields an empty string, and parseInt then throws NumberFormatException.
                element = (Element) body.getElementsByTagName("n:CashinCancelResponse").item(0);
                if (element != null)
                    result = Integer.parseInt(element.getAttribute("n:result"));
                element = (Element) body.getElementsByTagName("n:Id").item(0);
                if (element != null)
                    id = element.getFirstChild().getNodeValue();
                element = (Element) body.getElementsByTagName("n:SeqNo").item(0);
                if (element != null)
                    segNo = element.getFirstChild().getNodeValue();
                // A User element with no child text gives an empty string instead of leaving user
                // unset.
                element = (Element) body.getElementsByTagName("n:User").item(0);
                if (element != null && element.getFirstChild() != null)
                    user = element.getFirstChild().getNodeValue();
                else
                    user = "";
                element = (Element) body.getElementsByTagName("n:SessionID").item(0);
                // An empty SessionID element, or one whose child has no value, falls back to
                // "NULL".
                if (element != null && element.getFirstChild() != null && element.getFirstChild().getNodeValue() != null)
                    sessionID = element.getFirstChild().getNodeValue();
                else
                    sessionID = "NULL";
                // Every Cash element under the body is returned in document order, nested ones
                // included.
                NodeList statusElements = body.getElementsByTagName("Cash");
                denominationsReturn = new ArrayList<>();
                denominationsInsert = new ArrayList<>();
                int type, fv, piece;
                NodeList denomElements = null;
                for (int x=0; x<statusElements.getLength(); x++) {
                    element = (Element)statusElements.item(x);
                    // The type is read once per Cash element and applies to all of its
                    // Denomination descendants.
                    type = Integer.parseInt(element.getAttribute("n:type"));
                    denomElements = element.getElementsByTagName("Denomination");
                    for (int j=0; j<denomElements.getLength(); j++) {
                        fv = Integer.parseInt(((Element)denomElements.item(j)).getAttribute("n:fv"));
                        // The piece count is the text of the first n:Piece descendant of the
                        // Denomination; a Denomination without one makes the lookup return null,
                        // and getFirstChild then throws NullPointerException.
                        piece = Integer.parseInt(((Element) ( (Element) denomElements.item(j)).getElementsByTagName("n:Piece").item(0)).getFirstChild().getNodeValue());
                        // Example: a Cash with n:type="2" holding a Denomination n:fv="500" with
                        // n:Piece 3 adds Denomination(getEnumByValue(500), 3) to
                        // denominationsReturn; type 1 goes to denominationsInsert, and any other
                        // type is dropped.
                        switch (type) {
                            case 1:
                                denominationsInsert.add(new Denomination(IDenomination.getEnumByValue(fv), piece));
                                break;

                            case 2:
                                denominationsReturn.add(new Denomination(IDenomination.getEnumByValue(fv), piece));
                                break;
                        }
                    }
                }
            }
        }
    }

    public ArrayList<Denomination> getDenominationsReturn() {
        return denominationsReturn;
    }

    public ArrayList<Denomination> getDenominationsInsert() {
        return denominationsInsert;
    }
}
