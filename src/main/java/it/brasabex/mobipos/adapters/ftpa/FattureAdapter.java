/*
 * Shows a list of invoices in a RecyclerView, one row per Fattura, with its type, series, number,
 * date, amount, receipt number, cashier, customer and sync state. Cashier and customer are looked
 * up through DBHandler by the ids on each invoice and kept in two maps, so rows bound later reuse
 * earlier lookups. A tap on a row goes through onClick, which stores the row's position from its
 * tag as the selection, forwards the view to the caller's listener and redraws every row so only
 * the selected one is highlighted. getItemSelected and removeSelected then act on that stored
 * position.
 */
package it.brasabex.mobipos.adapters.ftpa;

import android.content.Context;
import android.graphics.Color;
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
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FattureAdapter extends RecyclerView.Adapter<FattureAdapter.ViewHolder> implements View.OnClickListener {
    private final DBHandler dbHandler;
    private final Context mContext;
    /**
     * The caller's list itself is kept, not a copy, so removeSelected also removes the invoice
     * from the list the caller passed in.
     */
    private final ArrayList<Fattura> fatture;
    /**
     * Caches filled lazily by getCassiere and getCliente; nothing here ever removes an entry, so a
     * cashier or customer keeps its first loaded values for the life of this adapter.
     */
    private final HashMap<Long, Cassiere> mapCassieri;
    private final HashMap<Long, Cliente> mapClienti;
    private final View.OnClickListener handler;
    /**
     * Position of the selected row, -1 when none; set from a row's tag in onClick and compared
     * with position in onBindViewHolder to pick the background.
     */
    private int selectedItemRow;

    /**
     * Costruttore
     *
     * @param cnt      Contesto chiamante
     * @param fatture  Lista oggetti di classe fattura caricati nel DB
     * @param listener Eventi scatenti dal click sugli item
     */
    public FattureAdapter(@NonNull Context cnt, @NonNull ArrayList<Fattura> fatture, View.OnClickListener listener) {
        dbHandler = DBHandler.getInstance(cnt);
        this.mContext = cnt;
        this.fatture = fatture;
        this.handler = listener;
        mapCassieri = new HashMap<>();
        mapClienti = new HashMap<>();
        this.selectedItemRow = -1;
    }

    /**
     * Ritorna la dimensione dell'array list delle fatture ricevuto
     *
     * @return dimensione dell'array list delle fatture ricevuto
     */
    @Override
    public int getItemCount() {
        return fatture.size();
    }

    /**
     * Salva l'id riga relativo all'item che ha scatenato l'evento di selezione
     *
     * @param id id riga relativo all'item che ha scatenato l'evento di selezione
     */
    public void setSelectedItemRow(int id) {
        this.selectedItemRow = id;
    }

    /**
     * Rimuove la fattura selezionata dalla lista delle fatture
     */
    public void removeSelected() {
        // Removes by index (the int overload of remove), then refreshes the whole list because
        // every later row shifts up by one; selectedItemRow keeps its value, so it now points at
        // the row that followed.
        fatture.remove(selectedItemRow);
        notifyDataSetChanged();
    }

    public Fattura getItem(int i) {
        // Only the upper bound is checked; an index at or past the end gives null, which
        // onBindViewHolder skips.
        if (i < fatture.size())
            return fatture.get(i);
        else
            return null;
    }

    /**
     * Al click su un qualsiasi item della lista
     *
     * @param view la view che ha scatenato l'evento
     */
    @Override
    public void onClick(View view) {
        // Only the row container, a LinearLayout carrying its position as tag, is handled; other
        // views passed in are ignored.
        if (view instanceof LinearLayout) {
            setSelectedItemRow((Integer) view.getTag());
            // The selection is stored before the caller's listener runs, so the listener can read
            // it through getItemSelected; the full refresh afterwards moves the highlight from the
            // old row to the new one.
            handler.onClick(view);
            notifyDataSetChanged();
        }
    }

    /**
     * Ritorna un'istanza di classe {@link Cliente}
     *
     * @param idCliente ID cliente da recuperare
     * @return istanza di classe cliente in base al suo id passato
     */
    private Cliente getCliente(long idCliente) {
        // Looks in the cache first; on a miss the customer is read from the database and cached
        // only when found, so an id with no customer is queried again on every bind.
        if (mapClienti.containsKey(idCliente))
            return mapClienti.get(idCliente);
        else {
            Cliente c = dbHandler.getClienteById(idCliente);
            if (c != null)
                mapClienti.put(idCliente, c);
            return c;
        }
    }

    /**
     * Ritorna un'istanza di classe {@link Cassiere}
     *
     * @param idCassiere ID cassiere da recuperare
     * @return istanza di classe cassiere in base al suo id passato
     */
    private Cassiere getCassiere(long idCassiere) {
        if (mapCassieri.containsKey(idCassiere))
            return mapCassieri.get(idCassiere);
        else {
            // Same cache-then-database lookup as getCliente; the null and false arguments are
            // passed as they stand to DBHandler.getCassiere.
            Cassiere c = dbHandler.getCassiere(idCassiere, null, false);
            if (c != null)
                mapCassieri.put(idCassiere, c);
            return c;
        }
    }

    /**
     * @return Ritorna, se presente, l'oggetto di classe {@link Fattura} selezionato
     */
    public Fattura getItemSelected() {
        // Checked on both ends, so -1 or a position left past the end after a removal returns null
        // instead of throwing.
        if (selectedItemRow >= 0 && selectedItemRow < getItemCount())
            return fatture.get(selectedItemRow);
        else
            return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rows_fatture_layout, parent, false);
        return new FattureAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Fattura fatt = getItem(position);
        if (fatt != null) {
            try {

                //Recupero cassiere e cliente
                Cliente cliente = getCliente(fatt.getIdCliente());
                Cassiere cassiere = getCassiere(fatt.getIdCassiere());

                //Imposta i dati grafici
                holder.txtNumeroScontrino.setTextColor(Color.BLACK);
                // Color and text are reset first because holders are recycled and may still carry
                // a previous invoice's values.
                holder.txtNumeroScontrino.setText("");
                // The receipt number is shown only for invoices with fatturaDiretta 0 that are not
                // credit notes; otherwise the cell stays blank.
                if (fatt.getFatturaDiretta() == 0 && !fatt.isNotaCredito()) {
                    holder.txtNumeroScontrino.setText(String.valueOf(fatt.getNumeroScontrino()));
                }
                if (fatt.getListOfVenbanId() != null && !fatt.getListOfVenbanId().trim().isEmpty()) {
                    // A non-blank list of linked ids colors the number with the success color,
                    // whether or not a number was written above.
                    holder.txtNumeroScontrino.setTextColor(mContext.getResources().getColor(R.color.success, mContext.getTheme()));
                }

                // The first matching case wins: credit note, then proforma, then direct
                // (fatturaDiretta 1), then summary when linked ids are present, else from receipt.
                // For example a proforma with fatturaDiretta 1 shows Proforma, and an invoice with
                // fatturaDiretta 0 and no linked ids shows Da scontrino.
                String tipo = fatt.isNotaCredito() ? "Nota Credito" : fatt.isProforma() ? "Proforma" : fatt.getFatturaDiretta() == 1 ? "Diretta" : fatt.getListOfVenbanId() != null && !fatt.getListOfVenbanId().isEmpty() ? "Riepilogativa" : "Da scontrino";
                holder.txtTipo.setText(tipo);
                holder.txtSerieFattura.setText(String.valueOf(fatt.getSerieFattura()));
                String date;
                SimpleDateFormat fmt = DateController.getItalianPatternData();
                // The stored date is parsed with the Italian pattern and reformatted with the
                // current pattern; a string that does not parse throws, and the catch below logs
                // it, leaving the fields after this point and the click tag unset for this bind.
                Date data = fmt.parse(fatt.getDataFattura());
                SimpleDateFormat newFmt = DateController.getInstance(mContext).getCurrentPatternData();
                date = newFmt.format(data);
                holder.txtDataFattura.setText(date);
                holder.txtNumeroFattura.setText(String.valueOf(fatt.getNumeroFattura()));
                holder.txtImportoFattura.setText(Utils.decimalFormat(fatt.getImporto()));
                // A missing cashier or customer falls back to the generic labels from string
                // resources.
                holder.txtCassiere.setText(cassiere != null ? cassiere.getNominativo() : mContext.getString(R.string.casher));
                holder.txtCliente.setText(cliente != null ? cliente.getDescrizione() : mContext.getString(R.string.customer));

                // Any justSync value other than 0 shows the synced icon.
                holder.justSync.setImageDrawable(mContext.getResources().getDrawable(fatt.getJustSync() == 0 ? R.drawable.ic_not_sync : R.drawable.ic_sync, mContext.getTheme()));
                // Highlights only the row whose position equals selectedItemRow; all others get a
                // transparent background, which also clears a recycled highlighted row.
                holder.rowItem.setBackgroundColor(mContext.getResources().getColor(position == selectedItemRow ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));

                //Imposta listener
                holder.rowItem.setOnClickListener(this);
                // The tag is the position read back by onClick; it is refreshed on every bind, so
                // after notifyDataSetChanged it matches the row's current index.
                holder.rowItem.setTag(position);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inner class that looks up the row views once when the row is created, so binding only sets
     * their values.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView justSync;
        private final TextView txtNumeroFattura;
        private final TextView txtSerieFattura;
        private final TextView txtDataFattura;
        private final TextView txtNumeroScontrino;
        private final TextView txtCliente;
        private final TextView txtImportoFattura;
        private final TextView txtCassiere;
        private final TextView txtTipo;
        private final LinearLayout rowItem;

        public ViewHolder(View itemView) {
            super(itemView);
            justSync = itemView.findViewById(R.id.just_sync);
            txtNumeroFattura = itemView.findViewById(R.id.numero_fattura);
            txtSerieFattura = itemView.findViewById(R.id.serie_fattura);
            txtDataFattura = itemView.findViewById(R.id.data_fattura);
            txtNumeroScontrino = itemView.findViewById(R.id.numero_scontrino);
            txtCliente = itemView.findViewById(R.id.cliente_fattura);
            txtImportoFattura = itemView.findViewById(R.id.importo_fattura);
            txtCassiere = itemView.findViewById(R.id.cassiere);
            rowItem = itemView.findViewById(R.id.rowItem);
            txtTipo = itemView.findViewById(R.id.tipo_fattura);
        }
    }
}
