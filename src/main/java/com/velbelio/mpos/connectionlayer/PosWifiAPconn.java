/*
 * Mutable holder for one Wi-Fi access point's connection settings: an integer option plus SSID,
 * password, static address, subnet mask, gateway, backup gateway and primary DNS, all kept as
 * text. Getters and setters pass values straight through with no checks, so null or malformed
 * strings are stored as given. A new instance starts with null strings and a zero option.
 */
package com.velbelio.mpos.connectionlayer;

public class PosWifiAPconn  {
  private int wifiConnOpt;
  private String wifiGtw;
  private String wifiGtwBkp;
  private String wifiPrimaryDNS;
  private String wifiPwd;
  private String wifiSSID;
  private String wifiStaticIp;
  private String wifiSubnetMask;

  public int getWifiConnOpt() {
    return this.wifiConnOpt;
  }

  public String getWifiGtw() {
    return this.wifiGtw;
  }

  public String getWifiGtwBkp() {
    return this.wifiGtwBkp;
  }

  public String getWifiPrimaryDNS() {
    return this.wifiPrimaryDNS;
  }

  public String getWifiPwd() {
    return this.wifiPwd;
  }

  public String getWifiSSID() {
    return this.wifiSSID;
  }

  public String getWifiStaticIp() {
    return this.wifiStaticIp;
  }

  public String getWifiSubnetMask() {
    return this.wifiSubnetMask;
  }

  public void setWifiConnOpt(int wifiConnOpt) {
    this.wifiConnOpt = wifiConnOpt;
  }

  public void setWifiGtw(String wifiGtw) {
    this.wifiGtw = wifiGtw;
  }

  public void setWifiGtwBkp(String wifiGtwBkp) {
    this.wifiGtwBkp = wifiGtwBkp;
  }

  public void setWifiPrimaryDNS(String wifiPrimaryDNS) {
    this.wifiPrimaryDNS = wifiPrimaryDNS;
  }

  public void setWifiPwd(String wifiPwd) {
    this.wifiPwd = wifiPwd;
  }

  public void setWifiSSID(String wifiSSID) {
    this.wifiSSID = wifiSSID;
  }

  public void setWifiStaticIp(String wifiStaticIp) {
    this.wifiStaticIp = wifiStaticIp;
  }

  public void setWifiSubnetMask(String wifiSubnetMask) {
    this.wifiSubnetMask = wifiSubnetMask;
  }

}
