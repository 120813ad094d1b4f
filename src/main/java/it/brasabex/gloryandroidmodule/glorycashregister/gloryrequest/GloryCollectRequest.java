/*
 * Builds the SOAP envelope for a collect request. Each of the three constructors fills a different
 * subset of fields and marks the rest with sentinels: -1 for requireVerification and partial, 0
 * for option, null for the denomination list. getBodySoap then writes Option every time,
 * RequireVerification and Partial only when not -1, and a Cash block of type 5 whose Denomination
 * entries appear only when a list was given.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;

import java.util.ArrayList;

public class GloryCollectRequest extends GloryRequest{

    protected ArrayList<Denomination> denominations;
    protected int requireVerification;
    protected int partial;
    protected int option;

    /**
     * Collect of specific denominations; no verification or partial flags are sent.
     */
    public GloryCollectRequest(String seqNo, ArrayList<Denomination> denominations) {
        super(seqNo, "CollectOperation");
        this.denominations = denominations;
        requireVerification = -1;
        partial = -1;
        option = 0;
    }

    /**
     * Collect with a verification flag only; the Cash block goes out empty.
     */
    public GloryCollectRequest(String seqNo, int requireVerification) {
        super(seqNo, "CollectOperation");
        this.denominations = null;
        this.requireVerification = requireVerification;
        this.partial = -1;
        this.option = 0;
    }

    /**
     * Collect with option and partial values; the argument order is option first, then partial.
     */
    public GloryCollectRequest(String seqNo, int option, int partial) {
        super(seqNo, "CollectOperation");
        this.denominations = null;
        this.option = option;
        this.partial = partial;
        requireVerification = -1;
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
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:ns1=\"http://www.glory.co.jp/bruebox.wsdl\" " +
                "xmlns:fcc=\"http://www.glory.co.jp/bruebox.xsd\">" +
                "<SOAP-ENV:Body>" +
                "<fcc:CollectRequest>" +
                "<fcc:Id>")
                .append(getId())
                .append("</fcc:Id>" +
                        "<fcc:SeqNo>")
                .append(getSeqNo())
                .append("</fcc:SeqNo>");
        if(!getSessionID().equalsIgnoreCase("NULL"))
            sb.append("<fcc:SessionID>").append(getSessionID()).append("</fcc:SessionID>");
        sb.append("<Option fcc:type=\"").append(getOption()).append("\"/>");
        // -1 is the not-set sentinel, so -1 can never be sent as a real RequireVerification or
        // Partial value.
        if(getRequireVerification()!=-1)
            sb.append("<RequireVerification fcc:type=\"").append(getRequireVerification()).append("\"/>");
        if(getPartial()!=-1)
            sb.append("<Partial fcc:type=\"").append(getPartial()).append("\"/>");
        // Cash is written even with no denominations, e.g. new GloryCollectRequest("7", 1) yields
        // Option type 0, RequireVerification type 1, no Partial and an empty Cash of type 5.
        sb.append("<Cash fcc:type=\"5\">");

        if(denominations != null){
            for(Denomination den: denominations) {
                sb.append("<Denomination fcc:cc=\"")
                        .append(den.getTypeValue())
                        .append("\" fcc:fv=\"").append(den.getValue())
                        .append("\" fcc:devid=\"")
                        .append(den.getDeviceID())
                        .append("\">")
                        .append("<fcc:Piece>");

                // Each entry gets a fixed Status of 0.
                sb.append(den.getPiece())
                        .append("</fcc:Piece>")
                        .append("<fcc:Status>0</fcc:Status></Denomination>");
            }
        }

        sb.append("</Cash>" +
                "</fcc:CollectRequest>" +
                "</SOAP-ENV:Body>" +
                "</SOAP-ENV:Envelope>");
        return sb.toString();
    }

    public int getRequireVerification() {
        return requireVerification;
    }

    public int getPartial() {
        return partial;
    }

    public int getOption() {
        return option;
    }
}
