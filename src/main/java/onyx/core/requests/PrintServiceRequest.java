package onyx.core.requests;

import onyx.core.page.messages.PageStateChangedListener;
import onyx.core.printer.IPrintable;
import onyx.framework.activeobject.IResponse;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.printer.PrintSettings;

/**
 * Service request asking a print service (PrintProvider) to print an IPrintable; the state
 * listener is told when the print finishes or is cancelled, the print settings get the progress.
 */
public class PrintServiceRequest extends ServiceRequest
{
	/**
	 * Set once here and read directly by the print service; the objects they point to can still
	 * change.
	 */
	public final IPrintable printable;
	public final PageStateChangedListener stateListener;
	public final PrintSettings printSettings;

	public PrintServiceRequest(String name, IResponse response, IPrintable printable,
							   PageStateChangedListener stateListener, PrintSettings printSettings)
	{
		// The response is how the print service answers this request.
		super(name, response);
		this.printable = printable;
		this.stateListener = stateListener;
		this.printSettings = printSettings;
	}
}
