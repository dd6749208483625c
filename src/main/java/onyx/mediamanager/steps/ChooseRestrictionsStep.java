/*
 * Presents a grid with one row per ink channel, where the clicked column sets that channel's
 * restriction percentage. Selections go into the selected array, are converted to 0–255 values and
 * written into the parent step's newRestrictions map; updateGrid rebuilds the grid from that same
 * map. The grid may complete only once the parent reports allowSelection or swatchPrinted. The
 * substep keeps its state in its progress panel rather than in the base class. prePrint and
 * finishPrint bracket a swatch print: the first installs the edited restrictions, the second puts
 * the originals back.
 */
package onyx.mediamanager.steps;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.gridselector.GridSelectionEvent;
import onyx.framework.controls.gridselector.GridSelectionListener;
import onyx.framework.controls.gridselector.GridSelector;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.InkRestriction;
import onyx.printer.MLInfo;

class ChooseRestrictionsStep extends BasicStep implements GridSelectionListener
{

  private StepProgressPanel chooseSwatchPanel;
  GridSelector              grid;
  /**
   * Last value passed to enableComponents; each newly built grid is given this enabled state.
   */
  private boolean           gridEnabled;
  /**
   * True while updateGrid rebuilds, so that preselection notifications only fill selected and
   * neither save nor revalidate.
   */
  private boolean           gridUpdating;
  private JPanel            gridPanel;
  /**
   * Chosen percentage per grid row, stored as (column + 1) * 5, or -1 for a row not picked since
   * the last rebuild; index r is paired with the r-th channel of newRestrictions.
   */
  private int[]             selected;
  private MessagePanel      warningLabel;
  final InkRestrictionsStep inkRestrictionsStep;

  ChooseRestrictionsStep(InkRestrictionsStep parent)
  {
    super(parent.wizard, parent);
    inkRestrictionsStep = parent;
    String title1 = parent.getString("choose_restrictions_swatch");
    chooseSwatchPanel = new StepProgressPanel(2,
        title1, title1, title1);
    // If selection is already allowed, the panel starts completed, since validateComplete needs no
    // printed swatch in that case.
    if (parent.allowSelection) {
      chooseSwatchPanel.setState(StepState.COMPLETED);
    }
    gridPanel = new TransPanel(new StackedBorderLayout());
    chooseSwatchPanel.add(gridPanel, "North");
    warningLabel = new MessagePanel(parent.getString("ink_restriction_warning"), 2);
    // The warning starts hidden; showWarning reveals it when loaded restrictions break the 80%
    // pattern, and a saved grid selection hides it again.
    warningLabel.setVisible(false);
    chooseSwatchPanel.add(warningLabel, "North");
    stepUI = chooseSwatchPanel;
  }

  public void showWarning(boolean warn){
    // setVisible is called only when the visibility actually changes.
    if((warn && !warningLabel.isVisible()) || (!warn && warningLabel.isVisible()))
      warningLabel.setVisible(warn);
  }

  @Override
  public void enableComponents(boolean enabled)
  {
    this.gridEnabled = enabled;
    warningLabel.setEnabled(enabled);
    // The grid is built lazily: the first enable creates it through updateGrid, and later enables
    // just re-check completion.
    if (grid != null) {
      grid.setEnabled(enabled);
      if (enabled) {
        validateComplete();
      }
    } else {
      if (enabled) {
        updateGrid();
      }
    }
  }

  final void setPrintStatus(int currentJob, int totalJobs, float percent,
      StatusDisplayPanel.DisplayStatus display, String message, int timeRemaining)
  {
    // Does nothing until a print has created the parent's status panel.
    if (inkRestrictionsStep.statusPanel != null) {
      //--show status panel if needed
      inkRestrictionsStep.statusPanel.setVisible(true);
      inkRestrictionsStep.statusPanel.setNumberOfJobs(totalJobs);
      inkRestrictionsStep.statusPanel.setCurrentJobNumber(currentJob);
      inkRestrictionsStep.statusPanel.setJobPercentageCompleted(percent);
      inkRestrictionsStep.statusPanel.setTotalTimeRemaining(timeRemaining);
      inkRestrictionsStep.statusPanel.setIndeterminate(false);
      inkRestrictionsStep.statusPanel.setStatus(display);
      // Only error statuses pass the message text on to the panel.
      if (display.equals(StatusDisplayPanel.DisplayStatus.ERROR)) {
        inkRestrictionsStep.statusPanel.setMessage(message);
      }
      inkRestrictionsStep.statusPanel.updateUI();
    }
  }

  public void updateGrid()
  {
    gridUpdating = true;
    // Rebuilding replaces the previous grid, its listener and its selections, and refreshes the
    // parent's colorSpaceSwatch, which the print substep also draws its image from.
    gridPanel.removeAll();
    inkRestrictionsStep.colorSpaceSwatch = inkRestrictionsStep.createSwatch();
    grid = new GridSelector(inkRestrictionsStep.colorSpaceSwatch, 4);
    grid.setEnabled(gridEnabled);
    grid.setCellSize(25, 25);
    grid.setHorizontalSpacing(0);
    grid.setVerticalSpacing(0);
    grid.setGridBackground(Color.WHITE);
    Border innerBorder = BorderFactory.createLineBorder(Color.BLACK);
    Border outerBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    grid.setGridBorder(BorderFactory.createCompoundBorder(innerBorder, outerBorder));
    Font font = grid.getFont();
    Font newFont = font.deriveFont(font.getStyle() | Font.BOLD, font.getSize());
    grid.setFont(newFont);
    grid.addGridSelectionListener(this);
    // Row label width is the widest row header plus 10 pixels of padding on each side.
    int rowWidth = 0;
    for (int y = 0; y < grid.getRowCount(); ++y) {
      JLabel rowLabel = new JLabel(grid.getHeaderForRow(y));
      int label_width = rowLabel.getPreferredSize().width;
      rowWidth = Math.max(rowWidth, label_width);
    }
    grid.setRowLabelWidth(10 + rowWidth + 10);
    // Every row starts unselected (-1) until preselection or a click fills it.
    selected = new int[inkRestrictionsStep.colorSpaceSwatch.getRowCount()];
    for (int i = 0; i < selected.length; ++i) {
      selected[i] = -1;
    }

    // Preselects each channel's cell from its last restriction, mapping 0–255 back to a column.
    // For 204: 204/255*20 + 0.5 = 16.5, truncated to 16, minus 1 gives column 15.
    // gridSelectionPerformed turns that back into (15+1)*5 = 80%. Channels map to rows in map
    // iteration order.
    if (inkRestrictionsStep.newRestrictions.size() > 0) {
      int channelCount = 0;
      for (MLInfo.Channel channel : inkRestrictionsStep.newRestrictions.keySet()) {
        int restriction = inkRestrictionsStep.newRestrictions.get(channel).lastElement().getRestriction();
        grid.selectCell(channelCount++, (int) (restriction / 255.0 * 20.0 + 0.5) - 1);
      }
    }

    gridPanel.add(grid, "CenterNonStretched");
    gridPanel.updateUI();
    stepUI.validate();
    stepUI.repaint();
    gridUpdating = false;
  }

  @Override
  public String getHeadline()
  {
    return inkRestrictionsStep.getString("choose_restrictions");
  }

  @Override
  public String getName()
  {
    return inkRestrictionsStep.getString("choose_restrictions");
  }

  @Override
  public ArrayList<ITopic> getTopics()
  {
    return new ArrayList<ITopic>(topics);
  }

  /**
   * Called before a print operation begins, to ensure that the correct ink
   * restrictions are applied to the media
   */
  public void prePrint(){
    if(inkRestrictionsStep.newRestrictions != null)
      inkRestrictionsStep.saveInkRestrictions(inkRestrictionsStep.newRestrictions);
  }

  public void finishPrint(){
    inkRestrictionsStep.saveInkRestrictions(inkRestrictionsStep.originalRestrictions);
    inkRestrictionsStep.printSwatchStep.enableComponents(true);
    inkRestrictionsStep.chooseRestrictionsStep.enableComponents(true);
  }

  @Override
  public void setState(StepState s)
  {
    // Compares against the base state, not the panel-derived getState, so a repeated value returns
    // without touching the panel or the parent.
    if (s.equals(super.getState())) {
      return;
    }
    if (s.equals(StepState.COMPLETED) && grid.isEnabled() == false) {
      //desired value overridden.  must choose swatch first.
      s = StepState.INCOMPLETE;
    }
    super.setState(s);
    // The progress panel holds the state that getState reads back, so it must be updated on every
    // change.
    if (s == StepState.COMPLETED) {
      chooseSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
    } else if (s == StepState.FAILED) {
      chooseSwatchPanel.setState(StepProgressPanel.State.FAILURE);
    } else {
      chooseSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
    }
    // Reports the new state to the parent step so it can recompute its own.
    if (parentStep != null) {
      parentStep.setSubstepState(this, s);
    }
  }

  @Override
  public StepState getState()
  {
    // The panel's state takes precedence; the base value is returned only for a panel state not
    // listed here.
    switch (chooseSwatchPanel.getState()) {
    case COMPLETE:
      return StepState.COMPLETED;
    case INCOMPLETE:
      return StepState.INCOMPLETE;
    case FAILURE:
      return StepState.FAILED;
    }
    return super.getState();
  }

  public void gridSelectionPerformed(GridSelectionEvent e)
  {
    // The percentage is stored before the updating check, so cells preselected by updateGrid are
    // still recorded in selected. Column 0 gives 5% and column 19 gives 100%.
    selected[e.getRow()] = (e.getColumn() + 1) * 5;
    if (gridUpdating) {
      //--ignore notification from update routine
      return;
    }
    // A real click re-checks completion and then writes every selection into the restriction map.
    validateComplete();
    saveInkRestrictionData();
  }

  final void validateComplete(){
    // Completion needs either the checkbox allowing selection without a print, or a swatch that
    // printed successfully.
    if (inkRestrictionsStep.allowSelection || inkRestrictionsStep.swatchPrinted) {
      if (!getState().equals(StepState.COMPLETED)) {
        setState(StepState.COMPLETED);
      }
    } else {
      setState(StepState.INCOMPLETE);
    }
  }

  private void saveInkRestrictionData(){
    // Walks the channels in map order alongside selected, so channel k takes row k's percentage;
    // rows still at -1 leave their channel as it is. The last restriction gets the full value and
    // each earlier one 80% of it: 80% gives (int)(0.8*255) = 204, and the others (int)(204*0.8) =
    // 163.
    int channelCount = 0;
    for (MLInfo.Channel channel : inkRestrictionsStep.newRestrictions.keySet()) {
      Vector<InkRestriction> curList = inkRestrictionsStep.newRestrictions.get(channel);
      if(selected[channelCount] != -1) {
        int value = (int) (selected[channelCount] / 100.0 * 255);
        for (int inkCount = 0; inkCount < curList.size(); inkCount++) {
          if (inkCount == curList.size() - 1) {
            (curList.get(inkCount)).setRestriction(value);
          } else {
            (curList.get(inkCount)).setRestriction((int) (value * 0.80));
          }
	}
      }
      channelCount++;
    }
    // Pushes the edited map to the wrapper step and hides the pattern warning, since the values
    // now follow the 80% rule. Also marks the page as needing a save.
    inkRestrictionsStep.wrapper.updateInkRestrictions(inkRestrictionsStep, inkRestrictionsStep.newRestrictions);
    showWarning(false);
    inkRestrictionsStep.needsSaving = true;
  }

  /**
   * read workflow, selected rows
   */
  @Override
  public boolean loadStepStatus(NamedNode workflowNode)
  {
    // Restores the grid selection. The attribute 'selected' holds the row count, and 's0', 's1', …
    // hold each row's value. A value that fails to parse becomes -1, while a missing one stays 0.
    if (workflowNode != null) {
      NamedNode stepNode = workflowNode.getChild(getShortName());
      if (stepNode != null) {
        int numRows = 0;
        String value = stepNode.getAttribute("selected");
        if (value != null && value.length() > 0) {
          numRows = DefaultParser.parseInt(value);
        }
        if (numRows > 0) {
          selected = new int[numRows];
          for (int i = 0; i < selected.length; ++i) {
            value = stepNode.getAttribute("s" + i);
            if (value != null && value.length() > 0) {
              selected[i] = DefaultParser.parseIntDefault(value, -1);
            }
          }
        }
      }
    }
    return super.loadStepStatus(workflowNode);
  }

  /**
   * save workflow, selected rows
   */
  @Override
  public NamedNode saveStepStatus(NamedNode workflowNode)
  {
    workflowNode = super.saveStepStatus(workflowNode);
    if (workflowNode != null) {
      // The row count is written first so loadStepStatus knows how many 'sN' attributes to read; a
      // null array is saved as 0 rows.
      workflowNode.setAttribute("selected",
          String.valueOf(selected == null ? 0 : selected.length));
      if (selected != null && selected.length > 0) {
        for (int i = 0; i < selected.length; ++i) {
          workflowNode.setAttribute("s" + i, String.valueOf(selected[i]));
        }
      }
    }
    return workflowNode;
  }
}
