package it.brasabex.mobipos.activities;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.controllers.UIController;
import it.brasabex.mobipos.dialogs.ComunicazioniDialog;
import it.brasabex.mobipos.dialogs.OperatorePasswordDialog;
import it.brasabex.mobipos.dialogs.admin.BackupRecoveryDialog;
import it.brasabex.mobipos.dialogs.admin.DatabaseDialog;
import it.brasabex.mobipos.dialogs.admin.InfoDialog;
import it.brasabex.mobipos.dialogs.admin.SettingsDialog;
import it.brasabex.mobipos.dialogs.choice.RFChoiceDialog;
import it.brasabex.mobipos.dialogs.comande.AvailabilityComandePrintersDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.FragmentCustomDialog;
import it.brasabex.mobipos.dialogs.distinta.DistintaCassaDialog;
import it.brasabex.mobipos.dialogs.estore.OrdiniCalendarDialog;
import it.brasabex.mobipos.dialogs.estore.deliverect.MenuEstoreOtherChannelsDialog;
import it.brasabex.mobipos.dialogs.estore.menudigitale.AvailabilityMenuProductsDialog;
import it.brasabex.mobipos.dialogs.estore.menudigitale.OrdiniDialog;
import it.brasabex.mobipos.dialogs.estore.mobipos.MenuEstoreDialog;
import it.brasabex.mobipos.dialogs.gestmag.ControlloEsistenzaDialog;
import it.brasabex.mobipos.dialogs.kiosk.AvailabilityKioskProductsDialog;
import it.brasabex.mobipos.dialogs.kiosk.MenuKioskDialog;
import it.brasabex.mobipos.dialogs.presaComanda.AvailabilityProductsComandaDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.gui.CategoryButton;
import it.brasabex.mobipos.gui.HistoryCategory;
import it.brasabex.mobipos.interfaces.IButtonCategory;
import it.brasabex.mobipos.interfaces.ICommunication;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.interfaces.dialog.IDialogOrdini;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Comunicazione;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.RaggruppamentoPulsante;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.mobipos.workers.ButtonImagesSyncWorker;
import it.brasabex.mobipos.workers.TransferRSEWorker;
import it.brasabex.mobipos.workers.banco.CategoriesLoaderWorkerHorizontal;
import it.brasabex.mobipos.workers.banco.CategoriesLoaderWorkerVertical;
import it.brasabex.utilslibrary.Utils;
import java.util.LinkedList;

public abstract class BancoAbstractActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, IBanco, View.OnClickListener {

    protected Listino listinoSelected;

    protected ScrollView topOne;

    protected LinearLayout verticalCategoryLayout, categoryHistory;
    protected GridLayout productsLayout;

    protected ImageView statusCassa;
    protected FileManagerController fileManagerController;
    protected OperatorePasswordDialog operatorePasswordDialog;

    protected TreeNode<RaggruppamentoPulsante> currentRaggruppamento = null;

    /**
     * Asks for confirmation, then logs the given cashier out and hands the register to another
     * operator. Either a cashier who is still logged in takes over, or a new one signs in with a
     * password after reading any pending communications.
     */
    protected void doLogoutOperator(final Cassiere cassiere) {
        // The id is captured before the dialog opens, and the confirm handler logs out by this id.
        final int id = cassiere.getId();
        // The confirmation is offered only when the database reports this cashier as logged in.
        // Otherwise the call does nothing.
        if (dbHandler.getLoggedInCassiere(cassiere.getId())) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(getResources().getString(R.string.bil10));
            dialog.setSubtitle(getResources().getString(R.string.sureLogoutCashier, cassiere.getNominativo()));
            dialog.setPositiveButton(R.string.logout, view -> {
                MainLogger.getInstance(this).writeLog("Logout Cassiere : " + cassiere.getId() + " - " + cassiere.getNominativo());
                dbHandler.setLoggedOutCassiere(id);
                // After a logout, control passes to another cashier who is still logged in, if
                // there is one. Otherwise a password prompt asks for a new operator.
                Cassiere firstLoggedInCassiere = dbHandler.getFirstLoggedInCassiere();
                if (firstLoggedInCassiere != null) {
                    changeOperatorRequest(firstLoggedInCassiere);
                } else {
                    // If a password dialog is already on screen, this returns without opening a
                    // second one. The cashier has still been logged out in the database at this
                    // point.
                    if (operatorePasswordDialog != null && operatorePasswordDialog.isShowing())
                        return;
                    operatorePasswordDialog = new OperatorePasswordDialog(this, false);
                    operatorePasswordDialog.setOnDismissListener(di -> {
                        // A null cashier means the password dialog closed without a valid login,
                        // so no one is logged in and no operator change is requested.
                        if (operatorePasswordDialog.getCassiere() != null) {
                            LinkedList<Comunicazione> comunicazioneList = dbHandler.getComunicazioniByIdCassiere(operatorePasswordDialog.getCassiere().getId());
                            // A null list is treated the same as an empty one: the cashier is
                            // logged in and switched to straight away, with no communications
                            // dialog.
                            if (comunicazioneList == null || comunicazioneList.isEmpty()) {
                                dbHandler.setLoggedInCassiere(operatorePasswordDialog.getCassiere().getId());
                                changeOperatorRequest(operatorePasswordDialog.getCassiere());
                            } else {
                                ComunicazioniDialog dialog1 = new ComunicazioniDialog(this, comunicazioneList, operatorePasswordDialog.getCassiere(), true);
                                dialog1.setOnDismissListener(di1 -> {
                                    // The cashier is marked logged in and switched to only after
                                    // the communications dialog closes, so pending messages are
                                    // shown before the operator change takes effect.
                                    dbHandler.setLoggedInCassiere(operatorePasswordDialog.getCassiere().getId());
                                    changeOperatorRequest(operatorePasswordDialog.getCassiere());
                                });
                                dialog1.show();
                            }
                        }
                    });
                    operatorePasswordDialog.show();
                }
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }
    }

    /**
     * This shared handler serves category buttons, breadcrumb entries and sub-category buttons.
     * Every view it is attached to must implement IButtonCategory, or the cast fails.
     */
    private final View.OnClickListener categoryClickHandler = view -> {
        IButtonCategory hc = (IButtonCategory) view;
        updateLastCategory(hc.getRaggruppamento());
    };

    /**
     * Makes the given node the current category. It updates the highlight and the breadcrumb row,
     * then either loads the node's products (leaf node) or shows buttons for its children. A null
     * node is ignored.
     */
    protected void updateLastCategory(TreeNode<RaggruppamentoPulsante> raggruppamento) {
        if (raggruppamento != null) {
            currentRaggruppamento = raggruppamento;
            // The scroll view's tag holds the current node alongside the field.
            topOne.setTag(raggruppamento);
            RaggruppamentoPulsante firstParent = (RaggruppamentoPulsante) raggruppamento.getFirstParent().getValue();
            // The vertical category column is refreshed only when the category-buttons setting is
            // 1. Its buttons are matched against the top-level ancestor, not the selected node.
            if (pc.getTastiCategorie() == 1) {
                for (int i = 0; i < verticalCategoryLayout.getChildCount(); i++) {
                    if (verticalCategoryLayout.getChildAt(i) instanceof IButtonCategory) {
                        if (((IButtonCategory) verticalCategoryLayout.getChildAt(i)).setActiveCat(firstParent)) {
                            verticalCategoryLayout.scrollTo(verticalCategoryLayout.getChildAt(i).getScrollX(), verticalCategoryLayout.getChildAt(i).getScrollY());
                        }
                    }
                }
            }
            categoryHistory.removeAllViews();
            // The breadcrumb row is built only when the selected node is not itself the top-level
            // category. Selecting a root leaves the history row empty, because it was cleared just
            // above.
            if (firstParent.getId() != raggruppamento.getValue().getId()) {
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.dpToPx(50F));
                // Each arrow icon is one tenth of a product column's width; for example, a 1000 px
                // grid with 5 columns gives 1000 / 5 = 200, then 200 * 10 / 100 = 20 px. The
                // division runs before the multiply, so any remainder from the column split is
                // dropped first.
                LinearLayout.LayoutParams la = new LinearLayout.LayoutParams((productsLayout.getWidth() / productsLayout.getColumnCount()) * 10 / 100, LinearLayout.LayoutParams.MATCH_PARENT);
                ImageView lastIcon = null;
                for (TreeNode<RaggruppamentoPulsante> rap : raggruppamento.listOfParent()) {
                    lastIcon = new ImageView(getMContext());
                    lastIcon.setLayoutParams(la);
                    lastIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_right_arrow));
                    HistoryCategory history = new HistoryCategory(this, rap, ll);
                    history.setOnClickListener(categoryClickHandler);
                    categoryHistory.addView(history);
                    categoryHistory.addView(lastIcon);
                }
                // The loop puts an arrow after every breadcrumb, so removing the last one leaves
                // arrows only between entries. When the parent list is empty, lastIcon stays null
                // and nothing is removed.
                if (lastIcon != null)
                    categoryHistory.removeView(lastIcon);
            }

            for (int i = 0; i < categoryHistory.getChildCount(); i++) {
                if (categoryHistory.getChildAt(i) instanceof IButtonCategory) {
                    if (((IButtonCategory) categoryHistory.getChildAt(i)).setActiveCat(raggruppamento.getValue())) {
                        categoryHistory.scrollTo(categoryHistory.getChildAt(i).getScrollX(), categoryHistory.getChildAt(i).getScrollY());
                    }
                }
            }
            // Leaf nodes load products through the worker. Nodes with children replace the grid
            // contents with one button per child, using the grid width less 6 px and the current
            // column count.
            if (!raggruppamento.hasChildren()) {
                new ProductsLoaderWorker(this, currentRaggruppamento).execute();
            } else {
                productsLayout.removeAllViews();
                for (TreeNode<RaggruppamentoPulsante> categoryButton : raggruppamento.getChildren()) {
                    CategoryButton button = new CategoryButton(this, categoryButton, productsLayout.getWidth() - 6, productsLayout.getColumnCount());
                    button.setOnClickListener(categoryClickHandler);
                    productsLayout.addView(button);
                }
            }
        }
    }

    /**
     * A null callback falls back to the no-argument overload, which supplies a default callback
     * that restores barcode focus. The grid is reset to 5 columns before the categories reload.
     */
    protected void loadCategories(final ICommunication iCommunication) {
        if (iCommunication == null) {
            loadCategories();
            return;
        }
        productsLayout.removeAllViews();
        productsLayout.setColumnCount(5);
        // Setting 0 loads categories horizontally into the product grid. Any other value loads
        // them into the vertical category column.
        switch (pc.getTastiCategorie()) {
            case 0: {
                new CategoriesLoaderWorkerHorizontal(this, getListino(), iCommunication,
                        productsLayout,
                        categoryClickHandler).execute();
            }
            break;
            default: {
                new CategoriesLoaderWorkerVertical(this, getListino(), iCommunication,
                        verticalCategoryLayout,
                        categoryClickHandler).execute();
            }
        }
    }

    /**
     * By default the barcode field gets focus again on success, and an error dialog is shown on
     * failure.
     */
    protected void loadCategories() {
        loadCategories(new ICommunication() {
            @Override
            public void SuccessCommunication() {
                barcodeRequestFocus();
            }

            @Override
            public void ErrorCommunication(int communication) {
                showErrorDialogAndBarcodeFocus();
            }
        });
    }

    protected void checkStatusCassa() {
        // The status icon is shown only while the register is flagged as off.
        statusCassa.setVisibility(cassaSpenta ? View.VISIBLE : View.GONE);
    }

    /**
     * Handles drawer menu selections. Most entries end by returning focus to the barcode field or
     * by moving to another activity. The drawer is always closed, and false is always returned,
     * whichever item was chosen.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_send_report) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(getResources().getString(R.string.ma_str36));
            dialog.setSubtitle(getResources().getString(R.string.ma_str37) + "\n\n" +
                    getResources().getString(R.string.ma_str38));
            dialog.setPositiveButton(getResources().getString(R.string.ma_str39), view -> {
                // The report transfer starts only when connectivity is available. Otherwise an
                // info message is shown, and focus returns after it closes.
                if (Utils.checkConnectivity(BancoAbstractActivity.this)) {
                    new TransferRSEWorker(BancoAbstractActivity.this, ao).execute();
                    barcodeRequestFocus();
                } else {
                    MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.ma_str40, v1 -> {
                        barcodeRequestFocus();
                    });
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), view -> {
                barcodeRequestFocus();
            });
            dialog.show();
        } else if (id == R.id.nav_gestione_scarto) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Movimenti di Scarto.");
            ActivityController.goTo(this, createIntent(MovimentiScartoActivity.class, thisTavolo));
        } else if (id == R.id.nav_gestione_magazzino) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Movimenti di Magazzino.");
            ActivityController.goTo(this, createIntent(MovimentiMagazzinoActivity.class, thisTavolo));
        } else if (id == R.id.nav_documenti) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Documenti.");
            ActivityController.goTo(this, createIntent(DocumentiActivity.class, thisTavolo));
        } else if (id == R.id.nav_controllo_esistenza) {
            ControlloEsistenzaDialog dialog = new ControlloEsistenzaDialog(this, cassiere);
            dialog.setOnDismissListener(di -> barcodeRequestFocus());
            dialog.show();
        } else if (id == R.id.nav_ordini_ristomenu) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Self-Orders al banco");
            OrdiniDialog dialog = new OrdiniDialog(this, cassiere, haveCloudOrdini(), pc);
            dialog.setOnDismissListener(di -> {
                // An order is moved into the sale only when one is selected and a fiscal receipt
                // was requested.
                if (dialog.getSelectedOrdineMenuDigitale() != null && dialog.isEmettiScontrinoFiscale()) {
                    TrasferisciOrdineInVendita(dialog.getSelectedOrdineMenuDigitale());
                }
                barcodeRequestFocus();
            });
            dialog.show();
        } else if (id == R.id.nav_ordini_estore) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Ordini Delivery");
            final FragmentCustomDialog dialog;
            // The saved preference picks the order list style. A value of 0 (the default) uses the
            // list dialog; any other value uses the calendar dialog.
            if ((int) Utils.LoadPreferences("dialog_ordini", this, "int", 0) == 0)
                dialog = it.brasabex.mobipos.dialogs.estore.OrdiniDialog.instance(cassiere, null, haveCloudOrdini());
            else
                dialog = OrdiniCalendarDialog.instance(cassiere, haveCloudOrdini());
            dialog.setOnDismissListener(di -> {
                // Both dialog variants are cast to IDialogOrdini here, so each one must implement
                // it.
                IDialogOrdini iDialog = ((IDialogOrdini) dialog).getIDialog();
                // An e-store order takes precedence over a Deliverect order when both are
                // selected.
                if (iDialog.isEmettiScontrinoFiscale()) {
                    if (iDialog.getSelectedOrdineEstore() != null) {
                        TrasferisciOrdineInVendita(iDialog.getSelectedOrdineEstore());
                    } else if (iDialog.getSelectedOrdineDeliverect() != null) {
                        TrasferisciOrdineInVendita(iDialog.getSelectedOrdineDeliverect());
                    }
                }
                barcodeRequestFocus();
            });
            dialog.show(getSupportFragmentManager());
        } else if (id == R.id.nav_gestione_estore) {
            MainLogger.getInstance(this).writeLog(cassiere, "APERTURA PIANIFICAZIONE DELIVERY " + getResources().getString(R.string.app_name));
            MenuEstoreDialog dialog = new MenuEstoreDialog(this, cassiere, ao);
            dialog.setOnDismissListener(di -> {
                barcodeRequestFocus();
                MainLogger.getInstance(this).writeLog(cassiere, "CHIUSURA PIANIFICAZIONE DELIVERY " + getResources().getString(R.string.app_name));
            });
            dialog.show();
        } else if (id == R.id.nav_gestione_estore_channels) {
            MainLogger.getInstance(this).writeLog(cassiere, "APERTURA PIANIFICAZIONE DELIVERY ALTRE PIATTAFORME");
            MenuEstoreOtherChannelsDialog dialog = new MenuEstoreOtherChannelsDialog(this, cassiere, ao);
            dialog.setOnDismissListener(di -> {
                barcodeRequestFocus();
                MainLogger.getInstance(this).writeLog(cassiere, "CHIUSURA PIANIFICAZIONE DELIVERY ALTRE PIATTAFORME");
            });
            dialog.show();
        } else if (id == R.id.nav_elenco_kiosk) {
            MenuKioskDialog dialog = new MenuKioskDialog(this, cassiere);
            dialog.setOnDismissListener(di -> barcodeRequestFocus());
            dialog.show();
        } else if (id == R.id.nav_kioproducts_availability) {
            AvailabilityKioskProductsDialog dialog = new AvailabilityKioskProductsDialog(this, cassiere);
            dialog.setOnDismissListener(di -> barcodeRequestFocus());
            dialog.show();
        } else if (id == R.id.nav_orderproducts_availability) {
            AvailabilityProductsComandaDialog dialog = new AvailabilityProductsComandaDialog(this, cassiere);
            dialog.setOnDismissListener(di -> barcodeRequestFocus());
            dialog.show();
        } else if (id == R.id.nav_comande_availability) {
            AvailabilityComandePrintersDialog dialog = new AvailabilityComandePrintersDialog(this, cassiere);
            dialog.setOnDismissListener(di -> barcodeRequestFocus());
            dialog.show();
        } else if (id == R.id.nav_ristomenuproducts_availability) {
            AvailabilityMenuProductsDialog dialog = new AvailabilityMenuProductsDialog(this, cassiere);
            dialog.setOnDismissListener(di -> barcodeRequestFocus());
            dialog.show();
        } else if (id == R.id.nav_import_db) {
            // Backup recovery opens only after the secret code is entered. A completed backup
            // restarts from the splash screen; otherwise the operator returns to the banco.
            UIController.createCustomPasswordDialog(BancoAbstractActivity.this,
                    "Backup recovery",
                    MobiposController.getCodiceSegreto(),
                    view -> {
                        BackupRecoveryDialog dialog = new BackupRecoveryDialog(BancoAbstractActivity.this, cassiere, fileManagerController);
                        dialog.setOnDismissListener(di -> {
                            if (dialog.isBackupCompleted())
                                ActivityController.goTo(this, SplashScreen.class);
                            else
                                barcodeRequestFocus();
                        });
                        dialog.show();
                    }).show();
        } else if (id == R.id.nav_erease_table) {
            // Clearing the database is refused when there is no activation or it is a trial. Once
            // the database dialog closes, the app always restarts from the splash screen.
            if (ao == null || ao.isTrial()) {
                MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.ma_str47, view -> {
                    barcodeRequestFocus();
                });
            } else {
                DatabaseDialog dialog = new DatabaseDialog(this, cassiere);
                dialog.setOnDismissListener(di -> ActivityController.goTo(this, SplashScreen.class));
                dialog.show();
            }
        } else if (id == R.id.nav_sync_button_images) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(R.string.ma_str45);
            dialog.setSubtitle(R.string.ma_str46);
            dialog.setPositiveButton(R.string.yes, v -> new ButtonImagesSyncWorker(this).execute());
            dialog.setNegativeButton(R.string.no, null);
            dialog.show();
        } else if (id == R.id.nav_movimenti) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Movimenti cassa.");
            ActivityController.goTo(this, createIntent(MovimentiVenbanActivity.class, thisTavolo));
        } else if (id == R.id.nav_fatture) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Fatture.");
            ActivityController.goTo(this, createIntent(FattureActivity.class, thisTavolo));
        } else if (id == R.id.nav_comunicazioni) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Comunicazioni.");
            ActivityController.goTo(this, createIntent(ComunicazioniActivity.class, thisTavolo));
        } else if (id == R.id.nav_fatture_riepilogative) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Fatture Riepilogative.");
            ActivityController.goTo(this, createIntent(FatturaRiepilogativaActivity.class, thisTavolo));
        } else if (id == R.id.nav_rapporto_finanziario) {
            RFChoiceDialog dialog = new RFChoiceDialog(this);
            dialog.setOnDismissListener(di1 -> {
                // A selection of -1 means the choice was cancelled. Any other value is passed to
                // the report screen as the "type" extra.
                if (dialog.getSelected() != -1) {
                    // Cashiers with the cash count option for the financial report must complete
                    // the count dialog first. The report opens when that dialog closes.
                    if (cassiere.getDistintaRF()) {
                        DistintaCassaDialog distintaDialog = new DistintaCassaDialog(this, cassiere, "RF");
                        distintaDialog.setOnDismissListener(di -> {
                            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Rapporto Finanziario.");
                            Intent createIntent = createIntent(RapportoFinanziarioActivity.class, thisTavolo);
                            createIntent.putExtra("type", dialog.getSelected());
                            ActivityController.goTo(this, createIntent);
                        });
                        distintaDialog.show();
                    } else {
                        MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Rapporto Finanziario.");
                        Intent createIntent = createIntent(RapportoFinanziarioActivity.class, thisTavolo);
                        createIntent.putExtra("type", dialog.getSelected());
                        ActivityController.goTo(this, createIntent);
                    }
                } else {
                    barcodeRequestFocus();
                }
            });
            dialog.show();
        } else if (id == R.id.nav_info) {
            InfoDialog dialog = new InfoDialog(this, ao);
            dialog.setOnDismissListener(di1 -> barcodeRequestFocus());
            dialog.show();
        } else if (id == R.id.nav_func_cassa) {
            openCashRegisterFunction();
        } else if (id == R.id.axon_configurazione) {
            OpenAxonConfigurazione();
        } else if (id == R.id.nav_settings) {
            SettingsDialog dialog = SettingsDialog.instance(getLastVenban(), cassiere, listinoSelected);
            // Rows are reloaded after the settings dialog closes, so any changes show up.
            dialog.setOnDismissListener(di -> reloadRows());
            dialog.show(getSupportFragmentManager());
        }
        DrawerLayout drawer = this.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

}
