/*
 * Renders each spot in the list as a 10-by-10 black-bordered swatch in the spot's RGB color,
 * followed by its name. One panel instance is reused for every row and updated on each call.
 */
package onyx.mediamanager.steps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import onyx.framework.color.spotcolor.SpotDefinition;

class BasicSettingsStep$SpotListRenderer extends JPanel implements ListCellRenderer {
	
	private JPanel colorPanel;
	private JLabel label;
	
	final BasicSettingsStep settings;
	
	BasicSettingsStep$SpotListRenderer(BasicSettingsStep settings) {
		super();
		this.settings = settings;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		colorPanel = new JPanel();

		colorPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK) );
		Dimension colorPanelDim = new Dimension(10,10);	
		colorPanel.setPreferredSize(colorPanelDim);
		colorPanel.setMinimumSize(colorPanelDim);
		colorPanel.setMaximumSize(colorPanelDim);
		
		add(colorPanel);
		add(Box.createHorizontalStrut(2));
		label = new JLabel("");
		add(label);		
	}
	
	
	public Component getListCellRendererComponent(JList list, Object value, 
			                       int index, boolean isSelected, 
			                       boolean cellHasFocus) {
		
		// The spot is read from the shared listModel by index rather than from value, so this only
		// works while the list displays that model. Selection changes only the background color.
		SpotDefinition def = (SpotDefinition) settings.listModel.get(index);		
        colorPanel.setBackground(def.getRGB());
		label.setText(def.getName());
		
		if (isSelected) {
			setBackground(list.getSelectionBackground());
		} else {
			setBackground(list.getBackground());
		}
		return this;
	}
}
