/*
 * Turns every Denomination descendant of the given element into an entry built from its fv
 * attribute and Piece text, in document order. Unlike the classes that look under Cash, the search
 * covers the whole element.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventDepositCountChange extends GlyEvent {
    ArrayList<Denomination> denominations = new ArrayList<>();

    public EventDepositCountChange(Element element) {
        if (element != null) {
            // A null element or no Denomination tags leaves the list empty; a Denomination without
            // a Piece child throws NullPointerException on the following lines.
            NodeList denoms = element.getElementsByTagName("Denomination");
            if (denoms != null) {
                for (int i = 0; i < denoms.getLength(); i++) {
                    Element denomination = (Element) denoms.item(i);
                    if (denomination != null) {
                        int fv = Integer.parseInt(denomination.getAttribute("fv"));
                        Element pieceElem = (Element) denomination.getElementsByTagName("Piece").item(0);
                        int piece = Integer.parseInt(pieceElem.getFirstChild().getNodeValue());
                        denominations.add(new Denomination(IDenomination.getEnumByValue(fv), piece));
                    }
                }
            }
        }
    }

    public ArrayList<Denomination> getDenominations() {
        return denominations;
    }
}
