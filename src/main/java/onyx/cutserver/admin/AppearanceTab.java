/*
 * Builds the appearance controls from settings that load() reads through OnyxApp.getProperty. The
 * private fields keep those loaded values and act as the baseline. save() compares each control
 * with its field and writes back only what differs. It then moves the field to the new value and
 * reports in a TabState whether anything, and whether the language in particular, changed.
 * revert() puts every control back to the baseline, while reload() refreshes only the ruler. The
 * constructor must call load() before it builds any control, because each control takes its
 * starting state from these fields.
 */
package onyx.cutserver.admin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.ParseException;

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

import onyx.core.admin.AdminTab;
import onyx.core.admin.TabState;
import onyx.framework.controls.comboboxes.LanguageComboBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

/**
 * Cut server admin tab for units, precision, language and the preview options (ruler, feed
 * direction, cut path animation, delete warning); the fields keep the last loaded or saved values
 * so save() writes back only what changed.
 */
@LanguageResourceKey("cutserver/admin")
public class AppearanceTab implements AdminTab
{
    private JPanel mainPanel;
    private JRadioButton metricRadio;
    private JRadioButton englishRadio;
    private IntegerEdit precisionSpinner;
    private LanguageComboBox languageCombo;
    private JCheckBox rulerCB;
    private JCheckBox feedDirectionCB;
    private JCheckBox animateCB;
    private JCheckBox deleteWarningCB;

    /**
     * The last loaded or saved value of each setting. save() compares each control against these,
     * and revert() restores the controls from them.
     */
    private boolean metric;
    private int precision;
    private String language;
    private boolean rulerVisible;
    private boolean showFeedDirection;
    private boolean animateCutPaths;
    private boolean displayDeleteWarning;

    public AppearanceTab()
    {
        // Must run before the controls below are created, because every control is initialised
        // from the fields that load() fills.
        load();

        metricRadio = new JRadioButton(getString("metric"));
        metricRadio.setFocusable(false);
        metricRadio.setSelected(metric);
        englishRadio = new JRadioButton(getString("english_in"));
        englishRadio.setFocusable(false);
        englishRadio.setSelected(!metric);
        // Grouping makes the two radios mutually exclusive, so save() only has to read
        // metricRadio; englishRadio is always its opposite.
        ButtonGroup units = new ButtonGroup();
        units.add(metricRadio);
        units.add(englishRadio);

        // The stored precision is shown first, and the user can then only pick values from 1 to 4.
        precisionSpinner = new IntegerEdit();
        precisionSpinner.setValue(precision);
        precisionSpinner.setMinimum(1);
        precisionSpinner.setMaximum(4);
        // The same size is used as preferred, minimum and maximum size, so the BoxLayout keeps the
        // spinner exactly 100 pixels wide at its own preferred height instead of stretching it.
        Dimension theSize = precisionSpinner.getPreferredSize();
        theSize.width = 100;
        precisionSpinner.setPreferredSize(theSize);
        precisionSpinner.setMaximumSize(theSize);
        precisionSpinner.setMinimumSize(theSize);

        final JPanel precisionPanel = new JPanel();
        precisionPanel.setLayout(new BoxLayout(precisionPanel, BoxLayout.X_AXIS));
        precisionPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        precisionPanel.add(new JLabel(getString("precision")));
        precisionPanel.add(Box.createHorizontalStrut(5));
        precisionPanel.add(precisionSpinner);

        final JPanel unitsPanel = new JPanel();
        // Both titled boxes use TOP_ALIGNMENT, so when they sit side by side in twoPanelPanel
        // their tops line up even if their heights differ.
        unitsPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        unitsPanel.setLayout(new BoxLayout(unitsPanel, BoxLayout.Y_AXIS));
        unitsPanel.setBorder(BorderFactory.createTitledBorder(getString("units")));
        unitsPanel.add(metricRadio);
        unitsPanel.add(englishRadio);
        unitsPanel.add(Box.createVerticalStrut(5));
        unitsPanel.add(precisionPanel);

        // Starts on the stored language, which is "system_default" when the property is missing.
        languageCombo = new LanguageComboBox(language);
        languageCombo.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        languageCombo.setMaximumRowCount(6);
        final JPanel languagePanel = new JPanel();
        languagePanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        languagePanel.setLayout(new BoxLayout(languagePanel, BoxLayout.Y_AXIS));
        languagePanel.setBorder(BorderFactory.createTitledBorder(getString("language")));
        languagePanel.add(languageCombo);

        final JPanel twoPanelPanel = new JPanel();
        twoPanelPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        twoPanelPanel.setLayout(new BoxLayout(twoPanelPanel, BoxLayout.X_AXIS));
        twoPanelPanel.add(unitsPanel);
        twoPanelPanel.add(Box.createHorizontalStrut(10));
        twoPanelPanel.add(languagePanel);

        rulerCB = new JCheckBox(getString("show_rulers"), rulerVisible);
        rulerCB.setFocusable(false);
        feedDirectionCB = new JCheckBox(getString("show_feed_direction"), showFeedDirection);
        feedDirectionCB.setFocusable(false);
        animateCB = new JCheckBox(getString("animate_cut_paths"), animateCutPaths);
        animateCB.setFocusable(false);
        deleteWarningCB = new JCheckBox(getString("display_delete_warning"), displayDeleteWarning);
        deleteWarningCB.setFocusable(false);

        final JPanel viewPanel = new JPanel(new StackedBorderLayout(0, 5));
        viewPanel.setBorder(BorderFactory.createTitledBorder(getString("display")));
        viewPanel.add(rulerCB, "NorthLeft");
        viewPanel.add(feedDirectionCB, "NorthLeft");
        viewPanel.add(animateCB, "NorthLeft");
        viewPanel.add(deleteWarningCB, "NorthLeft");

        mainPanel = new JPanel();
        mainPanel.setLayout(new StackedBorderLayout(0, 5));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        mainPanel.add(twoPanelPanel, BorderLayout.NORTH);
        mainPanel.add(viewPanel, BorderLayout.NORTH);
    }

    /**
     * Looks the key up for this class through the shared ResourceProvider instance. This class and
     * CuttersTab read the same resource set, as both carry the same LanguageResourceKey.
     */
    private String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    public String getName()
    {
        return getString("appearance_options");
    }

    public ImageIcon getImageIcon()
    {
        return ImageUtil.createImageIcon(getClass(), "images/Appearance.png");
    }

    public JComponent getUI()
    {
        return mainPanel;
    }

    /**
     * Writes the settings that differ from the last saved values; the second flag of the result
     * tells that the language changed.
     */
    public TabState save()
    {
        // changed reports whether any property was written. langChanged is kept apart so the
        // caller can tell a language switch from other edits.
        boolean changed = false;
        boolean langChanged = false;
        if (metric != metricRadio.isSelected())
        {
            metric = metricRadio.isSelected();
            OnyxApp.setProperty("metric", Boolean.toString(metric));
            changed = true;
        }
        // If the combo reports an empty language, the field still takes it and the change still
        // counts, but no property is written, so the stored language stays as it was.
        if (!language.equals(languageCombo.getLanguage()))
        {
            language = languageCombo.getLanguage();
            if (!language.equals(""))
                OnyxApp.setProperty("language", language);
            changed = true;
            langChanged = true;
        }
        try
        {
            // Pushes text typed into the spinner but not yet committed into its value before the
            // comparison below. A parse error is ignored, and the comparison then uses whatever
            // getValue returns.
            precisionSpinner.commitEdit();
        }
        catch (ParseException e)
        {
        }
        if (precision != precisionSpinner.getValue())
        {
            precision = precisionSpinner.getValue();
            OnyxApp.setProperty("precision", Integer.toString(precision));
            changed = true;
        }
        // The property keys written below must match the ones load() reads, or a saved value would
        // not come back on the next load.
        if (rulerVisible != rulerCB.isSelected())
        {
            rulerVisible = rulerCB.isSelected();
            OnyxApp.setProperty("rulervisible", Boolean.toString(rulerVisible));
            changed = true;
        }
        if (showFeedDirection != feedDirectionCB.isSelected())
        {
            showFeedDirection = feedDirectionCB.isSelected();
            OnyxApp.setProperty("show_feed_direction", Boolean.toString(showFeedDirection));
            changed = true;
        }
        if (animateCutPaths != animateCB.isSelected())
        {
            animateCutPaths = animateCB.isSelected();
            OnyxApp.setProperty("animate_cut_paths", Boolean.toString(animateCutPaths));
            changed = true;
        }
        if (displayDeleteWarning != deleteWarningCB.isSelected())
        {
            displayDeleteWarning = deleteWarningCB.isSelected();
            OnyxApp.setProperty("display_delete_warning", Boolean.toString(displayDeleteWarning));
            changed = true;
        }
        // The first flag tells whether any setting was written; the second is set only by a
        // language change.
        return new TabState(changed, langChanged);
    }

    /**
     * Defaults as the readers of these settings use them: english units, precision 1, no ruler,
     * feed direction shown, no animation, delete warning shown.
     */
    public void load()
    {
        // The boolean settings are read in three different ways. parseBoolean treats any letter
        // case of "true" as true and anything else as false. For example, a stored "TRUE" makes
        // rulerVisible true, yet the same text leaves animateCutPaths false, because that check
        // needs exactly "true".
        language = OnyxApp.getProperty("language", "system_default");
        metric = Boolean.parseBoolean(OnyxApp.getProperty("metric", "false"));
        // A stored precision that is not an integer makes parseInt throw NumberFormatException out
        // of load() and, on first use, out of the constructor.
        precision = Integer.parseInt(OnyxApp.getProperty("precision", "1"));
        rulerVisible = Boolean.parseBoolean(OnyxApp.getProperty("rulervisible", "false"));
        // The feed direction counts as shown unless the property is exactly "false", so a missing
        // value, "FALSE" or "no" all show it.
        showFeedDirection = !"false".equals(OnyxApp.getProperty("show_feed_direction"));
        animateCutPaths = "true".equals(OnyxApp.getProperty("animate_cut_paths"));
        displayDeleteWarning = Boolean.parseBoolean(OnyxApp.getProperty("display_delete_warning", "true"));
    }

    /**
     * Only the ruler is refreshed. Every other control keeps any unsaved edit, and its field keeps
     * the last saved value.
     */
    public void reload()
    {
        // The ruler can also be toggled by its shortcut while the dialog is closed.
        rulerVisible = Boolean.parseBoolean(OnyxApp.getProperty("rulervisible", "false"));
        rulerCB.setSelected(rulerVisible);
    }

    /**
     * Throws away unsaved edits by copying the last loaded or saved values back into every
     * control. Nothing is written to the properties.
     */
    public void revert()
    {
        metricRadio.setSelected(metric);
        englishRadio.setSelected(!metric);
        precisionSpinner.setValue(precision);
        languageCombo.setLanguage(language);
        rulerCB.setSelected(rulerVisible);
        feedDirectionCB.setSelected(showFeedDirection);
        animateCB.setSelected(animateCutPaths);
        deleteWarningCB.setSelected(displayDeleteWarning);
    }

    /**
     * Intentionally empty: this tab shows no values that depend on units or precision.
     */
    public void updateUnitsAndPrecision(boolean isMetric, int sigDigits)
    {
    }
}
