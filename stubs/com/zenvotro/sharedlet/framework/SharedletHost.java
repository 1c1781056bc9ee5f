/*
 * Stand-in for the host collaboration client, which cannot be had here, and the program's start:
 * java com.zenvotro.sharedlet.framework.SharedletHost ROLE NAME, ROLE Host or Participant. It
 * binds the host's services, loads the sharedlet and its views from the descriptor, shows them,
 * announces the user and then reads typed commands: grant CAP, revoke CAP, role ROLE,
 * deactivate, activate, quit. A Host also starts the relay. Settings: sd.host, sd.port.
 */
package com.zenvotro.sharedlet.framework;

import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.JavaViewRenderer;
import com.zenvotro.sharedlet.LayoutService;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.sharedlet.SharedletInfo;
import com.zenvotro.sharedlet.SharedletManager;
import com.zenvotro.sharedlet.SharedletView;
import com.zenvotro.sharedlet.SharedletViewInfo;
import com.zenvotro.sharedlet.SharedletViewRenderer;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class SharedletHost
{
	public static final String MIME = "application/x-sharedlet-sd";

	private Vector m_views = new Vector();
	private DefaultCapabilitiesManager m_capabilitiesManager;
	private SessionManager m_sessionManager;

	public static void main(String[] args) throws Exception
	{
		SharedletHost host = start(args[0], args[1]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line = in.readLine(); (line != null) && !line.trim().equals("quit"); line = in.readLine())
			host.command(line.trim());
		host.m_sessionManager.announce(false);
		System.exit(0);
	}

	/**
	 * Starts the program as ROLE for the user NAME; the tests start it through here too.
	 */
	public static SharedletHost start(final String role, final String name) throws Exception
	{
		int port = Integer.getInteger("sd.port", 47800).intValue();
		if(role.equals("Host"))
			System.setProperty("sd.port", "" + (port = CommunicationService.serve(port)));
		final CommunicationService commService = new CommunicationService(System.getProperty("sd.host", "localhost"), port);
		final SharedletHost host = new SharedletHost();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					host.load(commService, role, name);
				}
				catch(Exception ex)
				{
					throw new RuntimeException(ex);
				}
			}
		});
		host.m_sessionManager.announce(true);
		return host;
	}

	private void load(CommunicationService commService, String role, String name) throws Exception
	{
		User user = new User(new UserID(name), name);
		String[] granted = role.equals("Host") ? new String[] { "1:presentation", "1:input_control", "annotation" } : new String[0];
		m_capabilitiesManager = new DefaultCapabilitiesManager(MIME, role, granted, commService, user.getUserID());
		m_sessionManager = new SessionManager(commService, user);
		SharedletManager sharedletManager = new SharedletManager();

		Context ctx = ContextManager.getInitialContext();
		ctx.bind("services/CommunicationService", commService);
		ctx.bind("services/CapabilitiesManager", m_capabilitiesManager);
		ctx.bind("services/SessionManager", m_sessionManager);
		ctx.bind("services/SharedletManager", sharedletManager);
		ctx.bind("services/LayoutService", new LayoutService() {});

		SharedletInfo info = sharedletManager.getInfo(MIME);
		sharedletManager.getSharedlet(info);
		// A Participant's windows stand beside a Host's, so both can be seen on one desktop.
		int x = role.equals("Host") ? 0 : 660;
		JFrame mainFrame = new JFrame(name + " - " + role);
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		for(int i = 0; i < info.getViewInfos().size(); i++)
		{
			SharedletView view = sharedletManager.getViewManager().getView((SharedletViewInfo)info.getViewInfos().elementAt(i));
			m_views.addElement(view);
			SharedletViewRenderer renderer = view.getRenderer("application/java");
			if(renderer instanceof JavaViewRenderer)
				mainFrame.getContentPane().add(((JavaViewRenderer)renderer).getComponent());
			else if(renderer instanceof Window)
			{
				((Window)renderer).setLocation(x, 0);
				((Window)renderer).setVisible(true);
			}
		}
		mainFrame.setBounds(x, 500, 320, 100);
		mainFrame.setVisible(true);
		command("activate");
	}

	/**
	 * Carries out one typed command on the event dispatch thread.
	 */
	public void command(final String line) throws Exception
	{
		if(!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					try
					{
						command(line);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
			return;
		}
		String[] words = line.split(" ", 2);
		if(words[0].equals("grant") || words[0].equals("revoke"))
			m_capabilitiesManager.setCapability(words[1], words[0].equals("grant"));
		else if(words[0].equals("role"))
			m_capabilitiesManager.setRole(words[1]);
		else if(words[0].equals("activate") || words[0].equals("deactivate"))
		{
			for(int i = 0; i < m_views.size(); i++)
			{
				if(words[0].equals("activate"))
					((SharedletView)m_views.elementAt(i)).activate();
				else
					((SharedletView)m_views.elementAt(i)).deactivate();
			}
		}
		else
			System.out.println("Unknown command [" + line + "]; commands: grant CAP, revoke CAP, role ROLE, deactivate, activate, quit");
	}
}
