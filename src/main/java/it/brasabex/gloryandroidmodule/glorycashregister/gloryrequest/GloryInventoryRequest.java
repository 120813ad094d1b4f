/*
 * Builds the SOAP envelope for an inventory request whose only parameter is an option number
 * written into the Option element's type attribute.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

public class GloryInventoryRequest extends GloryRequest {

    /**
     * Named option values; the constructor does not check option against them, so any int is
     * written as given.
     */
    public static final int OPTION_ALL = 0;
    public static final int OPTION_DEVICE_INVETORY = 1;
    public static final int OPTION_PAYBLE_PIECES = 2;
    public static final int OPTION_NUMBER_PIECES = 3;

    protected int option;

    public GloryInventoryRequest(String seqNo, int option) {
        super(seqNo, "InventoryOperation");
        this.option = option;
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
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:ns1=\"http://www.glory.co.jp/bruebox.wsdl\" xmlns:fcc=\"http://www.glory.co.jp/bruebox.xsd\">" +
                "<SOAP-ENV:Body>" +
                "<fcc:InventoryRequest>" +
                "<fcc:Id>")
                .append(getId())
                .append("</fcc:Id>" +
                        "<fcc:SeqNo>")
                .append(getSeqNo())
                .append("</fcc:SeqNo>");
        // SessionID is added only when the session id is not NULL in any letter case.
        if(!getSessionID().equalsIgnoreCase("NULL"))
            sb.append("<fcc:SessionID>").append(getSessionID()).append("</fcc:SessionID>");
        // With OPTION_PAYBLE_PIECES the body ends in an Option element of type 2 followed by the
        // closing request, body and envelope tags.
        sb.append("<Option fcc:type=\"").append(getOption()).append("\"></Option>" +
                "</fcc:InventoryRequest>" +
                "</SOAP-ENV:Body>" +
                "</SOAP-ENV:Envelope>");
        return sb.toString();
    }
}
