/*
 * Builds a removed event from an XML element, reading the first DevicePositionId text as an int
 * and the first InvalidCassette text as a raw string.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventRemoved extends GlyEvent {
    private int device;
    private String invalidCassete;

    /**
     * The two tags are read independently: a missing one leaves device at 0 or invalidCassete at
     * null without affecting the other, and only the device text is parsed, so only it can throw
     * NumberFormatException.
     */
    public EventRemoved(Element e) {
        if(e != null){
            NodeList idDevice = e.getElementsByTagName("DevicePositionId");
            if( idDevice != null)
            {
                Element idLupa = (Element) idDevice.item(0);
                if(idLupa != null && idLupa.getFirstChild() != null)
                    device = Integer.parseInt(idLupa.getFirstChild().getNodeValue());
            }
            NodeList invalid = e.getElementsByTagName("InvalidCassette");
            if( invalid != null)
            {
                Element idLupa = (Element) invalid.item(0);
                if(idLupa != null && idLupa.getFirstChild() != null)
                    invalidCassete = idLupa.getFirstChild().getNodeValue();
            }
        }
    }

    public int getDevice() {
        return device;
    }

    public String getInvalidCassete() {
        return invalidCassete;
    }
}
