/*
 * Stand-in for the collaboration server's messaging, which cannot be had here: makes messages and
 * sends them on its stream to the other processes.
 */
package com.zenvotro.gxo;

import com.zenvotro.sharedlet.CommunicationService;

public class GMS_StreamPublisher
{
	private CommunicationService m_service;
	private String m_stream;

	GMS_StreamPublisher(CommunicationService service, String stream)
	{
		m_service = service;
		m_stream = stream;
	}

	/**
	 * Returns null once the link to the relay is lost, or for an unknown body type.
	 */
	public GMS_Message createMessage(short mode, short bodyType)
	{
		if(!m_service.isConnected())
			return null;
		switch(bodyType)
		{
			case 1:
				return new GMS_TextMessage();
			case 3:
				return new GMS_ObjectMessage();
			case 4:
				return new GMS_BytesMessage();
			default:
				return null;
		}
	}

	public void broadcast(GMS_Message message) throws GXO_Exception
	{
		m_service.send(m_stream, message);
	}
}
