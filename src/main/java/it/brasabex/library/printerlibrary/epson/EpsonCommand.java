/*
 * Builds the XML text of a non-fiscal print request by appending elements to the builderCommand
 * buffer inherited from AbstractCommand. Each method returns this, so calls chain. A job starts
 * with startNonFiscalPrint, adds lines, codes or raw commands, and ends with finishNonFiscalPrint,
 * which closes the SOAP envelope and body opened at the start. EpsonFP81IIProtocol takes the
 * finished text through getCommandAndReset and sends it.
 */
package it.brasabex.library.printerlibrary.epson;

import java.util.List;

import it.brasabex.library.printerlibrary.AbstractCommand;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.utilslibrary.Utils;

public class EpsonCommand extends AbstractCommand {

    public EpsonCommand(int numChar) {
        super(numChar);
    }

    public EpsonCommand() {
    }

    @Override
    public EpsonCommand startNonFiscalPrint() {
        // The opening tags must come first, and finishNonFiscalPrint must close them in reverse
        // order, or the printer receives malformed XML.
        builderCommand.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        builderCommand.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">");
        builderCommand.append("<s:Body>");
        builderCommand.append("<printerNonFiscal>");
        builderCommand.append("<beginNonFiscal operator=\"1\" />");
        return this;
    }

    @Override
    public EpsonCommand finishNonFiscalPrint() {
        builderCommand.append("<endNonFiscal operator=\"1\" />");
        builderCommand.append("</printerNonFiscal>");
        builderCommand.append("</s:Body>");
        builderCommand.append("</s:Envelope>");
        return this;
    }

    @Override
    public EpsonCommand printNonFiscalMultiLine(String data, WritePrinterParams writePrinterParams) {
        // The text is trimmed, then split on word boundaries at numChar characters, or half that
        // for double width (with numChar 48 the width is 24). Each piece is emitted as its own
        // printNormal line.
        List<String> lines = Utils.splitRowBySizeAndWord(data.trim(), writePrinterParams.isDoubleWidth() ? numChar / 2 : numChar);
        for (String line : lines) {
            printNonFiscalLine(line, writePrinterParams);
        }
        return this;
    }

    @Override
    public EpsonCommand printNonFiscalLine(String data, WritePrinterParams params) {

        // Default alignment keeps this result. END and CENTER replace it with a right- or
        // center-aligned version built from the original data.
        String line = Utils.substring(data,  numChar);
        switch (params.getAlignment()) {
            case END:
                line = Utils.rightString(data, numChar);
                break;
            case CENTER:
                line = Utils.centerString(data, numChar);
                break;
            default:
                break;
        }
        // Bold is sent as font 2 and anything else as font 1; no other field of params is read
        // here.
        int font = 1;
        if(params.isBold())
            font = 2;
        builderCommand.append("<printNormal operator=\"1\" font=\"").append(font).append("\" data=\"").append(line).append("\" />");
        return this;
    }

    @Override
    public EpsonCommand printNewLine() {
        // Prints an empty line using default parameters, so the current alignment and bold
        // settings don't carry over.
        return printNonFiscalLine("", new WritePrinterParams());
    }

    public EpsonCommand displayText(String data) {
        builderCommand.append("<displayText operator=\"1\" data=\"").append(data).append("\"/>");
        return this;
    }

    @Override
    public EpsonCommand printNewLine(int numLines) {
        for (int i = 0; i < numLines; i++) {
            printNewLine();
        }
        return this;
    }

    @Override
    public EpsonCommand printBreakLine() {
        // The dash string has a fixed length that doesn't depend on numChar. It is printed with
        // default parameters.
        return printNonFiscalLine("----------------------------------------------");
    }

    public EpsonCommand printNonFiscalLine(String data){
        return printNonFiscalLine(data, new WritePrinterParams());
    }

    @Override
    public EpsonCommand printBarcode(String data) {
        // Position, width, height and human-readable text settings are fixed. The data is placed
        // after the {A prefix inside the code attribute.
        builderCommand.append("<printBarCode operator=\"1\" position=\"80\" width=\"2\" height=\"66\" hRIPosition=\"1\" hRIFont=\"B\" codeType=\"CODE128\" code=\"{A").append(data).append("\" />");
        return this;
    }

    public EpsonCommand printQrCode(String data) {
        // Ampersands are stripped from the data before it goes into the code attribute; all other
        // characters are appended as given.
        builderCommand.append("<printBarCode operator=\"1\" qRCodeAlignment=\"1\" qRCodeSize =\"8\" qRCodeErrorCorrection=\"2\" codeType=\"QRCODE1\" code=\"").append(data.replace("&", "")).append("\" />");
        return this;
    }

    /**
     * Appends the text verbatim, so callers can insert elements that this class has no method for.
     */
    public EpsonCommand addCommands(String commands){
        builderCommand.append(commands);
        return this;
    }

}
