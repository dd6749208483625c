package onyx.mediamanager.wizard;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;

import onyx.framework.controls.RoundedLabelToolTip;

/**
 * This class is used to define the contents of a step's status panel
 * entries, essentially making these entries creatable from two different
 * formats, string format and component format.
 * String type entries only take strings but display them as small labels
 * with names and very descriptive tooltips that should be used to include
 * acronyms and anything else that is likely to be hard to define and 
 * understand.
 * Component type entries accept any component and add that component to
 * the status panel without modifying anything.
 */
public class StatusPanelEntry
{
    /** indicates that this status panel entry was constructed from a string */
    public static final int STRING_TYPE = 0;
    
    /** indicates that this status panel entry was constructed from a component*/
    public static final int COMPONENT_TYPE = 1;
    
    private int type = STRING_TYPE;
    private Component component = null;

    /**
     * creates a status panel entry based on a string acronym and a descriptive text
     * @param shortString a name
     * @param descriptiveString a full description
     */
    public StatusPanelEntry( String shortString, String descriptiveString )
    {
        type = STRING_TYPE;
        // The label overrides createToolTip so its tooltip is a rounded label showing the full
        // description.
        JLabel label = new JLabel(shortString)
        {
            @Override
            public JToolTip createToolTip()
            {
        		// The tooltip label is built again each time the tooltip is shown.
        		JLabel tipLabel = new JLabel( descriptiveString, null, SwingConstants.LEFT );
                RoundedLabelToolTip tip = new RoundedLabelToolTip( tipLabel );
                tip.setComponent( this );
                return tip;
            }
        };
        // A tooltip text must be set, because Swing only shows a tooltip, and calls createToolTip,
        // when the text is not null.
        label.setToolTipText(descriptiveString);
        this.component = label;
    }
    
    /**
     * creates a status panel entry based on any component
     * @param component a component that should be added to the status panel
     */
    public StatusPanelEntry( Component component )
    {
        type = COMPONENT_TYPE;
        this.component = component;
    }
    
    /**
     * Returns the component belonging to the entry.
     * @return the component belonging to the entry
     */
    public Component getComponent()
    {
        return component;
    }
    
    /**
     * Returns either STRING_TYPE or COMPONENT_TYPE to indicate what the object contains
     * @return either STRING_TYPE or COMPONENT_TYPE to indicate what the object contains
     */
    public int getType()
    {
        return type;
    }
}
