/*
 * Holds job-level overrides for an HP Latex cutter (sheet cut-off, media rewind, flex-cut
 * pressures and lengths, and a special-load mode index) as public fields, and offers a Swing panel
 * that edits those fields in place. createProxy returns a ConfigurationProxy, passed through
 * proxyManager.addProxy, only for the configuration UI property. The proxy builds its controls on
 * its first updateProxy call and copies the fields into them on every call. Its listeners write
 * user edits straight back into the outer fields. Cut-off and rewind disable each other, and the
 * flex-cut checkbox enables the four pressure and length spinners.
 */
package onyx.cutters.summa;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.cutters.languages.dmpl.DMPL;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * HPLatexCutJobSetting holds Job level overrides for settings.
 *
 */
@LanguageResourceKey("cutters/summa")
public class HPLatexCutJobSetting extends AbstractCutterSetting {

  public boolean cutOffSheetValue;
  public boolean rewindMediaValue;

  public int fullPressure;
  public int cutLength;
  public int flexPressure;
  public int flexLength;
  public int parameterValues;
  public boolean flexCutValue;
  /**
   * Index into the special-load combo's five entries; 0 selects "OPOS". updateProxy passes it to
   * setSelectedIndex, so values outside 0..4 make JComboBox throw IllegalArgumentException.
   */
  public int OPOSValue;
  /**
   * Left false by the no-argument constructor; only the boolean constructor sets it. It decides
   * whether the cut-off row is added when the panel is first built, and whether rewind changes may
   * re-enable that row.
   */
  public boolean supportsSheetCutOff;

  public boolean UseCutterDefault;

  private String[] OPOS_values = {"OPOS", "XY_ADJUST", "XY_ALIGN", "X_ALIGN",
      "OPOS_XY"};

  public void initTransients() {
    super.initTransients();
  }

  /**
   * The flex defaults (length 144, 19 and pressures 70, 30) match the initial values of the
   * spinner models built in updateProxy.
   */
  public HPLatexCutJobSetting() {
    initTransients();

    /* By default the media is not cut off. */
    cutOffSheetValue = false;
    settingName = "Job Default";
    flexCutValue = false;
    fullPressure = 70;
    flexPressure = 30;
    cutLength = 144;
    flexLength = 19;
    rewindMediaValue = false;
    parameterValues = 1;
    OPOSValue = 0;
  }

  /**
   * this() runs first so every default is in place before the cut-off support flag is recorded.
   */
  public HPLatexCutJobSetting(boolean sheetCutOffState) {
    this();
    supportsSheetCutOff = sheetCutOffState;
  }

  /**
   * Property matching is by identity. Any other property or UI type gets a fresh, empty panel that
   * is not tied to these fields.
   */
  public JComponent createProxy(UIProperty property, UIType type) {
    if (property == ICutterSetting.CONFIGURATION_UI) {
      return proxyManager.addProxy(new ConfigurationProxy());
    } else {
      return new JPanel();
    }
  } // createProxy

  /**
   * Keys are resolved against HPLatexCutterSetting's resources, so "name", "cut_off_media_name"
   * and "rewind_media_name" must exist there. The DMPL strings come from DMPL.getString instead.
   */
  private static String getString(String key) {
    return ResourceProvider.Factory.getInstance().getString(HPLatexCutterSetting.class, key);
  }

  /**
   * Panel that edits the outer setting's fields directly; it keeps no copy of its own. One
   * instance serves as its own action, focus and change listener, telling controls apart by event
   * source.
   */
  private class ConfigurationProxy extends JPanel implements ActionListener,
      FocusListener, ChangeListener, IVisualProxy {
    boolean constructed = false;
    /**
     * True while updateProxy pushes field values into the controls, so stateChanged ignores the
     * change events fired by JSpinner.setValue. actionPerformed does not check it, so the combo's
     * programmatic selection writes the same index back to OPOSValue.
     */
    private boolean updating = false;

    JTextField nameField;
    JCheckBox cutOffCheckBox;
    JCheckBox flexCutCheckBox;
    JCheckBox mediaRewindCheckBox;
    private JComboBox oposCombo;
    private JLabel cutOffLabel;
    private JSpinner fullPressureSpinner;
    private JSpinner cutLengthSpinner;
    private JSpinner flexPressureSpinner;
    private JSpinner flexLengthSpinner;
    /**
     * Makes the name text get selected only on the first focus, so later clicks into the field
     * keep the caret where the user puts it.
     */
    boolean firstTime = true;

    private JLabel flexLabel;
    private JLabel oposLabel;
    private JLabel cutLengthLabel;
    private JLabel flexLengthLabel;
    private JLabel flexPressureLabel;
    private JLabel fullPressureLabel;
    private JLabel mediaRewindLabel;

    public JComponent getComponent() {
      return this;
    }

    public void updateProxy(Object data) {
      updating = true;

      // The components are built only on the first call; later calls refresh every control from
      // the fields.
      if (!constructed) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setAlignmentX(0.5f);

        JLabel nameLabel = new JLabel(getString("name"));
        nameField = new JTextField();
        nameField.getDocument().addDocumentListener(new LabelListener());
        nameField.addFocusListener(this);

        JPanel namePanel = new JPanel();

        namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
        namePanel.add(nameLabel);
        namePanel.add(Box.createHorizontalStrut(5));
        namePanel.add(nameField);
        add(namePanel);
        add(Box.createVerticalStrut(10));

        JPanel tuonoPanel = new JPanel();

        tuonoPanel.setLayout(new SpringLayout());

        int count = 0;

        JPanel dmplPanel = new JPanel();

        dmplPanel.setLayout(new SpringLayout());
        dmplPanel.setBorder(getTitledBorder(DMPL.getString("dmpl_flex_cut_settings")));
        dmplPanel.setOpaque(false);

        int dCount = 0;

        flexCutCheckBox = new JCheckBox();
        flexLabel = new JLabel();
        flexLabel.setText(DMPL.getString("dmpl_setting_flex_cut_name"));

        oposCombo = new JComboBox();
        oposLabel = new JLabel();
        oposLabel.setText(DMPL.getString("dmpl_setting_special_load_name"));

        oposCombo.addItem("OPOS");
        oposCombo.addItem("XY_ADJUST");
        oposCombo.addItem("XY_ALIGN");
        oposCombo.addItem("X_ALIGN");
        oposCombo.addItem("OPOS_XY");
        oposCombo.setEditable(false);
        oposCombo.setSelectedIndex(OPOSValue);
        oposCombo.addActionListener(this);

        tuonoPanel.add(oposLabel);
        tuonoPanel.add(oposCombo);
        count++;

        cutOffLabel = new JLabel(getString("cut_off_media_name"));

        cutOffCheckBox = new JCheckBox();
        cutOffCheckBox.addActionListener(this);

        // The cut-off row is laid out only when supported. Its checkbox and label still exist
        // otherwise, because actionPerformed enables them on rewind changes.
        if (supportsSheetCutOff == true) {
          tuonoPanel.add(cutOffLabel);
          tuonoPanel.add(cutOffCheckBox);
          // Cut-off and rewind are mutually exclusive: whichever is on greys out the other, here
          // and in actionPerformed.
          cutOffCheckBox.setEnabled(!rewindMediaValue);
          cutOffLabel.setEnabled(!rewindMediaValue);
          count++;
        }

        mediaRewindLabel = new JLabel(getString("rewind_media_name"));

        mediaRewindCheckBox = new JCheckBox();
        mediaRewindCheckBox.addActionListener(this);

        tuonoPanel.add(mediaRewindLabel);
        tuonoPanel.add(mediaRewindCheckBox);
        mediaRewindCheckBox.setEnabled(!cutOffSheetValue);
        mediaRewindLabel.setEnabled(!cutOffSheetValue);
        count++;

        JLabel flexOverrideLabel = new JLabel(DMPL.getString("dmpl_flex_cut_override"));

        flexCutCheckBox = new JCheckBox();
        flexCutCheckBox.addActionListener(this);
        flexCutCheckBox.setSelected(flexCutValue);

        // Starts at 144 with a range of 10 to 10000, stepping by 10, so one arrow click from 144
        // gives 154 or 134.
        SpinnerNumberModel standardModel = new SpinnerNumberModel(144, 10, 10000, 10);

        cutLengthSpinner = new JSpinner(standardModel);
        cutLengthSpinner.addChangeListener(this);
        cutLengthLabel = new JLabel(DMPL.getString("dmpl_setting_cut_length_name"));
        cutLengthSpinner.setValue(cutLength);

        standardModel = new SpinnerNumberModel(19, 10, 10000, 10);

        flexLengthSpinner = new JSpinner(standardModel);
        flexLengthSpinner.addChangeListener(this);
        flexLengthLabel = new JLabel(DMPL.getString("dmpl_setting_flex_length_name"));

        flexLengthSpinner.setValue(flexLength);

        // Pressure spinners run from 0 to 600 in steps of 10; this one starts at 30, the
        // full-pressure one at 70.
        standardModel = new SpinnerNumberModel(30, 0, 600, 10);

        flexPressureSpinner = new JSpinner(standardModel);
        flexPressureSpinner.addChangeListener(this);
        flexPressureLabel = new JLabel(DMPL.getString("dmpl_setting_flex_pressure_name"));

        flexPressureSpinner.setValue(flexPressure);

        standardModel = new SpinnerNumberModel(70, 0, 600, 10);

        fullPressureSpinner = new JSpinner(standardModel);
        fullPressureSpinner.addChangeListener(this);
        fullPressureLabel = new JLabel(DMPL.getString("dmpl_setting_full_pressure_name"));

        fullPressureSpinner.setValue(fullPressure);

        dmplPanel.add(flexOverrideLabel);
        dmplPanel.add(flexCutCheckBox);
        dmplPanel.add(fullPressureLabel);
        dmplPanel.add(fullPressureSpinner);
        dmplPanel.add(cutLengthLabel);
        dmplPanel.add(cutLengthSpinner);
        dmplPanel.add(flexPressureLabel);
        dmplPanel.add(flexPressureSpinner);
        dmplPanel.add(flexLengthLabel);
        dmplPanel.add(flexLengthSpinner);

        // Five label/control pairs were added to dmplPanel above, one grid row each.
        dCount = 5;

        LayoutUtil.makeCompactGrid(dmplPanel, dCount, 2, 5, 5, 3, 3);
        // The row argument must equal the pairs actually added: count is 2 when sheet cut-off is
        // unsupported and 3 when it is.
        LayoutUtil.makeCompactGrid(tuonoPanel, count, 2, 5, 5, 3, 3);

        tuonoPanel.setOpaque(false);

        JPanel layout = new JPanel();

        layout.setLayout(new SpringLayout());
        layout.setOpaque(false);
        layout.add(tuonoPanel);
        layout.add(dmplPanel);

        LayoutUtil.makeCompactGrid(layout, 2, 1, 5, 5, 3, 3);

        JPanel mPanel = new JPanel();

        mPanel.setOpaque(false);
        mPanel.setLayout(new BoxLayout(mPanel, BoxLayout.X_AXIS));
        mPanel.add(Box.createHorizontalGlue());
        mPanel.add(layout);
        mPanel.add(Box.createHorizontalGlue());

        // Gives the settings grid and the name field the same fixed width (minimum equals
        // maximum), so BoxLayout neither stretches nor shrinks them. For example, a 220-pixel grid
        // and a 40-pixel field both become 220 wide.
        int twidth = Math.max(tuonoPanel.getPreferredSize().width,
            nameField.getPreferredSize().width);
        Dimension d = tuonoPanel.getPreferredSize();

        d.width = twidth;
        tuonoPanel.setSize(d);
        tuonoPanel.setMaximumSize(d);
        tuonoPanel.setMinimumSize(d);

        d = nameField.getPreferredSize();
        d.width = twidth;
        nameField.setSize(d);
        nameField.setMaximumSize(d);
        nameField.setMinimumSize(d);

        add(mPanel);

        // Applies the flex enable state for the first build. It must run after all four spinners
        // and labels exist.
        enableFlexControls();

        constructed = true;
      }

      // Setting the text fires the document listener, which writes the same name back into
      // settingName.
      nameField.setText(settingName);

      if (cutOffCheckBox != null) {
        cutOffCheckBox.setSelected(cutOffSheetValue);
      }

      mediaRewindCheckBox.setSelected(rewindMediaValue);
      flexCutCheckBox.setSelected(flexCutValue);
      cutLengthSpinner.setValue(cutLength);
      flexLengthSpinner.setValue(flexLength);
      flexPressureSpinner.setValue(flexPressure);
      fullPressureSpinner.setValue(fullPressure);
      oposCombo.setSelectedIndex(OPOSValue);
      enableFlexControls();
      updating = false;
    }

    /**
     * The listener is registered only on nameField, so focus here always means the name field.
     */
    public void focusGained(FocusEvent fe) {
      if (firstTime == true) {
        nameField.selectAll();
        firstTime = false;
      }
    }

    public void focusLost(FocusEvent fe) {
    }

    public void actionPerformed(ActionEvent ae) {
      if ((ae.getSource() == cutOffCheckBox) && (cutOffCheckBox != null)) {
        cutOffSheetValue = cutOffCheckBox.isSelected();
        mediaRewindCheckBox.setEnabled(!cutOffSheetValue);
        mediaRewindLabel.setEnabled(!cutOffSheetValue);
      }

      if (ae.getSource() == mediaRewindCheckBox) {
        rewindMediaValue = mediaRewindCheckBox.isSelected();
        // Clearing rewind re-enables cut-off only if the cutter supports it. When unsupported, the
        // hidden checkbox stays disabled.
        cutOffCheckBox.setEnabled(!rewindMediaValue && supportsSheetCutOff);
        cutOffLabel.setEnabled(!rewindMediaValue && supportsSheetCutOff);
      }

      // Besides toggling the spinners, this resyncs all four flex fields from the spinners'
      // current values.
      if (ae.getSource() == flexCutCheckBox) {
        flexCutValue = flexCutCheckBox.isSelected();

        enableFlexControls();

        flexLength = ((Integer) flexLengthSpinner.getValue()).intValue();
        flexPressure = ((Integer) flexPressureSpinner.getValue()).intValue();
        cutLength = ((Integer) cutLengthSpinner.getValue()).intValue();
        fullPressure = ((Integer) fullPressureSpinner.getValue()).intValue();
      }

      if (ae.getSource() == oposCombo) {
        OPOSValue = oposCombo.getSelectedIndex();
      }
    }

    /**
     * Each spinner writes only its own field, so one user change updates exactly one value.
     */
    public void stateChanged(ChangeEvent ce) {
      if (updating) {
        return;
      }

      if (ce.getSource() == flexLengthSpinner) {
        flexLength = ((Integer) flexLengthSpinner.getValue()).intValue();
      }

      if (ce.getSource() == flexPressureSpinner) {
        flexPressure = ((Integer) flexPressureSpinner.getValue()).intValue();
      }

      if (ce.getSource() == cutLengthSpinner) {
        cutLength = ((Integer) cutLengthSpinner.getValue()).intValue();
      }

      if (ce.getSource() == fullPressureSpinner) {
        fullPressure = ((Integer) fullPressureSpinner.getValue()).intValue();
      }
    }

    /**
     * Every edit (insert, remove or attribute change) copies the whole field text into
     * settingName, keeping the name current without waiting for focus loss.
     */
    private class LabelListener implements DocumentListener {
      public void insertUpdate(DocumentEvent de) {
        settingName = nameField.getText();
      }

      public void removeUpdate(DocumentEvent de) {
        settingName = nameField.getText();
      }

      public void changedUpdate(DocumentEvent de) {
        settingName = nameField.getText();
      }
    }

    /**
     * Etched, lowered titled border with 5 pixels of empty padding inside it, used to frame the
     * flex-cut group.
     */
    private Border getTitledBorder(String name) {
      return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory
          .createEtchedBorder(EtchedBorder.LOWERED), name), BorderFactory.createEmptyBorder(
              5, 5, 5, 5));
    }

    /**
     * The four spinners and their labels are usable only while the flex-cut override is on.
     * Turning it off greys them out but leaves the stored values untouched.
     */
    private void enableFlexControls() {
      cutLengthSpinner.setEnabled(flexCutValue);
      flexPressureSpinner.setEnabled(flexCutValue);
      flexLengthSpinner.setEnabled(flexCutValue);
      fullPressureSpinner.setEnabled(flexCutValue);
      cutLengthLabel.setEnabled(flexCutValue);
      flexPressureLabel.setEnabled(flexCutValue);
      flexLengthLabel.setEnabled(flexCutValue);
      fullPressureLabel.setEnabled(flexCutValue);
    }
  } // inner ConfigurationProxy
} // HPLatexCutJobSetting
