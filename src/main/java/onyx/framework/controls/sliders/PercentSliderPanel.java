package onyx.framework.controls.sliders;

import java.awt.Dimension;

import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;

/**
 * This is a convenience class for the PercentSlider class.
 * It creates a complete "widget" of a label and a slider
 */
public class PercentSliderPanel extends TransPanel implements ChangeListener
{
    private PercentSlider slider;
    private JLabel display;
    private JLabel label;


    /**
     * The constructor.
     *
     * @param label The label you wish the widget to display
     */
    public PercentSliderPanel(JLabel label)
    {
        this(label, null);
    }


    /**
     * The Constructor
     * @param label The label you wish the widget to display
     * @param slider The custom slider that you created earlier using PercentSlider.java
     */
    public PercentSliderPanel(JLabel label, PercentSlider slider)
    {
        // make local copies
        this.label = label;

        // set up the slider
        if (slider == null)
        {
            this.slider = new PercentSlider();
        }
        else
        {
            this.slider = slider;
        }

        this.slider.setOpaque(false);
        this.slider.addChangeListener(this);
        // Snap to ticks is forced on even for a slider passed in by the caller.
        this.slider.setSnapToTicks(true);

        // create the display
        display = new JLabel();
        display.setAlignmentY(JLabel.BOTTOM_ALIGNMENT);
        // The width is measured on a three-digit sample and then fixed, so the layout does not
        // shift as the value changes. The label starts blank until the first value is set.
        display.setText("000%");

        Dimension d = display.getPreferredSize();
        display.setMinimumSize(d);
        display.setMaximumSize(d);
        display.setPreferredSize(d);
        display.setText("");

        display.setOpaque(false);

        this.setLayout(new StackedBorderLayout(10, 10));

        if (this.slider.getOrientation() == SwingConstants.HORIZONTAL)
        {
            this.add(Box.createHorizontalStrut(1), "EastCenter");
            this.add(this.label, "EastCenter");
            this.add(this.slider, "EastCenter");

            // display is always non-null here, so this check always passes.
            if (display != null)
            {
                this.add(display, "EastCenter");
            }
        }
        else
        {
            // Both branches add the strut on the east side; only the other components switch to
            // the north side.
            this.add(Box.createVerticalStrut(1), "EastCenter");
            this.add(this.label, "NorthCenter");
            this.add(this.slider, "NorthCenter");

            if (display != null)
            {
                this.add(display, "NorthCenter");
            }
        }
    }

    /*
     * Helper methods - These methods change elements down in the components
     * exposing only what would normally be seen.
     */

    /**
     * Set the minimum value
     *
     * @param min Minimum value
     */
    public void setMinimum(int min)
    {
        slider.setMinimum(min);
    }


    /**
     * Get the minimum value
     *
     * @return Minimum value
     */
    public int getMinimum()
    {
        return slider.getMinimum();
    }


    /**
     * Set the maximum value
     *
     * @param max Maximum value
     */
    public void setMaximum(int max)
    {
        slider.setMaximum(max);
    }


    /**
     * Get the maximum value
     *
     * @return Maximum value
     */
    public int getMaximum()
    {
        return slider.getMaximum();
    }


    /**
     * Set the value
     *
     * @param value Value
     */
    public void setValue(int value)
    {
        slider.setValue(value);
        Integer sliderValue = new Integer(slider.getValue());
        // Reads back from the slider, so the shown value is the one after the slider clamps it.
        // The change event updates the same text.
        display.setText(sliderValue.toString() + "%");
    }


    /**
     * Get the value
     *
     * @return Value
     */
    public int getValue()
    {
        return slider.getValue();
    }


    /**
     * Set the label text
     *
     * @param s Label text
     */
    public void setLabelText(String s)
    {
        label.setText(s);
    }


    /**
     * Should the label be shown.
     *
     * @param on True if the label will be shown; False if it shouldn't
     */
    public void showLabel(boolean on)
    {
        label.setVisible(on);
    }


    /**
     * Updates the percent display whenever the slider position is relocated.
     */
    public void stateChanged(ChangeEvent event)
    {
        if (event.getSource() == slider)
        {
            Integer sliderValue = new Integer(slider.getValue());
            display.setText(sliderValue.toString() + "%");
        }
    }


    /**
     * Set the model of the slider.
     *
     * @param model Model of the slider
     */
    public void setModel(BoundedRangeModel model)
    {
        // The change listener stays on the slider, so it still fires with the new model. The
        // display is not refreshed until the value changes.
        slider.setModel(model);
    }


    /**
     * Set whether the component is enabled.
     *
     * @param enabled True if the component should be enabled; False if it shouldn't
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        slider.setEnabled(enabled);
        display.setEnabled(enabled);
        label.setEnabled(enabled);
    }
}
