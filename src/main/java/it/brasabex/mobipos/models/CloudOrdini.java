/*
 * Serializable record of an order taken from a cloud source, with its type as a TipoOrdineCloud
 * enum and its paid state as a boolean. From the stored payment type, delivery type and order kind
 * it works out a payment-form code, a localized delivery label and a reformatted date. The int
 * constructor maps its tipoOrdine argument onto the enum and then hands over to the enum
 * constructor, which sets every field.
 */
package it.brasabex.mobipos.models;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.utilslibrary.DateController;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class CloudOrdini implements Serializable {
    /**
     * These source codes are 0, 1, 10 and 20. The source field is a plain int and is not checked
     * against them.
     */
    public static final int sourceMobipos = 0;
    public static final int sourceDeliverect = 1;
    public static final int sourceMenuDigitaleTable = 10;
    public static final int sourceMenuDigitaleSelfOrder = 20;

    /**
     * The fixed serialVersionUID keeps stored or transmitted instances readable only while the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 6205106006574752084L;
    private final TipoOrdineCloud ordineTipo;
    private final long idOrdine;
    private final long conto;
    private final String dataMonitorProduzione;
    private final String nominativoOrdine;
    private final int puntiUsati;
    private final String note;
    private final int tipoPagamento;
    private final long numero;
    private final int source;
    private final boolean pagato;
    private final long idTavolo;
    private final int tipoConsegna;
    private final String email, indirizzo, phone;

    public CloudOrdini(long id, int tipoOrdine, long idTavolo, long conto, int puntiUsati, String data, String nominativo,
                       String note, int tipoPagamento, long numero, int source, int pagato,
                       int tipoConsegna, String email, String indirizzo, String phone) {
        // tipoOrdine is used as an index into TipoOrdineCloud.values(), so it relies on the enum's
        // declaration order. A value outside 0 to values().length−1 throws
        // ArrayIndexOutOfBoundsException.
        this(id, TipoOrdineCloud.values()[tipoOrdine], idTavolo, conto, puntiUsati, data, nominativo, note, tipoPagamento, numero, source, pagato, tipoConsegna, email, indirizzo, phone);
    }

    public CloudOrdini(long id, TipoOrdineCloud tipoOrdine, long idTavolo, long conto, int puntiUsati, String data, String nominativo,
                       String note, int tipoPagamento, long numero, int source, int pagato,
                       int tipoConsegna, String email, String indirizzo, String phone) {
        this.ordineTipo = tipoOrdine;
        this.idOrdine = id;
        this.idTavolo = idTavolo;
        this.conto = conto;
        this.dataMonitorProduzione = data;
        this.nominativoOrdine = nominativo;
        this.puntiUsati = puntiUsati;
        this.note = note;
        this.tipoPagamento = tipoPagamento;
        this.numero = numero;
        this.source = source;
        // Only 1 counts as paid. 0, 2 and -1 all become false, and isPagato() turns the flag back
        // into 1 or 0.
        this.pagato = pagato == 1;
        this.tipoConsegna = tipoConsegna;
        this.email = email;
        this.indirizzo = indirizzo;
        this.phone = phone;
    }

    public int getSource() {
        return source;
    }

    public int getTipoPagamento() {
        return tipoPagamento;
    }

    public long getNumero() {
        return numero;
    }

    public String getNote() {
        return note;
    }

    public TipoOrdineCloud getOrdineTipo() {
        return ordineTipo;
    }

    public long getIdOrdine() {
        return idOrdine;
    }

    public long getIdTavolo() {
        return idTavolo;
    }

    public long getConto() {
        return conto;
    }

    public int getPuntiUsati() {
        return puntiUsati;
    }

    public String getDataMonitorProduzione() {
        return dataMonitorProduzione;
    }

    /**
     * Parses the stored string with DateController's pattern and formats it with the given
     * SimpleDateFormat. If parsing fails for any reason, including a null or differently shaped
     * string, the raw string is returned unchanged.
     */
    public String getDataMonitorProduzioneToFormat(SimpleDateFormat simpleDateFormat) {
        try {
            return simpleDateFormat.format(DateController.getInternationalPatterNoSec().parse(dataMonitorProduzione));
        } catch (Exception e) {
            return dataMonitorProduzione;
        }
    }

    public boolean hasOrdineMenuDigitale() {
        // A non-positive idOrdine means no order, whatever the type.
        return idOrdine > 0 && ordineTipo == TipoOrdineCloud.MENU_DIGITALE;
    }

    public boolean hasOrdineDelivery() {
        // Comparing ordinals gives the same result as comparing the enum constants directly. Only
        // DELIVERY_MOBIPOS and DELIVERECT count as delivery.
        return idOrdine > 0 && (ordineTipo.ordinal() == TipoOrdineCloud.DELIVERY_MOBIPOS.ordinal() || ordineTipo.ordinal() == TipoOrdineCloud.DELIVERECT.ordinal());
    }

    public String getNominativoOrdine() {
        return nominativoOrdine;
    }

    /**
     * Returns -1, 0, 1 or 3, chosen first by order type and then by tipoPagamento. Any unpaid
     * order returns -1. For example, a paid DELIVERECT order with tipoPagamento 1 returns -1 when
     * tipoConsegna is 1 and 0 otherwise. With tipoPagamento 7 it returns 3.
     */
    public int getFormaPagamentoMobiposByOrdine() {
        if (pagato)
            switch (ordineTipo) {
                case MENU_DIGITALE:
                    // For MENU_DIGITALE: 10, 11 and 12 give -1; 20, 30, 40 and 50 give 1; any
                    // other value gives 0.
                    switch (tipoPagamento) {
                        case 10:
                        case 11:
                        case 12:
                            return -1;
                        case 20:
                        case 30:
                        case 40:
                        case 50:
                            return 1;
                        default:
                            return 0;
                    }
                case DELIVERECT:
                    switch (tipoPagamento) {
                        case 0:
                        case 3:
                        case 4:
                        case 8:
                            return 1;
                        case 1:
                            if (tipoConsegna == 1)  /*SE DELIVERY*/
                                return -1;
                            return 0;
                        case 2:
                        case 5:
                        case 6:
                        case 9:
                        // A tipoPagamento of -1 is grouped with 2, 5, 6 and 9 and also returns -1.
                        case -1:
                            return -1;
                        case 7:
                            return 3;
                        default:
                            return 0;
                    }
                case DELIVERY_MOBIPOS:
                    switch (tipoPagamento) {
                        case 1:
                            if (tipoConsegna == 1)  /*SE DELIVERY*/
                                return -1;
                            // This break only leaves the inner switch. Control then reaches return
                            // 0, as it does for any tipoPagamento outside 1 to 5.
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            return 1;
                    }
                    return 0;
                default:
                    return 0;
            }
        // Reached only when pagato is false, because every branch inside the switch returns.
        return -1;
    }

    /**
     * The delivery label comes from OrdineEstore or OrdineDeliverect depending on the order type.
     * KIOSK maps 10 and 20 to string resources, and all other cases give an empty string.
     */
    public String getStrConsegna(Context context) {
        switch (ordineTipo) {
            case DELIVERY_MOBIPOS:
                return OrdineEstore.getTypeOrderLiteral(context, tipoConsegna);
            case DELIVERECT:
                return OrdineDeliverect.getLiteralOrderType(context, tipoConsegna);
            case KIOSK:
                switch (tipoConsegna) {
                    case 10:
                        return context.getString(R.string.eatIn);
                    case 20:
                        return context.getString(R.string.takeAway1);
                }
            // A KIOSK order with tipoConsegna other than 10 or 20 falls through to here and gets
            // "".
            default:
                return "";
        }
    }

    public int isPagato() {
        return pagato ? 1 : 0;
    }

    public int getTipoConsegna() {
        return tipoConsegna;
    }

    public String getEmail() {
        return email;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public String getPhone() {
        return phone;
    }
}
