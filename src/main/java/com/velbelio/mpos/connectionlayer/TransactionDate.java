/*
 * Captures the current local date and time once, at construction, and formats that one snapshot
 * into four fixed strings: compact date and time for messages, and slash and colon forms for
 * receipts.
 */
package com.velbelio.mpos.connectionlayer;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TransactionDate {

    private final String messageDate;
    private final String messageTime;
    private final String receiptDate;
    private final String receiptTime;

    public TransactionDate() {
        // A single Calendar read feeds all four strings, so they always agree; create a new object
        // to get a new time.
        final Calendar calendar = new GregorianCalendar();
        // Calendar.MONTH counts from 0, hence the +1, and the zero padding gives a fixed
        // eight-digit year-month-day string.
        this.messageDate = String.format("%04d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        // HOUR_OF_DAY runs 0 to 23, so 9:05:03 in the evening becomes "210503".
        this.messageTime = String.format("%02d%02d%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        // Day first, then month, then the year modulo 100; %02d keeps a year ending in 07 as "07"
        // rather than "7".
        this.receiptDate = String.format("%02d/%02d/%02d", calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR) % 100);
        // Seconds are dropped: 21:05:03 gives "21:05".
        this.receiptTime = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public String getMessageDate() {
        return this.messageDate;
    }

    public String getMessageTime() {
        return this.messageTime;
    }

    public String getReceiptDate() {
        return this.receiptDate;
    }

    public String getReceiptTime() {
        return this.receiptTime;
    }

}
