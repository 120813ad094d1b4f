/*
 * Builds a lock event from an XML element by reading the first DevicePositionId text as an
 * integer; getDevice returns it, or 0 when the element, tag or text is absent.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventLocked extends GlyEvent {
    int device;

    public EventLocked(Element e) {
        if (e != null) {
            NodeList idDevice = e.getElementsByTagName("DevicePositionId");
            if( idDevice != null)
            {
                Element idLupa = (Element) idDevice.item(0);
                if(idLupa != null && idLupa.getFirstChild() != null)
                    device = Integer.parseInt(idLupa.getFirstChild().getNodeValue());
            }
        }
    }

    public int getDevice() {
        return device;
    }
}
