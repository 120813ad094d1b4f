/*
 * Shows an update notice built from a ReleaseUpdate and records whether the user chose to upgrade.
 * The release type picks the layout: APP shows a dated title and an HTML changelog in a WebView,
 * while RIVENDITORE shows a plain version message. With no release, only a close button is shown
 * and the title and message stay empty. The confirm and postpone buttons set the public upgrade
 * flag before dismissing, so the caller reads isUpgrade after the dialog closes.
 */
package it.brasabex.mobipos.dialogs.admin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.models.ReleaseUpdate;
import it.brasabex.utilslibrary.DateController;

public class UpgradeAppDialog extends BasicDialog {

    private TextView txtTitle;
    private TextView txtMessage;
    private Button postponeButton;
    private Button confirmButton;
    private ImageButton close;

    /**
     * False until the confirm button sets it; the close button leaves it unchanged.
     */
    public boolean upgrade;
    private final ReleaseUpdate releaseUpdate;

    public UpgradeAppDialog(Context mContext, final ReleaseUpdate releaseUpdate) {
        super(mContext);
        this.releaseUpdate = releaseUpdate;
    }


    public boolean isUpgrade() {
        return upgrade;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String title = "";
        String message = "";
        if (releaseUpdate != null) {
            switch (releaseUpdate.getType()) {
                case APP -> {
                    // The layout is inflated inside each branch because the two types use
                    // different layouts. The bound fields are used after the switch, so each path
                    // calls super.onCreate first.
                    super.onCreate(savedInstanceState, R.layout.dialog_upgrade_app_changelog);
                    title = getString(R.string.updateTitle, releaseUpdate.getTitleUpdate(), DateController.getInstance(getContext()).toCurrentPatternData(releaseUpdate.getData()));
                    message = getString(R.string.updateAppChangeLog, releaseUpdate.getVersione());
                    final WebView wv = findViewById(R.id.webView);
                    // The changelog is loaded as UTF-8 HTML with no base URL.
                    wv.loadDataWithBaseURL(null, releaseUpdate.getChangeLog(), "text/html", "UTF-8", null);
                    wv.setVerticalScrollBarEnabled(true);
                    wv.setHorizontalScrollBarEnabled(false);
                }
                case RIVENDITORE -> {
                    super.onCreate(savedInstanceState, R.layout.dialog_upgrade_app);
                    title = getString(R.string.updateApp, releaseUpdate.getVersione());
                    message = getString(R.string.updateAppMsg, releaseUpdate.getVersione());
                }
            }
        } else {
            super.onCreate(savedInstanceState, R.layout.dialog_upgrade_app);
        }
        postponeButton.setOnClickListener(view -> {
            upgrade = false;
            dismiss();
        });

        if (releaseUpdate != null) {
            if (releaseUpdate.isForce()) {
                // INVISIBLE rather than GONE keeps the button's space in the layout while
                // postponing is not offered.
                postponeButton.setVisibility(View.INVISIBLE);
            }
            // With nothing to install, only the close button remains.
            if (!releaseUpdate.isHaveUpdate()) {
                confirmButton.setVisibility(View.GONE);
                postponeButton.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
                close.setOnClickListener(v -> {
                    dismiss();
                });
            }
        } else {
            postponeButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
            txtMessage.setVisibility(View.GONE);
        }

        // Set in every case, so close dismisses whichever branch ran; it leaves upgrade untouched.
        close.setOnClickListener(v -> {
            dismiss();
        });

        confirmButton.setOnClickListener(v -> {
            upgrade = true;
            dismiss();
        });

        // Both texts are empty strings when releaseUpdate is null.
        txtMessage.setText(message);
        txtTitle.setText(title);
    }

    @Override
    public void bindView() {
        txtTitle = findViewById(R.id.title);
        txtMessage = findViewById(R.id.message);
        postponeButton = findViewById(R.id.postponeButton);
        confirmButton = findViewById(R.id.buttonUpdateNow);
        close = findViewById(R.id.btClose);
    }
}
