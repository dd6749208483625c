/*
 * Wraps a native object, built from a quad file path, media, print mode and resolution, that
 * gathers profile information; the Java object keeps only its handle. After create, callers run
 * process, may poll progress, and then call cleanup, which releases the handle once. finalize
 * calls cleanup as a fallback.
 */
package onyx.mediamanager.utils;

import java.lang.ref.Reference;

import onyx.framework.utils.DllLoader;

public final class ProfileInfoGatherer
{
	private static final String NATIVE_LIBRARY = "ProfileInfoGatherer";

	static
	{
		DllLoader.load(NATIVE_LIBRARY);
		try
		{
			RegisterNatives();
		}
		catch (Exception | UnsatisfiedLinkError exception)
		{
			// Do nothing.
		}
	}

	private static final Object lock = new Object();

	private long index;

	private ProfileInfoGatherer(final long index)
	{
		super();
		this.index = index;
	}
	
	private native static long create(Object caller, String quadPath, String media, String printMode, String resolution);

	public static ProfileInfoGatherer create(final String quadPath, final String media, final String printMode, final String resolution)
	{
		return new ProfileInfoGatherer(create(lock, quadPath, media, printMode, resolution));
	}

	private native static void process(long internalIndex, Object caller);

	public void process()
	{
		try
		{
			process(index, lock);
		}
		finally
		{
			// Keeps this object reachable until the native call returns, so finalize cannot
			// release the handle during processing.
			Reference.reachabilityFence(this);
		}
	}
	
	private native static void cleanup(long internalIndex, Object caller);

	public void cleanup()
	{
		final long internalIndex;
		
		synchronized (this)
		{
			internalIndex = index;
			// Zeroing the handle before releasing it makes any later call to cleanup do nothing.
			index = 0L;
			if (internalIndex != 0L) cleanup(internalIndex, lock);
		}
	}

	private native static float progress(long internalIndex, Object caller);

	public float progress()
	{
		synchronized (this)
		{
			return progress(index, lock);
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		cleanup();
		super.finalize();
	}

	private static native void RegisterNatives();
}
