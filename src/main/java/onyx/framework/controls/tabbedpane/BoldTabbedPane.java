package onyx.framework.controls.tabbedpane;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the selected tab's title in bold by wrapping it in HTML and restores the plain title when
 * the selection moves away.
 */
public class BoldTabbedPane extends JTabbedPane implements ChangeListener {
	
	/**
	 * Index of the tab currently shown bold; -1 means none, so the next change bolds without
	 * restoring anything.
	 */
	private int selectedTab = -1;
	private String selectedTabName;

    public BoldTabbedPane() {
        this(TOP, WRAP_TAB_LAYOUT);
    }

    public BoldTabbedPane (int tabPlacement) {
        this(tabPlacement, WRAP_TAB_LAYOUT);
    }

    public BoldTabbedPane(int tabPlacement, int tabLayoutPolicy) {
        super(tabPlacement, tabLayoutPolicy);
        addChangeListener(this);
    }
	
	@Override
	public void setTitleAt(int index, String title) {
		if (index == getSelectedIndex()) {
			// Keeps the plain title so the bold wrapper can be undone when another tab is
			// selected.
			this.selectedTabName = title;
			super.setTitleAt(index, "<html><b>" + selectedTabName + "</b>");
		} else {
			super.setTitleAt(index, title);
		}
	}
	
	@Override
	public void remove(int index) {
		
		if (index < 0)
			return;
		// Restores and forgets the bolded tab, because after removal the stored index may point at
		// a different tab.
		unboldSelectedTab();
		super.remove(index);
		stateChanged(new ChangeEvent(this));
	}

	@Override
	public void remove(Component component) {
		unboldSelectedTab();
		super.remove(component);
		stateChanged(new ChangeEvent(this));
	}

	@Override
	public void removeAll() {
		selectedTab = -1;
		super.removeAll();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// An empty pane has selected index -1; nothing to bold.
		if (getSelectedIndex() < 0)
			return;
		unboldSelectedTab();
		selectedTab = getSelectedIndex();
		selectedTabName = getTitleAt(selectedTab);
		String sel = "<html><b>" + selectedTabName + "</b>";
		super.setTitleAt(selectedTab, sel);
	}

	/**
	 * Restores the bold tab's plain title and forgets it. The old index may be past the end after
	 * removals, so it is restored only while it still exists.
	 */
	private void unboldSelectedTab() {
		if (selectedTab > -1 && getTabCount() > selectedTab)
			super.setTitleAt(selectedTab, selectedTabName);
		selectedTab = -1;
	}
}
