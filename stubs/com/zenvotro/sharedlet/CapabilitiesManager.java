/*
 * Stand-in for the host collaboration client, which cannot be had here: who may do what in a sharedlet.
 */
package com.zenvotro.sharedlet;

public interface CapabilitiesManager
{
	boolean isCapable(String mime, String capability);

	String getRole(String mime);

	void addCapabilityListener(CapabilityListener listener);
}
