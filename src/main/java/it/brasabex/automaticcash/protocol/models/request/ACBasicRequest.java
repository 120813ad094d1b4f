/*
 * Base for every request: it holds the command constant and opName, which each subclass writes
 * into its JSON text in toString.
 */
package it.brasabex.automaticcash.protocol.models.request;

import it.brasabex.automaticcash.protocol.models.evalue.EComandi;

public abstract class ACBasicRequest {

    protected final EComandi tipo;

    protected final String opName;

    public ACBasicRequest(EComandi tipo, String opName) {
        this.tipo = tipo;
        this.opName = opName;
    }

    public EComandi getTipo() {
        return tipo;
    }

    public String getOpName() {
        return opName;
    }
}
