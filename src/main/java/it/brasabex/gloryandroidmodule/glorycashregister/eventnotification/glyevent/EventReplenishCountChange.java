/*
 * Turns a replenish count change XML element into a list of Denomination objects, one per
 * Denomination descendant in document order, each pairing the enum found for its fv attribute with
 * its first Piece count.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventReplenishCountChange extends GlyEvent{

    private ArrayList<Denomination> denominations;

    public EventReplenishCountChange(Element e) {
        denominations = new ArrayList<>();
        if(e!=null){
            NodeList idDevice = e.getElementsByTagName("Denomination");
            if( idDevice != null)
            {
                // Every Denomination descendant is converted; for example fv="500" with Piece text
                // 3 yields new Denomination(getEnumByValue(500), 3).
                for(int idx = 0; idx<idDevice.getLength(); idx++){
                    Element idLupa = (Element) idDevice.item(idx);
                    if(idLupa != null)
                    {
                        int valueDenom = Integer.parseInt(idLupa.getAttribute("fv"));

                        // Each Denomination must contain a Piece child with text, since this chain
                        // is not null-checked and throws rather than skipping the entry.
                        int piece = Integer.parseInt(((Element) idLupa.getElementsByTagName("Piece").item(0))
                                .getFirstChild().getNodeValue());
                        denominations.add(new Denomination(IDenomination.getEnumByValue(valueDenom), piece));
                    }
                }
            }
        }
    }

    public ArrayList<Denomination> getDenominations() {
        return denominations;
    }
}
