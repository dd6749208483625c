/*
 * Receives per-file read events; ImageCacheManager$ImageListener sends -1 as the percentage when
 * progress is indeterminate.
 */
package onyx.core.util;

import java.io.File;

public interface ImageCacheManager$ImageProgressListener {

	public void imageProgress (File f, float percentage);
	public void imageComplete (File f);
	public void imageStarted (File f);

}
