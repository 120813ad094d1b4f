/*
 * Shared ACK/NACK status codes and the base URL fragments for requests.
 */
package it.brasabex.automaticcash.protocol;

public interface ACParam {
    int ACK=1;
    int NACK=2;
    String BASE="https://";
    String PROTOCOL="/selfcashapi/";
}
