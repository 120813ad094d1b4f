/*
 * Parses a cassette inventory reported on removal, in the same shape as the insertion event. It
 * reads the serial number, the raw InvalidCassette text, and one entry per Denomination descendant
 * of the first Cash, built from fv and the Piece text. A null element skips all reading, leaving
 * serialNo 0, invalidCassete null and the list empty.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventCassetteInventoryOnRemoval extends GlyEvent  {
    /**
     * Initialized empty and only added to, so getDenominations never yields null.
     */
    ArrayList<Denomination> denominations = new ArrayList<>();
    int serialNo;
    String invalidCassete;

    public EventCassetteInventoryOnRemoval(Element element)  {
        if (element != null) {
            Element serial = (Element) element.getElementsByTagName("SerialNo").item(0);

            if (serial != null) {
                if (serial.getFirstChild() != null) {
                    serialNo = Integer.parseInt(serial.getFirstChild().getNodeValue());
                }
            }

            Element invalid = (Element) element.getElementsByTagName("InvalidCassette").item(0);
            if (invalid != null) {
                if (invalid.getFirstChild() != null) {
                    invalidCassete = invalid.getFirstChild().getNodeValue();
                }
            }

            Element cash = (Element) element.getElementsByTagName("Cash").item(0);
            if (cash != null) {
                // Denomination tags are collected at every depth below Cash in document order; an
                // empty Cash gives zero passes.
                NodeList denoms = cash.getElementsByTagName("Denomination");
                if (denoms != null) {
                    for (int i = 0; i < denoms.getLength(); i++) {
                        Element denomination = (Element) denoms.item(i);
                        if (denomination != null) {
                            // fv must be numeric and Piece must exist with text, otherwise
                            // parseInt or getFirstChild throws and construction fails.
                            int fv = Integer.parseInt(denomination.getAttribute("fv"));
                            Element pieceElem = (Element) denomination.getElementsByTagName("Piece").item(0);
                            int piece = Integer.parseInt(pieceElem.getFirstChild().getNodeValue());
                            denominations.add(new Denomination(IDenomination.getEnumByValue(fv), piece));
                        }
                    }
                }
            }
        }
    }

    public int getSerialNo() {
        return serialNo;
    }

    public String getInvalidCassete() {
        return invalidCassete;
    }

    /**
     * Returns the same list object the constructor filled, not a copy.
     */
    public ArrayList<Denomination> getDenominations() {
        return denominations;
    }
}
