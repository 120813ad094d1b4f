/*
 * Parses an AmountDetailsEvent message into a main amount with its currency code and, when
 * present, a foreign-currency block with its rate, pre-exchange amount and exchanged amount. All
 * parsing happens once in the constructor, after the base class has stored the serialized XML, and
 * the getters only return the stored fields. Any element left out of the message leaves its field
 * at 0, 0.0 or null.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AmountDetailsNotification extends EventNotification {
    private int mainAmount;
    private String typeMain; //cc
    private String typeForeignCurrency;
    private double rateForeingCurrency;
    private int preAmount;
    private int exchangeAmount;

    public AmountDetailsNotification(Document doc) throws TransformerException {
        super(doc);
        // Only the first BbxEventRequest and the first match of each tag below it are read;
        // getElementsByTagName searches all descendants, not just direct children.
        Element response = (Element) doc.getElementsByTagName("BbxEventRequest").item(0);
        Element element = null;
        Element valueElement = null;
        if (response != null) {
            element = (Element) response.getElementsByTagName("AmountDetailsEvent").item(0);
            if(element != null){
                valueElement = (Element) element.getElementsByTagName("MainAmount").item(0);
                if(valueElement != null){
                    if(valueElement.getFirstChild() != null){
                        // The element text must be a plain integer; anything else makes
                        // Integer.parseInt throw NumberFormatException out of the constructor.
                        this.mainAmount = Integer.parseInt(valueElement.getFirstChild().getNodeValue());
                    }
                    this.typeMain = valueElement.getAttribute("cc");
                }
                valueElement = (Element) element.getElementsByTagName("ForeignCurrency").item(0);
                if(valueElement != null){
                    this.typeForeignCurrency = valueElement.getAttribute("cc");
                    Element valueElement2 = null;
                    // Unlike the amounts, the rate attribute is parsed with no presence check: an
                    // absent attribute gives an empty string from getAttribute, and parseDouble
                    // then throws out of the constructor.
                    this.rateForeingCurrency = Double.parseDouble(valueElement.getAttribute("rate"));
                    valueElement2 = (Element) valueElement.getElementsByTagName("PreAmount").item(0);
                    if(valueElement2 != null && valueElement2.getFirstChild() != null){
                        this.preAmount = Integer.parseInt(valueElement2.getFirstChild().getNodeValue());
                    }
                    valueElement2 = (Element) valueElement.getElementsByTagName("ExchangedAmount").item(0);
                    if(valueElement2 != null && valueElement2.getFirstChild() != null){
                        this.exchangeAmount = Integer.parseInt(valueElement2.getFirstChild().getNodeValue());
                    }
                }

            }
        }
    }

    public int getMainAmount() {
        return mainAmount;
    }

    public String getTypeMain() {
        return typeMain;
    }

    public String getTypeForeignCurrency() {
        return typeForeignCurrency;
    }

    public double getRateForeingCurrency() {
        return rateForeingCurrency;
    }

    public int getPreAmount() {
        return preAmount;
    }

    public int getExchangeAmount() {
        return exchangeAmount;
    }
}
