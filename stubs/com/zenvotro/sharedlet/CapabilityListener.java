/*
 * Stand-in for the host collaboration client, which cannot be had here: told of capability and role changes.
 */
package com.zenvotro.sharedlet;

import com.zenvotro.concepts.UserID;

public interface CapabilityListener
{
	String getSharedletMIME();

	void capabilityChanged(String capability, boolean enabled);

	void remoteCapabilityChanged(String capability, boolean enabled, UserID userid);

	void roleChanged(String newRole);
}
