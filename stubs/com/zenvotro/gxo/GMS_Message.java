/*
 * Stand-in for the collaboration server's messaging, which cannot be had here: a message with a
 * body type (1 text, 3 object, 4 bytes) and properties, sent whole to the other processes.
 */
package com.zenvotro.gxo;

import java.io.Serializable;
import java.util.Hashtable;

public class GMS_Message implements Serializable
{
	private short m_bodyType;
	private Hashtable m_properties = new Hashtable();

	GMS_Message(short bodyType)
	{
		m_bodyType = bodyType;
	}

	public short getBodyType()
	{
		return m_bodyType;
	}

	public Object getProperty(String name)
	{
		return m_properties.get(name);
	}

	public void setProperty(String name, Object value)
	{
		m_properties.put(name, value);
	}
}
