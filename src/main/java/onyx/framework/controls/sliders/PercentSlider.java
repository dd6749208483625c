package onyx.framework.controls.sliders;

import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;

/**
 * Horizontal slider from 0 to 100 percent, with ticks every 5 and labels every 25.
 */
@SuppressWarnings("serial")
public class PercentSlider extends JSlider
{
    public PercentSlider()
    {
        this(JSlider.HORIZONTAL, 0, 100, 0);
    }

    public PercentSlider(int orientation, int min, int max, int value)
    {
        super(orientation, min, max, value);
        setMajorTickSpacing(25);
        setMinorTickSpacing(5);
        setPaintTicks(true);
        Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
        for (int v = min - min % 25; v <= max; v += 25)
        {
            if (v >= min)
                labels.put(v, new JLabel(v + "%"));
        }
        setLabelTable(labels);
        setPaintLabels(true);
    }
}
