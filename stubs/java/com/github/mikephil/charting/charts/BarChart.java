/* Stand-in for the MPAndroidChart library (v2 API), which the registry does not serve: only the members that the app
 * calls. It keeps what the app sets and draws the values as plain bars or lines; it is not the real library. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends Chart<BarData> {
    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setDrawBarShadow(boolean enabled) { }

    @Override
    protected boolean drawsBars() { return true; }
}
