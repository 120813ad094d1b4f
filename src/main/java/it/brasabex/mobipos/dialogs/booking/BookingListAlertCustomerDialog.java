/*
 * Shows a customer's bookings in one state inside a list dialog. The title is picked from that
 * state and the list starts from an empty adapter. loadPage starts a worker whose callback either
 * appends the results to the adapter or shows a warning that closes the dialog once acknowledged.
 */
package it.brasabex.mobipos.dialogs.booking;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.BookingAlertCustomerAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.ListBasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.StatoBooking;
import it.brasabex.mobipos.interfaces.IListLoading;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.workers.anagrafica.booking.CheckAlertBookingByCustomerWorker;

import java.util.ArrayList;

public class BookingListAlertCustomerDialog extends ListBasicDialog {
    private final Cliente cliente;
    private final StatoBooking statoBooking;

    /**
     * Only CHIUSE, ANNULLATE and NO_SHOW get a formatted title with the customer name; any other
     * state leaves the title as the initial empty string.
     */
    private static String getTitle(Context context, StatoBooking statoBooking, String nomeC) {
        String title = "";
        switch (statoBooking) {
            case CHIUSE:
                title = context.getString(R.string.bookingChiuseCustomer, nomeC);
                break;
            case ANNULLATE:
                title = context.getString(R.string.bookingAnnulateCustomer, nomeC);
                break;
            case NO_SHOW:
                title = context.getString(R.string.bookingNoShowCustomer, nomeC);
                break;
        }
        return title;
    }

    public BookingListAlertCustomerDialog(Context context, Cliente cliente, StatoBooking statoBooking) {
        // getTitle is static because it must run before super is called; cliente cannot be null
        // here since its description is read for the title.
        super(context, getTitle(context, statoBooking, cliente.getDescrizione()), new BookingAlertCustomerAdapter(context, new ArrayList<>()));
        this.cliente = cliente;
        this.statoBooking = statoBooking;
    }

    @Override
    protected void loadPage() {
        super.loadPage();
        // The worker takes the customer and state fields, so both must be set before loadPage
        // runs; the callback ignores deleteOldData and always appends to the adapter, which it
        // casts back to the type created in the constructor.
        new CheckAlertBookingByCustomerWorker(getContext(), cliente, statoBooking, new IListLoading<BookingOnline>() {
            @Override
            public void completeOperation(ArrayList<BookingOnline> list, boolean deleteOldData) {
                ((BookingAlertCustomerAdapter) adapter).addItems(list);
            }

            @Override
            public void errorResponse(int requestCode, String msg) {
                // The worker's error text is shown as a warning, and the dialog is dismissed only
                // from the message's click callback.
                MessageController.generateMessage(getContext(), DialogType.WARNING, msg, view -> {
                    dismiss();
                });
            }
        }).execute();
    }
}
