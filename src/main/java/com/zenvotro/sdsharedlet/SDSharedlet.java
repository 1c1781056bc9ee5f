/*
 * The sharedlet object that the host creates from the descriptor. It is told when a window is no
 * longer shared, deactivates the sharedlet's views when the link to the session is lost, and
 * captures a screen device into an SDBitmap of 24-bit RGB bytes.
 */
package com.zenvotro.sdsharedlet;

import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.SharedletInfo;
import com.zenvotro.sharedlet.SharedletManager;
import com.zenvotro.sharedlet.SharedletViewInfo;
import com.zenvotro.sharedlet.SharedletViewManager;
import com.zenvotro.util.misc.LogManager;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

public class SDSharedlet
{
	public SDSharedlet()
	{
		log("Creating SDSharedlet ...");
	}

	void removeURL(Integer wndId)
	{
		log("removeURL: window [" + wndId + "] is no longer shared");
	}

	static void handleDisconnected()
	{
		log("handleDisconnected: lost the link to the session, deactivating the views ...");
		try
		{
			// The views are found as they find each other: through the sharedlet manager and its
			// view manager, which hands out the views already created.
			Context ctx = ContextManager.getInitialContext();
			SharedletManager sharedletManager = (SharedletManager)ctx.lookup("services/SharedletManager");
			SharedletInfo info = sharedletManager.getInfo("application/x-sharedlet-sd");
			SharedletViewManager viewManager = sharedletManager.getViewManager();

			Enumeration enumeration = info.getViewInfos().elements();
			while(enumeration.hasMoreElements())
				viewManager.getView((SharedletViewInfo)enumeration.nextElement()).deactivate();
		}
		catch(Exception ex)
		{
			err("handleDisconnected: Error", ex);
		}
	}

	SDBitmap getBitmap(int screen)
	{
		SDBitmap bitmap = new SDBitmap();
		try
		{
			GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[screen];
			BufferedImage image = new Robot(device).createScreenCapture(device.getDefaultConfiguration().getBounds());

			bitmap.width = image.getWidth();
			bitmap.height = image.getHeight();
			bitmap.format = 24;
			bitmap.data = new byte[bitmap.width * bitmap.height * 3];
			int i = 0;
			for(int y = 0; y < bitmap.height; y++)
			{
				for(int x = 0; x < bitmap.width; x++)
				{
					int rgb = image.getRGB(x, y);
					bitmap.data[i++] = (byte)(rgb >> 16);
					bitmap.data[i++] = (byte)(rgb >> 8);
					bitmap.data[i++] = (byte)rgb;
				}
			}
		}
		catch(Exception ex)
		{
			err("getBitmap: Error", ex);
		}
		return bitmap;
	}

	private static void err(String errMsg, Exception ex)
	{
		LogManager.err("SDSharedlet::SDSharedlet", errMsg, ex);
	}

	private static void log(String msg)
	{
		LogManager.log("SDSharedlet::SDSharedlet", msg);
	}
}
