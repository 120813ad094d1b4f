/*
 * Parses a change reply, which carries an amount plus two lists of denominations, each with a
 * per-denomination status. After the superclass constructor, it reads the first soapenv:Envelope
 * and soapenv:Body, then copies n:result from n:ChangeResponse and the Id, SeqNo, User, Amount and
 * SessionID texts. It then walks every Cash element and files each Denomination into
 * denominationsPayed or denominationsRest according to the Cash element's n:type. Getters and
 * toString expose these values.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GloryChangeResponse extends GloryResponse {

    /**
     * Parsed with Long.parseLong; a missing or empty n:Amount element leaves it 0, while
     * non-numeric text throws NumberFormatException.
     */
    protected long amount;

    /**
     * Initialised at declaration, so both lists are non-null even when the envelope or body is
     * missing; the constructor replaces them with fresh lists when the body is found.
     */
    protected ArrayList<Denomination> denominationsPayed = new ArrayList<>(),
            denominationsRest = new ArrayList<>();

    public GloryChangeResponse(Document document) throws TransformerException {
        super(document);
        Element element = (Element)document.getElementsByTagName("soapenv:Envelope").item(0);
        if (element != null) {
            Element body = (Element)element.getElementsByTagName("soapenv:Body").item(0);
            if (body != null) {
                element = (Element)body.getElementsByTagName("n:ChangeResponse").item(0);
                if (element != null)
                    result = Integer.parseInt(element.getAttribute("n:result"));
                element = (Element)body.getElementsByTagName("n:Id").item(0);
                if (element != null)
                    id = element.getFirstChild().getNodeValue();
                element = (Element)body.getElementsByTagName("n:SeqNo").item(0);
                if (element != null)
                    segNo = element.getFirstChild().getNodeValue();
                element = (Element)body.getElementsByTagName("n:User").item(0);
                if (element != null && element.getFirstChild() != null)
                    user = element.getFirstChild().getNodeValue();
                else
                    user = "";
                element = (Element)body.getElementsByTagName("n:Amount").item(0);
                if (element!= null && element.getFirstChild() != null)
                    amount = Long.parseLong(element.getFirstChild().getNodeValue());
                else amount = 0;
                element = (Element)body.getElementsByTagName("n:SessionID").item(0);
                if (element != null && element.getFirstChild() != null)
                    sessionID = element.getFirstChild().getNodeValue();
                else
                    sessionID = "NULL";

                // Every Cash element under the body is visited in document order, nested ones
                // included, unlike the single Cash lookup used by the cash-out, collect and
                // end-cash-in parsers.
                NodeList statusElements = body.getElementsByTagName("Cash");
                denominationsPayed = new ArrayList<>();
                denominationsRest = new ArrayList<>();
                int type, fv, piece, status;
                NodeList denomElements = null;
                for (int x=0; x<statusElements.getLength(); x++) {
                    element = (Element)statusElements.item(x);
                    // n:type is read per Cash element; a Cash element lacking it gives parseInt an
                    // empty string, which throws.
                    type = Integer.parseInt(element.getAttribute("n:type"));
                    denomElements = element.getElementsByTagName("Denomination");
                    for (int j=0; j<denomElements.getLength(); j++) {
                        fv = Integer.parseInt(((Element)denomElements.item(j)).getAttribute("n:fv"));
                        piece = Integer.parseInt(((Element)( (Element) denomElements.item(j)).getElementsByTagName("n:Piece").item(0)).getFirstChild().getNodeValue());
                        // Each Denomination here must have both n:Piece and n:Status descendants;
                        // the status goes to the three-argument Denomination constructor.
                        status = Integer.parseInt(((Element)( (Element) denomElements.item(j)).getElementsByTagName("n:Status").item(0)).getFirstChild().getNodeValue());
                        // Example: Cash n:type="1" with Denomination n:fv="200", n:Piece 2 and
                        // n:Status 0 adds Denomination(getEnumByValue(200), 2, 0) to
                        // denominationsPayed; type 2 goes to denominationsRest, and other types
                        // are skipped.
                        switch (type) {
                            case 1:
                                denominationsPayed.add(new Denomination(IDenomination.getEnumByValue(fv), piece, status));
                                break;

                            case 2:
                                denominationsRest.add(new Denomination(IDenomination.getEnumByValue(fv), piece, status));
                                break;
                        }
                    }
                }
            }
        }
    }

    public ArrayList<Denomination> getDenominationsPayed() {
        return denominationsPayed;
    }

    public ArrayList<Denomination> getDenominationsRest() {
        return denominationsRest;
    }

    public long getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "GloryChangeResponse{" +
                "id=" + id +
                ", segNo='" + segNo + '\'' +
                ", sessionID=" + sessionID +
                ", user='" + user + '\'' +
                ", result=" + result +
                ", amount=" + amount +
                ", denominationsPayed=" + denominationsPayed +
                ", denominationsRest=" + denominationsRest +
                '}';
    }
}
