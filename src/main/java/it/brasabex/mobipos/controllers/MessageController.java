package it.brasabex.mobipos.controllers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.StringRes;

import it.brasabex.mobipos.dialogs.custom.CustomDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.utils.DebugLogger;

/**
 * The app's message dialogs: a CustomDialog of the given type, with an optional title (the type's
 * default title otherwise) and an optional handler of its OK button. The forms with a leading
 * boolean show the message as a short toast when it is true. Callers may be on any thread: the
 * message is always shown on the main thread.
 */
public class MessageController {

    private MessageController() {
    }

    public static void generateMessage(Context context, DialogType type, @StringRes int message) {
        generateMessage(context, type, "", context.getString(message), null);
    }

    public static void generateMessage(Context context, DialogType type, String message) {
        generateMessage(context, type, "", message, null);
    }

    public static void generateMessage(Context context, DialogType type, @StringRes int message, View.OnClickListener onOk) {
        generateMessage(context, type, "", context.getString(message), onOk);
    }

    public static void generateMessage(Context context, DialogType type, String message, View.OnClickListener onOk) {
        generateMessage(context, type, "", message, onOk);
    }

    public static void generateMessage(Context context, DialogType type, @StringRes int title, @StringRes int message) {
        generateMessage(context, type, context.getString(title), context.getString(message), null);
    }

    public static void generateMessage(Context context, DialogType type, @StringRes int title, String message) {
        generateMessage(context, type, context.getString(title), message, null);
    }

    public static void generateMessage(Context context, DialogType type, String title, @StringRes int message) {
        generateMessage(context, type, title, context.getString(message), null);
    }

    public static void generateMessage(Context context, DialogType type, String title, String message) {
        generateMessage(context, type, title, message, null);
    }

    public static void generateMessage(Context context, DialogType type, @StringRes int title, @StringRes int message, View.OnClickListener onOk) {
        generateMessage(context, type, context.getString(title), context.getString(message), onOk);
    }

    public static void generateMessage(Context context, DialogType type, @StringRes int title, String message, View.OnClickListener onOk) {
        generateMessage(context, type, context.getString(title), message, onOk);
    }

    public static void generateMessage(Context context, DialogType type, String title, @StringRes int message, View.OnClickListener onOk) {
        generateMessage(context, type, title, context.getString(message), onOk);
    }

    /**
     * Shows the dialog; an empty title takes the default title of the type.
     */
    public static void generateMessage(Context context, DialogType type, String title, String message, View.OnClickListener onOk) {
        runOnMain(() -> {
            if (context instanceof Activity && ((Activity) context).isFinishing())
                return;
            try {
                new CustomDialog(context, title != null ? title : "", message != null ? message : "", type, onOk).show();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        });
    }

    public static void generateMessage(Context context, boolean toast, @StringRes int message) {
        generateMessage(context, toast, DialogType.INFO, context.getString(message), null);
    }

    public static void generateMessage(Context context, boolean toast, String message) {
        generateMessage(context, toast, DialogType.INFO, message, null);
    }

    public static void generateMessage(Context context, boolean toast, DialogType type, @StringRes int message) {
        generateMessage(context, toast, type, context.getString(message), null);
    }

    public static void generateMessage(Context context, boolean toast, DialogType type, String message) {
        generateMessage(context, toast, type, message, null);
    }

    public static void generateMessage(Context context, boolean toast, DialogType type, @StringRes int message, View.OnClickListener onOk) {
        generateMessage(context, toast, type, context.getString(message), onOk);
    }

    /**
     * With toast true the message is shown as a long toast (a toast has no button, so onOk is not
     * called); otherwise as the dialog of the type.
     */
    public static void generateMessage(Context context, boolean toast, DialogType type, String message, View.OnClickListener onOk) {
        if (!toast) {
            generateMessage(context, type, "", message, onOk);
            return;
        }
        runOnMain(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            new Handler(Looper.getMainLooper()).post(runnable);
    }
}
