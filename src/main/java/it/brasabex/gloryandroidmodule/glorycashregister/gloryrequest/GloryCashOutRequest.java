/*
 * Builds the SOAP envelope for a cash-out request: id, sequence number, optional session id and a
 * Cash block listing each requested Denomination with its currency code, face value, device id and
 * piece count. The list reference is stored as passed and only read when getBodySoap runs, so
 * later changes to that list show up in the body.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;

import java.util.ArrayList;

public class GloryCashOutRequest extends GloryRequest{

    protected ArrayList<Denomination> denominations;

    public GloryCashOutRequest(String seqNo, ArrayList<Denomination> denominations) {
        super(seqNo, "CashoutOperation");
        this.denominations = denominations;
    }

    public ArrayList<Denomination> getDenominations() {
        return denominations;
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
                "<fcc:CashoutRequest>" +
                "<fcc:Id>")
                .append(getId())
                .append("</fcc:Id>" +
                        "<fcc:SeqNo>")
                .append(getSeqNo())
                .append("</fcc:SeqNo>");
        // The SessionID element is left out when the session id equals NULL in any letter case.
        if(!getSessionID().equalsIgnoreCase("NULL"))
            sb.append("<fcc:SessionID>").append(getSessionID()).append("</fcc:SessionID>");
        // Cash type 2 is fixed here; the list must be non-null, since a for-each over a null list
        // throws NullPointerException.
        sb.append("<Cash fcc:type=\"2\">");

        for(Denomination den: denominations) {
            sb.append("<Denomination fcc:cc=\"")
                    .append(den.getTypeValue())
                    .append("\" fcc:fv=\"").append(den.getValue())
                    .append("\" fcc:devid=\"")
                    .append(den.getDeviceID())
                    .append("\">")
                    .append("<fcc:Piece>");

            // Every entry gets a fixed Status of 0 after its piece count.
            sb.append(den.getPiece())
                    .append("</fcc:Piece>")
                    .append("<fcc:Status>0</fcc:Status></Denomination>");
        }

        sb.append("</Cash>" +
                "</fcc:CashoutRequest>" +
                "</SOAP-ENV:Body>" +
                "</SOAP-ENV:Envelope>");
        return sb.toString();
    }
}
