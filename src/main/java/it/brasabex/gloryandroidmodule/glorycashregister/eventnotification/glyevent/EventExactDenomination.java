/*
 * Event type whose constructor takes an element but reads nothing from it.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;

public class EventExactDenomination extends GlyEvent{
    public EventExactDenomination(Element element) {
    }
}
