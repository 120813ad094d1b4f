/*
 * Fills a legend dialog with coloured rows that explain table, takeaway, booking or order-line
 * states, chosen by the TipoLegenda passed in. The constructor stores the type and wraps the
 * optional click handler. onCreate then reads string arrays and colours from resources and adds
 * one ItemLegenda per state to the vertical container bound in bindView. In the table and
 * order-line cases the rows also receive an index and the wrapped handler.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.gui.ItemLegenda;

public class LegendaDialog extends BasicDialog {

    /**
     * This wrapper is built in the constructor, so it is never null. When no caller handler was
     * given, it does nothing on a click.
     */
    private final View.OnClickListener handlerClick;
    private final TipoLegenda tipoLegenda;
    private ImageButton closeDialog;
    private LinearLayout llLegenda;
    private TextView txtTitolo;

    public LegendaDialog(Context mContext, TipoLegenda tipoLegenda) {
        this(mContext, tipoLegenda, null);
    }

    public LegendaDialog(Context mContext, TipoLegenda tipoLegenda, View.OnClickListener handlerClick) {
        super(mContext);
        this.tipoLegenda = tipoLegenda;
        // The caller's handler runs first and only then is the dialog dismissed, so the handler
        // still sees the dialog open while it handles the clicked view.
        this.handlerClick = v -> {
            if (handlerClick != null) {
                handlerClick.onClick(v);
                LegendaDialog.this.dismiss();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_gestione_sale_legenda);
        // The close button only dismisses and calls no caller handler.
        closeDialog.setOnClickListener(v -> LegendaDialog.this.dismiss());
        String[] statiTavolo;
        // Each case indexes its string array directly, so each array must hold enough entries:
        // eight for tables (index 7 is read), five for takeaway, four in both booking arrays and
        // two for rows.
        switch (tipoLegenda) {
            case SALE:
                statiTavolo = getResources().getStringArray(R.array.legendaStatoTavolo);
                txtTitolo.setText(R.string.legendTavoli);
                if (handlerClick != null) {
                    txtTitolo.setText(R.string.filterTavoli);
                    // Index -1 is given to the entry labelled as covering all states rather than
                    // one of them.
                    llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.WhiteSmoke, getTheme()), R.string.all, -1, handlerClick));
                }
                // The number after the label is the state's position in the table-state array.
                // Rows appear in the order 0, 1, 7, 6, 2, 3, and each is still given its own array
                // index.
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.tavlibero, getTheme()), statiTavolo[0], 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.tavoccupato, getTheme()), statiTavolo[1], 1, handlerClick));

                // State 7 is listed only when getActiveSale returns false.
                if (!MobiPOSApplication.getActiveSale(getMContext())) {
                    llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.tavconfermare, getTheme()), statiTavolo[7], 7, handlerClick));
                }

                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.tavuscita, getTheme()), statiTavolo[6], 6, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.tavpreconto, getTheme()), statiTavolo[2], 2, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.tavinconto, getTheme()), statiTavolo[3], 3, handlerClick));
                break;
            case ASPORTO:
                statiTavolo = getResources().getStringArray(R.array.legendaStatoAsporto);
                txtTitolo.setText(R.string.legendAsporto);
                // Takeaway rows get no index and no handler, only a colour and a label.
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.asportoaperto, getTheme()), statiTavolo[0]));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.asportocosenga, getTheme()), statiTavolo[1]));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.asportofuoriorario, getTheme()), statiTavolo[2]));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.asportoscontrinato, getTheme()), statiTavolo[3]));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.asportoConsegnato, getTheme()), statiTavolo[4]));
                break;
            case BOOKING:
                String[] turni = getResources().getStringArray(R.array.spnFiltroBooking);
                String[] statiBooking = getResources().getStringArray(R.array.legendaBooking);
                txtTitolo.setText(R.string.legend);
                // Booking rows pair the i-th shift entry with the i-th booking label in place of a
                // colour.
                llLegenda.addView(new ItemLegenda(getMContext(), turni[0], statiBooking[0]));
                llLegenda.addView(new ItemLegenda(getMContext(), turni[1], statiBooking[1]));
                llLegenda.addView(new ItemLegenda(getMContext(), turni[2], statiBooking[2]));
                llLegenda.addView(new ItemLegenda(getMContext(), turni[3], statiBooking[3]));
                break;
            case ROW:
                statiTavolo = getResources().getStringArray(R.array.legendaStatiRighe);
                txtTitolo.setText(R.string.legendRow);
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.movToTransmitt), statiTavolo[0], 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.Green), statiTavolo[1], 0, handlerClick));
                break;
        }
    }

    @Override
    protected void bindView() {
        // onCreate reads these three fields right after the base onCreate call with the layout, so
        // they must be bound by then.
        closeDialog = findViewById(R.id.close_legend_dialog);
        llLegenda = findViewById(R.id.llLegenda);
        txtTitolo = findViewById(R.id.txtTitolo);
    }

    public enum TipoLegenda {
        SALE, ASPORTO, BOOKING, ROW;
    }
}
