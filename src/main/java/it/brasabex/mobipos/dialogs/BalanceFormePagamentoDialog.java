/*
 * Read-only dialog that shows the given payment forms in a divided list under a fixed title; the
 * close button is its only action.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.AdapterFormePagamento;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoOne;

import java.util.ArrayList;

public class BalanceFormePagamentoDialog extends BasicDialog {

    private final ArrayList<FormaPagamentoOne> formePagamento;
    private TextView txtTitle;
    private ImageButton btClose;
    private RecyclerView listForme;

    public BalanceFormePagamentoDialog(@NonNull Context context, @NonNull ArrayList<FormaPagamentoOne> formePagamento) {
        super(context);
        // The list is kept as the caller's reference and handed to the adapter when the dialog is
        // created.
        this.formePagamento = formePagamento;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_balance_forme_pagamento);

        this.txtTitle.setText(R.string.checkBuoniCustomer);
        this.listForme.addItemDecoration(new DividerItemDecoration(this.getMContext(), DividerItemDecoration.VERTICAL));
        // Nothing is refreshed afterwards, so the list is shown as it was when onCreate ran.
        this.listForme.setAdapter(new AdapterFormePagamento(this.getMContext(), this.formePagamento));

        this.btClose.setOnClickListener(view -> dismiss());
    }

    @Override
    protected void bindView() {
        txtTitle = findViewById(R.id.txtTitle);
        btClose = findViewById(R.id.btClose);
        listForme = findViewById(R.id.listFormePag);
    }
}
