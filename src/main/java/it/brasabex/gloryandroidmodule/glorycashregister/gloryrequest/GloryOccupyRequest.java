package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

/**
 * Occupies the device for this session, so that no other client can operate it.
 */
public class GloryOccupyRequest extends GloryRequest {

    public GloryOccupyRequest(String id) {
        super(id, "OccupyOperation");
    }

    @Override
    public String getBodySoap() {
        return getBodySoap("OccupyRequest");
    }
}
