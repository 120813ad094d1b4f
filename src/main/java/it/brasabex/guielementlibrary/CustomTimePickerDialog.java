package it.brasabex.guielementlibrary;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.NumberPicker;
import android.widget.TimePicker;

/**
 * Time picker whose minutes go in steps of timeInterval (e.g. 0, 15, 30, 45). The minute wheel
 * shows the steps; the listener gets the minute itself.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    private final OnTimeSetListener timeSetListener;
    private final int timeInterval;
    private TimePicker timePicker;

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                                  int timeInterval, boolean is24HourView) {
        // The dialog starts on the step at or below the given minute.
        super(context, TimePickerDialog.THEME_HOLO_LIGHT, null, hourOfDay, minute / timeInterval, is24HourView);
        this.timeSetListener = listener;
        this.timeInterval = timeInterval;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && timeSetListener != null && timePicker != null) {
            timePicker.clearFocus();
            timeSetListener.onTimeSet(timePicker, timePicker.getHour(), timePicker.getMinute() * timeInterval);
        }
    }

    @Override
    public void updateTime(int hourOfDay, int minuteOfHour) {
        super.updateTime(hourOfDay, minuteOfHour / timeInterval);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        timePicker = findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
        if (timePicker == null)
            return;
        NumberPicker minutePicker = timePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        if (minutePicker == null)
            return;
        int steps = 60 / timeInterval;
        String[] values = new String[steps];
        for (int i = 0; i < steps; i++) {
            values[i] = String.format("%02d", i * timeInterval);
        }
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(steps - 1);
        minutePicker.setDisplayedValues(values);
    }
}
