/*
 * Builds an XML command string for a fiscal receipt printer. Each instance method appends one or
 * more <CMD>…</CMD> blocks to the inherited builderCommand and, except paperCutCommand, returns
 * this, so calls chain in the order the blocks should run. Static helpers return single blocks
 * without touching the builder, and the instance methods that wrap them append their result. Open
 * and close methods for fiscal and non-fiscal documents append only their own block; whatever is
 * appended between them makes up the document. Values from callers and models are inserted
 * verbatim, without escaping.
 */
package it.brasabex.library.printerlibrary.olivetti;

import it.brasabex.library.printerlibrary.AbstractCommand;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.olivetti.models.Discount;
import it.brasabex.library.printerlibrary.olivetti.models.Payment;
import it.brasabex.library.printerlibrary.olivetti.models.RefundFiscalDocument;
import it.brasabex.library.printerlibrary.olivetti.models.Sale;
import it.brasabex.library.printerlibrary.olivetti.models.VoidFiscalDocument;
import it.brasabex.utilslibrary.Utils;

public class OlivettiCommand extends AbstractCommand {
     public OlivettiCommand() {
    }

    public OlivettiCommand(int numchar) {
        super(numchar);
    }

    @Override
    public OlivettiCommand startNonFiscalPrint() {
        builderCommand.append("<CMD><NOFISCALOPEN/></CMD>");
        return this;
    }

    @Override
    public OlivettiCommand finishNonFiscalPrint() {
        builderCommand.append("<CMD><NOFISCALCLOSE/></CMD>");
        return this;
    }


    /**
     * Appends the same block as createPaperCutCommand but returns void, so it can't be chained.
     */
    public void paperCutCommand() {
        builderCommand.append("<CMD>")
                .append("<PAPERCUT/>")
                .append("</CMD>");
    }

    /**
     * Appends the caller's string as it is, with no <CMD> wrapper added.
     */
    public OlivettiCommand addCommands(String commands) {
        builderCommand.append(commands);
        return this;
    }

    /**
     * Always targets drawer 1.
     */
    public OlivettiCommand openDrawerCommand() {
        builderCommand.append("<CMD>")
                .append("<OPENDRAWER>")
                .append("<DRAWER>1</DRAWER>")
                .append("</OPENDRAWER>")
                .append("</CMD>");
        return this;
    }

    /**
     * Barcode type and station are fixed at 1; only the code text varies.
     */
    public static String createCommandBarcode(String text) {
        return new StringBuilder()
                .append("<CMD>")
                .append("<PRINTBARCODE>")
                .append("<BARCODETYPE>1</BARCODETYPE>")
                .append("<CODE>")
                .append(text)
                .append("</CODE>")
                .append("<STATION>1</STATION>")
                .append("</PRINTBARCODE>")
                .append("</CMD>")
                .toString();
    }

    @Override
    public OlivettiCommand printBarcode(String barcode) {
        builderCommand.append(createCommandBarcode(barcode));
        return this;
    }

    @Override
    public OlivettiCommand printNewLine() {
         return printNewLine(1);
    }

    @Override
    public OlivettiCommand printNewLine(int newLines) {
         // Appends one empty PRINT block per line: printNewLine(3) appends three, and zero or a
         // negative count appends nothing.
         for(int i = 0; i<newLines; i++){
             builderCommand.append(nonFiscalEmptyLineCommand());
         }
         return this;
    }

    /**
     * An empty MESSAGE prints a blank line. It uses FONT 1, while text lines from
     * createNonFiscalLine use FONT 2.
     */
    public static String nonFiscalEmptyLineCommand(){
         return new StringBuilder()
                 .append("<CMD>")
                 .append("<PRINT>")
                 .append("<MESSAGE></MESSAGE>")
                 .append("<ATTRIBUTE>0</ATTRIBUTE>")
                 .append("<FONT>1</FONT>")
                 .append("<STATION>1</STATION>")
                 .append("</PRINT>")
                 .append("</CMD>")
                 .toString();
    }

    /**
     * Same block as the empty line but with a fixed dash MESSAGE that is not cut to any line
     * width.
     */
    public static String nonFiscalBreakLineCommand(){
        return new StringBuilder()
                .append("<CMD>")
                .append("<PRINT>")
                .append("<MESSAGE>--------------------------------------------</MESSAGE>")
                .append("<ATTRIBUTE>0</ATTRIBUTE>")
                .append("<FONT>1</FONT>")
                .append("<STATION>1</STATION>")
                .append("</PRINT>")
                .append("</CMD>")
                .toString();
    }

    @Override
    public OlivettiCommand printBreakLine() {
        builderCommand.append(nonFiscalBreakLineCommand());
        return this;
    }

    @Override
    public OlivettiCommand printNonFiscalMultiLine(String lineText, WritePrinterParams printParams) {
        // Wraps the trimmed text by words to numChar, or half of it for double width: numChar 42
        // gives rows of at most 21. Each row then goes through createNonFiscalLine, which for
        // CENTER or END aligns it within the full numChar.
        for(String row : Utils.splitRowBySizeAndWord(lineText.trim(), printParams.isDoubleWidth() ? numChar / 2 : numChar)){
            printNonFiscalLine(row, printParams);
        }

        return this;
    }

    /**
     * Cuts the text to maxNumChar, then for CENTER or END aligns it inside that width through
     * Utils; any other alignment leaves it as cut. Double height sets ATTRIBUTE 8 and otherwise 0;
     * double width and the style flags are not written.
     */
    public static String createNonFiscalLine(String text, WritePrinterParams printParams, int maxNumChar){
        String line = Utils.substring(text, maxNumChar);
        switch (printParams.getAlignment()){
            case CENTER:
                line = Utils.centerString(line ,maxNumChar);
                break;
            case END:
                line = Utils.rightString(line ,maxNumChar);
                break;
        }
        return new StringBuilder()
                .append("<CMD>")
                .append("<PRINT>")
                .append("<MESSAGE>")
                .append(line)
                .append("</MESSAGE>")
                .append("<ATTRIBUTE>")
                .append(printParams.isDoubleHeight() ? "8" : "0")
                .append("</ATTRIBUTE>")
                .append("<FONT>")
                .append("2")
                .append("</FONT>")
                .append("<STATION>1</STATION>")
                .append("</PRINT>")
                .append("</CMD>")
                .toString();
    }

    @Override
    public OlivettiCommand printNonFiscalLine(String lineText, WritePrinterParams printParams) {
        builderCommand.append(createNonFiscalLine(lineText, printParams, numChar));
        return this;
    }

    /**
     * Writes the two rows of the customer display as separate SHOWCLIENT blocks, each text cut to
     * 21 characters.
     */
    public OlivettiCommand displayText(String firstRow, String secondRow){
        builderCommand.append("<CMD>")
                .append("<SHOWCLIENT>")
                .append("<ROW>1</ROW>")
                .append("<MESSAGE>")
                .append(Utils.substring(firstRow, 21))
                .append("</MESSAGE>")
                .append("</SHOWCLIENT>")
                .append("</CMD>")
                .append("<CMD>")
                .append("<SHOWCLIENT>")
                .append("<ROW>2</ROW>")
                .append("<MESSAGE>")
                .append(Utils.substring(secondRow, 21))
                .append("</MESSAGE>")
                .append("</SHOWCLIENT>")
                .append("</CMD>");

        return this;
    }

    /**
     * printMode is written unchecked into OPTYPE; finishFiscalPrint appends the FISCALCLOSE block
     * that ends the document.
     */
    public OlivettiCommand startFiscalPrint(int printMode) {
        builderCommand.append("<CMD>")
                .append("<FISCALOPEN_RT>")
                .append("<OPTYPE>")
                .append(printMode)
                .append("</OPTYPE>")
                .append("</FISCALOPEN_RT>")
                .append("</CMD>");
        return this;
    }

    public OlivettiCommand finishFiscalPrint(){
        builderCommand.append("<CMD>")
                .append("<FISCALCLOSE/>")
                .append("</CMD>");
        return this;
    }

    private static String createLatestReceiptNumberCommand() {
        return "<GETINFO_RT><OPTYPE>6</OPTYPE><ATTRIBUTE>3</ATTRIBUTE></GETINFO_RT>";
    }

    /**
     * Same shape as createDiscountCommand but under INCREASE, with no TYPE element.
     */
    public OlivettiCommand createIncreaseCommand(Discount discount) {
        builderCommand.append("<CMD>")
                .append("<INCREASE>")
                .append("<AMOUNT>")
                .append(discount.getAmount())
                .append("</AMOUNT>")
                .append("<DESCRIPTION>")
                .append(discount.getDescription())
                .append("</DESCRIPTION>")
                .append("</INCREASE>")
                .append("</CMD>");
        return this;
    }

    /**
     * TYPE is written only when the discount type is nonzero; type 0 leaves it out.
     */
    public OlivettiCommand createDiscountCommand(Discount discount) {
        builderCommand.append("<CMD>")
                .append("<DISCOUNT>")
                .append("<AMOUNT>")
                .append(discount.getAmount())
                .append("</AMOUNT>")
                .append("<DESCRIPTION>")
                .append(discount.getDescription())
                .append("</DESCRIPTION>")
                .append(discount.getType() != 0 ? "<TYPE>" + discount.getType() + "</TYPE>" : "")
                .append("</DISCOUNT>")
                .append("</CMD>");
        return this;
    }

    /**
     * DESCRIPTION carries the payment type, and the free-text description goes into LINEOPT only
     * when it is non-empty.
     */
    public OlivettiCommand createPaymentCommand(Payment payment) {
        builderCommand.append("<CMD>")
                .append("<PAYMENT>")
                .append("<AMOUNT>")
                .append(payment.getAmount())
                .append("</AMOUNT>")
                .append("<DESCRIPTION>")
                .append(payment.getPaymentType())
                .append("</DESCRIPTION>")
                .append(!payment.getDescription().isEmpty() ? "<LINEOPT>" + payment.getDescription() + "</LINEOPT>" : "")
                .append("</PAYMENT>")
                .append("</CMD>");
        return this;
    }

    /**
     * Builds a returned-goods line with amount, description and VAT department; the
     * OPENRETGOODS_RT block that opens the refund comes from createRefundFiscalDocumentCommand.
     */
    public OlivettiCommand createRefundFiscalItemCommand(Sale item) {
        builderCommand.append("<CMD>")
                .append("<RETGOODS_RT>")
                .append("<AMOUNT>")
                .append(item.getAmount())
                .append("</AMOUNT>")
                .append("<DESCRIPTION>")
                .append(item.getDescription())
                .append("</DESCRIPTION>")
                .append("<VATVALUE>")
                .append(item.getVatDepartment())
                .append("</VATVALUE>")
                .append("</RETGOODS_RT>")
                .append("</CMD>");
        return this;
    }

    /**
     * Points to the original document by number, date and the serial number from the model, under
     * the given OPTYPE.
     */
    public OlivettiCommand createRefundFiscalDocumentCommand(RefundFiscalDocument refundFiscalDocument){
        builderCommand.append("<CMD>")
                .append("<OPENRETGOODS_RT>")
                .append("<OPTYPE>")
                .append(refundFiscalDocument.getOpType())
                .append("</OPTYPE>")
                .append("<DOCNUM>")
                .append(refundFiscalDocument.getDocumentNumber())
                .append("</DOCNUM>")
                .append("<DOCDATE>")
                .append(refundFiscalDocument.getDocumentDate())
                .append("</DOCDATE>")
                .append("<SERIALNUM_RT>")
                .append(refundFiscalDocument.getSerialNumber())
                .append("</SERIALNUM_RT>")
                .append("</OPENRETGOODS_RT>")
                .append("</CMD>");
        return this;
    }

    /**
     * Uses the same references as a refund, plus a fixed TYPE 1, an empty SERIES, the description
     * as LINEOPT and ATTRIBUTE 0.
     */
    public OlivettiCommand createVoidFiscalDocumentCommand(VoidFiscalDocument voidFiscalDocument){
        builderCommand.append("<CMD>")
                .append("<E_CANCEL_RT>")
                .append("<OPTYPE>")
                .append(voidFiscalDocument.getOpType())
                .append("</OPTYPE>")
                .append("<TYPE>1</TYPE>")
                .append("<SERIES></SERIES>")
                .append("<DOCNUM>")
                .append(voidFiscalDocument.getDocumentNumber())
                .append("</DOCNUM>")
                .append("<DOCDATE>")
                .append(voidFiscalDocument.getDocumentDate())
                .append("</DOCDATE>")
                .append("<SERIALNUM_RT>")
                .append(voidFiscalDocument.getSerialNumber())
                .append("</SERIALNUM_RT>")
                .append("<LINEOPT>")
                .append(voidFiscalDocument.getDescription())
                .append("</LINEOPT>")
                .append("<ATTRIBUTE>0</ATTRIBUTE>")
                .append("</E_CANCEL_RT>")
                .append("</CMD>");
        return this;
    }

    /**
     * A bare CANCEL block with no arguments.
     */
    public OlivettiCommand createCancelCommand(){
        builderCommand.append("<CMD>")
                .append("<CANCEL/>")
                .append("</CMD>");
        return this;
    }

    public OlivettiCommand createFiscalCodeCommand(String fiscalCode){
        builderCommand.append("<CMD>")
                .append("<E_FISCALCODE>")
                .append("<FISCALCODE>")
                .append(fiscalCode)
                .append("</FISCALCODE>")
                .append("</E_FISCALCODE>")
                .append("</CMD>");
        return this;
    }

    /**
     * Reuses the E_FISCALCODE block with empty FISCALCODE and ATTRIBUTE, so only IDCODE carries
     * the given code.
     */
    public OlivettiCommand createLotteryCommand(String codeLotteryId){
        builderCommand.append("<CMD>")
                .append("<E_FISCALCODE>")
                .append("<FISCALCODE></FISCALCODE>")
                .append("<ATTRIBUTE></ATTRIBUTE>")
                .append("<IDCODE>")
                .append(codeLotteryId)
                .append("</IDCODE>")
                .append("</E_FISCALCODE>")
                .append("</CMD>");
        return this;
    }

    /**
     * The code goes unchecked into MODE.
     */
    public OlivettiCommand createSubtotalCommand(int subTotalCode){
        builderCommand.append("<CMD>")
                .append("<E_SUBTOTAL>")
                .append("<MODE>")
                .append(subTotalCode)
                .append("</MODE>")
                .append("</E_SUBTOTAL>")
                .append("</CMD>");
        return this;
    }

    public OlivettiCommand createPaperCutCommand(){
        builderCommand.append("<CMD>")
                .append("<PAPERCUT/>")
                .append("</CMD>");
        return this;
    }

    /**
     * A quantity other than 1 first gets a SETITEM block with the quantity and discounted price,
     * then the SALE_RT line: qty 2 yields SETITEM plus SALE_RT, and qty 1 yields only SALE_RT.
     * LINEOPT and ATTRIBUTE 0 are added only when descriptionTwo is non-blank after trimming, and
     * then the untrimmed text is written.
     */
    public OlivettiCommand createSaleCommand(Sale item) {
        builderCommand.append((item.getQty() != 1 ? "<CMD>" +
                        "<SETITEM>" +
                        "<QUANTITY>" +
                        item.getQty() +
                        "</QUANTITY>" +
                        "<AMOUNT>" +
                        item.getDiscountedPrice() +
                        "</AMOUNT>" +
                        "</SETITEM>" +
                        "</CMD>"
                : "")
                + "<CMD>" +
                "<SALE_RT>" +
                "<AMOUNT>" +
                item.getAmount() +
                "</AMOUNT>" +
                "<DESCRIPTION>" +
                item.getDescription() +
                "</DESCRIPTION>" +
                "<VATVALUE>" +
                item.getVatDepartment() +
                "</VATVALUE>" +
                (!item.getDescriptionTwo().trim().isEmpty() ? "<LINEOPT>" + item.getDescriptionTwo() + "</LINEOPT>" +
                        "<ATTRIBUTE>0</ATTRIBUTE>" : "")
                +
                "</SALE_RT>");
        // Closes the CMD opened inside the sale string above.
        builderCommand.append("</CMD>");
        return this;
    }

    /**
     * Always writes ENABLE 1.
     */
    public OlivettiCommand createCommandLinkExternalDeviceCommand() {
        builderCommand.append("<CMD>")
                .append("<SETEXTERNALMODE>")
                .append("<ENABLE>1</ENABLE>")
                .append("</SETEXTERNALMODE>")
                .append("</CMD>");
        return this;
    }
}
