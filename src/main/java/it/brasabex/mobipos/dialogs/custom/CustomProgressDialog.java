/*
 * Shows a progress dialog that is either an indeterminate bar or a determinate bar with a count
 * and a percentage, plus an optional action button. The ProgressType in effect when bindView runs
 * decides which widgets are bound and which layout block is visible, while maxProgress decides
 * whether the bar is determinate. Values set before creation are kept in fields and applied in
 * onCreate; after that, setters also update the bound widgets. onStart and onStop track whether
 * the dialog is started, and setProgress touches the bar only while it is.
 */
package it.brasabex.mobipos.dialogs.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import java.math.BigDecimal;

import it.brasabex.mobipos.R;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

public class CustomProgressDialog extends BasicDialog implements View.OnClickListener {
    private final Context mContext;
    private CharSequence message;
    private CharSequence titleText;
    private CharSequence textButton;
    private View.OnClickListener actionButton;
    private ProgressType progressType;
    private int maxProgress;
    private int mProgressVal;
    private boolean indeterminate;

    //components
    private TextView txtTitle, txtProgress, txtProgressPerc;
    private TextView txtMessage;
    private Button button;
    private ProgressBar progressBar;

    /**
     * True only between onStart and onStop.
     */
    private boolean mHasStarted = false;

    public CustomProgressDialog(Context view) {
        // Empty title and message with CIRCLE and max 0 give an indeterminate bar.
        this(view, "", "", ProgressType.CIRCLE, 0);
    }

    public CustomProgressDialog(Context view, String title, String message) {
        this(view, title, message, ProgressType.CIRCLE, 0);
    }

    public CustomProgressDialog(Context view, @StringRes int title, @StringRes int message) {
        this(view, view.getString(title), view.getString(message), ProgressType.CIRCLE, 0);
    }

    public CustomProgressDialog(Context view, String title, String message, int maxProgress) {
        // Giving a maximum selects LINE, so the count and percentage views get bound.
        this(view, title, message, ProgressType.LINE, maxProgress);
    }

    public CustomProgressDialog(Context view, String title, String message, ProgressType progressType, int maxProgess) {
        super(view);

        mContext = view;
        this.message = message;
        this.titleText = title;
        this.textButton = "";
        this.actionButton = null;
        this.progressType = progressType;
        this.maxProgress = maxProgess;

        this.mProgressVal = 0;
        // Read only in onCreate, and only when maxProgress is 0.
        this.indeterminate = true;
    }

    public void setActionButton(String text, View.OnClickListener listener) {
        textButton = text;
        actionButton = listener;

        // This only ever shows the button, and only if it is already bound; otherwise onCreate
        // shows it from the stored text.
        if (button != null && text.length() > 0) {
            button.setVisibility(View.VISIBLE);
            button.setText(textButton);
            button.setOnClickListener(this);
            button.setEnabled(true);
        }
    }

    public void disableActionButton() {
        // Does nothing when no button text was set, and nothing before the button is bound.
        if (button != null && textButton.length() > 0) {
            button.setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.progress_dialog);

        // Keeps the soft keyboard hidden while the dialog is open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        button.setVisibility(View.GONE);
        if (textButton.length() > 0) {
            button.setVisibility(View.VISIBLE);
            button.setText(textButton);
            button.setOnClickListener(this);
        }

        txtMessage.setText(message);
        txtTitle.setText(titleText);

        // A maximum of 0 leaves the bar to the indeterminate flag; otherwise the bar becomes
        // determinate and shows the progress stored before creation.
        if (maxProgress == 0) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setMax(maxProgress);
            progressBar.setProgress(mProgressVal);

            // txtProgress is bound only for LINE, so CIRCLE dialogs skip the count and percentage
            // text.
            if (txtProgress != null) {
                txtProgress.setText(mProgressVal + "/" + maxProgress);
                // For example, 1 of 3 gives 33.333…, which is rounded half-up to 33.33; 3 of 8
                // gives 37.5.
                double perc = (double) mProgressVal / (double) maxProgress * 100;
                perc = Precision.round(perc, 2, BigDecimal.ROUND_HALF_UP);
                txtProgressPerc.setText(Utils.replaceComma(Utils.formattaSconto(perc) + " %"));
            }
        }
    }

    @Override
    public void setTitle(CharSequence value) {
        titleText = value;
        if (txtTitle != null) {
            txtTitle.setText(titleText);
        }
    }

    @Override
    public void setTitle(int resId) {
        setTitle(mContext.getResources().getString(resId));
    }

    public void setMessage(CharSequence value) {
        message = value;
        if (txtMessage != null)
            txtMessage.setText(message);
    }

    public void setMessage(int id) {
        setMessage(mContext.getResources().getString(id));
    }

    @Override
    public void onClick(View v) {
        // Only runs the listener and never dismisses; closing is left to the caller.
        if (actionButton != null && v.getId() == R.id.button) {
            actionButton.onClick(v);
        }
    }

    public void bindView() {
        button = findViewById(R.id.button);
        txtTitle = findViewById(R.id.title);

        LinearLayout llProgressHori = findViewById(R.id.llProgressHori);
        LinearLayout llProgressVertical = findViewById(R.id.llProgressVertical);

        // The choice is fixed at bind time; a later setMax or setProgressType does not rebind, so
        // a CIRCLE-bound dialog made determinate by setMax still has no count text.
        if (ProgressType.LINE.equals(progressType)) {
            txtMessage = findViewById(R.id.textVertical);
            progressBar = findViewById(R.id.progressVertical);
            txtProgress = findViewById(R.id.txtProgress);
            txtProgressPerc = findViewById(R.id.txtProgressPerc);

            llProgressHori.setVisibility(View.GONE);
            llProgressVertical.setVisibility(View.VISIBLE);
        } else {
            txtMessage = findViewById(R.id.textHorz);
            progressBar = findViewById(R.id.progressHor);
            llProgressVertical.setVisibility(View.GONE);
            llProgressHori.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mHasStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHasStarted = false;
    }

    public void setProgress(int p) {
        // Before onStart or after onStop the value is only stored; for example, setProgress(5)
        // before showing is applied by onCreate when the maximum is non-zero.
        if (mHasStarted && progressBar != null) {
            mProgressVal = p;
            progressBar.setProgress(mProgressVal);

            if (txtProgress != null) {
                txtProgress.setText(mProgressVal + "/" + maxProgress);
                double perc = (double) mProgressVal / (double) maxProgress * 100;
                perc = Precision.round(perc, 2, BigDecimal.ROUND_HALF_UP);
                txtProgressPerc.setText(Utils.formattaSconto(perc) + " %");
            }
        } else {
            mProgressVal = p;
        }
    }

    public void setMax(int max) {
        maxProgress = max;
        // Changing the type here affects which widgets are used only if bindView has not run yet.
        progressType = ProgressType.LINE;
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setMax(maxProgress);
            progressBar.setProgress(mProgressVal);

            if (txtProgress != null) {
                txtProgress.setText(mProgressVal + "/" + maxProgress);
                double perc = (double) mProgressVal / (double) maxProgress * 100;
                perc = Precision.round(perc, 2, BigDecimal.ROUND_HALF_UP);
                txtProgressPerc.setText(Utils.replaceComma(Utils.formattaSconto(perc) + " %"));
            }
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        // Has no visible effect after onCreate, the only place the flag is read.
        this.indeterminate = indeterminate;
    }

    public void setProgressType(ProgressType progressType) {
        this.progressType = progressType;
    }

    public enum ProgressType {
        CIRCLE,
        LINE
    }
}
