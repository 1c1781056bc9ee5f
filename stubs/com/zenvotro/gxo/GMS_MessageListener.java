/*
 * Stand-in for the collaboration server's messaging, which cannot be had here: told of each
 * message that reaches a subscriber.
 */
package com.zenvotro.gxo;

public interface GMS_MessageListener
{
	void onMessage(GMS_Message message);

	void onRequest(GMS_Message request, GMS_MessageReplyer replyer);
}
