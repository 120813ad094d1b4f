/*
 * Lists the bookings of one table in a non-cancelable dialog fragment with a customer search box.
 * The table travels in the arguments bundle built by instance() and is read back in instaceDialog.
 * onCreateView uses the views set in bindView, wires the search filter and close button, and posts
 * a LoadBooking task 200 ms later. That task reads the bookings from DBHandler off the main thread
 * and builds the adapter. Until then bookingiAdapter is null, so the search listener must check it
 * before use.
 */
package it.brasabex.mobipos.dialogs.booking;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.bookings.BookingiAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.custom.FragmentCustomDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

public class ElencoPrenotazioniTavoloDialog extends FragmentCustomDialog {

    /**
     * Used as the fragment tag in show(FragmentManager).
     */
    private static final String TAG = "dialog_elenco_prenotazione_tavolo";
    private RecyclerView lista;
    private TextView title;
    private ImageButton btnClose;
    private EditText customerSearch;
    private Tavolo tavolo;
    private DBHandler dbHandler;
    /**
     * Null until LoadBooking succeeds; the text watcher checks it before filtering.
     */
    private BookingiAdapter bookingiAdapter;

    /**
     * The table goes into the arguments bundle rather than a constructor parameter, so it is
     * available again when instaceDialog reads it; putSerializable requires Tavolo to be
     * Serializable.
     */
    public static ElencoPrenotazioniTavoloDialog instance(Tavolo tavolo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("tavolo", tavolo);
        ElencoPrenotazioniTavoloDialog dialog = new ElencoPrenotazioniTavoloDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void instaceDialog() {
        try {
            super.instaceDialog();
            // If reading the arguments throws, the exception is only logged and tavolo keeps its
            // previous value.
            tavolo = (Tavolo) getArguments().getSerializable("tavolo");
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHandler = DBHandler.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_elenco_prenotazioni_tavolo);
        // With cancel disabled, the dialog closes only through the close button or the error
        // message after a failed load.
        setCancelable(false);

        customerSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Resets the list scroll before each edit so filtered results start from the top.
                lista.setScrollY(0);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the adapter exists is not filtered.
                if (bookingiAdapter != null)
                    bookingiAdapter.filterArray(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                lista.setScrollY(0);
                // Hides the list when the filter leaves no rows and shows it otherwise, including
                // while the adapter is still null.
                if (bookingiAdapter != null && bookingiAdapter.getItemCount() == 0)
                    lista.setVisibility(View.GONE);
                else
                    lista.setVisibility(View.VISIBLE);
            }
        });

        // Only the close button is handled; any other id does nothing.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.btClose:
                    dismiss();
                    break;
            }
        };

        lista.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        btnClose.setOnClickListener(listener);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard, which may have opened for the search field.
        imm.hideSoftInputFromWindow(customerSearch.getWindowToken(), 0);
        title.setText(getString(R.string.prenotazioniPerTavolo, tavolo.getDescrizione()));
        //carico elenco dopo 200 millisecondi
        new Handler().postDelayed(() -> new LoadBooking(getContext()).execute(), 200);
        return view;
    }

    @Override
    protected void bindView(View view) {
        lista = view.findViewById(R.id.listviewPrenotazioni);
        title = view.findViewById(R.id.title);
        btnClose = view.findViewById(R.id.btClose);
        customerSearch = view.findViewById(R.id.customer);
    }

    @Override
    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, so the progress
     * dialog and the adapter are touched only on the main thread.
     */
    private class LoadBooking extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;
        private ArrayList<BookingOnline> bookingOnlines;

        public LoadBooking(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingBooking);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                bookingOnlines = dbHandler.getBookings(tavolo.getId());
                // A null result counts as a failure in the same way as an exception.
                return bookingOnlines != null;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // The progress dialog is closed before either the error message or the list is shown.
            if (pd.isShowing())
                pd.dismiss();
            if (!b) {
                // After a load failure the whole dialog is dismissed once the error is
                // acknowledged.
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error, view -> {
                    dismiss();
                });
            } else {
                // The adapter is rebuilt from the loaded list; the null third argument is passed
                // through unchanged.
                bookingiAdapter = new BookingiAdapter(mContext, bookingOnlines, null);
                lista.setAdapter(bookingiAdapter);
            }
        }
    }
}
