/*
 * Parses a heartbeat message; the only value extracted is the text of the first SerialNo element
 * under the first HeartBeatEvent inside BbxEventRequest, which is stored in the inherited segNo
 * field.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HeartBeatNotification extends EventNotification {
    public HeartBeatNotification(Document doc) throws TransformerException {
        super(doc);

        Element root = (Element) doc.getElementsByTagName("BbxEventRequest").item(0);

        if (root != null){
            Element heartBeatEvent = (Element) root.getElementsByTagName("HeartBeatEvent").item(0);

            if (heartBeatEvent != null){
                Element seqNo =  (Element) heartBeatEvent.getElementsByTagName("SerialNo").item(0);

                if (seqNo != null) {
                    // An empty SerialNo element has no child node, so segNo keeps whatever value
                    // it had after the superclass constructor.
                    if (seqNo.getFirstChild() != null)
                        this.segNo = seqNo.getFirstChild().getNodeValue();
                }
            }
        }
    }
}
