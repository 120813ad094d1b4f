/*
 * Builds the SOAP envelope for a start cash-in request with an int option. getBodySoap writes the
 * inherited Id and sequence number, then a SessionID element unless the session id reads "NULL" in
 * any letter case. Last comes the option, as the type attribute of an unprefixed Option element.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

public class GloryStartCashInRequest extends GloryRequest {
    protected int option;

    /**
     * Without an explicit option the request sends option 0, giving <Option
     * fcc:type="0"></Option>.
     */
    public GloryStartCashInRequest(String id){
        super(id,"StartCashinOperation");
        this.option = 0;
    }

    /**
     * Any int is accepted and written unchanged.
     */
    public GloryStartCashInRequest(String id, int option){
        super(id,"StartCashinOperation");
        this.option = option;
    }

    public int getOption() {
        return option;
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
        data.append("<fcc:StartCashinRequest>");
        data.append("<fcc:Id>").append(getId()).append("</fcc:Id>");
        data.append("<fcc:SeqNo>").append(getSeqNo()).append("</fcc:SeqNo>");
        // The check ignores case, so "null" and "NULL" both drop the element.
        if(!getSessionID().equalsIgnoreCase("NULL")) {
            data.append("<fcc:SessionID>").append(getSessionID()).append("</fcc:SessionID>");
        }
        data.append("<Option fcc:type=\"").append(getOption()).append("\"></Option>");
        data.append("</fcc:StartCashinRequest>");
        data.append("</SOAP-ENV:Body>");
        data.append("</SOAP-ENV:Envelope>");
        return data.toString();
    }
}
