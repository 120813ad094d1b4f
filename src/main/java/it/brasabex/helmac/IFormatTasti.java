/*
 * Turns one item into key text for TrasmissionTasti.Send_Tasti.
 */
package it.brasabex.helmac;

public interface IFormatTasti<T> {
    String format(T AData);
}
