/*
 * Stand-in for the host collaboration client, which cannot be had here: a user's id, sent to other processes.
 */
package com.zenvotro.concepts;

import java.io.Serializable;

public class UserID implements Serializable
{
	private String m_id;

	public UserID(String id)
	{
		m_id = id;
	}

	public String getID()
	{
		return m_id;
	}

	public String toString()
	{
		return m_id;
	}
}
