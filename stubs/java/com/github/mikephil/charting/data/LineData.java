/* Stand-in for the MPAndroidChart library (v2 API), which the registry does not serve: only the members that the app
 * calls. It keeps what the app sets and draws the values as plain bars or lines; it is not the real library. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData extends ChartData {
    private final List<LineDataSet> dataSets;

    public LineData(List<String> xVals, LineDataSet... dataSets) {
        super(xVals);
        this.dataSets = Arrays.asList(dataSets);
    }

    @Override
    public List<DataSet<? extends Entry>> getDataSets() { return new ArrayList<>(dataSets); }
}
