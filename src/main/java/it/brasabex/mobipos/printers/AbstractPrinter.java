/*
 * Base for the app's printer drivers. It holds the context, database handler, ao, pv and pc
 * objects and date formats that every concrete printer shares, plus text-layout helpers built on
 * the printer's character width. The static factoryPrinter picks a concrete driver from the
 * configured model family and model, and returns null when nothing matches. Subclasses build their
 * lines with the format-pattern helpers and choose which sale rows to print with printRowFiscal or
 * printRowPreconto. They render loyalty balances with the printVal*Fid helpers, which switch
 * between points and money by loyalty profile type.
 */
package it.brasabex.mobipos.printers;

import android.content.Context;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.interfaces.IPrinter;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.model.ModelloBasePrinter;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.models.model.ModelloFattura;
import it.brasabex.mobipos.models.model.ModelloPreconto;
import it.brasabex.mobipos.models.model.ModelloScarto;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.printers.epson.EpsonFP81IIPrinter;
import it.brasabex.mobipos.printers.escpos.TermicPrinter;
import it.brasabex.mobipos.printers.rch.RCHPrinter;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public abstract class AbstractPrinter implements IPrinter {

    /**
     * Style presets shared by all subclasses, named for the bold, height and alignment arguments
     * they pass to the WritePrinterParams constructors.
     */
    protected static final WritePrinterParams NO_PARAMS = new WritePrinterParams();
    protected static final WritePrinterParams NO_PARAMS_CENTER = new WritePrinterParams(WritePrinterParams.Alignment.CENTER);
    protected static final WritePrinterParams BOLD_PARAMS = new WritePrinterParams(true);
    protected static final WritePrinterParams D_HEIGHT_PARAMS = new WritePrinterParams(false, true);
    protected static final WritePrinterParams B_H_CENTER_PARAMS = new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER);
    protected static final WritePrinterParams BOLD_CENTER = new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER);


    protected final Context mContext;
    protected final ModelPrinter modelPrinter;
    protected final DBHandler dbHandler;
    protected final ActivationObject ao;
    protected final PuntoVendita pv;
    protected final PuntoCassa pc;
    /**
     * parseFormat and parseFormatHour read dates stored in the international pattern, while format
     * and formatHour print them in the current pattern from DateController.
     */
    protected final SimpleDateFormat parseFormat;
    protected final SimpleDateFormat parseFormatHour;
    protected final SimpleDateFormat format;
    protected final SimpleDateFormat formatHour;

    /**
     * Every field is resolved once here from the context, so ao, pv and pc hold what
     * MobiPOSApplication returned when the printer was built.
     */
    protected AbstractPrinter(Context context, ModelPrinter modelPrinter) {
        this.dbHandler = DBHandler.getInstance(context);
        this.modelPrinter = modelPrinter;
        this.mContext = context;
        this.ao = MobiPOSApplication.getAo(context);
        this.pv = MobiPOSApplication.getPv(context);
        this.pc = MobiPOSApplication.getPc(context);
        this.parseFormat = DateController.getInternationalPatternData();
        this.parseFormatHour = DateController.getInternationalPattern();
        // Slashes in the current pattern become dashes, so a pattern such as dd/MM/yyyy prints as
        // dd-MM-yyyy.
        this.format = new SimpleDateFormat(DateController.getInstance(context).getStrCurrPatternData().replace("/", "-"));
        this.formatHour = new SimpleDateFormat(DateController.getInstance(context).getStrCurrPattern().replace("/", "-"));
    }

    /**
     * Dispatches first on the model family's enum type, then on the constant within it.
     */
    public static AbstractPrinter factoryPrinter(Context context, ModelPrinter modelPrinter) {
        if (modelPrinter != null) {
            // The same constant names map to the same driver in every family, but TERMICA57 is
            // handled only for ModelloEcr.
            if (modelPrinter.getModello() instanceof ModelloEcr) {
                ModelloEcr m = (ModelloEcr) modelPrinter.getModello();
                switch (m) {
                    case EPSONFP81:
                        // Epson and RCH drivers come from their getInstance methods, while thermal
                        // and SF20 drivers are built new on each call.
                        return EpsonFP81IIPrinter.getInstance(context, modelPrinter);
                    case TERMICA57:
                    case TERMICA80:
                    case KOZENPRINTER:
                        return new TermicPrinter(context, modelPrinter);
                    case AXONSF20:
                    case AXONDCRFISCAL:
                    case AXONSERVICE:
                        return new SF20Printer(context, modelPrinter);
                    case RCHPRINTF:
                        return RCHPrinter.getInstance(context, modelPrinter);
                }
            } else if (modelPrinter.getModello() instanceof ModelloScarto) {
                ModelloScarto m = (ModelloScarto) modelPrinter.getModello();
                switch (m) {
                    case EPSONFP81:
                        return EpsonFP81IIPrinter.getInstance(context, modelPrinter);
                    case TERMICA80:
                    case KOZENPRINTER:
                        return new TermicPrinter(context, modelPrinter);
                    case AXONSF20:
                    case AXONDCRFISCAL:
                    case AXONSERVICE:
                        return new SF20Printer(context, modelPrinter);
                    case RCHPRINTF:
                        return RCHPrinter.getInstance(context, modelPrinter);
                }
            } else if (modelPrinter.getModello() instanceof ModelloFattura) {
                ModelloFattura m = (ModelloFattura) modelPrinter.getModello();
                switch (m) {
                    case EPSONFP81:
                        return EpsonFP81IIPrinter.getInstance(context, modelPrinter);
                    case TERMICA80:
                    case KOZENPRINTER:
                        return new TermicPrinter(context, modelPrinter);
                    case AXONSF20:
                    case AXONDCRFISCAL:
                    case AXONSERVICE:
                        return new SF20Printer(context, modelPrinter);
                    case RCHPRINTF:
                        return RCHPrinter.getInstance(context, modelPrinter);
                }
            } else if (modelPrinter.getModello() instanceof ModelloPreconto) {
                ModelloPreconto m = (ModelloPreconto) modelPrinter.getModello();
                switch (m) {
                    case EPSONFP81:
                        return EpsonFP81IIPrinter.getInstance(context, modelPrinter);
                    case TERMICA80:
                    case KOZENPRINTER:
                        // For ModelloPreconto thermal models, the layout stored in the database
                        // for PRECONTO replaces the modelPrinter that was passed in.
                        return new TermicPrinter(context, DBHandler.getInstance(context).getLayoutStampanteByTipo(StpComanda.TypeComanda.PRECONTO));
                    case AXONSF20:
                    case AXONDCRFISCAL:
                    case AXONSERVICE:
                        return new SF20Printer(context, modelPrinter);
                    case RCHPRINTF:
                        return RCHPrinter.getInstance(context, modelPrinter);
                }
            }
        }
        // Reached for a null modelPrinter, for a family not listed above, or for a model constant
        // without a case in its switch.
        return null;
    }

    /**
     * Line width in characters, taken from the model's maxSize; every layout helper below derives
     * its column widths from it.
     */
    protected int dimensionChar() {
        return modelPrinter.maxSize();
    }

    protected String getString(int ids) {
        return mContext.getResources().getString(ids);
    }

    protected String getString(int ids, Object... varArgs) {
        return mContext.getResources().getString(ids, varArgs);
    }

    public ModelPrinter getModelPrinter() {
        return modelPrinter;
    }

    /**
     * A fixed dash rule passed through Utils.centerString with the printer width.
     */
    protected String breakLine() {
        return Utils.centerString("------------------------------------------------", dimensionChar());
    }

    /**
     * For ACCUMULO_VALORE_QTA profiles, qta is read as hundredths: 1234 becomes 12.34 after
     * half-up rounding to two places and Utils.decimalFormat, and it gets the value label.
     * Otherwise, including when pf is null, the integer prints as is with the points label. The
     * three methods below follow the same rule with their own labels.
     */
    protected String printValDispFid(ProfiloFidelity pf, int qta) {
        String strVal = String.format("%s", qta);
        String strPunti = getString(R.string.fidPuntiDisponibili);
        if (pf != null && pf.getTipo().equals(PFidelityType.ACCUMULO_VALORE_QTA)) {
            strPunti = getString(R.string.fidValDisponibile);
            strVal = Utils.decimalFormat(Precision.round(qta / 100.0, 2, BigDecimal.ROUND_HALF_UP));
        }
        return String.format("%s: %s", strPunti, strVal);
    }

    protected String printValGuadagnatoFid(ProfiloFidelity pf, int qta) {
        String strVal = String.format("%s", qta);
        String strPunti = getString(R.string.fidPuntiGuadagnati);
        if (pf != null && pf.getTipo().equals(PFidelityType.ACCUMULO_VALORE_QTA)) {
            strPunti = getString(R.string.fidValGuadagnato);
            strVal = Utils.decimalFormat(Precision.round(qta / 100.0, 2, BigDecimal.ROUND_HALF_UP));
        }
        return String.format("%s: %s", strPunti, strVal);
    }

    protected String printValUtilizzatoFid(ProfiloFidelity pf, int qta) {
        String strVal = String.format("%s", qta);
        String strPunti = getString(R.string.fidPuntiUtilizzati);
        if (pf != null && pf.getTipo().equals(PFidelityType.ACCUMULO_VALORE_QTA)) {
            strPunti = getString(R.string.fidValUtilizzato);
            strVal = Utils.decimalFormat(Precision.round(qta / 100.0, 2, BigDecimal.ROUND_HALF_UP));
        }
        return String.format("%s: %s", strPunti, strVal);
    }

    protected String printValPrecedenteFid(ProfiloFidelity pf, int qta) {
        String strVal = String.format("%s", qta);
        String strPunti = getString(R.string.fidPuntiPrecedenti);
        if (pf != null && pf.getTipo().equals(PFidelityType.ACCUMULO_VALORE_QTA)) {
            strPunti = getString(R.string.fidValPrecedente);
            strVal = Utils.decimalFormat(Precision.round(qta / 100.0, 2, BigDecimal.ROUND_HALF_UP));
        }
        return String.format("%s: %s", strPunti, strVal);
    }

    public SimpleDateFormat getFormatHour() {
        return formatHour;
    }

    /**
     * Builds a two-column pattern: the left column is left-aligned over the remaining width and
     * the right column is right-aligned over pc characters. With a width of 32 and pc 10 it yields
     * %-22s%10s. The parameter hides the pc field.
     */
    protected String formatRow2(int pc) {
        return "%-" + countSub(pc) + "s%" + pc + "s";
    }

    /**
     * Mirror of formatRow2: with a width of 32 and pc 10 it yields %10s%-22s.
     */
    protected String formatRow2Invert(int pc) {
        return "%" + pc + "s%-" + countSub(pc) + "s";
    }

    /**
     * Clamped to at least 1 because when percent reaches or passes the line width, a zero or
     * negative result would put an invalid width into the patterns built from it.
     */
    protected int countSub(int percent) {
        int res = dimensionChar() - percent;
        return Math.max(res, 1);
    }

    /**
     * Single-column pattern, right-aligned across the width left after percent characters are
     * reserved.
     */
    protected String allignEnd(int percent) {
        return "%" + countSub(percent) + "s";
    }

    /**
     * Left-aligned counterpart of allignEnd, using the same width.
     */
    protected String allignStart(int percent) {
        return "%-" + countSub(percent) + "s";
    }


    /**
     * A sale row is printed when the till allows zero rows, when its total is nonzero, or when its
     * type is ME whatever its total.
     */
    public boolean printRowFiscal(RigaVenditaAbstract r) {
        return pc.isPrintFiscalZero() || r.getTotale() != 0 || r.getTipo().equals("ME");
    }

    /**
     * Same rule as printRowFiscal, but governed by the till's preconto-zero setting.
     */
    protected boolean printRowPreconto(RigaVenditaAbstract r) {
        return pc.isPrintPrecontoZero() || r.getTotale() != 0 || r.getTipo().equals("ME");
    }

    /**
     * This method and getModello both delegate to the configured model.
     */
    public boolean isUsb() {
        return modelPrinter.getModello().isUsb();
    }

    public ModelloBasePrinter getModello() {
        return modelPrinter.getModello();
    }
}
