package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JCheckBox;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.repository.NamedNode;
import onyx.framework.utils.Resolution;
import onyx.mediamanager.controls.PrintImageDropdownButton;
import onyx.mediamanager.controls.PrintImageDropdownButton.PrintImageUser;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.process.PrintSettings;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMode;
import onyx.printer.InkRestriction;
import onyx.printer.MLInfo;
import onyx.printer.PageSize;

class PrintSwatchStep extends BasicStep implements ActionListener,PrintImageUser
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
    // Step number 1 in the progress panel; the choose step uses 2.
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
    allowSelectionCB.setSelected(parent.allowSelection);
    printSwatchPanel.addTop(printButton);
    printSwatchPanel.add(allowSelectionCB, "NorthRight");
    stepUI = printSwatchPanel;
    // Skipping was chosen before this step was built, so it starts completed.
    if (parent.allowSelection) {
      setState(StepState.COMPLETED);
    }
  }

  final void handleAllowSelectionClick()
    {
      inkRestrictionsStep.allowSelection = allowSelectionCB.isSelected();
      // Without a print and without skipping, choosing values is not allowed and the grid is
      // disabled.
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
      // Any toggle marks the step dirty, even one that only sets back the previous value.
      inkRestrictionsStep.needsSaving = true;
    }

  @Override
  public void enableComponents(boolean enabled)
  {
    printButton.setEnabled(enabled);
    allowSelectionCB.setEnabled(enabled);
    // Disabling the controls also shows the step as busy, for example while printing.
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
    // An unvisited step always reports incomplete, whatever its panel shows.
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
      // Pressing print clears the skip option, so completion then depends on the print.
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
      // With no mode there is nothing to print, so the request is dropped quietly.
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
      // Controls are disabled here; finishPrint turns them back on when the worker ends.
      setBusy(true);
      inkRestrictionsStep.printSwatchStep.enableComponents(false);
      inkRestrictionsStep.chooseRestrictionsStep.enableComponents(false);
      inkRestrictionsStep.statusArea.removeAll();
      inkRestrictionsStep.statusPanel = new StatusDisplayPanel(null);
      inkRestrictionsStep.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.PROCESSING);
      inkRestrictionsStep.statusPanel.setNumberOfJobs(1);
      inkRestrictionsStep.statusPanel.setCancelVisible(true);
      inkRestrictionsStep.statusPanel.setMessage(inkRestrictionsStep.getString("generating"));
      inkRestrictionsStep.statusPanel.setIndeterminate(true);
      inkRestrictionsStep.statusArea.add(inkRestrictionsStep.statusPanel, "Center");
      // The producer and options are made once and reused by later prints in this step.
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
      // Runs on the single-thread executor, so prints run one at a time in order.
      inkRestrictionsStep.executor.execute(inkRestrictionsStep.inkRestrictionsRunnable);
    }

  @Override
  public ISourceImage getImage(Resolution rip)
  {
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
          // Example set: the last ink gets the full 255 and all the others get 0.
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
    // Done when the print succeeded or when skipping is selected.
    return !allowSelectionCB.isSelected() && printSwatchPanel.getState() != StepProgressPanel.State.COMPLETE;
  }

  @Override
  public boolean loadStepStatus(NamedNode workflowNode)
  {
    boolean wasDirty = false;
    if (workflowNode != null) {
      NamedNode stepNode = workflowNode.getChild(getShortName());
      if (stepNode != null) {
        String value = stepNode.getAttribute("allowSelection");
        if (value != null && value.length() > 0) {
          inkRestrictionsStep.allowSelection = Boolean.parseBoolean(value);
          allowSelectionCB.setSelected(inkRestrictionsStep.allowSelection);
          // Replays the toggle so both substeps match the loaded flag; the dirty flag it sets is
          // cleared on the next line.
          handleAllowSelectionClick();
          wasDirty = inkRestrictionsStep.needsSaving = false;
        }
        // Read after the toggle, so a loaded true does not change the states set just above.
        value = stepNode.getAttribute("swatchPrinted");
        if (value != null && value.length() > 0) {
          inkRestrictionsStep.swatchPrinted = Boolean.parseBoolean(value);
        }
      }
    }
    wasDirty |= super.loadStepStatus(workflowNode);
    return wasDirty;
  }

  @Override
  public NamedNode saveStepStatus(NamedNode workflowNode)
  {
    workflowNode = super.saveStepStatus(workflowNode);
    if (workflowNode != null) {
      workflowNode.setAttribute("allowSelection", String.valueOf(inkRestrictionsStep.allowSelection));
      workflowNode.setAttribute("swatchPrinted", String.valueOf(inkRestrictionsStep.swatchPrinted));
    }
    return workflowNode;
  }

}
