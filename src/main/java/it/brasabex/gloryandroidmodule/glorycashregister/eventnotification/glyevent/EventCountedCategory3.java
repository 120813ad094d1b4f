/*
 * Event type whose constructor ignores its element argument and stores nothing.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;

public class EventCountedCategory3 extends GlyEvent {
    public EventCountedCategory3(Element element) {
    }
}
