/*
 * Builds the SOAP envelope for a change request carrying an amount in minor units and an option
 * type. Two constructors take a double amount and scale it by 100, the third takes the long amount
 * as is, and all end in the base constructor with the ChangeOperation label.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

import it.brasabex.gloryandroidmodule.utils.Precision;

import java.math.BigDecimal;

/**
 * Richiesta resto
 */
public class GloryChangeRequest extends GloryRequest {

    protected long totalAmount;
    protected int option;

    /**
     * Defaults option to 0.
     */
    public GloryChangeRequest(String seqNo, double totalAmount){
        this(seqNo, totalAmount, 0);
    }

    // Converts the amount to cents before building the request
    public GloryChangeRequest(String seqNo, double totalAmount, int option) {
        // The scaled value goes through Precision.round with two decimals and ROUND_HALF_UP before
        // longValue drops any fraction, e.g. 12.5 becomes 1250.0 and then 1250.
        this(seqNo, Double.valueOf(Precision.round(totalAmount * 100.0, 2, BigDecimal.ROUND_HALF_UP)).longValue(), option);
    }
    /**
     * Stores the amount without scaling, so callers that already hold minor units use this form.
     */
    public GloryChangeRequest(String seqNo, long  totalAmount, int option) {
        super(seqNo, "ChangeOperation");
        this.totalAmount = totalAmount;
        this.option = option;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public int getOption() {
        return option;
    }

    @Override
    public String getBodySoap() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
                "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                "xmlns:ns1=\"http://www.glory.co.jp/bruebox.wsdl\" " +
                "xmlns:fcc=\"http://www.glory.co.jp/bruebox.xsd\">" +
                "<SOAP-ENV:Body>" +
                "<fcc:ChangeRequest>" +
                "<fcc:Id>")
                .append(getId())
                .append("</fcc:Id>" +
                        "<fcc:SeqNo>")
                .append(getSeqNo())
                .append("</fcc:SeqNo>");
        // SessionID is omitted when the session id equals NULL ignoring case.
        if(!getSessionID().equalsIgnoreCase("NULL"))
            sb.append("<fcc:SessionID>").append(getSessionID()).append("</fcc:SessionID>");
        // Amount holds the long value as is, e.g. 1250, and Option carries the option number in
        // its type attribute.
        sb.append("<fcc:Amount>")
                .append(getTotalAmount())
                .append("</fcc:Amount>" +
                        "<Option fcc:type=\"")
                .append(getOption())
                .append("\"></Option>" +
                        "</fcc:ChangeRequest>" +
                        "</SOAP-ENV:Body>" +
                        "</SOAP-ENV:Envelope>");
        return sb.toString();
    }
}
