package it.brasabex.mobipos.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.activities.TavoloActivity;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;
import it.brasabex.mobipos.dialogs.banco.PaymentsDialog;
import it.brasabex.mobipos.dialogs.products.ProductPesoImportDialog;
import it.brasabex.mobipos.gui.PayFunctionButton;
import it.brasabex.mobipos.gui.PaymentButton;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.TaraObj;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.workers.banco.waage.BilanciaDirettaCheckout02WaageWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The Checkout02 ("waage") scale at the counter, against its stand-in (stubs/devices/WaageScale.java): a weighed
 * product read through the counter's weighing worker and through the weighing dialog, and the tare set and locked from
 * the counter's scale keys; and the digital receipt of a sale mailed after its print.
 */
@RunWith(RobolectricTestRunner.class)
public class ScalesAndMailTest {

    private static final int MELE = 103;
    private StandIn scale, printer;

    @Before
    public void setUp() throws Exception {
        Till.reset();
        Till.activate();
        Till.product(MELE, "MELE", 2.50, null);
    }

    @After
    public void tearDown() throws Exception {
        if (scale != null)
            scale.stop();
        if (printer != null)
            printer.stop();
    }

    private String received() {
        try {
            return scale.out();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The till's scale: the Checkout02 on the stand-in's port, with a display and 50 ms of settling time. */
    private TavoloActivity counterWithScale(String kgOnThePan) throws Exception {
        scale = StandIn.start("devices/WaageScale.java", StandIn.freePort(), kgOnThePan);
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_punti_cassa SET codici_bilancia = 2,"
                + " ip_bilancia = '127.0.0.1', porta_bilancia = ?, display_bilancia = 1, waiting_time_bilancia = 50", new Object[]{scale.port});
        MobiPOSApplication.resetPc(Till.context());
        return Till.open(TavoloActivity.class);
    }

    @Test
    public void weighedProductComesFromTheScaleIntoTheRow() throws Exception {
        TavoloActivity counter = counterWithScale("1.235");
        Prodotto mele = DBHandler.getInstance(Till.context()).getProductById(MELE, counter.getListino());
        new BilanciaDirettaCheckout02WaageWorker(counter, mele).execute();
        Till.await(() -> !counter.getRows().isEmpty(), "no row from the scale");
        counter.reloadRows(); // the row as the counter saved it
        RigaVenditaAbstract row = counter.getRows().get(0);
        assertEquals("MELE", row.getDescrizioneProdotto());
        assertEquals(1.235, row.getQty(), 0.0005);
        assertEquals(3.09, row.getTotale(), 0.001);
        String received = scale.out();
        assertTrue(received, received.contains("weight taken"));
        assertTrue(received, received.contains("display: MELE  1.235 kg x 2.50 = 3.09"));
    }

    @Test
    public void weighingDialogTakesTheWeightFromTheScale() throws Exception {
        TavoloActivity counter = counterWithScale("1.235");
        DBHandler dbHandler = DBHandler.getInstance(Till.context());
        ProductPesoImportDialog dialog = new ProductPesoImportDialog(counter, Till.cassiere(), dbHandler.getProductById(MELE, counter.getListino()),
                MobiPOSApplication.getPc(counter), dbHandler.getPriceDetails(counter.getListino(), MELE), null, null);
        dialog.show();
        dialog.findViewById(R.id.bilancia).performClick();
        Till.await(() -> received().contains("display: MELE  1.235 kg x 2.50 = 3.09"), "no weighing at the scale");
        Till.await(() -> ((TextView) dialog.findViewById(R.id.txtDigit)).getText().toString().equals("1.235"), "no weight in the dialog");
        dialog.findViewById(R.id.pesoSeleziona).performClick();
        assertEquals(1.235, dialog.getQtyTot(), 0.0005);
        assertEquals(3.09, dialog.getPrezzoTot(), 0.001);
    }

    /**
     * A sale paid at the counter with the digital receipt's email given in the payments dialog: printed by the Axon
     * (a G100, which keeps digital receipts), its PDF downloaded and mailed through the shop's SMTP account to a mail
     * server run here.
     */
    @Test
    public void digitalReceiptIsMailedAfterThePrint() throws Exception {
        try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            StringBuilder mail = new StringBuilder();
            Thread server = new Thread(() -> receiveMail(smtp, mail));
            server.start();
            Till.context().getSharedPreferences(MailerController.PREFS, Context.MODE_PRIVATE).edit().putString("from", "cassa@bartest.it")
                    .putString("username", "cassa").putString("password", "segreta").putString("smtpServer", "127.0.0.1")
                    .putInt("smtpPort", smtp.getLocalPort()).commit();
            printer = StandIn.start("devices/AxonPrinter.java", 9101, "--g100");
            DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_punti_cassa SET id_modello_ecr = 13,"
                    + " ip_address = '127.0.0.1', visualizza_tasto_subtotale = 1");
            MobiPOSApplication.resetPc(Till.context());
            TavoloActivity counter = Till.open(TavoloActivity.class);
            View barcode = counter.findViewById(R.id.barcodeListener);
            for (char c : (Till.BARCODE_ACQUA + "\n").toCharArray())
                barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0')));
            counter.findViewById(R.id.subtotal).performClick();
            PaymentsDialog payments = Till.await(() -> (PaymentsDialog) counter.getSupportFragmentManager().findFragmentByTag(PaymentsDialog.TAG), "no payments dialog");
            Till.settle();
            View window = payments.getDialog().getWindow().getDecorView();
            Till.find(window, v -> v instanceof PayFunctionButton && ((PayFunctionButton) v).getFunctionPayment() == PayFunctionButton.FunctionPayment.SCDIGITALE).performClick();
            Dialog email = Till.dialogWith(R.id.btConfermaEdit);
            ((EditText) Till.find(email.getWindow().getDecorView(), v -> v instanceof EditText)).setText("cliente@example.com");
            email.findViewById(R.id.btConfermaEdit).performClick();
            Till.find(window, v -> v instanceof PaymentButton && v.getId() == PaymentButton.ID_CONTANTI).performClick();

            Till.await(() -> !server.isAlive(), "no mail");
            String received = mail.toString();
            String auth = received.replaceAll("(?s).*AUTH PLAIN (\\S+).*", "$1");
            assertTrue(received, new String(Base64.getDecoder().decode(auth)).endsWith("\0cassa\0segreta"));
            assertTrue(received, received.contains("MAIL FROM:<cassa@bartest.it>\nRCPT TO:<cliente@example.com>"));
            assertTrue(received, received.contains("Content-Type: application/pdf"));
            assertTrue(received, received.contains(Base64.getEncoder().encodeToString("%PDF-1".getBytes())));
        }
    }

    /** A mail server: one session (with its AUTH PLAIN), whose commands and message are kept in mail. */
    private static void receiveMail(ServerSocket smtp, StringBuilder mail) {
        try (Socket s = smtp.accept()) {
            s.setSoTimeout(20000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.ISO_8859_1);
            out.write("220 localhost\r\n");
            out.flush();
            boolean data = false;
            for (String line; (line = in.readLine()) != null; ) {
                synchronized (mail) {
                    mail.append(line).append('\n');
                }
                String reply = null;
                if (data) {
                    if (line.equals(".")) {
                        data = false;
                        reply = "250 OK";
                    }
                } else if (line.startsWith("EHLO"))
                    reply = "250-localhost\r\n250 AUTH PLAIN";
                else if (line.startsWith("AUTH"))
                    reply = "235 OK";
                else if (line.startsWith("DATA")) {
                    data = true;
                    reply = "354 go on";
                } else if (line.startsWith("QUIT")) {
                    out.write("221 bye\r\n");
                    out.flush();
                    return;
                } else
                    reply = "250 OK";
                if (reply != null) {
                    out.write(reply + "\r\n");
                    out.flush();
                }
            }
        } catch (IOException e) {
            synchronized (mail) {
                mail.append(e);
            }
        }
    }

    @Test
    public void tareLockFollowsTheCounterKey() throws Exception {
        TavoloActivity counter = counterWithScale("0.150");
        Button tara = Till.view(counter, R.id.btnTara, Button.class), blocca = Till.view(counter, R.id.btnBloccaTara, Button.class);
        tara.performClick();
        Till.await(() -> received().contains("TARE 0.150 kg") && tara.getText().toString().matches(".*0[.,]150 kg"), "tare not set");
        blocca.performClick();
        Till.await(() -> received().contains("TARE 0.150 kg locked"), "tare not locked");
        Till.settle();
        assertEquals(counter.getString(R.string.bil03), blocca.getText().toString());
        blocca.performClick();
        Till.await(() -> received().contains("TARE 0.150 kg unlocked"), "tare not unlocked");
        Till.settle();
        assertEquals(counter.getString(R.string.bil02), blocca.getText().toString());
    }

    /**
     * A locked tare kept from the last session, sent again when the counter opens to a scale that does not answer: the
     * error is shown and the counter keeps no tare the scale has not taken.
     */
    @Test
    public void lockedTareTheScaleDoesNotTakeIsNotKept() throws Exception {
        MobiposController.SaveTaraObj(Till.context(), new TaraObj(0.150, true));
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_punti_cassa SET codici_bilancia = 2,"
                + " ip_bilancia = '127.0.0.1', porta_bilancia = ?", new Object[]{StandIn.freePort()});
        MobiPOSApplication.resetPc(Till.context());
        TavoloActivity counter = Till.open(TavoloActivity.class);
        Dialog error = Till.dialogWith(R.id.textDialog);
        assertEquals(counter.getString(R.string.waage4), ((TextView) error.findViewById(R.id.textDialog)).getText().toString());
        assertEquals(counter.getString(R.string.bil02), Till.view(counter, R.id.btnBloccaTara, Button.class).getText().toString());
        assertEquals(0.0, counter.getTaraByTaraObj(), 0);
    }
}
