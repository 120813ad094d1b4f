package it.brasabex.guielementlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import it.brasabex.guielementlibrary.utils.DesignController;

import java.util.ArrayList;

/**
 * Popup bar of views of type T shown next to an anchor view, in a row (QuickAction.HORIZONTAL) or
 * a column (QuickAction.VERTICAL) that scrolls; with showScrollButton, two buttons scroll it by a
 * page. Subclasses turn their items into views through addActionItem(View).
 */
public abstract class QuickViewBars<T> {

    protected final Context mContext;
    private final int orientation;
    private final PopupWindow popup;
    private final LinearLayout track;
    private final ArrayList<View> views = new ArrayList<>();

    public QuickViewBars(Context context) {
        this(context, QuickAction.VERTICAL);
    }

    public QuickViewBars(Context context, int orientation) {
        this(context, orientation, false);
    }

    public QuickViewBars(Context context, int orientation, boolean showScrollButton) {
        this.mContext = context;
        this.orientation = orientation;
        boolean horizontal = orientation == QuickAction.HORIZONTAL;

        track = new LinearLayout(context);
        track.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        int pad = DesignController.dpToPx(4);
        track.setPadding(pad, pad, pad, pad);

        final ViewGroup scroller = horizontal ? new HorizontalScrollView(context) : new ScrollView(context);
        scroller.addView(track);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        root.setBackground(DesignController.makeShapeDrawable(Color.parseColor("#FAFAFA"), DesignController.dpToPx(6)));
        root.setElevation(DesignController.dpToPx(6));
        if (showScrollButton)
            root.addView(scrollButton(horizontal ? "<" : "^", scroller, -1));
        root.addView(scroller, new LinearLayout.LayoutParams(
                horizontal ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
                horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : 0, 1f));
        if (showScrollButton)
            root.addView(scrollButton(horizontal ? ">" : "v", scroller, 1));

        popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private Button scrollButton(String text, ViewGroup scroller, int direction) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setOnClickListener(v -> {
            if (orientation == QuickAction.HORIZONTAL)
                scroller.scrollBy(direction * scroller.getWidth(), 0);
            else
                scroller.scrollBy(0, direction * scroller.getHeight());
        });
        return button;
    }

    /**
     * Adds a view for each value, through addActionItem(View).
     */
    public abstract void addActionItem(ArrayList<T> listValue);

    public void addActionItem(View view) {
        views.add(view);
        track.addView(view);
    }

    public View getFirstView() {
        return views.isEmpty() ? null : views.get(0);
    }

    public void show(View anchor) {
        popup.showAsDropDown(anchor);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
