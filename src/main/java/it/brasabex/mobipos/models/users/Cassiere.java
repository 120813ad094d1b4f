package it.brasabex.mobipos.models.users;

import it.brasabex.mobipos.evalue.OpMotivazioneType;

/**
 * A cashier (tb_cassieri) with the per-feature permissions read from the table; every int flag
 * counts as on only when it is exactly 1.
 */
public class Cassiere extends OperatoreAbstract {
    private static final long serialVersionUID = 1L;
    private final int contanti;
    private final int carte;
    private final int assegni;
    private final int altro;
    private final int credito;
    private final int eliminaMovimenti;
    private final int eliminaFatture;
    private final int cnf;
    private final int svuotaTbl;
    private final int consultaEsistenza;
    private final int arrotondamento;
    private final int aperturaCassetto;
    private final int eliminaRigo;
    private final int modificaRigo;
    private final int scontoRigo;
    private final int incrementaQty;
    private final int decrementaQty;
    private final int addVariante;
    private final int removeVariante;
    private final int addCommento;
    private final int spostaConto;
    private final int scontrinoNonFiscale;
    private final int scontrinoFiscale;
    private final int scontrinoCortesia;
    private final int stampaFattura;
    private final int gestioneScarto;
    private final int consultaMovimentiOnline;
    private final int eliminaScarto;
    private final int stampaScarto;
    private final int consultaScarto;
    private final int consultaRapportoFinanziario;
    private final int stampaRapportoFinanziario;
    private final int periodoRapportoFinanziario;
    private final String sex;
    private final int escludiGestioneOperatori;
    private final int svuotaTavolo;
    private final int dividiTavolo;
    private final int spostaTavolo;
    private final int unisciTavolo;
    private final int prenotaTavolo;
    private final int svuotaTuttiTavoli;
    private final int consultaPrenotazioni;
    private final int stampaDettaglioProdottiFinanziario;
    private final int abilitaImportiZero;
    private final int gestioneFidelity;
    private final int consultaPuntiFidelity;
    private final int modificaPuntiFidelity;
    private final int consultaStatisticheFidelity;
    private final int distintaCassaCf;
    private final int distintaCassaCnf;
    private final int distintaCassaRf;
    private final int creaTavolo;
    private final int modificaTavolo;
    private final int eliminaTavolo;
    private final int creaSala;
    private final int modificaSala;
    private final int eliminaSala;
    private final int creaProdotto;
    private final int modificaProdotto;
    private final int eliminaProdotto;
    private final int annullaScontrino;
    private final int resoManuale;
    private final int arrotondamentoContanti;
    private final int modificaContatoriFattura;
    private final int pagamentiPersonalizzati;
    private final int allowQtyKeyboard;
    private final int allowPriceKeyboard;
    private final int gestioneOrdiniEstore;
    private final int stampaOrdiniEstore;
    private final int gestioneStatiOrdiniEstore;
    private final int eliminaOrdiniEstore;
    private final int scontrinaOrdiniEstore;
    private final int riscontrinaOrdiniEstore;
    private final int importaScontrino;
    private final int raggruppaVenditaVoceGenerica;
    private final int dematerializzazioneBuoni;
    private final int scontrinoParlante;
    private final int associaCliente;
    private final int lotteriaScontrini;
    private final int segueFattura;
    private final int eliminaPrecontiCf;
    private final int sbloccaC10;
    private final int operzioniCassetto;
    private final int pagaSatispay;
    private final int configuraSala;
    private final int modificaMovTrasmesso;
    private final int cassettoPrelievo;
    private final int cassettoVersamento;
    private final int cassettoFondoCassa;
    private final int cassettoArchiviazione;
    private final int deliverectShopAvailability;
    private final int deliverectProductsAvailability;
    private final int couponUsa;
    private final int couponVerifica;
    private final int chiusuraFiscale;
    private final int chiusuraNonFiscale;
    private final int stampaComanda;
    private final int stampaComandaAutomatica;
    private final int kioskOfflineMode;
    private final int kioskRemoteCommands;
    private final int kioskProductsAvailability;
    private final int estoreProductsAvailability;
    private final int ristomenuGestioneOrdini;
    private final int ristomenuStampaOrdini;
    private final int ristomenuScontrinaOrdini;
    private final int ristomenuEliminaOrdini;
    private final int ristomenuProductsAvailability;
    private final int creaMagazzino;
    private final int stampaMagazzino;
    private final int consultaMagazzino;
    private final int eliminaMagazzino;
    private final int saltaCopertoObbligatorio;
    private final int confermaProdAPeso;
    private final int scontrinoDigitale;
    private final int gestioneTurni;
    private final int gestioneGift;
    private final int consultaMovimentiGift;
    private final int ristampaGift;
    private final int statisticheGift;
    private final int usaScadutaGift;
    private final int gestionePrepagate;
    private final int consultaMovimentiPrepagate;
    private final int ristampaPrepagate;
    private final int statistichePrepagate;
    private final int usaScadutaPrepagate;
    private final int pagaGiftCard;
    private final int pagaPrepagata;
    private final int bloccaRicercaFidelity;
    private final int cassettoFunzioniAvanzate;
    private final int newPrenotazione;
    private final int editPrenotazione;
    private final int deletePrenotazione;
    private final int presaComandaProductsAvailability;
    private final int disabilitaCondivisioneSale;
    private final int eliminaMovTrasmesso;
    private final int verificaConfigurazione;
    private final int stampaAnnulloComanda;
    private final int editDataOpCassa;
    private final int notaCredito;
    private final int addVarianteZero;
    private final int manageStampantiComande;
    private final int swipeLeft;
    private final int swipeRight;
    private final int docGestione;
    private final int docConsulta;
    private final int docElimina;
    private final int docStampa;
    private final int docFuoriFido;
    private final int docEsporta;
    private final int docModifica;
    private final String motivazione;
    private final String saleActive;
    private final int proponiVarianti;
    private final int showInfoTavoli;
    private final int selfOrderPin;

    /**
     * A name-only cashier (e.g. the "all" entry of a filter) with every permission off.
     */
    public Cassiere(int id, String nominativo) {
        this(id, nominativo, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "00000", "", 0, 0, 0);
    }

    public Cassiere(int id,
                    String nominativo,
                    String password,
                    int contanti,
                    int carte,
                    int assegni,
                    int altro,
                    int credito,
                    int eliminaMovimenti,
                    int eliminaFatture,
                    int cnf,
                    int svuotaTbl,
                    int consultaEsistenza,
                    int arrotondamento,
                    int aperturaCassetto,
                    int eliminaRigo,
                    int modificaRigo,
                    int scontoRigo,
                    int incrementaQty,
                    int decrementaQty,
                    int addVariante,
                    int removeVariante,
                    int addCommento,
                    int spostaConto,
                    int scontrinoNonFiscale,
                    int scontrinoFiscale,
                    int scontrinoCortesia,
                    int stampaFattura,
                    int gestioneScarto,
                    int consultaMovimentiOnline,
                    int eliminaScarto,
                    int stampaScarto,
                    int consultaScarto,
                    int consultaRapportoFinanziario,
                    int stampaRapportoFinanziario,
                    int periodoRapportoFinanziario,
                    String sex,
                    int escludiGestioneOperatori,
                    int svuotaTavolo,
                    int dividiTavolo,
                    int spostaTavolo,
                    int unisciTavolo,
                    int prenotaTavolo,
                    int svuotaTuttiTavoli,
                    int consultaPrenotazioni,
                    int stampaDettaglioProdottiFinanziario,
                    int abilitaImportiZero,
                    int gestioneFidelity,
                    int consultaPuntiFidelity,
                    int modificaPuntiFidelity,
                    int consultaStatisticheFidelity,
                    int distintaCassaCf,
                    int distintaCassaCnf,
                    int distintaCassaRf,
                    int creaTavolo,
                    int modificaTavolo,
                    int eliminaTavolo,
                    int creaSala,
                    int modificaSala,
                    int eliminaSala,
                    int creaProdotto,
                    int modificaProdotto,
                    int eliminaProdotto,
                    int annullaScontrino,
                    int resoManuale,
                    int arrotondamentoContanti,
                    int modificaContatoriFattura,
                    int pagamentiPersonalizzati,
                    int allowQtyKeyboard,
                    int allowPriceKeyboard,
                    int gestioneOrdiniEstore,
                    int stampaOrdiniEstore,
                    int gestioneStatiOrdiniEstore,
                    int eliminaOrdiniEstore,
                    int scontrinaOrdiniEstore,
                    int riscontrinaOrdiniEstore,
                    int importaScontrino,
                    int raggruppaVenditaVoceGenerica,
                    int dematerializzazioneBuoni,
                    int scontrinoParlante,
                    int associaCliente,
                    int lotteriaScontrini,
                    int segueFattura,
                    int eliminaPrecontiCf,
                    int sbloccaC10,
                    int operzioniCassetto,
                    int pagaSatispay,
                    int configuraSala,
                    int modificaMovTrasmesso,
                    int cassettoPrelievo,
                    int cassettoVersamento,
                    int cassettoFondoCassa,
                    int cassettoArchiviazione,
                    int deliverectShopAvailability,
                    int deliverectProductsAvailability,
                    int couponUsa,
                    int couponVerifica,
                    int chiusuraFiscale,
                    int chiusuraNonFiscale,
                    int stampaComanda,
                    int stampaComandaAutomatica,
                    int kioskOfflineMode,
                    int kioskRemoteCommands,
                    int kioskProductsAvailability,
                    int estoreProductsAvailability,
                    int ristomenuGestioneOrdini,
                    int ristomenuStampaOrdini,
                    int ristomenuScontrinaOrdini,
                    int ristomenuEliminaOrdini,
                    int ristomenuProductsAvailability,
                    int creaMagazzino,
                    int stampaMagazzino,
                    int consultaMagazzino,
                    int eliminaMagazzino,
                    int saltaCopertoObbligatorio,
                    int confermaProdAPeso,
                    int scontrinoDigitale,
                    int gestioneTurni,
                    int gestioneGift,
                    int consultaMovimentiGift,
                    int ristampaGift,
                    int statisticheGift,
                    int usaScadutaGift,
                    int gestionePrepagate,
                    int consultaMovimentiPrepagate,
                    int ristampaPrepagate,
                    int statistichePrepagate,
                    int usaScadutaPrepagate,
                    int pagaGiftCard,
                    int pagaPrepagata,
                    int bloccaRicercaFidelity,
                    int cassettoFunzioniAvanzate,
                    int newPrenotazione,
                    int editPrenotazione,
                    int deletePrenotazione,
                    int presaComandaProductsAvailability,
                    int disabilitaCondivisioneSale,
                    int eliminaMovTrasmesso,
                    int verificaConfigurazione,
                    int stampaAnnulloComanda,
                    int editDataOpCassa,
                    int notaCredito,
                    int addVarianteZero,
                    int manageStampantiComande,
                    int swipeLeft,
                    int swipeRight,
                    int docGestione,
                    int docConsulta,
                    int docElimina,
                    int docStampa,
                    int docFuoriFido,
                    int docEsporta,
                    int docModifica,
                    String motivazione,
                    String saleActive,
                    int proponiVarianti,
                    int showInfoTavoli,
                    int selfOrderPin) {
        super(id, nominativo, password, "");
        this.contanti = contanti;
        this.carte = carte;
        this.assegni = assegni;
        this.altro = altro;
        this.credito = credito;
        this.eliminaMovimenti = eliminaMovimenti;
        this.eliminaFatture = eliminaFatture;
        this.cnf = cnf;
        this.svuotaTbl = svuotaTbl;
        this.consultaEsistenza = consultaEsistenza;
        this.arrotondamento = arrotondamento;
        this.aperturaCassetto = aperturaCassetto;
        this.eliminaRigo = eliminaRigo;
        this.modificaRigo = modificaRigo;
        this.scontoRigo = scontoRigo;
        this.incrementaQty = incrementaQty;
        this.decrementaQty = decrementaQty;
        this.addVariante = addVariante;
        this.removeVariante = removeVariante;
        this.addCommento = addCommento;
        this.spostaConto = spostaConto;
        this.scontrinoNonFiscale = scontrinoNonFiscale;
        this.scontrinoFiscale = scontrinoFiscale;
        this.scontrinoCortesia = scontrinoCortesia;
        this.stampaFattura = stampaFattura;
        this.gestioneScarto = gestioneScarto;
        this.consultaMovimentiOnline = consultaMovimentiOnline;
        this.eliminaScarto = eliminaScarto;
        this.stampaScarto = stampaScarto;
        this.consultaScarto = consultaScarto;
        this.consultaRapportoFinanziario = consultaRapportoFinanziario;
        this.stampaRapportoFinanziario = stampaRapportoFinanziario;
        this.periodoRapportoFinanziario = periodoRapportoFinanziario;
        this.sex = sex;
        this.escludiGestioneOperatori = escludiGestioneOperatori;
        this.svuotaTavolo = svuotaTavolo;
        this.dividiTavolo = dividiTavolo;
        this.spostaTavolo = spostaTavolo;
        this.unisciTavolo = unisciTavolo;
        this.prenotaTavolo = prenotaTavolo;
        this.svuotaTuttiTavoli = svuotaTuttiTavoli;
        this.consultaPrenotazioni = consultaPrenotazioni;
        this.stampaDettaglioProdottiFinanziario = stampaDettaglioProdottiFinanziario;
        this.abilitaImportiZero = abilitaImportiZero;
        this.gestioneFidelity = gestioneFidelity;
        this.consultaPuntiFidelity = consultaPuntiFidelity;
        this.modificaPuntiFidelity = modificaPuntiFidelity;
        this.consultaStatisticheFidelity = consultaStatisticheFidelity;
        this.distintaCassaCf = distintaCassaCf;
        this.distintaCassaCnf = distintaCassaCnf;
        this.distintaCassaRf = distintaCassaRf;
        this.creaTavolo = creaTavolo;
        this.modificaTavolo = modificaTavolo;
        this.eliminaTavolo = eliminaTavolo;
        this.creaSala = creaSala;
        this.modificaSala = modificaSala;
        this.eliminaSala = eliminaSala;
        this.creaProdotto = creaProdotto;
        this.modificaProdotto = modificaProdotto;
        this.eliminaProdotto = eliminaProdotto;
        this.annullaScontrino = annullaScontrino;
        this.resoManuale = resoManuale;
        this.arrotondamentoContanti = arrotondamentoContanti;
        this.modificaContatoriFattura = modificaContatoriFattura;
        this.pagamentiPersonalizzati = pagamentiPersonalizzati;
        this.allowQtyKeyboard = allowQtyKeyboard;
        this.allowPriceKeyboard = allowPriceKeyboard;
        this.gestioneOrdiniEstore = gestioneOrdiniEstore;
        this.stampaOrdiniEstore = stampaOrdiniEstore;
        this.gestioneStatiOrdiniEstore = gestioneStatiOrdiniEstore;
        this.eliminaOrdiniEstore = eliminaOrdiniEstore;
        this.scontrinaOrdiniEstore = scontrinaOrdiniEstore;
        this.riscontrinaOrdiniEstore = riscontrinaOrdiniEstore;
        this.importaScontrino = importaScontrino;
        this.raggruppaVenditaVoceGenerica = raggruppaVenditaVoceGenerica;
        this.dematerializzazioneBuoni = dematerializzazioneBuoni;
        this.scontrinoParlante = scontrinoParlante;
        this.associaCliente = associaCliente;
        this.lotteriaScontrini = lotteriaScontrini;
        this.segueFattura = segueFattura;
        this.eliminaPrecontiCf = eliminaPrecontiCf;
        this.sbloccaC10 = sbloccaC10;
        this.operzioniCassetto = operzioniCassetto;
        this.pagaSatispay = pagaSatispay;
        this.configuraSala = configuraSala;
        this.modificaMovTrasmesso = modificaMovTrasmesso;
        this.cassettoPrelievo = cassettoPrelievo;
        this.cassettoVersamento = cassettoVersamento;
        this.cassettoFondoCassa = cassettoFondoCassa;
        this.cassettoArchiviazione = cassettoArchiviazione;
        this.deliverectShopAvailability = deliverectShopAvailability;
        this.deliverectProductsAvailability = deliverectProductsAvailability;
        this.couponUsa = couponUsa;
        this.couponVerifica = couponVerifica;
        this.chiusuraFiscale = chiusuraFiscale;
        this.chiusuraNonFiscale = chiusuraNonFiscale;
        this.stampaComanda = stampaComanda;
        this.stampaComandaAutomatica = stampaComandaAutomatica;
        this.kioskOfflineMode = kioskOfflineMode;
        this.kioskRemoteCommands = kioskRemoteCommands;
        this.kioskProductsAvailability = kioskProductsAvailability;
        this.estoreProductsAvailability = estoreProductsAvailability;
        this.ristomenuGestioneOrdini = ristomenuGestioneOrdini;
        this.ristomenuStampaOrdini = ristomenuStampaOrdini;
        this.ristomenuScontrinaOrdini = ristomenuScontrinaOrdini;
        this.ristomenuEliminaOrdini = ristomenuEliminaOrdini;
        this.ristomenuProductsAvailability = ristomenuProductsAvailability;
        this.creaMagazzino = creaMagazzino;
        this.stampaMagazzino = stampaMagazzino;
        this.consultaMagazzino = consultaMagazzino;
        this.eliminaMagazzino = eliminaMagazzino;
        this.saltaCopertoObbligatorio = saltaCopertoObbligatorio;
        this.confermaProdAPeso = confermaProdAPeso;
        this.scontrinoDigitale = scontrinoDigitale;
        this.gestioneTurni = gestioneTurni;
        this.gestioneGift = gestioneGift;
        this.consultaMovimentiGift = consultaMovimentiGift;
        this.ristampaGift = ristampaGift;
        this.statisticheGift = statisticheGift;
        this.usaScadutaGift = usaScadutaGift;
        this.gestionePrepagate = gestionePrepagate;
        this.consultaMovimentiPrepagate = consultaMovimentiPrepagate;
        this.ristampaPrepagate = ristampaPrepagate;
        this.statistichePrepagate = statistichePrepagate;
        this.usaScadutaPrepagate = usaScadutaPrepagate;
        this.pagaGiftCard = pagaGiftCard;
        this.pagaPrepagata = pagaPrepagata;
        this.bloccaRicercaFidelity = bloccaRicercaFidelity;
        this.cassettoFunzioniAvanzate = cassettoFunzioniAvanzate;
        this.newPrenotazione = newPrenotazione;
        this.editPrenotazione = editPrenotazione;
        this.deletePrenotazione = deletePrenotazione;
        this.presaComandaProductsAvailability = presaComandaProductsAvailability;
        this.disabilitaCondivisioneSale = disabilitaCondivisioneSale;
        this.eliminaMovTrasmesso = eliminaMovTrasmesso;
        this.verificaConfigurazione = verificaConfigurazione;
        this.stampaAnnulloComanda = stampaAnnulloComanda;
        this.editDataOpCassa = editDataOpCassa;
        this.notaCredito = notaCredito;
        this.addVarianteZero = addVarianteZero;
        this.manageStampantiComande = manageStampantiComande;
        this.swipeLeft = swipeLeft;
        this.swipeRight = swipeRight;
        this.docGestione = docGestione;
        this.docConsulta = docConsulta;
        this.docElimina = docElimina;
        this.docStampa = docStampa;
        this.docFuoriFido = docFuoriFido;
        this.docEsporta = docEsporta;
        this.docModifica = docModifica;
        this.motivazione = motivazione;
        this.saleActive = saleActive;
        this.proponiVarianti = proponiVarianti;
        this.showInfoTavoli = showInfoTavoli;
        this.selfOrderPin = selfOrderPin;
    }

    public boolean getDeleteRigo() {
        return eliminaRigo == 1;
    }

    public boolean getEditPrenotazione() {
        return editPrenotazione == 1;
    }

    public boolean getEditRigo() {
        return modificaRigo == 1;
    }

    public boolean getAddIngrediente() {
        return removeVariante == 1;
    }

    public boolean getUsoCoupons() {
        return couponUsa == 1;
    }

    public boolean isPrelievo() {
        return cassettoPrelievo == 1;
    }

    public boolean getAddVariante() {
        return addVariante == 1;
    }

    public boolean getScontoRigo() {
        return scontoRigo == 1;
    }

    public boolean isFondoCassa() {
        return cassettoFondoCassa == 1;
    }

    public boolean isVersamento() {
        return cassettoVersamento == 1;
    }

    public boolean getEliminaMovTrasmesso() {
        return eliminaMovTrasmesso == 1;
    }

    public boolean getVerificaCoupons() {
        return couponVerifica == 1;
    }

    public boolean isChiusuraFiscale() {
        return chiusuraFiscale == 1;
    }

    public boolean getGestioneStatiOrdiniEstore() {
        return gestioneStatiOrdiniEstore == 1;
    }

    public boolean getScontrinaOrdiniEstore() {
        return scontrinaOrdiniEstore == 1;
    }

    public boolean getDecrementaQty() {
        return decrementaQty == 1;
    }

    public boolean getIncrementaQty() {
        return incrementaQty == 1;
    }

    public boolean getAddCommento() {
        return addCommento == 1;
    }

    /**
     * -1 disables the stock check; other values are passed on as the check mode.
     */
    public int getConsultaEsistenza() {
        return consultaEsistenza;
    }

    public boolean isSbloccaCassetto() {
        return sbloccaC10 == 1;
    }

    public boolean getResoManuale() {
        return resoManuale == 1;
    }

    public boolean getModificaContatoriFattura() {
        return modificaContatoriFattura == 1;
    }

    public boolean getEditDataOpCassa() {
        return editDataOpCassa == 1;
    }

    public boolean isOperazioniCassetto() {
        return operzioniCassetto == 1;
    }

    public boolean getConsultaPrenotazioni() {
        return consultaPrenotazioni == 1;
    }

    public boolean getNewPrenotazione() {
        return newPrenotazione == 1;
    }

    public boolean getEditPuntiFidelity() {
        return modificaPuntiFidelity == 1;
    }

    public boolean getStampaOrdiniEstore() {
        return stampaOrdiniEstore == 1;
    }

    public boolean getRiscontrinaOrdiniEstore() {
        return riscontrinaOrdiniEstore == 1;
    }

    public boolean isEditMovTrasmesso() {
        return modificaMovTrasmesso == 1;
    }

    public boolean getGestioneTurni() {
        return gestioneTurni == 1;
    }

    public boolean isRistomenuScontrinaOrdini() {
        return ristomenuScontrinaOrdini == 1;
    }

    public boolean getEditProdotto() {
        return modificaProdotto == 1;
    }

    public boolean getAltro() {
        return altro == 1;
    }

    public boolean getDisabilitaCondivisioneSale() {
        return disabilitaCondivisioneSale == 1;
    }

    public boolean getStampaFattura() {
        return stampaFattura == 1;
    }

    public boolean getFunCassettoAvanzate() {
        return cassettoFunzioniAvanzate == 1;
    }

    public boolean isCassettoArchiviazione() {
        return cassettoArchiviazione == 1;
    }

    public boolean isDeliverectShopAvailability() {
        return deliverectShopAvailability == 1;
    }

    public boolean isEliminaPrecontiCF() {
        return eliminaPrecontiCf == 1;
    }

    public boolean getDeletePrenotazione() {
        return deletePrenotazione == 1;
    }

    public boolean getGestioneGift() {
        return gestioneGift == 1;
    }

    public boolean getRistampaGift() {
        return ristampaGift == 1;
    }

    public boolean getRistampaPrepagata() {
        return ristampaPrepagate == 1;
    }

    public boolean getDeleteOrdiniEstore() {
        return eliminaOrdiniEstore == 1;
    }

    public boolean getSpostaConto() {
        return spostaConto == 1;
    }

    public boolean getUsaScadutaGift() {
        return usaScadutaGift == 1;
    }

    public boolean getUsaScadutaPrepagate() {
        return usaScadutaPrepagate == 1;
    }

    public boolean isRistomenuGestione() {
        return ristomenuGestioneOrdini == 1;
    }

    public boolean getGestioneScarto() {
        return gestioneScarto == 1;
    }

    public boolean isGestioneDoc() {
        return docGestione == 1;
    }

    public boolean isCreaMagazzino() {
        return creaMagazzino == 1;
    }

    public boolean getDistintaRF() {
        return distintaCassaRf == 1;
    }

    public boolean getAddProdotto() {
        return creaProdotto == 1;
    }

    public boolean getDeleteProdotto() {
        return eliminaProdotto == 1;
    }

    public boolean isAddVarianteZero() {
        return addVarianteZero == 1;
    }

    public boolean getPeriodoRapportoFinanziario() {
        return periodoRapportoFinanziario == 1;
    }

    public boolean isKioskOfflineMode() {
        return kioskOfflineMode == 1;
    }

    public boolean isKioskRemoteCommands() {
        return kioskRemoteCommands == 1;
    }

    public boolean isRistomenuStampaOrdini() {
        return ristomenuStampaOrdini == 1;
    }

    public boolean isRistomenuEliminaOrdini() {
        return ristomenuEliminaOrdini == 1;
    }

    public boolean isDeliverectProductsAvailability() {
        return deliverectProductsAvailability == 1;
    }

    public boolean getAperturaCassetto() {
        return aperturaCassetto == 1;
    }

    public boolean isChiusuraNonFiscale() {
        return chiusuraNonFiscale == 1;
    }

    public boolean getDistintaCF() {
        return distintaCassaCf == 1;
    }

    public boolean getDistintaCNF() {
        return distintaCassaCnf == 1;
    }

    public boolean getCarte() {
        return carte == 1;
    }

    public boolean getAssegni() {
        return assegni == 1;
    }

    public boolean getCredito() {
        return credito == 1;
    }

    public boolean getConsultaPuntiFidelity() {
        return consultaPuntiFidelity == 1;
    }

    public boolean getConsultaStatisticheFidelity() {
        return consultaStatisticheFidelity == 1;
    }

    public boolean getGestionePrepagate() {
        return gestionePrepagate == 1;
    }

    public boolean getConsultaMovGift() {
        return consultaMovimentiGift == 1;
    }

    public boolean getConsultaMovPrepagate() {
        return consultaMovimentiPrepagate == 1;
    }

    public boolean isStampaDoc() {
        return docStampa == 1;
    }

    public boolean isStampaComandaAutomatica() {
        return stampaComandaAutomatica == 1;
    }

    public boolean getStatistichePrepagate() {
        return statistichePrepagate == 1;
    }

    public boolean getStatisticheGift() {
        return statisticheGift == 1;
    }

    public boolean getFormePagamentoPersonalizzate() {
        return pagamentiPersonalizzati == 1;
    }

    /**
     * The "close without printing" setting (flag_cnf): 0 off, other values the kind allowed.
     */
    public int getChiudiSenzaStampare() {
        return cnf;
    }

    public boolean getAddSala() {
        return creaSala == 1;
    }

    public boolean getAddTavolo() {
        return creaTavolo == 1;
    }

    public boolean getAllowQtyKeyboard() {
        return allowQtyKeyboard == 1;
    }

    public boolean getConfiguraSala() {
        return configuraSala == 1;
    }

    public boolean getConsultaMovimentiOnline() {
        return consultaMovimentiOnline == 1;
    }

    public boolean getConsultaRapportoFinanziario() {
        return consultaRapportoFinanziario == 1;
    }

    public boolean getConsultaScarto() {
        return consultaScarto == 1;
    }

    public boolean getContanti() {
        return contanti == 1;
    }

    public boolean getDeleteSala() {
        return eliminaSala == 1;
    }

    public boolean getDeleteScarto() {
        return eliminaScarto == 1;
    }

    public boolean getDeleteTavolo() {
        return eliminaTavolo == 1;
    }

    public boolean getDividiTavolo() {
        return dividiTavolo == 1;
    }

    public boolean getEditSala() {
        return modificaSala == 1;
    }

    public boolean getEditTavolo() {
        return modificaTavolo == 1;
    }

    public boolean getGestioneFidelity() {
        return gestioneFidelity == 1;
    }

    public boolean getGestioneOrdiniEstore() {
        return gestioneOrdiniEstore == 1;
    }

    public boolean getImportoAZero() {
        return abilitaImportiZero == 1;
    }

    public boolean getPrenotaTavolo() {
        return prenotaTavolo == 1;
    }

    public boolean getSpostaTavolo() {
        return spostaTavolo == 1;
    }

    public boolean getStampaRapportoFinanziario() {
        return stampaRapportoFinanziario == 1;
    }

    public boolean getStampaScarto() {
        return stampaScarto == 1;
    }

    public boolean getSvuotaTabelle() {
        return svuotaTbl == 1;
    }

    public boolean getSvuotaTavolo() {
        return svuotaTavolo == 1;
    }

    public boolean getSvuotaTuttiTavoli() {
        return svuotaTuttiTavoli == 1;
    }

    public boolean getUnisciTavolo() {
        return unisciTavolo == 1;
    }

    public boolean getVerificaConfigurazione() {
        return verificaConfigurazione == 1;
    }

    public boolean isConsultaDoc() {
        return docConsulta == 1;
    }

    public boolean isConsultaMagazzino() {
        return consultaMagazzino == 1;
    }

    public boolean isEditDoc() {
        return docModifica == 1;
    }

    public boolean isEliminaDoc() {
        return docElimina == 1;
    }

    public boolean isEliminaMagazzino() {
        return eliminaMagazzino == 1;
    }

    public boolean isSaltaCopertoObbligatorio() {
        return saltaCopertoObbligatorio == 1;
    }

    public boolean isConfermaProdAPeso() {
        return confermaProdAPeso == 1;
    }

    public boolean isEstoreProductsAvailability() {
        return estoreProductsAvailability == 1;
    }

    public boolean isGestPinSelfOrder() {
        return selfOrderPin == 1;
    }

    public boolean isKioskProductsAvailability() {
        return kioskProductsAvailability == 1;
    }

    public boolean isManageStampantiComande() {
        return manageStampantiComande == 1;
    }

    public boolean isPresaComandaProductsAvailability() {
        return presaComandaProductsAvailability == 1;
    }

    public boolean isRistomenuProductsAvailability() {
        return ristomenuProductsAvailability == 1;
    }

    public boolean isShowInfoSale() {
        return showInfoTavoli == 1;
    }

    public boolean isStampaMagazzino() {
        return stampaMagazzino == 1;
    }

    public String getSex() {
        return sex;
    }

    public int getMetodoArrotondamento() {
        return arrotondamento;
    }

    /**
     * richiedi_motivazione holds one flag character per operation; '1' asks for a reason.
     */
    public boolean needMotivation(OpMotivazioneType type) {
        return motivazione != null && motivazione.length() > type.getPosition() && motivazione.charAt(type.getPosition()) == '1';
    }
}
