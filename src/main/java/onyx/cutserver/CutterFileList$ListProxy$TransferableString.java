package onyx.cutserver;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.Serializable;

/**
 * Carries one file path. getTransferData returns it only for the plain-text Unicode flavor, and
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
			return value;
		else
			return null;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return (new DataFlavor[] { DataFlavor.getTextPlainUnicodeFlavor() });
	}

	public boolean isDataFlavorSupported(DataFlavor df) {
		if (df.equals(DataFlavor.plainTextFlavor))
			return true;
		else
			return false;
	}
}
