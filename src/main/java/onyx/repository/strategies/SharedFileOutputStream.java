/*
 * Wraps a natively opened file as an OutputStream. Each constructor passes a name to
 * OpenSharedWrite and keeps the result in fd, and writing, flush and close are native.
 */
package onyx.repository.strategies;

import java.io.File;
import java.io.OutputStream;

import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

import org.apache.commons.vfs.FileObject;

public class SharedFileOutputStream extends OutputStream {
	private static final String NATIVE_LIBRARY = "OnxJNI";
	
	private native static void RegisterNatives();
	
	static {
		// Failures to load the library or register its methods are logged rather than rethrown, so
		// class initialization still completes.
		if (DllLoader.load(NATIVE_LIBRARY)) { 
			try {
				RegisterNatives();
			}catch (Exception | UnsatisfiedLinkError e) {
				ErrorLog.getInstance().logError(e.getMessage());
			} catch (NoClassDefFoundError ncdfe) {
				ErrorLog.getInstance().logError(ncdfe.getMessage());
			}
		}
	}
	
	private long fd;

	private native static long OpenSharedWrite(String fileName);
	
	public SharedFileOutputStream(String fileName) {
		fd = OpenSharedWrite(fileName);
	}
	
	public SharedFileOutputStream(File file) {
		fd = OpenSharedWrite(file.getPath());
	}
	
	public SharedFileOutputStream(FileObject file) {
		fd = OpenSharedWrite(file.getName().getURI());
	}
	
	@Override
	public native void write(byte buffer[]);
	/**
	 * write(byte[], int, int) is not overridden, so OutputStream's default sends such calls one
	 * byte at a time through write(int).
	 */
	@Override
	public native void write(int b);
	@Override
	public native void close();
	@Override
	public native void flush();
}
