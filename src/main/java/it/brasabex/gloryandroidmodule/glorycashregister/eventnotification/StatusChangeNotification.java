/*
 * Pulls a status report out of an event message: status and error codes, an amount, a user name, a
 * recovery URL and the sequence number. Each value comes from the first matching element under the
 * first StatusChangeEvent inside BbxEventRequest. Every element is optional and read independently
 * of the others.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StatusChangeNotification extends EventNotification {
    private int status;
    private int error;
    private long amount;
    private String user;
    private String recoveryUrl;

    public StatusChangeNotification(Document doc) throws TransformerException {
        super(doc);
        Element root = (Element) doc.getElementsByTagName("BbxEventRequest").item(0);

        if (root != null){
            Element statusChangeEvent =  (Element) root.getElementsByTagName("StatusChangeEvent").item(0);
            if (statusChangeEvent != null){

                Element statusE =  (Element) statusChangeEvent.getElementsByTagName("Status").item(0);
                // An absent element leaves status at its default of 0, and an empty one sets 0
                // explicitly, so both look the same to callers. error and amount follow the same
                // rule.
                if (statusE != null) {
                    if (statusE.getFirstChild()!= null)
                        status = Integer.parseInt(statusE.getFirstChild().getNodeValue());
                    else
                        status = 0;
                }

                Element amountE =  (Element) statusChangeEvent.getElementsByTagName("Amount").item(0);
                if (amountE != null) {
                    // Amount is parsed with Integer.parseInt and then widened to long, so a value
                    // beyond int range throws NumberFormatException even though the field is a
                    // long.
                    if (amountE.getFirstChild() != null)
                        amount = Integer.parseInt(amountE.getFirstChild().getNodeValue());
                    else
                        amount = 0;
                }

                Element errorE =  (Element) statusChangeEvent.getElementsByTagName("Error").item(0);
                if (errorE != null) {
                    if (errorE.getFirstChild() != null)
                        error = Integer.parseInt(errorE.getFirstChild().getNodeValue());
                    else
                        error = 0;
                }

                // recoveryUrl and user stay null when their elements are missing or have no text.
                Element recoveryUrl =  (Element) statusChangeEvent.getElementsByTagName("RecoveryURL").item(0);

                if (recoveryUrl != null) {
                    if (recoveryUrl.getFirstChild() != null)
                        this.recoveryUrl = recoveryUrl.getFirstChild().getNodeValue();
                }

                Element userE =  (Element) statusChangeEvent.getElementsByTagName("User").item(0);
                if (userE != null) {
                    if (userE.getFirstChild() != null)
                        user = userE.getFirstChild().getNodeValue();
                }

                // The sequence number is stored in the inherited segNo field rather than in a
                // field of this class.
                Element seqNo =  (Element) statusChangeEvent.getElementsByTagName("SeqNo").item(0);

                if (seqNo != null) {
                    if (seqNo.getFirstChild() != null)
                        this.segNo = seqNo.getFirstChild().getNodeValue();
                }
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public int getError() {
        return error;
    }

    public long getAmount() {
        return amount;
    }

    public String getUser() {
        return user;
    }

    public String getRecoveryUrl() {
        return recoveryUrl;
    }
}
