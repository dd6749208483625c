/*
 * Wraps an AddSelectModeDataPanel for GCR mode data in a progress panel and serves as the first
 * sub-step of BlackGenerationStep. CMSSelected receives the newly chosen data or null. It marks
 * this step complete or incomplete and drives the parent's table sub-step and test image controls.
 * The test image ends up enabled only when the chosen data has a valid table. The parent reads the
 * current selection through getCMS or getDefault.
 */
package onyx.mediamanager.steps;

import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.SelectBlackGenerationProfileTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMode;
import onyx.printer.IModeData;

/**
 * This step is for creating a new black generation profile, or for choosing
 * and updating an existing one.
 */
class ChooseProfileChooserStep extends BasicStep implements ICMSChooserStep
{
   private StepProgressPanel choosePanel;
   private AddSelectModeDataPanel CMSPanel;
   
   /**
    * Parent reference, used for localized strings and to reach the sibling buildTableStep and the
    * test image controls.
    */
   final BlackGenerationStep blackGenerationStep;
   
   ChooseProfileChooserStep(BlackGenerationStep p_parentStep)
   {
      super(p_parentStep.wizard, p_parentStep);
      
      blackGenerationStep = p_parentStep;
      
      String createPanelTitle = p_parentStep.getString("select_rename_blackgenerationprofile");
      
      // The same title is shown for all three progress states.
      choosePanel = new StepProgressPanel(
         1, 
         createPanelTitle, createPanelTitle, createPanelTitle);
      
      CMSPanel = new AddSelectModeDataPanel(
         this,
         null, 
         BlackGenerationStep.stepType, 
         p_parentStep.getString("blackgenerationprofile_create"), 
         p_parentStep.getString("blackgenerationprofile_name_exists"));
      
      choosePanel.addTop(CMSPanel);
      
      stepUI = choosePanel;
      
      focusableComponents.addAll(CMSPanel.getFocusableComponents());
      
      topics.add(new SelectBlackGenerationProfileTopic());
      
      // Both the panel state and the step state start incomplete until a selection arrives.
      choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
      
      setState(StepState.INCOMPLETE);
   }
   
   /**
    * Returns the panel's current selection, not the default stored on the mode.
    */
   public IModeData getDefault()
   {
      return getCMS();
   }
   
   public String getName()
   {
      return blackGenerationStep.getString("choose_blackgenerationprofile");
   }
   
   public void enableComponents(boolean p_isEnabled)
   {
      CMSPanel.enableComponents(p_isEnabled);
      
      choosePanel.setEnabled(p_isEnabled);
   }
   
   public void setMode(IMode p_mode)
   {
      CMSPanel.setMode(p_mode);
   }
   
   public IModeData getCMS()
   {
      return CMSPanel.getCMS();
   }
   
   public void CMSSelected(IModeData data)
   {
      // A null selection marks this step and the table step incomplete and disables the table
      // step, but leaves the test image control as it was.
      if(data == null)
      {
         choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
         
         setState(StepState.INCOMPLETE);

         blackGenerationStep.buildTableStep.setState(StepState.INCOMPLETE);
         blackGenerationStep.buildTableStep.setEnabled(false);
      }
      else
      {
         choosePanel.setState(StepProgressPanel.State.COMPLETE);
         setState(StepState.COMPLETED);
         
         blackGenerationStep.buildTableStep.enableComponents(true);
         // The test image is enabled first, then disabled again below when the data lacks a valid
         // table, so its final state follows the table.
         blackGenerationStep.enableTestImageStep(true);
         
         if(data.getTable() != null && data.getTable().isValid())
         {
            blackGenerationStep.buildTableStep.setState(StepState.COMPLETED);
         }
         else
         {
            blackGenerationStep.buildTableStep.setState(StepState.INCOMPLETE);
            blackGenerationStep.enableTestImageStep(false);
         }
      }
   }
}
