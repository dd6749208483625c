/*
 * Draws each font entry of the type combo by copying the text, icon and font of the JLabel stored
 * as the list value onto this one reused label. The selected row takes the list's selection
 * colors.
 */
package onyx.core.source.variabledata;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class TextEditDialog$TextEditPanel$Renderer extends JLabel implements ListCellRenderer
{
    final TextEditDialog$TextEditPanel owner;
    
    public TextEditDialog$TextEditPanel$Renderer(TextEditDialog$TextEditPanel owner)
    {
        super();
        this.owner = owner;
        
        // Opaque, so the background colors set for selected and unselected rows are actually
        // filled.
        setOpaque(true);
        setHorizontalAlignment(SwingConstants.LEFT);
        setVerticalAlignment(SwingConstants.CENTER);
    }
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        if(isSelected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        
        JLabel fLabel = (JLabel)value;
        setText(fLabel.getText());
        setIcon(fLabel.getIcon());
        setFont(fLabel.getFont());
        // Each value must be a JLabel. The row is made 2 pixels shorter than the stored label. The
        // preferred width comes from the label's preferred width, but the height comes from its
        // current size.
        setSize(new Dimension(fLabel.getSize().width, fLabel.getSize().height-2));
        setPreferredSize(new Dimension(fLabel.getPreferredSize().width, fLabel.getSize().height-2));
        
        return this;
    }
}
