/*
 * Builds the SOAP XML envelope for an open request that carries a user name and password, along
 * with the Id and sequence number inherited from GloryRequest. getBodySoap concatenates the fixed
 * envelope and namespace text, then writes the request elements in a fixed order. Both credentials
 * pass through escapeXml before they are inserted. Unlike the other request bodies, no SessionID
 * element is written here.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

public class GloryOpenSessionRequest extends GloryRequest {
    protected String user;
    protected String userPass;

    /**
     * Stores the credentials as given, with no check for null or empty values; escaping waits
     * until the body is built.
     */
    public GloryOpenSessionRequest(String id, String user, String userPass){
        super(id,"OpenOperation");
        this.user = user;
        this.userPass = userPass;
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
        data.append("<fcc:OpenRequest>");
        data.append("<fcc:Id>").append(getId()).append("</fcc:Id>");
        data.append("<fcc:SeqNo>").append(getSeqNo()).append("</fcc:SeqNo>");
        // These appends fix the element order Id, SeqNo, User, UserPwd, DeviceName, and DeviceName
        // is always written empty.
        data.append("<fcc:User>").append(escapeXml(getUser())).append("</fcc:User>");
        data.append("<fcc:UserPwd>").append(escapeXml(getUserPass())).append("</fcc:UserPwd>");
        data.append("<fcc:DeviceName/>");
        data.append("</fcc:OpenRequest>");
        data.append("</SOAP-ENV:Body>");
        data.append("</SOAP-ENV:Envelope>");
        return data.toString();
    }

    // Escapes XML special characters so credentials cannot alter the SOAP structure
    private static String escapeXml(String value) {
        // A null credential comes back as null, not as an empty string.
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first; otherwise the ampersands brought in by the later
        // entities would be escaped again, turning "<" into "&amp;lt;". Traced: "a<b&c" becomes
        // "a&lt;b&amp;c".
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    public String getUser() {
        return user;
    }

    public String getUserPass() {
        return userPass;
    }
}
