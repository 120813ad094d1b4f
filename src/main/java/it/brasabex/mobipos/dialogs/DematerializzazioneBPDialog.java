/*
 * Runs the dematerialization of paper meal vouchers (buoni pasto) through the Argentea payment
 * calls and collects the accepted amounts per issuer. Each code entered in the dialog starts its
 * own DematerializzazioneWorker. On the background thread the worker performs a fixed sequence of
 * calls: an optional realignment, then open ticket, dematerialize and close ticket. Each call uses
 * a progressive counter persisted under the PROG_BP_ARGENTEA preference. On success, onPostExecute
 * adds the amount to paymentsTicket, which callers read through getPaymentsTicket, and refreshes
 * the list. Every failure ends in an ArgenteaBPResult whose message is shown as an error.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrarix.pagamento.Pagamento;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.ArgenteaPaymentAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.epayments.argentea.ArgenteaBPResult;
import it.brasabex.mobipos.epayments.argentea.ArgenteaPayment;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.epayment.ArgenteaBPAck;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog that collects dematerialized vouchers against an order total, keeping them grouped by
 * issuer description.
 */
public class DematerializzazioneBPDialog extends BasicDialog {
    private final PuntoCassa pc; //puntocassa where user make login
    private final PuntoVendita pv; //puntovendita associated with puntocassa
    private final Cassiere cassiere; //cassiere that make login
    /**
     * Order total that the summed voucher amounts are compared with before each new
     * dematerialization.
     */
    private final double totale;
    /**
     * Accumulated vouchers, one ArgenteaPayment per issuer; the same list backs the RecyclerView
     * adapter and is returned as is by getPaymentsTicket.
     */
    private final ArrayList<ArgenteaPayment> paymentsTicket;

    private ImageButton close;
    private Button btnDematerializza, btnClear;
    private EditText txtBuonoPasto;
    private LinearLayout llPayment;
    private RecyclerView listPayment;

    /**
     * Constructor class
     *
     * @param context  context application
     * @param cassiere current cassiere
     * @param totale   totale amount for this order
     */
    public DematerializzazioneBPDialog(Context context, Cassiere cassiere, double totale) {
        super(context);
        // Point of sale and cash desk are read once here; their ids build the station code and
        // receipt code sent to Argentea.
        this.pc = MobiPOSApplication.getPc(context);
        this.pv = MobiPOSApplication.getPv(context);
        this.cassiere = cassiere;
        this.paymentsTicket = new ArrayList<>();
        this.totale = totale;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_dematerializzazione_bp);
        // One listener serves the three buttons and the Enter key, switching on the view id.
        View.OnClickListener clickListener = v -> {
            switch (v.getId()) {
                case R.id.cancel:
                    dismiss();
                    break;
                case R.id.clear:
                    txtBuonoPasto.setText("");
                    break;
                case R.id.dematerializza:
                    double totaleBuoni = 0;
                    for (ArgenteaPayment payment : paymentsTicket) {
                        totaleBuoni += payment.getImportoTotale();
                    }
                    // Blocks a further voucher once the vouchers already collected reach or exceed
                    // the order total; the Enter key path below goes through this check too.
                    if (totale <= totaleBuoni) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.totalBuoniOverTotal);
                        return;
                    }
                    dematerializza();
                    break;
            }
        };
        close.setOnClickListener(clickListener);
        btnDematerializza.setOnClickListener(clickListener);
        btnClear.setOnClickListener(clickListener);
        // The payments panel stays hidden until the first successful dematerialization makes it
        // visible.
        llPayment.setVisibility(View.GONE);
        txtBuonoPasto.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down is handled, so one Enter press starts one dematerialization and not a
            // second one on key-up.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // If the event is a key-down event on the "enter" button
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    clickListener.onClick(btnDematerializza);
                }
            }
            // Returning false leaves the key event unconsumed, so the EditText still processes it
            // normally.
            return false;
        });
        listPayment.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Focus is requested 200 ms after creation, which puts the cursor in the code field
        // without a tap.
        txtBuonoPasto.postDelayed(() -> {
            txtBuonoPasto.requestFocus();
        }, 200);
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.cancel);
        btnDematerializza = findViewById(R.id.dematerializza);
        btnClear = findViewById(R.id.clear);
        txtBuonoPasto = findViewById(R.id.txtBuonoPasto);
        llPayment = findViewById(R.id.llArgenteaPagamenti);
        listPayment = findViewById(R.id.listPayment);
    }

    /**
     * Get all payments dematerializzate
     *
     * @return Arraylist with payments dematerializzati
     */
    public ArrayList<ArgenteaPayment> getPaymentsTicket() {
        return paymentsTicket;
    }

    /**
     * Validates the typed code and hands the trimmed value to a fresh worker, since an AsyncTask
     * instance can be executed only once.
     */
    private void dematerializza() {
        // A blank or whitespace-only code shows an info message and starts no network work.
        if (StringUtils.isEmpty(txtBuonoPasto.getText().toString().trim())) {
            MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.errorBuoniInsert);
            return;
        }

        new DematerializzazioneWorker(getMContext(), txtBuonoPasto.getText().toString().trim()).execute();
    }

    /**
     * Background task that dematerializes a buono pasto through Argentea
     */
    private class DematerializzazioneWorker extends AsyncTask<Void, ArgenteaBPResult, ArgenteaBPResult> {
        private final String codiceBP;
        private final Context mContext;
        private CustomProgressDialog pd;
        private int codiceProgressivo;

        DematerializzazioneWorker(Context mContext, String codiceBP) {
            this.mContext = mContext;
            this.codiceBP = codiceBP;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingbuoniDem);

            pd.show();
        }

        @Override
        protected ArgenteaBPResult doInBackground(Void... voids) {
            // Holds the raw response of each Pagamento call in slot 0. Every call overwrites it,
            // and the exception message reports whatever the last call left there.
            String[] resultString = new String[2]; //dati della risposta

            try {
                MainLogger.getInstance(mContext).writeLog(cassiere, "AVVIATA PROCEDURA DEMATERIALIZZAZIONE BP " + codiceBP);

                // Without connectivity no call is attempted and a KO result carrying the
                // connectivity message is returned.
                if (Utils.internetAvailability()) {
                    // Station code is the pv id and pc id, each left-padded to 5 digits, e.g. pv 3
                    // and pc 4 give "0000300004".
                    String stationCode = StringUtils.leftPad(String.valueOf(pv.getId()), 5, "0") + StringUtils.leftPad(String.valueOf(pc.getId()), 5, "0");

                    codiceProgressivo = (int) Utils.LoadPreferences("PROG_BP_ARGENTEA", mContext, "int");
                    // A stored value of -1 means no progressive exists yet. A realignment is run,
                    // and codiceProgressivo becomes 1 if the reply starts with "ok", otherwise -1.
                    // A stored value p is used as p + 1.
                    if (codiceProgressivo == -1) { //primo avvio
                        MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - PRIMO AVVIO - NO CODICE PROGRESSIVO. AVVIO RIALLINEAMENTO TICKET");
                        // Realignment receives the pv and pc ids padded to 8 digits followed by
                        // "1", e.g. "00000003000000041", plus the station code joined with the
                        // RUPP by "|". Only a return value of 1 means the reply in resultString
                        // can be read.
                        if (Pagamento.riallineamentoDBPV2(1, StringUtils.leftPad(String.valueOf(pv.getId()), 8, "0") + StringUtils.leftPad(String.valueOf(pc.getId()), 8, "0") + 1, stationCode + "|" + pc.getArgenteaAmoneyBPE().getRupp(), resultString, pc.getArgenteaAmoneyBPE().getRupp()) == 1) {
                            if (!resultString[0].split(";")[0].equalsIgnoreCase("ok")) {
                                MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - RIALLINEAMENTO TICKET ERRORE " + resultString[0]);
                                codiceProgressivo = -1;
                            } else {
                                MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - RIALLINEAMENTO TICKET COMPLETATO - CODICE PROGRESSIVO  = 1");
                                codiceProgressivo = 1;
                            }
                        } else {
                            MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - RIALLINEAMENTO TICKET ERRORE " + resultString[0]);
                            codiceProgressivo = -1;
                        }
                    } else {
                        codiceProgressivo++;
                    }
                    MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - CODICE PROGRESSIVO ATTUALE " + codiceProgressivo);
                    // A progressive of -1 skips every call and falls through to the generic error
                    // below.
                    if (codiceProgressivo != -1) {
                        // Receipt code is the parenthesised pv and pc ids followed by the
                        // progressive; with numeric ids 3 and 4 and progressive 12 it is "712".
                        String codiceScontrino = "" + (pv.getId() + pc.getId()) + codiceProgressivo;
                        //2 - fare open ticket
                        MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - AVVIO OPEN TICKET - Cod.Sco. " + codiceScontrino + "| Cod. Device " + stationCode);
                        if (Pagamento.openTicketBC(codiceProgressivo, codiceScontrino, stationCode, resultString) == 1) {
                            MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - OPEN TICKET RESULT " + resultString[0]);
                            //se la risposta è ok continuo altrimenti mostro messaggio a video
                            String[] openTicketResult = resultString[0].split(";");

                            // After open ticket the value just used minus one is stored and the
                            // counter advances. Starting from stored 5: open uses 6 and stores 5,
                            // dematerialize uses 7 and stores 6, close uses 8, and onPostExecute
                            // stores 8.
                            Utils.SavePreference("PROG_BP_ARGENTEA", codiceProgressivo - 1, mContext); //salvo il progressivo
                            codiceProgressivo++;

                            if (!openTicketResult[0].equalsIgnoreCase("ok")) {
                                // Replies are ";"-separated with the status first. The message is
                                // taken from field 2 when present, else from field 1.
                                return new ArgenteaBPResult(openTicketResult[0], openTicketResult.length > 2 ? openTicketResult[2] : openTicketResult[1], null);
                            }
                            MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - CODICE PROGRESSIVO ATTUALE " + codiceProgressivo);
                            //3 - fare dematerializzaione dei buoni
                            String dematRequest = "COUP_CODE=" + codiceBP + "-PROG=" + codiceProgressivo + "-CASSA=" + pc.getArgenteaAmoneyBPE().getRupp() + "-COD_DEV=" + stationCode + "-COD_SCON=" + codiceScontrino + "-RFU_1=-RFU_2=-";
                            MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - AVVIO DEMATERIALIZZAZIONE " + dematRequest);
                            if (Pagamento.dematerializazioneBP(dematRequest, resultString, codiceProgressivo) == 1) { //dematerializzazione eseguita
                                Utils.SavePreference("PROG_BP_ARGENTEA", codiceProgressivo - 1, mContext);
                                codiceProgressivo++;

                                MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - DEMATERIALIZZAZIONE RESULT " + resultString[0]);
                                MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - CODICE PROGRESSIVO ATTUALE " + codiceProgressivo);

                                String[] dematBuonoResult = resultString[0].split(";");

                                if (!dematBuonoResult[0].equalsIgnoreCase("ok")) { //dematerializzazione fallita
                                    return new ArgenteaBPResult(dematBuonoResult[0], dematBuonoResult.length > 2 ? dematBuonoResult[2] : dematBuonoResult[1], null);
                                } else {
                                    MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - AVVIO CLOSE TICKET Cod. Scon. " + codiceScontrino);
                                    //altrimenti faccio close del ticket
                                    if (Pagamento.closeTicketBC(codiceProgressivo, codiceScontrino, stationCode + "|" + pc.getArgenteaAmoneyBPE().getRupp(), resultString) == 1) {
                                        MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - CLOSE TICKET RESULT " + resultString[0]);
                                        String[] closeTicketResult = resultString[0].split(";");
                                        if (closeTicketResult[0].equalsIgnoreCase("ok")) { //tutto ok
                                            DebugLogger.getInstance().write("CLOSE TICKET RESULT", resultString[0]);

                                            // Field 4 is an amount in hundredths, so "1050"
                                            // becomes 10.5. Fields 5, 6 and 8 complete the ack,
                                            // and the status and field 2 come from the
                                            // dematerialize reply, not from the close reply.
                                            return new ArgenteaBPResult(dematBuonoResult[0], dematBuonoResult[2], new ArgenteaBPAck(Double.parseDouble(dematBuonoResult[4]) / 100, dematBuonoResult[5], dematBuonoResult[6], dematBuonoResult[8]));
                                        } else {
                                            // Close-ticket message falls back from field 2 to
                                            // field 1 to the whole raw reply.
                                            return new ArgenteaBPResult(closeTicketResult[0], closeTicketResult.length > 2 ? closeTicketResult[2] : closeTicketResult.length > 1 ? closeTicketResult[1] : resultString[0], null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached when any Pagamento call returns something other than 1 or the
                    // progressive is -1.
                    MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - GENERIC ERROR");
                    return new ArgenteaBPResult("KO", mContext.getResources().getString(R.string.generic_error), "");
                } else {
                    MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - NO CONNESSIONE INTERNET");
                    return new ArgenteaBPResult("KO", mContext.getResources().getString(R.string.connectivity_check), "");
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - EXCEPTION " + e.getMessage());
                return new ArgenteaBPResult("KO", "Exception : " + e.getMessage() + "\nArgentea result " + resultString[0], "");
            }
        }

        @Override
        protected void onPostExecute(ArgenteaBPResult ArgenteaBPResult) {
            // The progress dialog is closed first so later messages are not covered by it.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            if (ArgenteaBPResult.getResult().equalsIgnoreCase("ok")) { //dematerializzazione eseguita correttamente
                MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - SALVO PROGRESSIVO CORRENTE " + codiceProgressivo);
                // Only a successful run persists the progressive, which is the value after the
                // close ticket call, so the next run starts one above it.
                Utils.SavePreference("PROG_BP_ARGENTEA", codiceProgressivo, mContext); //salvo il progressivo

                ArgenteaBPAck result = (ArgenteaBPAck) ArgenteaBPResult.getData();
                txtBuonoPasto.setText("");

                // If an entry's description matches the issuer ignoring case, its amount is
                // increased and the method returns. The adapter is already set, because an entry
                // exists only after the add path below.
                if (!paymentsTicket.isEmpty()) {
                    for (ArgenteaPayment payment : paymentsTicket) {
                        if (payment.getDescrizione().equalsIgnoreCase(result.getIssuerOfBuono())) {
                            payment.addImporto(result.getImporto());
                            listPayment.getAdapter().notifyDataSetChanged();

                            llPayment.setVisibility(View.VISIBLE);

                            return;
                        }
                    }
                }
                // A new issuer gets its own entry, and a new adapter is attached over the same
                // list.
                paymentsTicket.add(new ArgenteaPayment(1, result.getImporto(), result.getIssuerOfBuono()));

                listPayment.setAdapter(new ArgenteaPaymentAdapter(mContext, paymentsTicket));
                listPayment.getAdapter().notifyDataSetChanged();

                llPayment.setVisibility(View.VISIBLE);
            } else {
                MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getResources().getString(R.string.warning), ArgenteaBPResult.getMessage());
            }
        }
    }
}
