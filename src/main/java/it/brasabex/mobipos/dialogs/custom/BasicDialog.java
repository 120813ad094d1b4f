/*
 * Base for the app's dialogs: a subclass's onCreate passes its layout to onCreate(Bundle, int),
 * which hides the title bar, sets the layout, makes the dialog non-cancelable and then calls
 * bindView, so subclasses look up their views only after the content exists. Resources, theme and
 * strings all come through getMContext, which unwraps one ContextWrapper layer. show and dismiss
 * log exceptions through DebugLogger instead of letting them propagate.
 */
package it.brasabex.mobipos.dialogs.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import it.brasabex.mobipos.interfaces.dialog.IDialog;
import it.brasabex.mobipos.utils.DebugLogger;

public abstract class BasicDialog extends Dialog implements IDialog {
    public BasicDialog(Context context) {
        super(context);
    }

    protected Resources getResources() {
        return getMContext().getResources();
    }

    public Context getMContext() {
        return getContext() instanceof ContextWrapper ? ((ContextWrapper) getContext()).getBaseContext() : getContext();
    }

    public String getString(int id) {
        return getResources().getString(id);
    }

    public String getString(int id, Object... args) {
        return getResources().getString(id, args);
    }

    protected void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call cannot move below
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        setCancelable(false);
        bindView();
    }

    protected Resources.Theme getTheme() {
        return getMContext().getTheme();
    }

    protected abstract void bindView();

    @Override
    public View getRootView() {
        try {
            // Falls back to the decor view when nothing has focus; any exception here makes the
            // method return null.
            View currentView = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
            return currentView.getRootView();
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public void show() {
        // The fullscreen flag is set before super.show so it is already in place when the window
        // is shown.
        if (getWindow() != null)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            super.show();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
