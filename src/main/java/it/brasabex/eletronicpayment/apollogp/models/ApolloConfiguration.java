/*
 * Supplies the IP address and the integer port of a payment endpoint.
 */
package it.brasabex.eletronicpayment.apollogp.models;

public interface ApolloConfiguration {
    int getPorta();

    String getIp();
}
