package it.brasabex.mobipos.dialogs.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.utilslibrary.Utils;

/**
 * Confirmation dialog whose buttons are built by the setters and added to the layout only in
 * onCreate, so the setters must be called before show().
 */
public class ConfirmDialog extends BasicDialog implements View.OnClickListener {
    private TextView txtTitle; // titolo
    private TextView txtSubtitle; // sottotitolo
    private LinearLayout linearButton, secondLlButton; // bottoni
    private ImageView imageView;

    private View.OnClickListener cancelListner, positiveListner, negativeListner, optionListner; // opzionali
    private Button btCancel, btPositive, btNegative; // bottoni opzioni
    private ImageButton btOption; // bottone opzione

    private int idImage;
    private boolean closeButton;
    private String title, subtitle; // testi

    /**
     * ConfirmDialog customizzato, di default mostra solo testo e ok
     * non necessita default constructor
     * <p>
     *
     * @param context  contesto
     * @param title    obligatorio
     * @param subtitle opzionale
     */
    public ConfirmDialog(Context context, String title, String subtitle) {
        // An image id of -1 means no image; onCreate hides the image view.
        this(context, title, subtitle, -1);
    }

    /**
     * ConfirmDialog customizzato, di default mostra solo testo e ok
     * non necessita default constructor
     * <p>
     *
     * @param context         contesto
     * @param title           obligatorio
     * @param subtitlePointer opzionale
     */
    public ConfirmDialog(Context context, int title, int subtitlePointer) {
        this(context, context.getResources().getString(title), context.getResources().getString(subtitlePointer), -1);
    }

    /**
     * ConfirmDialog customizzato, di default mostra solo testo e ok
     * non necessita default constructor
     * <p>
     *
     * @param context  contesto
     * @param title    obligatorio
     * @param subtitle opzionale
     * @param image    se diverso da -1
     */
    public ConfirmDialog(Context context, String title, String subtitle, int image) {
        this(context, title, subtitle, image, false);
    }

    /**
     * ConfirmDialog customizzato, di default mostra solo testo e ok
     * non necessita default constructor
     * <p>
     *
     * @param context    contesto
     * @param title      obligatorio
     * @param subtitle   opzionale
     * @param closeImage solo x
     */
    public ConfirmDialog(Context context, String title, String subtitle, boolean closeImage) {
        this(context, title, subtitle, -1, closeImage);
    }

    /**
     * ConfirmDialog customizzato, di default mostra solo testo e ok
     * non necessita default constructor
     * <p>
     *
     * @param context         contesto
     * @param title           obligatorio
     * @param subtitlePointer opzionale
     * @param closeImage      solo x
     */
    public ConfirmDialog(Context context, int title, int subtitlePointer, boolean closeImage) {
        this(context, context.getResources().getString(title), context.getResources().getString(subtitlePointer), -1, closeImage);
    }

    /**
     * ConfirmDialog customizzato, di default mostra solo testo e ok
     * non necessita default constructor
     * <p>
     *
     * @param context  contesto
     * @param title    obligatorio
     * @param subtitle opzionale
     */
    public ConfirmDialog(Context context, int title, int subtitle, int image, boolean closeImage) {
        this(context, context.getResources().getString(title), context.getResources().getString(subtitle), image, closeImage);
    }

    /**
     * ConfirmDialog customizzato, di default mostra solo testo e ok
     * non necessita default constructor
     * <p>
     *
     * @param context    contesto
     * @param title      obligatorio
     * @param subtitle   opzionale
     * @param image      se di verso di -1
     * @param closeImage solo x
     */
    public ConfirmDialog(Context context, String title, String subtitle, int image, boolean closeImage) {
        super(context);
        this.title = title;
        this.subtitle = subtitle;
        this.idImage = image;
        this.closeButton = closeImage;
    }

    /**
     * ConfirmDialog customizzato, di default mostra solo testo e ok
     * non necessita default constructor
     * <p>
     *
     * @param context contesto
     * @param title   obligatorio
     */
    public ConfirmDialog(Context context, String title) {
        this(context, title, "", -1);
    }

    /**
     * ConfirmDialog customizzato, di default mostra solo testo e ok
     * non necessita default constructor
     * <p>
     *
     * @param context      contesto
     * @param titlePointer obligatorio
     */
    public ConfirmDialog(Context context, int titlePointer) {
        this(context, context.getResources().getString(titlePointer), "", -1);
    }


    /**
     * Leaves title and subtitle null, so they must be set before show().
     */
    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_confirm);

        // imposta sfondo trasparente
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        // imposta testo
        txtTitle.setText(title);
        txtSubtitle.setText(subtitle);

        // imposta immagine
        if (!closeButton) {
            // With the close option the image view is replaced by the close icon and any idImage
            // is ignored.
            if (idImage != -1)
                imageView.setImageResource(idImage);
            else
                imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.selector_d_close);
            imageView.setClickable(true);
            imageView.setOnClickListener(this);
        }

        // imposta bottoni
        if (btCancel != null) {
            // Buttons are added cancel, negative, option, positive, so positive always ends up
            // last in the row.
            linearButton.addView(btCancel);
        }

        // imposta bottoni
        if (btNegative != null) {
            // Negative and option buttons each get their own full-size wrapper with weight 1 that
            // takes the free space, pushing positive toward the end.
            secondLlButton = new LinearLayout(getMContext());
            secondLlButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            secondLlButton.setGravity(Gravity.START);
            secondLlButton.addView(btNegative);
            linearButton.addView(secondLlButton);
        }

        // imposta bottoni
        if (btOption != null) {
            secondLlButton = new LinearLayout(getMContext());
            secondLlButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            secondLlButton.setGravity(Gravity.START);
            secondLlButton.addView(btOption);
            linearButton.addView(secondLlButton);
        }

        // imposta bottoni
        if (btPositive != null) {
            linearButton.addView(btPositive);
        }
    }

    /**
     * Imposta bottone a destra di colore ACCENT, una volta premuto oltre all'
     * handler impostato chiude la dialog
     *
     * @param title             titolo
     * @param onPositiveListner work to do
     */
    public void setPositiveButton(int title, View.OnClickListener onPositiveListner, int drawable) {
        setPositiveButton(getResources().getString(title), onPositiveListner, drawable);
    }

    public void setPositiveButton(String title, View.OnClickListener onPositiveListner, int drawable) {
        this.positiveListner = onPositiveListner;
        btPositive = new Button(getMContext());
        // The tag identifies the button in onClick; each of the four buttons needs a distinct tag
        // for the dispatch to work.
        btPositive.setTag("POSITIVE");
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        linearParams.setMargins(5, 5, 5, 5);
        linearParams.gravity = Gravity.CENTER;
        // Resources.getDrawable with a theme needs API 21 or later.
        btPositive.setBackground(getResources().getDrawable(drawable, getTheme()));
        btPositive.setPadding(Utils.dpToPx(10), 0, Utils.dpToPx(10), 0);
        btPositive.setLayoutParams(linearParams);
        btPositive.setTextColor(getResources().getColor(R.color.WhiteSmoke, getTheme()));
        // Clicks go through onClick, which calls the listener and then always dismisses.
        btPositive.setOnClickListener(this);
        btPositive.setTypeface(Typeface.DEFAULT_BOLD, btPositive.getTypeface().getStyle());
        btPositive.setText(title);
        btPositive.setTextSize(14);
        btPositive.setVisibility(View.VISIBLE);
    }

    /**
     * Imposta bottone a destra di colore ACCENT, una volta premuto oltre all'
     * handler impostato chiude la dialog
     *
     * @param title             titolo
     * @param onPositiveListner work to do
     */
    public void setPositiveButton(String title, View.OnClickListener onPositiveListner) {
        setPositiveButton(title, onPositiveListner, R.drawable.accent_button_selector);
    }

    /**
     * Imposta bottone a destra di colore ACCENT, una volta premuto oltre all'
     * handler impostato chiude la dialog
     *
     * @param title             titolo
     * @param onPositiveListner work to do
     */
    public void setPositiveButton(int title, View.OnClickListener onPositiveListner) {
        setPositiveButton(getString(title), onPositiveListner);
    }

    /**
     * Performa click su positivo
     */
    public void performClickPositive() {
        // No click is performed when no listener was given, even if the button exists.
        if (btPositive != null && positiveListner != null)
            btPositive.performClick();
    }

    /**
     * Performa click su negativo
     */
    public void performClickNegative() {
        if (btNegative != null && negativeListner != null)
            btNegative.performClick();
    }

    public TextView getTxtSubtitle() {
        return txtSubtitle;
    }

    /**
     * Imposta bottone negativo, una volta premuto oltre all'
     * handler impostato chiude la dialog
     *
     * @param title             titolo
     * @param onNegativeListner work to do
     * @param drawable          immagine di background
     */
    public void setNegativeButton(int title, View.OnClickListener onNegativeListner, int drawable) {
        setNegativeButton(getString(title), onNegativeListner, drawable);
    }

    /**
     * Imposta bottone negativo, una volta premuto oltre all'
     * handler impostato chiude la dialog
     *
     * @param title             titolo
     * @param onNegativeListner work
     * @param drawable          background
     */
    public void setNegativeButton(String title, View.OnClickListener onNegativeListner, int drawable) {
        this.negativeListner = onNegativeListner;
        btNegative = new Button(getMContext());
        btNegative.setTag("NEGATIVE");
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        linearParams.setMargins(5, 5, 5, 5);
        linearParams.gravity = Gravity.CENTER;
        btNegative.setBackground(getResources().getDrawable(drawable, getTheme()));
        btNegative.setPadding(Utils.dpToPx(10), 0, Utils.dpToPx(10), 0);
        btNegative.setLayoutParams(linearParams);
        btNegative.setOnClickListener(this);
        btNegative.setTextColor(getResources().getColor(R.color.WhiteSmoke, getTheme()));
        btNegative.setTypeface(Typeface.DEFAULT_BOLD, btNegative.getTypeface().getStyle());
        btNegative.setTextSize(14);
        btNegative.setText(title);
        btNegative.setVisibility(View.VISIBLE);
    }

    /**
     * Imposta bottone raffigurante impostazioni
     *
     * @param onOptionListner work
     */
    public void setOptionButton(View.OnClickListener onOptionListner) {
        this.optionListner = onOptionListner;
        btOption = new ImageButton(getMContext());
        btOption.setTag("OPTION");
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(Utils.dpToPx(50), LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        linearParams.setMargins(5, 5, 5, 5);
        linearParams.gravity = Gravity.CENTER;
        btOption.setImageDrawable(getResources().getDrawable(R.drawable.ic_settings, getTheme()));
        btOption.setBackground(getResources().getDrawable(R.drawable.cal_button_selector, getTheme()));
        btOption.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btOption.setPadding(Utils.dpToPx(10), 0, Utils.dpToPx(10), 0);
        btOption.setLayoutParams(linearParams);
        btOption.setOnClickListener(this);
        btOption.setVisibility(View.VISIBLE);
    }

    /**
     * Imposta bottone negativo, una volta premuto oltre all'
     * handler impostato chiude la dialog
     *
     * @param title             titolo
     * @param onNegativeListner work
     */
    public void setNegativeButton(String title, View.OnClickListener onNegativeListner) {
        setNegativeButton(title, onNegativeListner, R.drawable.cal_button_selector);
    }

    /**
     * Imposta bottone negativo, una volta premuto oltre all'
     * handler impostato chiude la dialog
     *
     * @param titleP            titolo
     * @param onNegativeListner work
     */
    public void setNegativeButton(int titleP, View.OnClickListener onNegativeListner) {
        setNegativeButton(getString(titleP), onNegativeListner, R.drawable.cal_button_selector);
    }

    /**
     * Imposta bottone a sinistra, una volta premuto oltre all'
     * handler impostato chiude la dialog
     *
     * @param title          titolo
     * @param onCancelListner work
     */
    public void setCancelButton(int title, View.OnClickListener onCancelListner, int drawable) {
        setCancelButton(getString(title), onCancelListner, drawable);
    }

    /**
     * Imposta bottone a sinistra, una volta premuto oltre all'
     * handler impostato chiude la dialog
     *
     * @param title          titolo
     * @param onCancelListner work
     */
    public void setCancelButton(String title, View.OnClickListener onCancelListner, int drawable) {
        this.cancelListner = onCancelListner;
        btCancel = new Button(getMContext());
        btCancel.setTag("CANCEL");
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        linearParams.setMargins(5, 5, 5, 5);
        linearParams.gravity = Gravity.CENTER;
        btCancel.setBackground(getResources().getDrawable(drawable, getTheme()));
        btCancel.setTextColor(getResources().getColor(R.color.WhiteSmoke, getTheme()));
        btCancel.setPadding(Utils.dpToPx(10), 0, Utils.dpToPx(10), 0);
        btCancel.setLayoutParams(linearParams);
        btCancel.setOnClickListener(this);
        btCancel.setText(title);
        btCancel.setTypeface(Typeface.DEFAULT_BOLD, btCancel.getTypeface().getStyle());
        btCancel.setVisibility(View.VISIBLE);
        btCancel.setTextSize(14);
    }

    /**
     * Imposta bottone a sinistra, una volta premuto oltre all'
     * handler impostato chiude la dialog
     *
     * @param title          titolo
     * @param onCancelListner work
     */
    public void setCancelButton(String title, View.OnClickListener onCancelListner) {
        setCancelButton(title, onCancelListner, R.drawable.cal_button_selector);
    }

    /**
     * Imposta bottone a sinistra, una volta premuto oltre all'
     * handler impostato chiude la dialog
     *
     * @param title          titolo
     * @param onCancelListner work
     */
    public void setCancelButton(int title, View.OnClickListener onCancelListner) {
        setCancelButton(getString(title), onCancelListner, R.drawable.cal_button_selector);
    }

    /**
     * Attiva solo il bottone x
     */
    public void activeCloseButton() {
        // When called before onCreate, imageView is null and only the flag is saved; onCreate then
        // shows the close icon.
        closeButton = true;
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            // This sets the background, while onCreate sets the image resource for the same icon.
            imageView.setBackground(getResources().getDrawable(R.drawable.selector_d_close, getTheme()));
            imageView.setClickable(true);
            imageView.setOnClickListener(this);
        }
    }

    /**
     * Imposta titolo
     *
     * @param title titolo
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setTitle(int title) {
        setTitle(getResources().getString(title));
    }

    /**
     * Imposta sottotitolo
     *
     * @param subtitle sottotitolo
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Imposta sottotitolo
     *
     * @param subtitle sottotitolo
     */
    public void setSubtitle(int subtitle) {
        setSubtitle(getResources().getString(subtitle));
    }

    /**
     * Imposta icona
     *
     * @param id id sorgente immagine in R
     */
    public void setIcon(int id) {
        // Only stores the id; it is shown in onCreate, so a call after the dialog is created has
        // no visible effect.
        imageView = findViewById(R.id.ic_image);
        this.idImage = id;
    }

    /**
     * Imposta elementi interfaccia
     */
    @Override
    public void bindView() {
        txtTitle = findViewById(R.id.titleDialog);
        txtSubtitle = findViewById(R.id.textMessage);
        linearButton = findViewById(R.id.linearButton);
        imageView = findViewById(R.id.ic_image);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by tag; the close image has no tag, so for it no listener is called
        // and the dialog is just dismissed.
        if (btCancel != null && btCancel.getTag().equals(v.getTag())) {
            if (cancelListner != null)
                cancelListner.onClick(v);
        } else if (btNegative != null && btNegative.getTag().equals(v.getTag())) {
            if (negativeListner != null)
                negativeListner.onClick(v);
        } else if (btPositive != null && btPositive.getTag().equals(v.getTag())) {
            if (positiveListner != null)
                positiveListner.onClick(v);
        } else if (btOption != null && btOption.getTag().equals(v.getTag())) {
            if (optionListner != null)
                optionListner.onClick(v);
        }

        // Every click on any button, or on the close image, dismisses the dialog.
        dismiss();
    }
}
