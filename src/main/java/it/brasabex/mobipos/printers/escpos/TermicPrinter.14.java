package it.brasabex.mobipos.printers.escpos;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.customer.RiferimentoAmministrativo;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;
import it.brasabex.mobipos.models.gestmag.doc.ProdottoDoc;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class TermicPrinter extends AbstractPrinter {

    private final IWriteTermic writeTermic;

    private final int spaceEnd;

    @Override
    public TermicReplyPacketData stampaDocumento(HeaderDocumento documento, int copies) {
        try {
            try {
                if (this.writeTermic.connection()) {
                    this.writeTermic.newLine();
                    // Each pass prints a complete document and ends with a paper cut, so every
                    // copy comes out as a separate slip.
                    for (int i = 0; i < copies; i++) {
                        if (documento.getIntestazione() != null) {
                            // Header rows are tested untrimmed but printed through the width-aware
                            // getter, so a row of only spaces is skipped entirely.
                            if (!documento.getIntestazione().getRow1().trim().isEmpty())
                                this.writeTermic.writeText(documento.getIntestazione().getRow1(dimensionChar()), NO_PARAMS_CENTER);
                            if (!documento.getIntestazione().getRow2().trim().isEmpty())
                                this.writeTermic.writeText(documento.getIntestazione().getRow2(dimensionChar()), NO_PARAMS_CENTER);
                            if (!documento.getIntestazione().getRow3().trim().isEmpty())
                                this.writeTermic.writeText(documento.getIntestazione().getRow3(dimensionChar()), NO_PARAMS_CENTER);
                            if (!documento.getIntestazione().getRow4().trim().isEmpty())
                                this.writeTermic.writeText(documento.getIntestazione().getRow4(dimensionChar()), NO_PARAMS_CENTER);
                            if (!documento.getIntestazione().getRow5().trim().isEmpty())
                                this.writeTermic.writeText(documento.getIntestazione().getRow5(dimensionChar()), NO_PARAMS_CENTER);
                            this.writeTermic.newLine();
                        }

                        if (documento.getCliente() != null) {
                            this.writeTermic.writeText(getString(R.string.dear), BOLD_PARAMS);
                            this.writeTermic.writeTextMultiline(documento.getCliente().getDescrizione().toUpperCase(), NO_PARAMS);
                            this.writeTermic.writeTextMultiline(documento.getCliente().getIndirizzoInfo(true), NO_PARAMS);
                            if (!documento.getCliente().getCf().trim().isEmpty())
                                this.writeTermic.writeText("CF: " + documento.getCliente().getCf().toUpperCase(Locale.getDefault()));
                            if (!documento.getCliente().getPiva().trim().isEmpty())
                                this.writeTermic.writeText("PIVA: " + documento.getCliente().getPiva());
                            // The administrative reference is printed only when the document names
                            // one and the customer has a matching entry. A missing match leaves
                            // the row out without raising an error.
                            if (documento.getFtPaData() != null && !StringUtils.isEmpty(documento.getFtPaData().getRiferimentoAmministrativo().getDescrizione())) {
                                RiferimentoAmministrativo riferimentoAmministrativo = documento.getCliente().getRiferimentoAmministrativo(documento.getFtPaData().getRiferimentoAmministrativo().getDescrizione());
                                if (riferimentoAmministrativo != null) {
                                    this.writeTermic.writeText(getString(R.string.rifAmministrativo), NO_PARAMS);
                                    this.writeTermic.writeText(riferimentoAmministrativo.getRiferimento(), BOLD_PARAMS);
                                }
                            }
                            this.writeTermic.newLine();

                            // An id of 0 counts as no destination, so no destination block is
                            // printed.
                            if (documento.getAccompagnatoriData() != null && documento.getAccompagnatoriData().getDestinazione() != null && documento.getAccompagnatoriData().getDestinazione().getId() != 0) {
                                this.writeTermic.writeText(getString(R.string.destinazione), BOLD_PARAMS);
                                this.writeTermic.writeTextMultiline(documento.getAccompagnatoriData().getDestinazione().toPrint(true), NO_PARAMS);
                            }
                        }

                        if (documento.getCausale().isStampaSerie()) {
                            // The type column gets the whole width minus 20, leaving 10 for the
                            // date and 9 plus a space for series/number. On a 48-character roll
                            // that is 28+10+1+9 = 48.
                            String stringa = "%-" + ((this.dimensionChar() - 20) + "s") + "%-10s %-9s";
                            this.writeTermic.writeText(String.format(stringa, getString(R.string.tipo), getString(R.string.data), getString(R.string.num)));
                            // The description is cut to the column width so the date and number
                            // stay aligned.
                            this.writeTermic.writeText(String.format(stringa, Utils.substring(documento.getCausale().getDescrizione(), this.dimensionChar() - 20), documento.getDataDocumentoPrint(this.mContext), documento.getSerieDocumento() + "/" + documento.getNumeroDocumento()), BOLD_PARAMS);
                        } else {
                            // Without series printing, the date takes the last 14 characters. On
                            // 48 characters the type column is 34.
                            String stringa = "%-" + ((this.dimensionChar() - 14) + "s") + "%-14s";
                            this.writeTermic.writeText(String.format(stringa, getString(R.string.tipo), getString(R.string.data)));
                            this.writeTermic.writeText(String.format(stringa, Utils.substring(documento.getCausale().getDescrizione(), this.dimensionChar() - 14), documento.getDataDocumentoPrint(this.mContext)), BOLD_PARAMS);
                        }

                        if (documento.getPagamento() != null) {
                            this.writeTermic.writeText(getString(R.string.payment));
                            this.writeTermic.writeText(documento.getPagamento().getDescrizione(), BOLD_PARAMS);
                        }
                        this.writeTermic.writeDividerLine();

                        if (documento.getCausale().printWithPrezzi()) {
                            // The columns are qty 10, uom 3, a space, price 10, and a
                            // right-aligned total of width minus 24. On 48 characters the total
                            // gets 24.
                            String stringa = "%-10s%-3s %-10s%" + (this.dimensionChar() - 24) + "s";
                            this.writeTermic.writeText(String.format("%s", getString(R.string.descrizione)));
                            this.writeTermic.writeText(String.format(stringa, getString(R.string.prQta), getString(R.string.scarto30), getString(R.string.price), getString(R.string.total)));
                            this.writeTermic.writeDividerLine();
                            // Prices default to 2 decimals unless the price list sets its own
                            // count. Totals always use the standard decimal format.
                            int decimali = 2;

                            if (documento.getListino() != null)
                                decimali = documento.getListino().getDecimali();

                            for (ProdottoDoc prodotto : documento.getProdotti()) {
                                this.writeTermic.writeText(String.format("%s", prodotto.getDescrizione()));
                                // Rows of type "D" print their description only, with no quantity
                                // or amount line.
                                if (!prodotto.getTipoRow().equals("D"))
                                    this.writeTermic.writeText(String.format(stringa, prodotto.getQtyToPrint(), prodotto.getUom(), Utils.customDecimalFormat(prodotto.getPrezzoScontato(), decimali), Utils.decimalFormat(prodotto.getTotale())));
                            }
                            this.writeTermic.writeDividerLine();

                            // The label is padded by allignStart(14) so the total ends in the last
                            // 14 columns.
                            this.writeTermic.writeText(String.format(allignStart(14) + "%14s", getString(R.string.totDocumento), Utils.decimalFormat(documento.getTotale())), NO_PARAMS);
                        } else {
                            // The column widths are 9+3+1 = 13, so the description fills the
                            // remaining width minus 13.
                            String stringa = "%-9s%3s %-" + (this.dimensionChar() - 13) + "s";
                            this.writeTermic.writeText(String.format(stringa, getString(R.string.prQta), getString(R.string.scarto30), getString(R.string.descrizione)));
                            this.writeTermic.writeDividerLine();

                            for (ProdottoDoc prodotto : documento.getProdotti()) {
                                this.writeTermic.writeText(String.format(stringa, prodotto.getQtyToPrint(), prodotto.getUomPrint(), prodotto.getDescrizione(this.dimensionChar() - 13)));
                                // A description longer than its column spills onto exactly one
                                // extra line with the qty and uom columns left blank. Any text
                                // beyond the second line is not printed.
                                if (prodotto.getDescrizione().length() > this.dimensionChar() - 13)
                                    this.writeTermic.writeText(String.format(stringa, "", "", prodotto.getDescrizione(this.dimensionChar() - 12, this.dimensionChar() - 13)));
                            }
                        }
                        this.writeTermic.writeDividerLine();

                        this.writeTermic.writeText(getString(R.string.causaleTrasporto), BOLD_PARAMS);
                        // From this point the transport fields are read without null checks. A
                        // document with no accompagnatori data, means of transport or warehouse
                        // causale throws here, which gives the -2 result part-way through the
                        // printout.
                        this.writeTermic.writeTextMultiline(documento.getCausale().getCausaleMagazzino().getDescrizione(), NO_PARAMS);

                        this.writeTermic.writeText(getString(R.string.mezzoTrasporto), BOLD_PARAMS);
                        this.writeTermic.writeText(documento.getAccompagnatoriData().getMezzoTrasporto().getDescrizione(), NO_PARAMS);

                        this.writeTermic.writeText(getString(R.string.aspettoBeni), BOLD_PARAMS);
                        this.writeTermic.writeText(documento.getAccompagnatoriData().getAspettoBeni(), NO_PARAMS);

                        this.writeTermic.writeText(getString(R.string.tipoPorto), BOLD_PARAMS);
                        this.writeTermic.writeText(documento.getAccompagnatoriData().getTipoPorto(), NO_PARAMS);

                        // A parcel count of zero or less prints the label with an empty value.
                        this.writeTermic.writeText(getString(R.string.colli) + " : " + (documento.getAccompagnatoriData().getNumColli() > 0 ? documento.getAccompagnatoriData().getNumColli() : ""), NO_PARAMS);

                        this.writeTermic.writeText(getString(R.string.dataTrasporto), BOLD_PARAMS);
                        // Trimming removes the leftover space when either the date or the time is
                        // empty.
                        this.writeTermic.writeText((documento.getAccompagnatoriData().getDataTrasportoPrint(this.mContext) + " " + documento.getAccompagnatoriData().getOraAsporto()).trim(), NO_PARAMS);

                        this.writeTermic.writeText(getString(R.string.vettore), BOLD_PARAMS);
                        this.writeTermic.writeTextMultiline(documento.getAccompagnatoriData().getVettore() != null ? documento.getAccompagnatoriData().getVettore().getVettoreString() : "", NO_PARAMS);
                        this.writeTermic.writeDividerLine();

                        // Each signature area is a label, two blank lines to write in, then a
                        // rule.
                        this.writeTermic.writeText(getString(R.string.assignRider));
                        this.writeTermic.newLine(2);
                        this.writeTermic.writeDividerLine();
                        this.writeTermic.newLine(1);
                        this.writeTermic.writeText(getString(R.string.assignRecipient));
                        this.writeTermic.newLine(2);
                        this.writeTermic.writeDividerLine();
                        this.writeTermic.newLine(1);

                        if (documento.getNote() != null && !documento.getNote().isEmpty()) {
                            this.writeTermic.writeText(getString(R.string.note), NO_PARAMS_CENTER);
                            this.writeTermic.writeTextMultiline(documento.getNote(), NO_PARAMS);
                            this.writeTermic.writeDividerLine();
                        }

                        // The extra feed moves the printed text past the cutter before the cut.
                        this.writeTermic.newLine(spaceEnd);
                        this.writeTermic.cutPaper();
                    }
                    return new TermicReplyPacketData(0, "");
                } else {
                    return new TermicReplyPacketData(-3, getString(R.string.p_08));
                }
            } catch (IOException e) {
                DebugLogger.getInstance().writeException(e);
                return new TermicReplyPacketData(-3, getString(R.string.p_08));
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
            } finally {
                // This runs on every path, including the returns inside the try, so no exit leaves
                // the connection open.
                this.writeTermic.disableConnection();
            }
        } catch (Throwable thrown) {
            // Anything thrown past the inner catches, such as an Error or a failure inside
            // disableConnection, is rethrown without being wrapped.
            throw rethrow$(thrown);
        }
    }
}
