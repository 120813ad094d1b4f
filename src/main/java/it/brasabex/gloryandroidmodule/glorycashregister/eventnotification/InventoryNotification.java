/*
 * Reads an inventory response carried in an event message. It extracts a result code, a sequence
 * number, a transaction id and the denominations of every Cash element. Those denominations are
 * sorted into device inventory (Cash type 3) and dispensable stock (type 4), with running amount
 * and piece totals for each group. The constructor does all the work and the getters return the
 * stored values. When no InventoryResponse is present, the lists stay null and the totals stay 0.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InventoryNotification extends EventNotification {
    /**
     * Taken from the result attribute of InventoryResponse. A missing or non-numeric value makes
     * parseInt throw NumberFormatException during construction.
     */
    int result;
    protected String transactionID;

    protected ArrayList<Denomination> deviceInvetoryDenominations;
    protected ArrayList<Denomination> dispensableInvetoryDenominations;

    protected long totalAmountInvetory;
    protected long totalAmountDispensable;

    protected long totalPieceInvetory;
    protected long totalPieceDispensable;

    public InventoryNotification(Document doc) throws TransformerException {
        super(doc);

        Element root = (Element) doc.getElementsByTagName("BbxEventRequest").item(0);

        if (root != null){
            Element inventoryResponse =  (Element) root.getElementsByTagName("InventoryResponse").item(0);

            if (inventoryResponse != null){
                result = Integer.parseInt(inventoryResponse.getAttribute("result"));

                Element seqNo =  (Element) inventoryResponse.getElementsByTagName("SeqNo").item(0);

                // The sequence number goes into the inherited segNo field and is left unchanged
                // when SeqNo is missing or empty.
                if (seqNo != null) {
                    if (seqNo.getFirstChild() != null)
                        this.segNo = seqNo.getFirstChild().getNodeValue();
                }

                Element transactionId =  (Element) inventoryResponse.getElementsByTagName("TransactionId").item(0);

                if (transactionId != null) {
                    if (transactionId.getFirstChild() != null)
                        this.transactionID = transactionId.getFirstChild().getNodeValue();
                }

                NodeList cash =  inventoryResponse.getElementsByTagName("Cash");

                // getElementsByTagName returns a list even when no Cash element exists, so this
                // branch runs whenever InventoryResponse is present, and the lists end up empty
                // rather than null.
                if (cash != null){
                    deviceInvetoryDenominations = new ArrayList<>();
                    dispensableInvetoryDenominations = new ArrayList<>();

                    totalAmountInvetory = 0;
                    totalAmountDispensable = 0;

                    totalPieceInvetory = 0;
                    totalPieceDispensable = 0;

                    for (int i = 0; i < cash.getLength(); i++){
                        Element cashE = (Element) cash.item(i);

                        // Every Cash element needs a numeric type attribute, even one whose type
                        // the switch below ignores.
                        int type = Integer.parseInt(cashE.getAttribute("type"));

                        NodeList denominations = cashE.getElementsByTagName("Denomination");

                        for (int j = 0; j < denominations.getLength(); j++) {
                            int fv = Integer.parseInt(((Element) denominations.item(j)).getAttribute("fv"));

                            // Piece and Status must both be present with text for every
                            // denomination, whatever its Cash type. Otherwise the cast chain
                            // throws NullPointerException and construction stops.
                            int piece = Integer.parseInt(((Element) ((Element) denominations.item(j)).getElementsByTagName("Piece").item(0)).getFirstChild().getNodeValue());

                            int status = Integer.parseInt (((Element) ((Element) denominations.item(j)).getElementsByTagName("Status").item(0)).getFirstChild().getNodeValue());

                            // Only types 3 and 4 are kept. Denominations under any other type are
                            // parsed and then dropped.
                            switch (type) {
                                //part of device inventory
                                case 3:
                                    deviceInvetoryDenominations.add(new Denomination(IDenomination.getEnumByValue(fv), piece, status));

                                    // The cast widens piece to long before multiplying, so large
                                    // counts cannot overflow int. For example, fv 500 with 3
                                    // pieces adds 1500 to the total, in the same unit as fv.
                                    totalAmountInvetory += fv * (long) piece;

                                    totalPieceInvetory += piece;
                                    break;

                                //dispensable amount
                                case 4:
                                    dispensableInvetoryDenominations.add(new Denomination(IDenomination.getEnumByValue(fv), piece, status));

                                    totalAmountDispensable += fv * (long) piece;

                                    totalPieceDispensable += piece;
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    public int getResult() {
        return result;
    }

    /**
     * Returns the internal list itself, or null if construction saw no InventoryResponse.
     */
    public ArrayList<Denomination> getDeviceInvetoryDenominations() {
        return deviceInvetoryDenominations;
    }

    public ArrayList<Denomination> getDispensableInvetoryDenominations() {
        return dispensableInvetoryDenominations;
    }

    public long getTotalAmountInvetory() {
        return totalAmountInvetory;
    }

    public long getTotalAmountDispensable() {
        return totalAmountDispensable;
    }

    public long getTotalPieceInvetory() {
        return totalPieceInvetory;
    }

    public long getTotalPieceDispensable() {
        return totalPieceDispensable;
    }

    public String getTransactionID() {
        return transactionID;
    }
}
