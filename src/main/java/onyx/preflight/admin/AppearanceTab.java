/*
 * Provides the appearance page of the preferences dialog. It keeps the last stored value of each
 * setting in a field and builds Swing controls initialized from those fields. On save it writes
 * back only the settings whose control differs from its field. load must run before the controls
 * are built because their initial states come from the fields, and revert copies the fields back
 * into the controls to discard edits. Changes to units or precision are pushed at once, before any
 * save, to the grid options panel and the owning dialog through setDisplayUnits. An admin-dialog
 * update message refreshes several warning and display checkboxes from the stored properties.
 */
package onyx.preflight.admin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.admin.AdminDialog;
import onyx.core.admin.AdminTab;
import onyx.core.admin.TabState;
import onyx.framework.controls.comboboxes.ColorSelectionComboBox;
import onyx.framework.controls.comboboxes.LanguageComboBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminDialogUpdateMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ColorStrings;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("preflight/admin")
public class AppearanceTab implements ActionListener, ChangeListener, AdminTab, ISubscriber {

    private JPanel mainPanel;
    private AdminDialog adminDialog;
    private JRadioButton metricRadio;
    private JRadioButton englishRadio;
    private JCheckBox showMaximumImageCheckBox;
    private JCheckBox rulerCheckBox;
    private JCheckBox removeWarningButton;
    private JCheckBox removeAllWarningButton;
    private JCheckBox resetWarningButton;
    private JCheckBox showTileOutlinesCheckBox;
    private JCheckBox animateCutPathsCheckBox;
    private JCheckBox useDefaultBrowserCheckBox;
    /**
     * Offers a fixed list of path colors; its selected item is compared with pathColor on save.
     */
    private ColorSelectionComboBox pathColorCombo;

    private IntegerEdit precisionSpinner;
    private LanguageComboBox languageCombo;
    /**
     * Grid settings panel that stores its own options. save asks it whether anything changed, and
     * revert makes it reload.
     */
    private GridOptionsPanel gridOptions;

    /**
     * Last saved value of each setting, filled by load and updated by save as each change is
     * written. save compares the controls against these fields, and revert copies them back into
     * the controls.
     */
    private boolean metric;
    private boolean showMaximumImage;
    private boolean rulerEnabled;
    private boolean displayRemoveWarning;
    private boolean displayRemoveAllWarning;
    private boolean displayResetWarning;
    private boolean showTileOutlines;
    private boolean animateCutPaths;
    private boolean useDefaultBrowser;
    private Color pathColor;
    private int precision;
    private String language;

    public AppearanceTab(AdminDialog dialog) {
        // load runs first because every control below takes its initial state from the fields it
        // fills. adminDialog is needed only later, by setDisplayUnits.
        load();
        adminDialog = dialog;

        // General Settings
        JPanel generalSettingsPanel = new JPanel(new StackedBorderLayout(15, 0));
        generalSettingsPanel.setBorder(BorderFactory.createTitledBorder(getString("general")));

        languageCombo = new LanguageComboBox(language);
        languageCombo.setFocusable(false);
        languageCombo.setMaximumRowCount(6);

        // All three size hints are set to the preferred size, so the box layout neither stretches
        // nor shrinks the combo.
        Dimension langSize = languageCombo.getPreferredSize();
        languageCombo.setSize(langSize);
        languageCombo.setMaximumSize(langSize);
        languageCombo.setMinimumSize(langSize);

        JPanel languagePanel = new JPanel();
        languagePanel.setLayout(new BoxLayout(languagePanel, BoxLayout.X_AXIS));
        languagePanel.add(new JLabel(getString("language_colon")));
        languagePanel.add(Box.createHorizontalStrut(15));
        languagePanel.add(languageCombo);

        showMaximumImageCheckBox = new JCheckBox(getString("show_image_size_dialog"));
        showMaximumImageCheckBox.setFocusable(false);
        showMaximumImageCheckBox.setSelected(showMaximumImage);

        useDefaultBrowserCheckBox = new JCheckBox(getString("use_default_browser"));
        useDefaultBrowserCheckBox.setFocusable(false);
        useDefaultBrowserCheckBox.setSelected(useDefaultBrowser);

        metricRadio = new JRadioButton(getString("metric"));
        metricRadio.addActionListener(this);
        metricRadio.setFocusable(false);
        // Exactly one of the two radios starts selected, and the button group below keeps it that
        // way afterwards.
        if (metric) metricRadio.setSelected(true);

        englishRadio = new JRadioButton(getString("english_in"));
        englishRadio.addActionListener(this);
        englishRadio.setFocusable(false);
        if (!metric) englishRadio.setSelected(true);

        ButtonGroup units = new ButtonGroup();
        units.add(metricRadio);
        units.add(englishRadio);

        precisionSpinner = new IntegerEdit();
        precisionSpinner.setValue(precision);
        // Precision is limited to the range 1 to 4. The change listener pushes each new value to
        // the grid options and the dialog.
        precisionSpinner.setMinimum(1);
        precisionSpinner.setMaximum(4);
        precisionSpinner.addChangeListener(this);

        Dimension spinnerSize = precisionSpinner.getPreferredSize();
        // Keeps the preferred height but fixes the width at 100 pixels. All four size hints match,
        // so layouts cannot resize the spinner.
        spinnerSize.width = 100;
        precisionSpinner.setPreferredSize(spinnerSize);
        precisionSpinner.setSize(spinnerSize);
        precisionSpinner.setMaximumSize(spinnerSize);
        precisionSpinner.setMinimumSize(spinnerSize);

        JPanel precisionPanel = new JPanel();
        precisionPanel.setLayout(new BoxLayout(precisionPanel, BoxLayout.X_AXIS));
        precisionPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        precisionPanel.add(new JLabel(getString("precision")));
        precisionPanel.add(Box.createHorizontalStrut(5));
        precisionPanel.add(precisionSpinner);

        JPanel unitsPanel = new JPanel(new StackedBorderLayout());
        unitsPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        unitsPanel.setBorder(BorderFactory.createTitledBorder(getString("units")));
        unitsPanel.add(metricRadio, BorderLayout.NORTH);
        unitsPanel.add(englishRadio, BorderLayout.NORTH);
        unitsPanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
        unitsPanel.add(precisionPanel, BorderLayout.NORTH);

        // Fixes the units panel at its preferred size, so the general settings panel gives extra
        // room to the center column instead.
        Dimension unitsPanelSize = unitsPanel.getPreferredSize();
        unitsPanel.setSize(unitsPanelSize);
        unitsPanel.setMaximumSize(unitsPanelSize);
        unitsPanel.setMinimumSize(unitsPanelSize);

        JPanel generalPanel = new JPanel(new StackedBorderLayout());
        generalPanel.add(languagePanel, BorderLayout.NORTH);
        generalPanel.add(showMaximumImageCheckBox, BorderLayout.NORTH);
        generalPanel.add(useDefaultBrowserCheckBox, "NorthLeft");

        generalSettingsPanel.add(generalPanel, BorderLayout.CENTER);
        generalSettingsPanel.add(unitsPanel, BorderLayout.EAST);

        // Display Options
        JPanel displayPreviewPanel = new JPanel();
        displayPreviewPanel.setBorder(BorderFactory.createTitledBorder(getString("preview")));
        displayPreviewPanel.setLayout(new BoxLayout(displayPreviewPanel, BoxLayout.Y_AXIS));

        rulerCheckBox = new JCheckBox(getString("ruler_enabled"));
        rulerCheckBox.setFocusable(false);
        rulerCheckBox.setSelected(rulerEnabled);
        
        gridOptions = new GridOptionsPanel();
        gridOptions.setMetric(metric);
        // The grid panel starts with the stored units and precision. Later edits reach it through
        // setDisplayUnits.
        gridOptions.setControlPrecision(precision);

        showTileOutlinesCheckBox = new JCheckBox(getString("show_tile_outlines"));
        showTileOutlinesCheckBox.setFocusable(false);
        showTileOutlinesCheckBox.setSelected(showTileOutlines);

        animateCutPathsCheckBox = new JCheckBox(getString("animate_cut_paths"));
        animateCutPathsCheckBox.setFocusable(false);
        animateCutPathsCheckBox.setSelected(animateCutPaths);
        
        JPanel colorPanel = new JPanel();
        colorPanel.setOpaque(false);
        colorPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.X_AXIS));
        // Path color choices in list order: blue, red, a light grey, green and black.
        Color[] colors = new Color[] { Color.BLUE, Color.RED, new Color(190, 190, 190), Color.GREEN, Color.BLACK };
        Vector<Color> colorVector = new Vector<Color>();
        for (Color c : colors) {
            colorVector.add(c);
        }
        pathColorCombo = new ColorSelectionComboBox(colorVector);
        pathColorCombo.setFocusable(false);
        Dimension pathSize = pathColorCombo.getPreferredSize();
        pathColorCombo.setMaximumSize(pathSize);
        pathColorCombo.setMinimumSize(pathSize);
        pathColorCombo.setSelectedItem(pathColor);
        colorPanel.add(new JLabel(getString("path_color")));
        colorPanel.add(Box.createHorizontalStrut(5));
        colorPanel.add(pathColorCombo);
        
        displayPreviewPanel.add(rulerCheckBox);
        displayPreviewPanel.add(gridOptions);
        displayPreviewPanel.add(showTileOutlinesCheckBox);

        // The animation checkbox and color picker are shown only with the cut layout feature. They
        // are built either way, so save and revert use them without null checks, and when hidden
        // they keep their loaded state.
        if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUT)) {
            displayPreviewPanel.add(animateCutPathsCheckBox);
            displayPreviewPanel.add(colorPanel);
        }

        JPanel warningPanel = new JPanel();
        warningPanel.setBorder(BorderFactory.createTitledBorder(getString("warnings")));
        warningPanel.setLayout(new BoxLayout(warningPanel, BoxLayout.Y_AXIS));

        removeWarningButton = new JCheckBox(getString("display_remove_warning"));
        removeWarningButton.setFocusable(false);
        removeWarningButton.setSelected(displayRemoveWarning);

        removeAllWarningButton = new JCheckBox(getString("display_remove_all_warning"));
        removeAllWarningButton.setFocusable(false);
        removeAllWarningButton.setSelected(displayRemoveAllWarning);

        resetWarningButton = new JCheckBox(getString("display_reset_warning"));
        resetWarningButton.setFocusable(false);
        resetWarningButton.setSelected(displayResetWarning);

        warningPanel.add(removeWarningButton);
        warningPanel.add(removeAllWarningButton);
        warningPanel.add(resetWarningButton);

        mainPanel = new JPanel();
        mainPanel.setLayout(new StackedBorderLayout(5, 5));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        mainPanel.add(generalSettingsPanel, BorderLayout.NORTH);
        mainPanel.add(displayPreviewPanel, BorderLayout.NORTH);
        mainPanel.add(warningPanel, BorderLayout.NORTH);

        // Subscribes last, once every checkbox that receiveMessage updates exists.
        Messenger.subscribe(this, AdminDialogUpdateMessage.MESSAGE_ADMIN_DIALOG_UPDATE);
    }

    private String getString(String key) {
        // Looks up a localized string for this class by key through the shared resource provider.
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    public String getName() {
        return getString("appearance_options");
    }

    public ImageIcon getImageIcon() {
        return ImageUtil.createImageIcon(getClass(), "images/Appearance.png");
    }

    public JComponent getUI() {
        return mainPanel;
    }

    /**
     * For each setting whose control differs from its field, updates the field and writes the
     * property. Reports the result as a TabState of changed and restart-required. For example,
     * turning only the ruler on stores rulervisible=true and returns changed true, restart false;
     * changing the language returns both true.
     */
    public TabState save() {
        boolean restartRequired = false;
        boolean changed = false;

        if (metric != metricRadio.isSelected()) {
            metric = metricRadio.isSelected();
            OnyxApp.setProperty("metric", Boolean.toString(metric));
            changed = true;
        }

        // A language change always requires a restart. An empty selection is not written as a
        // property but still counts as a change, so the stored language keeps its old value while
        // the field becomes empty.
        if (!language.equals(languageCombo.getLanguage())) {
            language = languageCombo.getLanguage();
            if (!language.equals("")) {
                OnyxApp.setProperty("language", language);
            }
            changed = true;
            restartRequired = true;
        }

        if (rulerEnabled != rulerCheckBox.isSelected()) {
            rulerEnabled = rulerCheckBox.isSelected();
            OnyxApp.setProperty("rulervisible", Boolean.toString(rulerEnabled));
            changed = true;
        }

        if (showMaximumImage != showMaximumImageCheckBox.isSelected()) {
            showMaximumImage = showMaximumImageCheckBox.isSelected();
            OnyxApp.setProperty("show_maximum_image_dialog", Boolean.toString(showMaximumImage));
            changed = true;
        }

        if (displayRemoveWarning != removeWarningButton.isSelected()) {
            displayRemoveWarning = removeWarningButton.isSelected();
            OnyxApp.setProperty("display_remove_warning", Boolean.toString(displayRemoveWarning));
            changed = true;
        }

        if (displayRemoveAllWarning != removeAllWarningButton.isSelected()) {
            displayRemoveAllWarning = removeAllWarningButton.isSelected();
            OnyxApp.setProperty("display_remove_all_warning", Boolean.toString(displayRemoveAllWarning));
            changed = true;
        }

        if (displayResetWarning != resetWarningButton.isSelected()) {
            displayResetWarning = resetWarningButton.isSelected();
            OnyxApp.setProperty("display_reset_warning", Boolean.toString(displayResetWarning));
            changed = true;
        }

        if (showTileOutlines != showTileOutlinesCheckBox.isSelected()) {
            showTileOutlines = showTileOutlinesCheckBox.isSelected();
            OnyxApp.setProperty("show_tile_outlines", Boolean.toString(showTileOutlines));
            changed = true;
        }

        if (animateCutPaths != animateCutPathsCheckBox.isSelected()) {
            animateCutPaths = animateCutPathsCheckBox.isSelected();
            OnyxApp.setProperty("animate_cut_paths", Boolean.toString(animateCutPaths));
            changed = true;
        }

        // Colors are compared by packed RGB value, so an equal color held in a different Color
        // object is not treated as a change. The combo must have a selected item here.
        Color tmpColor = (Color) pathColorCombo.getSelectedItem();
        if (pathColor.getRGB() != tmpColor.getRGB()) {
            pathColor = tmpColor;
            OnyxApp.setProperty("path_color", ColorStrings.getColorString(pathColor));
            changed = true;
        }

        if (useDefaultBrowser != useDefaultBrowserCheckBox.isSelected()) {
            useDefaultBrowser = useDefaultBrowserCheckBox.isSelected();
            OnyxApp.setProperty("use_default_browser", Boolean.toString(useDefaultBrowser));
            changed = true;
        }

        // The grid panel writes its own options and only reports whether any of them changed.
        if (gridOptions.saveOptions()) {
            changed = true;
        }

        // save the precision
        try {
            // Makes text still being typed into the spinner count before its value is read.
            precisionSpinner.commitEdit();
        } catch (ParseException ex) {
            // the current value is bad, it will be discarded
        }

        // Example: stored precision 1 with the spinner at 3 writes precision=3 and marks the tab
        // changed.
        Integer i = precisionSpinner.getValue();
        if (precision != i.intValue()) {
            precision = precisionSpinner.getValue();
            OnyxApp.setProperty("precision", Integer.toString(precision));
            changed = true;
        }

        // Properties are committed once, after all setters, even when nothing changed.
        OnyxApp.commitProperties();

        return new TabState(changed, restartRequired);

    }

    /**
     * Reads each setting from the application properties, with its default. A boolean counts as
     * true only for the text true, in any letter case. Language defaults to system_default and the
     * path color to blue's color string. A stored precision that is not an integer makes parseInt
     * throw NumberFormatException.
     */
    public void load() {
        language = OnyxApp.getProperty("language", "system_default");
        metric = OnyxApp.getProperty("metric", "false").equalsIgnoreCase("true");
        rulerEnabled = OnyxApp.getProperty("rulervisible", "false").equalsIgnoreCase("true");
        showMaximumImage = OnyxApp.getProperty("show_maximum_image_dialog", "true").equalsIgnoreCase("true");
        displayRemoveWarning = OnyxApp.getProperty("display_remove_warning", "true").equalsIgnoreCase("true");
        displayRemoveAllWarning = OnyxApp.getProperty("display_remove_all_warning", "true").equalsIgnoreCase("true");
        displayResetWarning = OnyxApp.getProperty("display_reset_warning", "true").equalsIgnoreCase("true");
        showTileOutlines = OnyxApp.getProperty("show_tile_outlines", "false").equalsIgnoreCase("true");
        animateCutPaths = OnyxApp.getProperty("animate_cut_paths", "false").equalsIgnoreCase("true");
        useDefaultBrowser = OnyxApp.getProperty("use_default_browser", "true").equalsIgnoreCase("true");
        pathColor = ColorStrings.getColor(OnyxApp.getProperty("path_color", ColorStrings.getColorString(Color.BLUE)));
        precision = Integer.parseInt(OnyxApp.getProperty("precision", "1"));
    }

    /**
     * Discards unsaved edits by copying the saved fields back into the controls, setting both
     * radios explicitly. The grid panel reloads its own settings first and is then given the saved
     * units and precision, so it no longer reflects unsaved radio or spinner changes.
     */
    public void revert() {
        metricRadio.setSelected(metric);
        englishRadio.setSelected(!metric);
        rulerCheckBox.setSelected(rulerEnabled);
        showMaximumImageCheckBox.setSelected(showMaximumImage);
        removeWarningButton.setSelected(displayRemoveWarning);
        removeAllWarningButton.setSelected(displayRemoveAllWarning);
        resetWarningButton.setSelected(displayResetWarning);
        showTileOutlinesCheckBox.setSelected(showTileOutlines);
        animateCutPathsCheckBox.setSelected(animateCutPaths);
        useDefaultBrowserCheckBox.setSelected(useDefaultBrowser);
        pathColorCombo.setSelectedItem(pathColor);
        precisionSpinner.setValue(precision);
        languageCombo.setLanguage(language);
        gridOptions.reloadSettings();
        gridOptions.setMetric(metric);
        gridOptions.setControlPrecision(precision);
    }

    /**
     * Nothing to refresh: the fields change only through load, save and receiveMessage.
     */
    public void reload() {
    }

    public void actionPerformed(ActionEvent e) {
        // Either unit radio reports here. The group has already updated the selection by the time
        // the action fires, so setDisplayUnits reads the new one.
        if (e.getSource().equals(metricRadio) || e.getSource().equals(englishRadio)) {
            setDisplayUnits();
        }
    }

    public void stateChanged(ChangeEvent event) {
        // Only the precision spinner is handled. While isChanging reports true the event is
        // ignored, so units are pushed only on events where it is false.
        if (event.getSource() == precisionSpinner) {
            if (precisionSpinner.isChanging()) {
                return;
            }
            setDisplayUnits();
        }
    }

    public void receiveMessage(Object source, Message msg) {
        // Whatever the message, reloads six settings from the stored properties, field and
        // checkbox together, replacing any unsaved edits to those checkboxes. Units, precision,
        // language, tile outlines, cut animation and path color are not reloaded.
        // Boolean.parseBoolean accepts true in any letter case, matching load.
        displayRemoveWarning = Boolean.parseBoolean(OnyxApp.getProperty("display_remove_warning", "true"));
        removeWarningButton.setSelected(displayRemoveWarning);

        displayRemoveAllWarning = Boolean.parseBoolean(OnyxApp.getProperty("display_remove_all_warning", "true"));
        removeAllWarningButton.setSelected(displayRemoveAllWarning);

        displayResetWarning = Boolean.parseBoolean(OnyxApp.getProperty("display_reset_warning", "true"));
        resetWarningButton.setSelected(displayResetWarning);

        rulerEnabled = Boolean.parseBoolean(OnyxApp.getProperty("rulervisible", "false"));
        rulerCheckBox.setSelected(rulerEnabled);

        showMaximumImage = Boolean.parseBoolean(OnyxApp.getProperty("show_maximum_image_dialog", "true"));
        showMaximumImageCheckBox.setSelected(showMaximumImage);

        useDefaultBrowser = Boolean.parseBoolean(OnyxApp.getProperty("use_default_browser", "true"));
        useDefaultBrowserCheckBox.setSelected(useDefaultBrowser);
    }

    private void setDisplayUnits() {
        // Reads the unsaved control values. This local metric shadows the field, which keeps the
        // saved value, so save still sees the difference.
        boolean metric = metricRadio.isSelected();
        int decimal = precisionSpinner.getValue().intValue();
        gridOptions.setMetric(metric);
        gridOptions.setControlPrecision(decimal);
        // The owning dialog is given the new units and precision at once, before save runs.
        adminDialog.updateUnitsAndPrecision(metric, decimal);
    }

    /**
     * Left empty. This tab's own grid panel is already updated through setDisplayUnits.
     */
    public void updateUnitsAndPrecision(boolean metric, int decimal) {
    }

}
