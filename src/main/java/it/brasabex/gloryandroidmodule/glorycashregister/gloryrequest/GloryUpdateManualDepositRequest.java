/*
 * Builds the SOAP envelope that updates the manual deposit total with an amount and an optional
 * list of currency entries. The constructor keeps the list reference, so later changes to that
 * list show up in the next getBodySoap call. The body holds the inherited Id and sequence number,
 * an optional SessionID and the amount. A DepositCurrency block is added only for a non-empty
 * list.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

import it.brasabex.gloryandroidmodule.glorycashregister.currency.Currency;

import java.util.ArrayList;

public class GloryUpdateManualDepositRequest extends GloryRequest {
    /**
     * These fields are package-private, so other classes in this package can read and change them.
     */
    long updateAmount;
    ArrayList<Currency> currencies;

    /**
     * The list is neither copied nor validated here.
     */
    public GloryUpdateManualDepositRequest(String id, long updateAmount, ArrayList<Currency> currencies) {
        super(id,"UpdateManualDepositTotalOperation");
        this.updateAmount = updateAmount;
        this.currencies = currencies;
    }

    @Override
    public String getBodySoap() {
        StringBuilder data = new StringBuilder("");
        data.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        data.append("<SOAP-ENV:Envelope " +
                "xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
                "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                "xmlns:ns1=\"http://www.glory.co.jp/bruebox.wsdl\" " +
                "xmlns:fcc=\"http://www.glory.co.jp/bruebox.xsd\">");
        data.append("<SOAP-ENV:Body>");
        data.append("<fcc:UpdateManualDepositTotalRequest>");
        data.append("<fcc:Id>").append(getId()).append("</fcc:Id>");
        data.append("<fcc:SeqNo>").append(getSeqNo()).append("</fcc:SeqNo>");
        if(!getSessionID().equalsIgnoreCase("NULL")) {
            data.append("<fcc:SessionID>").append(getSessionID()).append("</fcc:SessionID>");
        }
        // The long amount is written as plain decimal text with no scaling or formatting; 1500,
        // for example, gives <fcc:Amount>1500</fcc:Amount>.
        data.append("<fcc:Amount>").append(getUpdateAmount()).append("</fcc:Amount>");

        // A null or empty list leaves out the whole DepositCurrency block rather than writing an
        // empty one.
        if (this.currencies != null && this.currencies.size() > 0) {
            data.append("<fcc:DepositCurrency>");
            for (Currency cur : this.currencies) {
                // Each entry becomes one Currency element whose type, cc, fv and piece attributes
                // come from getType, getTypeValue, getValue and getPiece, in that order. Two
                // entries give two sibling elements.
                data.append("<Currency type=\"").append(cur.getType()).append("\" cc=\"").append(cur.getTypeValue()).append("\" fv=\"").append(cur.getValue()).append("\" piece=\"").append(cur.getPiece()).append("\"></Currency>");
            }
            data.append("</fcc:DepositCurrency>");
        }
        data.append("</fcc:UpdateManualDepositTotalRequest>");
        data.append("</SOAP-ENV:Body>");
        data.append("</SOAP-ENV:Envelope>");
        return data.toString();
    }

    public long getUpdateAmount(){return updateAmount;}
}
