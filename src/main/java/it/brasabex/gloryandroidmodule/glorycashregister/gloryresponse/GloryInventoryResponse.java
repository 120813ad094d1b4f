/*
 * Parses an inventory reply into the shared header fields, plus two denomination lists with
 * running totals. The base constructor first serialises the document. The constructor then walks
 * soapenv:Envelope and soapenv:Body and reads the n:InventoryResponse result and the header
 * values. Next it visits every Cash element and files each non-zero Denomination by the Cash
 * n:type attribute: type 3 goes to the device list and type 4 to the dispensable list, each adding
 * its value and pieces to that list's totals. The getters hand out what the constructor built.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GloryInventoryResponse extends GloryResponse
{

    /**
     * Denominations from Cash elements of type 3, in document order; stays null when the envelope
     * or body is missing, because it is only created once both are found.
     */
    protected ArrayList<Denomination> deviceInvetoryDenominations;
    /**
     * Denominations from Cash elements of type 4, in document order, with the same null rule as
     * the device list.
     */
    protected ArrayList<Denomination> dispensableInvetoryDenominations;

    /**
     * Sum of face value times piece count over the device list, in the units of the n:fv
     * attribute.
     */
    protected long totalAmountInvetory;
    protected long totalAmountDispensable;

    /**
     * Sum of piece counts over the device list; the dispensable counterpart below is built the
     * same way from type 4 entries.
     */
    protected long totalPieceInvetory;
    protected long totalPieceDispensable;

    /*
    nome BoxNumber
    nome TypeNumber
    nome ModNumber
    nome SerNumber
    nome CassNumber
    nome Fit5552
    nome Cash type="2" cu="5" enabled="unlocked"
        Denomination fv="100" cv="0" cc="1" curr="EUR"
            Piece  il valore
            Status il valore
        Fine Denomination
        i altri tagli
        ...
    nome Fine Cash
    per altri cinque cash
     */

    public GloryInventoryResponse(Document doc) throws TransformerException
    {
        //Per la visualizzazione del documento in formato stringa
        super(doc);

        // getElementsByTagName matches the qualified name, so the reply must use exactly the
        // soapenv prefix; any other prefix leaves every field at its default.
        Element envelope = (Element) doc.getElementsByTagName("soapenv:Envelope").item(0);
        if (envelope != null)
        {
            Element body = (Element) envelope.getElementsByTagName("soapenv:Body").item(0);
            if (body != null)
            {
                // When n:InventoryResponse is absent, result keeps the int default 0; parseInt
                // throws NumberFormatException if n:result is missing or not numeric.
                Element SomeoneResponseNode = (Element) body.getElementsByTagName("n:InventoryResponse").item(0);
                if (SomeoneResponseNode != null)
                    this.result = Integer.parseInt(SomeoneResponseNode.getAttribute("n:result"));

                // The search covers every descendant of the body, so the first n:Id found anywhere
                // inside it is taken, and it is expected to hold a text child.
                Element idNode = (Element) body.getElementsByTagName("n:Id").item(0);
                if (idNode != null)
                    id = idNode.getFirstChild().getNodeValue();

                Element segNoNode = (Element) body.getElementsByTagName("n:SeqNo").item(0);
                if (segNoNode != null)
                    segNo = segNoNode.getFirstChild().getNodeValue();

                Element userNode = (Element) body.getElementsByTagName("n:User").item(0);
                // An absent or empty n:User becomes the empty string, whereas an absent session
                // below becomes the literal text NULL.
                if (userNode != null && userNode.getFirstChild() != null)
                    user = userNode.getFirstChild().getNodeValue();
                else user = "";

                Element sessionNode = (Element) body.getElementsByTagName("n:SessionID").item(0);
                if (sessionNode != null && sessionNode.getFirstChild() != null)
                    sessionID = sessionNode.getFirstChild().getNodeValue();
                else sessionID = "NULL";

                // Matches only elements whose qualified name is exactly Cash, at any depth under
                // the body.
                NodeList cashes = body.getElementsByTagName("Cash");

                if (cashes == null)
                    return;

                // The lists and totals are created and zeroed only here, so they exist only for
                // replies that have both an envelope and a body.
                deviceInvetoryDenominations = new ArrayList<>();
                dispensableInvetoryDenominations = new ArrayList<>();

                totalAmountInvetory = 0;
                totalAmountDispensable = 0;

                totalPieceInvetory = 0;
                totalPieceDispensable = 0;

                for (int i = 0; i < cashes.getLength(); i++) {
                    Element cashElement = ((Element) cashes.item(i));

                    // n:type chooses the target list in the switch below; parseInt throws if the
                    // attribute is missing or not numeric.
                    final int type = Integer.parseInt(cashElement.getAttribute("n:type"));

                    NodeList denominations = cashElement.getElementsByTagName("Denomination");

                    // Searching from the Cash element sees only that Cash's own Denomination
                    // descendants, so each denomination is counted under its own cash type.
                    for (int j = 0; j < denominations.getLength(); j++) {
                        final int fv = Integer.parseInt(((Element) denominations.item(j)).getAttribute("n:fv"));

                        // The text of the first n:Piece descendant gives the count, so that
                        // element must hold an integer.
                        final int piece = Integer.parseInt(((Element)((Element) denominations.item(j)).getElementsByTagName("n:Piece").item(0)).getFirstChild().getNodeValue());

                        final int status = Integer.parseInt(((Element)((Element) denominations.item(j)).getElementsByTagName("n:Status").item(0)).getFirstChild().getNodeValue());

                        // A zero face value is skipped entirely and adds neither a list entry nor
                        // anything to the totals.
                        if (fv != 0)
                        {
                            // Types other than 3 and 4 match no case and are dropped.
                            switch (type)
                            {
                                case 3:

                                    //recycle
                                    deviceInvetoryDenominations.add(new Denomination(IDenomination.getEnumByValue(fv), piece, status));
                                    // Example: fv 500 with piece 3 adds 1500 to the amount and 3
                                    // to the piece count.
                                    totalAmountInvetory += fv * piece;
                                    totalPieceInvetory += piece;

                                    break;

                                case 4:

                                    //dispensable
                                    dispensableInvetoryDenominations.add(new Denomination(IDenomination.getEnumByValue(fv), piece, status));
                                    totalAmountDispensable += fv * piece;
                                    totalPieceDispensable += piece;

                                    break;
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns the field itself, which is null when the reply had no envelope or body.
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
}
