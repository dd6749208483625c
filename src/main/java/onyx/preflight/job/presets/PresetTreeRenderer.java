package onyx.preflight.job.presets;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import onyx.framework.utils.ImageUtil;

/**
 * Tree cell render for showing preset information.
 */
class PresetTreeRenderer extends DefaultTreeCellRenderer
{
	private TreePath highlightPath;
	private Color selectionColor = null;
	private Color nonSelectionColor = null;
	private Icon presetIcon = null;
	final PresetTree presetTree;
	
	/**
	 * Preset cell renderer.
	 */
	public PresetTreeRenderer( final PresetTree presetTree )
	{
		super();
		this.presetTree = presetTree;
		presetIcon = ImageUtil.createImageIcon( PresetTree.class, "images/presetIcon.png" );
	}

	/**
	 * Set the highlight cell renderer path.
	 * @param highlightPath the highlight background cell renderer path.
	 */
	public void setHighlightPath( final TreePath highlightPath )
	{
		this.highlightPath = highlightPath;
	}

	/**
	 * Get the highlight cell renderer path.
	 * @return the highlight background cell renderer path.
	 */
	public TreePath getHighlightPath()
	{
		return highlightPath;
	}

	@Override
	public Component getTreeCellRendererComponent( final JTree tree, final Object value, final boolean sel, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus )
	{
		super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );

		// only calculate the selection colors once
		if( selectionColor == null )
		{
			// semi-transparent version of the selection color
			final Color selection = getBackgroundSelectionColor();
			selectionColor = new Color( selection.getRed(), selection.getGreen(), selection.getBlue(), 192 );
			nonSelectionColor = getBackgroundNonSelectionColor();
		}

		// The highlight background is used only when the highlighted node is a container, matched
		// by identity.
		if( highlightPath != null &&
			value == highlightPath.getLastPathComponent() &&
			highlightPath.getLastPathComponent() instanceof PresetContainer )
		{
			setBackgroundNonSelectionColor( selectionColor.brighter() );
		}
		else
		{
			setBackgroundNonSelectionColor( nonSelectionColor );
		}

		if( value instanceof PresetContainer )
		{
			setText( ( (PresetContainer)value ).getName() );
		}
		else if( value instanceof Preset )
		{
			setText( ( (Preset)value ).getName() );
			// Containers keep the folder icon chosen by the superclass, and presets get the preset
			// icon.
			this.setIcon( presetIcon );
		}

		return this;
	}
}
