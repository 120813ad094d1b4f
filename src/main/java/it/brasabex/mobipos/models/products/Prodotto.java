/*
 * Describes a sellable product in full: texts for display, receipt and order ticket, VAT and
 * grouping ids, categories, stock figures, scale barcode type, sale limits and flags. Every public
 * constructor funnels into the private one, which turns each int flag into a boolean and hands
 * code, original description, unit, sale type, quantity and price to ProdottoBase with no
 * PriceListino. Two constructors build a product from an existing one, keeping its classification
 * while replacing or blanking identity, texts and price. The menu is attached afterwards through
 * setMenu, and getSezioneMenuEsplosione depends on it.
 */
package it.brasabex.mobipos.models.products;

import it.brasabex.mobipos.models.products.menu.MenuAbstract;

public class Prodotto extends ProdottoBase {
    /**
     * The values overlap: ESCLUDI_PRECONTO and WEIGHT_BARCODE are both 1, so a constant only has
     * meaning beside the field it is compared with.
     */
    public static final int ESCLUDI_FISCALE = 0,
            ESCLUDI_PRECONTO = 1,
            WEIGHT_BARCODE = 1,
            PRICE_BARCODE = 2;

    /**
     * descrizione is what getDescrizione returns here, while descrizioneOriginale lives in
     * ProdottoBase; the two can differ, as in Prodotto(String, String), where the original is "".
     */
    private final String descrizione,
            descrizioneScontrino,
            descrizioneComanda,
            note,
            imageButton,
            plu,
            descrizioneScontrinoAggiuntiva;

    private final int idIva,
            idRaggruppamentoPulsante,
            idRagP1,
            idRagP2,
            idRagP3,
            idRagP4,
            idRagP5,
            tipoCodiciBilancia,
            idCategoriaMerceologica,
            idSottoCategoriaMerceologica,
            idlistino,
            qtaMinVendita,
            qtaMulty;

    private final double scortaMin,
            scortaMax,
            esistenza,
            pezziXconf,
            peso,
            importoMinVendita,
            tara;

    /**
     * Built from int arguments: only the value 1 gives true, so 0, 2 or -1 all read as false.
     */
    private final boolean escludiFiscale,
            abilitato,
            showAsButton,
            showAsButtonOrder,
            escludiPreconto,
            isMenu,
            turnoImmediato,
            prodottoCivetta,
            magazzino,
            distinta;

    /**
     * No constructor sets this, so it stays null until setMenu is called.
     */
    private MenuAbstract menuAbstract;

    /**
     * Null unless passed to the public constructor that takes a PulsanteProdotto; every other
     * public constructor supplies null.
     */
    private final PulsanteProdotto pulsanteProdotto;

    /**
     * Kept apart from idIva; the derived-product constructor fills both from the same idIva
     * argument, while the copy constructor carries both over from the source.
     */
    private final int idIvaOriginale;

    /**
     * Passes a null PriceListino to the base, so getPriceByQta returns the flat price until
     * setPriceDetails is called. Each int flag becomes true only when it equals 1.
     */
    private Prodotto(long id, String codice, String descrizione, String descrizioneOriginale, String descrizioneScontrino, int idIva, int idIvaOriginale, int idRaggruppamentoPulsante, int idUm, int escludiFiscale, int abilitato, double scortaMin, double scortaMax, double esistenza, double pezziXconf, double peso, String note, int showAsButton, double qty, int raggruppamentoProdottiP1, int raggruppamentoProdottiP2, int raggruppamentoProdottiP3, int raggruppamentoProdottiP4, int raggruppamentoProdottiP5, String imageButton, int tipoDiVendita, PulsanteProdotto pulsanteProdotto, int showAsButtonOrder, int escludiPreconto, int tipoCodiciBilancia, int idCategoriaMerceologica, int idSottoCategoriaMerceologica, int isMenu, int idlistino, double price, String plu, int turnoImmediato, int prodottoCivetta, int magazzino, int distinta, String descrizioneScontrinoAggiuntiva, int qtaMinVendita, double importoMinVendita, int qtaMulty, String descrizioneComanda, double tara) {
        super(id, codice, descrizioneOriginale, idUm, tipoDiVendita, qty, price, null);
        this.id = id;
        this.descrizione = descrizione;
        this.descrizioneScontrino = descrizioneScontrino;
        this.idIva = idIva;
        this.idIvaOriginale = idIvaOriginale;
        this.idRaggruppamentoPulsante = idRaggruppamentoPulsante;
        this.escludiFiscale = escludiFiscale == 1;
        this.abilitato = abilitato == 1;
        this.scortaMin = scortaMin;
        this.scortaMax = scortaMax;
        this.esistenza = esistenza;
        this.pezziXconf = pezziXconf;
        this.peso = peso;
        this.note = note;
        this.showAsButton = showAsButton == 1;
        this.idRagP1 = raggruppamentoProdottiP1;
        this.idRagP2 = raggruppamentoProdottiP2;
        this.idRagP3 = raggruppamentoProdottiP3;
        this.idRagP4 = raggruppamentoProdottiP4;
        this.idRagP5 = raggruppamentoProdottiP5;
        this.imageButton = imageButton;
        this.pulsanteProdotto = pulsanteProdotto;
        this.showAsButtonOrder = showAsButtonOrder == 1;
        this.escludiPreconto = escludiPreconto == 1;
        this.tipoCodiciBilancia = tipoCodiciBilancia;
        this.idCategoriaMerceologica = idCategoriaMerceologica;
        this.idSottoCategoriaMerceologica = idSottoCategoriaMerceologica;
        this.isMenu = isMenu == 1;
        this.idlistino = idlistino;
        this.price = price;
        this.plu = plu;
        this.turnoImmediato = turnoImmediato == 1;
        this.prodottoCivetta = prodottoCivetta == 1;
        this.magazzino = magazzino == 1;
        this.distinta = distinta == 1;
        this.descrizioneScontrinoAggiuntiva = descrizioneScontrinoAggiuntiva;
        this.qtaMinVendita = qtaMinVendita;
        this.importoMinVendita = importoMinVendita;
        this.qtaMulty = qtaMulty;
        this.descrizioneComanda = descrizioneComanda;
        this.tara = tara;
    }

    /**
     * For callers with a PulsanteProdotto but no quantity: qty is fixed at 1.
     */
    public Prodotto(long id, String codice, String descrizione, String descrizioneOriginale, String descrizioneScontrino, int idIva, int idIvaOriginale, int idRaggruppamentoPulsante, int idUm, int escludiFiscale, int abilitato, double scortaMin, double scortaMax, double esistenza, double pezziXconf, double peso, String note, int showAsButton, int raggruppamentoProdottiP1, int raggruppamentoProdottiP2, int raggruppamentoProdottiP3, int raggruppamentoProdottiP4, int raggruppamentoProdottiP5, String imageButton, int tipoDiVendita, PulsanteProdotto pulsanteProdotto, int showAsButtonOrder, int escludiPreconto, int tipoCodiciBilancia, int idCategoriaMerceologica, int idSottoCategoriaMerceologica, int isMenu, int idlistino, double price, String plu, int turnoImmediato, int prodottoCivetta, int magazzino, int distinta, String descrizioneScontrinoAggiuntiva, int qtaMinVendita, double importoMinVendita, int qtaMulty, String descrizioneComanda, double tara) {
        this(id, codice, descrizione, descrizioneOriginale, descrizioneScontrino, idIva, idIvaOriginale, idRaggruppamentoPulsante, idUm, escludiFiscale, abilitato, scortaMin, scortaMax, esistenza, pezziXconf, peso, note, showAsButton, 1, raggruppamentoProdottiP1, raggruppamentoProdottiP2, raggruppamentoProdottiP3, raggruppamentoProdottiP4, raggruppamentoProdottiP5, imageButton, tipoDiVendita, pulsanteProdotto, showAsButtonOrder, escludiPreconto, tipoCodiciBilancia, idCategoriaMerceologica, idSottoCategoriaMerceologica, isMenu, idlistino, price, plu, turnoImmediato, prodottoCivetta, magazzino, distinta, descrizioneScontrinoAggiuntiva, qtaMinVendita, importoMinVendita, qtaMulty, descrizioneComanda, tara);
    }

    /**
     * For callers with a quantity but no PulsanteProdotto, which is passed on as null.
     */
    public Prodotto(long id, String codice, String descrizione, String descrizioneOriginale, String descrizioneScontrino, int idIva, int idIvaOriginale, int idRaggruppamentoPulsante, int idUm, int escludiFiscale, int abilitato, double scortaMin, double scortaMax, double esistenza, double pezziXconf, double peso, String note, int showAsButton, double qty, int raggruppamentoProdottiDad, int raggruppamentoProdottiMadre, int raggruppamentoProdottiInfanzia, int raggruppamentoProdottiPappa, int raggruppamentoProdottiNanna, String imageButton, int tipoDiVendita, int showAsButtonOrder, int escludiPreconto, int tipoCodiciBilancia, int idCategoriaMerceologica, int idSottoCategoriaMerceologica, int isMenu, int idlistino, double price, String plu, int turnoImmediato, int prodottoCivetta, int magazzino, int distinta, String descrizioneScontrinoAggiuntiva, int qtaMinVendita, double importoMinVendita, int qtaMulty, String descrizioneComanda, double tara) {
        this(id, codice, descrizione, descrizioneOriginale, descrizioneScontrino, idIva, idIvaOriginale, idRaggruppamentoPulsante, idUm, escludiFiscale, abilitato, scortaMin, scortaMax, esistenza, pezziXconf, peso, note, showAsButton, qty, raggruppamentoProdottiDad, raggruppamentoProdottiMadre, raggruppamentoProdottiInfanzia, raggruppamentoProdottiPappa, raggruppamentoProdottiNanna, imageButton, tipoDiVendita, null, showAsButtonOrder, escludiPreconto, tipoCodiciBilancia, idCategoriaMerceologica, idSottoCategoriaMerceologica, isMenu, idlistino, price, plu, turnoImmediato, prodottoCivetta, magazzino, distinta, descrizioneScontrinoAggiuntiva, qtaMinVendita, importoMinVendita, qtaMulty, descrizioneComanda, tara);
    }

    /**
     * Derives a product from an existing one: the new description fills descrizione, the original,
     * receipt and order-ticket texts, and idIva fills both VAT ids. It keeps the source id, stock
     * figures, note, groups, image, scale type, PLU and sale limits, sets qty to 1 and price to 0,
     * and leaves PulsanteProdotto null through the constructor it calls.
     */
    public Prodotto(Prodotto prodotto, String codiceNuovoProdotto, String descrizioneNuovoProdotto, int idIva, int idRaggruppamentoPulsante, int idUm, int escludiFiscale, int tipoDiVendita, int escludiPreconto, int idCategoriaMerceologica, int idSottoCategoriaMerceologica, int idlistino, int magazzino, int distinta, String descrizioneScontrinoAggiuntiva, int showAsButton) {
        this(prodotto.getId(), codiceNuovoProdotto, descrizioneNuovoProdotto, descrizioneNuovoProdotto, descrizioneNuovoProdotto, idIva, idIva, idRaggruppamentoPulsante, idUm, escludiFiscale, prodotto.getAbilitato() ? 1 : 0, prodotto.getScortaMin(), prodotto.getScortaMax(), prodotto.getEsistenza(), prodotto.getPezziXconf(), prodotto.getPeso(), prodotto.getNote(), showAsButton, 1, prodotto.getIdRagP1(), prodotto.getIdRagP2(), prodotto.getIdRagP3(), prodotto.getIdRagP4(), prodotto.getIdRagP5(), prodotto.getImageButton(), tipoDiVendita, prodotto.getShowAsButtonOrder() ? 1 : 0, escludiPreconto, prodotto.getTipoCodiciBilancia(), idCategoriaMerceologica, idSottoCategoriaMerceologica, prodotto.isMenu() ? 1 : 0, idlistino, 0, prodotto.getPlu(), prodotto.isTurnoImmediato() ? 1 : 0, prodotto.isProdottoCivetta() ? 1 : 0, magazzino, distinta, descrizioneScontrinoAggiuntiva, prodotto.getQtaMinVendita(), prodotto.getImportoMinVendita(), prodotto.getQtaMulty(), descrizioneNuovoProdotto, prodotto.getTara());
    }

    /**
     * Copies only classification: VAT ids, groups, unit, sale type, categories, flags, sale limits
     * and the order-ticket text. Id, stock, price, listino, scale type and tara become 0, the
     * other texts become empty, qty 0 reads back as 1 through getQty, and menu and
     * PulsanteProdotto are not carried over.
     */
    public Prodotto(Prodotto prodotto) {
        this(0, "", "", "", "", prodotto.getIdIva(), prodotto.getIdIvaOriginale(), prodotto.getIdRaggruppamentoPulsante(), prodotto.getIdUm(), prodotto.getEscludiFiscale() ? 1 : 0, prodotto.getAbilitato() ? 1 : 0, 0, 0, 0, 0, 0, "", prodotto.getShowAsButton() ? 1 : 0, 0, prodotto.getIdRagP1(), prodotto.getIdRagP2(), prodotto.getIdRagP3(), prodotto.getIdRagP4(), prodotto.getIdRagP5(), "", prodotto.getTipoDiVenditaInt(), null, prodotto.getShowAsButtonOrder() ? 1 : 0, prodotto.getEscludiPreconto() ? 1 : 0, 0, prodotto.getIdCategoriaMerceologica(), prodotto.getIdSottoCategoriaMerceologica(), prodotto.isMenu ? 1 : 0, 0, 0, "", prodotto.isTurnoImmediato() ? 1 : 0, prodotto.isProdottoCivetta() ? 1 : 0, prodotto.getMagazzino() ? 1 : 0, prodotto.getDistinta() ? 1 : 0, "", prodotto.getQtaMinVendita(), prodotto.getImportoMinVendita(), prodotto.getQtaMulty(), prodotto.getDescrizioneComanda(), 0);
    }

    /**
     * Minimal product with only code and description; every other number is 0, texts are empty and
     * flags false. Since descrizioneOriginale is "", getDescrizioneOriginale and getDescrizione
     * return different values.
     */
    public Prodotto(String codice, String descrizione) {
        this(0, codice, descrizione, "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", 0, 0, 0, 0, 0, 0, 0, "", 0, null, 0, 0, 0, 0, 0, 0, 0, 0, "", 0, 0, 0, 0, "", 0, 0, 0, "", 0);
    }

    public String getDescrizioneComanda() {
        return descrizioneComanda;
    }

    public int getIdlistino() {
        return idlistino;
    }

    public boolean isMenu() {
        return isMenu;
    }

    public MenuAbstract getMenu() {
        return menuAbstract;
    }

    /**
     * Needs a menu set through setMenu first, or getMenu() is null and the call throws
     * NullPointerException. For any tipoMenu other than 0 the caller's default section is returned
     * unchanged.
     */
    public long getSezioneMenuEsplosione(long idSezioneDefault) {
        if (getMenu().getTipoMenu() == 0) {
            return -1;//nessun'altra sezione se presente
        }
        return idSezioneDefault;
    }

    public void setMenu(MenuAbstract menu) {
        this.menuAbstract = menu;
    }

    public int getIdCategoriaMerceologica() {
        return idCategoriaMerceologica;
    }

    public int getIdSottoCategoriaMerceologica() {
        return idSottoCategoriaMerceologica;
    }

    public int getTipoCodiciBilancia() {
        return tipoCodiciBilancia;
    }

    /**
     * True for tipoCodiciBilancia 1 (WEIGHT_BARCODE) and also for 0, the value of ESCLUDI_FISCALE;
     * 2 (PRICE_BARCODE) or any other value gives false.
     */
    public boolean getCodiceBilanciaApeso() {
        return getTipoCodiciBilancia() == Prodotto.WEIGHT_BARCODE ||
                getTipoCodiciBilancia() == Prodotto.ESCLUDI_FISCALE;
    }

    public boolean getEscludiPreconto() {
        return escludiPreconto;
    }

    public boolean getShowAsButtonOrder() {
        return showAsButtonOrder;
    }

    public PulsanteProdotto getPulsanteProdotto() {
        return pulsanteProdotto;
    }

    public String getImageButton() {
        return imageButton;
    }

    public int getIdRagP1() {
        return idRagP1;
    }

    public int getIdRagP2() {
        return idRagP2;
    }

    public int getIdRagP3() {
        return idRagP3;
    }

    public int getIdRagP4() {
        return idRagP4;
    }

    public int getIdRagP5() {
        return idRagP5;
    }

    public boolean getShowAsButton() {
        return showAsButton;
    }

    /**
     * Overrides the base, which returns descrizioneOriginale, so callers get the product
     * description, which may differ from the original one.
     */
    @Override
    public String getDescrizione() {
        return descrizione;
    }

    public String getDescrizioneScontrino() {
        return descrizioneScontrino;
    }

    public int getIdIva() {
        return idIva;
    }

    public int getIdRaggruppamentoPulsante() {
        return idRaggruppamentoPulsante;
    }

    public boolean getEscludiFiscale() {
        return escludiFiscale;
    }

    public boolean getAbilitato() {
        return abilitato;
    }

    public double getScortaMin() {
        return scortaMin;
    }

    public double getScortaMax() {
        return scortaMax;
    }

    public double getEsistenza() {
        return esistenza;
    }

    public double getPezziXconf() {
        return pezziXconf;
    }

    public double getPeso() {
        return peso;
    }

    public String getNote() {
        return note;
    }

    public String getPlu() {
        return plu;
    }

    public boolean isTurnoImmediato() {
        return turnoImmediato;
    }

    public boolean isProdottoCivetta() {
        return prodottoCivetta;
    }

    public int getIdIvaOriginale() {
        return idIvaOriginale;
    }

    public boolean getDistinta() {
        return distinta;
    }

    public boolean getMagazzino() {
        return magazzino;
    }

    public String getDescrizioneScontrinoAggiuntiva() {
        return descrizioneScontrinoAggiuntiva;
    }

    public int getQtaMinVendita() {
        return qtaMinVendita;
    }

    public double getImportoMinVendita() {
        return importoMinVendita;
    }

    /**
     * Clamped to at least 1, so a stored 0 or negative multiple reads as 1 while 3 stays 3.
     */
    public int getQtaMulty() {
        return Math.max(1, qtaMulty);
    }

    public double getTara() {
        return tara;
    }

    /**
     * Raw stored multiple, which may be 0 or negative; both copy-style constructors read
     * getQtaMulty instead, so a copied product stores at least 1.
     */
    public int getFixedQtaMulty() {
        return qtaMulty;
    }
}
