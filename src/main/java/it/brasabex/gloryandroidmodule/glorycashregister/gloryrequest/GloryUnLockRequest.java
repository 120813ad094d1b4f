/*
 * Builds the SOAP envelope for an unlock-unit request with an int option. getBodySoap writes the
 * inherited Id and sequence number, then a SessionID element unless the session id equals "NULL",
 * ignoring case. Last comes the option, as the type attribute of an unprefixed Option element.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

public class GloryUnLockRequest extends GloryRequest {

    protected int option;

    /**
     * The option is stored without a range check.
     */
    public GloryUnLockRequest(String id, int option){
        super(id,"UnLockUnitOperation");
        this.option = option;
    }

    /**
     * The default option is 1, unlike the cash-in and status requests, whose defaults are 0. The
     * body then carries <Option fcc:type="1"></Option>.
     */
    public GloryUnLockRequest(String id){
        super(id,"UnLockUnitOperation");
        this.option = 1;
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
        data.append("<fcc:UnLockUnitRequest>");
        data.append("<fcc:Id>").append(getId()).append("</fcc:Id>");
        data.append("<fcc:SeqNo>").append(getSeqNo()).append("</fcc:SeqNo>");
        // The element is left out for "NULL", "null" and any other case variant.
        if(!getSessionID().equalsIgnoreCase("NULL")) {
            data.append("<fcc:SessionID>").append(getSessionID()).append("</fcc:SessionID>");
        }
        data.append("<Option fcc:type=\"").append(getOption()).append("\"></Option>");
        data.append("</fcc:UnLockUnitRequest>");
        data.append("</SOAP-ENV:Body>");
        data.append("</SOAP-ENV:Envelope>");
        return data.toString();
    }

}
