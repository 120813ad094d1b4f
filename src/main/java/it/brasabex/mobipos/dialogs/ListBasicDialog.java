/*
 * Shows a titled list dialog around a RecyclerView adapter supplied by the caller, with an
 * optional message line and a close button. onCreate fills the header, then posts loadPage to run
 * 100 ms later, which attaches a divider and the adapter. Subclasses can override loadPage and
 * reach the list and adapter fields directly.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;

import org.apache.commons.lang3.StringUtils;

public class ListBasicDialog extends BasicDialog {

    private final String message;
    private final String title;
    private TextView txtTitle;
    private TextView txtMessagge;
    private ImageButton btClose;
    protected RecyclerView list;
    protected final RecyclerView.Adapter adapter;

    public ListBasicDialog(@NonNull Context mContext, String title, RecyclerView.Adapter adapter) {
        // Passing an empty message keeps the message line hidden.
        this(mContext, title, adapter, "");

    }

    public ListBasicDialog(@NonNull Context mContext, String title, RecyclerView.Adapter adapter, String message) {
        super(mContext);
        this.adapter = adapter;
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_basic_list);
        txtTitle.setText(title);
        // The line is hidden by default. StringUtils.isEmpty treats both null and "" as no
        // message, so either leaves it hidden.
        txtMessagge.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(message)) {
            txtMessagge.setText(message);
            txtMessagge.setVisibility(View.VISIBLE);
        }
        View.OnClickListener onClickListener = v -> dismiss();
        btClose.setOnClickListener(onClickListener);
        // Load the list shortly after the dialog is shown
        new Handler().postDelayed(this::loadPage, 100L);
    }

    @Override
    public void bindView() {
        btClose = findViewById(R.id.btClose);
        list = findViewById(R.id.listView);
        txtTitle = findViewById(R.id.txtTitle);
        txtMessagge = findViewById(R.id.txtMessage);
    }

    /**
     * Each call adds another divider decoration, so calling it more than once stacks extra
     * dividers. Focus moves to the list once it has its adapter.
     */
    protected void loadPage() {
        list.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);
        list.requestFocus();
    }
}
