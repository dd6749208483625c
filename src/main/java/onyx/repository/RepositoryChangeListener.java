package onyx.repository;

import onyx.framework.repository.Repository;

/**
 * Told when a repository (printer, media group, media or mode) is created, changed or removed.
 */
public interface RepositoryChangeListener
{
	public void repositoryCreated(Repository repository);

	public void repositoryChanged(Repository repository);

	public void repositoryRemoved(Repository repository);
}
