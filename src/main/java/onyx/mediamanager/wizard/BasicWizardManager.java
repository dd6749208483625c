/*
 * Hosts an IWizard in a dialog of three columns: a collapsible step tree on the left, the current
 * step's title, UI, navigation buttons and status bar in the middle, and a collapsible help pane
 * on the right. setCurrentStep is the central entry point. It swaps in the step's UI, title card,
 * help topics, status entries and focus policy, then calls the wizard's stepActivated. Clicks on
 * the tree, the navigation panel and the side-panel toggles flow back through mouseReleased and
 * actionPerformed to the wizard's clicked methods. The nested tree model, tree and renderer read
 * the manager's wizard and currentStep fields directly, so the tree always reflects the step last
 * set. initUI must finish before any other method runs, because it creates every panel they touch.
 */
package onyx.mediamanager.wizard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FocusTraversalPolicy;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.TreeModelListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import onyx.core.colorprocess.ColorDeviceManager;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.RoundedLabelToolTip;
import onyx.framework.controls.RoundedPanel;
import onyx.framework.controls.layout.OnyxCardLayout;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.StringUtils;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.NavigationButtonPanel;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

/**
 *	BasicWizardManager is a GUI framework for displaying IWizard objects.
 *	<BR>
 *	BasicWizardManager is a dialog that makes use of two helper classes:
 *	<B>StepTree</B> and <B>HelpPanel</B>
 */
@LanguageResourceKey("mediamanager/wizard")
public class BasicWizardManager extends BasicDialog implements ActionListener, MouseListener, IWizardManager
{
    /**
     * Set once in initUI. The tree model, renderer and setCurrentStep all reach the step list
     * through this field.
     */
    protected IWizard wizard;
    /**
     * Static, so these three values are shared by every manager instance rather than held per
     * dialog.
     */
    protected static IPrinter printer;
    protected static IMedia media;
    protected static IMode mode;

    /**
     * Null until the first setCurrentStep call. StepTree.paintComponent compares each row's node
     * to this field by identity to decide which row gets the highlight.
     */
    IStep currentStep = null;
    JPanel mainPanel;

    // Side Panel variables
    private boolean stepsShowing = true;
    private JPanel stepsPanel;
    private JButton hideStepsButton;
    StepTree stepTree;
    private JPanel instructionsLabelPanel;
    private OnyxCardLayout instructionsLabelPanelLayout;
    private JPanel showStepsPanel;
    private JButton showStepsButton;
    // Help toggle button
    private WizardUtils.RoundButton showHelpButton;
    // Mode Eval button
    JButton modeEvalButton;
        
    // Central panel variables
    private JPanel stepPanelPanel;
    /**
     * The component last returned by the current step's getUI, and possibly null. Every lookup
     * method of WizardFocusTraversalPolicy falls back to it when no listed component is enabled
     * and showing.
     */
    Component stepUI;
    /**
     * actionPerformed recognises events from this panel by their source and reads the button index
     * from the event id. It also supplies the focusable components that follow the step's own in
     * tab order.
     */
    NavigationButtonPanel navigationPanel;

    private JPanel helpPanel;
    /**
     * Both flags mirror whether the side columns are visible. actionPerformed inverts them to
     * toggle a column, and only showSidePanels writes them back.
     */
    private boolean helpShowing = true;
    private JButton hideHelpButton;
    private JScrollPane helpScrollPane;

    private JPanel statusBarPanel;
 
    // Font variables - representing normal and bold versions of the base font
    Font boldFont;
    Font normalFont;

    // Colors for later use:
    //	Can be supplied through the
    //	BasicWizardManager(Window parent, IWizard wiz, Color c1, Color c2)
    //	constructor.
    Color desktopColor;
    private Color standardColor;
  

    /**
     * Static, so a size parsed from the properties by one manager remains for managers created
     * later. The defaults are 740 by 700.
     */
    static int wizardWidth = 740;
    static int wizardHeight = 700;    
    
    
    /**
     * Takes both background colours from the caller, whereas the other constructors read them from
     * the Customizer. step_color becomes desktopColor, which tints the side columns and the tree
     * renderer.
     */
    public BasicWizardManager(Window parent, IWizard wiz, Color step_color, Color otherColor)
    {
        super(parent, false); // Not modal

        // See variable definition above for details:
        this.desktopColor = step_color;
        standardColor = otherColor;
        
        initUI(parent, wiz);
    }

    /**
     * Delegates with modal set to false, so fonts and colours come from the label defaults and the
     * Customizer.
     */
    public BasicWizardManager(Window parent, IWizard wiz)
    {
        this(parent, wiz, false /* Not modal*/);
    }

    /**
	*	Constructor
	*/
    public BasicWizardManager(Window parent, IWizard wiz, boolean modal)
    {
        super(parent, modal);

        // Font and color settings
        normalFont = new JLabel().getFont();
        // Font.BOLD is OR-ed into the existing style, so an italic base font becomes bold italic
        // rather than plain bold. The size is kept unchanged.
        boldFont = normalFont.deriveFont(normalFont.getStyle() | Font.BOLD,
                normalFont.getSize());

        // Try to retrieve our background colors (see class variable declaration)
        desktopColor = Customizer.getInstance().getColor("desktop_color");
        standardColor = Customizer.getInstance().getColor("standard_color");

        initUI(parent, wiz);
    }

    /**
     * Builds every panel once. The order matters: header heights are measured only after all three
     * header panels are filled, and showSidePanels runs just before setView because it reads
     * stepsPanel, helpPanel and the show-steps controls created above.
     */
    private void initUI(Window parent, IWizard wiz)
    {
        wizard = wiz;

        // Clicking the window's close box does nothing, so the dialog can only be closed by code.
        setCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        //================== Initialize Component Panel ===================\\
        mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
        mainPanel.setLayout(new StackedBorderLayout());

        // Key bindings for the wizard are attached to the root panel before any child is added.
        WizardInputMap.applyInputMap(mainPanel, wiz);

        // Common panel UI variables
        Color desktopColorLighter =
                new Color(Math.min(desktopColor.getRed() + 20, 255),
                Math.min(desktopColor.getGreen() + 20, 255),
                Math.min(desktopColor.getBlue() + 20, 255));

        //=================== Hide Steps top panel ======================\\
        JPanel stepsHeaderPanel = new RoundedPanel(12);
        // desktopColorLighter raises each channel by 20, capped at 255. For example, (40, 60, 250)
        // becomes (60, 80, 255). It gives the header bars a shade a little brighter than the
        // column body below them.
        stepsHeaderPanel.setBackground(desktopColorLighter);
        stepsHeaderPanel.setLayout(new StackedBorderLayout());
        stepsHeaderPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Clicking this button collapses the steps column. actionPerformed recognises it by
        // identity and inverts stepsShowing.
        hideStepsButton = new JButton(getString("progress_menu"),
                ImageUtil.createImageIcon(BasicWizardManager.class, "images/expanded_arrow.png"));
        hideStepsButton.setOpaque(false);
        hideStepsButton.setFocusable(false);
        hideStepsButton.setIconTextGap(8);
        hideStepsButton.setMargin(new Insets(4, 10, 4, 4));
        hideStepsButton.setContentAreaFilled(false);
        hideStepsButton.setForeground(Color.white);
        hideStepsButton.setFont(boldFont);
        hideStepsButton.setBorderPainted(false);
        hideStepsButton.addActionListener(this); // actionPerformed customized

        stepsHeaderPanel.add(hideStepsButton, "WestCenter");

        //=================== The Steps Panel (Tree) ====================\\
        stepsPanel = new RoundedPanel(12);
        stepsPanel.setBackground(desktopColor);
        stepsPanel.setLayout(new StackedBorderLayout());
        stepsPanel.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));

        // The anonymous subclass shows tooltips only over disabled steps, explaining why they are
        // disabled. tooltipLabel is shared, and its text is set just before the string is
        // returned, so the rounded tooltip displays the same text.
        stepTree = new StepTree(this,
                new StepTreeModel(this))
        {
            JLabel tooltipLabel = new JLabel("testing");

            // Every tooltip wraps the same tooltipLabel, whose text getToolTipText has just
            // updated for the row under the mouse.
            public JToolTip createToolTip()
            {
                RoundedLabelToolTip tip = new RoundedLabelToolTip(tooltipLabel);
                tip.setComponent(this);
                return tip;
            }

            // Returns null over enabled steps and over empty space, which suppresses the tooltip
            // there.
            public String getToolTipText(MouseEvent e)
            {
                Point p = e.getPoint();
                // Reads the stepTree field from inside the subclass. By the time a mouse event
                // arrives, that field holds this same tree.
                TreePath tp = stepTree.getPathForLocation((int) p.getX(), (int) p.getY());
                if (tp != null && tp.getLastPathComponent() instanceof IStep)
                {
                    IStep s = (IStep) tp.getLastPathComponent();

                    // If it's not enabled, display the enabling string on the tooltip
                    if(!s.isEnabled())
                    {
                        tooltipLabel.setText(s.getDisabledString());
                        return s.getDisabledString();
                    }
                }
                return null;
            }
        };
        // Setting any tooltip text enrols the tree with the tooltip manager. The text actually
        // shown comes from the getToolTipText(MouseEvent) override, so this placeholder is never
        // displayed.
        stepTree.setToolTipText("test");
        stepTree.setCellRenderer(new StepTreeRenderer(this));
        stepTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Step clicks are handled in mouseReleased rather than through tree selection, so the
        // wizard decides whether the current step changes.
        stepTree.addMouseListener(this); // mouseReleased is customized
        // A toggle click count of 0 stops clicks from expanding or collapsing rows. Only
        // setCurrentStep changes expansion.
        stepTree.setToggleClickCount(0);
        stepTree.setShowsRootHandles(false);
        stepTree.setEditable(false);
        stepTree.setFocusable(false);
        // The root is the placeholder string "root". Hiding it makes the steps appear as top-level
        // rows.
        stepTree.setRootVisible(false);
        stepTree.setOpaque(false);
        stepTree.setRowHeight(20);
        stepTree.expandPath(stepTree.getPathForRow(0));
        stepTree.putClientProperty("JTree.lineStyle", "None");

        // Measured after the renderer and row height are set, so the width reflects the bold step
        // names the renderer produces.
        Dimension dim = stepTree.getPreferredScrollableViewportSize();

        JScrollPane scrollPane = new JScrollPane(stepTree,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // The scroll pane is at least 230 wide, otherwise the tree's preferred width plus 20. For
        // example, a 260-wide tree gives 280. The height of 10 leaves the vertical extent to the
        // layout.
        scrollPane.setPreferredSize(new Dimension(Math.max(230, dim.width + 20), 10));
        // The viewport and scroll pane are transparent so the rounded, coloured background of
        // stepsPanel shows behind the tree.
        scrollPane.getViewport().setOpaque(false);
        scrollPane.getViewport().setBorder(null);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);

        //==================== The Steps Panel ========================\\
        stepsPanel.add(stepsHeaderPanel, "North");
        stepsPanel.add(scrollPane, "Center");


        //=================== "Show Steps" side panel ====================\\
        showStepsPanel = new RoundedPanel(12);
        showStepsPanel.setBackground(desktopColorLighter);
        showStepsPanel.setLayout(new StackedBorderLayout());

        showStepsButton = new JButton(ImageUtil.createImageIcon(BasicWizardManager.class, "images/collapsed_arrow.png"));
        showStepsButton.setOpaque(false);
        showStepsButton.setFocusable(false);
        showStepsButton.setIconTextGap(8);
        showStepsButton.setMargin(new Insets(4, 4, 4, 4));
        showStepsButton.setContentAreaFilled(false);
        showStepsButton.addActionListener(this);

        showStepsPanel.add(showStepsButton);

        //================= The Header Panel ================\\

        // Help button
        showHelpButton = new WizardUtils.RoundButton("?", new Dimension(32, 32));

        Font bFont = showHelpButton.getFont().deriveFont(Font.BOLD);
        showHelpButton.setFont(bFont);
        showHelpButton.addActionListener(this);

      
	    // Opens the ColorDeviceManager's device handling. The listener below is attached only to
	    // this button.
	    JButton modeMeasureButton = new JButton(ImageUtil.createImageIcon(BasicWizardManager.class,"images/square.png"));
        modeMeasureButton.setPressedIcon(ImageUtil.createImageIcon(BasicWizardManager.class,"images/squarePressed.png"));
        modeMeasureButton.setContentAreaFilled(false);
        modeMeasureButton.setBorder(BorderFactory.createEmptyBorder());
        modeMeasureButton.setFocusPainted(false);
        modeMeasureButton.setToolTipText(getString("measure_values"));
        
        modeMeasureButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                if (evt.getSource() == modeMeasureButton)
                {
                    try
                    {
                        ColorDeviceManager.getInstance().manageDevices();
                    }
                    catch (ColorProcessException e)
                    {
                    } 
                }
            }
        });                 
        
        
        
        /**
         * 
         * Create modeEvalButton
         * 
         */
        
        Icon modeEvalIcon = ImageUtil.createImageIcon(BasicWizardManager.class,"images/modeEvaluator.png");
        // The button is created for every wizard, but setCurrentStep decides its visibility for
        // each step.
        modeEvalButton = new JButton(modeEvalIcon);
        modeEvalButton.setPressedIcon(ImageUtil.createImageIcon(BasicWizardManager.class,"images/modeEvaluatorPressed.png"));
        modeEvalButton.setContentAreaFilled(false);
        modeEvalButton.setBorder(BorderFactory.createEmptyBorder());
        modeEvalButton.setFocusPainted(false);
        modeEvalButton.setToolTipText(getString("evaluate_mode"));
        modeEvalButton.addActionListener(new ModeEvaluatorListener(this));
        
        
        
        //==================================================
        // Header buttons and printing-disabled notice
        //==================================================
        Font origFont = new JLabel().getFont();
        // Holds the right-hand header controls. Each is added with the same "EastCenter"
        // constraint, in the order the notice, evaluator, measure and help buttons appear in the
        // code.
        JPanel instructionsPanel = new JPanel();
        instructionsPanel.setOpaque(false);
        instructionsPanel.setLayout(new StackedBorderLayout(5, 0));
        instructionsPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        JLabel instructionsLabel;
        // The printing-disabled notice depends on the active printer's state at construction time.
        // It is not updated afterwards.
        if(!MediaManagerApp.getActivePrinter().isActive())
        {
            instructionsLabel = new JLabel(getString("printing_disabled"));

            // Same style as the default label font, two points larger, in red.
            instructionsLabel.setFont(origFont.deriveFont(origFont.getStyle(),
                    origFont.getSize() + 2));

            instructionsLabel.setForeground(Color.red);
            instructionsPanel.add(instructionsLabel, "EastCenter");
        }
        
        instructionsPanel.add(modeEvalButton, "EastCenter");
        
        instructionsPanel.add(Box.createHorizontalStrut(8), "EastCenter");
                
        
        instructionsPanel.add(modeMeasureButton, "EastCenter");
        
        instructionsPanel.add(Box.createHorizontalStrut(8), "EastCenter");
        
        instructionsPanel.add(showHelpButton, "EastCenter");

        // Will contain buttons and instructions label
        JPanel headerPanel = new RoundedPanel(12);
        headerPanel.setBackground(Color.white);
        headerPanel.setLayout(new StackedBorderLayout(15, 5));
        
        // A card layout holding one gray title label per step. setCurrentStep shows the matching
        // card for the step being displayed.
        instructionsLabelPanel = new JPanel();

        // One title label per step, keyed by the step's hash code
        instructionsLabelPanel.setBorder(BorderFactory.createEmptyBorder());
        instructionsLabelPanel.setBackground(Color.white);
        instructionsLabelPanelLayout = new OnyxCardLayout();
        instructionsLabelPanel.setLayout(instructionsLabelPanelLayout);

        // The card key is the decimal form of the step's hashCode. For example, a step whose
        // hashCode is 1234 is added under "1234", and setCurrentStep builds the same string with
        // Integer.toString to show it.
        for (IStep s : wiz.getSteps())
        {
            JLabel temp = new JLabel(s.getName());
            temp.setForeground(Color.gray);

            // Titles are bold and four points larger than the default label font.
            temp.setFont(origFont.deriveFont(origFont.getStyle() | Font.BOLD,
                    origFont.getSize() + 4));
            instructionsLabelPanel.add(temp, Integer.toString(s.hashCode()));
        }

        //======================
        // "West" side components
        //======================
        headerPanel.add(showStepsPanel, "West");

        //======================
        // "Center" component
        //======================
        headerPanel.add(instructionsLabelPanel);

        //======================
        // "East" side components
        //======================
        headerPanel.add(instructionsPanel, "East");

        //================= The Steps Panel ===================\\
        stepPanelPanel = new JPanel();
        stepPanelPanel.setLayout(new StackedBorderLayout());

        // Computes the maximum width and height over all steps' preferred sizes, one axis at a
        // time. The two maxima can come from different steps: 500x300 and 400x450 give 500x450.
        Dimension largest = new Dimension();
        Dimension cur;
        for(IStep s : wiz.getSteps())
        {
            cur = s.getPreferredSize();
            if(cur.width > largest.width)
                largest.width = cur.width;
            if(cur.height > largest.height)
                largest.height = cur.height;
        }

        // Navigation buttons panel
        navigationPanel = new NavigationButtonPanel(this);
        // The top padding of 10 separates the buttons from the step UI above them.
        navigationPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));

        //================== The Status Bar Panel ==================\\
        statusBarPanel = new RoundedPanel(12, true);
        // The status bar is darkened by 10 per channel, floored at 0. For example, (238, 238, 238)
        // becomes (228, 228, 228).
        Color c = statusBarPanel.getBackground();
        Color cFade = new Color(Math.max(c.getRed()-10, 0),
                Math.max(c.getGreen()-10, 0),
                Math.max(c.getBlue()-10, 0));
        statusBarPanel.setBackground(cFade);
        statusBarPanel.setLayout(new StackedBorderLayout(10, 0));
        statusBarPanel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));

        //===================== The Main Panel =====================\\
        JPanel mPanel = new JPanel();
        mPanel.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
        mPanel.setLayout(new StackedBorderLayout());

        mPanel.add(headerPanel, "North");
        mPanel.add(stepPanelPanel);
        mPanel.add(navigationPanel, "SouthCenter");
        mPanel.add(statusBarPanel, "South");

        // Resize handling for the middle column is delegated to PanelResizeListener, which is
        // given this panel.
        mPanel.addComponentListener(new PanelResizeListener(this, mPanel));

        // Both properties must be present for either to apply. If only one is set, the current
        // static size remains.
        String width = onyx.framework.ui.OnyxApp.getProperty("wizard_size_width");
        String height = onyx.framework.ui.OnyxApp.getProperty("wizard_size_height");
        if(width != null && height != null)
        {
            try
            {
                // If either value fails to parse, the catch resets both. For example, width "800"
                // with height "abc" briefly sets width to 800, then restores 740 by 700.
                wizardWidth = Integer.parseInt(width);
                wizardHeight = Integer.parseInt(height);
            }
            catch (NumberFormatException excep)
            {
                wizardWidth = 740;
                wizardHeight = 700;
            }
        }

        // Both the preferred and the current size are set, so pack and any earlier layout start
        // from the configured size.
        mPanel.setPreferredSize(new Dimension(wizardWidth, wizardHeight));
        mPanel.setSize(new Dimension(wizardWidth, wizardHeight));

        //====================== The Desktop Hints Panel ============================\\
        JPanel hintsHeaderPanel = new RoundedPanel(12);
        hintsHeaderPanel.setBackground(desktopColorLighter);
        hintsHeaderPanel.setLayout(new StackedBorderLayout());
        hintsHeaderPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Clicking this collapses the help column. It is handled in actionPerformed together with
        // the round "?" button.
        hideHelpButton = new JButton(getString("hide_tips"),
                ImageUtil.createImageIcon(BasicWizardManager.class, "images/expanded_arrow.png"));
        hideHelpButton.setOpaque(false);
        hideHelpButton.setFocusable(false);
        hideHelpButton.setIconTextGap(8);
        hideHelpButton.setMargin(new Insets(4, 10, 4, 4));
        hideHelpButton.setContentAreaFilled(false);
        hideHelpButton.setForeground(Color.white);
        hideHelpButton.setFont(boldFont);
        hideHelpButton.addActionListener(this); // actionPerformed customized

        hintsHeaderPanel.add(hideHelpButton, "WestCenter");

        // Horizontal scrolling is disabled. HelpPanel tracks the viewport width, so its HTML wraps
        // instead.
        helpScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        helpScrollPane.getViewport().setBorder(null);
        helpScrollPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        helpScrollPane.setMinimumSize(new Dimension(10, 10));
        // The preferred width of 250 counts toward the help column's preferred width, which
        // showSidePanels adds to or removes from the dialog width.
        helpScrollPane.setPreferredSize(new Dimension(250, 10));

        // Panel that holds helpScrollPane
        helpPanel = new RoundedPanel(12);
        helpPanel.setBackground(desktopColor);
        helpPanel.setLayout(new StackedBorderLayout());

        helpPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));

        helpPanel.add(hintsHeaderPanel, "North");
        helpPanel.add(helpScrollPane);

        // Three columns: steps on the west, the step area in the centre, and help on the east.
        mainPanel.add(stepsPanel, "West");
        mainPanel.add(mPanel);
        mainPanel.add(helpPanel, "East");

        //================= Heal the gap between panels ================\\
        int h1 = stepsHeaderPanel.getPreferredSize().height;

        // Each header bar is given the tallest of the three preferred heights, so their bottom
        // edges line up across columns. For example, heights 30, 42 and 28 all become 42. The
        // width of 1 is only a minimum.
        int h2 = Math.max(headerPanel.getPreferredSize().height, h1);

        int h3 = Math.max(hintsHeaderPanel.getPreferredSize().height, h2);


        Dimension confirmedDimension = new Dimension(1, h3);

        stepsHeaderPanel.setPreferredSize(confirmedDimension);
        headerPanel.setPreferredSize(confirmedDimension);
        hintsHeaderPanel.setPreferredSize(confirmedDimension);

        // Should the panels be open, or closed
        boolean stepsShowing = true;
        // These locals default to both columns shown, and saved "show_steps" or "show_help"
        // properties override them. Boolean.parseBoolean treats anything other than "true" (in any
        // case) as false. They shadow the fields, which showSidePanels updates.
        boolean helpShowing = true;
        String saved_steps = onyx.framework.ui.OnyxApp.getProperty("show_steps");
        if(saved_steps != null)
        {
            stepsShowing = Boolean.parseBoolean(saved_steps);
        }
        String saved_help = onyx.framework.ui.OnyxApp.getProperty("show_help");
        if(saved_help != null)
        {
            helpShowing = Boolean.parseBoolean(saved_help);
        }

        // Applies the saved visibility and records it into the stepsShowing and helpShowing
        // fields.
        showSidePanels(stepsShowing, helpShowing);

        //################## Set up the content pane against the BasicDialog ########\\
        setView(mainPanel);
    }

    /** Function that gets text from the properties file.
	*	@param key The locale specific key, from which the return text is got
	*	@return A locale specific string
	*/
    private String getString(String key){
        // Keys are looked up against BasicWizardManager.class, whatever the runtime class of the
        // manager.
        return ResourceProvider.Factory.getInstance().getString(BasicWizardManager.class, key);
    }
    
    /**
     *	Function that shows either or both side help panels
     */
    private void showSidePanels(boolean showSteps, boolean showHelp)
    {
        // The collapsed-steps arrow in the header is shown exactly when the steps column is
        // hidden.
        showStepsPanel.setVisible(!showSteps);
        showStepsButton.setVisible(!showSteps);

        // Change the dialog width from the confirmed widths
        if(dialog != null)
        {
            // The dialog width changes by the preferred width of each column whose visibility
            // actually flips. The flags below compare the requested state with the current
            // visibility, so they must be computed before the setVisible calls further down.
            Dimension dsteps = stepsPanel.getPreferredSize();
            Dimension dhelp = helpPanel.getPreferredSize();
            Dimension dsize = dialog.getSize();

            // Requesting a column that is already in the requested state counts as neither showing
            // nor closing, so repeated calls leave the width alone.
            boolean isShowingSteps = showSteps && !stepsPanel.isVisible();
            boolean isClosingSteps = !showSteps && stepsPanel.isVisible();
            boolean isShowingHelp = showHelp && !helpPanel.isVisible();
            boolean isClosingHelp = !showHelp && helpPanel.isVisible();

            if(isShowingSteps)
            {
                // For example, a 1000-wide dialog showing a 240-wide steps column grows to 1240.
                // If the 252-wide help column closes in the same call, it ends at 988.
                dsize.width += dsteps.width;
            }
            else if(isClosingSteps)
            {
                dsize.width -= dsteps.width;
            }

            if(isShowingHelp)
            {
                dsize.width += dhelp.width;
            }
            else if(isClosingHelp)
            {
                dsize.width -= dhelp.width;
            }

            // Only the width is adjusted. The height comes back unchanged from getSize.
            dialog.setSize(dsize);
        }

        // Visibility is applied after the resize, because the flags above had to read the old
        // state.
        stepsPanel.setVisible(showSteps);
        helpPanel.setVisible(showHelp);

        // These fields persist the new state, so the next toggle in actionPerformed inverts the
        // right value.
        stepsShowing = showSteps;
        helpShowing = showHelp;
    }

    public void updateManagerUI()
    {
        // Repaints only when called on the event dispatch thread. Calls from other threads do
        // nothing.
        if(SwingUtilities.isEventDispatchThread())
        {
            stepTree.invalidate();
            stepTree.repaint();
        }
    }

    /**
	*	update workflow
	*/
    public void updateWorkflow()
    {
        // StepTreeModel ignores tree model listeners, so it cannot notify the tree of changes.
        // Installing a fresh model makes the tree rebuild its rows from the current step list.
        stepTree.setModel(new StepTreeModel(this));
    }


    /**
	*	set current step
	*	@param s The step to set to the current step
	*/
    public void setCurrentStep(IStep s)
    {
        // Passes force as false. Re-setting the same step then skips the rebuild, but the help
        // refresh and repaint at the end still run.
        setCurrentStep(s, false);
    }

    /**
	*	set current step
	*	@param s The step to set to the current step
	*	@param force True will cause the step UI to update correctly
	*/
    public void setCurrentStep(IStep s, boolean force)
    {
        // Rebuilds when there is no step yet, when s differs from the current step, or when
        // forced. s is dereferenced here, so it must not be null.
        if (currentStep == null || !s.equals(currentStep) || force)
        {
            if (currentStep != null && !s.equals(currentStep))
            {
                // The outgoing step is told before it is replaced, but only when moving to a
                // different step. A forced re-set of the same step skips this call.
                currentStep.stepChanging();
            }

            currentStep = s;
            // Built the same way as the card keys in initUI, so it selects this step's title card.
            String key = Integer.toString(currentStep.hashCode());

            // Expand correct step tree path
            for (int i = 0; i < stepTree.getRowCount(); i++)
            {
                // Collapses each row, then expands the row at the index of s in the wizard's full
                // step list.
                stepTree.collapseRow(i);
            }
            stepTree.expandPath(stepTree.getPathForRow(wizard.getSteps().indexOf(s)));

            // Reset help panel to correct help:
            if (currentStep.getTopics() != null && currentStep.getTopics().size() > 0)
            {
                // A new HelpPanel is built from the step's topics on every step change.
                HelpPanel hpan = new HelpPanel(s);
                helpScrollPane.setViewportView(hpan);
            }
            else
            {
                // A step without topics gets an empty panel with the same cream colour, (255, 255,
                // 240), that HelpPanel uses.
                JPanel hpan = new JPanel()
                {
                    public Color getBackground()
                    {
                        return new Color(255, 255, 240);
                    }
                };
                
                helpScrollPane.setViewportView(hpan);
                helpScrollPane.updateUI();
            }

            // Reset the status bar to correct status:
            ArrayList entries = currentStep.getStatusPanelEntries();
            // The status bar is cleared and rebuilt from the new step's entries every time the
            // step changes.
            statusBarPanel.removeAll();
            if (entries != null && entries.size() > 0)
            {
                for (Object spe1 : entries)
                {
                    StatusPanelEntry spe = (StatusPanelEntry) spe1;
                    statusBarPanel.add(spe.getComponent(), "West");

                    // A 1-pixel gray separator goes between entries but not after the last one.
                    // Three entries give: entry, bar, entry, bar, entry. When there are no
                    // entries, a single-space label keeps the bar's height.
                    if (entries.indexOf(spe) != entries.size() - 1)
                        statusBarPanel.add(new JPanel()
                        {
                            public Dimension getPreferredSize()
                            {
                                return new Dimension(1, 0);
                            }

                            public Color getBackground()
                            {
                                return Color.GRAY;
                            }
                        }, "West");
                }
            } 
            else
                statusBarPanel.add(new JLabel(" "), "West");

            // validate and repaint are needed because components were swapped on an already built
            // container.
            statusBarPanel.validate();
            statusBarPanel.repaint();
            
            
            // The mode evaluator button appears only when the prerelease feature is supported and
            // the step reports that it needs the evaluator.
            boolean isUserLicensed = OnyxSecurityManager.getProvider().isPrereleaseFeatureSupported(Definitions.PrereleaseFeature.PRERELEASEFEATURE_PR4);
            modeEvalButton.setVisible(isUserLicensed && currentStep.needsModeEvaluator());

            // When getUI returns null, the previous step's UI stays in the centre panel and only
            // the title card changes.
            stepUI = currentStep.getUI();
            if(stepUI != null)
            {
                instructionsLabelPanelLayout.show(instructionsLabelPanel, key);

                // Important, remove the old focus listeners
                if (getDialog() != null)
                {
                    // The previous policy's focus listeners are removed before the old step's
                    // components are taken out, so they stop reporting focus to the previous step.
                    if (getDialog().getFocusTraversalPolicy() instanceof WizardFocusTraversalPolicy)
                    {
                        WizardFocusTraversalPolicy wftp = (WizardFocusTraversalPolicy) getDialog().getFocusTraversalPolicy();
                        wftp.removeAllListeners();
                    }
                }

                // The centre panel holds only the current step's UI.
                stepPanelPanel.removeAll();
                stepPanelPanel.add(stepUI);
                mainPanel.validate();
                mainPanel.repaint();
            }
            else
            {
                // Shows the title of the step when the stepUI is null
                instructionsLabelPanelLayout.show(instructionsLabelPanel, key);
            }
            // prepareForDisplay runs after the UI is installed, and only then is the wizard told
            // that the step is active.
            currentStep.prepareForDisplay();

            wizard.stepActivated(currentStep);

            // Important, add the new focus listeners
            setFocusTraversalPolicy(new WizardFocusTraversalPolicy(this, currentStep));

            // Add the right component to get the focus so that spaces will
            // activate the correct things
            Component comp = currentStep.getFocusedComponent();
            if (navigationPanel.getFocusedComponent() != null)
            {
            }
            // Focus goes to the component the step last recorded
            // (WizardFocusTraversalPolicy.focusGained stores it). If none is recorded, it goes to
            // the step's first focusable component. requestFocusInWindow may be refused if the
            // component cannot take focus yet.
            if (comp != null)
            {
                comp.requestFocusInWindow();
            } 
            else
            {
                ArrayList focusables = currentStep.getFocusableComponents();
                if (focusables != null && focusables.size() > 0)
                {
                    comp = (Component) focusables.get(0);
                    comp.requestFocusInWindow();
                }
            }
        }

        // Keep the help panel refreshed even when the current step did not change.
        if (helpScrollPane.getViewport().getView() instanceof HelpPanel)
        {
            // Runs even when the step did not change. The refresh is queued on the event thread
            // through HelpViewRefresher instead of being done inline.
            HelpPanel hpan = (HelpPanel) helpScrollPane.getViewport().getView();
            SwingUtilities.invokeLater(new HelpViewRefresher(this, hpan));
        }

        // Repainting the tree makes StepTree's highlight follow the new currentStep.
        updateManagerUI();
      
    }

    /**
     * @return The <CODE>IStep</CODE> that is currently being displayed.
     */
    public IStep getCurrentStep()
    {
        // Null until setCurrentStep has been called once.
        return currentStep;
    }

    /**
     * Shows or hides the dialog on the event thread; the first time it is shown it is sized around
     * its panels and placed by its window position. The wizards show it from their own thread and
     * wait there until it closes, while the help panel refreshes on the event thread; showing it
     * from another thread deadlocks with that refresh.
     */
    @Override
    public void setVisible(final boolean visible)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            // The dialog is packed and positioned only before it first becomes displayable. A
            // later re-show keeps whatever size and place it had.
            if (visible && !isDisplayable())
            {
                pack();
                setWindowPosition();
            }
            super.setVisible(visible);
            return;
        }
        try
        {
            // From any other thread the call moves to the event thread and blocks until that run,
            // which re-enters this method, completes.
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    setVisible(visible);
                }
            });
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag, so the caller can see the wait was cut short.
            Thread.currentThread().interrupt();
        }
        catch (InvocationTargetException e)
        {
            // An exception thrown on the event thread is rethrown here, unchecked, carrying the
            // original cause.
            throw new RuntimeException(e.getCause());
        }
    }

    /**
	* Sets the navigation buttons (Back, Stop, Next, Finish).
    */
    public void setNavigationButtons(boolean backEnabled, boolean stopEnabled, boolean nextEnabled, boolean finishEnabled)
    {
        // Delegates to the navigation panel, which decides what each flag means for its buttons.
        navigationPanel.setNavigationButtons(backEnabled, stopEnabled, nextEnabled, finishEnabled);
    }

    /*
     * Enables or disables the Back, Stop, Next and Finish buttons.
     */
    public void enableNavigationButtons(boolean backEnabled, boolean stopEnabled, boolean nextEnabled, boolean finishEnabled)
    {
        // Indexes 0 to 3 are back, stop, next and finish, the same numbering actionPerformed reads
        // from event ids.
        navigationPanel.enableButton(0, backEnabled);
        navigationPanel.enableButton(1, stopEnabled);
        navigationPanel.enableButton(2, nextEnabled);
       
        navigationPanel.enableButton(3, finishEnabled);
    }
    
    public void cleanupListeners()
    {
    }
    
    /**
         *  When a button is pressed, notify the running wizard that the user
         *  wants to do something.
         */
        public void actionPerformed(ActionEvent e)
        {
            // The hide and show arrows both toggle the steps column.
            if (e.getSource() == hideStepsButton || e.getSource() == showStepsButton)
            {
                showSidePanels(!stepsShowing, helpShowing);
                // Saved after showSidePanels, so the property holds the new state that the next
                // construction reads back.
                onyx.framework.ui.OnyxApp.setProperty("show_steps", String.valueOf(stepsShowing));
            }
            else if (e.getSource() == hideHelpButton || e.getSource() == showHelpButton)
            {
                showSidePanels(stepsShowing, !helpShowing);
                onyx.framework.ui.OnyxApp.setProperty("show_help", String.valueOf(helpShowing));
            }
            else if (e.getSource() == navigationPanel)
            {
                // The event id is the button index. Ids outside 0 to 3 from the navigation panel
                // are ignored.
                if (e.getID() == 0)
                    wizard.backClicked();
                else if (e.getID() == 1)
                    wizard.stopClicked();
                else if (e.getID() == 2)
                    wizard.nextClicked();
                else if (e.getID() == 3)
                    wizard.finishClicked();
            }
            else // Otherwise let the dialog handle the event
                super.actionPerformed(e);
        }

        /**
         *	Notifies the wizard when a step in the tree is clicked.
         *	@param e The event to process
         */
        public void mouseReleased(MouseEvent e)
        {
            // Only releases on the step tree are handled. A release on empty space gives a null
            // path and is ignored.
            if (e.getSource() == stepTree)
            {
                // Return the IStep clicked on.
                TreePath path = stepTree.getPathForLocation(e.getX(), e.getY());
                if (path != null)
                {
                    // Every visible row is an IStep because the string root is hidden. The click
                    // is only reported; the wizard decides whether to call setCurrentStep.
                    IStep s = (IStep) path.getLastPathComponent();
                    wizard.stepClicked(s);
                }
            }
        }

        /**
         * Required by MouseListener. Only releases matter here.
         */
        public void mousePressed(MouseEvent evt)
        {
        }

        public void mouseClicked(MouseEvent e)
        {
        }

        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent e)
        {
        }

        
        /**
         *  A class to draw the contents of the JEditorPane depending upon the
         *  current IStep and its ITopic
         */

        static class HelpPanel extends JEditorPane
        {
            /**
             * The topic list comes from the step at construction. updateHelpPanel rebuilds the
             * HTML from it on each refresh.
             */
            private ArrayList<ITopic> topicList;
            private Font normalFont;

            public HelpPanel(IStep step)
            {
                // Created with the HTML content type, so the document is an HTMLDocument and the
                // cast below succeeds.
                super(new HTMLEditorKit().getContentType(), null);

                
                String ruleStr;
            Font newFont = new JLabel().getFont();
            StyleSheet ss = ((HTMLDocument) this.getDocument()).getStyleSheet();
            // A CSS body rule that matches the default label font. For a label font named Dialog
            // at 12, the rule reads body { font-family: Dialog; font-size: 12pt; }.
            ruleStr = "body { font-family: " + newFont.getFamily() + "; " +
                        "font-size: " + newFont.getSize() + "pt; " + 
                                "}";
            ss.addRule(ruleStr);
                setFont(normalFont);

                setAlignmentX(Component.LEFT_ALIGNMENT);
                setEditable(false);
                setFocusable(false);
                setOpaque(true);
                // The cream background matches the empty panel that setCurrentStep shows for steps
                // without topics.
                setBackground(new Color(255, 255, 240));
                setBorder(javax.swing.BorderFactory.createEmptyBorder(7, 7, 7, 7));

                topicList = step.getTopics();

                updateHelpPanel();
            }

            /**
             * Builds one HTML string. Each topic gets its name in bold with a line break when the
             * name is non-empty, then its text passed through parseLineBreaks, and a <P> before
             * the next topic. Two topics give <HTML><B>A</B><BR>text<P><B>B</B><BR>text</HTML>.
             */
            public void updateHelpPanel()
            {
                StringBuilder text = new StringBuilder();
                text.append("<HTML>");

                for (ITopic topic : topicList)
                {
                    if (topic.getName() != null && topic.getName().length() > 0)
                        text.append("<B>" + topic.getName() + "</B><BR>");
                    text.append(StringUtils.parseLineBreaks(topic.getTopic()));
                    
                    if(topicList.indexOf(topic) != topicList.size() - 1)
                        text.append("<P>"); // New paragraph
                }

                text.append("</HTML>");

                // setText replaces the whole document, so each refresh starts from a clean page.
                setText(text.toString());
           
                repaint();
            }

            /**
             * Returning true makes the pane as wide as the viewport, so the text wraps inside the
             * help column.
             */
            public boolean getScrollableTracksViewportWidth(){
                return true;
            }
        }

    
        /**
         * StepTree is a custom JTree that must be created in order to have the selection
         * fade effect work correctly.
         *
         * Requires a TreeModel implementation, and paints the effect on the jtree.
         */
        static class StepTree extends JTree {
            /**
             * Used only to read currentStep while painting the highlight.
             */
            final BasicWizardManager wizardManager;
            public StepTree(BasicWizardManager wiz, TreeModel model)
            {
                super(model);
                this.wizardManager = wiz;

                // The 10-pixel top and left padding shifts the rows away from the rounded panel
                // edge.
                setBorder(BorderFactory.createEmptyBorder(10,10,0,0));
            }

            /**
             * After normal painting, overlays a translucent white, arrow-shaped gradient on the
             * current step's row. It scans rows until it finds the one whose node is currentStep
             * and stops there. If no row matches, nothing extra is drawn.
             */
            public void paintComponent(Graphics gNormal)
            {
                // Call super first to paint the tree
                // This is just painting the path of the currently selected step
                super.paintComponent(gNormal);

                TreePath selectedPath;

                // Iterate over all tree paths
                for (int row = 0; row < getRowCount(); row++)
                {
                    selectedPath = getPathForRow(row);

                    TreePath temp = selectedPath;
                    // The comparison is by identity, so the row must hold the same IStep object
                    // that setCurrentStep stored.
                    if (temp.getLastPathComponent() != wizardManager.currentStep)
                    {
                        continue;  // Skip to the next line, we haven't found the selected node
                    }
                    Graphics2D g = (Graphics2D) gNormal;
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                    Rectangle bounds = getPathBounds(selectedPath);
                    g.setColor(new Color(255, 255, 255, 64));
                    // The gradient runs horizontally from white at alpha 64 on the left to alpha
                    // 196 at the tree's right edge. It replaces the colour set just above.
                    g.setPaint(new GradientPaint(0, bounds.y,
                                                 new Color(255, 255, 255, 64),
                                                 getWidth(), bounds.y,
                                                 new Color(255, 255, 255, 196)));

                    Polygon poly;
                    poly = new Polygon();

                    // The polygon covers the row across the whole tree width, with a 10-pixel
                    // point on the right. A row at y 40, height 20, in a 230-wide tree gives
                    // (0,40), (220,40), (230,50), (220,60), (0,60).
                    poly.addPoint(0, bounds.y);
                    poly.addPoint(getWidth() - 10, bounds.y);
                    poly.addPoint(getWidth(), bounds.y + bounds.height / 2);
                    poly.addPoint(getWidth() - 10, bounds.y + bounds.height);
                    poly.addPoint(0, bounds.y + bounds.height);

                    g.fill(poly);

                    break;
                }
            }
        }


        // Tree model that exposes the wizard's steps to the StepTree.
        static class StepTreeModel implements TreeModel
        {
            /**
             * Presents a two-level tree: the placeholder root, then the wizard's steps whose
             * isDrawnInTree is true. Each method re-reads the step list, so results follow that
             * list as it changes.
             */
            final BasicWizardManager wizardManager;
            StepTreeModel(BasicWizardManager wiz)
            {
                this.wizardManager = wiz;
            }

            public Object getRoot()
            {
                // Other methods recognise the root by equals("root") on this string.
                return "root";
            }

            public Object getChild(Object parent, int index)
            {
                // The index counts only drawn steps. For steps A (drawn), B (not drawn) and C
                // (drawn), index 1 returns C. An index past the last drawn step returns null.
                if (parent.equals("root"))
                {
                    // Want to give in response to the root, the parents of the steps
                    // in their correct order
                    int position = 0;
                    for (IStep i : wizardManager.wizard.getSteps())
                    {
                        if (i.isDrawnInTree())
                        {
                            if (position++ == index)
                                return i;
                        }
                    }
                }
                return null;
            }

            /**
             * Uses the same filter as getChild, so the count and the indexes agree.
             */
            public int getChildCount(Object parent)
            {
                if (parent.equals("root"))
                {
                    int count = 0;
                    // Count the steps that are drawn in the tree
                    for (IStep i : wizardManager.wizard.getSteps())
                    {
                        if (i.isDrawnInTree())
                        {
                            count++;
                        }
                    }
                    return count;
                }
                else
                {
                    // Steps are never given children here.
                    return 0;
                }
            }

            public boolean isLeaf(Object parent)
            {
                // The root is a leaf only when no step is drawn in the tree.
                if (parent.equals("root"))
                {
                    for (IStep i : wizardManager.wizard.getSteps())
                    {
                        if(i.isDrawnInTree())
                        {
                            return false;
                        }
                    }
                    return true; // there are no steps drawn in the tree
                } 
                else
                {
                    return true;
                }
            }

            // Not used
            public void valueForPathChanged(TreePath path, Object newValue)
            {
            }

            /**
             * For the root this returns 0 whatever the child. For a step parent it counts that
             * step's drawn sub-steps from IStep.getSteps, returning -1 when the child is absent.
             */
            public int getIndexOfChild(Object parent, Object child)
            {
                if (parent.equals("root"))
                {
                    return 0;
                }
                
                int position = 0;
                IStep cast = (IStep) parent;

                for (IStep pi : cast.getSteps())
                {
                    if (pi.isDrawnInTree())
                    {
                        if (pi.equals(child))
                            return position;
                        position ++;
                    }
                }

                return -1; // didn't find it at all
            }

            // We do not want to add any listeners
            public void addTreeModelListener(TreeModelListener l)
            {
            }

            public void removeTreeModelListener(TreeModelListener l)
            {
            }
        }
        
        
        // To repaint the tree in a different color, we must create our own TreeCellRenderer
        // so we can set the different properties on JTree.
        static class StepTreeRenderer extends DefaultTreeCellRenderer
        {
            /**
             * One icon for each displayed state: completed, failed, invalid, and blank for any
             * other state.
             */
            private ImageIcon completedIcon;
            private ImageIcon notCompletedIcon;
            private ImageIcon failedIcon;
            private ImageIcon invalidIcon;
            final BasicWizardManager wizardManager;

            public StepTreeRenderer(BasicWizardManager wiz)
            {
                this.wizardManager = wiz;

                setOpaque(true);
                // The opaque background matches the steps column, so rows blend into the rounded
                // panel.
                setBackground(wizardManager.desktopColor);
                setFocusable(false);

                // Set up the look of the progress bar
                setForeground(Color.WHITE);
                setIconTextGap(7);

                setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

                // The default folder and leaf icons are cleared. A state icon is set for each cell
                // in getTreeCellRendererComponent.
                setLeafIcon(null);
                setOpenIcon(null);
                setClosedIcon(null);

                completedIcon = ImageUtil.createImageIcon(BasicWizardManager.class, "images/ok_g16.png");
                notCompletedIcon = ImageUtil.createImageIcon(BasicWizardManager.class, "images/blank_16.png");
                failedIcon = ImageUtil.createImageIcon(BasicWizardManager.class, "images/close_g16.png");
                invalidIcon = ImageUtil.createImageIcon(BasicWizardManager.class, "images/question_g16.png");
            }

            public Component getTreeCellRendererComponent(JTree tree, Object value,
                    boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
            {
                // The super call sets the text from the value's toString and applies selection
                // colours. The code below then overrides the font, icon and foreground.
                super.getTreeCellRendererComponent(tree, value,
                        sel, expanded, leaf, row, hasFocus);

                // The root placeholder is returned as the super call left it.
                if (value.equals("root"))
                {
                    return this;
                } 
                else
                {
                    IStep cur = (IStep) value;
                    // Steps in the wizard's top-level list are bold. Any other step is drawn in
                    // the normal font with a "- " prefix.
                    if (wizardManager.wizard.getSteps().contains(cur))
                    {
                        setText(getText());
                        setFont(wizardManager.boldFont);
                    }
                    else
                    {
                        setFont(wizardManager.normalFont);
                        setText("- " + getText());
                    }
                    // A null or unlisted state falls through to the blank icon.
                    StepState state = cur.getState();

                    if (state == onyx.mediamanager.wizard.StepState.COMPLETED)
                    {
                        setIcon(completedIcon);
                    } 
                    else if (state == onyx.mediamanager.wizard.StepState.FAILED)
                    {
                        setIcon(failedIcon);
                    }
                    else if (state == onyx.mediamanager.wizard.StepState.INVALID)
                    {
                        setIcon(invalidIcon);
                    } 
                    else
                    {
                        setIcon(notCompletedIcon);
                    }
                    
                    // The foreground is reset for every cell, so a renderer reused from a disabled
                    // row does not stay gray.
                    setForeground(cur.isEnabled() ? Color.WHITE : Color.GRAY);	// If its not enabled, grey it out
                                                                           
                    return this;
                }
            }
        }


        /**
         *	Listens for the tabbing keyboard event that happens on the
         *	wizardManager's component panel.
         *	It allows the user to traverse around the UI.
         */
        static class WizardFocusTraversalPolicy extends FocusTraversalPolicy implements FocusListener
        {
            // The focusable components of the step
            private ArrayList<Component> stepComponents;

            // The step components followed by the navigation components
            private ArrayList<Component> components;
            /**
             * The step this policy was built for. focusGained writes its focused component.
             */
            private IStep step;

            final BasicWizardManager wizardManager;

            public WizardFocusTraversalPolicy(BasicWizardManager wiz, IStep s)
            {
                // Tab order is the step's focusables followed by the navigation panel's.
                // removeAllListeners clears any earlier policy's listener from these components
                // before this one is attached, so each component reports focus to only one policy.
                this.wizardManager = wiz;
                this.step = s;
                this.stepComponents = step.getFocusableComponents();
                if (this.stepComponents == null)
                    this.stepComponents = new ArrayList<Component>();
                this.components = new ArrayList<Component>(stepComponents);

                // The navigation panel components follow the step's components
                components.addAll(wizardManager.navigationPanel.getFocusableComponents());

                // Remove the focus listener on all of these components
                removeAllListeners();

                // Every component has the WizardFocusTraversalPolicy
                // as a FocusListener and needs to know when they gain and lose focus.
                for (Component c : components)
                    c.addFocusListener(this);
            }

            /**
             * Removes every WizardFocusTraversalPolicy listener from the listed components,
             * including those of other instances, not only this one.
             */
            public void removeAllListeners()
            {
                if (components != null)
                {
                    for (Component c : components)
                    {
                        FocusListener[] listeners = c.getFocusListeners();
                        if (listeners.length > 0)
                        {
                            for (int i = 0; i < listeners.length; i++)
                            {
                                if (listeners[i] instanceof WizardFocusTraversalPolicy)
                                    c.removeFocusListener(listeners[i]);
                            }
                        }
                    }
                }
            }

            /**
             * Rebuilt on every lookup, so components enabled, disabled, shown or hidden since
             * construction are counted as they are now.
             */
            private ArrayList<Component> getAllComponents()
            {
                ArrayList<Component> all = new ArrayList<Component>();
                for (Component t : components)
                {
                    // disabled or hidden components cannot get the focus
                    if (t.isEnabled())
                    {
                        if (t.isShowing())
                        {
                            all.add(t);
                        }
                    }
                }
                return all;
            }

            // The JSpinner case needs special handling: focus goes to its text field.
            public Component getComponentAfter(Container root, Component c)
            {
                ArrayList<Component> comps = getAllComponents();
                // The text field of a default spinner editor sits two levels below the JSpinner,
                // so a focused field is mapped back to its spinner to find its position in the
                // list.
                if (c.getParent().getParent() instanceof JSpinner)
                    c = c.getParent().getParent();
                if (comps.size() > 0)
                {
                    // return the next component in the list
                    for (Component cTemp : comps)
                    {
                        if (c.equals(cTemp))
                        {
                            // The next component
                            Component d;
                            // Wraps around: for components [a, b, c], the one after c is a. A
                            // spinner target is replaced by its editor's text field, which assumes
                            // a DefaultEditor.
                            if (comps.indexOf(cTemp) != comps.size() - 1)
                                d = comps.get(comps.indexOf(cTemp) + 1);
                            else
                                d = comps.get(0);
                            if (d instanceof JSpinner)
                            {
                                JSpinner spin = (JSpinner) d;
                                JSpinner.DefaultEditor edit = (JSpinner.DefaultEditor) spin.getEditor();
                                d = edit.getTextField();
                            }
                            return d;
                        }
                    }
                }

                // Reached when the list is empty or the current component is not in it.
                return wizardManager.stepUI;
            }

            public Component getComponentBefore(Container root, Component c)
            {
                ArrayList<Component> comps = getAllComponents();
                if (c.getParent().getParent() instanceof JSpinner)
                    c = c.getParent().getParent();
                if (comps.size() > 0)
                {
                    // return the previous component in the list
                    for (Component cTemp : comps)
                    {
                        if (c.equals(cTemp))
                        {
                            // The element before
                            Component d;
                            // Wraps the other way: for [a, b, c], the one before a is c.
                            if (comps.indexOf(cTemp) != 0)
                                d = comps.get(comps.indexOf(cTemp) - 1);
                            else
                                d = comps.get(comps.size() - 1);
                            if (d instanceof JSpinner)
                            {
                                JSpinner spin = (JSpinner) d;
                                JSpinner.DefaultEditor edit = (JSpinner.DefaultEditor) spin.getEditor();
                                d = edit.getTextField();
                            }
                            return d;
                        }
                    }
                }
                return wizardManager.stepUI;
            }

            public Component getFirstComponent(Container root)
            {
                ArrayList comps = getAllComponents();

                if (comps.size() > 0)
                {
                    Component first;
                    // When the step has no focusables of its own, the list holds only navigation
                    // components and the first component is the last of them.
                    if (stepComponents.size() == 0)
                        first = (Component) comps.get(comps.size() - 1);
                    else
                        first = (Component) comps.get(0);
                    if (first instanceof JSpinner)
                    {
                        JSpinner spin = (JSpinner) first;
                        JSpinner.DefaultEditor edit = (JSpinner.DefaultEditor) spin.getEditor();
                        first = edit.getTextField();
                    }
                    return first;
                }
                return wizardManager.stepUI;
            }

            public Component getLastComponent(Container root)
            {
                ArrayList comps = getAllComponents();
                if (comps.size() > 0)
                {
                    // The last component in tab order, substituting a spinner's text field.
                    Component last = (Component) comps.get(comps.size() - 1);
                    if (last instanceof JSpinner)
                    {
                        JSpinner spin = (JSpinner) last;
                        JSpinner.DefaultEditor edit = (JSpinner.DefaultEditor) spin.getEditor();
                        last = edit.getTextField();
                    }
                    return last;
                }
                return wizardManager.stepUI;
            }

            public Component getDefaultComponent(Container root)
            {
                ArrayList comps = getAllComponents();
                if (comps.size() > 0)
                {
                    // With no step components, returns the last navigation component. Otherwise
                    // returns the step's default if it is currently enabled and showing, else the
                    // first step component.
                    if (stepComponents.size() == 0)
                        return (Component) comps.get(comps.size() - 1);
                    else
                    {
                        Component c = step.getDefaultFocusedComponent();
                        if (c != null && comps.contains(c))
                            return c;
                        else
                            return (Component) comps.get(0);
                    }
                }
                return wizardManager.stepUI;
            }

            /**
             * Called when there is a focus gained.  The step's focused
             * component is set to null if the component is not one of
             * the step's own components.
             */
            public void focusGained(FocusEvent e)
            {
                // Records focus on the step's own components so setCurrentStep can restore it
                // later. Focus on a navigation button clears the record.
                if (stepComponents.contains(e.getComponent()))
                {
                    step.setFocusedComponent(e.getComponent());
                }
                else
                {
                    step.setFocusedComponent(null);
                }
            }

            /**
             * Required by FocusListener. Losing focus leaves the recorded component in place.
             */
            public void focusLost(FocusEvent e)
            {
            }
        }
    }
