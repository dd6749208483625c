package onyx.core.source.variabledata;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

/**
 * Wizard step where the user can choose if to import variable data into new columns or existing columns.
 */
public class VariableDataColumnStep implements IWizardComponent {

  private JRadioButton buttonNewColumns;
  private JRadioButton buttonExistingColumns;
  private JPanel stepPanel;

  /**
   * Publie Constructor.
   */
  public VariableDataColumnStep() {
    initializeUI();
  }

  private void initializeUI() {
    stepPanel = new JPanel();
    BoxLayout boxlayout = new BoxLayout(stepPanel, BoxLayout.Y_AXIS);
    stepPanel.setLayout(boxlayout);
    Border border = BorderFactory.createEmptyBorder(30, 20, 20, 30);
    stepPanel.setBorder(border);

    ButtonGroup group = new ButtonGroup();

    buttonExistingColumns = new JRadioButton(getString("import3_existing"));
    // Existing columns is the default, so handleResult always finds one button selected.
    buttonExistingColumns.setSelected(true);
    buttonExistingColumns.setFocusPainted(false);
    buttonNewColumns = new JRadioButton(getString("import3_new"));
    buttonNewColumns.setFocusPainted(false);

    // The group makes the two buttons mutually exclusive, so at most one branch in handleResult
    // applies.
    group.add(buttonExistingColumns);
    group.add(buttonNewColumns);

    stepPanel.add(buttonExistingColumns);
    stepPanel.add(buttonNewColumns);
  }

  /**
   * Go to the next step.
   */
  public void next() {
  }

  /**
   * Executed when the user clicks on the back button of the wizard.
   */
  public void back() {
  }

  /**
   * Executed when the user clicks on the cancel button of the wizard.
   */
  public void cancel() {
  }

  /**
   * Returns the title of the step to be displayed in the wizard.
   * @return title.
   */
  public String getWizardTitle() {
    return getString("import3_headline");
  }

  /**
   * Set the user choice to the result object.
   * @param result result.
   */
  public void handleResult(VariableDataWizardResult result) {
    // If neither button is selected, importColumnChoice keeps whatever value it already had.
    if (buttonExistingColumns != null && buttonExistingColumns.isSelected()) {
      result.importColumnChoice = VariableDataWizardResult.ImportColumn.existingColumns;
    } else if (buttonNewColumns != null && buttonNewColumns.isSelected()) {
      result.importColumnChoice = VariableDataWizardResult.ImportColumn.newColumns;
    }
  }

  /**
   * Return the component that will be shown by the VariableDataWizard.
   * @return component.
   */
  public JComponent getComponent() {
    return getPanel();
  }

  /**
   * Does nothing for this step.
   * @param o ignored.
   */
  public void updateProxy(Object o) {
  }

  private JPanel getPanel() {
    return stepPanel;
  }

  /**
   * Returns the maximum size each panel has to have so that every panel can be
   * shown on the left side of the wizard dialog.
   * @return maximum size.
   */
  public Dimension getMaxSize() {
    // Measures the title in a throwaway panel, so the width covers both the title and the options.
    JPanel tmpPanel = new JPanel();
    tmpPanel.add(new JLabel(getWizardTitle()));
    Dimension headline = tmpPanel.getPreferredSize();
    Dimension panel = getPanel().getPreferredSize();
    Dimension result = new Dimension();
    result.width = Math.max(headline.width, panel.width);
    // Heights add up because the title sits above the panel; widths take the larger of the two,
    // for example 120x20 and 200x60 give 200x80.
    result.height = headline.height + panel.height;
    return result;
  }

  private String getString(String text) {
    return VariableDataTool.getString(text);
  }

}
