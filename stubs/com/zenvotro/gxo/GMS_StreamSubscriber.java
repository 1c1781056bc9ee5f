/*
 * Stand-in for the collaboration server's messaging, which cannot be had here: hands the messages
 * of its stream to its listener until disposed.
 */
package com.zenvotro.gxo;

public class GMS_StreamSubscriber
{
	private GMS_Stream m_stream;
	private GMS_MessageListener m_listener;

	GMS_StreamSubscriber(GMS_Stream stream)
	{
		m_stream = stream;
	}

	public void setMessageListener(GMS_MessageListener listener)
	{
		m_listener = listener;
	}

	public void dispose()
	{
		m_stream.remove(this);
	}

	void deliver(GMS_Message message)
	{
		if(m_listener != null)
			m_listener.onMessage(message);
	}
}
