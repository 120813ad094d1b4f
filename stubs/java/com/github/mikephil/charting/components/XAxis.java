/* Stand-in for the MPAndroidChart library (v2 API), which the registry does not serve: only the members that the app
 * calls. It keeps what the app sets and draws the values as plain bars or lines; it is not the real library. */
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean drawGridLines = true;
    private int spaceBetweenLabels = 4;

    public void setPosition(XAxisPosition position) { this.position = position; }

    public void setDrawGridLines(boolean enabled) { this.drawGridLines = enabled; }

    public void setSpaceBetweenLabels(int characters) { this.spaceBetweenLabels = characters; }
}
