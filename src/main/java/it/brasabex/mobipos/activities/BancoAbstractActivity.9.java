package it.brasabex.mobipos.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.library.printerlibrary.axon.InfoDeviceAxon;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.controllers.EliminaCodeController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.controllers.PosController;
import it.brasabex.mobipos.controllers.UIController;
import it.brasabex.mobipos.dialogs.GestioneCodeDialog;
import it.brasabex.mobipos.dialogs.banco.PaymentsDialog;
import it.brasabex.mobipos.dialogs.cards.paycard.ShowOperationCardDialog;
import it.brasabex.mobipos.dialogs.choice.ChoosePosDialog;
import it.brasabex.mobipos.dialogs.custom.CustomPopupWindow;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.gui.PreparazioneCodeView;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.interfaces.dialog.IDialog;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PianificazioneListini;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.cards.fidelity.FidelitySaleObject;
import it.brasabex.mobipos.models.cards.payment.GiftCard;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.configurazione.pos.AbstractPosCF;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentStructure;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.quickaction3d.QuickViewCode;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.epayments.PrintErrorPaymentWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public abstract class BancoAbstractActivity extends GenericActivity
    implements NavigationView.OnNavigationItemSelectedListener,
        IBanco,
        View.OnClickListener {

  /** PAGAMENTI ELETTRONICI */
  protected PayedCardBasic cardBasicInserted = null;

  protected boolean lockProdotti = false;

  protected TextView digits;

  /**
   * Applica arrotondamento venban.
   *
   * @param v Venban
   * @param importoDaArrotondare Importo da arrotondare
   * @return importo dell'arrotondamento applicato
   */
  @Override
  public double applicaArrotondamentoVenban(Venban v, double importoDaArrotondare) {
    // The amount is rounded to 2 decimals first, so every comparison below works on cents rather
    // than on raw floating-point totals.
    double importoContoArrotondato = Precision.round(importoDaArrotondare, 2, 4);
    double importoArrotondato = 0;
    String causale = "SC";
    VenbanRow vr = null;
    String desc =
        MobiposController.descrizioneArrotondamentoScontrino(this, pc.getTipoArrotondamento());
    switch (pc.getTipoArrotondamento()) {
      // Legal rounding applies only when the payment type is 1; for any other payment type no
      // rounding row is written.
      case 1: // arrotondamento per Legge
        if (v.getTipoPagamento() == 1) {
          importoArrotondato = Precision.arrotondamentoDL70(importoContoArrotondato);
          if (importoArrotondato < importoContoArrotondato) {
            causale = "SC";
            // A rounding below the bill is recorded as a discount ("SC") with the signed
            // difference, e.g. 10.02 rounded to 10.00 gives 10.00 - 10.02 = -0.02.
            importoArrotondato = Utils.substract(importoArrotondato, importoContoArrotondato);
          } else if (importoArrotondato > importoContoArrotondato) {
            causale = "MG";
            // A rounding above the bill is recorded as a surcharge ("MG") with a positive value,
            // e.g. 10.03 rounded to 10.05 gives +0.02.
            importoArrotondato =
                Math.abs(Utils.substract(importoContoArrotondato, importoArrotondato));
          } else importoArrotondato = 0;
        } else importoArrotondato = 0;
        break;
      // These modes only ever round down: the row is written only when the rounded total is lower
      // than the bill, and a higher result leaves the rounding at 0.
      case 2:
      case 3:
      case 5:
        // The rounding mode passed to applyRounding is the configured type minus one, so the
        // configured values and the utility's modes are offset by one.
        double importoArrotondatoConto =
            Utils.applyRounding(importoContoArrotondato, pc.getTipoArrotondamento() - 1);
        if (importoArrotondatoConto != importoContoArrotondato
            && importoContoArrotondato > importoArrotondatoConto) { // SCONTO TOTALE ARROTONDAMENTO
          importoArrotondato =
              Utils.substract(importoArrotondatoConto, importoContoArrotondato); // arrotondamento
          causale = "SC";
        }
        break;
      // These modes only ever round up: only an increase is recorded, as a positive surcharge; a
      // lower result leaves the rounding at 0.
      case 4:
      case 6:
        importoArrotondatoConto =
            Utils.applyRounding(importoContoArrotondato, pc.getTipoArrotondamento() - 1);
        if (importoArrotondatoConto != importoContoArrotondato
            && importoContoArrotondato < importoArrotondatoConto) { // AUMENTO TOTALE ARROTONDAMENTO
          importoArrotondato =
              Math.abs(
                  Utils.substract(importoContoArrotondato, importoArrotondatoConto)); // arrotondamento
          causale = "MG";
        }
        break;
    }
    // A zero rounding creates no row, so a bill that is already a round amount leaves the sale
    // unchanged.
    if (importoArrotondato != 0) {
      // The row takes its VAT id from the last VAT used in this sale's rows, and quantity 1 with
      // the same amount as price and totals.
      vr =
          new VenbanRow(
              0,
              v.getId(),
              causale,
              0,
              dbHandler.getLastIdIvaFromVenbanRows(v.getId()),
              0,
              1,
              0,
              cassiere.getId(),
              "",
              "",
              DateController.internToday(),
              DateController.internToday(),
              0,
              1,
              importoArrotondato,
              importoArrotondato,
              importoArrotondato,
              desc,
              desc,
              0,
              0,
              getTaraByTaraObj(),
              0,
              0,
              "",
              0,
              "",
              0,
              0,
              0,
              0,
              false,
              0);
    }
    // The event is logged only when the row was actually stored; the rounding is returned even if
    // the insert fails.
    if (vr != null && dbHandler.newVenbanRowAndUpdateRef(vr) > 0) {
      MainLogger.getInstance(this)
          .writeLog(
              cassiere,
              "Arrotondamento Automatico - Scontrino "
                  + v.getNumero()
                  + " del "
                  + v.getData()
                  + " di euro "
                  + importoArrotondato
                  + " Tipo : "
                  + desc);
    }
    // The value is signed: negative for a discount ("SC") and positive for a surcharge ("MG").
    return importoArrotondato;
  }

  /** Metodo get Dialog IBanco */
  @Override
  public IDialog getDialog() {
    return saveDialog;
  }

  protected CustomPopupWindow customPopupWaitingResto = null;

  /**
   * Gets custom pop resto.
   *
   * @return the custom pop resto
   */
  @Override
  public CustomPopupWindow getCustomPopResto() {
    return customPopupWaitingResto;
  }

  /**
   * Sets custom pop resto.
   *
   * @param popupWindows CustomPopupWindow
   */
  @Override
  public void setCustomPopResto(CustomPopupWindow popupWindows) {
    customPopupWaitingResto = popupWindows;
  }

  /**
   * Focus returns to the barcode field before the product lock is released.
   */
  @Override
  public void unLockProduct() {
    barcodeRequestFocus();
    lockProdotti = false;
  }

  /**
   * Gets totale resto from digit.
   *
   * @return the totale resto from digit
   */
  protected double getTotaleRestoFromDigit() {
    // The amount is read only when the display shows the "resto" label; otherwise, or on empty
    // text, it is 0.
    if (digits.getText().toString().contains(getString(R.string.resto)))
      return Utils.zeroIfNullOrEmpty(
          digits
              .getText()
              .toString()
              .trim()
              .replace(getString(R.string.resto), "")
              .trim());
    else return 0;
  }

  /******** FIDELITY ****************/
  protected boolean activityIsLoad;
  protected PianificazioneListini pianificazioneActive;
  protected FidelitySaleObject currentFidelitySaleObject;
  protected int idListinoBase;
  protected boolean setDefaultListino;

  /**
   * Click gestione fidelity.
   */
  protected void clickGestioneFidelity() {
    MainLogger.getInstance(this).writeLog(cassiere, "CLICCATA GESTIONE FIDELITY");
  }

  /**
   * Load elimina code view.
   */
  protected void loadEliminaCodeView() {
    loadEliminaCodeView(false);
  }

  /**
   * Update fidelity.
   *
   * @param ptVal Punti validi
   */
  protected void updateFidelity(double ptVal) {
    // Nothing is done until the options menu exists, since the fidelity badge lives in its action
    // view.
    if (optionMenu != null) {
      LinearLayout lltxtFidelity =
          (LinearLayout) optionMenu.findItem(R.id.action_fidelity).getActionView();
      if (lltxtFidelity != null) {
        lltxtFidelity.setOnClickListener(v -> clickGestioneFidelity());
        TextView txtFidelity = lltxtFidelity.findViewById(R.id.txtFidelity);
        if (currentFidelitySaleObject == null) {
          txtFidelity.setVisibility(View.GONE);
          txtFidelity.setText("");
        } else {
          txtFidelity.setVisibility(View.VISIBLE);
          // Point-collection profiles refresh the points and may show the balance; other profiles
          // recalculate the discount and show only the name.
          if (currentFidelitySaleObject.getProfiloFidelity().getTipo().isRaccolta()) {
            updatePuntiFidelity(ptVal);
            // The name is cut to 18 characters; the balance line is added only when the customer
            // accepts loyalty.
            txtFidelity.setText(
                Utils.substring(
                        currentFidelitySaleObject.getFidelity().getNome()
                            + " "
                            + currentFidelitySaleObject.getFidelity().getCognome(),
                        18)
                    + (currentFidelitySaleObject.getFidelity().getAcceptLoyalty() != 0
                        ? "\n" + currentFidelitySaleObject.getShowValCurrent(getMContext())
                        : ""));
          } else {
            calculateScontoFidelity();
            txtFidelity.setText(
                Utils.substring(
                    currentFidelitySaleObject.getFidelity().getNome()
                        + " "
                        + currentFidelitySaleObject.getFidelity().getCognome(),
                    18));
          }
        }
      }
    }
  }

  /**
   * Update call incoming.
   */
  protected void updateCallIncoming() {
    if (optionMenu != null) {
      boolean isImpostazioneComplessivaPrenot =
          cassiere != null && cassiere.getNewPrenotazione() && cassiere.getPrenotaTavolo();
      // The call icon shows only with the restaurant module, at least one incoming call, and
      // either the full booking setting on the cashier or take-away handling on the POS.
      boolean isImpostazioneParzialePrenot = pc != null && pc.getGestioneAsporto(pv, this);
      optionMenu
          .findItem(R.id.action_call)
          .setVisible(
              ao.isModuloRistorazione()
                  && MobiposController.GetCallsIncoming(this).length() > 0
                  && (isImpostazioneComplessivaPrenot || isImpostazioneParzialePrenot));
    }
  }

  /**
   * Load elimina code view.
   *
   * @param isClick the is click
   */
  protected void loadEliminaCodeView(boolean isClick) {
    if (optionMenu != null) {
      // The queue item is hidden first, so it stays hidden when there are no queues or queue
      // handling is off.
      ArrayList<PreparazioneCode> preps = dbHandler.getPreparazioneCode();
      optionMenu.findItem(R.id.item_code).setVisible(false);
      if (preps == null || preps.isEmpty() || !pc.isEliminaCode()) return;
      // Updating the queues runs off the UI thread; the views are then built back on the UI
      // thread.
      new Thread(
              () -> {
                EliminaCodeController.getInstace(BancoAbstractActivity.this)
                    .updateAllPrepaCode(preps);
                runOnUiThread(
                    () -> {
                      LinearLayout lleliminaCode =
                          (LinearLayout) optionMenu.findItem(R.id.item_code).getActionView();
                      if (lleliminaCode != null) {
                        lleliminaCode.removeAllViews();
                        QuickViewCode quickAction = new QuickViewCode(BancoAbstractActivity.this, 1);

                        long idPrepSelect =
                            (Long)
                                Utils.LoadPreferences(
                                    "id_preparazione_code",
                                    BancoAbstractActivity.this,
                                    "long",
                                    0);
                        // The saved queue is moved to the front so the first view shows it; if it
                        // is unset or no longer present, the first queue is used.
                        int index = 0;
                        if (idPrepSelect != 0) {
                          index = Utils.findItem(preps, value -> value.getId() == idPrepSelect);
                          if (index < 0) index = 0;
                        }
                        // Removing the item and adding it again reorders the same list that the
                        // quick action then shows.
                        PreparazioneCode first = preps.get(index);
                        preps.remove(first);
                        preps.add(0, first);
                        quickAction.addActionItem(preps);
                        View view =
                            new PreparazioneCodeView(
                                BancoAbstractActivity.this,
                                first,
                                v -> loadEliminaCodeView(true),
                                v ->
                                    ((PreparazioneCodeView) quickAction.getFirstView())
                                        .updatePreprazione());

                        ((PreparazioneCodeView) quickAction.getFirstView())
                            .setHandlerUpdate(i -> ((PreparazioneCodeView) view).updatePreprazione());

                        ImageButton mBtnSettings = new ImageButton(BancoAbstractActivity.this);
                        mBtnSettings.setBackgroundColor(getResources().getColor(R.color.transparent, getTheme()));
                        LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                Utils.dpToPx(40),
                                0.0f);
                        params.setMargins(
                            Utils.dpToPx(2),
                            Utils.dpToPx(20),
                            Utils.dpToPx(2),
                            Utils.dpToPx(5));
                        mBtnSettings.setLayoutParams(params);
                        mBtnSettings.setImageDrawable(getDrawable(R.drawable.ic_settings));
                        mBtnSettings.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        mBtnSettings.setPadding(
                            Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
                        mBtnSettings.setOnClickListener(
                            v -> {
                              GestioneCodeDialog dialogGetione =
                                  new GestioneCodeDialog(BancoAbstractActivity.this);
                              dialogGetione.setOnDismissListener(
                                  dialogInterface -> loadEliminaCodeView());
                              dialogGetione.show();
                              quickAction.dismiss();
                            });
                        quickAction.addActionItem(mBtnSettings);

                        lleliminaCode.addView(view);
                        optionMenu.findItem(R.id.item_code).setVisible(true);
                        // The popup opens only for a user click, and is posted so the action view
                        // has been laid out.
                        if (isClick)
                          lleliminaCode.post(
                              () ->
                                  quickAction.show(optionMenu.findItem(R.id.item_code).getActionView()));
                      }
                    });
              })
          .start();
    }
  }

  /**
   * Check pianificazione active.
   *
   * @param idReparto the id reparto
   */
  protected void checkPianificazioneActive(long idReparto) {
    if (optionMenu != null) {
      // The icon shows while a schedule is active or one is still planned for later today; the
      // accent colour marks an active one.
      boolean isPresentPianificazione = dbHandler.todayAfterNowIsPresentPianificazione(idReparto);
      optionMenu
          .findItem(R.id.item_notification_pianificazione)
          .setVisible(pianificazioneActive != null || isPresentPianificazione);
      LinearLayout llpianificazioneAttiva =
          (LinearLayout)
              optionMenu.findItem(R.id.item_notification_pianificazione).getActionView();
      if (llpianificazioneAttiva != null) {
        ImageView img = llpianificazioneAttiva.findViewById(R.id.imgPianificazione);
        img.setColorFilter(
            getResources()
                .getColor(
                    pianificazioneActive != null ? R.color.colorAccent : R.color.WhiteSmoke, getTheme()),
            PorterDuff.Mode.MULTIPLY);
      }
    }
  }

  /**
   * Check listino pianificazione.
   *
   * @param unlockListino the unlock listino
   * @param activeListino the active listino
   * @param idReparto the id reparto
   */
  protected void checkListinoPianificazione(
      boolean unlockListino, int activeListino, long idReparto) {
    // The current schedule is read again on every check, so a schedule that has expired clears the
    // field.
    pianificazioneActive = dbHandler.getPianificazioneCurrent(idReparto);
    // With no forced price list, an active schedule wins; when it ends, the base list is restored
    // only if a schedule had set it or an unlock was asked for.
    if (activeListino
        == 0 /*Non è stato chiesto di bloccare o sbloccare il listino attivo automaticamente*/) {
      if (pianificazioneActive != null) {
        setDefaultListino =
            true; /*Dico che avevo settato la pianificazione, quindi devo riportare allo stato default il listino*/
        if (pianificazioneActive.getIdListino()
            != getIdListino()) /*Do automaticamento una comunicazione di cambio pianificazione*/
          MainLogger.getInstance(this)
              .writeLog(
                  "CHECK LISTINI - Trovato pianificazione : "
                      + pianificazioneActive.getDescrizione()
                      + "("
                      + pianificazioneActive.getIdListino()
                      + ")");
        /*
         * Aggiorno il listino in UI
         * */
        updateListino(pianificazioneActive.getIdListino(), !unlockListino);
      } else if (unlockListino
          || setDefaultListino) { /*setDefaultListino indica che avevo trovato una pianificazione automatica*/
        setDefaultListino = false;
        /*
         * Aggiorno il listino in UI
         * */
        updateListino(idListinoBase, !unlockListino);
      }
    } else {
      // With a forced price list, the list is applied unlocked only when unlocking is requested;
      // otherwise nothing changes here.
      if (unlockListino) { /*Forzato il listino, lo imposto in UI diventando bloccato o sbloccato*/
        if (activeListino != idListinoBase) setDefaultListino = true;
        /*
         * Aggiorno il listino in UI
         * */
        updateListino(activeListino, false);
      }
    }
    // The schedule icon is refreshed after every price-list decision.
    checkPianificazioneActive(idReparto);
  }

  /**
   * Finish.
   */
  @Override
  public void finish() {
    // Clearing the load flag and interrupting the check thread stops any background price-list
    // checks after the activity closes.
    super.finish();
    stopThread();
  }

  /**
   * Stop thread.
   */
  private void stopThread() {
    activityIsLoad = false;
    try {
      // An interrupt failure is only logged, so closing the activity goes on.
      if (threadCheckListino != null && threadCheckListino.isAlive()) threadCheckListino.interrupt();
    } catch (Exception e) {
      DebugLogger.getInstance().writeException(e);
    }
  }

  /******** FINE FIDELITY ****************/

  /**
   * Gets fidelity.
   *
   * @return the fidelity
   */
  @Override
  public Fidelity getFidelity() {
    return currentFidelitySaleObject != null ? currentFidelitySaleObject.getFidelity() : null;
  }

  protected PaymentsDialog paymentsDialog = null;

  /**
   * Sets payment dialog.
   *
   * @param dialog PaymentsDialog
   */
  @Override
  public void setPaymentsDialog(PaymentsDialog dialog) {
    paymentsDialog = dialog;
  }

  /**
   * Get contry id int.
   *
   * @return the int
   */
  @Override
  public int getContryID() {
    return pv != null ? pv.getCountryId() : 0;
  }

  protected HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid = new HashMap<>();

  /**
   * Active elettronics boolean.
   *
   * @return the boolean
   */
  @Override
  public boolean activeElettronics() {
    // Electronic payments need both the licensed module and at least one configured terminal.
    return ao.isModuloPagamentiElettronici() && pc.havePos();
  }

  protected CustomProgressDialog progressPos;
  protected ChoosePosDialog choosePosDialog;

  /**
   * Launch payment pos.
   *
   * @param totaleConto the totale conto
   */
  protected void launchPaymentPos(double totaleConto) {
    ArrayList<AbstractPosCF> posList = pc.getPosPayments();
    // With a single terminal, no selection dialog is shown.
    if (posList.size() == 1) launchPaymentPos(posList.get(0), totaleConto);
    else {
      // A second request while the chooser is open is ignored, so no second payment can start.
      if (choosePosDialog != null && choosePosDialog.isShowing()) return;
      choosePosDialog = new ChoosePosDialog(this, posList);
      choosePosDialog.setOnDismissListener(
          d -> {
            // If the chooser is closed without a choice, the progress dialog is closed so the
            // screen is not left waiting.
            if (choosePosDialog.getSelected() != null)
              launchPaymentPos(choosePosDialog.getSelected(), totaleConto);
            else if (progressPos != null && progressPos.isShowing()) progressPos.dismiss();
          });
      choosePosDialog.show();
    }
  }

  /**
   * Launch payment pos.
   *
   * @param pos the pos
   * @param totaleConto the totale conto
   */
  protected void launchPaymentPos(AbstractPosCF pos, double totaleConto) {
    // Avvio pagamento POS
    PosController.posPayment(
        "CARTE",
        this,
        pc,
        pos,
        progressPos,
        totaleConto,
        new PosController.PagamentoListner() {
          @Override
          public void CompletePagamento(double importo, PaymentPosResult paymentPosResult) {
            /* Se nell'hashmap c'è gia un valore aggiorno i non pagati di quel bean */
            if (electronicPaymentsPaid.containsKey("CARTE")
                && electronicPaymentsPaid.get("CARTE") != null)
              electronicPaymentsPaid.get("CARTE").updateNotPayedItem(paymentPosResult);
            else
              electronicPaymentsPaid.put(
                  "CARTE", ElectronicPaymentStructure.Instance(true, paymentPosResult, false));
            stampaScontrinoCarte();
          }

          @Override
          public void ErrorPagamento(
              String messagErr, String dataPrint, boolean isTransactionTerminal) {
            deleteOperation(messagErr, DialogType.ERROR, null);
            // An error receipt is printed only with a configured fiscal printer, a terminal set to
            // print receipts, and data to print.
            if (pc.getIdModelloEcr() != 0
                && pos.stampaRicevuta()
                && !StringUtils.isEmpty(dataPrint)) {
              new PrintErrorPaymentWorker(
                      BancoAbstractActivity.this, cassiere, pc, dataPrint, totaleConto)
                  .execute();
            }
          }

          @Override
          public void CancelPagamento(String messagCab) {
            deleteOperation(getResources().getString(R.string.transactionCancel), DialogType.INFO, null);
          }
        },
        dbHandler.getNextVenbanId(),
        ao);
  }

  /**
   * Gets card basic inserted.
   *
   * @return the card basic inserted
   */
  @Override
  public PayedCardBasic getCardBasicInserted() {
    return cardBasicInserted;
  }

  /**
   * Add card basic.
   *
   * @param cardBasicInserted PayedCardBasic
   */
  @Override
  public void addCardBasic(PayedCardBasic cardBasicInserted) {
    this.cardBasicInserted = cardBasicInserted;
  }

  /**
   * ACTION BAR
   */
  protected Menu optionMenu;

  protected ModelPrinter modelloEcr;

  private void OpenAxonConfigurazione(){
    UIController.createCustomPasswordDialog(
            this,
            R.string.promDispRt,
            MobiposController.getCodiceSegreto(),
            v -> new Thread(() -> {
              // Configuration opens only on a G100 Axon fiscal printer; any other model, or no
              // device info, shows a warning instead.
              ModelPrinter model = pc.getModelloEcr();
              InfoDeviceAxon ideA = null;
              if (model.getModello().isFiscalAxon()) {
                SF20Printer sf20 = new SF20Printer(BancoAbstractActivity.this, model);
                ideA = sf20.getInfoPrinter();
              }
              if (ideA != null && ideA.isG100()) {
                final InfoDeviceAxon finalIdeA = ideA;
                runOnUiThread(
                        () -> {
                          Intent intent = createIntent(AxonConfigurationActivity.class, thisTavolo);
                          intent.putExtra("SRZ_VERSIONE_AXON", finalIdeA.getVersion());
                          ActivityController.goTo(BancoAbstractActivity.this, intent);
                        });
              } else
                runOnUiThread(
                        () ->
                                MessageController.generateMessage(
                                        BancoAbstractActivity.this, DialogType.WARNING, R.string.cantProgramRT));
            }).start())
            .show();
  }

  /**
   * Action gift prepagate.
   */
  protected void actionGiftPrepagate() {
    // Only one gift or prepaid card per sale is allowed; a second one gets a message naming the
    // type already added.
    if (cardBasicInserted == null) {
      // Inserting a card needs connectivity, checked before the dialog opens.
      if (Utils.checkConnectivity(BancoAbstractActivity.this)) {
        MainLogger.getInstance(this).writeLog(cassiere, "INSERIMENTO GIFT CARD - PREPAGATA");
        ShowOperationCardDialog soc = new ShowOperationCardDialog(this, cassiere);
        soc.setOnDismissListener(
            d -> {
              if (soc.getPayedCardBasic() != null && soc.isAdded()) {
                addCardBasic(soc.getPayedCardBasic());
                if (cardBasicInserted != null) {
                  // The card row needs the profile's VAT rate to exist locally; if it is missing,
                  // the card is discarded so the sale holds no half-added card.
                  if (dbHandler.getAliquotaIvaById(cardBasicInserted.getProfilo().getIdIva())
                      != null) {
                    // Gift cards get row code "GC" and all other prepaid cards "PC".
                    String codRigo =
                        cardBasicInserted
                            .getType()
                            .equals(PFidelityType.GIFT_CARD) ? "GC" : "PC";
                    RigaVenditaAbstract rigo =
                        newRigaVendita(
                            -1,
                            cardBasicInserted.getProfilo().getIdIva(),
                            0,
                            1,
                            0,
                            0,
                            codRigo,
                            cardBasicInserted.getDescRigo(BancoAbstractActivity.this),
                            cardBasicInserted.getDescRigo(BancoAbstractActivity.this),
                            cardBasicInserted.getDescRigo(BancoAbstractActivity.this),
                            "",
                            "",
                            0,
                            1,
                            cardBasicInserted.getSaldoInConto(),
                            cardBasicInserted.getSaldoInConto(),
                            cardBasicInserted.getSaldoInConto(),
                            1,
                            0,
                            false, false);
                    saveRiga(rigo);
                    updateRighi(rigo, true);
                    MainLogger.getInstance(this)
                        .writeLog(cassiere, "INSERIMENTO GIFT CARD - PREPAGATA - COMPLETATO");
                  } else {
                    MainLogger.getInstance(this)
                        .writeLog(
                            cassiere,
                            "INSERIMENTO GIFT CARD - PREPAGATA - ERRORE NON TROVATA ALIQUOTA IVA DEL DB IVA : "
                                + cardBasicInserted.getProfilo().getIdIva());
                    cardBasicInserted = null;
                    MessageController.generateMessage(
                        this, DialogType.ERROR, R.string.checkIvaPrepagateGift);
                  }
                }
                // Focus goes back to the barcode field after any accepted card, whether or not its
                // row was added.
                barcodeRequestFocus();
              }
            });
        soc.show();
      } else {
        MainLogger.getInstance(this)
            .writeLog(cassiere, "INSERIMENTO GIFT CARD - PREPAGATA - ERRORE CONNESSIONE AD INTERNET ");
        MessageController.generateMessage(this, DialogType.INFO, R.string.needConnection);
      }
    } else
      MessageController.generateMessage(
          this,
          DialogType.INFO,
          cardBasicInserted instanceof GiftCard
              ? R.string.alredyGiftInVendita
              : R.string.alredyPrepagateInVendita);
  }

}
