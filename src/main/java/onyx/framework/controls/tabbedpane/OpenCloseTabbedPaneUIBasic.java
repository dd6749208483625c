package onyx.framework.controls.tabbedpane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Allows buttons to be added to a tab pane instead of tabs. This is only for
 * buttons at the top or bottom of the tabs, not TAB_PLACEMENT_LEFT and
 * TAB_PLACEMENT_RIGHT
 */
public class OpenCloseTabbedPaneUIBasic extends BasicTabbedPaneUI {

    /**
     * Tab strip UI for the basic look and feel that reserves room in the tab area for the pane's
     * buttons and places them there.
     */
    protected ActionListener[] buttonListeners;

    @Override
    protected LayoutManager createLayoutManager() {
        return new OpenCloseTabbedLayout(tabPane);
    }

    /**
     * Install the buttons by adding them to the tab pane.
     */
    @Override
    protected void installComponents() {
        // Assumes the pane is an OpenCloseTabbedPane; any other JTabbedPane fails with
        // ClassCastException.
        ArrayList<JButton> buttons = ((OpenCloseTabbedPane) tabPane).getButtons();

        int count = buttons.size();
        for (int i = 0; i < count; i++) {
            tabPane.add((Component) buttons.get(i));
        }
    }

    /**
     * Remove the buttons from the tab pane
     */
    @Override
    protected void uninstallComponents() {
        ArrayList<JButton> buttons = ((OpenCloseTabbedPane) tabPane).getButtons();

        int count = buttons.size();
        for (int i = 0; i < count; i++) {
            tabPane.remove((Component) buttons.get(i));
        }
    }

    // get the area inside the content pane, just need to adjust for the buttons
    @Override
    protected Insets getTabAreaInsets(int tabPlacement) {
        // The reserved width holds every button plus a 3-pixel gap on each side and between them:
        // two 16-pixel buttons take 2*16 + 3*3 = 41 pixels.
        OpenCloseTabbedPane pane = (OpenCloseTabbedPane) tabPane;
        Dimension buttonSize = pane.getButtonPreferredSize();
        int count = pane.getButtonCount();
        OpenCloseTabbedPane.ButtonPlacement placement = pane.getButtonPlacement();

        Insets baseInsets = new Insets(0, 0, 0, 0);
        if (tabPlacement == JTabbedPane.TOP) {
            baseInsets.top = tabAreaInsets.top;
            baseInsets.bottom = tabAreaInsets.bottom;
        } else {
            // For bottom placement the top and bottom insets are swapped, so the gap next to the
            // content stays on the content side.
            baseInsets.top = tabAreaInsets.bottom;
            baseInsets.bottom = tabAreaInsets.top;
        }
        if (placement == OpenCloseTabbedPane.ButtonPlacement.RIGHT) {
            baseInsets.left = tabAreaInsets.left;
            baseInsets.right = tabAreaInsets.right + count * buttonSize.width + 3 * (count + 1);
        } else {
            baseInsets.left = tabAreaInsets.left + count * buttonSize.width + 3 * (count + 1);
            baseInsets.right = tabAreaInsets.right;
        }
        return baseInsets;
    }

    /**
     * Layout the component
     */
    class OpenCloseTabbedLayout extends BasicTabbedPaneUI.TabbedPaneLayout {
        JTabbedPane tabPane;

        public OpenCloseTabbedLayout(JTabbedPane paramJTabbedPane) {
            super();
            tabPane = paramJTabbedPane;
        }

        @Override
        public void layoutContainer(Container parent) {
            // The base layout runs first so tabs and content are placed; the buttons are then
            // positioned over the reserved inset.
            super.layoutContainer(parent);

            // don't do anything if there are no components
            if (tabPane.getComponentCount() < 1) {
                return;
            }

            // get sizing info from the basic layout
            int tabPlacement = tabPane.getTabPlacement();
            // Buttons are centred in the tab row height: a 24 row and 16 button give nudge
            // (24-16)/2-1 = 3 at the top.
            int tabAreaHeight = calculateMaxTabHeight(tabPlacement);
            Insets insets = getTabAreaInsets(tabPlacement);
            Insets areaInsets = tabPane.getInsets();
            Rectangle bounds = tabPane.getBounds();

            // get information about the buttons
            OpenCloseTabbedPane pane = (OpenCloseTabbedPane) tabPane;
            Dimension buttonSize = pane.getButtonPreferredSize();
            ArrayList<JButton> buttons = pane.getButtons();
            OpenCloseTabbedPane.ButtonPlacement placement = pane.getButtonPlacement();

            // nudge the button position down from the "top position" based on its
            // size or up for the "bottom position"
            int buttonY;
            if (tabPlacement == JTabbedPane.TOP) {
                int nudge = (tabAreaHeight - buttonSize.height) / 2 - 1;
                buttonY = areaInsets.top + insets.top + nudge;
            } else {
                // At the bottom this UI uses +2, one pixel lower than the Alloy version.
                int nudge = (tabAreaHeight - buttonSize.height) / 2 + 2;
                buttonY = bounds.height - areaInsets.bottom - insets.bottom - tabAreaHeight + nudge;
            }

            int buttonX;
            if (placement == OpenCloseTabbedPane.ButtonPlacement.RIGHT) {
                // right justified
                buttonX = bounds.width - areaInsets.right - 3;
                for (int i = buttons.size() - 1; 0 <= i; i--) {
                    buttonX -= buttonSize.width + 3;
                    buttons.get(i).setBounds(buttonX, buttonY, buttonSize.width, buttonSize.height);
                }
            } else {
                // left justified
                buttonX = areaInsets.left + 3;
                for (int i = 0; i < buttons.size(); i++) {
                    buttons.get(i).setBounds(buttonX, buttonY, buttonSize.width, buttonSize.height);
                    buttonX += buttonSize.width + 3;
                }
            }
        }
    }
}
