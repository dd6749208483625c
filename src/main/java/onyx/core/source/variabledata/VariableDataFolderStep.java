/*
 * Wizard step that embeds a single file chooser whose filter, selection mode and title come from
 * one of three import states: a CSV file, an image folder, or browsed image files. getComponent
 * builds a fresh chooser from the current state and keeps it in currentFileChooser. handleResult
 * first picks the state from result.importChoice, then lets that state copy the selection from the
 * last built chooser into the result. getMaxSize builds a throwaway chooser of each kind so the
 * wizard can size its dialog for whichever one appears.
 */
package onyx.core.source.variabledata;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import onyx.core.controls.dialogs.ImageFileChooser;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DimensionUtil;

/**
 * Wizard step where the user selects the file, files or folder to import.
 */
public class VariableDataFolderStep implements IWizardComponent {

  private static final String CSV_FILE_EXT = "csv";
  /**
   * Read once when the step is created and used as the starting directory of every chooser the
   * states build.
   */
  protected final String lastPath = OnyxApp.getProperty("import_export_dir");

  private IImportState state;

  /**
   * The three states are kept for the step's lifetime so that switching between them is only a
   * reference change; each holds this step to reach lastPath, getString and getFileExtension.
   */
  private ImportCsvState csvState = new ImportCsvState(this);
  private ImportImageFolder imageFolderState = new ImportImageFolder(this);
  private ImportImageBrowse imageBrowseState = new ImportImageBrowse(this);


  /**
   * Stays null until getComponent has run; every handleResult of the states checks for null before
   * reading a selection.
   */
  private JFileChooser currentFileChooser;

  /**
   * Public Constructor.
   */
  public VariableDataFolderStep() {
    // CSV is the default, so the title and first chooser are the CSV ones until handleResult sees
    // another choice.
    state = csvState;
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
   * Returns the title of the step which will be diplayed in the wizard.
   * @return title.
   */
  public String getWizardTitle() {
    // Delegates to the current state, so the title changes once handleResult has switched states.
    return state.getWizardTitle();
  }

  /**
   * Selects the import state from the user's choice and stores the selection
   * of the current file chooser in the result.
   * @param result result.
   */
  public void handleResult(VariableDataWizardResult result) {
    // If importChoice is null or matches none of the three values, the previous state is kept.
    if (result.importChoice == VariableDataWizardResult.ImportChoice.importCsv) {
      state = csvState;
    } else if (result.importChoice == VariableDataWizardResult.ImportChoice.importImageFolder) {
      state = imageFolderState;
    } else if (result.importChoice == VariableDataWizardResult.ImportChoice.importImageBrowse) {
      state = imageBrowseState;
    }
    // The chosen state reads the chooser built by the most recent getComponent call.
    state.handleResult(result, currentFileChooser);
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
    JPanel panel = new JPanel();
    // A new chooser is built on every call, replacing the stored one and dropping any earlier
    // selection.
    currentFileChooser = state.createFileChooser();
    panel.add(currentFileChooser);
    return panel;
  }

  /**
   * Returns the maximum size each panel has to have so that every panel can be
   * shown on the left side of the wizard dialog.
   * @return maximum size.
   */
  public Dimension getMaxSize() {
    // Dimension for headline
    JPanel tmpPanel = new JPanel();
    tmpPanel.add(new JLabel(getWizardTitle()));
    Dimension headline = tmpPanel.getPreferredSize();

    // Dimension for panel
    JPanel tmpPanel2 = new JPanel();
    // Local states shadow the fields so that measuring leaves the step's own states and
    // currentFileChooser untouched; removeAll between measurements keeps exactly one chooser in
    // the panel each time.
    ImportCsvState csvState = new ImportCsvState(this);
    tmpPanel2.add(csvState.createFileChooser());
    Dimension panel1 = tmpPanel2.getPreferredSize();
    tmpPanel2.removeAll();

    ImportImageBrowse imageBrowseState = new ImportImageBrowse(this);
    tmpPanel2.add(imageBrowseState.createFileChooser());
    Dimension panel2 = tmpPanel2.getPreferredSize();
    tmpPanel2.removeAll();

    ImportImageFolder imageFolderState = new ImportImageFolder(this);
    tmpPanel2.add(imageFolderState.createFileChooser());
    Dimension panel3 = tmpPanel2.getPreferredSize();

    // The headline sits above the panel, so widths take the maximum and heights add: a 200x20
    // headline over a 450x300 panel gives 450x320.
    Dimension panel = DimensionUtil.getMax(panel1, DimensionUtil.getMax(panel2, panel3));
    Dimension result = new Dimension();
    result.width = Math.max(headline.width, panel.width);
    result.height = headline.height + panel.height;
    return result;
  }

  /**
   * Returns the lower-cased text after the last dot, or null: "Data.CSV" gives "csv", while
   * ".csv", "file." and "readme" give null because the dot is first, last or absent.
   */
  final String getFileExtension(final File file) {
    String ext = null;
    String s = file.getName();
    int i = s.lastIndexOf('.');

    if (i > 0 && i < s.length() - 1) {
      ext = s.substring(i + 1).toLowerCase();
    }
    return ext;
  }

  final String getString(String string) {
    return VariableDataTool.getString(string);
  }

  /**
   * Strategy for one import kind: builds its chooser, supplies the step title and copies the
   * chooser's selection into the result.
   */
  interface IImportState {
    public JFileChooser createFileChooser();

    public String getWizardTitle();

    public void handleResult(VariableDataWizardResult result, JFileChooser currentFileChooser);
  }

  static class ImportCsvState implements IImportState {

    final VariableDataFolderStep step;

    ImportCsvState(VariableDataFolderStep folderStep) {
      this.step = folderStep;
    }

    public JFileChooser createFileChooser() {
      JFileChooser fileChooser = new JFileChooser(step.lastPath);
      fileChooser.setFileFilter(new FileFilter() {

        public boolean accept(final File file) {
          // Directories and null are accepted so the user can still navigate; other files pass
          // only with a csv extension, compared case-insensitively through getFileExtension.
          if (file == null || file.isDirectory()) {
            return true;
          }
          String ext = step.getFileExtension(file);
          if (ext != null && ext.equals(CSV_FILE_EXT)) {
            return true;
          }
          return false;
        }

        public String getDescription() {
          return step.getString("import2_csv_files");
        }
      });
      // With the chooser's own approve and cancel buttons hidden, the selection is only collected
      // when handleResult reads it.
      fileChooser.setControlButtonsAreShown(false);
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      return fileChooser;
    }

    public String getWizardTitle() {
      return step.getString("import2_headline_csv");
    }

    public void handleResult(VariableDataWizardResult result, JFileChooser currentFileChooser) {
      if (currentFileChooser != null) {
        // Stores null when no file is selected.
        result.csvPath = currentFileChooser.getSelectedFile();
      }
    }
  }

  static class ImportImageFolder implements IImportState {
    final VariableDataFolderStep step;

    ImportImageFolder(VariableDataFolderStep folderStep) {
      this.step = folderStep;
    }

    public JFileChooser createFileChooser() {
      JFileChooser fileChooser = new JFileChooser(step.lastPath);
      fileChooser.setFileFilter(new FileFilter() {

        public boolean accept(final File file) {
          // Only directories pass, so plain files are never listed.
          if (file == null || file.isDirectory()) {
            return true;
          }
          return false;
        }

        public String getDescription() {
          return step.getString("import2_variable_data_images");
        }
      });
      fileChooser.setControlButtonsAreShown(false);
      fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      return fileChooser;
    }

    public String getWizardTitle() {
      return step.getString("import2_headline_folder");
    }

    public void handleResult(VariableDataWizardResult result, JFileChooser currentFileChooser) {
      if (currentFileChooser != null) {
        // When no folder is selected, the directory the user has navigated into is used instead.
        if (currentFileChooser.getSelectedFile() != null) {
          result.folder = currentFileChooser.getSelectedFile();
        } else {
          result.folder = currentFileChooser.getCurrentDirectory();
        }
      }
    }
  }

  static class ImportImageBrowse implements IImportState {
    final VariableDataFolderStep step;

    ImportImageBrowse(VariableDataFolderStep folderStep) {
      this.step = folderStep;
    }

    private String getDialogString(String key) {
      return Factory.getInstance().getString(ImageFileChooser.class, key);
    }

    public JFileChooser createFileChooser() {
      // These UIManager defaults are global and are set before the chooser is constructed, because
      // Swing reads them when the chooser's UI is installed; the texts come from the
      // ImageFileChooser resources.
      UIManager.put("FileChooser.saveInLabelText", getDialogString("save_in"));
      UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
      UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
      UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
      UIManager.put("FileChooser.saveButtonText", getDialogString("save"));
      UIManager.put("FileChooser.openButtonText", getDialogString("open"));
      UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
      UIManager.put("FileChooser.saveDialogTitleText", getDialogString("save"));
      UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));
      // The image preview is turned off, and the chooser is limited to files with no control
      // buttons, as with the other states.
      JFileChooser imageFileChooser = new ImageFileChooser(step.lastPath);
      ((ImageFileChooser)imageFileChooser).showImagePreview(false);
      imageFileChooser.setControlButtonsAreShown(false);
      imageFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      return imageFileChooser;
    }

    public String getWizardTitle() {
      return step.getString("import2_headline_browse");
    }

    public void handleResult(VariableDataWizardResult result, JFileChooser currentFileChooser) {
      if (currentFileChooser != null) {
        // Stores the chooser's multi-file selection rather than a single file.
        result.files = currentFileChooser.getSelectedFiles();
      }
    }
  }

}
