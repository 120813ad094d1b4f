/*
 * Mutable criteria for a booking list: a date string, a room id, a state code and client text.
 */
package it.brasabex.mobipos.models.filters;

import it.brasabex.utilslibrary.DateController;

import org.apache.commons.lang3.StringUtils;

public class FilterBooking {

    private String data;
    private String clienteFilter;
    private int idSala;
    private int stato;

    /**
     * The state starts at 0 and the client filter starts as an empty string rather than null.
     */
    public FilterBooking(int sala, String data) {
        this.data = data;
        this.idSala = sala;
        this.stato = 0;
        this.clienteFilter = StringUtils.EMPTY;
    }

    /**
     * The date defaults to today, formatted by DateController.internTodayDate.
     */
    public FilterBooking(int sala) {
        this(sala, DateController.internTodayDate());
    }

    public String getData() {
        return data;
    }

    public String getClienteFilter() {
        return clienteFilter;
    }

    public int getIdSala() {
        return idSala;
    }

    public int getStato() {
        return stato;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setClienteFilter(String clienteFilter) {
        this.clienteFilter = clienteFilter;
    }

    public void setIdSala(int idSala) {
        this.idSala = idSala;
    }

    public void setStato(int stato) {
        this.stato = stato;
    }
}
