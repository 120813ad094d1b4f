/* Stand-in for the MPAndroidChart library (v2 API), which the registry does not serve: only the members that the app
 * calls. It keeps what the app sets and draws the values as plain bars or lines; it is not the real library. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public abstract class Chart<T extends ChartData> extends View {
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private T data;
    private String description = "Description";

    public Chart(Context context) { super(context); }

    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() { return data; }

    public void setDescription(String description) { this.description = description; }

    public Legend getLegend() { return legend; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public void animateX(int durationMillis, Easing.EasingOption easing) { invalidate(); }

    public void animateY(int durationMillis, Easing.EasingOption easing) { invalidate(); }

    public void animateY(int durationMillis) { invalidate(); }

    public void setPinchZoom(boolean enabled) { }

    public void setMaxVisibleValueCount(int count) { }

    public void setDrawGridBackground(boolean enabled) { }

    /** Whether the data sets are drawn as bars (else as lines). */
    protected abstract boolean drawsBars();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getXVals() == null || data.getXVals().isEmpty()) return;
        float min = 0, max = 0;
        for (DataSet<? extends Entry> set : data.getDataSets())
            for (Entry e : set.getEntries()) { min = Math.min(min, e.getVal()); max = Math.max(max, e.getVal()); }
        min = axisLeft.getAxisMinimum(min);
        max = axisLeft.getAxisMaximum(max);
        if (max <= min) return;
        float slot = (float) getWidth() / data.getXVals().size();
        float h = getHeight();
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            paint.setColor(set.getColor());
            float lastX = -1, lastY = 0;
            for (Entry e : set.getEntries()) {
                float x = e.getXIndex() * slot, y = h - (e.getVal() - min) / (max - min) * h, zero = h - (0 - min) / (max - min) * h;
                if (drawsBars()) canvas.drawRect(x + slot * 0.1f, Math.min(y, zero), x + slot * 0.9f, Math.max(y, zero), paint);
                else if (lastX >= 0) canvas.drawLine(lastX, lastY, x + slot / 2, y, paint);
                lastX = x + slot / 2;
                lastY = y;
            }
        }
    }
}
