/*
 * Immutable serializable reply to a shared-bill request, generic over the row type T so the same
 * envelope carries any RigaVenditaAbstract subtype in its TreeNode. It bundles a response string,
 * the rows, coupon lists, fidelity data and a CloudOrdini, each stored by reference exactly as
 * given.
 */
package it.brasabex.messages.conti;

import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.coupons.Coupon;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.serializable.ItemScoresFidelity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SharedBillResponse<T extends RigaVenditaAbstract> implements Serializable {
    private static final long serialVersionUID = 6689459348784472164L ;

    private final String                    response;
    private final TreeNode<T>               rows;
    private final String                    fidelity;
    /**
     * Coupon lists keyed by a Long id; the getter hands back this same map, so callers share and
     * can change the instance held here.
     */
    private final HashMap<Long, ArrayList<Coupon>>  coupons;
    private final long                      idFidelity;
    private final CloudOrdini               cloudOrdini;
    private final ArrayList<ItemScoresFidelity>     scoresFidelities;

    /**
     * The parameter order differs from the field order: coupons comes third and the fidelity
     * string fourth, so arguments must follow this signature and not the fields.
     */
    public SharedBillResponse(String                    response,
                              TreeNode<T>               rows,
                              HashMap<Long, ArrayList<Coupon>>            coupons,
                              String                    fidelity,
                              long                      idFidelity,
                              CloudOrdini               cloudOrdini,
                              ArrayList<ItemScoresFidelity> scoresFidelities){
        this.fidelity = fidelity;
        this.rows = rows;
        this.response = response;
        this.coupons = coupons;
        this.idFidelity = idFidelity;
        this.cloudOrdini = cloudOrdini;
        this.scoresFidelities = scoresFidelities;
    }

    public ArrayList<ItemScoresFidelity> getScoresFidelities() {
        return scoresFidelities;
    }

    public CloudOrdini getCloudOrdini() {
        return cloudOrdini;
    }

    public long getIdFidelity() {
        return idFidelity;
    }

    public String getFidelity() {
        return fidelity;
    }

    public TreeNode<T> getRows() {
        return rows;
    }

    public String getResponse() {
        return response;
    }

    public HashMap<Long, ArrayList<Coupon>> getCoupons() {
        return coupons;
    }
}
