package it.brasabex.mobipos.dialogs.custom;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.evalue.DialogType;

/**
 * Message dialog with a type-based icon and title color, one OK button and an optional save
 * checkbox.
 */
public class CustomDialog extends BasicDialog {
    private final boolean withCheck;

    private String title, subtitle; // titolo, sottotitolo

    private TextView txtTitle, txtSubtitle; // testi interfaccia
    private ImageView imageView; // icona
    private Button buttonDialog; // bottone
    private CheckBox chekSave;

    private final View.OnClickListener handler; // work
    private DialogType type; // tipo dialog
    private int textAllignment; // allineamento testo

    /**
     * Alignment is saved for onCreate and applied at once if the view is already bound.
     */
    public void setTextLeftAligned() {
        this.textAllignment = View.TEXT_ALIGNMENT_TEXT_START;

        if (txtSubtitle != null)
            txtSubtitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
    }

    public void setTextRightAligned() {
        this.textAllignment = View.TEXT_ALIGNMENT_TEXT_END;

        if (txtSubtitle != null)
            txtSubtitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
    }

    /**
     * Dialog custom, di default mostra solo immagine, alert e ok
     * non necessita default constructor
     * <p>
     *
     * @param context contesto
     */
    public CustomDialog(Context context) {
        this(context, "", "", DialogType.INFO, false, null);
    }

    /**
     * Dialog custom, di default mostra solo immagine, alert e ok
     * non necessita default constructor
     * <p>
     *
     * @param context contesto
     */
    public CustomDialog(Context context, DialogType type) {
        this(context, "", "", type, false, null);
    }

    /**
     * Dialog custom, di default mostra solo immagine, alert e ok
     * non necessita default constructor
     * <p>
     *
     * @param context contesto
     */
    public CustomDialog(Context context, DialogType type, String subtitle) {
        this(context, "", subtitle, type, false, null);
    }

    /**
     * Dialog custom, di default mostra solo immagine, alert e ok
     * non necessita default constructor
     * <p>
     *
     * @param context contesto
     */
    public CustomDialog(Context context, DialogType type, int subtitlePointer) {
        this(context, "", context.getResources().getString(subtitlePointer), type, false, null);
    }

    /**
     * Dialog custom, di default mostra solo immagine, alert e ok
     * non necessita default constructor
     * <p>
     *
     * @param context    contesto
     * @param title      titolo
     * @param subtitle   opzionale
     * @param dialogType alert
     */
    public CustomDialog(Context context, String title, String subtitle, DialogType dialogType) {
        this(context, title, subtitle, dialogType, false, null);
    }

    /**
     * Dialog custom, di default mostra solo immagine, alert e ok
     * non necessita default constructor
     * <p>
     *
     * @param context         contesto
     * @param titlePointer    pointer titolo
     * @param subtitlePointer opzionale
     * @param dialogType      alert
     */
    public CustomDialog(Context context, int titlePointer, int subtitlePointer, DialogType dialogType) {
        this(context, context.getResources().getString(titlePointer), context.getResources().getString(subtitlePointer), dialogType, false, null);
    }

    /**
     * Dialog custom, di default mostra solo immagine, alert e ok
     * non necessita default constructor
     * <p>
     *
     * @param context    contesto
     * @param title      titolo
     * @param subtitle   opzionale
     * @param dialogType alert
     */
    public CustomDialog(Context context, String title, String subtitle, DialogType dialogType, View.OnClickListener onOkClick) {
        this(context, title, subtitle, dialogType, false, onOkClick);
    }

    /**
     * Dialog custom, di default mostra solo immagine, alert e ok
     * non necessita default constructor
     * <p>
     *
     * @param context    contesto
     * @param title      titolo
     * @param subtitle   opzionale
     * @param dialogType alert
     * @param withCheck  mostra checkbox per salvare
     * @param onOkClick  handler
     */
    public CustomDialog(Context context, String title, String subtitle, DialogType dialogType, boolean withCheck, View.OnClickListener onOkClick) {
        super(context);
        this.title = title;
        this.subtitle = subtitle;
        this.withCheck = withCheck;
        this.handler = onOkClick;
        this.type = dialogType;

        // imposta testo di default
        if (title.isEmpty()) {
            switch (type) {
                case INFO: {
                    this.title = context.getResources().getString(R.string.info);
                    break;
                }
                case WARNING: {
                    this.title = context.getResources().getString(R.string.warning);
                    break;
                }
                case ERROR: {
                    this.title = context.getResources().getString(R.string.errorTitle);
                    break;
                }
                case SUCCESS: {
                    this.title = context.getResources().getString(R.string.completed);
                    break;
                }
            }
        }

        textAllignment = View.TEXT_ALIGNMENT_CENTER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_custom);

        // Overrides the non-cancelable default from BasicDialog, so back press cancels the dialog.
        setCancelable(true);

        // imposta tipo
        switch (type) {
            case SUCCESS: {
                imageView.setImageResource(R.drawable.ic_dialog_ok);
                txtTitle.setTextColor(Color.parseColor("#0ec464"));
                break;
            }
            case WARNING: {
                imageView.setImageResource(R.drawable.ic_dialog_warning);
                txtTitle.setTextColor(Color.parseColor("#f1c40f"));
                break;
            }
            case ERROR: {
                imageView.setImageResource(R.drawable.ic_dialog_error);
                txtTitle.setTextColor(Color.parseColor("#c0392b"));
                break;
            }
            case INFO: {
                imageView.setImageResource(R.drawable.ic_dialog_info);
                txtTitle.setTextColor(Color.parseColor("#2980b9"));
                break;
            }
        }

        // imposta testi
        txtTitle.setText(title);
        txtSubtitle.setText(subtitle);
        txtSubtitle.setTextAlignment(textAllignment);

        // click su ok button
        this.buttonDialog.setOnClickListener(v -> {
            // chiama handler se esiste
            if (handler != null)
                this.handler.onClick(v);
            // The handler runs before dismissal, so it can still read getCheckActive.
            dismiss();
        });

        //controlla se c'è da attivare la checkbox
        if (withCheck)
            chekSave.setVisibility(View.VISIBLE);
    }

    /**
     * Prende lo stato della checkbox
     *
     * @return true se checkked
     */
    public boolean getCheckActive() {
        // chekSave is bound only in onCreate; calling this before the dialog is created throws.
        return chekSave.isChecked();
    }

    /**
     * Setta il titolo
     *
     * @param title titolo
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Setta il sottotitolo
     *
     * @param subtitle sottotitolo
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void setTitle(int title) {
        setTitle(getResources().getString(title));
    }

    public void setSubtitle(int subtitle) {
        setSubtitle(getResources().getString(subtitle));
    }

    /**
     * Imposta tipo dialog
     *
     * @param type tipo
     */
    public void setType(DialogType type) {
        this.type = type;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // chiude la tastiera
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void cancel() {
        // Cancelling also performs the OK click, so the handler runs on back press just as on OK;
        // dismiss is then called again after cancel.
        super.cancel();

        // performa click su bottone
        if (buttonDialog != null)
            buttonDialog.performClick();
    }

    /**
     * Imposta elementi interfaccia
     */
    @Override
    public void bindView() {
        txtTitle = findViewById(R.id.titleDialog);
        txtSubtitle = findViewById(R.id.textDialog);
        imageView = findViewById(R.id.imageDialog);
        buttonDialog = findViewById(R.id.btnDialog);
        chekSave = findViewById(R.id.chkCustom);
    }
}
