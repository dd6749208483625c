package onyx.framework.localization;

import java.io.OutputStream;

/**
 * Writes a dictionary file; IDictionaryWriter$Factory picks one by format name.
 */
public interface IDictionaryWriter {

	/**
	 * Call before write.
	 */
	void setDictionary(DictionaryFile df);

	boolean write(OutputStream outputStream);
}
