/* Stand-in for the MPAndroidChart library (v2 API), which the registry does not serve: only the members that the app
 * calls. It keeps what the app sets and draws the values as plain bars or lines; it is not the real library. */
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData {
    private final List<String> xVals;
    private float valueTextSize;

    protected ChartData(List<String> xVals) { this.xVals = xVals; }

    public List<String> getXVals() { return xVals; }

    public void setValueTextSize(float size) { valueTextSize = size; }

    /** Each data set as its entries and colour, for drawing. */
    public abstract List<DataSet<? extends Entry>> getDataSets();
}
