/*
 * Holds the values for one invoice: customer, date kept as a string, number, copy count, payment,
 * series, electronic invoice data, note, destination and the proforma, split payment, direct and
 * credit note flags. The constructor fixes all of these; only the invoice number and the
 * electronic payment map can change afterwards, each through its setter.
 */
package it.brasabex.mobipos.models;

import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.customer.Destinazione;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentStructure;
import it.brasabex.mobipos.models.ftpa.FtPaData;

import java.util.HashMap;

public class ItemInvoicePrintable {
    private final Cliente clienteFattura;
    private final String dataFattura;
    /**
     * Not final so that setNumeroFattura can replace it once the object exists.
     */
    private long numeroFattura;
    private final int numeroCopieFattura;
    private final PagamentoFTPA pagamentoFTPA;
    private final FtPaData ftPaData;
    private final boolean splitPayment;
    private final String note;
    private final String serieFattura;
    private final boolean proforma;
    private final boolean diretta;
    private final boolean notaCredito;
    private final Destinazione destinazione;
    /**
     * Not set by the constructor, so it is null until setElectronicPaymentsPaid is called.
     */
    private HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;

    /**
     * The three adjacent booleans come in the order proforma, split payment, direct, and the
     * credit note flag comes later after ftPaData; swapping arguments compiles without error but
     * sets the wrong flags.
     */
    public ItemInvoicePrintable(Cliente clienteFattura,
                                String dataFattura,
                                long numeroFattura,
                                int numeroCopieFattura,
                                PagamentoFTPA pagamentoFTPA,
                                String serieFattura,
                                boolean proforma,
                                boolean splitPayment,
                                boolean diretta,
                                String note,
                                FtPaData ftPaData,
                                boolean notaCredito,
                                Destinazione destinazione) {
        this.clienteFattura = clienteFattura;
        this.dataFattura = dataFattura;
        this.numeroFattura = numeroFattura;
        this.numeroCopieFattura = numeroCopieFattura;
        this.pagamentoFTPA = pagamentoFTPA;
        this.serieFattura = serieFattura;
        this.ftPaData = ftPaData;
        this.proforma = proforma;
        this.note = note;
        this.splitPayment = splitPayment;
        this.diretta = diretta;
        this.notaCredito = notaCredito;
        this.destinazione = destinazione;
    }

    public Destinazione getDestinazione() {
        return destinazione;
    }

    public boolean isNotaCredito() {
        return notaCredito;
    }

    public boolean isProforma() {
        return proforma;
    }

    public String getSerieFattura() {
        return serieFattura;
    }

    public Cliente getClienteFattura() {
        return clienteFattura;
    }

    public String getDataFattura() {
        return dataFattura;
    }

    public long getNumeroFattura() {
        return numeroFattura;
    }

    public int getNumeroCopieFattura() {
        return numeroCopieFattura;
    }

    public PagamentoFTPA getPagamentoFTPA() {
        return pagamentoFTPA;
    }

    public FtPaData getFtPaData() {
        return ftPaData;
    }

    public boolean isSplitPayment() {
        return splitPayment;
    }

    public String getNote() {
        return note;
    }

    public void setNumeroFattura(long numero) {
        // Replaces the number passed to the constructor; getNumeroFattura returns whichever value
        // was set last.
        this.numeroFattura = numero;
    }

    public boolean isDiretta() {
        return diretta;
    }

    public HashMap<String, ElectronicPaymentStructure> getElectronicPaymentsPaid() {
        return electronicPaymentsPaid;
    }

    public void setElectronicPaymentsPaid(HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid) {
        this.electronicPaymentsPaid = electronicPaymentsPaid;
    }
}
