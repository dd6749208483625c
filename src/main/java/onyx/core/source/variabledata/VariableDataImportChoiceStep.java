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
 * Wizard step where the user has to choose what should be imported.
 */
public class VariableDataImportChoiceStep implements IWizardComponent {

  private JRadioButton buttonImportCsv;
  private boolean allowImportImages;
  private JRadioButton buttonImportFolder;
  private JRadioButton buttonImportBrowse;
  private JPanel stepPanel;

  /**
   * Publie Constructor.
   *
   * @param allowImportImages allow import images.
   */
  public VariableDataImportChoiceStep(boolean allowImportImages) {
    this.allowImportImages = allowImportImages;
    initializeUI();
  }

  private void initializeUI() {
    stepPanel = new JPanel();
    BoxLayout boxlayout = new BoxLayout(stepPanel, BoxLayout.Y_AXIS);
    stepPanel.setLayout(boxlayout);
    Border border = BorderFactory.createEmptyBorder(30, 20, 20, 30);
    stepPanel.setBorder(border);

    ButtonGroup group = new ButtonGroup();

    buttonImportCsv = new JRadioButton(getString("import1_csv"));
    // CSV is the default and the only option that stays visible when image import is off.
    buttonImportCsv.setSelected(true);
    buttonImportCsv.setFocusPainted(false);
    buttonImportFolder = new JRadioButton(getString("import1_folder"));
    buttonImportFolder.setFocusPainted(false);
    buttonImportBrowse = new JRadioButton(getString("import1_browse"));
    buttonImportBrowse.setFocusPainted(false);

    group.add(buttonImportCsv);
    group.add(buttonImportFolder);
    group.add(buttonImportBrowse);

    stepPanel.add(buttonImportCsv);
    stepPanel.add(buttonImportFolder);
    stepPanel.add(buttonImportBrowse);

    // Image options stay in the group and are only hidden, so they cannot be chosen while CSV
    // stays selected.
    if (!allowImportImages) {
      buttonImportFolder.setVisible(false);
      buttonImportBrowse.setVisible(false);
    }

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
    return getString("import1_headline");
  }

  /**
   * Set the user choice to the result object.
   * @param result result.
   */
  public void handleResult(VariableDataWizardResult result) {
    // Without image import, the image options are shown again only when new columns were chosen;
    // otherwise they are hidden and CSV is forced.
    if (!allowImportImages && result.importColumnChoice != null
      && result.importColumnChoice == VariableDataWizardResult.ImportColumn.newColumns) {
      enableControls(true);
    } else {
      if (allowImportImages) {
        enableControls(true);
      } else {
        enableControls(false);
      }
    }
    if (buttonImportCsv != null && buttonImportCsv.isSelected()) {
      result.importChoice = VariableDataWizardResult.ImportChoice.importCsv;
    } else if (buttonImportFolder != null && buttonImportFolder.isSelected()) {
      result.importChoice = VariableDataWizardResult.ImportChoice.importImageFolder;
    } else if (buttonImportBrowse != null && buttonImportBrowse.isSelected()) {
      result.importChoice = VariableDataWizardResult.ImportChoice.importImageBrowse;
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

  private void enableControls(boolean allow) {
    buttonImportFolder.setVisible(allow);
    buttonImportBrowse.setVisible(allow);

    if (!allow) {
      // Hiding the buttons does not clear their selection, so CSV is reselected to keep a hidden
      // option from being reported.
      buttonImportCsv.setSelected(true);
    }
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
    JPanel tmpPanel = new JPanel();
    tmpPanel.add(new JLabel(getWizardTitle()));
    Dimension headline = tmpPanel.getPreferredSize();
    // Only the flag is toggled; the buttons' visibility is unchanged, so the measured size
    // reflects whatever options are currently visible.
    boolean changeValue = allowImportImages;
    allowImportImages = true;
    Dimension panel = getPanel().getPreferredSize();
    allowImportImages = changeValue;
    Dimension result = new Dimension();
    result.width = Math.max(headline.width, panel.width);
    result.height = headline.height + panel.height;
    return result;
  }

  private String getString(String text) {
    return VariableDataTool.getString(text);
  }
}
