/*
 * Holds the outcome of one terminal operation: its status, its operation and error codes, an error
 * text, the reply as text and as XML, and the receipt text along with an original receipt. The
 * constructor sets every field once, and the getters only read them back.
 */
package it.brasabex.eletronicpayment.protocol17.models;

import it.brasabex.eletronicpayment.protocol17.evalue.ErrorCode;
import it.brasabex.eletronicpayment.protocol17.evalue.OperationCode;
import it.brasabex.eletronicpayment.protocol17.evalue.TranctionStatus;

public class EletronicResponse {
    private final TranctionStatus status;
    private final String errTransazione;
    private final ErrorCode errorCode;
    private final OperationCode operationCode;
    private final String ripostaTxt;
    private final String rispostaXml;
    private final String ricevutaPOS;
    private final String ricevutaPOSOriginale;

    /**
     * Arguments are stored as given, with no null checks. The parameter order (status, operation,
     * error code, error text) differs from the field declaration order, so callers passing
     * arguments by position must follow this signature.
     */
    public EletronicResponse(TranctionStatus status, OperationCode operationCode, ErrorCode errorCode, String errTransazione, String ripostaTxt, String rispostaXml, String ricevutaPOS, String ricevutaPOSOriginale) {
        this.status = status;
        this.errTransazione = errTransazione;
        this.errorCode = errorCode;
        this.operationCode = operationCode;
        this.ripostaTxt = ripostaTxt;
        this.rispostaXml = rispostaXml;
        this.ricevutaPOS = ricevutaPOS;
        this.ricevutaPOSOriginale = ricevutaPOSOriginale;
    }

    public OperationCode getOperationCode() {
        return operationCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public TranctionStatus getStatus() {
        return status;
    }

    public String getErrTransazione() {
        return errTransazione;
    }

    public String getRipostaTxt() {
        return ripostaTxt;
    }

    public String getRispostaXml() {
        return rispostaXml;
    }

    public String getRicevutaPOS() {
        return ricevutaPOS;
    }

    public String getRicevutaPOSOriginale() {
        return ricevutaPOSOriginale;
    }
}
