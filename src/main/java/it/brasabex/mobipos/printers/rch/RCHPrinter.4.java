package it.brasabex.mobipos.printers.rch;
import it.brasabex.library.printerlibrary.rch.RCHProtocol;
import it.brasabex.library.printerlibrary.rch.RCHReplyPackedData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.EliminaCodeController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import it.brasabex.mobipos.models.vendite.VenbanPayment;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class RCHPrinter extends AbstractPrinter {

    private final RCHProtocol rchProtocol;

    public RCHReplyPackedData stampaCopiaScontrino(Venban venban, Cassiere cassiere) {
        try {
            StringBuilder xml = new StringBuilder();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xml.append("<Service>");

            double totale_tabacchi_pagamento = dbHandler.getTotaleTabacchiPagamento(venban);
            TreeNode items = dbHandler.getVenbanRowsBy(venban.getId(), 0L, false);
            xml.append("<cmd>=o</cmd>");
            Date date_scontrino = DateController.getInternationalPattern().parse(venban.getData());
            xml.append("<cmd>=\"/(").append(Utils.centerString("COPIA SCONTRINO", 48)).append(")</cmd>");
            // The ticket number is printed only when the sale has one and the till setting asks
            // for it. A zero ticket number always skips it.
            if(venban.getNumeroTicket() != 0L && pc.getStampaNumeroTicket()) {
                xml.append("<cmd>=\"/( )</cmd>");
                xml.append("<cmd>=\"/(TICKET NUMERO : ").append(venban.getNumeroTicket()).append(")</cmd>");
                xml.append("<cmd>=\"/( )</cmd>");
            }
            xml.append("<cmd>=\"/(").append(Utils.centerString("RIF. NUM. " + venban.getNumero() + " DEL " + DateController.getInstance(mContext).getCurrentPattern().format(date_scontrino), 48)).append(")</cmd>");
            xml.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            if(!venban.getScontrinoParlante().trim().isEmpty()) xml.append("<cmd>=\"/(C.F. ").append(venban.getScontrinoParlante().trim().toUpperCase(Locale.getDefault())).append(")</cmd>\n");

            // Every receipt line is 48 characters wide. Amount lines split this into a
            // 36-character description padded on the right and a 12-character amount padded on the
            // left. Longer descriptions are not truncated here.
            xml.append("<cmd>=\"/(").append(String.format("%48s", "EURO")).append(")</cmd>");
            for (Object child : MobiposController.raggruppaMovimenti(items, pv.isRaggruppaVarianti(), dbHandler.getLastListinoByVenban(venban.getId())).toTreeList()) {
                TreeNode node = (TreeNode) child;
                VenbanRow riga = (VenbanRow) node.getValue();
                // PVP rows never appear on the copy. Rows refused by printRowFiscal, or whose
                // product is flagged as excluded, are skipped as well.
                if (riga.getTipo().equalsIgnoreCase("PVP")) {
                    continue;
                }
                long product_id = MobiposController.getIdProductByRowOnList(node);
                if(!printRowFiscal(riga) || dbHandler.getEscludiByProductId(product_id, 0)) continue;
                if (!riga.getTipo().equalsIgnoreCase("SC") && !riga.getTipo().equalsIgnoreCase("SCF")) {
                    // A quantity-by-unit-price line precedes the row only when the quantity is not
                    // exactly 1.
                    if(riga.getQty() != 1.0) {
                        xml.append("<cmd>=\"/(").append(Utils.centerString(riga.getQtyToPrint()+" X "+Utils.decimalFormat(riga.getPrezzo()), 48)).append(")</cmd>");
                    }
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", riga.getDescrizioneProdottoEcr())).append(String.format("%12s", Utils.decimalFormat(riga.getTotale()))).append(")</cmd>");

                    // The discount amount is the quantity times the per-unit difference. Example:
                    // quantity 2, price 10.00, discounted 8.00 prints -4.00 next to the
                    // percentage.
                    if(riga.getPrezzo() != riga.getPrezzoScontato()) {
                        xml.append("<cmd>=\"/(").append(String.format("%-36s",  "SCONTO "+Utils.decimalFormat(riga.getSconto())+" %")).append(String.format("%12s", "-"+Utils.decimalFormat(riga.getQty()*(riga.getPrezzo() - riga.getPrezzoScontato())))).append(")</cmd>");
                    }
                } else {
                    // SC and SCF rows print only their description and total, with no quantity or
                    // discount lines.
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", riga.getDescrizioneProdottoEcr())).append(String.format("%12s", Utils.decimalFormat(riga.getTotale()))).append(")</cmd>");
                }
            }
            // Tip and deposit extras are listed after the goods, each as its own 36/12 line.
            for (VenbanExtraPrint extraPrint : dbHandler.getExtraManceByVenbanId(venban.getId())) {
                xml.append("<cmd>=\"/(").append(String.format("%-36s", mContext.getString(R.string.mancia))).append(String.format("%12s", Utils.decimalFormat(extraPrint.getTotale()))).append(")</cmd>");
            }
            for (VenbanExtraPrint extraPrint : dbHandler.getExtraAccontoByVenbanId(venban.getId())) {
                xml.append("<cmd>=\"/(").append(String.format("%-36s", mContext.getString(R.string.acconto))).append(String.format("%12s", Utils.decimalFormat(extraPrint.getTotale()))).append(")</cmd>");
            }

            xml.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            // The printed total leaves out the tobacco amount, so it matches the payment lines
            // after the one deduction below. Example: sale 50.00 with 10.00 tobacco prints 40.00.
            xml.append("<cmd>=\"/(").append(String.format("%-36s", "TOT. EURO")).append(String.format("%12s", Utils.decimalFormat(venban.getTotale() - totale_tabacchi_pagamento))).append(")*2</cmd>");
            // the tobacco amount is subtracted from the first payment that covers it
            boolean detraggo_tabacchi = false;
            if (venban.getPaga1() > 0) {
                // The check on a zero tobacco total keeps the flag from being set when there is
                // nothing to subtract. Without it, the branch would print the same figure as the
                // else branch.
                if((venban.getPaga1() > totale_tabacchi_pagamento) && totale_tabacchi_pagamento != 0 && !detraggo_tabacchi) {
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", "CONTANTI")).append(String.format("%12s", Utils.decimalFormat(venban.getPaga1() - totale_tabacchi_pagamento))).append(")</cmd>");
                    detraggo_tabacchi = true;
                } else {
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", "CONTANTI")).append(String.format("%12s", Utils.decimalFormat(venban.getPaga1()))).append(")</cmd>");
                }
            }

            if (venban.getPaga2() > 0) {
                if((venban.getPaga2() > totale_tabacchi_pagamento) && totale_tabacchi_pagamento != 0 && !detraggo_tabacchi) {
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", "CARTE")).append(String.format("%12s", Utils.decimalFormat(venban.getPaga2() - totale_tabacchi_pagamento))).append(")</cmd>");
                    detraggo_tabacchi = true;
                } else {
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", "CARTE")).append(String.format("%12s", Utils.decimalFormat(venban.getPaga2()))).append(")</cmd>");
                }
            }
            if (venban.getPaga3() > 0) {
                if((venban.getPaga3()) > totale_tabacchi_pagamento && totale_tabacchi_pagamento != 0 && !detraggo_tabacchi) {
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", "ASSEGNI")).append(String.format("%12s", Utils.decimalFormat(venban.getPaga3() - totale_tabacchi_pagamento))).append(")</cmd>");
                    detraggo_tabacchi = true;
                } else {
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", "ASSEGNI")).append(String.format("%12s", Utils.decimalFormat(venban.getPaga3()))).append(")</cmd>");
                }
            }
            if (venban.getPaga4() > 0) {
                if((venban.getPaga4()) > totale_tabacchi_pagamento && totale_tabacchi_pagamento != 0 && !detraggo_tabacchi) {
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", "CREDITO")).append(String.format("%12s", Utils.decimalFormat(venban.getPaga4() - totale_tabacchi_pagamento))).append(")</cmd>");
                    detraggo_tabacchi = true;
                } else {
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", "CREDITO")).append(String.format("%12s", Utils.decimalFormat(venban.getPaga4()))).append(")</cmd>");
                }
            }

            if(venban.getPagamentiPersonalizzati() != null) {
                for (VenbanPayment p : venban.getPagamentiPersonalizzati()) {
                    // Custom payments are rounded to two decimals both with and without the
                    // deduction, so the printed amount never shows floating-point residue from the
                    // subtraction.
                    if ((p.getImportoStampa() > totale_tabacchi_pagamento) && totale_tabacchi_pagamento != 0 && !detraggo_tabacchi) {
                        xml.append("<cmd>=\"/(").append(String.format("%-36s", p.getFormaPagamento())).append(String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(p.getImportoStampa(), totale_tabacchi_pagamento), 2, 4)))).append(")</cmd>");
                        detraggo_tabacchi = true;
                    } else {
                        xml.append("<cmd>=\"/(").append(String.format("%-36s", p.getFormaPagamento())).append(String.format("%12s", Utils.decimalFormat(Precision.round(p.getImportoStampa(), 2, 4)))).append(")</cmd>");
                    }
                }
            }

            if(pc.getStampaBarcodeDocumentoCommerciale()) {
                // The barcode payload is always 16 digits: the store id padded to 3, the till id
                // padded to 4, and the sale id padded to 9. Example: store 7, till 12, sale 345
                // gives 0070012000000345. Ids longer than their width are not cut, so the payload
                // grows.
                xml.append("<cmd>=\"/$8/(")
                        .append(String.format("%3s", ao.getIdPuntoVendita()).replace(' ', '0'))
                        .append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0'))
                        .append(StringUtils.leftPad(String.valueOf(venban.getId()), 9, "0"))
                        .append(")</cmd>");
            }
            xml.append("<cmd>=\"/(#PV-PC-CASSIERE)</cmd>");
            // The footer id is padded to 4, 4 and 8 digits, zero-filled. Example: store 7, till
            // 12, cashier 3 gives #0007-0012-00000003.
            xml.append("<cmd>=\"/(").append("#").append(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')).append("-").append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')).append("-").append(String.format("%8s", cassiere.getId()).replace(' ', '0')).append(")</cmd>");
            xml.append("<cmd>=\"/(").append(Utils.centerString("GRAZIE E ARRIVEDERCI", 48)).append(")</cmd>");
            xml.append("<cmd>=o</cmd>");
            xml.append("</Service>");

            // Any exception, including a failure to parse the sale date, lands here. The caller
            // gets a reply built locally with -2 in its fourth field rather than a reply from the
            // printer.
            return rchProtocol.sendCommandToPrinter(xml.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA COPIA SCONTRINO RCH EXCEPTION " + e.getMessage());
            return new RCHReplyPackedData(0,0,0,-2,0);
        }
    }

    /**
     * This prints the two counter totals as given, formatted with two decimals, followed by the
     * store, till and cashier id.
     */
    @Override
    public RCHReplyPackedData stampaChiusuraPagamico(double contatore_uno, double contatore_due, Cassiere cassiere) {
        try {
            StringBuilder xml = new StringBuilder();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xml.append("<Service>");
            // Every document opens and closes with the same =o command. The other builders keep
            // this framing, with text lines in between.
            xml.append("<cmd>=o</cmd>");
            xml.append("<cmd>=\"/(").append(Utils.centerString("Chiusura Pagamico", 48)).append(")</cmd>");
            xml.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            xml.append("<cmd>=\"/(Totale Contatore 1 : ").append(Utils.decimalFormat(contatore_uno)).append(")</cmd>");
            xml.append("<cmd>=\"/(Totale Contatore 2 : ").append(Utils.decimalFormat(contatore_due)).append(")</cmd>");

            xml.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            xml.append("<cmd>=\"/(PV-PC-CASSIERE)</cmd>");
            xml.append("<cmd>=\"/(").append(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')).append("-").append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')).append("-").append(String.format("%8s", cassiere.getId()).replace(' ', '0')).append(")</cmd>");
            xml.append("<cmd>=o</cmd>");
            xml.append("</Service>");

            return rchProtocol.sendCommandToPrinter(xml.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA CHIUSURA PAGAMICO RCH EXCEPTION " + e.getMessage());
            return new RCHReplyPackedData(0,0,0,-2,0);
        }
    }

    @Override
    public RCHReplyPackedData stampaScontrinoCortesia(Venban venban, Cassiere cassiere) {
        try {
            StringBuilder xml = new StringBuilder();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xml.append("<Service>");

            TreeNode items = dbHandler.getVenbanRowsBy(venban.getId());
            xml.append("<cmd>=o</cmd>");
            Date date_scontrino = DateController.getInternationalPattern().parse(venban.getData());
            xml.append("<cmd>=\"/(").append(Utils.centerString("SCONTRINO CORTESIA", 48)).append(")</cmd>");
            xml.append("<cmd>=\"/(").append(Utils.centerString("RIF. NUM. " + venban.getNumero() + " DEL " + DateController.getInstance(mContext).getCurrentPattern().format(date_scontrino), 48)).append(")</cmd>");
            xml.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            // Grouping here uses the fixed value 2, while the receipt copy uses the sale's last
            // price list.
            for (Object child : MobiposController.raggruppaMovimenti(items, pv.isRaggruppaVarianti(), 2).toTreeList()) {
                TreeNode node = (TreeNode) child;
                VenbanRow riga = (VenbanRow) node.getValue();
                if (riga.getTipo().equalsIgnoreCase("PVP")) {
                    continue;
                }
                long product_id = MobiposController.getIdProductByRowOnList(node);
                // The courtesy receipt shows no prices. It leaves out RE rows, rows priced zero or
                // below, and excluded products, as well as PVP rows.
                if(riga.getTipo().equalsIgnoreCase("RE") || riga.getPrezzo() <= 0.0 || dbHandler.getEscludiByProductId(product_id, 0)) continue;
                // The quantity is padded to 3 characters and the description to 48, so a printed
                // line can exceed 48 characters.
                xml.append("<cmd>=\"/(").append(String.format("%-3s", riga.getQtyToPrint())).append(" X ").append(String.format("%-48s", riga.getDescrizioneProdottoEcr())).append(")</cmd>");
            }
            xml.append("<cmd>=\"/(------------------------------------------------)</cmd>");

            if(pc.getStampaBarcodeDocumentoCommerciale()) {
                xml.append("<cmd>=\"/$8/(")
                        .append(String.format("%3s", ao.getIdPuntoVendita()).replace(' ', '0'))
                        .append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0'))
                        .append(StringUtils.leftPad(String.valueOf(venban.getId()), 9, "0"))
                        .append(")</cmd>");
            }
            xml.append("<cmd>=\"/(PV-PC-CASSIERE)</cmd>");
            xml.append("<cmd>=\"/(").append(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')).append("-").append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')).append("-").append(String.format("%8s", cassiere.getId()).replace(' ', '0')).append(")</cmd>");
            xml.append("<cmd>=\"/(").append(Utils.centerString("GRAZIE E ARRIVEDERCI", 48)).append(")</cmd>");
            xml.append("<cmd>=o</cmd>");
            xml.append("</Service>");

            return rchProtocol.sendCommandToPrinter(xml.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA CORTESIA RCH EXCEPTION " + e.getMessage());
            return new RCHReplyPackedData(0,0,0,-2,0);
        }
    }

    /**
     * This prints the ticket number between separator lines, with blank lines around it to leave
     * space on the paper.
     */
    @Override
    public RCHReplyPackedData stampaTallonTicket(Cassiere cassiere, long tickets_number) {
        try {
            StringBuilder xml = new StringBuilder();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xml.append("<Service>");
            xml.append("<cmd>=o</cmd>");
            xml.append("<cmd>=\"/( )</cmd>");
            xml.append("<cmd>=\"/( )</cmd>");
            xml.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            xml.append("<cmd>=\"/(* TICKET NUMERO: ").append(tickets_number).append(" *)</cmd>");
            xml.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            xml.append("<cmd>=\"/( )</cmd>");
            xml.append("<cmd>=\"/( )</cmd>");

            xml.append("<cmd>=\"/(PV-PC-CASSIERE)</cmd>");
            xml.append("<cmd>=\"/(").append(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')).append("-").append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')).append("-").append(String.format("%8s", cassiere.getId()).replace(' ', '0')).append(")</cmd>");
            xml.append("<cmd>=\"/( )</cmd>");
            xml.append("<cmd>=o</cmd>");
            xml.append("</Service>");

            return rchProtocol.sendCommandToPrinter(xml.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA TALLON RCH EXCEPTION " + e.getMessage());
            return new RCHReplyPackedData(0,0,0,-2,0);
        }
    }

    @Override
    public RCHReplyPackedData printTallonCode(ArrayList<EliminaCode> elenco_eliminate) {
        try {
            StringBuilder xml = new StringBuilder();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xml.append("<Service>");
            xml.append("<cmd>=o</cmd>");

            // The header, numbers and trailing text are printed only when updating the preparation
            // codes succeeds. Otherwise the printer still receives a bare feed line.
            if(EliminaCodeController.getInstace(mContext).updatePreparazioneCode(elenco_eliminate)) {
                xml.append("<cmd>=\"/( )</cmd>");
                // A header stored as the literal text "null" is treated the same as a missing or
                // empty one.
                if(pc.getHeaderEliminaCode() != null && !pc.getHeaderEliminaCode().isEmpty() && !pc.getHeaderEliminaCode().equalsIgnoreCase("null")) {
                    // Each line of a multi-line header is centred separately on the 48-character
                    // width.
                    String[] splits = pc.getHeaderEliminaCode().split("\\n");
                    for(String s : splits) {
                        xml.append("<cmd>=\"/(").append(Utils.centerString(s, 48)).append(")</cmd>");
                    }
                }
                // With one ticket holding one code and a single preparation point, only the number
                // is printed, centred. In every other case each code gets its own line with its
                // description.
                if(elenco_eliminate.size() == 1 && elenco_eliminate.get(0).getPreparazioneCodes().size() == 1 && dbHandler.haveOnlyOnePuntoPreparazione()) {
                    xml.append("<cmd>=\"/(").append(Utils.centerString(String.valueOf(((PreparazioneCode) elenco_eliminate.get(0).getPreparazioneCodes().get(0)).getNumerazione()), 48)).append(")</cmd>");
                } else {
                    for(EliminaCode code : elenco_eliminate) {
                        for(PreparazioneCode prep : code.getPreparazioneCodes()) {
                            // The description is cut to 35 characters so that the separator and
                            // number can follow it on the line.
                            xml.append("<cmd>=\"/(").append(Utils.substring(prep.getDescrizione().trim(), 35)).append(" : ").append(prep.getNumerazione()).append(")</cmd>");
                        }
                    }
                }
                if(pc.getTestoEliminaCode() != null && !pc.getTestoEliminaCode().isEmpty() && !pc.getTestoEliminaCode().equalsIgnoreCase("null")) {
                    xml.append("<cmd>=\"/( )</cmd>");
                    String[] splits = pc.getTestoEliminaCode().split("\\n");
                    for(String s : splits) {
                        xml.append("<cmd>=\"/(").append(Utils.centerString(s, 48)).append(")</cmd>");
                    }
                }
                xml.append("<cmd>=\"/( )</cmd>");
                xml.append("<cmd>=\"/( )</cmd>");
            }

            xml.append("<cmd>=\"/( )</cmd>");
            xml.append("<cmd>=o</cmd>");
            xml.append("</Service>");

            return rchProtocol.sendCommandToPrinter(xml.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA TALLON RCH EXCEPTION " + e.getMessage());
            return new RCHReplyPackedData(0,0,0,-2,0);
        }
    }
}
