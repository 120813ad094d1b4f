/*
 * Collects the denominations a verify-denomination event names, reading only the first Cash
 * element of the XML and turning each Denomination under it into a Denomination with a piece count
 * of 0.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventRequireVerifyDenomination extends GlyEvent{

    private ArrayList<Denomination> denominations;

    public EventRequireVerifyDenomination(Element e) {
        // The list is created before any parsing, so getDenominations returns an empty list rather
        // than null when the element, Cash or its Denominations are absent.
        denominations = new ArrayList<>();

        if(e!=null){
            NodeList cash = e.getElementsByTagName("Cash");
            if(cash!=null){
                Element idIdle = (Element) cash.item(0);
                if(idIdle != null)
                {
                    NodeList idDevice = idIdle.getElementsByTagName("Denomination");
                    if( idDevice != null)
                    {
                        for(int idx = 0; idx<idDevice.getLength(); idx++){
                            Element idLupa = (Element) idDevice.item(idx);
                            if(idLupa != null)
                            {
                                // Only the fv attribute is read and any Piece children are
                                // ignored, e.g. fv="1000" gives Denomination(getEnumByValue(1000),
                                // 0).
                                int valueDenom = Integer.parseInt(idLupa.getAttribute("fv"));
                                denominations.add(new Denomination(IDenomination.getEnumByValue(valueDenom), 0));
                            }
                        }
                    }
                }
            }
        }
    }

    public ArrayList<Denomination> getDenominations() {
        return denominations;
    }
}
