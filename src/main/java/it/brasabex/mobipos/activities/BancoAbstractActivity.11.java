package it.brasabex.mobipos.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.CloseOperation;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.ProviderFat;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.gui.ButtonFunzione;
import it.brasabex.mobipos.gui.OperatoriLinear;
import it.brasabex.mobipos.gui.products.CardViewProduct;
import it.brasabex.mobipos.interfaces.ICommunication;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.Contatore;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.RaggruppamentoPulsante;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineMenuDigitale;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.users.TastoFunzione;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public abstract class BancoAbstractActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, IBanco, View.OnClickListener {
    protected QuickAction funzioniQuickAction;
    protected ArrayList<CloudOrdini> listOfCloudOrdini;
    protected FileManagerController fileManagerController;
    protected boolean productsLoading;
    protected boolean categoryLoaded;
    protected LinearLayout toolBarScrollerGestioneOperatori;
    protected LinearLayout toolBarScroller;
    protected GridLayout productsLayout;
    protected TreeNode<RaggruppamentoPulsante> currentRaggruppamento = null;
    private final View.OnLongClickListener productsLongLinearClickHandler = view -> {
        showQuickActionProducts((Prodotto) view.getTag(), view);
        // Returning false leaves the long press unconsumed after the quick action is shown.
        return false;
    };
    protected final View.OnClickListener actionClickHandler = view -> {
        Button actionButton = (Button) view;
        // Only buttons tagged with a TastoFunzione run an operation. Any other click is ignored.
        if (actionButton.getTag() instanceof TastoFunzione) {
            doTastoFuzioneOperation(((TastoFunzione) actionButton.getTag()).getOperazione());
        }
    };

    private final View.OnClickListener productsLinearClickHandler = this::doOneClick;

    @Override
    public void resetCloudOrdini() {
        // The list is created on first use. The single-item addCloudOrdini and the have... checks
        // expect this to have run first, because they use the list without a null check.
        if (listOfCloudOrdini == null) {
            listOfCloudOrdini = new ArrayList<>();
        }

        listOfCloudOrdini.clear();
        checkScontrinoEnabled();
    }

    @Override
    public void addCloudOrdini(CloudOrdini ordini) {
        listOfCloudOrdini.add(ordini);
    }

    @Override
    public void addCloudOrdini(ArrayList<CloudOrdini> ordiniList) {
        // The incoming list replaces the current orders rather than being appended to them.
        resetCloudOrdini();

        listOfCloudOrdini.addAll(ordiniList);
    }

    @Override
    public CloudOrdini getFirstCloudOrdini() {
        // Returns null when there are no orders, including before the list exists.
        if (listOfCloudOrdini != null && !listOfCloudOrdini.isEmpty())
            return listOfCloudOrdini.get(0);

        return null;
    }

    @Override
    public Cliente getClienteByConto() {
        return null;
    }

    @Override
    public Tavolo getCurrentTavolo() {
        return null;
    }

    @Override
    public boolean haveOrdiniDeliveryCheckFid() {
        return listOfCloudOrdini.stream().anyMatch(ordini -> (ordini.getOrdineTipo() == TipoOrdineCloud.DELIVERY_MOBIPOS || ordini.getOrdineTipo() == TipoOrdineCloud.KIOSK));
    }

    @Override
    public boolean haveOrdiniDeliveryOrSelf() {
        return listOfCloudOrdini.stream().anyMatch(ordini -> (ordini.hasOrdineDelivery() || ordini.hasOrdineMenuDigitale()));
    }

    @Override
    public int getLastNumberSc() {
        // With FAC_HELLO and a receipt series set, the next number is that series' counter plus
        // one, or 1 when the counter is missing. Otherwise the last number comes from
        // dbHandler.getLastVenbanNumber() unchanged.
        if (ao.getProviderFat().equals(ProviderFat.FAC_HELLO) && !pc.getSerieScontrino().isEmpty()) {
            Contatore cassiereCounter = dbHandler.getContatore(pc.getSerieScontrino());
            return (int) (cassiereCounter != null ? cassiereCounter.getNumero() : 0) + 1;
        } else {
            return dbHandler.getLastVenbanNumber();
        }
    }

    protected abstract void calculateScontoFidelity();

    protected abstract MovimentoRisto checkServizioAutomatico(double totalScontrino, boolean isRestoOrServito);

    protected abstract void TrasferisciOrdineInVendita(OrdineDeliverect ordini);

    protected abstract void TrasferisciOrdineInVendita(OrdineMenuDigitale ordini);

    protected abstract void checkListinoPianificazione(boolean force);

    protected abstract void checkArrotondamentoEAsporto(boolean isFromFunction, double totaleScontrinoCorrenteArrotondamento, boolean haveScontrinoDeliveryAndScontrinoBancone);

    protected abstract void checkFidelityCard(CloseOperation resto, boolean haveResto);

    protected abstract void checkAsportoCall(String tipo, Cliente cliente);

    protected abstract RecyclerView.OnScrollListener getListSync();

    @Override
    public Context getMContext() {
        return this;
    }

    protected abstract void startActivity();

    protected class ProductsLoaderWorker extends AsyncTask<Void, Prodotto, Boolean> {
        private final Context mContext;
        private final TreeNode<RaggruppamentoPulsante> raggruppamentoPulsante;
        private final int collum;
        private CustomProgressDialog pd;
        private CardViewProduct cardViewProduct;
        private View view;
        private File image;

        private LinearLayout.LayoutParams layoutParams;

        public ProductsLoaderWorker(Context mContext, CustomProgressDialog pd, TreeNode<RaggruppamentoPulsante> raggruppamentoPulsante) {
            this.mContext = mContext;
            this.raggruppamentoPulsante = raggruppamentoPulsante;
            this.pd = pd;
            // The grid has 4 columns when getTastiCategorie() is 1, and 5 for any other value. The
            // same count sizes the spacers and the product cards.
            collum = pc.getTastiCategorie() != 1 ? 5 : 4;

            cardViewProduct = null;
            view = null;
            image = null;
            layoutParams = null;

            // Cleared as soon as a worker is built, before it runs.
            categoryLoaded = false;
        }

        public ProductsLoaderWorker(Context mContext, TreeNode<RaggruppamentoPulsante> raggruppamentoPulsante) {
            this(mContext, null, raggruppamentoPulsante);
        }

        @Override
        protected void onPreExecute() {
            if (pd == null) {
                pd = new CustomProgressDialog(mContext);
            }

            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingProduct);

            // Only one product load may run at a time. A second worker cancels itself before
            // touching the grid. The dialog title and message are already set by then.
            if (productsLoading) {
                cancel(true);
                return;
            }

            productsLoading = true;

            try {
                // Showing the dialog can throw while the activity is not in a usable state. The
                // error is logged and loading goes on without the dialog.
                if (!pd.isShowing())
                    pd.show();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }

            // The old category's cells are removed and the column count is set before any progress
            // update adds views.
            productsLayout.removeAllViews();
            productsLayout.setColumnCount(collum);

            currentRaggruppamento = raggruppamentoPulsante;

            // Spacer width is one column's share of the grid minus 12 px, with a height of 1. For
            // example, a width of 1000 with 5 columns gives 188. The width is read here, on the UI
            // thread, before the background work starts.
            layoutParams = new LinearLayout.LayoutParams((productsLayout.getWidth() / collum) - 12, 1, 0.0f);
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            productsLoading = false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            productsLoading = false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            pd.dismiss();

            // The flag is released whatever the result, so the next category tap can load.
            productsLoading = false;

            if (!aBoolean)
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error, view -> barcodeRequestFocus());
        }

        @Override
        protected void onProgressUpdate(Prodotto... values) {
            if (values != null && values[0] != null) {
                // Product images are looked up by product code as <code>.jpg in the image
                // directory.
                image = new File(fileManagerController.getImgDir() + values[0].getCodice() + ".jpg");
                cardViewProduct = new CardViewProduct(mContext, values[0], getDecimali(), image, productsLayout.getWidth(), collum);
                cardViewProduct.setOnClickListener(productsLinearClickHandler);
                cardViewProduct.setOnLongClickListener(productsLongLinearClickHandler);
                productsLayout.addView(cardViewProduct);
            } else {
                view = new View(mContext);
                view.setLayoutParams(layoutParams);
                view.setVisibility(View.INVISIBLE);
                view.setClickable(false);
                productsLayout.addView(view);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // An empty cached list is treated like a missing one, so the category is read
                // again from the database.
                ArrayList<Prodotto> prodottoSet = (ArrayList<Prodotto>) MobiPOSApplication.getProductsCache().get(raggruppamentoPulsante.getValue().getId());

                if (prodottoSet == null || prodottoSet.isEmpty()) {
                    prodottoSet = dbHandler.getProductsByCategory(raggruppamentoPulsante.getValue().getId(), getContryID(), raggruppamentoPulsante.getValue().getButtonTemplate(), getListino());

                    // Category id -11 is never cached, so it is reloaded from the database every
                    // time it is opened.
                    if (prodottoSet != null && raggruppamentoPulsante.getValue().getId() != -11)
                        MobiPOSApplication.getProductsCache().put(raggruppamentoPulsante.getValue().getId(), prodottoSet);
                }

                // With no list or no pc nothing is drawn, and false is returned, which makes
                // onPostExecute show the generic error.
                if (prodottoSet != null && pc != null) {
                    // pad the row with empty cells when a product asks for a line break
                    int i = 0;
                    for (Prodotto prodotto : prodottoSet) {
                        publishProgress(prodotto);
                        i++;
                        if (prodotto.getPulsanteProdotto().getRigaVuota() == 1) {
                            for (int j = 0; j < collum - i; j++) {
                                // A null value tells onProgressUpdate to add a spacer instead of a
                                // product card.
                                publishProgress((Prodotto) null);
                            }
                            i = 0;
                        } else if (i >= collum)
                            i = 0;
                    }

                    return true;
                }

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog(cassiere, "ERROR - LOAD PRODUCTS - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            }

            return false;
        }
    }

    protected class TastiFunzioneWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private ArrayList<TastoFunzione> tastiFunzioni;
        private ArrayList<Cassiere> tastiOperatori;
        private CustomProgressDialog pd;
        private final Tavolo tavolo;
        private boolean havePulsantiSconto;
        private final Sala sala;
        private final ICommunication iCommunication;

        public TastiFunzioneWorker(Context mContext, Tavolo tavolo, Sala sala, ICommunication iCommunication) {
            this.mContext = mContext;
            this.tavolo = tavolo;
            tastiFunzioni = new ArrayList<>();
            tastiOperatori = new ArrayList<>();
            havePulsantiSconto = false;
            this.sala = sala;
            this.iCommunication = iCommunication;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.ma_str32);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                tastiFunzioni = MobiPOSApplication.getTastiFunzioniCache(cassiere.getId());

                // An empty cached list counts as missing. The cache is filled from the database
                // and then read back, so the list in use is always the cached one.
                if (tastiFunzioni == null || tastiFunzioni.isEmpty()) {
                    MobiPOSApplication.addTastiFunzioniCache(cassiere.getId(), dbHandler.getTastiFunzioniCassiere(cassiere.getId()));
                    tastiFunzioni = MobiPOSApplication.getTastiFunzioniCache(cassiere.getId());
                }

                tastiOperatori = MobiPOSApplication.getOperatoriCache();

                // Operators are reloaded the same way when the cache is empty.
                if (tastiOperatori.isEmpty()) {
                    MobiPOSApplication.addOperatoriCache(dbHandler.getOperatori());
                    tastiOperatori = MobiPOSApplication.getOperatoriCache();
                }

                havePulsantiSconto = dbHandler.havePulsantiSconti();

                return true;
            } catch (Exception e) {
                MainLogger.getInstance(BancoAbstractActivity.this).writeLog(cassiere, "ERROR - LOAD TASTI FUNZIONI - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
                DebugLogger.getInstance().writeException(e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                if (tastiOperatori != null) {
                    toolBarScrollerGestioneOperatori.removeAllViews();
                    // This loop variable shadows the activity's cassiere field, so the logged-in
                    // user is reached through BancoAbstractActivity.this.
                    for (Cassiere cassiere : tastiOperatori) {
                        OperatoriLinear operatoriLL = new OperatoriLinear(mContext, cassiere, LinearLayout.LayoutParams.WRAP_CONTENT);
                        operatoriLL.setLoggedIn(cassiere.getId() == BancoAbstractActivity.this.cassiere.getId());

                        operatoriLL.setOnClickListener(gestioneOperatoriClickHandler);
                        operatoriLL.setOnLongClickListener(gestioneOperatoriLongClickHandler);

                        // Marks the current operator as logged in on the database whenever the
                        // operator bar is rebuilt.
                        if (cassiere.getId() == BancoAbstractActivity.this.cassiere.getId())
                            dbHandler.setLoggedInCassiere(BancoAbstractActivity.this.cassiere.getId());

                        toolBarScrollerGestioneOperatori.addView(operatoriLL);
                    }

                    toolBarScrollerGestioneOperatori.scrollTo(0, 0);
                }

                // This is 1 exactly when tavolo and sala are both present and the table id is not
                // 0, whatever the room id is. When it is 1, CONTI and ANNULLA_CONTI are hidden.
                int scTavoli = (tavolo != null && sala != null && ((tavolo.getId() != 0 && sala.getId() != 0) || (tavolo.getId() != 0 && sala.getId() == 0))) ? 1 : 0;

                toolBarScroller.removeAllViews();
                // A new QuickAction is built on every run, so items from a previous load never
                // pile up.
                funzioniQuickAction = new QuickAction(mContext, 1);

                // LEGENDA_RIGHI is always the first quick-action item in restaurant mode and does
                // not come from the cassiere's key list.
                if (ao.isModuloRistorazione()) {
                    funzioniQuickAction.addActionItem(new TastoFunzione(TastoFunzione.Operazione.LEGENDA_RIGHI, TastoFunzione.Posizionamento.QUICK_ACTION).getActionItem(mContext));
                }

                // Each key is skipped when its module, its pc or pv setting, or the cassiere's
                // permission for it is missing. Keys that pass go to the toolbar or the
                // quick-action menu, depending on their Posizionamento.
                for (TastoFunzione tastoFunzione : tastiFunzioni) {
                    if ((tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.ARROTONDAMENTO) && cassiere.getMetodoArrotondamento() == 0) ||
                            ((tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.CONTI) || tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.ANNULLA_CONTI)) && scTavoli != 0) ||
                            (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.CONTENITORI) && (!ao.isModuloPuntiPreparazione() || !pc.isServizioPuntiPreparazione())) ||
                            (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.LASAGNA_MARKETING) && (!pv.isLasagnaMarketing() || !cassiere.getUsoCoupons())) ||
                            (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.SCONTI) && !havePulsantiSconto) ||
                            (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.COUPONS) && (!cassiere.getUsoCoupons() && !cassiere.getVerificaCoupons())) ||
                            (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.RILEVAZIONI) && !pc.isRilevazionePresenze()) ||
                            (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.IMPORT_SELFORDER) && (!ao.isModuloMobiMenu() || !cassiere.isRistomenuGestione() || !cassiere.isRistomenuScontrinaOrdini())) ||
                            (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.IMPORT_KIOSK) && (!ao.isModuloKiosk())) ||
                            (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.SCARTO) && !cassiere.getGestioneScarto()))
                        continue;

                    // Moving a bill between tables is offered only in restaurant mode and only
                    // when the current tavolo exists with table id 0 and room id 0.
                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.SPOSTA_CONTO_TAVOLO) && (!ao.isModuloRistorazione() || tavolo == null || tavolo.getId() != 0 || tavolo.getIdSala() != 0))
                        continue;

                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.STAMPA_TURNO) && !ao.isModuloRistorazione())
                        continue;

                    // AVANZA_TURNO is hidden when pc advances the turn on the comanda itself, or
                    // when the cassiere does not manage turns.
                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.AVANZA_TURNO) && (!ao.isModuloRistorazione() || pc.isAvanzaTurnoComanda() || !cassiere.getGestioneTurni()))
                        continue;

                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.SERVIZIO_PERC) && !ao.isModuloRistorazione())
                        continue;

                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.REPRINT_COMANDA) && (!ao.isModuloRistorazione() || tavolo == null || dbHandler.thereAreMovimentiRistoByTavoloAndSalaToPrint(tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto())))
                        continue;

                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.MANCE) && (!ao.isModuloRistorazione() || dbHandler.getMance().isEmpty()))
                        continue;

                    // Cash operations stay visible if the cassiere has at least one of withdrawal,
                    // float or deposit.
                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.OP_CASSA) && (!cassiere.isPrelievo() && !cassiere.isFondoCassa() && !cassiere.isVersamento()))
                        continue;

                    // Takeaway VAT needs takeaway enabled, a takeaway VAT id other than 0 and a
                    // non-empty category list.
                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.ALIQUOTA_ASPORTO) && (!pc.getGestioneAsporto() || pc.getIdIvaAsporto() == 0 || pc.getCategorieIvaAsporto() == null || pc.getCategorieIvaAsporto().length() == 0))
                        continue;

                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.PAGA_PRELIEVO) && !cassiere.isPrelievo())
                        continue;

                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.IMPORTA_SU_DOC) && !cassiere.isGestioneDoc())
                        continue;

                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.IMPORTA_SU_MAGAZZINO) && !cassiere.isCreaMagazzino())
                        continue;

                    if (tastoFunzione.getPosizionamento().equals(TastoFunzione.Posizionamento.TOOLBAR)) {
                        ButtonFunzione buttonFunzione = new ButtonFunzione(mContext, tastoFunzione);
                        buttonFunzione.setOnClickListener(actionClickHandler);
                        toolBarScroller.addView(buttonFunzione);
                    } else
                        funzioniQuickAction.addActionItem(tastoFunzione.getActionItem(mContext));
                }

                // Quick-action clicks are mapped back to an Operazione through the item's
                // operation code and then go through the same handler as the toolbar buttons.
                funzioniQuickAction.setOnActionItemClickListener((source, pos, actionId) -> {
                    doTastoFuzioneOperation(TastoFunzione.Operazione.getOperazione(source.getActionItem(pos).getOperation()));
                });
            }

            // The dialog is closed, and functions and categories are reloaded, even when loading
            // failed. In that case the toolbar and the operator bar are not rebuilt.
            if (pd.isShowing())
                pd.dismiss();

            reloadCassiereFunction();
            loadCategories(iCommunication);
        }
    }

}
