package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.TableFile;

/**
 * Three-part workflow for a mode: choose a grey balance profile, print its swatch, then read the
 * swatch to build its table.
 */
public class GreyBalanceProfileStep extends BasicStep implements IModeUpdateListener
{
    private static final CMSType stepType = CMSType.GBPROFILE;
    /**
     * Package-visible so the substeps can reach the current mode; it may be null when no mode is
     * selected.
     */
    IMode mode;

    private static GreyBalanceProfileStep instance;

    private ChooseProfileChooserStep chooseProfileStep;
    PrintSwatchStep printSwatchStep;
    BuildTableStep buildTableStep;
    @GuardedBy("GreyBalanceProfileStep.class")
    private IModeData originalModeData = null;

    /**
     * Only the first call builds the UI; later calls just replace the wizard.
     */
    public static synchronized GreyBalanceProfileStep getInstance(IWizard wizard)
    {
        if (instance == null)
        {
            instance = new GreyBalanceProfileStep(wizard);
            instance.initUI();
        }
        else
        {
            instance.wizard = wizard;
        }

        return instance;
    }

    private GreyBalanceProfileStep(IWizard wizard)
    {
        super(wizard, null);
        // Registered once, in the constructor, so the single instance follows every mode change.
        ModeUpdateManager.addListener(this);
    }

    private void initUI()
    {
        topics.clear();
        focusableComponents.clear();

        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

        // The print and read steps start disabled until a profile is chosen.
        chooseProfileStep = new ChooseProfileChooserStep(this);
        printSwatchStep = new PrintSwatchStep(this);
        printSwatchStep.enableComponents(false);
        buildTableStep = new BuildTableStep(this);
        buildTableStep.enableComponents(false);

        steps.clear();
        steps.add(chooseProfileStep);
        steps.add(printSwatchStep);
        steps.add(buildTableStep);
        // Every substep panel is stacked at the top in list order, and their focusable components
        // are gathered here.
        for (IStep step : steps)
        {
            stepUI.add(step.getUI(), BorderLayout.NORTH);
            focusableComponents.addAll(step.getFocusableComponents());
        }
        stepUI.add(createTestImageStep(false, true, AddSelectModeDataPanel.BUTTON_WIDTH + 5), BorderLayout.SOUTH);
    }

    @Override
    public String getHeadline()
    {
        return StepDefinition.GREY_BALANCE_PROFILE_STEP.getDescription();
    }

    @Override
    public String getName()
    {
        return StepDefinition.GREY_BALANCE_PROFILE_STEP.getName();
    }

    @Override
    public ArrayList<StatusPanelEntry> getStatusPanelEntries()
    {
        return(StatusPanelCreator.createStatusPanels(mode));
    }

    @Override
    public void processModeChange(Object source, IMode newMode)
    {
        // Repeated notifications for the same mode are ignored.
        if (mode == newMode)
        {
            return;
        }

        mode = newMode;
        // Cleared first so a mode without a default entry of this type leaves it null.
        originalModeData = null;

        if(newMode != null)
        {
            // Remember the default mode data of this type
            for (IModeData cms : newMode.getModeData(stepType))
            {
                if (cms.isDefault())
                {
                    originalModeData = cms;
                    break;
                }
            }
        }
        else
        {
            // With no mode the UI is rebuilt, dropping the panels tied to the old mode.
            instance.initUI();
        }
        super.processModeChange(source, newMode);
    }

    @Override
    public void enableComponents(boolean enabled)
    {
        chooseProfileStep.enableComponents(enabled);
        printSwatchStep.enableComponents(enabled);
        buildTableStep.enableComponents(enabled);
        // The test image is enabled only when the chosen entry has a valid table.
        boolean enableTestImage = false;

        IModeData cms = defaultModeData();
        if (cms != null)
        {
            TableFile table = cms.getTable();
            if (table != null && table.isValid())
            {
                enableTestImage = true;
            }
        }

        enableTestImageStep(enabled && enableTestImage);
    }

    final IModeData defaultModeData()
    {
        return chooseProfileStep.getDefault();
    }

    final String getString(String key)
    {
        return StepUtils.getString(key);
    }

    @Override
    public void prepareForDisplay()
    {
        // Without a mode every control is disabled and the chooser is not given a mode.
        if (mode == null)
        {
            enableComponents(false);
        }
        else
        {
            enableComponents(true);
            chooseProfileStep.setMode(mode);
        }
        super.prepareForDisplay();
    }

    @Override
    public boolean saveChanges()
    {
        if (mode != null)
        {
            IModeData cms = chooseProfileStep.getCMS();

            // A missing Grey Balance Profile does not keep the workflow from completing.
            if (cms == null)
            {
                ErrorLog.getInstance().logInfo(
                        "Grey Balance Profile not specified, but not needed to complete the workflow.");
                return true;
            }

            TableFile table = cms.getTable();
            // Saved when either the table or the swatch is valid; if both are missing or invalid
            // this returns false.
            if ((table != null && table.isValid()) || (cms.getSwatch() != null && cms.getSwatch().isValid()))
            {
                mode.setDefaultModeData(cms);
                mode.save();
                // Recorded as the new baseline so needsSaving reports false until the selection
                // changes again.
                originalModeData = cms;
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean needsSaving()
    {
        IModeData cms = chooseProfileStep.getCMS();
        // True for a valid choice that is either not the default or is not the entry saved last.
        return(cms != null && (!cms.isDefault() || cms != originalModeData) && cms.isValid());
    }
}
