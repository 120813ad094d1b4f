package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

/**
 * Base of the SOAP requests: the SoapAction header value and the Id, SeqNo and SessionID that
 * every body carries. GloryCashRegister.sendData sets the Id and the SessionID before sending; the
 * value given to the constructor is the SeqNo.
 */
public abstract class GloryRequest {

    private final String soapAction;
    private final String seqNo;
    private String id;
    private String sessionID = "NULL";

    public GloryRequest(String seqNo, String soapAction) {
        this.seqNo = seqNo;
        this.soapAction = soapAction;
    }

    public abstract String getBodySoap();

    public String getSoapAction() {
        return soapAction;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    // Body of the requests that carry only Id, SeqNo and SessionID; "NULL" leaves SessionID out
    protected String getBodySoap(String requestName) {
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
        data.append("<fcc:").append(requestName).append(">");
        data.append("<fcc:Id>").append(getId()).append("</fcc:Id>");
        data.append("<fcc:SeqNo>").append(getSeqNo()).append("</fcc:SeqNo>");
        if (!getSessionID().equalsIgnoreCase("NULL")) {
            data.append("<fcc:SessionID>").append(getSessionID()).append("</fcc:SessionID>");
        }
        data.append("</fcc:").append(requestName).append(">");
        data.append("</SOAP-ENV:Body>");
        data.append("</SOAP-ENV:Envelope>");
        return data.toString();
    }
}
