package onyx.framework.hotfolder;

import java.io.File;

/**
 * Receives the files a HotFolder picks up.
 */
public interface IFileReceiver {

	/** @param file the file, already moved to the destination folder */
	void fileReceived(File file);
}
