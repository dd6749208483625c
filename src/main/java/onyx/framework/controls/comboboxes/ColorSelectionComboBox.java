/*
 * Shows Color items as solid swatches in a non-editable combo box. One renderer panel is reused
 * for every row. Each render stores the row's color in a shared field, and the panel's background
 * setter and paint method both read that field. A two-pixel border in one of two Customizer colors
 * marks the selected row.
 */
package onyx.framework.controls.comboboxes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import onyx.framework.utils.Customizer;

/**
 * This is a simple color selection ComboBox for use in the framework.
 * 
 */
public class ColorSelectionComboBox extends JComboBox
{

    public ColorSelectionComboBox()
    {
        super();
        setup();
    }

    public ColorSelectionComboBox(Vector<Color> items)
    {
        super(items);
        setup();
    }

    private void setup()
    {
        setEditable(false);
        setRenderer(new ColorComboBoxRenderer());
    }

    class ColorComboBoxRenderer extends DefaultListCellRenderer
    {

        private JPanel colorPanel;

        private final static int BORDER = 2;

        private Color highlight;

        private Color nonhighlight;

        Color bgColor;

        ColorComboBoxRenderer()
        {
            super();

            colorPanel = new JPanel() 
            {
                @Override
                public boolean isOpaque()
                {
                    return true;
                }

                @Override
                public void setBackground(Color c)
                {
                    // Rejects every color except the current row's, so backgrounds pushed onto the
                    // panel from outside cannot replace the swatch; one example is the colors the
                    // combo UI applies when painting the displayed value.
                    if (c != null && c.equals(bgColor)) // only use the set color
                        super.setBackground(c);
                }

                @Override
                protected void paintComponent(Graphics g)
                {
                    // Fills the whole panel with the color recorded by the last render call, then
                    // lets normal painting of background and border run on top.
                    g.setColor(bgColor);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    super.paintComponent(g);
                }
               
            };
            // Width is 75 pixels and height comes from a one-letter label, so swatch rows match
            // text rows in height.
            colorPanel.setMinimumSize(new Dimension(75, new JLabel("X").getPreferredSize().height));

            colorPanel.setPreferredSize(colorPanel.getMinimumSize());

            Customizer cdata = Customizer.getInstance();

            highlight = cdata.getColor("highlight_color");
            nonhighlight = cdata.getColor("standard_color");

            Color c = (Color) ColorSelectionComboBox.this.getSelectedItem();
            if (c != null)
                colorPanel.setBackground(c);
        }

        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
        {
            // The shared field must be set before setBackground, because the overridden setter
            // only accepts a color equal to it.
            bgColor = (Color) value;
            colorPanel.setBackground(bgColor);
            
            // Only the border tells the selected row apart; the fill always stays the item's own
            // color.
            if (isSelected)
                colorPanel.setBorder(BorderFactory.createLineBorder(highlight, BORDER));
            else
                colorPanel.setBorder(BorderFactory.createLineBorder(nonhighlight, BORDER));
            return colorPanel;
        }

    }

}
