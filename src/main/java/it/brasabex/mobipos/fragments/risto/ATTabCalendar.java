package it.brasabex.mobipos.fragments.risto;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.SaleController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.anagrafica.risto.NewOrEditAsportoDialog;
import it.brasabex.mobipos.dialogs.asporto.AsportoCalendarDialog;
import it.brasabex.mobipos.dialogs.StatusCasseDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.gui.DayCalendarView;
import it.brasabex.mobipos.gui.ItemCalendarTavoloView;
import it.brasabex.mobipos.interfaces.IAsporto;
import it.brasabex.mobipos.interfaces.IClickCondSaleHandler;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.StatoComunicazioneSale;
import it.brasabex.mobipos.models.filters.FilterAsporto;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.risto.SincronizzaAsportiWorker;
import it.brasabex.utilslibrary.DateController;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Seven-day calendar of the take-aways, hosted by AsportoCalendarDialog. Each load first
 * synchronises the take-aways with the shared rooms, then draws one column per day: a tap on a
 * take-away selects it, a tap on a day header creates a new take-away on that day.
 */
public class ATTabCalendar extends Fragment implements IAsporto {

    private final Cassiere cassiere;
    private final Tavolo tavoloCreate;
    private FilterAsporto filter;
    private DBHandler dbHandler;

    private LinearLayout llMaster;
    private AsportoCalendarDialog parentFrag;

    private boolean error;
    private boolean creaAsporto;
    private boolean alreadyLoad;

    /**
     * tavoloCreate may be null; when given, a take-away created from the calendar is opened for it.
     * The initial filter spans today through today plus 6 days, the seven columns of the grid.
     */
    public ATTabCalendar(Cassiere cassiere, Tavolo tavoloCreate) {
        this.cassiere = cassiere;
        this.tavoloCreate = tavoloCreate;
        this.filter = new FilterAsporto(DateController.internTodayDate(), DateController.getInternationalPatternData().format(DateController.todayAppendsDay(6)), "", "", 0, 0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHandler = DBHandler.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fg_ordini_delivery, container, false);
        llMaster = v.findViewById(R.id.llMaster);
        if (getParentFragment() instanceof AsportoCalendarDialog)
            parentFrag = (AsportoCalendarDialog) getParentFragment();
        // Delayed so that llMaster is laid out and its width is known when the columns are sized.
        new Handler().postDelayed(this::OnSelectedTab, 200);
        return v;
    }

    private void load() {
        new SincronizzaAsportiWorker(getContext(), new IClickCondSaleHandler() {
            @Override
            public void completeOperation(HashMap<PuntoCassa, StatoComunicazioneSale> stati) {
                // An unreachable till is shown, but the local take-aways are drawn all the same.
                checkErrorSale(stati, false);
                drawCalendar(dbHandler.getAsporto(filter));
            }

            @Override
            public void errorOperation(String message) {
                error = true;
                MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.warning), message);
            }
        }).execute();
    }

    private void drawCalendar(ArrayList<Asporto> asporti) {
        if (getContext() == null || llMaster == null)
            return;
        alreadyLoad = true;
        llMaster.removeAllViews();
        Date c;
        try {
            c = DateController.getInternationalPatternData().parse(filter.getConsegnatoDa());
        } catch (ParseException e) {
            c = Calendar.getInstance().getTime();
            DebugLogger.getInstance().writeException(e);
        }
        HashMap<String, DayCalendarView> days = new HashMap<>();
        ArrayList<DayCalendarView> dayViews = new ArrayList<>();
        int widthItem = llMaster.getWidth() / 7;
        int left = llMaster.getWidth() - widthItem * 7;
        for (int i = 0; i < 7; i++) {
            Date day = DateController.appendsDay(c, i);
            String data = DateController.getInternationalPatternData().format(day);
            DayCalendarView dayView = new DayCalendarView(getContext(), day, ((i == 0) ? left : 0) + widthItem, i, view -> createAsporto(data));
            llMaster.addView(dayView);
            dayViews.add(dayView);
            days.put(data, dayView);
        }

        if (asporti != null) {
            for (Asporto asporto : asporti) {
                DayCalendarView dayView = days.get(asporto.getDataConsegna());
                // Take-aways outside the seven days shown are not drawn.
                if (dayView != null) {
                    ItemCalendarTavoloView item = new ItemCalendarTavoloView(getContext(), asporto, dbHandler);
                    item.setOnClickListener(view -> selectAsporto((Asporto) view.getTag()));
                    dayView.addView(item);
                }
            }
        }
        for (DayCalendarView dayView : dayViews)
            dayView.updateView();

        if (parentFrag != null && !dayViews.isEmpty())
            parentFrag.showToolTipAsporto(dayViews.get(0).getTestata());
    }

    private void selectAsporto(Asporto asporto) {
        if (parentFrag != null)
            parentFrag.selectedTavoloAndDismiss(asporto);
    }

    private void createAsporto(String data) {
        if (parentFrag == null)
            return;
        NewOrEditAsportoDialog dialog = NewOrEditAsportoDialog.instance(cassiere, data, "", tavoloCreate);
        dialog.setOnDismissListener(di -> {
            if (dialog.isUpdate()) {
                creaAsporto = true;
                selectAsporto(dialog.getAsporto());
            }
        });
        dialog.show(parentFrag.getChildFragmentManager());
    }

    /**
     * Shows the tills that could not be reached. Operators who may disable room sharing are
     * offered the status dialog; the others see only the error text. The error stays set until the
     * next load, so the periodic reload of the dialog waits.
     */
    public void checkErrorSale(HashMap<PuntoCassa, StatoComunicazioneSale> statoCassa, boolean show) {
        String errors = SaleController.concactStatusComSale(getContext(), statoCassa);
        error = !errors.isEmpty();
        if (!error && !show)
            return;
        if (SaleController.haveErrorToLock(statoCassa) && cassiere.getDisabilitaCondivisioneSale()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getResources().getString(R.string.warning), getString(R.string.disableSharedSale));
            confirmDialog.setPositiveButton(R.string.yesDisable, view -> {
                StatusCasseDialog s = new StatusCasseDialog(getContext(), MobiPOSApplication.getPc(getContext()), statoCassa);
                s.setOnDismissListener(d -> OnReloadFilter(filter));
                s.show();
            });
            confirmDialog.setNegativeButton(R.string.cancel, null);
            confirmDialog.show();
        } else if (error)
            MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.warning), errors);
    }

    public boolean haveError() {
        return error;
    }

    /**
     * True once a take-away has been created from a day of the calendar.
     */
    public boolean isCreaAsporto() {
        return creaAsporto;
    }

    @Override
    public void OnReloadFilter(FilterAsporto filter) {
        this.filter = filter;
        error = false;
        load();
    }

    @Override
    public FilterAsporto getFilter() {
        return filter;
    }

    @Override
    public void OnSelectedTab() {
        // Called 200 ms after the view is made: a calendar closed before then (its dialog closed,
        // or dismissed when the screen paused) has no context left and loads nothing.
        if (!alreadyLoad && getContext() != null)
            load();
    }

    @Override
    public void OnLeft() {
        filter.remove1Day();
        OnReloadFilter(filter);
    }

    @Override
    public void OnRight() {
        filter.add1Day();
        OnReloadFilter(filter);
    }
}
