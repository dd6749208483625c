package onyx.cutters.summa.optiscout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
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
        List<Component> all = new ArrayList<Component>();
        collect(panel, all);

        List<JRadioButton> vacuum = new ArrayList<JRadioButton>();
        List<JSpinner> spinners = new ArrayList<JSpinner>();
        JComboBox tools = null;
        for (Component c : all)
        {
            if (c instanceof JRadioButton)
                vacuum.add((JRadioButton) c);
            else if (c instanceof JSpinner)
                spinners.add((JSpinner) c);
            else if (c instanceof JComboBox)
                tools = (JComboBox) c;
        }

        assertEquals(3, tools.getSelectedIndex());
        // normal, reverse, off
        assertEquals(true, vacuum.get(2).isSelected());
        // offset, then speed
        assertEquals(1.0, spinners.get(0).getValue());
        assertEquals(20, spinners.get(1).getValue());
    }

    private static void collect(Container parent, List<Component> out)
    {
        for (Component c : parent.getComponents())
        {
            out.add(c);
            if (c instanceof Container && !(c instanceof JSpinner) && !(c instanceof JComboBox))
                collect((Container) c, out);
        }
    }
}
