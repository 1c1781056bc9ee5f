/*
 * Stand-in for the maker's utility library, which cannot be had here: lists this program's
 * showing, titled windows, keyed by window id (the window's identity hash code).
 */
package com.zenvotro.util.nativeutils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Hashtable;

public class NativeUtilsWrapper
{
	private Hashtable m_curApps = new Hashtable();

	public void clearCurApps()
	{
		m_curApps.clear();
	}

	public Hashtable getCurApps()
	{
		Window[] windows = Window.getWindows();
		for(int i = 0; i < windows.length; i++)
		{
			String title = (windows[i] instanceof Frame) ? ((Frame)windows[i]).getTitle()
					: (windows[i] instanceof Dialog) ? ((Dialog)windows[i]).getTitle() : null;
			if(windows[i].isShowing() && title != null && title.length() > 0)
			{
				int id = System.identityHashCode(windows[i]);
				m_curApps.put(Integer.valueOf(id), new SharedAppInfo(id, title));
			}
		}
		return m_curApps;
	}

	public static class SharedAppInfo
	{
		private int m_id;
		private String m_name;

		public SharedAppInfo(int id, String name)
		{
			m_id = id;
			m_name = name;
		}

		public int getId()
		{
			return m_id;
		}

		public String getName()
		{
			return m_name;
		}

		public String toString()
		{
			return m_name;
		}
	}
}
