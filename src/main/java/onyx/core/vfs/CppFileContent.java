/*
 * Wraps a native repository content handle, identified by a long id, behind the FileContent
 * interface. This class and CppFileObject each load the JRepository library (or its _d debug
 * build) in a static initializer and register their natives only if loading succeeded; otherwise
 * native calls fail with UnsatisfiedLinkError. Streams are opened with java.io on the local path
 * the native side reports, and close shuts every tracked input stream and the current output
 * stream before closing the native handle.
 */
package onyx.core.vfs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

public class CppFileContent implements FileContent
{
	private static final String NATIVE_LIBRARY = "JRepository";
	private static boolean loaded = false;

	static
	{
		try
		{
			String debugDLL = OnyxApp.useDebugDLLs() ? NATIVE_LIBRARY + "_d" : NATIVE_LIBRARY;
			System.loadLibrary(debugDLL);
			loaded = true;
		}
		catch(UnsatisfiedLinkError ex)
		{
			ErrorLog.getInstance().logError("Unable to load library -- " + NATIVE_LIBRARY);

			loaded = false;
		}

		if(loaded)
			registerCppFileContentNatives();
	}


	File file;
	long id;
	OutputStream ostream;
	HashSet<InputStream> istreams;

	CppFileContent(long id)
	{
		this.id = id;
		istreams = new HashSet<InputStream>();
	}

	/**
	 * A zero id from the native side means no file, so null is returned rather than a wrapper.
	 */
	public FileObject getFile()
	{
		long id = getFile(this.id);

		if(id == 0)
			return null;
		else
			return new CppFileObject(id);
	}

	public InputStream getInputStream()
	{
		String path = getLocalPath();
		file = new File(path);

		if (!file.exists())
			return null;

		FileInputStream stream = null;

		try
		{
			stream = new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}

		istreams.add(stream);
		return stream;
	}

	/**
	 * Returns null rather than creating the file when the local path does not exist; opening an
	 * existing file truncates its contents.
	 */
	public OutputStream getOutputStream()
	{
		String path = getLocalPath();
		file = new File(path);

		if (!file.exists())
			return null;

		try
		{
			ostream = new FileOutputStream(file);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}

		return ostream;
	}

	public void close()
	{
		// Close failures are ignored so that every stream is attempted and the native close still
		// runs.
		for(InputStream stream : istreams)
		{
			try
			{
				stream.close();
			}
			catch(IOException ex)
			{
			}
		}

		try
		{
			if(ostream != null)
				ostream.close();
		}
		catch (IOException ex)
		{
		}

		close(getID());
	}

	public long getSize()
	{
		return getSize(getID());
	}

	/**
	 * Native failures are printed and yield an empty path instead of an exception.
	 */
	public String getLocalPath()
	{
		String path = "";

		try
		{
			path = getLocalPath(id);
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}

		return path;
	}

	public void commit()
	{
		commit(getID());
	}

	public boolean isOpen()
	{
		return isOpen(getID());
	}

	public long getID()
	{
		return id;
	}

	public void finalize()
	{
		try
		{
			super.finalize();
		}
		catch(Throwable t)
		{

		}
	}

	/* Native Functions */

	private native String getLocalPath(long id);
	private native long   getFile(long id);
	private native boolean isOpen(long id);
	private native long getSize(long id);
	private native void commit(long id);
	private native void close(long id);
	private synchronized native void destroy(long id);

	private static native void registerCppFileContentNatives();
}
