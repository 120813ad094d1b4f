/*
 * Reads a cassette serial number and the raw InvalidCassette text from the first matching
 * descendants of the given element. SerialNo must be decimal text or construction throws
 * NumberFormatException. InvalidCassette is kept as an unparsed string and stays null when the tag
 * is absent or has no text.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;

public class EventCassetteInserted extends GlyEvent  {
    int serialNo;
    String invalidCassete;

    public EventCassetteInserted(Element element) {
        if (element != null) {
            Element serial = (Element) element.getElementsByTagName("SerialNo").item(0);

            if (serial != null) {
                if (serial.getFirstChild() != null) {
                    serialNo = Integer.parseInt(serial.getFirstChild().getNodeValue());
                }
            }

            Element invalid = (Element) element.getElementsByTagName("InvalidCassette").item(0);
            if (invalid != null) {
                if (invalid.getFirstChild() != null) {
                    invalidCassete = invalid.getFirstChild().getNodeValue();
                }
            }
        }
    }

    public int getSerialNo() {
        return serialNo;
    }

    public String getInvalidCassete() {
        return invalidCassete;
    }
}
