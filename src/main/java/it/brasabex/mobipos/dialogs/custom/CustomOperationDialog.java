/*
 * Builds a dialog with a title, an optional message, a confirm button, an optional secondary
 * button, a close button and an optional extra view placed in a linear container. Constructors and
 * setters store text and listeners in fields, and onCreate applies them once the layout exists.
 * Each setter also writes straight onto its widget when that widget is already bound, so calls
 * made before and after showing both take effect. Every button click goes through onClick, which
 * runs the matching listener and then always dismisses the dialog.
 */
package it.brasabex.mobipos.dialogs.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import it.brasabex.mobipos.R;

public class CustomOperationDialog extends BasicDialog implements View.OnClickListener {
    protected Button btConfirm, btSecondary;
    protected ImageButton btClose;
    protected TextView lbTitle, lbMessage;
    private LinearLayout linearView;
    /**
     * Holds only the most recent view passed to setView; onCreate adds this one to the container.
     */
    private View viewAdded;
    protected View.OnClickListener mListnerClose;
    protected View.OnClickListener mListnerConfirm;
    protected String txtTitle;
    protected String txtMessage;
    protected String txtConfirm;
    protected String txtSecondary;
    protected boolean showPositiveButton;
    protected View.OnClickListener mListnerSecondary;

    public CustomOperationDialog(@NonNull Context context) {
        // With every optional value null, onCreate leaves the layout's own title and confirm label
        // untouched and hides the message label.
        this(context, null, null, null, null, null);
    }

    public CustomOperationDialog(@NonNull Context context, String title, String message) {
        this(context, title, message, null, null, null);
    }

    public CustomOperationDialog(@NonNull Context context, String title, String message, String confermTxt) {
        this(context, title, message, confermTxt, null, null);
    }

    public CustomOperationDialog(@NonNull Context context, String title, String message, String confermTxt, View.OnClickListener mListnerClose, View.OnClickListener mListnerConfirm) {
        super(context);

        this.mListnerClose = mListnerClose;
        this.mListnerConfirm = mListnerConfirm;
        this.txtTitle = title;
        this.txtMessage = message;
        this.txtConfirm = confermTxt;
        this.showPositiveButton = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The widget fields are used right after this call, so they must already be bound by
        // bindView when it returns.
        super.onCreate(savedInstanceState, R.layout.dialog_edit_custom);

        btConfirm.setOnClickListener(this);
        btClose.setOnClickListener(this);
        btSecondary.setOnClickListener(this);

        // A null or empty confirm text keeps the label defined in the layout.
        if (txtConfirm != null && !txtConfirm.isEmpty())
            btConfirm.setText(txtConfirm);

        if (txtMessage != null && !txtMessage.isEmpty())
            lbMessage.setText(txtMessage);
        else
            lbMessage.setVisibility(View.GONE);

        // Hidden first and shown only when both a non-empty text and a listener exist; for
        // example, a text with a null listener leaves the button hidden.
        btSecondary.setVisibility(View.GONE);

        if (txtSecondary != null && !txtSecondary.isEmpty() && mListnerSecondary != null) {
            btSecondary.setVisibility(View.VISIBLE);
            btSecondary.setText(txtSecondary);
        }

        // Only null keeps the layout's title; an empty string blanks it.
        if (txtTitle != null) {
            lbTitle.setText(txtTitle);
        }

        btConfirm.setVisibility(showPositiveButton ? View.VISIBLE : View.GONE);

        // The container's default params are replaced with full width and content height, so the
        // added view spans the dialog.
        if (viewAdded != null) {
            linearView.addView(viewAdded);

            viewAdded.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
        }
    }

    public void setPositiveButton(String text, View.OnClickListener callback) {
        txtConfirm = text;
        mListnerConfirm = callback;
    }

    public void setPositiveButton(int text, View.OnClickListener callback) {
        txtConfirm = getString(text);
        mListnerConfirm = callback;
    }

    /**
     * Before onCreate only the flag is stored, and onCreate applies it.
     */
    public void setVisibilityPositiveButton(boolean enable) {
        this.showPositiveButton = enable;
        if (btConfirm != null)
            btConfirm.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // String.valueOf turns a null title into the text "null".
        txtTitle = String.valueOf(title);

        if (lbTitle != null)
            lbTitle.setText(txtTitle);
    }

    public void setMessage(CharSequence message) {
        txtMessage = String.valueOf(message);

        if (lbMessage != null) {
            lbMessage.setText(txtMessage);
            // Forces the label visible even if onCreate hid it because the initial message was
            // empty.
            lbMessage.setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(int message) {
        txtMessage = getString(message);

        if (lbMessage != null) {
            lbMessage.setText(txtMessage);
            lbMessage.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(int title) {
        super.setTitle(getString(title));
        txtTitle = getString(title);

        if (lbTitle != null)
            lbTitle.setText(txtTitle);
    }

    public void setNegativeButton(View.OnClickListener mListenerClose) {
        this.mListnerClose = mListenerClose;
    }

    public void setBtSecondary(String text, View.OnClickListener listnerSecondary) {
        mListnerSecondary = listnerSecondary;
        txtSecondary = text;

        // This only ever shows the button; a later call with empty text or a null listener does
        // not hide one already visible.
        if (btSecondary != null && !txtSecondary.isEmpty() && mListnerSecondary != null) {
            btSecondary.setVisibility(View.VISIBLE);
            btSecondary.setText(txtSecondary);
        }
    }

    public void setBtSecondary(int id, View.OnClickListener listnerSecondary) {
        setBtSecondary(getContext().getString(id), listnerSecondary);
    }

    public void setView(View view) {
        this.viewAdded = view;

        // After onCreate each call adds another child, and earlier views stay in the container
        // while the field points only to the latest.
        if (linearView != null && view != null) {
            linearView.addView(view);

            viewAdded.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A single listener serves all three buttons, so the view id selects which callback runs.
        if (id == R.id.btConfermaEdit) {
            if (mListnerConfirm != null)
                mListnerConfirm.onClick(view);
        } else if (id == R.id.btCloseCustomDialog) {
            if (mListnerClose != null)
                mListnerClose.onClick(view);
        } else if (id == R.id.btSecondary) {
            if (mListnerSecondary != null)
                mListnerSecondary.onClick(view);
        }

        // Dismiss runs for every click, even when the matching listener is null, so a listener
        // cannot keep the dialog open.
        dismiss();
    }

    @Override
    public void bindView() {
        btConfirm = findViewById(R.id.btConfermaEdit);
        btClose = findViewById(R.id.btCloseCustomDialog);
        lbTitle = findViewById(R.id.lbTitleEdit);
        lbMessage = findViewById(R.id.lbMessageEdit);
        linearView = findViewById(R.id.llViewAdded);
        btSecondary = findViewById(R.id.btSecondary);
    }
}
