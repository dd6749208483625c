package onyx.preflight.job.presets;

import java.util.ArrayList;
import java.util.Objects;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Preset management for selecting presets and preset containers.
 */
class PresetTreeSelectionModel extends DefaultTreeSelectionModel
{
	final PresetTree presetTree;
	/**
	 * Create preset selection model.
	 */
	PresetTreeSelectionModel( final PresetTree presetTree )
	{
		super();
		this.presetTree = presetTree;
	}

	@Override
	public void addSelectionPath( final TreePath path )
	{
		if( path == null )
			return;

		//Has to be 1 or more paths selected and be a PresetContainer or 1 or more Presets in same container to allow selection start
		final TreePath[] paths = this.getSelectionPaths();
		if( paths != null && paths.length != 0 )
		{
			//Newly selected is in the same Container?
			if( Objects.equals( paths[0].getParentPath(), path.getParentPath() ) )
			{
				//Multiple selection does not cross both Presets and PresetContainers?
				if( path.getLastPathComponent() instanceof PresetContainer )
				{
					// Selecting a container always replaces the existing selection. A preset is
					// added to the selection only if the first selected item is also a preset.
					super.setSelectionPath( path );
				}
				else if( path.getLastPathComponent() instanceof Preset )
				{
					final TreePath[] existing = this.getSelectionPaths();
					if( existing[0].getLastPathComponent() instanceof PresetContainer )
						super.setSelectionPath( path );
					else
						super.addSelectionPath( path );
				}
				else
				{
					super.addSelectionPath( path );
				}
			}
			else
			{
				super.setSelectionPath( path );
			}
		}
		else
		{
			super.setSelectionPath( path );
		}
	}

	@Override
	public void addSelectionPaths( final TreePath[] paths )
	{
		if( paths == null || paths.length == 0 )
			return;

		//Has to be 1 or more paths selected and be a PresetContainer or 1 or more Presets in same container to allow selection start
		final TreePath[] start = this.getSelectionPaths();
		if( start != null && start.length != 0 )
		{
			//Newly selected is in the same Container?
			final TreePath commonPath = start[0].getParentPath();
			// If any new path lies outside the container of the current selection, the selection
			// is reduced to just that first path.
			for( int i = 0; i < paths.length; i++ )
			{
				if( !Objects.equals( commonPath, paths[i].getParentPath() ) )
				{
					final TreePath[] newPath = new TreePath[1];
					newPath[0] = paths[i];
					super.setSelectionPaths( newPath );
					return;
				}
			}
		}
		else
		{
			//With nothing selected yet, several distinct paths reduce to the last one
			final ArrayList<TreePath> list = new ArrayList<TreePath>();
			for( final TreePath path2 : paths )
				if( !list.contains( path2 ) )
					list.add( path2 );
			if( list.size() > 1 )
			{
				final TreePath[] newPath = new TreePath[1];
				newPath[0] = paths[paths.length - 1];
				super.setSelectionPaths( newPath );
				return;
			}
		}

		super.addSelectionPaths( paths );
	}
}
