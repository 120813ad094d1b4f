/*
 * Pairs one denomination constant with a per-note serial number and category, copying the
 * constant's value, deviceID and type at construction so the getters return those copies.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.notedata;

public class NoteData implements NoteDataInterface {
    private final INoteData noteData;
    /**
     * Category codes meant for the cat argument; they are static but not final, and the
     * constructor does not check cat against them.
     */
    public static int CAT_OK = 1;
    public static int CAT_FAKE = 2;
    public static int CAT_SUSPECT = 3;

    private final int value;
    private final int deviceID;
    private final String typeValue;
    private final int cat;
    private final String serialNo;

    public NoteData(INoteData noteData, String serialNo, int cat) {
        this.noteData = noteData;
        this.value = noteData.getValue();
        this.deviceID = noteData.getDeviceID();
        this.typeValue = noteData.getTypeValue();
        this.cat = cat;
        this.serialNo = serialNo;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public int getDeviceID() {
        return deviceID;
    }

    @Override
    public String getTypeValue() {
        return typeValue;
    }

    @Override
    public int getCat() {
        return cat;
    }

    @Override
    public String getSerialNo() {
        return serialNo;
    }
}
