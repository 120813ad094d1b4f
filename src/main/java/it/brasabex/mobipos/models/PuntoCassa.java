/*
 * Holds the settings of one till as mostly final fields, filled once by a long positional
 * constructor that turns each 0/1 integer flag into a boolean and maps one code to an enum. Most
 * methods only return a field, but several derive values. The POS lists merge a POS taken from a
 * Pagamico drawer configuration with the generic POS list, and the printer getters pair a model
 * looked up by id with its IP address. The scale getter bundles six private fields into one
 * object. The only mutable state is a temporary copy of the nutritional report setting, which a
 * setter may change while the configured value stays fixed.
 */
package it.brasabex.mobipos.models;

import android.content.Context;

import it.brasabex.mobipos.epayments.argentea.ArgenteaAmoneyBPE;
import it.brasabex.mobipos.evalue.AsportoOrdinabileType;
import it.brasabex.mobipos.evalue.RichiestaOpType;
import it.brasabex.mobipos.evalue.SatisPayType;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.configurazione.drawer.AbstractDrawerConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.PagamicoConfiguration;
import it.brasabex.mobipos.models.configurazione.pos.AbstractPosCF;
import it.brasabex.mobipos.models.configurazione.pos.ApolloCf;
import it.brasabex.mobipos.models.configurazione.pos.ArgenteaCF;
import it.brasabex.mobipos.models.configurazione.puntocassa.DisplayCf;
import it.brasabex.mobipos.models.configurazione.puntocassa.ScontrinoDigitaleSelfOrderConfig;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.models.model.ModelloEstore;
import it.brasabex.mobipos.models.model.ModelloFattura;
import it.brasabex.mobipos.models.model.ModelloPos;
import it.brasabex.mobipos.models.model.ModelloPreconto;
import it.brasabex.mobipos.models.model.ModelloScarto;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;

/**
 * Instances are built only through the two constructors below, and apart from
 * tempReportValoriNutrizionaliCassa every field is final. The JSON arrays, posList and the
 * configuration objects are held by reference, so changing those objects elsewhere changes what
 * this instance reports.
 */
public class PuntoCassa {

    /**
     * None of this class's own methods compares a field against these public codes, so nothing
     * here checks that a stored int is one of them.
     */
    public static final int REPORT_VALORI_NUTIRZIONALI_CASSA_ALWAYS = 1;
    public static final int REPORT_VALORI_NUTRIZIONALI_CASSA_ONREQ = 2;
    public static final int DISPLAY_ECR_ATTIVO = 1;
    public static final int DISPLAY_ECR_SOLO_A_TOTALE = 2;
    public static final int PRECONTO_STAMPA = 0;
    public static final int PRECONTO_STAMPA_CONSERVA = 1;
    public static final int PRECONTO_STAMPA_TRASMETTI_ORDINE = 2;
    /**
     * Declared last although its value 0 is the lowest; the short constructor passes 0 for
     * reportValoriNutrizionaliCassa, so a till built that way starts with exactly this value.
     */
    public static final int REPORT_VALORI_NUTRIZIONALI_CASSA_OFF = 0;
    /**
     * Identifiers and IP strings are kept exactly as passed; only ipPuntoCassa is trimmed, and
     * that happens on each read rather than at construction.
     */
    private final int id;
    private final int idNegozio;
    private final String descrizione;
    private final int idModelloEcr;
    private final String ipAddress;
    /**
     * Each boolean field stored from an int parameter is set as value == 1, so 1 gives true and 0,
     * 2 or -1 all give false.
     */
    private final boolean giornalieroReparti;
    private final boolean giornalieroIva;
    private final boolean giornalieroFinanziari;
    private final String serieFatturaScontrino;
    private final int idListinoVendita;
    private final int codiciBilancia;
    private final int gestioneDisplay;
    private final int idCategoriaDefault;
    private final int idModelloPreconto;
    private final String ipAddressPreconto;
    private final int idModelloFattura;
    private final String ipAddressFattura;
    private final int idModelloTallon;
    private final String ipAddressTallon;
    private final int tastiCategorie;
    private final int idIvaCoperto;
    private final int idIvaServizio;
    /**
     * The only double setting, stored as passed with no range check.
     */
    private final double servizio;
    private final boolean serverAndroid;
    private final boolean stampaNumeroTicket;
    /**
     * Filled from the constructor parameter named tipoTerminale and read only through the private
     * getter that feeds getModelloBilancia.
     */
    private final int tipoAcquisizionePeso;
    private final String ipBilancia;
    private final int portaBilancia;
    private final int funzionePreconto;
    private final String ipPuntoCassa;
    private final int portaCondivisioneConti;
    private final int idModelloGestioneScarto;
    private final String ipAddressGestioneScarto;
    private final int portaGestioneOperatori;
    private final boolean displayBilancia;
    private final int barcodeCodiciBilancia;
    private final int waitingTimeBilancia;
    private final boolean aggiornaStatoTavoloChiusuraConto;
    private final boolean visualizzaPreferiti;
    private final boolean bloccaScontrino;
    private final int reportEcrTermica;
    private final boolean stampaSituazionePunti;
    /**
     * May be null, as the short constructor passes it. When it is a PagamicoConfiguration whose
     * isPosBancario() is true, its POS is put at the front of the lists built by getPosPayments
     * and getPosChiusura.
     */
    private final AbstractDrawerConfiguration drawerConfiguration;
    private final boolean copiaScontrinoPreconto;
    private final boolean localBackup;
    private final boolean showTastoContanti;
    private final boolean showTastoSubtotale;
    private final String serieFatturaDiretta;
    private final boolean alertTrasmissioniTelematiche;
    private final boolean numerazioneFatturaDaStp;
    private final boolean stampaReportCorrispettiviRF;
    private final boolean stampaReportAliquoteIvaRF;
    private final boolean stampaReportCassiereRF;
    private final boolean stampaReportCategorieMerceologicheRF;
    private final boolean gestioneAsporto;
    private final int idListinoAsporto;
    private final int idIvaAsporto;
    private final boolean stampaBarcodeDocumentoCommerciale;
    private final boolean notifichePrecontoOrder;
    private final int autoCloseNotifichePrecontoOrder;
    private final boolean fatturaProforma;
    private final boolean tipoAvvioRistorazione;
    private final boolean contoRomana;
    private final boolean trasmissioneChiusureFiscaliCloud;
    private final boolean stampaAssociaCliente;
    private final int stampaOrdiniEstore;
    private final int idModelloEstore;
    private final String ipModelloEstore;
    private final int copieEstore;
    private final int sleepSpoolerEstore;
    private final int sleepNewOrdersEstore;
    private final boolean venditaServiziImportiZero;
    private final boolean raggruppaVenditaVoceGenerica;
    /**
     * Null in the short constructor and returned by getArgenteaAmoneyBPE without a check, so
     * callers of that getter must handle null.
     */
    private final ArgenteaAmoneyBPE argenteaAmoneyBPE;

    private final boolean lotteriaScontrini;

    private final boolean xml70;

    private final int tipoArrotondamento;

    private final int opStampaComanda;

    private final int opSpostaTavolo;
    private final int tallonBarcodeTermica;
    private final String tallonBarcodeTermicaGenerica;
    private final boolean riferimentoComanda;
    private final boolean trasformaEliminaRigoCommento;
    private final boolean servizioPuntiPreparazione;

    private final int printComandaDelivery;
    private final boolean avanzaTurnoComanda;
    private final boolean raggruppaMovimenti;
    private final String descrizioneTurnoImmediato;
    /**
     * Read only by getCanaliEstore and hasCanale; the short constructor leaves it null, in which
     * case hasCanale catches the resulting exception and answers false.
     */
    private final JSONArray canaliEstore;
    private final boolean scontrinoDigitale;
    private final ScontrinoDigitaleSelfOrderConfig scontrinoDigitaleSelfOrderConfig;
    /**
     * Stored already trimmed, so neither this text nor the header below can keep leading or
     * trailing whitespace.
     */
    private final String testoEliminaCode;
    private final String headerEliminaCode;
    private final boolean metodoStampaComanda;
    private final boolean gestioneDisplayEsterno;
    private final boolean showTastoCarte;
    private final boolean stampaReportProdottiRF;
    private final boolean stampaReportCamerieriRF;
    private final boolean rilevazionePresenze;
    private final boolean eliminaCode;
    private final int timeOutPrintComandaAsporto;
    private final int presaComandaListinoSala;
    private final boolean variantiMagazzino;
    private final boolean serverRing;
    private final boolean nodeRecovery;
    private final String serieNotaCredito;
    /**
     * Kept as an int and turned into an AsportoOrdinabileType only when
     * getTipoMaxAsportoOrdinabile is called, so a bad value surfaces on read, not at construction.
     */
    private final int tipoMaxAsportoOrdinabile;
    private final boolean reportValoriNutrizionaliChannels;
    /**
     * The configured value; it never changes after construction, unlike the temporary copy further
     * down.
     */
    private final int reportValoriNutrizionaliCassa;
    /**
     * Kept as an int and mapped to a SatisPayType on each call of getTypeSatispayFattura.
     */
    private final int typeSatispayFattura;
    private final boolean showTastoDivisioneConto;
    private final boolean serviceContaPersone;
    private final boolean printFiscalZero;
    private final boolean printPrecontoZero;
    /**
     * The short constructor supplies new DisplayCf(0, 0, 0, 0) here, so it is non-null there; the
     * long constructor stores whatever it is given.
     */
    private final DisplayCf presentationDisplay;
    /**
     * The list object passed in, not a copy; getGenericPosList hands out this same list, so adding
     * to or removing from it changes what getPosPayments, getPosChiusura and every lookup built on
     * them return. It must not be null, because getPosPayments passes it to addAll.
     */
    private final ArrayList<AbstractPosCF> posList;
    private final String serieScontrino;
    /**
     * Converted once at construction through RichiestaOpType.fromValue, so the raw int is not
     * kept.
     */
    private final RichiestaOpType openDrawerFiscalPreconto;
    private final JSONArray categorieIvaAsporto;
    /**
     * The only non-final field. It starts equal to reportValoriNutrizionaliCassa and can then be
     * overwritten through setTempReportValoriNutrizionaliCassa, while
     * getReportValoriNutrizionaliCassa keeps returning the configured value, so the two can
     * diverge for the life of the instance.
     */
    private int tempReportValoriNutrizionaliCassa;

    /**
     * Builds a till with only its id, shop id and description set, by passing a neutral value for
     * every other parameter of the full constructor.
     */
    public PuntoCassa(int id, int idNegozio, String descrizione) {
        // Arguments are positional and must line up with the full constructor's order: 0 for each
        // int flag, so every derived boolean is false, and "" for strings. Null goes to
        // drawerConfiguration, categorieIvaAsporto, argenteaAmoneyBPE, canaliEstore and
        // scontrinoDigitaleSelfOrderConfig, and an empty POS list and a zeroed DisplayCf are
        // supplied. The two strings right after scontrinoDigitaleSelfOrderConfig must stay
        // non-null because the full constructor trims them. A shift between two int slots compiles
        // without complaint.
        this(
                id, idNegozio, descrizione, 0, "", 0, 0, 0, "", 0, 0, 0, 0, 0, "", 0,
                "", 0, "", 0, 0, 0, 0, 0, 0, 0, "", 0, 0, "", 0, 0, "",
                0, 0, 0, 0, 0, 0, 0, 0, 0, null, 0, 0, 0, 0, "",
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null,
                0, 0, 0, 0, 0, new DisplayCf(0, 0, 0, 0),
                0, 0, "", 0, 0, 0, 0, 0, null, 0, 0, 0,
                0, 0, 0, "", 0, 0, 0, 0, 0, 0,
                "", null, 0, null, "", "", 0, 0, 0, 0, 0,
                false, false, 0, 0, 0, 0,
                "", 0, 0, false, 0, 0, 0, 0,
                0, 0, 0, new ArrayList<>(), ""
        );
    }

    /**
     * Takes every setting positionally. Most flags arrive as ints and are narrowed to booleans
     * with == 1, while rilevazionePresenze, eliminaCode and reportValoriNutrizionaliChannels
     * already arrive as booleans. testoEliminaCode and headerEliminaCode must be non-null since
     * they are trimmed here, and trim throws NullPointerException otherwise.
     */
    public PuntoCassa(int id, int idNegozio, String descrizione, int idModelloEcr, String ipAddress, int giornalieroReparti, int giornalieroIva, int giornalieroFinanziari, String serieFatturaScontrino,
                      int idListinoVendita, int codiciBilancia, int gestioneDisplay, int idCategoriaDefault, int idModelloPreconto, String ipAddressPreconto, int idModelloFattura, String ipAddressFattura,
                      int idModelloTallon, String ipAddressTallon, int tastiCategorie, int idIvaCoperto, int idIvaServizio, double servizio, int serverAndroid, int stampaNumeroTicket, int tipoTerminale, String ipBilancia,
                      int portaBilancia, int funzionePreconto, String ipPuntoCassa, int portaCondivisioneConti, int idModelloGestioneScarto, String ipAddressGestioneScarto, int portaGestioneOperatori, int displayBilancia,
                      int barcodeCodiciBilancia, int waitingTimeBilancia, int aggiornaStatoTavoloChiusuraConto, int visualizzaPreferiti, int bloccaScontrino, int reportEcrTermica, int stampaSituazionePunti,
                      AbstractDrawerConfiguration drawerConfiguration, int copiaScontrinoPreconto, int localBackup, int showTastoContanti, int showTastoSubtotale, String serieFatturaDiretta, int alertTrasmissioniTelematiche,
                      int numerazioneFatturaDaStp, int stampaReportCorrispettiviRF, int stampaReportAliquoteIvaRF, int stampaReportCassiereRF, int stampaReportCategorieMerceologicheRF,
                      int gestioneAsporto, int idListinoAsporto, int idIvaAsporto, int stampaBarcodeDocumentoCommerciale, int notifichePrecontoOrder, int autoCloseNotifichePrecontoOrder, JSONArray categorieIvaAsporto, int fatturaProforma, int tipoAvvioRistorazione,
                      int contoRomana, int trasmissioneChiusureFiscaliCloud, int stampaAssociaCliente,
                      DisplayCf presentationDisplay, int stampaOrdiniEstore, int idModelloEstore, String ipModelloEstore, int copieEstore, int sleepSpoolerEstore, int sleepNewOrdersEstore,
                      int venditaServiziImportiZero, int raggruppaVenditaVoceGenerica, ArgenteaAmoneyBPE argenteaAmoneyBPE, int lotteriaScontrini, int xml70, int tipoArrotondamento,
                      int opStampaComanda, int opSpostaTavolo, int tallonBarcodeTermica, String tallonBarcodeTermicaGenerica, int riferimentoComanda, int trasformaEliminaRigoCommento,
                      int printComandaDelivery, int servizioPuntiPreparazione, int avanzaTurnoComanda, int raggruppaMovimenti, String descrizioneTurnoImmediato, JSONArray canaliEstore, int scontrinoDigitale,
                      ScontrinoDigitaleSelfOrderConfig scontrinoDigitaleSelfOrderConfig, String testoEliminaCode, String headerEliminaCode, int metodoStampaComanda, int gestioneDisplayEsterno,
                      int showTastoCarte, int stampaReportCamerieriRF, int stampaReportProdottiRF, boolean rilevazionePresenze,
                      boolean eliminaCode, int timeOutPrintComandaAsporto, int presaComandaListinoSala, int variantiMagazzino,
                      int serverRing, String serieNotaCredito, int tipoMaxAsportoOrdinabile, int nodeRecovery,
                      boolean reportValoriNutrizionaliChannels, int reportValoriNutrizionaliCassa, int typeSatispayFattura,
                      int showTastoDivisioneConto, int serviceContaPersone, int printFiscalZero,
                      int printPrecontoZero, int openDrawerFiscalPreconto, ArrayList<AbstractPosCF> posList, String serieScontrino) {
        this.id = id;
        this.idNegozio = idNegozio;
        this.descrizione = descrizione;
        this.idModelloEcr = idModelloEcr;
        this.ipAddress = ipAddress;
        // Only exactly 1 enables a flag: for giornalieroReparti = 1 the field is true, while 0, 2
        // or any other value leaves it false.
        this.giornalieroReparti = giornalieroReparti == 1;
        this.giornalieroIva = giornalieroIva == 1;
        this.giornalieroFinanziari = giornalieroFinanziari == 1;
        this.serieFatturaScontrino = serieFatturaScontrino;
        this.idListinoVendita = idListinoVendita;
        this.codiciBilancia = codiciBilancia;
        this.gestioneDisplay = gestioneDisplay;
        this.idCategoriaDefault = idCategoriaDefault;
        this.idModelloPreconto = idModelloPreconto;
        this.ipAddressPreconto = ipAddressPreconto;
        this.idModelloFattura = idModelloFattura;
        this.ipAddressFattura = ipAddressFattura;
        this.idModelloTallon = idModelloTallon;
        this.ipAddressTallon = ipAddressTallon;
        this.tastiCategorie = tastiCategorie;
        this.idIvaCoperto = idIvaCoperto;
        this.idIvaServizio = idIvaServizio;
        this.servizio = servizio;
        this.serverAndroid = serverAndroid == 1;
        this.stampaNumeroTicket = stampaNumeroTicket == 1;
        // The parameter tipoTerminale feeds tipoAcquisizionePeso; the names differ, but this is
        // the only assignment of that field.
        this.tipoAcquisizionePeso = tipoTerminale;
        this.ipBilancia = ipBilancia;
        this.portaBilancia = portaBilancia;
        this.funzionePreconto = funzionePreconto;
        this.ipPuntoCassa = ipPuntoCassa;
        this.portaCondivisioneConti = portaCondivisioneConti;
        this.idModelloGestioneScarto = idModelloGestioneScarto;
        this.ipAddressGestioneScarto = ipAddressGestioneScarto;
        this.portaGestioneOperatori = portaGestioneOperatori;
        this.displayBilancia = displayBilancia == 1;
        this.barcodeCodiciBilancia = barcodeCodiciBilancia;
        this.waitingTimeBilancia = waitingTimeBilancia;
        this.aggiornaStatoTavoloChiusuraConto = aggiornaStatoTavoloChiusuraConto == 1;
        this.visualizzaPreferiti = visualizzaPreferiti == 1;
        this.bloccaScontrino = bloccaScontrino == 1;
        this.reportEcrTermica = reportEcrTermica;
        this.stampaSituazionePunti = stampaSituazionePunti == 1;
        // Kept by reference and may be null; the POS getters test its type before casting.
        this.drawerConfiguration = drawerConfiguration;
        this.copiaScontrinoPreconto = copiaScontrinoPreconto == 1;
        this.localBackup = localBackup == 1;
        this.showTastoContanti = showTastoContanti == 1;
        this.showTastoSubtotale = showTastoSubtotale == 1;
        this.serieFatturaDiretta = serieFatturaDiretta;
        this.alertTrasmissioniTelematiche = alertTrasmissioniTelematiche == 1;
        this.numerazioneFatturaDaStp = numerazioneFatturaDaStp == 1;
        this.stampaReportCorrispettiviRF = stampaReportCorrispettiviRF == 1;
        this.stampaReportAliquoteIvaRF = stampaReportAliquoteIvaRF == 1;
        this.stampaReportCassiereRF = stampaReportCassiereRF == 1;
        this.stampaReportCategorieMerceologicheRF = stampaReportCategorieMerceologicheRF == 1;
        this.gestioneAsporto = gestioneAsporto == 1;
        this.idListinoAsporto = idListinoAsporto;
        this.idIvaAsporto = idIvaAsporto;
        this.stampaBarcodeDocumentoCommerciale = stampaBarcodeDocumentoCommerciale == 1;
        this.notifichePrecontoOrder = notifichePrecontoOrder == 1;
        this.autoCloseNotifichePrecontoOrder = autoCloseNotifichePrecontoOrder;
        // Stored without copying, so later changes to this JSONArray show up through
        // getCategorieIvaAsporto.
        this.categorieIvaAsporto = categorieIvaAsporto;
        this.fatturaProforma = fatturaProforma == 1;
        this.tipoAvvioRistorazione = tipoAvvioRistorazione == 1;
        this.contoRomana = contoRomana == 1;
        this.trasmissioneChiusureFiscaliCloud = trasmissioneChiusureFiscaliCloud == 1;
        this.stampaAssociaCliente = stampaAssociaCliente == 1;
        this.stampaOrdiniEstore = stampaOrdiniEstore;
        this.idModelloEstore = idModelloEstore;
        this.ipModelloEstore = ipModelloEstore;
        this.copieEstore = copieEstore;
        this.sleepSpoolerEstore = sleepSpoolerEstore;
        this.sleepNewOrdersEstore = sleepNewOrdersEstore;
        this.venditaServiziImportiZero = venditaServiziImportiZero == 1;
        this.raggruppaVenditaVoceGenerica = raggruppaVenditaVoceGenerica == 1;
        this.argenteaAmoneyBPE = argenteaAmoneyBPE;
        this.lotteriaScontrini = lotteriaScontrini == 1;
        this.xml70 = xml70 == 1;
        this.tipoArrotondamento = tipoArrotondamento;
        this.opStampaComanda = opStampaComanda;
        this.opSpostaTavolo = opSpostaTavolo;
        this.tallonBarcodeTermica = tallonBarcodeTermica;
        this.tallonBarcodeTermicaGenerica = tallonBarcodeTermicaGenerica;
        this.riferimentoComanda = riferimentoComanda == 1;
        this.trasformaEliminaRigoCommento = trasformaEliminaRigoCommento == 1;
        this.servizioPuntiPreparazione = servizioPuntiPreparazione == 1;
        this.printComandaDelivery = printComandaDelivery;
        this.avanzaTurnoComanda = avanzaTurnoComanda == 1;
        this.raggruppaMovimenti = (raggruppaMovimenti == 1);
        this.descrizioneTurnoImmediato = descrizioneTurnoImmediato;
        this.canaliEstore = canaliEstore;
        this.scontrinoDigitale = (scontrinoDigitale == 1);
        this.scontrinoDigitaleSelfOrderConfig = scontrinoDigitaleSelfOrderConfig;
        // Trimmed once here, so getTestoEliminaCode and getHeaderEliminaCode return text without
        // outer whitespace; for example "  Ticket " is stored as "Ticket".
        this.testoEliminaCode = testoEliminaCode.trim();
        this.headerEliminaCode = headerEliminaCode.trim();
        this.metodoStampaComanda = metodoStampaComanda == 1;
        this.gestioneDisplayEsterno = gestioneDisplayEsterno == 1;
        this.showTastoCarte = showTastoCarte == 1;
        this.stampaReportProdottiRF = stampaReportProdottiRF == 1;
        this.stampaReportCamerieriRF = stampaReportCamerieriRF == 1;
        // These two and reportValoriNutrizionaliChannels are the boolean parameters, copied
        // directly with no == 1 conversion.
        this.rilevazionePresenze = rilevazionePresenze;
        this.eliminaCode = eliminaCode;
        this.timeOutPrintComandaAsporto = timeOutPrintComandaAsporto;
        this.presaComandaListinoSala = presaComandaListinoSala;
        this.variantiMagazzino = (variantiMagazzino == 1);
        this.serverRing = (serverRing == 1);
        this.nodeRecovery = (nodeRecovery == 1);
        this.serieNotaCredito = serieNotaCredito;
        this.tipoMaxAsportoOrdinabile = tipoMaxAsportoOrdinabile;
        this.reportValoriNutrizionaliChannels = reportValoriNutrizionaliChannels;
        // The configured value and its temporary copy both start from the same parameter; later
        // calls to the setter change only the copy.
        this.reportValoriNutrizionaliCassa = reportValoriNutrizionaliCassa;
        this.tempReportValoriNutrizionaliCassa = reportValoriNutrizionaliCassa;
        this.typeSatispayFattura = typeSatispayFattura;
        this.showTastoDivisioneConto = showTastoDivisioneConto == 1;
        this.serviceContaPersone = serviceContaPersone == 1;
        this.printFiscalZero = printFiscalZero == 1;
        this.printPrecontoZero = printPrecontoZero == 1;
        this.presentationDisplay = presentationDisplay;
        // The caller's list is kept, not copied, so the caller and this instance share it.
        this.posList = posList;
        this.serieScontrino = serieScontrino;
        // The only int-to-enum conversion done at construction; tipoMaxAsportoOrdinabile and
        // typeSatispayFattura stay ints and are mapped on each read instead.
        this.openDrawerFiscalPreconto = RichiestaOpType.fromValue(openDrawerFiscalPreconto);
    }

    /**
     * Builds a fresh list on each call: first the drawer's POS when the drawer is a
     * PagamicoConfiguration reporting isPosBancario(), then every entry of the generic list in its
     * order. For a banking Pagamico drawer and two generic POS the result has three entries, with
     * the drawer's at index 0. With a null drawer it is just a copy of the generic list.
     */
    public ArrayList<AbstractPosCF> getPosPayments() {
        ArrayList<AbstractPosCF> ret = new ArrayList<>();
        if (drawerConfiguration != null &&
                drawerConfiguration instanceof PagamicoConfiguration &&
                ((PagamicoConfiguration) drawerConfiguration).isPosBancario())
            ret.add(((PagamicoConfiguration) drawerConfiguration).getPosCf());

        // addAll copies the references, so the returned list can be changed without touching
        // posList, but the POS objects themselves are shared.
        ret.addAll(getGenericPosList());
        return ret;
    }

    /**
     * Uses the same drawer rule as getPosPayments, but generic POS are kept only when
     * haveChiusura() is true; the drawer POS is added without that check.
     */
    public ArrayList<AbstractPosCF> getPosChiusura() {
        ArrayList<AbstractPosCF> ret = new ArrayList<>();
        if (drawerConfiguration != null &&
                drawerConfiguration instanceof PagamicoConfiguration &&
                ((PagamicoConfiguration) drawerConfiguration).isPosBancario())
            ret.add(((PagamicoConfiguration) drawerConfiguration).getPosCf());

        // With generic POS A, whose haveChiusura is true, and B, whose is false, and no Pagamico
        // drawer, the result is [A].
        for (AbstractPosCF abstractPosCF : getGenericPosList())
            if (abstractPosCF.haveChiusura())
                ret.add(abstractPosCF);
        return ret;
    }

    /**
     * Filters getPosPayments, so the drawer POS is included too, keeping entries whose
     * getModello() equals one of the given models. Null entries and entries with a null model are
     * dropped instead of throwing. Order follows getPosPayments, and calling with no arguments
     * yields an empty list.
     */
    public ArrayList<AbstractPosCF> getPosCfBy(ModelloPos... list) {
        // Wraps the varargs array so that contains can test each POS model with equals.
        List<ModelloPos> modelloPosList = Arrays.asList(list);
        return getPosPayments().stream()
                .filter(p -> p != null && p.getModello() != null && modelloPosList.contains(p.getModello()))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Answers true as soon as any APOLLO entry answers havePayMe(). Each APOLLO entry is cast to
     * ApolloCf, so that model must only ever be paired with that class or the cast throws
     * ClassCastException.
     */
    public boolean havePayMe() {
        for (AbstractPosCF abstractPosCF : getPosCfBy(ModelloPos.APOLLO))
            if (((ApolloCf) abstractPosCF).havePayMe())
                return true;
        return false;
    }

    /**
     * Looks at both Ingenico Telium and Verifone VX entries, casting each to ArgenteaCF, and
     * answers true on the first one whose getSatisPay() is non-null; with neither model configured
     * the loop is empty and the result is false.
     */
    public boolean haveSatisPayArgentea() {
        for (AbstractPosCF abstractPosCF : getPosCfBy(ModelloPos.INGENICO_TELIUM, ModelloPos.VERIFONE_VX))
            if (((ArgenteaCF) abstractPosCF).getSatisPay() != null)
                return true;
        return false;
    }

    /**
     * Returns the stored list itself; unlike getPosPayments no copy is made, so a caller that
     * edits the result edits this till's configuration.
     */
    public ArrayList<AbstractPosCF> getGenericPosList() {
        return posList;
    }

    /**
     * Counts the drawer POS as well as the generic ones, so a banking Pagamico drawer alone makes
     * this true even with an empty posList.
     */
    public boolean havePos() {
        return !getPosPayments().isEmpty();
    }

    public boolean isShowTastoDivisioneConto() {
        return showTastoDivisioneConto;
    }

    /**
     * Returns the possibly overridden value, which may differ from
     * getReportValoriNutrizionaliCassa once the setter has been used.
     */
    public int getTempReportValoriNutrizionaliCassa() {
        return tempReportValoriNutrizionaliCassa;
    }

    /**
     * Changes only the temporary copy; the configured value stays readable through
     * getReportValoriNutrizionaliCassa.
     */
    public void setTempReportValoriNutrizionaliCassa(int tempReportValoriNutrizionaliCassa) {
        this.tempReportValoriNutrizionaliCassa = tempReportValoriNutrizionaliCassa;
    }

    public int getReportValoriNutrizionaliCassa() {
        return reportValoriNutrizionaliCassa;
    }

    public boolean isReportValoriNutrizionaliChannels() {
        return reportValoriNutrizionaliChannels;
    }

    public String getSerieNotaCredito() {
        return serieNotaCredito;
    }

    public int getPresaComandaListinoSala() {
        return presaComandaListinoSala;
    }

    public boolean isEliminaCode() {
        return eliminaCode;
    }

    public boolean isRilevazionePresenze() {
        return rilevazionePresenze;
    }

    public ScontrinoDigitaleSelfOrderConfig getScontrinoDigitaleSelfOrderConfig() {
        return scontrinoDigitaleSelfOrderConfig;
    }

    public boolean isScontrinoDigitale() {
        return scontrinoDigitale;
    }

    public JSONArray getCanaliEstore() {
        return canaliEstore;
    }

    /**
     * Scans every element of canaliEstore and does not stop at the first match. Any exception ends
     * the scan and returns whatever was found so far, including NullPointerException when the
     * array is null and JSONException from getInt on a non-numeric element. With [3, "x", 5],
     * canale 3 gives true but canale 5 gives false.
     */
    public boolean hasCanale(int canale) {

        boolean ret = false;
        try {
            for (int i = 0; i < canaliEstore.length(); i++) {
                if (canaliEstore.getInt(i) == canale)
                    ret = true;
            }

        } catch (Exception e) {
            // Logging is the only handling: the caller still gets a plain boolean and cannot tell
            // a failed scan from a channel that is absent.
            DebugLogger.getInstance().writeException(e);
        }

        return ret;
    }

    public boolean isServizioPuntiPreparazione() {
        return servizioPuntiPreparazione;
    }

    public boolean isTrasformaEliminaRigoCommento() {
        return trasformaEliminaRigoCommento;
    }

    public ArgenteaAmoneyBPE getArgenteaAmoneyBPE() {
        return argenteaAmoneyBPE;
    }

    public boolean isLotteriaScontrini() {
        return lotteriaScontrini;
    }

    public boolean isXml70() {
        return xml70;
    }

    public int getTipoArrotondamento() {
        return tipoArrotondamento;
    }

    public boolean getVenditaServiziImportiZero() {
        return venditaServiziImportiZero;
    }

    public boolean getRaggruppaVenditaVoceGenerica() {
        return raggruppaVenditaVoceGenerica;
    }

    public int getSleepNewOrdersEstore() {
        return sleepNewOrdersEstore;
    }

    public int getSleepSpoolerEstore() {
        return sleepSpoolerEstore;
    }

    public int getCopieEstore() {
        return copieEstore;
    }

    public int getStampaOrdiniEstore() {
        return stampaOrdiniEstore;
    }

    public int getIdModelloEstore() {
        return idModelloEstore;
    }

    public String getIpModelloEstore() {
        return ipModelloEstore;
    }

    public DisplayCf getPresentationDisplay() {
        return presentationDisplay;
    }

    public boolean getStampaAssociaCliente() {
        return stampaAssociaCliente;
    }

    public boolean getTrasmissioneChiusureFiscaliCloud() {
        return trasmissioneChiusureFiscaliCloud;
    }

    public boolean getContoRomana() {
        return contoRomana;
    }

    /**
     * Returns the flag stored from tipoAvvioRistorazione under a different name.
     */
    public boolean avvioRistorazioneSala() {
        return tipoAvvioRistorazione;
    }

    public boolean getFatturaProforma() {
        return fatturaProforma;
    }

    public JSONArray getCategorieIvaAsporto() {
        return categorieIvaAsporto;
    }

    public boolean getNotifichePrecontoOrder() {
        return notifichePrecontoOrder;
    }

    public int getAutoCloseNotifichePrecontoOrder() {
        return autoCloseNotifichePrecontoOrder;
    }

    public boolean getStampaBarcodeDocumentoCommerciale() {
        return stampaBarcodeDocumentoCommerciale;
    }

    /**
     * Combines the till flag with the shop's room-sharing state. The result is true when
     * gestioneAsporto is set and either the shop does not share rooms or room sharing is active
     * for the given context; with the flag on, isCondividiSale true and isActiveCondividiSale
     * false, the result is false. Thanks to short-circuiting, puntoVendita is touched only when
     * the flag is set, and the context is used only when isCondividiSale() is true.
     */
    public boolean getGestioneAsporto(PuntoVendita puntoVendita, Context context) {
        return gestioneAsporto && (!puntoVendita.isCondividiSale() || puntoVendita.isActiveCondividiSale(context));
    }

    /**
     * Returns the raw flag without the room-sharing check done by the two-argument overload.
     */
    public boolean getGestioneAsporto() {
        return gestioneAsporto;
    }

    public int getIdListinoAsporto() {
        return idListinoAsporto;
    }

    public int getIdIvaAsporto() {
        return idIvaAsporto;
    }

    public boolean getStampaReportAliquoteIvaRF() {
        return stampaReportAliquoteIvaRF;
    }

    public boolean getStampaReportCassiereRF() {
        return stampaReportCassiereRF;
    }

    public boolean getStampaReportCategorieMerceologicheRF() {
        return stampaReportCategorieMerceologicheRF;
    }

    public boolean getStampaReportCorrispettiviRF() {
        return stampaReportCorrispettiviRF;
    }

    public boolean getNumerazioneFatturaDaStp() {
        return numerazioneFatturaDaStp;
    }

    public boolean getAlertTrasmissioniTelematiche() {
        return alertTrasmissioniTelematiche;
    }

    public String getSerieFatturaDiretta() {
        return serieFatturaDiretta;
    }

    public boolean getLocalBackup() {
        return localBackup;
    }

    public boolean getCopiaScontrinoPreconto() {
        return copiaScontrinoPreconto;
    }

    public boolean getStampaSituazionePunti() {
        return stampaSituazionePunti;
    }

    public int getReportEcrTermica() {
        return reportEcrTermica;
    }

    public boolean getBloccaScontrino() {
        return bloccaScontrino;
    }

    public boolean getVisualizzaPreferiti() {
        return visualizzaPreferiti;
    }

    public boolean getAggiornaStatoTavoloChiusuraConto() {
        return aggiornaStatoTavoloChiusuraConto;
    }

    /**
     * Private, like the other scale getters, because the scale fields are read only inside
     * getModelloBilancia.
     */
    private int getWaitingTimeBilancia() {
        return waitingTimeBilancia;
    }

    public int getBarcodeCodiciBilancia() {
        return barcodeCodiciBilancia;
    }

    private boolean getDisplayBilancia() {
        return displayBilancia;
    }

    public int getPortaGestioneOperatori() {
        return portaGestioneOperatori;
    }

    public int getIdModelloGestioneScarto() {
        return idModelloGestioneScarto;
    }

    public String getIpAddressGestioneScarto() {
        return ipAddressGestioneScarto;
    }

    public int getFunzionePreconto() {
        return funzionePreconto;
    }

    private String getIpBilancia() {
        return ipBilancia;
    }

    public boolean getStampaNumeroTicket() {
        return stampaNumeroTicket;
    }

    public boolean getServerAndroid() {
        return serverAndroid;
    }

    public int getIdIvaCoperto() {
        return idIvaCoperto;
    }

    public int getIdIvaServizio() {
        return idIvaServizio;
    }

    private int getPortaBilancia() {
        return portaBilancia;
    }

    public AbstractDrawerConfiguration getDrawerConfiguration() {
        return drawerConfiguration;
    }

    public double getServizio() {
        return servizio;
    }

    public int getTastiCategorie() {
        return tastiCategorie;
    }

    public int getIdModelloFattura() {
        return idModelloFattura;
    }

    public String getIpAddressFattura() {
        return ipAddressFattura;
    }

    public int getIdModelloTallon() {
        return idModelloTallon;
    }

    public String getIpAddressTallon() {
        return ipAddressTallon;
    }

    public int getIdModelloPreconto() {
        return idModelloPreconto;
    }

    public String getIpAddressPreconto() {
        return ipAddressPreconto;
    }

    public int getIdCategoriaDefault() {
        return idCategoriaDefault;
    }

    public int getGestioneDisplay() {
        return gestioneDisplay;
    }

    private int getCodiciBilancia() {
        return codiciBilancia;
    }

    public int getIdListinoVendita() {
        return idListinoVendita;
    }

    public String getSerieFatturaScontrino() {
        return serieFatturaScontrino;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public boolean getGiornalieroReparti() {
        return giornalieroReparti;
    }

    public boolean getGiornalieroIva() {
        return giornalieroIva;
    }

    public boolean getGiornalieroFinanziari() {
        return giornalieroFinanziari;
    }

    public int getIdModelloEcr() {
        return idModelloEcr;
    }

    /**
     * Creates a new ModelPrinter on every call, pairing the model found by
     * ModelloEcr.getModelloByID for idModelloEcr with the main ipAddress. The other printer
     * getters below follow the same pattern with their own id and address pair.
     */
    public ModelPrinter getModelloEcr() {
        return new ModelPrinter(ModelloEcr.getModelloByID(getIdModelloEcr()), getIpAddress());
    }

    public ModelPrinter getModelloFattura() {
        return new ModelPrinter(ModelloFattura.getModelloByID(getIdModelloFattura()), getIpAddressFattura());
    }

    public ModelPrinter getModelloPreconto() {
        return new ModelPrinter(ModelloPreconto.getModelloByID(getIdModelloPreconto()), getIpAddressPreconto());
    }

    /**
     * Pairs idModelloGestioneScarto with ipAddressGestioneScarto.
     */
    public ModelPrinter getModelloScarto() {
        return new ModelPrinter(ModelloScarto.getModelloByID(getIdModelloGestioneScarto()), getIpAddressGestioneScarto());
    }

    /**
     * Uses idModelloEstore with ipModelloEstore; the method is spelled geModelloEstore, and
     * callers must use that spelling.
     */
    public ModelPrinter geModelloEstore() {
        return new ModelPrinter(ModelloEstore.getModelloByID(getIdModelloEstore()), getIpModelloEstore());
    }

    /**
     * Gathers the six private scale fields into a new ModelBilancia on each call, in the order
     * codici, IP, port, waiting time, display, acquisition type. The acquisition type is the value
     * taken from tipoTerminale. Swapping two int arguments here would compile and silently mix the
     * settings.
     */
    public ModelBilancia getModelloBilancia() {
        return new ModelBilancia(this.getCodiciBilancia(), this.getIpBilancia(), this.getPortaBilancia(), this.getWaitingTimeBilancia(), this.getDisplayBilancia(), this.getTipoAcquisizionePeso());
    }

    public int getId() {
        return id;
    }

    public int getIdNegozio() {
        return idNegozio;
    }

    public String getDescrizione() {
        return descrizione;
    }

    private int getTipoAcquisizionePeso() {
        return tipoAcquisizionePeso;
    }

    /**
     * Trims on every read, not at construction, so the stored string keeps its spaces. It must be
     * non-null or trim throws NullPointerException; the short constructor gives "", which comes
     * back as "".
     */
    public String getIpPuntoCassa() {
        return ipPuntoCassa.trim();
    }

    public int getPortaCondivisioneConti() {
        return portaCondivisioneConti;
    }

    public boolean getShowTastoContanti() {
        return showTastoContanti;
    }

    public boolean getShowTastoSubtotale() {
        return showTastoSubtotale;
    }

    public boolean getShowTastoCarte() {
        return showTastoCarte;
    }

    public int getOpStampaComanda() {
        return opStampaComanda;
    }

    public int getOpSpostaTavolo() {
        return opSpostaTavolo;
    }

    public int getTallonBarcodeTermica() {
        return tallonBarcodeTermica;
    }

    public String getTallonBarcodeTermicaGenerica() {
        return tallonBarcodeTermicaGenerica;
    }

    /**
     * Answers the riferimentoComanda flag under a different name.
     */
    public boolean getInfoComandaAggiuntiva() {
        return riferimentoComanda;
    }

    public int getPrintComandaDelivery() {
        return printComandaDelivery;
    }

    public boolean isAvanzaTurnoComanda() {
        return avanzaTurnoComanda;
    }

    public String getDescrizioneTurnoImmediato() {
        return descrizioneTurnoImmediato;
    }

    public boolean isRaggruppaMovimenti() {
        return raggruppaMovimenti;
    }

    public String getTestoEliminaCode() {
        return testoEliminaCode;
    }

    public String getHeaderEliminaCode() {
        return headerEliminaCode;
    }

    public boolean getMetodoStampaComanda() {
        return metodoStampaComanda;
    }

    public boolean getGestioneDisplayEsterno() {
        return gestioneDisplayEsterno;
    }

    public boolean getStampaReportCamerieriRF() {
        return stampaReportCamerieriRF;
    }

    public boolean getStampaReportProdottiRF() {
        return stampaReportProdottiRF;
    }

    public int getTimeOutPrintComandaAsporto() {
        return timeOutPrintComandaAsporto;
    }

    public boolean getVariantiMagazzino() {
        return variantiMagazzino;
    }

    public boolean getServerRing() {
        return serverRing;
    }

    /**
     * The raw ordinal as configured, for callers that need the number rather than the enum.
     */
    public int getTipoMaxAsportoOrdinabileInt() {
        return tipoMaxAsportoOrdinabile;
    }

    /**
     * Maps the stored int to the enum constant at that ordinal, so 0 gives the first declared
     * constant. Nothing checks the range at construction, so a negative value or one not below the
     * number of constants throws ArrayIndexOutOfBoundsException on each call.
     */
    public AsportoOrdinabileType getTipoMaxAsportoOrdinabile() {
        return AsportoOrdinabileType.values()[tipoMaxAsportoOrdinabile];
    }

    public boolean isNodeRecovery() {
        return nodeRecovery;
    }

    public int getTypeSatispayFatturaInt() {
        return typeSatispayFattura;
    }

    /**
     * Uses the same ordinal mapping as getTipoMaxAsportoOrdinabile, with the same out-of-range
     * exception; reordering the constants of SatisPayType would change which one each stored
     * number selects.
     */
    public SatisPayType getTypeSatispayFattura() {
        return SatisPayType.values()[typeSatispayFattura];
    }

    public boolean isServiceContaPersone() {
        return serviceContaPersone;
    }

    public boolean isPrintPrecontoZero() {
        return printPrecontoZero;
    }

    public boolean isPrintFiscalZero() {
        return printFiscalZero;
    }

    /**
     * Returns the enum produced at construction by RichiestaOpType.fromValue; the raw int is no
     * longer available.
     */
    public RichiestaOpType openDrawerFiscalPrecont() {
        return openDrawerFiscalPreconto;
    }

    /**
     * Stored as passed; the short constructor sets it to "".
     */
    public String getSerieScontrino() {
        return serieScontrino;
    }
}
