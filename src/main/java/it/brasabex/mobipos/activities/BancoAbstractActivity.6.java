package it.brasabex.mobipos.activities;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Country;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.cards.fidelity.FidelitySaleObject;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.filters.FiltroCountry;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.workers.cards.fidelities.CheckFidelityScoresWorker;

public abstract class BancoAbstractActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, IBanco, View.OnClickListener {

    protected Menu optionMenu;
    protected NavigationView navigationView;
    protected QuickAction funzioniQuickAction;
    protected ModelPrinter modelloEcr;
    protected Button scontrinoContanti, scontrinoContanti2, subtotal, subtotal2, scontrinoCarte, scontrinoCarte2;

    protected FidelitySaleObject currentFidelitySaleObject;

    /* -------------------------------------------------------------------------------
     * ABILITAZIONE CASSIERE
     * -------------------------------------------------------------------------------*/
    protected void reloadCassiereFunction() {
        // Every visibility rule below reads cashier permissions, so without a cashier nothing is
        // changed and the current state of buttons and menus is left as is.
        if (cassiere == null)
            return;
        scontrinoContanti.setVisibility(pc.getShowTastoContanti() && cassiere.getContanti() ? View.VISIBLE : View.GONE);
        scontrinoContanti2.setVisibility(pc.getShowTastoContanti() && cassiere.getContanti() ? View.VISIBLE : View.GONE);
        scontrinoCarte.setVisibility(pc.getShowTastoCarte() && cassiere.getCarte() ? View.VISIBLE : View.GONE);
        scontrinoCarte2.setVisibility(pc.getShowTastoCarte() && cassiere.getCarte() ? View.VISIBLE : View.GONE);
        // The subtotal buttons are only ever hidden here, never shown again, so once hidden they
        // stay hidden until the activity is rebuilt, even if a later cashier has payment rights.
        if (!pc.getShowTastoSubtotale() || (!cassiere.getContanti() && !cassiere.getAltro() && !cassiere.getFormePagamentoPersonalizzate() && !cassiere.getAssegni() && !cassiere.getCarte() && !cassiere.getCredito())) {
            subtotal.setVisibility(View.GONE);
            subtotal2.setVisibility(View.GONE);
        }
        // This refreshes the printer model on every reload, so the drawer and fiscal checks below
        // always read the current configuration.
        modelloEcr = pc.getModelloEcr();
        if (optionMenu != null) {
            // The drawer item needs the opening right plus either a configured non-thermal printer
            // model (anything other than TERMICA80 or TERMICA57) or a drawer configuration that
            // binds the open-drawer function; && binds tighter than ||, which gives this grouping.
            optionMenu.findItem(R.id.action_apri_cassetto).setVisible(cassiere.getAperturaCassetto()
                    && (modelloEcr.isConfigured() && modelloEcr.getModello().getId() != ModelloEcr.TERMICA80.getId()
                    && modelloEcr.getModello().getId() != ModelloEcr.TERMICA57.getId() || (pc.getDrawerConfiguration() != null && pc.getDrawerConfiguration().isAbbinaFunzioneApriCassetto())));
            optionMenu.findItem(R.id.action_fidelity).setVisible(true);
            // Any one of three conditions hides the fidelity item again: the cashier has no
            // fidelity management, the fidelity module is off, or the current price list has no
            // card profiles.
            if (!cassiere.getGestioneFidelity() || !ao.isModuloFidelity() || dbHandler.getFidelityCardProfili(getListino()).isEmpty()) {
                optionMenu.findItem(R.id.action_fidelity).setVisible(false);
            }
            // The fiscal item starts hidden and is shown only when a printer model is configured.
            optionMenu.findItem(R.id.action_funzioni_fiscale).setVisible(false);
            if (modelloEcr.isConfigured()) {
                if (modelloEcr.isTermic()) {
                    // On thermal printers, a country ID of 0 makes fiscal functions depend on
                    // electronic payments and a POS being present; any other country shows them
                    // only when its description is "malta", ignoring case.
                    if (getContryID() == 0)
                        optionMenu.findItem(R.id.action_funzioni_fiscale).setVisible(ao.isModuloPagamentiElettronici() && pc.havePos());
                    else {
                        Country c = dbHandler.getCountryBy(new FiltroCountry(getContryID(), ""));
                        optionMenu.findItem(R.id.action_funzioni_fiscale).setVisible(c.getDescription().equalsIgnoreCase("malta"));
                    }

                } else {
                    optionMenu.findItem(R.id.action_funzioni_fiscale).setVisible(true);
                }
            }
            // The functions item is shown only when the quick action holds at least one entry.
            optionMenu.findItem(R.id.action_funzioni).setVisible(!funzioniQuickAction.isEmpty());
        }
        updateCallIncoming();
        // In trial mode the navigation drawer items are left as they are.
        if (!ao.isTrial()) {
            navigationView.getMenu().findItem(R.id.menu_kiosk).setVisible(ao.isModuloKiosk() && (cassiere.isKioskRemoteCommands() || cassiere.isKioskProductsAvailability() || cassiere.isKioskOfflineMode()));
            navigationView.getMenu().findItem(R.id.menu_ristomenu).setVisible(ao.isModuloMobiMenu() && cassiere.isRistomenuGestione() && ao.isModuloRistorazione());
            navigationView.getMenu().findItem(R.id.nav_ristomenuproducts_availability).setVisible(ao.isModuloMobiMenu() && cassiere.isRistomenuProductsAvailability() && ao.isModuloRistorazione());
            navigationView.getMenu().findItem(R.id.nav_elenco_kiosk).setVisible(ao.isModuloKiosk() && (cassiere.isKioskOfflineMode() || cassiere.isKioskRemoteCommands()));
            navigationView.getMenu().findItem(R.id.nav_kioproducts_availability).setVisible(ao.isModuloKiosk() && cassiere.isKioskProductsAvailability());
            navigationView.getMenu().findItem(R.id.nav_ordini_estore).setVisible(cassiere.getGestioneOrdiniEstore() && pv.getEstore());
            navigationView.getMenu().findItem(R.id.nav_ordini_ristomenu).setVisible(cassiere.isRistomenuGestione() && ao.isModuloMobiMenu());
            navigationView.getMenu().findItem(R.id.nav_gestione_estore_channels).setVisible((cassiere.isDeliverectProductsAvailability() || cassiere.isDeliverectShopAvailability()) && pv.getEstore() && pv.isDeliverect());
            navigationView.getMenu().findItem(R.id.nav_gestione_estore).setVisible(cassiere.isEstoreProductsAvailability() && pv.getEstore());
            navigationView.getMenu().findItem(R.id.nav_gestione_scarto).setVisible(cassiere.getGestioneScarto() && cassiere.getConsultaScarto());
            navigationView.getMenu().findItem(R.id.nav_rapporto_finanziario).setVisible(cassiere.getConsultaRapportoFinanziario());
            if (pc.getFatturaProforma()) {
                navigationView.getMenu().findItem(R.id.nav_fatture).setTitle(R.string.listProforme);
                navigationView.getMenu().findItem(R.id.nav_fatture_riepilogative).setTitle(R.string.m4Proforma);
            }
            if (!cassiere.getStampaFattura()) {
                navigationView.getMenu().findItem(R.id.nav_fatture).setVisible(false);
                navigationView.getMenu().findItem(R.id.nav_fatture_riepilogative).setVisible(false);
            }
            boolean malta = false;
            // The country is looked up only when the table-clearing right is granted and a country
            // ID is set. Clearing tables stays hidden when that country is Malta.
            if (cassiere.getSvuotaTabelle() && getContryID() != 0) {
                Country c = dbHandler.getCountryBy(new FiltroCountry(getContryID(), ""));
                malta = c.getDescription().equalsIgnoreCase("malta");
            }
            navigationView.getMenu().findItem(R.id.nav_erease_table).setVisible(cassiere.getSvuotaTabelle() && !malta);

            navigationView.getMenu().findItem(R.id.menu_presa_comanda).setVisible(cassiere.isPresaComandaProductsAvailability() && pc.getServerAndroid() && ao.isModuloRistorazione());
            navigationView.getMenu().findItem(R.id.menu_stampanti_comande).setVisible(cassiere.isManageStampantiComande() && ao.isModuloRistorazione());
            // A stock-lookup value of -1 means no access, so the stock check and the warehouse
            // menu treat any other value as allowed.
            navigationView.getMenu().findItem(R.id.nav_controllo_esistenza).setVisible(cassiere.getConsultaEsistenza() != -1);
            navigationView.getMenu().findItem(R.id.nav_gestione_magazzino).setVisible(cassiere.isCreaMagazzino() || cassiere.isConsultaMagazzino());
            navigationView.getMenu().findItem(R.id.menu_doc).setVisible(cassiere.isConsultaDoc() || cassiere.isGestioneDoc());
            navigationView.getMenu().findItem(R.id.menu_magazzino).setVisible(cassiere.getConsultaEsistenza() != -1 || cassiere.isCreaMagazzino() || cassiere.isConsultaMagazzino() || cassiere.getGestioneScarto() || cassiere.getConsultaScarto());
            navigationView.getMenu().findItem(R.id.menu_estore).setVisible(cassiere.getGestioneOrdiniEstore() && pv.getEstore() || ((cassiere.isDeliverectProductsAvailability() || cassiere.isDeliverectShopAvailability()) && (pv.getEstore() && pv.isDeliverect())));
            // This repeats the rule set on the eStore management item above with the same result.
            navigationView.getMenu().findItem(R.id.nav_gestione_estore).setVisible(cassiere.isEstoreProductsAvailability() && pv.getEstore());
            navigationView.getMenu().findItem(R.id.nav_settings).setVisible(cassiere.getVerificaConfigurazione());
        }
    }

    /* -------------------------------------------------------------------------------
     * TRASFERIMENTO ORDINE ESTORE IN VENDITA
     * -------------------------------------------------------------------------------*/
    protected void TrasferisciOrdineInVendita(OrdineEstore o) {
        // This is the default caption, used when there is no card or no profile. When a profile is
        // found, its description takes its place.
        String message = getString(R.string.discountFidelity);
        Fidelity f = dbHandler.getFidelityFromFidelityId(o.getIdFdelity(), false);
        if (f != null) {
            ProfiloFidelity profilo = dbHandler.getFidelityProfileById(f.getIdProfilo(), getListino());
            if (profilo != null) {
                if (profilo.isRaccoltaPunti()) {
                    // Points-collection profiles need a score check before the transfer. The
                    // transfer finishes inside the callback, and only when status is 0. On
                    // failure, focus returns to the barcode field and the order is not
                    // transferred.
                    CheckFidelityScoresWorker check = new CheckFidelityScoresWorker(this, f, ao, (status, msg) -> {
                        if (status == 0) {
                            MainLogger.getInstance(this).writeLog(cassiere, "RECUPERATA FIDELITY CARD DA ORDINE ESTORE : " + o.getDisplayId() + " -  fidelity : " + f.getId() + " - " + f.getNumCard() + " PUNTI PRESI " + f.getPuntiPresi() + " PUNTI USATI " + f.getPuntiUsati() + " PUNTI DISPONIBILI " + f.getPuntiDisponibli());
                            currentFidelitySaleObject = new FidelitySaleObject(f, profilo);
                            currentFidelitySaleObject.setPuntiGuadagnati(o.getPuntiVirtualiPresi());
                            completeTrasferisciOrdineEstore(o, currentFidelitySaleObject.getProfiloFidelity().getDescrizione());
                        } else {
                            barcodeRequestFocus();
                            MainLogger.getInstance(this).writeLog(cassiere, "ERRORE RECUPERO FIDELITY CARD DA ORDINE ESTORE :" + o.getDisplayId() + " -  fidelity : " + f.getId() + " - " + f.getNumCard() + " PUNTI PRESI " + f.getPuntiPresi() + " PUNTI USATI " + f.getPuntiUsati() + " PUNTI DISPONIBILI " + f.getPuntiDisponibli());
                        }
                    }, profilo);
                    check.execute();
                    // The return stops the transfer from finishing twice, because the callback
                    // already completes it when the check succeeds.
                    return;
                } else {
                    currentFidelitySaleObject = new FidelitySaleObject(f, profilo);
                    message = currentFidelitySaleObject.getProfiloFidelity().getDescrizione();
                    MainLogger.getInstance(this).writeLog(cassiere, "RECUPERATA FIDELITY CARD DA ORDINE ESTORE : " + o.getDisplayId() + " -  fidelity : " + f.getId() + " - " + f.getNumCard() + " PUNTI PRESI " + f.getPuntiPresi() + " PUNTI USATI " + f.getPuntiUsati() + " PUNTI DISPONIBILI " + f.getPuntiDisponibli());
                    // The points earned by the order are carried into the sale object so the sale
                    // credits them.
                    currentFidelitySaleObject.setPuntiGuadagnati(o.getPuntiVirtualiPresi());
                }
            }
        }
        completeTrasferisciOrdineEstore(o, message);
    }
}
