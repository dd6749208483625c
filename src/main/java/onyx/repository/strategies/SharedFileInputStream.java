/*
 * Wraps a natively opened file as an InputStream. Each constructor passes a name to OpenSharedRead
 * and keeps the result in fd, and reading, skipping, availability and close are native.
 * read(byte[], int, int) is not overridden, so InputStream's default serves it one byte at a time
 * through read().
 */
package onyx.repository.strategies;

import java.io.File;
import java.io.InputStream;

import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

import org.apache.commons.vfs.FileObject;

public class SharedFileInputStream extends InputStream {
	private static final String NATIVE_LIBRARY = "OnxJNI";

	private native static void RegisterNatives();
	
	static {
		// Failures to load the library or register its methods are logged and swallowed, so the
		// class still initializes.
		if (DllLoader.load(NATIVE_LIBRARY)) {
		    try {
				RegisterNatives();
			} catch (NoSuchMethodError nse) {
				ErrorLog.getInstance().logError(nse.getMessage());
			} catch (Exception | UnsatisfiedLinkError e) {
				ErrorLog.getInstance().logError(e.getMessage());
			}
		}
	}

	private long fd;

	private native static long OpenSharedRead(String fileName);
	
	public SharedFileInputStream(String name) {
		fd = OpenSharedRead(name);
	}

	public SharedFileInputStream(File file) {
		fd = OpenSharedRead(file.toURI().toString());
	}

	public SharedFileInputStream(FileObject file) {
		fd = OpenSharedRead(file.getName().getURI());
	} 

	@Override
	public native int read();

	@Override
	public native int read(byte buffer[]);
	
	@Override
	public native long skip(long nbytes);

	@Override
	public native int available();

	@Override
	public native void close();

}
