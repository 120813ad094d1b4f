/*
 * Serves as the base for the app's dialogs built on DialogFragment. Subclasses call the
 * five-argument onCreateView with a layout id, which inflates it, restores the dismiss listener
 * from the arguments, sets the static loaded flag and passes the view to bindView. onStart
 * registers the dialog as saveDialog on a TavoloActivity or GestioneSaleActivity, directly or
 * through one ContextWrapper, and makes the window fullscreen. onDismiss undoes that registration,
 * resets loaded and notifies both listeners, while onPause dismisses unless onPauseDismiss is
 * false.
 */
package it.brasabex.mobipos.dialogs.custom;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import it.brasabex.mobipos.activities.GestioneSaleActivity;
import it.brasabex.mobipos.activities.TavoloActivity;
import it.brasabex.mobipos.interfaces.dialog.IDialog;
import it.brasabex.mobipos.interfaces.dialog.IDismissFragment;

import java.io.Serializable;

/**
 * Dialog personalizzati per l'applicazione, estendono i DialogFragment di Android
 */
public abstract class FragmentCustomDialog extends DialogFragment implements IDialog, Serializable {

    /**
     * Static, so shared by every instance: onCreateView sets it true and onDismiss sets it false,
     * so dismissing one dialog clears it even if another is still showing.
     */
    public static boolean loaded = false;
    /**
     * True by default, so onPause dismisses the dialog; subclasses set it false to keep the dialog
     * across a pause.
     */
    protected boolean onPauseDismiss = true;
    public static final String TAG = "dialog_custom";

    public IDismissFragment onDismissListener;

    @Override
    public void cancel() {

    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The context may be a wrapper around the activity, so it is unwrapped once, if needed,
        // before the type checks. Clearing saveDialog here mirrors the assignment made in onStart.
        Context cdw = getContext();
        if (!(cdw instanceof TavoloActivity) && !(cdw instanceof GestioneSaleActivity)
                && cdw instanceof ContextWrapper) {
            cdw = ((ContextWrapper) cdw).getBaseContext();
        }
        if (cdw instanceof TavoloActivity) {
            ((TavoloActivity) cdw).saveDialog = null;
        } else if (cdw instanceof GestioneSaleActivity) {
            ((GestioneSaleActivity) cdw).saveDialog = null;
        }

        loaded = false;

        // The IDismissFragment listener runs first, then the plain OnDismissListener, and both run
        // before super.onDismiss.
        if (onDismissListener != null)
            onDismissListener.dismissFragment(dialog);

        if (dialogInterface != null) {
            dialogInterface.onDismiss(dialog);
        }

        super.onDismiss(dialog);
    }

    public android.content.DialogInterface.OnDismissListener dialogInterface;

    public void setDialogInterface(android.content.DialogInterface.OnDismissListener dialogInterface) {
        this.dialogInterface = dialogInterface;
    }

    public void setOnDismissListener(IDismissFragment onDismissListener) {
        // Arguments must already be set or getArguments() returns null here; keeping the listener
        // in the Bundle lets instaceDialog restore it when the fragment is recreated.
        getArguments().putSerializable("onDismissListener", onDismissListener);
        this.onDismissListener = onDismissListener;
    }

    /**
     * Runs in onCreateView before bindView, so bindView already sees the restored listener; with
     * no arguments the field keeps its current value.
     */
    protected void instaceDialog() {
        if (getArguments() != null) {
            onDismissListener = (IDismissFragment) getArguments().getSerializable("onDismissListener");
        }
    }

    /**
     * An overload with an extra layout id rather than an override; the view returned by
     * super.onCreateView is discarded.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layout) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(layout, container, false);
        instaceDialog();
        loaded = true;
        bindView(v);
        return v;
    }

    protected abstract void bindView(View v);

    abstract public void show(@NonNull FragmentManager sfm);

    @Override
    public boolean isShowing() {
        // isRemoving makes a dialog that is being dismissed count as not showing even while its
        // window is still visible.
        return getDialog() != null && getDialog().isShowing() && !isRemoving();
    }

    @Override
    public View getRootView() {
        // Any exception, such as getDialog() returning null before creation or after teardown,
        // makes this return null.
        try {
            View v = null;
            if (getDialog().getCurrentFocus() != null) {
                v = getDialog().getCurrentFocus();
            } else {
                v = getDialog().getWindow().getDecorView();
            }
            return v.getRootView();
        } catch (Exception ex) {
            return null;
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onStart() {
        super.onStart();

        Context cdw = getContext();
        // Only one level of ContextWrapper is unwrapped, so a more deeply wrapped activity never
        // gets saveDialog set.
        if (cdw instanceof TavoloActivity) {
            ((TavoloActivity) cdw).saveDialog = this;
        } else if (cdw instanceof GestioneSaleActivity) {
            ((GestioneSaleActivity) cdw).saveDialog = this;
        } else if (cdw instanceof ContextWrapper) {
            Context c = ((ContextWrapper) cdw).getBaseContext();
            if (c instanceof TavoloActivity) {
                ((TavoloActivity) c).saveDialog = this;
            } else if (c instanceof GestioneSaleActivity) {
                ((GestioneSaleActivity) c).saveDialog = this;
            }
        }

        // Checked because getDialog() or its window can be null, for example when the fragment is
        // not shown as a dialog.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (onPauseDismiss)
            dismiss();
    }
}
