/*
 * Reads a serial number from the text of the first SerialNo descendant of the given element. A
 * null element or a missing or empty tag leaves serialNo at 0, while non-numeric text throws
 * NumberFormatException.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;

public class EventExactCollectionContainer extends GlyEvent {
    int serialNo;

    public EventExactCollectionContainer(Element element) {
        if (element != null) {
            Element serial = (Element) element.getElementsByTagName("SerialNo").item(0);

            if (serial != null) {
                if (serial.getFirstChild() != null) {
                    serialNo = Integer.parseInt(serial.getFirstChild().getNodeValue());
                }
            }
        }
    }

    public int getSerialNo() {
        return serialNo;
    }
}
