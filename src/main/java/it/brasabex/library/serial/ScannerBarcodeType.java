/*
 * Lists the recognised barcode readers, each with the manufacturer text and vendor id used to
 * match it; getByDevice maps a USB device's reported names and vendor id to one entry, falling
 * back to NESSUNO.
 */
package it.brasabex.library.serial;

import it.brasabex.utilslibrary.Utils;

/**
 * Questa classe contiene i dati sui vari riconoscimenti seriali(USB e VCOM) da effettuare al fine di riconoscere i lettori BARCODE supportati
 */
public enum ScannerBarcodeType {

    NESSUNO("", "0"),
    SCANNER("2D BarCode Scanner", "10205"),
    NEWLAND("Newland Auto-ID", "7851"),
    NEWLAND2("Newland Auto-ID", "1eab");

    private final String manufactureName;

    private final String vendor;

    ScannerBarcodeType(String manufactureName, String vendor) {
        this.manufactureName = manufactureName;
        this.vendor = vendor;
    }

    public String getManufactureName() {
        return manufactureName;
    }

    /**
     * Returns NESSUNO when either name is empty. NEWLAND matches when the manufacturer contains
     * its name, ignoring case, and the vendor id equals either Newland entry. SCANNER needs an
     * exact case-insensitive manufacturer match and its own vendor id. NEWLAND2 is never returned.
     */
    public static ScannerBarcodeType getByDevice(String manufacturerName, String productName, String vendorId) {
        if (Utils.isEmpty(productName) || Utils.isEmpty(manufacturerName)) {
            return NESSUNO;
        }

        if (manufacturerName.toUpperCase().contains(NEWLAND.manufactureName.toUpperCase()) &&
                (vendorId.equalsIgnoreCase(NEWLAND.vendor) || vendorId.equalsIgnoreCase(NEWLAND2.vendor))) {
            return NEWLAND;
        } else if (manufacturerName.toUpperCase().equalsIgnoreCase(SCANNER.manufactureName.toUpperCase()) &&
                vendorId.equalsIgnoreCase(SCANNER.vendor)) {
            return SCANNER;
        }

        return NESSUNO;
    }
}
