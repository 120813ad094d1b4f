/*
 * Builds a list of ExchangeRate objects from a JSON array, one per element in array order, and
 * renders that list back as a JSON array.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.model.ExchangeRate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExchangeRatioResponse extends DefaultResponse{

        private final List<ExchangeRate> rateList;

        /**
         * Each element must be a JSON object, or getJSONObject throws JSONException. An empty
         * array gives an empty list.
         */
        public ExchangeRatioResponse(JSONArray jsonArray) throws JSONException {
                this.rateList = new ArrayList<>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                        this.rateList.add(new ExchangeRate(jsonArray.getJSONObject(i)));
                }
        }

        public List<ExchangeRate> getRateList() {
                return rateList;
        }


        @Override
        public String toString() {
                JSONArray array = new JSONArray();
                for (ExchangeRate rate : this.rateList) {
                        // Each rate is added as its toString text, so the output array holds JSON
                        // strings rather than nested objects.
                        array.put(rate.toString());
                }
                return array.toString();
        }

}
