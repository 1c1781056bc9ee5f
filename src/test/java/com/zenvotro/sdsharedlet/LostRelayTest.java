/*
 * Starts the program as Participant against a server socket that takes the link and closes it,
 * then checks that the next input event, which can no longer be sent, deactivates the views and
 * ends the event listener thread.
 */
package com.zenvotro.sdsharedlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvotro.sharedlet.framework.SharedletHost;

import java.net.ServerSocket;

import org.junit.Test;

public class LostRelayTest
{
	@Test
	public void aLostRelayDeactivatesTheViews() throws Exception
	{
		Peer.captureLog();
		// The relay takes the program's link and then drops it.
		ServerSocket relay = new ServerSocket(0);
		System.setProperty("sd.port", "" + relay.getLocalPort());
		SharedletHost host = SharedletHost.start("Participant", "viewer");
		// Input control is granted so that the click below produces an event to send.
		host.command("grant 1:input_control");
		relay.accept().close();
		assertTrue(Peer.logged("link to the relay lost"));

		// The click's input event is the next send.
		SDPresentationView view = (SDPresentationView)Peer.view(1);
		ParticipantTest.click(view);
		assertTrue(Peer.logged("handleDisconnected"));
		view.getEventListenerThread().join(2000);
		assertFalse(view.getEventListenerThread().isAlive());
	}
}
