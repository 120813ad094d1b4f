/* Stand-in for the MPAndroidChart library (v2 API), which the registry does not serve: only the members that the app
 * calls. It keeps what the app sets and draws the values as plain bars or lines; it is not the real library. */
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendForm { SQUARE, CIRCLE, LINE }

    private LegendForm form = LegendForm.SQUARE;
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setForm(LegendForm form) { this.form = form; }

    public LegendForm getForm() { return form; }
}
