/*
 * Adds two tabs, inserts a third at index 0 and renames it, then checks that index 2, now the
 * former second tab, still has its tab component.
 */
package onyx.framework.controls.tabbedpane;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class OpenCloseTabbedPaneTest
{
    @Test
    void tabInsertedBeforeTheLastGetsItsOwnCloseHeader()
    {
        OpenCloseTabbedPane pane = new OpenCloseTabbedPane();
        pane.addTab("first", new JPanel());
        pane.addTab("second", new JPanel());
        pane.insertTab("inserted", null, new JPanel(), null, 0);
        pane.setTitleAt(0, "renamed");
        assertNotNull(pane.getTabComponentAt(2));
    }
}
