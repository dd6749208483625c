/*
 * Runs the black generation (GCR) wizard step as one shared instance, created on first request. It
 * pairs a profile chooser sub-step with a table-building sub-step and a test image area. It
 * listens for mode changes, and when the mode differs it records the new mode and that mode's
 * default GCR data. saveChanges makes the chosen data the mode's default and saves the mode, and
 * needsSaving compares the current selection with the recorded data. The chooser sub-step reaches
 * back into buildTableStep and the test image controls, so initUI must create both sub-steps
 * before either is used.
 */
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
 * Handles the setup of black generation CMSType
 */
public class BlackGenerationStep extends BasicStep implements IModeUpdateListener
{
   static final CMSType stepType = CMSType.GCR;
   
   /**
    * Shared single instance; it is created and read only inside the synchronized getInstance.
    */
   @GuardedBy("BlackGenerationStep.class") private static BlackGenerationStep instance = null;
   private ChooseProfileChooserStep chooseProfileStep;
   BuildTableStep buildTableStep;
   IMode mode = null;
   
   private IModeData originalModeData = null;
   
   /**
    * The first call builds and lays out the step; later calls only swap in the given wizard and
    * keep the existing UI, mode and selections.
    */
   public static synchronized BlackGenerationStep getInstance(IWizard p_wizard)
   {
      if(instance == null)
      {
         instance = new BlackGenerationStep(p_wizard);
         instance.initUI();
      }
      else
      {
         instance.wizard = p_wizard;
      }
      
      return instance;
   }
   
   private BlackGenerationStep(IWizard p_wizard)
   {
      super(p_wizard, null);
      
      // Registers with ModeUpdateManager so that mode changes arrive through processModeChange.
      ModeUpdateManager.addListener(this);
   }
   
   private void initUI()
   {
      topics.clear();
      focusableComponents.clear();
      
      stepUI = new TransPanel(new StackedBorderLayout(5, 5));
      
      stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
      
      chooseProfileStep = new ChooseProfileChooserStep(this);
      
      buildTableStep = new BuildTableStep(this);
      
      // The table sub-step starts disabled; ChooseProfileChooserStep.CMSSelected enables it once a
      // profile is chosen.
      buildTableStep.enableComponents(false);
      
      // The order matters: the chooser is added before the table step, and each sub-step UI is
      // stacked north in that order.
      steps.clear();
      steps.add(chooseProfileStep);
      steps.add(buildTableStep);
      
      // Add sub-step UI components
      for(IStep substep : steps)
      {
         stepUI.add(substep.getUI(), BorderLayout.NORTH);
         focusableComponents.addAll(substep.getFocusableComponents());
      }
      
      stepUI.add(createTestImageStep(false, true, AddSelectModeDataPanel.BUTTON_WIDTH + 5), BorderLayout.SOUTH);
   }

   public String getHeadline()
   {
      return StepDefinition.BLACK_GENERATION_STEP.getDescription();
   }

   public String getName()
   {
      return StepDefinition.BLACK_GENERATION_STEP.getName();
   }
   
   public ArrayList<StatusPanelEntry> getStatusPanelEntries()
   {
      return StatusPanelCreator.createStatusPanels(mode);
   }
   
   /**
    * A mode that is the same object as the current one is ignored. Otherwise originalModeData
    * becomes the first GCR mode data flagged as default, or null when the mode is null or has
    * none, before the base class handles the change.
    */
   public void processModeChange(Object p_sender, IMode p_mode)
   {
      // skip if the same
      if(mode == p_mode) {
        return;
      }
      
      mode = p_mode;
      
      originalModeData = null;
      
      if (mode != null) 
      {
        for(IModeData data : mode.getModeData(stepType))
        {
          if(data.isDefault())
          {
            originalModeData = data;
            
            break;
          }
        }
      }

      super.processModeChange(p_sender, p_mode);
   }

   public void enableComponents(boolean p_isEnabled)
   {
      chooseProfileStep.enableComponents(p_isEnabled);
      buildTableStep.enableComponents(p_isEnabled);

      // The test image area is enabled only when enabling and the chooser's current selection has
      // a valid table; for example, enableComponents(true) with no selection leaves it disabled.
      boolean hasTable = false;
      IModeData defaultGCR = defaultModeData();
      
      if(defaultGCR != null)
      {
         TableFile table = defaultGCR.getTable();
         
         if(table != null && table.isValid())
         {
            hasTable = true;
         }
      }
      
      enableTestImageStep(p_isEnabled && hasTable);
   }

   final IModeData defaultModeData()
   {
      return chooseProfileStep.getDefault();
   }

   final String getString(String p_key)
   {
      return StepUtils.getString(p_key);
   }
   
   public void prepareForDisplay()
   {
      if(mode == null)
      {
         enableComponents(false);
      }
      else
      {
         enableComponents(true);
         // The chooser gets the mode only when there is one; with a null mode everything is just
         // disabled.
         chooseProfileStep.setMode(mode);
      }
      
      super.prepareForDisplay();
   }

   /**
    * With no profile chosen it returns true and saves nothing. Chosen data is made the default and
    * saved only if it has a valid table or a valid swatch. With no mode, or chosen data that has
    * neither, it returns false.
    */
   public boolean saveChanges()
   {
      if(mode != null)
      {
         IModeData gcrData = chooseProfileStep.getCMS();
         
         if(gcrData == null)
         {
            //GCR profile is not needed to finish the workflow. So no mandatory steps. 
            ErrorLog.getInstance().logInfo("Black Generation Profile not specified, but not needed to complete the workflow.");
            return true;
         }
         
         TableFile table = gcrData.getTable();
         
         // Because && binds tighter than ||, this reads as a valid table or a valid swatch.
         if((table != null && table.isValid()) || gcrData.getSwatch() != null && gcrData.getSwatch().isValid())
         {
            mode.setDefaultModeData(gcrData);
            mode.save(); // save mode info
            // Remembering the saved data makes needsSaving report false for it afterwards, as long
            // as it stays flagged default.
            originalModeData = gcrData;
            return true;
         }
      }
      
      return false;
   }
   
   // override
   public boolean needsSaving()
   {
     // True only for a valid selection that is either not flagged default or is a different object
     // from originalModeData; with no selection it is false.
     IModeData gcrData = chooseProfileStep.getCMS();
     
     return (gcrData != null && (
             (!gcrData.isDefault()) || 
             (gcrData != originalModeData)) &&
             gcrData.isValid());
   }
}
