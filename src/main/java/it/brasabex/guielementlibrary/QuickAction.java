package it.brasabex.guielementlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.guielementlibrary.utils.DesignController;

import java.util.ArrayList;

/**
 * Popup menu of action items shown next to an anchor view: a row (HORIZONTAL), a column
 * (VERTICAL) or a grid of four columns (GRID, for keypads). A click reports the item's position
 * and id to the listener and, unless the popup was made with dismissOnClick false, closes it.
 * Without setAnimStyle the popup shows with the window's default animation.
 */
public class QuickAction {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int GRID = 2;

    /**
     * Animation style: the popup fades and grows in like a dialog.
     */
    public static final int ANIM_AUTO = 5;

    private static final int GRID_COLUMNS = 4;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    protected final Context mContext;
    private final int orientation;
    private final boolean dismissOnClick;
    private final PopupWindow popup;
    private final ArrayList<ActionItem> actionItems = new ArrayList<>();
    private ViewGroup track;
    private OnActionItemClickListener onActionItemClickListener;
    private OnDismissListener onDismissListener;
    private View anchorView;
    private Object customData;
    private int animStyle;

    public QuickAction(Context context, int orientation) {
        this(context, orientation, true);
    }

    public QuickAction(Context context, int orientation, boolean dismissOnClick) {
        this.mContext = context;
        this.orientation = orientation;
        this.dismissOnClick = dismissOnClick;
        this.popup = new PopupWindow(context);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOnDismissListener(() -> {
            if (onDismissListener != null)
                onDismissListener.onDismiss();
        });
        buildContent();
    }

    private void buildContent() {
        if (orientation == GRID) {
            GridLayout grid = new GridLayout(mContext);
            grid.setColumnCount(GRID_COLUMNS);
            track = grid;
        } else {
            LinearLayout linear = new LinearLayout(mContext);
            linear.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            track = linear;
        }
        int pad = DesignController.dpToPx(4);
        track.setPadding(pad, pad, pad, pad);

        ViewGroup root;
        if (orientation == HORIZONTAL) {
            root = new HorizontalScrollView(mContext);
            root.addView(track);
        } else if (orientation == VERTICAL) {
            root = new ScrollView(mContext);
            root.addView(track);
        } else {
            root = track;
        }
        root.setBackground(DesignController.makeShapeDrawable(Color.parseColor("#FAFAFA"), DesignController.dpToPx(6)));
        root.setElevation(DesignController.dpToPx(6));
        popup.setContentView(root);
    }

    public void addActionItem(ActionItem action) {
        actionItems.add(action);
        track.addView(createItemView(action, actionItems.size() - 1));
    }

    private View createItemView(ActionItem action, int pos) {
        LinearLayout item = new LinearLayout(mContext);
        item.setOrientation(orientation == VERTICAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_VERTICAL | (orientation == VERTICAL ? Gravity.START : Gravity.CENTER_HORIZONTAL));
        int pad = DesignController.dpToPx(8);
        item.setPadding(pad, pad, pad, pad);
        item.setMinimumWidth(DesignController.dpToPx(56));
        item.setBackground(itemBackground());
        item.setClickable(true);
        item.setFocusable(true);

        if (action.getIcon() != null) {
            ImageView img = new ImageView(mContext);
            img.setImageDrawable(action.getIcon());
            int size = DesignController.dpToPx(orientation == GRID ? 48 : 32);
            item.addView(img, new LinearLayout.LayoutParams(size, size));
        }
        if (action.getTitle() != null && !action.getTitle().isEmpty()) {
            TextView text = new TextView(mContext);
            text.setText(action.getTitle());
            text.setTextColor(Color.parseColor("#212121"));
            text.setTextSize(16);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (orientation == VERTICAL)
                lp.setMarginStart(DesignController.dpToPx(8));
            item.addView(text, lp);
        }

        item.setOnClickListener(v -> {
            if (onActionItemClickListener != null)
                onActionItemClickListener.onItemClick(this, pos, action.getActionId());
            if (dismissOnClick)
                dismiss();
        });
        return item;
    }

    private StateListDrawable itemBackground() {
        StateListDrawable bg = new StateListDrawable();
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(Color.parseColor("#BBDEFB"));
        pressed.setCornerRadius(DesignController.dpToPx(4));
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        bg.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return bg;
    }

    public ActionItem getActionItem(int index) {
        return actionItems.get(index);
    }

    public boolean isEmpty() {
        return actionItems.isEmpty();
    }

    /**
     * Removes every item; add new ones and call redraw.
     */
    public void clear() {
        actionItems.clear();
        track.removeAllViews();
    }

    /**
     * Builds the item views again from the items.
     */
    public void redraw() {
        track.removeAllViews();
        for (int i = 0; i < actionItems.size(); i++) {
            track.addView(createItemView(actionItems.get(i), i));
        }
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.onActionItemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    /**
     * Shows the popup below the anchor, or above it when there is no room below.
     */
    public void show(View anchor) {
        this.anchorView = anchor;
        popup.setAnimationStyle(animStyle == ANIM_AUTO ? android.R.style.Animation_Dialog : -1);
        popup.showAsDropDown(anchor);
    }

    public View getAnchorView() {
        return anchorView;
    }

    public void dismiss() {
        popup.dismiss();
    }

    public Object getCustomData() {
        return customData;
    }

    public void setCustomData(Object customData) {
        this.customData = customData;
    }
}
