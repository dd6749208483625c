/*
 * Wraps a KeyInputPanel in a bordered admin tab. The tab itself stores nothing: save() reports no
 * change and no restart, and load, revert and reload are empty.
 */
package onyx.core.admin;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.KeyInputPanel;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/admin")
public class ShortcutsTab implements AdminTab
{
	public JPanel mainPanel;

	public ShortcutsTab()
	{
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		// Added with no constraint, which BorderLayout treats as CENTER, so the key panel fills
		// the space inside the 5-pixel border.
		mainPanel.add(new KeyInputPanel());
	}
	
	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}

	@Override
	public String getName()
	{
		return getString("shortcuts");
	}

	@Override
	public ImageIcon getImageIcon()
	{
		return ImageUtil.createImageIcon(getClass(), "images/Shortcuts.png");
	}

	@Override
	public JComponent getUI()
	{
		return mainPanel;
	}

	@Override
	public TabState save()
	{
		// Always reports no change and no restart, whatever was edited in the key panel.
		return new TabState(false, false);
	}

	@Override
	public void load()
	{
	}

	@Override
	public void revert()
	{
	}
	
	@Override
	public void reload()
	{
	}

	@Override
	public void updateUnitsAndPrecision(boolean metric, int precision)
	{
	}
}
