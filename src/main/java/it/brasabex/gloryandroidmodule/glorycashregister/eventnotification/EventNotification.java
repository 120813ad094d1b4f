/*
 * Base type for messages read from the device event XML. Its constructor serializes the whole
 * Document to a string kept as fullResponse; each subclass calls it first and then parses its own
 * event element. getTypeEventNotification picks the subclass from the name of the first child of
 * the first BbxEventRequest and builds it. It returns null when no request element exists, when
 * the name matches no case, or when construction throws.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
    notifica restituita in risposta all' evento di avvenuta interazione sull Bill Box
*/

public abstract class EventNotification {
    /**
     * Set by subclasses that read a SeqNo element; otherwise it stays null.
     */
    protected String segNo;
    protected String fullResponse;

    protected EventNotification(Document doc) throws TransformerException {
        DOMSource source = new DOMSource(doc);
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        // An identity Transformer with default output settings, so the string is the document as
        // XML text; a TransformerException from setup or from transform propagates to the subclass
        // constructor.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.transform(source, result);
        this.fullResponse = writer.toString();

    }

    public static EventNotification getTypeEventNotification(Document doc){
        Element response = (Element) doc.getElementsByTagName("BbxEventRequest").item(0);
        if(response != null){
            EventNotification event = null;
            try{
                // Uses the first child node as it is, so whitespace text before the event element
                // gives the name "#text", which matches no case and returns null.
                String tag = response.getFirstChild().getNodeName();
                switch (tag){
                    case "HeartBeatEvent":
                        event = new HeartBeatNotification(doc);
                        break;
                    case "GlyCashierEvent":
                        event = new GlyCashierEventNotification(doc);
                        break;
                    case "AmountDetailsEvent":
                        event = new AmountDetailsNotification(doc);
                        break;
                    case "ChangeInventoryStatus":
                        event = new ChangeInventoryStatusNotification(doc);
                        break;
                    case "InventoryResponse":
                        event = new InventoryNotification(doc);
                        break;
                    case "StatusResponse":
                        event = new StatusResponseNotification(doc);
                        break;
                    case "IncompleteTransaction":
                        event = new IncompleteTransactionNotification(doc);
                        break;
                    case "DispenseDetailsEvent":
                        event = new DispenseDetailsNotification(doc);
                        break;
                    case "StatusChangeEvent":
                        event = new StatusChangeNotification(doc);
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
                // Any parse failure, including a NumberFormatException or a null element inside a
                // subclass, is printed and swallowed, leaving event null.
                e.printStackTrace();
            }
            return event;
        }else{
            return null;
        }
    }

    public String getSegNo() {
        return segNo;
    }

    public String getFullResponse() {
        return fullResponse;
    }
}
