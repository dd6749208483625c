/*
 * Offers a fixed list of length units plus magnification, split into groups by separator rows.
 * setSelectedIndex steps over those rows or refuses them. Unit entries are enum constants whose
 * display text comes from the resource provider and is shown through toString. The renderer
 * returns separator panels as themselves.
 */
package onyx.framework.controls.comboboxes;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * A ComboBox for selecting units, with separator lines that cannot be selected.
 * 
 */
@LanguageResourceKey("framework/controls/comboboxes")
public class UnitsComboBox extends JComboBox
{
    public UnitsComboBox()
    {
        super();
        setRenderer(new UnitsComboRenderer());

        // Resulting indices are 0 inches, 1 feet, 2 separator, 3 to 5 metric units, 6 separator
        // and 7 magnification. Adding the first item to the empty default model selects it, so
        // inches starts selected.
        addItem(Units.INCHES);
        addItem(Units.FEET);
        addSeparator(3);
        addItem(Units.MILLIMETERS);
        addItem(Units.CENTIMETERS);
        addItem(Units.METERS);
        addSeparator(3);
        addItem(Units.MAGNIFICATION);
    }

    public void addSeparator(int pixels)
    {
        addItem(new SeparatorPanel(pixels));
    }

    @Override
    public void setSelectedIndex(int index)
    {
        // Picks of separator rows are ignored, so the selection stays where it was; a one-row step
        // onto a separator moves on past it in the same direction.
        if (getItemAt(index) instanceof SeparatorPanel)
        {
            // E.g. from feet (1), a step to 2 lands on millimeters (3), and from millimeters (3) a
            // step to 2 lands on feet (1). A request from centimeters (4) for separator 6 is
            // ignored.
            int current = getSelectedIndex();
            if (Math.abs(index - current) != 1) return;
            index += index - current;
            if (index < 0 || index >= getItemCount() || getItemAt(index) instanceof SeparatorPanel) return;
        }
        super.setSelectedIndex(index);
    }

    static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(UnitsComboBox.class, key);
    }

    public enum Units
    {
        INCHES(UnitsComboBox.getString("inches")),
        FEET(UnitsComboBox.getString("feet")),
        MILLIMETERS(UnitsComboBox.getString("millimeters")),
        CENTIMETERS(UnitsComboBox.getString("centimeters")),
        METERS(UnitsComboBox.getString("meters")),
        MAGNIFICATION(UnitsComboBox.getString("magnification"));

        private String text;
        /**
         * The text is looked up once, when the enum is first initialized, so later resource
         * changes do not reach these labels.
         */
        Units(String s) { text = s; }
        public String toString() { return text; }
    }

    class SeparatorPanel extends JPanel
    {
        public SeparatorPanel(int pixels)
        {
            super();

            setLayout(new StackedBorderLayout());
            setOpaque(false);
            // The given number of pixels goes above and below the line, so each separator row is
            // twice that plus the line's height.
            add(Box.createVerticalStrut(pixels), "North");
            add(new JSeparator(SwingConstants.HORIZONTAL), "North");
            add(Box.createVerticalStrut(pixels), "North");
        }
    }

    class UnitsComboRenderer extends BasicComboBoxRenderer implements ListCellRenderer<Object>
    {
        UnitsComboRenderer()
        {
            super();
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
        {
            // Box.Filler items, such as struts, can also be added and show as plain spacing rows.
            if (value instanceof SeparatorPanel) return (SeparatorPanel) value;
            else if (value instanceof Box.Filler) return (Box.Filler) value;
            else
                return super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
        }
    }
}
