/*
 * Builds the main job workspace: a horizontal split pane with the tools proxy on the left and the
 * preview on the right, and a printer-manager proxy docked along the bottom. When the security
 * provider supports the presets layout feature, the right side becomes a nested split pane that
 * holds the preview and a preset tool. Each divider position is written to an application property
 * whenever it changes and is read back during construction, so the layout carries over between
 * sessions. All child views come from the supplied PageManager, and the panel serves as its own
 * visual component.
 */
package onyx.preflight.job;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

import onyx.framework.controls.RaisedSplitPaneUI;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIType;

public class WorkJobUI extends JPanel implements IVisualProxy {

	private Component toolComponent = null;
	private Component previewComponent = null;
	private Component bottomComponent = null;

	public WorkJobUI(PageManager _pageManager) {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder());

		JSplitPane splitPane = new JSplitPane();
		// Registered before the divider is restored further down, so a restore that moves the
		// divider also writes the value straight back to the property.
		splitPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getPropertyName().equals("dividerLocation")) {
					// Stored as a decimal string, which is why the restore further down parses it
					// with Integer.valueOf.
					OnyxApp.setProperty("divider_location", Integer.toString(splitPane.getDividerLocation()));
				}
			}
		});

		splitPane.setBorder(BorderFactory.createEmptyBorder());
		splitPane.setOneTouchExpandable(true);

		// keyboard
		JobInputMap.applyInputMap(this, _pageManager, splitPane);

		splitPane.setUI(new RaisedSplitPaneUI(splitPane));

		// =============================================
		// UI
		// =============================================
		toolComponent = _pageManager.createProxy(PageManager.UI_TOOLS, UIType.UI_NORMAL);
		previewComponent = _pageManager.createProxy(PageManager.PREVIEW_UI, UIType.UI_NORMAL);

		splitPane.setLeftComponent(toolComponent);

		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(
				Definitions.LayoutFeature.LAYOUTFEATURE_PRESETS)) {
			JSplitPane splitPaneRight = new JSplitPane();
			splitPaneRight.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					if (e.getPropertyName().equals("dividerLocation")) {
						OnyxApp.setProperty("right_divider_location", Integer.toString(splitPaneRight
								.getDividerLocation()));
					}
				}
			});
			splitPaneRight.setBorder(BorderFactory.createEmptyBorder());
			splitPaneRight.setOneTouchExpandable(true);
			// A weight of 1.0 gives all extra width to the left side (the preview), so the preset
			// tool keeps its size when the window is resized.
			splitPaneRight.setResizeWeight(1.0);
			splitPaneRight.setUI(new RaisedSplitPaneUI(splitPaneRight));

			splitPaneRight.setLeftComponent(previewComponent);
			splitPaneRight.setRightComponent(_pageManager.createProxy(PageManager.UI_PRESET_TOOL, UIType.UI_NORMAL));
			splitPane.setRightComponent(splitPaneRight);

			// A default of 0 acts as "nothing saved": with 0 the divider stays where Swing places
			// it, and any other stored value is applied as a pixel position.
			String prop = OnyxApp.getProperty("right_divider_location", Integer.toString(0));
			if (Integer.valueOf(prop).intValue() != 0)
				splitPaneRight.setDividerLocation(Integer.valueOf(prop));
		} else {
			splitPane.setRightComponent(previewComponent);
		}
		// With no saved value, the default is the tools panel's minimum width plus 100, capped at
		// 325; for example a minimum of 180 gives 280, and a minimum of 250 gives 325.
		String prop = OnyxApp.getProperty("divider_location", Integer.toString(Math.min(325, splitPane
				.getLeftComponent().getMinimumSize().width + 100)));
		splitPane.setDividerLocation(Integer.valueOf(prop));

		bottomComponent = _pageManager.createProxy(PageManager.UI_PRINTER_MANAGER, UIType.UI_NORMAL);

		add(splitPane, BorderLayout.CENTER);

		add(bottomComponent, BorderLayout.SOUTH);

		// Done after setUI, because installing the split pane UI fills this ancestor map with
		// divider-moving bindings; mapping the arrow, Home and End keys to "none" stops them from
		// moving the divider while focus is inside either pane.
		InputMap inputMap = splitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "none");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "none");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "none");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "none");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "none");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "none");

	}

	public JComponent getComponent() {
		return this;
	}

	/**
	 * Context updates are ignored; the child proxies are not refreshed from here.
	 */
	public void updateProxy(Object ctx) {
	}

}
