/*
 * Pairs the HTTP status code of a device call with the parsed response data; callers check
 * resChiamata for 200 before trusting the data.
 */
package it.brasabex.ditronsafemoney.protocol;

import it.brasabex.ditronsafemoney.response.DitronResponse;

public class SafeMoneyRes<T extends DitronResponse> {

    int resChiamata;
    T ditronResponse;

    public SafeMoneyRes(int responseCode, T ditronResponse) {
        this.resChiamata = responseCode;
        this.ditronResponse = ditronResponse;
    }

    public int getResChiamata() {
        return resChiamata;
    }

    public T getResponse() {
        return ditronResponse;
    }

}
