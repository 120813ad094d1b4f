/*
 * Represents one booking, either created locally or received as JSON. It has a time range, covers,
 * a customer, tables, a deposit, a source, an internal state and an external state. Date helpers
 * parse the start and end strings to work out whether the customer is a no-show. For the
 * state-change UI, the booking picks the spinner array that fits its source and state, and maps
 * the spinner index back to a state code. Only statoExt and isArrived can change after
 * construction.
 */
package it.brasabex.mobipos.models.booking;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.evalue.SorgeteBooking;
import it.brasabex.mobipos.evalue.StatoBooking;
import it.brasabex.mobipos.evalue.StatoExtBooking;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.utilslibrary.DateController;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingOnline implements Serializable
{

    private static final long serialVersionUID = -6997691696378402886L;

    private final String color;
    private final long id;
    private final long idCliente;
    private final int coperti;
    private final String oraInizio;
    private final String oraFine;
    private final String dataInizio;
    private final String dataFine;
    private final String note;
    private final String cellulare;
    private final SorgeteBooking sorgente;
    private final Cliente cliente;
    private final ArrayList<Long> idTavoli;
    private final double acconto;
    private final StatoBooking stato;
    /**
     * This field is mutable through setStatoExt, while the internal stato is fixed at
     * construction.
     */
    private StatoExtBooking statoExt;
    private boolean isArrived;

    /**
     * The internal state always starts as APERTE_INCORSO, whatever the input. The external state
     * is decoded from its numeric code together with the source, so the same code can yield
     * different states for different sources.
     */
    public BookingOnline(long id,long idCliente, int coperti,String oraApertura, String oraFine, String dataApertura, String dataChiusura, String note, String cellulare, String color, SorgeteBooking sorgente, ArrayList<Long> idTavoli, Cliente cliente, double acconto, int statoExt)
    {
        this.id = id;
        this.idCliente = idCliente;
        this.coperti = coperti;
        this.oraInizio = oraApertura;
        this.oraFine = oraFine;
        this.dataInizio = dataApertura;
        this.dataFine = dataChiusura;
        this.note = note;
        this.cellulare = cellulare;
        this.color = color;
        this.sorgente = sorgente;
        this.idTavoli = idTavoli;
        this.cliente = cliente;
        this.acconto = acconto;
        this.stato = StatoBooking.APERTE_INCORSO;
        this.statoExt = StatoExtBooking.getStato(statoExt, sorgente);
    }

    /**
     * Creates a booking with no customer object and external-state code 0.
     */
    public BookingOnline(long id,long idCliente, int coperti,String oraApertura, String oraFine, String dataApertura, String dataChiusura, String note, String cellulare, String color, SorgeteBooking sorgente, ArrayList<Long> idTavoli, double acconto)
    {
        this(id,idCliente,coperti,oraApertura,oraFine,dataApertura,dataChiusura,note,cellulare,color,sorgente,idTavoli,null,acconto,0);
    }

    /**
     * A missing key falls back to 0, an empty string, MOBIPOS or an empty table list. A customer
     * that is absent or JSON null becomes null. The source and state are read as enum ordinals, so
     * an index outside the enum's range throws ArrayIndexOutOfBoundsException rather than
     * JSONException.
     */
    public BookingOnline(JSONObject s) throws JSONException
    {
        this.id = s.has("id") ?  s.getLong("id") : 0;
        this.dataInizio = s.has("from_date") ? s.getString("from_date"): "";
        this.oraInizio = s.has("from_hour") ? s.getString("from_hour") : "";
        this.dataFine = s.has("to_date") ? s.getString("to_date") : "";
        this.oraFine = s.has("to_hour") ? s.getString("to_hour") : "";
        this.coperti = s.has("coperti") ? s.getInt("coperti") : 0;
        this.color = s.has("hex_color") ? s.getString("hex_color") : "";
        this.note = s.has("note") ? s.getString("note") : "";
        this.acconto =  s.has("acconto") ? s.getDouble("acconto") : 0;
        this.cellulare = s.has("phone") ? s.getString("phone") : "";
        this.sorgente = s.has("sorgente") ? SorgeteBooking.values()[s.getInt("sorgente")] : SorgeteBooking.MOBIPOS;
        this.idCliente = s.has("id_cliente") ? s.getLong("id_cliente") : 0;
        this.cliente = !s.has("cliente") || s.isNull("cliente") ? null : new Cliente(s.getJSONObject("cliente"));

        this.idTavoli = new ArrayList<>();

        // The array is looked up again on each pass. A null or empty array leaves idTavoli empty.
        if(s.has("tavoli") && (!s.isNull("tavoli") && s.getJSONArray("tavoli").length() > 0))
        {
            for(int i = 0; i < s.getJSONArray("tavoli").length(); i++)
                this.idTavoli.add(s.getJSONArray("tavoli").getLong(i));
        }

        this.isArrived = false;
        // Unlike the other constructors, this one takes the internal state from the JSON. It is
        // the only constructor that can produce something other than APERTE_INCORSO.
        this.stato = StatoBooking.values()[s.has("stato") ? s.getInt("stato") : 0];
        this.statoExt = StatoExtBooking.getStato(s.has("ext_stato") ? s.getInt("ext_stato") : 0, sorgente);
    }

    /**
     * Copies a booking under a new id. The table list and customer objects are the same instances
     * as the source's, so changes to the list show in both. The internal state is reset to
     * APERTE_INCORSO, and the external state is rebuilt from its numeric value.
     */
    public BookingOnline(long id, BookingOnline book)
    {
        this(
                id,
                book.getIdCliente(),
                book.getCoperti(),
                book.getOraInizio(),
                book.getOraFine(),
                book.getDataInizio(),
                book.getDataFine(),
                book.getNote(),
                book.getCellulare(),
                book.getColor(),
                book.getSorgente(),
                book.getIdTavoli(),
                book.getCliente(),
                book.getAcconto(),
                book.getStatoExtVal());
    }

    /**
     * Same as the copy above, but both the start and end date are replaced by the given date while
     * the times are kept.
     */
    public BookingOnline(long id, BookingOnline book, String data)
    {
        this(
                id,
                book.getIdCliente(),
                book.getCoperti(),
                book.getOraInizio(),
                book.getOraFine(),
                data,
                data,
                book.getNote(),
                book.getCellulare(),
                book.getColor(),
                book.getSorgente(),
                book.getIdTavoli(),
                book.getCliente(),
                book.getAcconto(),
                book.getStatoExtVal());
    }

    public long getId() {
        return id;
    }

    public long getIdCliente() {
        return idCliente;
    }

    public int getCoperti() {
        return coperti;
    }

    public String getOraInizio() {
        return oraInizio;
    }

    public String getOraFine() {
        return oraFine;
    }

    public String getDataInizio() {
        return dataInizio;
    }

    public String getDataFine() {
        return dataFine;
    }

    public String getNote() {
        return note;
    }

    public String getCellulare() {
        return cellulare;
    }

    public String getColor() {
        return color;
    }

    public SorgeteBooking getSorgente() {
        return sorgente;
    }

    public ArrayList<Long> getIdTavoli() {
        return idTavoli;
    }

    /**
     * The result is a new array with the table ids in list order; it is empty when there are no
     * tables.
     */
    public JSONArray getIdTavoliJs() {

        JSONArray array = new JSONArray();

        for(Long id : this.idTavoli)
            array.put(id);

        return array;
    }

    public Cliente getCliente() { return cliente; }

    /**
     * Returns an empty string when the booking has no customer object, so callers never get null.
     */
    public String getPrenotazione()
    {
        Cliente cliente = this.getCliente();

        if(cliente == null)
            return "";

        return cliente.getDescrizione();
    }

    public double getAcconto()
    {
        return acconto;
    }

    public boolean isArrived()
    {
        return isArrived;
    }

    /**
     * The end date and time are parsed as one string with the shared no-seconds pattern. Empty
     * fields, as left by JSON with missing keys, make this throw ParseException.
     */
    public Date getDateEnd() throws ParseException {
        return DateController.getInternationalPatterNoSec().parse(this.getDataFine() + " " + this.getOraFine());
    }

    public Date getDateInizio() throws ParseException {
        return DateController.getInternationalPatterNoSec().parse(this.getDataInizio() + " " + this.getOraInizio());
    }

    /**
     * Because && binds tighter than ||, this is true when the state is NO_SHOW, or when the given
     * time is after the start and the booking is still open and not arrived. The start date is
     * parsed first in every case, so a bad date throws even when the state is NO_SHOW.
     */
    public boolean getNoShow(Date date) throws ParseException
    {
        return date.after(this.getDateInizio()) && !this.isArrived && this.stato.equals(StatoBooking.APERTE_INCORSO) || this.stato.equals(StatoBooking.NO_SHOW);
    }

    public void setArrived(boolean arrived) {
        isArrived = arrived;
    }

    public StatoBooking getStato() {
        return stato;
    }

    public StatoExtBooking getStatoExt() {
        return statoExt;
    }

    public int getStatoExtVal()
    {
        return statoExt.getVal();
    }

    /**
     * Any state not listed, like APERTE_INCORSO, gets the in-progress label.
     */
    public String getStato(Context context)
    {
        switch (this.getStato())
        {
            case CHIUSE:
                return context.getString(R.string.statoBookingChiuso);
            case NO_SHOW:
                return context.getString(R.string.statoBookingNoShow);
            case ANNULLATE:
                return context.getString(R.string.statoBookingAnnullato);
            case APERTE_INCORSO:
            default:
                return context.getString(R.string.statoBookingInCorso);
        }
    }

    /**
     * Only a MOBIPOS booking that is still open gets the open-state array. A PLATEFORM booking
     * always gets the platform array, and every other case gets the generic one.
     */
    public int getArrayStatoByCurrentStato()
    {
        switch (sorgente)
        {
            case MOBIPOS:
                switch (stato)
                {
                    case APERTE_INCORSO:
                        return R.array.spnTipoCambiaStatoBookingAperte;
                    default:
                        return R.array.spnTipoCambiaStatoBooking;
                }
            case PLATEFORM:
                return R.array.spnTipoCambiaStatoBookingPlatform;
            default:
                return R.array.spnTipoCambiaStatoBooking;
        }

    }

    /**
     * Converts a spinner index, picked from the array chosen above, into a stored code. For
     * MOBIPOS the result is a StatoBooking ordinal. For an open booking the index is shifted by
     * two, so index 0 gives ordinal 2. Otherwise 0, 1 and 2 map to open, no-show and cancelled,
     * and any other index maps to open. For PLATEFORM the result is an external-state value for
     * indexes 0 to 4. An index outside that range, or any other source, returns 0.
     */
    public int getUpdateStatoByVal(int val)
    {
        switch (sorgente)
        {
            case MOBIPOS:
                StatoBooking statoBooking = StatoBooking.APERTE_INCORSO;

                switch (this.getStato())
                {
                    case APERTE_INCORSO:
                        statoBooking = StatoBooking.values()[val + 2];
                        break;
                    default:
                        switch (val)
                        {
                            case 0:
                                statoBooking = StatoBooking.APERTE_INCORSO;
                                break;
                            case 1:
                                statoBooking = StatoBooking.NO_SHOW;
                                break;
                            case 2:
                                statoBooking = StatoBooking.ANNULLATE;
                                break;
                            default:
                                statoBooking = StatoBooking.APERTE_INCORSO;
                                break;
                        }
                        break;
                }

                return statoBooking.ordinal();
            case PLATEFORM:
                switch (val)
                {
                    case 0:
                        return StatoExtBooking.CONFERMATO.getVal();
                    case 1:
                        return StatoExtBooking.RIGETTATO.getVal();
                    case 2:
                        return StatoExtBooking.ARRIVATO.getVal();
                    case 3:
                        return StatoExtBooking.NO_ARRIVATO.getVal();
                    case 4:
                        return StatoExtBooking.ELIMINATO.getVal();
                }
        }

        return 0;
    }

    public void setStatoExt(StatoExtBooking statoExt) {
        this.statoExt = statoExt;
    }
}
