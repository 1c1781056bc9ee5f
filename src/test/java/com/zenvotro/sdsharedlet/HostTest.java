/*
 * Drives the program started as Host through its control panel, and checks from a Peer on the same
 * streams what reaches the session: frames, full updates, pauses, annotation tools, window
 * reports, capability changes and deactivation. All tests share the static host, peer and views
 * set once in start, and each goes on from the state the one before left, so the run order is the
 * name order: k runs after j, not where it is written. Component changes are made through run, so
 * they happen on the event dispatch thread and are finished before the next assertion.
 */
package com.zenvotro.sdsharedlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.sharedlet.SharedletManager;
import com.zenvotro.sharedlet.framework.DefaultCapabilitiesManager;
import com.zenvotro.sharedlet.framework.SharedletHost;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The program started as Host, the way SharedletHost starts it; a Peer plays the participant. The
 * tests run in name order, each going on from the state that the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HostTest
{
	/**
	 * Set once in start and never reset, so a test that fails can leave a state that later tests
	 * trip over.
	 */
	static SharedletHost s_host;
	static Peer s_peer;
	static SDControlView s_control;
	static SDPresentationView s_presentation;

	@BeforeClass
	public static void start() throws Exception
	{
		Peer.captureLog();
		// The Peer made below reads this same property for its port.
		System.setProperty("sd.port", "0");
		s_host = SharedletHost.start("Host", "presenter");
		s_peer = new Peer();
		// Index 0 of the sharedlet's view list is the control view and 1 the presentation view, as
		// Peer.view looks them up.
		s_control = (SDControlView)Peer.view(0);
		s_presentation = (SDPresentationView)Peer.view(1);
	}

	static void run(Runnable runnable) throws Exception
	{
		// invokeAndWait blocks until the work has run on the event dispatch thread, so it must not
		// be called from that thread.
		SwingUtilities.invokeAndWait(runnable);
	}

	static JButton button(String tooltip)
	{
		// Every child of the control view's first component is cast to JButton; null comes back
		// when no tooltip matches, which is how a renamed button such as Pause turned Resume is
		// detected.
		Component[] buttons = ((Container)s_control.getComponent(0)).getComponents();
		for(int i = 0; i < buttons.length; i++)
		{
			if(tooltip.equals(((JButton)buttons[i]).getToolTipText()))
				return (JButton)buttons[i];
		}
		return null;
	}

	static void press(String tooltip) throws Exception
	{
		press(button(tooltip));
	}

	static void press(final JButton button) throws Exception
	{
		run(new Runnable()
		{
			public void run()
			{
				button.doClick();
			}
		});
	}

	static JFrame mainFrame()
	{
		// The frame holding the control view; its title names it in lists, and its identity hash
		// is its window id.
		return SDNativeRenderer.getMainFrame(s_control);
	}

	static void report(final int id, final String title, final int command) throws Exception
	{
		run(new Runnable()
		{
			public void run()
			{
				s_control.updateApplication(id, title, command);
			}
		});
	}

	static void background(final Color color) throws Exception
	{
		run(new Runnable()
		{
			public void run()
			{
				s_control.setBackground(color);
			}
		});
	}

	/**
	 * The participant's click at the point of the presenter's Pause button, as an input event.
	 */
	static void clickPauseRemotely() throws Exception
	{
		// The point 12, 12 inside the Pause button, in the main frame's coordinates, so the
		// presenter's layout decides which button it hits.
		Point pt = SwingUtilities.convertPoint(button("Pause"), 12, 12, mainFrame());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The input event layout a real click produces: a type byte 2, then x and y as four-byte
		// big-endian ints, so x 10 and y 20 give 2, 0, 0, 0, 10, 0, 0, 0, 20.
		out.writeByte(2);
		out.writeInt(pt.x);
		out.writeInt(pt.y);
		s_peer.send(s_peer.m_control, bytes.toByteArray());
		// Nothing comes back to wait on, so the sleep gives the host time to apply the click.
		Thread.sleep(1500);
	}

	static int[] sharedWnds()
	{
		int[] ids = s_control.getSharedWnds();
		// Sorted so assertArrayEquals works whatever order the control view keeps its ids in.
		Arrays.sort(ids);
		return ids;
	}

	@Test
	public void a_startShowsTheEnabledPanelAndActivatesTheViews() throws Exception
	{
		// The loop compares by index, so this order must be the toolbar's child order.
		String[] tooltips = { "Show All Applications", "Pause", "Highlight", "Marker", "Clear All" };
		Component[] buttons = ((Container)s_control.getComponent(0)).getComponents();
		assertEquals(5, buttons.length);
		for(int i = 0; i < buttons.length; i++)
		{
			assertEquals(tooltips[i], ((JButton)buttons[i]).getToolTipText());
			assertTrue(buttons[i].isEnabled());
		}
		// The title is the role and the name given to SharedletHost.start.
		assertEquals("presenter - Host", mainFrame().getTitle());
		assertTrue(s_presentation.m_renderer.isShowing());
		assertTrue(s_presentation.getEventListenerThread().isAlive());
	}

	@Test
	public void b_listAllAppsSharesTheChosenWindow() throws Exception
	{
		press("Show All Applications");
		// The dialog is found among all windows; if there are several, the last one wins.
		Window[] windows = Window.getWindows();
		SDCurAppsDialog dialog = null;
		for(int i = 0; i < windows.length; i++)
		{
			if(windows[i] instanceof SDCurAppsDialog)
				dialog = (SDCurAppsDialog)windows[i];
		}
		assertTrue(dialog.isVisible());
		Rectangle frame = mainFrame().getBounds();
		// The dialog is centred on the main frame with its fixed 300 by 200 size: a frame at 0, 0
		// of 800 by 600 puts it at 250, 200.
		assertEquals(new Point(frame.x + frame.width / 2 - 150, frame.y + frame.height / 2 - 100), dialog.getLocation());

		final JList list = (JList)((JScrollPane)dialog.getContentPane().getComponent(0)).getViewport().getView();
		final JButton share = (JButton)dialog.getContentPane().getComponent(1);
		// Share with nothing selected leaves the dialog open and shares nothing.
		press(share);
		assertTrue(dialog.isVisible());
		assertEquals(0, sharedWnds().length);

		// The list item is picked by its text, the main frame's title, so the presenter shares its
		// own window.
		run(new Runnable()
		{
			public void run()
			{
				for(int i = 0; i < list.getModel().getSize(); i++)
				{
					if(list.getModel().getElementAt(i).toString().equals("presenter - Host"))
						list.setSelectedIndex(i);
				}
			}
		});
		press(share);
		assertFalse(dialog.isVisible());
		assertArrayEquals(new int[] { System.identityHashCode(mainFrame()) }, sharedWnds());
		// The first frame the peer receives has the shared window's width.
		assertEquals(mainFrame().getWidth(), s_peer.frame(3000).getWidth());
	}

	@Test
	public void c_theSharedWindowStreamsWhileItChanges() throws Exception
	{
		// Drains the frames left from sharing, so the next one is known to come from the colour
		// change.
		s_peer.settled();
		background(Color.RED);
		BufferedImage image = s_peer.frame(3000);
		assertNotNull(image);
		// Once the window is still, no frame follows within 1.5 s.
		assertNull(s_peer.frame(1500));
	}

	@Test
	public void d_aFullUpdateRequestResendsTheUnchangedWindow() throws Exception
	{
		// A full-update request as a participant sends it: an object message, body type 3, holding
		// the user id, with property req1 set to <RUF>, on the control stream.
		GMS_StreamPublisher publisher = s_peer.m_control.createPublisher();
		GMS_ObjectMessage request = (GMS_ObjectMessage)publisher.createMessage((short) 1, (short) 3);
		request.setObject(new UserID("viewer"));
		request.setProperty("req1", "<RUF>");
		publisher.broadcast(request);
		assertTrue(Peer.logged("Host sending RFU for user [viewer]"));
		// The window has not changed, so this frame comes from the request.
		assertNotNull(s_peer.frame(3000));
	}

	@Test
	public void e_pauseStopsTheFramesAndResumeStartsThemAgain() throws Exception
	{
		press("Pause");
		// While paused, the annotation tools are disabled and the colour change below sends
		// nothing.
		assertFalse(button("Highlight").isEnabled());
		background(Color.BLUE);
		assertNull(s_peer.frame(1500));
		// The Pause button now has the tooltip Resume, so it is found by that name.
		press("Resume");
		assertNotNull(s_peer.frame(3000));
		assertTrue(button("Highlight").isEnabled());
	}

	@Test
	public void f_oneAnnotationToolAtATimeUntilClearAll() throws Exception
	{
		press("Highlight");
		assertTrue(button("Highlight").isSelected());
		// Choosing a tool shows up in the log as a bitmap request.
		assertTrue(Peer.logged("GetBitmap - ("));
		press("Marker");
		assertTrue(button("Marker").isSelected());
		// The tools exclude each other: selecting Marker unselects Highlight.
		assertFalse(button("Highlight").isSelected());
		press("Clear All");
		assertFalse(button("Marker").isSelected());
	}

	@Test
	public void g_clickToShareSharesTheNextWindowClicked() throws Exception
	{
		run(new Runnable()
		{
			public void run()
			{
				// Action command b, sent straight to the control view with no button, starts
				// click-to-share; the next window clicked gets shared.
				s_control.actionPerformed(new ActionEvent(s_control, 0, "b"));
			}
		});
		Point pt = s_presentation.m_renderer.getLocationOnScreen();
		// The click lands 300 px inside the Shared Display window, making it the second shared
		// window.
		Peer.click(new Point(pt.x + 300, pt.y + 300));
		Thread.sleep(500);
		assertEquals(2, sharedWnds().length);
		// The peer's last frame now has the width of the newly shared window.
		assertEquals(s_presentation.m_renderer.getWidth(), s_peer.settled().getWidth());
	}

	@Test
	public void h_choosingASharedApplicationActivatesIt() throws Exception
	{
		// The shared-application combo box is private, so reflection reaches it; index 0 is the
		// first shared window, the main frame.
		Field field = SDControlView.class.getDeclaredField("m_cb_sdAppList");
		field.setAccessible(true);
		final JComboBox list = (JComboBox)field.get(s_control);
		run(new Runnable()
		{
			public void run()
			{
				list.setSelectedIndex(0);
			}
		});
		assertEquals(System.identityHashCode(mainFrame()), s_control.getLastActivatedWnd());
		assertEquals(mainFrame().getWidth(), s_peer.settled().getWidth());
	}

	@Test
	public void k_windowReportsKeepTheSharedListInStep() throws Exception
	{
		int activated = s_control.getLastActivatedWnd();
		// Command 0 adds window 42, making three shared windows.
		report(42, "other", 0);
		assertEquals(3, sharedWnds().length);
		// Command 1 for a window that is not shared leaves the activated window as it was; for 42
		// it activates 42.
		report(43, "unknown", 1);
		assertEquals(activated, s_control.getLastActivatedWnd());
		report(42, "other", 1);
		assertEquals(42, s_control.getLastActivatedWnd());
		// Commands 4 and 5 keep the list as it is; 9 is only logged as unknown.
		report(42, "other", 4);
		report(42, "other", 5);
		report(42, "other", 9);
		assertEquals(3, sharedWnds().length);
		assertTrue(Peer.logged("Unknow command [9]"));
		// Command 2 removes window 42 and logs it as no longer shared.
		report(42, "other", 2);
		assertEquals(2, sharedWnds().length);
		assertTrue(Peer.logged("window [42] is no longer shared"));
	}

	@Test
	public void i_capabilityChangesReachTheButtonsAndTheEngine() throws Exception
	{
		// With input control, the participant's click on the Pause point pauses the host, so the
		// button turns to Resume.
		clickPauseRemotely();
		assertNotNull(button("Resume"));
		press("Resume");
		// With input control revoked for user 1, the same click does nothing and Pause stays.
		s_host.command("revoke 1:input_control");
		clickPauseRemotely();
		assertNotNull(button("Pause"));

		s_host.command("revoke annotation");
		assertFalse(button("Marker").isEnabled());
		s_host.command("grant annotation");
		assertTrue(button("Marker").isEnabled());

		// Without the presentation capability, Pause is disabled and a frame the peer sends on the
		// presentation stream is shown here, 77 pixels wide.
		s_host.command("revoke 1:presentation");
		assertFalse(button("Pause").isEnabled());
		s_peer.settled();
		s_peer.send(s_peer.m_present, Peer.png(new BufferedImage(77, 33, BufferedImage.TYPE_INT_RGB)));
		Thread.sleep(1000);
		assertEquals(77, ((JLabel)s_presentation.m_renderer.getContentPane().getComponent(0)).getIcon().getIconWidth());
		// Granting presentation again makes the host send frames again.
		s_host.command("grant 1:presentation");
		assertNotNull(s_peer.frame(3000));

		s_host.command("role Participant");
		assertTrue(Peer.logged("My Role changed to [Participant]"));
	}

	@Test
	public void j_remoteCapabilityChangesAndUsersAreLogged() throws Exception
	{
		// A capabilities manager on the peer's service, for another user, sets a capability; this
		// program only logs it.
		new DefaultCapabilitiesManager(SharedletHost.MIME, "Participant", new String[0], s_peer.m_service, new UserID("viewer")).setCapability("annotation", true);
		assertTrue(Peer.logged("Remote capability [annotation] of user [viewer] is [true]"));
		SessionManager session = new SessionManager(s_peer.m_service, new User(new UserID("viewer"), "viewer"));
		// Announcing presence true and then false makes the host log viewer joining and leaving.
		session.announce(true);
		assertTrue(Peer.logged("New user joined [viewer]"));
		session.announce(false);
		assertTrue(Peer.logged("User left [viewer]"));
	}

	@Test
	public void l_deactivateAndActivateRestoreTheSharedWindows() throws Exception
	{
		int[] shared = sharedWnds();
		// Deactivation unshares every window and clears the event listener's running flag; the
		// join waits up to 2 s for its loop to end.
		s_host.command("deactivate");
		assertEquals(0, sharedWnds().length);
		s_presentation.getEventListenerThread().join(2000);
		assertFalse(s_presentation.getEventListenerThread().isAlive());

		s_host.command("activate");
		// Activation shares the same windows again and starts a new listener thread.
		assertArrayEquals(shared, sharedWnds());
		assertTrue(s_presentation.getEventListenerThread().isAlive());

		// A shared window that is no longer showing is not restored.
		s_host.command("deactivate");
		run(new Runnable()
		{
			public void run()
			{
				s_presentation.m_renderer.setVisible(false);
			}
		});
		s_host.command("activate");
		assertArrayEquals(new int[] { System.identityHashCode(mainFrame()) }, sharedWnds());
		// The renderer's identity hash is its window id, so the log names the hidden window.
		assertTrue(Peer.logged("window [" + System.identityHashCode(s_presentation.m_renderer) + "] is no longer shared"));
	}

	@Test
	public void m_aCapabilityChangeWithoutAPresentationViewStillReachesTheButtons() throws Exception
	{
		SharedletManager manager = (SharedletManager)ContextManager.getInitialContext().lookup("services/SharedletManager");
		// Removes view info 1 and the control view's presentation view, so a capability change has
		// to reach the buttons without them.
		manager.getInfo(SharedletHost.MIME).getViewInfos().removeElementAt(1);
		Field field = SDControlView.class.getDeclaredField("m_presentationView");
		field.setAccessible(true);
		field.set(s_control, null);
		assertTrue(button("Pause").isEnabled());
		s_host.command("revoke 1:presentation");
		assertFalse(button("Pause").isEnabled());
	}
}
