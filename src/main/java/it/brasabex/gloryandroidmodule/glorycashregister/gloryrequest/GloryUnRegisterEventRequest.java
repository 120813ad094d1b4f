/*
 * Builds the SOAP envelope that removes an event destination given by URL and port. getBodySoap
 * writes the inherited Id and sequence number, an optional SessionID, then Url and Port as fcc
 * elements. The body matches the register request's body without the destination type and
 * encryption.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

public class GloryUnRegisterEventRequest extends GloryRequest {
    private String urlRegisterEvent;
    private int port;

    /**
     * Only the port is set here, to 0; urlRegisterEvent keeps the Java default of null.
     */
    public GloryUnRegisterEventRequest(String id){
        super(id,"UnRegisterEventOperation");
        this.port = 0;
    }

    /**
     * The URL and port are stored without checks and written as text in the body.
     */
    public GloryUnRegisterEventRequest(String id, String urlRegisterEvent, int port){
        super(id,"UnRegisterEventOperation");
        this.urlRegisterEvent = urlRegisterEvent;
        this.port = port;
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
        data.append("<fcc:UnRegisterEventRequest>");
        data.append("<fcc:Id>").append(getId()).append("</fcc:Id>");
        data.append("<fcc:SeqNo>").append(getSeqNo()).append("</fcc:SeqNo>");
        // The check ignores case, so any spelling of "NULL" suppresses the element.
        if(!getSessionID().equalsIgnoreCase("NULL")) {
            data.append("<fcc:SessionID>").append(getSessionID()).append("</fcc:SessionID>");
        }

        // Url comes before Port; port 8080, for example, appends <fcc:Port>8080</fcc:Port>.
        data.append("<fcc:Url>").append(getUrlRegisterEvent()).append("</fcc:Url>");
        data.append("<fcc:Port>").append(getPort()).append("</fcc:Port>");

        data.append("</fcc:UnRegisterEventRequest>");
        data.append("</SOAP-ENV:Body>");
        data.append("</SOAP-ENV:Envelope>");
        return data.toString();
    }

    public String getUrlRegisterEvent() {
        return urlRegisterEvent;
    }

    public int getPort() {
        return port;
    }
}
