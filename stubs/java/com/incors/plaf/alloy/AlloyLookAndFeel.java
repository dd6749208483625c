/* Stand-in for the Alloy look-and-feel library (com.incors.plaf.alloy), which no registry serves:
 * only the types and members the project uses, built on Swing's basic and metal look and feel. */
package com.incors.plaf.alloy;

import javax.swing.plaf.metal.MetalLookAndFeel;

/** The Alloy look and feel: here Swing's metal look and feel under Alloy's name. */
public class AlloyLookAndFeel extends MetalLookAndFeel
{
    private static final long serialVersionUID = 1L;

    @Override
    public String getName()
    {
        return "Alloy";
    }

    @Override
    public String getID()
    {
        return "Alloy";
    }
}
