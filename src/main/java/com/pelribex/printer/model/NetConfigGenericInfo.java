package com.pelribex.printer.model;

/**
 * The network settings common to both modes, as a model class parses them; the constructor fills
 * the same placeholders as NetConfigAPModeInfo and NetConfigSTAModeInfo.
 */
public final class NetConfigGenericInfo {

  public byte[] macAddress;
  public String deviceName;
  public int mode;
  public int isStaticIP;
  public String ipAddress;
  public String gateway;
  public String subnet;

  public NetConfigGenericInfo() {
    macAddress = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    deviceName = "Unknown";
    mode = 0;
    isStaticIP = 0;
    ipAddress = "0.0.0.0";
    gateway = "0.0.0.0";
    subnet = "0.0.0.0";
  }
}
