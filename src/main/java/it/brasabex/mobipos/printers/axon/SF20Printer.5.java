package it.brasabex.mobipos.printers.axon;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.mobipos.controllers.EliminaCodeController;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.utilslibrary.Utils;
import java.util.ArrayList;

/**
 * Prints queue tickets ("elimina code") on an SF20 through the Axon Micrelec protocol, always as
 * non-fiscal lines inside one queued batch.
 */
public class SF20Printer extends AbstractPrinter {

    private final IAxonMicrelecProtocol instance;

    @Override
    public AxonMicrelecReplyPacketData printTallonCode(ArrayList<EliminaCode> tickets) {
        try {
            instanceAxon();
            instance.checkPrinterStatus();

            // Every print command from here to stopQueing is buffered and sent as one batch;
            // getStatusQueing then reads the outcome, so a failure surfaces as an exception rather
            // than at each line.
            instance.startQueuing();
            // Header, numbers and footer are printed only when the preparation codes were updated;
            // otherwise the batch still feeds a blank line and sends "m/".
            if (EliminaCodeController.getInstace(mContext).updatePreparazioneCode(tickets)) {
                instance.printNonFiscalEmptyLine();
                // Header and footer are skipped when empty or holding the literal text "null" in
                // any case.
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
                            // Descriptions are sized to the row width less 12 characters, leaving
                            // room for " : " and the number.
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
            instance.printNonFiscalEmptyLine();
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            // Protocol errors return the printer's own reply; any other exception maps to code
            // -55003.
            return e.getReplyPacketData();
        } catch (Exception ex) {
            return new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            // Runs on every path, including a failure inside instanceAxon.
            instance.disconnect();
        }
    }
}
