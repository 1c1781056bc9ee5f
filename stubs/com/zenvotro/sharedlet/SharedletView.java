/*
 * Stand-in for the host collaboration client, which cannot be had here: a view of a sharedlet, activated
 * and deactivated by the host, which shows what its renderer gives.
 */
package com.zenvotro.sharedlet;

public interface SharedletView
{
	void activate();

	void deactivate();

	SharedletViewRenderer getRenderer(String MIMEType);
}
