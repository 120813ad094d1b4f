package com.velbelio.mpos.common;

public final class IpUtility {

	private IpUtility() {
	}

	/**
	 * Writes each part of a dotted IPv4 address in plain decimal, so "192.168.001.010" becomes
	 * "192.168.1.10". Anything that is not four numeric parts (a host name) is returned as it is.
	 */
	public static String decimalizeIpAddress(String ipAddress) {
		if (ipAddress == null) {
			return null;
		}
		String[] parts = ipAddress.trim().split("\\.");
		if (parts.length != 4) {
			return ipAddress;
		}
		StringBuilder decimalized = new StringBuilder();
		for (String part : parts) {
			if (part.isEmpty() || !part.matches("[0-9]+")) {
				return ipAddress;
			}
			if (decimalized.length() > 0) {
				decimalized.append('.');
			}
			decimalized.append(Integer.parseInt(part));
		}
		return decimalized.toString();
	}
}
