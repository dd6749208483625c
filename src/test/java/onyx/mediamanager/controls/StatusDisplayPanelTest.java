/*
 * Each test builds one control on its own and checks it through public calls or synthetic mouse
 * events. The arrow test creates and shows its frame on the event thread and passes the result out
 * through an array.
 */
package onyx.mediamanager.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import onyx.framework.controls.DropDownButtonMenu;
import onyx.mediamanager.utils.ChannelItem;
import onyx.mediamanager.utils.ChannelSeparation;
import onyx.mediamanager.utils.DensityPoint;

/**
 * The controls the swatch and clone steps print and read through: StatusDisplayPanel, whose cancel
 * stops a print, the dropdown buttons and the density table.
 */
class StatusDisplayPanelTest {

    @Test
    void cancelTellsListenersAndClearsThePanel() {
        List<String> heard = new ArrayList<String>();
        // The constructor's lambda is the cancel callback; it and the status listener write into
        // the same list, so the assertion checks how their calls interleave.
        StatusDisplayPanel panel = new StatusDisplayPanel(() -> heard.add("cancel"));
        panel.addListener(se -> heard.add(se.getStatus().name()));
        panel.setStatus(StatusDisplayPanel.DisplayStatus.PRINTING);

        panel.cancelPrint();

        // cancelPrint must run the callback and then report CANCELED followed by EMPTY, after the
        // PRINTING change already heard; afterwards the panel holds no children.
        assertEquals(List.of("PRINTING", "cancel", "CANCELED", "EMPTY"), heard);
        assertEquals(0, panel.getComponentCount());
    }

    @Test
    void aClickBesideTheArrowActsOnce() {
        DropDownButtonMenu button = new DropDownButtonMenu("Print", new JPopupMenu());
        // A size is needed because the events carry coordinates; x = 10 in a 120-pixel-wide button
        // lies well left of the arrow.
        button.setSize(120, 30);
        int[] actions = new int[1];
        button.addActionListener(e -> actions[0]++);
        // Press, release and click are sent as a real click sends them; together they must fire
        // exactly one action, not one per event.
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
            button.dispatchEvent(new MouseEvent(button, id, 0, InputEvent.BUTTON1_DOWN_MASK, 10, 10, 1, false, MouseEvent.BUTTON1));
        assertEquals(1, actions[0]);
    }

    @Test
    void aSeparationWithoutPointsKeepsTheNextRowOnItsOwnValues() {
        ChannelItem item = new ChannelItem(null, null, "Cyan", "Cyan", Color.CYAN, "0", "0", "0");
        item.addChannelSep(new ChannelSeparation(null, null, "Light", "0", "Level0", true, true, true, true));
        item.addChannelSep(new ChannelSeparation(null, null, "Dark", "0", "Level1", true, true, true, true));
        ArrayList<ArrayList<DensityPoint>> pointLists = new ArrayList<ArrayList<DensityPoint>>();
        pointLists.add(new ArrayList<DensityPoint>());
        // The first separation gets an empty point list, the second a single point.
        pointLists.add(new ArrayList<DensityPoint>(List.of(new DensityPoint(1, 50, 1.2, -1))));
        DensityTable table = new DensityTable();

        table.updateData(item, pointLists, false);

        assertEquals("", table.getModel().getValueAt(0, 1));
        // The row with a point must show its own formatted 0.5, not a value carried over from the
        // empty row above it.
        assertEquals(table.volumeFormatter.format(0.5), table.getModel().getValueAt(1, 1));
    }

    @Test
    void theReadSwatchArrowOpensItsMenu() throws Exception {
        boolean[] shown = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            ReadSwatchDropdownButton button = new ReadSwatchDropdownButton(null);
            JFrame frame = new JFrame();
            frame.add(button);
            frame.pack();
            frame.setVisible(true);
            // Five pixels in from the right edge is on the arrow; one press must show the menu,
            // read before the frame is disposed.
            int x = button.getWidth() - 5;
            button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, 5, 1, false, MouseEvent.BUTTON1));
            shown[0] = button.getMenu() != null && button.getMenu().isVisible();
            frame.dispose();
        });
        assertTrue(shown[0]);
    }
}
