/*
 * Stand-in for the host collaboration client, which cannot be had here: a user of the session.
 */
package com.zenvotro.concepts;

import java.io.Serializable;

public class User implements Serializable
{
	private UserID m_userID;
	private String m_firstName;

	public User(UserID userID, String firstName)
	{
		m_userID = userID;
		m_firstName = firstName;
	}

	public UserID getUserID()
	{
		return m_userID;
	}

	public String getFirstName()
	{
		return m_firstName;
	}
}
