package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JFileChooser;

import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.controls.PrintFileDropdownButton;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.process.ImagePrintable;
import onyx.mediamanager.process.PrintImage;
import onyx.mediamanager.process.PrintImageManager;
import onyx.mediamanager.process.PrintImageManagerListener;
import onyx.mediamanager.process.PrintImageState;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMode;

/**
 * Optional row at the foot of a profiling step: prints an image file the user picks with the
 * step's current mode, so the result of the step can be looked at on the media.
 */
public class GeneralPrintTestImageStep extends BasicStep
{
    /**
     * Stays null until the wizard reports a mode; while null, the button cannot be enabled and
     * chooseAndPrint does nothing.
     */
    private final StepProgressPanel panel;
    private final PrintFileDropdownButton printButton;
    /** Shows the status of the print manager of the last image printed. */
    private final TransPanel statusArea;
    private IMode mode;

    /**
     * @param displayDisposableHelper shows the hint that the printed image is only for checking
     * @param displayControl shows the print button
     * @param buttonSpace width kept free right of the button, so it lines up with the step's
     *            other buttons
     */
    public GeneralPrintTestImageStep(IWizard wizard, IStep parentStep, boolean displayDisposableHelper,
            boolean displayControl, int buttonSpace)
    {
        super(wizard, parentStep);
        String text = StepUtils.getString("test_image_step_headline");
        if (displayDisposableHelper)
        {
            text = text + "\n" + StepUtils.getString("test_image_disposable");
        }
        panel = new StepProgressPanel(-1, text);
        panel.setOptional(true, null);

        printButton = new PrintFileDropdownButton();
        printButton.setOpaque(false);
        printButton.setVisible(displayControl);
        printButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                chooseAndPrint();
            }
        });
        panel.addTop(printButton);
        if (buttonSpace > 0)
        {
            panel.addTop(Box.createHorizontalStrut(buttonSpace));
        }
        focusableComponents.add(printButton);
        statusArea = new TransPanel(new StackedBorderLayout());
        panel.add(statusArea);
        stepUI = panel;
        // Starts disabled. A later enableComponents(true) only enables the button once
        // processModeChange has supplied a non-null mode.
        enableComponents(false);
    }

    public String getName()
    {
        return StepUtils.getString("test_image_step_title");
    }

    public String getHeadline()
    {
        return StepUtils.getString("test_image_step_headline");
    }

    @Override
    public StepState getState()
    {
        // Optional: it never holds the wizard back.
        return StepState.COMPLETED;
    }

    @Override
    public void processModeChange(Object source, IMode changedMode)
    {
        mode = changedMode;
        // A null mode disables the row. A non-null mode does not enable it here; that waits for
        // the next enableComponents(true).
        if (mode == null)
        {
            enableComponents(false);
        }
    }

    @Override
    public void enableComponents(boolean enabled)
    {
        // The wizard's request alone drives the panel, but the button also needs a mode.
        printButton.setEnabled(enabled && mode != null);
        panel.setEnabled(enabled);
    }

    /**
     * Asks for the image file and prints it with the current mode once it is prepared; the print
     * manager's status panel shows the progress.
     */
    final void chooseAndPrint()
    {
        // Checked again because this method can be reached without the button, and the mode may
        // have been cleared meanwhile.
        if (mode == null)
        {
            return;
        }
        JFileChooser chooser = new JFileChooser();
        // A cancelled or failed dialog returns before the status area is touched, so the last
        // print's status stays shown.
        if (chooser.showOpenDialog(stepUI) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }
        File file = chooser.getSelectedFile();
        ArrayList<PrintImage> images = new ArrayList<PrintImage>();
        // One image, labelled with the file name and printed with the options of the current mode.
        images.add(new PrintImage(new ImagePrintable(new JAISourceImage(file), file.getName()), new PrintOptions(mode)));
        final PrintImageManager manager = new PrintImageManager(images, null);
        manager.addListener(new PrintImageManagerListener()
        {
            public void previewResult(PrintImageState state, String message)
            {
            }

            // An image prints once it is prepared for print.
            public void processResult(PrintImageState state, String message)
            {
                if (state == PrintImageState.SUCCESS)
                {
                    // Printing starts only from a successful preparation, so a failed preparation
                    // never prints.
                    manager.print(false);
                }
            }

            public void printResult(PrintImageState state, String message)
            {
                // Null or empty messages are not logged.
                if (message != null && message.length() > 0)
                {
                    ErrorLog.getInstance().logError("Test image print: " + message);
                }
            }
        });
        // Only the status of the most recent manager is kept in the area.
        statusArea.removeAll();
        statusArea.add(manager.createProxy(PrintImageManager.UI_STATUS, UIType.UI_NORMAL), "Center");
        // Needed after removing and adding children so the new status panel is laid out.
        statusArea.revalidate();
        // The listener and status proxy are attached first, so no result of the preparation is
        // missed.
        manager.preparePrint();
    }
}
