package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.TransPanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;

/**
 * First substep of the advanced ink restrictions: the swatch to print is either the default
 * restrictions swatch or an image file the user picks. The step is complete once a swatch is
 * settled.
 */
class AdvancedInkRestrictionsStep$ChooseImageStep extends BasicStep implements ActionListener
{
    final AdvancedInkRestrictionsStep advancedStep;
    private final JCheckBox useDefaultSwatchBox;
    private final JButton chooseImageButton;
    private final JLabel fileLabel;

    AdvancedInkRestrictionsStep$ChooseImageStep(AdvancedInkRestrictionsStep wizardStep)
    {
        super(wizardStep.wizard, wizardStep);
        this.advancedStep = wizardStep;
        String stepName = advancedStep.getString("choose_restrictions_image");
        // All three texts of the progress panel are the step's name.
        StepProgressPanel panel = new StepProgressPanel(1, stepName, stepName, stepName);

        // The box starts from the choice the outer step already holds.
        useDefaultSwatchBox = new JCheckBox(advancedStep.getString("use_default_swatch"), advancedStep.useDefaultSwatch);
        useDefaultSwatchBox.setOpaque(false);
        useDefaultSwatchBox.addActionListener(this);
        chooseImageButton = new JButton(advancedStep.getString("choose_image"));
        chooseImageButton.setOpaque(false);
        chooseImageButton.addActionListener(this);
        fileLabel = new JLabel();

        JPanel row = new TransPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(useDefaultSwatchBox);
        row.add(Box.createHorizontalStrut(10));
        row.add(chooseImageButton);
        row.add(Box.createHorizontalStrut(10));
        row.add(fileLabel);
        row.add(Box.createHorizontalGlue());
        panel.add(row, "North");

        // Only the box and the button take focus; the file label does not.
        focusableComponents.add(useDefaultSwatchBox);
        focusableComponents.add(chooseImageButton);
        stepUI = panel;
        // Brings the button and the step state in line with the box's initial state.
        handleUseDefaultSwatchClick();
    }

    /**
     * Takes the state of the default swatch box: the default swatch settles the step at once;
     * otherwise the chosen file does, and without one the step stays incomplete.
     */
    void handleUseDefaultSwatchClick()
    {
        advancedStep.useDefaultSwatch = useDefaultSwatchBox.isSelected();
        // The button is usable only while the box is enabled and an own image is wanted.
        // enableComponents keeps the same rule.
        chooseImageButton.setEnabled(useDefaultSwatchBox.isEnabled() && !advancedStep.useDefaultSwatch);
        if (advancedStep.useDefaultSwatch)
        {
            // The swatch image is made again from the current restrictions on the next print.
            advancedStep.imageProducer = null;
            advancedStep.sourcePreviewImage = null;
            setState(StepState.COMPLETED);
        }
        else
        {
            // A file chosen earlier still counts when the box is cleared again.
            setState(advancedStep.file != null ? StepState.COMPLETED : StepState.INCOMPLETE);
        }
    }

    @Override
    public void enableComponents(boolean enabled)
    {
        useDefaultSwatchBox.setEnabled(enabled);
        chooseImageButton.setEnabled(enabled && !advancedStep.useDefaultSwatch);
    }

    /**
     * @return true while an own image is wanted but none is chosen yet
     */
    @Override
    public boolean needsSaving()
    {
        return !advancedStep.useDefaultSwatch && advancedStep.file == null;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == useDefaultSwatchBox)
        {
            handleUseDefaultSwatchClick();
        }
        else if (e.getSource() == chooseImageButton)
        {
            // The chooser opens at the last chosen file's folder, since a file that isn't a folder
            // resolves to its parent. With no file yet, it opens at the chooser's default folder.
            JFileChooser chooser = new JFileChooser(advancedStep.file);
            // Cancelling the chooser keeps the previous file and step state.
            if (chooser.showOpenDialog(stepUI) == JFileChooser.APPROVE_OPTION)
            {
                File file = chooser.getSelectedFile();
                advancedStep.file = file;
                // The old producer and preview are both dropped, so nothing from the previous
                // image is kept.
                advancedStep.imageProducer = new ImageProducer(file);
                advancedStep.sourcePreviewImage = null;
                fileLabel.setText(file.getName());
                setState(StepState.COMPLETED);
            }
        }
    }
}
