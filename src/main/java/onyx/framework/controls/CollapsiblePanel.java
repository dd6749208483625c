/*
 * Shows a flat toggle button as a title above a content pane, and folds that pane away or back.
 * The pane's visibility is the only record of whether the panel is collapsed. A click on the title
 * flips the state through setCollapsed and then tells each registered listener; a direct call to
 * setCollapsed tells no one. Listeners are kept in a copy-on-write list, so one may add or remove
 * listeners while being told.
 */
package onyx.framework.controls;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * Panel with a title bar that folds its content away and back. It starts collapsed; listeners
 * are told after each change.
 */
@SuppressWarnings("serial")
public class CollapsiblePanel extends JPanel implements ActionListener
{
	/** Told when the panel collapses or expands. */
	public interface CollapseListener
	{
		void collapsed();

		void expanded();
	}

	private final JToggleButton titleButton;
	private final JPanel contentPane;
	private final CopyOnWriteArrayList<CollapseListener> listeners = new CopyOnWriteArrayList<CollapseListener>();

	public CollapsiblePanel(String title)
	{
		super(new BorderLayout());
		setOpaque(false);
		titleButton = new JToggleButton(title);
		titleButton.setHorizontalAlignment(JToggleButton.LEFT);
		titleButton.setBorderPainted(false);
		titleButton.setContentAreaFilled(false);
		titleButton.setFocusPainted(false);
		titleButton.addActionListener(this);
		contentPane = new TransPanel(new BorderLayout());
		add(titleButton, BorderLayout.NORTH);
		add(contentPane, BorderLayout.CENTER);
		// Starting collapsed also sets the title's first icon and selection state.
		setCollapsed(true);
	}

	public JPanel getContentPane()
	{
		return contentPane;
	}

	public boolean isCollapsed()
	{
		return !contentPane.isVisible();
	}

	public void setCollapsed(boolean collapsed)
	{
		contentPane.setVisible(!collapsed);
		titleButton.setSelected(!collapsed);
		// Uses the look-and-feel's tree collapsed and expanded icons as the fold marker.
		titleButton.setIcon(UIManager.getIcon(collapsed ? "Tree.collapsedIcon" : "Tree.expandedIcon"));
		revalidate();
		repaint();
	}

	public void addCollapseListener(CollapseListener listener)
	{
		// addIfAbsent keeps a listener from being told twice for one change.
		listeners.addIfAbsent(listener);
	}

	public void removeCollapseListener(CollapseListener listener)
	{
		listeners.remove(listener);
	}

	public void actionPerformed(ActionEvent e)
	{
		boolean collapse = !isCollapsed();
		setCollapsed(collapse);
		for (CollapseListener l : listeners)
		{
			if (collapse)
				l.collapsed();
			else
				l.expanded();
		}
	}
}
