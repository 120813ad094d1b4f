/*
 * Inflates the item_estore card layout for one Asporto order and fills it with the delivery time,
 * totals, order number, note and print icons, order type and description, while hiding the channel
 * and payment icons. The order is kept as the view's tag. checkTime reads it back to colour the
 * card by the order's state and by how late it is against a given moment, so checkTime can be
 * called again later with a new time. getOraConsegna supplies the parsed delivery time that
 * FasceAsportoView sorts on.
 */
package it.brasabex.mobipos.gui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class ItemCalendarTavoloView extends CardView {

    private final Context mContext;
    private final DBHandler dbHandler;

    private final View mainView;
    private ImageView note, print, imgTipo;
    private TextView txtConsegna, txtInfo, txtIdOrdine, txtAdress, txtPezzi, txtTotaleEuro;
    private Date oraConsegna;
    private LinearLayout llTotali;

    public ItemCalendarTavoloView(@NonNull Context context, Asporto asporto, DBHandler dbHandler) {
        super(context);
        mContext = context;
        this.dbHandler = dbHandler;
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
        // With attachToRoot true, the layout becomes a child of this card and the returned
        // mainView is the card itself, so bindView's lookups search the inflated layout.
        mainView = layoutInflater.inflate(R.layout.item_estore, this, true);

        createView(asporto);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        params.setMargins(4, 4, 4, 4);
        this.setLayoutParams(params);
        this.setRadius(4f);
        this.setElevation(4);
        this.setClickable(true);
        // The tag must be set before checkTime, because checkTime reads the order back from it.
        this.setTag(asporto);

        checkTime(Calendar.getInstance().getTime());
    }

    private void bindView() {
        txtConsegna = mainView.findViewById(R.id.txtOraConsegna);
        txtAdress = mainView.findViewById(R.id.txtAdress);
        llTotali = mainView.findViewById(R.id.llTotali);
        txtTotaleEuro = mainView.findViewById(R.id.txtTotaleEuro);
        txtPezzi = mainView.findViewById(R.id.txtPezzi);
        note = mainView.findViewById(R.id.imgNote);
        print = mainView.findViewById(R.id.imgPrint);
        imgTipo = mainView.findViewById(R.id.imgTipo);
        txtInfo = mainView.findViewById(R.id.txtInfo);
        txtIdOrdine = mainView.findViewById(R.id.txtIdOrdine);

        // The channel and payment icons of the shared layout are always hidden here.
        mainView.findViewById(R.id.imgCanale).setVisibility(GONE);
        mainView.findViewById(R.id.imgPagamento).setVisibility(GONE);
    }

    private void createView(Asporto asporto) {
        String tmpInfo = asporto.getDescrizione();

        bindView();

        txtConsegna.setText(asporto.getDataOraConsegna());

        try {
            // The delivery text is parsed with the international pattern, shown in the current
            // hour pattern, then parsed back from the shown text. As a result, oraConsegna holds
            // only what that pattern prints, and cards sort on the displayed value.
            oraConsegna = DateController.getInternationalPatterNoSec().parse(txtConsegna.getText().toString());
            txtConsegna.setText(DateController.getInstance(mContext).getCurrentPatternHourNoSec().format(oraConsegna));

            oraConsegna = DateController.getInstance(mContext).getCurrentPatternHourNoSec().parse(txtConsegna.getText().toString());

            // A stored total or piece count of 0 falls back to a database sum for this order's id
            // and idSala with flag 1.
            double asportoTotale = asporto.getTotale() == 0 ?
                    dbHandler.getTotaleTavolo(asporto.getId(), asporto.getIdSala(), 1) : asporto.getTotale();
            double asportoPezzi = asporto.getPezzi() == 0 ?
                    dbHandler.getQtyFromTavoloAndSala(asporto.getId(), asporto.getIdSala(), 1) : asporto.getPezzi();

            // The totals row disappears only when both values are 0. A single zero value is made
            // INVISIBLE instead, so the other value keeps its place.
            llTotali.setVisibility(asportoTotale > 0 || asportoPezzi > 0 ? VISIBLE : GONE);

            txtTotaleEuro.setVisibility(asportoTotale > 0 ? VISIBLE : View.INVISIBLE);
            txtPezzi.setVisibility(asportoPezzi > 0 ? VISIBLE : View.INVISIBLE);

            txtTotaleEuro.setText(DigitUtils.currencySymbol() + " " + Utils.decimalFormat(asportoTotale));
            // Whole piece counts drop their decimals: 3.0 shows as "Pz.: 3", while 2.5 goes
            // through threeDecimalFormat.
            txtPezzi.setText("Pz.: " + (asportoPezzi % 1 == 0 ? String.valueOf((int) asportoPezzi) : Utils.threeDecimalFormat(asportoPezzi)));

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        txtIdOrdine.setText("# " + asporto.getNumero());

        if (StringUtils.isEmpty(asporto.getNote())) {
            note.setVisibility(GONE);
        }

        // Only STAMPATO and ERRORESTAMPA set a print icon; other states leave it as the layout
        // defines it.
        switch (asporto.getStatoStampatoAutomatico()) {
            case STAMPATO:
                print.setImageDrawable(getResources().getDrawable(R.drawable.ic_print_comanda, mContext.getTheme()));
                print.setVisibility(VISIBLE);
                break;
            case ERRORESTAMPA:
                print.setImageDrawable(getResources().getDrawable(R.drawable.ic_print_comanda_error, mContext.getTheme()));
                print.setVisibility(VISIBLE);
                break;
        }

        // Only DOMICILIO shows the address line; ASPORTO only sets its icon.
        switch (asporto.getTipo()) {
            case ASPORTO:
                imgTipo.setImageDrawable(mContext.getDrawable(R.drawable.inloco));
                break;
            case DOMICILIO:
                imgTipo.setImageDrawable(mContext.getDrawable(R.drawable.delivery));
                txtAdress.setText(asporto.getIndirizzo());
                txtAdress.setVisibility(VISIBLE);
                break;
        }

        txtInfo.setText(tmpInfo);
    }

    /**
     * Computes now minus the delivery time in whole minutes, truncated toward zero. For a 12:00
     * delivery, 12:03 gives 3 and turns the card asportofuoriorario. 11:57 gives -3 and 12:00:40
     * gives 0, and both turn it asportocosenga. 11:55 gives -5 and leaves the card unchanged.
     * Colours set here are never reset, so a card once marked late stays that way.
     */
    public void checkTime(Date now) {
        Asporto asporto = (Asporto) getTag();
        try {
            Date date = DateController.getInternationalPatterNoSec().parse(asporto.getDataOraConsegna());
            long milliDiff = now.getTime() - date.getTime();
            long minuteDiff = TimeUnit.MILLISECONDS.toMinutes(milliDiff);
            // CONSEGNATO and SCONTRINATO set their colours regardless of the delay; other states
            // fall through to the time-based colours.
            switch (Asporto.Stato.byOrdinal(asporto.getStato())) {
                case CONSEGNATO:
                    this.txtInfo.setTextColor(getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
                    this.txtConsegna.setTextColor(getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
                    this.txtIdOrdine.setTextColor(getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
                    this.print.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.WhiteSmoke, mContext.getTheme())));
                    this.setCardBackgroundColor(getResources().getColor(R.color.asportoConsegnato, mContext.getTheme()));
                    // This return and the break below have the same effect, because nothing
                    // follows the switch.
                    return;
                case SCONTRINATO:
                    this.txtInfo.setTextColor(getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
                    this.txtConsegna.setTextColor(getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
                    this.txtIdOrdine.setTextColor(getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
                    this.print.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.WhiteSmoke, mContext.getTheme())));
                    this.setCardBackgroundColor(getResources().getColor(R.color.asportoscontrinato, mContext.getTheme()));
                    break;
                default:
                    if (minuteDiff > 0) {
                        this.setCardBackgroundColor(getResources().getColor(R.color.asportofuoriorario, mContext.getTheme()));
                        this.txtConsegna.setTextColor(getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
                        this.txtIdOrdine.setTextColor(getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
                        this.print.setImageTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.WhiteSmoke, mContext.getTheme())));
                        this.txtInfo.setTextColor(getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
                    } else if (minuteDiff <= 0 && minuteDiff > -5) {
                        this.setCardBackgroundColor(getResources().getColor(R.color.asportocosenga, mContext.getTheme()));
                        this.note.setImageTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.WhiteSmoke, mContext.getTheme())));
                    }
            }
        } catch (ParseException ex) {
            // An unparsable delivery time is only logged, and the card keeps its current colours.
            DebugLogger.getInstance().writeException(ex);
        }
    }

    public Date getOraConsegna() {
        return oraConsegna;
    }
}
