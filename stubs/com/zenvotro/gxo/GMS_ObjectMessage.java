/*
 * Stand-in for the collaboration server's messaging, which cannot be had here: an object message.
 */
package com.zenvotro.gxo;

import java.io.Serializable;

public class GMS_ObjectMessage extends GMS_Message
{
	private Serializable m_object;

	GMS_ObjectMessage()
	{
		super((short) 3);
	}

	public Serializable getObject() throws GXO_Exception
	{
		if(m_object == null)
			throw new GXO_Exception("Object message has no body");
		return m_object;
	}

	public void setObject(Serializable object)
	{
		m_object = object;
	}
}
