/*
 * Serializable reference to an order, made of a transaction id, a source type, a service type and
 * a reference string. The int constructor maps the source by enum ordinal and the service through
 * ServizioTipo.getTipo. Source, service and reference can be changed later, while the transaction
 * id has no setter.
 */
package it.brasabex.mobipos.models;

import it.brasabex.mobipos.evalue.ServizioTipo;
import it.brasabex.mobipos.evalue.SorgenteTipo;

import java.io.Serializable;

public class RiferimentoComanda implements Serializable {
    /**
     * The fixed serialVersionUID lets serialised instances still be read after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = -4885277692198015591L;
    private SorgenteTipo sorgenteTipo;
    private ServizioTipo servizioTipo;
    private String riferimento;
    private String transactionId;

    public RiferimentoComanda(String transactionId, SorgenteTipo sorgenteTipo, ServizioTipo servizioTipo, String riferimento) {
        this.transactionId = transactionId;
        this.sorgenteTipo = sorgenteTipo;
        this.servizioTipo = servizioTipo;
        this.riferimento = riferimento;
    }

    public RiferimentoComanda(String transactionId, int indexSorgenteTipo, int tipoServizio, String riferimento) {
        // indexSorgenteTipo is an ordinal into SorgenteTipo.values(), so 0 picks the first
        // declared constant. Reordering that enum changes the mapping, and an index out of range
        // throws ArrayIndexOutOfBoundsException.
        this(transactionId, SorgenteTipo.values()[indexSorgenteTipo], ServizioTipo.getTipo(tipoServizio), riferimento);
    }

    public void setSorgenteTipo(SorgenteTipo sorgenteTipo) {
        this.sorgenteTipo = sorgenteTipo;
    }

    public SorgenteTipo getSorgenteTipo() {
        return sorgenteTipo;
    }

    public ServizioTipo getServizioTipo() {
        return servizioTipo;
    }

    public String getRiferimento() {
        return riferimento;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setServizioTipo(ServizioTipo servizioTipo) {
        this.servizioTipo = servizioTipo;
    }

    public void setRiferimento(String riferimento) {
        this.riferimento = riferimento;
    }
}
