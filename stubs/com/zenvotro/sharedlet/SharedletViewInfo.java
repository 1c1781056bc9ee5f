/*
 * Stand-in for the host collaboration client, which cannot be had here: one view named in a sharedlet's
 * descriptor.
 */
package com.zenvotro.sharedlet;

public class SharedletViewInfo
{
	private String m_id;
	String m_className;

	SharedletViewInfo(String id, String className)
	{
		m_id = id;
		m_className = className;
	}

	public String getID()
	{
		return m_id;
	}
}
