package onyx.core.comm.portserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Periodically broadcasts the server's existence to the clients
 * Performs a datagram broadcast of the server's address as text
 */
public class ServerBroadcaster extends Thread
{

	private String myIP = null;
	private String broadcastIP = null;
	private int port = -1;
	private boolean canBroadcast = true;
	/**
	 * Milliseconds between announcements, so about ten per second.
	 */
	private static final int sleepTime = 100;
	
	/**
	 * Creates a ServerBroadcaster
	 * @param BROADCAST_ADDRESS	The udp multicast address to broadcast to
	 * @param BROADCAST_PORT		The udp port to use for the broadcast
	 *
	 */
	public ServerBroadcaster(String BROADCAST_ADDRESS, int BROADCAST_PORT)
	{
		super("ServerBroadcaster");
		
		port = BROADCAST_PORT;
		broadcastIP = BROADCAST_ADDRESS;
		
		try
		{
			// If the local host cannot be resolved, canBroadcast is false and run sends nothing.
			myIP = InetAddress.getLocalHost().getHostAddress();
		}
		catch(UnknownHostException e)
		{
			// TODO: FIX THIS - CANT BROADCAST ERROR!
			canBroadcast = false;
		}
	}
	
	/**
	 * If/when something goes wrong this will return false.  If this returns false, there is something wrong with the network
	 * and the ServerBroadcaster thread is not running.
	 */ 
	public boolean canBroadcast()
	{
		return canBroadcast;
	}
	
	public void run()
	{
		if (!canBroadcast)
		{
			return;
		}
		
		DatagramSocket broadcastSocket = null;
		
		try
		{
			// Binds the same port number it sends to. If the bind fails, canBroadcast turns false
			// and the thread ends.
			broadcastSocket = new DatagramSocket(port);
		}
		catch(SocketException e)
		{
			// TODO: FIX THIS - CAN"T BROADCAST ERROR
			canBroadcast = false;
			return;
		}
		
		// The payload is the host address as text, built once, so later address changes are not
		// sent.
		byte[] buffer = myIP.getBytes();
		
		while(true)
		{
			try
			{
				// The group is resolved on every pass. Errors are printed and the loop goes on, so
				// the thread never ends by itself.
				InetAddress address = InetAddress.getByName(broadcastIP);
				DatagramPacket packet = new DatagramPacket(buffer,buffer.length,address,port);
				broadcastSocket.send(packet);
			}
			catch(UnknownHostException e)
			{
				// TODO: PRINT ERROR
				System.out.println(e);
			}
			catch(IOException e)
			{
				// TODO: PRINT ERROR
				System.out.println(e);
			}
			
			try
			{
				// Interrupts are swallowed and cannot stop this thread.
				sleep(sleepTime);
			}
			catch(InterruptedException e)
			{
				// TODO: FIX THIS
			}
		}
	}
}
