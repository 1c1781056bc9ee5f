/*
 * Builds the small control panel for application sharing: a row of icon buttons that list running
 * applications, pause and resume capture, and pick highlight, marker or clear-all annotation.
 * Button clicks reach actionPerformed by action command and are passed on to an SDWrapper. The
 * native side reports shared-window changes back through updateApplication, which keeps a
 * hashtable of shared windows keyed by window id. Capability changes switch presentation, input
 * control and annotation on or off and enable the matching buttons. Services are looked up in the
 * constructor before the layout is built, activate must run before the application dialog can be
 * shown, and deactivate disposes that dialog.
 */
package com.zenvotro.sdsharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CapabilityListener;
import com.zenvotro.sharedlet.JavaViewRenderer;
import com.zenvotro.sharedlet.LayoutService;
import com.zenvotro.sharedlet.SessionEvent;
import com.zenvotro.sharedlet.SessionListener;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.sharedlet.SharedletInfo;
import com.zenvotro.sharedlet.SharedletManager;
import com.zenvotro.sharedlet.SharedletView;
import com.zenvotro.sharedlet.SharedletViewInfo;
import com.zenvotro.sharedlet.SharedletViewManager;
import com.zenvotro.sharedlet.SharedletViewRenderer;
import com.zenvotro.sharedlet.framework.DefaultCapabilitiesManager;
import com.zenvotro.util.io.StreamUtil;
import com.zenvotro.util.misc.LogManager;
import com.zenvotro.util.nativeutils.NativeUtilsWrapper;
import com.zenvotro.util.ui.ZenvotroToolTipManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class SDControlView extends JPanel implements SharedletView, CapabilityListener, ActionListener, SessionListener
{
	/**
	 * Preferred size of the whole panel in pixels; COMBO_WIDTH leaves a two-pixel margin inside
	 * that width.
	 */
	private static final int VIEW_WIDTH		 = 150;
	private static final int VIEW_HEIGHT	 = 35;
	private static final int COMBO_WIDTH	 = VIEW_WIDTH - 2;
	private static final int COMBO_HEIGHT	 = 22;

	/**
	 * Single-letter commands routed through actionPerformed; the pause/resume button switches
	 * between the PAUSE and RESUME commands at run time, so one button serves both actions.
	 */
	private static final String ACTION_COMMAND_PAUSE			 = "a";
	private static final String ACTION_COMMAND_CLICK_TO_SHARE	 = "b";
	private static final String ACTION_COMMAND_SD_APP_LIST		 = "c";
	private static final String ACTION_COMMAND_RESUME			 = "d";
	private static final String ACTION_COMMAND_SD_CUR_APP_LIST	 = "e";
	private static final String ACTION_COMMAND_LIST_ALL_APPS	 = "f";
	private static final String ACTION_COMMAND_HILIGHT			 = "g";
	private static final String ACTION_COMMAND_MARKER			 = "h";
	private static final String ACTION_COMMAND_CLEAR			 = "i";

	/**
	 * Icon resource names, read relative to this class's package through getResourceAsStream.
	 */
	private static final String PAUSE_IMAGE					 = "Pause.gif";
	private static final String CLICK_TO_SHARE_IMAGE		 = "ClickToShare.gif";
	private static final String SHOW_ALL_APPS_IMAGE			 = "share.gif";
	private static final String HIGHLIGHT_IMAGE				 = "Highlight.gif";
	private static final String MARKER_IMAGE				 = "Marker.gif";
	private static final String CLEAR_ANNOTATION_IMAGE		 = "ClearAll.gif";
	private static final String PAUSEPRESSED_IMAGE			 = "PausePressed.gif";

	private static final String PAUSE_TOOLTIP				 = "Pause";
	private static final String CLICK_TO_SHARE_TOOLTIP		 = "Click to Share";
	private static final String SHOW_ALL_APPS_TOOLTIP		 = "Show All Applications";
	private static final String HIGHLIGHT_TOOLTIP			 = "Highlight";
	private static final String MARKER_TOOLTIP				 = "Marker";
	private static final String CLEAR_ANNOTATION_TOOLTIP	 = "Clear All";
	private static final String RESUME_TOOLTIP				 = "Resume";

	/**
	 * A grey background plus a lowered bevel marks a toggle-style button as pressed; EMPTY_BORDER
	 * is the unpressed look and the mouse listener compares against it by reference, so it must
	 * stay one shared instance.
	 */
	private static final Color SELECTED_BUTTON_COLOR = new Color(170, 170, 170);
	private static final Border EMPTY_BORDER = new EmptyBorder(2, 2, 2, 2);

	/**
	 * Window id last reported as activated by updateApplication; zero until one is.
	 */
	private int m_lastActivatedWnd	 = 0;
	private boolean m_bHost			 = false;
	private boolean m_bParticipant	 = false;
	private boolean m_bAnnotating	 = false;
	/**
	 * When set, removing a shared window in updateApplication also asks the sharedlet to drop the
	 * URL stored under that window id.
	 */
	private boolean m_bRemoveURL	 = false;
	private String m_role;

	/**
	 * Windows currently shared, keyed by Integer window id with a SharedAppInfo value;
	 * updateApplication keeps it in step with the combo box.
	 */
	private Hashtable m_ht_sdAppList		 = new Hashtable();
	/**
	 * Snapshot of running applications, replaced on every List All Apps press.
	 */
	private Hashtable m_ht_curAppList		 = new Hashtable();

	private SharedletInfo m_sharedletInfo;
	private SharedletViewManager m_viewManager;

	private SharedletManager m_sharedletManager;
	private SDSharedlet m_sdsharedlet;

	private User m_thisUser;
	private JavaViewRenderer m_renderer;
	private CapabilitiesManager m_capabilitiesManager;
	private SessionManager m_sessionManager;
	private LayoutService m_layoutService;

	private SDWrapper m_sdWrapper;
	private NativeUtilsWrapper m_nativeUtils;

	private SDEventListenerThread m_eventListenerThread;
	private SDPresentationView m_presentationView;

	/**
	 * Item last chosen in or pushed into the combo box; appSelected compares against it by
	 * reference so the same window is not shared again.
	 */
	private NativeUtilsWrapper.SharedAppInfo m_curAppInfo;

	private ImageIcon m_pauseIcon;
	private ImageIcon m_resumeIcon;

	private JLabel m_sdAppListLabel = new JLabel("Shared Applications");
	private JComboBox m_cb_sdAppList = new JComboBox();
	private JButton m_pauseResumeButton = new JButton();
	private JButton m_clickToShareButton = new JButton();
	private JButton m_AllAppsButton = new JButton();
	private JButton m_HilightButton = new JButton();
	private JButton m_MarkerButton = new JButton();
	private JButton m_ClearAnnotButton = new JButton();

	private JPanel MainPanel;

	private JButton m_pressedButton;

	/**
	 * Created anew in activate and disposed in deactivate; it stays null before the first
	 * activate, so listAllAppsPressed depends on activate having run.
	 */
	private SDCurAppsDialog m_curAppsDialog;
	private JFrame m_mainFrame;

	public SDControlView()
	{
		log("Creating ControlView ...");

		m_sdWrapper = new SDWrapper(this);
		m_nativeUtils = new NativeUtilsWrapper();

		m_renderer = new JavaViewRenderer(this, this);

		// Must run before jbInit, because jbInit asks the capabilities manager whether annotation
		// and presentation are allowed.
		getServices();

		// Runs before the switch below, as its setToolTipText calls register the buttons with Swing's manager.
		jbInit();

		// Take the control panel buttons away from Swing's tool tip manager and register them with the ZenvotroToolTipManager instead.
		ToolTipManager tt_man = ToolTipManager.sharedInstance();

		// A separate manager with a 2000 millisecond initial delay takes over the tool tips of the
		// six buttons from Swing's shared manager.
		ZenvotroToolTipManager att_man = new ZenvotroToolTipManager();
		// Change the initial delay of popping up the help tips ...
		att_man.setInitialDelay(2000);

		// Now switch the tippers ...
		tt_man.unregisterComponent(m_pauseResumeButton);
		tt_man.unregisterComponent(m_clickToShareButton);
		tt_man.unregisterComponent(m_AllAppsButton);
		tt_man.unregisterComponent(m_HilightButton);
		tt_man.unregisterComponent(m_MarkerButton);
		tt_man.unregisterComponent(m_ClearAnnotButton);

		att_man.registerComponent(m_pauseResumeButton);
		att_man.registerComponent(m_clickToShareButton);
		att_man.registerComponent(m_AllAppsButton);
		att_man.registerComponent(m_HilightButton);
		att_man.registerComponent(m_MarkerButton);
		att_man.registerComponent(m_ClearAnnotButton);
	}

	public void activate()
	{
		// The capability is read once and applied to both the native wrapper and the buttons, so
		// the two agree.
		boolean canAnnotate = canAnnotate();

		m_mainFrame = SDNativeRenderer.getMainFrame(this);

		log("activate: called  with Annotation set to [" + canAnnotate + "]");
		// A fresh dialog on every activation, owned by the main frame found for this view.
		m_curAppsDialog = new SDCurAppsDialog(m_sdWrapper, m_mainFrame);

		// A failed lookup leaves the service null; calculateDialogPos tries again later.
		if(m_layoutService == null)
			getLayoutService();
		m_sdWrapper.enableAnnotation(canAnnotate);
		enableAnnotationButtons(canAnnotate);

		// reset the pause/resume button to its "pause" state in case the
		// view was closed while paused
		m_pauseResumeButton.setToolTipText(PAUSE_TOOLTIP);
		m_pauseResumeButton.setActionCommand(ACTION_COMMAND_PAUSE);
		m_pauseResumeButton.setIcon(m_pauseIcon);

		// The list and pause buttons follow the presentation capability, so a user without it sees
		// them disabled.
		enableSDButtons(canPresent());
		return;
	}

	public void deactivate()
	{
		log("deactivate: called ");

		// Annotation mode is ended only once a dialog exists, that is after activate has run; the
		// field is not cleared afterwards.
		if(m_curAppsDialog != null)
		{
			endAnnotation();

			// The dialog is no longer needed ...
			m_curAppsDialog.dispose();
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		// Dispatches on the command string and ignores any unknown one; the pause/resume button
		// reaches resumePressed or pausePressed depending on the command it currently carries.
		if(e.getActionCommand().equals(ACTION_COMMAND_RESUME))
			resumePressed();
		else if(e.getActionCommand().equals(ACTION_COMMAND_PAUSE))
			pausePressed();
		else if(e.getActionCommand().equals(ACTION_COMMAND_CLICK_TO_SHARE))
			clickToSharePressed();
		else if(e.getActionCommand().equals(ACTION_COMMAND_SD_APP_LIST))
			appSelected();
		else if(e.getActionCommand().equals(ACTION_COMMAND_LIST_ALL_APPS))
			listAllAppsPressed();
		else if(e.getActionCommand().equals(ACTION_COMMAND_HILIGHT))
			hilightPressed();
		else if(e.getActionCommand().equals(ACTION_COMMAND_MARKER))
			markerPressed();
		else if(e.getActionCommand().equals(ACTION_COMMAND_CLEAR))
			clearPressed();
	}

	private void clearPressed()
	{
		log("Clear pressed ...");

		// Leaving highlight or marker mode first means no tool button stays shown as pressed after
		// the clear.
		endAnnotation();

		m_sdWrapper.clearAnnotations();
	}

	private void resumePressed()
	{
		log("Resume pressed ...");

		// resumePressed
		enableSDButtons(true);
		// Annotation buttons return only if the capability still allows it, since it may have
		// changed while paused.
		enableAnnotationButtons(canAnnotate());

		m_pauseResumeButton.setToolTipText(PAUSE_TOOLTIP);

		pressPauseResumeButton(false);

		// Restoring the pause command makes the next click on this button pause again.
		m_pauseResumeButton.setActionCommand(ACTION_COMMAND_PAUSE);
		m_sdWrapper.pauseCapture(false);
	}

	private void pausePressed()
	{
		log("Pause pressed ...");

		pressPauseResumeButton(true);

		// Only the list and annotation buttons are disabled; the pause/resume button stays enabled
		// so the user can resume.
		m_AllAppsButton.setEnabled(false);
		enableAnnotationButtons(false);

		m_pauseResumeButton.setToolTipText(RESUME_TOOLTIP);

		m_pauseResumeButton.setActionCommand(ACTION_COMMAND_RESUME);
		m_sdWrapper.pauseCapture(true);
	}

	private void pressPauseResumeButton(boolean press)
	{
		// true shows the pressed-pause image, false the normal pause image; either icon is null if
		// jbInit could not load it.
		ImageIcon icon = press ? m_resumeIcon : m_pauseIcon;
		m_pauseResumeButton.setIcon(icon);
	}

	private void enableSDButtons(boolean enable)
	{
		m_sdAppListLabel.setEnabled(enable);
		
		m_AllAppsButton.setEnabled(enable);
		m_pauseResumeButton.setEnabled(enable);
	}

	private void setButtonPressed(JComponent component)
	{
		// The background is set first so the bevel colours derive from the pressed grey: two
		// brighter steps give the highlight, two darker steps the shadow.
		component.setBackground(SELECTED_BUTTON_COLOR);
		Color background = component.getBackground();
		Color highlight = component.getBackground().brighter().brighter();
		Color shadow = component.getBackground().darker().darker();
		Border b = new BevelBorder(BevelBorder.LOWERED, highlight, background, shadow, background);
		component.setBorder(b);
	}

	private void clickToSharePressed()
	{
		log("Click to Share pressed ...");

		// Acts only while unselected; the button is released in updateApplication when the native
		// side next reports a window change, not by a second click.
		if(!m_clickToShareButton.isSelected())
		{
			setButtonPressed(m_clickToShareButton);
			m_clickToShareButton.setSelected(true);

			m_sdWrapper.ClickToShare(0, 0);
		}
	}

	private void listAllAppsPressed()
	{
		log("List All Apps Pressed");

		// The native list is cleared and fetched again so the dialog shows the applications
		// running right now.
		m_nativeUtils.clearCurApps();
		m_ht_curAppList = m_nativeUtils.getCurApps();
		
		// Count the current apps and copy them into an array for the dialog ...
		int iCount = 0;
		// Two passes over the hashtable: the first counts the elements to size the array, the
		// second fills it in the same enumeration order.
		Enumeration enumeration = m_ht_curAppList.elements();
		while(enumeration.hasMoreElements())
		{
			enumeration.nextElement();
			iCount++;
		}
		log("Total #of current apps [" + iCount + "]");
		Object[] apps = new Object[iCount];
		enumeration = m_ht_curAppList.elements();
		iCount = 0;
		while(enumeration.hasMoreElements())
		{
			Object item = enumeration.nextElement();
			apps[iCount++] = item;
		}

		// The position is set before show so the dialog appears centred on the main frame.
		m_curAppsDialog.setLocation(calculateDialogPos());
		m_curAppsDialog.show(apps);
	}

	private Point calculateDialogPos()
	{
		// Falls back to the screen origin when the layout service cannot be fetched or no main
		// frame is known.
		if((m_layoutService == null) || (m_mainFrame == null))
		{
			if(!getLayoutService() || (m_mainFrame == null)) {
				log("######### calculateDialogPos: cannot get Layout Service ###########");
				return (new Point(0, 0));
			}
		}

		// Get the current main window position ...
		Point pt1 = m_mainFrame.getLocationOnScreen();
		Point pt2 = new Point(0, 0);
		Point CentrePt = new Point(0, 0);
		log("######### calculateDialogPos: Got main frame Position ["+pt1+"] ########");

		// Get the Height and Width of the main frame ...
		Dimension d = m_mainFrame.getSize();
		log("######### calculateDialogPos: Got main frame size [" + d + "] ########");

		// store the temp x and y values ...
		pt2.x = pt1.x + d.width;
		pt2.y = pt1.y + d.height;
		// Example: a frame at (100, 50) of size 800 x 600 has its far corner at (900, 650) and
		// centre at (500, 350); a 300 x 200 dialog is then placed at (350, 250).
		CentrePt.x = pt1.x + (pt2.x - pt1.x)/2;
		CentrePt.y = pt1.y + (pt2.y - pt1.y)/2;

		// Get the Dialog Dimensions and adjust the centering ...
		Dimension dim = m_curAppsDialog.getDimension();
		return new Point(CentrePt.x - dim.width/2, CentrePt.y - dim.height/2);
	}

	private void appSelected()
	{
		NativeUtilsWrapper.SharedAppInfo appInfo = (NativeUtilsWrapper.SharedAppInfo)m_cb_sdAppList.getSelectedItem();

		// Reference comparison skips the current item, so selections made in code that also set
		// m_curAppInfo do not trigger a second share.
		if((appInfo != null) && (m_curAppInfo != appInfo))
		{
			m_curAppInfo = appInfo;

			m_sdWrapper.ClickToShare(appInfo.getId(), 3);
		}
	}

	private void hilightPressed()
	{
		log("Hilight pressed ...");
		// A click while already selected changes nothing; otherwise any marker mode is ended first
		// so only one tool is pressed at a time.
		if(!m_HilightButton.isSelected())
		{
			endAnnotation();
			m_bAnnotating = true;
			setButtonPressed(m_HilightButton);
			m_HilightButton.setSelected(true);
			
			log("Calling Hilight on SDWrapper ...");

			m_sdWrapper.hilight();
		}

		// On every click, selected or not, fetches bitmap 0 from the sharedlet and logs its size,
		// format and up to its first 320 bytes; a failed capture, which has no data, is not logged.
		SDBitmap bitmap = m_sdsharedlet.getBitmap(0);
		if(bitmap.data == null)
			return;
		log("GetBitmap - (" + bitmap.width + ", " + bitmap.height + " (" + bitmap.format + ") - " + bitmap.data.length + " bytes");
		for(int i = 0; (i < 320) && (i < bitmap.data.length); i++)
		{
			log("" + bitmap.data[i] + "");
		}
	}

	private void markerPressed()
	{
		log("Marker pressed ...");
		// Same pattern as hilightPressed, for the marker tool: end the other mode, mark this
		// button pressed, then start marking.
		if(!m_MarkerButton.isSelected())
		{
			endAnnotation();
			m_bAnnotating = true;
			setButtonPressed(m_MarkerButton);
			m_MarkerButton.setSelected(true);

			m_sdWrapper.mark();
		}
	}

	void endAnnotation()
	{
		// Highlight is checked before marker; since each pressing path ends the other mode first,
		// at most one is selected, and with neither selected nothing changes.
		JButton pressedBut = m_HilightButton.isSelected() 
										? m_HilightButton
										: m_MarkerButton.isSelected() 
											? m_MarkerButton : null;
		if(pressedBut != null)
		{
			depressButton(pressedBut);
			pressedBut.setSelected(false);
			m_bAnnotating = false;
		}
	}

	private void depressButton(JComponent component)
	{
		// Restores the panel's own background and the shared empty border, undoing
		// setButtonPressed.
		component.setBackground(getBackground());
		clearBorder(component);		
	}
	final void clearBorder(JComponent component)
	{
		component.setBorder(EMPTY_BORDER);
	}

	public SharedletViewRenderer getRenderer(String MIMEType)
	{
		// Only the Java MIME type is served; any other type yields null.
		if (MIMEType.equals("application/java"))
			return m_renderer;
		return null;
	}

	// ------------------------------------------------------------
	// Session Listener implementation
	public void userJoined(SessionEvent e)
	{
		User user = (User)e.getSource();
		log("New user joined [" + user.getFirstName() + "]");
	}

	public void userLeft(SessionEvent e)
	{
		User user = (User)e.getSource();
		log("User left [" + user.getFirstName() + "]");
	}

	// ------------------------------------------------------------
	// Capability Listener implementation
	public String getSharedletMIME()
	{
		return "application/x-sharedlet-sd";
	}

	public void remoteCapabilityChanged(String capability, boolean enabled, UserID userid)
	{
		// log this since its not used ...
		log("Remote capability ["+capability+"] of user ["+userid.getID()+"] is ["+enabled+"]");
	}

	public void capabilityChanged(String capability, boolean enabled)
	{
		log("My '" + capability + "' is now " + enabled);

		// The strings must match those used by getToken, canAnnotate and canPresent; an
		// unrecognised capability is only logged.
		if(capability.equals("1:input_control"))
		{
			enableInputControl(enabled);
		}
		else if(capability.equals("annotation"))
		{
			enableAnnotationCapability(enabled);
		}
		else if(capability.equals("1:presentation"))
		{
			enablePresentationCapability(enabled);
		}
		else
		{
			log("Capability changed to : Unknown : " + capability);
		}

		return;
	}

	public void roleChanged(String newRole)
	{
		log("roleChanged: ==========> My Role changed to ["+newRole+"]");
		// Short-circuit: the lookup runs only when no presentation view is cached, and it stores
		// its result in m_presentationView, which is then refreshed.
		if((m_presentationView != null) || (getPresentationView() != null))
			m_presentationView.refresh();
	}

	void enableAnnotationButtons(boolean enable)
	{
		m_HilightButton.setEnabled(enable);
		m_MarkerButton.setEnabled(enable);
		m_ClearAnnotButton.setEnabled(enable);
	}

	void enableAnnotationCapability(boolean enable)
	{
		log("calling enable Annotation on SDWrapper with [" + enable + "]");

		// The wrapper's result is only logged; the buttons follow the requested state whatever it
		// returns.
		boolean ret = m_sdWrapper.enableAnnotation(enable);
		log("enableAnnotation: returned : ["+ret+"]");

		enableAnnotationButtons(enable);
	}

	/**
	 * Passes the numeric token of the input-control capability along with the new flag.
	 */
	private void enableInputControl(boolean enable)
	{
		// Call the Native API ...
		m_sdWrapper.EnableInputControl(enable, getToken("1:input_control"));
	}

	private void enablePresentationCapability(boolean enable)
	{
		// initializing presentation view ...
		if(m_presentationView == null)
			m_presentationView = (SDPresentationView)getPresentationView();
		// Gaining presentation drops any presentation subscriber and has the wrapper listen with
		// the presentation token; losing it creates a subscriber on the presentation stream, with
		// the view as its listener, and has the wrapper connect instead. m_bIsSubPresent keeps a
		// subscriber from being created or disposed twice; without a presentation view only the
		// wrapper is told.
		if(enable)
		{
			if((m_presentationView != null) && m_presentationView.m_bIsSubPresent)
			{
				m_presentationView.m_subPresent.dispose();
				m_presentationView.m_bIsSubPresent = false;
				log("Disposing Presentation Subscriber!");
			}
			m_sdWrapper.listen(getToken("1:presentation"));
		}
		else
		{
			if((m_presentationView != null) && !m_presentationView.m_bIsSubPresent)
			{
				try
				{
					// If createSubscriber throws, the flag stays false so a later call tries
					// again, and connect still runs.
					m_presentationView.m_subPresent = m_presentationView.m_streamPresent.createSubscriber();
					m_presentationView.m_subPresent.setMessageListener(m_presentationView);
					m_presentationView.m_bIsSubPresent = true;
					log("Creating Presentation Subscriber!");
				}
				catch(Exception ex)
				{
					err("Error creating Subscriber", ex);
				}
			}
			m_sdWrapper.connect(getToken("1:presentation"));
		}
		// The event listener thread is fetched from the presentation view on first need and told
		// to start or stop with the new state.
		if((m_eventListenerThread != null) || (getEventListenerThread()))
			m_eventListenerThread.startRFUThread(enable);

		if((m_presentationView != null) || (getPresentationView() != null))
		{
			log("!!!!!!!!!!!!!!!!!!!! seting presenter as ["+enable+"] !!!!!!!!!!!!!!!!!!!!!!!!");
			m_presentationView.setAsPresenter(enable);
		}

		// The label, list and pause/resume buttons follow the presenter state.
		enableSDButtons(enable);
	}

	private void jbInit()
	{
		// Set the preferred Size
		Dimension d = new Dimension(VIEW_WIDTH, VIEW_HEIGHT);
		setPreferredSize(d);
		setLayout(new GridBagLayout());

		MainPanel = new JPanel();
		MainPanel.setLayout(new GridBagLayout());
		addImageButtons(MainPanel);
		// The inner panel spans five columns and two rows of the outer grid and takes all extra
		// horizontal weight.
		constrain(this, MainPanel, 1, 1, 5, 2, GridBagConstraints.NONE, GridBagConstraints.CENTER, 1.0, 0.0, 0, 0, 0, 0);

		// Adjust buttons as per sharing state ...
		enableAnnotationButtons(canAnnotate());
		// The initial enabled state mirrors current capabilities; activate repeats this each time
		// the view is shown.
		enableSDButtons(canPresent());
		// The shared applications list reaches actionPerformed under its own command.
		m_cb_sdAppList.setActionCommand(ACTION_COMMAND_SD_APP_LIST);

		try
		{
			// Kept apart from the button setup because pressPauseResumeButton swaps these two
			// icons later; a failed load leaves them null and is only logged.
			m_pauseIcon = new ImageIcon(StreamUtil.inputStreamToBytes(SDControlView.class.getResourceAsStream(PAUSE_IMAGE)));
			m_resumeIcon = new ImageIcon(StreamUtil.inputStreamToBytes(SDControlView.class.getResourceAsStream(PAUSEPRESSED_IMAGE)));
		}
		catch (Exception ex)
		{
			err("Error: loading button image icons: ", ex);
		}
	}

	private void addImageButtons(Container panel)
	{
		Dimension ButtonSize = new Dimension(24, 24);
		ImageIcon icon = null;

		// The four arrays are parallel: index i gives the button, icon, tool tip and action
		// command, and the same index is the button's grid column.
		JButton[] buttons = { m_AllAppsButton, m_pauseResumeButton, m_HilightButton, m_MarkerButton, m_ClearAnnotButton };
		String[] defaultIcons = {SHOW_ALL_APPS_IMAGE, PAUSE_IMAGE, HIGHLIGHT_IMAGE, MARKER_IMAGE, CLEAR_ANNOTATION_IMAGE };
		String[] tooltips = {SHOW_ALL_APPS_TOOLTIP, PAUSE_TOOLTIP, HIGHLIGHT_TOOLTIP, MARKER_TOOLTIP, CLEAR_ANNOTATION_TOOLTIP};
		String[] actionCommands = {ACTION_COMMAND_LIST_ALL_APPS, ACTION_COMMAND_PAUSE, ACTION_COMMAND_HILIGHT,
							  ACTION_COMMAND_MARKER, ACTION_COMMAND_CLEAR};

		try
		{
			MouseListener mouseListener = new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					JButton button = (JButton)e.getSource();
					// Pressing a button drops any lowered bevel left by setButtonPressed; the
					// background colour is left as it is.
					if(button.getBorder() != EMPTY_BORDER)
						button.setBorder(EMPTY_BORDER);
				}
			};

			for (int ButtonCount = 0; ButtonCount < buttons.length; ButtonCount++)
			{
 				icon = new ImageIcon(StreamUtil.inputStreamToBytes(SDControlView.class.getResourceAsStream(defaultIcons[ButtonCount])));

				buttons[ButtonCount].setIcon(icon);

				clearBorder(buttons[ButtonCount]);
				
				buttons[ButtonCount].setFocusPainted(false);
				buttons[ButtonCount].setToolTipText(tooltips[ButtonCount]);
				buttons[ButtonCount].setActionCommand(actionCommands[ButtonCount]);
				buttons[ButtonCount].addActionListener(this);
				buttons[ButtonCount].addMouseListener(mouseListener);

				buttons[ButtonCount].setMaximumSize(ButtonSize);
				buttons[ButtonCount].setMinimumSize(ButtonSize);
				buttons[ButtonCount].setPreferredSize(ButtonSize);

				constrain(panel, buttons[ButtonCount], ButtonCount, 1, 1, 1, GridBagConstraints.NONE, 
							GridBagConstraints.SOUTH, 0.0, 1.0, 2, 0, 0, 0);
			}
		}
		catch (IOException ex)
		{
			// An IOException ends the loop, so the button whose icon failed and every button after
			// it are never configured or added.
			err("setButtonImages: Error", ex);
		}
	}

	boolean canAnnotate()
	{
		// Both checks ask the capabilities manager each time, so they reflect the current grant
		// rather than a cached flag.
		return m_capabilitiesManager.isCapable("application/x-sharedlet-sd", "annotation");
	}

	boolean canPresent()
	{
		return m_capabilitiesManager.isCapable("application/x-sharedlet-sd", "1:presentation");
	}

	private void constrain(Container container, Component component, int grid_x, int grid_y,
			   int grid_width, int grid_height, int fill, int anchor, double weight_x, double weight_y,
			   int top, int left, int bottom, int right)
	{
		// The container must use a GridBagLayout, since its layout is cast to one before the
		// component is added.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = grid_x;
		c.gridy = grid_y;
		c.gridwidth = grid_width;
		c.gridheight = grid_height;
		c.fill = fill;
		c.anchor = anchor;
		c.weightx = weight_x;
		c.weighty = weight_y;
		// only set Insets if there is a need to
		if ((top + bottom + left + right) > 0)
		{
			// Example: top 2 with the rest zero, as the buttons use, gives Insets(2, 0, 0, 0); all
			// zeros keep the default insets.
			c.insets = new Insets(top, left, bottom, right);
		}
		((GridBagLayout)container.getLayout()).setConstraints(component, c);
		container.add(component);
	}

	/**
	 * Any lookup failure returns false and leaves the field as it was.
	 */
	private boolean getLayoutService()
	{
		try
		{
			Context ctx = ContextManager.getInitialContext();
			m_layoutService = (LayoutService)ctx.lookup("services/LayoutService");
		}
		catch(Exception ex)
		{
			return false;
		}

		return true;
	}

	void enableRemoveURL(boolean enable)
	{
		m_bRemoveURL = enable;
	}
	
	int[] getSharedWnds()
	{
		// The array is sized from the table, then filled from its keys in hashtable enumeration
		// order, not the order windows were shared; an empty table yields an empty array.
		int apps = m_ht_sdAppList.size();
		int[] ids = new int[apps];

		int iCount = 0;
		Enumeration enumeration = m_ht_sdAppList.keys();
		while(enumeration.hasMoreElements())
		{
			Integer id = (Integer)enumeration.nextElement();
			ids[iCount++] = id.intValue();
		}

		return ids;
	}

	void updateApplication(int id, String strTitle, int command)
	{
		// Any report from the native side ends a pending click-to-share and releases that button.
		if(m_clickToShareButton.isSelected())
		{
			log("depressing Click-To-Share button ...");

			depressButton(m_clickToShareButton);
			m_clickToShareButton.setSelected(false);
		}

		NativeUtilsWrapper.SharedAppInfo appInfo = null;
		Integer key = null;
		
		switch (command)
		{
			// Command 0 adds the window to the table and the combo box and makes it the current
			// item.
			case 0:
				log("updateApplication: Adding application : " + strTitle);
				appInfo = new NativeUtilsWrapper.SharedAppInfo(id, strTitle);
				m_ht_sdAppList.put(Integer.valueOf(id), appInfo);

				// The listener is detached while the combo box is changed in code so the change is
				// not taken as a user selection, and m_curAppInfo is set to match.
				m_cb_sdAppList.removeActionListener(this);
				m_cb_sdAppList.addItem(appInfo);
				m_cb_sdAppList.setSelectedItem(appInfo);
				m_curAppInfo = appInfo;
				m_cb_sdAppList.addActionListener(this);

				break;

			case 1:
				log("updateApplication: Activating application : " + strTitle);
				key = Integer.valueOf(id);
				appInfo = (NativeUtilsWrapper.SharedAppInfo)m_ht_sdAppList.get(key);

				// Ids not found in the table are only logged; nothing is selected.
				if(appInfo != null)
				{
					m_lastActivatedWnd = id;
					m_cb_sdAppList.removeActionListener(this);
					m_cb_sdAppList.setSelectedItem(appInfo);
					m_curAppInfo = appInfo;
					m_cb_sdAppList.addActionListener(this);
				}
				else
				{
					log("updateApplication: Got invalid id from natie code while activating app ["+strTitle+"]");
				}

				break;

			case 2:
				log("updateApplication: Removing application : " + strTitle);
				key = Integer.valueOf(id);

				// With URL removal on, the sharedlet drops the URL for this window before the
				// entry is removed; ids not in the table are only logged.
				if(m_bRemoveURL)
				{
					m_sdsharedlet.removeURL(key);
				}
				appInfo = (NativeUtilsWrapper.SharedAppInfo)m_ht_sdAppList.get(key);
				if(appInfo != null)
				{
					m_ht_sdAppList.remove(key);
					m_cb_sdAppList.removeItem(appInfo);
				}
				else
				{
					log("updateApplication: Got invalid id from natie code while removing app ["+strTitle+"]");
				}
				
				break;

			// Commands 4 and 5, like unknown ones, only write to the log.
			case 4:
				log("updateApplication: application closed: " + strTitle);
				break;

			case 5:
				log("updateApplication: application share cancelled: " + strTitle);
				break;

			default:
				log("updateApplication: updating application ["+strTitle+"]");
				log("Unknow command ["+command+"] while updating application ...");

				break;
		}
	}

	private boolean getServices()
	{
		try
		{
			Context ctx = ContextManager.getInitialContext();

			// The view registers for capability and session events as soon as each service is
			// found.
			m_capabilitiesManager = (CapabilitiesManager)ctx.lookup("services/CapabilitiesManager");
			m_capabilitiesManager.addCapabilityListener(this);

			// Get my role and set it to Host or Participant ...
			m_role = m_capabilitiesManager.getRole("application/x-sharedlet-sd");
			// The role sets m_bHost or m_bParticipant; any other role string sets neither.
			if(m_role == null)
			{
				log("Could not get role from the Capabilities manager ...");
			}
			else
			{
				log("My role is ["+m_role+"]");
				if(m_role.equals("Host"))
				{
					m_bHost = true;
				}
				else if(m_role.equals("Participant"))
				{
					m_bParticipant = true;
				}
			}

			m_sharedletManager = (SharedletManager)ctx.lookup("services/SharedletManager");
			m_sdsharedlet = (SDSharedlet)m_sharedletManager.getSharedlet(m_sharedletManager.getInfo("application/x-sharedlet-sd"));

			m_sessionManager = (SessionManager)ctx.lookup("services/SessionManager");
			m_sessionManager.addSessionListener(this);

			m_thisUser = m_sessionManager.getMyUser();
			log("The current user is ["+m_thisUser.getFirstName()+"]");
		}
		catch (Exception ex)
		{
			// Any failure stops at that point, leaves the later services null, and is reported as
			// false.
			err("getServices: Error", ex);
			return false;
		}

		return true;
	}

	SDWrapper getSDWrapper()
	{
		return m_sdWrapper;
	}

	Object getPresentationView()
	{
		// On failure the earlier m_presentationView is returned unchanged, which may be null.
		try
		{
			m_presentationView = (SDPresentationView)getMyView("sd_presentation_view");
		}
		catch (Exception ex)
		{
			err("getPresentationView: Error: ", ex);
		}

		return m_presentationView;
	}

	int getLastActivatedWnd()
	{
		return m_lastActivatedWnd;
	}

	boolean getEventListenerThread()
	{
		// Returns true once a thread is known; a thread found earlier stays cached even if the
		// presentation view cannot be reached now.
		if((m_presentationView != null) || (getPresentationView() != null))
		{
			m_eventListenerThread = m_presentationView.getEventListenerThread();
		}

		if(m_eventListenerThread != null)
			return true;
		
		return false;
	}

	long getToken(String capability)
	{
		// Tokens are only available from the default capabilities manager implementation, not the public interface
		DefaultCapabilitiesManager defaultManager = (DefaultCapabilitiesManager)m_capabilitiesManager;
		// The cast throws ClassCastException if the capabilities manager is any other
		// implementation.
		return defaultManager.getAtomicCapabilityNumber("application/x-sharedlet-sd", capability);
	}

	private boolean getMyViewInfo() throws Exception
	{
		Context ctx = ContextManager.getInitialContext();

		SharedletManager sharedletManager = (SharedletManager)ctx.lookup("services/SharedletManager");
		m_sharedletInfo = sharedletManager.getInfo("application/x-sharedlet-sd");
		// Missing sharedlet info throws, while a null view manager is reported by returning false.
		if (m_sharedletInfo == null) {
			throw new Exception("### getMyViewInfo: cannot get sharedlet info for [application/x-sharedlet-sd]");
		}

		m_viewManager = sharedletManager.getViewManager();

		return (m_viewManager != null);
	}

	SharedletView getMyView(String viewName) throws Exception
	{
		SharedletView sharedletView = null;

		// Info and view manager are looked up once and cached; a null view manager gives null,
		// while missing info, a null view list or an unknown view name throw.
		if(((m_sharedletInfo == null) || (m_viewManager == null)))
		{
			if(!getMyViewInfo())
			{
				log("==========>> 1 : "+m_sharedletInfo+", "+m_viewManager+"<<======");
				return sharedletView;
			}
		}

		// Now attempt and get the right view ...
		Vector views = m_sharedletInfo.getViewInfos();
		if (views == null) {
			throw new Exception("### getMyView: cannot get views for [application/x-sharedlet-sd]");
		}
		SharedletViewInfo viewInfo = null;

		Enumeration enumeration = views.elements();
		while(enumeration.hasMoreElements())
		{
			SharedletViewInfo item = (SharedletViewInfo)enumeration.nextElement();
			
			// The first view whose id equals the requested name is used.
			if (item.getID().equals(viewName)) {
				viewInfo = item;
				break;
			}
		}

		if (viewInfo == null) {
			throw new Exception("### getMyView: cannot get view named [" + viewName + "]");
		}

		sharedletView = m_viewManager.getView(viewInfo);
		return sharedletView;
	}

	private void err(String errMsg, Exception ex)
	{
		// Both helpers tag messages with the same source name so this view's output can be
		// filtered together.
		LogManager.err("SDSharedlet::SDControlView", errMsg, ex);
	}

	private void log(String msg)
	{
		LogManager.log("SDSharedlet::SDControlView", msg);
	}
}
