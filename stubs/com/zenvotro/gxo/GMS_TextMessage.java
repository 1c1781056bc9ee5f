/*
 * Stand-in for the collaboration server's messaging, which cannot be had here: a text message.
 */
package com.zenvotro.gxo;

public class GMS_TextMessage extends GMS_Message
{
	private String m_text;

	GMS_TextMessage()
	{
		super((short) 1);
	}

	public void setText(String text)
	{
		m_text = text;
	}
}
