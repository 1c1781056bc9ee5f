/*
 * The presentation view's window, titled "Shared Display". It is handed to the SDWrapper, which
 * shows the received frames in it; getMainFrame finds the frame that holds a component.
 */
package com.zenvotro.sdsharedlet;

import com.zenvotro.sharedlet.SharedletViewRenderer;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class SDNativeRenderer extends JFrame implements SharedletViewRenderer
{
	public SDNativeRenderer(SDWrapper sdWrapper)
	{
		super("Shared Display");
		setSize(640, 480);

		// The presentation view passes null when it has no control view, and so no wrapper.
		if(sdWrapper != null)
			sdWrapper.setRenderer(this);
	}

	static JFrame getMainFrame(Component c)
	{
		Window window = SwingUtilities.getWindowAncestor(c);
		return (window instanceof JFrame) ? (JFrame)window : null;
	}

	void refresh()
	{
		validate();
		repaint();
	}
}
