/*
 * Moves what the SDWrapper produces onto the session's streams: while presenter, the frames go
 * out on the presentation stream, else the input events on the control stream. A message that
 * cannot be made or sent means the link is lost. Full-update requests of the users waiting in the
 * presentation view's queue are posted back to the wrapper as one event.
 */
package com.zenvotro.sdsharedlet;

import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_BytesMessage;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.util.misc.LogManager;

class SDEventListenerThread extends Thread
{
	private SDWrapper m_sdWrapper;
	private SDPresentationView m_presentationView;
	private SDControlView m_controlView;

	private volatile boolean m_bRunning = false;
	private volatile boolean m_bPresenter = false;

	SDEventListenerThread(SDWrapper sdWrapper, SDPresentationView presentationView, SDControlView controlView)
	{
		super("SDEventListenerThread");
		setDaemon(true);
		m_sdWrapper = sdWrapper;
		m_presentationView = presentationView;
		m_controlView = controlView;
	}

	void beginThread(boolean presenter)
	{
		log("beginThread: presenter [" + presenter + "]");
		m_bPresenter = presenter;
		m_bRunning = true;
		start();
	}

	void stopThread()
	{
		log("stopThread: called");
		m_bRunning = false;
	}

	void startRFUThread(boolean enable)
	{
		// Frames go out while presenter, input events while not.
		log("startRFUThread: presenter [" + enable + "]");
		m_bPresenter = enable;
	}

	void requestFullUpdate(int event)
	{
		UserID userID = m_presentationView.getNextInRFUQue();
		while(userID != null)
		{
			log("requestFullUpdate: full update for user [" + userID.getID() + "]");
			userID = m_presentationView.getNextInRFUQue();
		}
		m_sdWrapper.PostEvent(new byte[] {(byte) event});
	}

	public void run()
	{
		while(m_bRunning)
		{
			byte[] eventBuf = m_sdWrapper.getEvent();
			if((eventBuf == null) || !m_bRunning)
				continue;

			GMS_StreamPublisher publisher = m_bPresenter ? m_presentationView.m_pubPresent : m_presentationView.m_pubControl;
			try
			{
				GMS_BytesMessage bytesMsg = (GMS_BytesMessage)publisher.createMessage((short) 1, (short) 4);
				if(bytesMsg == null)
				{
					log("run: null message ...");
					SDSharedlet.handleDisconnected();
					continue;
				}
				bytesMsg.setBytes(eventBuf);
				publisher.broadcast(bytesMsg);
			}
			catch(Exception ex)
			{
				err("run: Error", ex);
				SDSharedlet.handleDisconnected();
			}
		}
		log("run: ended");
	}

	private void err(String errMsg, Exception ex)
	{
		LogManager.err("SDSharedlet::SDEventListenerThread", errMsg, ex);
	}

	private void log(String msg)
	{
		LogManager.log("SDSharedlet::SDEventListenerThread", msg);
	}
}
