package onyx.framework.controls.sliders;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is a convenience class for the ColorSlider class.
 * It creates a complete "widget" of a label, a slider, and an optional text field.
 */

public class ColorSliderPanel extends JPanel implements ActionListener, FocusListener, ChangeListener
{
    private ColorSlider slider;
    private JTextField textField;
    private JLabel label;


    /**
     * The constructor creates the panel and the text field that updates the value if necessary
     * @param label The label you wish the widget to display
     * @param slider The slider that you created earlier using ColorSlider.java
     * @param textField The text field that will be used to show the integer value
     */
    public ColorSliderPanel(JLabel label, ColorSlider slider, JTextField textField)
    {
        // local copies
        this.label = label;

        // set up the slider
        if (slider == null)
        {
            // The text field is optional and may be null, but the slider may not.
            throw new NullPointerException("The ColorSlider variable cannot be null");
        }
        else
        {
            this.slider = slider;
            this.slider.addChangeListener(this);
        }

        Integer sliderValue = new Integer(this.slider.getValue());

        // take care of the text field
        if (textField != null)
        {
            this.textField = textField;
            this.textField.addActionListener(this);
            this.textField.addFocusListener(this);
            this.textField.setText(sliderValue.toString());
        }

        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        if (slider.getOrientation() == SwingConstants.HORIZONTAL)
        {
            // The label is never checked for null, so passing null fails at this add or at later
            // label calls.
            this.add(this.label);

            // put the slider and the textfield in a separate panel
            JPanel xPanel = new JPanel();
            xPanel.setLayout(new BoxLayout(xPanel, BoxLayout.X_AXIS));
            xPanel.setOpaque(false);
            xPanel.add(this.slider);

            // add a spacer
            xPanel.add(Box.createHorizontalStrut(5));

            //add the text field to the horizontal panel
            if (this.textField != null)
            {
                xPanel.add(this.textField);
            }

            this.add(xPanel);
        }
        else
        {
            // stack the components centered
            label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
            this.add(label);
            slider.setAlignmentX(JSlider.CENTER_ALIGNMENT);
            this.add(slider);

            if (textField != null)
            {
                textField.setAlignmentX(JTextField.CENTER_ALIGNMENT);
                this.add(textField);
            }
        }
    }

    /*
     * Helper methods - These methods change elements down in the components
     * exposing only what would normally be seen
     */
    public void setMinimum(int min)
    {
        slider.setMinimum(min);
    }


    public int getMinimum()
    {
        return slider.getMinimum();
    }


    public void setMaximum(int max)
    {
        slider.setMaximum(max);
    }


    public int getMaximum()
    {
        return slider.getMaximum();
    }


    public void setValue(int value)
    {
        slider.setValue(value);
    }


    public int getValue()
    {
        return slider.getValue();
    }


    public void setLabelText(String s)
    {
        label.setText(s);
    }


    public void showLabel(boolean on)
    {
        label.setVisible(on);
    }


    private void updateEditor()
    {
        if (textField == null)
        {
            return;
        }

        String text = textField.getText();

        // DecimalFormat with the default locale accepts grouping separators and decimals. For
        // example, "1,234.7" parses to 1234.7, and intValue truncates it to 1234.
        DecimalFormat df = new DecimalFormat();
        int value;

        try
        {
            // parse reads only a leading number, so "12abc" gives 12. It throws only when no
            // number starts the text.
            value = df.parse(text).intValue();
        }
        catch (ParseException e)
        {
            // This happens when a non-integer is in the textfield
            value = slider.getValue();
        }

        // Clamps to the slider range. With a range of 0 to 255, an entry of 300 becomes 255.
        if (value < slider.getMinimum())
        {
            value = slider.getMinimum();
        }

        if (value > slider.getMaximum())
        {
            value = slider.getMaximum();
        }

        // setValue fires stateChanged, which rewrites the text. The text is then set again below
        // so the selection can be applied.
        slider.setValue(value);

        // re-adjust the numeric text in the textField
        Integer sliderValue = new Integer(value);
        textField.setText(sliderValue.toString());
        // The whole number is selected so the next keystroke replaces it.
        textField.setSelectionStart(0);
        textField.setSelectionEnd(sliderValue.toString().length());
    }

    /*
     * Event Handling
     *
     * event sources: JTextField, JSlider
     * event types: ActionEvent, FocusEvent, ChangeEvent
     */


    /**
     * Gets called when the text field's action is fired
     * If the new text evaluates to a number that's different than the value of the slider, we need to update
     *
     * @param event The event that is triggered by the text field
     */
    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == textField)
        {
            updateEditor();
        }
    }


    /**
     * Unused method required to be implemented for the text editor being watched by the focus listener
     * @param event The event that is triggered when the text is in focus
     */
    public void focusGained(FocusEvent event)
    {
        // left empty
    }


    /**
     * Gets called when the text editor loses focus
     * @param event The event that is triggered when the text is out of focus
     */
    public void focusLost(FocusEvent event)
    {
        if (event.getSource() == textField)
        {
            updateEditor();
        }
    }


    /**
     * Updates the values of the textfield whenever the slider position is relocated
     * @param event The event that is triggered when the slider moves
     */
    public void stateChanged(ChangeEvent event)
    {
        if (event.getSource() == slider)
        {
            Integer sliderValue = new Integer(slider.getValue());
            if (textField != null)
            {
                textField.setText(sliderValue.toString());
            }
        }
    }
}
