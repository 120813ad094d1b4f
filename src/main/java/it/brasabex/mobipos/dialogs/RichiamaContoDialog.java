/*
 * Lets the cashier pick a bill to recall. A side column lists the cashier's own bills, optionally
 * the shared bills, and, when bill sharing is on, every other till of the sale point. Each press
 * rebuilds that column and starts LoaderButtonsWorker. The worker either answers LOCAL for this
 * till or asks the other till over a socket which of its bills are open, then fills a five-column
 * grid of bill buttons. Clicking a bill sets selectedConto and noData and dismisses the dialog; a
 * bill on another till is first requested through SharedNetworkCreateRequestWorker. Callers read
 * getSelectedConto after dismissal.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.gridlayout.widget.GridLayout;

import it.brasabex.messages.conti.StatusSharedBillRequest;
import it.brasabex.messages.conti.StatusSharedBillResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.UIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.gui.ButtonConti;
import it.brasabex.mobipos.interfaces.banco.IContoPuntoVenditaCom;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.ContiPuntoVendita;
import it.brasabex.mobipos.models.ItemTagConto;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.TagContoMenu;
import it.brasabex.mobipos.models.filters.FiltroPuntoCassa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.FilteredObjectInputStream;
import it.brasabex.mobipos.workers.banco.SharedNetworkCreateRequestWorker;
import it.brasabex.serializable.ItemStatusContoSrz;
import it.brasabex.utilslibrary.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class RichiamaContoDialog extends BasicDialog {

    private final DBHandler dbHandler;

    private final ActivationObject ao;
    private final PuntoCassa pc;
    private final PuntoVendita pv;

    private final Cassiere cassiere;

    private LinearLayout pcLoaderLayout;
    private GridLayout gridRichiamaConti;

    private ImageButton annulla;

    /**
     * Bill the user tapped; it is only returned by getSelectedConto when noData is false and the
     * import rule there does not override it.
     */
    private ContiPuntoVendita selectedConto;
    /**
     * Bill open when the dialog was created; local lists read its id for every button to mark it
     * selected, so it must not be null when a LOCAL load runs.
     */
    private final ContiPuntoVendita currentConto;

    /**
     * Rewritten by every worker run and true only when the last chosen menu entry was this till
     * with type 0 or 1; getSelectedConto uses it to decide whether a pick may be kept.
     */
    private boolean isLocal;

    /**
     * Stays true until a bill is accepted; while true getSelectedConto falls back to currentConto,
     * so closing through annulla yields the current bill.
     */
    private boolean noData;

    public RichiamaContoDialog(Context context, Cassiere cassiere, ContiPuntoVendita currentConto) {
        super(context);
        this.cassiere = cassiere;
        this.currentConto = currentConto;
        // Activation, till and sale point are read once here and used for the dialog's whole life.
        this.dbHandler = DBHandler.getInstance(context);
        this.ao = MobiPOSApplication.getAo(context);
        this.pc = MobiPOSApplication.getPc(context);
        this.pv = MobiPOSApplication.getPv(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_richiama_conto);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        noData = true;
        View.OnClickListener onclick = v -> {
            switch (v.getId()) {
                case R.id.annulla:
                    this.dismiss();
                    break;
            }
        };

        // The first load shows this till's type 0 entry, the cashier's own bills; onPostExecute
        // sizes bill buttons from the grid's width, which is 0 until the view has been laid out,
        // so the load is posted 100 ms later instead of run directly.
        new Handler().postDelayed(() -> LoaderPuntiCassa(new TagContoMenu(pc, 0)), 100);

        // Cancelling only dismisses and leaves noData true, so the caller gets currentConto back.
        annulla.setOnClickListener(onclick);
    }

    @Override
    public void bindView() {
        annulla = findViewById(R.id.annulla);
        pcLoaderLayout = findViewById(R.id.pcloader);
        gridRichiamaConti = findViewById(R.id.gridRichiamaConti);
    }

    /**
     * Rebuilds the menu column from scratch and highlights the button whose till id and type both
     * match the argument, then loads that entry's bills. Type 0 is the cashier's bills on this
     * till, type 1 the shared bills on this till (only with sharing and operator management on),
     * type 2 another till. Example: a tag of (pc, 1) highlights the shared-bills button and the
     * worker later returns LOCAL.
     */
    private void LoaderPuntiCassa(TagContoMenu selectedTagContoMenu) {
        pcLoaderLayout.removeAllViews();
        // Full-width buttons 70 dp tall with a 3 px gap above and below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(70));
        params.setMargins(0, 3, 0, 3);
        Button button = createButton(getMContext(), getString(R.string.contiButton, cassiere.getNominativo()), params, pc.getId() == selectedTagContoMenu.getPuntoCassa().getId() && selectedTagContoMenu.getTipo() == 0);
        button.setTag(new TagContoMenu(pc, 0));
        button.setOnClickListener(pcClickHandler);
        pcLoaderLayout.addView(button);
        if (pv.getCondividiConti() && pv.getGestioneOperatori()) {
            button = createButton(getMContext(), getString(R.string.sharedConti), params, pc.getId() == selectedTagContoMenu.getPuntoCassa().getId() && selectedTagContoMenu.getTipo() == 1);
            button.setTag(new TagContoMenu(pc, 1));
            button.setOnClickListener(pcClickHandler);
            pcLoaderLayout.addView(button);
        }
        if (pv.getCondividiConti()) {
            for (PuntoCassa p : dbHandler.getPuntiCassa(new FiltroPuntoCassa(pv.getId(), 0, ""))) {
                // The own till is excluded by the activation's till id; each remaining till gets a
                // type 2 button carrying its own PuntoCassa.
                if (p.getId() != ao.getIdPuntoCassa()) {
                    button = createButton(getMContext(), p.getDescrizione(), params, p.getId() == selectedTagContoMenu.getPuntoCassa().getId() && selectedTagContoMenu.getTipo() == 2);
                    button.setTag(new TagContoMenu(p, 2));
                    button.setOnClickListener(pcClickHandler);
                    pcLoaderLayout.addView(button);
                }
            }
        }
        // Every menu click starts a new worker; earlier ones are not cancelled and each one clears
        // and refills the grid when it finishes.
        new LoaderButtonsWorker(getMContext(), selectedTagContoMenu).execute();
    }

    /**
     * Ignores clicked buttons whose tag is not a TagContoMenu.
     */
    private final View.OnClickListener pcClickHandler = view -> {
        Button buttonClick = (Button) view;
        if (buttonClick.getTag() instanceof TagContoMenu) {
            LoaderPuntiCassa((TagContoMenu) buttonClick.getTag());
        }
    };

    /**
     * Produces one of the result codes LOCAL, REMOTE, NOT_CONFIGURED, TIMEOUT or EXCEPTION that
     * onPostExecute switches on; statusConti is filled only on the REMOTE path.
     */
    private class LoaderButtonsWorker extends AsyncTask<Void, Boolean, String> {

        private CustomProgressDialog pd;
        private HashMap<Integer, ItemStatusContoSrz> statusConti;
        private final Context mContext;
        private final TagContoMenu selectedTagContoMenu;

        public LoaderButtonsWorker(Context mContext, TagContoMenu selectedTagContoMenu) {
            this.mContext = mContext;
            this.selectedTagContoMenu = selectedTagContoMenu;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingOperation);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            Socket socket = null;
            try {
                // Reset on every run so a previous local load cannot leave it true for a remote
                // one.
                isLocal = false;
                // Types 0 and 1 on this till need no network; type 2 tags always point to another
                // till, so they go on to the socket path.
                if (selectedTagContoMenu.getPuntoCassa().getId() == ao.getIdPuntoCassa() && (selectedTagContoMenu.getTipo() == 1 || selectedTagContoMenu.getTipo() == 0)) {
                    isLocal = true;
                    return "LOCAL";
                }
                // The till is re-read from the database for its address and port; an empty address
                // or port 0 returns NOT_CONFIGURED without connecting.
                PuntoCassa pcFromTag = dbHandler.getPuntoCassa(selectedTagContoMenu.getPuntoCassa().getId());
                if (StringUtils.isEmpty(pcFromTag.getIpPuntoCassa()) || pcFromTag.getPortaCondivisioneConti() == 0) {
                    return "NOT_CONFIGURED";
                } else {
                    // ask the remote till for the open state of its bills
                    socket = new Socket();
                    // 3000 ms bounds both the connect and each later read; a timeout, refused
                    // connection or unresolved host maps to TIMEOUT, any other failure, such as a
                    // reply of another class, to EXCEPTION.
                    socket.connect(new InetSocketAddress(pcFromTag.getIpPuntoCassa(), pcFromTag.getPortaCondivisioneConti()), 3000);
                    socket.setSoTimeout(3000);
                    StatusSharedBillRequest statusSharedBillRequest = new StatusSharedBillRequest(selectedTagContoMenu.getPuntoCassa().getId());
                    ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                    out.writeObject(statusSharedBillRequest);
                    out.flush();
                    // Created only after the request is flushed, because the ObjectInputStream
                    // constructor blocks until it reads the peer's stream header.
                    ObjectInputStream in = new FilteredObjectInputStream(new BufferedInputStream(socket.getInputStream()), "it.brasabex.", "java.lang.", "java.util.");
                    StatusSharedBillResponse response = (StatusSharedBillResponse) in.readObject();
                    statusConti = response.getStatusConti();
                    return "REMOTE";
                }
            } catch (SocketTimeoutException | SocketException | UnknownHostException e) {
                DebugLogger.getInstance().writeException(e);
                return "TIMEOUT";
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return "EXCEPTION";
            } finally {
                // The socket is closed on every path, and errors while closing are dropped so they
                // cannot replace the result code.
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            gridRichiamaConti.removeAllViews();
            // Buttons are sized to fit five per row: a grid 1000 px wide gives 1000 / 5 - 6 = 194
            // px wide and 97 px tall, the 6 covering the 3 px margin on each side.
            gridRichiamaConti.setColumnCount(5);
            int width = gridRichiamaConti.getWidth() / gridRichiamaConti.getColumnCount() - 6;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width / 2);
            params.setMargins(3, 3, 3, 3);
            switch (result) {
                case "LOCAL":
                    // Types 0 and 1 both arrive here as LOCAL, so they show the same list. With
                    // operator management, only this cashier's bills are shown, their clicks are
                    // accepted at once, and an empty list simply leaves the grid empty.
                    if (pv.getGestioneOperatori()) {
                        ArrayList<ContiPuntoVendita> contiLocali = dbHandler.getContiByCassiere(cassiere.getId());
                        if (contiLocali != null && !contiLocali.isEmpty()) {
                            for (ContiPuntoVendita conto : contiLocali) {
                                // Each bill goes through checkAndUpdateContoPV on the UI thread
                                // before its button is drawn.
                                dbHandler.checkAndUpdateContoPV(conto);
                                ButtonConti button = new ButtonConti(mContext, params, conto);
                                button.setSelected(conto.getId() == currentConto.getId());
                                button.setOnClickListener(gestioneOperatoriContiClickHandler);
                                gridRichiamaConti.addView(button);
                            }
                        }
                    } else {
                        // Without operator management every bill of the sale point is shown,
                        // tagged with the chosen till id; an empty list shows drc9 and confirming
                        // it dismisses the dialog.
                        ArrayList<ContiPuntoVendita> contiLocali = dbHandler.getContiByPuntoVendita();
                        if (contiLocali != null && !contiLocali.isEmpty()) {
                            for (ContiPuntoVendita conto : contiLocali) {
                                dbHandler.checkAndUpdateContoPV(conto);
                                ButtonConti button = new ButtonConti(mContext, params, conto);
                                button.setSelected(conto.getId() == currentConto.getId());
                                button.setTag(new ItemTagConto(selectedTagContoMenu.getPuntoCassa().getId(), conto));
                                button.setOnClickListener(contiClickHandler);
                                gridRichiamaConti.addView(button);
                            }
                        } else
                            MessageController.generateMessage(mContext, DialogType.WARNING, R.string.drc9, v -> dismiss());
                    }
                    break;
                case "REMOTE":
                    // The bills drawn come from the local database, not from the other till; the
                    // reply only marks them. Example: statusConti {5 opened} activates bill 5,
                    // while bill 6, absent from the map, falls back to a not-opened status. An
                    // empty map activates none.
                    ArrayList<ContiPuntoVendita> contiRemoti = dbHandler.getContiByPuntoVendita();
                    if (contiRemoti != null) {
                        for (ContiPuntoVendita conto : contiRemoti) {
                            ButtonConti button = new ButtonConti(mContext, params, conto);
                            button.setActivated(!statusConti.isEmpty() && statusConti.getOrDefault(conto.getId(), new ItemStatusContoSrz(0, false)).isOpened());
                            button.setTag(new ItemTagConto(selectedTagContoMenu.getPuntoCassa().getId(), conto));
                            button.setOnClickListener(contiClickHandler);
                            gridRichiamaConti.addView(button);
                        }
                    }
                    break;
                case "NOT_CONFIGURED":
                    // After any error, confirming the message reloads the menu on this till's type
                    // 1 entry, which shows the local list again.
                    MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getResources().getString(R.string.warning), mContext.getResources().getString(R.string.drc7), view -> LoaderPuntiCassa(new TagContoMenu(pc, 1)));
                    break;
                case "TIMEOUT":
                    MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getResources().getString(R.string.warning), mContext.getResources().getString(R.string.drc5), view -> LoaderPuntiCassa(new TagContoMenu(pc, 1)));
                    break;
                // Also covers EXCEPTION.
                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getResources().getString(R.string.warning), mContext.getResources().getString(R.string.generic_error), view -> LoaderPuntiCassa(new TagContoMenu(pc, 1)));
                    break;
            }
        }
    }

    private Button createButton(Context context, String text, LinearLayout.LayoutParams params, boolean selected) {
        Button button = new Button(context);
        button.setText(text);
        button.setLayoutParams(params);
        button.setTextColor(this.getResources().getColor(R.color.Black, this.getTheme()));
        button.setElevation(4);
        button.setTextSize(15);
        // Selected menu entries get the drawable from UIController.buttonCategoryByColor; all
        // others use the selector_prod_button drawable.
        if (selected) {
            button.setBackground(UIController.buttonCategoryByColor(getContext(), "B", ""));
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.selector_prod_button, this.getTheme()));
        }
        button.setPadding(8, 5, 8, 5);
        return button;
    }

    /**
     * Used only for operator-managed local bills; it reads the button's tag as a ContiPuntoVendita
     * and accepts it without contacting another till.
     */
    private final View.OnClickListener gestioneOperatoriContiClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedConto = (ContiPuntoVendita) v.getTag();
            noData = false;
            RichiamaContoDialog.this.dismiss();
        }
    };

    /**
     * Chooses the path by the till id stored in the tag: 0 shows drc2 and keeps the dialog open,
     * this till accepts at once, any other till needs a successful shared request before the
     * dialog closes.
     */
    private final View.OnClickListener contiClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ItemTagConto itemTagConto = (ItemTagConto) v.getTag();
            if (itemTagConto.getSelectedPuntoCassa() == 0) {
                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.drc2);
            } else if (itemTagConto.getSelectedPuntoCassa() == ao.getIdPuntoCassa()) {
                noData = false;
                selectedConto = itemTagConto.getSelectedConto();
                RichiamaContoDialog.this.dismiss();
            } else {
                // The pick is stored before the request but noData stays true, so a failed request
                // still makes getSelectedConto return currentConto; successCom's own argument is
                // not used.
                selectedConto = itemTagConto.getSelectedConto();
                noData = true;
                new SharedNetworkCreateRequestWorker(getMContext(), cassiere, itemTagConto.getSelectedConto(), currentConto, itemTagConto.getSelectedPuntoCassa(), new IContoPuntoVenditaCom() {
                    @Override
                    public void successCom(ContiPuntoVendita selectedContoPV) {
                        noData = false;
                        RichiamaContoDialog.this.dismiss();
                    }

                    @Override
                    public void errorComm(int errorCode, String typeError) {
                        switch (typeError) {
                            case "TIMEOUT":
                                noData = true;
                                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.drc5);
                                break;
                            case "NOT_CONFIGURED":
                                noData = true;
                                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.drc7);
                                break;
                            case "EXCEPTION":
                                noData = true;
                                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
                                break;
                            // Only this case leaves noData untouched; it is already true from the
                            // start of the click, so the result is the same.
                            case "DIFFERENT_DATA":
                                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.drc8);
                                break;
                            case "NO_DATA":
                            default:
                                noData = true;
                                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.drc4);
                                break;
                        }
                    }
                }).execute();
            }
        }
    };

    /**
     * Runs both checks in order: noData first restores currentConto, then with import type 0,
     * sharing on and a non-local last load currentConto replaces even an accepted pick. Example: a
     * bill accepted from another till under those settings still returns currentConto.
     */
    public ContiPuntoVendita getSelectedConto() {
        if (noData)
            selectedConto = currentConto;
        if (pv.getTipoImportazioneConti() == 0 && pv.getCondividiConti() && !isLocal)
            selectedConto = currentConto;
        return selectedConto;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-applies the full-screen size on every start, as onCreate does.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
