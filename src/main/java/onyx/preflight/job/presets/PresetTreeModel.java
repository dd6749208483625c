/*
 * Exposes the preset hierarchy to a JTree by reading it live from the PresetManager root
 * container, not from stored nodes. Each container's children are its sub-containers first and
 * then its presets, and getChild, getChildCount and getIndexOfChild all depend on that order.
 */
package onyx.preflight.job.presets;

import java.util.ArrayList;

import javax.swing.tree.DefaultTreeModel;

/**
 * Tree data model for presets.
 */
class PresetTreeModel extends DefaultTreeModel
{
	final PresetTree presetTree;
	/**
	 * Create tree model for the specified preset tree.
	 */
	public PresetTreeModel( final PresetTree presetTree )
	{
		// The stored root stays null; getRoot supplies the root on every call.
		super( null );
		this.presetTree = presetTree;
	}
	
	@Override
	public Object getRoot()
	{
		return PresetManager.getInstance().getRootContainer();
	}

	@Override
	public Object getChild( final Object parent, final int index )
	{
		Object result = null;

		if( parent instanceof PresetContainer )
		{
			final PresetContainer presetContainer = (PresetContainer)parent;

			final ArrayList<PresetContainer> containers = presetContainer.getContainers();
			final ArrayList<Preset> presets = presetContainer.getPresets();

			if( index < containers.size() )
			{
				result = containers.get( index );
			}
			else
			{
				// Indices past the containers map into the presets: with 2 containers, index 3
				// gives presets.get(1).
				result = presets.get( index - containers.size() );
			}
		}
		
		return result;
	}

	@Override
	public int getChildCount( final Object parent )
	{
		int result = 0;

		if( parent instanceof PresetContainer )
		{
			final PresetContainer presetContainer = (PresetContainer)parent;

			result += presetContainer.getContainers().size() + presetContainer.getPresets().size();
		}
		
		return result;
	}

	@Override
	public int getIndexOfChild( final Object parent, final Object child )
	{
		// Stays 0 for a non-container parent or an unknown child type, the same value as the first
		// child's index.
		int result = 0;
		
		if( parent instanceof PresetContainer )
		{
			final PresetContainer presetContainer = (PresetContainer)parent;

			if( child instanceof PresetContainer )
			{
				result = presetContainer.getContainers().indexOf( child );
			}
			else if( child instanceof Preset )
			{
				// presets follow the containers in the child order
				final int presetIndex = presetContainer.getPresets().indexOf( child );
				// A preset that is not found keeps -1 instead of being offset.
				result = presetIndex < 0 ? presetIndex : presetContainer.getContainers().size() + presetIndex;
			}
		}
		
		return result;
	}

	@Override
	public boolean isLeaf( final Object node )
	{
		return( node instanceof Preset );
	}
}
