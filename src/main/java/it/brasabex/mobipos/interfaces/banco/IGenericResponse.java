/*
 * Single-method callback that hands back a ReplyPacketData from the printer library.
 */
package it.brasabex.mobipos.interfaces.banco;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;

public interface IGenericResponse {
    void result(ReplyPacketData reply);
}
