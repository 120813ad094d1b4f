/*
 * Concrete operator-management reply: it adds a TreeNode of MovimentoRisto data and coupon lists
 * keyed by Long to the shared fields it passes up to the abstract base.
 */
package it.brasabex.messages.operatori;

import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.ContiPuntoVendita;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.coupons.Coupon;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.serializable.ItemScoresFidelity;

import java.util.ArrayList;
import java.util.HashMap;

public class GestioneOperatoriResponse extends GestioneOperatoriAbstractResponse {
    private static final long serialVersionUID = 7038439074381271434L ;

    private final TreeNode<MovimentoRisto>  data;
    private final HashMap<Long, ArrayList<Coupon>>          coupons;

    /**
     * Arguments come as response, data, coupons, then the three base lists; only response and the
     * last three go to super, which Java runs first, so the base fields are set before data and
     * coupons.
     */
    public GestioneOperatoriResponse(String                     response,
                                     TreeNode<MovimentoRisto>   data,
                                     HashMap<Long, ArrayList<Coupon>>          coupons,
                                     ArrayList<ContiPuntoVendita>     conti,
                                     ArrayList<CloudOrdini> cloudOrdinis,
                                     ArrayList<ItemScoresFidelity>   scoresFidelities){
        super(response, conti, cloudOrdinis, scoresFidelities);
        this.data = data;
        this.coupons = coupons;
    }

    public TreeNode<MovimentoRisto> getData() {
        return data;
    }

    public HashMap<Long, ArrayList<Coupon>> getCoupons() {
        return coupons;
    }
}
