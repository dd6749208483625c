package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;

import net.jcip.annotations.GuardedBy;

import onyx.framework.security.Definitions.ServerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuButtonInfo;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;

/**
 * This class defines the wizard step where the user can access several 
 * reports and analysis tools.
 * 
 */
public class ReportsStep extends BasicStep implements ActionListener
{
    /**
     * The singleton is created and read only inside the synchronized getInstance, which locks
     * ReportsStep.class, so all access goes through that lock.
     */
    @GuardedBy("ReportsStep.class")
    private static ReportsStep instance;
    private static final String GAMUT_REPORT    = "GAMUT_REPORT"; //$NON-NLS-1$
    private static final String MEDIA_ANALYZER  = "MEDIA_ANALYZER"; //$NON-NLS-1$
    private static final String MEDIA_GRADING   = "MEDIA_GRADING"; //$NON-NLS-1$
    private static final String WORKFLOW_EDITOR = "WORKFLOW_EDITOR"; //$NON-NLS-1$

    private MainMenuButtonInfo gamutReportButton;
    private MainMenuButtonInfo mediaAnalyzerButton;
    private MainMenuButtonInfo mediaGradingButton;
    private MainMenuButtonInfo workflowEditorButton;

    private IStep gamutReportStep;
    private IStep mediaAnalyzerStep;
    private IStep mediaGradingStep;
    private IStep workflowEditorStep;

    private ArrayList<IStep> substeps;
    private boolean proofingEnabled = true;
    
    // Public methods.......................................................

    /** 
     * Gets the instance of this class, creating it on the first call.
     * @return reference to the ReportsStep instance
     */       
    public synchronized static ReportsStep getInstance(IWizard wizard)
    {
        // Only the first call builds the step and its UI. Later calls keep the existing panel and
        // substeps and just rebind the wizard, so substeps still hold the wizard passed on the
        // first call.
        if (instance == null)
        {
            instance = new ReportsStep(wizard, null);
            instance.initUI();
        }
        else
            instance.wizard = wizard;
        return instance;
    }

    /**
     * Gets the name of this step, a short sentence summarizing the step, in 
     * user friendly terms.
     * @return the step name
     */       
    public String getName()
        { return StepUtils.getString("reports_and_tools"); } //$NON-NLS-1$

    public String getShortName()
        { return StepUtils.getString("reports_and_tools_short"); } //$NON-NLS-1$

    /**
     * Gets the headline text of this step which is a more detailed text
     * describing the step.
     * @return the headline string
     */       
    public String getHeadline()
        { return StepUtils.getString("reports_and_tools_headline"); } //$NON-NLS-1$

    /**
     * Gets a list of all the sub-steps of this step (the steps shown in the panel).
     * @return list of sub-steps
     */       
    public ArrayList<IStep> getSteps()
        { return substeps; }
    
    /**
     * Gets the large icon for this step. This icon is used when the step is shown
     * in a large button panel.
     * @return the large icon for this step
     */       
    public Icon getLargeIcon()
    {
        return ImageUtil.createImageIcon(getClass(), "images/reports.png"); //$NON-NLS-1$
    }

    @Override
    public void setSubstepState(IStep step, StepState state)
    {
        // A completed substep makes this step current again. This happens only when the wizard is
        // an AbstractWizard, because only that type exposes the wizard manager.
        if (state == StepState.COMPLETED)
            if ((wizard != null) && (wizard instanceof AbstractWizard))
                ((AbstractWizard)wizard).getWizardManager().setCurrentStep(this, true);
    }
    
    /**
     * Handler for the button pressed events.
     * @param event the action event
     */       
    public void actionPerformed(ActionEvent event)
    {
        // Dispatch is by action command. An unrecognised command is ignored.
        if (event.getActionCommand().equals(GAMUT_REPORT))
            wizard.stepClicked(gamutReportStep);
        else if (event.getActionCommand().equals(MEDIA_ANALYZER))
            wizard.stepClicked(mediaAnalyzerStep);
        else if (event.getActionCommand().equals(MEDIA_GRADING))
            wizard.stepClicked(mediaGradingStep);
        else if (event.getActionCommand().equals(WORKFLOW_EDITOR))
            wizard.stepClicked(workflowEditorStep);
    }
    
    // Private methods......................................................
    
    /** initializes the UI. 
     */
    private void initUI() 
    {
        // Clears the topics inherited from BasicStep, so this step starts with none of its own.
        topics.clear();
        
        // Each substep is a singleton with this step as its parent. A substep that already exists
        // keeps the parent it got on its first creation.
        gamutReportStep = GamutReportStep.getInstance(wizard, this);
        mediaAnalyzerStep = MediaAnalyzerStep.getInstance(wizard, this);
        workflowEditorStep = WorkflowEditorStep.getInstance(wizard, this);
        mediaGradingStep = MediaGradingStep.getInstance(wizard, this);
        workflowEditorStep = WorkflowEditorStep.getInstance(wizard, this);
        substeps = new ArrayList<IStep>();
        substeps.add(gamutReportStep);
        // Without the proof feature, the analyzer substep is still created but left out of the
        // substep list.
        if(proofingEnabled)
            substeps.add(mediaAnalyzerStep);
        
        substeps.add(mediaGradingStep);
        substeps.add(workflowEditorStep);
        ArrayList<MainMenuButtonInfo> buttonsList = new ArrayList<MainMenuButtonInfo>();

        // All four buttons are built, but only the ones added to buttonsList below appear in the
        // panel.
        gamutReportButton = new MainMenuButtonInfo(gamutReportStep.getLargeIcon(), gamutReportStep.getName(), GAMUT_REPORT);
        mediaAnalyzerButton = new MainMenuButtonInfo(mediaAnalyzerStep.getLargeIcon(), mediaAnalyzerStep.getName(), MEDIA_ANALYZER);
        mediaGradingButton = new MainMenuButtonInfo(mediaGradingStep.getLargeIcon(), mediaGradingStep.getName(), MEDIA_GRADING);
        workflowEditorButton = new MainMenuButtonInfo(workflowEditorStep.getLargeIcon(), workflowEditorStep.getName(), WORKFLOW_EDITOR);

        buttonsList.add(gamutReportButton);
        // The analyzer button follows the same proof feature rule as the analyzer substep above.
        if(proofingEnabled)
            buttonsList.add(mediaAnalyzerButton);
        buttonsList.add(mediaGradingButton);
        buttonsList.add(workflowEditorButton);
        // This step is the panel's listener, so each button's action command (the constants above)
        // reaches actionPerformed.
        stepUI = new MainMenuPanel(buttonsList, getName(), getHeadline(), getLargeIcon(), this);
    }
    
    /**
     * Creates a new ReportsStep instance. This constructor is private because this is a 
     * singleton class.
     */    
    private ReportsStep(IWizard wizard, IStep aParent)
    {
        super(wizard, aParent);
        // This runs before initUI, so the server feature check decides whether the media analyzer
        // is listed. The field's default of true is always overwritten here.
        proofingEnabled = OnyxSecurityManager.getProvider().isServerFeatureSupported(ServerFeature.SERVERFEATURE_PROOF);
    }
}
