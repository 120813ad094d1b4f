/*
 * Empty abstract base type that the event classes parsed from XML extend.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

public abstract class GlyEvent {
}
