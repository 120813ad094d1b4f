/*
 * Holds a waiter's permission and display settings on top of OperatoreAbstract, which receives id,
 * name, password and code. Each integer argument except opStampaAnnullaComanda becomes a final
 * boolean that is true only for the value 1, so settings are fixed once the object is built and a
 * change needs a new instance. The name-only constructor gives a waiter with every flag off.
 */
package it.brasabex.mobipos.models.users;

public class Cameriere extends OperatoreAbstract {
    private static final long serialVersionUID = 8541102713546292586L;
    /**
     * Final with no setters; only the constructor decides each value.
     */
    private final boolean abilitatoAltriTavoli;
    private final boolean abilitatoAnnulloComande;
    private final boolean abilitatoPreconto;
    private final boolean abilitatoSvuotaTavoli;
    private final boolean abilitatoDividiTavoli;
    private final boolean abilitatoSpostaTavoli;
    private final boolean abilitatoUnisciTavoli;
    private final boolean abilitatoMessaggi;
    private final boolean modificaProdotto;
    private final boolean eliminaProdotto;
    private final boolean ristampaComanda;
    private final boolean stampaTurni;
    private final boolean chiediPasswordTavolo;
    private final boolean messaggiPersonalizzati;
    private final boolean varianti;
    private final boolean variantiPersonalizzate;
    private final boolean commenti;
    private final boolean commentiPersonalizzati;
    private final boolean turni;
    private final boolean saltaCoperto;
    private final boolean gestioneTurni;
    private final boolean consultaPrenotazioni;
    private final boolean cambiaStatoPrenotazione;
    private final boolean assegnaPrenotazioni;
    private final boolean modRigaTrasmessa;
    /**
     * Kept as the raw integer rather than a flag, so values other than 0 and 1 keep their meaning.
     */
    private final int opStampaAnnullaComanda;
    private final boolean addVarianteZero;
    private final boolean visSalaConti;
    private final boolean visSalaCoperti;
    private final boolean visSalaTimerApertura;
    private final boolean visSalaTotale;
    private final boolean visSalaTurni;
    private final boolean visSalaUltimaOperazione;
    private final boolean checkEsistenza;
    private final boolean gestPinSelfOrder;

    public Cameriere(String nome) {
        // Id 0, empty password, code "00000", every flag 0 and opStampaAnnullaComanda 2, which
        // stays 2 since it is not reduced to a boolean.
        this(0, nome, 0, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0,
                0, 0, 0, 0, 0, "00000", 0, 0);
    }

    /**
     * Parameter order differs from field order: opStampaAnnullaComanda comes before
     * modRigaTrasmessa, and the visSala values run coperti, totale, ultima operazione, timer
     * apertura, conti, turni, so callers must follow this signature, not the field list; swapped
     * ints still compile.
     */
    public Cameriere(int id, String nome, int abilitatoAltriTavoli, int abilitatoAnnulloComande, String password,
                     int abilitatoPreconto, int abilitatoSvuotaTavoli, int abilitatoDividiTavoli, int abilitatoSpostaTavoli,
                     int abilitatoUnisciTavoli, int abilitatoMessaggi, int modificaProdotto, int eliminaProdotto,
                     int ristampaComanda, int stampaTurni, int chiediPasswordTavolo, int messaggiPersonalizzati, int varianti,
                     int variantiPersonalizzate, int commenti, int commentiPersonalizzati, int turni, int saltaCoperto,
                     int gestioneTurni, int consultaPrenotazioni, int cambiaStatoPrenotazione, int assegnaPrenotazioni,
                     int opStampaAnnullaComanda, int modRigaTrasmessa, int addVarianteZero, int visSalaCoperti,
                     int visSalaTotale, int visSalaUltimaOperazione, int visSalaTimerApertura, int visSalaConti,
                     int visSalaTurni, String codice, int checkEsistenza, int gestPinSelfOrder) {
        // Password and code go to the superclass only; this class keeps no copy of them.
        super(id, nome, password, codice);
        // Only exactly 1 enables a permission; 0, 2 or -1 leave it off.
        this.abilitatoAltriTavoli = abilitatoAltriTavoli == 1;
        this.abilitatoAnnulloComande = abilitatoAnnulloComande == 1;
        this.abilitatoPreconto = abilitatoPreconto == 1;
        this.abilitatoSvuotaTavoli = abilitatoSvuotaTavoli == 1;
        this.abilitatoDividiTavoli = abilitatoDividiTavoli == 1;
        this.abilitatoSpostaTavoli = abilitatoSpostaTavoli == 1;
        this.abilitatoUnisciTavoli = abilitatoUnisciTavoli == 1;
        this.abilitatoMessaggi = abilitatoMessaggi == 1;
        this.modificaProdotto = modificaProdotto == 1;
        this.eliminaProdotto = eliminaProdotto == 1;
        this.ristampaComanda = ristampaComanda == 1;
        this.stampaTurni = stampaTurni == 1;
        this.chiediPasswordTavolo = chiediPasswordTavolo == 1;
        this.messaggiPersonalizzati = messaggiPersonalizzati == 1;
        this.varianti = varianti == 1;
        this.variantiPersonalizzate = variantiPersonalizzate == 1;
        this.commenti = commenti == 1;
        this.commentiPersonalizzati = commentiPersonalizzati == 1;
        this.turni = turni == 1;
        this.saltaCoperto = saltaCoperto == 1;
        this.gestioneTurni = gestioneTurni == 1;
        this.consultaPrenotazioni = consultaPrenotazioni == 1;
        this.cambiaStatoPrenotazione = cambiaStatoPrenotazione == 1;
        this.assegnaPrenotazioni = assegnaPrenotazioni == 1;
        this.modRigaTrasmessa = modRigaTrasmessa == 1;
        // Copied unchanged, e.g. 2 from the name-only constructor.
        this.opStampaAnnullaComanda = opStampaAnnullaComanda;
        this.addVarianteZero = addVarianteZero == 1;
        this.visSalaConti = visSalaConti == 1;
        this.visSalaCoperti = visSalaCoperti == 1;
        this.visSalaTimerApertura = visSalaTimerApertura == 1;
        this.visSalaTotale = visSalaTotale == 1;
        this.visSalaTurni = visSalaTurni == 1;
        this.visSalaUltimaOperazione = visSalaUltimaOperazione == 1;
        this.checkEsistenza = checkEsistenza == 1;
        this.gestPinSelfOrder = gestPinSelfOrder == 1;
    }

    /**
     * Among the flags only varianti, commenti and turni are readable here; the other settings are
     * stored but have no getter in this class.
     */
    public boolean isVarianti() {
        return varianti;
    }

    public boolean isCommenti() {
        return commenti;
    }

    public boolean isTurni() {
        return turni;
    }

    public int getOpStampaAnnullaComanda() {
        return opStampaAnnullaComanda;
    }
}
