/*
 * Parses a deposit breakdown. The first TransactionId text becomes transactionId, and each
 * Denomination under the first Cash becomes an entry carrying its fv lookup, its Piece count and
 * its Category text. Entries keep document order, and transactionId stays null when its tag is
 * missing or empty.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventDepositCategoryInfo extends GlyEvent {
    ArrayList<Denomination> denominations = new ArrayList<>();
    String transactionId;

    public EventDepositCategoryInfo(Element element)  {
        if (element != null) {
            Element trEle = (Element) element.getElementsByTagName("TransactionId").item(0);
            if (trEle != null) {
                if (trEle.getFirstChild() != null) {
                    transactionId = trEle.getFirstChild().getNodeValue();
                }
            }

            Element cash = (Element) element.getElementsByTagName("Cash").item(0);
            if (cash != null) {
                NodeList denoms = cash.getElementsByTagName("Denomination");
                if (denoms != null) {
                    for (int i = 0; i < denoms.getLength(); i++) {
                        Element denomination = (Element) denoms.item(i);
                        if (denomination != null) {
                            int fv = Integer.parseInt(denomination.getAttribute("fv"));
                            Element pieceElem = (Element) denomination.getElementsByTagName("Piece").item(0);
                            int piece = Integer.parseInt(pieceElem.getFirstChild().getNodeValue());
                            // Unlike the piece count, Category is kept as text. Every Denomination
                            // here must carry a Category child with text, or getFirstChild on null
                            // throws.
                            Element category = (Element) denomination.getElementsByTagName("Category").item(0);
                            String catp = category.getFirstChild().getNodeValue();
                            // The third argument is always passed as 0. For example, fv="1000",
                            // Piece 2 and Category "x" yield Denomination(lookup of 1000, 2, 0,
                            // "x").
                            denominations.add(new Denomination(IDenomination.getEnumByValue(fv), piece, 0, catp));
                        }
                    }
                }
            }
        }
    }

    public ArrayList<Denomination> getDenominations() {
        return denominations;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
