/*
 * Print-service request that also carries a target file path. It can be built from parts, or by
 * copying the name, response, printable, state listener and print settings of an existing request
 * and adding the path.
 */
package onyx.core.requests;

import onyx.core.page.messages.PageStateChangedListener;
import onyx.core.printer.IPrintable;
import onyx.framework.activeobject.IResponse;
import onyx.printer.PrintSettings;

public class FilePrintServiceRequest extends PrintServiceRequest
{
	public final String path;
	
	public FilePrintServiceRequest(PrintServiceRequest printServiceRequest, String path)
	{
		// Only those five values are copied into the new object; the original request itself is
		// not kept.
		super(printServiceRequest.getName(), printServiceRequest.getResponse(), 
			printServiceRequest.printable, printServiceRequest.stateListener, 
			printServiceRequest.printSettings);
		
		this.path = path;
	}
	
	public FilePrintServiceRequest(String name, IResponse response, IPrintable printable,
								   String path, PageStateChangedListener stateListener,
								   PrintSettings settings)
	{
		super(name, response, printable, stateListener, settings);
		this.path = path;
	}
}
