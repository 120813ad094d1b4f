/*
 * Shows a JSON array of kiosk records in a RecyclerView, one row per JSON object, with its id,
 * description, offline mode, last access date and pending remote command. The array is kept by
 * reference, so whoever changes it must notify the adapter. Each row is tagged with its position
 * and wired straight to the caller's click listener, which can pass that tag to getItem to get the
 * record back.
 */
package it.brasabex.mobipos.adapters.kiosk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.kiosk.Kiosk;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KioskAdapter extends RecyclerView.Adapter<KioskAdapter.ViewHolder> implements View.OnClickListener {

    private final View.OnClickListener handler;
    private final Context mContext;
    private final JSONArray jKiosk;

    public KioskAdapter(Context context, JSONArray kiosk, View.OnClickListener handler) {
        this.mContext = context;
        this.jKiosk = kiosk;
        this.handler = handler;
    }

    @Override
    public int getItemCount() {
        return jKiosk.length();
    }

    /**
     * Returns null for a position past the end, or when getJSONObject throws (negative index, or
     * an element that is not an object); the exception is logged, not rethrown.
     */
    public JSONObject getItem(int pos) {
        try {
            if (pos < jKiosk.length())
                return jKiosk.getJSONObject(pos);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    @Override
    public KioskAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View elencoProdotti;
        elencoProdotti = LayoutInflater.from(mContext).inflate(R.layout.item_elenco_kiosk, parent, false);
        return new KioskAdapter.ViewHolder(elencoProdotti);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject item = getItem(position);
        // A position with no usable record leaves the recycled row as it was.
        if (item == null || holder == null) return;

        // A missing key or wrongly typed value throws at that field, so the fields set before it
        // keep the new values and the ones after it keep the recycled row's old text.
        try {
            holder.codice.setText(item.getString("id"));
            // The position tag is how the shared click listener tells which kiosk row was tapped.
            holder.rowKiosk.setTag(position);
            holder.rowKiosk.setOnClickListener(handler);
            holder.descrizione.setText(item.getString("descrizione"));
            // Both integer codes are turned into text by Kiosk.getCommand, with false here and
            // true for the remote command.
            holder.offlineMode.setText(Kiosk.getCommand(item.getInt("offlineMode"), false));
            // A JSON null shows an empty cell; any other value is reformatted by DateController
            // into the current date pattern.
            holder.ultimoAccesso.setText(!item.isNull("ultimoAccesso") ? DateController.getInstance(mContext).toCurrentPatternData(item.getString("ultimoAccesso")) : "");
            holder.richiesta.setText(Kiosk.getCommand(item.getInt("remoteCommand"), true));
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
        }

    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the array changes order.
        return position;
    }

    @Override
    public void onClick(View view) {
        // Only forwards to the caller's listener; rows bound above call that listener directly.
        if (handler != null)
            handler.onClick(view);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView codice;
        private final LinearLayout rowKiosk;
        private final TextView descrizione;
        private final TextView offlineMode;
        private final TextView ultimoAccesso;
        private final TextView richiesta;

        public ViewHolder(View itemView) {
            super(itemView);
            this.codice = itemView.findViewById(R.id.codice);
            this.rowKiosk = itemView.findViewById(R.id.rowKiosk);
            this.descrizione = itemView.findViewById(R.id.descrizione);
            this.offlineMode = itemView.findViewById(R.id.offlineMode);
            this.ultimoAccesso = itemView.findViewById(R.id.ultimoAccesso);
            this.richiesta = itemView.findViewById(R.id.richiesta);
        }
    }


}
