package it.brasabex.guielementlibrary.utils;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Sizes and colours computed for the custom views: dp to pixels, readable text on a background,
 * rounded shapes and gradient selectors.
 */
public class DesignController {

    private DesignController() {

    }

    public static int dpToPx(double dp) {
        return (int) Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Black text on a light background, white on a dark one, by the background's luminance.
     */
    public static int textColorByBg(int bgColor) {
        double luminance = (0.299 * Color.red(bgColor) + 0.587 * Color.green(bgColor) + 0.114 * Color.blue(bgColor)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }

    /**
     * The complementary colour, with the same alpha.
     */
    public static int negativeColor(int color) {
        return Color.argb(Color.alpha(color), 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
    }

    /**
     * A filled rectangle of the colour with rounded corners of the given radius in pixels.
     */
    public static Drawable makeShapeDrawable(int color, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color);
        shape.setCornerRadius(radius);
        return shape;
    }

    /**
     * A gradient from the colour to a lighter shade along the orientation; pressed, the gradient
     * goes from a darker shade to the colour.
     */
    public static Drawable makeSelectorGradient(int color, GradientDrawable.Orientation orientation) {
        StateListDrawable selector = new StateListDrawable();
        GradientDrawable pressed = new GradientDrawable(orientation, new int[]{shade(color, 0.7f), color});
        GradientDrawable normal = new GradientDrawable(orientation, new int[]{color, shade(color, 1.3f)});
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{}, normal);
        return selector;
    }

    private static int shade(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.min(255, Math.round(Color.red(color) * factor)),
                Math.min(255, Math.round(Color.green(color) * factor)),
                Math.min(255, Math.round(Color.blue(color) * factor)));
    }
}
