/*
 * Writes Excel workbooks into the app's document directory with the jxl library. Each export
 * deletes any file with the same name, creates one sheet, puts a title merged across columns 1 to
 * 4 on row 0 and headers on row 4, and starts data on row 5. It then writes and closes the
 * workbook and returns the absolute path. The sources are a list of MovimentiCassa, a list of
 * Venban, whose columns depend on the activation's restaurant module, and a ";"-separated text
 * file read bottom-up.
 */
package it.brasabex.mobipos.controllers;

import android.content.Context;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.MovimentiCassa;
import it.brasabex.mobipos.models.vendite.Venban;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.UnderlineStyle;
import jxl.write.Colour;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExcelController {

    /**
     * Kept for parity with the other controllers; no method here reads it.
     */
    private final DBHandler dbHandler;
    private final FileManagerController fileManagerController;
    private final Context mContext;

    /**
     * Prepares both target directories so the exports can create their files. The root is made
     * first because mkdir creates only the last level of a path.
     */
    public ExcelController(Context context){
        mContext = context;
        dbHandler = DBHandler.getInstance(mContext);
        fileManagerController = FileManagerController.getInstance(mContext);
        File file_appDir = new File(fileManagerController.getRootDir());
        if(!file_appDir.exists())file_appDir.mkdir();
        file_appDir = new File(fileManagerController.getDocumentDir());
        if(!file_appDir.exists())file_appDir.mkdir();
    }

    public String esportaMovimentiCassa(String fileName, String datestampCassa,String dataFrom, String dataTo, ArrayList<MovimentiCassa> movimentiCassas ) throws Exception {
        // The name is joined to getDocumentDir() by plain concatenation, so that directory string
        // must end with a separator.
        File file = new File(fileManagerController.getDocumentDir() + fileName);
        // Removing an existing file makes each export replace the earlier one instead of failing
        // or merging.
        if (file.exists())file.delete();
        WritableWorkbook workbook=  Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet(mContext.getString(R.string.movCassa), 0);

        WritableFont headerFont = new WritableFont(WritableFont.createFont("Arial"), 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
        WritableFont rowFont = new WritableFont(WritableFont.createFont("Arial"), 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
        // Two decimals with thousands grouping, e.g. 1234.5 is shown as 1,234.50. The cell format
        // built from it keeps the default font rather than rowFont.
        NumberFormat numberFormat = new NumberFormat("#,##0.00");

        WritableCellFormat rowCentreAlignment =  new WritableCellFormat(rowFont);
        WritableCellFormat rowLeftAlignment =  new WritableCellFormat(rowFont);
        WritableCellFormat rowRightAlignment =  new WritableCellFormat(rowFont);
        WritableCellFormat rowNumberFormate =  new WritableCellFormat(numberFormat);
        WritableCellFormat headerCentreAlignment =  new WritableCellFormat(headerFont);
        WritableCellFormat headerLeftAlignment =  new WritableCellFormat(headerFont);

        headerCentreAlignment.setAlignment(Alignment.CENTRE);
        headerLeftAlignment.setAlignment(Alignment.LEFT);
        rowCentreAlignment.setAlignment(Alignment.CENTRE);
        rowLeftAlignment.setAlignment(Alignment.LEFT);
        rowNumberFormate.setAlignment(Alignment.RIGHT);
        rowRightAlignment.setAlignment(Alignment.RIGHT);


        // Column 0 is left free for the "period" label below, so the title spans columns 1 to 4 of
        // row 0.
        Label l = new Label(1, 0, mContext.getString(R.string.exportMovCassaDate,datestampCassa),
                headerCentreAlignment);
        sheet.addCell(l);
        sheet.mergeCells(1,0,4,0);

        // Rows 1 and 2 form a small block: labels "dal" and "al" in columns 1 and 2 on row 1, with
        // the dataFrom and dataTo values under them on row 2. Row 3 stays empty.
        l = new Label(0, 1, mContext.getString(R.string.period), headerCentreAlignment);
        sheet.addCell(l);
        l = new Label(1, 1, mContext.getString(R.string.dal), headerCentreAlignment);
        sheet.addCell(l);
        l = new Label(2, 1, mContext.getString(R.string.al), headerCentreAlignment);
        sheet.addCell(l);
        l = new Label(1, 2, dataFrom, headerCentreAlignment);
        sheet.addCell(l);
        l = new Label(2, 2, dataTo, headerCentreAlignment);
        sheet.addCell(l);

        l = new Label(1, 4, mContext.getString(R.string.data), headerCentreAlignment);
        sheet.addCell(l);
        l = new Label(2, 4, mContext.getString(R.string.operationLower), headerCentreAlignment);
        sheet.addCell(l);
        l = new Label(3, 4, mContext.getString(R.string.total) + DigitUtils.currencySymbol(), headerCentreAlignment);
        sheet.addCell(l);

        // Starts at 1 so the first movement lands on row 5, just under the headers. The third
        // movement (i = 3) goes to row 7.
        int i = 1;
        for(MovimentiCassa movimenti: movimentiCassas) {
            l = new Label(1, 4 + i, movimenti.getData(), rowLeftAlignment);
            sheet.addCell(l);
            l = new Label(2, 4 + i, movimenti.getOperazione(), rowLeftAlignment);
            sheet.addCell(l);
            // Stored as a number cell, not a label, so the value stays numeric in Excel and uses
            // the two-decimal format.
            jxl.write.Number number = new jxl.write.Number(3, 4 + i,movimenti.getValore(),rowNumberFormate);
            sheet.addCell(number);
            i++;
        }

        // Nothing reaches the file until write. close must follow to finish it, and an exception
        // before this point leaves the workbook unwritten.
        workbook.write();
        workbook.close();
        return file.getAbsolutePath();
    }

    public String esportazioneVenbans(String fileName, ArrayList<Venban> venbanArrayList) throws Exception {
        File file = new File(fileManagerController.getDocumentDir() + fileName);
        if (file.exists())file.delete();
        WritableWorkbook workbook=  Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet(mContext.getString(R.string.listScontrini), 0);

        WritableFont headerFont = new WritableFont(WritableFont.createFont("Arial"), 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
        WritableFont rowFont = new WritableFont(WritableFont.createFont("Arial"), 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
        NumberFormat numberFormat = new NumberFormat("#,##0.00");

        WritableCellFormat rowCentreAlignment =  new WritableCellFormat(rowFont);
        WritableCellFormat rowLeftAlignment =  new WritableCellFormat(rowFont);
        WritableCellFormat rowRightAlignment =  new WritableCellFormat(rowFont);
        WritableCellFormat rowNumberFormate =  new WritableCellFormat(numberFormat);
        WritableCellFormat headerCentreAlignment =  new WritableCellFormat(headerFont);
        WritableCellFormat headerLeftAlignment =  new WritableCellFormat(headerFont);

        headerCentreAlignment.setAlignment(Alignment.CENTRE);
        headerLeftAlignment.setAlignment(Alignment.LEFT);
        rowCentreAlignment.setAlignment(Alignment.CENTRE);
        rowLeftAlignment.setAlignment(Alignment.LEFT);
        rowNumberFormate.setAlignment(Alignment.RIGHT);
        rowRightAlignment.setAlignment(Alignment.RIGHT);


        Label l = new Label(1, 0, mContext.getString(R.string.listScontrini),
                headerCentreAlignment);
        sheet.addCell(l);
        sheet.mergeCells(1,0,4,0);

        l = new Label(1, 4, mContext.getString(R.string.data), headerCentreAlignment);
        sheet.addCell(l);
        l = new Label(2, 4, mContext.getString(R.string.number), headerCentreAlignment);
        sheet.addCell(l);
        // Columns 1 to 3 are always date, number and type. What follows depends on the restaurant
        // module.
        l = new Label(3, 4, mContext.getString(R.string.tipo), headerCentreAlignment);
        sheet.addCell(l);
        // Offsets the total column. Without the restaurant module the total sits in column 4. With
        // it, room and table take columns 4 and 5 and the total moves to 4 + 2 = 6.
        int shift = 0;
        // Read once and used for both the headers and every row, so each data row matches the
        // header layout.
        ActivationObject ao = MobiPOSApplication.getAo(mContext);
        if (ao.isModuloRistorazione())
        {
            l = new Label(4, 4, mContext.getString(R.string.sala), headerCentreAlignment);
            sheet.addCell(l);
            l = new Label(5, 4, mContext.getString(R.string.table), headerCentreAlignment);
            sheet.addCell(l);
            shift = 2;
        }
        l = new Label(4 + shift, 4, mContext.getString(R.string.total) + DigitUtils.currencySymbol(), headerCentreAlignment);
        sheet.addCell(l);

        int i = 1;
        for(Venban ven: venbanArrayList) {
            // getData, getDescSala and getDescTavolo take the Context, while the number is
            // converted to text and stored as a label.
            l = new Label(1, 4 + i, ven.getData(mContext), rowLeftAlignment);
            sheet.addCell(l);
            l = new Label(2, 4 + i, String.valueOf(ven.getNumero()), rowLeftAlignment);
            sheet.addCell(l);
            l = new Label(3, 4 + i, ven.getTipoMovimento(), rowLeftAlignment);
            sheet.addCell(l);
            if (ao.isModuloRistorazione())
            {
                l = new Label(4, 4 + i, ven.getDescSala(mContext), rowLeftAlignment);
                sheet.addCell(l);
                l = new Label(5, 4 + i, ven.getDescTavolo(mContext), rowLeftAlignment);
                sheet.addCell(l);
            }
            // Uses the same shift as the header, so each total falls under its "total" column.
            jxl.write.Number number = new jxl.write.Number(4 + shift, 4 + i,ven.getTotale(),rowNumberFormate);
            sheet.addCell(number);
            i++;
        }

        workbook.write();
        workbook.close();
        return file.getAbsolutePath();
    }

    public String esportaMovCassetto(String fileName,String dateSave, File file_in) throws Exception {
        File file = new File(fileManagerController.getDocumentDir() + fileName);
        if (file.exists())file.delete();
        WritableWorkbook workbook=  Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet(mContext.getString(R.string.movCassetto), 0);

        WritableFont headerFont = new WritableFont(WritableFont.createFont("Arial"), 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
        WritableFont rowFont = new WritableFont(WritableFont.createFont("Arial"), 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
        NumberFormat numberFormat = new NumberFormat("#,##0.00");

        WritableCellFormat rowCentreAlignment =  new WritableCellFormat(rowFont);
        WritableCellFormat rowLeftAlignment =  new WritableCellFormat(rowFont);
        WritableCellFormat rowRightAlignment =  new WritableCellFormat(rowFont);
        WritableCellFormat rowNumberFormate =  new WritableCellFormat(numberFormat);
        WritableCellFormat headerCentreAlignment =  new WritableCellFormat(headerFont);
        WritableCellFormat headerLeftAlignment =  new WritableCellFormat(headerFont);

        headerCentreAlignment.setAlignment(Alignment.CENTRE);
        headerLeftAlignment.setAlignment(Alignment.LEFT);
        rowCentreAlignment.setAlignment(Alignment.CENTRE);
        rowLeftAlignment.setAlignment(Alignment.LEFT);
        rowNumberFormate.setAlignment(Alignment.RIGHT);
        rowRightAlignment.setAlignment(Alignment.RIGHT);


        Label l = new Label(1, 0, mContext.getString(R.string.exportMovCassettoDate,dateSave),
                headerCentreAlignment);
        sheet.addCell(l);
        sheet.mergeCells(1,0,4,0);
        // Starts at 0 and the row is 4 + i + 1, so the first written line still lands on row 5.
        int i = 0;
        l = new Label(1, 4, mContext.getString(R.string.data), headerCentreAlignment);
        sheet.addCell(l);
        l = new Label(2, 4, mContext.getString(R.string.casher), headerCentreAlignment);
        sheet.addCell(l);
        l = new Label(3, 4, mContext.getString(R.string.operationLower), headerCentreAlignment);
        sheet.addCell(l);
        // The whole input file is read into memory first so it can be written in reverse order.
        BufferedReader br = new BufferedReader(new FileReader(file_in));
        String line;
        List<String> lines = new ArrayList<String>();
        while ((line = br.readLine()) != null) {
            lines.add(line);
        }

        // newest lines first
        for (int j= lines.size()-1;j>=0;j--) {
            // Each line must hold at least three ";"-separated fields (date, cashier, operation);
            // fewer fields make split[2] throw and the export fail. Fields after the third are
            // ignored.
            String[] split = lines.get(j).split(";");
            // With three lines in the file, the last one goes to row 5 and the first to row 7.
            l = new Label(1, 4 + i + 1, split[0], rowLeftAlignment);
            sheet.addCell(l);
            l = new Label(2, 4 + i + 1, split[1], rowLeftAlignment);
            sheet.addCell(l);
            l = new Label(3, 4 + i + 1, split[2], rowLeftAlignment);
            sheet.addCell(l);
            i++;
        }
        workbook.write();
        workbook.close();
        return file.getAbsolutePath();
    }
}
