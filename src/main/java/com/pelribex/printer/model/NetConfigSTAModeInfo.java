/*
 * Holds one network configuration record, including two DNS addresses, in public mutable fields;
 * ClassUtil.getNetworkConfigSTAModeInfo casts a reflected parser's result to this type.
 */
package com.pelribex.printer.model;

public final class NetConfigSTAModeInfo {

  public byte[] macAddress;
  public String ssid;
  public String password;
  public int isStaticIP;
  public String ipAddress;
  public String gateway;
  public String subnet;
  public String dnsA;
  public String dnsB;
  public int channel;

  public NetConfigSTAModeInfo() {
    macAddress = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    ssid = "Unknown";
    password = "";
    isStaticIP = 0;
    ipAddress = "0.0.0.0";
    gateway = "0.0.0.0";
    subnet = "0.0.0.0";
    dnsA = "0.0.0.0";
    dnsB = "0.0.0.0";
    channel = 0;
  }
}
