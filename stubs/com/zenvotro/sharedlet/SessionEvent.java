/*
 * Stand-in for the host collaboration client, which cannot be had here: a user joined or left; the source is
 * the User.
 */
package com.zenvotro.sharedlet;

import com.zenvotro.concepts.User;

import java.util.EventObject;

public class SessionEvent extends EventObject
{
	public SessionEvent(User user)
	{
		super(user);
	}
}
