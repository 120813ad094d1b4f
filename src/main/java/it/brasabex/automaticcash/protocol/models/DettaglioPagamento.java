/*
 * Reads one payment or withdrawal result from a JSON object, keeping amounts as long cents and
 * exposing them as euro doubles. Missing optional fields default to zero, and a missing status
 * means the operation counts as completed.
 */
package it.brasabex.automaticcash.protocol.models;

import it.brasabex.automaticcash.protocol.models.evalue.StatoPagamento;
import it.brasabex.utilslibrary.Precision;

import org.json.JSONException;
import org.json.JSONObject;
import java.math.BigDecimal;

public class DettaglioPagamento {

    private final long importo;
    private final long importoIserito;
    private final long resto;
    private final StatoPagamento stato;

    public DettaglioPagamento(JSONObject jParent) throws JSONException {
        // "amount" is required, and getLong throws JSONException when it is absent.
        this.importo = jParent.getLong("amount");
        // "inserted" wins when both keys exist, "withdrawed" covers the withdrawal case, and the
        // value is zero otherwise.
        if (jParent.has("inserted")) importoIserito = jParent.getLong("inserted");
        else if (jParent.has("withdrawed")) importoIserito = jParent.getLong("withdrawed");
        else importoIserito = 0;
        this.resto = jParent.has("rest") ? jParent.getLong("rest") : 0;
        this.stato = jParent.has("status") ? StatoPagamento.getByString(jParent.getString("status")) : StatoPagamento.COMPLETED;
    }

    public double getImporto() {
        // Divides cents by 100 and passes the result to Precision.round with two decimals, half
        // up, so 1250 becomes 12.5.
        return Precision.round(importo / 100d, 2, BigDecimal.ROUND_HALF_UP);
    }

    public double getImportoIserito() {
        return Precision.round(importoIserito / 100d, 2, BigDecimal.ROUND_HALF_UP);
    }

    public double getResto() {
        return Precision.round(resto / 100d, 2, BigDecimal.ROUND_HALF_UP);
    }

    public StatoPagamento getStato() {
        return stato;
    }
}
