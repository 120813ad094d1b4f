/*
 * Lists the status of the app's services in a RecyclerView, loaded from
 * MobiPOSApplication.getService by the refresh button, by a swipe, or once 100 ms after creation.
 * loadPage is the one load path: it feeds the adapter, attaches it and stops the refresh spinner.
 */
package it.brasabex.mobipos.dialogs.admin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.ServiceStatusAdapter;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;

import java.util.ArrayList;

public class ServiceStatusDialog extends BasicDialog {
    private ImageButton btClose;
    private ImageButton btAggiorna;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView list;

    private ServiceStatusAdapter adapter;


    public ServiceStatusDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_list_service_status);

        View.OnClickListener onClickListener = view -> dismiss();

        btClose.setOnClickListener(onClickListener);
        list.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        btAggiorna.setOnClickListener(view -> {
            swipeRefresh.setRefreshing(true);
            loadPage();
        });

        swipeRefresh.setRefreshing(true);
        // The adapter starts empty; only loadPage fills it.
        adapter = new ServiceStatusAdapter(getMContext(), new ArrayList<>());
        new Handler().postDelayed(this::loadPage, 100);
        swipeRefresh.setOnRefreshListener(this::loadPage);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Recycling the rows cancels their countdowns, so none runs on after the dialog is closed.
        list.setAdapter(null);
    }

    @Override
    public void bindView() {
        btClose = findViewById(R.id.btClose);
        btAggiorna = findViewById(R.id.btAggiorna);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        list = findViewById(R.id.listView);
    }

    /**
     * The adapter is attached on each load rather than once in onCreate, so a refresh after onStop
     * has cleared it attaches it again.
     */
    private void loadPage() {
        adapter.updateList(MobiPOSApplication.getService(getMContext()));
        list.setAdapter(adapter);
        list.requestFocus();
        swipeRefresh.setRefreshing(false);
    }
}
