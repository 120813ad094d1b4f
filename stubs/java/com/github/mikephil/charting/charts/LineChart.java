/* Stand-in for the MPAndroidChart library (v2 API), which the registry does not serve: only the members that the app
 * calls. It keeps what the app sets and draws the values as plain bars or lines; it is not the real library. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends Chart<LineData> {
    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected boolean drawsBars() { return false; }
}
