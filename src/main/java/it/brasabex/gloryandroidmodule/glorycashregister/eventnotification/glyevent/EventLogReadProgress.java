/*
 * Holds log-read progress parsed from an XML element: the first TotalSize text and the first
 * SentSize text are each read as a long, and each stays 0 when its tag or text is missing.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventLogReadProgress extends GlyEvent {
    long totalSize;
    long sentSize;

    /**
     * Each tag is searched among all descendants in document order, so only the first match
     * counts; non-numeric text makes Long.parseLong throw NumberFormatException.
     */
    public EventLogReadProgress(Element e) {
        if (e != null) {
            NodeList idDevice = e.getElementsByTagName("TotalSize");
            if (idDevice != null) {
                Element idLupa = (Element) idDevice.item(0);
                if (idLupa != null && idLupa.getFirstChild() != null) {
                    totalSize = Long.parseLong(idLupa.getFirstChild().getNodeValue());
                }
            }
            NodeList countryNode = e.getElementsByTagName("SentSize");
            if (countryNode != null) {
                Element idLupa = (Element) countryNode.item(0);
                if (idLupa != null && idLupa.getFirstChild() != null)
                    sentSize = Long.parseLong(idLupa.getFirstChild().getNodeValue());
            }
        }
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getSentSize() {
        return sentSize;
    }
}
