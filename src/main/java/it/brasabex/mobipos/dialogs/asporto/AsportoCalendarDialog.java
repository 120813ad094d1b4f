/*
 * Shows the take-away calendar full screen, hosting an ATTabCalendar child fragment and wiring the
 * header buttons to it: day navigation, search, resync, legend, rider print and creation of a new
 * take-away. While the dialog is loaded, a background thread reloads the calendar's current filter
 * every two minutes, and dismiss() interrupts that thread. The chosen Asporto is stored before
 * dismissal so the caller can read it through getSelectedAsporto() afterwards; the close button
 * stores null. A hint tooltip is shown at most once per isShowed cycle and closes on a timer or on
 * dismiss.
 */
package it.brasabex.mobipos.dialogs.asporto;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.SaleController;
import it.brasabex.mobipos.dialogs.LegendaDialog;
import it.brasabex.mobipos.dialogs.anagrafica.risto.NewOrEditAsportoDialog;
import it.brasabex.mobipos.dialogs.custom.FragmentCustomDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.fragments.risto.ATTabCalendar;
import it.brasabex.mobipos.interfaces.IClickCondSaleHandler;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.StatoComunicazioneSale;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.risto.SincronizzaAsportiWorker;

import java.util.HashMap;

public class AsportoCalendarDialog extends FragmentCustomDialog {

    public static final String TAG = "ASPORTO_CALENDAR_DIALOG";

    private PuntoCassa pc;
    private Cassiere cassiere;

    private ImageButton leftMove, rightMove, closeButton, searchButton, legenda, resyncAsporto;
    private FloatingActionButton addButton,stampaAsporto;
    private TextView txtTitle;
    private ATTabCalendar calendar;
    private Tavolo tavoloCreate;

    private SimpleTooltip simpleTooltip;
    /**
     * Polling thread built in onCreate; kept as a field so dismiss() can interrupt it.
     */
    private Thread checkState;

    /**
     * Guards showToolTipAsporto so the hint appears only once; setShowed(false) allows it again.
     */
    private boolean isShowed = false;

    /**
     * Result for the caller: null when the close button was used, otherwise the take-away that was
     * chosen or saved.
     */
    private Asporto selecteAsporto;

    public static AsportoCalendarDialog instance(Cassiere cassiere) {
        return instance(cassiere, null);
    }

    /**
     * Both values go into the fragment arguments as Serializable so they survive fragment
     * recreation; tavoloCreate may be null, as in the one-argument overload, and is passed on to
     * the calendar and to the new take-away dialog.
     */
    public static AsportoCalendarDialog instance(Cassiere cassiere, Tavolo tavoloCreate) {
        Bundle args = new Bundle();
        args.putSerializable("cassiere", cassiere);
        args.putSerializable("tavolo", tavoloCreate);

        AsportoCalendarDialog fragment = new AsportoCalendarDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void instaceDialog() {
        // A failure reading the arguments is only logged, which leaves cassiere or tavoloCreate
        // null for onCreateView.
        try {
            cassiere = (Cassiere) getArguments().getSerializable("cassiere");
            tavoloCreate = (Tavolo) getArguments().getSerializable("tavolo");
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogDrawer);
        // isLoaded() is checked before each two-minute sleep, so the loop ends only when loaded
        // turns false or the context is gone; an interrupt from dismiss() wakes the sleep, the
        // catch logs it, and the loop condition is checked again.
        checkState = new Thread(() -> {
            while (isLoaded()) {
                try {
                    Thread.sleep(2 * 60000); // ogni 2 minuti
                    if (getContext() != null) {
                        // The automatic reload is skipped while the calendar reports an error; the
                        // reload itself is posted to the UI thread because it changes the
                        // fragment's views.
                        if (!calendar.haveError()) {
                            ((Activity) getContext()).runOnUiThread(() -> calendar.OnReloadFilter(calendar.getFilter()));
                        }
                    } else {
                        // A null context means the fragment is no longer attached, so the flag is
                        // cleared and polling stops.
                        loaded = false;
                        break;
                    }
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                }
            }
        });

        // The thread starts one second later and only if the dialog is still loaded by then, so a
        // dialog closed within that second never starts polling.
        new Handler().postDelayed(() -> {
            if (isLoaded()) {
                checkState.start();
            }
        }, 1000);
        // The point of sale is read here because onCreateView uses its precount model to decide
        // whether the print button stays visible.
        pc = MobiPOSApplication.getPc(getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // The base call inflates dialog_calendar; the buttons used below are assigned only in
        // bindView, so they must already be bound when this call returns.
        View view = super.onCreateView(inflater, container, savedInstance, R.layout.dialog_calendar);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // Created before the click listener because most of its branches delegate to the calendar.
        calendar = new ATTabCalendar(cassiere, tavoloCreate);

        legenda.setVisibility(View.VISIBLE);
        txtTitle.setText(R.string.takeAwayCalendar);
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.close:
                    selectedTavoloAndDismiss(null);
                    break;
                case R.id.search:
                    SearchAsportoDialog dialog = new SearchAsportoDialog(getContext(), calendar.getFilter());
                    dialog.setOnDismissListener(di -> calendar.OnReloadFilter(dialog.getItemFilter()));
                    dialog.show();
                    break;
                case R.id.resyncAsporto:
                    calendar.OnReloadFilter(calendar.getFilter());
                    break;
                case R.id.legenda:
                    new LegendaDialog(getContext(), LegendaDialog.TipoLegenda.ASPORTO).show();
                    break;
                case R.id.stampaAsporto:
                    new StampaAsportoRiderDialog(getContext(), cassiere).show();
                    break;
                case R.id.addButton:
                    new SincronizzaAsportiWorker(getContext(), new IClickCondSaleHandler() {
                        @Override
                        public void completeOperation(HashMap<PuntoCassa, StatoComunicazioneSale> data) {
                            // A non-empty status summary means a point of sale failed to sync; the
                            // calendar then shows the errors and no new take-away is opened.
                            if (!SaleController.concactStatusComSale(getContext(), data).isEmpty()) {
                                calendar.checkErrorSale(data, true);
                                return;
                            }
                            NewOrEditAsportoDialog newOrEditAsportoDialog = NewOrEditAsportoDialog.instance(cassiere, tavoloCreate);
                            // Only a saved take-away (isUpdate) is returned to the caller and
                            // closes the calendar; cancelling the editor leaves the calendar open.
                            newOrEditAsportoDialog.setOnDismissListener(di -> {
                                if (newOrEditAsportoDialog.isUpdate()) {
                                    selectedTavoloAndDismiss(newOrEditAsportoDialog.getAsporto());
                                }
                            });
                            newOrEditAsportoDialog.show(getChildFragmentManager());
                        }

                        @Override
                        public void errorOperation(String error) {
                            MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.warning), error);
                        }
                    }).execute();
                    break;
                case R.id.leftMove:
                    calendar.OnLeft();
                    break;
                case R.id.rightMove:
                    calendar.OnRight();
                    break;
                default:
                    break;
            }
        };
        closeButton.setOnClickListener(onClickListener);
        searchButton.setOnClickListener(onClickListener);
        resyncAsporto.setOnClickListener(onClickListener);
        legenda.setOnClickListener(onClickListener);
        addButton.setOnClickListener(onClickListener);
        stampaAsporto.setOnClickListener(onClickListener);
        // The rider print button is hidden when the point of sale has no configured precount
        // model.
        if (!pc.getModelloPreconto().isConfigured()) {
            stampaAsporto.hide();
        }
        // The child calendar is added into fragmentContainerView of the inflated layout.
        transaction.add(R.id.fragmentContainerView, calendar).commit();

        leftMove.setOnClickListener(onClickListener);
        rightMove.setOnClickListener(onClickListener);
        return view;
    }

    @Override
    protected void bindView(View view) {
        closeButton = view.findViewById(R.id.close);
        searchButton = view.findViewById(R.id.search);
        resyncAsporto = view.findViewById(R.id.resyncAsporto);
        legenda = view.findViewById(R.id.legenda);
        leftMove = view.findViewById(R.id.leftMove);
        rightMove = view.findViewById(R.id.rightMove);
        stampaAsporto = view.findViewById(R.id.stampaAsporto);
        addButton = view.findViewById(R.id.addButton);
        txtTitle = view.findViewById(R.id.txtTitle);
        // The switch and refresh buttons of this shared layout are not used by the take-away
        // calendar.
        view.findViewById(R.id.switchDialog).setVisibility(View.GONE);
        view.findViewById(R.id.aggiornaButton).setVisibility(View.GONE);
    }

    public void setShowed(boolean showed) {
        isShowed = showed;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window goes full screen, keeps the keyboard hidden on open and gets a
            // transparent background, so only the inflated layout is visible.
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);

            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * In time-slot mode (true) day navigation and search are hidden; resync stays visible in both
     * modes.
     */
    public void setFasceOrarie(boolean faceOrarie) {
        leftMove.setVisibility(faceOrarie ? View.GONE : View.VISIBLE);
        rightMove.setVisibility(faceOrarie ? View.GONE : View.VISIBLE);
        searchButton.setVisibility(faceOrarie ? View.GONE : View.VISIBLE);
        resyncAsporto.setVisibility(View.VISIBLE);
    }

    /**
     * The value is stored before dismiss() so that a dismiss listener of the caller already sees
     * it through getSelectedAsporto().
     */
    public void selectedTavoloAndDismiss(Asporto asporto) {
        this.selecteAsporto = asporto;
        dismiss();
    }

    public Asporto getSelectedAsporto() {
        return selecteAsporto;
    }

    @Override
    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    @Override
    public void dismiss() {
        // Interrupting wakes the polling thread from its sleep; the tooltip is closed as well so
        // it does not outlive the dialog.
        try {
            if (checkState != null)
                checkState.interrupt();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        if (simpleTooltip != null) {
            simpleTooltip.dismiss();
        }
        super.dismiss();
    }

    /**
     * Delegates to the calendar, so it can be called only after onCreateView has created it.
     */
    public boolean isCreateAsporto() {
        return calendar.isCreaAsporto();
    }

    public void showToolTipAsporto(View anchorView) {
        try {
            // A new tooltip is built only when none is showing, the dialog is loaded and the hint
            // has not been shown yet; isShowed then stays true until setShowed(false).
            if (simpleTooltip == null || !simpleTooltip.isShowing()) {
                if (isLoaded() && !isShowed) {
                    simpleTooltip = new SimpleTooltip.Builder(getContext()).anchorView(anchorView).text(R.string.clickCreateAsporto).arrowColor(getResources().getColor(R.color.selectedRow, getContext().getTheme())).backgroundColor(getResources().getColor(R.color.selectedRow, getContext().getTheme())).textColor(getResources().getColor(R.color.colorPrimary, getContext().getTheme())).gravity(Gravity.BOTTOM).animated(true).dismissOnOutsideTouch(true).transparentOverlay(true).build();

                    simpleTooltip.show();

                    isShowed = true;
                }
            }
            // This timer is posted on every call, even when no new tooltip was built; after five
            // seconds it closes whichever tooltip is showing, if the dialog is still loaded.
            new Handler().postDelayed(() -> {
                if (simpleTooltip != null && simpleTooltip.isShowing()) {
                    if (isLoaded()) {
                        simpleTooltip.dismiss();
                    }
                }
            }, 5000);

        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    /**
     * Reapplies the current filter, the same as the resync button.
     */
    public void reloadFilter() {
        calendar.OnReloadFilter(calendar.getFilter());
    }
}
