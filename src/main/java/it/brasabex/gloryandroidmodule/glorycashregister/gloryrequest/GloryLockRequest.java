/*
 * Builds the SOAP envelope for a lock-unit request carrying one option number in the Option
 * element's type attribute.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

public class GloryLockRequest extends GloryRequest {

    protected int option;

    /**
     * Takes the option as given, with no range check.
     */
    public GloryLockRequest(String seqNo, int option) {
        super(seqNo, "LockUnitOperation");
        this.option = option;
    }

    /**
     * Defaults option to 1, so new GloryLockRequest("3") writes Option type 1.
     */
    public GloryLockRequest(String seqNo) {
        super(seqNo, "LockUnitOperation");
        this.option = 1;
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
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:ns1=\"http://www.glory.co.jp/bruebox.wsdl\" " +
                "xmlns:fcc=\"http://www.glory.co.jp/bruebox.xsd\">" +
                "<SOAP-ENV:Body>" +
                "<fcc:LockUnitRequest>" +
                "<fcc:Id>")
                .append(getId())
                .append("</fcc:Id>" +
                        "<fcc:SeqNo>")
                .append(getSeqNo())
                .append("</fcc:SeqNo>");
        // SessionID is left out when the session id equals NULL ignoring case.
        if(!getSessionID().equalsIgnoreCase("NULL"))
            sb.append("<fcc:SessionID>").append(getSessionID()).append("</fcc:SessionID>");
        // Option is the last child before the closing tags, written as an empty element with its
        // value in the type attribute.
        sb.append("<Option fcc:type=\"").append(getOption()).append("\"></Option>" +
                "</fcc:LockUnitRequest>" +
                "</SOAP-ENV:Body>" +
                "</SOAP-ENV:Envelope>");
        return sb.toString();
    }
}
