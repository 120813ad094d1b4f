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

public class SF20Printer extends AbstractPrinter {
    private final IAxonMicrelecProtocol instance;

    /**
     * Static cache of the fiscal header, shared across all SF20Printer instances;
     * writeConfiguration resets it to null when the header is rewritten.
     */
    private static ArrayList<AxonIntestazione> intestazioneFiscal = null;

    /**
     * Each public operation calls this to initialise and open the protocol instance and
     * disconnects when done. Connect errors for the service and serial variants are only logged,
     * so the following commands run on an unconnected channel and fail there.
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
     * The serial protocol is chosen when the printer is a fiscal DCR, even if it is also flagged
     * as a service printer, because the DCR check comes first.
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

    public SF20Printer(Context context, ModelPrinter modelPrinter) {
        super(context, modelPrinter);
        this.instance = getInstanceByModel(modelPrinter);
    }

    public SF20Printer(Context context, ModelloBasePrinter printerModel, String portPrinter) {
        this(context, new ModelPrinter(printerModel, portPrinter));
    }

    public IAxonMicrelecProtocol getInstance() {
        return instance;
    }

    public void stampaCoupon(CouponRegolaGenerazione couponGenerato) throws AxonMicrelecProtocolException, IOException, InterruptedException, ParseException {
        // All coupon lines are queued and sent as one batch when stopQueing is called further
        // down.
        instance.startQueuing();

        instance.printNonFiscalBreakLine();
        instance.printNonFiscalLine("Coupon",
                new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
        instance.printNonFiscalBreakLine();
        instance.printNonFiscalEmptyLine();

        try {
            // Set when any header row was printed, so the spacer line is only added under a
            // non-empty header.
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

            if (printed) {
                instance.printNonFiscalEmptyLine();
            }


        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        // Type 2 is a fixed amount shown with decimals and "euro"; any other type shows a
        // percentage truncated to an int, so 12.7 prints as "12 %".
        String value = couponGenerato.getTipo() == 2 ? Utils.decimalFormat(couponGenerato.getValore()) + " euro" : ((int) couponGenerato.getValore()) + " %";

        instance.printNonFiscalLine("Sconto " + value, NO_PARAMS_CENTER);

        if (couponGenerato.getSpesaMinimaCoupon() != 0) {
            instance.printNonFiscalLine("Utilizzabile su spesa minima " + Utils.decimalFormat(couponGenerato.getSpesaMinimaCoupon()) + " euro", new WritePrinterParams(WritePrinterParams.Alignment.CENTER));
        }

        if (couponGenerato.isUsaSoloFidelizzati()) {
            instance.printNonFiscalLine("Utilizzabile solo con Carta Fedelta", new WritePrinterParams(WritePrinterParams.Alignment.CENTER));
        }
        // from and to must match parseFormat, or ParseException is thrown after some lines have
        // already been queued.
        instance.printNonFiscalLine("Valido dal " + format.format(parseFormat.parse(couponGenerato.getFrom())) + " al " + format.format(parseFormat.parse(couponGenerato.getTo())), new WritePrinterParams(WritePrinterParams.Alignment.CENTER));
        instance.printNonFiscalLine("nei punti vendita aderenti.", new WritePrinterParams(WritePrinterParams.Alignment.CENTER));


        instance.printNonFiscalEmptyLine(2); //riga vuota

        // comando barcode del codice coupon
        StringBuilder line = new StringBuilder();
        // The barcode command parameters differ by model; the code length is sent before the code
        // itself. The G100 also gets the code printed as text below the barcode.
        if (instance.getIsG100()) {
            line.append("[/40/0/0/99/").append(couponGenerato.getCodice().length()).append("/").append(couponGenerato.getCodice()).append("/");
        } else {
            line.append("[/60/2/2/73/").append(couponGenerato.getCodice().length()).append("/").append(couponGenerato.getCodice()).append("/");
        }
        instance.writeCommand(line.toString());

        instance.printNonFiscalEmptyLine(2); //riga vuota
        if (instance.getIsG100()) {
            instance.printNonFiscalLine(couponGenerato.getCodice(), NO_PARAMS_CENTER);
        }

        instance.printNonFiscalEmptyLine();

        // "m/" is sent last, after all coupon content.
        instance.writeCommand("m/");

        instance.stopQueing();

        // The queue status is read before disconnecting, and the result is not used here.
        instance.getStatusQueing();
        instance.disconnect();
    }

    @Override
    public AxonMicrelecReplyPacketData voidFiscalDocument(Venban venban) {
        AxonMicrelecReplyPacketData reply;
        try {
            instanceAxon();

            instance.checkPrinterStatus();

            StringBuilder line = new StringBuilder();
            // The "+/" prefix starts the void command. The fields follow in this order: 1, the
            // document date in SF20 format, the Z closure number and the document number, each
            // ended by "/".
            line.append("+/");//annullo
            line.append("1/");
            line.append(DateController.SF20Date(venban.getData()));
            line.append("/").append(venban.getzClosure());
            line.append("/").append(venban.getNumero());
            line.append("/");

            instance.writeCommand(line.toString());

            // Status 0 with an empty message means success; protocol errors return the device
            // reply, and any other error returns -55003.
            reply = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            reply = e.getReplyPacketData();
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("ERROR - ANNULLO DOCUMENTO COMMERCIALE DI VENDITA AXON HYDRA - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            reply = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            // The connection is always released here, whether the void succeeded or failed.
            instance.disconnect();
        }

        return reply;
    }

    public InfoDeviceAxon getInfoPrinter() {
        instanceAxon();

        try {
            try {
                instance.checkPrinterStatus();
            } catch (AxonMicrelecProtocolException e) {
                // Status 20, 21 or 94 is handled by sending "+/" and checking status again; any
                // other protocol status falls through to the outer call and the device info is
                // still read.
                if (e.getReplyPacketData().getStatus() == 20 ||
                        e.getReplyPacketData().getStatus() == 21 ||
                        e.getReplyPacketData().getStatus() == 94) {
                    instance.writeCommand("+/");
                    instance.checkPrinterStatus();
                }
            }
            return instance.getInfoDeviceAxon();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    public boolean candDoScontrinoDigitale() {
        instanceAxon();

        try {
            try {
                instance.checkPrinterStatus();
            } catch (AxonMicrelecProtocolException e) {
                // Same recovery as getInfoPrinter: on status 20, 21 or 94 "+/" is sent and status
                // re-checked before asking whether digital receipts are supported; other statuses
                // are ignored here.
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

    public AxonMicrelecReplyPacketData writeConfiguration(AxonOpType opType, IAsyncLoading<Integer> iAsyncLoading, ArrayList<String> data) {
        instanceAxon();

        try {
            instance.checkPrinterStatus();

            switch (opType) {
                case PAGAMENTI:
                    // Exactly 20 entries are written, so data must hold at least 20 items or
                    // get(i) throws IndexOutOfBoundsException, which is not caught by this method
                    // and escapes after disconnect.
                    for (int i = 0; i < 20; i++) {
                        if (iAsyncLoading != null) {
                            iAsyncLoading.update(i + 1);
                        }
                        // Each write is spaced 100 ms apart; with 20 rows this adds about 2
                        // seconds to the operation.
                        Thread.sleep(100);
                        StringBuilder row = new StringBuilder();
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
                        row.append("N/").append(data.get(i));
                        instance.writeCommand(row.toString());
                    }
                    break;
                case IVA:
                    StringBuilder row = new StringBuilder();
                    row.append("b/").append(data.get(0));
                    instance.writeCommand(row.toString());
                    break;
                case INTESTAZIONE:
                    StringBuilder row_i = new StringBuilder();
                    row_i.append("L/").append(data.get(0));
                    // Clearing the shared static header cache makes later readers fetch the header
                    // again after it has been rewritten on the device.
                    intestazioneFiscal = null;
                    // The INTESTAZIONE, PIE and PARAMETRIS cases return the device reply directly,
                    // while the looping cases and IVA report a generic success code 0.
                    return instance.writeCommand(row_i.toString());
                case PIE:
                    StringBuilder row_p = new StringBuilder();
                    row_p.append("#/").append(data.get(0));
                    return instance.writeCommand(row_p.toString());
                case PARAMETRIS:
                    StringBuilder row_pf = new StringBuilder();
                    row_pf.append("&/").append(data.get(0));
                    return instance.writeCommand(row_pf.toString());
                case LOGO:
                    //Disegno la lista linea singola e la mando in stampante
                    for (int i = 0; i < data.size(); i++) {
                        Thread.sleep(100);
                        instance.writeCommand(data.get(i));
                    }
                    break;
            }
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (IOException | InterruptedException e) {
            return new AxonMicrelecReplyPacketData(-55003, e.getMessage());
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } finally {
            instance.disconnect();
        }
    }

    public ArrayList<AxonMicrelecReplyPacketData> readConfiguration(AxonOpType opType, IAsyncLoading<Integer> iAsyncLoading) throws AxonMicrelecProtocolException {
        return readConfiguration(true, opType, iAsyncLoading);
    }

    public ArrayList<AxonMicrelecReplyPacketData> readConfiguration(boolean haveToDisconnect, AxonOpType opType, IAsyncLoading<Integer> iAsyncLoading) throws AxonMicrelecProtocolException {
        ArrayList<AxonMicrelecReplyPacketData> data = new ArrayList<>();

        // With haveToDisconnect false the caller owns the connection: it is neither opened here
        // nor closed in the finally block, so this overload can run inside an existing session.
        if (haveToDisconnect) {
            instanceAxon();
        }

        try {
            instance.checkPrinterStatus();
            switch (opType) {
                case PAGAMENTI:
                    // Slots are numbered from 1 to 20 here, while writeConfiguration indexes data
                    // from 0, so reply i corresponds to data.get(i - 1).
                    for (int i = 1; i <= 20; i++) {
                        if (iAsyncLoading != null) {
                            iAsyncLoading.update(i);
                        }
                        Thread.sleep(100);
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
            // IO and interrupt failures are wrapped into a protocol exception carrying code
            // -55003, so callers only have to handle one exception type.
            throw new AxonMicrelecProtocolException(new AxonMicrelecReplyPacketData(-55003, e.getMessage()));
        } finally {
            if (haveToDisconnect) {
                instance.disconnect();
            }
        }
        return data;
    }

    public void showImageOnDisplay(String data) {
        instanceAxon();

        try {
            StringBuilder line = new StringBuilder();
            // The fixed prefix "7/0/4/" is followed by data and closed with "/"; any error is only
            // logged.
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
}
