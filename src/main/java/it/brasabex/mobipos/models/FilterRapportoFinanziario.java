/*
 * Holds the criteria for a financial report: report type, cashier, waiter, room, movement type and
 * a start–end date range, plus two edit flags the class only stores. The constructor widens the
 * range to whole days, moving the start to 00:00:00 and the end to 23:59:59 of their own days in
 * the default time zone. setDataInizio and setDataFine store dates as given. The string getters
 * format the dates through DateController, and getNomeSala turns the room id into a display name.
 */
package it.brasabex.mobipos.models;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.utilslibrary.DateController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FilterRapportoFinanziario {

    /**
     * Candidate values for typeOfMov; neither the constructor nor setTypeOfMov checks a value
     * against them.
     */
    public static final int TYPE_MOV_TUTTI = 0;
    public static final int TYPE_MOV_SCONTRINATI = 1;
    public static final int TYPE_MOV_ALTRO = 2;

    private int typeOfRapporto;
    private int idCassiere;
    private Date tmpInizio;
    private int idCameriere;
    private Date tmpFine;
    private boolean isEdit, dateIsEdit;
    private int typeOfMov;
    private int idSala;

    public FilterRapportoFinanziario(int typeOfRapporto, int idCassiere, int idCameriere, Date tmpInizio, int typeOfMov, Date tmpFine, int idSala){
        this.typeOfRapporto = typeOfRapporto;
        this.idCassiere = idCassiere;

        // The start is cut to midnight of its own day, e.g. a start of 14:35:10 becomes 00:00:00
        // on the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(tmpInizio);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.HOUR_OF_DAY,0);

        this.tmpInizio =  calendar.getTime();

        this.idCameriere = idCameriere;

        // The same Calendar is reused; setTime replaces every field, so nothing from the start
        // date carries over, and an end of 09:10:00 becomes 23:59:59 on its own day.
        calendar.setTime(tmpFine);
        calendar.set(Calendar.SECOND,59);
        calendar.set(Calendar.MINUTE,59);
        calendar.set(Calendar.HOUR_OF_DAY,23);

        this.tmpFine = calendar.getTime();

        // Both edit flags start false and change only through setEdit and setDateIsEdit.
        this.isEdit = false;
        this.dateIsEdit = false;
        this.typeOfMov = typeOfMov;
        this.idSala = idSala;
    }

    public String getOraInizio(){
        return DateController.formatToInternationalHourNoSec(tmpInizio);
    }
    /**
     * Side effect: sets the minutes and seconds of the stored end to 59 while keeping its hour,
     * e.g. 18:20:05 is saved back into tmpFine as 18:59:59, and only then formats it.
     */
    public String getOraFine(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(tmpFine);
        calendar.set(Calendar.SECOND,59);
        calendar.set(Calendar.MINUTE,59);

        this.tmpFine = calendar.getTime();

        return DateController.formatToInternationalHourNoSec(tmpFine);
    }

    public boolean dateIsEdit() {
        return dateIsEdit;
    }

    public void setDateIsEdit(boolean dateIsEdit){
        this.dateIsEdit = dateIsEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public int getTypeOfRapporto() {
        return typeOfRapporto;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public String getTmpInizio() {
        return DateController.formatToInternational(tmpInizio);
    }

    public String getTmpInizio(SimpleDateFormat formatToSpecialDate) {
        return formatToSpecialDate.format(tmpInizio);
    }

    public String getTmpInizioNoOre() {
        return DateController.formatToInternationalData(tmpInizio);
    }

    public String getTmpFineNoOre() {
        return DateController.formatToInternationalData(tmpFine);
    }

    public String getTmpFine() {
        return DateController.formatToInternational(tmpFine);
    }

    public String getTmpFine(SimpleDateFormat formatToSpecialDate) {
        return formatToSpecialDate.format(tmpFine);
    }

    public Date getDataInizio() {
        return tmpInizio;
    }

    public Date getDataFine() {
        return tmpFine;
    }

    public void setTypeOfRapporto(int typeOfRapporto) {
        this.typeOfRapporto = typeOfRapporto;
    }

    public void setIdCassiere(int idCassiere) {
        this.idCassiere = idCassiere;
    }

    /**
     * Stores the date unchanged, so a start set here keeps its time of day instead of being moved
     * to midnight.
     */
    public void setDataInizio(Date dataInizio) {
        this.tmpInizio = dataInizio;
    }

    /**
     * Same for the end: the 23:59:59 widening from the constructor is not applied.
     */
    public void setDataFine(Date dataFine) {
        this.tmpFine = dataFine;
    }

    public int getIdCameriere() {
        return idCameriere;
    }

    public void setIdCameriere(int idCameriere) {
        this.idCameriere = idCameriere;
    }

    public int getTypeOfMov() {
        return typeOfMov;
    }

    public void setTypeOfMov(int typeOfMov) {
        this.typeOfMov = typeOfMov;
    }

    public int getIdSala() {
        return idSala;
    }

    public void setIdSala(int idSala) {
        this.idSala = idSala;
    }

    /**
     * Ids -1 and -2 map to string resources; any other id is looked up with DBHandler.getSalaById
     * and that room's description is returned.
     */
    public String getNomeSala(Context mContext, DBHandler db) {
        // -1 is the counter, -2 is take away
        switch (this.getIdSala()) {
            case -1:
                return mContext.getString(R.string.banco);
            case -2:
                return mContext.getString(R.string.takeAway1);
            default:
                Sala sala = db.getSalaById(this.getIdSala());

                return sala.getDescrizione();
        }
    }
}
