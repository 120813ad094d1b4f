/*
 * Supplies the merchant code used in reader URLs and the API key used for bearer authorization.
 */
package it.brasabex.eletronicpayment.sumup.models;

public interface SumupConfiguration {
    void setMerchantCode(String code);
    void setApiKey(String apiKey);

    String getApiKey();
    String getMerchantCode();
}
