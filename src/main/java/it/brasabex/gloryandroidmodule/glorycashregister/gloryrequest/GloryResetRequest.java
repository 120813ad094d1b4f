package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

/**
 * Resets the device after an error.
 */
public class GloryResetRequest extends GloryRequest {

    public GloryResetRequest(String id) {
        super(id, "ResetOperation");
    }

    @Override
    public String getBodySoap() {
        return getBodySoap("ResetRequest");
    }
}
