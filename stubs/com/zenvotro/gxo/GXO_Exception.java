/*
 * Stand-in for the collaboration server's messaging, which cannot be had here: a message could
 * not be read or sent.
 */
package com.zenvotro.gxo;

public class GXO_Exception extends Exception
{
	public GXO_Exception(String msg)
	{
		super(msg);
	}
}
