/*
 * Popup shown for an incoming call. On construction it looks up a customer by the number without
 * its international prefix, then shows the customer's description or else the raw number. Each
 * button records an OperationCall and dismisses the popup. The caller reads the operation, the
 * customer and the stripped number after dismissal.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.customer.Cliente;

import java.util.ArrayList;

public class CallPopupWindow extends PopupWindow implements View.OnClickListener {
    // Phone prefixes stripped before searching the caller
    private final static String[] prefix = {"+39", "+43", "+1", "+33", "+49", "+30", "+356", "+377", "+48", "+351", "+40", "+7", "+34", "+46", "+41", "+380"};
    // Caller number
    private final String number;
    private final DBHandler dbHandler;
    // Context
    private final Context mContext;
    /**
     * These flags only decide whether the booking and takeaway buttons are shown.
     */
    private final boolean haveAsporto, havePrenotazioni;
    /**
     * Starts as NESSUN, so a dismissal without any button press reports the same result as
     * postpone.
     */
    private OperationCall operationCall;
    // Cliente
    private Cliente cliente;

    public CallPopupWindow(Context mContext, String number, boolean havePrenotazioni, boolean haveAsporto) {
        super(mContext);
        // Init number
        this.number = number;
        // Init dbHandler
        this.dbHandler = DBHandler.getInstance(mContext);
        // Init context
        this.mContext = mContext;
        // Asporto
        this.haveAsporto = haveAsporto;
        // Prenotazione
        this.havePrenotazioni = havePrenotazioni;
        // Init operation call
        this.operationCall = OperationCall.NESSUN;
        // Init view
        this.setContentView(this.setCustom());
    }

    /**
     * Runs once from the constructor, so the database lookup happens when the popup is built, not
     * when it is shown.
     */
    public View setCustom() {
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.call_popup_window, null);
        TextView txtMessage = mView.findViewById(R.id.message);
        ImageView imgShake = mView.findViewById(R.id.imgShake);
        AppCompatButton btPostpone = mView.findViewById(R.id.btPostpone);
        AppCompatButton btPrenotazione = mView.findViewById(R.id.btPrenotazione);
        AppCompatButton btAsporto = mView.findViewById(R.id.btAsporto);
        AppCompatButton btChiudi = mView.findViewById(R.id.btChiudi);
        // Init animation
        imgShake.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
        // Search customer in database
        this.cliente = null;
        // Only the first matching customer is kept; with no match, cliente stays null.
        ArrayList<Cliente> clientis = this.dbHandler.getClientiByText(removePrefixPhone(number), false, false, false);
        if (!clientis.isEmpty()) {
            this.cliente = clientis.get(0);
        }
        // Set other texts
        if (this.cliente != null) {
            txtMessage.setText(this.cliente.getDescrizione());
        } else {
            txtMessage.setText(number);
        }
        // Enable buttons
        btPrenotazione.setVisibility(this.havePrenotazioni ? View.VISIBLE : View.GONE);
        btAsporto.setVisibility(this.haveAsporto ? View.VISIBLE : View.GONE);
        // Add listener
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.btAsporto:
                    operationCall = OperationCall.ASPORTO;
                    break;
                case R.id.btPostpone:
                    operationCall = OperationCall.NESSUN;
                    break;
                case R.id.btChiudi:
                    operationCall = OperationCall.CLOSE;
                    break;
                case R.id.btPrenotazione:
                    operationCall = OperationCall.PRENOTAZIONE;
                    break;
            }

            dismiss();
        };
        btPrenotazione.setOnClickListener(listener);
        btAsporto.setOnClickListener(listener);
        btChiudi.setOnClickListener(listener);
        btPostpone.setOnClickListener(listener);

        return mView;
    }

    /**
     * Only a number starting with "+" and a listed prefix is changed: "+39123456" becomes
     * "123456", while "+44123456" or "0123456" comes back unchanged.
     */
    private String removePrefixPhone(String phone) {
        if (phone.startsWith("+")) {
            for (String aPrefix : prefix) {
                if (phone.startsWith(aPrefix)) {
                    return phone.substring(aPrefix.length());
                }
            }
        }

        return phone;
    }

    public Cliente getCliente() {
        return this.cliente;
    }

    /**
     * Returns the stripped number, while isCurrentNumber compares against the raw stored number,
     * prefix included, ignoring case.
     */
    public String getNumber() {
        return this.removePrefixPhone(number);
    }

    public boolean isCurrentNumber(String number) {
        return (this.number).equalsIgnoreCase(number);
    }

    @Override
    public void onClick(View v) {
        // Dismisses without touching operationCall, so the last recorded operation stays in place.
        this.dismiss();
    }

    public OperationCall getOperationCall() {
        return this.operationCall;
    }

    public enum OperationCall {
        NESSUN,
        ASPORTO,
        PRENOTAZIONE,
        CLOSE,
    }
}
