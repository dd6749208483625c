/*
 * A settings tool panel that edits three job options held by the PageManager: the job name, the
 * rule that picks the rip-queue print name (job name, image name or custom text), and the
 * watermark. Every panel is built, but the name and rip-queue panels are added only when the
 * security provider supports the matching layout feature. User input reaches the page manager
 * through actionPerformed and focusLost. updateProxy pushes page manager values back into the
 * controls with the updating flag set, so actionPerformed ignores action events raised during
 * those programmatic changes.
 */
package onyx.preflight.nest.tools.settings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import onyx.core.source.Watermark;
import onyx.core.util.ITool;
import onyx.framework.controls.textfields.NoSpecialCharTextField;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.security.Definitions;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;
import onyx.preflight.job.PageManager;
import onyx.preflight.job.PrintName.PrintNameType;

@LanguageResourceKey("preflight/settings")
public class SettingsTool extends JPanel implements ActionListener, FocusListener, ITool {
    private PageManager pageManager;
    private NoSpecialCharTextField renameField; // the 'name job:' field
    private JRadioButton rqNest;                // the 'use nestname' rip-queuename radio button.
    private JRadioButton rqImage;               // the 'use imagename' rip-queuename radio button.
    private JRadioButton rqCustom;              // the 'use custom' rip-queuename radio button.
    private NoSpecialCharTextField rqCustomName;        // the custom rip-queue name.
    private JCheckBox watermarkCheckBox;        // whether to show/not show a watermark.
    private JTextField watermarkTextField;      // text to show in the watermark.
    /**
     * True during initializeUI and updateProxy; only actionPerformed checks it, focusLost does
     * not.
     */
    private AtomicBoolean updating = new AtomicBoolean(false);

    public SettingsTool(PageManager pageManager) {
        this.pageManager = pageManager;

        initializeUI();
    }

    private void initializeUI() {
        updating.set(true);
        ToolPanelUI.setStackedBorderPanel(this);             // create/initialize the settings panel.

        // panels of unsupported features are still created, but not shown
        if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_MULTIPLE_NESTS)) {
            add(createNamePanel(), BorderLayout.NORTH);
        } else {
            createNamePanel();
        }

        if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_PRINT_TO_RIPQUEUE)) {
            add(createRipQueNamePanel(), BorderLayout.NORTH);
        } else {
            createRipQueNamePanel();
        }
        // The watermark panel is added regardless of licensed features.
        add(createWatermarkPanel(), BorderLayout.NORTH);
        updating.set(false);
    }

    @Override
    public String getToolName() {
        return getString("settings_tool_name");
    }

    @Override
    public ImageIcon getToolIcon() {
        return ImageUtil.createImageIcon(getClass(), "images/settings.png");
    }

    @Override
    public JMenu getToolMenu() {
        return null;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void updateProxy(Object proxy) {
        updating.set(true);
        // Overwrites any uncommitted text in the job name field.
        renameField.setText(pageManager.getName());          // set job name from the updated document.
        updateRipQueName();                                  // update the RipQueue name.
        updating.set(false);
    }

    /**
     * Update the rip-queue name.
     */
    private void updateRipQueName() {
        PrintNameType printNameType = pageManager.getPrintNameType();

        // Any other value, including null, leaves the current selection unchanged.
        if (printNameType == PrintNameType.NAME) {
            rqNest.setSelected(true);
            rqCustomName.setEnabled(false);
        } else if (printNameType == PrintNameType.IMAGE) {
            rqImage.setSelected(true);
            rqCustomName.setEnabled(false);
        } else if (printNameType == PrintNameType.CUSTOM) {
            rqCustom.setSelected(true);
            rqCustomName.setEnabled(true);
        }

        // The custom text is refreshed whatever is selected, so it is ready when Custom is picked.
        rqCustomName.setText(pageManager.getPrintNameCustom());
    }

    protected static String getString(String key) {
        return Factory.getInstance().getString(SettingsTool.class, key);
    }

    /**
     * Create the 'Job name:' element of the settings panel.
     * @return the 'Job name:' UI element.
     */
    private JPanel createNamePanel() {
        JLabel nameLabel = ToolPanelUI.getLabel(getString("name_job_colon"));
        renameField = new NoSpecialCharTextField(pageManager.getName());
        renameField.addActionListener(this);
        renameField.addFocusListener(this);

        JPanel namePanel = ToolPanelUI.getStackedBorderTitledPanel(getString("name_panel"));
        namePanel.add(ToolPanelUI.getGlueLeftPanel(nameLabel, renameField), BorderLayout.NORTH); // add the fields as a panel with label.

        return namePanel;
    }

    /**
     * Create the 'Rip-queue name' portion of the 'Settings' panel.
     * @return the rip-que-name settings panel.
     */
    private JPanel createRipQueNamePanel() {
        rqNest = ToolPanelUI.getRadioButton(getString("name_job"));
        rqNest.addActionListener(this);
        rqImage = ToolPanelUI.getRadioButton(getString("image_name_ripqueue"));
        rqImage.addActionListener(this);
        // Left unlabeled; the text field placed beside it in the glue panel serves as its label.
        rqCustom = ToolPanelUI.getRadioButton("");
        rqCustom.addActionListener(this);
        rqCustomName = new NoSpecialCharTextField();
        rqCustomName.addActionListener(this);
        rqCustomName.addFocusListener(this);
        rqCustomName.setHorizontalAlignment(JTextField.LEFT);
        rqCustomName.selectAll();

        // Groups the three buttons so that selecting one deselects the others.
        ButtonGroup rqNames = new ButtonGroup();

        rqNames.add(rqNest);
        rqNames.add(rqImage);
        rqNames.add(rqCustom);
        rqCustomName.setEnabled(false);
        rqCustomName.setText(pageManager.getPrintNameCustom());

        // Without multiple-nest support the job-name button is never shown, so a stored NAME falls
        // back to the image name.
        switch (pageManager.getPrintNameType()) {
            case NAME:
            if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_MULTIPLE_NESTS)) {
                rqNest.setSelected(true);
            } else {
                rqImage.setSelected(true);
            }
            break;
            case IMAGE:
                rqImage.setSelected(true); break;
            case CUSTOM:
                rqCustom.setSelected(true); rqCustomName.setEnabled(true); break;
        }

        // Bring the spooling defaults in line with the settings
        //
        if (rqImage.isSelected()) {
            pageManager.setPrintName(PrintNameType.IMAGE);   // use the image name
        } else if (rqCustom.isSelected()) {
            pageManager.setPrintName(PrintNameType.CUSTOM);  // use a custom name
        } else {
            pageManager.setPrintName(PrintNameType.NAME);
        }

        JPanel rqNamePanel = ToolPanelUI.getStackedBorderTitledPanel(getString("rip_queue") + " " + getString("print_name"));

        // The job-name option appears only when multiple nests are supported.
        if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_MULTIPLE_NESTS)) {
            rqNamePanel.add(rqNest, BorderLayout.NORTH);         // add the 'use nest name'.
        }

        rqNamePanel.add(rqImage, BorderLayout.NORTH);        // add the 'use imagename'.
        rqNamePanel.add(ToolPanelUI.getGlueLeftPanel(rqCustom, rqCustomName, 0), BorderLayout.NORTH); // add the 'use custom' option and its name field.

        return rqNamePanel;
    }

    /**
     * Create the watermark panel.
     * @return the watermark panel.
     */
    private JPanel createWatermarkPanel() {
        JPanel watermarkPanel = ToolPanelUI.getStackedBorderTitledPanel(getString("watermark")); // create the watermark settings panes.
        watermarkCheckBox = ToolPanelUI.getCheckBox(getString("watermark_use"));
        watermarkCheckBox.addActionListener(this);
        watermarkTextField = new JTextField();
        watermarkTextField.addActionListener(this);
        watermarkTextField.addFocusListener(this);

        String text = pageManager.getWatermarkText();    // get the watermark text.

        // When the application enforces watermarks, the "demo" text replaces any stored text;
        // otherwise the stored text is kept, and the "proof" text is used only when it is null.
        if (OnyxApp.getInstance().isWatermarkEnabled()) {
            text = getString("demo");
        } else if (text == null) {
            if (OnyxApp.getInstance().isWatermarkEnabled()) {
                text = getString("demo");
            } else {
                text = getString("proof");
            }
        }

        watermarkTextField.setText(text);                                   // by default, set 'PROOF' as the watermark.

        // The checkbox starts from the page manager's watermark state.
        if (pageManager.isWatermarkEnabled()) {                             // if watermark was enabled...
            watermarkCheckBox.setSelected(true);                              // enable checkbox.
        }

        // Enforced watermarks lock the checkbox on and disable both controls; the watermark is
        // pushed to the page manager here because the disabled controls will not fire the events
        // that normally push it.
        if (OnyxApp.getInstance().isWatermarkEnabled()) {
            watermarkCheckBox.setSelected(true);
            watermarkCheckBox.setEnabled(false);
            watermarkTextField.setEnabled(false);

            enableWatermarks();
        }

        watermarkPanel.add(watermarkCheckBox, BorderLayout.NORTH); // add the 'watermark ...' checkbox.
        watermarkPanel.add(ToolPanelUI.getGlueLeftPanel(new JLabel(getString("text")), watermarkTextField), BorderLayout.NORTH);

        return watermarkPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Skips events raised while the controls are being filled in programmatically.
        if (updating.get()) return;

        // Actions from field: job name..
        if (e.getSource().equals(renameField)) {
            // Pressing Enter in the name field renames the job with the trimmed text.
            pageManager.rename(renameField.getText().trim());
        } else if (e.getSource().equals(rqNest)) {
            rqCustomName.setEnabled(false);
            pageManager.setPrintName(PrintNameType.NAME);
            // Each radio choice is also stored as the application property default_print_name.
            OnyxApp.setProperty("default_print_name","nestname");
        } else if (e.getSource().equals(rqImage)) {
            rqCustomName.setEnabled(false);
            pageManager.setPrintName(PrintNameType.IMAGE);
            OnyxApp.setProperty("default_print_name","imagename");
        } else if (e.getSource().equals(rqCustom)) {
            rqCustomName.setEnabled(true);
            pageManager.setPrintName(PrintNameType.CUSTOM);
            OnyxApp.setProperty("default_print_name","customname");
        } else if (e.getSource().equals(rqCustomName)) {
            // Pressing Enter in the custom field sets the trimmed text as the print name;
            // focusLost does the same.
            pageManager.setPrintName(rqCustomName.getText().trim());
        } else if (e.getSource() == watermarkCheckBox) {
            // A checkbox toggle and Enter in the text field both rebuild the whole watermark from
            // the two controls.
            enableWatermarks();
        } else if (e.getSource() == watermarkTextField) {
            enableWatermarks();
        }
    }

    @Override
    public void focusGained(FocusEvent e) {

    }

    @Override
    public void focusLost(FocusEvent e) {
        // Leaving any of the three text fields commits its content just as Enter does, so edits
        // are saved without pressing Enter.
        if (e.getSource() == watermarkTextField) {
            enableWatermarks();
        } else if (e.getSource() == renameField) {
            pageManager.rename(renameField.getText().trim());
        } else if (e.getSource() == rqCustomName) {
            pageManager.setPrintName(rqCustomName.getText().trim());
        }
    }

    private void enableWatermarks() {
        // A new Watermark is built each time from the current checkbox state and the untrimmed
        // text.
        pageManager.setWatermark(new Watermark(watermarkCheckBox.isSelected(), watermarkTextField.getText()));
    }
}
