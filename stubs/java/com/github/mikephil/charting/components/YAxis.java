/* Stand-in for the MPAndroidChart library (v2 API), which the registry does not serve: only the members that the app
 * calls. It keeps what the app sets and draws the values as plain bars or lines; it is not the real library. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis {
    private boolean enabled = true;
    private boolean startAtZero = true;
    private boolean limitLinesBehindData;
    private Float axisMin, axisMax;
    private YAxisValueFormatter valueFormatter;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setDrawGridLines(boolean enabled) { }

    public boolean isEnabled() { return enabled; }

    public void setStartAtZero(boolean startAtZero) { this.startAtZero = startAtZero; }

    public void setAxisMinValue(float min) { axisMin = min; }

    public void setAxisMaxValue(float max) { axisMax = max; }

    public void setValueFormatter(YAxisValueFormatter formatter) { valueFormatter = formatter; }

    public void setDrawLimitLinesBehindData(boolean behind) { limitLinesBehindData = behind; }

    public void removeAllLimitLines() { }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { }

    /** The lower bound: the one set, else 0 or the data minimum. */
    public float getAxisMinimum(float dataMin) {
        return axisMin != null ? axisMin : (startAtZero ? Math.min(0, dataMin) : dataMin);
    }

    public float getAxisMaximum(float dataMax) { return axisMax != null ? axisMax : dataMax; }

    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : String.valueOf(value);
    }
}
