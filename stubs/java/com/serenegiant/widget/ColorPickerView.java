/* Stand-in for the ColorPickerView of the serenegiant common library, which the registry does not serve: only the
 * members that the app calls. It fills itself with the chosen colour; a touch picks the hue from the x position and
 * the saturation from the y position. It is not the real widget. */
package com.serenegiant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    private int color = Color.WHITE;
    private boolean showAlpha = true;

    public ColorPickerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void showAlpha(boolean show) { showAlpha = show; }

    public void setColor(int color) {
        this.color = showAlpha ? color : color | 0xFF000000;
        invalidate();
    }

    public int getColor() { return color; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() > 0 && getHeight() > 0) {
            float hue = 360f * Math.max(0, Math.min(1, event.getX() / getWidth()));
            float sat = Math.max(0, Math.min(1, 1 - event.getY() / getHeight()));
            setColor(Color.HSVToColor(new float[]{hue, sat, 1f}));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) { canvas.drawColor(color); }
}
