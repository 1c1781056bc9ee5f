/*
 * Stand-in for the native application-sharing engine, which cannot be had here. It works on this
 * program's own windows, ids being their identity hash codes as NativeUtilsWrapper gives them:
 * the presenter's shared window is painted into PNG frames ([1] + PNG), which the receiving side
 * shows in the renderer; a click there, with input control on, goes back as an input event
 * ([2] + x + y) that the presenter clicks with a Robot. Window changes are reported to the
 * control view's updateApplication: 0 shared, 1 activated, 2 no longer shared.
 */
package com.zenvotro.sdsharedlet;

import com.zenvotro.util.misc.LogManager;
import com.zenvotro.util.nativeutils.NativeUtilsWrapper;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class SDWrapper
{
	private SDControlView m_controlView;
	private SDNativeRenderer m_renderer;
	private JLabel m_label = new JLabel("", SwingConstants.LEFT);

	private boolean m_bPresenting;
	private boolean m_bConnected;
	private boolean m_bPaused;
	private boolean m_bInputControl;
	private boolean m_bFullUpdate;
	private boolean m_bClickPending;
	private String m_tool;

	private Vector m_shared = new Vector();
	private Window m_current;
	private byte[] m_lastFrame;
	private Vector m_inputEvents = new Vector();

	public SDWrapper(SDControlView controlView)
	{
		m_controlView = controlView;
		m_label.setVerticalAlignment(SwingConstants.TOP);

		// Click to Share: the next press in any window of this program shares that window.
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener()
		{
			public void eventDispatched(AWTEvent e)
			{
				if(m_bClickPending && (e.getID() == MouseEvent.MOUSE_PRESSED))
				{
					m_bClickPending = false;
					Component c = (Component)e.getSource();
					share((c instanceof Window) ? (Window)c : SwingUtilities.getWindowAncestor(c));
				}
			}
		}, AWTEvent.MOUSE_EVENT_MASK);
	}

	void setRenderer(SDNativeRenderer renderer)
	{
		m_renderer = renderer;
		renderer.getContentPane().add(m_label);
		m_label.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if(m_bConnected && m_bInputControl)
				{
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(bytes);
					try
					{
						out.writeByte(2);
						out.writeInt(e.getX());
						out.writeInt(e.getY());
					}
					catch(Exception ex)
					{
					}
					log("Queueing input event at [" + e.getX() + ", " + e.getY() + "]");
					synchronized(SDWrapper.this)
					{
						m_inputEvents.addElement(bytes.toByteArray());
						SDWrapper.this.notifyAll();
					}
				}
			}
		});
	}

	public synchronized void init()
	{
		log("init");
		m_bPresenting = m_bConnected = m_bPaused = false;
		m_shared.removeAllElements();
		m_current = null;
		m_lastFrame = null;
		m_inputEvents.removeAllElements();
	}

	public synchronized void listen(long token)
	{
		log("listen: presenting with token [" + token + "]");
		m_bPresenting = true;
		m_bConnected = false;
		m_bFullUpdate = true;
	}

	public synchronized void connect(long token)
	{
		log("connect: receiving with token [" + token + "]");
		m_bConnected = true;
		m_bPresenting = false;
	}

	public void release()
	{
		log("release: stopping, shared windows [" + m_shared.size() + "]");
		m_bPresenting = m_bConnected = false;
		Object[] shared = m_shared.toArray();
		for(int i = 0; i < shared.length; i++)
			ClickToShare(((Integer)shared[i]).intValue(), 2);
		m_current = null;
	}

	public void pauseCapture(boolean pause)
	{
		log("pauseCapture [" + pause + "]");
		m_bPaused = pause;
		m_bFullUpdate = true;
	}

	public void EnableInputControl(boolean enable, long token)
	{
		log("EnableInputControl [" + enable + "] with token [" + token + "]");
		m_bInputControl = enable;
	}

	public boolean enableAnnotation(boolean enable)
	{
		log("enableAnnotation [" + enable + "]");
		return true;
	}

	public void hilight()
	{
		m_tool = "highlight";
		log("annotation tool [" + m_tool + "]");
	}

	public void mark()
	{
		m_tool = "marker";
		log("annotation tool [" + m_tool + "]");
	}

	public void clearAnnotations()
	{
		m_tool = null;
		log("annotations cleared");
	}

	/**
	 * 0: the next window clicked is shared; 1: share window id if it is showing; 2: stop sharing
	 * it; 3: bring it to front and capture it.
	 */
	public boolean ClickToShare(int id, int command)
	{
		log("ClickToShare [" + id + "] command [" + command + "]");
		Window window = findWindow(id);
		switch(command)
		{
			case 0:
				m_bClickPending = true;
				return true;
			case 1:
				if((window == null) || !window.isShowing())
					return false;
				share(window);
				return true;
			case 2:
				m_shared.removeElement(Integer.valueOf(id));
				if(window == m_current)
					m_current = null;
				m_controlView.updateApplication(id, title(window), 2);
				return true;
			case 3:
				if(window == null)
					return false;
				window.toFront();
				capture(window);
				m_controlView.updateApplication(id, title(window), 1);
				return true;
			default:
				return false;
		}
	}

	private void share(Window window)
	{
		if(window == null)
			return;
		Integer id = Integer.valueOf(System.identityHashCode(window));
		capture(window);
		if(!m_shared.contains(id))
		{
			m_shared.addElement(id);
			m_controlView.updateApplication(id.intValue(), title(window), 0);
		}
	}

	private synchronized void capture(Window window)
	{
		m_current = window;
		m_bFullUpdate = true;
	}

	/**
	 * Waits up to half a second; then a frame of the shared window when it changed or a full
	 * update was asked (presenting), or the next input event (receiving); else null.
	 */
	public byte[] getEvent()
	{
		Window window;
		synchronized(this)
		{
			try
			{
				if(m_inputEvents.isEmpty())
					wait(500);
			}
			catch(InterruptedException ex)
			{
				return null;
			}
			if(m_bConnected && !m_inputEvents.isEmpty())
				return (byte[])m_inputEvents.remove(0);
			if(!m_bPresenting || m_bPaused || (m_current == null))
				return null;
			window = m_current;
		}
		try
		{
			final Window shared = window;
			final ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(1);
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					BufferedImage image = new BufferedImage(Math.max(1, shared.getWidth()), Math.max(1, shared.getHeight()), BufferedImage.TYPE_INT_RGB);
					shared.printAll(image.getGraphics());
					try
					{
						ImageIO.write(image, "png", png);
					}
					catch(Exception ex)
					{
						err("getEvent: Error", ex);
					}
				}
			});
			byte[] frame = png.toByteArray();
			synchronized(this)
			{
				if(!m_bFullUpdate && Arrays.equals(frame, m_lastFrame))
					return null;
				m_bFullUpdate = false;
				m_lastFrame = frame;
			}
			return frame;
		}
		catch(Exception ex)
		{
			err("getEvent: Error", ex);
			return null;
		}
	}

	/**
	 * 1: a frame to show while receiving; 2: an input event to click while presenting with input
	 * control on; 102: a full update request.
	 */
	public void PostEvent(byte[] e)
	{
		try
		{
			if((e[0] == 1) && m_bConnected)
			{
				final ImageIcon icon = new ImageIcon(ImageIO.read(new ByteArrayInputStream(e, 1, e.length - 1)));
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						m_label.setIcon(icon);
						if(m_renderer != null)
							m_renderer.refresh();
					}
				});
			}
			else if((e[0] == 2) && m_bPresenting && m_bInputControl && (m_current != null))
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(e, 1, e.length - 1));
				int x = in.readInt();
				int y = in.readInt();
				log("PostEvent: clicking the shared window at [" + x + ", " + y + "]");
				m_current.toFront();
				Point pt = m_current.getLocationOnScreen();
				Robot robot = new Robot();
				robot.delay(200);
				robot.mouseMove(pt.x + x, pt.y + y);
				robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
				robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			}
			else if(e[0] == 102)
			{
				log("PostEvent: full update requested");
				m_bFullUpdate = true;
			}
		}
		catch(Exception ex)
		{
			err("PostEvent: Error", ex);
		}
	}

	private static Window findWindow(int id)
	{
		Window[] windows = Window.getWindows();
		for(int i = 0; i < windows.length; i++)
		{
			if(System.identityHashCode(windows[i]) == id)
				return windows[i];
		}
		return null;
	}

	private static String title(Window window)
	{
		NativeUtilsWrapper.SharedAppInfo info = (window == null) ? null
				: (NativeUtilsWrapper.SharedAppInfo)new NativeUtilsWrapper().getCurApps().get(Integer.valueOf(System.identityHashCode(window)));
		return (info == null) ? "" : info.getName();
	}

	private void err(String errMsg, Exception ex)
	{
		LogManager.err("SDSharedlet::SDWrapper", errMsg, ex);
	}

	private void log(String msg)
	{
		LogManager.log("SDSharedlet::SDWrapper", msg);
	}
}
