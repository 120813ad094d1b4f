/*
 * Reads a device position number from the text of the first DevicePositionId descendant. A null
 * element or a missing or empty tag leaves device at 0, and non-numeric text throws
 * NumberFormatException.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;

public class EventClosed extends GlyEvent {
    int device;

    public EventClosed(Element element) {
        if (element != null) {
            Element posId = (Element) element.getElementsByTagName("DevicePositionId").item(0);

            if (posId != null) {
                if (posId.getFirstChild() != null) {
                    device = Integer.parseInt(posId.getFirstChild().getNodeValue());
                }
            }
        }
    }

    public int getDevice() {
        return device;
    }
}
