/*
 * Builds the SOAP envelope for a power control request that asks the device to shut down or
 * reboot, chosen by an int option. getBodySoap writes the inherited Id and sequence number. It
 * adds a SessionID element only when the session id is not the text "NULL" in any letter case,
 * then writes the option as the type attribute of an unprefixed Option element.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

public class GloryPowerControlRequest extends GloryRequest {
    public static int POWER_CONTROL_SHUTDOWN = 0;
    public static int POWER_CONTROL_REBOOT = 1;

    protected int option;

    /**
     *  POWER_CONTROL_SHUTDOWN = 0;
     *  POWER_CONTROL_REBOOT = 1;
     */
    public GloryPowerControlRequest(String id, int option){
        super(id,"PowerControlOperation");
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
        data.append("<fcc:PowerControlRequest>");
        data.append("<fcc:Id>").append(getId()).append("</fcc:Id>");
        data.append("<fcc:SeqNo>").append(getSeqNo()).append("</fcc:SeqNo>");
        // The comparison ignores case, so "null" or "Null" also leave the element out.
        if(!getSessionID().equalsIgnoreCase("NULL")) {
            data.append("<fcc:SessionID>").append(getSessionID()).append("</fcc:SessionID>");
        }
        // With POWER_CONTROL_REBOOT this appends <Option fcc:type="1"></Option>.
        data.append("<Option fcc:type=\"").append(getOption()).append("\"></Option>");
        data.append("</fcc:PowerControlRequest>");
        data.append("</SOAP-ENV:Body>");
        data.append("</SOAP-ENV:Envelope>");
        return data.toString();
    }
}
