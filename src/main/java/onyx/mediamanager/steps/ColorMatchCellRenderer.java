package onyx.mediamanager.steps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import onyx.framework.utils.ImageUtil;
import onyx.printer.ColorMatch;

/**
 * This class is responsible for rendering each cell in the color match
 * table.  Each cell consits of two colored swatches that indicate what color
 * the patch is supposed to match and what the match actually is.
 */
class ColorMatchCellRenderer extends JPanel implements TableCellRenderer
{
    /**
     * This panel displays the desired color if matching was performed.
     */
    private JPanel processColorPanel;

    /**
     * This panel displays the color that was actually found matching
     * was performed.
     */
    private JPanel matchColorPanel;

    /**
     * This label displays the name of the color, i.e. "Red" or "blue".
     */
    private JLabel label;

    /**
     * If this value is zero when the getTableCellRendererComponent function
     * is called, then we need to calculate the preferred size for the panels
     * which display the colors.
     */
    private int panelSize = 0;

    /**
     * Provide the default space between panels and elements in the layout.
     */
    protected static final int SEPARATION = 2;

    /**
     * The panel layout is, left to right: the process swatch, an arrow, the match swatch, then the
     * color name.
     */
    ColorMatchCellRenderer()
    {
        // Create the layout of the cell rendering.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        ImageIcon arrowIcon = ImageUtil.createImageIcon(GamutReportStep.class, "images/right_arrow.png");

        JLabel arrowLabel = new JLabel(arrowIcon);

        // Create the two panels.  The color of these panels will be adjusted
        // in the function getTableCellRendererComponent.
        processColorPanel = new JPanel();

        processColorPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        matchColorPanel = new JPanel();
        matchColorPanel .setBorder(BorderFactory.createLineBorder(Color.BLACK));

        // Add all of the components.
        add(Box.createHorizontalStrut(SEPARATION));
        // The label is created here but added last, so it sits to the right of both swatches.
        label = new JLabel("");
        add(Box.createHorizontalStrut(1));
        add(processColorPanel);
        add(Box.createHorizontalStrut(5));
        add(arrowLabel);
        add(Box.createHorizontalStrut(5));
        add(matchColorPanel);
        add(Box.createHorizontalStrut(10));
        add(label);
    }

	/**
	 * This panel is called every time the JTable requires a new cell to
	 * be rendered.  The 5th element contains the row that needs to be
	 * rendered.
	 */
	public Component getTableCellRendererComponent(JTable table,
                                                   Object value,		            // The next cell in the current row or column to be painted.
												   boolean isSelected,	        // Whether this cell is selected or not.
												   boolean hasFocus,	        // Whether this cell is currently focused or not.
												   int row,                     // The row of the current cell being painted.
												   int col )                    // The column of the current cell being painted.
	{
        // The panelSize field is never assigned and stays 0, so the swatch sizes are recomputed on
        // every call. The local Dimension below shadows that field.
        if ( panelSize == 0 )
        {
            // The swatch side is the row height minus a SEPARATION margin above and below. A 16
            // pixel row gives a 12 pixel square.
            int height = table.getRowHeight() - SEPARATION*2;

            // The color panels should be square.
            Dimension panelSize = new Dimension(height, height);

            processColorPanel.setPreferredSize(panelSize);
            processColorPanel.setMinimumSize(panelSize);
            processColorPanel.setMaximumSize(panelSize);

            matchColorPanel.setPreferredSize(panelSize);
            matchColorPanel.setMinimumSize(panelSize);
            matchColorPanel.setMaximumSize(panelSize);
        }

        setBackground(table.getBackground());
        // The value must be a ColorMatch. Column 0 of ColorMatchDisplayModel returns exactly that,
        // and any other type would fail this cast.
        ColorMatch match = (ColorMatch)value;
        
        // The left swatch shows the requested process color and the right swatch shows the color
        // actually matched.
        processColorPanel.setBackground(match.getProcessColor());
        matchColorPanel.setBackground(match.getMatchColor());

        label.setText(match.getName());

        return this;
    }
}
