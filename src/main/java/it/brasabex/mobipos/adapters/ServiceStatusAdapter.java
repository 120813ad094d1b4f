/*
 * Shows the state of background services, one row per ItemStatusService. Each row has the last
 * update and last request times, a status icon, and a live countdown to the service's next
 * request. Each bind starts a CountDownTimer stored on the holder. When the timer finishes, the
 * row shows a waiting state. Five seconds later the item is replaced in the list with a fresh one
 * from MobiPOSApplication.getService and rebound, which starts a new countdown. Timers are
 * cancelled on rebind and on recycle, so a reused holder is driven only by its current item's
 * timer.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.models.ItemStatusService;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;
import java.util.Date;

public class ServiceStatusAdapter extends RecyclerView.Adapter<ServiceStatusAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * The caller's list, which is also modified in place by updateList and by the delayed refresh
     * after a countdown ends.
     */
    private final ArrayList<ItemStatusService> itemStatus;

    public ServiceStatusAdapter(Context context, ArrayList<ItemStatusService> elements) {
        mContext = context;
        itemStatus = elements;
    }

    /**
     * Returns null at or past the end of the list; only the upper bound is checked.
     */
    public ItemStatusService getItem(int position) {
        if (position < itemStatus.size())
            return itemStatus.get(position);
        return null;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_status_service_row, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Copies the new entries into the existing list object and rebinds every row, which restarts
     * every countdown.
     */
    public void updateList(ArrayList<ItemStatusService> list) {
        this.itemStatus.clear();
        this.itemStatus.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemStatusService item = getItem(position);
        if (item != null) {
            try {
                // Timestamps of zero or less mean "never" and show as blank; positive values are
                // epoch milliseconds formatted with the current date pattern.
                if (item.getLastUpdate() > 0) {
                    holder.txtDataLastUpdate.setText(DateController.getInstance(mContext)
                            .getCurrentPattern().format(new Date(item.getLastUpdate())));
                } else {
                    holder.txtDataLastUpdate.setText("");
                }
                if (item.getLastRequest() > 0) {
                    holder.txtDataLastRequest.setText(DateController.getInstance(mContext)
                            .getCurrentPattern().format(new Date(item.getLastRequest())));
                } else {
                    holder.txtDataLastRequest.setText("");
                }

                // People-counter services (CONTA_PERSONE) show their name inside a formatted
                // string; all other types show the name alone.
                switch (item.getType()) {
                    case CONTA_PERSONE:
                        holder.txtService.setText(mContext.getString(R.string.contapersone, item.getName()));
                        break;
                    default:
                        holder.txtService.setText(item.getName());
                        break;
                }

                // Placeholder text until the new timer's first tick replaces it.
                holder.txtSchedule.setText("00:00");

                // OK and ERROR clear the tint so the drawable's own colours show, because a
                // recycled holder may still carry INSYNC's grey tint. Statuses without a case
                // leave the previous icon in place.
                switch (item.getStatus()) {
                    case OK:
                        holder.imgStatus.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.ic_dialog_ok, mContext.getTheme()));
                        holder.imgStatus.setImageTintList(null);
                        break;
                    case INSYNC:
                        holder.imgStatus.setImageTintList(ColorStateList
                                .valueOf(mContext.getResources().getColor(R.color.gray, mContext.getTheme())));
                        holder.imgStatus.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.ic_menu_sync, mContext.getTheme()));
                        break;
                    case ERROR:
                        holder.imgStatus.setImageTintList(null);
                        holder.imgStatus.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.ic_dialog_error, mContext.getTheme()));
                        break;
                }

                // Remaining time = interval minus time since the last request; e.g. 60000 ms
                // interval, request 45000 ms ago gives 15000 ms with ticks each second. A new
                // timer is started on every bind after the holder's earlier one is cancelled.
                if (holder.timer != null)
                    holder.timer.cancel();
                // If the next request is already overdue, the duration is zero or negative, and
                // CountDownTimer.start() calls onFinish at once without ticking.
                holder.timer = new CountDownTimer(item.getTimeRequest() - (System.currentTimeMillis() - item.getLastRequest()), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick roughly every second rewrites the remaining time, as formatted
                        // by the item, into the holder captured at bind time.
                        holder.txtSchedule.setText(item.getTimeRequestRemainFormat(millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                        // Shows the same grey sync icon that the INSYNC status uses while the next
                        // result is awaited.
                        holder.txtSchedule.setText(R.string.waiting);
                        holder.imgStatus.setImageTintList(ColorStateList
                                .valueOf(mContext.getResources().getColor(R.color.gray, mContext.getTheme())));
                        holder.imgStatus.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.ic_menu_sync, mContext.getTheme()));
                        // After 5 s the entry for this item, if still listed, is replaced and rebound,
                        // which starts a new countdown.
                        new Handler().postDelayed(() -> {
                            // indexOf uses equals. Once an entry has been replaced, a delayed
                            // callback that still refers to the old object gets -1 (unless an
                            // equal object is present) and does nothing.
                            int pos = ServiceStatusAdapter.this.itemStatus.indexOf(item);
                            if (pos < 0)
                                return;
                            // The replacement comes from MobiPOSApplication.getService, looked up
                            // by the item's type and search name, and notifyItemChanged rebinds
                            // only that row.
                            ServiceStatusAdapter.this.itemStatus.set(pos, MobiPOSApplication
                                    .getService(mContext, item.getType(), item.getNameToFind()));
                            ServiceStatusAdapter.this.notifyItemChanged(pos);
                        }, 5000);
                    }
                }.start();

            } catch (Exception e) {
                // Errors while binding are logged; a timer that was already started keeps running.
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemStatus.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.timer != null) {
            holder.timer.cancel();
            holder.timer = null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Besides the views, holds the holder's current CountDownTimer, which is replaced on each bind
     * and cleared when the holder is recycled.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtSchedule;
        private final TextView txtService;
        private final TextView txtDataLastRequest;
        private final TextView txtDataLastUpdate;
        private final ImageView imgStatus;
        private CountDownTimer timer;

        public ViewHolder(View itemView) {
            super(itemView);
            txtSchedule = itemView.findViewById(R.id.txtSchedule);
            txtService = itemView.findViewById(R.id.txtService);
            txtDataLastRequest = itemView.findViewById(R.id.txtDataLastRequest);
            txtDataLastUpdate = itemView.findViewById(R.id.txtDataLastUpdate);
            imgStatus = itemView.findViewById(R.id.imgStatus);
        }
    }
}
