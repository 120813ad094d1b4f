/*
 * Tile for one restaurant table account. The background drawable is tinted by the account status,
 * and a one-line bold title shows the description or a default label. For statuses 1, 2, 3 and 6,
 * an inner block adds covers, total and a turn counter as HTML, plus a chronometer running from
 * the opening time. The database handle is read only to look up the current turn when ignoraTurno
 * is false.
 */
package it.brasabex.mobipos.gui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.tavoli.ContoTavolo;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class ContiRistorazioneLayout extends LinearLayout {

    public ContiRistorazioneLayout(Context context, ContoTavolo conto, ViewGroup.LayoutParams params, DBHandler db, int numeroTavolo, boolean ignoraTurno) {
        super(context);
        this.setLayoutParams(params);
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout main = new LinearLayout(context);
        LinearLayout.LayoutParams mainLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        main.setOrientation(LinearLayout.VERTICAL);
        main.setGravity(Gravity.CENTER);
        main.setLayoutParams(mainLayoutParams);
        this.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.cal_button_selector));
        // The tint colour resource comes from TavoloLayout.translateTableStatusColor for the
        // account status and is laid over the selector drawable in OVERLAY mode.
        this.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(TavoloLayout.translateTableStatusColor(conto.getStato()))));
        this.setBackgroundTintMode(PorterDuff.Mode.OVERLAY);
        RelativeLayout.LayoutParams paramsTxtView = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        paramsTxtView.addRule(RelativeLayout.ALIGN_LEFT);
        paramsTxtView.addRule(RelativeLayout.ALIGN_RIGHT);
        paramsTxtView.addRule(RelativeLayout.ALIGN_TOP);
        paramsTxtView.addRule(RelativeLayout.ALIGN_BOTTOM);
        TextView txtNTav = new TextView(context);
        txtNTav.setMaxLines(1);
        txtNTav.setPadding(1, 0, 1, 0);
        txtNTav.setTextSize(11);
        // Long titles stay on a single line, ended by marquee ellipsizing.
        txtNTav.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txtNTav.setTypeface(txtNTav.getTypeface(), Typeface.BOLD);
        txtNTav.setLayoutParams(paramsTxtView);
        txtNTav.setBackgroundColor(context.getResources().getColor(R.color.tran, context.getTheme()));
        txtNTav.setGravity(Gravity.CENTER);
        txtNTav.setTextColor(context.getResources().getColor(R.color.WhiteSmoke, context.getTheme()));
        // A default label is set only when the description is empty; otherwise the description
        // is the title.
        if (conto.getDescrizione().isEmpty()) {
            txtNTav.setText("CONTO " + conto.getConto());
        } else {
            txtNTav.setText(conto.getDescrizione());
        }
        // The tag is the account number, not the ContoTavolo object, so click handlers get only
        // that number.
        this.setTag(conto.getConto());
        this.addView(txtNTav);
        // The title is added before main, so it sits above the detail block in this vertical
        // layout.
        this.addView(main);
        // The detail block is built only for statuses 1, 6, 3 or 2; any other status shows the
        // title alone.
        if (conto.getStato() == 1 || conto.getStato() == 6 || conto.getStato() == 3 || conto.getStato() == 2) {
            LinearLayout.LayoutParams paramsTxtViewMain = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // time stays 0 when the opening time cannot be parsed, and that later suppresses the
            // chronometer.
            long time = 0;
            try {
                Date date = DateController.getInternationalPattern().parse(conto.getTimeApertura());
                time = date.getTime();
            } catch (ParseException e) {
                DebugLogger.getInstance().writeException(e);
            }
            TextView txtCop = new TextView(context);
            txtCop.setPadding(1, 2, 1, 2);
            txtCop.setTextSize(12);
            txtCop.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            txtCop.setTypeface(txtCop.getTypeface(), Typeface.BOLD);
            txtCop.setLayoutParams(paramsTxtViewMain);
            txtCop.setGravity(Gravity.CENTER);
            txtCop.setTextColor(context.getResources().getColor(R.color.WhiteSmoke, context.getTheme()));
            StringBuilder info = new StringBuilder();
            // Each line is added only when its value is positive, so zero covers or a zero total
            // leave no line.
            if (conto.getCoperti() > 0)
                info.append("<font color=\"#F5F5F5\" weight=\"bold\">C: <b>").append(conto.getCoperti()).append("</b></font><br>");
            if (conto.getTotale() > 0)
                info.append("<font color=\"#F5F5F5\" weight=\"bold\"><b>")
                        .append(Utils.decimalFormat(conto.getTotale()))
                        .append(" ")
                        .append(DigitUtils.currencySymbol())
                        .append("</b></font><br>");
            // With ignoraTurno the turn stored on the account is used. Otherwise the current turn
            // is looked up in the database by table id and account number.
            int turno = ignoraTurno ? conto.getCurrentTurno() : db.getCurrentTurnoByTavoloAndSalaAndNConto(conto.getIdTavolo(), conto.getConto());
            // The turn line appears when the account has more than one turn or the turn is 0.
            // Without ignoraTurno a turn of 0 is shown as 1, so turn 0 of 3 prints "1/3"; with
            // ignoraTurno it prints "0/3".
            if (conto.getNumTurni() > 1 || turno == 0)
                info.append("<font color=\"#F5F5F5\">Turni </font>")
                        .append("<font color=\"#F5F5F5\" weight=\"bold\"><b>")
                        .append(Math.max(turno, (ignoraTurno ? 0 : 1)))
                        .append("/")
                        .append(conto.getNumTurni())
                        .append("</b></font>");
            // When no line was appended, the text view is not added and main may stay empty.
            if(!StringUtils.isEmpty(info)) {
                txtCop.setText(Html.fromHtml(info.toString()));
                main.addView(txtCop);
            }
            if (time != 0) {
                Chronometer cmTime = new Chronometer(context);
                // The base converts the wall-clock opening time into the elapsedRealtime timebase
                // that Chronometer counts from, by subtracting the offset (now minus
                // elapsedRealtime). For an account opened 10 minutes ago the base is 600000 ms
                // before elapsedRealtime, so the display starts at 10:00.
                cmTime.setBase(time - (System.currentTimeMillis() - SystemClock.elapsedRealtime()));
                cmTime.setPadding(3, 0, 3, 0);
                cmTime.setTextSize(12);
                cmTime.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                cmTime.setTypeface(cmTime.getTypeface(), Typeface.BOLD);
                cmTime.setLayoutParams(paramsTxtViewMain);
                cmTime.setGravity(Gravity.CENTER);
                cmTime.setTextColor(context.getResources().getColor(R.color.selectedRow, context.getTheme()));
                cmTime.start();
                main.addView(cmTime);
            }
        }
    }
}
