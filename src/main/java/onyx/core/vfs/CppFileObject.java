/*
 * Wraps a native repository file object, identified by a long id, behind the FileObject interface.
 * Most methods forward the id to a native call; ids returned by navigation calls are wrapped in
 * new CppFileObject instances, and a zero id becomes null. Two wrappers are equal when their ids
 * match, so separate wrappers of the same native handle compare equal. getContent hands off to
 * CppFileContent, which uses the same native library loaded here.
 */
package onyx.core.vfs;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

public class CppFileObject implements FileObject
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
			registerCppFileObjectNatives();
	}


	private long id;

	/**
	 * Resolves the canonical path and asks the native side to create an object for it; path errors
	 * are printed and creation is still attempted, and if creation throws or returns an id that is
	 * not positive, id keeps its default of zero.
	 */
	public CppFileObject(File f)
	{
		String uri = "";

		try
		{
			uri = f.getCanonicalPath();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		long id = -1;

		try
		{
			id = createFileObject(uri);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if(id > 0)
			this.id = id;
	}

	public CppFileObject(long id)
	{
		this.id = id;
	}

	public FileObject getParent()
	{
		long id = getParent(this.id);

		if(id == 0)
			return null;
		else
			return new CppFileObject(id);
	}

	public boolean createFile()
	{
		return createFile(getID());
	}

	public boolean createFolder()
	{
		return createFolder(getID());
	}

	public boolean exists()
	{
		return exists(getID());
	}

	/**
	 * Native type codes map 0 to IMAGINARY and 1 to FOLDER; any other code is treated as FILE.
	 */
	public FileType getType()
	{
		int result = getType(getID());

		if(result == 0)
			return FileType.IMAGINARY;
		else if(result == 1)
			return FileType.FOLDER;
		else
			return FileType.FILE;
	}

	public String getName()
	{
		return getName(getID());
	}

	public String getFullPath()
	{
		String result =	getURI();

		if(result == null)
			return null;
		else if(result.startsWith("file:///"))
			return result.substring(8);
		else if(result.startsWith("file:////"))
			return result.substring(9);
		else
			return result;
	}

	public String getURI()
	{
		return getURI(getID());
	}

	public long getSize()
	{
		return getSize(getID());
	}

	public void remove()
	{
		remove(getID());
	}

	/**
	 * A null native array yields null rather than an empty collection; otherwise each id becomes
	 * its own wrapper, in array order.
	 */
	public Collection<FileObject> getChildren()
	{
		long[] list = getChildren(getID());

		if(list == null)
			return null;

		LinkedList<FileObject> children = new LinkedList<FileObject>();

		for(int i = 0; i < list.length; i++)
			children.add(new CppFileObject(list[i]));

		return children;
	}

	public FileObject getChild(String child)
	{
		long id = getChild(getID(), child);

		if(id == 0)
			return null;
		else
			return new CppFileObject(id);
	}

	/**
	 * scope supplies the integer id the native resolver expects; a null scope throws
	 * NullPointerException.
	 */
	public FileObject resolveFile(String child, NameScope scope)
	{
		long id = resolveFile(getID(), child, scope.getID());

		if(id == 0)
			return null;
		else
			return new CppFileObject(id);
	}

	public Collection<FileObject> findFiles(String glob)
	{
		long[] list = findFiles(getID(), glob);

		if(list == null)
			return null;

		LinkedList<FileObject> children = new LinkedList<FileObject>();

		for(int i = 0; i < list.length; i++)
			children.add(new CppFileObject(list[i]));

		return children;
	}

	/**
	 * Arguments that are not CppFileObject are ignored without error, since the native call needs
	 * their id.
	 */
	public void copyFrom(FileObject src)
	{
		if(src instanceof CppFileObject)
			copyFrom(getID(), ((CppFileObject)src).getID());
	}

	public void moveTo(FileObject dest)
	{
		if(dest instanceof CppFileObject)
			moveTo(getID(), ((CppFileObject)dest).getID());
	}

	/**
	 * Folders return null before any native content call; a zero content id also gives null.
	 */
	public FileContent getContent()
	{
		if(getType() == FileType.FOLDER)
			return null;

		long id = getContent(getID());

		if(id == 0)
			return null;
		else
			return new CppFileContent(id);
	}

	public String getProtocol()
	{
		return getProtocol(getID());
	}

	public void close()
	{
		close(getID());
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

	public boolean equals(Object o)
	{
		if(o instanceof CppFileObject)
			return this.id == ((CppFileObject)o).id;
		else
			return false;
	}

	/**
	 * Hashes the double bit pattern of the id, e.g. id 1 gives bits 0x3FF0000000000000, folded to
	 * 0x3FF00000 = 1072693248, plus 37*17 = 629, for 1072693877; equal ids always hash alike,
	 * matching equals.
	 */
	public int hashCode()
	{
        int result = 17;
        long f = Double.doubleToLongBits(this.id);
        result = 37 * result + (int)(f ^ (f >>> 32));
        return result;
	}

	public FileObject openFileSystem()
	{
		long id =  openFileSystem(getID());

		if(id == 0)
			return null;
		else
			return new CppFileObject(id);
	}

	/* Native Functions */

	private native long   getParent(long id);
	private native boolean createFile(long id);
	private native boolean createFolder(long id);
	private native boolean exists(long id);
	private native int getType(long id);
	private native String getName(long id);
	private native String getURI(long id);
	private native String getFullPath(long id);
	private native long getSize(long id);
	private native void remove(long id);
	private native long[] getChildren(long id);
	private native long   getChild(long id, String child);
	private native long  resolveFile(long id, String child, int scope);
	private native long[] findFiles(long id, String glob);
	private native void	copyFrom(long id, long src);
	private native void moveTo(long id, long dest);
	private native long   getContent(long id);
	private native String getProtocol(long id);
	private native void close(long id);
	private synchronized native void destroy(long id);
	private native long openFileSystem(long id);
	private native long createFileObject(String uri);

	/* Utility functions */

	private static native void registerCppFileObjectNatives();
}
