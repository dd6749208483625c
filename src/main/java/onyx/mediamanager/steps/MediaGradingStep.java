/*
 * Builds and runs one wizard step that grades printer profiles for a chosen rating category. The
 * selector page fills a media table from the active printer's valid media groups and the chosen
 * mode name, and the user checks rows and picks a category. The generate button loads profile
 * information for the checked modes through a dialog, then switches to a results page that lists
 * one rounded score per checked mode and draws each as a bar. Three lists carry the state between
 * pages: modeList holds the selector rows, selectedModeList holds the checked rows (which are also
 * the results rows), and scoreList runs parallel to selectedModeList. Printer changes send the
 * step back to the selector page with nothing checked.
 */
package onyx.mediamanager.steps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.WrappingEditorPane;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.table.BasicCheckBoxTableModel;
import onyx.framework.controls.table.CheckBoxTable;
import onyx.framework.controls.table.OnyxTable;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.ProfileInfoLoaderDialog;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.IWizardManager;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.ProfileInformation;
import onyx.printer.ProfileRating$Category;

/**
 * One shared instance acts as its own listener for every combo and button, and dispatches on the
 * event source in actionPerformed.
 */
public class MediaGradingStep extends BasicStep implements ActionListener, IPrinterUpdateListener {
    JComboBox categoryCombo;
    JButton generateButton;
    JTable scoresTable;
    /**
     * Rows of the selector table, rebuilt each time the mode combo fires; each entry is a mode
     * whose media supplies the media column.
     */
    ArrayList<IMode> modeList = new ArrayList<IMode>();
    /**
     * Modes whose check box is ticked, in table row order; these are also the rows of the scores
     * table.
     */
    ArrayList<IMode> selectedModeList = new ArrayList<IMode>();
    /**
     * One score per entry of selectedModeList, at the same index; -1 means no rating was found for
     * that mode.
     */
    ArrayList<Integer> scoreList = new ArrayList<Integer>();
    /**
     * The single step object, created and read only inside the synchronized getInstance.
     */
    @GuardedBy("MediaGradingStep.class") private static MediaGradingStep instance;
    private MainMenuPanel selectorPage;
    private JComboBox mediaGroupCombo;
    private JComboBox modeCombo;
    private CheckBoxTable mediaTable;
    private MediaTableModel mediaModel;
    private MainMenuPanel resultsPage;
    private JEditorPane resultsHelp;
    private JLabel mediaGroupLabel;
    private ScoresModel scoresModel;
    private JLabel categoryDesc;
    private JButton newReportButton;
    private JButton doneButton;
    private JLabel errorLabel;
    
    /**
     * Builds the step and its UI only on the first call; later calls keep the existing pages and
     * selections and only swap in the new wizard.
     */
    public static synchronized MediaGradingStep getInstance(IWizard wizard, IStep parent) {
        if (instance == null) {
            instance = new MediaGradingStep(wizard, parent);
            instance.initUI();
        } else {
            instance.wizard = wizard;
        }
        return instance;
    }

    private MediaGradingStep(IWizard wizard, IStep parent) {
        super(wizard, parent);
        // Registered once, at construction, so the one instance receives every active-printer
        // change.
        PrinterUpdateManager.addListener(this);
    }
    
    /**
     * Builds both pages up front; the selector page starts as stepUI, and the results page is only
     * shown after a report is generated.
     */
    private void initUI() {
        topics.clear();
        
        JPanel pageOneContent = new TransPanel();
        pageOneContent.setLayout(new StackedBorderLayout());
        
        mediaGroupCombo = new JComboBox();
        mediaGroupCombo.setOpaque(false);
        mediaGroupCombo.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
        mediaGroupCombo.addActionListener(this);
        Dimension mediaGroupsSize = mediaGroupCombo.getPreferredSize();
        // The one Dimension, with its width forced to 250, is reused for all three combos so they
        // line up at the same width.
        mediaGroupsSize.width = 250;
        mediaGroupCombo.setSize(mediaGroupsSize);
        mediaGroupCombo.setMaximumSize(mediaGroupsSize);
        mediaGroupCombo.setMinimumSize(mediaGroupsSize);
        mediaGroupCombo.setPreferredSize(mediaGroupsSize);
        
        modeCombo = new JComboBox();
        modeCombo.setOpaque(false);
        modeCombo.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
        modeCombo.addActionListener(this);
        modeCombo.setSize(mediaGroupsSize);
        modeCombo.setMaximumSize(mediaGroupsSize);
        modeCombo.setMinimumSize(mediaGroupsSize);
        modeCombo.setPreferredSize(mediaGroupsSize);
        
        mediaTable = new CheckBoxTable();
        // The model reads its rows from modeList and writes check changes back into
        // selectedModeList, so it needs the step as well as the table it refreshes.
        mediaModel = new MediaTableModel(this, mediaTable);
        mediaTable.setModel(mediaModel);
        mediaTable.setIntercellSpacing(new Dimension(4, 1));
        mediaTable.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        mediaTable.setPreferredScrollableViewportSize(new Dimension(600, 180));
        mediaTable.getTableHeader().getColumnModel().getColumn(0)
                .setMaxWidth(50);
        mediaTable.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
        mediaTable.setRowHeight(mediaTable.getRowHeight() + 2);
        JScrollPane jMediaTableScroll = new JScrollPane(mediaTable);
        jMediaTableScroll.getViewport().setBackground(Color.WHITE);
        
        // The category order here matches the order of the per-category help strings built further
        // down.
        categoryCombo = new JComboBox();
        categoryCombo.addItem(ProfileRating$Category.FINE_ART);
        categoryCombo.addItem(ProfileRating$Category.CAD);
        categoryCombo.addItem(ProfileRating$Category.SIGNAGE);
        categoryCombo.addItem(ProfileRating$Category.POP);
        categoryCombo.addItem(ProfileRating$Category.PROOFING);
        categoryCombo.addItem(ProfileRating$Category.PHOTOGRAPHIC);
        categoryCombo.setOpaque(false);
        categoryCombo.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
        categoryCombo.setSize(mediaGroupsSize);
        categoryCombo.setMaximumSize(mediaGroupsSize);
        categoryCombo.setMinimumSize(mediaGroupsSize);
        categoryCombo.setPreferredSize(mediaGroupsSize);
        categoryCombo.addActionListener(this);
        
        generateButton = new JButton(StepUtils.getString("run_report"));
        generateButton.setOpaque(false);
        // Stays disabled until at least one media row is checked; MediaTableModel.setValueAt
        // switches it.
        generateButton.setEnabled(false);
        generateButton.addActionListener(this);
        
        WrappingEditorPane warningPane =
            new WrappingEditorPane("text/plain", getString("profile_grading_warning"), pageOneContent);
        warningPane.setOpaque(false);
        warningPane.setEditable(false);
        warningPane.setFont(warningPane.getFont().deriveFont(Font.BOLD));
        
        pageOneContent.add(createLabel(getString("media_group"), 8, false), "North");
        pageOneContent.add(mediaGroupCombo, "NorthLeft");
        pageOneContent.add(Box.createVerticalStrut(10), "North");
        pageOneContent.add(createLabel(getString("mode"), 8, false), "North");
        pageOneContent.add(modeCombo, "NorthLeft");
        pageOneContent.add(Box.createVerticalStrut(20), "North");
        pageOneContent.add(jMediaTableScroll);
        pageOneContent.add(Box.createVerticalStrut(5), "South");
        pageOneContent.add(warningPane, "South");
        pageOneContent.add(Box.createVerticalStrut(20), "South");
        pageOneContent.add(createLabel(getString("category"), 8, false), "South");
        pageOneContent.add(categoryCombo, "SouthLeft");
        pageOneContent.add(Box.createVerticalStrut(20), "South");
        pageOneContent.add(generateButton, "SouthCenter");
        
        String helpContent = StepUtils.getHelpAsString("mediaGradingPage1Help.html");
        // Tracking the viewport width makes the HTML wrap to the scroll pane width instead of
        // scrolling sideways.
        JEditorPane helpPane = new JEditorPane("text/html", helpContent) {
            public boolean getScrollableTracksViewportWidth() { return true; }
        };
        helpPane.setEditable(false);
        helpPane.setBackground(Color.white);
        helpPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.LIGHT_GRAY),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        JScrollPane helpScroll = new JScrollPane(helpPane);
        helpScroll.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Only the width of 400 matters here; the height comes from the layout.
        helpScroll.setPreferredSize(new Dimension(400, 0));

        JPanel pageContent = new JPanel();
        pageContent.setOpaque(false);
        pageContent.setLayout(new StackedBorderLayout(15, 0));

        pageContent.add(pageOneContent);
        pageContent.add(helpScroll, "East");

        ArrayList by = new ArrayList();
        by.add(helpContent);

        // The selector page becomes the initial stepUI returned by getUI.
        selectorPage = new MainMenuPanel(pageContent, getName(), null, getLargeIcon());
        this.stepUI = selectorPage;
                
        // Results page
        JPanel mainPanel = new TransPanel();
        mainPanel.setLayout(new StackedBorderLayout());

        // Its text is filled in when a report is generated, with the media group used for that
        // report.
        mediaGroupLabel = createLabel("", 8, false);
        
        WrappingEditorPane errorPane =
            new WrappingEditorPane("text/plain", getString("media_grading_error"), mainPanel);
        errorPane.setOpaque(false);
        errorPane.setEditable(false);
        errorPane.setFont(errorPane.getFont().deriveFont(Font.BOLD));
        
        scoresModel = new ScoresModel(this);
        scoresTable = new JTable(scoresModel);
        scoresTable.setAlignmentX(JTable.LEFT_ALIGNMENT);
        scoresTable.setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        scoresTable.setIntercellSpacing(new Dimension(4, 1));
        scoresTable.setPreferredScrollableViewportSize(new Dimension(600, 200));
        scoresTable.setRowHeight(scoresTable.getRowHeight() + 2);
        // The third column shows the category score as a bar, and its header is replaced with the
        // chosen category on each run.
        scoresTable.getColumnModel().getColumn(2).setCellRenderer(new GradeRenderer(this));
        JScrollPane jScoresTableScroll = new JScrollPane(scoresTable);
        jScoresTableScroll.getViewport().setBackground(Color.WHITE);

        categoryDesc = createLabel("", 0, false);

        newReportButton = new JButton(getString("run_new_report"));
        newReportButton.setOpaque(false);
        newReportButton.addActionListener(this);

        doneButton = new JButton(getString("done"));
        doneButton.setOpaque(false);
        doneButton.addActionListener(this);

        JPanel buttonPanel = new TransPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT); 
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(newReportButton);
        buttonPanel.add(Box.createHorizontalStrut(20));
        buttonPanel.add(doneButton);
        buttonPanel.add(Box.createHorizontalGlue());
        
        mainPanel.add(mediaGroupLabel, "North");
        mainPanel.add(Box.createVerticalStrut(5), "North");
        mainPanel.add(jScoresTableScroll, "North");
        mainPanel.add(Box.createVerticalStrut(5), "North");
        mainPanel.add(errorPane, "North");
        mainPanel.add(Box.createVerticalStrut(20), "North");
        mainPanel.add(buttonPanel, "North");

        ArrayList pageHelp = new ArrayList();
        pageHelp.add(getHTMLHelpString("mediaGradingPage2Help.html", ProfileRating$Category.FINE_ART));
        pageHelp.add(getHTMLHelpString("mediaGradingPage2Help.html", ProfileRating$Category.CAD));
        pageHelp.add(getHTMLHelpString("mediaGradingPage2Help.html", ProfileRating$Category.SIGNAGE));
        pageHelp.add(getHTMLHelpString("mediaGradingPage2Help.html", ProfileRating$Category.POP));
        pageHelp.add(getHTMLHelpString("mediaGradingPage2Help.html", ProfileRating$Category.PROOFING));
        pageHelp.add(getHTMLHelpString("mediaGradingPage2Help.html", ProfileRating$Category.PHOTOGRAPHIC));
        
        resultsHelp = new JEditorPane("text/html", helpContent) {
            public boolean getScrollableTracksViewportWidth() { return true; }
        };
        resultsHelp.setEditable(false);
        resultsHelp.setBackground(Color.white);
        resultsHelp.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.LIGHT_GRAY),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        JScrollPane resultHelpScroll = new JScrollPane(resultsHelp);
        resultHelpScroll.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        resultHelpScroll.setPreferredSize(new Dimension(400, 0));

        JPanel resultsContent = new JPanel();
        resultsContent.setOpaque(false);
        resultsContent.setLayout(new StackedBorderLayout(15, 0));

        resultsContent.add(mainPanel);
        resultsContent.add(resultHelpScroll, "East");

        // The results page has no title or icon, unlike the selector page.
        resultsPage = new MainMenuPanel(resultsContent, null, null, (Icon)null);
        
        // Update the combos
        updateMediaGroupCombo();
    }

    /**
     * Derives the font from a fresh JLabel's default, grown by deltaSize points; for example, 12
     * points with deltaSize 8 gives 20. When bold is false the current style is kept.
     */
    private JLabel createLabel(String text, int deltaSize, boolean bold) {
        Font font = new JLabel().getFont();
        JLabel result = new JLabel(text);
        result.setFont(font.deriveFont(font.getStyle()|(bold?Font.BOLD:Font.PLAIN),
                font.getSize() + deltaSize));
        return result;
    }
    
    /**
     * Wraps the shared help file text and the category's own description in one html element,
     * separated by a paragraph break.
     */
    private String getHTMLHelpString(String file, ProfileRating$Category cat) {
        String result = "<html>" + StepUtils.getHelpAsString(file);
        result += "<p><br>";
        result += cat.getHelpDescription();
        result += "</html>";
        return result;
    }

    public JComponent getUI() {
        return this.stepUI;
    }

    public String getName() {
        return getString("media_grading");
    }

    final String getString(String key) {
        return StepUtils.getString(key);
    }

    public Icon getSmallIcon() {
        return ImageUtil.createImageIcon(getClass(), "images/media_grading_small.png");
    }

    public Icon getLargeIcon() {
        return ImageUtil.createImageIcon(getClass(), "images/media_grading_large.png");
    }

    /* *********************************************************************
     * IPrinterUpdateListener interface
     ***********************************************************************/

    public void processPrinterChange(Object source, IPrinter printer) {
        // Drops every selection and returns to the selector page, because the checked modes belong
        // to the previous printer.
        selectedModeList.clear();
        mediaTable.getSelectionModel().clearSelection();
        mediaTable.updateUI();
        generateButton.setEnabled(false);
        stepUI = selectorPage;
        IWizardManager wizardManager = ((AbstractWizard)wizard).getWizardManager();
        // Redisplays and rebuilds the combos only when this step is showing; otherwise
        // prepareForDisplay rebuilds them the next time the selector page is shown.
        if (wizardManager.getCurrentStep().equals(this)) {
             wizardManager.setCurrentStep(this,true);
             updateMediaGroupCombo();
        }
    }
    
    /** Update the media group combo based on the active printer's media groups */
    private void updateMediaGroupCombo() {
        // Reads the active printer on each call, so the combo always reflects the current printer
        // rather than the one seen at construction.
        IPrinter printer = MediaManagerApp.getActivePrinter();
        // The listener is detached while the items change, so that removing and adding items does
        // not re-enter actionPerformed halfway through the rebuild.
        mediaGroupCombo.removeActionListener(this);
        mediaGroupCombo.removeAllItems();
        Collection groupList = printer.getMediaGroups();
        boolean foundValid = false;
        if (groupList != null) {
            Iterator iter = groupList.iterator();
            while (iter.hasNext()) {
                IMediaGroup nextGroup = (IMediaGroup) iter.next();
                // Only valid groups are offered. If none are valid the combo stays empty, and the
                // mode combo then offers only the all-modes entry with an empty table.
                if (nextGroup.isValid()) {
                    mediaGroupCombo.addItem(nextGroup);
                    foundValid = true;
                }
            }
            if (foundValid)
                mediaGroupCombo.setSelectedIndex(0);
        }
        mediaGroupCombo.addActionListener(this);
        // Always runs, so the mode combo and the table follow the group that has just been
        // selected.
        updateModeCombo();
    }

    /** Update the modes combo based on the selected media group. */
    private void updateModeCombo() {
        modeCombo.removeActionListener(this);
        modeCombo.removeAllItems();
        
        // Collects distinct mode names across all valid media of the group in first-seen order.
        // For example, media A with Draft and Fine plus media B with Fine gives Draft, Fine.
        ArrayList modeNames = new ArrayList();
        if (mediaGroupCombo.getSelectedItem() != null) {
            Collection mediaList = ((IMediaGroup)mediaGroupCombo.getSelectedItem()).getValidMedias();
            if (mediaList != null && mediaList.size() > 0) {
                Iterator iter = mediaList.iterator();
                while (iter.hasNext()) {
                    IMedia nextMedia = (IMedia) iter.next();
                    Collection modeList = nextMedia.getValidModes();
                    if (modeList != null && modeList.size() > 0) {
                        Iterator it = modeList.iterator();
                        while (it.hasNext()) {
                            IMode nextMode = (IMode) it.next();
                            String nextModeName = nextMode.getName();
                            if (!modeNames.contains(nextModeName))
                                modeNames.add(nextModeName);
                        }
                    }
                }
            }
        }
         // Index 0 is always the all-modes entry; actionPerformed relies on that index to tell
         // this entry apart from a real mode name.
         modeCombo.addItem(getString("all_modes"));
        Iterator iter = modeNames.iterator();
        while (iter.hasNext())
            modeCombo.addItem((String)iter.next());
        modeCombo.addActionListener(this);
        // Selecting index 0 after the listener is back fires actionPerformed for modeCombo, which
        // rebuilds modeList and the media table.
        modeCombo.setSelectedIndex(0);
    }
    
    /* *********************************************************************
     * ActionListener interface
     ***********************************************************************/

    public void actionPerformed(ActionEvent e) {
        //
        // Selector Page
        //
        if (e.getSource() == mediaGroupCombo) {
            // A new group changes the available mode names, and rebuilding the mode combo in turn
            // refreshes the table.
            updateModeCombo();
        } else if (e.getSource() == modeCombo) {
            int selectedModeIndex = modeCombo.getSelectedIndex();
            selectedModeList.clear();
            // Any mode change clears the checks, so generate is disabled until a row is checked
            // again.
            generateButton.setEnabled(false);
            modeList.clear();
            // The all-modes entry adds every valid mode of every valid media, so one media can
            // contribute several rows.
            if (selectedModeIndex == 0) {
                IMediaGroup nextGroup = (IMediaGroup) mediaGroupCombo
                        .getSelectedItem();
                if (nextGroup != null) {
                    Collection mediaList = nextGroup.getValidMedias();
                    if (mediaList != null && mediaList.size() > 0) {
                        Iterator iter = mediaList.iterator();
                        while (iter.hasNext()) {
                            IMedia nextMedia = (IMedia) iter.next();
                            Collection modeList = nextMedia.getValidModes();
                            if (modeList != null && modeList.size() > 0) 
                                this.modeList.addAll(modeList);
                        }
                    }
                }
            } else {
                // A named mode adds one row for each media that has a valid mode of that exact
                // name. With the example above, choosing Fine yields the rows A/Fine and B/Fine.
                String name = (String) modeCombo.getSelectedItem();
                Collection mediaList = ((IMediaGroup) mediaGroupCombo
                        .getSelectedItem()).getValidMedias();
                if (mediaList != null && mediaList.size() > 0) {
                    Iterator iter = mediaList.iterator();
                    while (iter.hasNext()) {
                        IMedia nextMedia = (IMedia) iter.next();
                        Collection modeList = nextMedia.getValidModes();
                        if (modeList != null && modeList.size() > 0) {
                            Iterator it = modeList.iterator();
                            while (it.hasNext()) {
                                IMode nextMode = (IMode) it.next();
                                if (nextMode.getName().compareTo(name) == 0)
                                    this.modeList.add(nextMode);
                            }
                        }
                    }
                }
            }
            // Resets every check box to unchecked, with one check box per new modeList row.
            mediaModel.updateModel();
        } else if (e.getSource() == generateButton) {
            // The wait cursor covers the profile loading done through the dialog, and the previous
            // cursor is restored once setVisible returns.
            Cursor cursor = stepUI.getCursor();
            stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            (new ProfileInfoLoaderDialog(selectedModeList)).setVisible(true);
            stepUI.setCursor(cursor);
            
            // The group label records which group the results were generated for.
            String groupText =
                getString("media_group_colon") + " " +
                mediaGroupCombo.getSelectedItem().toString();
            mediaGroupLabel.setText(groupText);
            String categoryText =
                getString("category_colon") + " " +
                categoryCombo.getSelectedItem().toString();
            // Scores are rebuilt in selectedModeList order, so row i of the scores table pairs
            // mode i with score i.
            scoreList.clear();
            Iterator iter = selectedModeList.iterator();
            while(iter.hasNext()) {
                IMode nextMode = (IMode)iter.next();
                // Stays -1 when the mode has no profile information or no category name matches;
                // the renderer shows such cells as blank with no bar.
                Integer score = new Integer(-1);
                ProfileInformation info = nextMode.getProfileInformation();
                if (info != null) {
                    ProfileRating$Category cats[] = ProfileRating$Category.values();
                    if (cats != null) {
                        for (int i = 0; i < cats.length; i++) {
                            ProfileRating$Category next = cats[i];
                            // The category is matched by its display text, and the rating is
                            // rounded half up by adding 0.5 and truncating; for example 7.4 gives
                            // 7 and 7.5 gives 8.
                            if (next.toString().equals(categoryCombo.getSelectedItem().toString()))
                                score = new Integer((int)(info.getProfileRatings().getRating(next) + .5));
                        }
                    }
                }
                scoreList.add(score);
            }
            // The header takes the chosen category, prefixed with its label, for this run.
            scoresTable.getTableHeader().getColumnModel().getColumn(2).setHeaderValue(categoryText);
            scoresTable.updateUI();
            // Swaps the content returned by getUI, and asking the wizard manager to set this step
            // again makes it display the results page.
            this.stepUI = resultsPage;
            // Force the wizard to change to this page.
            ((AbstractWizard)this.wizard).getWizardManager().setCurrentStep(this, true);
        //
        // Results Page
        //
        } else if (e.getSource() == newReportButton) {
            // Returns to the selector page with the same step still current; the previous checks
            // are not cleared here.
            this.stepUI = selectorPage;
            ((AbstractWizard)this.wizard).getWizardManager().setCurrentStep(this, true);
        } else if (e.getSource() == doneButton) {
            // Resets to the selector page first, so the next visit to this step starts there, then
            // reports the step as completed to its parent.
            this.stepUI = selectorPage;
            getParentStep().setSubstepState(this, StepState.COMPLETED);
        } else if (e.getSource() == categoryCombo) {
            // Every item in this combo is a category enum, so the cast holds; the description is
            // pushed to both the category label and the results help pane.
            ProfileRating$Category cat = (ProfileRating$Category)categoryCombo.getSelectedItem();
            categoryDesc.setText(cat.getHelpDescription());
            resultsHelp.setText(cat.getHelpDescription());
        }
    }

    /**
     * Prepares the Step for display.  Refreshes the media group combo when
     * the selector page is showing.
     */
    public void prepareForDisplay() {
        // Rebuilding is skipped while results are showing, so returning to the results page does
        // not disturb the lists it displays.
        if (stepUI == selectorPage) {
            updateMediaGroupCombo();
        }
    }

    //
    // ------------------------------------------------------------------------------
    // -- Inner Classes
    // ------------------------------------------------------------------------------
    //

    /**
     * MediaTableModel implements the media table in the selector page
     */
    class MediaTableModel extends BasicCheckBoxTableModel {
        
        /**
         * Column indexes shared by getValueAt, isCellEditable and setValueAt.
         */
        private static final int COL_CHECK = 0;
        private static final int COL_MEDIA = 1;
        private static final int COL_MODE = 2;
        
        private String[] columnNames;
        private JTable table;
        /**
         * Rows come from step.modeList, and checks are written into step.selectedModeList.
         */
        final MediaGradingStep step;

        public MediaTableModel(MediaGradingStep step, JTable table) {
            super();
            this.step = step;
            columnNames = new String[] {
                "",
                step.getString("media"), 
                step.getString("mode") 
            };
            this.table = table;
        }

        /**
         * boolVals must hold exactly one Boolean per modeList row, because getValueAt and
         * setValueAt index it by row.
         */
        public void updateModel() {
            boolVals.clear();
            for (int i = 0; i < step.modeList.size(); i++)
                boolVals.add(Boolean.valueOf(false));
            table.updateUI();
        }

        @Override public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override public int getColumnCount() {
            return columnNames.length;
        }

        @Override public int getRowCount() {
            return step.modeList.size();
        }

        /**
         * Only the check box column can be edited; the media and mode columns display values only.
         */
        @Override public boolean isCellEditable(int row, int col) {
            return col == COL_CHECK;
        }

        @Override public void doGlobalSelection(int value) {
        	super.doGlobalSelection(value);
        }
        
        /**
         * After one check box changes, the whole selected list is rebuilt from all check boxes.
         * This keeps it in row order no matter which order the boxes were ticked.
         */
        @Override public void setValueAt(Object value, int row, int col) {
            if (col == 0) {
                boolVals.set(row, (Boolean) value);
                step.selectedModeList.clear();
                for (int i = 0; i < boolVals.size(); i++) {
                    if (boolVals.get(i)) {
                        step.selectedModeList.add((IMode)getValueAt (i, COL_MODE));
                    }
                }
                // Generate is enabled only while at least one row is checked.
                step.generateButton.setEnabled(step.selectedModeList.size()>0);
            }
        }

        /**
         * Column 1 gives the mode's media, column 2 the mode itself, and any other column falls
         * through to the check state.
         */
        public Object getValueAt(int row, int col) {
            switch (col) {
                case 1: return step.modeList.get(row).getMedia();
                case 2: return step.modeList.get(row);
            }
            return boolVals.get(row);
        }
    }

    /**
     * Rows follow step.selectedModeList, and the score column reads step.scoreList at the same
     * index.
     */
    class ScoresModel extends AbstractTableModel {
        String[] columnNames;
        Class[] columnClasses;
        static final int COL_MEDIA = 0;
        static final int COL_MODE = 1;
        static final int COL_SCORE = 2;
        final MediaGradingStep step;

        public ScoresModel(MediaGradingStep step) {
            super();
            this.step = step;
            columnNames = new String[] {
                    step.getString("media"),
                    step.getString("mode"),
                    ""
                };
            columnClasses = new Class[] {
                    String.class,
                    Integer.class
                };
        }

        /**
         * The score column header follows the category currently selected in the combo.
         */
        public String getColumnName(int col) {
            if (col == 2)
                return step.categoryCombo.getSelectedItem().toString();
            return columnNames[col];
        }

        public int getRowCount() {
            return step.selectedModeList.size();
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public Object getValueAt(int row, int col) {
            if (col == COL_MEDIA)
                return step.selectedModeList.get(row).getMedia();
            else if (col == COL_MODE)
                return step.selectedModeList.get(row);
            else if (col == COL_SCORE && step.scoreList.size() > row)
                return step.scoreList.get(row);
            else
                return null;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    }
    
    /**
     * Draws each score as its number with a horizontal bar, scaled against the lowest and highest
     * valid scores in step.scoreList.
     */
    public class GradeRenderer extends JLabel implements TableCellRenderer {

        private Integer score;
        final MediaGradingStep step;
        
        public GradeRenderer(MediaGradingStep step) {
            super();
            this.step = step;
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // Keeps the cell's score so that paint can size this row's bar.
            score = (Integer)value;
            // Zero and the -1 marker both show as blank text.
            if (score.intValue() <= 0)
                setText("");
            else
                setText(score.toString());
            return this;
        }
        
        /**
         * Draws the label text first, then paints the bar over the same cell.
         */
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            
            // Find the lowest and highest scores
            int minScore = 0;
            int maxScore = 0;
            FontMetrics fm = g.getFontMetrics();
            int sizeOfScores = 0;
            // Scans every score, skipping -1, to find the widest score text and the range of
            // non-zero scores used to scale the bars.
            for (int i = 0; i < step.scoreList.size(); i++) {
                Integer nextScore = step.scoreList.get(i);
                if (nextScore.intValue() != -1) {
                    Rectangle2D bounds = fm.getStringBounds(nextScore.toString(),g);
                    int sizeX = (int)bounds.getWidth();
                    if (sizeX > sizeOfScores)
                        sizeOfScores = sizeX;
                    // The first non-zero score seeds both the minimum and the maximum, so a 0 can
                    // never become the minimum.
                    if (minScore == 0 && nextScore.intValue() != 0)
                        minScore = nextScore.intValue();
                    if (maxScore == 0 && nextScore.intValue() != 0)
                        maxScore = nextScore.intValue();
                    if (nextScore < minScore && nextScore.intValue() != 0)
                        minScore = nextScore.intValue();
                    if (nextScore > maxScore)
                        maxScore = nextScore.intValue();
                }
            }
            // The bar starts just right of the widest score text, so every row's bar begins at the
            // same x.
            int leftX = sizeOfScores + getInsets().left + 6;
            int rightX = getWidth() - 2;
            int endX = 0;
            // A blank score gets no bar at all.
            if (score <= 0) {
                endX = 0;
            } else if (step.scoreList.size() == 1 || maxScore - minScore == 0) {
                // With one score, or with all scores equal, there is no range to scale against, so
                // the bar fills half the available width.
                endX = ((rightX - leftX) / 2);
            } else {
                // Maps the score onto 25% to 75% of the width. For example, with a width of 200,
                // minimum 2 and maximum 10, a score of 6 gives 0.5 × 0.5 × 200 + 50 = 100. The
                // minimum score gives 50, and the maximum gives 150.
                endX = ((int)(((double)(score - minScore) / (maxScore - minScore)) * .5 * ((double)rightX - leftX) +
                        .25 * ((double)rightX - leftX)));
            }
            if (endX > 0) {
                // The bar uses the table's selection background color, so its color follows the
                // table's look.
                g.setColor(step.scoresTable.getSelectionBackground());
                g.fillRect(leftX,2,endX,getHeight() - 4);
            }
        }
        
    }
}
