/*
 * Stand-in for the host collaboration client, which cannot be had here: the role and the
 * capabilities of this user in one sharedlet. A change is told to the local listeners and
 * announced on the "capabilities" stream, whose other processes tell theirs as a remote change.
 */
package com.zenvotro.sharedlet.framework;

import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CapabilityListener;
import com.zenvotro.sharedlet.CommunicationService;

import java.util.Vector;

public class DefaultCapabilitiesManager implements CapabilitiesManager, GMS_MessageListener
{
	private String m_mime;
	private String m_role;
	private Vector m_capabilities = new Vector();
	private Vector m_listeners = new Vector();
	private UserID m_userID;
	private GMS_StreamPublisher m_publisher;

	public DefaultCapabilitiesManager(String mime, String role, String[] granted, CommunicationService commService, UserID userID)
	{
		m_mime = mime;
		m_role = role;
		m_userID = userID;
		for(int i = 0; i < granted.length; i++)
			m_capabilities.addElement(granted[i]);
		GMS_Stream stream = commService.createStream("capabilities", null);
		m_publisher = stream.createPublisher();
		stream.createSubscriber().setMessageListener(this);
	}

	public boolean isCapable(String mime, String capability)
	{
		return m_mime.equals(mime) && m_capabilities.contains(capability);
	}

	public String getRole(String mime)
	{
		return m_mime.equals(mime) ? m_role : null;
	}

	public void addCapabilityListener(CapabilityListener listener)
	{
		m_listeners.addElement(listener);
	}

	/**
	 * The same number in every process for the same sharedlet and capability.
	 */
	public long getAtomicCapabilityNumber(String mime, String capability)
	{
		return (mime + "/" + capability).hashCode();
	}

	public void setCapability(String capability, boolean enabled) throws Exception
	{
		m_capabilities.removeElement(capability);
		if(enabled)
			m_capabilities.addElement(capability);
		Object[] listeners = m_listeners.toArray();
		for(int i = 0; i < listeners.length; i++)
		{
			if(m_mime.equals(((CapabilityListener)listeners[i]).getSharedletMIME()))
				((CapabilityListener)listeners[i]).capabilityChanged(capability, enabled);
		}
		GMS_ObjectMessage msg = (GMS_ObjectMessage)m_publisher.createMessage((short) 1, (short) 3);
		msg.setObject(m_userID);
		msg.setProperty("mime", m_mime);
		msg.setProperty("capability", capability);
		msg.setProperty("enabled", Boolean.valueOf(enabled));
		m_publisher.broadcast(msg);
	}

	public void setRole(String role)
	{
		m_role = role;
		Object[] listeners = m_listeners.toArray();
		for(int i = 0; i < listeners.length; i++)
			((CapabilityListener)listeners[i]).roleChanged(role);
	}

	public void onMessage(GMS_Message message)
	{
		try
		{
			UserID userID = (UserID)((GMS_ObjectMessage)message).getObject();
			Object[] listeners = m_listeners.toArray();
			for(int i = 0; i < listeners.length; i++)
			{
				if(((CapabilityListener)listeners[i]).getSharedletMIME().equals(message.getProperty("mime")))
					((CapabilityListener)listeners[i]).remoteCapabilityChanged((String)message.getProperty("capability"),
							((Boolean)message.getProperty("enabled")).booleanValue(), userID);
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
