/* Stand-in for the Alloy look-and-feel library (com.incors.plaf.alloy), which no registry serves:
 * only the types and members the project uses, built on Swing's basic and metal look and feel. */
package com.incors.plaf.alloy;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/** The tabbed pane UI of the Alloy look and feel: the basic one. */
public class AlloyTabbedPaneUI extends BasicTabbedPaneUI
{
}
