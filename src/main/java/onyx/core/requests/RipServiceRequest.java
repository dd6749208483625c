/*
 * Service request asking for a rip of an IRipable in one of three modes, with print settings and
 * an optional mode. The mode can be set after construction. serialize stores the request's data
 * tree through XMLDataTreeStrategy into a byte array.
 */
package onyx.core.requests;

import java.io.IOException;

import onyx.core.process.IRipable;
import onyx.core.process.RIPException;
import onyx.framework.activeobject.IResponse;
import onyx.framework.persistence.ByteArrayDO;
import onyx.framework.persistence.XMLDataTreeStrategy;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.printer.IMode;
import onyx.printer.PrintSettings;

public class RipServiceRequest extends ServiceRequest {

	public enum RipType {
		PREVIEW,
		PROCESS,
		REFRESH
	}

	public final RipType ripType;

	private IRipable ripable;
	private IMode mode;
	private PrintSettings printSettings;

	public RipServiceRequest(IRipable ripable, String name, IResponse response,
			RipType ripType, PrintSettings printSettings) {
		super(name, response);
		this.ripable = ripable;
		this.ripType = ripType;
		this.printSettings = printSettings;
	}

	public RipServiceRequest(IRipable ripable, String name, RipType ripType,
			PrintSettings printSettings) {
		// Passes a null response, for callers that do not expect a reply.
		this(ripable, name, (IResponse) null, ripType, printSettings);
	}

	/**
	 * True for PREVIEW and for REFRESH; only PROCESS counts as a non-preview rip.
	 */
	public boolean isPreview() {
		if (ripType == RipType.PROCESS)
			return false;

		return true;
	}

	public IRipable getRipable() {
		return ripable;
	}

	/**
	 * The mode is null until this is called; it is not part of either constructor.
	 */
	public void setMode(IMode mode) {
		this.mode = mode;
	}

	public IMode getMode() {
		return mode;
	}

	public PrintSettings getPrintSettings() {
		return printSettings;
	}

	/**
	 * The request's tree as XML, the form the native RIP reads.
	 */
	public byte[] serialize() {
		ByteArrayDO dataObject = new ByteArrayDO();
		try {
			// Any IOException while storing the tree is rethrown as an unchecked RIPException that
			// carries only the original message.
			getTree().storeDataTree(dataObject, new XMLDataTreeStrategy());
		} catch (IOException e) {
			throw new RIPException(e.getMessage());
		}
		return dataObject.getByteArray();
	}

}
