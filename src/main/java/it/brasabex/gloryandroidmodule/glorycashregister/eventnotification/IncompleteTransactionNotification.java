/*
 * Extracts the state of an unfinished cash transaction from an event message. It reads the
 * transaction id and name, the denominations listed in the Committed and Current sections,
 * currencies listed under manual deposit info, and denominations with status and category from
 * DepositCategoryInfo. The constructor walks from BbxEventRequest to IncompleteTransaction and
 * then to each optional section, appending to lists that start empty, so the list getters return
 * empty lists rather than null when a section is absent. Sections are independent of each other,
 * but a present section with a malformed entry throws and stops construction.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import it.brasabex.gloryandroidmodule.glorycashregister.currency.Currency;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IncompleteTransactionNotification extends EventNotification {
    /**
     * Stays null when TransactionId is missing or has no text; transactionName follows the same
     * rule.
     */
    private String transactionId;
    private String transactionName;

    /**
     * These lists are created at declaration and only ever appended to. The getters return these
     * same instances, so callers see, and can modify, the internal state.
     */
    private ArrayList<Denomination> committed = new ArrayList<>();
    private ArrayList<Denomination> current = new ArrayList<>();

    private ArrayList<Currency> depositCurrency = new ArrayList<>();
    private ArrayList<Denomination> depositDenomination = new ArrayList<>();

    public IncompleteTransactionNotification (Document doc) throws TransformerException {
        super(doc);

        Element root = (Element) doc.getElementsByTagName("BbxEventRequest").item(0);

        if (root != null){
            Element incompleteTransaction =  (Element) root.getElementsByTagName("IncompleteTransaction").item(0);

            if (incompleteTransaction != null) {
                // The lookup spans all descendants of IncompleteTransaction, so a TransactionId
                // nested inside a subsection also matches if it comes first in document order.
                Element transactionId =  (Element) incompleteTransaction.getElementsByTagName("TransactionId").item(0);

                if (transactionId != null) {
                    if (transactionId.getFirstChild() != null)
                        this.transactionId = transactionId.getFirstChild().getNodeValue();
                }

                Element transactionName =  (Element) incompleteTransaction.getElementsByTagName("TransactionName").item(0);

                if (transactionName != null) {
                    if (transactionName.getFirstChild() != null)
                        this.transactionName = transactionName.getFirstChild().getNodeValue();
                }

                // The Cash element is looked up from inside Committed.
                Element committedElement =  (Element) incompleteTransaction.getElementsByTagName("Committed").item(0);

                if (committedElement != null) {
                    Element cash = (Element) committedElement.getElementsByTagName("Cash").item(0);

                    if (cash != null){
                        NodeList denominations = cash.getElementsByTagName("Denomination");

                        for (int i = 0; i < denominations.getLength(); i++){
                            Element denomination = (Element) denominations.item(i);

                            if (denomination != null){
                                // fv is read from an attribute and mapped through
                                // IDenomination.getEnumByValue. A missing or non-numeric fv makes
                                // parseInt throw NumberFormatException.
                                int fv = Integer.parseInt(denomination.getAttribute("fv"));

                                // Piece is required here. If it is absent or empty, the cast chain
                                // dereferences null and throws NullPointerException. For example,
                                // a Denomination with fv="500" containing Piece 3 adds a
                                // Denomination built from getEnumByValue(500) with 3 pieces.
                                int piece = Integer.parseInt(((Element) denomination.getElementsByTagName("Piece").item(0)).getFirstChild().getNodeValue());

                                committed.add(new Denomination(IDenomination.getEnumByValue(fv), piece));
                            }
                        }
                    }
                }

                // This local variable shadows the current field, which is why the add below goes
                // through this.current.
                Element current =  (Element) incompleteTransaction.getElementsByTagName("Current").item(0);

                if (current != null) {
                    // The Cash element is looked up from inside Current.
                    Element cash = (Element) current.getElementsByTagName("Cash").item(0);

                    if (cash != null){
                        NodeList denominations = cash.getElementsByTagName("Denomination");

                        for (int i = 0; i < denominations.getLength(); i++){
                            Element denomination = (Element) denominations.item(i);

                            if (denomination != null){
                                int fv = Integer.parseInt(denomination.getAttribute("fv"));

                                // The same required-Piece rule as in the Committed loop applies to
                                // every Denomination under Current.
                                int piece = Integer.parseInt(((Element) denomination.getElementsByTagName("Piece").item(0)).getFirstChild().getNodeValue());

                                this.current.add(new Denomination(IDenomination.getEnumByValue(fv), piece));
                            }
                        }
                    }
                }

                // Only the presence of ManualDepositInfo gates this block. DepositCurrency itself
                // is then searched across the whole IncompleteTransaction element, not only inside
                // ManualDepositInfo.
                Element deposit =  (Element) incompleteTransaction.getElementsByTagName("ManualDepositInfo").item(0);

                if (deposit != null) {
                    Element depositCurrency =  (Element) incompleteTransaction.getElementsByTagName("DepositCurrency").item(0);

                    if (depositCurrency != null){
                        NodeList currency = depositCurrency.getElementsByTagName("Currency");

                        for (int i = 0; i < currency.getLength(); i++){
                            Element denomination = (Element) currency.item(i);

                            if (denomination != null){
                                // Each Currency entry needs numeric fv, piece and type attributes,
                                // and any missing one makes parseInt throw. For example, fv="200"
                                // piece="5" type="1" yields new Currency(200, 5, 1).
                                int fv = Integer.parseInt(denomination.getAttribute("fv"));
                                int piece = Integer.parseInt(denomination.getAttribute("piece"));
                                int type = Integer.parseInt(denomination.getAttribute("type"));

                                this.depositCurrency.add(new Currency(fv, piece, type));
                            }
                        }
                    }
                }

                Element depositDenomination =  (Element) incompleteTransaction.getElementsByTagName("DepositCategoryInfo").item(0);

                if (depositDenomination != null) {
                    // The Cash element is looked up from inside DepositCategoryInfo.
                    Element cash = (Element) depositDenomination.getElementsByTagName("Cash").item(0);

                    if (cash != null){
                        NodeList denominations = cash.getElementsByTagName("Denomination");

                        for (int i = 0; i < denominations.getLength(); i++){
                            Element denomination = (Element) denominations.item(i);

                            if (denomination != null){
                                int fv = Integer.parseInt(denomination.getAttribute("fv"));

                                // In this section Piece and Status are optional and default to 0,
                                // and a missing Category becomes an empty string, so partially
                                // filled entries are still recorded. An element that is present
                                // but has no text still throws, because getFirstChild() returns
                                // null.
                                Element pieceE = (Element)denomination.getElementsByTagName("Piece").item(0);
                                int piece = pieceE != null ? Integer.parseInt(pieceE.getFirstChild().getNodeValue()) : 0;

                                Element statusE = (Element)denomination.getElementsByTagName("Status").item(0);
                                int status = statusE != null ? Integer.parseInt(statusE.getFirstChild().getNodeValue()) : 0;

                                Element categoryE = (Element)denomination.getElementsByTagName("Category").item(0);
                                String category = categoryE != null ? categoryE.getFirstChild().getNodeValue() : "";

                                this.depositDenomination.add(new Denomination(IDenomination.getEnumByValue(fv), piece, status, category));
                            }
                        }
                    }
                }
            }
        }
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionName() {
        return transactionName;
    }

    public ArrayList<Denomination> getCommitted() {
        return committed;
    }

    public ArrayList<Denomination> getCurrent() {
        return current;
    }

    public ArrayList<Currency> getDepositCurrency() {
        return depositCurrency;
    }

    public ArrayList<Denomination> getDepositDenomination() {
        return depositDenomination;
    }
}
