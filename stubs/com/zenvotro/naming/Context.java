/*
 * Stand-in for the host collaboration client, which cannot be had here: the naming context that holds
 * the host's services by name.
 */
package com.zenvotro.naming;

import java.util.Hashtable;

public class Context
{
	private Hashtable m_bound = new Hashtable();

	public Object lookup(String name) throws Exception
	{
		Object obj = m_bound.get(name);
		if(obj == null)
			throw new Exception("Nothing bound under [" + name + "]");
		return obj;
	}

	public void bind(String name, Object obj)
	{
		m_bound.put(name, obj);
	}
}
