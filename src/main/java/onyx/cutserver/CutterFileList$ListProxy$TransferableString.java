package onyx.cutserver;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * Carries one file path. getTransferData returns it as a stream only for the plain-text Unicode flavor, and
 * null for any other flavor.
 */
class CutterFileList$ListProxy$TransferableString implements Transferable,
		Serializable {
	private String value;
	final CutterFileList$ListProxy listProxy;

	public CutterFileList$ListProxy$TransferableString(CutterFileList$ListProxy listProxy, String str) {
		this.listProxy = listProxy;
		
		value = str;
	}

	public Object getTransferData(DataFlavor df) {
		if (df.equals(DataFlavor.getTextPlainUnicodeFlavor()))
			return new ByteArrayInputStream(value.getBytes(Charset.forName(df.getParameter("charset"))));
		else
			return null;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return (new DataFlavor[] { DataFlavor.getTextPlainUnicodeFlavor() });
	}

	public boolean isDataFlavorSupported(DataFlavor df) {
		if (df.equals(DataFlavor.getTextPlainUnicodeFlavor()))
			return true;
		else
			return false;
	}
}
