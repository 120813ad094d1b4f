/* Stand-in for the android-simple-tooltip library, which the registry does not serve: only the members that the app
 * calls. It shows the text in a PopupWindow beside the anchor view; it is not the real library. */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {
    private final PopupWindow popup;
    private final View anchorView;
    private final int gravity;

    private SimpleTooltip(Builder builder) {
        TextView text = new TextView(builder.context);
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        text.setBackgroundColor(builder.backgroundColor);
        text.setPadding(16, 16, 16, 16);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        if (builder.animated) popup.setAnimationStyle(android.R.style.Animation_Dialog);
        anchorView = builder.anchorView;
        gravity = builder.gravity;
    }

    public void show() {
        if (anchorView == null || anchorView.getWindowToken() == null) return;
        if (gravity == Gravity.BOTTOM) popup.showAsDropDown(anchorView);
        else popup.showAtLocation(anchorView, gravity | Gravity.CENTER_VERTICAL, 0, 0);
    }

    public boolean isShowing() { return popup.isShowing(); }

    public void dismiss() { popup.dismiss(); }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int textColor, backgroundColor, gravity = Gravity.BOTTOM;
        private boolean animated, dismissOnOutsideTouch = true;

        public Builder(Context context) { this.context = context; }

        public Builder anchorView(View anchorView) { this.anchorView = anchorView; return this; }

        public Builder text(CharSequence text) { this.text = text; return this; }

        public Builder text(int textRes) { this.text = context.getString(textRes); return this; }

        public Builder arrowColor(int color) { return this; }

        public Builder backgroundColor(int color) { this.backgroundColor = color; return this; }

        public Builder textColor(int color) { this.textColor = color; return this; }

        public Builder gravity(int gravity) { this.gravity = gravity; return this; }

        public Builder animated(boolean animated) { this.animated = animated; return this; }

        public Builder dismissOnOutsideTouch(boolean dismiss) { this.dismissOnOutsideTouch = dismiss; return this; }

        public Builder transparentOverlay(boolean transparent) { return this; }

        public SimpleTooltip build() { return new SimpleTooltip(this); }
    }
}
