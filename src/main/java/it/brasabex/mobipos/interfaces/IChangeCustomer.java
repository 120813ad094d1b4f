/*
 * Callback that receives the Cliente to be used as the new customer.
 */
package it.brasabex.mobipos.interfaces;

import it.brasabex.mobipos.models.customer.Cliente;

public interface IChangeCustomer {
    void updateCustomer(Cliente customer);
}
