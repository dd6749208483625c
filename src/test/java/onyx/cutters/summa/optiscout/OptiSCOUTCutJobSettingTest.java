package onyx.cutters.summa.optiscout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static onyx.framework.ui.ComponentFinder.all;

import java.awt.Container;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

import onyx.core.cutter.ICutterSetting;
import onyx.framework.ui.UIType;

/**
 * The OptiSCOUT job setting shows the values it was built with in its configuration panel.
 */
class OptiSCOUTCutJobSettingTest
{
    @Test
    void panelShowsVacuumToolAndOffsetGivenToTheConstructor()
    {
        // vacuum off, kiss cutting knife, offset 1, speed 5 to 50 at 20
        OptiSCOUTCutJobSetting setting = new OptiSCOUTCutJobSetting(2, 3, 1, 5, 50, 20);

        Container panel = (Container) setting.createProxy(ICutterSetting.CONFIGURATION_UI, UIType.UI_NORMAL);
        List<JRadioButton> vacuum = all(panel, JRadioButton.class);
        List<JSpinner> spinners = all(panel, JSpinner.class);
        JComboBox tools = all(panel, JComboBox.class).get(0);

        assertEquals(3, tools.getSelectedIndex());
        // normal, reverse, off
        assertEquals(true, vacuum.get(2).isSelected());
        // offset, then speed
        assertEquals(1.0, spinners.get(0).getValue());
        assertEquals(20, spinners.get(1).getValue());
    }
}
