/*
 * A Swing panel that shows a cutter's description in bold inside a frame, with a titled section
 * below it that holds the cutter's port setup UI. Its content is built only on the first
 * updateProxy call.
 */
package onyx.core.cutter;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIType;

/**
 * Queries a cutter and formats its values in a presentable format.
 * 
 */
@SuppressWarnings("serial")
public class ICutCutterConfigurationProxy extends JPanel implements IVisualProxy
{
	boolean constructed = false;

	private final ICutter cutter;

	public ICutCutterConfigurationProxy(ICutter cutter)
	{
		this.cutter = cutter;
	}

	@Override
	public JComponent getComponent()
	{
		return this;
	}

	public void updateProxy(Object value)
	{
		// Later calls do nothing, so a changed description or port UI is not shown again.
		if (!this.constructed)
		{

			this.setLayout(new StackedBorderLayout(0, 10));

			Font stdFont = (new JLabel()).getFont();
			// OR-ing in BOLD keeps any italic style of the default label font.
			Font boldFont = new Font(stdFont.getName(), stdFont.getStyle() | Font.BOLD, stdFont
					.getSize());

			/******************************************************************
			 * Cutter section.
			 *****************************************************************/
			JPanel modelNamePanel = new JPanel();
			// The titled border with empty text draws only the frame.
			modelNamePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createTitledBorder(""), BorderFactory.createEmptyBorder()));
			modelNamePanel.setLayout(new StackedBorderLayout());
			JLabel cutterName = new JLabel(this.cutter.getDescription());
			cutterName.setFont(boldFont);
			modelNamePanel.add(cutterName, "CenterNonStretched");

			/******************************************************************
			 * Port Settings section.
			 *****************************************************************/
			JPanel portSetupPanel = new JPanel();
			
			String portSetupTitle = CutProvider.getString("port_foldersettings_title");
			portSetupPanel.setBorder(BorderFactory.createCompoundBorder(
					new TitledBorder(portSetupTitle), BorderFactory.createEmptyBorder()));
			portSetupPanel.setLayout(new StackedBorderLayout());
			portSetupPanel.add(this.cutter.createProxy(ICutter.PORT_SETUP_UI,
					UIType.UI_NORMAL));

			// Both sections are added with the same North constraint, and StackedBorderLayout
			// decides how they stack.
			this.add(modelNamePanel, "North");
			this.add(portSetupPanel, "North");

			this.constructed = true;
		}
	}
}
