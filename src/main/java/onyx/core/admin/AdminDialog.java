/*
 * Builds a settings dialog that lists AdminTab objects as icon labels in a left column and shows
 * the selected tab's UI in a viewport on the right, with an optional search filter. setup builds
 * the panels once, and addTab registers each tab in two mirrored maps, scans its component tree
 * for text and grows the shared view size. Each time the dialog is shown, every tab reloads.
 * accept saves every tab, may warn about a restart and may publish a settings-changed message,
 * while closing the window reverts every tab instead. Typing in the search field calls
 * setSearchString, which updates fields that GlassPane reads to dim everything except the matching
 * components.
 */
package onyx.core.admin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.framework.color.colorspace.ColorUtils;
import onyx.framework.controls.GradientPanel;
import onyx.framework.controls.RoundedPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;

/**
 * The AdminDialog presents AdminTab objects to the user through the BasicDialog.
 * Each AdminTab provides methods to save and load changed settings.
 */
@LanguageResourceKey("core/admin")
public class AdminDialog extends BasicDialog implements BasicDialog.DialogListener
{
    /**
     * Starting size of the content area; viewSize begins here and only ever grows.
     */
    private static final Dimension MIN_SIZE = new Dimension(400,300);
    private static final int BUTTON_SPACING = 5;
    private JPanel mainPanel;
    private JPanel tabPanel;
    JViewport viewport;
    private JLabel titleLabel;
    JLabel selectedLabel;
    private Color normalColor;
    private Color mouseOnColor;
    private Color selectedColor;
    /**
     * A copy, so growing viewSize in addTab never changes MIN_SIZE itself.
     */
    private Dimension viewSize = new Dimension(MIN_SIZE);
    /**
     * Maps each left-column label to its tab so that a click can find which UI to show; kept in
     * step with tabLabelMap by addTab.
     */
    private HashMap<MenuLabel,AdminTab> labelTabMap = new HashMap<MenuLabel, AdminTab>();
    /**
     * Reverse of labelTabMap; its key set is how the dialog loops over every tab. Being a HashMap,
     * that loop does not follow add order.
     */
    HashMap<AdminTab,MenuLabel> tabLabelMap = new HashMap<AdminTab,MenuLabel>();
    /**
     * True only while the current search text matches at least one component; GlassPane paints
     * nothing while it is false.
     */
    boolean searchActivated = false;
    /**
     * Filled in discovery order, tab by tab in the order tabs were added, which decides which tab
     * search selects first.
     */
    ArrayList<SearchableComponent> searchableComponentList = new ArrayList<SearchableComponent>();
    String searchString;
    JTextField searchField;
    private GlassPane glassPane;

    private JLayeredPane layeredPane;
    private static Color gradientStartColor;
    /**
     * Static, so every dialog instance shares it and each setup call overwrites it; MenuLabel
     * painting reads gradientEndColor.
     */
    static Color gradientEndColor;

    public AdminDialog(JComponent actionComponent, String title, boolean includeSearch)
    {
        super(actionComponent,true);
        setup(title,includeSearch);
    }

    public AdminDialog(Component parent, String title, boolean includeSearch)
    {
        super(parent,true);
        setup(title,includeSearch);
    }

    private void setup(String title, boolean includeSearch)
    {
        normalColor = Customizer.getInstance().getColor("desktop_color");
        gradientEndColor = Customizer.getInstance().getColor("desktop_color");
        // The gradient starts 32 brighter on each channel than the desktop color, e.g.
        // (100,120,140) gives a start color of (132,152,172).
        gradientStartColor = ColorUtils.createValidColor(gradientEndColor.getRed()+32,
                gradientEndColor.getGreen()+32,
                gradientEndColor.getBlue()+32);

        // Undo everything if closing the dialog.
        setWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                // Closing the window discards edits by reverting every tab; only accept calls
                // save.
                for(AdminTab tab : tabLabelMap.keySet())
                    tab.revert();
            }
        });

        mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        mainPanel.setLayout(new StackedBorderLayout(5,5));

        tabPanel = new GradientPanel(1,gradientStartColor,gradientEndColor);
        Border margin = BorderFactory.createEmptyBorder(2,2,2,2);
        Border lineBorder = BorderFactory.createLineBorder(Color.GRAY);
        tabPanel.setBorder(BorderFactory.createCompoundBorder(lineBorder,margin));
        tabPanel.setBackground(normalColor);
        tabPanel.setLayout(new StackedBorderLayout(5,5));

        JPanel contentPanel = new JPanel();
        contentPanel.setAlignmentY(0);
        contentPanel.setLayout(new StackedBorderLayout(5,5));
        contentPanel.setBorder(BorderFactory.createCompoundBorder(lineBorder,margin));

        JPanel searchPanel = null;
        if(includeSearch)
        {
            searchPanel = new JPanel();
            searchPanel.setLayout(new BoxLayout(searchPanel,BoxLayout.X_AXIS));
            searchPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
            searchPanel.setBackground(Color.WHITE);
            ImageIcon mag = getIcon("images/mag.png");
            SearchListener searchListener = new SearchListener(this);
            searchField = new JTextField(10);
            searchField.setBorder(null);
            // Copies the default label font so the search text matches the surrounding labels.
            searchField.setFont(new JLabel().getFont());
            searchField.getDocument().addDocumentListener(searchListener);
            searchPanel.add(new JLabel(mag));
            searchPanel.add(Box.createHorizontalStrut(2));
            String string = getString("search_colon");
            searchPanel.add(new JLabel(string));
            searchPanel.add(Box.createHorizontalStrut(2));
            searchPanel.add(searchField);
        }

        Color mainColor = mainPanel.getBackground();
        // make a slightly lighter color
        Color titleBarColor = new Color(Math.min(mainColor.getRed()+20,255),
                Math.min(mainColor.getGreen()+20,255),
                Math.min(mainColor.getBlue()+20,255));
        RoundedPanel patternPanel = new RoundedPanel(10,true);
        patternPanel.setBackground(titleBarColor);
        patternPanel.drawBorder(true);
        patternPanel.setLayout(new StackedBorderLayout());
        patternPanel.setBorder(BorderFactory.createEmptyBorder(5,10,5,10));
        titleLabel = new JLabel();
        Font labelFont = titleLabel.getFont();
        // ORs bold into the existing style so that any italic is kept.
        labelFont = labelFont.deriveFont(Font.BOLD | labelFont.getStyle(),labelFont.getSize());
        titleLabel.setFont(labelFont);
        patternPanel.add(titleLabel,BorderLayout.WEST);

        viewport = new JViewport();
        viewport.setAlignmentY(0);

        glassPane = new GlassPane(this);

        // JLayeredPane has no layout manager by default, which is why addTab sets the viewport and
        // glass pane bounds by hand.
        layeredPane = new JLayeredPane();
        layeredPane.add(viewport,Integer.valueOf(0));
        // Layer 1 sits above layer 0, so the search overlay paints over the tab UI shown in the
        // viewport.
        layeredPane.add(glassPane,Integer.valueOf(1));

        if(includeSearch) // include a search field
            contentPanel.add(searchPanel,"NorthRight");

        contentPanel.add(patternPanel,BorderLayout.NORTH);
        contentPanel.add(layeredPane,BorderLayout.CENTER);

        mainPanel.add(tabPanel,BorderLayout.WEST);
        mainPanel.add(contentPanel,BorderLayout.CENTER);
        setView(mainPanel);
        setAcceptVisible(true);
        setAcceptText(getString("close"));
        setDefaultButton(0);
        // The dialog is its own listener, so the button actions arrive at accept, cancel and help
        // below.
        setListener(this);
        setTitle(title);
    }

    public void showDialog(boolean visible)
    {
        // Every tab reloads each time the dialog is made visible; hiding it triggers no reload.
        if(visible)
        {
            for(AdminTab tab : tabLabelMap.keySet())
            {
                tab.reload();
            }
        }
        super.showDialog(visible);
    }

    public void setBackgroundColor(Color backgroundColor)
    {
        mainPanel.setBackground(backgroundColor);
        setButtonPanelColor(backgroundColor);
    }

    /**
     * Registers a tab. The first tab added becomes the selected one, and later tabs only widen the
     * labels and enlarge the content area.
     */
    public void addTab(AdminTab adminTab)
    {
        // The scan happens once, here, so components added to the tab's UI afterwards cannot be
        // found by search.
        findSearchableComponents(adminTab,adminTab.getUI());
        MenuLabel newLabel = createLabel(adminTab.getName(),adminTab.getImageIcon());
        labelTabMap.put(newLabel,adminTab);               // save tab mapped to its label
        tabLabelMap.put(adminTab,newLabel);
        tabPanel.add(newLabel,BorderLayout.NORTH);

        // make all the label widths equivalent
        Set set = labelTabMap.keySet();
        Dimension largest = new Dimension(); // find the largest
        Iterator iterator = set.iterator();
        while(iterator.hasNext())
        {
            JLabel label = (JLabel)iterator.next();
            largest.width = Math.max(largest.width,label.getPreferredSize().width);
            largest.height = Math.max(largest.height,label.getPreferredSize().height);
        }
        int commonWidth = largest.width;
        iterator = set.iterator();
        while(iterator.hasNext())
        {
            JLabel label = (JLabel)iterator.next();
            Dimension labelSize = label.getPreferredSize();
            labelSize.width = commonWidth;
            label.setPreferredSize(labelSize);
        }
        // A size of one means this is the first tab, so it is selected immediately.
        if (tabLabelMap.size() == 1)
            selectLabel(newLabel);

        // make sure the panel is big enough for all tabs, not just the first one
        JComponent component = adminTab.getUI();
        // Grows the area to the largest tab seen on each axis, e.g. 400x300 and a 500x250 tab give
        // 500x300, so switching tabs never needs a resize.
        viewSize.width = Math.max(viewSize.width,component.getPreferredSize().width);
        viewSize.height = Math.max(viewSize.height,component.getPreferredSize().height);
        // Both layers get the same bounds at the origin, which keeps glass-pane coordinates
        // aligned with viewport coordinates.
        viewport.setBounds(0,0,viewSize.width,viewSize.height);
        glassPane.setBounds(0,0,viewSize.width,viewSize.height);
        layeredPane.setPreferredSize(viewSize);
        viewport.validate();
        glassPane.validate();
        mainPanel.validate();
    }

    public void updateUnitsAndPrecision(boolean inMetric, int precision)
    {
        for(AdminTab tab : tabLabelMap.keySet())
        {
            tab.updateUnitsAndPrecision(inMetric,precision);
        }
    }

    private void addSearchableComponent(AdminTab tab, Component searchableComponent, String text)
    {
        // Null or empty text is skipped, so only components with some text can ever match.
        if (text != null && text.length() > 0)
        {
            SearchableComponent component = new SearchableComponent(tab,searchableComponent,text);
            searchableComponentList.add(component);
        }
    }

    /**
     * Walks the component tree recursively. Any public no-argument method named getText is invoked
     * reflectively, and its result is recorded against the tab. Children that are not JComponents
     * are not descended into.
     */
    private void findSearchableComponents(AdminTab tab, JComponent container)
    {
        Method[] methodArray = container.getClass().getMethods();
        int n = methodArray.length;
        for(int i = 0; i < n; i++)
        {
            if(methodArray[i].getName().compareTo("getText") == 0 && methodArray[i].getParameterTypes().length == 0)
            {
                try
                {
                    String text = (String)methodArray[i].invoke(container);
                    addSearchableComponent(tab,container,text);
                }
                catch(IllegalAccessException ex)
                {
                    // A failed invocation is printed and the scan carries on with the remaining
                    // methods and children.
                    ex.printStackTrace();
                }
                catch(InvocationTargetException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        if (container.getComponentCount() > 0)
        {
            Component[] list = container.getComponents();
            for(int i = 0; i < list.length; i++)
                if (list[i] instanceof JComponent)
                    findSearchableComponents(tab,(JComponent)list[i]);
        }
    }

    protected String getString(String key)
    {
        // Resolves against getClass(), so a subclass can supply its own resource keys.
        return ResourceProvider.Factory.getInstance().getString(getClass(),key);
    }

    protected ImageIcon getIcon(String imageName)
    {
        return ImageUtil.createImageIcon(getClass(),imageName);
    }

    protected MenuLabel createLabel(String text, ImageIcon icon)
    {
        return new MenuLabel(this,text,icon);
    }

    /**
     * Marks only the matching label as selected, copies its text into the title bar and, when the
     * label belongs to a tab, swaps that tab's UI into the viewport.
     */
    protected void selectLabel(JLabel label)
    {
        for(MenuLabel menuLabel : labelTabMap.keySet())
            menuLabel.setSelected(menuLabel.equals(label));

        selectedLabel = label;
        titleLabel.setText(selectedLabel.getText());
        AdminTab tab = labelTabMap.get(selectedLabel);
        if (tab != null)
            viewport.setView(tab.getUI());
    }

    public void accept()
    {
        // Every tab is saved even after one reports a restart, and the flags are ORed, so a single
        // tab is enough to trigger the warning or the message.
        Set set = tabLabelMap.keySet();
        boolean needsRestart = false;
        boolean itemChanged = false;
        for(AdminTab tab : (Set<AdminTab>)set)
        {
            TabState tabState = tab.save();
            needsRestart |= tabState.needsRestart();
            itemChanged |= tabState.itemChanged();
        }
        if (needsRestart)
        {
            // The restart warning is shown before the change message is published and before the
            // dialog hides.
            MessageDialog dialog = new MessageDialog(getDialog(),getString("restart_warning"),null,2,true);
            dialog.showDialog(true);
        }
        if (itemChanged)
            Messenger.publish(this,new AdminSettingsChangedMessage());
        showDialog(false);
    }

    public void cancel()
    {
    }

    public void help()
    {
    }

    /**
     * Matching is a case-insensitive substring test against each recorded text, e.g. "unit"
     * matches "Units". An empty search shows every label. A search with matches shows only the
     * matching tabs' labels. A search with no matches shows every label and turns the overlay off.
     */
    final void setSearchString(String search)
    {
        searchString = search;
        if(searchString == null || searchString.length() == 0)
        {
            // there is no search string, make everything visible, search is not activated
            searchActivated = false;
            for(JLabel label : labelTabMap.keySet())
                label.setVisible(true);
        }
        else
        {
            // there is a search string, so find the tabs that have a matching component
            // and hide the labels of all other tabs.
            ArrayList<AdminTab> list = new ArrayList<AdminTab>();
            for(SearchableComponent component : searchableComponentList)
            {
                if(component.getText() != null && component.getText().length() > 0 &&
                   component.getText().toLowerCase().contains(search.toLowerCase()))
                {
                    // Keeps each matching tab once, in discovery order.
                    if(!list.contains(component.getTab()))
                    {
                        list.add(component.getTab());        // a tab that matched
                    }
                }
            }
            if(list.size() > 0)
            {
                Set set = tabLabelMap.keySet();
                searchActivated = true;
                Iterator iterator = set.iterator();
                while(iterator.hasNext())
                {
                    AdminTab tab = (AdminTab)iterator.next();
                    MenuLabel label = tabLabelMap.get(tab);
                    label.setVisible(list.contains(tab));
                }
                // If the current tab was filtered out, the first matching tab in discovery order
                // is selected instead.
                if(!selectedLabel.isVisible())
                    selectLabel(tabLabelMap.get(list.get(0)));
            }
            else
            {
                // the search string was there but did not match any components, so display all tabs.
                searchActivated = false;
                for(JLabel label : labelTabMap.keySet())
                    label.setVisible(true);
            }
        }
        // The left column is laid out again for the label visibility changes, and the glass pane
        // is repainted to refresh the highlights.
        tabPanel.validate();
        tabPanel.repaint();
        glassPane.repaint();
    }

    //---- Inner Classes --------------------------------------------------------

    /**
     * The glass pane is used to display the matching search areas.
     */
    static class GlassPane extends JComponent
    {
        final AdminDialog dialog;

        GlassPane(AdminDialog dialog)
        {
            this.dialog = dialog;
        }

        /**
         * Fills the whole pane with black at alpha 64 and cuts rounded holes over matching
         * components, so matches stay undimmed. Screen locations are made relative to the
         * viewport's screen origin, which matches this pane's origin.
         */
        public void paintComponent(Graphics g)
        {
            if(dialog.searchActivated)
            {
                Graphics2D g2d = (Graphics2D)g;
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

                Point selectionPoint = dialog.viewport.getLocationOnScreen();
                g.setColor(new Color(0,0,0,64));
                Area area = new Area(new Rectangle(0,0,getWidth(),getHeight()));

                if(!dialog.searchableComponentList.isEmpty())
                {
                    for(SearchableComponent searchableComponent : dialog.searchableComponentList)
                    {
                        Component comp = searchableComponent.getComponent();
                        String label = searchableComponent.getText();

                        // isShowing leaves out matching components on tabs not currently in the
                        // viewport.
                        if(comp.isShowing() && label.toLowerCase().contains(dialog.searchString.toLowerCase()))
                        {
                            Point location = comp.getLocationOnScreen();
                            Area newArea = new Area(new RoundRectangle2D.Double(location.x-selectionPoint.x,
                                    location.y-selectionPoint.y,
                                    comp.getWidth(),
                                    comp.getHeight(),6,6));
                            area.subtract(newArea);
                        }
                    }
                }
                g2d.fill(area);
            }
        }
    }


    /**
     * Transparent label with its text under its icon. It draws a selected or hover background
     * behind itself and selects its tab when the mouse is released over it.
     */
    static class MenuLabel extends JLabel implements MouseListener
    {
        private boolean selected = false;
        private boolean mouseOn = false;
        final AdminDialog dialog;

        public MenuLabel(AdminDialog dialog, String text, ImageIcon icon)
        {
            super(text,icon,SwingConstants.CENTER);
            this.dialog = dialog;
            setOpaque(false);
            setVerticalTextPosition(SwingConstants.BOTTOM);
            setHorizontalTextPosition(SwingConstants.CENTER);
            setForeground(Color.white);
            setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            addMouseListener(this);
        }

        public void setSelected(boolean selected)
        {
            this.selected = selected;
            repaint();
        }

        public void mousePressed(MouseEvent e)
        {}

        public void mouseClicked(MouseEvent e)
        {}

        public void mouseReleased(MouseEvent e)
        {
            // Releasing the mouse over the tab that is already selected does nothing.
            if(this == dialog.selectedLabel)
                return;

            dialog.selectLabel(this);
        }

        public void mouseEntered(MouseEvent e)
        {
            mouseOn = true;
            repaint();
        }

        public void mouseExited(MouseEvent e)
        {
            mouseOn = false;
            repaint();
        }

        @Override
        public void paintComponent(Graphics g)
        {
            if(selected) // draw a shadowed background
            {
                // The selected background is gradientEndColor darkened by 16 and floored at 0,
                // e.g. (10,40,80) becomes (0,24,64).
                int factor = -16;
                int red = gradientEndColor.getRed() + factor;
                int green = gradientEndColor.getGreen() + factor;
                int blue = gradientEndColor.getBlue() + factor;
                red = Math.max(red,0);
                green = Math.max(green,0);
                blue = Math.max(blue,0);
                Color outline = new Color(red,green,blue);
                g.setColor(outline);
                g.fillRoundRect(0,0,getWidth()-1,getHeight()-1,6,6);
                g.drawRoundRect(0,0,getWidth()-1,getHeight()-1,6,6);
            }
            else if(mouseOn)  // draw an outlined background
            {
                // On hover the label fills with gradientEndColor, draws an outline darkened by 32
                // (floored at 0) and draws a second outline brightened by 32 (capped at 255),
                // inset one pixel.
                int factor = -32;
                int red = gradientEndColor.getRed() + factor;
                int green = gradientEndColor.getGreen() + factor;
                int blue = gradientEndColor.getBlue() + factor;
                red = Math.max(red,0);
                green = Math.max(green,0);
                blue = Math.max(blue,0);
                Color outline = new Color(red,green,blue);

                factor = 32;
                red = gradientEndColor.getRed() + factor;
                green = gradientEndColor.getGreen() + factor;
                blue = gradientEndColor.getBlue() + factor;
                red = Math.min(red,255);
                green = Math.min(green,255);
                blue = Math.min(blue,255);
                Color highlight = new Color(red,green,blue);
                
                g.setColor(gradientEndColor);
                g.fillRoundRect(0,0,getWidth()-1,getHeight()-1,6,6);
                g.setColor(outline);
                g.drawRoundRect(0,0,getWidth()-1,getHeight()-1,6,6);
                g.setColor(highlight);
                g.drawRoundRect(1,1,getWidth()-3,getHeight()-3,6,6);
            }
            // Painted last so the icon and text sit on top of the background.
            super.paintComponent(g);
        }
    }

    /**
     * All three document events re-read the whole field text, so every edit re-runs the full
     * search.
     */
    static class SearchListener implements DocumentListener
    {
        final AdminDialog dialog;

        SearchListener(AdminDialog dialog)
        {
            this.dialog = dialog;
        }

        public void insertUpdate(DocumentEvent event)
        {
            dialog.setSearchString(dialog.searchField.getText());
        }

        public void removeUpdate(DocumentEvent event)
        {
            dialog.setSearchString(dialog.searchField.getText());
        }

        public void changedUpdate(DocumentEvent event)
        {
            dialog.setSearchString(dialog.searchField.getText());
        }
    }

    /**
     * The text is captured when the tab is added, so later text changes on the component are not
     * seen by the search or by GlassPane.
     */
    static class SearchableComponent
    {
        private AdminTab tab;
        private Component component;
        private String text;

        public SearchableComponent(AdminTab tab, Component component, String text)
        {
            this.tab = tab;
            this.component = component;
            this.text = text;
        }

        public AdminTab getTab()
        {
            return tab;
        }

        public Component getComponent()
        {
            return component;
        }

        public String getText()
        {
            return text;
        }
    }
}
