/*
 * Plain pair of network name and signal strength for one access point, both held as strings.
 */
package com.velbelio.mpos.connectionlayer;

public class PosWifiAPdata {

	private String essid;
	private String rssi;
	
	public PosWifiAPdata() {	
	}
	
	public String getEssid() {
		return essid;
	}
	
	public String getRssi() {
		return rssi;
	}

	public void setEssid(String essid) {
		this.essid = essid;
	}
	
	public void setRssi(String rssi) {
		this.rssi = rssi;
	}
}
