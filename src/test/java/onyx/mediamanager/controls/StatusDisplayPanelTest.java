package onyx.mediamanager.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The swatch and clone steps print through StatusDisplayPanel; its cancel is what stops them.
 */
class StatusDisplayPanelTest {

    @Test
    void cancelTellsListenersAndClearsThePanel() {
        List<String> heard = new ArrayList<String>();
        StatusDisplayPanel panel = new StatusDisplayPanel(() -> heard.add("cancel"));
        panel.addListener(se -> heard.add(se.getStatus().name()));
        panel.setStatus(StatusDisplayPanel.DisplayStatus.PRINTING);

        panel.cancelPrint();

        assertEquals(List.of("PRINTING", "cancel", "CANCELED", "EMPTY"), heard);
        assertEquals(0, panel.getComponentCount());
    }
}
