/*
 * Compound input view that shows a label, a formatted date or time, a calendar icon and an
 * optional clear button, all inflated from date_time_layout. Tapping the main area opens a
 * DatePickerDialog, or a time dialog when isHour is set; the chosen value goes through setData,
 * which stores it in data and shows it in the pattern from DateController. The clear button
 * empties both the text and data. XML attributes are read by preinit, which must run before init
 * wires the inflated children, and each dialog callback updates the view first and then forwards
 * to the listener set from outside.
 */
package it.brasabex.guielementlibrary;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("ConstantConditions")
public class DataTimePicker extends LinearLayoutCompat implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
                                                                  TimePickerDialog.OnTimeSetListener, DialogInterface.OnCancelListener {
    
    /**
     * txtData shows the formatted value; its hint shows the expected pattern while it is empty.
     */
    private AppCompatTextView    txtData;
    private AppCompatTextView    labelData;
    private LinearLayout         llMainData, llBackground;
    private AppCompatImageView   calendarView;
    private String               strLabel;
    private String               strHint;
    /**
     * Selected date or time, null when nothing is chosen or after a clear.
     */
    private Date                 data;
    private DatePickerDialog.OnDateSetListener    onDateSetListener;
    private TimePickerDialog.OnTimeSetListener   onTimeSetListener;
    private DialogInterface.OnCancelListener     onCancelListener;
    private AppCompatImageButton clearData;
    /**
     * Background resources; 0 keeps whatever the layout defines.
     */
    private int                  backgroundView, backgroundClear;
    private float                labelSize;
    private boolean              labelToTop;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private String titleData;
    /**
     * 0 opens a stock TimePickerDialog; any other value is passed to CustomTimePickerDialog as its
     * interval.
     */
    private int    timeInterval;
    /**
     * isHour switches every dialog, format and parse in this class from date mode to time mode.
     */
    private boolean showClear, isHour;
    private int     imgClear, imgCalendar, colorCalendar;
    
    /**
     * @param context {@link Context}
     */
    public DataTimePicker(Context context) {
        // Without attributes preinit never runs, so fields keep Java defaults: isHour and
        // labelToTop false, labelSize 0, strLabel, strHint and titleData null, imgCalendar and
        // imgClear 0; init then uses the pattern hint, hides the label and falls back to
        // ic_calendar for the icon.
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Children must be inflated before init, which looks them up by id.
        inflater.inflate(R.layout.date_time_layout, this, true);
        init();
    }
    
    /**
     * @param context {@link Context}
     * @param attr    {@link AttributeSet}
     */
    public DataTimePicker(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.date_time_layout, this, true);
        // preinit fills the attribute fields that init reads, so this order matters.
        preinit(attr);
        init();
    }
    
    /**
     * @param attr {@link AttributeSet}
     */
    private void preinit(AttributeSet attr) {
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attr, R.styleable.DataTimePicker, 0, 0);
            // A missing attribute gives null, replaced with an empty string so the StringUtils
            // checks in init and onClick treat it as unset.
            strLabel = new StringBuilder((a.getText(R.styleable.DataTimePicker_label) == null ? "" : a.getText(R.styleable.DataTimePicker_label))).toString();
            strHint = new StringBuilder(a.getText(R.styleable.DataTimePicker_hintData) == null ? "" : a.getText(R.styleable.DataTimePicker_hintData)).toString();
            titleData = new StringBuilder(a.getText(R.styleable.DataTimePicker_titleData) == null ? "" : a.getText(R.styleable.DataTimePicker_titleData)).toString();
            backgroundView = a.getResourceId(R.styleable.DataTimePicker_backgroundView, 0);
            backgroundClear = a.getResourceId(R.styleable.DataTimePicker_backgroundClear, 0);
            timeInterval = a.getInteger(R.styleable.DataTimePicker_timeInterval, 0);
            showClear = a.getBoolean(R.styleable.DataTimePicker_showClear, false);
            // getDimension returns pixels, and the default 18 is used as a pixel value as well.
            labelSize = a.getDimension(R.styleable.DataTimePicker_labelSize, 18f);
            labelToTop = a.getBoolean(R.styleable.DataTimePicker_labelToTop, true);
            isHour = a.getBoolean(R.styleable.DataTimePicker_isHour, false);
            // Without these attributes the bundled calendar_remove and ic_calendar drawables are
            // used.
            imgClear = a.getResourceId(R.styleable.DataTimePicker_clearImg, R.drawable.calendar_remove);
            imgCalendar = a.getResourceId(R.styleable.DataTimePicker_imgCalendar, R.drawable.ic_calendar);
            // 0, the default, means init applies no tint.
            colorCalendar = a.getColor(R.styleable.DataTimePicker_colorCalendar, 0);
        }
        finally {
            // The TypedArray is recycled even if reading an attribute throws.
            if (a != null)
                a.recycle();
        }
    }
    
    private void init() {
        // Each id must exist in date_time_layout; the casts and later calls depend on it.
        txtData = (AppCompatTextView) findViewById(R.id.txtDataCalendarL);
        labelData = (AppCompatTextView) findViewById(R.id.labelDataCalendarL);
        clearData = (AppCompatImageButton) findViewById(R.id.clearDataCalendarL);
        llMainData = (LinearLayout) findViewById(R.id.llMainDataL);
        llBackground = findViewById(R.id.llBackgroundCalendarL);
        calendarView = findViewById(R.id.imgCalendarL);
        // Only the main area opens a dialog; onClick tells it apart from the clear button by its
        // class.
        llMainData.setOnClickListener(this);

        // Without a hint attribute the hint is the current pattern; in time mode ":ss" is cut,
        // e.g. "HH:mm:ss" becomes "HH:mm".
        if(StringUtils.isEmpty(strHint))
            txtData.setHint(
                isHour
                ? DateController.getInstance(getContext()).getStrCurrPatternHour().replace(":ss", "")
                : DateController.getInstance(getContext()).getStrCurrPatternData()
            );
        else
            txtData.setHint(strHint);

        // Hidden first and shown only for a non-empty label, so an empty label takes no space.
        labelData.setVisibility(GONE);
        if (StringUtils.isNotEmpty(strLabel)) {
            labelData.setText(strLabel);
            labelData.setVisibility(VISIBLE);
            // When the label is not on top it gets match_parent size and weight 1 in its
            // LinearLayout parent.
            if (!labelToTop)
                labelData.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        }
        // The label is sized 2 units below the value, e.g. labelSize 18 gives pxToDp(16) for the
        // label and pxToDp(18) for the value.
        labelData.setTextSize(Utils.pxToDp(labelSize-2));
        txtData.setTextSize(Utils.pxToDp(labelSize));
        if (backgroundView != 0) llBackground.setBackgroundResource(backgroundView);
        if (backgroundClear != 0) clearData.setBackgroundResource(backgroundClear);
        // imgCalendar is 0 only in the code-only constructor; the fallback covers that case.
        final Drawable drawable = getResources().getDrawable(imgCalendar != 0 ? imgCalendar : R.drawable.ic_calendar, getContext().getTheme());
        // colorCalendar is read as a resolved colour value and passed to the colour filter.
        if(colorCalendar != 0) drawable.setColorFilter(colorCalendar, PorterDuff.Mode.SRC_IN);
        calendarView.setImageDrawable(drawable);
        clearData.setImageResource(imgClear);
        // The clear button may be hidden but keeps its click listener, so removeData still works.
        clearData.setVisibility(showClear ? VISIBLE : GONE);
        clearData.setOnClickListener(this);
    }
    
    /**
     * @param str the new label
     *
     * @description
     * Indication the new label */
    public void setLabel(String str) {
        strLabel = str;
        // Before init has run the label view is not found yet, so only strLabel is kept.
        if (labelData == null) return;
        labelData.setVisibility(GONE);
        if (StringUtils.isNotEmpty(str)) {
            labelData.setText(str);
            labelData.setVisibility(VISIBLE);
            if (!labelToTop)
                labelData.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        }
    }
    
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Clickability is passed to both child areas, since they, not this view, hold the click
        // listeners.
        clearData.setClickable(clickable);
        llMainData.setClickable(clickable);
    }


    /**
     * @param view {@link View}
     * @description
     * Indication the handler for view */
    @Override
    public void onClick(View view) {
        // llMainData is a LinearLayout and clearData an ImageButton, so the class of the clicked
        // view decides between opening a dialog and clearing.
        if (view instanceof LinearLayout) {
            if (data == null) {
                // With no value yet the dialog opens at the current time; this value stays in data
                // even if the dialog is cancelled, while txtData remains empty.
                data = Calendar.getInstance().getTime();
            }
            if(isHour) {
                // A new dialog is built only when none is showing, so it opens at the current
                // data; a dialog already showing is reused.
                if(this.timePickerDialog == null || !this.timePickerDialog.isShowing()) {
                    if (timeInterval == 0)
                        this.timePickerDialog = new TimePickerDialog(getContext(), this,
                            DateController.currentHours(data),
                            DateController.currentMinutes(data),
                            DateController.getInstance(getContext()).is24Hour()
                        );
                    else
                        this.timePickerDialog = new CustomTimePickerDialog(getContext(), this,
                            DateController.currentHours(data),
                            DateController.currentMinutes(data),
                            timeInterval,
                            DateController.getInstance(getContext()).is24Hour()
                        );
                }

                // The title is set on each open, so a later setTitleData applies to the next
                // dialog.
                if(StringUtils.isNotEmpty(titleData))
                    timePickerDialog.setTitle(titleData);

                timePickerDialog.setOnCancelListener(this);
                timePickerDialog.show();
            } else {
                if(this.datePickerDialog == null || !this.datePickerDialog.isShowing()) {
                    // DatePickerDialog takes a 0-based month, so one is subtracted from the
                    // currentMoth value.
                    this.datePickerDialog = new DatePickerDialog(
                        getContext(), this,
                        DateController.currentYear(data),
                        DateController.currentMoth(data) - 1,
                        DateController.currentDay(data)
                    );
                }

                if(StringUtils.isNotEmpty(titleData))
                    datePickerDialog.setTitle(titleData);

                datePickerDialog.setOnCancelListener(this);
                datePickerDialog.show();
            }
        }
        else if (view instanceof ImageButton) {
            // Clearing resets both the shown text and data; no listener is notified.
            txtData.setText("");
            data = null;
        }
    }
    
    /**
     * @description
     * Indication when date time is selected on dialog */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int moth, int day) {
        // The Calendar starts at now, so only day, year and month change; the month arrives
        // 0-based, as Calendar.MONTH expects.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, moth);
        // setData formats and parses the value before the outer listener is called, so getData
        // already returns it there.
        setData(calendar.getTime());
        if(onDateSetListener != null)
            onDateSetListener.onDateSet(datePicker, year, moth, day);
    }
    
    /**
     * @param onDateSetListener {@link DatePickerDialog.OnDateSetListener}
     * @description
     * Indication the new handler date changes */
    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }
    
    /**
     * @param data {@link Date}
     * @description
     * Indication the new date */
    public void setData(Date data) {
        // The Date is formatted with the local pattern and passed to setData(String), which parses
        // it back into data; data therefore ends up holding only the fields the pattern keeps,
        // e.g. a date-only pattern drops the time.
        this.data = data;
        if(isHour) setData(DateController.getInstance(getContext()).getCurrentPatternHourNoSec().format(data));
        else setData(DateController.getInstance(getContext()).getCurrentPatternData().format(data));
    }

    /**
     * @description
     * Indication set the new data from string with pattern */
    public void setData(String data) {
        try {
            // An unparseable string throws a RuntimeException wrapping the ParseException, leaving
            // data and the text as they were.
            if(isHour) this.data = DateController.getInstance(getContext()).getCurrentPatternHourNoSec().parse(data);
            else this.data = DateController.getInstance(getContext()).getCurrentPatternData().parse(data);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        this.txtData.setText(data);
    }
    
    /**
     * @description
     * Indication the new data */
    public void setData(String data, boolean internationalPattern) {
        // With the international pattern the string is parsed, then setData(Date) shows it
        // reformatted in the local pattern.
        if(!internationalPattern)
            setData(data);
        else {
            try {
                if (isHour)
                    this.data = DateController.getInternationalPatterHourNoSec().parse(data);
                else
                    this.data = DateController.getInternationalPatternData().parse(data);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            setData(this.data);
        }
    }

    /**
     * @return {@link Date}
     * @description
     * Indication the date time is selected */
    public Date getData() {
        return this.data;
    }

    /**
     * @return {@link String}
     * @description
     * Indication the current date time plus pattern */
    public String getDataFormatted() {
        // An unset value gives an empty string rather than formatting null.
        if(data == null) return "";
        return isHour ? DateController.getInstance(getContext()).getCurrentPatternHourNoSec().format(data) : DateController.getInstance(getContext()).getCurrentPatternData().format(data);
    }

    /**
     * @return {@link String}
     * @description
     * Indication the current date time in international format */
    public String getDataInternational() {
        if(data == null) return "";
        // Same value as getDataFormatted but in the international pattern, which setData(String,
        // true) accepts back.
        return isHour ? DateController.formatToInternationalHourNoSec(data) : DateController.formatToInternationalData(data);
    }

    /**
     * @param titleData the title dialog
     * @description
     * Indication the new title dialog */
    public void setTitleData(String titleData) {
        this.titleData = titleData;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int i, int i1) {
        // The Calendar starts at now, so the date and other fields come from the current clock;
        // only hour of day and minute are set.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, i);
        calendar.set(Calendar.MINUTE, i1);
        setData(calendar.getTime());
        if(onTimeSetListener != null)
            onTimeSetListener.onTimeSet(timePicker, i, i1);
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        this.onTimeSetListener = onTimeSetListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling only forwards to the outer listener; data keeps whatever onClick set.
        if(onCancelListener != null)
            onCancelListener.onCancel(dialog);
    }

    /**
     * @param onCancelListener {@link DialogInterface.OnCancelListener}
     * @description
     * Indication the listener when date cancel is pressed */
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }
    
    /**
     * @description
     * Indication the delete data click for selected data */
    public void removeData() {
        // performClick runs the listener set in init with clearData, taking the ImageButton branch
        // of onClick even when the button is hidden.
        clearData.performClick();
    }
}
