/*
 * Reads a device status code from the first DeviceStatusID text of an XML element; getStatusId
 * returns it, or 0 when the element, tag or text is absent.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventStatusChange extends GlyEvent {

    /**
     * Status codes 1 to 7 for comparing with getStatusId; ST_INTERNAL_ERROR has no initializer and
     * so starts at the int default of 0.
     */
    public static int ST_IDLE = 1;
    public static int ST_COUNTING = 2;
    public static int ST_USING_OWN = 3;
    public static int ST_BUSY = 4;
    public static int ST_ERROR = 5;
    public static int ST_ERROR_COMMUNICATION = 6;
    public static int ST_DLL_INITIALIZE_BUSY = 7;
    public static int ST_INTERNAL_ERROR;

    int statusId;

    public EventStatusChange(Element e) {
        if(e!=null){
            NodeList idStatus = e.getElementsByTagName("DeviceStatusID");
            if(idStatus!=null){
                Element idLupa = (Element) idStatus.item(0);
                if(idLupa != null && idLupa.getFirstChild() != null)
                    statusId = Integer.parseInt(idLupa.getFirstChild().getNodeValue());
            }
        }
    }

    public int getStatusId() {
        return statusId;
    }
}
