/*
 * Stand-in for the collaboration server's messaging, which cannot be had here: the streams of one
 * process, linked over a socket to a relay that hands every message to every other process.
 * Each message travels as a frame: its length, then the serialized stream name and message.
 */
package com.zenvotro.sharedlet;

import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GXO_Exception;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class CommunicationService implements Runnable
{
	private Hashtable m_streams = new Hashtable();
	private DataInputStream m_in;
	private DataOutputStream m_out;
	private volatile boolean m_bConnected = true;

	public CommunicationService(String host, int port) throws IOException
	{
		Socket socket = new Socket(host, port);
		m_in = new DataInputStream(socket.getInputStream());
		m_out = new DataOutputStream(socket.getOutputStream());
		Thread reader = new Thread(this, "CommunicationService");
		reader.setDaemon(true);
		reader.start();
	}

	public GMS_Stream findStream(String name, Hashtable properties)
	{
		return (GMS_Stream)m_streams.get(name);
	}

	public synchronized GMS_Stream createStream(String name, Hashtable properties)
	{
		GMS_Stream stream = new GMS_Stream(this, name);
		m_streams.put(name, stream);
		return stream;
	}

	public boolean isConnected()
	{
		return m_bConnected;
	}

	public synchronized void send(String stream, GMS_Message message) throws GXO_Exception
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(new Object[] { stream, message });
			out.close();
			writeFrame(m_out, bytes.toByteArray());
		}
		catch(IOException ex)
		{
			m_bConnected = false;
			throw new GXO_Exception("broadcast failed: " + ex);
		}
	}

	public void run()
	{
		try
		{
			while(true)
			{
				byte[] frame = readFrame(m_in);
				Object[] msg = (Object[])new ObjectInputStream(new ByteArrayInputStream(frame)).readObject();
				GMS_Stream stream = findStream((String)msg[0], null);
				if(stream != null)
					stream.deliver((GMS_Message)msg[1]);
			}
		}
		catch(Exception ex)
		{
			System.out.println("CommunicationService: link to the relay lost: " + ex);
		}
		m_bConnected = false;
	}

	private static byte[] readFrame(DataInputStream in) throws IOException
	{
		byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		return frame;
	}

	private static void writeFrame(DataOutputStream out, byte[] frame) throws IOException
	{
		out.writeInt(frame.length);
		out.write(frame);
		out.flush();
	}

	/**
	 * Starts the relay on the port (0: a free one) and returns the port bound.
	 */
	public static int serve(int port) throws IOException
	{
		final ServerSocket server = new ServerSocket(port);
		final Vector clients = new Vector();
		Thread acceptor = new Thread("Relay")
		{
			public void run()
			{
				try
				{
					while(true)
						relay(server.accept(), clients);
				}
				catch(IOException ex)
				{
					System.out.println("Relay stopped: " + ex);
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	private static void relay(Socket client, final Vector clients) throws IOException
	{
		final DataInputStream in = new DataInputStream(client.getInputStream());
		final DataOutputStream out = new DataOutputStream(client.getOutputStream());
		clients.addElement(out);
		Thread thread = new Thread("Relay client")
		{
			public void run()
			{
				try
				{
					while(true)
					{
						byte[] frame = readFrame(in);
						Object[] others = clients.toArray();
						for(int i = 0; i < others.length; i++)
						{
							if(others[i] != out)
							{
								synchronized(others[i])
								{
									try
									{
										writeFrame((DataOutputStream)others[i], frame);
									}
									catch(IOException ex)
									{
										clients.removeElement(others[i]);
									}
								}
							}
						}
					}
				}
				catch(IOException ex)
				{
					clients.removeElement(out);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}
}
