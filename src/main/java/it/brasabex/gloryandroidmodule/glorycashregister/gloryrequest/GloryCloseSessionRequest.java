package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

/**
 * Closes the session opened with GloryOpenSessionRequest.
 */
public class GloryCloseSessionRequest extends GloryRequest {

    public GloryCloseSessionRequest(String id) {
        super(id, "CloseOperation");
    }

    @Override
    public String getBodySoap() {
        return getBodySoap("CloseRequest");
    }
}
