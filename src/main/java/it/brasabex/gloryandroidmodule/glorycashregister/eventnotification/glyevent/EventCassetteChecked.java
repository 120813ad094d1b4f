/*
 * Reads a serial number and a reason code from the text of the first SerialNo and ReasonCode
 * descendants of the given element into fields read through getters. A null element, or a missing
 * or empty tag, leaves the field at zero.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;

public class EventCassetteChecked extends GlyEvent {
    int serialNo;

    public static int RC_CHECK_ERROR = 0;
    public static int RC_CHECK_OK = 1;
    public static int RC_CHECK_OTHER_CASH = 2;

    long reasonCode;

    public EventCassetteChecked(Element element) {
        if (element != null) {
            Element serial = (Element) element.getElementsByTagName("SerialNo").item(0);

            if (serial != null) {
                if (serial.getFirstChild() != null) {
                    serialNo = Integer.parseInt(serial.getFirstChild().getNodeValue());
                }
            }

            Element reason = (Element) element.getElementsByTagName("ReasonCode").item(0);
            if (reason != null) {
                if (reason.getFirstChild() != null) {
                    // ReasonCode is parsed as a long, so values beyond the int range are accepted;
                    // non-numeric text throws NumberFormatException.
                    reasonCode = Long.parseLong(reason.getFirstChild().getNodeValue());
                }
            }
        }
    }

    public int getSerialNo() {
        return serialNo;
    }

    public long getReasonCode() {
        return reasonCode;
    }
}
