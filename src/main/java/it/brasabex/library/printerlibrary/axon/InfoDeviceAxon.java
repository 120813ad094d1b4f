/*
 * Holds facts read from one printer: a version and G100 flag fixed at construction, plus a serial
 * number and Z closure count that start as null and zero and are filled in through setters.
 */
package it.brasabex.library.printerlibrary.axon;

public class InfoDeviceAxon {
	private int version;
	private boolean isG100;
	private String serialNumber;
	private int zClosure;
	
	public InfoDeviceAxon(int version,boolean isG100){
		this.version = version;
		this.isG100 = isG100;
		this.serialNumber = null;
		this.zClosure = 0;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public int getzClosure() {
		return zClosure;
	}

	public void setzClosure(int zClosure) {
		this.zClosure = zClosure;
	}

	public int getVersion() {
		return version;
	}

	public boolean isG100() {
		return isG100;
	}
	

}
