/*
 * Provides a tool panel that turns variable data on or off for a single selected source page and
 * shows that page's column and row counts. setSourcePages moves the change listener from the old
 * page to the new one, and clears the page unless exactly one is selected. Each page change
 * refreshes the labels and the enabled state. Checking the box enables variable data and opens the
 * configuration dialog at once when the page has a preview image but no rows. The configure button
 * and info panel are enabled only while variable data is on and a preview image exists.
 */
package onyx.core.source.variabledata;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.core.util.ITool;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey(value="core/sourcetool/variabledata")
public class VariableDataTool extends JPanel implements ActionListener, ISourcePageAccepter, SourcePageChangeListener, ITool
{
	/**
	 * Null when zero or several pages are selected; updateControls and setLabels treat null as no
	 * page.
	 */
	private ISourcePage activeSourcePage;
	private JCheckBox useVarData;
	private JButton configButton;
	private Color foreColor;
	private Color foreColorDisabled;
	private JPanel infoPanel;
	private TitledBorder infoBorder;
	private JLabel rowLabel;
	private JLabel columnLabel;
	private ISourceToolUtilities toolUtilities;
	
	public VariableDataTool(ISourceToolUtilities toolUtilities)
	{
		// Theme colours for the info border title, used when enabled and when disabled.
		foreColor = UIManager.getDefaults().getColor("Label.foreground");
		foreColorDisabled = UIManager.getDefaults().getColor("Label.disabledForeground");
		this.toolUtilities = toolUtilities;
		addUI();
	}

	private void addUI()
	{
		ToolPanelUI.setStackedBorderPanel(this);
		
		useVarData = ToolPanelUI.getCheckBox(getString("enable_variable_data"));
		useVarData.addActionListener(this);
		this.add(useVarData, BorderLayout.NORTH);

		configButton = ToolPanelUI.getButton(getString("configure"), null);
		configButton.setEnabled(false);
		configButton.addActionListener(this);
		JPanel panel = ToolPanelUI.getGlueCenterPanel(configButton);
		this.add(panel, BorderLayout.SOUTH);
		
		this.add(createInfoPanel(), BorderLayout.SOUTH);
		
		updateControls();
	}
	
	private JPanel createInfoPanel()
	{
		infoBorder = ToolPanelUI.getTitledBorder(getString("information"));
		infoPanel = ToolPanelUI.getStackedBorderTitledPanel(infoBorder);
		columnLabel = ToolPanelUI.getLabel("");
		rowLabel = ToolPanelUI.getLabel("");
		// This runs before any page is set, so both labels start at 0.
		setLabels();
		
		infoPanel.add(columnLabel, BorderLayout.NORTH);
		infoPanel.add(rowLabel, BorderLayout.NORTH);
		return infoPanel;
	}
	
	public static String getString(String id)
	{
		// Looks up text under this class's resource key; the wizard uses it as well.
		return ResourceProvider.Factory.getInstance().getString(VariableDataTool.class, id);
	}
	
	
	private void updateControls()
	{
		boolean pageLoaded = activeSourcePage != null;
		// Each flag requires the one before it, so activeSourcePage is only dereferenced when it
		// is not null.
		boolean varDataOn = pageLoaded && activeSourcePage.isVariableDataEnabled();
		boolean previewImageLoaded = varDataOn && activeSourcePage.hasPreviewImage();
		
		useVarData.setEnabled(pageLoaded);
		// Detaching the listener around setSelected keeps this update from being handled as a user
		// click.
		useVarData.removeActionListener(this);
		useVarData.setSelected(varDataOn);
		useVarData.addActionListener(this);
		configButton.setEnabled(previewImageLoaded);
		
		infoPanel.setEnabled(previewImageLoaded);
		infoBorder.setTitleColor(previewImageLoaded ? foreColor : foreColorDisabled);
		columnLabel.setEnabled(previewImageLoaded);
		rowLabel.setEnabled(previewImageLoaded);
	}

	@Override
	public String getToolName()
	{
		return getString("source_tool_name");
	}

	@Override
	public ImageIcon getToolIcon()
	{
		return ImageUtil.createImageIcon(VariableDataTool.class, "images/variable_data_small.png");
	}

	@Override
	public JMenu getToolMenu()
	{
		return null;
	}

	@Override
	public JComponent getComponent()
	{
		return this;
	}

	public void updateProxy(Object proxy)
	{
		this.updateUI();
	}

	@Override
	public void setSourcePages(Collection<ISourcePage> sourcePages)
	{
		// The old page's listener is removed first, so only the current page calls
		// sourcePageChanged.
		if (activeSourcePage != null)
			activeSourcePage.removeSourcePageChangeListener(this);
		
		// Null, an empty collection or several pages all clear the active page.
		if(sourcePages != null && sourcePages.size() == 1)
		{
			this.activeSourcePage = sourcePages.iterator().next();
			this.activeSourcePage.addSourcePageChangeListener(this);
			setLabels();
		}
		else
		{
			activeSourcePage = null;
		}
		
		updateControls();
	}

	@Override
	public void sourcePageChanged(ISourcePage sourcePage, boolean previewImageChanged, boolean variableDataChanged)
	{
		// Holds because only the active page is listened to.
		assert(sourcePage == activeSourcePage);
		setLabels();
		updateControls();
	}

	public void addSourcePageImage(ISourcePageImage image)
	{
	}

	public void removeSourcePageImage(ISourcePageImage image)
	{
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == useVarData)
		{
			if(activeSourcePage != null)
			{
				if(useVarData.isSelected())
				{
					activeSourcePage.setVariableDataEnabled(true);
					// Opens the dialog at once when data is enabled on a page that has a preview
					// image but an empty data set.
					if (activeSourcePage.hasPreviewImage() && activeSourcePage.getVariableData().getRowCount() < 1)
						doConfigure();
				}
				else
					activeSourcePage.setVariableDataEnabled(false);
			}
			updateUI();
		}
		else if(e.getSource() == configButton)
		{
			doConfigure();
		}
	}

	private void doConfigure()
	{
		// A new dialog is built for the active page on each call.
		VariableDataDialog dlg = new VariableDataDialog(this, activeSourcePage, toolUtilities);
		dlg.show(true);
	}

	private void setLabels() {
		int columns = 0;
		int rows = 0;
		// Counts stay 0 when there is no page or the page has no data set.
		if (activeSourcePage != null) {
			IVariableDataSet dataSet = activeSourcePage.getVariableData();
			if (dataSet != null) {
				columns = dataSet.getColumnCount();
				rows = dataSet.getRowCount();
			}
		}
		columnLabel.setText(columns + " " + getString("info_column"));
		rowLabel.setText(rows + " " + getString("info_row"));
	}
}
