package onyx.core.comm.portserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import onyx.core.comm.Message;

/**
 * Reads messages from one client socket and passes them to a MessageHandler.
 */
public class ClientConnection extends Thread
{
	private DataInputStream in = null;
	private DataOutputStream out = null;
	private MessageHandler handler = null;

	public ClientConnection(Socket socket)
	{
		try
		{
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			// Reads wait at most 5000 ms. The timeout is caught in run and the loop reads again,
			// so an idle client keeps its connection.
			socket.setSoTimeout(5000);
		}
		catch (SocketException e)
		{
		// Handle this
		}
		catch (IOException e)
		{
			in = null;
			out = null;
		}
		
		handler = new MessageHandler(out);
	}

	public void run ()
	{
		byte[] current = new byte[PortServer.PACKET_SIZE];
		
		while (true)
		{
			try
			{
				int numBytes = -1;
				// Each read is treated as one whole message of at most PACKET_SIZE bytes, and only
				// the first numBytes of the buffer are used.
				numBytes = in.read(current);
				if (numBytes > -1)
				{
					Message message = new Message(current, numBytes);
					
					handler.handleMessage(message);
					
					// Message type 3 closes the connection
					if (message.getMessageType() == 3)
					{
						break;
					}
				}
				else
				{
					// End of stream: the client has disconnected
					break;
				}
			}
			catch (SocketTimeoutException e0)
			{
			// No data yet; keep waiting
			}
			catch (IOException e1)
			{
			//TODO: log this error
				break;
			}
		}
		
		// Runs after every way out of the loop (close message, end of stream, IO error), so the
		// ports this client opened are released.
		handler.closeOpenedPorts();
		try
		{
			out.close();
			in.close();
		}
		catch (IOException e)
		{
		//TODO: log this error
		}
	}
}
