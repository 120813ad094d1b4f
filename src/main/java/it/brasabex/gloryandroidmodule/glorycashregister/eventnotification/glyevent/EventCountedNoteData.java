/*
 * Collects one NoteData per NoteData descendant of the given element, in document order. Each is
 * built from its fv and cat attributes and the text of its first SerialNo. getNoteData returns the
 * built list.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import it.brasabex.gloryandroidmodule.glorycashregister.notedata.INoteData;
import it.brasabex.gloryandroidmodule.glorycashregister.notedata.NoteData;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventCountedNoteData extends GlyEvent {
    ArrayList<NoteData> noteData = new ArrayList<>();

    public EventCountedNoteData(Element element) {
        if (element != null) {
            NodeList note = element.getElementsByTagName("NoteData");

            if (note != null) {
                for (int i = 0; i < note.getLength(); i++) {
                    Element ndele = (Element) note.item(i);

                    if (ndele != null) {
                        // fv and cat must both be numeric. The serial stays a string, so leading
                        // zeros in it are kept, and a NoteData without SerialNo text throws
                        // NullPointerException.
                        int fv = Integer.parseInt(ndele.getAttribute("fv"));
                        int cat = Integer.parseInt(ndele.getAttribute("cat"));
                        Element serialNoElem = (Element) ndele.getElementsByTagName("SerialNo").item(0);
                        String serial = serialNoElem.getFirstChild().getNodeValue();
                        noteData.add(new NoteData(INoteData.getEnumByValue(fv), serial, cat));
                    }
                }
            }
        }
    }

    public ArrayList<NoteData> getNoteData() {
        return noteData;
    }
}
