/*
 * Carries the device position of a missing event, either parsed from the first DevicePositionId
 * text of an XML element or given directly.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventMissing extends GlyEvent {
    int deviceId;

    public EventMissing(Element e) {
        if(e!=null){
            NodeList idDevice = e.getElementsByTagName("DevicePositionId");
            if( idDevice != null)
            {
                Element idLupa = (Element) idDevice.item(0);
                if(idLupa != null && idLupa.getFirstChild() != null)
                    deviceId = Integer.parseInt(idLupa.getFirstChild().getNodeValue());
            }
        }
    }

    /**
     * Skips XML parsing and stores the id exactly as given, with no range check.
     */
    public EventMissing(int deviceId) {
        this.deviceId = deviceId;
    }
}
