/*
 * Stand-in for the host collaboration client, which cannot be had here: told of users joining and leaving.
 */
package com.zenvotro.sharedlet;

public interface SessionListener
{
	void userJoined(SessionEvent e);

	void userLeft(SessionEvent e);
}
