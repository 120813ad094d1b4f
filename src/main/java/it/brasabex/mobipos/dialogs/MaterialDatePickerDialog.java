/*
 * Wraps a Material date-range picker. Callers create it, register listeners with the setters, then
 * call show, which builds a fresh picker each time and reads the listeners at that moment. When
 * both old dates are given, the previous range is preselected. A positive maximum makes the
 * confirm listener reject ranges that reach it instead of forwarding the selection.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.view.View;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.utilslibrary.DateController;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MaterialDatePickerDialog {
    private final Context mContext;
    private final FragmentManager fragmentManager;
    /**
     * A value of zero or less disables the range-length check; the two shorter constructors pass
     * -1.
     */
    private final int maxNumberSelect;

    private final Date oldStart;
    private final Date oldEnd;

    private final String title;

    private MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>> onPositiveButtonClickListener;
    private View.OnClickListener onNegativeButtonClickListener;

    public MaterialDatePickerDialog(Context mContext, String title, FragmentManager fragmentManager) {
        this(mContext, title, fragmentManager, -1, null, null);
    }

    public MaterialDatePickerDialog(Context mContext, FragmentManager fragmentManager, Date oldStart, Date oldEnd) {
        this(mContext, mContext.getResources().getString(R.string.selectPeriod), fragmentManager, -1, oldStart, oldEnd);
    }

    public MaterialDatePickerDialog(Context mContext, String title, FragmentManager fragmentManager, int maxNumberSelect, Date oldStart, Date oldEnd) {
        this.mContext = mContext;
        this.fragmentManager = fragmentManager;
        this.maxNumberSelect = maxNumberSelect;

        this.oldStart = oldStart;
        this.title = title;
        this.oldEnd = oldEnd;
    }

    public void show() {
        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
        builder.setTitleText(title);
        builder.setTheme(R.style.CustomTheme_MaterialCalendar);

        // Preselection needs both dates; if either is null the picker opens with no range. Each
        // instant is moved forward by 10,000,000 ms. The calendars' time zone and locale don't
        // change getTimeInMillis, so that offset is the only difference from the input.
        if (oldEnd != null && oldStart != null) {
            Calendar start = Calendar.getInstance(TimeZone.getDefault(), Locale.ITALIAN);
            Calendar end = Calendar.getInstance(TimeZone.getDefault(), Locale.ITALIAN);
            start.setTimeInMillis(oldStart.getTime() + (10_000_000));
            end.setTimeInMillis(oldEnd.getTime() + (10_000_000));
            builder.setSelection(new Pair<>(start.getTimeInMillis(), end.getTimeInMillis()));
        }

        MaterialDatePicker<Pair<Long, Long>> picker = builder.build();
        // Not cancelable, so a back press or an outside touch doesn't dismiss it and only the
        // picker's buttons end it.
        picker.setCancelable(false);

        // Without a positive listener the max-length check is never installed. The selection holds
        // start and end as millisecond Longs, which are wrapped in Date for DateController.
        if (onPositiveButtonClickListener != null) {
            picker.addOnPositiveButtonClickListener(selection -> {

                if (maxNumberSelect > 0) {
                    Date startDate = new Date(selection.first);
                    Date endDate = new Date(selection.second);

                    // Length of the selected period, checked against the maximum
                    if (DateController.timesBetween(startDate, endDate, 6) >= maxNumberSelect) {
                        // A result equal to the maximum is rejected, since the test is >=. With
                        // maxNumberSelect 7, a value of 7 shows this warning and the caller's
                        // listener is not called.
                        MessageController.generateMessage(mContext, DialogType.WARNING, mContext.getResources().getString(R.string.selectPeriodMaxDay, maxNumberSelect));
                        return;
                    }
                }

                onPositiveButtonClickListener.onPositiveButtonClick(selection);
            });
        }
        if (onNegativeButtonClickListener != null) {
            // The negative listener is attached as is, with no extra logic.
            picker.addOnNegativeButtonClickListener(onNegativeButtonClickListener);
        }
        // The fixed tag "DATEPICKER" registers the picker fragment with the given FragmentManager.
        picker.show(fragmentManager, "DATEPICKER");
    }


    /**
     * Must be set before show, because show copies it into the picker it builds; a later call
     * affects only the next show.
     */
    public void setOnPositiveButtonClickListener(MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>> onPositiveButtonClickListener) {
        this.onPositiveButtonClickListener = onPositiveButtonClickListener;
    }

    public void setOnNegativeButtonClickListener(View.OnClickListener onNegativeButtonClickListener) {
        this.onNegativeButtonClickListener = onNegativeButtonClickListener;
    }
}
