/*
 * Exposes the Wlan connection as an ICommDevice bound to the IP address and TCP port given at
 * construction; each override only delegates to Wlan. Because it is a Wlan, StreamServer does not
 * notify the recipient of dropped connections.
 */
package com.velbelio.mpos.connectionlayer;

public class TcpCom extends Wlan implements ICommDevice
{

    protected TcpCom(final String ipAddress, final int tcpPort)
    {
        super.setIpAddress( ipAddress );
        super.setTcpPort( tcpPort );
    }


    @Override
    public void closeConnection()
    {
        super.closeConnection();
    }

    @Override
    public ConnectionErrorCode getConnectionErrorCode()
    {
        return this.connectionErrorCode;
    }

    @Override
    public void initializeAnnotations()
    {
        super.initializeAnnotations();
    }

    @Override
    public boolean openConnection()
    {
        return super.openConnection();
    }
}
