/*
 * Shows a list of strings in a RecyclerView, one text row per element of the caller's list. A null
 * list is treated as empty, and a null or empty string is shown as the literal text NULL.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class AdapterString extends RecyclerView.Adapter<AdapterString.ViewHolder> {
    private final Context mContext;
    private final ArrayList<String> stringhe;

    public AdapterString(Context context, ArrayList<String> stringhe) {
        this.mContext = context;
        this.stringhe = stringhe;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.single_row_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // StringUtils.isEmpty is true for both null and an empty string, so this also covers
        // positions where getItem returns null.
        if (StringUtils.isEmpty(getItem(position))) {
            holder.txt.setText("NULL");
        } else
            holder.txt.setText(getItem(position));
    }

    /**
     * Returns null when the list is null or the position is outside 0..size-1; the nested ifs both
     * fall through to that return.
     */
    public String getItem(int position) {
        if (stringhe != null)
            if (position >= 0 && position < stringhe.size())
                return stringhe.get(position);
        return null;
    }

    @Override
    public int getItemCount() {
        if (stringhe != null)
            return stringhe.size();
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txt;

        public ViewHolder(View view) {
            super(view);
            txt = view.findViewById(R.id.singeRowText);
        }
    }
}
