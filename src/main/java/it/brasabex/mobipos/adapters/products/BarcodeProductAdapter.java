/*
 * Edits a product's barcode list, where each row shows a barcode, its quantity and a remove
 * button. addItem replaces an entry whose barcode matches the new one ignoring case, and appends
 * the new entry; removeItem deletes by position. The remove button's tag is its row position, and
 * clicks go to a handler that setHandler can replace. getBarcode serializes the current list into
 * a JSON array of objects with barcode and qty keys.
 */
package it.brasabex.mobipos.adapters.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.products.Barcode;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeProductAdapter
    extends RecyclerView.Adapter<BarcodeProductAdapter.ViewHolder>
    implements View.OnClickListener {

    private final ArrayList<Barcode> barcodes;
    /**
     * Not final because setHandler can swap it after construction; onClick reads it at click time.
     */
    private View.OnClickListener handler;
    private final Context mContext;

    public BarcodeProductAdapter(Context c, ArrayList<Barcode> barcodes, View.OnClickListener handler) {
        this.mContext = c;
        this.barcodes = barcodes;
        this.handler = handler;
    }

    public void setHandler(View.OnClickListener handler){
        this.handler = handler;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_barcode_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Barcode b = getItem(position);

        if (b != null) {

            holder.descBarcode.setText(b.getBarcode());

            holder.removeBarcode.setOnClickListener(this);

            holder.pezziBarcode.setText(Utils.threeDecimalFormat(b.getQty()));

            // This position is what the click handler receives through the button's tag.
            holder.removeBarcode.setTag(position);
        }
    }

    public Barcode getItem(int pos) {
        // A null list and both bounds are checked, so any out-of-range position gives null.
        return barcodes != null && pos >= 0 && pos < barcodes.size()
                ?  barcodes.get(pos) : null;
    }

    @Override
    public int getItemCount() {
        return barcodes != null
                ? barcodes.size() : 0;
    }

    @Override
    public void onClick(View view) {
        if (handler != null)
            handler.onClick(view);
    }

    public void addItem(Barcode barcode){
        // Example: with entries "abc" and "XYZ", adding "xyz" removes "XYZ" at index 1 and appends
        // the new entry, leaving "abc", "xyz". Only the first match is removed before the loop
        // stops.
        for (int i = 0; i < barcodes.size(); i++) {
            if (barcode.getBarcode().equalsIgnoreCase(barcodes.get(i).getBarcode())) {
                barcodes.remove(i);
                break;
            }
        }

        // The new entry always goes to the end, even when it replaced one earlier in the list, and
        // the whole list is then redrawn.
        barcodes.add(barcode);
        notifyDataSetChanged();
    }

    public JSONArray getBarcode() throws JSONException {

        JSONArray codicibarre = new JSONArray();
        // Reads the list at call time, so the array reflects every add and remove so far; an empty
        // list gives an empty array.
        for(Barcode b : barcodes){
            JSONObject obj = new JSONObject();
            obj.put("barcode", b.getBarcode());
            obj.put("qty", b.getQty());

            codicibarre.put(obj);
        }

        return codicibarre;
    }

    public void removeItem(int pos){
        // The whole list is redrawn because the position tags of all later rows shift down by one.
        barcodes.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView descBarcode;
        private final ImageButton removeBarcode;
        private final TextView pezziBarcode;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.descBarcode = itemView.findViewById(R.id.descBarcode);
            this.removeBarcode = itemView.findViewById(R.id.removeBarcode);
            this.pezziBarcode = itemView.findViewById(R.id.pezziBarcode);
        }
    }
}
