/*
 * Card operation kinds, each with a fixed numeric code, a decoder from that code, and a localized
 * label.
 */
package it.brasabex.mobipos.evalue;

import android.content.Context;

import it.brasabex.mobipos.R;

public enum CardOperazioneType {
    NESSUNA(0),
    EMISSIONE(10),
    PAGAMENTO(20),
    RICARICA(30);

    private final int value;

    CardOperazioneType(int value){
        this.value=value;
    }

    public int getValue(){
        return  value;
    }

    /**
     * Decodes 20 and 30; every other value, including 0 and 10, gives EMISSIONE, so NESSUNA never
     * comes back from here.
     */
    public static CardOperazioneType traduce(int value) {
        switch (value){
            case 20: return PAGAMENTO;
            case 30: return RICARICA;
            default: return EMISSIONE;
        }
    }

    /**
     * NESSUNA has no case and falls through to the nessuna string.
     */
    public String desc(Context context) {
        switch (this){
            case EMISSIONE: return context.getString(R.string.emissione);
            case PAGAMENTO: return context.getString(R.string.payment);
            case RICARICA: return context.getString(R.string.btricarica);
        }
        return context.getString(R.string.nessuna);
    }
}
