/*
 * A wizard substep for the black generation step: its read button builds the table, and it
 * implements IProfileStep so the profile process can report start, success, failure or cancel back
 * to it. Each callback defers its work to the Swing event thread, then updates the wizard message
 * and this step's state. Success also enables the parent's test image step. Each state change is
 * passed on to the progress panel and to the parent step.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.SwingUtilities;

import onyx.core.colorprocess.IProfileStep;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ReadSwatchDropdownButton;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.BuildTableBlackGenerationTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.repository.ModeRepository;

/**
 * Contains utilities specific to the Read Swatch functionality, and performs
 * the build table step. This is the second substep of the step.
 */
class BuildTableStep extends BasicStep implements IProfileStep
{
   protected StepProgressPanel buildTablePanel;
   private ReadSwatchDropdownButton readButton;
   StepState tempState;
   
   final BlackGenerationStep blackGenerationStep;
   
   /**
    * The wizard and all display strings come from the parent step, so the parent must be fully
    * built before this substep is created.
    */
   BuildTableStep(BlackGenerationStep p_parent)
   {
      super(p_parent.wizard, p_parent);
      
      blackGenerationStep = p_parent;
      
      String incompleteString = blackGenerationStep.getString("blackgenerationprofile_read_instructions");
      String completeString = blackGenerationStep.getString("blackgenerationprofile_read_success");
      String failedString = blackGenerationStep.getString("blackgenerationprofile_read_failure");
      
      buildTablePanel = new StepProgressPanel(
         2,
         incompleteString, completeString, failedString);
      
      readButton = new ReadSwatchDropdownButton(this);
      readButton.setText(blackGenerationStep.getString("build_table"));
      buildTablePanel.addTop(readButton);
      buildTablePanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH)); // extra strut beside the read button
      
      // Setting the inherited stepUI makes the progress panel, with the read button on it, this
      // step's visible content.
      this.stepUI = buildTablePanel;
      
      // The read button is the only component this constructor registers for focus handling.
      focusableComponents.add(readButton);
      
      topics.add(new BuildTableBlackGenerationTopic());
   }
   
   public void enableComponents(boolean p_isEnabled)
   {
      readButton.setEnabled(p_isEnabled);
      buildTablePanel.setEnabled(p_isEnabled);
   }
   
   public String getHeadline()
   {
      return blackGenerationStep.getString("build_table");
   }

   public String getName()
   {
      return blackGenerationStep.getString("build_table");
   }
   
   public ArrayList<ITopic> getTopics()
   {
      // A copy is returned, so callers can change the list without altering this step's own
      // topics.
      return new ArrayList<ITopic>(topics);
   }
   
   public IPrinter getPrinter()
   {
      return MediaManagerApp.getActivePrinter();
   }
   
   public IMedia getMedia()
   {
      // The media comes from the parent's mode, so the mode must be set before the profile process
      // asks for it.
      return blackGenerationStep.mode.getMedia();
   }
   
   public IMode getMode()
   {
      return blackGenerationStep.mode;
   }
   
   public void profileFailed(final String p_errorMessage)
   {
      // Wrapping the callback in invokeLater keeps the wizard and panel updates on the Swing event
      // thread, whatever thread the profile process calls from.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() 
         {
            // Any earlier message is cleared first, so only the error text stays shown.
            wizard.clearMessage();
            wizard.showMessage(p_errorMessage, false);

            setState(StepState.INCOMPLETE);
         }
      });
   }

   public void profileSucceeded()
   {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() 
         {
            wizard.showMessage(blackGenerationStep.getString("create_blackgenerationprofile_success"), false);
            
            // After the step is marked completed, the test image step is enabled, so the user can
            // go on only after a successful build.
            blackGenerationStep.buildTableStep.setState(StepState.COMPLETED);
            
            blackGenerationStep.enableTestImageStep(true);
         }
      });
   }
   
   public void profileStarted()
   {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() 
         {
            wizard.showMessage(blackGenerationStep.getString("create_blackgenerationprofile_wait"), false);
         }
      });
   }
   
   public void profileCanceled()
   {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() 
         {
            // On cancel the step goes back to incomplete and the message is cleared, but no error
            // is shown.
            setState(StepState.INCOMPLETE);

            wizard.clearMessage();
         }
      });
   }
   
   public IModeData getModeData()
   {
      return blackGenerationStep.defaultModeData();
   }
   
   /**
    * Saves table information to persistence layer.
    * 
    * @return true if successful
    */
   final boolean saveTableInfo()
   {
      ModeRepository.reloadMode(blackGenerationStep.mode); // reload to get fresh copy of mode
      return blackGenerationStep.mode.save();
   }
   
   @Override
   public void setState(StepState p_state)
   {
      // The base state is set first, then the panel display, then the parent is told; a step with
      // no parent skips that last update.
      super.setState(p_state);
      
      buildTablePanel.setState(p_state);
      
      if(parentStep != null) {
        parentStep.setSubstepState(this, p_state);
      }
   }
}
