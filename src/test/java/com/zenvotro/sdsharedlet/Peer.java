/*
 * Plays the other process: a CommunicationService on sd.port, subscribed to the control stream and
 * the Present stream, which queues every message in arrival order for tests to poll with time
 * limits. Its static helpers copy System.out into a buffer for log checks, click the real mouse
 * with Robot, and look up the program's views by index. Frames are bytes messages whose first byte
 * is a header and the rest an image; png builds that form and frame reads it.
 */
package com.zenvotro.sdsharedlet;

import com.zenvotro.gxo.GMS_BytesMessage;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.SharedletManager;
import com.zenvotro.sharedlet.SharedletViewInfo;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * The other process of a test: a raw CommunicationService on the sharedlet's two streams, keeping
 * what arrives. Also captures this JVM's log and finds the program's views.
 */
class Peer implements GMS_MessageListener
{
	/**
	 * Grows for the whole JVM run, so logged also matches text written by earlier tests.
	 */
	static final StringBuffer s_log = new StringBuffer();

	CommunicationService m_service;
	GMS_Stream m_control;
	GMS_Stream m_present;
	/**
	 * Vector is synchronized, so messages can be added while a test polls it.
	 */
	Vector m_received = new Vector();

	static void captureLog()
	{
		// The old stream still gets every byte, so output stays visible; each byte is appended as
		// one char.
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream()
		{
			public void write(int b)
			{
				out.write(b);
				s_log.append((char) b);
			}
		}, true));
	}

	static boolean logged(String text) throws Exception
	{
		// Polls up to 50 times, 100 ms apart, about 5 s, before a last check.
		for(int i = 0; i < 50 && s_log.indexOf(text) < 0; i++)
			Thread.sleep(100);
		return s_log.indexOf(text) >= 0;
	}

	static void click(Point pt) throws Exception
	{
		Robot robot = new Robot();
		robot.mouseMove(pt.x, pt.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// waitForIdle lets the click's events be processed before the caller checks.
		robot.waitForIdle();
	}

	static Object view(int index) throws Exception
	{
		SharedletManager manager = (SharedletManager)ContextManager.getInitialContext().lookup("services/SharedletManager");
		return manager.getViewManager().getView((SharedletViewInfo)manager.getInfo("application/x-sharedlet-sd").getViewInfos().elementAt(index));
	}

	Peer() throws Exception
	{
		m_service = new CommunicationService("localhost", Integer.getInteger("sd.port").intValue());
		m_control = m_service.createStream("application/x-sharedlet-sd", null);
		m_control.createSubscriber().setMessageListener(this);
		m_present = m_service.createStream("application/x-sharedlet-sd/Present", null);
		m_present.createSubscriber().setMessageListener(this);
	}

	public void onMessage(GMS_Message message)
	{
		m_received.addElement(message);
	}

	public void onRequest(GMS_Message request, GMS_MessageReplyer replyer)
	{
	}

	/**
	 * The next message that arrives within the time, or null.
	 */
	GMS_Message next(long millis) throws Exception
	{
		// Polls every 20 ms until a message is queued or the time is up, then takes the oldest
		// one.
		for(long end = System.currentTimeMillis() + millis; m_received.isEmpty() && System.currentTimeMillis() < end; )
			Thread.sleep(20);
		return m_received.isEmpty() ? null : (GMS_Message)m_received.remove(0);
	}

	/**
	 * The picture of the next frame within the time, or null.
	 */
	BufferedImage frame(long millis) throws Exception
	{
		GMS_Message message = next(millis);
		if(message == null)
			return null;
		byte[] bytes = ((GMS_BytesMessage)message).getBytes();
		// Skips the header byte that png puts first and decodes the rest; ImageIO.read returns
		// null for bytes it cannot read.
		return ImageIO.read(new ByteArrayInputStream(bytes, 1, bytes.length - 1));
	}

	/**
	 * The last frame before the stream goes quiet, or null when none came.
	 */
	BufferedImage settled() throws Exception
	{
		BufferedImage last = null;
		// Reads until 1.5 s pass with no frame, so it also waits out a stream that is still
		// sending.
		for(BufferedImage image = frame(1500); image != null; image = frame(1500))
			last = image;
		return last;
	}

	void send(GMS_Stream stream, byte[] bytes) throws Exception
	{
		GMS_StreamPublisher publisher = stream.createPublisher();
		// Body type 4 gives a bytes message, the kind the program sends and frame reads.
		GMS_BytesMessage message = (GMS_BytesMessage)publisher.createMessage((short) 1, (short) 4);
		message.setBytes(bytes);
		publisher.broadcast(message);
	}

	static byte[] png(BufferedImage image) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The leading 1 is the header byte that frame skips.
		bytes.write(1);
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}
}
