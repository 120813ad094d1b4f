/*
 * Drives an Axon/Micrelec printer through one protocol object to print coupons, invoices,
 * pre-bills, reports, card slips, drawer counts and queue numbers, and to read or write printer
 * configuration and run X or Z closures. The protocol object is chosen once, at construction, from
 * the ModelPrinter flags. A typical print method calls instanceAxon to init and connect, then
 * checkPrinterStatus and startQueuing, then a run of printNonFiscal* and writeCommand calls ending
 * with "m/", then stopQueing and getStatusQueing, and disconnects in finally. Results come back as
 * reply packets: status 0 on success, a protocol exception's own packet, or a new negative status
 * such as -55003. Helpers such as stampaIntestazione, stampaFilialeTermCassiere and
 * stampaAsportoTavolo only add lines, so they rely on the caller's open connection and batch, and
 * the static intestazioneFiscal list caches the printer's own header across all instances.
 */
package it.brasabex.mobipos.printers.axon;

import android.content.Context;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.library.printerlibrary.axon.InfoDeviceAxon;
import it.brasabex.mobipos.controllers.CouponsController;
import it.brasabex.mobipos.evalue.AxonOpType;
import it.brasabex.mobipos.interfaces.IAsyncLoading;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.axon.AxonIntestazione;
import it.brasabex.mobipos.models.coupons.CouponRegolaGenerazione;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.model.ModelloBasePrinter;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.customer.RiferimentoAmministrativo;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;
import it.brasabex.mobipos.models.gestmag.doc.ProdottoDoc;
import java.util.Locale;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.ItemInvoicePrintable;
import it.brasabex.mobipos.models.ResocontoIva;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Precision;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONArray;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentItem;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentStructure;
import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import java.math.BigDecimal;
import it.brasabex.mobipos.controllers.EliminaCodeController;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.tavoli.Asporto;
import java.util.stream.Collectors;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.ItemResocontoUm;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.filters.FilterAsporto;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiScarto;
import it.brasabex.mobipos.models.gestmag.scarto.HeaderScarto;
import it.brasabex.mobipos.models.gestmag.scarto.ScartoRow;
import it.brasabex.mobipos.evalue.CardOperazioneType;
import it.brasabex.mobipos.models.ItemMonitorFiscale;
import it.brasabex.mobipos.models.cards.payment.GiftCard;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.epayment.ChiusuraPOSResult;
import it.brasabex.mobipos.models.estore.OrdineValoreNutrizionale;
import it.brasabex.mobipos.models.gestmag.magazzino.HeaderMovMag;
import it.brasabex.mobipos.models.gestmag.magazzino.MovMagProdotto;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.models.ChiusuraFiscaleCloud;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import java.util.GregorianCalendar;
import java.util.List;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.models.vendite.VenbanPayment;
import it.brasabex.mobipos.models.FilterRapportoFinanziario;
import it.brasabex.mobipos.models.ItemCompleteRapportoFinanziario;
import it.brasabex.mobipos.models.ItemListExpadable;
import it.brasabex.mobipos.models.MovimentiCassa;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoGrouped;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFAliquoteIva;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFCategorie;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFFormePagamento;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFProdotti;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaCameriere;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaCassiere;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaExtra;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaMance;
import java.util.Set;
import it.brasabex.library.network.Implement.IDownloadProgress;
import it.brasabex.mobipos.gui.distinta.TagliView;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.users.OperatoreAbstract;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONObject;

/**
 * Classe per la stampa tramite scheda Axon Micrelec
 * This class prints documents on an Axon/Micrelec fiscal printer through IAxonMicrelecProtocol.
 * Invoices are printed as non-fiscal text, not as fiscal receipts.
 * Printer driven through the Axon protocol.
 * <p>Print jobs use the protocol's queued mode: commands sent between
 * {@code startQueuing()} and {@code stopQueing()} are collected and the
 * queue status is read with {@code getStatusQueing()}.</p>
 * Prints queue tickets ("elimina code") on an SF20 through the Axon Micrelec protocol, always as
 * non-fiscal lines inside one queued batch.
 * Printer driver for the Axon/Micrelec SF20: it builds every receipt as a queued sequence of
 * non-fiscal lines sent through the shared protocol instance.
 */
public class SF20Printer extends AbstractPrinter {
    /** Instance of the low-level Axon protocol wrapper (type {@code IAxonMicrelecProtocol}). */
    private final IAxonMicrelecProtocol instance;

    /**
     * Header lines read back from the printer, held in a static field so every SF20Printer shares
     * one copy. printFiscalIntestazione reloads the list whenever it is null or empty.
     * writeConfiguration with INTESTAZIONE sets it to null, so the next print rereads the header
     * that was just written.
     */
    private static ArrayList<AxonIntestazione> intestazioneFiscal;

    /**
     * Prepares the shared protocol object for this model before a job. The service and serial
     * variants receive the context and modelPrinter.maxSize(), and the serial one also gets
     * haveAccodamento(). Both are connected here, and a connect failure is only logged. Any other
     * instance is cast to AxonMicrelecProtocol and initialised with the IP from modelPrinter, and
     * no connect call is made in that branch. Most public methods call this first and pair it with
     * disconnect in a finally block.
     */
    public void instanceAxon() {
        if (instance instanceof AxonMicrelecServiceProtocol) {
            ((AxonMicrelecServiceProtocol) instance).init(mContext, modelPrinter.maxSize());
            try {
                instance.connect();
            } catch (Exception e) {
                MainLogger.getInstance(mContext).writeLog("SERVICE AXON | " + e.getMessage());
                DebugLogger.getInstance().writeException(e);
            }
        } else if (instance instanceof AxonMicrelecSerialProtocol) {
            ((AxonMicrelecSerialProtocol) instance).init(mContext, modelPrinter.haveAccodamento(), modelPrinter.maxSize());
            try {
                instance.connect();
            } catch (Exception e) {
                MainLogger.getInstance(mContext).writeLog("USB SERIAL AXON | " + e.getMessage());
                DebugLogger.getInstance().writeException(e);
            }
        } else {
            ((AxonMicrelecProtocol) instance).init(modelPrinter.getIp(), modelPrinter.haveAccodamento(), false, mContext,modelPrinter.maxSize());
        }
    }

    /**
     * Picks the protocol object from the model flags, tested in order: isDcrFiscale takes the
     * serial variant before isServiceAxon is looked at, and a model with neither flag gets the
     * network AxonMicrelecProtocol. Each value comes from that class's static getInstance().
     */
    private static IAxonMicrelecProtocol getInstanceByModel(ModelPrinter modelPrinter) {
        if (modelPrinter.isDcrFiscale()) {
            return AxonMicrelecSerialProtocol.getInstance();
        } else if (modelPrinter.isServiceAxon()) {
            return AxonMicrelecServiceProtocol.getInstance();
        } else {
            return AxonMicrelecProtocol.getInstance();
        }
    }

    /**
     * Stores the protocol object chosen by getInstanceByModel. No connection is opened here; that
     * is done by instanceAxon at the start of each job.
     */
    public SF20Printer(Context context, ModelPrinter modelPrinter) {
        super(context, modelPrinter);
        this.instance = getInstanceByModel(modelPrinter);
    }

    /**
     * Wraps the base model and the port in a ModelPrinter and delegates, so the protocol is chosen
     * by the same rules as in the main constructor.
     */
    public SF20Printer(Context context, ModelloBasePrinter printerModel, String portPrinter) {
        this(context, new ModelPrinter(printerModel, portPrinter));
    }

    /**
     * Returns the protocol object chosen at construction, the same object that every method of
     * this class writes to.
     */
    public IAxonMicrelecProtocol getInstance() {
        return instance;
    }

    /**
     * Prints a coupon as one queued batch: a title, the configured header rows, the discount and
     * its conditions, the validity dates, a barcode of the coupon code and the closing sequence,
     * then disconnects. It calls neither instanceAxon nor checkPrinterStatus, so the caller must
     * have the connection ready. Exceptions raised after the header block pass to the caller
     * before disconnect is reached.
     */
    public void stampaCoupon(CouponRegolaGenerazione couponGenerato) throws AxonMicrelecProtocolException, IOException, InterruptedException, ParseException {
        instance.startQueuing();

        instance.printNonFiscalBreakLine();
        instance.printNonFiscalLine("Coupon",
                new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
        instance.printNonFiscalBreakLine();
        instance.printNonFiscalEmptyLine();

        // The five configurable header rows print only when their text is non-empty, each with the
        // alignment that CouponsController maps from the row's align value. The surrounding try
        // means any exception while reading these rows is logged and the coupon body still prints.
        try {
            boolean printed = false;
            if (!StringUtils.isEmpty(couponGenerato.getIntestazioneConfigurazione().getRow1().getText())) {
                instance.printNonFiscalLine(couponGenerato.getIntestazioneConfigurazione().getRow1().getText(), new WritePrinterParams(CouponsController.getAlignementCouponWritePrinterParams(couponGenerato.getIntestazioneConfigurazione().getRow1().getAlign())));
                printed = true;
            }
            if (!StringUtils.isEmpty(couponGenerato.getIntestazioneConfigurazione().getRow2().getText())) {
                instance.printNonFiscalLine(couponGenerato.getIntestazioneConfigurazione().getRow2().getText(), new WritePrinterParams(CouponsController.getAlignementCouponWritePrinterParams(couponGenerato.getIntestazioneConfigurazione().getRow2().getAlign())));
                printed = true;
            }
            if (!StringUtils.isEmpty(couponGenerato.getIntestazioneConfigurazione().getRow3().getText())) {
                instance.printNonFiscalLine(couponGenerato.getIntestazioneConfigurazione().getRow3().getText(), new WritePrinterParams(CouponsController.getAlignementCouponWritePrinterParams(couponGenerato.getIntestazioneConfigurazione().getRow3().getAlign())));
                printed = true;
            }
            if (!StringUtils.isEmpty(couponGenerato.getIntestazioneConfigurazione().getRow4().getText())) {
                instance.printNonFiscalLine(couponGenerato.getIntestazioneConfigurazione().getRow4().getText(), new WritePrinterParams(CouponsController.getAlignementCouponWritePrinterParams(couponGenerato.getIntestazioneConfigurazione().getRow4().getAlign())));
                printed = true;
            }
            if (!StringUtils.isEmpty(couponGenerato.getIntestazioneConfigurazione().getRow5().getText())) {
                instance.printNonFiscalLine(couponGenerato.getIntestazioneConfigurazione().getRow5().getText(), new WritePrinterParams(CouponsController.getAlignementCouponWritePrinterParams(couponGenerato.getIntestazioneConfigurazione().getRow5().getAlign())));
                printed = true;
            }

            // A blank line follows the header only when at least one row was printed, so a coupon
            // with no header text does not start with an extra gap.
            if (printed) {
                instance.printNonFiscalEmptyLine();
            }


        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        // Tipo 2 shows the value as an amount followed by " euro". Any other tipo shows a
        // percentage, and the int cast truncates it, so a valore of 15.7 prints "15 %".
        String value = couponGenerato.getTipo() == 2 ? Utils.decimalFormat(couponGenerato.getValore()) + " euro" : ((int) couponGenerato.getValore()) + " %";

        instance.printNonFiscalLine("Sconto " + value, NO_PARAMS_CENTER);

        // The minimum-spend line is skipped only when getSpesaMinimaCoupon() is exactly 0.
        if (couponGenerato.getSpesaMinimaCoupon() != 0) {
            instance.printNonFiscalLine("Utilizzabile su spesa minima " + Utils.decimalFormat(couponGenerato.getSpesaMinimaCoupon()) + " euro", new WritePrinterParams(WritePrinterParams.Alignment.CENTER));
        }

        if (couponGenerato.isUsaSoloFidelizzati()) {
            instance.printNonFiscalLine("Utilizzabile solo con Carta Fedelta", new WritePrinterParams(WritePrinterParams.Alignment.CENTER));
        }
        // Both dates are parsed with parseFormat and reprinted with format. A string that
        // parseFormat cannot read throws ParseException, which this method declares and passes to
        // its caller.
        instance.printNonFiscalLine("Valido dal " + format.format(parseFormat.parse(couponGenerato.getFrom())) + " al " + format.format(parseFormat.parse(couponGenerato.getTo())), new WritePrinterParams(WritePrinterParams.Alignment.CENTER));
        instance.printNonFiscalLine("nei punti vendita aderenti.", new WritePrinterParams(WritePrinterParams.Alignment.CENTER));


        instance.printNonFiscalEmptyLine(2); //riga vuota

        // comando barcode del codice coupon
        StringBuilder line = new StringBuilder();
        // G100 printers get the "[/40/0/0/99/" form and other printers get "[/60/2/2/73/". In both
        // forms the code length comes before the code, so the code "AB12" on a non-G100 printer
        // gives "[/60/2/2/73/4/AB12/".
        if (instance.getIsG100()) {
            line.append("[/40/0/0/99/").append(couponGenerato.getCodice().length()).append("/").append(couponGenerato.getCodice()).append("/");
        } else {
            line.append("[/60/2/2/73/").append(couponGenerato.getCodice().length()).append("/").append(couponGenerato.getCodice()).append("/");
        }
        instance.writeCommand(line.toString());

        // Only G100 printers also get the code as a centred text line under the barcode.
        instance.printNonFiscalEmptyLine(2); //riga vuota
        if (instance.getIsG100()) {
            instance.printNonFiscalLine(couponGenerato.getCodice(), NO_PARAMS_CENTER);
        }

        instance.printNonFiscalEmptyLine();

        // "m/" is written before stopQueing, the same closing order the other print methods use.
        instance.writeCommand("m/");

        instance.stopQueing();

        // getStatusQueing reads the outcome of the queued batch, and its return value is not kept
        // here. disconnect then releases the connection.
        instance.getStatusQueing();
        instance.disconnect();
    }

    /**
     * Voids a fiscal document with a single "+/1/..." command built from the sale's date in
     * DateController.SF20Date form, its z closure and its number; for getzClosure() 12 and
     * getNumero() 45 the command ends in "/12/45/". It returns status 0 once writeCommand returns,
     * the printer's packet on a protocol exception, and -55003 after logging any other exception.
     * The connection is closed in finally.
     */
    @Override
    public AxonMicrelecReplyPacketData voidFiscalDocument(Venban venban) {
        AxonMicrelecReplyPacketData reply;
        try {
            instanceAxon();

            // A failing status check throws before the void command is sent, and its packet
            // becomes the result.
            instance.checkPrinterStatus();

            StringBuilder line = new StringBuilder();
            line.append("+/");//annullo
            line.append("1/");
            line.append(DateController.SF20Date(venban.getData()));
            line.append("/").append(venban.getzClosure());
            line.append("/").append(venban.getNumero());
            line.append("/");

            instance.writeCommand(line.toString());

            // Success is reported with a new packet; the reply from writeCommand is not returned.
            reply = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            reply = e.getReplyPacketData();
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("ERROR - ANNULLO DOCUMENTO COMMERCIALE DI VENDITA AXON HYDRA - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            // Other exceptions are logged with their stack trace and mapped to -55003 with a null
            // string.
            reply = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }

        return reply;
    }

    /**
     * Connects, checks status and returns the device information reported by the protocol. Any
     * exception after the recovery step is logged and null is returned.
     */
    public InfoDeviceAxon getInfoPrinter() {
        instanceAxon();

        try {
            try {
                instance.checkPrinterStatus();
            } catch (AxonMicrelecProtocolException e) {
                // Only status 20, 21 or 94 leads to the "+/" command and a second check. A
                // protocol exception with any other status is swallowed here and the info is still
                // requested. If the second check throws, the outer catch returns null.
                if (e.getReplyPacketData().getStatus() == 20 ||
                        e.getReplyPacketData().getStatus() == 21 ||
                        e.getReplyPacketData().getStatus() == 94) {
                    instance.writeCommand("+/");
                    instance.checkPrinterStatus();
                }
            }
            // Reached after a passing check, after a passing second check, or after a failed check
            // whose status was not one of the three.
            return instance.getInfoDeviceAxon();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    /**
     * Runs the same 20/21/94 recovery as getInfoPrinter and then returns instance.canDoDigital().
     * Any exception after the recovery step is logged and false is returned.
     */
    public boolean candDoScontrinoDigitale() {
        instanceAxon();

        try {
            try {
                instance.checkPrinterStatus();
            } catch (AxonMicrelecProtocolException e) {
                if (e.getReplyPacketData().getStatus() == 20 ||
                        e.getReplyPacketData().getStatus() == 21 ||
                        e.getReplyPacketData().getStatus() == 94) {
                    instance.writeCommand("+/");
                    instance.checkPrinterStatus();
                }
            }
            return instance.canDoDigital();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return false;
    }

    /**
     * Writes one block of printer configuration chosen by opType, each entry sent as its own
     * command with a prefix for that type. PAGAMENTI and REPARATI send exactly 20 commands from
     * data[0] to data[19], so data must hold at least 20 strings. IVA, INTESTAZIONE, PIE and
     * PARAMETRIS send only data[0], and LOGO sends every entry unchanged. INTESTAZIONE, PIE and
     * PARAMETRIS return the printer's reply; the other types return status 0. IO and interrupt
     * errors give -55003 with the message, and protocol errors return their own packet.
     */
    public AxonMicrelecReplyPacketData writeConfiguration(AxonOpType opType, IAsyncLoading<Integer> iAsyncLoading, ArrayList<String> data) {
        instanceAxon();

        try {
            // The status check runs before any write, so a protocol error there returns its packet
            // without any configuration being sent.
            instance.checkPrinterStatus();

            switch (opType) {
                case PAGAMENTI:
                    for (int i = 0; i < 20; i++) {
                        // Progress is reported as 1 to 20, one ahead of the zero-based index; a
                        // null callback is allowed.
                        if (iAsyncLoading != null) {
                            iAsyncLoading.update(i + 1);
                        }
                        // A 100 ms pause comes before each of the 20 writes, so a full PAGAMENTI
                        // or REPARATI write takes at least two seconds.
                        Thread.sleep(100);
                        StringBuilder row = new StringBuilder();
                        // The caller's text is appended after "E/" as it is, so the caller
                        // supplies the rest of each command.
                        row.append("E/").append(data.get(i));
                        instance.writeCommand(row.toString());
                    }
                    break;
                case REPARATI:
                    for (int i = 0; i < 20; i++) {
                        if (iAsyncLoading != null) {
                            iAsyncLoading.update(i + 1);
                        }
                        Thread.sleep(100);
                        StringBuilder row = new StringBuilder();
                        // Same as PAGAMENTI but with the "N/" prefix.
                        row.append("N/").append(data.get(i));
                        instance.writeCommand(row.toString());
                    }
                    break;
                case IVA:
                    StringBuilder row = new StringBuilder();
                    // IVA sends data[0] after "b/" and then falls through to the status 0 result.
                    row.append("b/").append(data.get(0));
                    instance.writeCommand(row.toString());
                    break;
                case INTESTAZIONE:
                    StringBuilder row_i = new StringBuilder();
                    row_i.append("L/").append(data.get(0));
                    // The cache is cleared before the command is sent, so even a failed header
                    // write makes printFiscalIntestazione read the header from the printer again.
                    intestazioneFiscal = null;
                    return instance.writeCommand(row_i.toString());
                case PIE:
                    StringBuilder row_p = new StringBuilder();
                    row_p.append("#/").append(data.get(0));
                    return instance.writeCommand(row_p.toString());
                case PARAMETRIS:
                    StringBuilder row_pf = new StringBuilder();
                    row_pf.append("&/").append(data.get(0));
                    return instance.writeCommand(row_pf.toString());
                // LOGO entries are sent as complete commands with no prefix, 100 ms apart. An
                // empty data list sends nothing and still returns status 0.
                case LOGO:
                    //Disegno la lista linea singola e la mando in stampante
                    for (int i = 0; i < data.size(); i++) {
                        Thread.sleep(100);
                        instance.writeCommand(data.get(i));
                    }
                    break;
            }
            // Reached by PAGAMENTI, REPARATI, IVA and LOGO; the replies to their individual writes
            // are not returned.
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (IOException | InterruptedException e) {
            return new AxonMicrelecReplyPacketData(-55003, e.getMessage());
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } finally {
            // The finally block disconnects on the early returns from the switch as well.
            instance.disconnect();
        }
    }

    /**
     * Reads configuration on a connection of its own by delegating with haveToDisconnect true.
     */
    public ArrayList<AxonMicrelecReplyPacketData> readConfiguration(AxonOpType opType, IAsyncLoading<Integer> iAsyncLoading) throws AxonMicrelecProtocolException {
        return readConfiguration(true, opType, iAsyncLoading);
    }

    /**
     * Reads one configuration block and returns one reply packet per query sent. With
     * haveToDisconnect false it neither initialises nor closes the connection, so it can run
     * inside a job that already holds one, as printFiscalIntestazione does. PAGAMENTI and REPARATI
     * query slots 1 to 20 (slot 3 sends "{/3/" or ":/3/"), and the other types send a single
     * query. LOGO has no case, so it returns an empty list.
     */
    public ArrayList<AxonMicrelecReplyPacketData> readConfiguration(boolean haveToDisconnect, AxonOpType opType, IAsyncLoading<Integer> iAsyncLoading) throws AxonMicrelecProtocolException {
        ArrayList<AxonMicrelecReplyPacketData> data = new ArrayList<>();

        if (haveToDisconnect) {
            instanceAxon();
        }

        try {
            // The status check runs in both modes, including when the caller keeps its own
            // connection.
            instance.checkPrinterStatus();
            switch (opType) {
                case PAGAMENTI:
                    for (int i = 1; i <= 20; i++) {
                        if (iAsyncLoading != null) {
                            // Progress here reports the one-based slot number directly.
                            iAsyncLoading.update(i);
                        }
                        Thread.sleep(100);
                        // Replies are appended in slot order, so index 0 holds slot 1.
                        data.add(instance.writeCommand("{/" + i + "/"));
                    }
                    break;
                case REPARATI:
                    for (int i = 1; i <= 20; i++) {
                        if (iAsyncLoading != null) {
                            iAsyncLoading.update(i);
                        }
                        Thread.sleep(100);
                        data.add(instance.writeCommand(":/" + i + "/"));
                    }
                    break;
                case IVA:
                    // The single-query types each add exactly one packet.
                    data.add(instance.writeCommand("f/"));
                    break;
                case INTESTAZIONE:
                    data.add(instance.writeCommand("O/"));
                    break;
                case PIE:
                    data.add(instance.writeCommand("e/"));
                    break;
                case PARAMETRIS:
                    data.add(instance.writeCommand("|/"));
                    break;
            }
        } catch (IOException | InterruptedException e) {
            // IO and interrupt errors are rethrown as a protocol exception carrying -55003 and the
            // message, so callers handle a single exception type.
            throw new AxonMicrelecProtocolException(new AxonMicrelecReplyPacketData(-55003, e.getMessage()));
        } finally {
            // The connection is closed only when this call opened it.
            if (haveToDisconnect) {
                instance.disconnect();
            }
        }
        return data;
    }

    /**
     * Sends data, unchanged and without escaping, inside a "7/0/4/<data>/" command. No status
     * check comes first. Any failure is only logged, and the connection is closed afterwards.
     */
    public void showImageOnDisplay(String data) {
        instanceAxon();

        try {
            StringBuilder line = new StringBuilder();
            line.append("7/0/4/");
            line.append(data);
            line.append("/");
            instance.writeCommand(line.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        } finally {
            instance.disconnect();
        }
    }


    /**
     * Prints a stock document numCopie times: header, customer, causale with date, the rows,
     * transport data, two signature areas and notes. Each copy is closed with "m/", stopQueing and
     * getStatusQueing. Zero copies prints nothing and still reports status 0. The outer catch of
     * Throwable passes anything the inner handlers let through, such as an Error, to rethrow$
     * unchanged.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaDocumento(HeaderDocumento documento, int numCopie) {
        try {
            try {
                instanceAxon();
                // The connection and status check are done once for all copies.
                instance.checkPrinterStatus();

                // The retry parameters are raised by the number of products in the document.
                instance.increaseRetryParametersIfBusy(documento.getProdotti().size());

                for (int i = 0; i < numCopie; i++) {
                    // A header row whose trimmed text is empty is skipped; the text printed comes
                    // from the getRowN(dimensionChar()) overloads, not from the value tested.
                    if (documento.getIntestazione() != null) {
                        if (!documento.getIntestazione().getRow1().trim().isEmpty())
                            instance.printNonFiscalLine(documento.getIntestazione().getRow1(dimensionChar()), NO_PARAMS_CENTER);
                        if (!documento.getIntestazione().getRow2().trim().isEmpty())
                            instance.printNonFiscalLine(documento.getIntestazione().getRow2(dimensionChar()), NO_PARAMS_CENTER);
                        if (!documento.getIntestazione().getRow3().trim().isEmpty())
                            instance.printNonFiscalLine(documento.getIntestazione().getRow3(dimensionChar()), NO_PARAMS_CENTER);
                        if (!documento.getIntestazione().getRow4().trim().isEmpty())
                            instance.printNonFiscalLine(documento.getIntestazione().getRow4(dimensionChar()), NO_PARAMS_CENTER);
                        if (!documento.getIntestazione().getRow5().trim().isEmpty())
                            instance.printNonFiscalLine(documento.getIntestazione().getRow5(dimensionChar()), NO_PARAMS_CENTER);
                        // A blank line closes the header block whenever a header exists.
                        instance.printNonFiscalEmptyLine();
                    }

                    // The customer block prints only when a customer is set. CF is upper-cased
                    // with the default locale and PIVA is printed as stored; both are trimmed only
                    // for the emptiness test.
                    if (documento.getCliente() != null) {
                        instance.printNonFiscalLine(getString(R.string.dear), BOLD_PARAMS);
                        instance.printNonFiscalMultiLine(documento.getCliente().getDescrizione().toUpperCase(), NO_PARAMS);
                        instance.printNonFiscalMultiLine(documento.getCliente().getIndirizzoInfo(true), NO_PARAMS);
                        if (!documento.getCliente().getCf().trim().isEmpty()) {
                            instance.printNonFiscalLine("CF: " + documento.getCliente().getCf().toUpperCase(Locale.getDefault()), NO_PARAMS);
                        }

                        if (!documento.getCliente().getPiva().trim().isEmpty()) {
                            instance.printNonFiscalLine("PIVA: " + documento.getCliente().getPiva(), NO_PARAMS);
                        }
                        // The destination prints only when accompanying data and a destination
                        // exist and its id is not 0.
                        if (documento.getAccompagnatoriData() != null && documento.getAccompagnatoriData().getDestinazione() != null && documento.getAccompagnatoriData().getDestinazione().getId() != 0) {
                            instance.printNonFiscalLine(getString(R.string.destinazione), BOLD_PARAMS);
                            instance.printNonFiscalMultiLine(documento.getAccompagnatoriData().getDestinazione().toPrint(true), NO_PARAMS);
                        }
                        // The administrative reference is looked up on the customer by the
                        // description stored in the FtPa data. When the customer has no matching
                        // reference, nothing is printed.
                        if (documento.getFtPaData() != null && !StringUtils.isEmpty(documento.getFtPaData().getRiferimentoAmministrativo().getDescrizione())) {
                            RiferimentoAmministrativo riferimentoAmministrativo = documento.getCliente().getRiferimentoAmministrativo(documento.getFtPaData().getRiferimentoAmministrativo().getDescrizione());
                            if (riferimentoAmministrativo != null) {
                                instance.printNonFiscalLine(getString(R.string.rifAmministrativo), NO_PARAMS);
                                instance.printNonFiscalLine(riferimentoAmministrativo.getRiferimento(), BOLD_PARAMS);
                            }
                        }

                        instance.printNonFiscalEmptyLine();
                    }

                    // With a series, the columns are getMaxRowSizeLess(20) + 10 + 1 + 9 wide, so a
                    // result of 28 gives a 48-column row, and the value row shows "serie/numero"
                    // in the last column. Without a series the date gets a 14-column field
                    // instead.
                    if (documento.getCausale().isStampaSerie()) {
                        final int totale = modelPrinter.getMaxRowSizeLess(20);
                        String formatRow2 = "%-" + totale + "s" + "%-10s" + " %-9s";

                        instance.printNonFiscalLine(String.format(formatRow2, getString(R.string.tipo), getString(R.string.data), getString(R.string.num)), NO_PARAMS);
                        instance.printNonFiscalLine(String.format(formatRow2, Utils.substring(documento.getCausale().getDescrizione(), totale), documento.getDataDocumentoPrint(mContext), documento.getSerieDocumento() + "/" + documento.getNumeroDocumento()), BOLD_PARAMS);
                    } else {
                        final int totale = modelPrinter.getMaxRowSizeLess(14);
                        String formatRow2 = "%-" + totale + "s" + "%-14s";

                        instance.printNonFiscalLine(String.format(formatRow2, getString(R.string.tipo), getString(R.string.data)), NO_PARAMS);
                        instance.printNonFiscalLine(String.format(formatRow2, Utils.substring(documento.getCausale().getDescrizione(), totale), documento.getDataDocumentoPrint(mContext)), BOLD_PARAMS);
                    }

                    if (documento.getPagamento() != null) {
                        instance.printNonFiscalLine(getString(R.string.payment), NO_PARAMS);
                        instance.printNonFiscalLine(documento.getPagamento().getDescrizione(), BOLD_PARAMS);
                    }

                    instance.printNonFiscalBreakLine();

                    // Priced layout: the description on its own line, then quantity, unit,
                    // discounted price and total. The fixed columns add up to 10 + 3 + 1 + 10 =
                    // 24, the amount passed to getMaxRowSizeLess for the right-aligned total. Rows
                    // of tipo "D" print only the description.
                    if (documento.getCausale().printWithPrezzi()) {
                        final int totale = modelPrinter.getMaxRowSizeLess(5 + 10 + 9);
                        String formatPrezzi = "%-10s" + "%-3s" + " %-10s" + "%" + totale + "s";
                        instance.printNonFiscalLine(String.format("%s", getString(R.string.descrizione)), NO_PARAMS);
                        instance.printNonFiscalLine(String.format(formatPrezzi, getString(R.string.prQta), getString(R.string.scarto30), getString(R.string.price), getString(R.string.total)), NO_PARAMS);
                        instance.printNonFiscalBreakLine();
                        // Unit prices use the price list's decimals, or 2 when the document has no
                        // listino; row totals use Utils.decimalFormat.
                        int decimali = (documento.getListino() != null) ? documento.getListino().getDecimali() : 2;
                        for (ProdottoDoc doc : documento.getProdotti()) {
                            instance.printNonFiscalLine(String.format("%s", doc.getDescrizione()), NO_PARAMS);
                            if (!doc.getTipoRow().equals("D"))
                                instance.printNonFiscalLine(String.format(formatPrezzi, doc.getQtyToPrint(), doc.getUom(), Utils.customDecimalFormat(doc.getPrezzoScontato(), decimali), Utils.decimalFormat(doc.getTotale())), NO_PARAMS);
                        }
                        instance.printNonFiscalBreakLine();
                        // The document total uses formatRow2Param(14), the two-column label/amount
                        // layout used for totals throughout this class.
                        instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), getString(R.string.totDocumento), Utils.decimalFormat(documento.getTotale())), NO_PARAMS);
                    } else {
                        // Unpriced layout: 9 + 3 + 1 = 13 fixed columns, with the rest,
                        // getMaxRowSizeLess(13), for the description. A description longer than
                        // that gets a second row with blank quantity and unit columns, filled from
                        // getDescrizione(totale + 1, totale).
                        final int totale = modelPrinter.getMaxRowSizeLess(13);
                        String formatPrezzi = "%-9s" + "%3s" + " %-" + totale + "s";
                        instance.printNonFiscalLine(String.format(formatPrezzi, getString(R.string.prQta), getString(R.string.scarto30), getString(R.string.descrizione)), NO_PARAMS);
                        instance.printNonFiscalBreakLine();

                        for (ProdottoDoc doc : documento.getProdotti()) {
                            instance.printNonFiscalLine(String.format(formatPrezzi, doc.getQtyToPrint(), doc.getUomPrint(), doc.getDescrizione(totale)), NO_PARAMS);
                            if (doc.getDescrizione().length() > totale) {
                                instance.printNonFiscalLine(String.format(formatPrezzi, "", "", doc.getDescrizione(totale + 1, totale)), NO_PARAMS);
                            }
                        }
                    }

                    instance.printNonFiscalBreakLine();

                    // Transport data from the causale and from getAccompagnatoriData() print in
                    // every copy.
                    instance.printNonFiscalLine(getString(R.string.causaleTrasporto), BOLD_PARAMS);
                    instance.printNonFiscalMultiLine(documento.getCausale().getCausaleMagazzino().getDescrizione(), NO_PARAMS);

                    instance.printNonFiscalLine(getString(R.string.mezzoTrasporto), BOLD_PARAMS);
                    instance.printNonFiscalLine(documento.getAccompagnatoriData().getMezzoTrasporto().getDescrizione(), NO_PARAMS);

                    instance.printNonFiscalLine(getString(R.string.aspettoBeni), BOLD_PARAMS);
                    instance.printNonFiscalLine(documento.getAccompagnatoriData().getAspettoBeni(), NO_PARAMS);

                    instance.printNonFiscalLine(getString(R.string.tipoPorto), BOLD_PARAMS);
                    instance.printNonFiscalLine(documento.getAccompagnatoriData().getTipoPorto(), NO_PARAMS);
                    // The parcel count prints only when it is above 0; otherwise the label stands
                    // alone after " : ".
                    instance.printNonFiscalLine(getString(R.string.colli) + " : " + ((documento.getAccompagnatoriData().getNumColli() > 0) ? documento.getAccompagnatoriData().getNumColli() : ""), NO_PARAMS);

                    instance.printNonFiscalLine(getString(R.string.dataTrasporto), BOLD_PARAMS);
                    // Date and time are joined with a space and trimmed, so a missing time leaves
                    // no trailing blank.
                    instance.printNonFiscalLine((documento.getAccompagnatoriData().getDataTrasportoPrint(mContext) + " " + documento.getAccompagnatoriData().getOraAsporto()).trim(), NO_PARAMS);
                    instance.printNonFiscalLine(getString(R.string.vettore), BOLD_PARAMS);
                    // A null carrier prints an empty multi-line value.
                    instance.printNonFiscalMultiLine(documento.getAccompagnatoriData().getVettore() != null ? documento.getAccompagnatoriData().getVettore().getVettoreString() : "", NO_PARAMS);

                    instance.printNonFiscalBreakLine();

                    // Two signature areas, each made of a label, two blank lines and a separator.
                    instance.printNonFiscalLine(getString(R.string.assignRider), NO_PARAMS);
                    instance.printNonFiscalEmptyLine(2);

                    instance.printNonFiscalBreakLine();

                    instance.printNonFiscalEmptyLine(1);
                    instance.printNonFiscalLine(getString(R.string.assignRecipient), NO_PARAMS);
                    instance.printNonFiscalEmptyLine(2);

                    instance.printNonFiscalBreakLine();

                    instance.printNonFiscalEmptyLine(1);

                    // Notes print only when non-null and non-empty.
                    if (documento.getNote() != null && !documento.getNote().isEmpty()) {
                        instance.printNonFiscalLine(getString(R.string.note), NO_PARAMS_CENTER);
                        instance.printNonFiscalMultiLine(documento.getNote(), NO_PARAMS);
                        instance.printNonFiscalBreakLine();
                    }

                    // Each copy is closed and its queue status read inside the loop, so copies go
                    // out as separate batches.
                    instance.writeCommand("m/");
                    instance.stopQueing();
                    instance.getStatusQueing();
                }
                return new AxonMicrelecReplyPacketData(0, "");
            } catch (AxonMicrelecProtocolException ex) {
                return ex.getReplyPacketData();
            } catch (Exception ex) {
                MainLogger.getInstance(mContext).writeLog("ERROR - STAMPA FATT RIEPILOGATIVA AXON HYDRA - " + ex.getMessage() + " - " + Arrays.toString(ex.getStackTrace()));
                return new AxonMicrelecReplyPacketData(-55003, null);
            } finally {
                instance.disconnect();
            }
        } catch (Throwable thrown) {
            // rethrow$ is declared to return RuntimeException but throws the original throwable,
            // so it leaves the method unchanged whether it is checked or not.
            throw rethrow$(thrown);
        }
    }

    /**
     * Prints one invoice covering several receipts. For each copy it prints header type 1, the
     * customer, the document label and the contract references, then every row of each sale listed
     * in venbanIds, a VAT breakdown, totals, payment, notes and footer. The VAT map is rebuilt
     * from scratch for each copy. Errors follow the usual mapping: the protocol packet, or -55003
     * after logging. The connection closes in finally.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaFatturaRiepilogativa(ItemInvoicePrintable itemInvoice, JSONArray venbanIds, Cassiere cassiere) {
        AxonMicrelecReplyPacketData output;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            // Retry parameters are raised by venbanIds.length(), the number of receipts the
            // invoice covers.
            instance.increaseRetryParametersIfBusy(venbanIds.length());
            for (int i = 1; i <= itemInvoice.getNumeroCopieFattura(); i++) {
                // Each copy opens its own batch, closed at the end of the loop body.
                instance.startQueuing();
                // Header type 1 with rows; for type 1 stampaIntestazione skips the inte lines.
                stampaIntestazione(1, true);
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("Spett.le", NO_PARAMS);
                instance.printNonFiscalMultiLine(itemInvoice.getClienteFattura().getDescrizione(), NO_PARAMS);
                // Address, CF and PIVA print only when non-empty; the description is printed
                // unconditionally.
                if (!StringUtils.isEmpty(itemInvoice.getClienteFattura().getIndirizzo()))
                    instance.printNonFiscalMultiLine(itemInvoice.getClienteFattura().getIndirizzo(), NO_PARAMS);
                if (!StringUtils.isEmpty(itemInvoice.getClienteFattura().getCf()))
                    instance.printNonFiscalLine(itemInvoice.getClienteFattura().getCf(), NO_PARAMS);
                if (!StringUtils.isEmpty(itemInvoice.getClienteFattura().getPiva()))
                    instance.printNonFiscalLine(itemInvoice.getClienteFattura().getPiva(), NO_PARAMS);
                if (itemInvoice.getDestinazione() != null && itemInvoice.getDestinazione().getId() != 0) {
                    instance.printNonFiscalLine(getString(R.string.destinazione), BOLD_PARAMS);
                    instance.printNonFiscalMultiLine(itemInvoice.getDestinazione().toPrint(true), NO_PARAMS);
                }
                // getFtPaData() and its RiferimentoAmministrativo are dereferenced directly, so
                // both must be non-null for any invoice passed here.
                if (!StringUtils.isEmpty(itemInvoice.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                    instance.printNonFiscalLine(getString(R.string.rifAmministrativo), NO_PARAMS);
                    instance.printNonFiscalLine(itemInvoice.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS);
                }
                instance.printNonFiscalEmptyLine();

                instance.printNonFiscalBreakLine();

                // Label precedence is credit note, then proforma, then plain invoice; "/" in the
                // date becomes "-", keeping "/" out of printed text as elsewhere in this class.
                if (itemInvoice.isNotaCredito()) {
                    instance.printNonFiscalLine("NOTA DI CREDITO NUM. " + itemInvoice.getNumeroFattura() + "-" + itemInvoice.getSerieFattura() + " DEL " + itemInvoice.getDataFattura().replace("/", "-"), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                } else if (itemInvoice.isProforma()) {
                    instance.printNonFiscalLine("PROFORMA NUM. " + itemInvoice.getNumeroFattura() + "-" + itemInvoice.getSerieFattura() + " DEL " + itemInvoice.getDataFattura().replace("/", "-"), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                } else {
                    instance.printNonFiscalLine("FATTURA NUM. " + itemInvoice.getNumeroFattura() + "-" + itemInvoice.getSerieFattura() + " DEL " + itemInvoice.getDataFattura().replace("/", "-"), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                }
                if (!StringUtils.isEmpty(itemInvoice.getFtPaData().getRiferimentoContratto().getTipoContratto())) {
                    // Utils.findItem returns the position of the matching TYPE_CONTRATTO entry,
                    // and that position is used directly on the tipoContratto string array, so the
                    // two arrays must list contract types in the same order.
                    int resultId = Utils.findItem(Fattura.TYPE_CONTRATTO, tipoContratto -> tipoContratto.equalsIgnoreCase(itemInvoice.getFtPaData().getRiferimentoContratto().getTipoContratto()));
                    String contratto = mContext.getResources().getStringArray(R.array.tipoContratto)[resultId];
                    if (!StringUtils.isEmpty(itemInvoice.getFtPaData().getRiferimentoContratto().getDataContratto())) {
                        contratto += getString(R.string.del) + format.format(parseFormat.parse(itemInvoice.getFtPaData().getRiferimentoContratto().getDataContratto()));
                    }
                    instance.printNonFiscalLine(contratto, NO_PARAMS);
                }
                if (!StringUtils.isEmpty(itemInvoice.getFtPaData().getRiferimentoContratto().getIdentificativoContratto())) {
                    instance.printNonFiscalLine("Indentificativo : " + itemInvoice.getFtPaData().getRiferimentoContratto().getIdentificativoContratto(), NO_PARAMS);
                }
                if (!StringUtils.isEmpty(itemInvoice.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione())) {
                    instance.printNonFiscalLine("Commessa/Convenzione : " + itemInvoice.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione(), NO_PARAMS);
                }
                if (!StringUtils.isEmpty(itemInvoice.getFtPaData().getRiferimentoContratto().getCup())) {
                    instance.printNonFiscalLine("CUP : " + itemInvoice.getFtPaData().getRiferimentoContratto().getCup(), NO_PARAMS);
                }
                if (!StringUtils.isEmpty(itemInvoice.getFtPaData().getRiferimentoContratto().getCig())) {
                    instance.printNonFiscalLine("CIG : " + itemInvoice.getFtPaData().getRiferimentoContratto().getCig(), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();

                // Row widths are 30 + 8 + 10 = 48 on 80 mm paper and 16 + 7 + 9 = 32 otherwise;
                // caratteri matches the first column and cuts the description.
                String headerFormat = modelPrinter.is80mm() ? "%-30s%8s%10s" : "%-16s%7s%9s";
                int caratteri = modelPrinter.is80mm() ? 30 : 16;
                instance.printNonFiscalLine(String.format(headerFormat, "DESCRIZIONE", "Q.TA", "TOTAL"), NO_PARAMS);
                instance.printNonFiscalBreakLine();

                // taxable amount and VAT summed per VAT rate
                HashMap<Integer, ResocontoIva> resocontoIva = new HashMap<>();
                for (int j = 0; j < venbanIds.length(); j++) {
                    // A blank line separates each sale from the one before it.
                    if (j != 0) instance.printNonFiscalEmptyLine();
                    // Each id is read as a long from the JSON array and the sale is loaded from
                    // the database.
                    Venban venbanFatt = dbHandler.getVenbanByIdVenban(venbanIds.getLong(j));

                    instance.printNonFiscalLine("Rif. Sc. num. " + venbanFatt.getNumero() + " del " + (format.format(parseFormat.parse(venbanFatt.getData()))), NO_PARAMS);
                    // Rows are regrouped with the store's variant setting and mode 2, then
                    // flattened. PVP rows are skipped. RE rows and products excluded with flag 0
                    // are left out of both the print and the VAT totals.
                    for (TreeNode movimento : MobiposController.raggruppaMovimenti(dbHandler.getVenbanRowsBy(venbanFatt.getId()), pv.isRaggruppaVarianti(), 2).toTreeList()) {
                        VenbanRow row = (VenbanRow) movimento.getValue();
                        if (row.getTipo().equalsIgnoreCase("PVP")) continue;
                        long idProdotto = MobiposController.getIdProductByRowOnList(movimento);
                        if (row.getTipo().equalsIgnoreCase("RE") || dbHandler.getEscludiByProductId(idProdotto, 0)) {
                            continue;
                        }

                        instance.printNonFiscalLine(String.format(headerFormat, row.getDescrizioneProdottoEcr(caratteri), row.getQtyToPrint(), row.getTotaleToPrint()), NO_PARAMS);

                        // VAT is accumulated per VAT id: taxable = round(total / (rate + 100) ×
                        // 100, 6) and VAT = total − taxable. A row of 12.20 at rate 22 gives 10.00
                        // taxable and 2.20 VAT. A VAT id with no rate in the database leaves the
                        // row printed but outside the summary.
                        if (!resocontoIva.containsKey(row.getIdIva())) {
                            AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                            if (aliquotaIva != null) {
                                double imponibileSingle = Precision.round((row.getTotale() / (aliquotaIva.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                double ivaSingle = Precision.round(row.getTotale() - imponibileSingle, 6, BigDecimal.ROUND_HALF_UP);
                                resocontoIva.put(row.getIdIva(), new ResocontoIva(imponibileSingle, ivaSingle, aliquotaIva.getDescrizione()));
                            }
                        } else {
                            ResocontoIva resoclientGot = resocontoIva.get(row.getIdIva());
                            AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                            if (aliquotaIva != null && resoclientGot != null) {
                                double imponibileSingle = Precision.round((row.getTotale() / (aliquotaIva.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                double ivaSingle = Precision.round(row.getTotale() - imponibileSingle, 6, BigDecimal.ROUND_HALF_UP);
                                resoclientGot.setImponibile(resoclientGot.getImponibile() + imponibileSingle);
                                resoclientGot.setIva(resoclientGot.getIva() + ivaSingle);
                                resocontoIva.put(row.getIdIva(), resoclientGot);
                            }
                        }
                    }
                }
                // Summary widths are 26 + 11 + 11 = 48 on 80 mm and 15 + 10 + 7 = 32 otherwise;
                // caratteri cuts the VAT description.
                headerFormat = modelPrinter.is80mm() ? "%-26s%11s%11s" : "%-15s%10s%7s";
                caratteri = modelPrinter.is80mm() ? 26 : 16;
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(headerFormat, "DESCRIZIONE ", "IMPONIBILE", "IVA"), NO_PARAMS);
                instance.printNonFiscalBreakLine();
                // HashMap iteration gives the VAT rows in no fixed order. The totals are summed
                // unrounded and rounded only when printed.
                Iterator<Map.Entry<Integer, ResocontoIva>> iterator = resocontoIva.entrySet().iterator();
                double totaleIva = 0;
                double totaleImp = 0;
                while (iterator.hasNext()) {
                    Map.Entry<Integer, ResocontoIva> iva = iterator.next();
                    ResocontoIva resoclientGot = iva.getValue();
                    totaleImp += resoclientGot.getImponibile();
                    totaleIva += resoclientGot.getIva();
                    instance.printNonFiscalLine(String.format(headerFormat, resoclientGot.getDescrizioneIva(caratteri), Utils.decimalFormat(resoclientGot.getImponibile()), Utils.decimalFormat(resoclientGot.getIva())), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                if (itemInvoice.isSplitPayment()) {
                    instance.printNonFiscalMultiLine("IVA VERSATA DAL COMMITTENTE AI SENSI ART. 17-ter DPR 633~72", NO_PARAMS_CENTER);
                    instance.printNonFiscalBreakLine();
                }
                instance.printNonFiscalLine(String.format("%s %10s", "TOTAL IMPONIBILE: ", Utils.decimalFormat(totaleImp)), NO_PARAMS);
                // VAT and the grand total are rounded half-up to cents, while the taxable total is
                // printed as summed.
                instance.printNonFiscalLine(String.format("%s %10s", "TOTAL IVA: ", Utils.decimalFormat(Precision.round(totaleIva, 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                // The five-argument printNonFiscalLine overload receives !isSplitPayment() as its
                // third argument, so this line is formatted differently for split-payment
                // invoices.
                instance.printNonFiscalLine(String.format("%s %10s", "TOTAL FATTURA EURO: ", Utils.decimalFormat(Precision.round(totaleIva + totaleImp, 2, BigDecimal.ROUND_HALF_UP))), false, !itemInvoice.isSplitPayment(), false, false);
                // With split payment the VAT is shown as reversed and the amount to pay is the
                // taxable total alone: 10.00 taxable with 2.20 VAT shows 10.00 to pay.
                if (itemInvoice.isSplitPayment()) {
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalLine(String.format("%s %7s", "STORNO IVA SPLIT PAYMENT:", Utils.decimalFormat(Precision.round(totaleIva, 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                    instance.printNonFiscalLine(String.format("%s %10s", "TOTAL A PAGARE:", Utils.decimalFormat(Precision.round(totaleImp, 2, BigDecimal.ROUND_HALF_UP))), D_HEIGHT_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                if (itemInvoice.getPagamentoFTPA() != null) {
                    instance.printNonFiscalLine(String.format("%s", "PAGAMENTO"), NO_PARAMS);
                    // The payment description is cut by getDescrizione(48) and padded on the right
                    // to 48 columns.
                    instance.printNonFiscalLine(String.format("%-48s", itemInvoice.getPagamentoFTPA().getDescrizione(48)), NO_PARAMS);
                }
                instance.printNonFiscalEmptyLine();
                // Notes need a non-null, non-empty string, under a centred label.
                if (itemInvoice.getNote() != null && !itemInvoice.getNote().isEmpty()) {
                    instance.printNonFiscalLine("Note fattura", new WritePrinterParams(WritePrinterParams.Alignment.CENTER));
                    instance.printNonFiscalMultiLine(itemInvoice.getNote(), NO_PARAMS_CENTER);
                    instance.printNonFiscalBreakLine();
                }
                // The store and till ids come from ao and the cashier id from the parameter.
                stampaFilialeTermCassiere(ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), cassiere.getId());
                instance.printNonFiscalBreakLine();
                if (itemInvoice.isProforma())
                    instance.printNonFiscalLine("SEGUE FATTURA ELETTRONICA", NO_PARAMS_CENTER);
                else {
                    instance.printNonFiscalMultiLine("COPIA CARTACEA FATT. ELETTRONICA GENERATA IN FORMATO XML  (FPR12) SECONDO DISP. D.L.127 5~8~2015 E SUCCESSIVE MODIFICAZIONI", NO_PARAMS_CENTER);
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalMultiLine("COPIA CARTACEA SENZA VALIDITA' FISCALE", NO_PARAMS_CENTER);
                }
                instance.printNonFiscalBreakLine();
                // Closing sequence for this copy.
                instance.writeCommand("m/");
                instance.stopQueing();
                instance.getStatusQueing();
            }

            // Status 0 is reached only after all copies; a failure in any copy skips the rest.
            output = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            output = e.getReplyPacketData();
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("ERROR - STAMPA FATT RIEPILOGATIVA AXON HYDRA - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            output = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
        return output;
    }

    public void stampaFilialeTermCassiere(long idPv, long idPc, long idCassiere) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        instance.printNonFiscalLine("PV-PC-CASSIERE", NO_PARAMS);
        instance.printNonFiscalLine(String.format("%4s", idPv).replace(' ', '0') + "-" + String.format("%4s", idPc).replace(' ', '0') + "-" + String.format("%8s", idCassiere).replace(' ', '0'), NO_PARAMS);
    }

    public void stampaFilialeTermCassiere(long idPv, long idPc, long idCassiere, Tavolo tav, Sala sala) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        instance.printNonFiscalLine("PV-PC-CASSIERE-TAVOLO-SALA", NO_PARAMS);
        instance.printNonFiscalLine(String.format("%4s", idPv).replace(' ', '0') + "-" + String.format("%4s", idPc).replace(' ', '0') + "-" + String.format("%8s", idCassiere).replace(' ', '0') + "-" + Utils.substring(tav.getDescrizionePrint(), 14) + "-" + Utils.substring(sala.getDescrizione(), 14), NO_PARAMS);
    }

    /**
     * Prints the invoice {@code it} for the sale {@code venban}, repeating it
     * {@code it.getNumeroCopieFattura()} times.
     *
     * <p>After the copies are printed, the receipts of the paid electronic
     * payments are printed when the electronic payment module is active and a
     * POS is configured.</p>
     *
     * <p>An {@link AxonMicrelecProtocolException} returns its own reply packet;
     * any other exception is logged and returns error code -55003. The
     * connection is always closed at the end.</p>
     *
     * @param it       the invoice to print
     * @param venban   the sale the invoice refers to
     * @param cassiere the cashier issuing the operation
     * @return the reply packet: code 0 on success, a negative error code on failure
     */
    @Override
    public AxonMicrelecReplyPacketData stampaFattura(ItemInvoicePrintable it, Venban venban, Cassiere cassiere) {
        AxonMicrelecReplyPacketData response;
        try {
            instanceAxon();
            // The row tree is built once and reused by every copy, regrouped with
            // pv.isRaggruppaVarianti() and mode 2 as in the summary invoice.
            TreeNode tnmovimenti = MobiposController.raggruppaMovimenti(
                    dbHandler.getVenbanRowsBy(venban.getId()),
                    pv.isRaggruppaVarianti(),
                    2);
            instance.checkPrinterStatus();
            // Retry parameters grow with grouped rows times copies: 15 rows and 2 copies pass 30.
            instance.increaseRetryParametersIfBusy(tnmovimenti.getSize() * it.getNumeroCopieFattura());
            for (int z = 1; z <= it.getNumeroCopieFattura(); z++) {
                // --- Start of queued print session ---
                instance.startQueuing();
                // --- Header ---
                stampaIntestazione(1, true);
                instance.printNonFiscalEmptyLine();
                if (z == 1) {
                    // "COPIA CLIENTE" is printed centered only on the first copy.
                    instance.printNonFiscalLine("COPIA CLIENTE", NO_PARAMS_CENTER);
                }
                instance.printNonFiscalEmptyLine();
                // --- Buyer data ---
                // Name and address, then tax codes and the optional delivery
                // destination when present.
                instance.printNonFiscalMultiLine(it.getClienteFattura().getDescrizione(), NO_PARAMS);
                // The address is printed even when empty, while CF and PIVA are skipped when
                // empty.
                instance.printNonFiscalMultiLine(it.getClienteFattura().getIndirizzo(), NO_PARAMS);
                if (!StringUtils.isEmpty(it.getClienteFattura().getCf())) {
                    instance.printNonFiscalLine(it.getClienteFattura().getCf(), NO_PARAMS);
                }
                if (!StringUtils.isEmpty(it.getClienteFattura().getPiva())) {
                    instance.printNonFiscalLine(it.getClienteFattura().getPiva(), NO_PARAMS);
                }
                // Delivery destination block, printed only when a destination is associated.
                if (it.getDestinazione() != null && it.getDestinazione().getId() != 0) {
                    instance.printNonFiscalLine(getString(R.string.destinazione), BOLD_PARAMS);
                    instance.printNonFiscalMultiLine(it.getDestinazione().toPrint(true), NO_PARAMS);
                }
                // getFtPaData() must be non-null; an empty administrative reference is skipped.
                if (!StringUtils.isEmpty(it.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                    instance.printNonFiscalLine(getString(R.string.rifAmministrativo), NO_PARAMS);
                    instance.printNonFiscalLine(it.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS);
                }
                // Two blank lines between the buyer block and the document label.
                instance.printNonFiscalEmptyLine(2);
                // --- Document type label ---
                // Credit note, proforma or standard invoice.
                String label = "FATTURA";
                if (it.isNotaCredito()) {
                    label = "NOTA DI CREDITO";
                } else if (it.isProforma()) {
                    label = "PROFORMA";
                }
                // The "/" separators in the date become "-" before printing, as in the other texts
                // sent through the protocol.
                instance.printNonFiscalLine(
                        label + " NUM. " + it.getNumeroFattura() + "-" + it.getSerieFattura() +
                                " DEL " + it.getDataFattura().replace("/", "-"),
                        NO_PARAMS_CENTER);
                // --- Contract reference block ---
                // Contract type (with its date, if any), identifier,
                // commessa/convenzione code, CUP and CIG: each field is
                // printed only if specified.
                if (!StringUtils.isEmpty(it.getFtPaData().getRiferimentoContratto().getTipoContratto())) {
                    // findItem() returns the index of the matching element of
                    // TYPE_CONTRATTO, used to pick the description from the
                    // tipoContratto array in resources.
                    int itemTipoContratto = Utils.findItem(Fattura.TYPE_CONTRATTO,
                            x -> x.equalsIgnoreCase(it.getFtPaData().getRiferimentoContratto().getTipoContratto()));
                    String tipoContrattoTemp = mContext.getResources().getStringArray(R.array.tipoContratto)[itemTipoContratto];
                    if (!StringUtils.isEmpty(it.getFtPaData().getRiferimentoContratto().getDataContratto())) {
                        // The contract date is appended after the "del" label.
                        tipoContrattoTemp += getString(R.string.del) +
                                format.format(parseFormat.parse(it.getFtPaData().getRiferimentoContratto().getDataContratto()));
                    }
                    instance.printNonFiscalLine(tipoContrattoTemp, NO_PARAMS);
                }
                if (!StringUtils.isEmpty(it.getFtPaData().getRiferimentoContratto().getIdentificativoContratto())) {
                    instance.printNonFiscalLine(getString(R.string.identificativo) + " : " + it.getFtPaData().getRiferimentoContratto().getIdentificativoContratto(), NO_PARAMS);
                }
                if (!StringUtils.isEmpty(it.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione())) {
                    instance.printNonFiscalLine("Commessa/Convenzione : " + it.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione(), NO_PARAMS);
                }
                if (!StringUtils.isEmpty(it.getFtPaData().getRiferimentoContratto().getCup())) {
                    instance.printNonFiscalLine("CUP : " + it.getFtPaData().getRiferimentoContratto().getCup(), NO_PARAMS);
                }
                if (!StringUtils.isEmpty(it.getFtPaData().getRiferimentoContratto().getCig())) {
                    instance.printNonFiscalLine("CIG : " + it.getFtPaData().getRiferimentoContratto().getCig(), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                // --- Items table ---
                // Column layout and description width depend on the paper
                // width; VAT totals are collected in `vat`, keyed by VAT id.
                String stringForm = modelPrinter.is80mm() ? "%6s %-29s%8s%4s" : "%5s %-16s%7s%3s";
                int logNum = modelPrinter.is80mm() ? 29 : 16;
                // The item columns are 6 + 1 + 29 + 8 + 4 = 48 on 80 mm and 5 + 1 + 16 + 7 + 3 =
                // 32 otherwise. The last column holds the VAT id, not the rate.
                instance.printNonFiscalLine(String.format(stringForm, "Q.TA", "DESCRIZIONE", "TOTAL", "CI"), NO_PARAMS);
                instance.printNonFiscalBreakLine();
                Map<Integer, ResocontoIva> vat = new HashMap<>();
                // Reference to the original receipt, only on non-direct invoices.
                if (!it.isDiretta()) {
                    // The sale date is parsed with parseFormat and reprinted with format.
                    instance.printNonFiscalLine("Rif. Sc. num. " + venban.getNumero() + " del " + format.format(parseFormat.parse(venban.getData())), NO_PARAMS);
                }
                // Iterate over the flattened tnmovimenti tree, skipping PVP and RE
                // rows and products excluded from printing.
                for (TreeNode tree : (ArrayList<TreeNode>) tnmovimenti.toTreeList()) {
                    VenbanRow wmov = (VenbanRow) tree.getValue();
                    if (wmov.getTipo().equalsIgnoreCase("PVP")) {
                        continue;
                    }
                    long idProductByRowOnList = MobiposController.getIdProductByRowOnList(tree);
                    // Exclusion here uses flag 0, as in the summary invoice; the pre-bill uses
                    // flag 1.
                    if (!wmov.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiByProductId(idProductByRowOnList, 0)) {
                        // Discount rows of tipo SC, SCF or SCC leave the quantity column blank.
                        if (wmov.getTipo().equalsIgnoreCase("SC") || wmov.getTipo().equalsIgnoreCase("SCF") || wmov.getTipo().equalsIgnoreCase("SCC")) {
                            instance.printNonFiscalLine(String.format(stringForm, "",
                                    wmov.getDescrizioneProdottoEcr(logNum), Utils.decimalFormat(wmov.getTotale()), wmov.getIdIva()), NO_PARAMS);
                        } else {
                            instance.printNonFiscalLine(String.format(stringForm, wmov.getQtyToPrint(),
                                    wmov.getDescrizioneProdottoEcr(logNum), Utils.decimalFormat(wmov.getTotale()), wmov.getIdIva()), NO_PARAMS);
                            // A discounted row gets a second line with the saving, qty × (prezzo −
                            // prezzoScontato) rounded to cents and right-aligned in 14 columns: 3
                            // × (2.50 − 2.00) prints "-1.50".
                            if (wmov.getPrezzo() != wmov.getPrezzoScontato()) {
                                instance.printNonFiscalLine(String.format("%14s", "-" + Utils.decimalFormat(Precision.round(wmov.getQty() * (wmov.getPrezzo() - wmov.getPrezzoScontato()), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                            }
                        }
                        // VAT summary: taxable = total / (100 + rate) * 100, tax = total - taxable.
                        AliquotaIva codiceIva;
                        // The first row for a VAT id creates the entry and later rows add to it. A
                        // VAT id with no rate in the database is printed but left out of the
                        // summary.
                        if (!vat.containsKey(wmov.getIdIva())) {
                            codiceIva = dbHandler.getAliquotaIvaById(wmov.getIdIva());
                            if (codiceIva != null) {
                                double imponibile = Precision.round((wmov.getTotale() / (codiceIva.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                double iva = Precision.round(wmov.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                vat.put(wmov.getIdIva(), new ResocontoIva(imponibile, iva, codiceIva.getDescrizione()));
                            }
                        } else {
                            ResocontoIva rIva = vat.get(wmov.getIdIva());
                            codiceIva = dbHandler.getAliquotaIvaById(wmov.getIdIva());
                            if (codiceIva != null && rIva != null) {
                                double imponibile = Precision.round((wmov.getTotale() / (codiceIva.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                double iva = Precision.round(wmov.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                rIva.setImponibile(rIva.getImponibile() + imponibile);
                                rIva.setIva(rIva.getIva() + iva);
                                vat.put(wmov.getIdIva(), rIva);
                            }
                        }
                    }
                }
                // Tips and advances are stored as VenbanExtraPrint records, not
                // as VenbanRow, so they are read with dedicated queries.
                ArrayList<VenbanExtraPrint> extraMance = dbHandler.getExtraManceByVenbanId(venban.getId());
                for (VenbanExtraPrint extraPrint : extraMance) {
                    // The rate lookup does not gate printing: a tip whose rate is missing still
                    // prints, with quantity "1" and its VAT id, but stays out of the summary.
                    AliquotaIva iv = dbHandler.getAliquotaIvaById(extraPrint.getIdIva());
                    instance.printNonFiscalLine(String.format(stringForm, "1",
                            getString(R.string.mancia),
                            Utils.decimalFormat(extraPrint.getTotale()),
                            extraPrint.getIdIva()), NO_PARAMS);
                    if (iv != null) {
                        if (!vat.containsKey(iv.getId())) {
                            double imponibile = Precision.round((extraPrint.getTotale() / (iv.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                            double ivamm = Precision.round(extraPrint.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                            vat.put(extraPrint.getIdIva(), new ResocontoIva(imponibile, ivamm, iv.getDescrizione()));
                        } else {
                            ResocontoIva rIva = vat.get(extraPrint.getIdIva());
                            if (rIva != null) {
                                double imponibile = Precision.round((extraPrint.getTotale() / (iv.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                double ivamm = Precision.round(extraPrint.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                rIva.setImponibile(rIva.getImponibile() + imponibile);
                                rIva.setIva(rIva.getIva() + ivamm);
                                vat.put(extraPrint.getIdIva(), rIva);
                            }
                        }
                    }
                }
                // Advances ("acconto") are printed with an empty quantity field.
                ArrayList<VenbanExtraPrint> accontoExtra = dbHandler.getExtraAccontoByVenbanId(venban.getId());
                // Advances whose rate is missing are neither printed nor summed, while tips print
                // either way.
                for (VenbanExtraPrint extraAcconto : accontoExtra) {
                    AliquotaIva iv = dbHandler.getAliquotaIvaById(extraAcconto.getIdIva());
                    if (iv != null) {
                        instance.printNonFiscalLine(String.format(stringForm, "", getString(R.string.acconto),
                                Utils.decimalFormat(extraAcconto.getTotale()),
                                iv.getId()), NO_PARAMS);
                        if (!vat.containsKey(iv.getId())) {
                            double imponibile = Precision.round((extraAcconto.getTotale() / (iv.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                            double ivamm = Precision.round(extraAcconto.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                            vat.put(extraAcconto.getIdIva(), new ResocontoIva(imponibile, ivamm, iv.getDescrizione()));
                        } else {
                            ResocontoIva rIva = vat.get(extraAcconto.getIdIva());
                            if (rIva != null) {
                                double imponibile = Precision.round((extraAcconto.getTotale() / (iv.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                double ivamm = Precision.round(extraAcconto.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                rIva.setImponibile(rIva.getImponibile() + imponibile);
                                rIva.setIva(rIva.getIva() + ivamm);
                                vat.put(extraAcconto.getIdIva(), rIva);
                            }
                        }
                    }
                }
                // --- VAT breakdown block ---
                // One row per VAT rate from the `vat` map, accumulating the
                // total taxable amount and total VAT for the footer totals.
                instance.printNonFiscalBreakLine();
                // Breakdown widths are 4 + 1 + 24 + 10 + 9 = 48 or 3 + 1 + 16 + 7 + 5 = 32; logNum
                // cuts the VAT description.
                stringForm = modelPrinter.is80mm() ? "%4s %-24s%10s%9s" : "%3s %-16s%7s%5s";
                logNum = modelPrinter.is80mm() ? 24 : 16;
                instance.printNonFiscalLine(String.format(stringForm, "CI", "DESCRIZIONE", "IMPONIBILE", "IVA"), NO_PARAMS);
                instance.printNonFiscalBreakLine();
                // Totals start from zero for each copy, since the map is rebuilt per copy.
                double tImponibile = 0, tIva = 0;
                for (Map.Entry<Integer, ResocontoIva> entry : vat.entrySet()) {
                    ResocontoIva ri = entry.getValue();
                    tImponibile += ri.getImponibile();
                    tIva += ri.getIva();
                    // Each VAT amount is rounded to cents for display, while tIva keeps the
                    // unrounded sum.
                    instance.printNonFiscalLine(String.format(stringForm,
                            entry.getKey(), ri.getDescrizioneIva(logNum),
                            Utils.decimalFormat(ri.getImponibile()), Utils.decimalFormat(Precision.round(ri.getIva(), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                }
                // Split payment notice (art. 17-ter DPR 633/72), printed when
                // the invoice is flagged as split payment.
                if (it.isSplitPayment()) {
                    instance.printNonFiscalMultiLine("IVA VERSATA DAL COMMITTENTE AI SENSI ART. 17-ter DPR 633~72", NO_PARAMS_CENTER);
                    instance.printNonFiscalEmptyLine();
                }
                instance.printNonFiscalBreakLine();
                // Footer totals: taxable amount, VAT and gross total.
                String totaleImponibile = String.format("%s %10s", "TOTAL IMPONIBILE:", Utils.decimalFormat(tImponibile));
                instance.printNonFiscalLine(totaleImponibile, NO_PARAMS);
                String totaleIva = String.format("%s %10s", "TOTAL IVA:", Utils.decimalFormat(Precision.round(tIva, 2, BigDecimal.ROUND_HALF_UP)));
                instance.printNonFiscalLine(totaleIva, NO_PARAMS);
                // The grand total adds the VAT rounded to cents to the unrounded taxable sum:
                // 10.004 taxable with 2.2009 VAT gives 10.004 + 2.20 = 12.204 before
                // Utils.decimalFormat.
                String totale = String.format("%s %10s", "TOTAL FATTURA EURO:", Utils.decimalFormat(Precision.round(tIva, 2, BigDecimal.ROUND_HALF_UP) + tImponibile));
                // As in the summary invoice, the overload's third argument is !isSplitPayment().
                instance.printNonFiscalLine(totale, false, !it.isSplitPayment(), false, false);
                // Split payment block: the VAT reversal and the amount to pay.
                if (it.isSplitPayment()) {
                    instance.printNonFiscalBreakLine();
                    totale = String.format("%s %7s", "STORNO IVA SPLIT PAYMENT:", Utils.decimalFormat(Precision.round(tIva, 2, BigDecimal.ROUND_HALF_UP)));
                    instance.printNonFiscalLine(totale, NO_PARAMS);
                    // The amount to pay on a split-payment invoice is the taxable total alone,
                    // rounded to cents.
                    totale = String.format("%s %10s", "TOTAL A PAGARE:", Utils.decimalFormat(Precision.round(tImponibile, 2, BigDecimal.ROUND_HALF_UP)));
                    instance.printNonFiscalLine(totale, D_HEIGHT_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                // Payment section with the invoice's payment description.
                if (it.getPagamentoFTPA() != null) {
                    String pagamento = String.format("%s", "PAGAMENTO");
                    instance.printNonFiscalLine(pagamento, NO_PARAMS);
                    // The description is cut by getDescrizione(48) and padded on the right to 48
                    // columns.
                    pagamento = String.format("%-48s", it.getPagamentoFTPA().getDescrizione(48));
                    instance.printNonFiscalLine(pagamento, NO_PARAMS);
                }
                instance.printNonFiscalEmptyLine();
                // Free-text notes on the invoice, preceded by a centered label;
                // the block is omitted when there are no notes.
                if (it.getNote() != null && !it.getNote().isEmpty()) {
                    String notePrint = "Note fattura";
                    instance.printNonFiscalLine(notePrint, new WritePrinterParams(WritePrinterParams.Alignment.CENTER));
                    instance.printNonFiscalMultiLine(it.getNote(), NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                }
                // The store and till ids come from ao and the cashier id from the parameter.
                stampaFilialeTermCassiere(ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), cassiere.getId());
                instance.printNonFiscalBreakLine();
                // Footer notices: paper copy notice, or "SEGUE FATTURA ELETTRONICA"
                // when the proforma invoice setting is active.
                if (!pc.getFatturaProforma()) {
                    String footertxt = "COPIA CARTACEA FATT. ELETTRONICA GENERATA IN FORMATO XML (FPR12) SECONDO DISP. D.L.127 5~8~2015 E SUCCESSIVE MODIFICAZIONI";
                    instance.printNonFiscalMultiLine(footertxt, new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    instance.printNonFiscalBreakLine();
                    footertxt = "COPIA CARTACEA SENZA VALIDITA' FISCALE";
                    instance.printNonFiscalLine(footertxt, new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                } else {
                    String footertxt = "SEGUE FATTURA ELETTRONICA";
                    instance.printNonFiscalLine(footertxt, new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                }
                instance.printNonFiscalBreakLine();
                // --- End of the copy ---
                // Sends the closing "m/" command, ends the queued session and
                // reads its status.
                instance.writeCommand("m/");
                instance.stopQueing();
                instance.getStatusQueing();
            }

            // --- POS payment receipts ---
            // Printed when the electronic payment module is active, a POS is
            // configured and the invoice has paid electronic payments.
            if (ao.isModuloPagamentiElettronici() && pc.havePos() && it.getElectronicPaymentsPaid() != null) {
                for (Map.Entry<String, ElectronicPaymentStructure> entry : it.getElectronicPaymentsPaid().entrySet()) {
                    for (ElectronicPaymentItem epi : entry.getValue().getElectronicPaymentItems()) {
                        // Only paid items whose result asks for a receipt are printed.
                        if (epi.isPayed() && epi.getPaymentPosResult().printRicevuta()) {
                            // The one-argument stampaRicevutaPos keeps the current connection and
                            // throws on a non-zero status, so a failed receipt ends this method
                            // through the protocol catch with that status.
                            stampaRicevutaPos(epi.getPaymentPosResult());
                        }
                    }
                }
            }
            // Status 0 is reached only after every copy and every POS receipt.
            response = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            response = e.getReplyPacketData();
        } catch (Exception e) {
            // Other exceptions are logged with their stack trace and mapped to -55003.
            MainLogger.getInstance(mContext).writeLog("ERROR STAMPA AXON HYDRA MOVIMENTI ACTIVITY - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            response = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
        return response;
    }

    /**
     * Prints a ticket slip carrying the given number, followed by the
     * branch/terminal/cashier line.
     *
     * <p>An {@link AxonMicrelecProtocolException} returns its own reply packet;
     * any other exception returns error code -55003. The connection is always
     * closed at the end.</p>
     *
     * @param cassiere    the cashier performing the operation
     * @param idMovimento the ticket number to print
     * @return the reply packet: code 0 on success, a negative error code on failure
     */
    @Override
    public AxonMicrelecReplyPacketData stampaTallonTicket(Cassiere cassiere, long idMovimento) {
        AxonMicrelecReplyPacketData response;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            // Two blank lines and a separator frame the number above and below.
            instance.printNonFiscalEmptyLine(2);
            instance.printNonFiscalBreakLine();
            // The ticket number is printed centered between separator lines.
            String idAsString = "* TICKET NUMERO : " + idMovimento + " *";
            instance.printNonFiscalLine(idAsString, B_H_CENTER_PARAMS);
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalEmptyLine(2);
            // The ids line uses ao for the store and till and the parameter for the cashier.
            stampaFilialeTermCassiere(ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), cassiere.getId());
            instance.printNonFiscalEmptyLine();
            // Closing "m/" command, end of queued session and status read.
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            response = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            response = e.getReplyPacketData();
        } catch (Exception e) {
            // Unlike the invoice methods, other exceptions are mapped to -55003 without logging.
            response = new AxonMicrelecReplyPacketData(-55003, null);
        }
        finally {
            instance.disconnect();
        }
        return response;
    }

    /**
     * Prints queue numbers for the given tickets as one batch. The body prints only when
     * EliminaCodeController.updatePreparazioneCode(tickets) returns true, but the batch is closed
     * and its status read either way. Header and footer texts from pc are split on newlines,
     * passed through Utils.fixStringSf20 and skipped when null, empty or the literal "null".
     * Errors return the protocol packet or -55003, and the connection is closed in finally.
     */
    @Override
    public AxonMicrelecReplyPacketData printTallonCode(ArrayList<EliminaCode> tickets) {
        try {
            instanceAxon();
            instance.checkPrinterStatus();

            instance.startQueuing();
            // The update runs inside the open batch, and its result decides whether anything but
            // the trailing blank line is printed.
            if (EliminaCodeController.getInstace(mContext).updatePreparazioneCode(tickets)) {
                instance.printNonFiscalEmptyLine();
                if (pc.getHeaderEliminaCode() != null && !pc.getHeaderEliminaCode().isEmpty() && !pc.getHeaderEliminaCode().equalsIgnoreCase("null")) {
                    String[] lines = pc.getHeaderEliminaCode().split("\\n");
                    for (String line : lines) {
                        instance.printNonFiscalLine(Utils.fixStringSf20(line), NO_PARAMS_CENTER);
                    }
                }
                // A single code for a single preparation point: print only its number
                if (tickets.size() == 1 && tickets.get(0).getPreparazioneCodes().size() == 1 && dbHandler.haveOnlyOnePuntoPreparazione()) {
                    EliminaCode code = tickets.get(0);
                    PreparazioneCode cPreparazione = code.getPreparazioneCodes().get(0);
                    instance.printNonFiscalLine(String.valueOf(cPreparazione.getNumerazione()), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                } else {
                    for (EliminaCode ticket : tickets) {
                        for (PreparazioneCode cPreparazione : ticket.getPreparazioneCodes()) {
                            // Otherwise each preparation code prints its description cut to
                            // getMaxRowSizeLess(12), then " : " and its number, through the
                            // five-argument print overload.
                            instance.printNonFiscalLine(cPreparazione.getDescrizione(this.modelPrinter.getMaxRowSizeLess(12)) + " : " + cPreparazione.getNumerazione(), false, true, false, false);
                        }
                    }
                }
                if (pc.getTestoEliminaCode() != null && !pc.getTestoEliminaCode().isEmpty() && !pc.getTestoEliminaCode().equalsIgnoreCase("null")) {
                    instance.printNonFiscalEmptyLine();
                    String[] lines = pc.getTestoEliminaCode().split("\\n");
                    for (String line : lines) {
                        instance.printNonFiscalLine(Utils.fixStringSf20(line), NO_PARAMS_CENTER);
                    }
                }
                instance.printNonFiscalEmptyLine();
            }
            // This blank line and the closing sequence run even when the update returned false, so
            // the printer then receives a batch with a single blank line.
            instance.printNonFiscalEmptyLine();
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } catch (Exception ex) {
            return new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
    }

    /**
     * Prints a pre-bill for the rows in printItemDto as one batch: header type 3, table or
     * take-away details, online-order details, optional ticket and conto lines, the rows, cover
     * charge, service, totals, a per-person share, the footer, queue numbers, an optional barcode
     * and the ids line. tot sums the printed rows and extras; totSub also counts rows of tipo C
     * and excluded products, and it feeds the automatic service charge and the barcode. When
     * nothing qualifies, -550021 is returned.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaPreconto(ItemPrecontoStampa printItemDto) {
        AxonMicrelecReplyPacketData replyPacketData = null;

        try {
            // The product ids of sale rows are collected, deduplicated and checked with flag 1; if
            // none is found as not excluded, the whole pre-bill is skipped without contacting the
            // printer.
            if (dbHandler.contaisNotEsclusi(new ArrayList<>(printItemDto.getVenbanRows().toValueList().stream().filter(RigaVenditaAbstract::isRowVendita).mapToLong(RigaVenditaAbstract::getIdProdotto).distinct().boxed().collect(Collectors.toList())), 1)) {
                instanceAxon();

                // The status check and the batch start only after the exclusion test has passed.
                instance.checkPrinterStatus();
                instance.startQueuing();
                stampaIntestazione(3, true);

                if (printItemDto.getTavolo() != null && printItemDto.getSala() != null) {
                    instance.printNonFiscalBreakLine();
                    // A counter table prints one label. A take-away (sala id 0 and an Asporto
                    // instance) prints the full delivery block. Any other table prints table and
                    // room, plus the conto description when the table has more than one conto.
                    if (printItemDto.getTavolo().isBanco()) {
                        instance.printNonFiscalLine(getString(R.string.banco), NO_PARAMS);
                    } else if (printItemDto.getSala().getId() == 0 && printItemDto.getTavolo() instanceof Asporto) {
                        // The take-away number follows the prDatiAsporto text.
                        instance.printNonFiscalLine("  " + getString(R.string.prDatiAsporto) + ((Asporto) printItemDto.getTavolo()).getNumero(), BOLD_PARAMS);
                        instance.printNonFiscalLine("- " + getString(R.string.customerUpper), BOLD_PARAMS);
                        instance.printNonFiscalLine("  " + printItemDto.getTavolo().getDescrizionePrint(), NO_PARAMS);
                        instance.printNonFiscalLine("- " + getString(R.string.typeConsegnaUpper), BOLD_PARAMS);
                        instance.printNonFiscalLine("  " + ((Asporto) printItemDto.getTavolo()).getTipoDesc(mContext), NO_PARAMS);
                        instance.printNonFiscalLine("- " + getString(R.string.prDataDelivery), BOLD_PARAMS);
                        instance.printNonFiscalLine("  " + ((Asporto) printItemDto.getTavolo()).getDataOraConsegnaCurrent(mContext).replace("/", "-"), NO_PARAMS);
                        // The phone comes from the customer loaded by the take-away's customer id;
                        // a missing customer or an empty phone omits it.
                        final Cliente c = dbHandler.getClienteById(((Asporto) printItemDto.getTavolo()).getIdClienteAsporto());
                        if (c != null && !c.getPhone().isEmpty()) {
                            instance.printNonFiscalLine("- " + getString(R.string.phone), BOLD_PARAMS);
                            instance.printNonFiscalLine("  " + c.getPhone(), NO_PARAMS);
                        }
                        // A non-empty address prints as a multi-line block.
                        if (!((Asporto) printItemDto.getTavolo()).getIndirizzo().isEmpty()) {
                            instance.printNonFiscalLine("- " + getString(R.string.adress), BOLD_PARAMS);
                            instance.printNonFiscalMultiLine(((Asporto) printItemDto.getTavolo()).getIndirizzo(), NO_PARAMS);
                        }
                        // Rider, payment and change lines belong only to DOMICILIO orders,
                        // compared by ordinal.
                        if (((Asporto) printItemDto.getTavolo()).getTipo().ordinal() == Asporto.Tipo.DOMICILIO.ordinal()) {
                            if (!((Asporto) printItemDto.getTavolo()).getDescRider().isEmpty()) {
                                instance.printNonFiscalLine("- " + getString(R.string.rider), BOLD_PARAMS);
                                instance.printNonFiscalLine("  " + ((Asporto) printItemDto.getTavolo()).getDescRider(), NO_PARAMS);
                            }

                            instance.printNonFiscalLine("- " + getString(R.string.payment), BOLD_PARAMS);
                            instance.printNonFiscalLine("  " + ((Asporto) printItemDto.getTavolo()).getTipoPagamentoPrint(mContext), NO_PARAMS);

                            // Change given is shown only when positive.
                            if (((Asporto) printItemDto.getTavolo()).getRestoCosegnato() > 0) {
                                instance.printNonFiscalLine("- " + getString(R.string.restoConsegnato), BOLD_PARAMS);
                                instance.printNonFiscalLine("  " + Utils.decimalFormat(((Asporto) printItemDto.getTavolo()).getRestoCosegnato()), NO_PARAMS);
                            }
                        }
                        if (!((Asporto) printItemDto.getTavolo()).getNote().isEmpty()) {
                            instance.printNonFiscalLine("- Note", BOLD_PARAMS);
                            instance.printNonFiscalMultiLine(((Asporto) printItemDto.getTavolo()).getNote(), BOLD_PARAMS);

                        }
                    } else {
                        instance.printNonFiscalLine(getString(R.string.table) + " : " + printItemDto.getTavolo().getDescrizionePrint(), NO_PARAMS);
                        instance.printNonFiscalLine(getString(R.string.sala) + " : " + printItemDto.getSala().getDescrizione(), NO_PARAMS);
                        if (printItemDto.getTavolo().getnConto() > 1)
                            instance.printNonFiscalLine(getString(R.string.cc) + " : " + printItemDto.getDescConto(), NO_PARAMS);
                    }
                    instance.printNonFiscalBreakLine();
                }

                // Order details by origin. MENU_DIGITALE prints only for source 20, and there the
                // self-order number is printed only when the pre-bill carries no queue codes.
                // KIOSK and DELIVERY_MOBIPOS print whichever of note, name, service and contact
                // fields are non-empty.
                if (printItemDto.hasOrdini()) {
                    for (final CloudOrdini descServizio : printItemDto.getCloudOrdini()) {
                        switch (descServizio.getOrdineTipo()) {
                            case MENU_DIGITALE:
                                if (descServizio.getSource() == 20) {
                                    instance.printNonFiscalEmptyLine();
                                    if (printItemDto.getEliminaCodes() == null || printItemDto.getEliminaCodes().isEmpty()) {
                                        instance.printNonFiscalLine("SELF-ORDER Numero: " + descServizio.getNumero(), new WritePrinterParams(WritePrinterParams.Alignment.CENTER));

                                    }
                                    if (!StringUtils.isEmpty(descServizio.getNominativoOrdine())) {
                                        instance.printNonFiscalLine("Riferimento :", new WritePrinterParams(WritePrinterParams.Alignment.START));
                                        instance.printNonFiscalLine(descServizio.getNominativoOrdine(), new WritePrinterParams(true, WritePrinterParams.Alignment.START));
                                    }
                                    if (!StringUtils.isEmpty(descServizio.getNote())) {
                                        instance.printNonFiscalLine("Note :", new WritePrinterParams(WritePrinterParams.Alignment.START));
                                        instance.printNonFiscalLine(descServizio.getNote(), new WritePrinterParams(true, WritePrinterParams.Alignment.START));
                                    }
                                    instance.printNonFiscalEmptyLine();
                                }
                                break;
                            // KIOSK prints the note first, with the first WritePrinterParams flag
                            // set.
                            case KIOSK:
                                instance.printNonFiscalEmptyLine();
                                if (!StringUtils.isEmpty(descServizio.getNote())) {
                                    instance.printNonFiscalLine(descServizio.getNote(), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                                }
                                if (!StringUtils.isEmpty(descServizio.getNominativoOrdine())) {
                                    instance.printNonFiscalLine("Riferimento :", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                    instance.printNonFiscalLine(descServizio.getNominativoOrdine(), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                                }
                                if (!StringUtils.isEmpty(descServizio.getStrConsegna(mContext))) {
                                    instance.printNonFiscalLine("Servizio : ", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                    instance.printNonFiscalLine(descServizio.getStrConsegna(mContext), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                                }
                                instance.printNonFiscalEmptyLine();
                                break;
                            case DELIVERY_MOBIPOS:
                                instance.printNonFiscalEmptyLine();
                                // The delivery order number prints only when positive, with a "#"
                                // prefix.
                                if (descServizio.getNumero() > 0) {
                                    instance.printNonFiscalLine("Numero Ordine Delivery : ", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                    instance.printNonFiscalLine("#" + descServizio.getNumero(), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                                }
                                if (!StringUtils.isEmpty(descServizio.getStrConsegna(mContext))) {
                                    instance.printNonFiscalLine("Servizio : ", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                    instance.printNonFiscalLine(descServizio.getStrConsegna(mContext), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                                }

                                if (!StringUtils.isEmpty(descServizio.getNominativoOrdine())) {
                                    instance.printNonFiscalLine("Cliente :", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                    instance.printNonFiscalLine(descServizio.getNominativoOrdine(), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                                }
                                if (!StringUtils.isEmpty(descServizio.getPhone())) {
                                    instance.printNonFiscalLine("Telefono :", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                    instance.printNonFiscalMultiLine(descServizio.getPhone(), new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                }
                                if (!StringUtils.isEmpty(descServizio.getIndirizzo())) {
                                    instance.printNonFiscalLine("Indirizzo :", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                    instance.printNonFiscalMultiLine(descServizio.getIndirizzo(), new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                }
                                if (!StringUtils.isEmpty(descServizio.getDataMonitorProduzione())) {
                                    instance.printNonFiscalLine("Data e ora cosegna :", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                    // The delivery time is formatted with getFormatHour().
                                    instance.printNonFiscalLine(descServizio.getDataMonitorProduzioneToFormat(getFormatHour()), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                                }
                                instance.printNonFiscalEmptyLine();
                                break;
                        }
                    }
                }

                // printTicket(pc) decides whether the ticket number line appears.
                if (printItemDto.printTicket(pc)) {
                    instance.printNonFiscalEmptyLine();
                    instance.printNonFiscalLine("* TICKET NUMERO : " + printItemDto.getNumeroTicket() + " *", D_HEIGHT_PARAMS);
                    instance.printNonFiscalEmptyLine();
                }
                if (printItemDto.havePrintConto()) {
                    // The conto description is cut to 30 characters and follows the p_03 resource
                    // text.
                    instance.printNonFiscalLine(mContext.getResources().getString(R.string.p_03) + Utils.substring(dbHandler.getContoById(printItemDto.getnConto()).getDescrizione(), 30), D_HEIGHT_PARAMS);
                }

                // The operator name prints with D_HEIGHT_PARAMS, like the ticket line.
                instance.printNonFiscalLine("Operatore : " + printItemDto.getOperatore().getNominativo(), D_HEIGHT_PARAMS);
                instance.printNonFiscalBreakLine();
                // Accumulators: tot for the printed total, totSub for the service charge and
                // barcode, coperto and contCoperti for covers, servizio for SRV rows.
                double tot = 0;
                double coperto = 0;
                double totSub = 0;
                double servizio = 0;
                int contCoperti = 0;
                // PVP rows are skipped entirely; every other row reaches totSub, whether printed
                // or not.
                for (final Object node : printItemDto.getVenbanRows().toTreeList()) {
                    final TreeNode riga = (TreeNode) node;
                    final RigaVenditaAbstract rigaTv = (RigaVenditaAbstract) riga.getValue();
                    if (rigaTv.getTipo().equalsIgnoreCase("PVP")) {
                        continue;
                    }
                    final long idProdotto = MobiposController.getIdProductByRowOnList(riga);
                    // Flag 1 selects the pre-bill exclusion list; rows of tipo C and excluded
                    // products are neither printed nor added to tot.
                    if (!rigaTv.getTipo().equalsIgnoreCase("C") && !dbHandler.getEscludiByProductId(idProdotto, 1)) {

                        // Cover rows (tipo O) and SRV rows are only summed here and printed after
                        // the loop.
                        if (rigaTv.getTipo().equalsIgnoreCase("O")) {
                            // Cover quantity is truncated to int when counted.
                            contCoperti += (int) rigaTv.getQty();
                            coperto += rigaTv.getTotale();
                        } else if (rigaTv.getTipo().equalsIgnoreCase("SRV")) {
                            servizio += rigaTv.getTotale();
                        } else if (rigaTv.getTipo().equalsIgnoreCase("SC") || rigaTv.getTipo().equalsIgnoreCase("SCF") || rigaTv.getTipo().equalsIgnoreCase("SCC")) {
                            // Discount rows print description and amount on one line.
                            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), rigaTv.getDescrizioneProdottoEcr(modelPrinter.getMaxRowSizeLess(14)), Utils.decimalFormat(rigaTv.getTotale())), NO_PARAMS);
                        } else {
                            // printRowPreconto decides which remaining rows print, but their
                            // totals go into tot either way.
                            if (printRowPreconto(rigaTv)) {
                                // MR rows get a "* " prefix and two fewer description columns.
                                if (rigaTv.getTipo().equalsIgnoreCase("MR")) {
                                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "* " + rigaTv.getDescrizioneProdottoEcr(modelPrinter.getMaxRowSizeLess(16)), Utils.decimalFormat(rigaTv.getTotale())), NO_PARAMS);
                                } else {
                                    final Prodotto prodotto = dbHandler.getProductById(idProdotto, pv.getCountryId());
                                    // Weighed products print the description, then tare (only when
                                    // positive) and net weight in kg with three decimals, then
                                    // quantity × price. When the row is discounted this shows the
                                    // undiscounted amount, round(prezzo × qty, 2), and the
                                    // discount line below brings it down.
                                    if (prodotto != null && prodotto.getaPeso()) {
                                        instance.printNonFiscalLine(rigaTv.getDescrizioneProdottoEcr(), NO_PARAMS);
                                        String temp = rigaTv.getTara() > 0 ? "Tara " + Utils.threeDecimalFormat(rigaTv.getTara()) + " kg " : "";
                                        temp += "Netto " + Utils.threeDecimalFormat(rigaTv.getQty()) + " kg";
                                        instance.printNonFiscalLine(temp, NO_PARAMS);
                                        if (rigaTv.getPrezzo() != rigaTv.getPrezzoScontato())
                                            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), rigaTv.getQtyToPrint() + " kg x " + Utils.decimalFormat(rigaTv.getPrezzo()), Utils.decimalFormat(Precision.round(rigaTv.getPrezzo() * rigaTv.getQty(), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                                        else
                                            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), rigaTv.getQtyToPrint() + " kg x " + Utils.decimalFormat(rigaTv.getPrezzo()), Utils.decimalFormat(rigaTv.getTotale())), NO_PARAMS);
                                    } else {
                                        // Quantity 1 prints description and unit price on one
                                        // line. Otherwise a "qty x price" line comes before the
                                        // description, which shows round(qty × prezzo, 2).
                                        if (rigaTv.getQty() == 1)
                                            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), rigaTv.getDescrizioneProdottoEcr(modelPrinter.getMaxRowSizeLess(14)), Utils.decimalFormat(rigaTv.getPrezzo())), NO_PARAMS);
                                        else {
                                            instance.printNonFiscalLine(rigaTv.getQtyToPrint() + " x " + Utils.decimalFormat(rigaTv.getPrezzo()), NO_PARAMS);
                                            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), rigaTv.getDescrizioneProdottoEcr(modelPrinter.getMaxRowSizeLess(14)), Utils.decimalFormat(Precision.round(rigaTv.getQty() * rigaTv.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                                        }
                                    }
                                    // The discount line shows getSconto() as a percentage and
                                    // minus round(qty × (prezzo − prezzoScontato), 2): 2 × (5.00 −
                                    // 4.00) prints -2.00.
                                    if (rigaTv.getPrezzo() != rigaTv.getPrezzoScontato())
                                        instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "SCONTO " + Utils.decimalFormat(rigaTv.getSconto()) + " %", "-" + Utils.decimalFormat(Precision.round(rigaTv.getQty() * Utils.substract(rigaTv.getPrezzo(), rigaTv.getPrezzoScontato()), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                                }
                            }
                        }
                        tot += rigaTv.getTotale();
                    }
                    // totSub grows for every non-PVP row, including those excluded from tot.
                    totSub += rigaTv.getTotale();
                }
                // Tips and advances are added only for a completed sale, and they raise both tot
                // and totSub.
                if (printItemDto.getVenban() != null && printItemDto.getVenban().getCompleted()) {
                    for (final VenbanExtraPrint m : dbHandler.getExtraManceByVenbanId(printItemDto.getVenban().getId())) {
                        instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), getString(R.string.mancia), Utils.decimalFormat(Precision.round(m.getTotale(), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                        totSub += m.getTotale();
                        tot += m.getTotale();
                    }
                    for (final VenbanExtraPrint a : dbHandler.getExtraAccontoByVenbanId(printItemDto.getVenban().getId())) {
                        instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), getString(R.string.acconto), Utils.decimalFormat(a.getTotale())), NO_PARAMS);
                        totSub += a.getTotale();
                        tot += a.getTotale();
                    }
                }
                // Covers: 4 covers totalling 8.00 print "4 x 2.00" and then the 8.00 line. A
                // single cover skips the unit line.
                if (coperto != 0 || contCoperti > 0) {
                    if (contCoperti != 1) {
                        // The unit price is the cover total divided by the count, rounded to
                        // cents.
                        instance.printNonFiscalLine(contCoperti + " x " + Utils.decimalFormat(Precision.round((coperto / contCoperti), 2, BigDecimal.ROUND_HALF_UP)), NO_PARAMS);
                    }
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), getString(R.string.coperto), Utils.decimalFormat(Precision.round(coperto, 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                }
                // The automatic service charge applies only when no SRV rows were found and the
                // room has it enabled: round(perc × totSub / 100, 2), so 10 % of 45.00 adds 4.50
                // to tot.
                if (servizio == 0 && printItemDto.getSala() != null && printItemDto.getSala().isServizioAutomatico()) {
                    servizio = Precision.round(((printItemDto.getSala().getServizioPerc() * totSub) / 100), 2, BigDecimal.ROUND_HALF_UP);
                    tot = tot + servizio;
                }
                if (servizio != 0) {
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Tot. Servizio", Utils.decimalFormat(servizio)), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                // TOTAL prints tot, which includes the automatic service charge when one was
                // computed.
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL", Utils.decimalFormat(tot)), D_HEIGHT_PARAMS);
                // Paid and change lines appear only for a payment above 0; both values go to %s
                // unformatted.
                if (printItemDto.getPagamento() > 0) {
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), getString(R.string.pagato), printItemDto.getPagamento()), NO_PARAMS);
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), getString(R.string.resto), printItemDto.getResto()), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalEmptyLine();

                // With conto romana and more than one person, tot is divided by the number of
                // people: 60.00 over 4 prints 15.00.
                if (pc.getContoRomana()) {
                    if (printItemDto.getNumeroContiRomana() > 1)
                        instance.printNonFiscalLine("Tot. a Persona:" + Utils.decimalFormat(tot / printItemDto.getNumeroContiRomana()) + " Euro", NO_PARAMS);
                }
                // Footer lines of the type-3 header.
                stampaPiePaginaIntestazionePreconto();
                instance.printNonFiscalEmptyLine();
                // Queue numbers follow the same rules as printTallonCode, except that header lines
                // use the (false, true, CENTER) params and the multi-code lines use NO_PARAMS.
                if (printItemDto.getEliminaCodes() != null && !printItemDto.getEliminaCodes().isEmpty()) {
                    if (EliminaCodeController.getInstace(mContext).updatePreparazioneCode(printItemDto.getEliminaCodes())) {
                        instance.printNonFiscalEmptyLine();
                        if (pc.getHeaderEliminaCode() != null && !pc.getHeaderEliminaCode().isEmpty() && !pc.getHeaderEliminaCode().equalsIgnoreCase("null")) {
                            for (final String fetch : pc.getHeaderEliminaCode().split("\\n")) {
                                instance.printNonFiscalLine(Utils.fixStringSf20(fetch), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                            }
                        }

                        if (printItemDto.getEliminaCodes().size() == 1 && printItemDto.getEliminaCodes().get(0).getPreparazioneCodes().size() == 1 && dbHandler.haveOnlyOnePuntoPreparazione()) {
                            instance.printNonFiscalLine(String.valueOf(printItemDto.getEliminaCodes().get(0).getPreparazioneCodes().get(0).getNumerazione()), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                        } else {
                            for (EliminaCode ec : printItemDto.getEliminaCodes()) {
                                for (PreparazioneCode pr : ec.getPreparazioneCodes()) {
                                    instance.printNonFiscalLine(pr.getDescrizione(modelPrinter.getMaxRowSizeLess(12)) + " : " + pr.getNumerazione(), NO_PARAMS);
                                }
                            }
                        }

                        if (pc.getTestoEliminaCode() != null && !pc.getTestoEliminaCode().isEmpty() && !pc.getTestoEliminaCode().equalsIgnoreCase("null")) {
                            instance.printNonFiscalEmptyLine();
                            for (final String fetch : pc.getTestoEliminaCode().split("\\n")) {
                                instance.printNonFiscalLine(Utils.fixStringSf20(fetch), NO_PARAMS_CENTER);
                            }
                        }
                        instance.printNonFiscalEmptyLine();
                    }
                }
                // The barcode prints only with no table or a counter table, and only when
                // pc.getFunzionePreconto() is 2. Its data come from the conto number, the row
                // count and totSub.
                if ((printItemDto.getTavolo() == null || printItemDto.getTavolo().isBanco()) && pc.getFunzionePreconto() == 2) {
                    String barcodeData = MobiposController.generateBarcodeByPreconto(printItemDto.getnConto(), printItemDto.getVenbanRows().getSize(), totSub);
                    // raw printer command that prints the pre-receipt barcode
                    instance.writeCommand("[/" + 40 + "/" + 0 + "/" + 0 + "/" + 99 + "/" + barcodeData.length() + "/" + barcodeData + "/");
                    instance.printNonFiscalEmptyLine();
                }
                // The operator's id takes the cashier position in the ids line.
                stampaFilialeTermCassiere(ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), printItemDto.getOperatore().getId());
                instance.writeCommand("m/");
                instance.stopQueing();
                instance.getStatusQueing();
                replyPacketData = new AxonMicrelecReplyPacketData(0, "");
            } else {
                // -550021 is returned when there is nothing to print; the printer was not
                // contacted.
                replyPacketData = new AxonMicrelecReplyPacketData(-550021, "");
            }
        } catch (AxonMicrelecProtocolException e) {
            replyPacketData = e.getReplyPacketData();
        } catch (Exception e) {
            replyPacketData = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
        return replyPacketData;
    }

    /**
     * Lists sales with date, number, type and total, adds a room/table line per sale when
     * ao.isModuloRistorazione(), and prints the sum of all totals. Widths are 16 + 7 + 1 + 4 + 20
     * = 48 on 80 mm and 16 + 6 + 4 + 6 = 32 otherwise. The ids line uses the pv and pc ids. Errors
     * map to the protocol packet or -55003, and disconnect runs in finally.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaListVenban(ArrayList<Venban> listVenban, Cassiere cassiere) {
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();
            instance.printNonFiscalMultiLine("Lista scontrini", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalEmptyLine();
            // Retry parameters are raised after the title lines, by the number of sales.
            instance.increaseRetryParametersIfBusy(listVenban.size());
            double totale = 0D;
            instance.printNonFiscalBreakLine();
            String format = modelPrinter.is80mm() ? "%-16s%7s %4s%20s" : "%-16s%6s%4s%6s";
            instance.printNonFiscalLine(String.format(format, "Data", "Numero", "Tipo", "Total"), BOLD_PARAMS);
            // The second header line, and the second line for each sale, appear only with the
            // restaurant module.
            if (ao.isModuloRistorazione())
                instance.printNonFiscalLine(String.format(formatRow2Invert(11), "", "Sala-Tavolo"), BOLD_PARAMS);
            instance.printNonFiscalBreakLine();
            for (Venban x : listVenban) {
                instance.printNonFiscalLine(String.format(format, x.getDataNoSec(mContext).replace("/", "-"), x.getNumero(), x.getTipoMovimento(), Utils.decimalFormat(x.getTotale())), NO_PARAMS);
                if (ao.isModuloRistorazione())
                    instance.printNonFiscalLine(String.format(formatRow2Invert(11), "", x.getDescSalaTavolo(mContext)), NO_PARAMS);
                // The total is summed from the unrounded sale totals and formatted once at the
                // end.
                totale += x.getTotale();
            }
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine(String.format(formatRow2(14), "Total", Utils.decimalFormat(totale)), new WritePrinterParams(false, true));
            instance.printNonFiscalBreakLine();
            stampaFilialeTermCassiere(pv.getId(), pc.getId(), cassiere.getId());
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException ae) {
            return ae.getReplyPacketData();
        } catch (Exception ex) {
            return new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
    }

    /**
     * Reports whether the connected printer is a G100, after the same 20/21/94 recovery used by
     * getInfoPrinter. On any exception it logs, disconnects and returns false.
     */
    public boolean checkIsG100() {
        instanceAxon();
        try {
            try {
                instance.checkPrinterStatus();
            } catch (AxonMicrelecProtocolException ae) {
                if (ae.getReplyPacketData().getStatus() == 20 || ae.getReplyPacketData().getStatus() == 21 || ae.getReplyPacketData().getStatus() == 94) {
                    instance.writeCommand("+/");
                    instance.checkPrinterStatus();
                }
            }
            return instance.getIsG100();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            instance.disconnect();
            return false;
        }
    }

    /**
     * Prints a POS receipt on the connection and batch state the caller holds (recall false) and
     * turns a non-zero status into an AxonMicrelecProtocolException carrying that packet, so the
     * caller's protocol catch reports it.
     */
    public void stampaRicevutaPos(PaymentPosResult rs) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        AxonMicrelecReplyPacketData apd = stampaRicevutaPos(rs, false);
        if (apd.getStatus() != 0)
            throw new AxonMicrelecProtocolException(apd);
    }

    /**
     * Prints the POS receipt rs.getCopie() times, each copy as its own batch. With recall true it
     * opens, checks and closes the connection itself; with false it works on the caller's
     * connection and leaves it open. Returns status 0, the protocol packet, or -55003.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaRicevutaPos(PaymentPosResult rs, boolean recall) {
        try {
            if (recall) {
                instanceAxon();
                instance.checkPrinterStatus();
            }
            // Splitting on three newlines and then on one drops the blank separator lines, so
            // "A\nB\n\n\nC" prints A, B and C. Each line has "/" replaced by "-" and goes through
            // Utils.fixStringSf20 before printing.
            String[] group = rs.getRicevuta().split("\\n\\n\\n");
            // Zero copies prints nothing and still returns status 0.
            for (int i = 0; i < rs.getCopie(); i++) {
                instance.startQueuing();
                for (String str : group) {
                    for (String line : str.split("\\n")) {
                        instance.printNonFiscalLine(Utils.fixStringSf20(line.replace("/", "-")), NO_PARAMS_CENTER);
                    }
                }
                instance.writeCommand("m/");
                instance.stopQueing();
                instance.getStatusQueing();
            }
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } catch (Exception ex) {
            return new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            if (recall)
                instance.disconnect();
        }
    }

    /**
     * Prints the five footer entries of intestazione into the current batch. Pie1 can become a
     * barcode: behaviour 1 sends the "[/40/0/0/99/" form with "/" replaced by "~", so "AB/12"
     * becomes "[/40/0/0/99/5/AB~12/"; behaviour 2 sends the "[/60/2/2/73/" form with the text
     * unchanged; any other value prints centred text. Pie2 to pie5 are printed as text whatever
     * their behaviour, and only pie1 to pie3 are trimmed.
     */
    public void stampaPiePaginaScontrinoFiscale(Intestazione intestazione) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        if (intestazione.getPie1() != null && !StringUtils.isEmpty(intestazione.getPie1().getPie())) {
            switch (intestazione.getPie1().getBehaviour()) {
                case 1:
                    instance.writeCommand("[/40/0/0/99/" + intestazione.getPie1().getPie().replace("/", "~").length() + "/" + intestazione.getPie1().getPie().replace("/", "~") + "/");
                    instance.printNonFiscalEmptyLine();
                    break;
                case 2:
                    instance.writeCommand("[/60/2/2/73/" + intestazione.getPie1().getPie().length() + "/" + intestazione.getPie1().getPie() + "/");
                    instance.printNonFiscalEmptyLine();
                    break;
                default:
                    instance.printNonFiscalLine(intestazione.getPie1().getPie().trim(), NO_PARAMS_CENTER);
                    break;
            }
        }
        if (intestazione.getPie2() != null && !StringUtils.isEmpty(intestazione.getPie2().getPie()))
            instance.printNonFiscalLine(intestazione.getPie2().getPie().trim(), NO_PARAMS_CENTER);
        if (intestazione.getPie3() != null && !StringUtils.isEmpty(intestazione.getPie3().getPie()))
            instance.printNonFiscalLine(intestazione.getPie3().getPie().trim(), NO_PARAMS_CENTER);
        if (intestazione.getPie4() != null && !StringUtils.isEmpty(intestazione.getPie4().getPie()))
            instance.printNonFiscalLine(intestazione.getPie4().getPie(), NO_PARAMS_CENTER);
        if (intestazione.getPie5() != null && !StringUtils.isEmpty(intestazione.getPie5().getPie()))
            instance.printNonFiscalLine(intestazione.getPie5().getPie(), NO_PARAMS_CENTER);
    }

    /**
     * Prints the waste movements of a period: header type 3 and a title that shows one date when
     * dal equals al (ignoring case) and a from/to range otherwise. Then come the body of each
     * HeaderScarto, the ids line and the closing sequence. Dates are parsed with parseFormat, so a
     * malformed filter date ends the job through the generic catch with -55003.
     */
    @Override
    public AxonMicrelecReplyPacketData printReportScartiInPeriod(ArrayList<HeaderScarto> headerScarti, Cassiere cassiere, FilterItemMovimentiScarto filterItemMovimentiScarto) {
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();
            stampaIntestazione(3, true);

            if (filterItemMovimentiScarto.getDal().equalsIgnoreCase(filterItemMovimentiScarto.getAl()))
                instance.printNonFiscalLine("MOVIMENTI DI SCARTO DEL " + format.format(parseFormat.parse(filterItemMovimentiScarto.getDal())), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
            else {
                instance.printNonFiscalLine("MOVIMENTI DI SCARTO", new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                instance.printNonFiscalMultiLine("DAL " + format.format(parseFormat.parse(filterItemMovimentiScarto.getDal())) + " AL " + format.format(parseFormat.parse(filterItemMovimentiScarto.getAl())), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
            }

            instance.printNonFiscalEmptyLine();
            // Retry parameters are raised by the number of movements.
            instance.increaseRetryParametersIfBusy(headerScarti.size());
            // Each movement's body is printed one after another in the same batch.
            for (HeaderScarto headerScarto : headerScarti)
                stampaCorpoMovimentoScarto(headerScarto);
            instance.printNonFiscalEmptyLine();
            stampaFilialeTermCassiere(pv.getId(), pc.getId(), cassiere.getId());
            instance.printNonFiscalEmptyLine();
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } catch (Exception ex) {
            return new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
    }

    /**
     * Lists take-away deliveries grouped by rider. For each distinct rider description it prints
     * every order whose rider matches ignoring case, with cash received, change and total, then
     * that rider's sums. Widths are 3 + 14 + 15 + 16 = 48 on 80 mm and 3 + 9 + 10 + 10 = 32
     * otherwise.
     */
    @Override
    public AxonMicrelecReplyPacketData printAsportoForRider(ArrayList<Asporto> listAsporto, Cassiere cassiere, FilterAsporto filterAsporto) {
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();
            instance.printNonFiscalMultiLine("Elenco consegna a domicilio per rider", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            if (filterAsporto.getConsegnatoDa().equalsIgnoreCase(filterAsporto.getConsegnatoA()))
                instance.printNonFiscalLine(" DEL " + format.format(parseFormat.parse(filterAsporto.getConsegnatoDa())), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            else
                instance.printNonFiscalLine("DAL " + format.format(parseFormat.parse(filterAsporto.getConsegnatoDa())) + " AL " + format.format(parseFormat.parse(filterAsporto.getConsegnatoA())), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalEmptyLine();
            instance.increaseRetryParametersIfBusy(listAsporto.size());
            // Riders are taken in order of first appearance; distinct() compares the descriptions
            // exactly.
            ArrayList<String> listRider = listAsporto.stream().map(Asporto::getDescRider).distinct().collect(Collectors.toCollection(ArrayList::new));
            instance.printNonFiscalBreakLine();
            String format = modelPrinter.is80mm() ? "%-3s%14s%15s%16s" : "%-3s%9s%10s%10s";
            instance.printNonFiscalLine("NUMERO    DESCRIZIONE", BOLD_PARAMS);
            instance.printNonFiscalLine(String.format(format, "", "CONTANTI", "RESTO", "TOTAL"), BOLD_PARAMS);
            for (String rider : listRider) {
                ArrayList<Asporto> listAsportoPerRider = listAsporto.stream().filter(x -> x.getDescRider().equalsIgnoreCase(rider)).collect(Collectors.toCollection(ArrayList::new));
                // The sums restart for each rider.
                double contanti = 0, resto = 0, totale = 0;
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine("RIDER : " + rider, BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                for (Asporto x : listAsportoPerRider) {
                    contanti += x.getPagatoCon();
                    resto += x.getRestoCosegnato();
                    totale += x.getTotale();
                    // The order number is left-aligned in 8 columns after "#", followed by the
                    // customer print description.
                    instance.printNonFiscalLine(String.format("#%-8s %s", x.getNumero(), x.getDescrizionePrint()), NO_PARAMS);
                    // POS-paid orders leave the cash and change columns blank, but their
                    // getPagatoCon() and getRestoCosegnato() values still enter the rider sums.
                    instance.printNonFiscalLine(String.format(format, x.getTipoPagamentoPrint(), x.getTipoPagamento().equals(Asporto.TipoPagamento.POS) ? "" : Utils.decimalFormat(x.getPagatoCon()), x.getTipoPagamento().equals(Asporto.TipoPagamento.POS) ? "" : Utils.decimalFormat(x.getRestoCosegnato()), Utils.decimalFormat(x.getTotale())), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(format, "", Utils.decimalFormat(contanti), Utils.decimalFormat(resto), Utils.decimalFormat(totale)), NO_PARAMS);
            }
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalEmptyLine();
            stampaFilialeTermCassiere(pv.getId(), pc.getId(), cassiere.getId());
            instance.printNonFiscalEmptyLine();
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } catch (Exception ex) {
            return new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
    }

    /**
     * Prints one waste movement into the current batch: causale and id when present, the date
     * reformatted from parseFormatHour to formatHour, the cashier, the pv and pc descriptions, one
     * row per product, then totals per unit of measure. Row widths are 28 + 4 + 7 + 9 = 48 or 16 +
     * 3 + 6 + 7 = 32, and summary widths are 24 + 10 + 14 = 48 or 16 + 8 + 8 = 32.
     */
    private void stampaCorpoMovimentoScarto(HeaderScarto headerScarto) throws AxonMicrelecProtocolException, IOException, InterruptedException, ParseException {
        if (headerScarto.getScartoCausale() != null)
            instance.printNonFiscalLine("Causale : " + headerScarto.getScartoCausale().getDescrizione(), NO_PARAMS);
        // An id of 0 omits the movement number line.
        if (headerScarto.getId() != 0)
            instance.printNonFiscalLine("Numero Movimento : " + headerScarto.getId(), NO_PARAMS);
        instance.printNonFiscalLine("Data Movimento : " + formatHour.format(parseFormatHour.parse(headerScarto.getData())), NO_PARAMS);
        instance.printNonFiscalLine("Cassiere : " + headerScarto.getNominativoCassiere(), NO_PARAMS);
        instance.printNonFiscalLine("Punto Vendita : " + pv.getDescrizione(), NO_PARAMS);
        instance.printNonFiscalLine("Punto Cassa : " + pc.getDescrizione(), NO_PARAMS);

        instance.printNonFiscalEmptyLine();
        instance.printNonFiscalBreakLine();
        String format1 = modelPrinter.is80mm() ? "%-28s%-4s%7s%9s" : "%-16s%-3s%6s%7s";
        int length1 = modelPrinter.is80mm() ? 28 : 16;
        instance.printNonFiscalLine(String.format(format1, "PRODOTTO", "UM", "Q.TA'", "TOTAL"), NO_PARAMS);
        instance.printNonFiscalBreakLine();
        // totals grouped by unit of measure
        HashMap<String, ItemResocontoUm> resoconto = new HashMap<>();
        for (ScartoRow scartoRow : headerScarto.getRigheScarto()) {
            instance.printNonFiscalLine(String.format(format1, scartoRow.getDescrizioneProdotto(length1), scartoRow.getUom(), Utils.threeDecimalFormat(Precision.round(scartoRow.getQty(), 3, BigDecimal.ROUND_HALF_UP)), Utils.decimalFormat(scartoRow.getTotale())), NO_PARAMS);
            // Per-unit totals: two kg rows of 1.5 and 2.0 leave one kg entry with quantity 3.5.
            // Each update replaces the entry with a new ItemResocontoUm.
            if (resoconto.containsKey(scartoRow.getUom()) && resoconto.get(scartoRow.getUom()) != null)
                resoconto.put(scartoRow.getUom(), new ItemResocontoUm(resoconto.get(scartoRow.getUom()).getQty() + scartoRow.getQty(), resoconto.get(scartoRow.getUom()).getTotale() + scartoRow.getTotale()));
            else
                resoconto.put(scartoRow.getUom(), new ItemResocontoUm(scartoRow.getQty(), scartoRow.getTotale()));
        }
        instance.printNonFiscalEmptyLine();
        instance.printNonFiscalBreakLine();
        String format2 = modelPrinter.is80mm() ? "%-24s%10s%14s" : "%-16s%8s%8s";
        instance.printNonFiscalLine(String.format(format2, "UNITA' MISURA", "Q.TA'", "TOTAL"), NO_PARAMS);
        instance.printNonFiscalBreakLine();
        // HashMap order, so units may print in any order; quantities are rounded to three decimals
        // and totals to two.
        for (Map.Entry<String, ItemResocontoUm> i : resoconto.entrySet()) {
            instance.printNonFiscalLine(String.format(format2, i.getKey(), Utils.threeDecimalFormat(Precision.round(i.getValue().getQty(), 3, BigDecimal.ROUND_HALF_UP)), Utils.decimalFormat(Precision.round(i.getValue().getTotale(), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
        }
        instance.printNonFiscalBreakLine();
    }

    /**
     * Prints a stock movement: title, registration date, optional document date, series-number and
     * document type, notes, operator, causale, pv and pc, then the products and the ids line.
     * isHaveProductMoney selects either a two-line row with price and total or a one-line row with
     * quantity only. Non-protocol failures are logged to DebugLogger as well as mapped to -55003.
     */
    @Override
    public AxonMicrelecReplyPacketData printMovimentoMagazzino(HeaderMovMag movMag, Cassiere operatore) {
        AxonMicrelecReplyPacketData packetData;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();
            instance.printNonFiscalLine("Movimento Magazzino", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalBreakLine();
            // The registration date is parsed with parseFormat and reprinted with format.
            instance.printNonFiscalLine("Movimento registrato : " + format.format(parseFormat.parse(movMag.getDataIns())), NO_PARAMS);

            // The document date prints only when not empty; getDataDocumento() must be non-null.
            if (!movMag.getDataDocumento().isEmpty())
                instance.printNonFiscalLine("Movimento del  : " + format.format(parseFormat.parse(movMag.getDataDocumento())), NO_PARAMS);

            // Series-number prints only with a non-empty series and a number above 0.
            if (!movMag.getSerieDocumento().isEmpty() && movMag.getNumeroDocumento() > 0)
                instance.printNonFiscalLine("Serie-Numero : " + movMag.getSerieDocumento() + "-" + movMag.getNumeroDocumento(), NO_PARAMS);

            // Document types above 0 index the tipoDocumentoMagazzino array directly, so that
            // array must cover every type in use.
            if (movMag.getTipoDocumento() > 0)
                instance.printNonFiscalLine("Tipo documento : " + mContext.getResources().getStringArray(R.array.tipoDocumentoMagazzino)[movMag.getTipoDocumento()], NO_PARAMS);

            instance.printNonFiscalBreakLine();

            if (movMag.getNote() != null && !movMag.getNote().isEmpty()) {
                instance.printNonFiscalLine("Note documento", new WritePrinterParams(WritePrinterParams.Alignment.CENTER));
                instance.printNonFiscalMultiLine(movMag.getNote(), NO_PARAMS);
            }

            instance.printNonFiscalLine("Operatore : " + movMag.getEuser(), NO_PARAMS);
            instance.printNonFiscalLine("Causale : " + movMag.getCausaleMagazzino().getDescrizione(), NO_PARAMS);
            instance.printNonFiscalLine("Punto Vendita : " + pv.getDescrizione(), NO_PARAMS);
            instance.printNonFiscalLine("Punto Cassa : " + pc.getDescrizione(), NO_PARAMS);
            instance.printNonFiscalBreakLine();

            String headerFormat, rowFormat, footFormat;
            int lCode, lDescrizione, startUM;

            if (movMag.isHaveProductMoney()) {
                headerFormat = (modelPrinter.is80mm() ? "%-16s%-26s%5s" : "%-12s%-16s%4s");

                footFormat = (modelPrinter.is80mm() ? "%10s%19s%17s" : "%8s%12s%12s");

                lCode = (modelPrinter.is80mm() ? 16 : 12);
                lDescrizione = (modelPrinter.is80mm() ? 26 : 16);
                startUM = (modelPrinter.is80mm() ? 5 : 4);
                instance.printNonFiscalLine(String.format(headerFormat, "Codice", "Descrizione", "UM"), BOLD_PARAMS);
                instance.printNonFiscalLine(String.format(footFormat, "Qta", "Prz.Unitario", "Total"), BOLD_PARAMS);
            } else {
                // Quantity-only layout: 12 + 24 + 4 + 8 = 48 or 8 + 14 + 3 + 7 = 32. On 80 mm the
                // code and description are cut one character short of their columns (11 and 23),
                // leaving a space between the fields.
                headerFormat = (modelPrinter.is80mm() ? "%-12s%-24s%-4s%8s" : "%-8s%14s%3s%7s");

                lCode = (modelPrinter.is80mm() ? 11 : 8);
                lDescrizione = (modelPrinter.is80mm() ? 23 : 14);
                startUM = (modelPrinter.is80mm() ? 4 : 3);
                footFormat = "";
                instance.printNonFiscalLine(String.format(headerFormat, "Codice", "Descrizione", "UM", "Qta"), BOLD_PARAMS);
            }

            instance.printNonFiscalBreakLine();

            for (MovMagProdotto movMagProdotto : movMag.getProdotti()) {
                if (movMag.isHaveProductMoney()) {
                    // Product lines print with BOLD_PARAMS in both layouts.
                    instance.printNonFiscalLine(String.format(headerFormat, movMagProdotto.getCodice(lCode), movMagProdotto.getDescrizione(lDescrizione), movMagProdotto.getUom(startUM)), BOLD_PARAMS);
                    instance.printNonFiscalLine(String.format(footFormat, Utils.threeDecimalFormat(movMagProdotto.getQty()), Utils.decimalFormat(movMagProdotto.getPrice()), Utils.decimalFormat(movMagProdotto.getTotale())), BOLD_PARAMS);
                } else {
                    instance.printNonFiscalLine(String.format(headerFormat, movMagProdotto.getCodice(lCode), movMagProdotto.getDescrizione(lDescrizione), movMagProdotto.getUom(startUM), Utils.threeDecimalFormat(movMagProdotto.getQty())), BOLD_PARAMS);
                }
            }

            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalBreakLine();

            stampaFilialeTermCassiere(pv.getId(), pc.getId(), operatore.getId());

            instance.printNonFiscalEmptyLine();
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();

            packetData = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            packetData = e.getReplyPacketData();
        } catch (Exception e) {
            packetData = new AxonMicrelecReplyPacketData(-55003, null);
            DebugLogger.getInstance().writeException(e);
        } finally {
            instance.disconnect();
        }
        return packetData;
    }

    /**
     * Prints a single waste movement. stampaIntestazione(3, false) prints only the inte lines,
     * then come the shared body from stampaCorpoMovimentoScarto and the ids line. Non-protocol
     * failures are logged and mapped to -55003.
     */
    @Override
    public AxonMicrelecReplyPacketData printReportScarto(HeaderScarto scarto, Cassiere operatore) {
        AxonMicrelecReplyPacketData packetData;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();

            stampaIntestazione(3, false);

            instance.printNonFiscalLine("MOVIMENTO DI SCARTO", new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalEmptyLine();

            stampaCorpoMovimentoScarto(scarto);
            instance.printNonFiscalEmptyLine();

            stampaFilialeTermCassiere(pv.getId(), pc.getId(), operatore.getId());
            instance.printNonFiscalEmptyLine();

            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();

            packetData = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            packetData = e.getReplyPacketData();
        } catch (Exception e) {
            packetData = new AxonMicrelecReplyPacketData(-55003, null);
            DebugLogger.getInstance().writeException(e);
        } finally {
            instance.disconnect();
        }
        return packetData;
    }

    /**
     * Prints each POS closing result as its own batch. A result equal to "OK" (ignoring case)
     * prints its receipt with the same splitting and "/" replacement as stampaRicevutaPos, and any
     * other result prints one error line. An empty list sends nothing and returns 0.
     */
    @Override
    public AxonMicrelecReplyPacketData printChiusuraPos(ArrayList<ChiusuraPOSResult> chiusuraPOS) {
        AxonMicrelecReplyPacketData packetData;
        try {
            instanceAxon();
            instance.checkPrinterStatus();

            for (ChiusuraPOSResult chiusura : chiusuraPOS) {
                instance.startQueuing();
                if (chiusura.getResultOfTransaction().equalsIgnoreCase("OK")) {
                    String[] arrayMessage = chiusura.getReceipt().split("\\n\\n\\n");
                    for (String message : arrayMessage) {
                        for (String row : message.split("\\n")) {
                            instance.printNonFiscalLine(Utils.fixStringSf20(row.replace("/", "-")), NO_PARAMS_CENTER);
                        }
                    }
                } else {
                    instance.printNonFiscalLine("Errore nella risposta del pos !", NO_PARAMS_CENTER);
                }

                instance.printNonFiscalEmptyLine(2);
                instance.writeCommand("m/");
                instance.stopQueing();
                instance.getStatusQueing();
            }

            packetData = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            packetData = e.getReplyPacketData();
        } catch (Exception e) {
            packetData = new AxonMicrelecReplyPacketData(-55003, null);
            DebugLogger.getInstance().writeException(e);
        } finally {
            instance.disconnect();
        }
        return packetData;
    }

    /**
     * Writes two text lines to the display with the "7/0/1/" and "7/0/2/" commands, each passed
     * through Utils.fixStringSf20. No status check comes before the writes. On failure the
     * connection is released before the error packet is returned.
     */
    @Override
    public AxonMicrelecReplyPacketData writeOnDisplay(ItemMonitorFiscale item) {
        instanceAxon();
        try {
            instance.writeCommand("7/0/1/" + Utils.fixStringSf20(item.getLineOne()) + "/");
            instance.writeCommand("7/0/2/" + Utils.fixStringSf20(item.getLineTwo()) + "/");
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            instance.disconnect();//libero risorse
            return e.getReplyPacketData();
        } catch (Exception e) {
            instance.disconnect();//libero risorse
            MainLogger.getInstance(mContext).writeLog("ERROR - OPERAZIONI CASSA - AXON HYDRA - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            return new AxonMicrelecReplyPacketData(-55003, null);
        }
    }

    /**
     * Prints a credit-transfer slip between two cards. The type of the destination card chooses
     * "GIFT CARD" or "PREPAGATA" in the title, the amount is from.getSaldoInConto(), and the
     * number and name of each card follow. This method opens no queued batch; it ends with "m/"
     * and closes the connection in finally.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaTraferimentoCard(PayedCardBasic from, PayedCardBasic to, Cassiere operatore) {
        AxonMicrelecReplyPacketData packetData;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.printNonFiscalLine("TRASFERIMENTO CREDITO  " + (to instanceof GiftCard ? "GIFT CARD" : "PREPAGATA"), new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("IMPORTO TRASFERITO EURO : ", NO_PARAMS);
            instance.printNonFiscalLine(Utils.decimalFormat(from.getSaldoInConto()), NO_PARAMS);
            instance.printNonFiscalLine("DALLA CARD: ", NO_PARAMS);
            instance.printNonFiscalLine(from.getNumCard(), NO_PARAMS);
            instance.printNonFiscalLine(from.getNome() + " " + from.getCognome(), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("ALLA CARD: ", NO_PARAMS);
            instance.printNonFiscalLine(to.getNumCard(), NO_PARAMS);
            instance.printNonFiscalLine(to.getNome() + " " + to.getCognome(), NO_PARAMS);
            instance.printNonFiscalEmptyLine(2);
            instance.printNonFiscalLine("Operatore", NO_PARAMS);
            // The operator id is zero-padded to eight digits, so 37 prints "00000037".
            instance.printNonFiscalLine(String.format("%8s", operatore.getId()).replace(' ', '0'), NO_PARAMS);
            instance.printNonFiscalEmptyLine();

            instance.writeCommand("m/");
            packetData = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            packetData = e.getReplyPacketData();
        } catch (Exception e) {
            packetData = new AxonMicrelecReplyPacketData(-55003, null);
            DebugLogger.getInstance().writeException(e);
        } finally {
            instance.disconnect();
        }
        return packetData;
    }

    /*
    Stampa i valori nutrizionali dei prodotti venduti che li hanno
     */
    public void stampaValoriNutrizionali(ArrayList<VenbanRow> items, long scontrinoNumber, String receiptDate) {
        // Works on the caller's connection: there is no instanceAxon here and no disconnect
        // afterwards.
        try {
            //Se non ho nessun articolo con valori nutrizionali non li stampo
            if (items.stream().anyMatch(r -> r.getValoriNutrizionali() != null && !r.getValoriNutrizionali().isEmpty())) {
                instance.checkPrinterStatus();

                instance.startQueuing();

                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("VALORI NUTRIZIONALI", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                instance.printNonFiscalLine("SC. NUM " + scontrinoNumber + " DEL " + receiptDate, new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                instance.printNonFiscalEmptyLine(2);

                for (VenbanRow venbanRow : items) {
                    if(venbanRow.getValoriNutrizionali() != null && !venbanRow.getValoriNutrizionali().isEmpty()) {
                        // Menu-section rows are indented with "   * " and show the quantity only
                        // when it is not 1. Other rows always start with "qty x ". Both are cut
                        // and padded to 48 columns.
                        if (venbanRow.getIdSezioneMenu() != 0)
                            instance.printNonFiscalLine(String.format("%-48s", Utils.substring((venbanRow.getQty() != 1 ? venbanRow.getQtyToPrint() + " x " : "") + "   * " + venbanRow.getDescrizioneProdottoEcr(), 48)), NO_PARAMS);
                        else
                            instance.printNonFiscalLine(String.format("%-48s", Utils.substring(venbanRow.getQtyToPrint() + " x " + venbanRow.getDescrizioneProdottoEcr(), 48)), NO_PARAMS);
                        // Each nutrient line is "description (unit)" padded to 29 columns, a
                        // space, and the value right-aligned in 12 columns with getDecimali()
                        // decimals, 42 columns in all.
                        for (OrdineValoreNutrizionale ovn : venbanRow.getValoriNutrizionali())
                            instance.printNonFiscalLine(String.format("%-29s", ovn.getDescrizione() + " (" + ovn.getUom() + ")") + " " + String.format("%12s", Utils.fixedCustomDecimalFormat(ovn.getTotale(), ovn.getDecimali())), NO_PARAMS);
                        instance.printNonFiscalEmptyLine(2);
                    }
                }

                instance.writeCommand("m/");
                instance.stopQueing();

                // A one-second pause follows stopQueing, and then writeDoubleQ6 is called in place
                // of the getStatusQueing used elsewhere.
                Thread.sleep(1000);

                instance.writeDoubleQ6();
            }
        } catch (Exception e) {
            // Any failure is only logged; the caller receives no result.
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Prints a prepaid or gift-card slip for a top-up, an issue or a payment. With
     * createConnection false it writes on the caller's open connection. Neither path opens a
     * queued batch or disconnects, and exceptions propagate to the caller. The method ends with
     * "7/1/6//" and returns status 0.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaTallonsPayedCard(PayedCardBasic card, boolean createConnection) throws AxonMicrelecProtocolException, IOException, InterruptedException, ParseException {
        if (createConnection) {
            instanceAxon();
            instance.checkPrinterStatus();
        }
        instance.printNonFiscalEmptyLine();
        // The title depends on the operation type; any value other than the three cases prints no
        // title.
        switch (card.getTypeOperazione()) {
            case RICARICA:
                instance.printNonFiscalLine("RICARICA " + (card instanceof GiftCard ? "GIFT CARD" : "PREPAGATA"), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                break;
            case EMISSIONE:
                instance.printNonFiscalLine("RILASCIO " + (card instanceof GiftCard ? "GIFT CARD" : "PREPAGATA"), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                break;
            case PAGAMENTO:
                instance.printNonFiscalLine("RIEPILOGO " + (card instanceof GiftCard ? "GIFT CARD" : "PREPAGATA"), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                break;
        }
        instance.printNonFiscalBreakLine();
        instance.printNonFiscalEmptyLine();
        instance.printNonFiscalLine("NOMINATIVO : ", NO_PARAMS);
        instance.printNonFiscalLine(card.getNome() + " " + card.getCognome(), NO_PARAMS);
        instance.printNonFiscalEmptyLine();
        // The expiry lines appear only for cards that have a scadenza.
        if(card.haveScadenza()) {
            instance.printNonFiscalLine("VALIDA FINO AL : ", NO_PARAMS);
            instance.printNonFiscalLine(card.getDataScadenzaStr(mContext).replace("/", "-"), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
        }
        // Top-up and issue show the card balance. Payment shows getSaldo() − getSaldoInConto(), so
        // 50.00 − 12.30 prints 37.70.
        switch (card.getTypeOperazione()) {
            case RICARICA:
            case EMISSIONE:
                instance.printNonFiscalLine(String.format("%-16s%16s", "IMPORTO EUR :", Utils.decimalFormat(card.getSaldo())), NO_PARAMS);
                break;
            case PAGAMENTO:
                instance.printNonFiscalLine(String.format("%-16s%16s", "SALDO RESIDUO :", Utils.decimalFormat(Utils.substract(card.getSaldo(), card.getSaldoInConto()))), NO_PARAMS);
                break;
        }
        instance.printNonFiscalEmptyLine();
        // The card-number barcode is skipped only for an issue whose profile does not ask for the
        // card number.
        if (!card.getTypeOperazione().equals(CardOperazioneType.EMISSIONE) || card.getProfilo().isStampaNumCard()) {
            instance.writeCommand("[/60/2/2/73/" + card.getNumCard().length() + "/" + card.getNumCard() + "//");
            instance.printNonFiscalEmptyLine();
        }
        // "7/1/6//" is sent in both connection modes, and no "m/" closing is written.
        instance.writeCommand("7/1/6//");
        return new AxonMicrelecReplyPacketData(0, "");
    }

    /**
     * Runs an X report when valoreComando is 0 and a Z closure for any other value. With mult true
     * it opens the connection, checks status and closes it; with false it works on the caller's
     * connection and leaves it open. The Z path can read totals for the cloud, print optional
     * daily reports, print the closure unless it is already printed, and send logs and cloud data.
     * On non-G100 printers it then counts down 40 seconds through asyncLoading, which must then be
     * non-null.
     */
    public AxonMicrelecReplyPacketData sendChiusuraFiscale(int valoreComando, Cassiere cassiere, IAsyncLoading<Integer> asyncLoading, boolean mult) {
        if (mult) {
            instanceAxon();
        }
        AxonMicrelecReplyPacketData rpd;
        try {
            // increaseSoTimeout(40000) is applied before any command is sent.
            instance.increaseSoTimeout(40000);
            // rpaz stays null unless the closure was printed while handling the status check.
            AxonMicrelecReplyPacketData rpaz = null;
            if (mult) {
                try {
                    instance.checkPrinterStatus(false);
                } catch (AxonMicrelecProtocolException e) {
                    // A status that isInactivePeriod accepts makes the closure print at once, and
                    // rpaz keeps its reply so the closure is not printed a second time at the end.
                    // Any other status is rethrown.
                    if (AxonMicrelecReplyPacketData.isInactivePeriod(e.getReplyPacketData().getStatus())) {
                        //PERIODO DI INATTIVITA': STAMPA CHIUSURA FISCALE
                        rpaz = instance.printChiusuraFiscale();
                        // The digital receipt flag is recorded for this printer's IP right after
                        // printing.
                        ItemFiscaleStampa.setValueDigitalSc(mContext, 1, modelPrinter.getIp());
                    } else
                        throw e;
                }
            }
            // The X report is a single command, with no cloud, report or countdown steps.
            if (valoreComando == 0) //STAMPA X
                rpd = instance.writeCommand("x/1/////");
            else {
                //STAMPA Z
                rpd = instance.writeCommand(",/10");
                // Field 3 of the ",/10" reply sets the type: 1 gives "RT" and anything else "MF".
                // A non-numeric field throws NumberFormatException, which ends the method with
                // -55003.
                String tipoCh = Integer.parseInt(rpd.getReceivedString().split("/")[3]) == 1 ? "RT" : "MF";
                // Serial number and Z number are read once and used by both branches.
                String matricola = instance.getSerialNumber(); //MATRICOLA RT
                int numChiusura = instance.getZReportNumber();
                ChiusuraFiscaleCloud chiusuraFiscaleCloud = null;
                //LETTURA TOTALI PER CHIUSURA FISCALE CLOUD (SOLO SE FLAG ATTIVO)
                if (pc.getTrasmissioneChiusureFiscaliCloud()) {
                    // Cloud totals are read only when pc.getTrasmissioneChiusureFiscaliCloud() is
                    // set.
                    MainLogger.getInstance(mContext).writeLog(cassiere, "CHIUSURA FISCALE - PROCEDURA LETTURA TOTALI REPARTI");
                    // Non-G100: the ",/7/" reply supplies fields 3 to 6 and 8, the "0/" reply
                    // supplies the amounts read from its fields 3 to 20, field 3 of ",/13/" gives
                    // numSaldoRT and field 3 of "v/" gives the version. Each index must exist in
                    // its reply, or the method ends with -55003.
                    if (!instance.getIsG100()) { //RT NON G100
                        int totReso, totAnnullo, cardReso, cardAnnullo;
                        String[] ad = instance.writeCommand(",/7/").getReceivedString().split("/");
                        totReso = Integer.parseInt(ad[3]);
                        totAnnullo = Integer.parseInt(ad[4]);
                        cardReso = Integer.parseInt(ad[5]);
                        cardAnnullo = Integer.parseInt(ad[6]);
                        String printerNumber = ad[8];
                        ad = instance.writeCommand("0/").getReceivedString().split("/");
                        double totNonSCorr, incassoCash, incassoTotI, incassoCarta, incassoTicket, totReale,
                                resoTotI, totNonFisc, tot4, tot5, tot6, tot2;
                        int totDocChiusi, tot1, tot3;
                        String[] cd = instance.writeCommand(",/13/").getReceivedString().trim().split("/");
                        // rpd now holds the version reply; the optional reports below may replace
                        // it, and the method returns the last reply kept.
                        rpd = instance.writeCommand("v/");
                        String[] vd = rpd.getReceivedString().trim().split("/");
                        String versione = vd[3];
                        int numSaldoRT = Integer.parseInt(cd[3]);
                        totNonSCorr = Double.parseDouble(ad[3]);
                        incassoCash = Double.parseDouble(ad[4]);
                        incassoTotI = Double.parseDouble(ad[5]);
                        incassoCarta = Double.parseDouble(ad[6]);
                        incassoTicket = Double.parseDouble(ad[7]);
                        resoTotI = Double.parseDouble(ad[8]);
                        totDocChiusi = Integer.parseInt(ad[9]);
                        totReale = Double.parseDouble(ad[11]);
                        totNonFisc = Double.parseDouble(ad[12]);
                        tot4 = Double.parseDouble(ad[13]);
                        tot5 = Double.parseDouble(ad[14]);
                        tot6 = Double.parseDouble(ad[16]);
                        tot1 = Integer.parseInt(ad[18]);
                        tot2 = Double.parseDouble(ad[19]);
                        tot3 = Integer.parseInt(ad[20]);
                        chiusuraFiscaleCloud = new ChiusuraFiscaleCloud(DateController.internToday(), totNonSCorr, incassoCash, incassoTotI, incassoCarta, incassoTicket, 0, resoTotI, totReale, totNonFisc, tot4, tot5, tot6, tot2, totDocChiusi, tot1, tot3, matricola, tipoCh, totReso, totAnnullo, cardReso, cardAnnullo, printerNumber, numChiusura, cassiere.getId(), numSaldoRT, versione, 0);
                    } else { //RT G100
                        int totReso, totAnnullo, cardReso, cardAnnullo, numSaldoRT;
                        String printerNumber, versione;
                        // G100: twelve VAT rates come from fields 3 to 14 of the "e/" reply. If
                        // that reply's status is not 0 the list stays empty and no cloud record is
                        // built.
                        List<Double> percImposte = new ArrayList<>(12);
                        //LETTURA DELLE 12 ALIQUOTE IVA
                        AxonMicrelecReplyPacketData prd = instance.writeCommand("e/");
                        if (prd.getStatus() == 0) {
                            String[] imposte = prd.getReceivedString().split("/");
                            for (int i = 0; i < 12; i++)
                                percImposte.add(i, Double.parseDouble(imposte[i + 3]));
                        }
                        //LETTURA TOTALI ZETA
                        rpd = instance.writeCommand("0/2");
                        // Both the rate list and the "0/2" reply must be valid; otherwise the
                        // error is logged and chiusuraFiscaleCloud stays null.
                        if (!percImposte.isEmpty() && rpd.getStatus() == 0) {
                            String[] zetaData = rpd.getReceivedString().split("/");
                            List<Double> totZeta = new ArrayList<>(12);
                            double incassoTotZeta = 0, incassoContiCorr = 0, incassoTotIZ = 0, ResoTotIZ = 0, totNonFiscZ = 0;
                            // Each rate has an 11-field group starting at field 5 (5, 16, 27, up
                            // to 126), so the "0/2" reply needs at least 131 fields. Fields c and
                            // c+2 are summed into totZeta and ResoTotIZ, while fields c+3 and c+4
                            // are grossed up by the rate and rounded to cents: 10.00 at 22 % adds
                            // 12.20.
                            for (int i = 0, c = 5; i < 12; i++, c += 11) {
                                double cTot = Double.parseDouble(zetaData[c + 2]) + Double.parseDouble(zetaData[c]);
                                totZeta.add(i, cTot);
                                incassoTotZeta += Double.parseDouble(zetaData[c]);
                                incassoContiCorr += Double.parseDouble(zetaData[c + 2]);
                                ResoTotIZ += cTot;
                                incassoTotIZ += Precision.round(Double.parseDouble(zetaData[c + 3]) + Double.parseDouble(zetaData[c + 3]) * (percImposte.get(i) / 100), 2, BigDecimal.ROUND_HALF_UP);
                                totNonFiscZ += Precision.round(Double.parseDouble(zetaData[c + 4]) + Double.parseDouble(zetaData[c + 4]) * (percImposte.get(i) / 100), 2, BigDecimal.ROUND_HALF_UP);
                            }
                            //COMANDO VERSIONE
                            String[] vd = instance.writeCommand("v/").getReceivedString().split("/");
                            versione = vd[3];
                            //COMANDO NUMERO ZETA
                            String[] cd = instance.writeCommand(",/13/1/30").getReceivedString().split("/");
                            // For G100 the Z number is field 4 of ",/13/1/30", not field 3 as in
                            // the other branch.
                            numSaldoRT = Integer.parseInt(cd[4]);
                            rpd = instance.writeCommand(",/7/");
                            cd = rpd.getReceivedString().split("/");
                            totReso = Integer.parseInt(cd[3]);
                            totAnnullo = Integer.parseInt(cd[4]);
                            cardReso = Integer.parseInt(cd[5]);
                            cardAnnullo = Integer.parseInt(cd[6]);
                            printerNumber = cd[8];

                            // The record's last argument is 1 here and 0 in the non-G100 branch.
                            chiusuraFiscaleCloud = new ChiusuraFiscaleCloud(DateController.internToday(), totZeta.get(0), totZeta.get(1), totZeta.get(2), totZeta.get(3), totZeta.get(4), totZeta.get(5), totZeta.get(6), totZeta.get(7), totZeta.get(8), totZeta.get(9), totZeta.get(10), totZeta.get(11), incassoTotZeta, incassoContiCorr, totNonFiscZ, incassoTotIZ, 0.0, ResoTotIZ, 0.0, 0.0, 0, 0, 0, matricola, tipoCh, totReso, totAnnullo, cardReso, cardAnnullo, printerNumber, numChiusura, cassiere.getId(), numSaldoRT, versione, 1);
                        } else {
                            MainLogger.getInstance(mContext).writeLog(cassiere, "CHIUSURA FISCALE - ERRORE DURANTE LETTURA TOTALI REPARTI");
                        }
                    }
                }
                //STAMPA DEI TOTALI REPARTI SE SELEZIONATO
                if (pc.getGiornalieroReparti())
                    rpd = instance.writeCommand("x/4///");
                //STAMPA DEI TOTALI IVA SE SELEZIONATO
                if (pc.getGiornalieroIva())
                    rpd = instance.writeCommand("x/1///");
                //STAMPA CHIUSURA FISCALE SE NON GIA' STAMPATA
                if (rpaz == null) {
                    // The closure is printed here only when the inactive-period branch did not
                    // already print it; both paths record the digital flag for this printer's IP.
                    instance.printChiusuraFiscale();
                    ItemFiscaleStampa.setValueDigitalSc(mContext, 1, modelPrinter.getIp());
                }
                //INVIO LOGGING AL WS MOBIPOS
                MobiposController.SendToCloudEreasedRowsLoggingFile(mContext, ao.getClId(), ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), cassiere, ao.getWSEndpoint());
                //INVIO CHIUSURA FISCALE AL CLOUD MOBIPOS (SOLO SE FLAG ATTIVO) AL WS MOBIPOS
                if (pc.getTrasmissioneChiusureFiscaliCloud() && chiusuraFiscaleCloud != null && dbHandler.newChiusuraFiscaleCloud(chiusuraFiscaleCloud))
                    MobiAPIController.SendToCloudChiusureFiscali(mContext, ao, cassiere);
                //COUNTDOWN PER IL VISUALIZZATORE
                if (!instance.getIsG100())
                    for (int i = 40; i >= 1; i--) {
                        // Counts from 40 down to 1 with one-second sleeps; an interrupt only cuts
                        // short a single wait.
                        asyncLoading.update(i);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                    }
            }
        } catch (AxonMicrelecProtocolException e) {
            // Returned directly; the finally block still disconnects when mult is true.
            return e.getReplyPacketData();
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("ERROR - OPERAZIONI CASSA - AXON HYDRA - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            rpd = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            if (mult) instance.disconnect();
        }
        // For a Z closure the returned packet is the last reply stored in rpd: from ",/10", the
        // version or ",/7/" query, or one of the optional report commands.
        return rpd;
    }

    /**
     * Runs one named cash-register command and returns its reply. ANL and CL skip the initial
     * status check and the others check first. FND, PRL and VRS open a transaction with "6/1/" for
     * PRL or "6/0/" otherwise, print the optional description, send the absolute amount and close
     * with "5/1/0////". An unknown name returns -55003 without anything being sent. The connection
     * is closed in finally.
     */
    public AxonMicrelecReplyPacketData sendCommand(String command, String price, String string) {
        AxonMicrelecReplyPacketData rpd;
        try {
            instanceAxon();
            if (!command.equalsIgnoreCase("ANL") && !command.equalsIgnoreCase("CL"))
                instance.checkPrinterStatus();
            // The switch compares names case-sensitively, while the status-check test above
            // ignores case.
            switch (command) {
                case "APC":
                    rpd = instance.writeCommand("q/1/");
                    break;
                case "FND":
                case "PRL":
                case "VRS":
                    String tipoOp = command.equals("PRL") ? "6/1/" : "6/0/";
                    //APERTURA TRANSAZIONE
                    try {
                        instance.writeCommand(tipoOp);
                    } catch (AxonMicrelecProtocolException e) {
                        // Statuses 0, -550013, -550014 and -550016 are tolerated at each step, and
                        // the sequence continues; any other status ends the command with that
                        // packet.
                        if (e.getReplyPacketData().getStatus() != 0 && e.getReplyPacketData().getStatus() != -550013 && e.getReplyPacketData().getStatus() != -550016 && e.getReplyPacketData().getStatus() != -550014)
                            return e.getReplyPacketData();
                    }
                    //STAMPA DESCRIZIONE
                    if (!string.isEmpty())
                        try {
                            instance.printNonFiscalLine(string, BOLD_PARAMS);
                        } catch (AxonMicrelecProtocolException e) {
                            if (e.getReplyPacketData().getStatus() != 0 && e.getReplyPacketData().getStatus() != -550013 && e.getReplyPacketData().getStatus() != -550016 && e.getReplyPacketData().getStatus() != -550014)
                                return e.getReplyPacketData();
                        }
                    //STAMPA IMPORTO
                    try {
                        // price must parse as a double, and its sign is dropped: "-12.5" sends
                        // "5/1/12.5////".
                        instance.writeCommand("5/1/" + Math.abs(Double.parseDouble(price)) + "////");
                    } catch (AxonMicrelecProtocolException e) {
                        if (e.getReplyPacketData().getStatus() != 0 && e.getReplyPacketData().getStatus() != -550013 && e.getReplyPacketData().getStatus() != -550016 && e.getReplyPacketData().getStatus() != -550014)
                            return e.getReplyPacketData();
                    }
                    //CHIUSURA TRANSAZIONE
                    rpd = instance.writeCommand("5/1/0////");
                    break;
                case "DL":
                    // DL sends one fixed command string.
                    rpd = instance.writeCommand("\\/96/0///1234567890//////////////");
                    break;
                case "CL":
                    rpd = instance.writeCommand(")/118/0");
                    break;
                case "ANL":
                    rpd = instance.writeCommand("+/");
                    break;
                case "ERF":
                    // The invoice series is cut to 3 characters by Utils.substring and padded with
                    // spaces, then six zeros follow: series "A" sends "I/A  000000/1/".
                    rpd = instance.writeCommand("I/" + StringUtils.rightPad(Utils.substring(pc.getSerieFatturaScontrino(), 3), 3, " ") + StringUtils.leftPad(String.valueOf(0), 6, "0") + "/1/");
                    break;
                case "GDFE":
                    // GDFE checks status a second time and inserts price unchanged.
                    instance.checkPrinterStatus();
                    rpd = instance.writeCommand("@/3/////" + price + "/1/");
                    break;
                case "RCFNUM":
                    //RICHIESTA RCF NUMBER
                    rpd = instance.checkPrinterStatus();
                    instance.writeCommandWithoutResponse("@/6/" + price + "/" + price + "/////1/");
                    break;
                case "RCFDATA":
                    //RICHIESTA RCF DATA
                    rpd = instance.checkPrinterStatus();
                    instance.writeCommandWithoutResponse("@/7/////" + price + "/" + price + "/1/");
                    break;
                default:
                    rpd = new AxonMicrelecReplyPacketData(-55003, null); // Comando inesistente
                    break;
            }
        } catch (AxonMicrelecProtocolException e) {
            rpd = e.getReplyPacketData();
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("ERROR - OPERAZIONI CASSA - AXON HYDRA - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            rpd = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
        return rpd;
    }

    /**
     * Prints a drawer inventory, or a case listing when is_valigia is true. Denomination values
     * are in cents. For each inventory entry, the pieces found in valigiaArray with the same value
     * count as drawer pieces (CA). The rest go to overflow when tipo is "OF" and to the case
     * otherwise. overflowTotLast seeds the overflow amount. Outside case mode, a fondoCassa list
     * adds the float and the amount to hand in.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaInventarioDrawer(Cassiere cassiere, ArrayList<ItemDenominationStampa> inventario, ArrayList<ItemDenominationStampa> valigiaArray, ArrayList<ItemDenominationStampa> fondoCassa, boolean is_valigia, double overflowTotLast) {
        AxonMicrelecReplyPacketData reply;
        try {
            instanceAxon();
            this.instance.checkPrinterStatus();
            this.instance.startQueuing();
            this.instance.printNonFiscalLine("STAMPA " + (!is_valigia ? "INVENTARIO" : "VALIGIA"), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            this.instance.printNonFiscalEmptyLine();
            // The date is the current time formatted with formatHour.
            this.instance.printNonFiscalLine("DATA : " + formatHour.format(GregorianCalendar.getInstance().getTime()), NO_PARAMS_CENTER);
            this.instance.printNonFiscalEmptyLine();
            this.instance.printNonFiscalLine("CASSIERE : " + cassiere.getNominativo(), NO_PARAMS);
            this.instance.printNonFiscalEmptyLine();
            // Row widths are 16 + 11 + 14 + 7 = 48 on 80 mm and 14 + 6 + 8 + 4 = 32 otherwise.
            String format = modelPrinter.is80mm() ? "%-16s%11s%14s%7s" : "%-14s%6s%8s%4s";
            this.instance.printNonFiscalLine(String.format(format, "DESCRIZIONE", "PZ.", "TOTAL", "TIPO"), BOLD_PARAMS);
            this.instance.printNonFiscalBreakLine();
            int totTagli = 0;
            int pezziTot = 0, pezziTotVal = 0, pezziTotOf = 0;
            double overflowTot = overflowTotLast, valigiaTot = 0, cassettoTot = 0;
            for (ItemDenominationStampa denominationStampa : inventario) {
                ItemDenominationStampa itemRef = null;
                for (ItemDenominationStampa ndenominationStampa : valigiaArray) {
                    // Matching is by exact value. An entry with no match has 0 drawer pieces, so
                    // all of its pieces are external.
                    if (ndenominationStampa.getValue() == denominationStampa.getValue()) {
                        itemRef = ndenominationStampa;
                        break;
                    }
                }
                int pezzi_cassetto = itemRef != null ? itemRef.getPezzi() : 0;
                // Value 500 with 10 pieces in the inventory and 4 in valigiaArray gives 4 drawer
                // pieces (20.00) and 6 external ones (30.00).
                int pezzi_ext = denominationStampa.getPezzi() - pezzi_cassetto;

                totTagli += pezzi_cassetto;
                pezziTot += denominationStampa.getPezzi();
                // Per-line amounts are rounded to cents, while the running totals stay unrounded
                // until printed.
                double totCassetto = Precision.round((denominationStampa.getValue() * pezzi_cassetto) / 100.0, 2, BigDecimal.ROUND_HALF_UP);
                double totExt = Precision.round((denominationStampa.getValue() * pezzi_ext) / 100.0, 2, BigDecimal.ROUND_HALF_UP);
                if (denominationStampa.getTipo().equals("OF")) {
                    pezziTotOf += pezzi_ext;
                    // Overflow and case totals are kept in currency units: value / 100 × pieces.
                    overflowTot += (denominationStampa.getValue() / 100.0) * pezzi_ext;
                } else {
                    pezziTotVal += pezzi_ext;
                    valigiaTot += (denominationStampa.getValue() / 100.0) * pezzi_ext;
                }
                cassettoTot += (denominationStampa.getValue() / 100.0) * pezzi_cassetto;
                // Drawer lines are not printed in case mode.
                if (pezzi_cassetto != 0 && !is_valigia)
                    this.instance.printNonFiscalLine(String.format(format, Utils.decimalFormat(denominationStampa.getValue() / 100.0), pezzi_cassetto, Utils.decimalFormat(totCassetto), "CA"), NO_PARAMS);
                if (pezzi_ext != 0)
                    this.instance.printNonFiscalLine(String.format(format, Utils.decimalFormat(denominationStampa.getValue() / 100.0), pezzi_ext, Utils.decimalFormat(totExt), denominationStampa.getTipo()), NO_PARAMS);
            }
            // Case mode zeroes the drawer totals, and the piece count is later set to case plus
            // overflow pieces.
            if (is_valigia) {
                cassettoTot = 0;
                totTagli = 0;
            }
            this.instance.printNonFiscalEmptyLine();
            this.instance.printNonFiscalBreakLine();
            this.instance.printNonFiscalLine("LEGENDA", BOLD_PARAMS);
            if (!is_valigia)
                this.instance.printNonFiscalLine("CA = CASSETTO", NO_PARAMS);
            this.instance.printNonFiscalLine("OF = OVERFLOW", NO_PARAMS);
            this.instance.printNonFiscalLine("VA = VALIGIA", NO_PARAMS);
            this.instance.printNonFiscalBreakLine();
            this.instance.printNonFiscalLine("SUBTOTAL", BOLD_PARAMS);
            this.instance.printNonFiscalBreakLine();
            format = modelPrinter.is80mm() ? "%-14s%11s%15s" : "%-12s%8s%12s";
            if (!is_valigia)
                this.instance.printNonFiscalLine(String.format(format, "CASSETTO", totTagli, Utils.decimalFormat(Precision.round(cassettoTot, 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
            else pezziTot = pezziTotVal + pezziTotOf;
            // Case and overflow subtotals print in both modes.
            this.instance.printNonFiscalLine(String.format(format, "VALIGIA", pezziTotVal, Utils.decimalFormat(Precision.round(valigiaTot, 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
            this.instance.printNonFiscalLine(String.format(format, "OVERFLOW", pezziTotOf, Utils.decimalFormat(Precision.round(overflowTot, 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
            this.instance.printNonFiscalBreakLine();
            // TOTAL adds the drawer, overflow and case amounts, with the drawer at 0 in case mode.
            this.instance.printNonFiscalLine(String.format(format, "TOTAL", pezziTot, Utils.decimalFormat(Precision.round(cassettoTot + overflowTot + valigiaTot, 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
            if (fondoCassa != null && !is_valigia) { //Printing Fondo Cassa
                this.instance.printNonFiscalBreakLine();
                this.instance.printNonFiscalLine("FONDO CASSA ", BOLD_PARAMS);
                format = modelPrinter.is80mm() ? "%-15s%10s%23s" : "%-12s%8s%12s";
                this.instance.printNonFiscalLine(String.format(format, "DESCRIZIONE", "PZ.", "TOTAL"), BOLD_PARAMS);
                this.instance.printNonFiscalBreakLine();
                double fondoCassaTot = 0;
                int fondoCassaPezzi = 0;
                for (ItemDenominationStampa denominationStampa : fondoCassa) {
                    fondoCassaPezzi += denominationStampa.getPezzi();
                    // Float amounts per line are pieces × value / 100.
                    fondoCassaTot += (denominationStampa.getPezzi() * denominationStampa.getValue()) / 100.0;
                    this.instance.printNonFiscalLine(String.format(format, Utils.decimalFormat(denominationStampa.getValue() / 100.0), denominationStampa.getPezzi(), Utils.decimalFormat((denominationStampa.getPezzi() * denominationStampa.getValue()) / 100.0)), NO_PARAMS);
                }
                this.instance.printNonFiscalLine(String.format(format, "TOTAL", fondoCassaPezzi, Utils.decimalFormat(Precision.round(fondoCassaTot, 2, BigDecimal.ROUND_HALF_UP))), BOLD_PARAMS);
                this.instance.printNonFiscalBreakLine();
                // The hand-in amount is the drawer total minus the float, floored at 0: 250.00
                // against 100.00 prints 150.00.
                double versato = Utils.substract(cassettoTot, fondoCassaTot);
                this.instance.printNonFiscalLine("SUBTOTAL", BOLD_PARAMS);
                this.instance.printNonFiscalBreakLine();
                // The inventory total here is the same sum of drawer, case and overflow as the
                // TOTAL line above.
                this.instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "INVENTARIO EURO", Utils.decimalFormat(Precision.round(cassettoTot + valigiaTot + overflowTot, 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                this.instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "FONDO CASSA EURO", Utils.decimalFormat(Precision.round(fondoCassaTot, 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                this.instance.printNonFiscalBreakLine();
                this.instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "VERSAMENTO EURO", Utils.decimalFormat(Precision.round(versato > 0 ? versato : 0, 2, BigDecimal.ROUND_HALF_UP))), BOLD_PARAMS);
                this.instance.printNonFiscalBreakLine();
                this.instance.printNonFiscalEmptyLine();
            }
            this.instance.writeCommand("m/");
            this.instance.stopQueing();
            this.instance.getStatusQueing();
            reply = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            reply = e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - STAMPA INVENTARIO GLORY- " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            reply = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            this.instance.disconnect();
        }
        return reply;
    }

    /**
     * Prints a drawer event slip: a title and an amount label chosen by typeOperation, the value,
     * and, when doc is above 0, the document number with today's date. RIMOZIONEVALIGIA and
     * ARCHIVIAZIONE share the amount label. Widths are 22 + 10 = 32, or 25 + 23 = 48 on 80 mm.
     * Non-protocol failures are logged twice and mapped to -55003.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaOperationDrawer(double value, int doc, TypeOperationStampaDrawer typeOperation) {
        AxonMicrelecReplyPacketData ret;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();
            instance.printNonFiscalEmptyLine();
            switch (typeOperation) {
                case RESTO:
                    instance.printNonFiscalLine("Resto non erogato", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    break;
                case ERRHARDWARE:
                    instance.printNonFiscalLine("Errore hardware", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    break;
                case RIMOZIONEVALIGIA:
                    instance.printNonFiscalLine("Valigia rimossa", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    break;
                case ARCHIVIAZIONE:
                    instance.printNonFiscalLine("Archiviazione", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    break;
            }
            instance.printNonFiscalEmptyLine(2);
            String param = "%-22s%10s";
            if(modelPrinter.is80mm()) {
                param = "%-25s%23s";
            }
            switch (typeOperation) {
                case RESTO:
                    instance.printNonFiscalLine(String.format(param, "Importo non erogato :", Utils.decimalFormat(value)), NO_PARAMS);
                    break;
                case ERRHARDWARE:
                    instance.printNonFiscalLine(String.format(param, "Importo versato :", Utils.decimalFormat(value)), NO_PARAMS);
                    break;
                case RIMOZIONEVALIGIA:
                case ARCHIVIAZIONE:
                    instance.printNonFiscalLine(String.format(param, "Importo valigia :", Utils.decimalFormat(value)), NO_PARAMS);
                    break;
            }
            instance.printNonFiscalEmptyLine();
            if (doc > 0)
                instance.printNonFiscalLine("DOCUMENTO N : " + doc + " DEL " + format.format(parseFormat.parse(DateController.internTodayDate())), NO_PARAMS_CENTER);
            instance.printNonFiscalEmptyLine();
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            ret = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            ret = e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - Stampa operazione drawer - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            ret = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
        return ret;
    }

    /**
     * Lists the denominations missing from the float with piece counts and totals. Values are in
     * cents, so 3 pieces of 200 add 6.00. Widths are 17 + 15 = 32, or 24 + 24 = 48 on 80 mm.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaDifferenceFondoCassetto(ArrayList<ItemDenominationStampa> differenceStampa) {
        AxonMicrelecReplyPacketData ret;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("Fondo cassa mancante", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalEmptyLine();
            String format = "%-17s%15s";
            if(modelPrinter.is80mm()) {
                format = "%-24s%24s";
            }
            instance.printNonFiscalLine(String.format(format, "EUR-TAGLI", "PZ DA INTEGRARE"), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalBreakLine();
            double total = 0.;
            int totItem = 0;
            for (ItemDenominationStampa it : differenceStampa) {
                totItem += it.getPezzi();
                total += it.getPezzi() * (it.getValue() / 100.);
                instance.printNonFiscalLine(String.format(format, Utils.decimalFormat(it.getValue() / 100.), it.getPezzi()), NO_PARAMS);
            }
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL PEZZI :", totItem), NO_PARAMS);
            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL EUR :", Utils.decimalFormat(total)), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            ret = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            ret = e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - STAMPA RESTO GLORY - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            ret = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }

        return ret;
    }

    /**
     * Prints a failed POS payment: two titles, the POS text with "/" changed to "-", the amount
     * and the ids line. Success returns a packet with status 0 and a null string, while most
     * methods here use an empty string.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaErrorePos(String text, Cassiere c, double total) {
        AxonMicrelecReplyPacketData ret;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();
            instance.printNonFiscalLine("Pos bancario", new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalLine("Pagamento non eseguito", new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
            // The text is split on "\n\n" and then on "\n", so a third newline survives as an
            // empty line at the start of the next block.
            String[] blocchi = text.split("\\n\\n");
            for (String s : blocchi) {
                String[] riga = s.split("\\n");
                for (String l : riga)
                    instance.printNonFiscalLine(Utils.fixStringSf20(l.replace("/", "-")), NO_PARAMS_CENTER);
            }
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL :", Utils.decimalFormat(total)), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
            stampaFilialeTermCassiere(ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), c.getId());
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            ret = new AxonMicrelecReplyPacketData(0, null);
        } catch (AxonMicrelecProtocolException e) {
            ret = e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - STAMPA ERRORE POS PAGAMENTO - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            ret = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
        return ret;
    }

    /**
     * Prints the printer's own header lines on the current connection; the callers here call it
     * before startQueuing. On an empty cache it queries the header with readConfiguration(false,
     * ...), which keeps the caller's connection open, and parses the reply with
     * getIntestazioneByStampante. Entries with empty text are skipped, and each line keeps the
     * params parsed from the printer.
     */
    private void printFiscalIntestazione() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        if (intestazioneFiscal == null || intestazioneFiscal.isEmpty()) {
            intestazioneFiscal = getIntestazioneByStampante(readConfiguration(false, AxonOpType.INTESTAZIONE, null), AxonOpType.INTESTAZIONE);
        }
        for (AxonIntestazione i : intestazioneFiscal) {
            if (StringUtils.isNotEmpty(i.getText()))
                instance.printNonFiscalLine(i.getText(), i.getParam());
        }
        instance.printNonFiscalEmptyLine();
    }

    /**
     * Prints the two Pagamico counters after the printer's header, inside a batch that starts with
     * "W/". The only status check is the one in readConfiguration, which runs only when the header
     * cache is empty. Non-protocol errors return -55002.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaChiusuraPagamico(double total1, double total2, Cassiere cassiere) {
        AxonMicrelecReplyPacketData ret;
        try {
            instanceAxon();
            printFiscalIntestazione();
            instance.startQueuing();
            instance.writeCommand("W/");
            instance.printNonFiscalLine("Chiusura Pagamico", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine("Total Contatore 1 : " + Utils.decimalFormat(total1), new WritePrinterParams(false, true));
            instance.printNonFiscalLine("Total Contatore 2 : " + Utils.decimalFormat(total2), new WritePrinterParams(false, true));
            instance.printNonFiscalBreakLine();
            stampaFilialeTermCassiere(pv.getId(), pc.getId(), cassiere.getId());
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            ret = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            ret = e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            ret = new AxonMicrelecReplyPacketData(-55002, "");
        } finally {
            instance.disconnect();
        }
        return ret;
    }

    /**
     * Prints a courtesy receipt with quantities and descriptions but no prices. Rows with a
     * negative price, RE rows and products excluded with flag 0 are skipped. With
     * pc.getStampaBarcodeDocumentoCommerciale() a barcode of pv id (3 digits), pc id (4) and sale
     * id (9) is added: 7, 3 and 1234 give "0070003000001234". Non-protocol errors return -55002.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaScontrinoCortesia(Venban entity, Cassiere cassiere) {
        AxonMicrelecReplyPacketData ret;
        try {
            instanceAxon();
            printFiscalIntestazione();
            // Rows are loaded with the 0L and false arguments and are not regrouped.
            TreeNode<VenbanRow> node = dbHandler.getVenbanRowsBy(entity.getId(), 0L, false);
            instance.startQueuing();
            // "W/" is the first command of the batch, as in the other copies printed after the
            // fiscal header.
            instance.writeCommand("W/");
            instance.printNonFiscalLine("SCONTRINO CORTESIA", new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalBreakLine();
            for (TreeNode<VenbanRow> n : node.toTreeList()) {
                VenbanRow row = n.getValue();
                if (row.getPrezzo() < 0. || row.getTipo().equalsIgnoreCase("RE"))
                    continue;
                long idProd = MobiposController.getIdProductByRowOnList(n);
                if (dbHandler.getEscludiByProductId(idProd, 0))
                    continue;
                if (row.getTipo().equalsIgnoreCase("MR")) {
                    instance.printNonFiscalLine("* " + row.getDescrizioneProdottoEcr(modelPrinter.getMaxRowSizeLess(2)), NO_PARAMS);
                } else {
                    Prodotto p = dbHandler.getProductById(idProd, pv.getCountryId());
                    if (p != null && p.getaPeso()) {
                        // Weighed products use a 7-wide quantity with " kg X " and others a 5-wide
                        // quantity with " X ". In both layouts getMaxRowSizeLess(8) cuts the
                        // description.
                        instance.printNonFiscalLine(String.format("%-7s kg X %s", row.getQtyToPrint(7), row.getDescrizioneProdottoEcr(modelPrinter.getMaxRowSizeLess(8))), NO_PARAMS);
                    } else {
                        instance.printNonFiscalLine(String.format("%-5s X %s", row.getQtyToPrint(5), row.getDescrizioneProdottoEcr(modelPrinter.getMaxRowSizeLess(8))), NO_PARAMS);
                    }
                }
            }
            instance.printNonFiscalBreakLine();
            if (pc.getStampaBarcodeDocumentoCommerciale()) {
                instance.printNonFiscalEmptyLine();
                // barcode: point of sale (3 digits) + till (4 digits) + sale id (9 digits), zero padded
                String barcodeData = String.format("%3s", pv.getId()).replace(' ', '0') + String.format("%4s", pc.getId()).replace(' ', '0') + StringUtils.leftPad(String.valueOf(entity.getId()), 9, "0");
                instance.writeCommand("[/60/2/2/73/" + barcodeData.length() + "/" + barcodeData + "/");
                instance.printNonFiscalEmptyLine();
            }
            stampaFilialeTermCassiere(pv.getId(), pc.getId(), cassiere.getId());
            instance.printNonFiscalLine("GRAZIE E ARRIVEDERCI", NO_PARAMS_CENTER);
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            ret = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            ret = e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            ret = new AxonMicrelecReplyPacketData(-55002, "");
        } finally {
            instance.disconnect();
        }
        return ret;
    }

    /**
     * Prints footer lines of the type-3 header for pc.getId(). Pie1 prints whenever it has text,
     * and pie2 to pie5 only when their behaviour is 0, so entries with any other behaviour are
     * left out here.
     */
    public void stampaPiePaginaIntestazionePreconto() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        Intestazione in = dbHandler.getIntestazione(pc.getId(), 3);
        if (in != null) {
            if (in.getPie1() != null && !StringUtils.isEmpty(in.getPie1().getPie())) {
                instance.printNonFiscalLine(in.getPie1().getPie(), NO_PARAMS_CENTER);
            }
            if (in.getPie2() != null && !StringUtils.isEmpty(in.getPie2().getPie()) && in.getPie2().getBehaviour() == 0) {
                instance.printNonFiscalLine(in.getPie2().getPie(), NO_PARAMS_CENTER);
            }
            if (in.getPie3() != null && !StringUtils.isEmpty(in.getPie3().getPie()) && in.getPie3().getBehaviour() == 0) {
                instance.printNonFiscalLine(in.getPie3().getPie(), NO_PARAMS_CENTER);
            }
            if (in.getPie4() != null && !StringUtils.isEmpty(in.getPie4().getPie()) && in.getPie4().getBehaviour() == 0) {
                instance.printNonFiscalLine(in.getPie4().getPie(), NO_PARAMS_CENTER);
            }
            if (in.getPie5() != null && !StringUtils.isEmpty(in.getPie5().getPie()) && in.getPie5().getBehaviour() == 0) {
                instance.printNonFiscalLine(in.getPie5().getPie(), NO_PARAMS_CENTER);
            }
        }
    }

    /**
     * Prints the stored header of the given type for pc into the current batch. For types other
     * than 1, the two inte lines come first when haveInte() is true. With rows true, a blank line
     * and the non-empty rows 1 to 5 follow, centred and sized by dimensionChar(). A missing header
     * prints nothing.
     */
    public void stampaIntestazione(int type, boolean rows) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        Intestazione in = dbHandler.getIntestazione(pc.getId(), type);
        if (in != null) {
            if (type != 1 && in.haveInte()) {
                if (in.isSetInte1()) {
                    instance.printNonFiscalLine(in.getInte1(dimensionChar()), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                }
                if (in.isSetInte2()) {
                    instance.printNonFiscalLine(in.getInte2(dimensionChar()), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                }
            }
            if (rows) {
                instance.printNonFiscalEmptyLine();
                if (!StringUtils.isEmpty(in.getRow1()))
                    instance.printNonFiscalLine(in.getRow1(dimensionChar()), NO_PARAMS_CENTER);
                if (!StringUtils.isEmpty(in.getRow2()))
                    instance.printNonFiscalLine(in.getRow2(dimensionChar()), NO_PARAMS_CENTER);
                if (!StringUtils.isEmpty(in.getRow3()))
                    instance.printNonFiscalLine(in.getRow3(dimensionChar()), NO_PARAMS_CENTER);
                if (!StringUtils.isEmpty(in.getRow4()))
                    instance.printNonFiscalLine(in.getRow4(dimensionChar()), NO_PARAMS_CENTER);
                if (!StringUtils.isEmpty(in.getRow5()))
                    instance.printNonFiscalLine(in.getRow5(dimensionChar()), NO_PARAMS_CENTER);
            }
        }
    }

    /**
     * Prints a fidelity points summary into the current batch. Without a sale, only the available
     * points are shown. With one, available = getPuntiDisponibli() + puntiPresi − puntiUsati (120
     * + 15 − 50 = 85), and the used figure adds the order's used points when o is given. The
     * previous balance is the card's unchanged getPuntiDisponibli().
     */
    public void stampaSituazionePunti(Venban entity, Fidelity fid, CloudOrdini o) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        instance.printNonFiscalEmptyLine();
        instance.printNonFiscalLine(getString(R.string.fid1), NO_PARAMS);
        instance.printNonFiscalLine("FIDELITY CARD : " + fid.getNumCard(), D_HEIGHT_PARAMS);
        int disp = fid.getPuntiDisponibli();
        ProfiloFidelity profilo = dbHandler.getFidelityProfileById(fid.getIdProfilo(), null);
        if (entity != null) {
            int puntiUtilizzati = entity.getVenbanFidelity().getPuntiUsati();
            disp += entity.getVenbanFidelity().getPuntiPresi() - entity.getVenbanFidelity().getPuntiUsati();
            if (o != null) {
                puntiUtilizzati += o.getPuntiUsati();
            }
            instance.printNonFiscalLine(printValUtilizzatoFid(profilo, puntiUtilizzati), NO_PARAMS);
            instance.printNonFiscalLine(printValGuadagnatoFid(profilo, entity.getVenbanFidelity().getPuntiPresi()), NO_PARAMS);
            instance.printNonFiscalLine(printValPrecedenteFid(profilo, fid.getPuntiDisponibli()), NO_PARAMS);
        }
        instance.printNonFiscalLine(printValDispFid(profilo, disp), NO_PARAMS);
        instance.printNonFiscalEmptyLine();
    }

    /**
     * Prints a card's points balance as one batch: points earned are available plus used (85 + 50
     * = 135), followed by used and available.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaSaldoPuntiFidelity(Fidelity fid) {
        AxonMicrelecReplyPacketData ret;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();
            instance.printNonFiscalLine(getString(R.string.fid1), new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine("FIDELITY CARD : " + fid.getNumCard(), D_HEIGHT_PARAMS);
            ProfiloFidelity p = dbHandler.getFidelityProfileById(fid.getIdProfilo(), null);
            int puntiTotale = fid.getPuntiDisponibli() + fid.getPuntiUsati();
            instance.printNonFiscalLine(printValGuadagnatoFid(p, puntiTotale), NO_PARAMS);
            instance.printNonFiscalLine(printValUtilizzatoFid(p, fid.getPuntiUsati()), NO_PARAMS);
            instance.printNonFiscalLine(printValDispFid(p, fid.getPuntiDisponibli()), NO_PARAMS);
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            ret = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            ret = e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            ret = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
        return ret;
    }

    /**
     * Prints a non-fiscal copy of a sale after the printer's own header: rows regrouped with the
     * sale's last price list, tips and advances, payments, total, an optional barcode, the sale's
     * own ids, the ticket number and customer data. The tobacco amount from
     * getTotaleTabacchiPagamento is taken out of the total and out of one payment line.
     * Non-protocol errors return -55002.
     */
    public AxonMicrelecReplyPacketData stampaCopiaScontrinoNonFiscale(Venban venban, TreeNode<VenbanRow> root)
    {
        try
        {
            this.instanceAxon();
            printFiscalIntestazione();
            this.instance.startQueuing();
            this.instance.writeCommand("W/");
            // The scontrino parlante text, when present, prints upper-cased at the top.
            if (!StringUtils.isEmpty(venban.getScontrinoParlante()))
                this.instance.printNonFiscalLine(venban.getScontrinoParlante().toUpperCase(Locale.getDefault()),
                        NO_PARAMS);
            // Regrouping uses the sale's last price list from the database in place of mode 2.
            final TreeNode<VenbanRow> root2 = MobiposController.raggruppaMovimenti(root,
                    pv.isRaggruppaVarianti(), dbHandler.getLastListinoByVenban(venban.getId()));
            for (TreeNode<VenbanRow> item : root2.toTreeList())
            {
                final VenbanRow rn = item.getValue();
                if (rn.getTipo().equalsIgnoreCase("PVP"))
                    continue;
                final long idProductByRowOnList = MobiposController.getIdProductByRowOnList(item);
                // Rows of excluded products (flag 0) are skipped; PVP rows were already skipped.
                if (!this.dbHandler.getEscludiByProductId(idProductByRowOnList, 0))
                {
                    // Return rows print "RESO: " and the unformatted getPrezzo() value.
                    if (rn.getTipo().equalsIgnoreCase("RE"))
                        this.instance.printNonFiscalLine(String.format(this.modelPrinter.formatRow2Param(14),
                                "RESO: " + rn.getDescrizioneProdottoEcr(this.modelPrinter.getMaxRowSizeLess(20)),
                                rn.getPrezzo()), NO_PARAMS);
                    else if (rn.getTipo().equalsIgnoreCase("SC") || rn.getTipo().equalsIgnoreCase("SCF"))
                        this.instance.printNonFiscalLine(String.format(this.modelPrinter.formatRow2Param(14),
                                rn.getDescrizioneProdottoEcr(this.modelPrinter.getMaxRowSizeLess(14)),
                                Utils.decimalFormat(rn.getTotale())), NO_PARAMS);
                    else
                    {
                        // printRowFiscal decides which ordinary rows appear. Price decimals come
                        // from MobiPOSApplication.getListino for the row's own price list.
                        if (this.printRowFiscal(rn))
                        {
                            if (rn.getTipo().equalsIgnoreCase("MR"))
                                this.instance
                                        .printNonFiscalLine(
                                                String.format(this.modelPrinter.formatRow2Param(14),
                                                        "* " + rn.getDescrizioneProdottoEcr(
                                                                this.modelPrinter.getMaxRowSizeLess(16)),
                                                        Utils.decimalFormat(Precision.round(rn.getTotale(), 2, BigDecimal.ROUND_HALF_UP))),
                                                NO_PARAMS);
                            else
                            {
                                final Prodotto prod = this.dbHandler.getProductById(idProductByRowOnList,
                                        pv.getCountryId());
                                if (prod != null && prod.getaPeso())
                                {
                                    this.instance.printNonFiscalLine(rn.getDescrizioneProdottoEcr(),
                                            NO_PARAMS);
                                    // Weighed products print the tare (only when positive) and the
                                    // net weight, both with three decimals.
                                    final String tara = (rn.getTara() > 0) ? ("Tara " + Utils.threeDecimalFormat(rn.getTara()) + " kg ") : "";
                                    final String netto = "Netto " + Utils.threeDecimalFormat(rn.getQty()) + " kg ";
                                    final String tot = tara + netto;
                                    this.instance.printNonFiscalLine(tot, NO_PARAMS);
                                    // A discounted weighed row shows the undiscounted price and
                                    // amount; otherwise the discounted price and the row total.
                                    if (rn.getPrezzo() != rn.getPrezzoScontato())
                                        this.instance.printNonFiscalLine(String.format(
                                                this.modelPrinter.formatRow2Param(14), rn.getQtyToPrint() + " kg x " + Utils
                                                        .customDecimalFormat(rn.getPrezzo(), MobiPOSApplication
                                                                .getListino(this.mContext, rn.getIdListino())
                                                                .getDecimali()),
                                                Utils.decimalFormat(Precision
                                                        .round(rn.getPrezzo() * rn.getQty(), 2, BigDecimal.ROUND_HALF_UP))),
                                                NO_PARAMS);
                                    else
                                        this.instance.printNonFiscalLine(
                                                String.format(this.modelPrinter.formatRow2Param(14),
                                                        rn.getQtyToPrint() + " kg x " + Utils.customDecimalFormat(
                                                                rn.getPrezzoScontato(),
                                                        MobiPOSApplication.getListino(this.mContext, rn.getIdListino()).getDecimali()),
                                                    Utils.decimalFormat(rn.getTotale())),
                                                NO_PARAMS);
                                }
                                else
                                {
                                    // A quantity other than 1 adds a "qty x price" line before the
                                    // description, whose amount is round(prezzo × qty, 2); the
                                    // discount line below brings it to the amount paid.
                                    if (rn.getQty() != 1)
                                        this.instance.printNonFiscalLine(rn.getQtyToPrint() + " x "
                                                        + Utils.customDecimalFormat(
                                                        rn.getPrezzo(),
                                                        MobiPOSApplication.getListino(this.mContext, rn.getIdListino()).getDecimali()),
                                                NO_PARAMS);
                                    this.instance
                                            .printNonFiscalLine(
                                                    String.format(this.modelPrinter.formatRow2Param(14),
                                                            rn.getDescrizioneProdottoEcr(
                                                                    this.modelPrinter.getMaxRowSizeLess(14)),
                                                            Utils.decimalFormat(Precision.round(
                                                                    rn.getPrezzo() * rn.getQty(), 2, BigDecimal.ROUND_HALF_UP))),
                                                    NO_PARAMS);
                                }
                                if (rn.getPrezzo() != rn.getPrezzoScontato())
                                    this.instance.printNonFiscalLine(String.format(
                                            this.modelPrinter.formatRow2Param(14),
                                            "SCONTO " + Utils.decimalFormat(rn.getSconto()) + " %",
                                            "-" + Utils.decimalFormat(Precision.round(rn.getQty()
                                                    * Utils.substract(rn.getPrezzo(), rn.getPrezzoScontato()), 2, BigDecimal.ROUND_HALF_UP))),
                                            NO_PARAMS);
                            }
                        }
                    }
                }
            }
            // Tips are rounded to cents; advances print as stored.
            for (VenbanExtraPrint extraPrint : this.dbHandler.getExtraManceByVenbanId(venban.getId()))
                this.instance.printNonFiscalLine(String.format(this.modelPrinter.formatRow2Param(14),
                        this.getString(R.string.mancia),
                        Utils.decimalFormat(Precision.round(extraPrint.getTotale(), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
            for (VenbanExtraPrint extraPrint : this.dbHandler.getExtraAccontoByVenbanId(venban.getId()))
                this.instance.printNonFiscalLine(
                        String.format(this.modelPrinter.formatRow2Param(14), this.getString(R.string.acconto),
                                Utils.decimalFormat(extraPrint.getTotale())),
                        NO_PARAMS);
            this.instance.printNonFiscalBreakLine();
            // The tobacco total for this sale; a value of 0 turns off every deduction below.
            final double totaleTabacchi = this.dbHandler.getTotaleTabacchiPagamento(venban);
            // the tobacco total is deducted only from the first payment that exceeds it
            boolean segnaleError = false;
            // PR sales show only getPaga10(), reduced by the tobacco total when that total is
            // non-zero and smaller.
            if (venban.getTipoMovimento().equalsIgnoreCase("PR"))
            {
                if (venban.getPaga10() > totaleTabacchi && totaleTabacchi != 0)
                    this.instance.printNonFiscalLine(
                            String.format(this.modelPrinter.formatRow2Param(14), "CONTANTI",
                                    Utils.decimalFormat(
                                            Precision.round(Utils.substract(venban.getPaga10(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP))),
                            NO_PARAMS);
                else
                    this.instance.printNonFiscalLine(String.format(
                            this.modelPrinter.formatRow2Param(14), "CONTANTI",
                            Utils.decimalFormat(venban.getPaga10()), 8), NO_PARAMS);
            }
            else
            {
                // Other sales list the non-zero standard payments and then every custom payment.
                // segnaleError makes only the first payment that exceeds a non-zero tobacco total
                // carry the deduction: with tobacco 10.00, paga1 0 and paga2 30.00, CARTE prints
                // 20.00 and later lines print in full.
                if (venban.getPaga1() != 0)
                    if (venban.getPaga1() > totaleTabacchi && totaleTabacchi != 0)
                    {
                        this.instance.printNonFiscalLine(
                                String.format(this.modelPrinter.formatRow2Param(14), "CONTANTI",
                                        Utils.decimalFormat(Precision.round(
                                                Utils.substract(venban.getPaga1(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP))),
                                NO_PARAMS);
                        segnaleError = true;
                    }
                    else
                        this.instance.printNonFiscalLine(String.format(this.modelPrinter.formatRow2Param(14),
                                        "CONTANTI", Utils.decimalFormat(venban.getPaga1())),
                                NO_PARAMS);
                if (venban.getPaga2() != 0)
                    if (venban.getPaga2() > totaleTabacchi && totaleTabacchi != 0 && !segnaleError)
                    {
                        this.instance.printNonFiscalLine(
                                String.format(this.modelPrinter.formatRow2Param(14), "CARTE",
                                        Utils.decimalFormat(Precision.round(
                                                Utils.substract(venban.getPaga2(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP))),
                                NO_PARAMS);
                        segnaleError = true;
                    }
                    else
                        this.instance.printNonFiscalLine(String.format(this.modelPrinter.formatRow2Param(14),
                                        "CARTE", Utils.decimalFormat(venban.getPaga2())),
                                NO_PARAMS);
                if (venban.getPaga3() != 0)
                    if (venban.getPaga3() > totaleTabacchi && totaleTabacchi != 0 && !segnaleError)
                    {
                        this.instance.printNonFiscalLine(
                                String.format(this.modelPrinter.formatRow2Param(14), "ASSEGNI",
                                        Utils.decimalFormat(Precision.round(
                                                Utils.substract(venban.getPaga3(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP))),
                                NO_PARAMS);
                        segnaleError = true;
                    }
                    else
                        this.instance.printNonFiscalLine(String.format(this.modelPrinter.formatRow2Param(14),
                                        "ASSEGNI", Utils.decimalFormat(venban.getPaga3())),
                                NO_PARAMS);
                if (venban.getPaga4() != 0)
                {
                    String tipo = "CREDITO";
                    // With pc.isXml70() and a sale marked segue fattura, the credit line is
                    // labelled "NON RISCOSSO SEGUE FATTURA", cut to getMaxRowSizeLess(14).
                    if (this.pc.isXml70() && venban.isSegueFattura())
                        tipo = "NON RISCOSSO SEGUE FATTURA";
                    final String pagName = Utils.substring(tipo, this.modelPrinter.getMaxRowSizeLess(14));
                    if (venban.getPaga4() > totaleTabacchi && totaleTabacchi != 0 && !segnaleError)
                    {
                        this.instance.printNonFiscalLine(String.format(this.modelPrinter.formatRow2Param(14),
                                        pagName, Utils.decimalFormat(Precision
                                                .round(Utils.substract(venban.getPaga4(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP))),
                                NO_PARAMS);
                        segnaleError = true;
                    }
                    else
                        this.instance.printNonFiscalLine(
                                String.format(this.modelPrinter.formatRow2Param(14), pagName,
                                        Utils.decimalFormat(venban.getPaga4())),
                                NO_PARAMS);
                }
                if (venban.getPagamentiPersonalizzati() != null)
                    for (VenbanPayment payment : venban.getPagamentiPersonalizzati())
                        if (payment.getImporto() > totaleTabacchi && totaleTabacchi != 0
                                && !segnaleError)
                        {
                            this.instance.printNonFiscalLine(
                                    String.format(this.modelPrinter.formatRow2Param(14), payment.getFormaPagamento(),
                                            Utils.decimalFormat(Precision
                                                    .round(Utils.substract(payment.getImporto(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP))),
                                    NO_PARAMS);
                            segnaleError = true;
                        }
                        else
                            this.instance.printNonFiscalLine(String.format(
                                    this.modelPrinter.formatRow2Param(14), payment.getFormaPagamento(),
                                    Utils.decimalFormat(payment.getImporto())), NO_PARAMS);
            }
            // TOTAL is the sale total minus the tobacco total.
            this.instance.printNonFiscalLine(
                    String.format(this.modelPrinter.formatRow2Param(14), "TOTAL",
                            Utils.decimalFormat(Utils.substract(venban.getTotale(), totaleTabacchi))),
                    D_HEIGHT_PARAMS);
            this.instance.printNonFiscalEmptyLine();
            // The barcode uses the same pv/pc/sale layout as the courtesy receipt.
            if (this.pc.getStampaBarcodeDocumentoCommerciale())
            {
                this.instance.printNonFiscalEmptyLine();
                // barcode: point of sale id, register id and document id, zero padded
                String idBarcode = String.format("%3s", pv.getId()).replace(' ', '0') + String
                        .format("%4s", pc.getId()).replace(' ', '0')
                        + StringUtils.leftPad(String.valueOf(venban.getId()), 9,
                        "0");
                this.instance.writeCommand("[/60/2/2/73/" + idBarcode.length() + "/" + idBarcode + "/");
                this.instance.printNonFiscalEmptyLine();
            }
            // The ids come from the sale itself, not from the current session.
            this.stampaFilialeTermCassiere(venban.getIdPuntoVendita(), venban.getIdPuntoCassa(),
                    venban.getIdCassiere());
            // The ticket number prints only when it is set and pc.getStampaNumeroTicket() is on.
            if (venban.getNumeroTicket() != 0 && this.pc.getStampaNumeroTicket())
            {
                this.instance.printNonFiscalEmptyLine();
                this.instance.printNonFiscalLine("* TICKET NUMERO : " + venban.getNumeroTicket() + " *",
                        D_HEIGHT_PARAMS);
                this.instance.printNonFiscalEmptyLine();
            }
            // Customer data print only when pc asks for them and the sale's customer is found in
            // the database.
            if (this.pc.getStampaAssociaCliente() && venban.getIdCliente() != 0)
            {
                final Cliente cliente = this.dbHandler.getClienteById(venban.getIdCliente());
                if (cliente != null)
                    this.stampaDatiClientiNonFiscale(cliente);
            }
            this.instance.writeCommand("m/");
            this.instance.stopQueing();
            this.instance.getStatusQueing();
            return new AxonMicrelecReplyPacketData(0, "");
        }
        catch (AxonMicrelecProtocolException e)
        {
            return e.getReplyPacketData();
        }
        catch (Exception e2)
        {
            DebugLogger.getInstance().writeException(e2);
            return new AxonMicrelecReplyPacketData(-55002, "");
        }
        finally
        {
            this.instance.disconnect();
        }
    }

    /**
     * Prints customer data into the current batch: the description in 48-character chunks, address
     * lines from getIndirizzoInfoToPrintArray(48), CF and PIVA when non-empty, and notes as a
     * multi-line block.
     */
    public void stampaDatiClientiNonFiscale(Cliente cliente)
            throws AxonMicrelecProtocolException, IOException, InterruptedException
    {
        this.instance.printNonFiscalEmptyLine();
        this.instance.printNonFiscalLine("DATI CLIENTE", NO_PARAMS_CENTER);
        for (String line : Utils.SplitStringIntoArrayFixedLength(cliente.getDescrizione(), 48))
            this.instance.printNonFiscalLine(line, NO_PARAMS);
        for (String line : cliente.getIndirizzoInfoToPrintArray(48))
            this.instance.printNonFiscalLine(line, NO_PARAMS);
        if (!StringUtils.isEmpty(cliente.getCf()))
            this.instance.printNonFiscalLine(cliente.getCf(), NO_PARAMS);
        if (!StringUtils.isEmpty(cliente.getPiva()))
            this.instance.printNonFiscalLine(cliente.getPiva(), NO_PARAMS);
        if (!StringUtils.isEmpty(cliente.getNote()))
            this.instance.printNonFiscalMultiLine(cliente.getNote(), NO_PARAMS);
        this.instance.printNonFiscalEmptyLine();
    }

    /**
     * Prints the financial report i for filter f as one batch after the printer's header. It
     * covers the period, operator and room; counts for receipts, voids, discounts, returns and,
     * with the restaurant module, covers and service; totals and payment details; invoices,
     * grouped income and cash movements; the sections enabled by pc flags; and final totals, a
     * note and the ids line. After the batch it sends the erased-rows log to the cloud.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaRapportoFinanziario(Cassiere c, FilterRapportoFinanziario f, ItemCompleteRapportoFinanziario i) {
        AxonMicrelecReplyPacketData otr;
        try {
            if (instance != null) {
                instanceAxon();
                instance.checkPrinterStatus();
                printFiscalIntestazione();
                instance.startQueuing();
                // getTypeOfRapporto() 0 prints the from/to period with format. Any other type
                // prints the current time and, when the dates were edited, the hour range.
                if (f.getTypeOfRapporto() == 0) {
                    instance.printNonFiscalLine("Periodo dal " + f.getTmpInizio(this.format), NO_PARAMS);
                    instance.printNonFiscalLine("Al " + f.getTmpFine(this.format), NO_PARAMS);
                } else {
                    instance.printNonFiscalMultiLine("Rapporto finanziario al " + formatHour.format(GregorianCalendar.getInstance().getTime()), NO_PARAMS);
                    if (f.dateIsEdit()) {
                        instance.printNonFiscalLine("Dalle ora : " + f.getOraInizio() + " alle ora : " + f.getOraFine(), NO_PARAMS);
                    }
                }
                // Operator id 0 prints "Tutti"; any other id loads the cashier from the database.
                instance.printNonFiscalLine("Operatore : " + (f.getIdCassiere() == 0 ? "Tutti" : dbHandler.getCassiereSync(f.getIdCassiere(), null, false).getNominativo()), NO_PARAMS);
                if (f.getIdSala() != 0) {
                    instance.printNonFiscalLine("Sala : " + f.getNomeSala(mContext, dbHandler), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine("SCONTRINI", BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL EURO", Utils.decimalFormat(i.getItemRFScontrini().getTotaleEuroScontrini())), NO_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "SCONTRINI", i.getItemRFScontrini().getTotaleNumeroScontrini()), NO_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Num. Pezzi", Utils.threeDecimalFormat(i.getItemRFScontrini().getTotalePezzi())), NO_PARAMS);
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("SCONTRINI ANNULLATI", BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL EURO", Utils.decimalFormat(i.getItemRFAnnulli().getTotale())), NO_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "SCONTRINI", i.getItemRFAnnulli().getNumero()), NO_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Num. Pezzi", Utils.threeDecimalFormat(i.getItemRFAnnulli().getTotalePezzi())), NO_PARAMS);
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("SCONTI", BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL EURO", Utils.decimalFormat(i.getItemRFScontrini().getTotaleEuroSconti())), NO_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Num. Pezzi", i.getItemRFScontrini().getTotaleMovimentiSconti()), NO_PARAMS);
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("RESI", BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL EURO", Utils.decimalFormat(i.getItemRFResi().getTotaleEuro())), NO_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Num. Pezzi", Utils.decimalFormat(i.getItemRFResi().getTotaleMovimenti())), NO_PARAMS);
                // Covers and service appear only with the restaurant module.
                if (ao.isModuloRistorazione()) {
                    instance.printNonFiscalEmptyLine();
                    instance.printNonFiscalLine("COPERTI", BOLD_PARAMS);
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL EURO", Utils.decimalFormat(i.getItemRFCoperti().getTotaleEuro())), NO_PARAMS);
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Num", i.getItemRFCoperti().getTotaleNumero()), NO_PARAMS);

                    instance.printNonFiscalEmptyLine();
                    instance.printNonFiscalLine("SERVIZIO", BOLD_PARAMS);
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL EURO", Utils.decimalFormat(i.getItemRFServizio().getTotaleEuro())), NO_PARAMS);
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Num", i.getItemRFServizio().getTotaleNumero()), NO_PARAMS);
                }
                instance.printNonFiscalEmptyLine();
                // Precision.round(value, 2, BigDecimal.ROUND_HALF_UP) rounds to two decimals before formatting. It is
                // applied to these summary totals but not to TOTAL VENDUTO below.
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Scontrini Incassati",Utils.decimalFormat(Precision.round(i.getTotaleCorrispettiviIncassati(),2, BigDecimal.ROUND_HALF_UP))), BOLD_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Scontrini non Riscossi",Utils.decimalFormat(Precision.round(i.getTotaleCorrispettiviNonRiscossi(),2, BigDecimal.ROUND_HALF_UP))), BOLD_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Fatture Dirette",Utils.decimalFormat(Precision.round(i.getTotaleFattureDirette(),2, BigDecimal.ROUND_HALF_UP))), BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                // TOTAL VENDUTO prints getTotaleInCassa(), the same value shown as TOTAL IN CASSA
                // at the end.
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL VENDUTO", Utils.decimalFormat(i.getTotaleInCassa())), BOLD_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Fatture da Scontrino", Utils.decimalFormat(Precision.round(i.getTotaleFattureScontrino(),2, BigDecimal.ROUND_HALF_UP))), BOLD_PARAMS);

                instance.printNonFiscalEmptyLine();

                if (i.getFormePagamento() != null && !i.getFormePagamento().isEmpty()) {
                    String what = modelPrinter.is80mm() ? "%-34s%14s" : "%-20s%12s";
                    int int_use = modelPrinter.is80mm() ? 34 : 20;
                    // The header uses formatRow2Param(10) to leave room for the longer label.
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(10), "DETTAGLIO SCONTRINI INCASSATI", Utils.decimalFormat(i.getTotaleCorrispettiviIncassati())), BOLD_PARAMS);
                    instance.printNonFiscalLine(String.format(what, "Pagamento", "Euro"), NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                    // Paid forms (getCorrispettivoNonPagato() 0) print here and unpaid ones (1) in
                    // the next block. One-level forms, and forms whose type equals p1 to p4 or
                    // "Altro", print flush left. The others are indented four spaces and cut four
                    // characters shorter.
                    for (ItemRFFormePagamento ifp : i.getFormePagamento()) {
                        if(ifp.getCorrispettivoNonPagato() == 0) {
                            if(ifp.isOneLevelPayment()){
                                instance.printNonFiscalLine(String.format(what, ifp.getTipoPagamento(int_use), Utils.decimalFormat(ifp.getValore())), BOLD_PARAMS);
                            }else{
                                if(ifp.getTipoPagamento().equalsIgnoreCase(mContext.getResources().getString(R.string.p1)) || ifp.getTipoPagamento().equalsIgnoreCase(mContext.getResources().getString(R.string.p2)) ||
                                        ifp.getTipoPagamento().equalsIgnoreCase(mContext.getResources().getString(R.string.p3)) || ifp.getTipoPagamento().equalsIgnoreCase(mContext.getResources().getString(R.string.p4)) ||
                                        ifp.getTipoPagamento().equalsIgnoreCase("Altro")){
                                    instance.printNonFiscalLine(String.format(what, ifp.getTipoPagamento(int_use), Utils.decimalFormat(ifp.getValore())), BOLD_PARAMS);
                                }else{
                                    instance.printNonFiscalLine(String.format(what, "    " + ifp.getTipoPagamento(int_use - 4), Utils.decimalFormat(ifp.getValore())), BOLD_PARAMS);
                                }
                            }
                        }
                    }
                    instance.printNonFiscalEmptyLine();
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(12), "DETTAGLIO SCONTRINI NON RISCOSSI", Utils.decimalFormat(i.getTotaleCorrispettiviNonRiscossi())), BOLD_PARAMS);
                    instance.printNonFiscalLine(String.format(what, "Pagamento", "Euro"), NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                    for (ItemRFFormePagamento ifp : i.getFormePagamento()) {
                        if(ifp.getCorrispettivoNonPagato() == 1) {
                           if(ifp.isOneLevelPayment()){
                               instance.printNonFiscalLine(String.format(what, ifp.getTipoPagamento(int_use),
                                       Utils.decimalFormat(ifp.getValore())), NO_PARAMS);
                           }else{
                               if(ifp.getTipoPagamento().equalsIgnoreCase(mContext.getResources().getString(R.string.p1)) || ifp.getTipoPagamento().equalsIgnoreCase(mContext.getResources().getString(R.string.p2)) ||
                                       ifp.getTipoPagamento().equalsIgnoreCase(mContext.getResources().getString(R.string.p3)) || ifp.getTipoPagamento().equalsIgnoreCase(mContext.getResources().getString(R.string.p4)) ||
                                       ifp.getTipoPagamento().equalsIgnoreCase("Altro")){
                                   instance.printNonFiscalLine(String.format(what, ifp.getTipoPagamento(int_use),
                                           Utils.decimalFormat(ifp.getValore())), NO_PARAMS);
                               }else{
                                   instance.printNonFiscalLine(String.format(what, "    " + ifp.getTipoPagamento(int_use - 4),
                                           Utils.decimalFormat(ifp.getValore())), NO_PARAMS);
                               }
                           }
                        }
                    }
                    instance.printNonFiscalBreakLine();
                }

                instance.printNonFiscalEmptyLine();

                instance.printNonFiscalLine("FATTURE", BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL EURO", Utils.decimalFormat(i.getItemRFFatture().getTotaleEuro())), NO_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Num. Fatture", i.getItemRFFatture().getNumero()), NO_PARAMS);
                instance.printNonFiscalEmptyLine();

                // Invoice payment forms show name, invoice count and amount; widths are 25 + 9 +
                // 14 = 48 or 16 + 7 + 9 = 32.
                if (i.getFormePagamentoFatture() != null && !i.getFormePagamentoFatture().isEmpty()) {
                    String what = modelPrinter.is80mm() ? "%-25s%9s%14s" : "%-16s%7s%9s";
                    int int_use = modelPrinter.is80mm() ? 25 : 16;
                    instance.printNonFiscalLine("DETTAGLIO FORME PAG.FATTURE", BOLD_PARAMS);
                    instance.printNonFiscalLine(String.format(what, "Pagamento", "Fatture", "Euro"), NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                    for (ItemRFFormePagamento ifp : i.getFormePagamentoFatture()) {
                        // Names are cut to the column width, and "BONIFICO" is shortened to
                        // "BONIFIC".
                        instance.printNonFiscalLine(String.format(what, ifp.getTipoPagamento(int_use).replace("BONIFICO", "BONIFIC"),
                                ifp.getNumScontrini(), Utils.decimalFormat(ifp.getValore())), NO_PARAMS);
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalEmptyLine();
                }

                // The header shows getTotaleInCassa(); the asterisk points to the note printed
                // near the end.
                if (i.getRiepilogoIncassi() != null && !i.getRiepilogoIncassi().isEmpty()) {
                    String what = modelPrinter.is80mm() ? "%-34s%14s" : "%-20s%12s";
                    int int_use = modelPrinter.is80mm() ? 34 : 20;
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(12), "RIEPILOGO INCASSI *", Utils.decimalFormat(i.getTotaleInCassa())), BOLD_PARAMS);
                    instance.printNonFiscalLine(String.format(what, "Pagamento", "Euro"), NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                    ArrayList<FormaPagamentoGrouped> formePagamentoGrouped = dbHandler.getFormePagamentoGrouped();
                    HashMap<String, Float> mapGrouped = new HashMap<>();
                    for(Map.Entry<String, Float> pg : i.getRiepilogoIncassi().entrySet()){
                        boolean inserted = false;
                        for(FormaPagamentoGrouped singleGrouped : formePagamentoGrouped){
                            for (int x = 0; x < singleGrouped.getFormePagamentoGrouped().length(); x++) {
                                if(pg.getKey().equalsIgnoreCase(singleGrouped.getFormePagamentoGrouped().getString(x))){
                                    if(mapGrouped.containsKey(singleGrouped.getDescrizione())){
                                        mapGrouped.put(singleGrouped.getDescrizione(), Float.parseFloat(String.valueOf(mapGrouped.get(singleGrouped.getDescrizione())))
                                                + Float.parseFloat(String.valueOf(pg.getValue())));
                                    }else{
                                        mapGrouped.put(singleGrouped.getDescrizione(),
                                                Float.parseFloat(String.valueOf(pg.getValue())));
                                    }
                                    inserted = true;
                                }
                            }
                        }
                        if(!inserted){
                            mapGrouped.put(pg.getKey(), Float.parseFloat(String.valueOf(pg.getValue())));
                        }
                    }

                    Set entries = i.getRiepilogoIncassi().entrySet();
                    Iterator entriesIterator = entries.iterator();

                    // Printed lines come straight from getRiepilogoIncassi(): each key cut to
                    // int_use and each value rounded to cents.
                    while (entriesIterator.hasNext()) {
                        Map.Entry<String, Float> mapping = (Map.Entry) entriesIterator.next();
                        instance.printNonFiscalLine(String.format(what, Utils.substring(mapping.getKey(), int_use), Utils.decimalFormat(Precision.round(mapping.getValue().floatValue(),2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalEmptyLine();
                }

                // Cash movements: the total is summed from the non-zero values that are printed.
                ArrayList<MovimentiCassa> mc = i.getMovimentiCassa();
                if (mc != null && !i.getMovimentiCassa().isEmpty()) {
                    String what = modelPrinter.is80mm() ? "%-36s%12s" : "%-20s%12s";
                    int int_use = modelPrinter.is80mm() ? 36 : 20;
                    instance.printNonFiscalLine("MOVIMENTI CASSA", BOLD_PARAMS);
                    instance.printNonFiscalLine(String.format(what, "Descrizione", "Euro"), NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                    double mt = 0;
                    // Movements with value 0 are skipped and left out of the total.
                    for (MovimentiCassa m : i.getMovimentiCassa()) {
                        if (m.getValore() != 0) {
                            instance.printNonFiscalLine(String.format(what, m.getOperazione(int_use), Utils.decimalFormat(m.getValore())), NO_PARAMS);
                            mt += m.getValore();
                        }
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL", Utils.decimalFormat(mt)), NO_PARAMS);
                    instance.printNonFiscalEmptyLine();
                }

                // Shared VAT row layout: 16 + 16 + 16 = 48 or 12 + 12 + 10 = 34 columns.
                String what = modelPrinter.is80mm() ? "%-16s%-16s%16s" : "%-12s%-12s%10s";
                String title = String.format(what, "IMPONIBILE", "IMPOSTA", "TOTAL");

                // The VAT section needs pc.getStampaReportAliquoteIvaRF() and a non-empty list.
                // Each rate prints its description, the column titles and its three amounts, and
                // the column sums are rounded to cents.
                if (pc.getStampaReportAliquoteIvaRF() && i.getAliquoteIva() != null && !i.getAliquoteIva().isEmpty()) {
                    instance.printNonFiscalLine("ALIQUOTE IVA", BOLD_PARAMS);
                    instance.printNonFiscalBreakLine();
                    double tot_aliquote = 0;
                    double tot_imposta = 0;
                    double tot_imponibile = 0;
                    for (ItemRFAliquoteIva a : i.getAliquoteIva()) {
                        instance.printNonFiscalLine(a.getDescrizioneAliquota(), NO_PARAMS);
                        instance.printNonFiscalLine(title, NO_PARAMS);
                        instance.printNonFiscalLine(String.format(what, Utils.decimalFormat(a.getTotaleImponibile()), Utils.decimalFormat(a.getTotaleIva()), Utils.decimalFormat(a.getTotale())), NO_PARAMS);
                        tot_imponibile += a.getTotaleImponibile();
                        tot_imposta += a.getTotaleIva();
                        tot_aliquote += a.getTotale();
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalLine(String.format(what, Utils.decimalFormat(Precision.round(tot_imponibile,2, BigDecimal.ROUND_HALF_UP)), Utils.decimalFormat(Precision.round(tot_imposta,2, BigDecimal.ROUND_HALF_UP)), Utils.decimalFormat(Precision.round(tot_aliquote,2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                    instance.printNonFiscalEmptyLine();
                }

                // Per-rate receipts use the same layout and come in the map's own iteration order.
                if (pc.getStampaReportCorrispettiviRF() && i.getCorrispettivi() != null && !i.getCorrispettivi().isEmpty()) {
                    instance.printNonFiscalLine("CORRISPETTIVI", BOLD_PARAMS);
                    instance.printNonFiscalBreakLine();
                    double tot_corrispettivi = 0;
                    double tot_imposta = 0;
                    double tot_imponibile = 0;
                    Set entries = i.getCorrispettivi().entrySet();
                    Iterator entriesIterator = entries.iterator();

                    while (entriesIterator.hasNext()) {
                        Map.Entry<Double, ItemRFAliquoteIva> mapping = (Map.Entry) entriesIterator.next();
                        ItemRFAliquoteIva a = mapping.getValue();
                        instance.printNonFiscalLine(a.getDescrizioneAliquota(), NO_PARAMS);
                        instance.printNonFiscalLine(title, NO_PARAMS);
                        instance.printNonFiscalLine(String.format(what, Utils.decimalFormat(a.getTotaleImponibile()), Utils.decimalFormat(a.getTotaleIva()), Utils.decimalFormat(a.getTotale())), NO_PARAMS);
                        tot_corrispettivi += a.getTotale();
                        tot_imponibile += a.getTotaleImponibile();
                        tot_imposta += a.getTotaleIva();
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalLine(String.format(what, Utils.decimalFormat(Precision.round(tot_imponibile,2, BigDecimal.ROUND_HALF_UP)), Utils.decimalFormat(Precision.round(tot_imposta,2, BigDecimal.ROUND_HALF_UP)), Utils.decimalFormat(Precision.round(tot_corrispettivi,2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                    instance.printNonFiscalEmptyLine();
                }

                if (pc.getStampaReportCassiereRF() && i.getVenditaCassieri() != null && !i.getVenditaCassieri().isEmpty()) {
                    instance.printNonFiscalLine("VENDITA PER CASSIERE", BOLD_PARAMS);
                    what = modelPrinter.is80mm() ? "%-25s%9s%14s" : "%-14s%9s%9s";
                    int int_use = modelPrinter.is80mm() ? 25 : 14;
                    instance.printNonFiscalLine(String.format(what, "Descrizione", "Scontrini", "Euro"), NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                    for (ItemRFVenditaCassiere v : i.getVenditaCassieri()) {
                        // Cashiers with 0 sales are left out.
                        if (v.getValoreEuro() != 0) {
                            instance.printNonFiscalLine(String.format(what, v.getNominativo(int_use),
                                    v.getNumeroScontrini(), Utils.decimalFormat(v.getValoreEuro())), NO_PARAMS);
                        }
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalEmptyLine();
                }

                // Waiters need the restaurant module as well as the pc flag; getVenditaCamerieri()
                // is read first, so it must be non-null.
                if (!i.getVenditaCamerieri().isEmpty() && pc.getStampaReportCamerieriRF() && ao.isModuloRistorazione()) {
                    instance.printNonFiscalLine("VENDITA PER CAMERIERI", BOLD_PARAMS);
                    what = modelPrinter.is80mm() ? "%-25s%8s%15s" : "%-16s%7s%9s";
                    int int_use = modelPrinter.is80mm() ? 25 : 16;
                    instance.printNonFiscalLine(String.format(what, "Descrizione", "Coperti", "Euro"), NO_PARAMS);
                    instance.printNonFiscalEmptyLine();
                    for (ItemRFVenditaCameriere v : i.getVenditaCamerieri()) {
                        if (v.getValoreEuro() != 0) {
                            instance.printNonFiscalLine(String.format(what, v.getNominativo(int_use),
                                    v.getPzCoperto(), Utils.decimalFormat(v.getValoreEuro())), NO_PARAMS);
                        }
                    }
                    instance.printNonFiscalEmptyLine(2);
                }

                // Category widths are 25 + 9 + 14 = 48 or 17 + 6 + 9 = 32; subcategory rows start
                // with a 4-wide blank column.
                if (pc.getStampaReportCategorieMerceologicheRF() && i.getItemRFCategorie() != null && !i.getItemRFCategorie().isEmpty()) {
                    instance.printNonFiscalLine("CATEGORIE", BOLD_PARAMS);
                    String what1 = modelPrinter.is80mm() ? "%-25s%9s%14s" : "%-17s%6s%9s";
                    String what2 = modelPrinter.is80mm() ? "%4s%-21s%9s%14s" : "%4s%-13s%6s%9s";
                    int int_use = modelPrinter.is80mm() ? 25 : 17;
                    instance.printNonFiscalBreakLine();
                    double tot_pezzi = 0;
                    double tot_euro = 0;
                    for (ItemListExpadable<ItemRFCategorie, ItemRFCategorie> it : i.getItemRFCategorie()) {
                        // Whole piece counts print as integers and fractional ones with three
                        // decimals, so 3.0 prints "3".
                        if (it.getMainItem().getPezzi() % 1 == 0) {
                            instance.printNonFiscalLine(String.format(what1, it.getMainItem().getDescrizione(int_use),
                                    (int) it.getMainItem().getPezzi(), Utils.decimalFormat(it.getMainItem().getTotale())), NO_PARAMS);
                        } else {
                            instance.printNonFiscalLine(String.format(what1, it.getMainItem().getDescrizione(int_use),
                                    Utils.threeDecimalFormat(it.getMainItem().getPezzi()), Utils.decimalFormat(it.getMainItem().getTotale())), NO_PARAMS);
                        }
                        for (ItemRFCategorie a : it.getListOfItem()) {
                            if (a.getPezzi() % 1 == 0) {
                                instance.printNonFiscalLine(String.format(what2, "", a.getDescrizioneSottoCat(int_use - 4),
                                        (int) a.getPezzi(), Utils.decimalFormat(a.getTotale())), NO_PARAMS);
                            } else {
                                instance.printNonFiscalLine(String.format(what2, "", a.getDescrizioneSottoCat(int_use - 4),
                                        Utils.threeDecimalFormat(a.getPezzi()), Utils.decimalFormat(a.getTotale())), NO_PARAMS);
                            }
                        }
                        // The totals add only the main category figures, not the subcategories.
                        tot_pezzi += it.getMainItem().getPezzi();
                        tot_euro += it.getMainItem().getTotale();
                    }
                    instance.printNonFiscalBreakLine();
                    if (tot_pezzi % 1 == 0) {
                        instance.printNonFiscalLine(String.format(what1, "TOTAL:", (int) tot_pezzi, Utils.decimalFormat(tot_euro)), NO_PARAMS);
                    } else {
                        instance.printNonFiscalLine(String.format(what1, "TOTAL:", Utils.threeDecimalFormat(tot_pezzi), Utils.decimalFormat(tot_euro)), NO_PARAMS);
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalEmptyLine();
                }

                if (pc.getStampaReportProdottiRF() && i.getItemsRFProdotti() != null && !i.getItemsRFProdotti().isEmpty()) {
                    instance.printNonFiscalLine("VENDUTO PER PRODOTTO", BOLD_PARAMS);
                    String what1 = modelPrinter.is80mm() ? "%-25s%9s%14s" : "%-17s%6s%9s";
                    int int_use = modelPrinter.is80mm() ? 25 : 17;
                    instance.printNonFiscalLine(String.format(what1, "Codice", "Pezzi", "Euro"), NO_PARAMS);
                    instance.printNonFiscalLine("Descrizione", NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                    for (ItemRFProdotti v : i.getItemsRFProdotti()) {
                        if (v.getPezzi() % 1 == 0) {
                            instance.printNonFiscalLine(String.format(what1, v.getCodice(int_use),
                                    (int) v.getPezzi(), Utils.decimalFormat(v.getTotale())), NO_PARAMS);
                        } else {
                            instance.printNonFiscalLine(String.format(what1, v.getCodice(int_use),
                                    Utils.threeDecimalFormat(v.getPezzi()), Utils.decimalFormat(v.getTotale())), NO_PARAMS);
                        }
                        // The product description gets its own line, cut to
                        // modelPrinter.maxSize().
                        instance.printNonFiscalLine(v.getDescrizione(modelPrinter.maxSize()), NO_PARAMS);
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalEmptyLine();
                }

                // Variants print only with the restaurant module; getVenditaExtra() must be
                // non-null.
                if (!i.getVenditaExtra().isEmpty() && ao.isModuloRistorazione()) {
                    instance.printNonFiscalLine("VENDITA PER VARIANTE", BOLD_PARAMS);
                    what = modelPrinter.is80mm() ? "%-25s%8s%15s" : "%-17s%6s%9s";
                    int int_use = modelPrinter.is80mm() ? 25 : 17;
                    instance.printNonFiscalLine(String.format(what, "Descrizione", "Qta", "Valore"), NO_PARAMS);
                    instance.printNonFiscalEmptyLine();
                    for (ItemRFVenditaExtra v : i.getVenditaExtra()) {
                        instance.printNonFiscalLine(String.format(what, v.getDescrizione(int_use),
                                v.getPezziVenduti(), Utils.decimalFormat(v.getValoreEuro())), NO_PARAMS);
                    }
                    instance.printNonFiscalEmptyLine(2);
                }

                // Tips with a 0 total are skipped.
                if (i.getVenditaMance() != null && !i.getVenditaMance().isEmpty()) {
                    instance.printNonFiscalLine("MANCE", BOLD_PARAMS);
                    what = modelPrinter.is80mm() ? "%-25s%9s%14s" : "%-17s%6s%9s";
                    int int_use = modelPrinter.is80mm() ? 25 : 17;
                    instance.printNonFiscalLine(String.format(what, "Descrizione", "Pezzi", "Euro"), NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                    for (ItemRFVenditaMance v : i.getVenditaMance()) {
                        if (v.getTotale() != 0) {
                            instance.printNonFiscalLine(String.format(what, v.getDescrizione(int_use),
                                    v.getBattute(), Utils.decimalFormat(v.getTotale())), NO_PARAMS);
                        }
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalEmptyLine();
                }

                // Final totals: receipts, cash movements and invoices, then the total in the
                // drawer.
                instance.printNonFiscalLine("TOTALI", BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Scontrini", Utils.decimalFormat(i.getItemRFScontrini().getTotaleEuroScontrini())), NO_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Movimenti cassa", Utils.decimalFormat(i.getTotaleMovimentiCassa())), NO_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Fatture", Utils.decimalFormat(i.getItemRFFatture().getTotaleEuro())), NO_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL IN CASSA", Utils.decimalFormat(i.getTotaleInCassa())), BOLD_PARAMS);
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalMultiLine("* il riepilogo incassi raggruppa le forme di pagamento degli scontrini e delle fatture", NO_PARAMS_CENTER);
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("Stampato il " + formatHour.format(GregorianCalendar.getInstance().getTime()), NO_PARAMS);
                instance.printNonFiscalEmptyLine();
                stampaFilialeTermCassiere(ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), c.getId());
                instance.writeCommand("m/");
                instance.stopQueing();
                instance.getStatusQueing();
                // This runs after the batch status is read; if it throws, the generic catch
                // returns -55003 although the batch was already sent.
                MobiposController.SendToCloudEreasedRowsLoggingFile(mContext, ao.getClId(), ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), c, ao.getWSEndpoint());
            }
            otr = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            otr = e.getReplyPacketData();
        } catch (Exception ioe) {
            DebugLogger.getInstance().writeException(ioe);
            otr = new AxonMicrelecReplyPacketData(-55003, null);
        }finally {
            instance.disconnect();
        }
        return otr;
    }

    /**
     * Prints a table summary for one conto: title, table and room (with the conto number when the
     * table has several), operator or waiter, covers, the table's rows under date headings, the
     * total and a piece count. Widths are 26 + 11 + 11 = 48 or 16 + 8 + 8 = 32.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaRescontoTavolo(OperatoreAbstract oa, Tavolo t, Sala s, int conto)
    {
        try
        {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();
            // Rows and cover count are loaded for the table, its room and the conto; retry
            // parameters are raised by the row count.
            TreeNode<MovimentoRisto> mov = dbHandler.getMovimentBy(t.getId(), t.getIdSala(), conto);
            int coperti = dbHandler.getCopertiFromTavoloAndSala(t.getId(), t.getIdSala(), conto, false);
            instance.increaseRetryParametersIfBusy(mov.getSize());

            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("RESOCONTO TAVOLO", new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalLine(t.getDescrizionePrint() + " - " + s.getDescrizione() + (t.getConti().size() > 1 ? (" - C : " + conto) : ""), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine((oa instanceof Cassiere ? "Operatore: " : "Cameriere: ") + oa.getNominativo(), NO_PARAMS);
            instance.printNonFiscalLine("Coperti num: " + coperti, NO_PARAMS);
            instance.printNonFiscalBreakLine();

            String rowFormat = modelPrinter.is80mm() ? "%-26s%11s%11s" : "%16s%8s%8s";
            int maxCharacter = modelPrinter.is80mm() ? 26 : 16;

            instance.printNonFiscalLine(String.format(rowFormat, "PRODOTTO", "QTA", "EURO"), BOLD_PARAMS);
            instance.printNonFiscalBreakLine();
            WritePrinterParams params = NO_PARAMS;
            double totalePezzi = 0;
            double totaleTotale = 0;
            Date dataCurrent = null;

            for (RigaVenditaAbstract rva : mov.toValueList())
            {
                // A date heading comes before a P or ME row whose parsed getDataIns() differs from
                // the last heading.
                if ((rva.getTipo().equalsIgnoreCase("P") || rva.getTipo().equalsIgnoreCase("ME")) && (dataCurrent == null || !dataCurrent.equals(parseFormat.parse(rva.getDataIns()))))
                {
                    dataCurrent = parseFormat.parse(rva.getDataIns());
                    instance.printNonFiscalEmptyLine();
                    instance.printNonFiscalLine(format.format(dataCurrent), BOLD_PARAMS);
                }
                // SC and SCF rows show no quantity and add nothing to the piece count. C and O
                // rows are neither printed nor totalled.
                if (rva.getTipo().equalsIgnoreCase("SC") || rva.getTipo().equalsIgnoreCase("SCF"))
                {
                    instance.printNonFiscalLine(String.format(rowFormat, rva.getDescrizioneProdottoEcr(maxCharacter), "", Utils.decimalFormat(rva.getTotale())), params);
                }
                else if (!rva.getTipo().equalsIgnoreCase("C") && !rva.getTipo().equalsIgnoreCase("O"))
                {
                    instance.printNonFiscalLine(String.format(rowFormat, rva.getDescrizioneProdottoEcr(maxCharacter), rva.getQtyToPrint(), Utils.decimalFormat(rva.getTotale())), params);
                    totalePezzi += rva.getQty();
                }
                if (rva.getTipo().equalsIgnoreCase("C") || rva.getTipo().equalsIgnoreCase("O"))
                    continue;
                totaleTotale += rva.getTotale();
            }
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL", Utils.decimalFormat(totaleTotale + 0)), new WritePrinterParams(false, true));
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalEmptyLine();
            // Whole counts print without decimals, and a count whose int value is 1 becomes
            // singular by replacing "i" with "o": "1 pezzi" prints "1 pezzo".
            String pezzi = Utils.threeDecimalFormat(totalePezzi) + " pezzi";
            if (totalePezzi % 1.0 == 0.0)
                pezzi = (int) totalePezzi + " pezzi";
            if ((int) totalePezzi == 1)
                pezzi = pezzi.replace("i", "o");
            instance.printNonFiscalLine(pezzi, NO_PARAMS);
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            return new AxonMicrelecReplyPacketData(0, "");
        }
        catch (AxonMicrelecProtocolException ex)
        {
            return ex.getReplyPacketData();
        }
        catch (Exception ex)
        {
            DebugLogger.getInstance().writeException(ex);
            return new AxonMicrelecReplyPacketData(-55003, null);
        }
        finally
        {
            instance.disconnect();
        }
    }

    /**
     * Prints take-away order details into the caller's batch: number, customer, delivery type and
     * time, the customer's phone when present, address, rider, and for DOMICILIO orders the
     * payment and any positive change, then notes.
     */
    public void stampaAsportoTavolo(Asporto asporto) throws AxonMicrelecProtocolException, IOException, InterruptedException
    {
        instance.printNonFiscalEmptyLine();
        instance.printNonFiscalLine(getString(R.string.takeAway1).toUpperCase(), new WritePrinterParams(false, true, true, WritePrinterParams.Alignment.CENTER));
        instance.printNonFiscalLine("NUM #" + asporto.getNumero(), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
        instance.printNonFiscalLine("- " + getString(R.string.customerUpper), NO_PARAMS);
        instance.printNonFiscalLine("  " + asporto.getDescrizionePrint(), BOLD_PARAMS);
        instance.printNonFiscalLine("- " + getString(R.string.typeConsegnaUpper), NO_PARAMS);
        instance.printNonFiscalLine("  " + asporto.getTipoDesc(mContext), BOLD_PARAMS);
        instance.printNonFiscalLine("- " + getString(R.string.prDataDelivery), NO_PARAMS);
        instance.printNonFiscalLine("  " + asporto.getDataOraConsegnaCurrent(mContext).replace("/", "-"), BOLD_PARAMS);
        Cliente cliente = dbHandler.getClienteById(asporto.getIdClienteAsporto());
        if (cliente != null && !cliente.getPhone().isEmpty())
        {
            instance.printNonFiscalLine("- " + getString(R.string.phone), NO_PARAMS);
            instance.printNonFiscalLine("  " + cliente.getPhone(), BOLD_PARAMS);
        }
        if (!asporto.getIndirizzo().isEmpty())
        {
            instance.printNonFiscalLine("- " + getString(R.string.adress), NO_PARAMS);
            instance.printNonFiscalMultiLine(asporto.getIndirizzo(), BOLD_PARAMS);
        }
        if (!asporto.getDescRider().isEmpty())
        {
            instance.printNonFiscalLine("- " + getString(R.string.rider), NO_PARAMS);
            instance.printNonFiscalLine("  " + asporto.getDescRider(), BOLD_PARAMS);
        }
        if (asporto.getTipo().ordinal() == Asporto.Tipo.DOMICILIO.ordinal())
        {
            instance.printNonFiscalLine("- " + getString(R.string.payment), NO_PARAMS);
            instance.printNonFiscalLine("  " + asporto.getTipoPagamentoPrint(mContext), BOLD_PARAMS);
            if (asporto.getRestoCosegnato() > 0)
            {
                instance.printNonFiscalLine("- " + getString(R.string.restoConsegnato), NO_PARAMS);
                instance.printNonFiscalLine("  " + Utils.decimalFormat(asporto.getRestoCosegnato()), BOLD_PARAMS);
            }
        }
        if (asporto.getNote() != null && !StringUtils.isEmpty(asporto.getNote()))
        {
            instance.printNonFiscalLine("- " + getString(R.string.note), NO_PARAMS);
            instance.printNonFiscalMultiLine(asporto.getNote(), BOLD_PARAMS);
        }
        instance.printNonFiscalEmptyLine();
    }

    /**
     * Downloads the receipt PDF for the sale through the protocol, passing the sale date parsed as
     * yyyy-MM-dd (only the leading date part of getData() is read), its z closure and its number.
     * Any failure is logged and null is returned; the connection is closed afterwards.
     */
    public File downloadPDFScontrino(String cf, Venban venban, String url, IDownloadProgress iDownloadProgress)
    {
        instanceAxon();
        try
        {
            return instance.downloadPDFSontrino(cf, new SimpleDateFormat("yyyy-MM-dd").parse(venban.getData()), venban.getzClosure(), venban.getNumero(), url, iDownloadProgress);
        }
        catch (Exception ex)
        {
            DebugLogger.getInstance().writeException(ex);
            return null;
        }
        finally
        {
            instance.disconnect();
        }
    }

    /**
     * Prints a cash count after the printer's header: denominations with their pieces, amounts by
     * payment type, other payments, float, deposits and withdrawals, and the total in the drawer.
     * TOTAL IN CASSA is cTot + creTot + assTot + ticket + the otherPayments values (100 + 50 + 0 +
     * 0 + 20 = 170); float, deposits and withdrawals are printed but not added. Each otherPayments
     * entry needs "descrizione" and "valore", or the JSON error ends the job with -55003.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaDistintaCassa(Cassiere c, ArrayList<TagliView> BDstack, JSONArray otherPayments, double cTot, double creTot, double assTot, double ticket, double prelievi, double versamenti, double fondocassa)
    {
        try
        {
            instanceAxon();
            instance.checkPrinterStatus();
            printFiscalIntestazione();
            instance.startQueuing();
            instance.printNonFiscalEmptyLine(2);
            // The date is today's internal date, reformatted with format.
            instance.printNonFiscalLine("DISTINTA CASSA DEL " + (format.format(parseFormat.parse(DateController.internTodayDate()))), NO_PARAMS_CENTER);
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine("PUNTO VENDITA : " + Utils.fixStringSf20(pv.getDescrizione()), NO_PARAMS);
            instance.printNonFiscalLine("PUNTO CASSA : " + Utils.fixStringSf20(pc.getDescrizione()), NO_PARAMS);
            instance.printNonFiscalLine("CASSIERE : " + c.getId() + " - " + c.getNominativo(), NO_PARAMS);
            instance.printNonFiscalBreakLine();
            for (TagliView tv : BDstack)
            {
                // Denominations with 0 pieces are skipped.
                if (tv.getPezzi() > 0)
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), tv.getPezzi() + " x " + tv.getStrPrint() + " EURO", Utils.decimalFormat(tv.getTotale())), NO_PARAMS);
            }
            instance.printNonFiscalBreakLine();
            if (cTot > 0)
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "CONTANTI", Utils.decimalFormat(cTot)), NO_PARAMS);
            if (creTot > 0)
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "CARTE", Utils.decimalFormat(creTot)), NO_PARAMS);
            if (assTot > 0)
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "ASSEGNI", Utils.decimalFormat(assTot)), NO_PARAMS);
            if (ticket > 0)
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "CREDITO", Utils.decimalFormat(ticket)), NO_PARAMS);
            double altrePagture = 0;
            for (int i = 0; i < otherPayments.length(); i++)
            {
                JSONObject jsonObject = otherPayments.getJSONObject(i);
                instance.printNonFiscalLine(
                        String.format(modelPrinter.formatRow2Param(14), Utils.substring(jsonObject.getString("descrizione"), modelPrinter.getMaxRowSizeLess(14)), Utils.decimalFormat(jsonObject.getDouble("valore"))),
                        NO_PARAMS);
                altrePagture += jsonObject.getDouble("valore");
            }
            // A separator appears only when the float, deposits or withdrawals is positive.
            if (fondocassa > 0 || versamenti > 0 || prelievi > 0)
                instance.printNonFiscalBreakLine();
            if (fondocassa > 0)
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "FONDO CASSA", Utils.decimalFormat(fondocassa)), NO_PARAMS);
            if (versamenti > 0)
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "VERSAMENTI", Utils.decimalFormat(versamenti)), NO_PARAMS);
            // Withdrawals print as a negative amount.
            if (prelievi > 0)
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "PRELIEVI", Utils.decimalFormat(-prelievi)), NO_PARAMS);
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL IN CASSA", Utils.decimalFormat((cTot + creTot + assTot + ticket + altrePagture))), BOLD_PARAMS);
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("FIRMA", NO_PARAMS);
            instance.printNonFiscalEmptyLine(2);
            instance.printNonFiscalBreakLine();
            stampaFilialeTermCassiere(ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), c.getId());
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            return new AxonMicrelecReplyPacketData(0, "");
        }
        catch (AxonMicrelecProtocolException ex)
        {
            return ex.getReplyPacketData();
        }
        catch (Exception ex)
        {
            DebugLogger.getInstance().writeException(ex);
            return new AxonMicrelecReplyPacketData(-55003, null);
        }
        finally
        {
            instance.disconnect();
        }
    }

    /**
     * Returns a 14-character ddMMyyyyHHmmss timestamp followed by "000000" when the model uses the
     * service protocol and dbHandler reports POS payment disabled for isOpSospesa; otherwise it
     * returns an empty string.
     */
    public String checkPaymentPos(int isOpSospesa)
    {
        return (modelPrinter.isServiceAxon() && dbHandler.isPamentoPosDisabled(isOpSospesa)) ? DateController.todayFile("ddMMyyyyHHmmss") + "000000" : "";
    }

    /**
     * Returns the same timestamp for a single payment, but only when its tipo is 1, the model uses
     * the service protocol and POS payment is disabled for its ECR code.
     */
    public String checkPaymentPos(VenbanPayment payment)
    {
        return (payment.getTipoPagamento() == 1 && modelPrinter.isServiceAxon() && dbHandler.isPamentoPosDisabled(payment.getCodiceEcr())) ? DateController.todayFile("ddMMyyyyHHmmss") + "000000" : "";
    }

    /**
     * Splits the printer's error string on "/" and returns false when field 2 is "06" or "07"
     * (ignoring case), true otherwise. A string with fewer than three fields throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean resoNoFiscalError(String errorString)
    {
        String[] arrError = errorString.split("/");
        return !arrError[2].equalsIgnoreCase("06") && !arrError[2].equalsIgnoreCase("07");
    }

    /**
     * Parses the first reply in listData into header entries. Fields come in pairs from index 3:
     * the text, then a size code capped at 4. For PIE the entry count is (fields − 5) / 2 and the
     * list is padded with empty entries up to 6. For other types exactly 9 entries are read, so
     * the reply needs at least 21 fields.
     */
    private ArrayList<AxonIntestazione> getIntestazioneByStampante(ArrayList<AxonMicrelecReplyPacketData> listData, AxonOpType op)
    {
        String[] returnStr = listData.get(0).getReceivedString().split("/");
        ArrayList<AxonIntestazione> list = new ArrayList<>();
        list.clear();
        int count = 0;
        int index = 3;
        if (op.equals(AxonOpType.PIE))
        {
            int fine = (returnStr.length - 5) / 2;
            while (count < fine && returnStr.length > index)
            {
                // The size field is trimmed, turned into an int and capped at 4; subString then
                // cuts the text to match.
                int job = Math.min(4, Utils.zeroIfNullOrEmptyToIntWClear(returnStr[index + 1].trim()));
                String sub = subString(returnStr[index], job);
                // Alignment is read from the untrimmed text and the text is stored trimmed: " ABC
                // " gives 1, " ABC" gives 2 and "ABC " gives 0.
                list.add(new AxonIntestazione(count + 1, (sub.startsWith(" ") && sub.endsWith(" ")) ? 1 : (sub.startsWith(" ") ? 2 : 0), job, sub.trim()));
                index += 2;
                count++;
            }
            // Pads with empty entries numbered fine + 1 up to 6.
            while (fine < 6)
            {
                list.add(new AxonIntestazione(fine + 1, 0, 0, ""));
                fine += 1;
            }
        }
        else
        {
            while (count < 9)
            {
                int job = Math.min(4, Utils.zeroIfNullOrEmptyToIntWClear(returnStr[index + 1].trim()));
                String sub = subString(returnStr[index], job);
                list.add(new AxonIntestazione(count + 1, (sub.startsWith(" ") && sub.endsWith(" ")) ? 1 : (sub.startsWith(" ") ? 2 : 0), job, sub.trim()));
                index += 2;
                count++;
            }
        }
        return list;
    }

    /**
     * Size codes 2 and 3 allow 24 characters and any other code 48. A longer text is cut, so 30
     * characters with code 2 keep the first 24.
     */
    private String subString(String value, int job)
    {
        int count = 48;
        if (job == 2 || job == 3)
            count = 24;
        return value.length() > count ? value.substring(0, count) : value;
    }

    /**
     * Rethrows any throwable without wrapping it (the form of lombok's SneakyThrows, which the
     * methods that catch Throwable use).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so callers need not declare a
        // checked exception; the cast is unchecked and does nothing at run time.
        throw (T) thrown;
    }
}
