/*
 * Parses a DispenseDetailsEvent into a list of Denomination entries, one per Denomination element.
 * Each entry holds the IDenomination constant for its "fv" value and its Piece count. The list is
 * created before parsing, so a message without the event element yields an empty list.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DispenseDetailsNotification extends EventNotification {
    private ArrayList<Denomination> dispense;

    public DispenseDetailsNotification(Document doc) throws TransformerException {
        super(doc);
        this.dispense = new ArrayList<>();
        Element response = (Element) doc.getElementsByTagName("BbxEventRequest").item(0);
        Element element = null;
        if(response != null){
            element = (Element) response.getElementsByTagName("DispenseDetailsEvent").item(0);
            Element denominationElement = null, piece = null;
            if(element != null){
                NodeList denominations = element.getElementsByTagName("Denomination");
                for(int i = 0; i < denominations.getLength(); i++){
                    denominationElement = (Element) denominations.item(i);
                    if(denominationElement != null){
                        // For example fv="2000" with Piece 1 adds E020 with one piece; a missing
                        // Piece child or non-integer text throws out of the constructor, and an
                        // unknown fv becomes E0D01.
                        int value = Integer.parseInt(denominationElement.getAttribute("fv"));
                        piece = (Element) denominationElement.getElementsByTagName("Piece").item(0);
                        int p = Integer.parseInt(piece.getFirstChild().getNodeValue());
                        this.dispense.add(new Denomination(IDenomination.getEnumByValue(value), p));
                    }
                }
            }
        }
    }

    public ArrayList<Denomination> getDispense() {
        return dispense;
    }
}
