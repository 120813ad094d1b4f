package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.protocol.Response;

/**
 * Turns a raw Response into a DefaultResponse, or null when the reply is not handled.
 */
public interface ICallApi {

    /**
     * Metodi per la gestione di eventuali errori o dati da ottenere nelle chiamate
     *
     * @param res
     */
    DefaultResponse handleResponse(Response res);

}
