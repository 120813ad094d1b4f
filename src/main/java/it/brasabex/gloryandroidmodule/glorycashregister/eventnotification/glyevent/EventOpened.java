/*
 * Builds an opened event from an XML element, keeping the first DevicePositionId text as an int
 * that getDevice returns; it stays 0 when the element, tag or text is absent.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventOpened extends GlyEvent {
    int device;

    public EventOpened(Element e) {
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
