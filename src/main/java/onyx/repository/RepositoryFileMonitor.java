package onyx.repository;

import org.apache.commons.vfs.FileListener;
import org.apache.commons.vfs.impl.DefaultFileMonitor;

/**
 * The commons-vfs polling file monitor that watches the repository's folders for the
 * RepositoryMonitor.
 */
public class RepositoryFileMonitor extends DefaultFileMonitor
{
	public RepositoryFileMonitor(FileListener listener)
	{
		super(listener);
	}
}
