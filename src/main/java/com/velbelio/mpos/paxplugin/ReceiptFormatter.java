/*
 * Pads a receipt line with spaces to 24 columns, or 48 when bit 0x20 of the first attribute byte
 * is set; bit 0x01 centers it, else bit 0x02 right-aligns it, else it is left-aligned. Each call
 * overwrites the shared row field, which format then returns.
 */
package com.velbelio.mpos.paxplugin;

public class ReceiptFormatter {

    private String row;

    /**
     * Zero or negative counts give no spaces, so overlong lines come back unpadded.
     */
    private String buildFiller(int n) {
        StringBuffer out = new StringBuffer();
        for(int i=0; i<n; i++)
            out.append(' ');

        return out.toString();
    }

    private void formatCenteredRow(String line, int width) {        
        int rowWidth = line.length(); 
        int diff = width - rowWidth; 
        int left = diff / 2;
        // The odd extra space goes right: 5 characters in 24 columns give 9 left, 10 right.
        int right = width - left - rowWidth;
     
        format(line, left, right);
    }

    private void formatLeftAlignedRow(String line, int width) {
        int right = width - line.length();
        format(line, 0, right);
    }

    private void formatRightAlignedRow(String line, int width) {
        int rowWidth = line.length(); 
        int left = width - rowWidth; 

        format(line, left, 0);
    }

    public String format(String line, byte[] attributes) {
        boolean doubleWidth = ( ((attributes[0]) & (byte)0x20) != 0);
        int width = doubleWidth ? 48 : 24;

        if( ((attributes[0]) & 0x01) != 0 )
            formatCenteredRow(line, width);
        else if( ((attributes[0]) & 0x02) != 0) 
            formatRightAlignedRow(line, width);
        else 
            formatLeftAlignedRow(line, width);

        return row;
    }

    private void format(String line, int left, int right) {
        row = buildFiller(left) + line + buildFiller(right);           
    }
}
