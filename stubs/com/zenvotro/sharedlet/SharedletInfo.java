/*
 * Stand-in for the host collaboration client, which cannot be had here: a sharedlet's descriptor.
 */
package com.zenvotro.sharedlet;

import java.util.Vector;

public class SharedletInfo
{
	String m_mime;
	String m_className;
	private Vector m_viewInfos = new Vector();

	public Vector getViewInfos()
	{
		return m_viewInfos;
	}
}
