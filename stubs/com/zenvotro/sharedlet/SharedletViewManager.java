/*
 * Stand-in for the host collaboration client, which cannot be had here: creates each view of the sharedlet
 * once and hands out that one after.
 */
package com.zenvotro.sharedlet;

import java.util.Hashtable;

public class SharedletViewManager
{
	private Hashtable m_views = new Hashtable();

	public SharedletView getView(SharedletViewInfo info) throws Exception
	{
		SharedletView view = (SharedletView)m_views.get(info.getID());
		if(view == null)
		{
			view = (SharedletView)Class.forName(info.m_className).newInstance();
			m_views.put(info.getID(), view);
		}
		return view;
	}
}
