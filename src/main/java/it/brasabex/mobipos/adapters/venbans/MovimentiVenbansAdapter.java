/*
 * Lists Venban sales movements, showing date, number, pieces, total, fidelity, type, cashier,
 * sync, fiscal-print and invoice indicators, plus the table or room when isRisto is set. Binding
 * each row queries DBHandler for a digital SC check and a cashier lookup, so database reads run on
 * every bind. Clicks do nothing until setHandler supplies a listener. Once one is set, a click
 * stores the row position, rebinds only the old and new rows, and forwards the click. getSelect
 * returns the movement at the stored position.
 */
package it.brasabex.mobipos.adapters.venbans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MovimentiVenbansAdapter extends RecyclerView.Adapter<MovimentiVenbansAdapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    /**
     * Fixed for the adapter's lifetime. It controls whether the table/room column is visible when
     * holders are created and whether it is filled when rows are bound.
     */
    private final boolean isRisto;
    private final DBHandler dbHandler;
    private final ArrayList<Venban> venbans;

    /**
     * Null until setHandler is called; while it is null, clicks neither select a row nor get
     * forwarded.
     */
    private View.OnClickListener handler;
    /**
     * -1 means no selection; getItem turns that into a null from getSelect.
     */
    private int select;

    public MovimentiVenbansAdapter(Context context, ArrayList<Venban> venbans, boolean isRisto){

        this.mContext = context;

        this.dbHandler = DBHandler.getInstance(mContext);
        this.venbans = venbans;
        this.isRisto = isRisto;

        this.select = -1;
    }

    @Override
    public int getItemCount() {
        return venbans.size();
    }

    public Venban getItem(int position){
        return (position>=0 && position<venbans.size()) ? venbans.get(position) : null;
    }

    public Venban getSelect(){
        return getItem(select);
    }

    public void setHandler(View.OnClickListener handler){
        this.handler = handler;
    }

    /**
     * Rebinds only the previous and the new positions instead of the whole list; for example,
     * moving from 2 to 5 refreshes rows 2 and 5.
     */
    public void setSelected(int select){
        int oldPosition = this.select;
        this.select = select;
        notifyItemChanged(oldPosition);
        notifyItemChanged(select);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.movimenti_rows_layout, viewGroup,false);
        return new ViewHolder(v, isRisto);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Venban v = getItem(i);
        if(v != null){
            try{
                // The stored date string uses the international pattern and is re-formatted with
                // the current pattern without seconds. A parse failure jumps to the catch, which
                // skips the rest of this row's binding.
                Date d = DateController.getInternationalPattern().parse(v.getData());
                DateFormat sdf = DateController.getInstance(mContext).getCurrentPatternNoSec();
                String date = sdf.format(d);


                viewHolder.txtDate.setText(date);
                viewHolder.txtNumero.setText(String.valueOf(v.getNumero()));
                // Whole counts drop their decimals, so 3.0 shows as "3"; a fractional value such
                // as 2.5 goes through threeDecimalFormat.
                String totPezzi = (v.getTotalePezzi() % 1 ==0) ? String.valueOf((int)v.getTotalePezzi()) : Utils.threeDecimalFormat(v.getTotalePezzi());
                viewHolder.txtTotalePezzi.setText(totPezzi);
                viewHolder.txtTotale.setText(Utils.decimalFormat(v.getTotale()));
                // getVenbanFidelity must not return null; an exception here would be caught and
                // logged, leaving the row partly filled.
                viewHolder.txtFidelity.setText(v.getVenbanFidelity().getFidelity());
                String tipo = v.getTipoMovimento();
                // An "SC" movement for which haveADigitalSC returns non-null is labelled "SCD".
                // Only the displayed text changes, not the Venban.
                if(tipo.equalsIgnoreCase("SC") && dbHandler.haveADigitalSC(v.getId()) != null){
                    tipo = "SCD";
                }
                viewHolder.txtTipo.setText(tipo);
                // When no cashier is found, the cashier field is left untouched.
                Cassiere c = dbHandler.getCassiere(v.getIdCassiere(), null, false);
                if(c!=null){
                    viewHolder.txtCassiere.setText(c.getNominativo());
                }
                if(isRisto){
                    viewHolder.txtTavoloSala.setText(v.getDescSalaTavolo(mContext));
                }

                viewHolder.imgSync.setImageDrawable(mContext.getResources().getDrawable(( v.getSync() ? R.drawable.ic_sync : R.drawable.ic_not_sync), mContext.getTheme()));
                // A fiscally printed movement shows a transparent image; otherwise the not-printed
                // cash register icon appears.
                if(v.getFiscaleStampato()){
                    viewHolder.printCashRegister.setImageResource(R.color.transparent);
                }else{
                    viewHolder.printCashRegister.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_not_cashregister, mContext.getTheme()));
                }

                // The field is cleared first because holders are recycled; without this, a
                // previous row's "yes" would persist.
                viewHolder.txtInvoiced.setText("");
                if(v.getInvoiced())
                    viewHolder.txtInvoiced.setText(R.string.yes);

                // onClick reads this position back as an int.
                viewHolder.llOne.setTag(i);
                viewHolder.llOne.setOnClickListener(this);
                // Only the row at select is highlighted; all other rows are reset to transparent.
                viewHolder.llOne.setBackgroundColor(mContext.getResources().getColor(
                        (i == select ? R.color.selectedRow : R.color.transparent),
                        mContext.getTheme()));
            }catch(Exception ex){
                DebugLogger.getInstance().writeException(ex);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The handler check also guards selection, so clicks before setHandler change nothing.
        if(handler != null) {
            setSelected((int) v.getTag());
            handler.onClick(v);
        }
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the item id.
        return i;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{

        private final TextView txtDate, txtNumero, txtTotale, txtTotalePezzi, txtTipo, txtFidelity, txtCassiere, txtTavoloSala, txtInvoiced;
        private final ImageView imgSync, printCashRegister;
        private final LinearLayout llOne;

        public ViewHolder(@NonNull View itemView, boolean isRisto) {
            super(itemView);
            txtDate = (TextView) itemView.findViewById(R.id.r_data);
            txtNumero = (TextView) itemView.findViewById(R.id.r_numero);
            txtTotale = (TextView) itemView.findViewById(R.id.r_totale);
            txtTotalePezzi = (TextView) itemView.findViewById(R.id.r_totale_pezzi);
            txtTipo = (TextView) itemView.findViewById(R.id.r_tipo);
            txtFidelity = (TextView) itemView.findViewById(R.id.r_fidelity);
            txtCassiere = (TextView) itemView.findViewById(R.id.r_cassiere);
            imgSync = (ImageView) itemView.findViewById(R.id.r_sync);
            llOne = (LinearLayout) itemView.findViewById(R.id.llOne);
            printCashRegister = (ImageView) itemView.findViewById(R.id.r_printregister);
            txtTavoloSala = (TextView) itemView.findViewById(R.id.r_tavoloSala);
            // Visibility is set once per holder, since isRisto never changes for an adapter.
            txtTavoloSala.setVisibility((isRisto) ? View.VISIBLE : View.GONE);
            txtInvoiced = (TextView) itemView.findViewById(R.id.rf_invoiced);
        }
    }
}
