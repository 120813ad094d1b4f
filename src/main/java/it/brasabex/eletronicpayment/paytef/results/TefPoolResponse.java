/*
 * Parses one transaction-polling reply. The progress state comes from info.transactionStatus, and
 * approval and the result text come from result. A printable receipt is built only when the state
 * is finished and the payment is approved. haveError() reports failure only for a finished,
 * unapproved transaction, so callers poll until isFinished(), then read approval from haveError()
 * and the receipt from getRicevuta().
 */
package it.brasabex.eletronicpayment.paytef.results;

import it.brasabex.utilslibrary.Utils;

import org.json.JSONObject;

public class TefPoolResponse extends PayTefResponse {

    private final PollingState state;
    private final String ricevuta;
    private final boolean approved;

    /**
     * The String form gives state none and an empty receipt, so haveError() is false because the
     * state is not finished.
     */
    public TefPoolResponse(int httpCode, String message) {
        super(httpCode, message);
        this.state = PollingState.none;
        this.ricevuta = "";
        this.approved = false;
    }

    public TefPoolResponse(int httpCode, JSONObject response) {
        super(httpCode, response);
        JSONObject info = response.optJSONObject("info");

        if (info != null) {
            // Enum.valueOf needs the exact constant name, so any status text that is not a
            // PollingState name throws IllegalArgumentException from this constructor.
            this.state = PollingState.valueOf(info.optString("transactionStatus", "none"));
        } else {
            this.state = PollingState.none;
        }

        JSONObject result = response.optJSONObject("result");

        if (result != null) {
            this.approved = result.optBoolean("approved", false);
            this.message = result.optString("resultText", "");
        } else {
            this.approved = false;
            this.message = "";
        }

        // approved can only be true when result exists, so createRicevuta always receives a
        // non-null result object.
        if (this.state == PollingState.finished && approved) {
            this.ricevuta = createRicevuta(response);
        } else {
            this.ricevuta = "";
        }
    }

    @Override
    public boolean haveError() {
        if (this.isFinished()) {
            return !approved;
        }

        return false;
    }

    /**
     * Matches the literal "Code = 2" anywhere in the message, which here comes from resultText.
     */
    public boolean isCanceled() {
        return this.message.contains("Code = 2");
    }

    public PollingState getState() {
        return state;
    }

    public boolean isFinished() {
        return state == PollingState.finished;
    }

    public String getRicevuta() {
        return ricevuta;
    }

    private static String createRicevuta(JSONObject response) {
        // Receipt rows are 32 characters wide, and labelled values are right-aligned so each row
        // ends at column 32.
        final int ROW_LENGTH = 32;
        StringBuilder s = new StringBuilder("\n");

        JSONObject cardInformation = response.optJSONObject("cardInformation");
        JSONObject info = response.optJSONObject("info");
        JSONObject result = response.optJSONObject("result");

        // Header commerceTextHeader
        String commerceTextHeader = result.optString("commerceText", "");
        if (!commerceTextHeader.isEmpty()) {
            // Long header text is cut into 32-character pieces. Blank pieces are skipped, and each
            // remaining piece is centered and followed by a blank line.
            for (String s1 : Utils.SplitStringIntoArrayFixedLength(commerceTextHeader, ROW_LENGTH)) {
                if (s1 == null || s1.trim().isEmpty()) {
                    continue;
                }
                s.append(Utils.centerString(s1, ROW_LENGTH)).append("\n\n");
            }
        }

        // emvApplicationLabel
        String emvApplicationLabel = (cardInformation != null) ? cardInformation.optString("emvApplicationLabel", "") : "";
        if (!emvApplicationLabel.isEmpty()) {
            s.append(Utils.centerString(emvApplicationLabel, ROW_LENGTH)).append("\n\n");
        }

        s.append("\n\n");

        // Comerciante
        String commerceCode = result.optString("commerceCode", "");
        if (!commerceCode.isEmpty()) {
            // countRow(32, 8) gives 24, so the format is "Comerc. %24s" and a short code is padded
            // on the left. "Modo", "PAN" and "TOTAL" use the same scheme with their own label
            // widths.
            s.append(String.format("Comerc. %" + countRow(ROW_LENGTH, 8) + "s", commerceCode)).append("\n");
        }

        // Data / Ora
        JSONObject timestamp = result.optJSONObject("timestamp");
        if (timestamp != null) {
            // Prints day-month-yy and hour:minute. substring(2, 4) keeps the last two digits of a
            // four-digit year, so "2025" prints "25"; a year string shorter than four characters
            // throws.
            s.append(Utils.centerString(String.format("Datos %s       Ahora %s",
                            timestamp.optString("day") + "-" + timestamp.optString("month") + "-" + timestamp.optString("year", "2025").substring(2, 4),
                            timestamp.optString("hour") + ":" + timestamp.optString("minute")),
                    ROW_LENGTH))
                    .append("\n");
        }

        // authorisationMode
        String authorisationMode = result.optString("authorisationMode", "");
        if (!authorisationMode.isEmpty()) {
            s.append(String.format("Modo %" + countRow(ROW_LENGTH, 5) + "s", authorisationMode)).append("\n");
        }

        if (cardInformation != null) {
            // hiddenCardNumber
            String hiddenCardNumber = cardInformation.optString("hiddenCardNumber", "");
            if (!hiddenCardNumber.isEmpty()) {
                s.append(String.format("PAN %" + countRow(ROW_LENGTH, 4) + "s", hiddenCardNumber)).append("\n");
            }
        }

        // requestedAmount is read as cents, so 1250 becomes 12.5 before Utils.decimalFormat, and a
        // missing amount prints as 0.
        if (info != null) {
            // requestedAmount
            s.append(String.format("TOTAL %" + countRow(ROW_LENGTH, 6) + "s", Utils.decimalFormat(info.optLong("requestedAmount", 0) / 100.)))
                    .append("\n");
        }

        String resultText = result.optString("resultText", "");
        if (!resultText.isEmpty()) {
            // Keeps only the text after the first "-"; a resultText with no "-", or nothing after
            // it, is printed whole.
            String[] resultParts = resultText.split("-");
            // Only the second piece is used, so "A-B-C" prints "B", not "B-C".
            s.append(Utils.centerString(resultParts.length > 1 ? resultParts[1] : resultText, ROW_LENGTH)).append("\n\n");
        }

        return s.toString();
    }

    /**
     * Returns the width left for a value after a label of the given length, never below 1 so the
     * format specifier stays valid; for example, 32 and 6 give 26.
     */
    private static int countRow(int rowLength, int text) {
        return Math.max(rowLength - text, 1);
    }

    /**
     * Constant names must equal the transactionStatus strings in the reply. none also stands for a
     * missing info object or a response built from a String.
     */
    public enum PollingState {
        starting,
        waitingForUser,
        waitingConfirmation,
        processing,
        dcc,
        signature,
        cancelling,
        finished,
        none,
    }
}
