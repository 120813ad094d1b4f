package it.brasabex.guielementlibrary.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction: its id, reported on click, an optional title, an icon and an
 * optional operation code the caller maps back to its own action.
 */
public class ActionItem {

    private final int actionId;
    private final String title;
    private final Drawable icon;
    private final String operation;

    public ActionItem(int actionId, Drawable icon) {
        this(actionId, null, icon, null);
    }

    public ActionItem(int actionId, String title, Drawable icon) {
        this(actionId, title, icon, null);
    }

    public ActionItem(int actionId, String title, Drawable icon, String operation) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
        this.operation = operation;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getOperation() {
        return operation;
    }
}
