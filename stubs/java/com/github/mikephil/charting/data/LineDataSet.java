/* Stand-in for the MPAndroidChart library (v2 API), which the registry does not serve: only the members that the app
 * calls. It keeps what the app sets and draws the values as plain bars or lines; it is not the real library. */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    private boolean drawFilled;

    public LineDataSet(List<Entry> yVals, String label) { super(yVals, label); }

    public void setDrawFilled(boolean filled) { drawFilled = filled; }
}
