/*
 * Parses a status reply out of an XML document. After the superclass receives the document, the
 * constructor descends from the first BbxEventRequest to its first StatusResponse. From there it
 * fills the result code, the inherited sequence number, two device status codes, the cash list and
 * the verify list. Each lookup takes the first matching descendant in document order. A missing
 * BbxEventRequest or StatusResponse leaves every field at its default, and the getters only return
 * what construction stored.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StatusResponseNotification extends EventNotification{
    private int statusDevice1;
    private int statusDevice2;
    private int result;
    /**
     * Both lists start empty and are only ever replaced by new empty lists, so the getters never
     * return null.
     */
    private ArrayList<Denomination> cashInfos = new ArrayList<>();
    private ArrayList<Denomination> denominationsVerify = new ArrayList<>();

    public StatusResponseNotification(Document document)  throws TransformerException {
        super(document);

        Element reqElement = (Element) document.getElementsByTagName("BbxEventRequest").item(0);
        if (reqElement != null) {
            Element statusResponse = (Element) reqElement.getElementsByTagName("StatusResponse").item(0);
            if (statusResponse != null) {
                // A missing or non-numeric result attribute makes parseInt throw
                // NumberFormatException, which fails the whole constructor.
                result = Integer.parseInt(statusResponse.getAttribute("result"));

                Element seqElem = (Element) statusResponse.getElementsByTagName("SeqNo").item(0);
                if (seqElem != null && seqElem.getFirstChild() != null) {
                    // Writes the segNo field declared by the superclass; a missing or empty SeqNo
                    // leaves whatever value it already had.
                    this.segNo = seqElem.getFirstChild().getNodeValue();
                }

                Element status = (Element) statusResponse.getElementsByTagName("Status").item(0);
                if (status != null) {
                    // Status must hold at least two DevStatus descendants with numeric st
                    // attributes. The first gives statusDevice1 and the second statusDevice2; item
                    // returns null past the end, and getAttribute on that null would throw.
                    Element device1 = (Element) status.getElementsByTagName("DevStatus").item(0);
                    statusDevice1 = Integer.parseInt(device1.getAttribute("st"));

                    Element device2 = (Element) status.getElementsByTagName("DevStatus").item(1);
                    statusDevice2 = Integer.parseInt(device2.getAttribute("st"));
                }

                // cashInfos gets one entry for each Denomination under Cash.
                Element cash = (Element) statusResponse.getElementsByTagName("Cash").item(0);
                if (cash != null) {
                    cashInfos = new ArrayList<>();
                    NodeList denominations = cash.getElementsByTagName("Denomination");
                    for (int i = 0; denominations != null && i < denominations.getLength(); i++) {
                        Element denomination = (Element) denominations.item(i);
                        // For example, fv="500" with a Piece text of 3 adds an entry built from
                        // the lookup of 500 and the count 3. A Denomination without a Piece child
                        // throws NullPointerException.
                        int fv = Integer.parseInt(denomination.getAttribute("fv"));
                        Element pieceElem = (Element) denomination.getElementsByTagName("Piece").item(0);
                        int piece = Integer.parseInt(pieceElem.getFirstChild().getNodeValue());
                        cashInfos.add(new Denomination(IDenomination.getEnumByValue(fv), piece));
                    }
                }

                // denominationsVerify gets entries only when RequireVerifyInfos exists and a
                // RequireVerifyDenomination inside it holds a Cash element; otherwise it stays
                // empty.
                Element requireVerifyInfos = (Element) statusResponse.getElementsByTagName("RequireVerifyInfos").item(0);
                if (requireVerifyInfos != null) {
                    NodeList requireVerify = requireVerifyInfos.getElementsByTagName("RequireVerifyDenomination");

                    if (requireVerify != null) {
                        for (int i = 0; i < requireVerify.getLength(); i++) {
                            Element verifyObj = (Element) requireVerify.item(i);

                            Element cashVerify = (Element) verifyObj.getElementsByTagName("Cash").item(0);
                            if (cashVerify != null) {
                                NodeList denominations = requireVerifyInfos.getElementsByTagName("Denomination");

                                if (denominations != null) {
                                    denominationsVerify = new ArrayList<>();

                                    for (int j = 0; j < denominations.getLength(); j++) {
                                        Element denomination = (Element) denominations.item(j);

                                        int fv = Integer.parseInt(denomination.getAttribute("fv"));
                                        Element pieceElem = (Element) denomination.getElementsByTagName("Piece").item(0);
                                        int piece = Integer.parseInt(pieceElem.getFirstChild().getNodeValue());
                                        denominationsVerify.add(new Denomination(IDenomination.getEnumByValue(fv), piece));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public int getStatusDevice1() {
        return statusDevice1;
    }

    public int getStatusDevice2() {
        return statusDevice2;
    }

    /**
     * Zero when no StatusResponse was found, since the field then keeps its default.
     */
    public int getResult() {
        return result;
    }

    /**
     * Returns the field's list itself, not a copy, so a caller's changes are visible to later
     * callers.
     */
    public ArrayList<Denomination> getCashInfos() {
        return cashInfos;
    }

    public ArrayList<Denomination> getDenominationsVerify() {
        return denominationsVerify;
    }
}
