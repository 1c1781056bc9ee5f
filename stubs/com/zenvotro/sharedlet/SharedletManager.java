/*
 * Stand-in for the host collaboration client, which cannot be had here: loads the sharedlet named in
 * META-INF/sharedlet.properties on the class path.
 */
package com.zenvotro.sharedlet;

import java.io.InputStream;
import java.util.Properties;

public class SharedletManager
{
	private SharedletInfo m_info = new SharedletInfo();
	private Object m_sharedlet;
	private SharedletViewManager m_viewManager = new SharedletViewManager();

	public SharedletManager() throws Exception
	{
		Properties props = new Properties();
		InputStream in = SharedletManager.class.getResourceAsStream("/META-INF/sharedlet.properties");
		props.load(in);
		in.close();
		m_info.m_mime = props.getProperty("mime");
		m_info.m_className = props.getProperty("class");
		for(int i = 1; props.getProperty("view." + i + ".id") != null; i++)
			m_info.getViewInfos().addElement(new SharedletViewInfo(props.getProperty("view." + i + ".id"), props.getProperty("view." + i + ".class")));
	}

	public SharedletInfo getInfo(String mime)
	{
		return mime.equals(m_info.m_mime) ? m_info : null;
	}

	public synchronized Object getSharedlet(SharedletInfo info) throws Exception
	{
		if(m_sharedlet == null)
			m_sharedlet = Class.forName(info.m_className).newInstance();
		return m_sharedlet;
	}

	public SharedletViewManager getViewManager()
	{
		return m_viewManager;
	}
}
