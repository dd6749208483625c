/*
 * Provides the admin tab for display units, decimal precision, interface language, print method
 * and whether image labels are printed. load() reads the saved settings from OnyxApp properties
 * and PrintMethod into private fields, and these fields act as the last-saved snapshot. The
 * constructor calls load() first, so the widgets it then builds start from those values. save()
 * compares each widget with its snapshot field, writes only the settings that differ and updates
 * the snapshot, while revert() pushes the snapshot back into the widgets. The TabState that save()
 * returns reports separately whether anything changed and whether the language changed.
 */
package onyx.mediamanager.admin;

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
import onyx.core.printer.PrintMethod;
import onyx.core.printer.PrintMethodComboBox;
import onyx.framework.controls.comboboxes.LanguageComboBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("mediamanager/admin")
public class AppearanceTab implements AdminTab
{

    private JPanel mainPanel;
    private JRadioButton metricRadio;
    private JRadioButton englishRadio;

    private IntegerEdit precisionSpinner;
    private LanguageComboBox languageCombo;
    private JCheckBox printLabelsCB;
    private PrintMethodComboBox printMethodCombo;

    /**
     * Last-saved values: save() compares the widgets against these and revert() restores from
     * them, so each must be refreshed whenever its setting is written.
     */
    private boolean metric;
    private int precision;
    private String language;
    private boolean printLabels;
    private PrintMethod currentPrintMethod;

    public AppearanceTab()
    {
        // Must run before any widget is built, because the widgets below are initialised from the
        // fields it fills.
        load();

        //create the unit radio buttons
        metricRadio = new JRadioButton(getString("metric"));
        metricRadio.setFocusable(false);
        // One of the two buttons is selected from the stored flag, and the ButtonGroup below keeps
        // them mutually exclusive from then on.
        if (metric)
            metricRadio.setSelected(true);
        englishRadio = new JRadioButton(getString("english_in"));
        englishRadio.setFocusable(false);
        if (!metric)
            englishRadio.setSelected(true);

        //add the enum radio buttons to a button group
        ButtonGroup units = new ButtonGroup();
        units.add(metricRadio);
        units.add(englishRadio);

        // precision spinner
        precisionSpinner = new IntegerEdit();
        precisionSpinner.setValue(precision);
        precisionSpinner.setMinimum(1);
        precisionSpinner.setMaximum(4);
        // The width is pinned to 100 in every size hint so the BoxLayout cannot stretch or shrink
        // the spinner; the height keeps its preferred value.
        Dimension theSize = precisionSpinner.getPreferredSize();
        theSize.width = 100;
        precisionSpinner.setPreferredSize(theSize);
        precisionSpinner.setSize(theSize);
        precisionSpinner.setMaximumSize(theSize);
        precisionSpinner.setMinimumSize(theSize);

        // precision panel
        final JPanel precisionPanel = new JPanel();
        precisionPanel.setLayout(new BoxLayout(precisionPanel, BoxLayout.X_AXIS));
        precisionPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        precisionPanel.add(new JLabel(getString("precision")));
        precisionPanel.add(Box.createHorizontalStrut(5));
        precisionPanel.add(precisionSpinner);

        // units panel
        final JPanel unitsPanel = new JPanel();
        unitsPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        unitsPanel.setLayout(new BoxLayout(unitsPanel, BoxLayout.Y_AXIS));
        unitsPanel.setBorder(
                BorderFactory.createTitledBorder(getString("units")));
        unitsPanel.add(metricRadio);
        unitsPanel.add(englishRadio);
        unitsPanel.add(Box.createVerticalStrut(5));
        unitsPanel.add(precisionPanel);

        // Every size hint is fixed at the preferred size, which stops the horizontal BoxLayout of
        // the outer panel from resizing the units panel.
        theSize = unitsPanel.getPreferredSize();
        unitsPanel.setSize(theSize);
        unitsPanel.setMaximumSize(theSize);
        unitsPanel.setMinimumSize(theSize);

        // language combo
        language = OnyxApp.getProperty("language"); //NON-NLS
        if (language == null)
            language = "system_default"; //NON-NLS
        languageCombo = new LanguageComboBox(language);
        languageCombo.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        languageCombo.setMaximumRowCount(6);
        theSize = languageCombo.getPreferredSize();
        languageCombo.setSize(theSize);
        languageCombo.setMaximumSize(theSize);
        languageCombo.setMinimumSize(theSize);

        // language panel
        final JPanel languagePanel = new JPanel();
        languagePanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        languagePanel.setLayout(new BoxLayout(languagePanel, BoxLayout.Y_AXIS));
        languagePanel.setBorder(
                BorderFactory.createTitledBorder(getString("language")));
        languagePanel.add(languageCombo);
        languagePanel.add(Box.createVerticalStrut(5));
        languagePanel.setPreferredSize(new Dimension(30, 10));

        // the metric, precision units panel and language panel in this panel
        final JPanel twoPanelPanel = new JPanel();
        twoPanelPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        twoPanelPanel.setLayout(new BoxLayout(twoPanelPanel, BoxLayout.X_AXIS));
        twoPanelPanel.add(unitsPanel);
        twoPanelPanel.add(Box.createHorizontalStrut(10));
        twoPanelPanel.add(languagePanel);

        // Print method combo
        printMethodCombo = new PrintMethodComboBox();
        // Takes the language combo's preferred size, so the print method combo gets the same fixed
        // dimensions.
        theSize = languageCombo.getPreferredSize();
        printMethodCombo.setSize(theSize);
        printMethodCombo.setMaximumSize(theSize);
        printMethodCombo.setMinimumSize(theSize);
        printMethodCombo.setSelectedItem(currentPrintMethod);

        // Print method panel
        final JPanel printMethodPanel = new JPanel();
        final JLabel printMethodLabel = new JLabel(getString("print_method"));
        printMethodPanel.setLayout(new BoxLayout(printMethodPanel, BoxLayout.X_AXIS));
        printMethodPanel.add(printMethodLabel);
        printMethodPanel.add(Box.createHorizontalStrut(10));
        printMethodPanel.add(printMethodCombo);
        printMethodPanel.add(Box.createHorizontalGlue());

        // Print labels checkbox
        printLabelsCB = new JCheckBox(getString("print_image_labels"), printLabels);
        printLabelsCB.setFocusable(false);

        mainPanel = new JPanel();
        // All three rows go to NORTH of the StackedBorderLayout, added in the order checkbox,
        // print method row, then the units and language row.
        mainPanel.setLayout(new StackedBorderLayout(0, 5));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        mainPanel.add(printLabelsCB, BorderLayout.NORTH);
        mainPanel.add(printMethodPanel, BorderLayout.NORTH);
        mainPanel.add(twoPanelPanel, BorderLayout.NORTH);
    }

    /**
     * Looks up localised text by key through the resource provider, with this class as the lookup
     * context.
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
        return ImageUtil.createImageIcon(getClass(), "images/Appearance.png");  //NON-NLS
    }

    public JComponent getUI()
    {
        return mainPanel;
    }

    public TabState save()
    {

        // changed covers any setting that was written; langChanged is set only by the language
        // branch, so the caller can handle a language switch on its own.
        boolean changed = false;
        boolean langChanged = false;
        //check for metric/english setting changes
        if (metric != metricRadio.isSelected())
        {
            metric = metricRadio.isSelected();
            OnyxApp.setProperty("metric", Boolean.toString(metric));
            changed = true;
        }

        // A selected language of an empty string still counts as a change and updates the
        // snapshot, but it is not written to the properties.
        if (!language.equals(languageCombo.getLanguage()))
        {
            language = languageCombo.getLanguage();
            if (!language.equals("")) //NON-NLS
                OnyxApp.setProperty("language", language);

            changed = true;
            langChanged = true;
        }

        try
        {
            // commitEdit pushes text that was typed but not yet committed into the spinner's
            // value. If the text does not parse, the exception is ignored and getValue below
            // returns the last committed value.
            precisionSpinner.commitEdit();
        } catch (ParseException e)
        {
        }

        if (precision != precisionSpinner.getValue())
        {
            precision = precisionSpinner.getValue();
            OnyxApp.setProperty("precision", Integer.toString(precision));
            changed = true;
        }

        if (printLabels != printLabelsCB.isSelected())
        {
            printLabels = printLabelsCB.isSelected();
            OnyxApp.setProperty("print_image_labels", Boolean.toString(printLabels));
            changed = true;
        }

        // Print methods are compared by reference, so the setting is rewritten only when the combo
        // returns a different object from the cached one.
        if (currentPrintMethod != printMethodCombo.getSelectedMethod())
        {
            currentPrintMethod = printMethodCombo.getSelectedMethod();
            PrintMethod.setAppPrintMethod(currentPrintMethod);
            changed = true;
        }

        return new TabState(changed, langChanged);
    }


    public void load()
    {
        // Missing properties fall back to defaults: English units, precision 1, the system default
        // language and labels printed. A non-numeric precision property makes Integer.parseInt
        // throw NumberFormatException.
        language = OnyxApp.getProperty("language", "system_default"); //NON-NLS
        metric = Boolean.parseBoolean(OnyxApp.getProperty("metric", "false")); //NON-NLS
        precision = Integer.parseInt(OnyxApp.getProperty("precision", "1")); //NON-NLS
        currentPrintMethod = PrintMethod.getAppPrintMethod();
        printLabels = Boolean.parseBoolean(OnyxApp.getProperty("print_image_labels", "true")); //NON-NLS
    }

    public void reload()
    {
    }

    public void revert()
    {
        // Both unit buttons are set explicitly, so the pair matches the snapshot whichever button
        // was selected before.
        metricRadio.setSelected(metric);
        englishRadio.setSelected(!metric);
        precisionSpinner.setValue(precision);
        languageCombo.setLanguage(language);
        printLabelsCB.setSelected(printLabels);
        printMethodCombo.setSelectedItem(currentPrintMethod);
    }

    public void updateUnitsAndPrecision(boolean isMetric, int sigDigits)
    {
        // Appearance tab does not need to respond to these units/precision updates
    }
}
