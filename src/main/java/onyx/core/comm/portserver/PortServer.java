package onyx.core.comm.portserver;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This is the port server listener for the portserver
 * It listens on a specific tcp port for connections from clients
 * When a client connects a new ClientConnection is created to
 * handle the connection.
 */
public class PortServer extends Thread
{
	public static final int PORT_SERVER_PORT = 6721;
	public static final int PORT_SERVER_BROADCAST_PORT = 4232;
	/**
	 * Multicast group on which ServerBroadcaster announces this host's address.
	 */
	public static final String PORT_SERVER_BROADCAST_IP = "239.0.0.0";
	
	private ServerSocket server;
	
	/**
	 * Size of each client read. A message longer than this is split across reads.
	 */
	public static final int PACKET_SIZE = 2048;
	
	/**
	 * Creates a new instance of the portserver and sets up
	 * to listen on a port. 
	 */
	public PortServer()
	{
		super("PortServer");
		try
		{
			// If the bind fails, server stays null and run returns at once.
			server = new ServerSocket(6721);
		}
		catch (IOException e)
		{
			System.err.println("PortServer cannot listen on port " + PORT_SERVER_PORT + ": " + e);
		}
	}
	
	/**
	 * Waits for a client connection and passes the connection
	 * off to a new ClientConnection. 
	 */	 	 	 	
	public void run()
	{
		// The loop ends only once the server socket is closed. Accept failures are printed and the
		// loop keeps accepting.
		while (server != null && !server.isClosed())
		{
			try
			{
				Socket socket = server.accept();
				System.out.println("New Connection");
				// Each client gets its own thread and its own MessageHandler.
				ClientConnection cc = new ClientConnection(socket);
				cc.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates the portserver.
	 */	 	 	 	
	public static void main(String[] args)
	{
		ServerBroadcaster broadcaster = new ServerBroadcaster(PORT_SERVER_BROADCAST_IP, PORT_SERVER_BROADCAST_PORT);
		
		// The broadcaster and the server are started anyway. A broadcaster that cannot broadcast
		// returns from run at once.
		if (!broadcaster.canBroadcast())
		{
			generateBroadcastError();
		}

		broadcaster.start();
		new PortServer().start();
	}
	
	private static void generateBroadcastError ()
	{
		// TODO: this should go to both the command line and log, and then the thread should kick off
		System.err.println("BROADCAST ERROR!  Cannot broadcast to " + PORT_SERVER_BROADCAST_IP);
	}
}
