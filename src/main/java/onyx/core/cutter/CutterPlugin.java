/*
 * Abstract plugin base for cutters, with start and stop hooks that do nothing.
 */
package onyx.core.cutter;

import org.java.plugin.Plugin;

public abstract class CutterPlugin extends Plugin implements ICutter
{
	@Override
	protected void doStart()
	{
	}

	@Override
	protected void doStop()
	{
	}
}
