/*
 * Creates or edits the active printer's dot patterns and screen setups in a modal dialog, in one
 * of three modes chosen by the constructor: add (basic and advanced tabs), edit one dot pattern
 * (basic panel only) or edit one screen setup (advanced panel only). The basic panel encodes
 * frequency, precision, shape, placement and shade into a pattern name of the form shape(freq
 * lpi-<tag>), which setDotPattern parses back with a regular expression. The advanced panel shows
 * the rows of selectedScreenSetup in a table whose model and nested cell editors all read the
 * dialog's shared lists and that field. Each change of setup, added row or deleted row rebuilds
 * the table through reloadTable. accept checks names against the printer before saving and
 * disposing.
 */
package onyx.mediamanager.screenpattern;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import onyx.framework.controls.ButtonPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.MediaManagerApp;
import onyx.printer.DotPattern;
import onyx.printer.IDotPattern;
import onyx.printer.IPrinter;
import onyx.printer.ScreenData;
import onyx.printer.ScreenSetup;

/**
 * Dialogs to edit screen patterns and setups.
 */
@LanguageResourceKey("mediamanager/screenpattern")
public class ScreenPatternDlg extends BasicDialog implements DialogListener {
    /**
     * Internal plate keys stored as ScreenData names; plateMap turns each one into its localized
     * label for display.
     */
    private static final String CYAN = "Cyan";
    private static final String MAGENTA = "Magenta";
    private static final String YELLOW = "Yellow";
    private static final String BLACK = "Black";
    private static final String ORANGE = "Orange";
    private static final String RED = "Red";
    private static final String GREEN = "Green";
    private static final String BLUE = "Blue";
    /**
     * Screen function codes as returned by ScreenData.getFunction. They differ from the positions
     * in dotPatternList, whose order is screen, line screen, halftone, ordered dither, smooth
     * screen; the table model and editors translate between the two.
     */
    private static final int HALFTONE = 0;
    private static final int ORDERED_DITHER = 1;
    private static final int SCREEN = 2;
    private static final int LINE_SCREEN = 3;
    private static final int SMOOTH_SCREEN = 4;

    /**
     * The eight plates in the order the add button fills them and the plate editor lists them.
     */
    ArrayList<String> colorList;

    private JPanel mainPanel;

    private JTabbedPane tabPane;

    private IntegerEdit frequencySpinner;
    private JCheckBox precisionCB;
    /**
     * Its positions follow dotPatternList.
     */
    private JComboBox dotPatternCombo;
    private JRadioButton rosetteButton, lineButton, hexButton, maxButton,
            optimalButton, minButton;

    /**
     * Editable, so a new name can be typed for the selected setup; accept reads the typed text
     * from the combo's editor.
     */
    private JComboBox screenCombo;
    /**
     * Package-visible because ScreenTableModel redraws it after a shape change.
     */
    JTable screenTable;
    private JButton addButton;
    JButton deleteButton;

    /**
     * Localized placement choices per function: three for most screens, two for smooth screen and
     * one for line screen. A row's placement value is an index into the list that matches its
     * function.
     */
    ArrayList<String> placementList, smoothPlacementList;
    ArrayList<String> linePlacementList;
    /**
     * Localized shade choices; indexes 0, 1 and 2 are maximum, optimal and minimum, the same codes
     * getPatternName writes as no letter, O and N.
     */
    ArrayList<String> shadeList;
    ArrayList<String> dotPatternList;

    /**
     * Maps each internal plate key to its localized name; the table shows the value, and
     * setValueAt stores only names that are keys.
     */
    HashMap<String, String> plateMap;

    private IPrinter printer;
    private DotPattern dotPattern;
    /**
     * Set only by the third constructor: oldScreenSetup is used just to let the edited setup keep
     * its name, and newScreenSetup becomes the single combo item that accept renames.
     */
    private ScreenSetup oldScreenSetup, newScreenSetup;

    /**
     * The setup shown in the table, set from screenCombo's action events; the nested editors and
     * the table model read it, so it must be set before reloadTable builds a model that is used.
     */
    ScreenSetup selectedScreenSetup;
    private boolean okPressed = false;

    /**
     * Add mode: both tabs, and accept uses the selected tab to decide whether a dot pattern or a
     * screen setup is created.
     */
    public ScreenPatternDlg(Component owner) {
        super(owner, true);

        initialize();
        setTitle(getString("add_screen_pattern"));

        tabPane = new JTabbedPane();
        tabPane.addTab(getString("basic"), createBasicPanel());
        tabPane.addTab(getString("advanced"), createAdvancedPanel());
        mainPanel.add(tabPane);
    }

    /**
     * Edit-pattern mode: only the basic panel, prefilled by parsing the pattern's current name.
     */
    public ScreenPatternDlg(Component owner, DotPattern dotPattern) {
        super(owner, true);

        this.dotPattern = dotPattern;
        setTitle(getString("edit_dotpattern"));

        initialize();
        // createBasicPanel resets the shape combo to index 0, so setDotPattern must run afterwards
        // to override those defaults.
        mainPanel.add(createBasicPanel());
        setDotPattern(dotPattern);
    }

    /**
     * Edit-setup mode: only the advanced panel, with the combo reduced to newScreenSetup.
     */
    public ScreenPatternDlg(Component owner, ScreenSetup oldScreenSetup,
            ScreenSetup newScreenSetup) {
        super(owner, true);

        this.oldScreenSetup = oldScreenSetup;
        this.newScreenSetup = newScreenSetup;
        setTitle(getString("edit_screensetup"));

        initialize();
        mainPanel.add(createAdvancedPanel());

        // createAdvancedPanel filled the combo with the printer's screens and a generated new
        // setup; they are dropped so only the setup being edited can be chosen. Selecting index 0
        // fires the combo's action event, which sets selectedScreenSetup and reloads the table.
        screenCombo.removeAllItems();
        screenCombo.addItem(newScreenSetup);
        screenCombo.setSelectedIndex(0);
    }

    /**
     * Runs in every constructor before either panel is built, because both panels read printer and
     * the lists, and the panels go into the mainPanel created here.
     */
    private void initialize() {
        // All later lookups and additions (getScreens, getAllDotPatterns, addDotPattern,
        // addScreenSetup) go to this printer.
        printer = MediaManagerApp.getActivePrinter();

        colorList = new ArrayList<String>();
        colorList.add(CYAN);
        colorList.add(MAGENTA);
        colorList.add(YELLOW);
        colorList.add(BLACK);
        colorList.add(ORANGE);
        colorList.add(RED);
        colorList.add(GREEN);
        colorList.add(BLUE);

        placementList = new ArrayList<String>();
        placementList.add(getString("rosette"));
        placementList.add(getString("line"));
        placementList.add(getString("hexagonal_rosette"));

        smoothPlacementList = new ArrayList<String>();
        smoothPlacementList.add(getString("rosette"));
        smoothPlacementList.add(getString("line"));

        linePlacementList = new ArrayList<String>();
        linePlacementList.add(getString("line"));

        shadeList = new ArrayList<String>();
        shadeList.add(getString("maximum"));
        shadeList.add(getString("optimal"));
        shadeList.add(getString("minimum"));

        plateMap = new HashMap<String, String>();
        plateMap.put(CYAN, getString("cyan"));
        plateMap.put(MAGENTA, getString("magenta"));
        plateMap.put(YELLOW, getString("yellow"));
        plateMap.put(BLACK, getString("black"));
        plateMap.put(ORANGE, getString("orange"));
        plateMap.put(RED, getString("red"));
        plateMap.put(GREEN, getString("green"));
        plateMap.put(BLUE, getString("blue"));

        dotPatternList = new ArrayList<String>();
        dotPatternList.add(getString("screen"));
        dotPatternList.add(getString("line_screen"));
        dotPatternList.add(getString("halftone"));
        dotPatternList.add(getString("ordered_dither"));
        dotPatternList.add(getString("smooth_screen"));

        setAcceptVisible(true);
        setCancelVisible(true);
        setHelpVisible(true);
        setIconsOnButtons(false);
        setListener(this);
        // accept and cancel call dispose themselves; accept returns without it when a check fails,
        // which leaves the dialog open.
        setDisposeOnAction(false);

        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        setView(mainPanel);
    }

    private JPanel createBasicPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel freqPanel = new JPanel();
        freqPanel.setLayout(new BoxLayout(freqPanel, BoxLayout.X_AXIS));
        freqPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        freqPanel.add(new JLabel(getString("frequency")));
        freqPanel.add(Box.createHorizontalStrut(15));

        // Default 75, range 1 to Integer.MAX_VALUE, step 1.
        frequencySpinner = new IntegerEdit(75, 1, Integer.MAX_VALUE, 1);
        // The width is fixed at 100 by setting size, maximum and minimum alike, so BoxLayout
        // cannot stretch the spinner.
        Dimension size = frequencySpinner.getPreferredSize();
        size.width = 100;
        frequencySpinner.setSize(size);
        frequencySpinner.setMaximumSize(size);
        frequencySpinner.setMinimumSize(size);
        freqPanel.add(frequencySpinner);

        panel.add(freqPanel);

        panel.add(Box.createVerticalStrut(15));

        precisionCB = new JCheckBox(getString("precision_placement"));
        panel.add(precisionCB);

        panel.add(Box.createVerticalStrut(15));

        Object[] patterns = dotPatternList.toArray();
        dotPatternCombo = new JComboBox(patterns);
        dotPatternCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
        // A shape change enables or disables the placement, shade and precision controls in
        // actionPerformed.
        dotPatternCombo.addActionListener(this);

        size = dotPatternCombo.getPreferredSize();
        size.width += 10;
        dotPatternCombo.setSize(size);
        dotPatternCombo.setMaximumSize(size);
        dotPatternCombo.setMinimumSize(size);

        panel.add(new JLabel(getString("dot_pattern_shape")));
        panel.add(dotPatternCombo);

        panel.add(Box.createVerticalStrut(15));

        JPanel placementPanel = new JPanel();
        TitledBorder placeBorder = BorderFactory.createTitledBorder(
                getString("placement_pattern"));
        placementPanel.setBorder(placeBorder);
        placementPanel.setLayout(new BoxLayout(placementPanel, BoxLayout.Y_AXIS));
        placementPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        rosetteButton = new JRadioButton(getString("rosette"));

        lineButton = new JRadioButton(getString("line"));

        hexButton = new JRadioButton(getString("hexagonal_rosette"));

        placementPanel.add(rosetteButton);
        placementPanel.add(lineButton);
        placementPanel.add(hexButton);

        ButtonGroup group = new ButtonGroup();
        group.add(rosetteButton);
        group.add(lineButton);
        group.add(hexButton);

        rosetteButton.setSelected(true);

        panel.add(placementPanel);

        panel.add(Box.createVerticalStrut(15));

        JPanel shadePanel = new JPanel();
        TitledBorder shadeBorder = BorderFactory.createTitledBorder(
                getString("shade_levels"));
        shadePanel.setBorder(shadeBorder);
        shadePanel.setLayout(new BoxLayout(shadePanel, BoxLayout.Y_AXIS));
        shadePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        maxButton = new JRadioButton(getString("maximum"));
        optimalButton = new JRadioButton(getString("optimal"));
        minButton = new JRadioButton(getString("minimum"));

        shadePanel.add(maxButton);
        shadePanel.add(optimalButton);
        shadePanel.add(minButton);

        ButtonGroup shadeGroup = new ButtonGroup();
        shadeGroup.add(maxButton);
        shadeGroup.add(optimalButton);
        shadeGroup.add(minButton);

        maxButton.setSelected(true);

        panel.add(shadePanel);
        // Both titled panels get the width of the wider one plus 20, so their borders line up in
        // the vertical box.
        int widthP = placementPanel.getPreferredSize().width;
        int widthS = shadePanel.getPreferredSize().width;

        size = placementPanel.getPreferredSize();
        size.width = Math.max(widthP, widthS) + 20;
        placementPanel.setPreferredSize(size);
        placementPanel.setMaximumSize(size);
        placementPanel.setMinimumSize(size);

        size = shadePanel.getPreferredSize();
        size.width = Math.max(widthP, widthS) + 20;
        shadePanel.setPreferredSize(size);
        shadePanel.setMaximumSize(size);
        shadePanel.setMinimumSize(size);

        // Fires the combo's action event, so the enabling for index 0 is applied before the panel
        // is shown.
        dotPatternCombo.setSelectedIndex(0);
        return panel;
    }

    /**
     * Builds the setup combo and the row table, and also creates and selects a fresh default
     * setup, so in add mode the table starts with one row.
     */
    private JPanel createAdvancedPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        topPanel.add(new JLabel(getString("setup_name")));
        topPanel.add(Box.createHorizontalStrut(10));

        screenCombo = new JComboBox();
        screenCombo.setEditable(true);
        // The listener is attached before items are added, so each addItem or setSelectedIndex
        // that changes the selection runs actionPerformed; the table does not exist yet at that
        // point, which is why reloadTable checks for null.
        screenCombo.addActionListener(this);

        Collection<IDotPattern> screens = printer.getScreens();
        if (screens != null && screens.size() > 0) {
            for (IDotPattern s : screens) {
                screenCombo.addItem(s);
            }
        }

        // Worked example: with screens named New Screen and New Screen 1, the loop below renames
        // to New Screen 1, restarts the scan, renames to New Screen 2, then finds no match and
        // stops. The comparison here is case-sensitive.
        String title = "New Screen";
        String actualTitle = title;
        int i = 0;

        // Append a counter until the name differs from every existing screen
        if (screens != null) {
            boolean match = false;
            int value = 0;
            while (!match) {
                match = true;
                Iterator<IDotPattern> iter = screens.iterator();
                while (iter.hasNext()) {
                    IDotPattern s = iter.next();

                    // After each rename the inner scan breaks and the outer loop starts over,
                    // because a screen already passed may match the new name.
                    if (s.getName().compareTo(actualTitle) == 0) {
                        actualTitle = title + " " + ++value;
                        match = false;
                        break;
                    }
                }
            }
        }

        Collection<ScreenData> data = new ArrayList<ScreenData>();
        // The new setup starts with one Black row using 75, angle 45 and function SCREEN.
        data.add(new ScreenData(BLACK, 75, 45, SCREEN, 0, 0));

        ScreenSetup newSetup = new ScreenSetup(actualTitle, data);
        screenCombo.addItem(newSetup);

        // The new setup is the last item; selecting it makes it selectedScreenSetup through the
        // action event.
        i = screenCombo.getItemCount() - 1;
        screenCombo.setSelectedIndex(i);

        Dimension size = screenCombo.getPreferredSize();
        size.width += 10;
        // The combo is ten pixels wider than preferred, but at least 200 wide.
        if (size.width < 200) {
            size.width = 200;
        }

        screenCombo.setPreferredSize(size);
        screenCombo.setMaximumSize(size);
        screenCombo.setMinimumSize(size);

        topPanel.add(screenCombo);

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));

        screenTable = new JTable();
        screenTable.setRowHeight(screenTable.getRowHeight() + 2);
        screenTable.setPreferredScrollableViewportSize(new Dimension(600, 250));
        screenTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Delete is enabled only while a row is selected; getSelectedRow returns -1 when none is.
        screenTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int i = screenTable.getSelectedRow();
                if (i >= 0) {
                    deleteButton.setEnabled(true);
                } else {
                    deleteButton.setEnabled(false);
                }
            }
        });

        JScrollPane scroller = new JScrollPane(screenTable);
        scroller.setAlignmentX(Component.LEFT_ALIGNMENT);

        addButton = new JButton(getString("add"));
        // Stays disabled until reloadTable checks the row count.
        addButton.setEnabled(false);

        deleteButton = new JButton(getString("delete"));
        deleteButton.setEnabled(false);

        ButtonPanel buttonPanel = new ButtonPanel(this, 0, 0, 10);
        buttonPanel.add(Box.createVerticalGlue());
        buttonPanel.addButton(addButton);
        buttonPanel.addButton(deleteButton);
        buttonPanel.add(Box.createVerticalGlue());

        centerPanel.add(scroller);
        centerPanel.add(Box.createHorizontalStrut(10));
        centerPanel.add(buttonPanel);

        panel.add(topPanel, BorderLayout.NORTH);
        panel.add(centerPanel, BorderLayout.CENTER);

        // Runs after screenTable, addButton and deleteButton exist, unlike the reloads triggered
        // while the combo was filled.
        reloadTable();
        return panel;
    }

    /**
     * Resolves localized text by this dialog's class; the nested classes call it on the dialog, so
     * they use the same lookup.
     */
    final String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
    }

    /**
     * True only after accept finished with no failed check; cancel leaves it false.
     */
    public boolean okPressed() {
        return okPressed;
    }

    private void setDotPattern(DotPattern dotPattern) {
        Pattern p;
        Matcher m;

        // Group 1 is the shape text before the parenthesis, group 2 the frequency digits, group 3
        // the optional -<...> block and group 4 its one to three capital letters. For example,
        // X(85 lpi-<PHN>) gives X, 85 and PHN, while X(85 lpi) leaves group 4 null. A name that
        // does not match leaves every control at its default.
        p = Pattern.compile("(.+)\\(([0-9]+) lpi" + "(\\-<([A-Z]{1,3})>)?" + "\\)");
        m = p.matcher(dotPattern.getName());

        if (m.matches()) {
            int count = m.groupCount();

            if (count >= 1 && m.group(1) != null) {
                // The shape is matched by its display text, and a text not in the combo leaves the
                // selection unchanged. A change fires actionPerformed, which enables or disables
                // the other controls before the letters below select buttons.
                dotPatternCombo.setSelectedItem(m.group(1));
            }

            if (count >= 2 && m.group(2) != null) {
                try {
                    // The group holds only digits, so this fails only for a number too large for
                    // int, such as 99999999999; the exception is swallowed and the spinner keeps
                    // 75.
                    Integer i = new Integer(m.group(2));
                    frequencySpinner.setValue(i);
                } catch (Exception e) {
                    // ignore
                }
            }

            // P turns on precision; L or H choose line or hexagonal placement, otherwise rosette
            // stays; O or N choose optimal or minimum shades, otherwise maximum stays. These are
            // the letters getPatternName writes.
            if (count >= 4 && m.group(4) != null) {
                String tmp = m.group(4);
                if (tmp.contains("P")) {
                    precisionCB.setSelected(true);
                }
                if (tmp.contains("L")) {
                    lineButton.setSelected(true);
                } else if (tmp.contains("H")) {
                    hexButton.setSelected(true);
                }
                if (tmp.contains("O")) {
                    optimalButton.setSelected(true);
                } else if (tmp.contains("N")) {
                    minButton.setSelected(true);
                }
            }
        }
    }

    /**
     * Dispatches by event source: the add and delete buttons change selectedScreenSetup's rows,
     * the shape combo changes which basic-panel controls are enabled, the setup combo changes
     * which setup the table shows, and any other source goes to BasicDialog.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addButton) {
            // Adds the first plate of colorList that the setup lacks, with angle 15 for Cyan, 75
            // for Magenta, 0 for Yellow and 45 otherwise. Example: a setup holding Black and Cyan
            // gets a Magenta row with angle 75. When all eight plates exist, nothing is added.
            if (selectedScreenSetup != null) {
                ArrayList<ScreenData> data = new ArrayList<ScreenData>(
                        (Collection) selectedScreenSetup.getData());

                ArrayList<String> colors = new ArrayList<String>();
                Iterator<ScreenData> iter = data.iterator();
                while (iter.hasNext()) {
                    ScreenData s = iter.next();
                    colors.add(s.getName());
                }

                Iterator<String> colorIter = colorList.iterator();
                while (colorIter.hasNext()) {
                    String s = colorIter.next();
                    if (!colors.contains(s)) {
                        float angle = 45;
                        if (s.equals(CYAN)) {
                            angle = 15;
                        } else if (s.equals(MAGENTA)) {
                            angle = 75;
                        } else if (s.equals(YELLOW)) {
                            angle = 0;
                        }

                        ScreenData newScreen = new ScreenData(s, 75, angle,
                                SCREEN, 0, 0);
                        selectedScreenSetup.addScreenData(newScreen);
                        // The model keeps its own copy of the row list, so the table must be
                        // rebuilt to show the new row.
                        reloadTable();
                        break;
                    }
                }
            }
        } else if (e.getSource() == deleteButton) {
            // Table rows follow the setup's iteration order, because the model copies getData in
            // that order; the loop counts up to the selected row and removes that same object.
            int row = screenTable.getSelectedRow();
            if (row >= 0) {
                int i = 0;

                Collection<ScreenData> data = (Collection) selectedScreenSetup.getData();
                Iterator<ScreenData> iter = data.iterator();
                while (iter.hasNext()) {
                    ScreenData s = iter.next();
                    if (row == i) {
                        selectedScreenSetup.removeScreenData(s);
                        break;
                    }
                    i++;
                }

                reloadTable();
            }
        } else if (e.getSource() == dotPatternCombo) {
            // Index 0 enables every control; index 1 also does, but then turns off the three
            // placement buttons; indexes 2 and 3 disable placement, shades and precision; index 4
            // enables all but hexagonal placement.
            switch (dotPatternCombo.getSelectedIndex()) {
            case HALFTONE:
                enableButtons(true);
                break;
            case ORDERED_DITHER:
                enableButtons(true);
                rosetteButton.setEnabled(false);
                lineButton.setEnabled(false);
                hexButton.setEnabled(false);
                break;
            case SCREEN:
                enableButtons(false);
                break;
            case LINE_SCREEN:
                enableButtons(false);
                break;
            case SMOOTH_SCREEN:
                enableButtons(true);
                hexButton.setEnabled(false);
                // A disabled button can stay selected, so a hexagonal choice falls back to
                // rosette; otherwise getPatternName would still write the H letter.
                if (hexButton.isSelected()) {
                    rosetteButton.setSelected(true);
                }
                break;
            default:
                break;
            }
        } else if (e.getSource() == screenCombo) {
            // getSelectedIndex is -1 when the combo holds an item that is not in its list, such as
            // text typed into the editable combo, so that case keeps the current setup and table.
            if (screenCombo.getSelectedIndex() != -1) {
                selectedScreenSetup = (ScreenSetup) screenCombo.getSelectedItem();

                reloadTable();
            }
        } else {
            super.actionPerformed(e);
        }
    }

    /**
     * Covers the placement, shade and precision controls only; the frequency spinner stays enabled
     * for every shape.
     */
    private void enableButtons(boolean flag) {
        rosetteButton.setEnabled(flag);
        lineButton.setEnabled(flag);
        hexButton.setEnabled(flag);
        maxButton.setEnabled(flag);
        optimalButton.setEnabled(flag);
        minButton.setEnabled(flag);
        precisionCB.setEnabled(flag);
    }

    /**
     * Builds a new model from selectedScreenSetup and then reinstalls the editors, because
     * setModel recreates the columns while autoCreateColumnsFromModel is on, as it is by default,
     * and that drops editors set on the old columns. Columns 0 to 5 must match ScreenTableModel's
     * column order.
     */
    private void reloadTable() {
        if (screenTable != null) {
            screenTable.setModel(new ScreenTableModel(this, selectedScreenSetup));
            screenTable.getColumnModel().getColumn(0).setCellEditor(new PlateEditor(this));
            screenTable.getColumnModel().getColumn(1).setCellEditor(new PatternEditor(this));
            screenTable.getColumnModel().getColumn(2).setCellEditor(
                    new SpinnerEditor(this, SpinnerEditor.FREQUENCY));
            screenTable.getColumnModel().getColumn(2).setCellRenderer(new SpinnerRenderer());
            screenTable.getColumnModel().getColumn(3).setCellEditor(
                    new SpinnerEditor(this, SpinnerEditor.ANGLE));
            screenTable.getColumnModel().getColumn(3).setCellRenderer(new SpinnerRenderer());
            screenTable.getColumnModel().getColumn(4).setCellEditor(new PlacementEditor(this));
            screenTable.getColumnModel().getColumn(5).setCellEditor(new ShadeEditor(this));

            // With eight rows the add button is disabled, matching the eight entries of colorList.
            addButton.setEnabled(screenTable.getRowCount() < 8);
        }
    }

    /**
     * Encodes the basic panel as shape(freq lpi) or shape(freq lpi-<tag>), the form setDotPattern
     * parses. Example: shape index 4 shown as X, frequency 100, precision on, line placement and
     * minimum shades give X(100 lpi-<PLN>).
     */
    private String getPatternName() {
        int freq = frequencySpinner.getValue();
        boolean accuracy = precisionCB.isSelected();
        String className = (String) dotPatternCombo.getSelectedItem();
        // Placement 0, 1 and 2 are rosette, line and hexagonal; shade 0, 1 and 2 are maximum,
        // optimal and minimum.
        int placement = 0;
        int shade = 0;

        if (lineButton.isSelected()) {
            placement = 1;
        } else if (hexButton.isSelected()) {
            placement = 2;
        }

        if (optimalButton.isSelected()) {
            shade = 1;
        } else if (minButton.isSelected()) {
            shade = 2;
        }

        String name;

        int type = dotPatternCombo.getSelectedIndex();
        // For combo indexes 2 and 3 the name never gets a tag, whatever the buttons show; other
        // indexes add a tag only when something differs from rosette, maximum and no precision.
        switch (type) {
        case SCREEN:
        case LINE_SCREEN:
            name = className + "(" + freq + " lpi)";
            break;
        default:
            name = className + "(" + freq + " lpi";
            if (accuracy || placement > 0 || shade > 0) {
                String tag = "-<";
                if (accuracy) {
                    tag += "P";
                }
                if (placement == 1) {
                    tag += "L";
                }
                if (placement == 2) {
                    tag += "H";
                }
                if (shade == 1) {
                    tag += "O";
                }
                if (shade == 2) {
                    tag += "N";
                }
                tag += ">";
                name += tag;
            }
            name += ")";
            break;
        }

        return name;
    }

    /**
     * A name clashes if any printer pattern other than the one being edited has it, ignoring case,
     * so an edited pattern may keep its own name; in add mode dotPattern is null and every match
     * clashes. The error is shown here, so callers only return.
     */
    private boolean isValidPatternName(String name) {
        Collection<IDotPattern> patterns = printer.getAllDotPatterns();
        if (patterns == null || patterns.size() == 0) {
            return true;
        }

        Iterator<IDotPattern> iter = patterns.iterator();
        while (iter.hasNext()) {
            IDotPattern d = iter.next();
            if (d.getName().compareToIgnoreCase(name) == 0 &&
                    !d.equals(this.dotPattern)) {
                MessageDialog dialog = new MessageDialog(
                        getString("pattern_duplicate_error"),
                        getString("error"), 0);
                dialog.setVisible(true);
                return false;
            }
        }
        return true;
    }

    /**
     * Same check against the printer's screens; on a clash the focus returns to the name editor
     * with its text selected for retyping.
     */
    private boolean isValidScreenSetupName(String name) {
        Collection<IDotPattern> patterns = printer.getScreens();
        if (patterns == null || patterns.size() == 0) {
            return true;
        }

        // The setup being edited may keep its own name: the old setup when one is given, else
        // (the add path) the setup chosen in the combo, which is the new one or an existing one.
        ScreenSetup own = (this.oldScreenSetup != null) ? this.oldScreenSetup : this.selectedScreenSetup;

        Iterator<IDotPattern> iter = patterns.iterator();
        while (iter.hasNext()) {
            IDotPattern d = iter.next();
            if (d.getName().compareToIgnoreCase(name) == 0 &&
                    !d.equals(own)) {
                MessageDialog dialog = new MessageDialog(
                        getString("pattern_name_error"),
                        getString("error"), 0);
                dialog.setVisible(true);
                screenCombo.requestFocus();
                screenCombo.getEditor().selectAll();
                return false;
            }
        }
        return true;
    }

    /**
     * Chooses the mode from the fields the constructor set: dotPattern for editing a pattern,
     * newScreenSetup for editing a setup, neither for adding, where the selected tab decides. Any
     * failed check returns before okPressed is set and before dispose.
     */
    public void accept() {
        if (dotPattern != null) { // Updating existing pattern
            try {
                // Commits text typed in the spinner so getPatternName reads it; text that does not
                // parse shows an error and keeps the dialog open.
                frequencySpinner.commitEdit();
            } catch (ParseException e) {
                MessageDialog dialog = new MessageDialog(
                        getString("frequency_error"),
                        getString("error"), 0);
                dialog.setVisible(true);
                return;
            }

            String name = getPatternName();
            if (!isValidPatternName(name)) {
                return;
            }

            // The pattern object is changed in place and is not passed to the printer again.
            dotPattern.setName(name);
            dotPattern.setEditable(true);
            dotPattern.setAvailable(true);
        } else if (newScreenSetup != null) { // Updating existing screen setup
            // The name comes from the combo's editor, so typed text is used even though it never
            // became the selected item.
            String name = screenCombo.getEditor().getItem().toString();
            if (!isValidScreenSetupName(name)) {
                return;
            }

            // selectedScreenSetup is newScreenSetup here, the only item the constructor left in
            // the combo.
            selectedScreenSetup.setName(name);
            selectedScreenSetup.setEditable(true);
            selectedScreenSetup.setAvailable(true);
        } else {
            if (tabPane.getSelectedIndex() == 0) {
                try {
                    frequencySpinner.commitEdit();
                } catch (ParseException e) {
                    MessageDialog dialog = new MessageDialog(
                            getString("frequency_error"),
                            getString("error"), 0);
                    dialog.setVisible(true);
                    return;
                }

                if (isValidPatternName(getPatternName())) {
                    // The new pattern is registered with the printer only after the name check
                    // passes.
                    DotPattern newPattern = new DotPattern(getPatternName());
                    newPattern.setEditable(true);
                    newPattern.setAvailable(true);
                    printer.addDotPattern(newPattern);
                } else {
                    return;
                }
            } else if (tabPane.getSelectedIndex() == 1) {
                // selectedScreenSetup may be the generated new setup or an existing screen picked
                // in the combo; either is renamed and passed to addScreenSetup.
                String name = screenCombo.getEditor().getItem().toString();
                if (!isValidScreenSetupName(name)) {
                    return;
                }

                selectedScreenSetup.setName(name);
                selectedScreenSetup.setEditable(true);
                selectedScreenSetup.setAvailable(true);
                printer.addScreenSetup(selectedScreenSetup);
            }
        }

        okPressed = true;
        dispose();
    }

    /**
     * Closes without saving and leaves okPressed false.
     */
    public void cancel() {
        dispose();
    }

    public void help() {
        OnyxApp.showHelp();
    }

    /**
     * Edits the shape column: shows dotPatternList and returns the chosen position, which
     * ScreenTableModel.setValueAt maps back to a function code. Choosing an item ends the edit at
     * once through fireEditingStopped.
     */
    static class PatternEditor extends AbstractCellEditor implements TableCellEditor {
        JComboBox patternCombo;
        final ScreenPatternDlg dialog;

        public PatternEditor(ScreenPatternDlg dialog) {
            this.dialog = dialog;
            Object[] patterns = dialog.dotPatternList.toArray();
            patternCombo = new JComboBox(patterns);
            patternCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    fireEditingStopped();
                }
            });
        }

        public Object getCellEditorValue() {
            return patternCombo.getSelectedIndex();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                int row, int column) {
            // Reads the row from the setup's data rather than from value, relying on the table
            // rows being in getData order.
            ScreenSetup setup = dialog.selectedScreenSetup;
            ArrayList<ScreenData> list = new ArrayList<ScreenData>((Collection) setup.getData());
            int tmp = list.get(row).getFunction();
            // Map the screen function to its position in the pattern list
            if (tmp == ORDERED_DITHER) {
                patternCombo.setSelectedIndex(3);
            } else if (tmp == SCREEN) {
                patternCombo.setSelectedIndex(0);
            } else if (tmp == LINE_SCREEN) {
                patternCombo.setSelectedIndex(1);
            } else if (tmp == SMOOTH_SCREEN) {
                patternCombo.setSelectedIndex(4);
            } else {
                patternCombo.setSelectedIndex(2);
            }

            return patternCombo;
        }
    }

    /**
     * Edits the placement column with the list that fits the row's function and returns the chosen
     * index, which setValueAt stores as the placement.
     */
    static class PlacementEditor extends AbstractCellEditor implements TableCellEditor {
        JComboBox placementCombo;
        final ScreenPatternDlg dialog;

        public PlacementEditor(ScreenPatternDlg dialog) {
            this.dialog = dialog;
            placementCombo = new JComboBox();
        }

        public Object getCellEditorValue() {
            return placementCombo.getSelectedIndex();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                int row, int column) {
            placementCombo.removeAllItems();
            ScreenSetup setup = dialog.selectedScreenSetup;
            ArrayList<ScreenData> data = new ArrayList<ScreenData>((Collection) setup.getData());
            int function = data.get(row).getFunction();
            // A new combo is built on each call because the list length depends on the function:
            // three entries, two for smooth screen, one for line screen. getCellEditorValue reads
            // whichever combo was built last.
            if (function >= 0) {
                if (function == SMOOTH_SCREEN) {
                    placementCombo = new JComboBox(dialog.smoothPlacementList.toArray());
                } else if (function == LINE_SCREEN) {
                    placementCombo = new JComboBox(dialog.linePlacementList.toArray());
                } else {
                    placementCombo = new JComboBox(dialog.placementList.toArray());
                }
                // The stored placement must be a valid index for that list; getValueAt and
                // setValueAt set it to 0 when it is -1 or when the function changes.
                placementCombo.setSelectedIndex(data.get(row).getPlacement());
            }

            return placementCombo;
        }
    }

    /**
     * Edits the plate column and returns the internal key, such as Cyan, which setValueAt stores
     * as the row name.
     */
    static class PlateEditor extends AbstractCellEditor implements TableCellEditor {
        JComboBox plateCombo;
        final ScreenPatternDlg dialog;

        public PlateEditor(ScreenPatternDlg dialog) {
            this.dialog = dialog;
            plateCombo = new JComboBox();
            plateCombo = new JComboBox(dialog.dotPatternList.toArray());
            plateCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    fireEditingStopped();
                }
            });
        }

        public Object getCellEditorValue() {
            return plateCombo.getSelectedItem();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                int row, int column) {
            // Rebuilds the list for each edit: the row's own plate (selected), then every plate no
            // other row uses, in colorList order, then the localized custom entry. Example: with
            // rows Black and Cyan, editing the Cyan row gives Cyan, Magenta, Yellow, Orange, Red,
            // Green, Blue, custom.
            plateCombo.removeAllItems();
            ScreenSetup screenSetup = dialog.selectedScreenSetup;
            if (screenSetup != null) {
                ArrayList<ScreenData> data = new ArrayList<ScreenData>((Collection) screenSetup.getData());
                ArrayList<String> colors = new ArrayList<String>();
                Iterator<ScreenData> iterator = data.iterator();
                while (iterator.hasNext()) {
                    ScreenData sd = iterator.next();
                    colors.add(sd.getName());
                }

                Iterator<String> colorIterator = dialog.colorList.iterator();

                while (colorIterator.hasNext()) {
                    String s = colorIterator.next();
                    if (s.equals(data.get(row).getName())) {
                        plateCombo.insertItemAt(s, plateCombo.getItemCount());
                        plateCombo.setSelectedItem(s);
                    } else if (colors.contains(s)) {
                        // ignore
                    } else {
                        plateCombo.insertItemAt(s, plateCombo.getItemCount());
                    }
                }
                // Choosing custom returns text that is not a plateMap key, so setValueAt leaves
                // the name as it was.
                plateCombo.addItem(dialog.getString("custom"));
            }

            return plateCombo;
        }
    }

    /**
     * Table model over a copy of the setup's row list; the ScreenData objects themselves are
     * shared, so setValueAt writes straight into the setup, while adding or removing rows needs a
     * new model.
     */
    static class ScreenTableModel extends AbstractTableModel {
        private String[] colNames;
        private ArrayList<ScreenData> dataList;
        final ScreenPatternDlg dialog;

        public ScreenTableModel(ScreenPatternDlg dialog, ScreenSetup setup) {
            this.dialog = dialog;
            colNames = new String[6];
            colNames[0] = dialog.getString("plate");
            colNames[1] = dialog.getString("pattern_shape");
            colNames[2] = dialog.getString("frequency");
            colNames[3] = dialog.getString("angle");
            colNames[4] = dialog.getString("placement_pattern");
            colNames[5] = dialog.getString("shade_level");

            dataList = null;
            if (setup != null) {
                Collection<ScreenData> data = (Collection) setup.getData();

                // A setup without data gives an empty table.
                if (data == null) {
                    dataList = new ArrayList<ScreenData>();
                } else {
                    dataList = new ArrayList<ScreenData>(data);
                }
            }
        }

        public int getRowCount() {
            return dataList.size();
        }

        public int getColumnCount() {
            return colNames.length;
        }

        public String getColumnName(int col) {
            return colNames[col];
        }

        /**
         * Placement and shade are locked for halftone and ordered dither rows, for which
         * setValueAt sets both to -1.
         */
        public boolean isCellEditable(int row, int col) {
            if (col == 4 || col == 5) {
                ScreenData data = dataList.get(row);

                if (data.getFunction() == HALFTONE
                        || data.getFunction() == ORDERED_DITHER) {
                    return false;
                }
            }

            return true;
        }

        public Object getValueAt(int row, int col) {
            ScreenData data = dataList.get(row);
            Object dataValue = null;

            switch (col) {
            case 0: { // Plate
                String temp = data.getName();
                // Shows the localized plate name, or the stored name as it is when it is not a
                // plateMap key.
                dataValue = dialog.plateMap.get(temp);
                if (dataValue == null) {
                    dataValue = data.getName();
                }
            }
                break;
            case 1: { // Pattern shape.
                // Maps the function code to its dotPatternList position: 2 to 0, 3 to 1, 1 to 3, 4
                // to 4, and any other code, HALFTONE included, to 2.
                int index = 2;

                int tmp = data.getFunction();
                if (tmp == ORDERED_DITHER) {
                    index = 3;
                } else if (tmp == SCREEN) {
                    index = 0;
                } else if (tmp == LINE_SCREEN) {
                    index = 1;
                } else if (tmp == SMOOTH_SCREEN) {
                    index = 4;
                }

                dataValue = dialog.dotPatternList.get(index);
            }
                break;
            case 2: { // Frequency
                dataValue = data.getLPI();
            }
                break;
            case 3: { // Angle
                dataValue = data.getAngle();
            }
                break;
            case 4: { // Placement Pattern
                // Reading the cell also changes the row: a placement of -1 on a screen, line
                // screen or smooth screen row is set to 0 so it can index a list. Halftone and
                // ordered dither rows keep -1 and show an empty cell.
                if (data.getPlacement() == -1
                        && (data.getFunction() == SMOOTH_SCREEN
                        || data.getFunction() == LINE_SCREEN || data.getFunction() == SCREEN)) {
                    data.setPlacement(0);
                }
                if (data.getPlacement() != -1) {
                    // The placement indexes the list for the row's function, the same choice
                    // PlacementEditor makes.
                    if (data.getFunction() == SMOOTH_SCREEN) {
                        dataValue = dialog.smoothPlacementList.get(data.getPlacement());
                    } else if (data.getFunction() == LINE_SCREEN) {
                        dataValue = dialog.linePlacementList.get(data.getPlacement());
                    } else {
                        dataValue = dialog.placementList.get(data.getPlacement());
                    }
                }
            }
                break;
            case 5: { // Shade Level
                // Same change for shades; all three screen functions share shadeList.
                if (data.getShades() == -1
                        && (data.getFunction() == SMOOTH_SCREEN
                        || data.getFunction() == LINE_SCREEN || data.getFunction() == SCREEN)) {
                    data.setShades(0);
                }
                if (data.getShades() != -1) {
                    dataValue = dialog.shadeList.get(data.getShades());
                }
            }
                break;
            }

            return dataValue;
        }

        public void setValueAt(Object value, int row, int col) {
            ScreenData data = dataList.get(row);

            switch (col) {
            case 0: {
                String name = (String) value;
                // The value is looked up as a key of plateMap, and the key itself is stored as the
                // name; plateMap only gives the text shown. Values that are not keys, such as the
                // "custom" entry, leave the name unchanged.
                String entry = dialog.plateMap.get(name);
                if (entry != null) {
                    data.setName(name);
                }
            }
                break;
            case 1: {
                // Map the pattern list position to the screen function
                int function = HALFTONE;
                // value is the Integer position from PatternEditor. Example: position 2 keeps
                // HALFTONE, so placement and shades become -1 and their cells lock.
                int pattern = (Integer) value;

                if (pattern == 0) {
                    function = SCREEN;
                } else if (pattern == 1) {
                    function = LINE_SCREEN;
                } else if (pattern == 3) {
                    function = ORDERED_DITHER;
                } else if (pattern == 4) {
                    function = SMOOTH_SCREEN;
                }

                // flag marks a real change, and only then is placement reset to 0, because the old
                // index may not fit the new list: placement 2 (hexagonal) has no entry in the
                // one-item line-screen list. Shades are left as they are, and a -1 is set to 0 on
                // the next read.
                boolean flag = function != data.getFunction();
                data.setFunction(function);

                if (function == HALFTONE || function == ORDERED_DITHER) {
                    data.setPlacement(-1);
                    data.setShades(-1);
                    // Redraws the table so this row's placement and shade cells show their new
                    // values.
                    dialog.screenTable.updateUI();
                } else {
                    if (flag) {
                        data.setPlacement(0);
                        dialog.screenTable.updateUI();
                    }
                }
            }
                break;
            case 2: {
                // Columns 2 and 3 take the int from SpinnerEditor; the values are not
                // range-checked here.
                data.setLPI(((Integer) value).intValue());
            }
                break;
            case 3: {
                data.setAngle(((Integer) value).intValue());
            }
                break;
            case 4: {
                // Columns 4 and 5 take the combo index from PlacementEditor or ShadeEditor.
                data.setPlacement(((Integer) value).intValue());
            }
                break;
            case 5: {
                data.setShades(((Integer) value).intValue());
            }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Edits the shade column and returns the chosen index into shadeList; a stored -1 leaves the
     * combo at its previous choice.
     */
    static class ShadeEditor extends AbstractCellEditor implements TableCellEditor {
        JComboBox shadeCombo;
        final ScreenPatternDlg dialog;

        public ShadeEditor(ScreenPatternDlg dialog) {
            this.dialog = dialog;
            shadeCombo = new JComboBox(dialog.shadeList.toArray());
        }

        public Object getCellEditorValue() {
            return shadeCombo.getSelectedIndex();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                int row, int column) {
            ScreenSetup setup = dialog.selectedScreenSetup;
            ArrayList<ScreenData> list = new ArrayList<ScreenData>((Collection) setup.getData());
            if (list.get(row).getShades() >= 0) {
                shadeCombo.setSelectedIndex(list.get(row).getShades());
            }

            return shadeCombo;
        }
    }

    /**
     * Integer spinner for the frequency or angle column, chosen by type; its range is the full int
     * range, unlike the basic panel's frequency spinner, which starts at 1.
     */
    static class SpinnerEditor extends AbstractCellEditor implements TableCellEditor {
        private static final int FREQUENCY = 0;
        private static final int ANGLE = 1;

        private int type;
        IntegerEdit spinner;
        final ScreenPatternDlg dialog;

        public SpinnerEditor(ScreenPatternDlg dialog, int type) {
            this.dialog = dialog;
            this.type = type;
            spinner = new IntegerEdit(75, Integer.MIN_VALUE,
                    Integer.MAX_VALUE, 1);
        }

        /**
         * Commits typed text first; on a parse error the last valid value is returned instead, so
         * a bad entry leaves the cell at its previous number.
         */
        public Object getCellEditorValue() {
            try {
                spinner.commitEdit();
            } catch (ParseException e) {
                return spinner.getValue();
            }
            return spinner.getValue();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                int row, int column) {
            ScreenSetup setup = dialog.selectedScreenSetup;
            ArrayList<ScreenData> list = new ArrayList<ScreenData>((Collection) setup.getData());

            if (type == FREQUENCY) {
                // Stored values are cast to int, so any fraction is dropped; an angle of 22.5
                // would open as 22.
                spinner.setValue((int) list.get(row).getLPI());
            } else if (type == ANGLE) {
                spinner.setValue((int) list.get(row).getAngle());
            }

            return spinner;
        }
    }

    /**
     * Renders the frequency and angle columns through a locale number format.
     */
    static class SpinnerRenderer extends DefaultTableCellRenderer {

        NumberFormat formatter;

        /**
         * No fraction digits are forced, so 45.0 shows as 45; grouping follows the locale, so 1200
         * may show as 1,200.
         */
        public SpinnerRenderer() {
            formatter = NumberFormat.getNumberInstance();
            formatter.setMinimumFractionDigits(0);
            formatter.setMinimumIntegerDigits(1);
        }

        /**
         * DefaultTableCellRenderer calls this for each cell value, and the formatter turns the
         * number into the cell text.
         */
        public void setValue(Object value) {
            setText(formatter.format(value));
        }
    }
}
