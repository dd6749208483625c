package onyx.core.comm;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

import onyx.core.util.ByteString;
import onyx.framework.utils.ErrorLog;

/**
 * This class provides methods to allow file data to be printed to a laser
 * printer using the Line Printer Daemon (lpd) protocol.
 * 
 * This method provides access to a single method, which encapsulates all
 * the steps to sending a file to a laser printer.  
 * 
 */
public class LinePrinter {
	/**
	 * This function executes the steps needed to print the data from a
	 * provided port to a printer.
	 * 
	 * @param printer The IPort for the printer.
	 * 
	 */
	public static void start(IPort printer) throws IOException {
		// preset to default...
		String hostname="Default";
		// The P line of the control file carries the local user name unchanged.
		String unixUserID=System.getProperty("user.name");
		
		// get a valid hostname if there is one...
		try {
			hostname=InetAddress.getLocalHost().getHostName();
			// The hostname is upper-cased before it is placed in both the file names and the H
			// line, so all three match.
			hostname=hostname.toUpperCase();
		} catch (UnknownHostException uhe) {
			ErrorLog.getInstance().logInfo("Error Obtaining Local Machine's HostName.  Using \"Default\"");
		}

		// run a print job
		int jobNumber=1;
			
		DecimalFormat format=new DecimalFormat("000");
		// Job number 1 formatted to three digits gives names like "cfA001HOST" and "dfA001HOST".
		String controlFileName="cfA"+format.format(jobNumber)+hostname;
		String dataFileName="dfA"+format.format(jobNumber)+hostname;
		
		// step one is to build the control data file...
		ByteString dataFile=new ByteString(256);
		
		// start building the control file...
		dataFile.add('H'+hostname+"\n");  // H = hostname
		dataFile.add('P'+unixUserID+"\n");	// P = UNIX User ID	
		dataFile.add('T'+dataFileName+"\n");		// T = Job Title
		dataFile.add('l'+dataFileName+"\n"); // l = data file
		dataFile.add('U'+dataFileName+"\n");	// U = unlink data file
		dataFile.add("N\n");	
		// The trailing zero byte terminates the control file; the length announced below leaves it
		// out.
		dataFile.add((byte)0);							// 0 ends it...
		
		// ATTEMPT TO SEND OUT THE FILE...
		// start the command.
		ByteString sendCmd=new ByteString(32);
		// Each command is written and then must be acknowledged with a zero byte; any other reply
		// throws an IOException.
		sendCmd.add((byte)2);					// start.
		sendCmd.add("raw");						// Receive a printer job
												// (raw data stream).
		sendCmd.add("\n");
		
		sendCommand(printer,sendCmd);
		
		// Receive a control file.
		sendCmd.clear();
		sendCmd.add((byte)2);					// start.
		// Length excludes the terminator: a 40-byte buffer is announced as 39.
		sendCmd.add(""+(dataFile.length()-1));	// length of file (not counting final removed byte)
		sendCmd.add(" "+controlFileName);		// add the name of the file...
		sendCmd.add("\n");
		sendCommand(printer,sendCmd);
		
		// send the file...
		sendCommand(printer,dataFile);

		// Receive a data file.
		sendCmd.clear();
        sendCmd.add((byte)3);                   // start.
        // The data file length is sent as the fixed count 2147483632.
        sendCmd.add("2147483632 ");             // length of file
        sendCmd.add(dataFileName);              // add the name of the file...
        sendCmd.add("\n");

        sendCommand(printer,sendCmd);
	}
	
	/**
	 * This function sends a provided byte string to the provided IPort.
	 * 
	 * @param port The IPort for the printer.	 
	 * @param command The command to send out to the port.
	 * 
	 */
	private static void sendCommand(IPort port,ByteString command) throws IOException {
		port.write(command);
		
		// wait for ready...
		if (!waitForReady(port)) {
			throw sneakyThrow(new IOException("Did not receive the correct response!"));
		}
	}
	
	/**
	 * This method triggers a read from the provided IPort, waiting for
	 * an acknowledgement \0 response to the last sent command.  If the 
	 * response isn't received within a certain amount of time, the function
	 * returns a false.
	 * 
	 * @param port The IPort for the printer.	 
	 * 
	 * @return <tt>true</tt> if the response is received, <tt>false</tt> 
	 * otherwise.
	 */
	private static boolean waitForReady(IPort port) throws IOException {
		try {
			int count=0;
			// The port's read() must return non-null. Polling stops after 100 tries at 50 ms each,
			// about 5 seconds.
			byte[] data=port.read();
			while ((data.length==0)&&(count<100)) {
				Thread.sleep(50);
				data=port.read();		
				count++;	
			}
			
			// consider it a timeout.
			if (count==100)
				return false;
			
			// see if we received a \0.
			if (data[0]==0) {
				return true;
			} else {
				return false;
			}
		} catch (InterruptedException ie) {
			return false;
		} catch (Exception e) {
			// the port may throw an undeclared IOException
			if (e instanceof IOException)
				return false;
			// Rethrows non-IO exceptions unchanged; this is legal because the try block declares
			// only InterruptedException.
			throw e;
		}
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
