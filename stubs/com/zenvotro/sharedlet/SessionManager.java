/*
 * Stand-in for the host collaboration client, which cannot be had here: the session's users.
 * This user's joining and leaving is announced on the "session" stream; the other processes'
 * managers tell their listeners.
 */
package com.zenvotro.sharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;

import java.util.Vector;

public class SessionManager implements GMS_MessageListener
{
	private User m_myUser;
	private Vector m_listeners = new Vector();
	private GMS_StreamPublisher m_publisher;

	public SessionManager(CommunicationService commService, User myUser)
	{
		m_myUser = myUser;
		GMS_Stream stream = commService.createStream("session", null);
		m_publisher = stream.createPublisher();
		stream.createSubscriber().setMessageListener(this);
	}

	public User getMyUser()
	{
		return m_myUser;
	}

	public void addSessionListener(SessionListener listener)
	{
		m_listeners.addElement(listener);
	}

	public void announce(boolean joined) throws Exception
	{
		GMS_ObjectMessage msg = (GMS_ObjectMessage)m_publisher.createMessage((short) 1, (short) 3);
		msg.setObject(m_myUser);
		msg.setProperty("joined", Boolean.valueOf(joined));
		m_publisher.broadcast(msg);
	}

	public void onMessage(GMS_Message message)
	{
		try
		{
			SessionEvent e = new SessionEvent((User)((GMS_ObjectMessage)message).getObject());
			boolean joined = ((Boolean)message.getProperty("joined")).booleanValue();
			Object[] listeners = m_listeners.toArray();
			for(int i = 0; i < listeners.length; i++)
			{
				if(joined)
					((SessionListener)listeners[i]).userJoined(e);
				else
					((SessionListener)listeners[i]).userLeft(e);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void onRequest(GMS_Message request, GMS_MessageReplyer replyer)
	{
	}
}
