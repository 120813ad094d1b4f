/*
 * Opens a cash drawer by writing the value 1 to a sysfs node. All callers share one lazily created
 * instance, and openDrawer is synchronized so concurrent opens do not interleave their writes.
 */
package it.brasabex.kozenmonitor;

import java.io.FileWriter;

/**
 * Singleton to open the CashBox
 */
public class CashBoxUtils {

    public static CashBoxUtils instance;
    private static final String CASH_BOX_NODE = "/sys/class/cashbox_class/xc_cashbox_open";
    private static final int DEFAULT_VALUE_INVALID = -1;
    private static final int OPEN_DRAWER = 1;

    public static CashBoxUtils getInstance() {
        if (instance == null) {
            instance = new CashBoxUtils();
        }
        return instance;
    }

    /**
     * Open the connected Cash Box
     */
    public synchronized void openDrawer() {
        try {
            FileWriter fileWriter = new FileWriter(CASH_BOX_NODE);
            fileWriter.write(String.valueOf(OPEN_DRAWER));
            fileWriter.flush();
            fileWriter.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
