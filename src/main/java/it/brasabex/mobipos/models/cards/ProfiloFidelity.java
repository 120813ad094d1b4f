/*
 * Holds one loyalty profile's settings, which cannot change once the object is built. The
 * constructor turns raw integer codes into the profile type enum, a TypeOfUse value and booleans,
 * and every other member just returns a stored value. The two attached lists hold the reward items
 * and the earning rules that FidelitySaleObject reads when it totals points or value for a sale.
 * isRaccoltaPunti defers to the profile type to decide whether points are collected.
 */
package it.brasabex.mobipos.models.cards;

import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.models.cards.fidelity.ProfiloFidelityCalcValItem;
import it.brasabex.mobipos.models.cards.fidelity.ProfiloFidelityItem;

import java.util.ArrayList;

public class ProfiloFidelity {
    /**
     * Shared int codes kept with the profile. FID_METODO_APPLICATO_RIGO and
     * FID_VALID_UNTIL_TODAY_TIME both equal 1, so a bare 1 cannot tell them apart without knowing
     * which field it came from.
     */
    public static final int FID_METODO_APPLICATO_RIGO = 1;
    public static final int FID_UNUSABLE = 2;
    public static final int FID_VALID_UNTIL_TODAY = 0;
    public static final int FID_VALID_UNTIL_TODAY_TIME = 1;

    private final int id;
    private final String descrizione;
    private final PFidelityType type;
    private final int prendiPunti;
    private final double spendiEuro;
    private final int metodoApplicato;
    private final boolean applicaPromo;
    private final double scontoApplicato;
    private final boolean venditaCorrenteRiscattoPunti;
    /**
     * Reward items and earning rules. The constructor stores the caller's lists as given, so the
     * getters hand back those same list objects, and changes made through them show up in this
     * profile.
     */
    private final ArrayList<ProfiloFidelityItem> profiloFidelityItems;
    private final ArrayList<ProfiloFidelityCalcValItem> profiloFidelityCalcValItems;
    private final String prefix;
    private final boolean wallet;
    private final boolean stampaNumCard;
    private final boolean stampaRiepilogo;
    private final int scadenza;
    private final TypeOfUse tipoUtilizzo;
    private final int idIva;
    private final int utilizzoFrequenza;
    private final double sogliaMinimaUtilizzo;

    /**
     * @return Il profilo fidelity è a raccolta punti
     */
    public boolean isRaccoltaPunti() {
        return getTipo().isRaccolta();
    }

    public ProfiloFidelity(int id, String desc, int tipo, int prendiPunti, double spendiEuro, int metodoApplicato, int applicaPromo, double scontoApplicato, int venditaCorrenteRiscattoPunti, ArrayList<ProfiloFidelityItem> profiloFidelityItems, ArrayList<ProfiloFidelityCalcValItem> profiloFidelityCalcValItems, String prefix, int wallet, int stampaNumCard, int stampaRiepilogo, int scadenza, int tipoUtilizzo, int idIva, int utilizzoFrequenza, double sogliaMinimaUtilizzo) {
        this.id = id;
        this.descrizione = desc;
        // The numeric type code is resolved once here through PFidelityType.getByValue. getTipo,
        // isRaccoltaPunti and the switches in FidelitySaleObject all read the resulting enum.
        this.type = PFidelityType.getByValue(tipo);
        this.prendiPunti = prendiPunti;
        this.spendiEuro = spendiEuro;
        this.metodoApplicato = metodoApplicato;
        // The int flags become booleans by testing for exactly 1: a value of 1 gives true, while
        // 0, 2 or any other value gives false.
        this.applicaPromo = applicaPromo == 1;
        this.scontoApplicato = scontoApplicato;
        this.venditaCorrenteRiscattoPunti = venditaCorrenteRiscattoPunti == 1;
        this.profiloFidelityItems = profiloFidelityItems;
        this.profiloFidelityCalcValItems = profiloFidelityCalcValItems;
        this.prefix = prefix;
        this.wallet = wallet == 1;
        this.stampaNumCard = stampaNumCard == 1;
        this.stampaRiepilogo = stampaRiepilogo == 1;
        this.scadenza = scadenza;
        // The code is used as a position index into TypeOfUse: 0 gives MULTIUSO and 1 gives
        // SCONTO_A_VALORE. Any other value, negatives included, throws
        // ArrayIndexOutOfBoundsException during construction.
        this.tipoUtilizzo = TypeOfUse.values()[tipoUtilizzo];
        this.idIva = idIva;
        this.utilizzoFrequenza = utilizzoFrequenza;
        this.sogliaMinimaUtilizzo = sogliaMinimaUtilizzo;
    }

    /**
     * @return La soglia minima di utilizzo dei punti
     */
    public double getSogliaMinimaUtilizzo() {
        return sogliaMinimaUtilizzo;
    }

    /**
     * @return La frequenza di utilizzo di un premio fidelity
     */
    public int getUtilizzoFrequenza() {
        return utilizzoFrequenza;
    }

    /**
     * @return Il prefisso per le tessere fedeltà attribuite a questo profilo fidelity
     */
    public String getPrefix() {
        return prefix;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public PFidelityType getTipo() {
        return type;
    }

    public int getPrendiPunti() {
        return prendiPunti;
    }

    public double getSpendiEuro() {
        return spendiEuro;
    }

    public int getMetodoApplicato() {
        return metodoApplicato;
    }

    public boolean getApplicaPromo() {
        return applicaPromo;
    }

    public double getScontoApplicato() {
        return scontoApplicato;
    }

    public ArrayList<ProfiloFidelityItem> getProfiloFidelityItems() {
        return profiloFidelityItems;
    }

    public ArrayList<ProfiloFidelityCalcValItem> getProfiloFidelityCalcValItems() {
        return profiloFidelityCalcValItems;
    }

    public boolean isVenditaCorrenteRiscattoPunti() {
        return venditaCorrenteRiscattoPunti;
    }

    public int getScadenza() {
        return scadenza;
    }

    public TypeOfUse getTipoUtilizzo() {
        return tipoUtilizzo;
    }

    public int getIdIva() {
        return idIva;
    }

    public boolean isWallet() {
        return wallet;
    }

    public boolean isStampaNumCard() {
        return stampaNumCard;
    }

    public boolean isStampaRiepilogo() {
        return stampaRiepilogo;
    }

    /**
     * Declaration order matters, because the constructor maps stored codes to these constants by
     * position. Reordering constants or inserting new ones changes what existing codes mean.
     */
    public enum TypeOfUse {
        MULTIUSO,
        SCONTO_A_VALORE
    }
}
