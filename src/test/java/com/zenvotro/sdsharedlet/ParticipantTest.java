/*
 * Starts a relay with CommunicationService.serve, connects a Peer playing the presenter, then
 * starts the program as Participant. The tests check the participant side in name order: on start
 * it asks for a full update, it shows frames sent on the presentation stream, and it sends clicks
 * only with input control.
 */
package com.zenvotro.sdsharedlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_BytesMessage;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.framework.SharedletHost;

import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The program started as Participant beside a relay of the test's; a Peer plays the presenter.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ParticipantTest
{
	static SharedletHost s_host;
	static Peer s_peer;
	static SDPresentationView s_presentation;

	@BeforeClass
	public static void start() throws Exception
	{
		// The relay's port goes into sd.port, which the Peer and the program use to reach it.
		System.setProperty("sd.port", "" + CommunicationService.serve(0));
		// The Peer subscribes before the program starts, so the program's first request is the
		// Peer's first message.
		s_peer = new Peer();
		s_host = SharedletHost.start("Participant", "viewer");
		s_presentation = (SDPresentationView)Peer.view(1);
	}

	/**
	 * A click at (10, 20) of the picture in the Shared Display window.
	 */
	static void click(SDPresentationView view) throws Exception
	{
		Point pt = ((JLabel)view.m_renderer.getContentPane().getComponent(0)).getLocationOnScreen();
		Peer.click(new Point(pt.x + 10, pt.y + 20));
	}

	@Test
	public void a_startAsksForAFullUpdateAndShowsTheFrame() throws Exception
	{
		// The first message is the program's full-update request, carrying its user id.
		GMS_ObjectMessage request = (GMS_ObjectMessage)s_peer.next(3000);
		assertEquals("<RUF>", request.getProperty("req1"));
		assertEquals("viewer", ((UserID)request.getObject()).getID());

		s_peer.send(s_peer.m_present, Peer.png(new BufferedImage(77, 33, BufferedImage.TYPE_INT_RGB)));
		Thread.sleep(1000);
		assertEquals(77, ((JLabel)s_presentation.m_renderer.getContentPane().getComponent(0)).getIcon().getIconWidth());
	}

	@Test
	public void b_aClickGoesToThePresenterOnlyWithInputControl() throws Exception
	{
		click(s_presentation);
		// Without input control, the click sends nothing within 1.5 s.
		assertNull(s_peer.next(1500));
		s_host.command("grant 1:input_control");
		click(s_presentation);
		byte[] event = ((GMS_BytesMessage)s_peer.next(3000)).getBytes();
		// Type byte 2, then x 10 and y 20 as four-byte big-endian ints: the click's point within
		// the picture.
		assertArrayEquals(new byte[] { 2, 0, 0, 0, 10, 0, 0, 0, 20 }, event);
	}
}
