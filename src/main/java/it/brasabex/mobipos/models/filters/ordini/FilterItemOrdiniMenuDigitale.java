/*
 * Filter for MenuDigitale orders. Its status filter is a caller-supplied JSON array instead of a
 * single status code. getPlatformApi returns 30 for this class.
 */
package it.brasabex.mobipos.models.filters.ordini;

import it.brasabex.mobipos.utils.DebugLogger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterItemOrdiniMenuDigitale extends FilterItemOrdiniAbstract {

	private final String identificativoOrdine;
	private final JSONArray statiOrdine;

	@Override
	public JSONObject getJSonObj() {
		JSONObject obj = super.getJSonObj();

		try {
			if (!StringUtils.isEmpty(this.identificativoOrdine))
				obj.put("identificativo", this.identificativoOrdine);
			obj.put("orderStatus", this.statiOrdine);
		} catch (JSONException ex) {
			DebugLogger.getInstance().writeException(ex);
		}

		return obj;
	}

	public FilterItemOrdiniMenuDigitale(String numeroOrdine, int tipoPagamento, int statoOrdine, int tipoConsegna, int ultimaRiga, String daDataOrdine, String aDataOrdine, String daDataConsegna, String aDataConsegna, String cliente, String identificativoOrdine, JSONArray statiOrdine) {
		super(numeroOrdine, tipoPagamento, statoOrdine, tipoConsegna, ultimaRiga, daDataOrdine, aDataOrdine, daDataConsegna, aDataConsegna, cliente);
		this.identificativoOrdine = identificativoOrdine;
		// The caller's array is stored as given, not copied, so later changes to it show up in the
		// next getJSonObj call.
		this.statiOrdine = statiOrdine;
	}

	public String getIdentificativoOrdine() {
		return this.identificativoOrdine;
	}
}
