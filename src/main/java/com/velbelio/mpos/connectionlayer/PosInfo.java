/*
 * Holds the identity and capabilities reported for one POS: serial string fields, a capability bit
 * mask and a list of per-TID records. The TID list is created lazily on the first add. Reads never
 * return null, but an empty list returned before any add is not stored in the object.
 */
package com.velbelio.mpos.connectionlayer;

import java.util.LinkedList;

public class PosInfo {
    /** The capabilities mask, bit mask
     * If the bit is set to 1, it means enabled
     */
    private long capabilitiesBitmap;
    private String matricola;
    private String productCode;
    private String productRelease;
    private String softwareRelease;
    /**
     * Package-private and possibly null; code in this package that reads the field directly must
     * check for null, unlike getTidInfoList.
     */
    LinkedList<TIDInfo> tidInfoList;

    /**
     * Creates the list on first use, then appends. Duplicates and null entries are accepted, since
     * LinkedList allows both.
     */
    public void addTidInfoObjInList(TIDInfo tidinfo){
       if (tidInfoList == null) {
           tidInfoList = new LinkedList<TIDInfo>();
       }
       tidInfoList.add(tidinfo);
    }
    /**
     * Bit n set means capability n is enabled; for example, a mask of 0x5 enables bits 0 and 2.
     */
    public long getCapabilitiesBitmap() {
        return this.capabilitiesBitmap;
    }
    public String getMatricola() {
        return this.matricola;
    }
    public String getProductCode() {
        return this.productCode;
    }
    public String getProductRelease() {
        return this.productRelease;
    }
    public String getSoftwareRelease() {
        return this.softwareRelease;
    }
    public LinkedList<TIDInfo> getTidInfoList() {
        // When no list exists yet, a new empty list is returned but not kept, so adding to it has
        // no effect on this object.
        return tidInfoList==null ? new LinkedList<TIDInfo>():tidInfoList;
    }

    public void setCapabilitiesBitmap(long capabilitiesBitmap) {
        this.capabilitiesBitmap = capabilitiesBitmap;
    }

    public void setMatricola(String matricola) {
        this.matricola = matricola;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductRelease(String productRelease) {
        this.productRelease = productRelease;
    }

    public void setSoftwareRelease(String softwareRelease) {
        this.softwareRelease = softwareRelease;
    }

    /**
     * Replaces the list reference itself; passing null makes getTidInfoList fall back to a fresh
     * empty list again.
     */
    public void setTidInfoList(LinkedList<TIDInfo> tidInfoList) {
        this.tidInfoList = tidInfoList;
    }
}
