/*
 * Holds the settings of one point of sale as an immutable value object. Callers pass most flags as
 * integers, and the full constructor turns each of them into a boolean by comparing it with 1. The
 * two shorter constructors delegate to the full one and fill what they omit with zeros and fixed
 * strings. Most getters return a stored value as is, while a few combine fields or ask application
 * state or an OpCashierType to decide.
 */
package it.brasabex.mobipos.models;

import android.content.Context;

import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.evalue.OpCashierType;

public class PuntoVendita {
    private final String descrizione;
    /**
     * Kept as the raw string and read only through logoutCashierByOp, which hands it to an
     * OpCashierType; the basic constructor gives it a fixed default string.
     */
    private final String richiestaCashier;
    private final boolean condividiConti;
    private final boolean gestioneOperatori;
    private final boolean condividiSale;
    private final boolean showCoperti;
    private final boolean stampaTurnoNoContenuto;
    private final boolean stpTurnoRiepilogo;
    private final boolean deliverect;
    private final boolean estore;
    private final boolean flagBHF;
    private final boolean lasagnaMarketing;
    private final boolean manciaAChiusura;
    private final boolean raggruppaVarianti;
    private final int id;
    private final int modulo;
    private final int numConti;
    private final int countryId;
    private final int tipoImportazioneConti;
    private final int idListinoDeliverect;
    private final int tipoGenerazioneFidelity;
    private final int tipoGenerazioneFidelityDefault;
    private final int menuMixArrotondamento;
    private final int menuMixVarianti;
    private final String descrizioneSegueTurnoComanda;
    private final String descAcconto;

    /// Costruttore basic
    public PuntoVendita(
            int id,
            String descrizione,
            int modulo
    ) {
        // Passes modulo through and 0 for every other int, so every boolean flag ends up false and
        // every number is 0. Both description strings are empty and richiestaCashier gets a fixed
        // default.
        this(
                id,
                descrizione,
                modulo,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                "",
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                "",
                0,
                0,
                0,
                "0000",
                0,
                0
        );
    }

    // Costruttore completo
    public PuntoVendita(
            int id,
            String descrizione,
            int modulo,
            int condividiConti,
            int numConti,
            int tipoImportazioneConti,
            int countryId,
            int gestioneOperatori,
            int flagBHF,
            int estore,
            String descrizioneSegueTurnoComanda,
            int stampaTurnoNoContenuto,
            int stpTurnoRiepilogo,
            int deliverect,
            int idListinoDeliverect,
            int condividiSale,
            int tipoGenerazioneFidelity,
            int tipoGenerazioneFidelityDefault,
            int lasagnaMarketing,
            String descAcconto,
            int manciaAChiusura,
            int raggruppaVarianti,
            int showCoperti,
            String richiestaCashier,
            int menuMixArrotondamento,
            int menuMixVarianti
    ) {
        this.id = id;
        // A flag is true only when its int is exactly 1, so condividiConti = 2 or -1 yields false
        // just like 0; the same rule applies to every boolean below.
        this.condividiConti = condividiConti == 1;
        this.modulo = modulo;
        // Strings are stored as given, with no null or empty check, so getters can hand back
        // whatever the caller supplied.
        this.descrizione = descrizione;
        this.numConti = numConti;
        this.tipoImportazioneConti = tipoImportazioneConti;
        this.countryId = countryId;
        this.gestioneOperatori = gestioneOperatori == 1;
        this.flagBHF = flagBHF == 1;
        this.estore = estore == 1;
        this.descrizioneSegueTurnoComanda = descrizioneSegueTurnoComanda;
        this.stampaTurnoNoContenuto = stampaTurnoNoContenuto == 1;
        this.stpTurnoRiepilogo = stpTurnoRiepilogo == 1;
        this.deliverect = deliverect == 1;
        this.idListinoDeliverect = idListinoDeliverect;
        this.condividiSale = condividiSale == 1;
        this.showCoperti = showCoperti == 1;
        this.tipoGenerazioneFidelity = tipoGenerazioneFidelity;
        this.tipoGenerazioneFidelityDefault = tipoGenerazioneFidelityDefault;
        this.lasagnaMarketing = lasagnaMarketing == 1;
        this.descAcconto = descAcconto;
        this.manciaAChiusura = manciaAChiusura == 1;
        this.raggruppaVarianti = raggruppaVarianti == 1;
        this.richiestaCashier = richiestaCashier;
        this.menuMixArrotondamento = menuMixArrotondamento;
        this.menuMixVarianti = menuMixVarianti;
    }

    /// Costruttore senza modulo (modulo = 0)
    public PuntoVendita(
            int id,
            String descrizione,
            int condividiConti,
            int numConti,
            int tipoImportazioneConti,
            int countryId,
            int gestioneOperatori,
            int flagBHF,
            int estore,
            String descrizioneSegueTurnoComanda,
            int stampaTurnoNoContenuto,
            int stpTurnoRiepilogo,
            int deliverect,
            int idListinoDeliverect,
            int condividiSale,
            int tipoGenerazioneFidelity,
            int tipoGenerazioneFidelityDefault,
            int lasagnaMarketing,
            String descAcconto,
            int manciaAChiusura,
            int raggruppaVarianti,
            int showCoperti,
            String richiestaCashier,
            int menuMixArrotondamento,
            int menuMixVarianti
    ) {
        // Inserts 0 as modulo right after descrizione and forwards every other argument in the
        // same order, so this signature matches the full one minus that slot. A change in the
        // order of either parameter list must be mirrored here.
        this(id,
                descrizione,
                0,
                condividiConti,
                numConti,
                tipoImportazioneConti,
                countryId,
                gestioneOperatori,
                flagBHF,
                estore,
                descrizioneSegueTurnoComanda,
                stampaTurnoNoContenuto,
                stpTurnoRiepilogo,
                deliverect,
                idListinoDeliverect,
                condividiSale,
                tipoGenerazioneFidelity,
                tipoGenerazioneFidelityDefault,
                lasagnaMarketing,
                descAcconto,
                manciaAChiusura,
                raggruppaVarianti,
                showCoperti,
                richiestaCashier,
                menuMixArrotondamento,
                menuMixVarianti);
    }

    public boolean isLasagnaMarketing() {
        return lasagnaMarketing;
    }

    public int getTipoGenerazioneFidelityDefault() {
        return tipoGenerazioneFidelityDefault;
    }

    public int getTipoGenerazioneFidelity() {
        return tipoGenerazioneFidelity;
    }

    public boolean isCondividiSale() {
        return condividiSale;
    }

    /**
     * Covers are shown only when room sharing is off and showCoperti is set. For example, with
     * condividiSale true the result is false whatever showCoperti holds.
     */
    public boolean canShowCoperti() {
        return !condividiSale && showCoperti;
    }

    /**
     * Needs both the stored flag and the active-sale setting read from the Context. Because &&
     * short-circuits, MobiPOSApplication is not consulted when condividiSale is false.
     */
    public boolean isActiveCondividiSale(Context context) {
        return condividiSale && MobiPOSApplication.getActiveSale(context);
    }

    public boolean isDeliverect() {
        return deliverect;
    }

    public String getDescrizioneSegueTurnoComanda() {
        return descrizioneSegueTurnoComanda;
    }


    public boolean getEstore() {
        return estore;
    }

    public boolean getFlagBHF() {
        return flagBHF;
    }

    public int getModulo() {
        return modulo;
    }

    public int getTipoImportazioneConti() {
        return tipoImportazioneConti;
    }

    public int getId() {
        return id;
    }

    public boolean getCondividiConti() {
        return condividiConti;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public int getNumConti() {
        return numConti;
    }

    public boolean getGestioneOperatori() {
        return gestioneOperatori;
    }

    public int getCountryId() {
        return countryId;
    }

    public boolean getStampaTurnoNoContenuto() {
        return stampaTurnoNoContenuto;
    }

    public boolean getStpTurnoRiepilogo() {
        return stpTurnoRiepilogo;
    }

    public int getidListinoDeliverect() {
        return idListinoDeliverect;
    }

    public String getDescAcconto() {
        return descAcconto;
    }

    public boolean isManciaAChiusura() {
        return manciaAChiusura;
    }

    public boolean isRaggruppaVarianti() {
        return raggruppaVarianti;
    }

    /**
     * The decision belongs entirely to the given OpCashierType, which receives the stored
     * richiestaCashier string; a null type throws NullPointerException.
     */
    public boolean logoutCashierByOp(OpCashierType type) {
        return type.isLogout(richiestaCashier);
    }

    public int getMenuMixArrotondamento() {
        return menuMixArrotondamento;
    }

    public int getMenuMixVarianti() {
        return menuMixVarianti;
    }
}
