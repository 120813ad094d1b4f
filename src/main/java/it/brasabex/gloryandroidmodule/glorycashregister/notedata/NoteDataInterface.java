/*
 * Read-only accessors shared by the denomination enum and per-note NoteData records.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.notedata;

public interface NoteDataInterface {
    int getValue();
    int getDeviceID();
    String getTypeValue();
    int getCat();
    String getSerialNo();
}
