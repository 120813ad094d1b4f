/*
 * One day column of a calendar: a header with the date and weekday name, a 2px black bar, and a
 * scrollable body. Items are first queued through the addView overloads and placed in the body
 * only by updateView, which sorts each queue by getOraConsegna and appends e-store items before
 * table items. The header's selected and activated flags encode the day type, and isToday reads
 * them back.
 */
package it.brasabex.mobipos.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.gui.estore.ItemEstoreView;
import it.brasabex.utilslibrary.DateController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class DayCalendarView extends LinearLayout {
    private final LinearLayout llTesta,llBody;
    private final ArrayList<ItemEstoreView> itemEstoreViews;
    private final ArrayList<ItemCalendarTavoloView> itemTavoloView;

    /**
     * Without a listener the header has no click action and no date tag.
     */
    public DayCalendarView(Context context, Date date, int width, int y){
        this(context, date, width, y , null);
    }
    /**
     * width fixes the width of both the header and the scroll body; y only chooses the alternating
     * background.
     */
    public DayCalendarView(Context context, Date date, int width, int y, View.OnClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        llTesta = new LinearLayout(context);
        llBody = new LinearLayout(context);
        llBody.setOrientation(VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(llBody);
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,// Width
                LinearLayout.LayoutParams.MATCH_PARENT,// Height
                0)
        );
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                width,
                LinearLayout.LayoutParams.MATCH_PARENT,// Height
                0)
        );
        llTesta.setLayoutParams(new LinearLayout.LayoutParams(
                width,
                LinearLayout.LayoutParams.WRAP_CONTENT,// Height
                0)
        );
        llTesta.setPadding(14,8,14,8);
        TextView txtDay = new TextView(context);
        TextView txtData = new TextView(context);

        // The date text uses the app's current date pattern. The same formatter is reused for the
        // today check below unless a listener replaces it.
        SimpleDateFormat s = DateController.getInstance(context).getCurrentPatternData();

        txtData.setText(s.format(date));
        txtDay.setTextSize(10);
        txtData.setTextSize(12);
        txtDay.setTextColor(getResources().getColor(R.color.White,context.getTheme()));
        txtData.setTextColor(getResources().getColor(R.color.White,context.getTheme()));
        txtDay.setTypeface(null, Typeface.BOLD);
        txtData.setTypeface(null, Typeface.BOLD);
        // The weekday name uses the default locale and is uppercased, so the weekend check below
        // matches only when that locale produces "SABATO" and "DOMENICA".
        String day = new SimpleDateFormat("EEEE").format(date).toUpperCase();
        txtDay.setText(day);
        itemEstoreViews = new ArrayList<>();
        itemTavoloView = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int d = c.get(Calendar.DAY_OF_MONTH);
        int m = c.get(Calendar.MONTH);

        llTesta.setBackground(getResources().getDrawable(R.drawable.selector_testata_calendar,context.getTheme()));

        // Odd y gets WhiteSmoke and even y gets WhiteSmokegray, so neighbouring columns alternate.
        if(y%2 == 1)
            setBackgroundColor(context.getResources().getColor(R.color.WhiteSmoke,context.getTheme()));
        else
            setBackgroundColor(context.getResources().getColor(R.color.WhiteSmokegray,context.getTheme()));

        // With a listener the header becomes clickable and its tag is the date as yyyy-MM-dd for
        // the listener to read. s is switched to that pattern as well.
        if(listener != null){
            s = new SimpleDateFormat("yyyy-MM-dd");
            llTesta.setOnClickListener(listener);
            llTesta.setTag(s.format(date));
        }
        llTesta.setSelected(false);
        // Those two names set both selected and activated on the header.
        switch (day) {
            case "SABATO":
            case "DOMENICA":
                llTesta.setSelected(true);
                llTesta.setActivated(true);
                break;
        }
        // Calendar.MONTH is zero-based, so these cases set the same two flags on 1 and 6 January,
        // 15 August and 25 December.
        switch (m) {
            case 0:
                if (d == 1 || d == 6) {
                    llTesta.setSelected(true);
                    llTesta.setActivated(true);
                }
                break;
            case 7:
                if (d == 15) {
                    llTesta.setSelected(true);
                    llTesta.setActivated(true);
                }
                break;
            case 11:
                if (d == 25) {
                    llTesta.setSelected(true);
                    llTesta.setActivated(true);
                }
                break;
        }
        // Today is detected by comparing formatted text with whichever pattern s holds. Today ends
        // up selected but not activated, overriding the flags set above, and that is the
        // combination isToday checks.
        if (s.format(Calendar.getInstance().getTime()).equals(s.format(date))) {
            llTesta.setSelected(true);
            llTesta.setActivated(false);
        }
        llTesta.setOrientation(VERTICAL);
        llTesta.addView(txtData);
        llTesta.addView(txtDay);
        llBody.setPadding(4,0,4,16);
        addView(llTesta);
        View viewBar = new View(context);
        viewBar.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        2,
                        0)
        );
        viewBar.setBackgroundColor(getResources().getColor(R.color.Black, context.getTheme()));
        addView(viewBar);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        addView(scrollView);
    }

    /**
     * A call with an ItemEstoreView or ItemCalendarTavoloView argument resolves to these overloads
     * instead of ViewGroup.addView. The item is only queued and stays off screen until updateView.
     */
    public void addView(ItemEstoreView item) {
        itemEstoreViews.add(item);
    }

    public void addView(ItemCalendarTavoloView item){
        itemTavoloView.add(item);
    }

    /**
     * Sorting runs on every call, but items already attached are skipped by the parent check.
     * Repeated calls therefore append only new items and do not reorder the ones already shown.
     */
    public void updateView() {
        if(!itemEstoreViews.isEmpty()) {
            itemEstoreViews.sort(Comparator.comparing(ItemEstoreView::getOraConsegna));
            addViewDelivery(itemEstoreViews);
        }
        if(!itemTavoloView.isEmpty()) {
            itemTavoloView.sort(Comparator.comparing(ItemCalendarTavoloView::getOraConsegna));
            addViewAporto(itemTavoloView);
        }
    }

    /**
     * True only for the column whose header was marked as today in the constructor.
     */
    public boolean isToday() {
        return llTesta.isSelected() && !llTesta.isActivated();
    }

    public View getTestata() {
        return llTesta;
    }

    /**
     * Clicking the column performs the header click, so it fires the header listener when one was
     * set.
     */
    @Override
    public boolean performClick() {
        return getTestata().performClick();
    }

    public void addViewAporto(ArrayList<ItemCalendarTavoloView> items) {
        // Views that already have a parent are skipped, because ViewGroup.addView throws
        // IllegalStateException for them.
        for (View item : items) {
            if(item.getParent() == null)
                llBody.addView(item);
        }
    }

    //Aggiungi liste ai vari rami
    public void addViewDelivery(ArrayList<ItemEstoreView> items) {
        for (View item: items) {
            if(item.getParent() == null)
                llBody.addView(item);
        }
    }
}
