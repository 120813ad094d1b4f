package it.brasabex.mobipos.printers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.activities.AxonConfigurationActivity;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.activities.TavoloActivity;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;
import it.brasabex.mobipos.gui.axon.AxonIntestazioneLayout;
import it.brasabex.mobipos.printers.axon.AxonMicrelecProtocol;
import it.brasabex.mobipos.printers.epson.EpsonFP81IIPrinter;
import it.brasabex.mobipos.printers.rch.RCHPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The cash register functions of the counter's menu (nav_func_cassa, CashRegisterFunctionsOp) on the till's fiscal
 * printer, each printer's stand-in receiving what they print: the RCH closures, drawer and cancel, the Epson journal;
 * and the Axon programming screen (axon_configurazione, AxonConfigurationActivity) writing and reading the header.
 */
@RunWith(RobolectricTestRunner.class)
public class ClosuresTest {

    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        Till.reset();
        clear(RCHPrinter.class, "RchPrinterInstance");
        clear(EpsonFP81IIPrinter.class, "instance");
        AxonMicrelecProtocol.destroyIstance();
        Till.activate();
        // an operator who closes without counting the cash first
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL(
                "UPDATE tb_cassieri SET flag_distinta_cassa_cf = 0, flag_distinta_cassa_cnf = 0 WHERE _id = ?", new Object[]{Till.CASSIERE});
    }

    @After
    public void tearDown() throws Exception {
        if (standIn != null)
            standIn.stop();
    }

    @Test
    public void rchClosuresDrawerAndCancelReachThePrinter() throws Exception {
        standIn = StandIn.start("devices/RchPrinter.java", StandIn.freePort());
        Dialog functions = cashRegisterFunctions(14, "127.0.0.1:" + standIn.port);

        functions.findViewById(R.id.btnChiusuraNonFiscale).performClick();
        assertEquals(standIn.console(), Till.context().getString(R.string.operationSuccess), message());
        assertTrue(standIn.out(), standIn.out().contains("== DAILY REPORT (X): closure N. 1, 0 documents =="));

        functions.findViewById(R.id.btnChiusuraFiscale).performClick();
        click(Till.dialogWith(R.id.textMessage), Till.context().getString(R.string.yes));
        assertEquals(standIn.console(), Till.context().getString(R.string.operationSuccess), message());
        assertTrue(standIn.out(), standIn.out().contains("== DAILY CLOSURE (Z) N. 1, 0 documents =="));

        functions.findViewById(R.id.btnApriCassetto).performClick();
        assertEquals(standIn.console(), Till.context().getString(R.string.operationSuccess), message());
        assertTrue(standIn.out(), standIn.out().contains("drawer opened"));

        functions.findViewById(R.id.reg_annulla_op).performClick();
        assertEquals(standIn.console(), Till.context().getString(R.string.operationSuccess), message());
        assertTrue(standIn.out(), standIn.out().contains("== DOCUMENT VOIDED =="));
    }

    @Test
    public void epsonJournalListsTheDaysClosure() throws Exception {
        standIn = StandIn.start("devices/EpsonPrinter.java", StandIn.freePort());
        Dialog functions = cashRegisterFunctions(12, "127.0.0.1:" + standIn.port);
        functions.findViewById(R.id.btnChiusuraFiscale).performClick();
        click(Till.dialogWith(R.id.textMessage), Till.context().getString(R.string.yes));
        assertEquals(standIn.console(), Till.context().getString(R.string.operationSuccess), message());

        functions.findViewById(R.id.btnGDFE).performClick();
        Till.dialogWith(R.id.btnStampaGDFE).findViewById(R.id.btnStampaGDFE).performClick();
        click(Till.dialogWith(R.id.textMessage), Till.context().getString(R.string.yes));

        assertEquals(standIn.console(), Till.context().getString(R.string.printComplet), message());
        String today = LocalDate.now().toString();
        assertTrue(standIn.out(), standIn.out().contains("== JOURNAL " + today + " - " + today + " ==\n  " + today
                + " DAILY CLOSURE (Z) N. 1, 0 receipts\n== END OF JOURNAL: 1 entries =="));
    }

    @Test
    public void axonProgrammingScreenWritesAndReadsTheHeader() throws Exception {
        standIn = StandIn.start("devices/AxonPrinter.java", 9101, "--g100");
        configureEcr(13, "127.0.0.1");
        TavoloActivity banco = Till.open(TavoloActivity.class);
        menu(banco, R.id.axon_configurazione);
        Dialog password = Till.dialogWith(R.id.btConfermaEdit);
        ((EditText) find(password.getWindow().getDecorView(), EditText.class::isInstance).get(0)).setText(MobiposController.getCodiceSegreto());
        password.findViewById(R.id.btConfermaEdit).performClick();
        Intent next = Till.await(() -> Shadows.shadowOf(banco).getNextStartedActivity(), "the programming screen does not open");
        assertEquals(AxonConfigurationActivity.class.getName(), next.getComponent().getClassName());
        AxonConfigurationActivity screen = Till.open(next);
        List<View> rows = headerRows(screen, "");

        EditText row1 = (EditText) find(rows.get(0), EditText.class::isInstance).get(0);
        row1.setText("BAR TEST");
        screen.findViewById(R.id.btInvia).performClick();
        assertEquals(standIn.console(), Till.context().getString(R.string.updateRowSuccess), message());

        headerRows(screen, "BAR TEST");
        assertTrue(standIn.out(), standIn.out().contains("header row 1: BAR TEST"));
    }

    /** The nine rows of the header, once the screen shows them read from the printer with this first row. */
    private static List<View> headerRows(Activity screen, String first) {
        return Till.await(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(R.id.textDialog) != null)
                throw new AssertionError(((TextView) d.findViewById(R.id.textDialog)).getText());
            List<View> rows = find(screen.getWindow().getDecorView(), AxonIntestazioneLayout.class::isInstance);
            return rows.size() == 9 && ((EditText) find(rows.get(0), EditText.class::isInstance).get(0)).getText().toString().equals(first) ? rows : null;
        }, "the header is not read");
    }

    // --- the screens

    /** The till's fiscal printer (model, address) and the cash register functions opened from the counter's menu. */
    private Dialog cashRegisterFunctions(int modelloEcr, String ip) {
        configureEcr(modelloEcr, ip);
        TavoloActivity banco = Till.open(TavoloActivity.class);
        menu(banco, R.id.nav_func_cassa);
        return Till.dialogWith(R.id.btnChiusuraFiscale);
    }

    private static void configureEcr(int modelloEcr, String ip) {
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL(
                "UPDATE tb_punti_cassa SET id_modello_ecr = ?, ip_address = ? WHERE _id = ?", new Object[]{modelloEcr, ip, Till.PC});
        MobiPOSApplication.resetPc(Till.context());
    }

    /** The entry of the side menu, as the operator picks it. */
    private static void menu(Activity activity, int item) {
        NavigationView nav = Till.view(activity, R.id.nav_view, NavigationView.class);
        assertTrue(nav.getMenu().findItem(item).isVisible());
        nav.getMenu().performIdentifierAction(item, 0);
        Till.settle();
    }

    /** The text of the message the app shows next, once it shows; its OK button is pressed. */
    private static String message() {
        Dialog d = Till.dialogWith(R.id.textDialog);
        String text = ((TextView) d.findViewById(R.id.textDialog)).getText().toString();
        d.findViewById(R.id.btnDialog).performClick();
        Till.settle();
        return text;
    }

    private static void click(Dialog dialog, String text) {
        List<View> found = find(dialog.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
        Till.settle();
    }

    private static List<View> find(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (match.test(root))
            found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(find(((ViewGroup) root).getChildAt(i), match));
        return found;
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
