// Stand-in for the PAX GLComm SDK (com.pax.gl.commhelper, outside code): the serial link to a PAX
// terminal. Only the members that com.velbelio.mpos calls.
package com.pax.gl.commhelper;

public interface ICommSerialPort extends IComm {
}
