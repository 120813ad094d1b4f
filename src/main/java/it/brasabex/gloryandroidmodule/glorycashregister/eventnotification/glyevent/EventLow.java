/*
 * Builds a low event from an XML element, keeping the first DevicePositionId text as an integer
 * device id that getDeviceId returns.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventLow extends GlyEvent {
    int deviceId;

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * A null element, a missing tag or a tag without text leaves deviceId at 0; non-numeric text
     * throws NumberFormatException.
     */
    public EventLow(Element e) {
        if (e != null) { //ถ้าเอเลเม้น ไม่ใช่ค่าว่าง
            NodeList idDevice = e.getElementsByTagName("DevicePositionId");
            if( idDevice != null) //ถ้ามันไม่ใช่ค่าว่าง  ก็ให้เป็นไปตามคำสั่ง
            {
                Element idLupa = (Element) idDevice.item(0);
                if(idLupa != null && idLupa.getFirstChild() != null) //ถ้าเอเลเม้น ไม่ใช่ค่าว่าง  และ บุฒช่องที่ 0 มันไม่ใช่ค่าว่าง
                    deviceId = Integer.parseInt(idLupa.getFirstChild().getNodeValue()); // แปลง อินเทเจ่อร์ ให้ดีไอที
            }
        }
    }
}
