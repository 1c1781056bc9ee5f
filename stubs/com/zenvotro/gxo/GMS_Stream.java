/*
 * Stand-in for the collaboration server's messaging, which cannot be had here: a named stream of
 * one process, with its publishers and subscribers.
 */
package com.zenvotro.gxo;

import com.zenvotro.sharedlet.CommunicationService;

import java.util.Vector;

public class GMS_Stream
{
	private CommunicationService m_service;
	private String m_name;
	private Vector m_subscribers = new Vector();

	public GMS_Stream(CommunicationService service, String name)
	{
		m_service = service;
		m_name = name;
	}

	public GMS_StreamPublisher createPublisher()
	{
		return new GMS_StreamPublisher(m_service, m_name);
	}

	public GMS_StreamSubscriber createSubscriber()
	{
		GMS_StreamSubscriber subscriber = new GMS_StreamSubscriber(this);
		m_subscribers.addElement(subscriber);
		return subscriber;
	}

	void remove(GMS_StreamSubscriber subscriber)
	{
		m_subscribers.removeElement(subscriber);
	}

	/**
	 * Hands a message that arrived from another process to every subscriber.
	 */
	public void deliver(GMS_Message message)
	{
		Object[] subscribers = m_subscribers.toArray();
		for(int i = 0; i < subscribers.length; i++)
			((GMS_StreamSubscriber)subscribers[i]).deliver(message);
	}
}
