package com.velbelio.mpos.connectionlayer;

/**
 * <p>
 * TIDInfo exposes information related to a TID available on the device.
 * </p>
 *
 * <p>
 * These information are related to the following data:
 * <ol>
 *     <li>
 *         <em>status</em> : the PosStatusCode of the TID
 *     </li>
 *     <li>
 *         <em>TID</em> : TID code
 *     </li>
 *     <li>
 *         <em>originalIndex</em> : original Index of the TID when created
 *     </li>
 *     <li>
 *         <em>tidAbilitation</em> : Abilitation code for this TID
 *     </li>
 *     <li>
 *         <em>currencyCode</em> : Currency Code for th TID
 *     </li>
 *     <li>
 *         <em>countryCode</em> : Country Code for this TID
 *     </li>
 * </ol>
 * </p>
 */
public class TIDInfo
{
    /**
     * A status, TID and creation index for one terminal ID on the device, plus optional
     * abilitation, currency and country codes.
     */
    private PosStatusCode status;
    private String TID;
    private int originalIndex;
    /**
     * A long; the code gives no meaning to its bits.
     */
    private long tidAbilitation;
    private String currencyCode;
    private String countryCode;


    public TIDInfo() {}


    public String getCountryCode()
    {
        return this.countryCode;
    }

    public String getCurrencyCode()
    {
        return this.currencyCode;
    }

    public int getOriginalIndex()
    {
        return this.originalIndex;
    }

    public PosStatusCode getStatus()
    {
        return this.status;
    }

    public String getTID()
    {
        return this.TID;
    }

    public long getTidAbilitation()
    {
        return this.tidAbilitation;
    }

    public void setCountryCode(final String country_code) {
        this.countryCode = country_code;
    }

    public void setCurrencyCode(final String currency_code) {
        this.currencyCode = currency_code;
    }

    public void setOriginalIndex(final int original_index){
        this.originalIndex = original_index;
    }

    public void setStatus(final PosStatusCode pos_status_code) {
        this.status = pos_status_code;
    }

    public void setTID(final String TID) {
        this.TID = TID;
    }

    public void setTidAbilitation(final long tid_abilitation){
        this.tidAbilitation = tid_abilitation;
    }

    @Override
    public String toString()
    {
        // Example output: TIDInfo{status=X, TID='123', originalIndex=0, ...}. Null strings print
        // as 'null'.
        return "TIDInfo{" +
                "status=" + this.status +
                ", TID='" + this.TID + '\'' +
                ", originalIndex=" + this.originalIndex +
                ", tidAbilitation=" + this.tidAbilitation +
                ", currencyCode='" + this.currencyCode + '\'' +
                ", countryCode='" + this.countryCode + '\'' +
                '}';
    }

    /**
     * Leaves tidAbilitation at 0 and the currency and country codes null.
     */
    public TIDInfo(final PosStatusCode status, final String TID, final int originalIndex)
    {
        this.status = status;
        this.TID = TID;
        this.originalIndex = originalIndex;
    }
}
