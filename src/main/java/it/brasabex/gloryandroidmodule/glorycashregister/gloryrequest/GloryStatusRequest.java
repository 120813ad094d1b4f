/*
 * Builds the SOAP envelope for a GetStatus request that carries an option and an optional
 * verification flag. Three constructors fill option and reguireVerification, using -1 to mark a
 * flag that was not given. getBodySoap writes the inherited Id and sequence number, an optional
 * SessionID and the Option element. A RequireVerification element follows only when that field is
 * not -1.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

public class GloryStatusRequest extends GloryRequest {

    /**
     * reguireVerification holds -1 when no value was supplied; any other value, including 0, is
     * sent.
     */
    protected int option, reguireVerification;

    public GloryStatusRequest(String id, int option, int requireVerification){
        super(id,"GetStatus");
        this.reguireVerification = requireVerification;
        this.option = option;
    }

    /**
     * Leaves verification at -1, so no RequireVerification element is produced.
     */
    public GloryStatusRequest(String id, int option){
        super(id,"GetStatus");
        this.reguireVerification = -1;
        this.option = option;
    }

    /**
     * Uses option 0 and no verification, so the body holds <Option fcc:type="0"></Option> with
     * nothing after it.
     */
    public GloryStatusRequest(String id){
        super(id,"GetStatus");
        this.reguireVerification = -1;
        this.option = 0;
    }

    public int getOption() {
        return option;
    }

    public int getReguireVerification() {
        return reguireVerification;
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
        data.append("<fcc:StatusRequest>");
        data.append("<fcc:Id>").append(getId()).append("</fcc:Id>");
        data.append("<fcc:SeqNo>").append(getSeqNo()).append("</fcc:SeqNo>");
        if(!getSessionID().equalsIgnoreCase("NULL")) {
            data.append("<fcc:SessionID>").append(getSessionID()).append("</fcc:SessionID>");
        }
        data.append("<Option fcc:type=\"").append(getOption()).append("\"></Option>");
        // new GloryStatusRequest(id, 1, 0) yields Option type 1 followed by RequireVerification
        // type 0, while new GloryStatusRequest(id, 1) yields only the Option element. Passing -1
        // to the three-argument constructor behaves like leaving the flag out.
        if(getReguireVerification() != -1) {
            data.append("<RequireVerification fcc:type=\"").append(getReguireVerification()).append("\"> </RequireVerification>");
        }
        data.append("</fcc:StatusRequest>");
        data.append("</SOAP-ENV:Body>");
        data.append("</SOAP-ENV:Envelope>");
        return data.toString();
    }
}
