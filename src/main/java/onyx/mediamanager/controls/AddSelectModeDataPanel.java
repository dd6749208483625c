/*
 * Swing panel inside a wizard step that lets the user pick, create or import the mode data of one
 * CMS type for the current mode. A combo box holds wrappers around mode data gathered from the
 * mode and its media, and each accepted choice becomes the mode's default and is reported to the
 * step through CMSSelected. The add button opens a naming dialog that checks names against
 * existing entries. For the ICC type, an import button copies a chosen profile into the mode's
 * repository. The combo stays empty until setMode calls updateList, which rebuilds it with this
 * panel's action listener detached.
 */
package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import onyx.core.util.UsageReport;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.dialogs.OnyxFileChooser;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.updates.ModeDataUpdateManager;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMSType;
import onyx.printer.ICCProperties;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;
import onyx.printer.modedata.ICCModeData;
import onyx.printer.modedata.ModeDataFactory;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

@LanguageResourceKey("mediamanager/controls")
public class AddSelectModeDataPanel extends TransPanel implements ActionListener {

  /**
   * Combo entry for one mode data item. toString reads the outer mode field, so labels follow
   * whichever mode the panel currently shows.
   */
  public class ModeDataWrapper {
    IModeData modeData;
    public ModeDataWrapper(IModeData modeData) {
      this.modeData = modeData;
    }

    public IModeData getModeData() {
      return modeData;
    }

    /**
     * True only for data flagged default and owned by this panel's mode, so a default that belongs
     * to another mode does not count.
     */
    public boolean isDefault() {
      return modeData.isDefault() && modeData.getMode().equals(mode);
    }

    public IMode getMode() {
      return modeData.getMode();
    }

    @Override
    public String toString() {
      IMode ownedByMode = modeData.getMode();

      // Entries owned by the panel's mode show their plain name. Others get a suffix: data
      // "Glossy" owned by mode "Photo" shows as "Glossy (Photo)", while shared data shows the
      // localized shared tag in braces.
      if ((ownedByMode != null) && ownedByMode.equals(mode)) {
        return modeData.toString();
      }

      String listText = modeData.toString();

      if (modeData.isShared()) {
        listText += " {" + getString("shared_mode") + "}";
      }
      else {
        listText += " (" + modeData.getMode().getName() + ")";
      }

      return listText;
    }
  }

  IMode mode;
  CMSType type;
  String titleCMSString;
  String errorString;
  /**
   * Last accepted combo item, restored when the new-name dialog is cancelled.
   */
  private Object  currentSelection;
  private ICMSChooserStep step;
  private JComboBox cmsCombo;
  /**
   * Never displayed; it holds the same wrappers so its preferred width can widen cmsCombo in
   * updateList.
   */
  private JComboBox hiddenList;
  private JButton importICCButton;
  private JButton addButton;
  /**
   * When true, updateList leaves the combo with no selection and reports null to the step.
   */
  private boolean createNewCalibration = false;
  private boolean firstTime = true;

  /**
   * Static and overwritten by every constructed panel with the add button's preferred width; it is
   * used to indent the import button.
   */
  public static int BUTTON_WIDTH;

  // re-checks the entered name whenever the text field changes
  final class NameFieldListener implements DocumentListener {
    NewCMSDialog owner;
    public NameFieldListener(NewCMSDialog owner) {
      this.owner = owner;
    }
    /**
     * Attribute-only changes don't alter the text, so no re-check is needed here.
     */
    public void changedUpdate(DocumentEvent event) {
    }
    public void insertUpdate(DocumentEvent event) {
      owner.validateName();
    }
    public void removeUpdate(DocumentEvent event) {
      owner.validateName();
    }
  }

  /**
   * Naming dialog for new mode data. accept records okPressed before disposing, and
   * actionPerformed reads okPressed right after setVisible returns, so the dialog has to block
   * until closed.
   */
  class NewCMSDialog extends BasicDialog implements DialogListener {
    private FileNameTextField newNameEdit;
    private JLabel newNameLabel;
    private JLabel errorLabel;
    private boolean okPressed = false;

    public NewCMSDialog(Component c) {
      super(c, true);
      setTitle(titleCMSString);
      setIconsOnButtons(false);
      setResizable(false);
      setAcceptVisible(true);
      setCancelVisible(true);
      setDefaultButton(0);
      setDisposeOnAction(false);
      setListener(this);

      JPanel view = new JPanel();

      view.setLayout(new BoxLayout(view, BoxLayout.Y_AXIS));
      view.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

      newNameLabel = new JLabel(getString("name_colon"));

      newNameEdit = new FileNameTextField(type.getDefaultUniqueName(mode), 80);
      Dimension preferred = newNameEdit.getPreferredSize();
      preferred.width = 250;
      newNameEdit.setPreferredSize(preferred);
      newNameEdit.getDocument().addDocumentListener(new NameFieldListener(this));

      errorLabel = new JLabel(errorString);
      errorLabel.setForeground(Color.RED);
      errorLabel.setVisible(false);

      JPanel errorPanel = new JPanel();
      errorPanel.setLayout(new BoxLayout(errorPanel, BoxLayout.X_AXIS));
      errorPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
      errorPanel.add(errorLabel);

      // Replacing the text after the document listener is attached fires remove and insert events,
      // so validateName runs once for the default name before the user types.
      newNameEdit.setText(type.getDefaultUniqueName(mode));

      JPanel innerStack = new JPanel();
      innerStack.setLayout(new StackedBorderLayout(5, 10));
      innerStack.add(newNameLabel, BorderLayout.WEST);
      innerStack.add(newNameEdit, BorderLayout.WEST);

      view.add(innerStack);
      view.add(Box.createVerticalStrut(3));
      view.add(errorLabel);
      view.add(Box.createVerticalStrut(errorLabel.getPreferredSize().height));
      setView(view);
    }

    public void accept() {
      okPressed = true;
      dispose();
    }

    public void cancel() {
      dispose();
    }

    public void help() {
    }

    /**
     * Names are compared case-insensitively, and ICC and ICC2STEP data share one namespace: with
     * "Glossy" present, typing "glossy" disables accept and shows the error label. An empty or
     * null name leaves the button and label as they were.
     */
    final void validateName() {
      boolean invalid = false;
      String name = newNameEdit.getText();

      if ((name != null) && (name.length() > 0)) {
        Collection<IModeData> modedata;

        if (type.equals(CMSType.ICC) || type.equals(CMSType.ICC2STEP)) {
          modedata = mode.getModeData(CMSType.ICC);
          modedata.addAll(mode.getModeData(CMSType.ICC2STEP));
        }
        else {
          modedata = mode.getModeData(type);
        }

        for (IModeData data : modedata) {
          if (data.getName().compareToIgnoreCase(name) == 0) {
            invalid = true;
            break;
          }
        }
        enableAcceptButton(invalid == false);
        errorLabel.setVisible(invalid == true);
      }
    }

    public String getCMSName() {
      return newNameEdit.getText();
    }

    public boolean okPressed() {
      return okPressed;
    }
  }

  /**
   * Forwards the import button's click to importICC.
   */
  class ImportICCActionListener implements ActionListener {
    private AddSelectModeDataPanel owner;
    public ImportICCActionListener(AddSelectModeDataPanel owner) {
      this.owner = owner;
    }

    public void actionPerformed(ActionEvent arg0) {
      owner.importICC();
    }
  }

  // shows directories and ICC profiles in the import chooser
  class ICCFileFilter extends FileFilter {
    private AddSelectModeDataPanel owner;
    public ICCFileFilter(AddSelectModeDataPanel owner) {
      this.owner = owner;
    }

    /**
     * Directories pass so the user can navigate. Files pass by extension regardless of case, so
     * "Proof.ICM" is accepted.
     */
    public boolean accept(File file) {
      if (file.isDirectory()) {
        return true;
      }
      String fileName = file.getName().toLowerCase();
      return fileName.endsWith(".icc") || fileName.endsWith(".icm");
    }

    public String getDescription() {
      return "ICC Profiles";
    }
  }

  // cancelling the replace confirmation skips the import
  class ReplaceConfirmListener implements DialogListener {
    private AddSelectModeDataPanel owner;
    public ReplaceConfirmListener(AddSelectModeDataPanel owner) {
      this.owner = owner;
    }

    public void accept() {
    }

    /**
     * importICC checks copyValid after the confirmation dialog returns, so clearing it here stops
     * the copy.
     */
    public void cancel() {
      owner.copyValid = false;
    }

    public void help() {
    }
  }

  public AddSelectModeDataPanel(ICMSChooserStep step, IMode mode, CMSType type, String titleCMSString, String errorString) {
    this.step = step;
    this.mode = mode;
    this.type = type;
    this.titleCMSString = titleCMSString;
    this.errorString = errorString;

    setLayout(new StackedBorderLayout());
    setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
    setOpaque(false);

    cmsCombo = new JComboBox();
    cmsCombo.setOpaque(false);
    // The combo never gets narrower than 250 pixels. Its size, minimum, maximum and preferred size
    // are all pinned to that value.
    Dimension size = cmsCombo.getPreferredSize();
    if (size.width < 250) {
      size.width = 250;
    }

    cmsCombo.setSize(size);
    cmsCombo.setMaximumSize(size);
    cmsCombo.setMinimumSize(size);
    cmsCombo.addActionListener(AddSelectModeDataPanel.this);
    cmsCombo.setPreferredSize(cmsCombo.getSize());

    hiddenList = new JComboBox();

    addButton = new JButton(ImageUtil.createImageIcon(this.getClass(), "images/add.png"));
    addButton.setPressedIcon(ImageUtil.createImageIcon(this.getClass(), "images/addPressed.png"));
    addButton.setContentAreaFilled(false);
    addButton.setBorderPainted(false);
    addButton.setFocusPainted(false);
    addButton.addActionListener(AddSelectModeDataPanel.this);
    addButton.setBorder(BorderFactory.createEmptyBorder());
    addButton.setToolTipText(titleCMSString);

    BUTTON_WIDTH = addButton.getPreferredSize().width;

    JPanel listPanel = new JPanel();
    listPanel.setOpaque(false);
    listPanel.setLayout(new StackedBorderLayout(5, 5));
    listPanel.add(cmsCombo, BorderLayout.WEST);
    listPanel.add(addButton, BorderLayout.WEST);

    // The import button exists only for the ICC type, so it is null otherwise.
    // getFocusableComponents and enableComponents check the type before touching it.
    if (type.equals(CMSType.ICC)) {
      importICCButton = new JButton(getString("import_icc_ellipses"));
      importICCButton.setOpaque(false);
      importICCButton.addActionListener(new ImportICCActionListener(AddSelectModeDataPanel.this));

      listPanel.add(Box.createVerticalStrut(0), "South");

      JPanel buttonPanel = new JPanel();
      buttonPanel.setOpaque(false);
      buttonPanel.setLayout(new StackedBorderLayout());
      buttonPanel.add(importICCButton, BorderLayout.EAST);
      // Pads the import row by the add button's width plus the 5-pixel gap used in listPanel.
      buttonPanel.add(Box.createHorizontalStrut(BUTTON_WIDTH + 5), BorderLayout.EAST);
      listPanel.add(buttonPanel, "SouthRight");
    }

    add(listPanel, "NorthRight");
  }

  /**
   * Add path: the new data becomes the default, and updateList selects it and reports it to the
   * step, then CMSSelected is called again with it. Cancelling re-selects the previous item, which
   * fires the combo branch below.
   */
  public void actionPerformed(ActionEvent ev) {
    if (ev.getSource().equals(addButton)) {
      NewCMSDialog dialog = new NewCMSDialog(this);
      dialog.setVisible(true);
      if (dialog.okPressed()) {
        IModeData cms = createCMS(dialog.getCMSName());
        mode.setDefaultModeData(cms);
        updateList();
        step.CMSSelected(cms);
      }
      else {
        cmsCombo.setSelectedItem(currentSelection);
      }
    }
    else if (ev.getSource() == cmsCombo) {
      // getCMS may share foreign data into this mode and rebuild the list. ICC selections are also
      // passed to ModeDataUpdateManager before becoming the default.
      if (cmsCombo.getSelectedItem() != null) {
        IModeData modeData = getCMS();
        if (modeData == null) {
          return;
        }
        if (modeData.getType().equals(CMSType.ICC)) {
          ModeDataUpdateManager.setModeData(this, CMSType.ICC, modeData);
        }

        mode.setDefaultModeData(modeData);
        step.CMSSelected(modeData);
        currentSelection = cmsCombo.getSelectedItem();
      }
    }
  }


  public ArrayList<Component> getFocusableComponents() {
    ArrayList<Component> focusComponents = new ArrayList<Component>();
    focusComponents.add(cmsCombo);

    if (type.equals(CMSType.ICC)) {
      focusComponents.add(importICCButton);
    }
    return focusComponents;
  }

  final String getString(String key) {
    return Factory.getInstance().getString(this.getClass(), key);
  }

  public void enableComponents(boolean enable) {
    cmsCombo.setEnabled(enable);

    if (type.equals(CMSType.ICC)) {
      importICCButton.setEnabled(enable);
    }
  }

  /**
   * The step counts as completed as soon as anything is selected.
   */
  public StepState getState() {
    if (cmsCombo.getSelectedItem() != null) {
      return StepState.COMPLETED;
    }

    return StepState.INCOMPLETE;
  }

  /**
   * The mode's own data comes first. For types other than LNCALB, media data owned by other modes
   * is added when it is not linked. Unowned shared data is added only when no listed entry has
   * exactly the same name. For example, shared "Glossy" is skipped if the mode has "Glossy", and
   * shared "Matte" is added.
   */
  private ArrayList<ModeDataWrapper> getModeData() {
    Collection<IModeData> mediaModeData = mode.getMedia().getModeData(type);
    Collection<IModeData> allModeData = mode.getModeData(type);
    ArrayList<ModeDataWrapper> modedata = new ArrayList<ModeDataWrapper>();

    ModeDataWrapper wrapper = null;
    for (IModeData data : allModeData) {
      wrapper = new ModeDataWrapper(data);
      modedata.add(wrapper);
    }

    if (type.equals(CMSType.LNCALB) == false) {
      IMode dataMode;

      for (IModeData data : mediaModeData) {
        dataMode = data.getMode();

        // Reference comparison: data owned by this exact mode object was already listed above.
        if (mode == dataMode) {
          continue;
        }

        if ((dataMode != null) && (data.isLinked() == false)) {
          wrapper = new ModeDataWrapper(data);
          modedata.add(wrapper);
        }

        if ((dataMode == null) && data.isShared()) {
          boolean found = false;
          for (ModeDataWrapper compare : modedata) {
            if (data.getName().equals(compare.getModeData().getName())) {
              found = true;
              break;
            }
          }

          if (!found) {
            wrapper = new ModeDataWrapper(data);
            modedata.add(wrapper);
          }
        }
      }
    }
    return modedata;
  }

  private IModeData createCMS(String calibrationName) {
    return mode.createModeData(type, calibrationName);
  }

  /**
   * Reading the selection has side effects for foreign data. It is shared into the current mode,
   * made default, and the combo is rebuilt, so the returned object differs from the wrapped one.
   */
  public IModeData getCMS() {

    if (cmsCombo.getSelectedItem() != null) {
      ModeDataWrapper wrapper = (ModeDataWrapper)cmsCombo.getSelectedItem();
      IModeData data = wrapper.getModeData();
      IMode dataMode = data.getMode();

      // is this modedata owned by the current mode? return as is
      if ((dataMode != null) && dataMode.equals(mode)) {
        return data;
      }

      // now we know the modedata is not owned by the current mode.
      // share the modedata with the current mode.
      data = mode.shareModeData(data);

      // set as the default modedata of this type for this mode
      mode.setDefaultModeData(data);

      // updateList detaches this listener while rebuilding, so the rebuild does not re-enter
      // actionPerformed.
      updateList();
      return data;
    }
    else {
      return null;
    }
  }

  /**
   * Checks the wrapped data's table without sharing it, unlike getCMS. Returns false when nothing
   * is selected.
   */
  public boolean tableValid() {
    if ((cmsCombo.getSelectedItem() != null)) {
      ModeDataWrapper wrapper = (ModeDataWrapper)cmsCombo.getSelectedItem();
      IModeData data = wrapper.getModeData();
      return data.getTable().isValid();
    }
    else {
      return false;
    }
  }

  /**
   * Same as tableValid, but checks the swatch file.
   */
  public boolean swatchValid() {
    if ((cmsCombo.getSelectedItem() != null)) {
      ModeDataWrapper wrapper = (ModeDataWrapper)cmsCombo.getSelectedItem();
      IModeData data = wrapper.getModeData();
      return data.getSwatch().isValid();
    }
    else {
      return false;
    }
  }

  private void updateList() {
    if (mode == null) {
      return;
    }

    // Without detaching, each addItem and setSelectedItem would run actionPerformed, sharing data
    // and changing defaults mid-rebuild.
    cmsCombo.removeActionListener(this);
    cmsCombo.removeAllItems();
    hiddenList.removeAllItems();

    ArrayList<ModeDataWrapper> modedata = this.getModeData();
    ModeDataWrapper defaultModeData = null;
    boolean foundDefault = false;
    if (modedata != null) {
      for (ModeDataWrapper wrapper : modedata) {
        // If several owned entries are flagged default, the last one in list order wins.
        if (wrapper.isDefault() && wrapper.getMode().equals(mode)) {
          defaultModeData = wrapper;
        }
        // Despite its name, this flag only records that the mode owns at least one entry of this
        // type.
        if (wrapper.getMode() != null && wrapper.getMode().equals(mode)) {
          foundDefault = true;
        }
        cmsCombo.addItem(wrapper);
        hiddenList.addItem(wrapper);
      }
    }

    // When the mode owns no data of this type, a new entry with the type's default unique name is
    // created and made default. The combo therefore always ends up with an owned entry. The entry
    // is not added to hiddenList.
    if ((cmsCombo.getItemCount() == 0) || (foundDefault == false)) {
      IModeData data = createCMS(type.getDefaultUniqueName(mode));
      ModeDataWrapper wrapper = new ModeDataWrapper(data);
      cmsCombo.addItem(wrapper);
      mode.setDefaultModeData(data);
      defaultModeData = wrapper;
    }

    // A pending createNewCalibration request overrides the default, leaving nothing selected and
    // telling the step null.
    if (defaultModeData != null && createNewCalibration == false) {
      cmsCombo.setSelectedItem(defaultModeData);
      this.currentSelection = defaultModeData;
      step.CMSSelected(defaultModeData.getModeData());
    }
    else {
      cmsCombo.setSelectedItem(null);
      this.currentSelection = null;
      step.CMSSelected(null);
    }

    cmsCombo.addActionListener(this);

    if (hiddenList.getPreferredSize().getWidth() > cmsCombo.getPreferredSize().getWidth()) {
      cmsCombo.setPreferredSize(hiddenList.getPreferredSize());
    }

    // The request is cleared only on the first rebuild after it is set. If it is set again later,
    // it stays in effect for every following rebuild.
    if (firstTime && createNewCalibration) {
      firstTime = false;
      createNewCalibration = false;
    }

    Dimension size = cmsCombo.getPreferredSize();
    if (size.width < 250) {
      size.width = 250;
    }
    cmsCombo.setSize(size);
    cmsCombo.setMaximumSize(size);
    cmsCombo.setMinimumSize(size);

    validate();
    repaint();
  }

  /**
   * A null mode skips the rebuild, so the previous entries stay visible.
   */
  public void setMode(IMode mode) {
    this.mode = mode;
    updateList();
  }

  /**
   * Must be called before setMode for the next rebuild to honour it.
   */
  public void createNewCalibration(boolean status) {
    createNewCalibration = status;
  }

  /**
   * Set true before the replace confirmation and cleared by ReplaceConfirmListener.cancel.
   */
  boolean copyValid;
  final void importICC() {
    // The chooser opens in the last directory stored under browse_dir. That property is updated
    // after any file is picked, even when nothing is copied.
    String dirPath = OnyxApp.getProperty("browse_dir", null);
    OnyxFileChooser fileChooser = new OnyxFileChooser(this, dirPath);
    fileChooser.setFilter(new ICCFileFilter(this));
    fileChooser.setTitle(getString("import_icc_profile"));
    fileChooser.setMultiSelectionEnabled(false);
    fileChooser.setAcceptAllFileFilterUsed(false);

    if (fileChooser.showOpenDialog()) {
      File sourceFile = fileChooser.getSelectedFile();
      // The companion swatch name appends "Swa" to the full file name, so "Proof.icc" pairs with
      // "Proof.iccSwa". It is copied only if it exists.
      File linkedFile = new File(sourceFile.getParentFile(), sourceFile.getName() + "Swa");
      String name = sourceFile.getName();
      // Only the last extension is stripped: "Proof.v2.icc" becomes "Proof.v2", and a name without
      // a dot is kept whole.
      int index = name.lastIndexOf(".");
      if (index != -1) {
        name = name.substring(0, index);
      }

      boolean exists = false;
      // Checks the name case-insensitively against mode.getModeData() without a type argument, not
      // just ICC data.
      for (IModeData data : mode.getModeData()) {
        if (name.compareToIgnoreCase(data.getName()) == 0) {
          exists = true;
          break;
        }
      }

      copyValid = true;
      if (exists) {
        MessageDialog dialog = new MessageDialog
        (getString("icc_file_exists_replace"), getString("confirm_file_replace"), 1, true, false, true);
        dialog.setAcceptVisible(true);
        dialog.setCancelVisible(true);
        dialog.setListener(new ReplaceConfirmListener(this));
        dialog.setVisible(true);
      }

      if (copyValid) {
        FileObject destinationTable;
        FileObject destinationSwatch;
        try {
          // File names are URI-encoded before resolving under the repository root, so characters
          // such as spaces or '#' stay part of the name.
          destinationTable = mode.getRepository().getRoot().resolveFile(UriParser.encode(sourceFile.getName()));
          destinationSwatch = mode.getRepository().getRoot().resolveFile(UriParser.encode(sourceFile.getName() + "Swa"));
          // Nothing is built unless the profile copy succeeds. A SwatchFile is created for the
          // destination even when no companion was copied.
          if (FileUtils.write(sourceFile, destinationTable)) {
            if (linkedFile.exists()) {
              FileUtils.write(linkedFile, destinationSwatch);
            }

            TableFile table = new TableFile(CMSType.ICC, destinationTable);
            SwatchFile swatch = new SwatchFile(CMSType.ICC, destinationSwatch);
            IModeData modeData = ModeDataFactory.build(CMSType.ICC, name, table, swatch, mode);

            // Existing ICC entries lose their default flag first, so the imported one ends up as
            // the only default.
            for (IModeData data : mode.getModeData(CMSType.ICC)) {
              data.setDefault(false);
            }

            mode.addModeData(modeData);
            modeData.setDefault(true);
            updateList();
            cmsCombo.setSelectedItem(modeData);
            ModeDataUpdateManager.setModeData(AddSelectModeDataPanel.this, CMSType.ICC, modeData);
            step.CMSSelected(modeData);

            // A usage report is sent only when the profile states a creator, and it carries that
            // creator under the key iccImport.
            ICCProperties props = new ICCProperties((ICCModeData)modeData);
            String creator = props.getCreator();
            if (creator != null) {
              Map<String, String> properties = new HashMap<String, String>();
              properties.put("iccImport", creator);
              new UsageReport(properties).submit();
            }
          }
        }
        catch (FileSystemException fse) {
          // A resolve or copy failure is only printed. The import stops, but the browse directory
          // is still saved.
          fse.printStackTrace();
        }
      }

      OnyxApp.setProperty("browse_dir", sourceFile.getParent());
    }
  }

}
