/*
 * Presents the sharedlet's shared display and connects it to group messaging streams. The
 * constructor looks up the "Shared Display" control view to get its wrapper, builds the native
 * renderer around that wrapper, and fetches the streams, managers and current user through the
 * naming context. activate picks a path by capability. A presenter drops any present-stream
 * subscriber, listens on the presentation token and re-shares the windows saved earlier. A
 * participant subscribes to the present stream, connects with the token and broadcasts its user ID
 * as a full-update request. Incoming messages are routed by the presenter flag, and the presenter
 * queues each requesting user for getNextInRFUQue to hand out.
 */
package com.zenvotro.sdsharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_BytesMessage;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_StreamSubscriber;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.sharedlet.SharedletInfo;
import com.zenvotro.sharedlet.SharedletManager;
import com.zenvotro.sharedlet.SharedletView;
import com.zenvotro.sharedlet.SharedletViewInfo;
import com.zenvotro.sharedlet.SharedletViewManager;
import com.zenvotro.sharedlet.SharedletViewRenderer;
import com.zenvotro.util.misc.LogManager;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SDPresentationView implements SharedletView, GMS_MessageListener {
	/**
	 * Property key set on the full-update request; the host acts only when this property's value
	 * is "<RUF>".
	 */
	private static final String PROP_REQ_TYPE = "req1";
	/**
	 * getRenderer returns the renderer only for this MIME type, and null for any other.
	 */
	static final String JAVA_RENDERER_MIME = "application/java";
	/**
	 * Built in the constructor with the control view's wrapper, or with null when that view could
	 * not be found.
	 */
	SDNativeRenderer m_renderer;
	private SDControlView m_controlView;
	private SDWrapper m_sdWrapper;
	private SDEventListenerThread m_eventListenerThread;
	private boolean m_host = false;
	private boolean m_participant = false;
	private String m_role;
	/**
	 * Window handles taken from the control view on deactivate; it starts empty, so the first
	 * presenter activation restores nothing.
	 */
	private int[] m_appsToRestore = new int[0];
	private boolean m_startPosting = false;
	/**
	 * Selects host or participant handling in onMessage; activate sets it from the presentation
	 * capability, and setAsPresenter can also set it.
	 */
	private boolean m_bIsPresenter = false;
	private SharedletManager m_sharedletManager;
	private SDSharedlet m_sdsharedlet;
	private SharedletInfo m_sharedletInfo;
	private SharedletViewManager m_viewManager;
	private CapabilitiesManager m_capabilitiesManager;
	private SessionManager m_sessionManager;
	private CommunicationService m_commService;
	private User m_thisUser;
	/**
	 * First-in, first-out list of user IDs that asked for a full update; used only through the two
	 * synchronized methods below.
	 */
	private Vector m_RFUQueue = new Vector();
         //Control Publisher
	GMS_Stream m_streamControl;
	/**
	 * The broadcast helpers send on this publisher; the control subscriber delivers incoming
	 * control messages to onMessage.
	 */
	GMS_StreamPublisher m_pubControl;
	GMS_StreamSubscriber m_subControl;

	//Present Publisher
	GMS_Stream m_streamPresent;
	/**
	 * The present stream is found or created with a "type" property of "streaming"; only the
	 * participant path subscribes to it.
	 */
	GMS_StreamPublisher m_pubPresent;
	GMS_StreamSubscriber m_subPresent;

	//State Publisher
	GMS_Stream m_streamState;
	GMS_StreamPublisher m_pubState;
	GMS_StreamSubscriber m_subState;
	/**
	 * Records whether m_subPresent is live, so activate neither subscribes twice nor disposes a
	 * subscriber it never created.
	 */
	boolean m_bIsSubPresent = false;
	/**
	 * Any exception from the view lookup is logged and handled like a missing view, which gives a
	 * renderer with a null wrapper.
	 */
	public SDPresentationView() {
		log("Creating Presentation View ...");
		try {
			m_controlView = (SDControlView) getMyView("Shared Display");
		} catch (Exception ex) {
			err("SDPresentationView: Err:", ex);
		}
		if (m_controlView == null) {
			log("### SDPresentationView: could not get the SDControl view ");
			m_renderer = new SDNativeRenderer(null);
		} else {
			m_sdWrapper = m_controlView.getSDWrapper();
			m_renderer = new SDNativeRenderer(m_sdWrapper);
		}
		// getServices logs its own failure and fills its fields in order, so every field after the
		// failing step stays null.
		this.getServices();

		/*  listener for test purposes.
		*/
		this.testWndListener();
	}
	public void activate() {

		log("activate: called ");
		// Without the SDControl view there is no wrapper; the renderer stays as it is.
		if (m_sdWrapper == null) {
			return;
		}
		// The wrapper is initialised before the event thread is built on it, and both branches
		// below use them.
		m_sdWrapper.init();
		m_eventListenerThread = new SDEventListenerThread(m_sdWrapper, this, m_controlView);

		boolean bICControl = canControlInput();
		boolean canAnnotate = canAnnotate();
		// Both tokens come from the control view; a presenter listens on presToken while a
		// participant connects with it, and both pass controlToken to input control.
		long presToken = m_controlView.getToken("1:presentation");
		long controlToken = m_controlView.getToken("1:input_control");
		log("Got Presentation Token ==========[" + presToken + "]===========");
		log("Got input control Token ==========[" + controlToken + "]===========");
		m_bIsPresenter = canPresent();
		if (m_bIsPresenter) {
			log("==========> Presenter >> activated with Input control set to [" + bICControl + "]");

			// A participant who becomes presenter stops receiving the present stream here.
			if (m_bIsSubPresent) {
				m_subPresent.dispose();
			}
			m_bIsSubPresent = false;
			m_sdWrapper.listen(presToken);
			m_sdWrapper.EnableInputControl(bICControl, controlToken);
			m_sdWrapper.enableAnnotation(canAnnotate);
			// true starts the event thread in presenter mode; the participant branch passes false.
			m_eventListenerThread.beginThread(true);

			this.restoreApps();
			m_controlView.enableRemoveURL(true);
		} else {
			log("==========> Participant >> activated with Input control set to [" + bICControl + "]");
			if (!m_bIsSubPresent) {
				try {
					m_subPresent = m_streamPresent.createSubscriber();
					m_subPresent.setMessageListener(this);
					m_bIsSubPresent = true;
				} catch (Exception ex) {
					err("Error creating Subscriber", ex);
				}
			}
			m_sdWrapper.connect(presToken);
			m_eventListenerThread.beginThread(false);
			m_sdWrapper.EnableInputControl(bICControl, controlToken);
			m_sdWrapper.enableAnnotation(canAnnotate);
			// The user's own ID is the broadcast object; the host casts it back to UserID and
			// queues it.
			UserID thisID = m_thisUser.getUserID();
			log("<<<<<<< Participant broadcasting the Request Full Update >>>>>");
			log("User id = " + thisID);
			this.broadcastObjectMessage(thisID, PROP_REQ_TYPE, "<RUF>");
		}
	}
	public void deactivate() {
		log("deactivate: called ...");
		// The thread exists only after an activate that had a wrapper, so this skips teardown when
		// activation never got that far.
		if (m_eventListenerThread != null) {
			m_controlView.enableRemoveURL(false);
			// Saved before release so that the next presenter activation can re-share these
			// windows.
			m_appsToRestore = m_controlView.getSharedWnds();
			m_sdWrapper.release();
			m_eventListenerThread.stopThread();
		}
	}

	private boolean canPresent() {
		return m_capabilitiesManager.isCapable("application/x-sharedlet-sd", "1:presentation");
	}

	private boolean canControlInput() {
		return m_capabilitiesManager.isCapable("application/x-sharedlet-sd", "1:input_control");
	}

	boolean canAnnotate() {
		return m_capabilitiesManager.isCapable("application/x-sharedlet-sd", "annotation");
	}

	/**
	 * Calls ClickToShare with argument 1 for each saved handle, and removes any handle it refuses
	 * from the sharedlet with removeURL. It then calls ClickToShare with argument 3 for the last
	 * activated window.
	 */
	private void restoreApps() {
		log("######### restoring apps [" + m_appsToRestore.length + "] ");
		for (int iCount = 0; iCount < m_appsToRestore.length; iCount++) {
			log("######### restoring app [" + m_appsToRestore[iCount] + "] ");
			if (!(m_sdWrapper.ClickToShare(m_appsToRestore[iCount],
				1))) {
				this.m_sdsharedlet.removeURL(new Integer(m_appsToRestore[iCount]));
			} else {
				log("####### app restored successfully #####");
			}
		}
		int activeWnd = this.m_controlView.getLastActivatedWnd();
		// Zero stands for no last activated window, so that second share call is skipped.
		if (activeWnd != 0) {
			this.m_sdWrapper.ClickToShare(activeWnd, 3);
		}
	}

	public SharedletViewRenderer getRenderer(String MIMEType) {
		log("getRenderer: called with MIME type [" + MIMEType + "]");
		if (MIMEType.equals(JAVA_RENDERER_MIME)) {
			return m_renderer;
		}
		return null;
	}

	/**
	 * The flag is read at delivery time, so a change made by activate or setAsPresenter affects
	 * every later message.
	 */
	public void onMessage(GMS_Message message) {
		int MsgBodyType = message.getBodyType();
		if (m_bIsPresenter) {
			this.processHostMessage(message, MsgBodyType);
		} else {
			this.processParticipantMessage(message, MsgBodyType);
		}
	}

	public void onRequest(GMS_Message request, GMS_MessageReplyer replyer) {

	}
	/**
	 * Both queue methods lock this view, so additions from onMessage and removals by other callers
	 * never interleave.
	 */
	synchronized void addToRFUQue(UserID userID) {
		m_RFUQueue.addElement(userID);
	}

	/**
	 * Returns the oldest queued ID and removes it, so a queue of [A, B] returns A and leaves [B].
	 * On an empty queue elementAt throws, the exception is swallowed and null is returned.
	 */
	synchronized UserID getNextInRFUQue() {

		UserID nextUserID = null;
		try {
			nextUserID = (UserID) m_RFUQueue.elementAt(0);
			m_RFUQueue.removeElement(nextUserID);
		} catch (ArrayIndexOutOfBoundsException ex) {
			//ignore
		}
		return nextUserID;
	}

	/**
	 * Body type 3 carries a full-update request object, and body type 4 carries an event buffer
	 * that is posted to the wrapper.
	 */
	private void processHostMessage(GMS_Message message, int MsgBodyType) {
		switch (MsgBodyType) {
			case 3:
				try {
					GMS_ObjectMessage objMsg = (GMS_ObjectMessage) message;
					log("!!!!!!!!!!!!! Host got the object message !!!!!!!!!!!!!!");
					String strVal = (String) objMsg.getProperty(PROP_REQ_TYPE);
					if (strVal.equals("<RUF>")) {
						UserID newUserID = (UserID) objMsg.getObject();
						log("!!!!!!!!! Host sending RFU for user [" + newUserID.getID() + "] !!!!!!!!!!!");
						addToRFUQue(newUserID);
						// Every request queues the user and asks the event thread for a full
						// update with code 102, so two requests make two entries and two calls.
						this.m_eventListenerThread.requestFullUpdate(102);
					}
				} catch (GXO_Exception ex) {
					err("processHostMessage: Error", ex);
				}
				break;
			case 4:
				try {
					GMS_BytesMessage byteMsg = (GMS_BytesMessage) message;
					byte[] eventBuf = byteMsg.getBytes();
					m_sdWrapper.PostEvent(eventBuf);
				} catch (GXO_Exception ex) {
					err("processHostMessage: Error", ex);
				}

			default:
				break;
		}
	}

	private void processParticipantMessage(GMS_Message message, int MsgBodyType) {
		switch (MsgBodyType) {
			// A participant handles only byte event buffers; anything else, including full-update
			// requests, is logged and dropped.
			case 4:
				try {
					GMS_BytesMessage byteMsg = (GMS_BytesMessage) message;
					byte[] eventBuf = byteMsg.getBytes();
					m_sdWrapper.PostEvent(eventBuf);
				} catch (GXO_Exception ex) {
					err("processParticipantMessage: Error", ex);
				}
				break;
			default:
				log("processParticipantMessage: got invalid message ...");
				break;
		}
	}

	/**
	 * Finds or creates the control stream and attaches a publisher and this listener. It then
	 * finds or creates the present stream and gets the role, the sharedlet and the session user.
	 * It returns true only when every step succeeds.
	 */
	private boolean getServices() {
		try {
			Context ctx = ContextManager.getInitialContext();
			m_commService = (CommunicationService) ctx.lookup("services/CommunicationService");
			m_streamControl = m_commService.findStream("application/x-sharedlet-sd", null);
			if (m_streamControl == null) {
				/* Create the stream */
				m_streamControl = m_commService.createStream("application/x-sharedlet-sd", null);
			}
			//create publisher
			m_pubControl = m_streamControl.createPublisher();
			m_subControl = m_streamControl.createSubscriber();
			m_subControl.setMessageListener(this);
			// Streaming Media

			Hashtable htProperties = new Hashtable();
			htProperties.put("type", "streaming");
			m_streamPresent = m_commService.findStream("application/x-sharedlet-sd/Present", htProperties);
			if (m_streamPresent == null) {
				/* Create the stream */
				m_streamPresent = m_commService.createStream("application/x-sharedlet-sd/Present", htProperties);
			}
			//create publisher
			m_pubPresent = m_streamPresent.createPublisher();


			m_capabilitiesManager = (CapabilitiesManager) ctx.lookup("services/CapabilitiesManager");
			// A role of "Host" or "Participant" sets the matching flag; any other value sets
			// neither.
			m_role = m_capabilitiesManager.getRole("application/x-sharedlet-sd");
			if (m_role == null) {
				log("Could not get role from the Capabilities manager ...");
			} else {
				if (m_role.equals("Host")) {
					m_host = true;
				} else if (m_role.equals("Participant")) {
					m_participant = true;
				}
			}
			m_sharedletManager = (SharedletManager) ctx.lookup("services/SharedletManager");
			// The cast to SDSharedlet lets restoreApps call removeURL.
			m_sdsharedlet = (SDSharedlet) m_sharedletManager.getSharedlet(m_sharedletManager.getInfo("application/x-sharedlet-sd"));
			m_sessionManager = (SessionManager) ctx.lookup("services/SessionManager");
			this.m_thisUser = m_sessionManager.getMyUser();
			return true;
		} catch (Exception ex) {
			err("getServices: Error", ex);
		}
		return false;
	}

	/**
	 * Builds a body type 1 message on the control publisher; a null message or any exception is
	 * passed to SDSharedlet.handleDisconnected.
	 */
	private void broadcastTextMessage(String strMsg, String propName, Object propVal) {
		try {
			GMS_TextMessage textMsg = (GMS_TextMessage) m_pubControl.createMessage((short) 1, (short) 1);
			if (textMsg == null) {
				log("broadcastTextMessage: null message ...");
				SDSharedlet.handleDisconnected();
				return;
			}
			textMsg.setText(strMsg);
			if (propName != null) {
				textMsg.setProperty(propName, propVal);
			}
			m_pubControl.broadcast(textMsg);
		} catch (Exception ex) {
			SDSharedlet.handleDisconnected();
			err("broadcastTextMessage: Error", ex);
		}
	}

	/**
	 * Body type 3 matches the case that processHostMessage reads. If objMsg is not Serializable,
	 * the cast throws and the catch reports it as a disconnection.
	 */
	private void broadcastObjectMessage(Object objMsg, String propName, String propVal) {
		try {
			GMS_ObjectMessage objectMsg = (GMS_ObjectMessage)
				m_pubControl.createMessage((short) 1,
				(short) 3);
			if (objectMsg == null) {
				log("broadcastObjectMessage: null message ...");
				SDSharedlet.handleDisconnected();
				return;
			}
			objectMsg.setObject((Serializable) objMsg);
			if (propName != null) {
				objectMsg.setProperty(propName, propVal);
			}
			m_pubControl.broadcast(objectMsg);
		} catch (Exception ex) {
			SDSharedlet.handleDisconnected();
			err("broadcastObjectMessage: Error", ex);
		}
	}

    /*=  Testing only */
	private void testWndListener() {
		this.m_renderer.addComponentListener(new java.awt.event.ComponentListener() {
			public void componentResized(java.awt.event.ComponentEvent e) {
				System.out.println("SDPresentationView: === Event - componentResized !===");

			}
			public void componentMoved(java.awt.event.ComponentEvent e) {
				System.out.println("SDPresentationView: === Event - componentMoved !===");
			}
			public void componentShown(java.awt.event.ComponentEvent e) {
				System.out.println("SDPresentationView: === Event - componentShown !===");
			}
			public void componentHidden(java.awt.event.ComponentEvent e) {
				System.out.println("SDPresentationView: === Event - componentHidden !===");
			}
		});

		this.m_renderer.addWindowListener(new java.awt.event.WindowListener() {

			public void windowOpened(java.awt.event.WindowEvent e) {
				System.out.println("SDPresentationView: === Event - windowOpened!===");
			}
			public void windowClosing(java.awt.event.WindowEvent e) {
				System.out.println("SDPresentationView: === Event - windowClosing!===");
			}
			public void windowClosed(java.awt.event.WindowEvent e) {
				System.out.println("SDPresentationView: === Event - windowClosed!===");
			}
			public void windowIconified(java.awt.event.WindowEvent e) {
				System.out.println("SDPresentationView: === Event - windowIconified!===");
			}
			public void windowDeiconified(java.awt.event.WindowEvent e) {
				System.out.println("SDPresentationView: === Event - windowDeiconified!===");
			}
			public void windowActivated(java.awt.event.WindowEvent e) {
				System.out.println("SDPresentationView: === Event - windowActivated!===");
			}
			public void windowDeactivated(java.awt.event.WindowEvent e) {
				System.out.println("SDPresentationView: === Event - windowDeactivated!===");
			}
		});
	}

	void initJMS() {
	}

	void refresh() {
		m_renderer.refresh();
	}

	/**
	 * Changes only how onMessage routes messages; the wrapper and the subscriptions are left as
	 * they are.
	 */
	void setAsPresenter(boolean bValue) {
		this.m_bIsPresenter = bValue;
	}

	/**
	 * Caches the sharedlet info and the view manager. It throws when the info is missing, and
	 * returns false when there is no view manager, which makes getMyView return null.
	 */
	private boolean getMyViewInfo() throws Exception {
		Context ctx = ContextManager.getInitialContext();
		SharedletManager sharedletManager = (SharedletManager) ctx.lookup("services/SharedletManager");
		m_sharedletInfo = sharedletManager.getInfo("application/x-sharedlet-sd");
		if (m_sharedletInfo == null) {
			throw new Exception("### getMyViewInfo: cannot get sharedlet info for [application/x-sharedlet-sd]");
		}
		m_viewManager = sharedletManager.getViewManager();
		if (m_viewManager == null) {
			return false;
		}
		return true;
	}

	/**
	 * Loads the info on first use, then searches the view infos for an exact ID match; the
	 * constructor asks for "Shared Display". It throws when the list is null or when no view
	 * matches.
	 */
	SharedletView getMyView(String viewName) throws Exception {
		if (m_sharedletInfo == null || m_viewManager == null) {
			if (!getMyViewInfo()) {
				log("==========>> 1 : " + m_sharedletInfo + ", " + m_viewManager + "<<======");
				return null;
			}
		}
		Vector v = m_sharedletInfo.getViewInfos();
		if (v == null) {
			throw new Exception("### getMyView: cannot get views for [application/x-sharedlet-sd]");
		}
		SharedletViewInfo viewInfo = null;
		Enumeration enumeration = v.elements();
		while (enumeration.hasMoreElements()) {
			SharedletViewInfo vi = (SharedletViewInfo) enumeration.nextElement();
			if (vi.getID().equals(viewName)) {
				viewInfo = vi;
				break;
			}
		}
		if (viewInfo == null) {
			throw new Exception("### getMyView: cannot get view named [" + viewName + "]");
		}
		return m_viewManager.getView(viewInfo);
	}
	/**
	 * Returns null until activate has run with a wrapper.
	 */
	SDEventListenerThread getEventListenerThread() {
		return this.m_eventListenerThread;
	}
	/**
	 * Errors and messages are logged under one fixed source tag.
	 */
	private void err(String ErrMsg, Exception ex) {
		LogManager.err("SDSharedlet::SDPresentationView", ErrMsg, ex);
	}
	final void log(String msg) {
		LogManager.log("SDSharedlet::SDPresentationView", msg);
	}
}
