/*
 * Checks that TristateCheckBox cycles through its three states on clicks in its own mode and skips
 * the third state in default mode. Item listeners fire once per change and action listeners once
 * per click. setSelected leaves the third state.
 */
package onyx.framework.controls.checkboxes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TristateCheckBoxTest
{
    @Test
    void clicksCycleThroughTheThreeStates()
    {
        // The box starts unselected, and each click moves it on: SELECTED, then DONT_CARE, then
        // back to NOT_SELECTED.
        TristateCheckBox box = new TristateCheckBox("overlap", TristateCheckBox.NOT_SELECTED);
        List<TristateCheckBox.State> seen = new ArrayList<>();
        // A one-element array, because the lambda cannot assign to a local counter.
        int[] actions = new int[1];
        // The state is read inside the listener, so the list shows the state each change produced.
        box.addItemListener(e -> seen.add(box.getState()));
        box.addActionListener(e -> actions[0]++);

        box.doClick();
        assertEquals(TristateCheckBox.SELECTED, box.getState());
        assertTrue(box.isSelected());
        box.doClick();
        assertEquals(TristateCheckBox.DONT_CARE, box.getState());
        // DONT_CARE counts as not selected for isSelected.
        assertFalse(box.isSelected());
        box.doClick();
        assertEquals(TristateCheckBox.NOT_SELECTED, box.getState());

        // every change reaches the item listeners, every click the action listeners
        assertEquals(List.of(TristateCheckBox.SELECTED, TristateCheckBox.DONT_CARE, TristateCheckBox.NOT_SELECTED), seen);
        assertEquals(3, actions[0]);

        // setSelected leaves the third state
        box.setState(TristateCheckBox.DONT_CARE);
        box.setSelected(true);
        assertEquals(TristateCheckBox.SELECTED, box.getState());
    }

    @Test
    void defaultBehaviourTogglesAndSelectsFromDontCare()
    {
        TristateCheckBox box = new TristateCheckBox("media", TristateCheckBox.DONT_CARE);
        // In default mode DONT_CARE is left on the first click and never comes back: after
        // SELECTED, clicks only toggle between NOT_SELECTED and SELECTED.
        box.setUsingDefaultBehavior(true);
        box.doClick();
        assertEquals(TristateCheckBox.SELECTED, box.getState());
        box.doClick();
        assertEquals(TristateCheckBox.NOT_SELECTED, box.getState());
        box.doClick();
        assertEquals(TristateCheckBox.SELECTED, box.getState());
    }
}
