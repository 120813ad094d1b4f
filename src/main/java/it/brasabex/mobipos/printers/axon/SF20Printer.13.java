package it.brasabex.mobipos.printers.axon;

import it.brasabex.library.network.Implement.IDownloadProgress;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.evalue.AxonOpType;
import it.brasabex.mobipos.gui.distinta.TagliView;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.axon.AxonIntestazione;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.users.OperatoreAbstract;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanPayment;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SF20Printer extends AbstractPrinter
{
    private final IAxonMicrelecProtocol instance;

    @Override
    public AxonMicrelecReplyPacketData stampaRescontoTavolo(OperatoreAbstract oa, Tavolo t, Sala s, int conto)
    {
        try
        {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();
            TreeNode<MovimentoRisto> mov = dbHandler.getMovimentBy(t.getId(), t.getIdSala(), conto);
            int coperti = dbHandler.getCopertiFromTavoloAndSala(t.getId(), t.getIdSala(), conto, false);
            // Extends the busy retry settings based on the number of movements, so long bills
            // don't time out while queued.
            instance.increaseRetryParametersIfBusy(mov.getSize());

            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("RESOCONTO TAVOLO", new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalLine(t.getDescrizionePrint() + " - " + s.getDescrizione() + (t.getConti().size() > 1 ? (" - C : " + conto) : ""), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine((oa instanceof Cassiere ? "Operatore: " : "Cameriere: ") + oa.getNominativo(), NO_PARAMS);
            instance.printNonFiscalLine("Coperti num: " + coperti, NO_PARAMS);
            instance.printNonFiscalBreakLine();

            // The column widths must add up to the paper width: 26 + 11 + 11 = 48 on 80mm, and 16
            // + 8 + 8 = 32 otherwise. maxCharacter must stay equal to the first width.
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
                // A bold date heading is printed only for P and ME rows, and only when their
                // insert time differs from the previous heading. Other row types never start a new
                // group.
                if ((rva.getTipo().equalsIgnoreCase("P") || rva.getTipo().equalsIgnoreCase("ME")) && (dataCurrent == null || !dataCurrent.equals(parseFormat.parse(rva.getDataIns()))))
                {
                    dataCurrent = parseFormat.parse(rva.getDataIns());
                    instance.printNonFiscalEmptyLine();
                    instance.printNonFiscalLine(format.format(dataCurrent), BOLD_PARAMS);
                }
                // SC and SCF rows print an amount with a blank quantity and add nothing to the
                // piece count.
                if (rva.getTipo().equalsIgnoreCase("SC") || rva.getTipo().equalsIgnoreCase("SCF"))
                {
                    instance.printNonFiscalLine(String.format(rowFormat, rva.getDescrizioneProdottoEcr(maxCharacter), "", Utils.decimalFormat(rva.getTotale())), params);
                }
                else if (!rva.getTipo().equalsIgnoreCase("C") && !rva.getTipo().equalsIgnoreCase("O"))
                {
                    instance.printNonFiscalLine(String.format(rowFormat, rva.getDescrizioneProdottoEcr(maxCharacter), rva.getQtyToPrint(), Utils.decimalFormat(rva.getTotale())), params);
                    totalePezzi += rva.getQty();
                }
                // Rows of type C and O are neither printed nor totalled. Every other type,
                // including SC and SCF, adds to the total.
                if (rva.getTipo().equalsIgnoreCase("C") || rva.getTipo().equalsIgnoreCase("O"))
                    continue;
                totaleTotale += rva.getTotale();
            }
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL", Utils.decimalFormat(totaleTotale + 0)), new WritePrinterParams(false, true));
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalEmptyLine();
            String pezzi = Utils.threeDecimalFormat(totalePezzi) + " pezzi";
            // Whole quantities print without decimals, for example 3.0 gives "3 pezzi".
            if (totalePezzi % 1.0 == 0.0)
                pezzi = (int) totalePezzi + " pezzi";
            // Exactly one piece changes "pezzi" to "pezzo" by replacing every 'i'. This also
            // applies to 1.5, because the cast truncates it to 1.
            if ((int) totalePezzi == 1)
                pezzi = pezzi.replace("i", "o");
            instance.printNonFiscalLine(pezzi, NO_PARAMS);
            // The queued job is closed before the queue is stopped and its status is read. If the
            // queue status reports a failure, it arrives as an AxonMicrelecProtocolException and
            // is returned as that reply.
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
            // Any failure other than the printer's own exception is logged and returned with code
            // -55003.
            return new AxonMicrelecReplyPacketData(-55003, null);
        }
        finally
        {
            // Disconnects on every exit path, including early returns from the catch blocks.
            instance.disconnect();
        }
    }

    /**
     * Expects the caller to have connected and started the queue already. This method neither
     * connects nor disconnects.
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
        // Prints the phone only when a customer exists and has a non-empty number.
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
        // Payment method and change delivered are printed only for home delivery.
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

    public File downloadPDFScontrino(String cf, Venban venban, String url, IDownloadProgress iDownloadProgress)
    {
        // Connects outside the try block, so a failure here skips the disconnect in finally.
        instanceAxon();
        try
        {
            // The sale date must be in yyyy-MM-dd format. A parse error returns null.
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

    @Override
    public AxonMicrelecReplyPacketData stampaDistintaCassa(Cassiere c, ArrayList<TagliView> BDstack, JSONArray otherPayments, double cTot, double creTot, double assTot, double ticket, double prelievi, double versamenti, double fondocassa)
    {
        try
        {
            instanceAxon();
            instance.checkPrinterStatus();
            // The fiscal header is printed before queuing starts, so it is not part of the queued
            // job.
            printFiscalIntestazione();
            instance.startQueuing();
            instance.printNonFiscalEmptyLine(2);
            instance.printNonFiscalLine("DISTINTA CASSA DEL " + (format.format(parseFormat.parse(DateController.internTodayDate()))), NO_PARAMS_CENTER);
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine("PUNTO VENDITA : " + Utils.fixStringSf20(pv.getDescrizione()), NO_PARAMS);
            instance.printNonFiscalLine("PUNTO CASSA : " + Utils.fixStringSf20(pc.getDescrizione()), NO_PARAMS);
            instance.printNonFiscalLine("CASSIERE : " + c.getId() + " - " + c.getNominativo(), NO_PARAMS);
            instance.printNonFiscalBreakLine();
            for (TagliView tv : BDstack)
            {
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
            // Other payments are printed one per row, with the description cut to leave 14 columns
            // for the amount. They also add to the cash total.
            double altrePagture = 0;
            for (int i = 0; i < otherPayments.length(); i++)
            {
                JSONObject jsonObject = otherPayments.getJSONObject(i);
                instance.printNonFiscalLine(
                        String.format(modelPrinter.formatRow2Param(14), Utils.substring(jsonObject.getString("descrizione"), modelPrinter.getMaxRowSizeLess(14)), Utils.decimalFormat(jsonObject.getDouble("valore"))),
                        NO_PARAMS);
                altrePagture += jsonObject.getDouble("valore");
            }
            if (fondocassa > 0 || versamenti > 0 || prelievi > 0)
                instance.printNonFiscalBreakLine();
            if (fondocassa > 0)
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "FONDO CASSA", Utils.decimalFormat(fondocassa)), NO_PARAMS);
            if (versamenti > 0)
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "VERSAMENTI", Utils.decimalFormat(versamenti)), NO_PARAMS);
            // Withdrawals are printed as negative amounts but are left out of the total, just like
            // the float and deposits.
            if (prelievi > 0)
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "PRELIEVI", Utils.decimalFormat(-prelievi)), NO_PARAMS);
            instance.printNonFiscalBreakLine();
            // The total covers only cash, cards, cheques, credit and the other payments.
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

    public String checkPaymentPos(int isOpSospesa)
    {
        // When the Axon service is on and POS payment is disabled for this code, a timestamp
        // padded with six zeros is returned. Otherwise the result is an empty string.
        return (modelPrinter.isServiceAxon() && dbHandler.isPamentoPosDisabled(isOpSospesa)) ? DateController.todayFile("ddMMyyyyHHmmss") + "000000" : "";
    }

    public String checkPaymentPos(VenbanPayment payment)
    {
        // Same rule as above, but it applies only to payments of type 1 and is checked against the
        // payment's ECR code.
        return (payment.getTipoPagamento() == 1 && modelPrinter.isServiceAxon() && dbHandler.isPamentoPosDisabled(payment.getCodiceEcr())) ? DateController.todayFile("ddMMyyyyHHmmss") + "000000" : "";
    }

    public static boolean resoNoFiscalError(String errorString)
    {
        // The printer reply is split on '/', and the third field holds the error code. Codes 06
        // and 07 count as no error here. A reply with fewer than three fields throws
        // ArrayIndexOutOfBoundsException.
        String[] arrError = errorString.split("/");
        return !arrError[2].equalsIgnoreCase("06") && !arrError[2].equalsIgnoreCase("07");
    }

    private ArrayList<AxonIntestazione> getIntestazioneByStampante(ArrayList<AxonMicrelecReplyPacketData> listData, AxonOpType op)
    {
        String[] returnStr = listData.get(0).getReceivedString().split("/");
        ArrayList<AxonIntestazione> list = new ArrayList<>();
        list.clear();
        int count = 0;
        int index = 3;
        if (op.equals(AxonOpType.PIE))
        {
            // Only reached for PIE: the reply starts at field 3 and each line takes two fields
            // (text, then style), with five fields of header and trailer. Example: 17 fields gives
            // (17 - 5) / 2 = 6 lines.
            int fine = (returnStr.length - 5) / 2;
            while (count < fine && returnStr.length > index)
            {
                // The style field is cleared to an int and capped at 4. An empty or missing style
                // becomes 0.
                int job = Math.min(4, Utils.zeroIfNullOrEmptyToIntWClear(returnStr[index + 1].trim()));
                String sub = subString(returnStr[index], job);
                // Alignment is taken from the padding before the text is trimmed. Spaces on both
                // sides give 1, a leading space only gives 2, and anything else gives 0.
                list.add(new AxonIntestazione(count + 1, (sub.startsWith(" ") && sub.endsWith(" ")) ? 1 : (sub.startsWith(" ") ? 2 : 0), job, sub.trim()));
                index += 2;
                count++;
            }
            // Pads the list with empty lines numbered up to 6, so a short reply still yields six
            // entries. When the reply holds six or more lines, no padding is added.
            while (fine < 6)
            {
                list.add(new AxonIntestazione(fine + 1, 0, 0, ""));
                fine += 1;
            }
        }
        else
        {
            // For any op other than PIE, exactly nine lines are read with no length check, so a
            // reply with fewer than 3 + 9 * 2 = 21 fields throws ArrayIndexOutOfBoundsException.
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

    private String subString(String value, int job)
    {
        // Lines with style 2 or 3 are cut to 24 characters and all others to 48. The halved limit
        // matches a style that takes double width.
        int count = 48;
        if (job == 2 || job == 3)
            count = 24;
        return value.length() > count ? value.substring(0, count) : value;
    }


}
