/*
 * Parses a collect response into its numeric result, its sequence number and the list of collected
 * denominations with their piece counts. All parsing happens in the constructor, which also fills
 * the inherited segNo field, so getSegNo returns the SeqNo text.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CollectResponseNotification extends EventNotification{
    private int result;
    private ArrayList<Denomination> denominations;

    public CollectResponseNotification(Document doc) throws TransformerException {
        super(doc);
        this.denominations = new ArrayList<>();
        Element response = (Element) doc.getElementsByTagName("BbxEventRequest").item(0);
        Element element = null;
        if (response != null) {
            // CollectResponse is searched in the whole document, not only under BbxEventRequest,
            // yet this block only runs when a BbxEventRequest exists.
            element = (Element) doc.getElementsByTagName("CollectResponse").item(0);


            if(element != null){
                // The result attribute must be an integer; an absent attribute gives an empty
                // string and parseInt throws.
                this.result = Integer.parseInt(element.getAttribute("result"));
            }
            element = (Element) response.getElementsByTagName("SeqNo").item(0);
            if(element != null){
                this.segNo = element.getFirstChild().getNodeValue();
            }
            element = (Element) response.getElementsByTagName("Cash").item(0);
            if(element != null){
                NodeList denomination = element.getElementsByTagName("Denomination");
                this.denominations = new ArrayList<>();
                for(int i =0; i < denomination.getLength(); i++){
                    // Each entry needs an "fv" attribute and a Piece child with text; values
                    // missing from IDenomination map to E0D01.
                    int value = Integer.parseInt(((Element) denomination.item(i)).getAttribute("fv"));
                    int piece = Integer.parseInt(((Element) ((Element) denomination.item(i)).getElementsByTagName("Piece").item(0)).getFirstChild().getNodeValue());
                    this.denominations.add(new Denomination(IDenomination.getEnumByValue(value), piece));
                }
            }
        }

    }

    public int getResult() {
        return result;
    }

    public ArrayList<Denomination> getDenominations() {
        return denominations;
    }
}
