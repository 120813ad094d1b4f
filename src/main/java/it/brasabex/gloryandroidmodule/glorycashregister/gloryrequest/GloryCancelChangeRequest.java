package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

/**
 * Cancels the change operation in progress.
 */
public class GloryCancelChangeRequest extends GloryRequest {

    public GloryCancelChangeRequest(String id) {
        super(id, "ChangeCancelOperation");
    }

    @Override
    public String getBodySoap() {
        return getBodySoap("ChangeCancelRequest");
    }
}
