/*
 * HTTP methods; sendCommand sends GET fields as query parameters and the rest as JSON bodies.
 */
package it.brasabex.ditronsafemoney.protocol;

enum TypeRequest {

    GET, PUT, POST, DELETE

}
