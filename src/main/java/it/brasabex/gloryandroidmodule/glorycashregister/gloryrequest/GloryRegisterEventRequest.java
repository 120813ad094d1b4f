/*
 * Builds the SOAP envelope that registers a destination URL and port for device events. One
 * constructor fills fixed defaults and the other takes all four settings. getBodySoap then writes
 * the inherited Id and sequence number and an optional SessionID. Url and Port follow as fcc
 * elements, and destination type and encryption as fcc:type attributes of unprefixed elements.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

public class GloryRegisterEventRequest extends GloryRequest {

    private String urlRegisterEvent;
    private int port;
    private int destinationType;
    private int encryption;
    /**
     * The defaults are a fixed URL, port 0, destination type 0 and encryption 1. A body built from
     * this constructor therefore contains <fcc:Port>0</fcc:Port> and <Encryption
     * fcc:type="1"></Encryption>.
     */
    public GloryRegisterEventRequest(String id){
        super(id,"RegisterEventOperation");
        this.urlRegisterEvent = "http://sorp.service.com/foo";
        this.port = 0;
        this.destinationType = 0;
        this.encryption = 1;
    }

    /**
     * Values are stored without checks; port, destination type and encryption are written as
     * decimal text exactly as given.
     */
    public GloryRegisterEventRequest(String id, String urlRegisterEvent, int port, int destinationType, int encryption){
        super(id,"RegisterEventOperation");
        this.urlRegisterEvent = urlRegisterEvent;
        this.port = port;
        this.destinationType = destinationType;
        this.encryption = encryption;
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
        data.append("<fcc:RegisterEventRequest>");
        data.append("<fcc:Id>").append(getId()).append("</fcc:Id>");
        data.append("<fcc:SeqNo>").append(getSeqNo()).append("</fcc:SeqNo>");
        // The SessionID element is left out when the inherited session id equals "NULL", ignoring
        // case.
        if(!getSessionID().equalsIgnoreCase("NULL")) {
            data.append("<fcc:SessionID>").append(getSessionID()).append("</fcc:SessionID>");
        }

        // Url and Port come before DestinationType and Encryption in the output, in this fixed
        // order.
        data.append("<fcc:Url>").append(getUrlRegisterEvent()).append("</fcc:Url>");
        data.append("<fcc:Port>").append(getPort()).append("</fcc:Port>");

        // Unlike Url and Port, these two settings travel as attribute values with empty element
        // content. For example, destination type 2 becomes <DestinationType
        // fcc:type="2"></DestinationType>.
        data.append("<DestinationType fcc:type=\"").append(getDestinationType()).append("\"></DestinationType>");
        data.append("<Encryption fcc:type=\"").append(getEncryption()).append("\"></Encryption>");

        data.append("</fcc:RegisterEventRequest>");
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

    public int getDestinationType() {
        return destinationType;
    }

    public int getEncryption() {
        return encryption;
    }
}
