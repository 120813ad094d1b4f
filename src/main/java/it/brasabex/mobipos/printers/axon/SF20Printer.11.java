package it.brasabex.mobipos.printers.axon;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import it.brasabex.mobipos.models.vendite.VenbanPayment;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.io.IOException;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class SF20Printer extends AbstractPrinter
{
    private final IAxonMicrelecProtocol instance;

    public AxonMicrelecReplyPacketData stampaCopiaScontrinoNonFiscale(Venban venban, TreeNode<VenbanRow> root)
    {
        try
        {
            // The connection and queue are opened before any output. The finally block always
            // disconnects, even if an exception is thrown.
            this.instanceAxon();
            printFiscalIntestazione();
            // Commands are queued and only sent when stopQueing runs at the end. The "W/" opener
            // here must be matched by the "m/" closer before the queue stops.
            this.instance.startQueuing();
            this.instance.writeCommand("W/");
            if (!StringUtils.isEmpty(venban.getScontrinoParlante()))
                this.instance.printNonFiscalLine(venban.getScontrinoParlante().toUpperCase(Locale.getDefault()),
                        NO_PARAMS);
            // Rows are regrouped, optionally merging variants, before printing. The lines on paper
            // can therefore differ from the stored rows.
            final TreeNode<VenbanRow> root2 = MobiposController.raggruppaMovimenti(root,
                    pv.isRaggruppaVarianti(), dbHandler.getLastListinoByVenban(venban.getId()));
            for (TreeNode<VenbanRow> item : root2.toTreeList())
            {
                final VenbanRow rn = item.getValue();
                // Rows of type "PVP" are never printed.
                if (rn.getTipo().equalsIgnoreCase("PVP"))
                    continue;
                final long idProductByRowOnList = MobiposController.getIdProductByRowOnList(item);
                // Products flagged as excluded are skipped entirely, including their discount
                // line.
                if (!this.dbHandler.getEscludiByProductId(idProductByRowOnList, 0))
                {
                    // Returns show the unit price with a "RESO: " prefix. The description is
                    // shortened by 20 so the prefix still fits beside the 14-wide amount column.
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
                        if (this.printRowFiscal(rn))
                        {
                            // Rows of type "MR" print as one starred line, with the total rounded
                            // to 2 decimals.
                            if (rn.getTipo().equalsIgnoreCase("MR"))
                                this.instance
                                        .printNonFiscalLine(
                                                String.format(this.modelPrinter.formatRow2Param(14),
                                                        "* " + rn.getDescrizioneProdottoEcr(
                                                                this.modelPrinter.getMaxRowSizeLess(16)),
                                                        Utils.decimalFormat(Precision.round(rn.getTotale(), 2, 4))),
                                                NO_PARAMS);
                            else
                            {
                                final Prodotto prod = this.dbHandler.getProductById(idProductByRowOnList,
                                        pv.getCountryId());
                                // Weighed products take up to three lines: the description, the
                                // tare and net weight in kg, and quantity × price. Tare is shown
                                // only when it is greater than zero.
                                if (prod != null && prod.getaPeso())
                                {
                                    this.instance.printNonFiscalLine(rn.getDescrizioneProdottoEcr(),
                                            NO_PARAMS);
                                    final String tara = (rn.getTara() > 0) ? ("Tara " + Utils.threeDecimalFormat(rn.getTara()) + " kg ") : "";
                                    final String netto = "Netto " + Utils.threeDecimalFormat(rn.getQty()) + " kg ";
                                    final String tot = tara + netto;
                                    this.instance.printNonFiscalLine(tot, NO_PARAMS);
                                    // When the row is discounted, the gross amount prezzo × qty is
                                    // printed here and the discount follows on its own line.
                                    // Otherwise the stored total is printed.
                                    if (rn.getPrezzo() != rn.getPrezzoScontato())
                                        this.instance.printNonFiscalLine(String.format(
                                                this.modelPrinter.formatRow2Param(14), rn.getQtyToPrint() + " kg x " + Utils
                                                        .customDecimalFormat(rn.getPrezzo(), MobiPOSApplication
                                                                .getListino(this.mContext, rn.getIdListino())
                                                                .getDecimali()),
                                                Utils.decimalFormat(Precision
                                                        .round(rn.getPrezzo() * rn.getQty(), 2, 4))),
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
                                    // The quantity × unit price line is skipped for a quantity of
                                    // exactly 1.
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
                                                                    rn.getPrezzo() * rn.getQty(), 2, 4))),
                                                    NO_PARAMS);
                                }
                                // Discount amount = qty × (prezzo − prezzoScontato), rounded to 2
                                // decimals. For example, 3 × (2.00 − 1.50) prints -1.50 next to
                                // the percentage.
                                if (rn.getPrezzo() != rn.getPrezzoScontato())
                                    this.instance.printNonFiscalLine(String.format(
                                            this.modelPrinter.formatRow2Param(14),
                                            "SCONTO " + Utils.decimalFormat(rn.getSconto()) + " %",
                                            "-" + Utils.decimalFormat(Precision.round(rn.getQty()
                                                    * Utils.substract(rn.getPrezzo(), rn.getPrezzoScontato()), 2, 4))),
                                            NO_PARAMS);
                            }
                        }
                    }
                }
            }
            // Tips and deposits come after the item rows, one line for each record.
            for (VenbanExtraPrint rn3 : this.dbHandler.getExtraManceByVenbanId(venban.getId()))
                this.instance.printNonFiscalLine(String.format(this.modelPrinter.formatRow2Param(14),
                        this.getString(R.string.mancia),
                        Utils.decimalFormat(Precision.round(rn3.getTotale(), 2, 4))), NO_PARAMS);
            for (VenbanExtraPrint rn3 : this.dbHandler.getExtraAccontoByVenbanId(venban.getId()))
                this.instance.printNonFiscalLine(
                        String.format(this.modelPrinter.formatRow2Param(14), this.getString(R.string.acconto),
                                Utils.decimalFormat(rn3.getTotale())),
                        NO_PARAMS);
            this.instance.printNonFiscalBreakLine();
            // Amounts printed here have this value subtracted: the first qualifying payment and
            // the TOTAL line both show the amount net of it.
            final double totaleTabacchi = this.dbHandler.getTotaleTabacchiPagamento(venban);
            // the tobacco total is deducted only from the first payment that exceeds it
            boolean segnaleError = false;
            // For a "PR" movement only the cash amount from getPaga10 is printed, with no card,
            // cheque, credit or custom payments.
            if (venban.getTipoMovimento().equalsIgnoreCase("PR"))
            {
                // The tobacco total is subtracted only when the payment is strictly greater than
                // it and the total is non-zero. For example, paga10 = 50.00 and tobacco = 12.30
                // prints CONTANTI 37.70.
                if (venban.getPaga10() > totaleTabacchi && totaleTabacchi != 0)
                    this.instance.printNonFiscalLine(
                            String.format(this.modelPrinter.formatRow2Param(14), "CONTANTI",
                                    Utils.decimalFormat(
                                            Precision.round(Utils.substract(venban.getPaga10(), totaleTabacchi), 2, 4))),
                            NO_PARAMS);
                else
                    this.instance.printNonFiscalLine(String.format(
                            this.modelPrinter.formatRow2Param(14), "CONTANTI",
                            Utils.decimalFormat(venban.getPaga10()), 8), NO_PARAMS);
            }
            else
            {
                // Payments of zero print no line. The order cash, cards, cheques, credit, then
                // custom payments decides which one receives the tobacco deduction.
                if (venban.getPaga1() != 0)
                    if (venban.getPaga1() > totaleTabacchi && totaleTabacchi != 0)
                    {
                        this.instance.printNonFiscalLine(
                                String.format(this.modelPrinter.formatRow2Param(14), "CONTANTI",
                                        Utils.decimalFormat(Precision.round(
                                                Utils.substract(venban.getPaga1(), totaleTabacchi), 2, 4))),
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
                                                Utils.substract(venban.getPaga2(), totaleTabacchi), 2, 4))),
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
                                                Utils.substract(venban.getPaga3(), totaleTabacchi), 2, 4))),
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
                    // With isXml70 and a sale flagged segue fattura, the credit line is labelled
                    // as uncollected. The label is cut to the space left beside the amount column.
                    if (this.pc.isXml70() && venban.isSegueFattura())
                        tipo = "NON RISCOSSO SEGUE FATTURA";
                    final String pagName = Utils.substring(tipo, this.modelPrinter.getMaxRowSizeLess(14));
                    if (venban.getPaga4() > totaleTabacchi && totaleTabacchi != 0 && !segnaleError)
                    {
                        this.instance.printNonFiscalLine(String.format(this.modelPrinter.formatRow2Param(14),
                                        pagName, Utils.decimalFormat(Precision
                                                .round(Utils.substract(venban.getPaga4(), totaleTabacchi), 2, 4))),
                                NO_PARAMS);
                        segnaleError = true;
                    }
                    else
                        this.instance.printNonFiscalLine(
                                String.format(this.modelPrinter.formatRow2Param(14), pagName,
                                        Utils.decimalFormat(venban.getPaga4())),
                                NO_PARAMS);
                }
                // Custom payments take part in the same single deduction, so one of them is
                // reduced only when none of the fixed payments above already was.
                if (venban.getPagamentiPersonalizzati() != null)
                    for (VenbanPayment payment : venban.getPagamentiPersonalizzati())
                        if (payment.getImporto() > totaleTabacchi && totaleTabacchi != 0
                                && !segnaleError)
                        {
                            this.instance.printNonFiscalLine(
                                    String.format(this.modelPrinter.formatRow2Param(14), payment.getFormaPagamento(),
                                            Utils.decimalFormat(Precision
                                                    .round(Utils.substract(payment.getImporto(), totaleTabacchi), 2, 4))),
                                    NO_PARAMS);
                            segnaleError = true;
                        }
                        else
                            this.instance.printNonFiscalLine(String.format(
                                    this.modelPrinter.formatRow2Param(14), payment.getFormaPagamento(),
                                    Utils.decimalFormat(payment.getImporto())), NO_PARAMS);
            }
            // The total is printed net of tobacco at double height. For example, totale 80.00 with
            // tobacco 12.30 prints TOTAL 67.70.
            this.instance.printNonFiscalLine(
                    String.format(this.modelPrinter.formatRow2Param(14), "TOTAL",
                            Utils.decimalFormat(Utils.substract(venban.getTotale(), totaleTabacchi))),
                    D_HEIGHT_PARAMS);
            this.instance.printNonFiscalEmptyLine();
            if (this.pc.getStampaBarcodeDocumentoCommerciale())
            {
                this.instance.printNonFiscalEmptyLine();
                // barcode: point of sale id, register id and document id, zero padded
                String idBarcode = String.format("%3s", pv.getId()).replace(' ', '0') + String
                        .format("%4s", pc.getId()).replace(' ', '0')
                        + StringUtils.leftPad(String.valueOf(venban.getId()), 9,
                        "0");
                // The payload length is sent ahead of the data, so it must be computed from the
                // final string.
                this.instance.writeCommand("[/60/2/2/73/" + idBarcode.length() + "/" + idBarcode + "/");
                this.instance.printNonFiscalEmptyLine();
            }
            this.stampaFilialeTermCassiere(venban.getIdPuntoVendita(), venban.getIdPuntoCassa(),
                    venban.getIdCassiere());
            // The ticket number is printed only when it is non-zero and enabled for the register.
            if (venban.getNumeroTicket() != 0 && this.pc.getStampaNumeroTicket())
            {
                this.instance.printNonFiscalEmptyLine();
                this.instance.printNonFiscalLine("* TICKET NUMERO : " + venban.getNumeroTicket() + " *",
                        D_HEIGHT_PARAMS);
                this.instance.printNonFiscalEmptyLine();
            }
            // Customer data is printed only when enabled and the customer is still found. A
            // missing customer is silently skipped.
            if (this.pc.getStampaAssociaCliente() && venban.getIdCliente() != 0)
            {
                final Cliente cliente = this.dbHandler.getClienteById(venban.getIdCliente());
                if (cliente != null)
                    this.stampaDatiClientiNonFiscale(cliente);
            }
            this.instance.writeCommand("m/");
            // stopQueing sends the queued commands. getStatusQueing follows so the printer's reply
            // is read before success is returned.
            this.instance.stopQueing();
            this.instance.getStatusQueing();
            return new AxonMicrelecReplyPacketData(0, "");
        }
        catch (AxonMicrelecProtocolException e)
        {
            // Protocol errors return the printer's own reply, so callers can see the device error
            // code.
            return e.getReplyPacketData();
        }
        catch (Exception e2)
        {
            DebugLogger.getInstance().writeException(e2);
            // Any other failure is logged and returned as code -55002.
            return new AxonMicrelecReplyPacketData(-55002, "");
        }
        finally
        {
            this.instance.disconnect();
        }
    }

    /**
     * This prints a block of customer data. It must run while the caller's queue is open, since it
     * sends no opening or closing command itself.
     */
    public void stampaDatiClientiNonFiscale(Cliente cliente)
            throws AxonMicrelecProtocolException, IOException, InterruptedException
    {
        this.instance.printNonFiscalEmptyLine();
        this.instance.printNonFiscalLine("DATI CLIENTE", NO_PARAMS_CENTER);
        // The description and address are wrapped to 48 characters per line. Tax codes are printed
        // only when non-empty, and notes may span several lines.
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
}
