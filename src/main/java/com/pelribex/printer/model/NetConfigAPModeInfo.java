/*
 * Holds one network configuration record in public mutable fields with placeholder defaults;
 * ClassUtil.getNetworkConfigAPModeInfo casts a reflected parser's result to this type.
 */
package com.pelribex.printer.model;

public final class NetConfigAPModeInfo {

  public byte[] macAddress;
  public String ssid;
  public String password;
  public int isStaticIP;
  public String ipAddress;
  public String gateway;
  public String subnet;
  public int auth;
  public int channel;

  public NetConfigAPModeInfo() {
    macAddress = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    ssid = "Unknown";
    password = "";
    isStaticIP = 0;
    ipAddress = "0.0.0.0";
    gateway = "0.0.0.0";
    subnet = "0.0.0.0";
    auth = 0;
    channel = 0;
  }
}
