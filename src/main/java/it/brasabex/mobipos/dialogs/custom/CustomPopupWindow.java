/*
 * Shows a transient popup with a title, a plain or styled message, an optional image loaded from a
 * URL into a WebView, a style icon and an optional cancel-operation button. Every constructor
 * stores its arguments in fields and then calls setCustom, which inflates the layout, fills it
 * from those fields and schedules automatic dismissal, so every field setCustom reads must be
 * assigned before that final call. Clicks on the close button, the whole layout and the cancel
 * button all reach onClick, which runs the relevant listener and dismisses. Later setters only
 * patch views that setCustom already created.
 */
package it.brasabex.mobipos.dialogs.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Handler;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.StringRes;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.utils.DebugLogger;

import org.apache.commons.lang3.StringUtils;

public class CustomPopupWindow extends PopupWindow implements View.OnClickListener {
    private final Context mContext;
    private final DialogType style;
    private final String strTitle, strImage;
    private final Handler handler;
    /**
     * Delay in milliseconds before automatic dismissal, counted from construction; 0 disables it.
     */
    private final int time;
    private String strMessage;
    /**
     * No constructor assigns this; only setAnnullaOperazione sets it.
     */
    private View.OnClickListener handlerAnnullaOp;
    private View.OnClickListener layoutClickListner;
    /**
     * Set only by the Spanned constructor; when present, setCustom displays it instead of
     * strMessage.
     */
    private Spanned spannedMessage;
    private TextView message;
    private Button btAnnullaOp;

    public CustomPopupWindow(Context context, @StringRes int titleID, @StringRes int messageID, int time) {
        this(context, context.getResources().getString(titleID), context.getResources().getString(messageID), time);
    }

    public CustomPopupWindow(Context context, String strTitle, String strMessage, int time) {
        super(context);

        this.mContext = context;
        this.strTitle = strTitle;
        this.strMessage = strMessage;
        // The no-argument Handler binds to the constructing thread's Looper, so the popup must be
        // built on a thread that has one, and the delayed hide runs there.
        handler = new Handler();
        layoutClickListner = null;
        strImage = null;

        this.time = time;
        style = DialogType.INFO;

        setContentView(setCustom());
    }

    public CustomPopupWindow(Context context, String strTitle, String strMessage, int time, DialogType style) {
        super(context);

        this.mContext = context;
        this.strTitle = strTitle;
        this.strMessage = strMessage;
        this.handler = new Handler();
        this.layoutClickListner = null;
        this.strImage = null;
        this.time = time;
        this.style = style;

        setContentView(setCustom());
    }

    public CustomPopupWindow(Context context, String strTitle, String strMessage, int time, String strImage) {
        super(context);

        this.mContext = context;
        this.strTitle = strTitle;
        this.strMessage = strMessage;
        handler = new Handler();
        layoutClickListner = null;
        this.strImage = strImage;
        this.time = time;
        this.style = DialogType.INFO;

        setContentView(setCustom());
    }

    public CustomPopupWindow(Context context, String strTitle, String strMessage, int time, String strImage, DialogType type) {
        super(context);

        this.mContext = context;
        this.strTitle = strTitle;
        this.strMessage = strMessage;
        this.handler = new Handler();
        this.layoutClickListner = null;
        this.strImage = strImage;
        this.time = time;
        this.style = type;

        setContentView(setCustom());
    }

    public CustomPopupWindow(Context context, String strTitle, String strMessage, int time, View.OnClickListener layoutClickListner) {
        super(context);

        this.mContext = context;
        this.strTitle = strTitle;
        this.strMessage = strMessage;
        this.handler = new Handler();
        this.layoutClickListner = layoutClickListner;
        this.strImage = null;
        this.time = time;
        this.style = DialogType.INFO;

        setContentView(setCustom());
    }

    public CustomPopupWindow(Context context, String strTitle, String strMessage, int time, View.OnClickListener layoutClickListner, DialogType type) {
        super(context);

        this.mContext = context;
        this.strTitle = strTitle;
        this.strMessage = strMessage;
        this.handler = new Handler();
        this.layoutClickListner = layoutClickListner;
        this.strImage = null;
        this.time = time;
        this.style = type;

        setContentView(setCustom());
    }

    public CustomPopupWindow(Context context, String strTitle, Spanned strMessage, int time, View.OnClickListener layoutClickListner, DialogType type) {
        super(context);

        this.mContext = context;
        this.strTitle = strTitle;
        // The plain message is "" here, so getStrMessage returns an empty string while the styled
        // text is what is shown.
        this.strMessage = "";
        this.spannedMessage = strMessage;
        this.handler = new Handler();
        this.layoutClickListner = layoutClickListner;
        this.strImage = null;
        this.time = time;
        this.style = type;

        setContentView(setCustom());
    }

    public CustomPopupWindow(Context context, String strTitle, String strMessage, int time, View.OnClickListener layoutClickListner, String strImage) {
        super(context);

        this.mContext = context;
        this.strTitle = strTitle;
        this.strMessage = strMessage;
        this.handler = new Handler();
        this.layoutClickListner = layoutClickListner;
        this.strImage = strImage;
        this.time = time;
        this.style = DialogType.INFO;

        setContentView(setCustom());
    }

    public CustomPopupWindow(Context context, @StringRes int strTitle, @StringRes int strMessage, int time, View.OnClickListener layoutClickListner, String strImage, DialogType style) {
        // Resolves both string resources and delegates to the full String constructor below.
        this(context, context.getString(strTitle), context.getString(strMessage), time, layoutClickListner, strImage, style);
    }

    public CustomPopupWindow(Context context, @StringRes int strTitle, @StringRes int strMessage, int time, View.OnClickListener layoutClickListner, DialogType style) {
        this(context, context.getString(strTitle), context.getString(strMessage), time, layoutClickListner, style);
    }

    public CustomPopupWindow(Context context, String strTitle, String strMessage, int time, View.OnClickListener layoutClickListner, String strImage, DialogType style) {
        super(context);

        this.mContext = context;
        this.strTitle = strTitle;
        this.strMessage = strMessage;
        this.handler = new Handler();
        this.layoutClickListner = layoutClickListner;
        this.strImage = strImage;
        this.time = time;
        this.style = style;

        setContentView(setCustom());
    }

    public View setCustom() {

        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View titleView = mLayoutInflater.inflate(R.layout.custom_popup_window, null);

        LinearLayout rlCustumLayout = titleView.findViewById(R.id.rl_custom_layout);
        TextView mTitle = titleView.findViewById(R.id.title);
        message = titleView.findViewById(R.id.tv);
        ImageButton exit = titleView.findViewById(R.id.close);
        exit.setOnClickListener(this);
        WebView webImage = titleView.findViewById(R.id.webImage);
        ImageView imageAlert = titleView.findViewById(R.id.imageAlert);
        LinearLayout llWebView = titleView.findViewById(R.id.llWebView);
        btAnnullaOp = titleView.findViewById(R.id.btDeleteOperation);
        btAnnullaOp.setVisibility(View.GONE);
        // When called from a constructor, handlerAnnullaOp is still null, so the button always
        // starts hidden and only setAnnullaOperazione reveals it.
        if (handlerAnnullaOp != null) {
            btAnnullaOp.setVisibility(View.VISIBLE);
            btAnnullaOp.setOnClickListener(this);
        }

        // TITOLO
        if (strTitle != null) {
            mTitle.setText(strTitle);
        }

        // MESSAGGIO
        if (strMessage != null) {
            message.setText(strMessage);
        }
        // The styled text is applied after the plain text, so it wins when both exist.
        if (spannedMessage != null) {
            message.setText(spannedMessage);
        }

        // A null or empty strImage hides both the web container and the WebView; otherwise the
        // string is loaded as a URL.
        if (strImage != null && !strImage.isEmpty()) {

            webImage.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    String message;

                    // Every primary error yields a non-empty message: expired certificates get
                    // their own text and all others are reported as invalid.
                    switch (error.getPrimaryError()) {
                        case SslError.SSL_EXPIRED:
                            message = "Stato Certificato SSL: Expired";
                            break;
                        case SslError.SSL_NOTYETVALID:
                        case SslError.SSL_IDMISMATCH:
                        case SslError.SSL_DATE_INVALID:
                        case SslError.SSL_INVALID:
                        default:
                            // every other certificate error is also reported as invalid
                            message = "Stato Certificato SSL: Invalid";
                            break;
                    }

                    if (!StringUtils.isEmpty(message)) {

                        // The dialog offers only a negative button, wired to handler.cancel(),
                        // which tells the WebView not to proceed with that load.
                        ConfirmDialog alertDialog = new ConfirmDialog(mContext);
                        alertDialog.setTitle("SSL Certificate error");
                        alertDialog.setSubtitle(message);
                        alertDialog.setNegativeButton(R.string.cancel, v -> handler.cancel());
                        alertDialog.show();
                    }
                }

            });

            // Wide viewport together with overview mode makes the loaded page scale to fit the
            // WebView's width.
            webImage.getSettings().setUseWideViewPort(true);
            webImage.getSettings().setLoadWithOverviewMode(true);

            webImage.loadUrl(strImage);
        } else {
            llWebView.setVisibility(View.GONE);
            webImage.setVisibility(View.GONE);
        }


        rlCustumLayout.setOnClickListener(this);

        // The isShowing check makes the timer do nothing if the popup was already dismissed or
        // never shown.
        final Runnable delayedHide = () -> {
            if (CustomPopupWindow.this.isShowing())
                CustomPopupWindow.this.dismiss();
        };

        // The countdown starts during construction, not at show time; with time 3000 and show
        // called 1000 ms after construction, the popup stays about 2000 ms.
        if (time != 0) {
            handler.postDelayed(delayedHide, time);
        }

        // ERROR, SUCCESS and WARNING pick an icon; INFO and any other value hide the icon view.
        switch (style) {
            case ERROR:
                imageAlert.setImageResource(R.drawable.ic_dialog_error);
                break;
            case SUCCESS:
                imageAlert.setImageResource(R.drawable.ic_dialog_ok);
                break;
            case WARNING:
                imageAlert.setImageResource(R.drawable.ic_dialog_warning);
                break;
            case INFO:
            default:
                imageAlert.setVisibility(View.GONE);
                break;
        }

        return titleView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A layout click with no listener returns before dismiss, so tapping the body then does
        // not close the popup; the close button falls through to dismiss.
        if (id == R.id.rl_custom_layout) {
            if (layoutClickListner == null)
                return;

            layoutClickListner.onClick(v);

            try {
                // Blocks the calling thread for 300 ms between the listener and dismiss; an
                // interruption is logged and dismiss still runs.
                Thread.sleep(300);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        } else if (id == R.id.btDeleteOperation) {
            if (handlerAnnullaOp != null)
                handlerAnnullaOp.onClick(v);
        }
        dismiss();
    }

    public String getStrMessage() {
        return strMessage;
    }

    /**
     * onClick reads this field on every click, and the layout already has this class as its click
     * listener, so the change applies to the next tap.
     */
    public void setonClickListenerLayout(View.OnClickListener layoutClickListner) {
        this.layoutClickListner = layoutClickListner;
    }

    /**
     * The message view always exists because the constructor ran setCustom; null is ignored, and
     * the new text replaces any styled text on screen while spannedMessage keeps its value.
     */
    public void updateStrMessage(CharSequence strMessage) {
        if (strMessage != null) {
            this.strMessage = strMessage.toString();
            message.setText(this.strMessage);
        }
    }

    public void setAnnullaOperazione(View.OnClickListener onClickListener) {
        this.handlerAnnullaOp = onClickListener;

        // Passing null clears the callback but leaves an already visible button shown, and its
        // click then only dismisses.
        if (onClickListener != null && btAnnullaOp != null) {
            btAnnullaOp.setVisibility(View.VISIBLE);
            btAnnullaOp.setOnClickListener(this);
        }
    }
}
