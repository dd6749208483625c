/*
 * Builds the admin tab that sets the processing performance level, from 0 to 5 on a slider, and
 * whether printing is spooled. Both values are stored as application properties named
 * "performance" and "spoolprint". load() reads them into the performance and spool fields. The
 * constructor and revert() copy those fields into the widgets. save() compares the widgets against
 * the fields and writes back only the values that differ.
 */
package onyx.core.admin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import onyx.core.process.RipPerformance;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.sliders.ColorSlider;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.HTMLWrapper;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/admin")
public class QualityTab implements AdminTab
{
	private JPanel mainPanel;
	private ColorSlider performanceSlider;
	private JCheckBox spoolCheckBox;
	
	/**
	 * Cached values from the last load or save. save() and revert() compare or reset the widgets
	 * against these, not against the stored properties.
	 */
	private RipPerformance performance;
	private boolean spool;

	/**
	 * load() has to run first because the slider and checkbox take their initial state from
	 * performance and spool. Before load(), performance is null and performance.getValue() would
	 * throw a NullPointerException.
	 */
	public QualityTab()
	{
		//Load user values.
		load();
		
		mainPanel = new JPanel(new StackedBorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		//make slider
		performanceSlider = new ColorSlider(ColorSlider.HORIZONTAL, 0, 5, 0);
		performanceSlider.setValue(performance.getValue());
		performanceSlider.useCustomThumb(true);
		performanceSlider.setThumbSize(15, 20);
		performanceSlider.use2TriangleTrack(0, 2, 3, false);
		performanceSlider.useSecondaryGradient(true);
		performanceSlider.createPrimaryGradient(Color.RED, Color.RED);
		performanceSlider.createSecondaryGradient(Color.BLUE, Color.BLUE);
		// With major ticks every 1 and snapping on, the thumb settles only on whole levels from 0
		// to 5.
		performanceSlider.setSnapToTicks(true);
		performanceSlider.setMajorTickSpacing(1);
		performanceSlider.setPaintTicks(true);
		performanceSlider.setFocusable(false);
		// Capping the maximum at the preferred size stops the X-axis BoxLayout from stretching the
		// slider across the whole row.
		performanceSlider.setMaximumSize(performanceSlider.getPreferredSize());
		
		//keeps the slider row left aligned.
		JPanel sliderPanel = new JPanel();
		sliderPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		sliderPanel.setLayout(new BoxLayout(sliderPanel, BoxLayout.X_AXIS));
		
		// The slow, high-performance label sits at the low end of the slider and the fast,
		// low-performance label at the high end.
		String s = HTMLWrapper.wrap(getString("speed_slow")+"<br>"
				+getString("performance_high"));
		JLabel speedSlow = new JLabel(s);
		speedSlow.setMaximumSize(speedSlow.getPreferredSize());
		
		s = HTMLWrapper.wrap(getString("speed_fast")+"<br>"
				+getString("performance_low"));
		JLabel speedFast = new JLabel(s);
		speedFast.setMaximumSize(speedFast.getPreferredSize());
		
		sliderPanel.add(speedSlow);
		sliderPanel.add(Box.createHorizontalStrut(5));
		sliderPanel.add(performanceSlider);
		sliderPanel.add(Box.createHorizontalStrut(5));
		sliderPanel.add(speedFast);
		
		spoolCheckBox = new JCheckBox(getString("spool_checkbox"));
		spoolCheckBox.setFocusable(false);
		spoolCheckBox.setSelected(spool);
		
		// This label is never added to the panel. It only supplies the default label font and
		// colour, so the read-only, non-opaque text areas look like plain wrapped labels.
		JLabel temp = new JLabel();
		JTextArea performanceTip = new JTextArea(getString("performance_tip"));
		performanceTip.setWrapStyleWord(true);
		performanceTip.setLineWrap(true);
		performanceTip.setFont(temp.getFont());
		performanceTip.setEditable(false);
		performanceTip.setForeground(temp.getForeground());
		performanceTip.setOpaque(false);
		
		JTextArea spoolTip = new JTextArea(getString("spool_tip"));
		spoolTip.setWrapStyleWord(true);
		spoolTip.setLineWrap(true);
		spoolTip.setFont(temp.getFont());
		spoolTip.setEditable(false);
		spoolTip.setForeground(temp.getForeground());
		spoolTip.setOpaque(false);
		
		//add components to panel.
		mainPanel.add(performanceTip, BorderLayout.NORTH);
		mainPanel.add(Box.createVerticalStrut(20), BorderLayout.NORTH);
		mainPanel.add(sliderPanel, BorderLayout.NORTH);
		mainPanel.add(Box.createVerticalStrut(20), BorderLayout.NORTH);
		mainPanel.add(spoolTip, BorderLayout.NORTH);
		mainPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
		mainPanel.add(spoolCheckBox, "NorthLeft");
		
		//set size
		Dimension d = new Dimension(400,200);
		mainPanel.setPreferredSize(d);
		mainPanel.setSize(d);
	}
	
	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}

	@Override
	public String getName()
	{
		return getString("performance_options");
	}

	@Override
	public ImageIcon getImageIcon()
	{
		return ImageUtil.createImageIcon(getClass(), "images/Performance.png");
	}

	@Override
	public JComponent getUI()
	{
		return mainPanel;
	}

	@Override
	public TabState save()
	{
		boolean changed = false;
		// Nothing sets restart to true, so saving this tab never asks for a restart.
		boolean restart = false;
		// The slider value is mapped through RipPerformance.find and compared by identity with the
		// cached value. On a change, the cache and the property are updated together, so an
		// immediate second save() reports no change.
		if (performance != RipPerformance.find(performanceSlider.getValue()))
		{
			performance = RipPerformance.find(performanceSlider.getValue());
			OnyxApp.setProperty("performance", Integer.toString(performance.getValue()));
			changed = true;
		}
		
		if (spool != spoolCheckBox.isSelected())
		{
			spool = spoolCheckBox.isSelected();
			OnyxApp.setProperty("spoolprint", Boolean.toString(spool));
			changed = true;
		}
		
		return new TabState(changed, restart);
	}

	@Override
	public void load()
	{
		// With no stored property the level defaults to 2. A stored value that is not an integer
		// makes Integer.parseInt throw NumberFormatException.
		performance = RipPerformance.find(Integer.parseInt(OnyxApp.getProperty("performance", "2")));
		// Only "true", in any letter case, turns spooling on. A missing or other value means off.
		spool = OnyxApp.getProperty("spoolprint", "false").equalsIgnoreCase("true");
	}

	@Override
	public void revert()
	{
		// Discards unsaved widget edits by restoring the cached values, without rereading the
		// properties.
		performanceSlider.setValue(performance.getValue());
		spoolCheckBox.setSelected(spool);
	}
	
	@Override
	public void reload()
	{
	}

	/**
	 * Nothing on this tab depends on units or precision.
	 */
	@Override
	public void updateUnitsAndPrecision(boolean metric, int precision)
	{
	}
}
