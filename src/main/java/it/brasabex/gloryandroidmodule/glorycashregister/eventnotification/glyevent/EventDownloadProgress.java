/*
 * Reads two sizes, total and sent, from the first TotalSize and SentSize descendants as longs;
 * missing or empty tags leave them at 0.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;

public class EventDownloadProgress extends GlyEvent  {
    long totalSize;
    long sentSize;

    public EventDownloadProgress(Element element) {
        if (element != null) {
            Element ts = (Element) element.getElementsByTagName("TotalSize").item(0);
            if (ts != null) {
                if (ts.getFirstChild() != null) {
                    // For example, a TotalSize of 3000000000 fits here though it exceeds the int
                    // range; non-numeric text throws NumberFormatException.
                    totalSize = Long.parseLong(ts.getFirstChild().getNodeValue());
                }
            }

            Element ss = (Element) element.getElementsByTagName("SentSize").item(0);
            if (ss != null) {
                if (ss.getFirstChild() != null) {
                    sentSize = Long.parseLong(ss.getFirstChild().getNodeValue());
                }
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
