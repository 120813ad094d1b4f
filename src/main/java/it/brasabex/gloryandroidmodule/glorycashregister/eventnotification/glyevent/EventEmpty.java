/*
 * Reads a device position number from the first DevicePositionId descendant's text into deviceId.
 * A null element or an absent or empty tag leaves it 0, and non-numeric text throws
 * NumberFormatException.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;

public class EventEmpty extends GlyEvent {
    int deviceId;

    public EventEmpty(Element element) {
        if (element != null) {
            Element posId = (Element) element.getElementsByTagName("DevicePositionId").item(0);
            if (posId != null) {
                if (posId.getFirstChild() != null) {
                    deviceId = Integer.parseInt(posId.getFirstChild().getNodeValue());
                }
            }
        }
    }

    public int getDeviceId() {
        return deviceId;
    }
}
