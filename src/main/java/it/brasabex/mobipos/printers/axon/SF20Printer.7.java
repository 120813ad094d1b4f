package it.brasabex.mobipos.printers.axon;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.ItemResocontoUm;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.filters.FilterAsporto;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiScarto;
import it.brasabex.mobipos.models.gestmag.scarto.HeaderScarto;
import it.brasabex.mobipos.models.gestmag.scarto.ScartoRow;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class SF20Printer extends AbstractPrinter {

    private final IAxonMicrelecProtocol instance;

    @Override
    public AxonMicrelecReplyPacketData stampaListVenban(ArrayList<Venban> listVenban, Cassiere cassiere) {
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();
            instance.printNonFiscalMultiLine("Lista scontrini", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalEmptyLine();
            // The retry budget grows with the number of rows, since one long queued job keeps the
            // printer busy for longer.
            instance.increaseRetryParametersIfBusy(listVenban.size());
            double totale = 0D;
            instance.printNonFiscalBreakLine();
            // On 80mm paper the columns add up to 16+7+1+4+20 = 48 characters, otherwise 16+6+4+6
            // = 32, so that each row fits the paper width.
            String format = modelPrinter.is80mm() ? "%-16s%7s %4s%20s" : "%-16s%6s%4s%6s";
            instance.printNonFiscalLine(String.format(format, "Data", "Numero", "Tipo", "Total"), BOLD_PARAMS);
            if (ao.isModuloRistorazione())
                instance.printNonFiscalLine(String.format(formatRow2Invert(11), "", "Sala-Tavolo"), BOLD_PARAMS);
            instance.printNonFiscalBreakLine();
            for (Venban x : listVenban) {
                instance.printNonFiscalLine(String.format(format, x.getDataNoSec(mContext).replace("/", "-"), x.getNumero(), x.getTipoMovimento(), Utils.decimalFormat(x.getTotale())), NO_PARAMS);
                if (ao.isModuloRistorazione())
                    instance.printNonFiscalLine(String.format(formatRow2Invert(11), "", x.getDescSalaTavolo(mContext)), NO_PARAMS);
                // The total is summed from the unrounded values and is only rounded by the
                // formatter when printed.
                totale += x.getTotale();
            }
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine(String.format(formatRow2(14), "Total", Utils.decimalFormat(totale)), new WritePrinterParams(false, true));
            instance.printNonFiscalBreakLine();
            stampaFilialeTermCassiere(pv.getId(), pc.getId(), cassiere.getId());
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            // A status of 0 means success. Protocol errors return the printer's own reply, while
            // any other failure maps to -55003 with null data.
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException ae) {
            return ae.getReplyPacketData();
        } catch (Exception ex) {
            return new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            // Runs on every path, so every call opens and closes its own connection.
            instance.disconnect();
        }
    }

    public boolean checkIsG100() {
        instanceAxon();
        try {
            try {
                instance.checkPrinterStatus();
            } catch (AxonMicrelecProtocolException ae) {
                // Only these three statuses lead to the extra command and a second status check;
                // any other protocol status is swallowed here, and the model flag is still read.
                if (ae.getReplyPacketData().getStatus() == 20 || ae.getReplyPacketData().getStatus() == 21 || ae.getReplyPacketData().getStatus() == 94) {
                    instance.writeCommand("+/");
                    instance.checkPrinterStatus();
                }
            }
            // On success the connection is left open; only the exception path disconnects.
            return instance.getIsG100();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            instance.disconnect();
            return false;
        }
    }

    /**
     * Converts a non-zero reply status into an exception, for callers that use exceptions rather
     * than status codes; it relies on an already open connection, because recall is false.
     */
    public void stampaRicevutaPos(PaymentPosResult rs) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        AxonMicrelecReplyPacketData apd = stampaRicevutaPos(rs, false);
        if (apd.getStatus() != 0)
            throw new AxonMicrelecProtocolException(apd);
    }

    @Override
    public AxonMicrelecReplyPacketData stampaRicevutaPos(PaymentPosResult rs, boolean recall) {
        try {
            if (recall) {
                instanceAxon();
                instance.checkPrinterStatus();
            }
            // The receipt text is split first on triple newlines and then on single ones, so the
            // triple-newline separators themselves are never printed; "A\n\n\nB" prints the lines
            // "A" and "B", while a double newline inside a group still yields one empty line.
            String[] group = rs.getRicevuta().split("\\n\\n\\n");
            // Each copy is built in its own queue and closed with the same closing command, so a
            // failure on copy two returns after copy one has already been sent.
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

    public void stampaPiePaginaScontrinoFiscale(Intestazione intestazione) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        if (intestazione.getPie1() != null && !StringUtils.isEmpty(intestazione.getPie1().getPie())) {
            switch (intestazione.getPie1().getBehaviour()) {
                case 1:
                    // The text length is taken after "/" is replaced with "~", because "/"
                    // separates the fields of this command string, and the length field has to
                    // match the text actually sent.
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

    @Override
    public AxonMicrelecReplyPacketData printReportScartiInPeriod(ArrayList<HeaderScarto> headerScarti, Cassiere cassiere, FilterItemMovimentiScarto filterItemMovimentiScarto) {
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();
            stampaIntestazione(3, true);

            // A period that starts and ends on the same day prints a single date. The check
            // compares the raw filter strings, so two dates written differently count as different
            // days.
            if (filterItemMovimentiScarto.getDal().equalsIgnoreCase(filterItemMovimentiScarto.getAl()))
                instance.printNonFiscalLine("MOVIMENTI DI SCARTO DEL " + format.format(parseFormat.parse(filterItemMovimentiScarto.getDal())), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
            else {
                instance.printNonFiscalLine("MOVIMENTI DI SCARTO", new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                instance.printNonFiscalMultiLine("DAL " + format.format(parseFormat.parse(filterItemMovimentiScarto.getDal())) + " AL " + format.format(parseFormat.parse(filterItemMovimentiScarto.getAl())), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
            }

            instance.printNonFiscalEmptyLine();
            // One retry step is added per movement, because each movement prints a whole block of
            // lines.
            instance.increaseRetryParametersIfBusy(headerScarti.size());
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
            // distinct keeps the order in which riders first appear, so riders are printed in the
            // order of the input list.
            ArrayList<String> listRider = listAsporto.stream().map(Asporto::getDescRider).distinct().collect(Collectors.toCollection(ArrayList::new));
            instance.printNonFiscalBreakLine();
            // The widths add up to 3+14+15+16 = 48 on 80mm paper, otherwise 3+9+10+10 = 32.
            String format = modelPrinter.is80mm() ? "%-3s%14s%15s%16s" : "%-3s%9s%10s%10s";
            instance.printNonFiscalLine("NUMERO    DESCRIZIONE", BOLD_PARAMS);
            instance.printNonFiscalLine(String.format(format, "", "CONTANTI", "RESTO", "TOTAL"), BOLD_PARAMS);
            for (String rider : listRider) {
                ArrayList<Asporto> listAsportoPerRider = listAsporto.stream().filter(x -> x.getDescRider().equalsIgnoreCase(rider)).collect(Collectors.toCollection(ArrayList::new));
                // The totals restart for each rider, so every subtotal line covers only that
                // rider's deliveries.
                double contanti = 0, resto = 0, totale = 0;
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine("RIDER : " + rider, BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                for (Asporto x : listAsportoPerRider) {
                    // The cash and change totals include every delivery, even though the cash and
                    // change columns are left blank for POS payments.
                    contanti += x.getPagatoCon();
                    resto += x.getRestoCosegnato();
                    totale += x.getTotale();
                    instance.printNonFiscalLine(String.format("#%-8s %s", x.getNumero(), x.getDescrizionePrint()), NO_PARAMS);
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

    private void stampaCorpoMovimentoScarto(HeaderScarto headerScarto) throws AxonMicrelecProtocolException, IOException, InterruptedException, ParseException {
        if (headerScarto.getScartoCausale() != null)
            instance.printNonFiscalLine("Causale : " + headerScarto.getScartoCausale().getDescrizione(), NO_PARAMS);
        // An id of 0 is treated as having no movement number, so the line is skipped.
        if (headerScarto.getId() != 0)
            instance.printNonFiscalLine("Numero Movimento : " + headerScarto.getId(), NO_PARAMS);
        // A date that parseFormatHour cannot parse throws ParseException, which aborts the whole
        // report through the generic error path.
        instance.printNonFiscalLine("Data Movimento : " + formatHour.format(parseFormatHour.parse(headerScarto.getData())), NO_PARAMS);
        instance.printNonFiscalLine("Cassiere : " + headerScarto.getNominativoCassiere(), NO_PARAMS);
        instance.printNonFiscalLine("Punto Vendita : " + pv.getDescrizione(), NO_PARAMS);
        instance.printNonFiscalLine("Punto Cassa : " + pc.getDescrizione(), NO_PARAMS);

        instance.printNonFiscalEmptyLine();
        instance.printNonFiscalBreakLine();
        // The widths add up to 28+4+7+9 = 48 on 80mm paper, or 16+3+6+7 = 32 otherwise. length1
        // must equal the first column width so that product names are cut to fit.
        String format1 = modelPrinter.is80mm() ? "%-28s%-4s%7s%9s" : "%-16s%-3s%6s%7s";
        int length1 = modelPrinter.is80mm() ? 28 : 16;
        instance.printNonFiscalLine(String.format(format1, "PRODOTTO", "UM", "Q.TA'", "TOTAL"), NO_PARAMS);
        instance.printNonFiscalBreakLine();
        // totals grouped by unit of measure
        HashMap<String, ItemResocontoUm> resoconto = new HashMap<>();
        for (ScartoRow scartoRow : headerScarto.getRigheScarto()) {
            instance.printNonFiscalLine(String.format(format1, scartoRow.getDescrizioneProdotto(length1), scartoRow.getUom(), Utils.threeDecimalFormat(Precision.round(scartoRow.getQty(), 3, BigDecimal.ROUND_HALF_UP)), Utils.decimalFormat(scartoRow.getTotale())), NO_PARAMS);
            // Quantities and totals accumulate unrounded for each unit of measure, and rounding
            // happens only when the summary is printed, so rounding errors don't pile up row by
            // row.
            if (resoconto.containsKey(scartoRow.getUom()) && resoconto.get(scartoRow.getUom()) != null)
                resoconto.put(scartoRow.getUom(), new ItemResocontoUm(resoconto.get(scartoRow.getUom()).getQty() + scartoRow.getQty(), resoconto.get(scartoRow.getUom()).getTotale() + scartoRow.getTotale()));
            else
                resoconto.put(scartoRow.getUom(), new ItemResocontoUm(scartoRow.getQty(), scartoRow.getTotale()));
        }
        instance.printNonFiscalEmptyLine();
        instance.printNonFiscalBreakLine();
        // The widths add up to 24+10+14 = 48 on 80mm paper, otherwise 16+8+8 = 32.
        String format2 = modelPrinter.is80mm() ? "%-24s%10s%14s" : "%-16s%8s%8s";
        instance.printNonFiscalLine(String.format(format2, "UNITA' MISURA", "Q.TA'", "TOTAL"), NO_PARAMS);
        instance.printNonFiscalBreakLine();
        // A HashMap gives no iteration order, so the order of units of measure in the summary can
        // differ from one run to the next.
        for (Map.Entry<String, ItemResocontoUm> i : resoconto.entrySet()) {
            instance.printNonFiscalLine(String.format(format2, i.getKey(), Utils.threeDecimalFormat(Precision.round(i.getValue().getQty(), 3, BigDecimal.ROUND_HALF_UP)), Utils.decimalFormat(Precision.round(i.getValue().getTotale(), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
        }
        instance.printNonFiscalBreakLine();
    }
}
