/*
 * Shows orders in a calendar view hosted in a child fragment, with a toolbar that refreshes, picks
 * a delivery date range, pages left and right, closes, or swaps to the tabbed list dialog. Every
 * button goes through one click listener that dispatches on the view id and forwards to the
 * calendar fragment's filter and paging methods. Choosing an order for a receipt records it in the
 * inherited selection fields and dismisses. Swapping passes the dismiss listener and the order
 * state on to the new dialog.
 */
package it.brasabex.mobipos.dialogs.estore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.dialogs.MaterialDatePickerDialog;
import it.brasabex.mobipos.fragments.estore.ORTabCalendar;
import it.brasabex.mobipos.interfaces.dialog.IDialogOrdini;
import it.brasabex.mobipos.interfaces.dialog.IDismissFragment;
import it.brasabex.mobipos.models.estore.AbstractOrdine;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniCalendar;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrdiniCalendarDialog extends OrdiniAbstractDialog {

    private ImageButton closeButton;
    private ImageButton searchButton;
    private ImageButton switchDialog;
    private ImageButton leftMove;
    private ImageButton rightMove;
    private FloatingActionButton aggiornaBt;

    private ORTabCalendar calendar;

    public final static String TAG = "ORDINI_CALENDAR_DIALOG";

    /**
     * The order type is stored as null, so tipoOrdine is null in this dialog; when it later swaps
     * back, OrdiniDialog.instance replaces that null with DELIVERY_MOBIPOS.
     */
    public static OrdiniCalendarDialog instance(Cassiere c, boolean hasOrder) {
        Bundle args = new Bundle();
        args.putSerializable("cassiere", c);
        args.putBoolean("hasOrder", hasOrder);
        args.putSerializable("tipoOrdine", null);
        OrdiniCalendarDialog ee = new OrdiniCalendarDialog();
        ee.setArguments(args);
        return ee;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The buttons are dereferenced below without being bound in this method, so bindView must
        // have run by the time this super call returns.
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_calendar);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        calendar = new ORTabCalendar(cassiere, MobiPOSApplication.getAo(getContext()),
                MobiPOSApplication.getPc(getContext()), hasOrder);

        View.OnClickListener click = v -> {
            switch (v.getId()) {
                case R.id.close:
                    // Cleared before dismissing so that a plain close is not taken as a request to
                    // issue a receipt.
                    emettiScontrinoFiscale = false;
                    dismiss();
                    break;
                case R.id.aggiornaButton:
                    // Re-applies the calendar's current filter unchanged, which reloads the same
                    // date range.
                    calendar.OnReloadFilter(calendar.getFilter());
                    break;
                case R.id.search:
                    SimpleDateFormat sdf = DateController.getInternationalPatternData();
                    Date da = null, aData = null;
                    try {
                        // If the first parse throws, the second is skipped and both dates stay
                        // null; if only the second fails, the picker gets a start date and a null
                        // end date.
                        da = sdf.parse(calendar.getFilter().getDaDataConsegna());
                        aData = sdf.parse(calendar.getFilter().getaDataConsegna());
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    MaterialDatePickerDialog md = new MaterialDatePickerDialog(getContext(),
                            getResources().getString(R.string.selectPeriod), getChildFragmentManager(), 7, da, aData);
                    // The picker gives the range as millisecond values, which are formatted with
                    // the same pattern used to parse the current filter, so the new filter's
                    // strings have the same form as those getFilter() held.
                    md.setOnPositiveButtonClickListener(p -> {
                        Date startDate = new Date(p.first);
                        Date endDate = new Date(p.second);
                        FilterItemOrdiniCalendar fi = new FilterItemOrdiniCalendar(sdf.format(startDate), sdf.format(endDate));
                        calendar.OnReloadFilter(fi);
                    });
                    md.show();
                    break;
                case R.id.switchDialog:
                    // The returned dialog becomes the active reference, since this one has already
                    // dismissed itself.
                    dialogOrdine = changeMainDialog();
                    break;
                case R.id.leftMove:
                    calendar.OnLeft();
                    break;
                case R.id.rightMove:
                    calendar.OnRight();
                    break;
            }
        };


        closeButton.setOnClickListener(click);
        aggiornaBt.setOnClickListener(click);
        searchButton.setOnClickListener(click);

        // commit() only schedules the transaction, so the calendar fragment is attached after this
        // method returns rather than at once.
        ft.add(R.id.fragmentContainerView, calendar).commit();

        switchDialog.setOnClickListener(click);

        leftMove.setOnClickListener(click);
        rightMove.setOnClickListener(click);

        dialogOrdine = this;
        return view;
    }

    @Override
    protected void bindView(View view) {
        closeButton = view.findViewById(R.id.close);
        searchButton = view.findViewById(R.id.search);
        switchDialog = view.findViewById(R.id.switchDialog);
        leftMove = view.findViewById(R.id.leftMove);
        rightMove = view.findViewById(R.id.rightMove);
        view.findViewById(R.id.addButton).setVisibility(View.GONE);
        aggiornaBt = view.findViewById(R.id.aggiornaButton);
        ((FloatingActionButton) view.findViewById(R.id.stampaAsporto)).hide();
    }

    /**
     * Expects an OrdineDeliverect or an OrdineEstore: exactly one selection field is set and the
     * other cleared; any other subtype fails the cast, and a null order falls into the else branch
     * and leaves both null. The flag is set before dismiss() so it is already true when the
     * dismissal is handled.
     */
    public void emettiScontrinoAndDismiss(AbstractOrdine o) {
        if (o instanceof OrdineDeliverect) {
            selectedOrdineDeliverect = (OrdineDeliverect) o;
            selecteOrdineEstore = null;
        }else {
            selecteOrdineEstore = (OrdineEstore) o;
            selectedOrdineDeliverect = null;
        }
        emettiScontrinoFiscale = true;
        dismiss();
    }

    @Override
    public IDialogOrdini changeMainDialog() {
        // The listener is detached before dismissing so that closing this dialog during a swap
        // does not fire it, then handed to the new dialog so it fires when that one closes.
        IDismissFragment dismiss = onDismissListener;
        setOnDismissListener(null);
        dismiss();

        // Stores 0 when swapping to the list dialog, while OrdiniDialog stores 1 when swapping
        // here, so the preference holds the last dialog chosen.
        Utils.SavePreference("dialog_ordini", 0, getContext());

        // hasOrder stays true once either order is selected; tipoOrdine is null here and becomes
        // DELIVERY_MOBIPOS inside OrdiniDialog.instance.
        OrdiniDialog dialog = OrdiniDialog.instance(cassiere, tipoOrdine, hasOrder || selecteOrdineEstore != null || selectedOrdineDeliverect != null);
        dialog.setOnDismissListener(dismiss);
        dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager());
        return dialog;
    }
}
