/*
 * Combo box whose list can hold separator rows, which the renderer returns as the separator panel
 * itself. Selection requests that land on a separator are either dropped or pushed one row
 * further. A separator therefore never becomes the selected item through setSelectedIndex.
 */
package onyx.framework.controls.comboboxes;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import onyx.framework.controls.layout.StackedBorderLayout;

/**
 * A special ComboBox that allows separator lines to be added and excludes them from being selected.
 * 
 */
public class SeparatorComboBox extends JComboBox
{
    public SeparatorComboBox()
    {
        super();
        setRenderer(new SeparatorComboRenderer());
    }

    public void addSeparator()
    {
        addItem(new SeparatorPanel());
    }

    @Override
    public void setSelectedIndex(int index)
    {
        // Picks of separator rows are ignored, so the selection stays where it was; a one-row step
        // onto a separator moves on past it in the same direction.
        if (getItemAt(index) instanceof SeparatorPanel)
        {
            // E.g. current 2 and index 3, a separator, become index 4. A jump from 0 straight to
            // separator 3 is ignored, and so is a step past either end or onto a second separator.
            int current = getSelectedIndex();
            if (Math.abs(index - current) != 1) return;
            index += index - current;
            if (index < 0 || index >= getItemCount() || getItemAt(index) instanceof SeparatorPanel) return;
        }
        super.setSelectedIndex(index);
    }

    public static class SeparatorComboRenderer extends BasicComboBoxRenderer implements ListCellRenderer<Object>
    {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
        {
            // Separators paint as themselves, with no selection highlight.
            if (value instanceof SeparatorPanel) return (SeparatorPanel) value;

            if (value instanceof JLabel)
            {
                // The label object itself is passed as the value, so its text is copied over
                // afterwards in place of the label's toString text.
                Component c = super.getListCellRendererComponent(list, (JLabel) value, index, isSelected, hasFocus);
                if (c instanceof JLabel)
                {
                    ((JLabel) c).setText(((JLabel) value).getText());
                }
                return c;
            }
            else
                return (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
        }
    }

    class SeparatorPanel extends JPanel
    {

        public SeparatorPanel()
        {
            super();

            // Adds three parts under the North constraint: a 3 pixel strut, a horizontal line and
            // another strut. The panel is non-opaque, so the list background shows around the
            // line.
            setLayout(new StackedBorderLayout());
            setOpaque(false);
            add(Box.createVerticalStrut(3), "North");
            add(new JSeparator(SwingConstants.HORIZONTAL), "North");
            add(Box.createVerticalStrut(3), "North");
        }
    }
}
