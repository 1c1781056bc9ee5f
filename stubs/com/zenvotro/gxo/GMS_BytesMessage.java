/*
 * Stand-in for the collaboration server's messaging, which cannot be had here: a bytes message.
 */
package com.zenvotro.gxo;

public class GMS_BytesMessage extends GMS_Message
{
	private byte[] m_bytes;

	GMS_BytesMessage()
	{
		super((short) 4);
	}

	public byte[] getBytes() throws GXO_Exception
	{
		if(m_bytes == null)
			throw new GXO_Exception("Bytes message has no body");
		return m_bytes;
	}

	public void setBytes(byte[] bytes)
	{
		m_bytes = bytes;
	}
}
