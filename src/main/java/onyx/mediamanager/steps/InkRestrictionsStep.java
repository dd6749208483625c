/*
 * Drives an ink restriction page as one shared step with two substeps: one prints a swatch of
 * restriction levels, the other lets the user pick a level per channel from a grid. The step holds
 * originalRestrictions, read from the current mode, and newRestrictions, built from them with
 * cloneRestrictions. Printing applies newRestrictions temporarily through a single-thread
 * executor, and saveChanges writes them only when they differ from the originals. A mode change
 * only sets a flag; setMode rebuilds the page on the next prepareForDisplay. The loadedFromDisk
 * flag keeps that rebuild from discarding progress just restored from a saved workflow.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.color.swatch.ColorSpaceSwatch;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.repository.NamedNode;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.helptopics.ChooseRestrictionsValueTopic;
import onyx.mediamanager.helptopics.MeasurementToolTopic;
import onyx.mediamanager.helptopics.PrintRestrictionsSwatchTopic;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.InkRestriction;
import onyx.printer.MLInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import javax.swing.JCheckBox;
import onyx.framework.utils.Resolution;
import onyx.mediamanager.controls.PrintImageDropdownButton;
import onyx.mediamanager.controls.PrintImageDropdownButton.PrintImageUser;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.process.PrintSettings;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.printer.IMode;
import onyx.printer.PageSize;

/**
 * class used to print swatches, allows user to select appropriate ink restrictions
 */
public class InkRestrictionsStep extends AbstractInkRestrictionsStep
{
  /**
   * Swatch from the last updateGrid; both the grid and the print substep's image are drawn from
   * it.
   */
  ColorSpaceSwatch         colorSpaceSwatch;
  /**
   * Holds the print status panel; emptied when the page is reset, reloaded, or a print ends in
   * error.
   */
  JPanel                   statusArea;
  /**
   * Created anew by each print; stays null until the first one, which setPrintStatus checks for.
   */
  StatusDisplayPanel       statusPanel;
  PrintSwatchStep          printSwatchStep;
  ChooseRestrictionsStep   chooseRestrictionsStep;
  @GuardedBy("InkRestrictionsStep.class") private static InkRestrictionsStep instance;
  InkRestrictionsWrapperStep wrapper;
  /**
   * Set by changeMode and consumed by prepareForDisplay, which then rebuilds the page for the new
   * mode.
   */
  private boolean reset = false;
  /**
   * True once a swatch copy has printed successfully; together with allowSelection it gates grid
   * completion.
   */
  boolean                  swatchPrinted = false;
  /**
   * Print options and image producer are cached after the first print and dropped on a mode change
   * or when the instance is reused.
   */
  PrintOptions             printOptions;
  ImageProducer            imageProducer;
  ISourceImage             sourcePreviewImage;
  /**
   * A single worker thread, so swatch prints run one at a time in submission order.
   */
  final ExecutorService    executor = Executors.newSingleThreadExecutor();
  InkRestrictionsRunnable  inkRestrictionsRunnable;
  /**
   * Set when the user ticks the checkbox to choose restrictions without printing a swatch.
   */
  boolean                  allowSelection = false;
  /**
   * True from loadStepStatus until the next display or save; while set, setMode keeps the loaded
   * flags and substep states, and initUI keeps the restrictions.
   */
  private boolean          loadedFromDisk;

  /**
   * Class can only have one instance, use this method to retrieve it 
   * @param wizard
   * @return instance of InkRestrictionsStep
   */
  public static InkRestrictionsStep getInstance(IWizard wizard, InkRestrictionsWrapperStep wrapperStep)
  {
    // The first call builds the UI. Later calls keep the existing substeps and selections, but
    // bind the instance to the given wizard and drop cached print objects so they are rebuilt for
    // it.
    if (instance == null) {
      instance = new InkRestrictionsStep(wizard, wrapperStep);
      instance.initUI();
    } else {
      //--there is already an InkRestrictionsStep instance,
      //--assume it was instantiated in the context of a different wizard
      instance.wizard = wizard;
      instance.imageProducer = null;
      instance.printOptions = null;
    }
    return instance;
  }

  /**
   * Handles initialization of the class
   * @param w
   */
  private InkRestrictionsStep(IWizard w, InkRestrictionsWrapperStep wrapperStep)
  {
    super(w);
    wrapper = wrapperStep;
  }

    /**
    * Initialize the user interface
    */
  private void initUI()
  {
    topics.clear();
    focusableComponents.clear();
    // Restrictions restored from a saved workflow survive the rebuild.
    if (!loadedFromDisk) {
      newRestrictions.clear();
      originalRestrictions.clear();
    }

    //--install layout manager for use with custom stacking panel
    stepUI = new TransPanel(new StackedBorderLayout(5, 5));
    //--step doesn't need a border; substeps will draw their own
    stepUI.setBorder(null);
    // Selection starts disallowed, so the grid stays disabled and unbuilt until a print or the
    // checkbox enables it.
    allowSelection = false;
    printSwatchStep = new PrintSwatchStep(this);
    chooseRestrictionsStep = new ChooseRestrictionsStep(this);
    chooseRestrictionsStep.enableComponents(allowSelection);
    steps.clear();
    steps.add(printSwatchStep);
    steps.add(chooseRestrictionsStep);
    // Each substep's panel is stacked at the top in list order, and its focusable controls are
    // collected for the page.
    for(IStep s : steps){
      focusableComponents.addAll(s.getFocusableComponents());
      stepUI.add(s.getUI(), "North");
    }
    statusArea = new JPanel(new StackedBorderLayout());
    stepUI.add(statusArea, "North");
    // The test image step goes at the bottom, below the status area.
    stepUI.add(createTestImageStep(true, true), "South");
    enableTestImageStep(true);

    topics.add(new PrintRestrictionsSwatchTopic());
    topics.add(new ChooseRestrictionsValueTopic());
    topics.add(new MeasurementToolTopic());
  }

  /**
   * This method retrieves the appropriate string from the resource bundle.
   * @param key
   * @return
   */
  @Override
  public String getString(String key)
  {
    return StepUtils.getString(key);
  }

  /**
   * Returns the preferred size of this step
   * @return
   */
  @Override
  public Dimension getPreferredSize()
  {
    return new Dimension(620, 480);
  }

  /**
   * Returns the headline for this step.
   * @return
   */
  @Override
  public String getHeadline()
  {
    return StepDefinition.INK_RESTRICTIONS_STEP.getDescription();
  }

  /**
   * Returns the step name.
   * @return
   */
  @Override
  public String getName()
  {
    return StepDefinition.INK_RESTRICTIONS_STEP.getName();
  }

  /**
   * Returns the step ID.
   * @return
   */
  @Override
  public String getID()
  {
    return StepDefinition.INK_RESTRICTIONS_STEP.getID();
  }

  /**
   * Sets the UI to reflect current mode
   */
  private void setMode()
  {
    // A fresh visit resets both substeps to incomplete and disables the grid; after a workflow
    // load, the restored states are kept.
    if (!loadedFromDisk) {
      allowSelection = false;
      swatchPrinted = false;
      printSwatchStep.setState(StepState.INCOMPLETE);
      printSwatchStep.enableComponents(true);
      printSwatchStep.setAllowSelection(false);
      chooseRestrictionsStep.setState(StepState.INCOMPLETE);
      chooseRestrictionsStep.enableComponents(false);
    }
    // newRestrictions starts as cloneRestrictions of the mode's values; prePrint applies it during
    // a print, and finishPrint reinstalls originalRestrictions afterwards.
    if (mode != null) {
      originalRestrictions = getModeRestrictions();
      newRestrictions = cloneRestrictions(originalRestrictions);
    } else {
      originalRestrictions.clear();
      newRestrictions.clear();
    }
    // Flags channels that break the pattern saveInkRestrictionData produces: each restriction
    // before the last must equal (int)(0.8 × last). With a last value of 200, each other entry
    // must be 160; a 150 turns the warning on.
    if (newRestrictions.size() > 0) {
      boolean warning = false;
      for (Map.Entry<MLInfo.Channel, Vector<InkRestriction>> curEntry : newRestrictions.entrySet()) {
        Vector<InkRestriction> curRestrictions = curEntry.getValue();
        InkRestriction maxRestriction = curRestrictions.lastElement();
        int maxId = maxRestriction.getRestriction();
        for (InkRestriction curRestriction : curRestrictions) {
          if (!curRestriction.equals(maxRestriction)) {
            if (((int) (.80 * maxId)) != (curRestriction.getRestriction())) {
              warning = true;
            }
          }
        }
      }
      chooseRestrictionsStep.showWarning(warning);
    }
   // Even after a load, a page that allows selection or has a printed swatch shows the print
   // substep as completed.
   if (allowSelection || swatchPrinted) {
     printSwatchStep.setState(StepState.COMPLETED);
   }
   // The grid is rebuilt from the new restrictions before completion is re-checked.
   chooseRestrictionsStep.updateGrid();
   chooseRestrictionsStep.validateComplete();
   statusArea.removeAll();
  }

  /**
   * utility method used to update restrictions data from outside InkRestrictionsStep
   * @param restrictions
   */
  public void updateInkRestrictions(LinkedHashMap<MLInfo.Channel, Vector<InkRestriction>> restrictions)
  {
      // For restrictions changed from outside this step; the grid is rebuilt from them and the
      // pattern warning is always shown.
      setNewRestrictions(restrictions);
      chooseRestrictionsStep.updateGrid();
      chooseRestrictionsStep.showWarning(true);
      chooseRestrictionsStep.validateComplete();
  }

  /**
   * Saves the ink restrictions selected
   */
  @Override
  public boolean saveChanges()
  {
    // Refuses to save while the print substep is neither completed nor bypassed by the checkbox.
    if (printSwatchStep.needsSaving()) {
      new MessageDialog(getString("complete_all_steps"), "", MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
      return false;
    }
    // Completion is re-checked only when the grid is enabled.
    if (chooseRestrictionsStep.grid.isEnabled()) {
      chooseRestrictionsStep.validateComplete();
    }
    boolean isSame = false;
    // With no edited restrictions, the originals are reused when present and counted as unchanged,
    // so nothing is written; with none at all, the save fails.
    if (newRestrictions.isEmpty()) {
      if (originalRestrictions.isEmpty()) {
        new MessageDialog(getString("restrictions_needed"), "", MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
        return false;
      }
      newRestrictions = cloneRestrictions(originalRestrictions);
      //--prevent redundant save
      isSame = true;
      chooseRestrictionsStep.setState(StepState.COMPLETED);
      setState(getState());
    }
    if (!isSame) {
      //--don't save if restrictions haven't changed
      isSame = equalRestrictions(newRestrictions, originalRestrictions);
    }
    if (!isSame) {
      saveInkRestrictions(newRestrictions);
    }
    // A save clears both the dirty flag and the loaded-from-disk mode, and marks the page
    // completed.
    needsSaving = false;
    loadedFromDisk = false;
    setState(StepState.COMPLETED);
    return true;
  }

  /**
   * Check to see if this page needs to be saved before the next one can be displayed
   * @return
   */
  @Override
  public boolean needsSaving()
  {
    // The dirty flag alone is not enough: edits that end back at the original values need no save.
    return needsSaving && !equalRestrictions(newRestrictions, originalRestrictions);
  }

  @Override
  public void prepareForDisplay()
  {
    // A mode change deferred by changeMode is applied here once, before the base display logic
    // runs.
    if (reset) {
      setMode();
      reset = false;
    }
    super.prepareForDisplay();
    // After its first display, the page no longer treats its state as freshly loaded.
    loadedFromDisk = false;
  }

  /**
   * Called when the mode has changed; the UI is refreshed on the next display.
   */
  @Override
  public void changeMode()
  {
    // Only marks the page for a rebuild; the cached image producer and options belong to the old
    // mode and are dropped.
    reset = true;
    imageProducer = null;
    printOptions = null;
  }

  @Override
  public void changePageSize()
  {
    // do nothing
  }

  /**
   * Loads the step status from the workflow node
   */
  @Override
  public boolean loadStepStatus(NamedNode workflowNode)
  {
    boolean wasDirty = false;
    // Set before the base load, so a setMode run during the next display keeps the restored flags
    // and restrictions instead of resetting them.
    loadedFromDisk = true;
    wasDirty = super.loadStepStatus(workflowNode);
    // Any status panel left from an earlier print is removed.
    statusArea.removeAll();
    return wasDirty;
  }

  @Override
  public void setState(StepState s)
  {
    // Forwards the state to both substeps, which are null until initUI creates them.
    super.setState(s);
    if (printSwatchStep != null) {
      printSwatchStep.setState(s);
    }
    if (chooseRestrictionsStep != null) {
      chooseRestrictionsStep.setState(s);
    }
  }

  @Override
  public StepState getState()
  {
    // The page is completed only when both substeps are; otherwise the base state is reported.
    StepState printState = printSwatchStep == null ? StepState.INCOMPLETE : printSwatchStep.getState();
    StepState chooseState = chooseRestrictionsStep == null ? StepState.INCOMPLETE : chooseRestrictionsStep.getState();
    if (printState.equals(StepState.COMPLETED) && chooseState.equals(StepState.COMPLETED)) {
      return StepState.COMPLETED;
    } else {
      return super.getState();
    }
  }

  @Override
  public boolean isEnabled()
  {
    return super.isEnabled();
  }

    /**
     * Print substep: a print button that starts a swatch print, and a checkbox that allows
     * choosing restrictions without printing. Completing this substep is what enables the grid.
     */
    static class PrintSwatchStep extends BasicStep implements ActionListener,PrintImageUser
    {
      protected StepProgressPanel printSwatchPanel;
      PrintImageDropdownButton printButton;
      private JCheckBox allowSelectionCB;
      final InkRestrictionsStep inkRestrictionsStep;

      PrintSwatchStep(InkRestrictionsStep parent)
      {
        super(parent.wizard, parent);
        inkRestrictionsStep = parent;
        String title1 = parent.getString("print_swatch");
        String title2 = parent.getString("print_swatch_complete");
        String title3 = parent.getString("print_swatch_failure");
        printSwatchPanel = new StepProgressPanel(1, title1, title2, title3);
        printButton = new PrintImageDropdownButton(this, parent.getString("print_swatch"));
        printButton.setEnableProfiles(false);
        focusableComponents.add(printButton);
        printButton.addActionListener(this);

        allowSelectionCB = new JCheckBox(parent.getString("allow_selection"));
        allowSelectionCB.setOpaque(false);
        focusableComponents.add(allowSelectionCB);
        allowSelectionCB.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e){
            handleAllowSelectionClick();
          }
        });
        // The checkbox mirrors the parent's flag, and a parent that already allows selection
        // starts this substep completed.
        allowSelectionCB.setSelected(parent.allowSelection);
        printSwatchPanel.addTop(printButton);
        printSwatchPanel.add(allowSelectionCB, "NorthRight");
        stepUI = printSwatchPanel;
        if (parent.allowSelection) {
          setState(StepState.COMPLETED);
        }
      }

      final void handleAllowSelectionClick()
        {
          // Unticking with no printed swatch returns both substeps to incomplete and disables the
          // grid. Otherwise this substep completes and the grid is enabled, which builds it on
          // first use. Either way the page becomes dirty.
          inkRestrictionsStep.allowSelection = allowSelectionCB.isSelected();
          if (!inkRestrictionsStep.allowSelection && !inkRestrictionsStep.swatchPrinted) {
            setState(StepState.INCOMPLETE);
            inkRestrictionsStep.chooseRestrictionsStep.setState(StepState.INCOMPLETE);
            printSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
            inkRestrictionsStep.chooseRestrictionsStep.enableComponents(false);
          } else {
            setState(StepState.COMPLETED);
            printSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
            inkRestrictionsStep.chooseRestrictionsStep.enableComponents(true);
          }
          inkRestrictionsStep.needsSaving = true;
        }

      @Override
      public void enableComponents(boolean enabled)
      {
        printButton.setEnabled(enabled);
        allowSelectionCB.setEnabled(enabled);
        // The substep shows as busy while its controls are disabled, as during a print.
        setBusy(!enabled);
      }

      public void setAllowSelection(boolean b){
        allowSelectionCB.setSelected(b);
      }

      public boolean allowSelection(){
        return inkRestrictionsStep.allowSelection;
      }

      @Override
      public String getHeadline()
      {
        return inkRestrictionsStep.getString("print_swatch");
      }

      @Override
      public String getName()
      {
        return inkRestrictionsStep.getString("print_swatch");
      }

      @Override
      public ArrayList<ITopic> getTopics()
      {
        return new ArrayList<ITopic>(topics);
      }

      @Override
      public void setState(StepState s)
      {
        super.setState(s);
        if (s == StepState.COMPLETED) {
          printSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
        } else if (s == StepState.FAILED) {
          printSwatchPanel.setState(StepProgressPanel.State.FAILURE);
        } else {
          printSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
        }
        if (parentStep != null) {
          parentStep.setSubstepState(this, s);
        }
      }

      @Override
      public StepState getState()
      {
        // An unvisited substep reports incomplete whatever its panel shows.
        if (!isVisited()) {
          return StepState.INCOMPLETE;
        }
        switch (printSwatchPanel.getState()) {
        case COMPLETE:
          return StepState.COMPLETED;
        case INCOMPLETE:
          return StepState.INCOMPLETE;
        case FAILURE:
          return StepState.FAILED;
        }
        return super.getState();
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
        if (e.getSource() == printButton) {
          // Starting a print unticks the checkbox. setSelected fires no action event, so
          // handleAllowSelectionClick does not run here and the parent's allowSelection flag is
          // left as it was.
          allowSelectionCB.setSelected(false);
        }
      }

      /**
       * Called when the print button is pressed
       * @param printSettings
       */
      @Override
      public void startPrint(PrintSettings printSettings)
        {
          // Without a mode there is nothing to print, so the request is ignored.
          if(inkRestrictionsStep.mode == null)
            return;
          prepareImages(printSettings);
        }

      /**
       * Prepare the images necessary to print the ink restiction values
       * @param printSettings
       */
        private void prepareImages(PrintSettings printSettings) {
          //--prepare for print
          inkRestrictionsStep.swatchPrinted = false;
          // Both substeps are disabled for the whole print; finishPrint in the runnable re-enables
          // them.
          setBusy(true);
          inkRestrictionsStep.printSwatchStep.enableComponents(false);
          inkRestrictionsStep.chooseRestrictionsStep.enableComponents(false);
          inkRestrictionsStep.statusArea.removeAll();
          // A new status panel with a cancel control replaces any earlier one and shows an
          // indeterminate generating state until printing starts.
          inkRestrictionsStep.statusPanel = new StatusDisplayPanel(null);
          inkRestrictionsStep.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.PROCESSING);
          inkRestrictionsStep.statusPanel.setNumberOfJobs(1);
          inkRestrictionsStep.statusPanel.setCancelVisible(true);
          inkRestrictionsStep.statusPanel.setMessage(inkRestrictionsStep.getString("generating"));
          inkRestrictionsStep.statusPanel.setIndeterminate(true);
          inkRestrictionsStep.statusArea.add(inkRestrictionsStep.statusPanel, "Center");
          // The image producer and options are created only when missing, since changeMode and
          // getInstance clear them; the runnable later installs its own fresh options on the step.
          if (inkRestrictionsStep.imageProducer == null) {
            inkRestrictionsStep.imageProducer = new ImageProducer(inkRestrictionsStep.getImage(inkRestrictionsStep.createSwatch(),
                inkRestrictionsStep.mode.getResolution()));
          }
          if (inkRestrictionsStep.printOptions == null) {
            inkRestrictionsStep.printOptions = new PrintOptions(inkRestrictionsStep.mode);
            inkRestrictionsStep.printOptions.disableAllLinearization();
          }
          inkRestrictionsStep.imageProducer.setPrintOptions(inkRestrictionsStep.printOptions, printSettings);
          inkRestrictionsStep.inkRestrictionsRunnable = new InkRestrictionsRunnable(inkRestrictionsStep, printSettings);
          // The print runs on the step's single worker thread rather than the calling thread.
          inkRestrictionsStep.executor.execute(inkRestrictionsStep.inkRestrictionsRunnable);
        }

      @Override
      public ISourceImage getImage(Resolution rip)
      {
        // Uses the swatch from the last grid rebuild rather than building a new one.
        return inkRestrictionsStep.getImage(inkRestrictionsStep.colorSpaceSwatch, rip);
      }

      @Override
      public File getImageFile(){
        return null;
      }

      @Override
      public IMode getMode()
      {
        return inkRestrictionsStep.mode;
      }

      @Override
      public PageSize getPageSize(){
        return inkRestrictionsStep.pageSize;
      }

      @Override
      public String getImageName()
      {
        return inkRestrictionsStep.getString("restrictions_image_name");
      }

      private LinkedHashMap<MLInfo.Channel, Vector<InkRestriction>> getTempInkRestrictions(){
        LinkedHashMap<MLInfo.Channel, Vector<InkRestriction>> tempRestrictions = AbstractInkRestrictionsStep.cloneRestrictions(inkRestrictionsStep.originalRestrictions);
        for(Vector<InkRestriction> curRestrictions : tempRestrictions.values()){
          for(int i=0; i < curRestrictions.size(); i++){
            if (i == curRestrictions.size() - 1) {
              curRestrictions.get(i).setRestriction(255);
            } else {
              curRestrictions.get(i).setRestriction(0);
            }
          }
        }
        return tempRestrictions;
      }

      @Override
      public boolean needsSaving()
      {
        // Outstanding work means the checkbox is unticked and no print has completed.
        return !allowSelectionCB.isSelected() && printSwatchPanel.getState() != StepProgressPanel.State.COMPLETE;
      }

      @Override
      public boolean loadStepStatus(NamedNode workflowNode)
      {
        boolean wasDirty = false;
        if (workflowNode != null) {
          NamedNode stepNode = workflowNode.getChild(getShortName());
          if (stepNode != null) {
            // Read before the toggle, so a loaded true counts when the substep states are set below.
            String value = stepNode.getAttribute("swatchPrinted");
            if (value != null && value.length() > 0) {
              inkRestrictionsStep.swatchPrinted = Boolean.parseBoolean(value);
            }
            value = stepNode.getAttribute("allowSelection");
            if (value != null && value.length() > 0) {
              inkRestrictionsStep.allowSelection = Boolean.parseBoolean(value);
              allowSelectionCB.setSelected(inkRestrictionsStep.allowSelection);
              // Replays the checkbox handler to apply the loaded flags to both substeps and the
              // grid. It then clears the dirty flag that the handler sets, since a load is not a
              // user change.
              handleAllowSelectionClick();
              wasDirty = inkRestrictionsStep.needsSaving = false;
            }
          }
        }
        // Dirty status from the base load is combined in.
        wasDirty |= super.loadStepStatus(workflowNode);
        return wasDirty;
      }

      @Override
      public NamedNode saveStepStatus(NamedNode workflowNode)
      {
        workflowNode = super.saveStepStatus(workflowNode);
        if (workflowNode != null) {
          // Both flags are saved so that a reload can restore the substep states without
          // reprinting.
          workflowNode.setAttribute("allowSelection", String.valueOf(inkRestrictionsStep.allowSelection));
          workflowNode.setAttribute("swatchPrinted", String.valueOf(inkRestrictionsStep.swatchPrinted));
        }
        return workflowNode;
      }

    }
}
