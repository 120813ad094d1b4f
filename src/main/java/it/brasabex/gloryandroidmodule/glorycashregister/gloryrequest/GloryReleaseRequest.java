package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

/**
 * Releases the device occupied by this session.
 */
public class GloryReleaseRequest extends GloryRequest {

    public GloryReleaseRequest(String id) {
        super(id, "ReleaseOperation");
    }

    @Override
    public String getBodySoap() {
        return getBodySoap("ReleaseRequest");
    }
}
