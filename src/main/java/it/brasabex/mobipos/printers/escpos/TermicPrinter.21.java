package it.brasabex.mobipos.printers.escpos;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.evalue.ProviderFat;
import it.brasabex.mobipos.models.CategoriaMerceologica;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.ItemMonitorFiscale;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TermicPrinter extends AbstractPrinter {
    private final IWriteTermic writeTermic;
    private final SimpleDateFormat formatData;

    private void stampaRowWithParams(WritePrinterParams wp, MovimentoRisto ris, boolean stampaPrezzo) throws Exception {
        stampaRowWithParams(wp, ris, stampaPrezzo, false);
    }

    // Prints an order row: quantity column, description and optional price, wrapping long descriptions.
    private void stampaRowWithParams(WritePrinterParams wp, MovimentoRisto ris, boolean stampaPrezzo, boolean modificatore) throws Exception {
        if (ris != null) {
            String sPrezzo = "";
            if (stampaPrezzo) {
                if (ris.getTotale() != 0)
                    sPrezzo = " " + Utils.decimalFormat(ris.getTotale());
            }
            int maxDimensionChar;
            if (wp.isDoubleWidth()) {
                // Double-width characters take two columns, so half as many fit on a line.
                maxDimensionChar = dimensionChar() / 2;
            } else {
                maxDimensionChar = dimensionChar();
            }
            int dimDescComanda = ris.getDescComanda().length() + 1;

            // Reserved width before the description: none for update-reference rows, 6 for
            // modifier rows, 3 otherwise, halved on double-width paper. It then grows by the
            // quantity text plus one separating space.
            int space = (ris.isRowUpdateRif() ? 0 : modificatore ? 6 : 3) / (wp.isDoubleWidth() ? 2 : 1);
            int dimSPrezzo = sPrezzo.length();
            String sQtyToPrint = "";
            // Quantity is skipped for modifier rows, and for an "MR" row of quantity 1 with no
            // price and an empty mix fraction, so a plain single item prints only its description.
            if (!ris.isModifierType() && !(ris.getTipo().equalsIgnoreCase("MR") && ris.getQty() == 1 && !stampaPrezzo && ris.getFrazioneMix().isEmpty())) {
                sQtyToPrint = ris.getQtyToPrint();
                space += sQtyToPrint.length() + 1;
            }
            if (wp.getAlignment().equals(WritePrinterParams.Alignment.START)) {
                String sFormat;
                // For a multi-unit update-reference row with a nonzero price, a separate "qty x
                // unit price" line comes first, and the reserved width is recomputed without the
                // quantity.
                if (!sQtyToPrint.isEmpty() && ris.isRowUpdateRif() && ris.getQty() > 1 && stampaPrezzo && ris.getTotale() != 0) {
                    writeTermic.writeText(String.format("%s x %s", sQtyToPrint, Utils.decimalFormat(Math.abs(ris.getPrezzoScontato()))), wp);
                    space = (ris.isRowUpdateRif() ? 0 : modificatore ? 3 : 6) / (wp.isDoubleWidth() ? 2 : 1);
                    sQtyToPrint = "";
                }
                if (ris.isRowUpdateRif()) {
                    if (space == 0)
                        sFormat = "%s";
                    else
                        sFormat = "%-" + space + "s";
                } else {
                    if (space == 0)
                        sFormat = " %s";
                    else
                        sFormat = " %-" + space + "s";
                }
                // The description length already counts one extra character, so a row of exactly
                // full width still goes through the wrapping branch.
                if (dimDescComanda + space + dimSPrezzo < maxDimensionChar) {
                    // The extra 1 matches the leading space that the non-update formats put before
                    // the quantity column, so the padded line fills exactly maxDimensionChar.
                    int spaceDesc = maxDimensionChar - (space + dimSPrezzo + (!ris.isRowUpdateRif() ? 1 : 0));
                    writeTermic.writeText(String.format(sFormat + "%-" + spaceDesc + "s%s", sQtyToPrint, ris.getDescComanda(spaceDesc), sPrezzo), wp);
                } else {
                    String sDescrizioneRiga = Utils.trimEnd(String.format(sFormat + "%s", sQtyToPrint, ris.getDescComanda()));
                    ArrayList<String> righe = Utils.splitRowBySizeAndWord(sDescrizioneRiga, maxDimensionChar);
                    // Wrapping may still give a single line. It is then reformatted with the
                    // description cut to the free width so the price stays at the right edge.
                    if (righe.size() <= 1) {
                        int spaceDesc = maxDimensionChar - (space + dimSPrezzo);
                        writeTermic.writeText(String.format(sFormat + "%-" + spaceDesc + "s%s", sQtyToPrint, ris.getDescComanda(spaceDesc), sPrezzo), wp);
                    } else {
                        // The first wrapped line already holds the quantity from sDescrizioneRiga.
                        // Following lines pass "" to keep the column indentation.
                        writeTermic.writeText(righe.get(0).trim(), wp);
                        for (int i = 1; i < righe.size() - 1; i++) {
                            // Only the second line's content is tested here, not line i, so an
                            // empty middle line is written whenever the second line is non-empty.
                            if (!righe.get(1).trim().isEmpty())
                                writeTermic.writeText(String.format(sFormat + "%s", "", righe.get(i).trim()), wp);
                        }
                        // The last line carries the price, if any
                        int spaceDesc = maxDimensionChar - (space + dimSPrezzo);
                        if (!righe.get(righe.size() - 1).trim().isEmpty())
                            writeTermic.writeText(String.format(sFormat + "%-" + spaceDesc + "s%s", "", Utils.substring(righe.get(righe.size() - 1).trim(), spaceDesc), sPrezzo), wp);
                    }
                }
            } else {
                // Centered and end-aligned rows skip the column layout and let the printer library
                // wrap the joined text.
                writeTermic.writeTextMultiline(sQtyToPrint + ris.getDescComanda().trim() + sPrezzo, wp);
            }
        }
    }

    public void stampaAsportoTavolo(Asporto asp) throws Exception {
        writeTermic.newLine();
        writeTermic.writeText(getString(R.string.takeAway1).toUpperCase(), B_H_CENTER_PARAMS);
        writeTermic.writeText("NUM #" + asp.getNumero(), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
        writeTermic.writeText("-" + getString(R.string.customerUpper), NO_PARAMS);
        writeTermic.writeText(asp.getDescrizionePrint(), BOLD_PARAMS);
        writeTermic.writeText("-" + getString(R.string.typeConsegnaUpper), NO_PARAMS);
        writeTermic.writeText(asp.getTipoDesc(mContext), BOLD_PARAMS);
        writeTermic.writeText("-" + getString(R.string.prDataDelivery), NO_PARAMS);
        writeTermic.writeText("  " + asp.getDataOraConsegnaCurrent(mContext), BOLD_PARAMS);
        // The customer phone is printed only if a customer record exists for the take-away and its
        // phone is not empty.
        Cliente cli = dbHandler.getClienteById(asp.getIdClienteAsporto());
        if (cli != null && !cli.getPhone().isEmpty()) {
            writeTermic.writeText("- " + getString(R.string.phone), NO_PARAMS);
            writeTermic.writeText("  " + cli.getPhone(), BOLD_PARAMS);
        }
        if (asp.getIndirizzo() != null && !asp.getIndirizzo().isEmpty()) {
            writeTermic.writeText("- " + getString(R.string.adress), NO_PARAMS);
            stampaNote("  " + asp.getIndirizzo(), BOLD_PARAMS, dimensionChar());
        }
        // Rider, payment and change details apply only to home-delivery orders.
        if (asp.getTipo().ordinal() == Asporto.Tipo.DOMICILIO.ordinal()) {
            if (!asp.getDescRider().isEmpty()) {
                writeTermic.writeText("- " + getString(R.string.rider), NO_PARAMS);
                writeTermic.writeText("  " + asp.getDescRider(), BOLD_PARAMS);
            }
            writeTermic.writeText("- " + getString(R.string.payment), NO_PARAMS);
            writeTermic.writeText("  " + asp.getTipoPagamentoPrint(mContext), BOLD_PARAMS);
            // Change is shown only when positive, followed by the currency symbol.
            if (asp.getRestoCosegnato() > 0) {
                writeTermic.writeText("- " + getString(R.string.restoConsegnato), NO_PARAMS);
                writeTermic.writeText("  " + Utils.decimalFormat(asp.getRestoCosegnato()) + " " + DigitUtils.currencySymbol(), BOLD_PARAMS);
            }
        }
        if (asp.getNote() != null && !asp.getNote().isEmpty()) {
            writeTermic.writeText("- " + getString(R.string.note), NO_PARAMS);
            stampaNote(asp.getNote(), BOLD_PARAMS, dimensionChar());
        }
        writeTermic.newLine();
    }

    @Override
    public ReplyPacketData voidFiscalDocument(Venban venban) {
        // Only the FAC_HELLO provider prints a void document. It reprints the sale rows through
        // the fiscal receipt path with the void flag set.
        if (ao.getProviderFat().equals(ProviderFat.FAC_HELLO)) {
            Cassiere cas = dbHandler.getCassiere(venban.getIdCassiere(), null, false);
            ItemFiscaleStampa itemFiscaleStampa = new ItemFiscaleStampa(
                    cas,
                    pc,
                    pv,
                    venban,
                    dbHandler.getVenbanRowsBy(venban.getId()),
                    "",
                    null,
                    venban.getPaga1(),
                    venban.getPaga2(),
                    venban.getPaga3(),
                    venban.getPaga4(),
                    venban.getPaga9(),
                    null,
                    null,
                    null,
                    "",
                    null
            );
            return stampaScontrinoFiscale(itemFiscaleStampa, true);
        }
        // Other providers get a reply with code 0 and an empty message, and nothing is printed.
        return new TermicReplyPacketData(0, "");
    }

    private String printMovimentoCategoria(int initialPadding, CategoriaMerceologica cat) {
        String qty = cat.getQtyPrint();
        // The description is cut to what countSub allows after the padding, the quantity and one
        // space.
        return String.format("%-" + qty.length() + "s %s", qty, cat.getDescrizione(countSub(qty.length() + initialPadding + 1)));
    }

    private String printMovimentoStart(MovimentoRisto mov, boolean shiftLeft) {
        int maxLen = 0;
        // "MR" rows get 3 extra columns of indentation, and the quantity joins them only when
        // shifting left.
        if (mov.getTipo().equalsIgnoreCase("MR")) maxLen = 3;
        String qtyToPrint = "";
        if (shiftLeft) {
            qtyToPrint = mov.getQtyToPrint();
            maxLen += qtyToPrint.length();
        }
        return String.format("%-" + maxLen + "s %s", qtyToPrint, mov.getDescComanda());
    }

    private String formatFiscaleRigo(String description, double value) {
        return formatFiscaleRigo(description, value, null);
    }

    public void stampaFilialeTermCassiere(long filiale, long term, long cassa) throws Exception {
        writeTermic.writeText(getString(R.string.filTermCash), NO_PARAMS);
        // Branch, terminal and cash are zero-padded to 4, 4 and 8 digits, for example 7, 2 and 15
        // become 0007-0002-00000015. Longer values are not cut.
        writeTermic.writeText(String.format("%4s", filiale).replace(' ', '0') + "-" + String.format("%4s", term).replace(' ', '0') + "-" + String.format("%8s", cassa).replace(' ', '0'), NO_PARAMS);
    }

    public void stampaFilialeTermCassiere(long filiale, long term, long cassa, Tavolo tavolo, Sala sala) throws Exception {
        writeTermic.writeText(getString(R.string.filTermCash), NO_PARAMS);
        // The table and room descriptions are cut to 14 characters each so the line stays short.
        String ter = String.format("%4s", filiale).replace(' ', '0') + "-" + String.format("%4s", term).replace(' ', '0') + "-" + String.format("%8s", cassa).replace(' ', '0') + "-" + Utils.substring(tavolo.getDescrizionePrint(), 14) + "-" + Utils.substring(sala.getDescrizione(), 14);
        writeTermic.writeText(ter, NO_PARAMS);
    }

    // Left-aligned rows pad the description and right-align the amount in a fixed column.
    private String formatFiscaleRigo(String description, double value, WritePrinterParams wp) {
        // The amount column is 10 characters wide on 32-column paper and 12 otherwise. Non-left
        // rows have no fixed column and just append the amount after a space.
        int spazioIntestazione = (wp == null || wp.getAlignment().equals(WritePrinterParams.Alignment.START) ? (dimensionChar() == 32 ? 10 : 12) : 0);
        // One column is kept for the space between description and amount. For example, 48 columns
        // minus (12 + 1) gives 35 for the description.
        int spazioDescrizione = dimensionChar() - (spazioIntestazione + 1);
        if (wp == null || wp.getAlignment().equals(WritePrinterParams.Alignment.START))
            description = String.format("%-" + spazioDescrizione + "s", Utils.substring(description, spazioDescrizione));
        else {
            if (description.length() > spazioDescrizione) {
                description = Utils.substring(description, spazioDescrizione);
            }
        }
        return description +
                " " +
                (spazioIntestazione > 0 ? String.format("%" + spazioIntestazione + "s", Utils.decimalFormat(value)) : Utils.decimalFormat(value));
    }

    public void stampaNote(String note, WritePrinterParams wp, int maxDimensionChar) throws Exception {
        // Halving happens here, so callers pass the normal paper width.
        if (wp.isDoubleWidth()) maxDimensionChar = maxDimensionChar / 2;
        // Two columns are held back for the two-space indent added to each line. Blank pieces are
        // not printed.
        ArrayList<String> righe = Utils.splitRowBySizeAndWord(note, maxDimensionChar - 2);
        for (String riga : righe) {
            if (!riga.trim().isEmpty())
                writeTermic.writeText("  " + riga, wp);
        }
    }

    private void stampaCurrentData(IWriteTermic writeTermic, WritePrinterParams wp) throws Exception {
        if (wp == null)
            wp = NO_PARAMS;
        Date d = Calendar.getInstance().getTime();
        String sData = getString(R.string.date, formatData.format(d));
        String sHour = getString(R.string.hour) + " : " + DateController.getInstance(mContext).getCurrentPatternHourNoSec().format(d);
        if (wp.isDoubleWidth()) {
            writeTermic.writeText(sData, wp);
            writeTermic.writeText(sHour, wp);
        } else {
            // Single width puts date and hour on one line with the hour pushed to the end; double
            // width needs two lines.
            writeTermic.writeText(sData + String.format(allignEnd(sData.length()), sHour), wp);
        }
    }

    @Override
    public ReplyPacketData writeOnDisplay(ItemMonitorFiscale itemDisplay) {
        // The thermal printer has no customer display, so this returns null.
        return null;
    }
}
