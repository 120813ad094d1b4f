/*
 * Mutable holder for tmsConnOpt, tmsIpAddress, tmsIpPort and tmsTlsCert, as plain fields with
 * getters and setters. No checks are applied: the port is not range-limited, and the address stays
 * null until it is set.
 */
package com.velbelio.mpos.connectionlayer;

public class TmsHost
{

    private int tmsConnOpt;
    private String tmsIpAddress;
    private int tmsIpPort;
    private int tmsTlsCert;

    public int getTmsConnOpt()
    {
        return tmsConnOpt;
    }

    public String getTmsIpAddress()
    {
        return tmsIpAddress;
    }

    public int getTmsIpPort()
    {
        return tmsIpPort;
    }

    public int getTmsTlsCert()
    {
        return tmsTlsCert;
    }

    public void setTmsConnOpt(final int tmsConnOpt){
        this.tmsConnOpt = tmsConnOpt;
    }

    public void setTmsIpAddress(final String tmsIpAddress){
        this.tmsIpAddress = tmsIpAddress;
    }

    public void setTmsIpPort(final int tmsIpPort) {
        this.tmsIpPort = tmsIpPort;
    }

    public void setTmsTlsCert(final int tmsTlsCert) {
        this.tmsTlsCert = tmsTlsCert;
    }
}
