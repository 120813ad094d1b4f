/*
 * Describes the sync health of one data-update service (full, incremental or people count) so it
 * can be shown. Instances are immutable and are built either from explicit timestamps or from a
 * JSON object. getStatus returns a state forced by JSON if there is one; otherwise it compares the
 * last request plus the allowed interval with the current clock. ServiceType supplies the
 * localized label, the JSON key and the default interval, and the two format methods turn
 * millisecond values into readable text.
 */
package it.brasabex.mobipos.models;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.utilslibrary.DateController;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemStatusService {
    public enum ServiceType {
        COMPLETO,
        INCREMENTALE,
        CONTA_PERSONE;

        /**
         * CONTA_PERSONE has no resource label and yields an empty string, so a readable name for
         * it can only come through the constructors that take name directly.
         */
        public String getName(Context c){
            switch (this) {
                case COMPLETO:
                    return c.getString(R.string.aggDatiCompleto);
                case INCREMENTALE:
                    return c.getString(R.string.aggDatiIncrementale);
                case CONTA_PERSONE:
                default:
                    return "";
            }
        }

        /**
         * Default intervals in milliseconds: 300000 for COMPLETO and INCREMENTALE, 180000 for
         * CONTA_PERSONE. The switch has no default, so the final return 0 is needed for the method
         * to compile.
         */
        public long getTime(){
            switch (this){
                case COMPLETO:
                    return 1_000 * 60 * 5; // 5 minuti
                case INCREMENTALE:
                    return 1_000 * 60 * 5; // 5 minuti
                case CONTA_PERSONE:
                    return 1_000 * 60 * 3; // 3 minuti
            }
            return 0;
        }

        /**
         * Fixed key that getNameToFind uses for the two update types; CONTA_PERSONE has no key and
         * gets an empty string.
         */
        public String getNameJson(){
            switch (this){
                case COMPLETO:
                    return "completo";
                case INCREMENTALE:
                    return "incrementale";
                case CONTA_PERSONE:
                default:
                    return "";
            }
        }
    }

    /**
     * The JSON "stato" integer is read as an ordinal here, 0 ERROR, 1 OK, 2 INSYNC, 3 NOT_EDIT, so
     * reordering the constants changes how stored values are interpreted.
     */
    public enum StatusType{
        ERROR,
        OK,
        INSYNC,
        NOT_EDIT
    }

    private final ServiceType type;
    private final String name;
    private final long lastRequest;
    private final long lastUpdate;
    private final StatusType statoInterno; // Se diverso da NOT_EDIT sovrascrive lo stato calcolato
    /**
     * Milliseconds allowed after lastRequest before getStatus reports ERROR.
     */
    private final long timeRequest;

    /**
     * Uses the default interval of the given type.
     */
    public ItemStatusService(Context c ,ServiceType type, int lastRequest, int lastUpdate){
        this(c, type, lastRequest, lastUpdate, type.getTime());
    }

    public ItemStatusService(Context c , ServiceType type, int lastRequest, int lastUpdate, long timeRequest){
        this.lastRequest = lastRequest;
        this.lastUpdate = lastUpdate;
        this.statoInterno = StatusType.NOT_EDIT;
        this.type = type;
        this.name = type.getName(c);
        this.timeRequest = timeRequest;
    }

    /**
     * Takes the name directly and needs no Context, which is the only way to give CONTA_PERSONE a
     * non-empty name.
     */
    public ItemStatusService(ServiceType type, String name, int lastRequest, int lastUpdate, long timeRequest){
        this.lastRequest = lastRequest;
        this.lastUpdate = lastUpdate;
        this.statoInterno = StatusType.NOT_EDIT;
        this.type = type;
        this.name = name;
        this.timeRequest = timeRequest;
    }
    public ItemStatusService(ServiceType type, String name, JSONObject obj, long timeRequest) throws JSONException {
        // A missing key gives 0, and a lastUpdate of 0 makes getStatus return OK whatever
        // lastRequest is.
        lastRequest = obj.has("lastRequest") ? obj.getLong("lastRequest") : 0;
        lastUpdate = obj.has("lastUpdate") ? obj.getLong("lastUpdate") : 0;
        // A "stato" index outside 0..3 throws ArrayIndexOutOfBoundsException rather than
        // JSONException.
        statoInterno = obj.has("stato") ? StatusType.values()[obj.getInt("stato")] : StatusType.NOT_EDIT;
        this.type = type;
        this.name = name;
        this.timeRequest = timeRequest;
    }

    public ItemStatusService(Context c, ServiceType type, JSONObject obj, long timeRequest) throws JSONException {
        this(type, type.getName(c), obj, timeRequest);
    }

    /**
     * CONTA_PERSONE instances are identified by their own name, and every other type by its fixed
     * JSON key.
     */
    public String getNameToFind(){
        if(getType().ordinal() == ServiceType.CONTA_PERSONE.ordinal())
            return name;
        else
            return getType().getNameJson();
    }

    public String getName() {
        return name;
    }

    public long getLastRequest() {
        return lastRequest;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public long getTimeRequest() {
        return timeRequest;
    }

    /**
     * Reads the interval as epoch milliseconds through a calendar in the default time zone, then
     * takes the 12-hour HOUR field minus one, the minutes and the seconds. Only positive parts are
     * appended, each with a singular or plural label. For 300000 ms the minute field is 5 and the
     * second field is 0, so no seconds part is appended.
     */
    public String getTimeRequestFormat(Context c){
        int hour, minute, second;
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(getTimeRequest());
        hour = calendar.get(Calendar.HOUR) - 1;
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);

        String time = "";
        if(hour > 0)
            time += hour + " " + c.getString(hour == 1 ? R.string.ora : R.string.hour) + " ";
        if(minute > 0)
            time += minute + " " + c.getString((minute == 1 ? R.string.minuto : R.string.minuti)) + " ";
        if(second > 0)
            time += second + " " + c.getString((second == 1 ? R.string.secondo : R.string.secondi));

        // trim removes the trailing space left when the last part appended is hours or minutes,
        // and gives an empty string when all parts are zero.
        return time.trim();
    }

    /**
     * Splits the remaining milliseconds in the same way as getTimeRequestFormat and passes the
     * three parts to DateController for formatting.
     */
    public String getTimeRequestRemainFormat(long remainTime){
        int hour, minute, second;
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(remainTime);
        hour = calendar.get(Calendar.HOUR) - 1;
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);

        return DateController.traduceTimeToInternationFormat(hour, minute, second).trim();
    }

    public ServiceType getType() {
        return type;
    }

    /**
     * Checks run in this order: a forced state, then data never received (treated as OK), then the
     * timeout.
     */
    public StatusType getStatus(){
        if(statoInterno.ordinal() != StatusType.NOT_EDIT.ordinal())
            return statoInterno;

        if(lastUpdate == 0){
            // Non sono mai stati aggiunti dati
            return StatusType.OK;
        }

        // Both values must be epoch milliseconds. Example: lastRequest 1000000 and timeRequest
        // 300000 give ERROR once the clock reaches 1300000, and OK before that.
        if((lastRequest + timeRequest) <= System.currentTimeMillis())
            return StatusType.ERROR;
        else
            return StatusType.OK;
    }
}
