/*
 * Immutable criteria for an invoice search: client text, start and end date strings, series and
 * number. Nothing is checked or defaulted, so null or empty values pass through as given.
 */
package it.brasabex.mobipos.models.filters;

public class FilterItemFattura {

    private final String cliente;
    private final String dataDal;
    private final String dataAl;
    private final String serie;
    private final int numero;

    public FilterItemFattura(String cliente, String dataDal, String dataAl, String serie, int numero) {
        this.cliente = cliente;
        this.dataDal = dataDal;
        this.dataAl = dataAl;
        this.serie = serie;
        this.numero = numero;
    }

    public String getCliente() {
        return cliente;
    }

    public String getDataDal() {
        return dataDal;
    }

    public String getDataAl() {
        return dataAl;
    }

    public String getSerie() {
        return serie;
    }

    public int getNumero() {
        return numero;
    }

}
