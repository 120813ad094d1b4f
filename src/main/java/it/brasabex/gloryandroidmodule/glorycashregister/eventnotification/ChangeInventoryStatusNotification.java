/*
 * Parses a ChangeInventoryStatus message into the transaction text that caused the change, the
 * list of cash denominations with their piece counts, and the type and status of up to two option
 * units. The constructor does this work in that order, after the base class stores the serialized
 * XML, and the getters return the stored results. The denomination list is created before any
 * parsing, so it is empty rather than null when no Cash element exists.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChangeInventoryStatusNotification extends EventNotification {

    public static String FT_CASSETE_INSERTED = "CassetteInserted";
    public static String FT_CASHIN = "Cashin";
    public static String FT_CASHIN_CANCEL = "CashinCancel";
    public static String FT_CHANGE = "Change";
    public static String FT_CHANGE_CANCEL = "ChangeCancel";
    public static String FT_COLLECT = "Collect";
    public static String FT_DISPENSE = "Dispense";
    public static String FT_REPLENISHMENT_CASSETTE = "ReplenishmentFromCassette";
    public static String FT_REPLENISHMENT_ENTRACE = "ReplenishmentFromEntrance";
    public static String FT_REPLENISHMENT_ENTRACE_CANCEL = "ReplenishmentFromEntranceCancel";
    public static String FT_RESET = "Reset";
    public static String FT_AUTO_RECORY = "AutoRecovery";

    private String transactionFault;
    /**
     * Each entry wraps the IDenomination constant found for the "fv" value, with the piece count
     * read from the element; a value not in the IDenomination table is stored as E0D01.
     */
    private ArrayList<Denomination> denomination;
    private String typeDevice1;
    private int statusDevice1;
    private String typeDevice2;
    private int statusDevice2;

    public ChangeInventoryStatusNotification(Document doc) throws TransformerException {
        super(doc);
        this.denomination = new ArrayList<>();
        Element response = (Element) doc.getElementsByTagName("BbxEventRequest").item(0);
        Element element = null, valueElement = null;
        if (response != null) {
            element = (Element) response.getElementsByTagName("ChangeInventoryStatus").item(0);
            if(element != null){
                valueElement = (Element) element.getElementsByTagName("CausedTransaction").item(0);
                if(valueElement != null){
                    if(valueElement.getFirstChild() != null){
                        this.transactionFault = valueElement.getFirstChild().getNodeValue();
                    }
                }
                // Cash is searched anywhere under ChangeInventoryStatus. valueElement is then
                // reused for each Piece and each OptionUnit, so its earlier value is not needed
                // after this point.
                valueElement = (Element) element.getElementsByTagName("Cash").item(0);
                if(valueElement != null) {
                    NodeList denominations = valueElement.getElementsByTagName("Denomination");
                    Element denom = null;
                    for (int i = 0; i < denominations.getLength(); i++) {
                        denom = (Element) denominations.item(i);
                        if (denom != null) {
                            // Every Denomination element needs an integer "fv" attribute and a
                            // Piece child with text, otherwise parsing throws out of the
                            // constructor; for example fv="500" with Piece 3 adds E005 with 3
                            // pieces.
                            int value = Integer.parseInt(denom.getAttribute("fv"));
                            valueElement = (Element) denom.getElementsByTagName("Piece").item(0);
                            int piece = Integer.parseInt(valueElement.getFirstChild().getNodeValue());
                            this.denomination.add(new Denomination(IDenomination.getEnumByValue(value), piece));
                        }
                    }
                }
                // Only the first two OptionUnit elements are looked at, by index 0 and 1; a
                // missing one is skipped, and each present one needs an integer devid and a Status
                // child with integer text.
                for(int i = 0; i < 2; i++){
                    valueElement = (Element) element.getElementsByTagName("OptionUnit").item(i);
                    if(valueElement != null){
                        int deviceID = Integer.parseInt(valueElement.getAttribute("devid"));
                        int status = 0;
                        // A devid of 1 fills the device 1 fields and any other value fills device
                        // 2, so two units that both have devid 1 leave device 2 unset and keep the
                        // second unit's data in device 1.
                        if(deviceID == 1){
                            this.typeDevice1 = valueElement.getAttribute("type");
                            status = Integer.parseInt(((Element) valueElement.getElementsByTagName("Status").item(0)).getFirstChild().getNodeValue());
                            this.statusDevice1 = status;
                        }else{
                            this.typeDevice2 = valueElement.getAttribute("type");
                            status = Integer.parseInt(((Element) valueElement.getElementsByTagName("Status").item(0)).getFirstChild().getNodeValue());
                            this.statusDevice2 = status;
                        }
                    }
                }
            }
        }
    }

    public String getTransactionFault() {
        return transactionFault;
    }

    public ArrayList<Denomination> getDenomination() {
        return denomination;
    }

    public int getStatusDevice1() {
        return statusDevice1;
    }

    public int getStatusDevice2() {
        return statusDevice2;
    }

    public String getTypeDevice1() {
        return typeDevice1;
    }

    public String getTypeDevice2() {
        return typeDevice2;
    }
}
