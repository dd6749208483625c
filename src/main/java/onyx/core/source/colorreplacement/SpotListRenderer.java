/*
 * Paints each row of the spot list as a small colour swatch followed by the spot's name. It reuses
 * one panel for every cell and takes each spot from the owning selector panel rather than from the
 * list model.
 */
package onyx.core.source.colorreplacement;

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

import onyx.framework.color.spotcolor.SpotColor;

class SpotListRenderer extends JPanel implements ListCellRenderer {
  private JPanel colorPanel;
  private JLabel label;
  /**
   * The owner: its filteredSpots, when non-null, or else its allSpots, supplies the spot for each
   * row index.
   */
  final SpotSelectorPanel spotPanel;

  SpotListRenderer(SpotSelectorPanel s) {
    super();
    spotPanel = s;
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    colorPanel = new JPanel();
    colorPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    // Giving the same 10x10 size as preferred, minimum and maximum keeps BoxLayout from stretching
    // or shrinking the swatch.
    Dimension colorPanelSize = new Dimension(10, 10);
    colorPanel.setPreferredSize(colorPanelSize);
    colorPanel.setMinimumSize(colorPanelSize);
    colorPanel.setMaximumSize(colorPanelSize);
    add(colorPanel);

    add(Box.createHorizontalStrut(2));
    label = new JLabel("");
    add(label);
  }
  public Component getListCellRendererComponent(JList list, Object value, int index, 
      boolean isSelected, boolean cellHasFocus) {
    // The value argument is ignored; the index is looked up in the vector the list was last given,
    // which is filteredSpots once any filtering has run.
    SpotColor data = null;
    if (spotPanel.filteredSpots != null) {
      data = spotPanel.filteredSpots.get(index);
    } else {
      data = spotPanel.allSpots.get(index);
    }
    colorPanel.setBackground(data.getColor());
    label.setText(data.getName());

    if (isSelected) {
      setBackground(list.getSelectionBackground());
    } else {
      setBackground(list.getBackground());
    }
    // The same panel is returned for every cell, so swatch, text and background must be set again
    // on each call.
    return this;
  }
}
