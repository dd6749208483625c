/*
 * The labels are built once from the ColorInfo and are not updated later. The caller reads
 * okPressed and getGrayScale after the modal dialog closes; the spinner value is kept whether or
 * not OK was pressed, so okPressed decides whether to use it.
 */
package onyx.mediamanager.steps;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.printer.ColorInfo;

/**
 * Modal view of a colour setup (its name, process colours and, when asked, its spot colours)
 * with an editor of the gray level; the level is taken only when OK is pressed.
 */
class ColorInfoDialog extends BasicDialog implements BasicDialog.DialogListener
{
    private final JSpinner grayScaleSpinner;
    /**
     * Stays false unless accept runs; cancel sets it back to false.
     */
    private boolean okPressed = false;

    ColorInfoDialog(Component parent, ColorInfo info, int grayScale, boolean showSpots, boolean showGrayScale)
    {
        super(parent, true);
        setTitle(StepUtils.getString("configure_layers"));
        JPanel view = new JPanel(new StackedBorderLayout(5, 3));
        view.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        view.add(new JLabel(info.getName()), "North");
        // Shows the process colour count as a bare number.
        view.add(new JLabel(String.valueOf(info.getNumColors())), "North");
        if (showSpots)
        {
            // Spot colours are listed one label each, in the order ColorInfo gives them.
            for (SpotDefinition spot : info.getSpotDefinitions())
            {
                view.add(new JLabel(String.valueOf(spot)), "North");
            }
        }
        // The gray level is a percentage.
        grayScaleSpinner = new JSpinner(new SpinnerNumberModel(Math.max(0, Math.min(100, grayScale)), 0, 100, 1));
        // The spinner starts clamped to 0 to 100, so 150 opens as 100 and -5 as 0. When hidden it
        // still holds that value and getGrayScale returns it.
        grayScaleSpinner.setVisible(showGrayScale);
        view.add(grayScaleSpinner, "North");
        setListener(this);
        setView(view);
        pack();
    }

    public boolean okPressed()
    {
        return okPressed;
    }

    public int getGrayScale()
    {
        // Read as a Number, since the number model hands back its value as an object.
        return ((Number) grayScaleSpinner.getValue()).intValue();
    }

    public void setGrayScale(int grayScale)
    {
        // Unlike the constructor, this sets the value without clamping it.
        grayScaleSpinner.setValue(Integer.valueOf(grayScale));
    }

    public void accept()
    {
        okPressed = true;
    }

    public void cancel()
    {
        okPressed = false;
    }

    public void help()
    {
    }
}
