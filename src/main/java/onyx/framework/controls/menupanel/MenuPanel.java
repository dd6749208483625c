package onyx.framework.controls.menupanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;

import onyx.framework.color.colorspace.ColorUtils;
import onyx.framework.controls.GradientPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;

/**
 * MenuPanel. This is a panel for creating an icon navigator: a bar of icons with text below them,
 * with a separate panel shown for each icon when it is clicked on. The panel for each icon must be a
 * JComponent. The panels are switched like cards, so only the panel of the selected icon is displayed.
 *
 * Usage:
 *    Override the core of the program by overriding the {@link #createPanels()} method. For each panel
 *    you are adding (one for each icon) add the panel to the array list. The panel can be anything. It's
 *    recommended that you wrap your panel in a {@link javax.swing.JScrollPane} if it's anything but a simple form of
 *    {@link JPanel}.
 *
 *    Override {@link #createButtons()} and add a label for each menu option. If you want to create one with the
 *    default icon use {@link #createLabel} and pass in the text that will hover below the icon. If you want to
 *    have one of your own icon files use {@link #createLabel} and first use {@link #getIcon}, passing in the
 *    name of the file, then passing the result of that method into {@link #createLabel}.
 */
public abstract class MenuPanel extends JPanel
{
    // The panels to display
    protected ArrayList<JComponent> panels = new ArrayList<JComponent>();

    // The labels on each of the buttons
    protected ArrayList<MenuLabel> labels = new ArrayList<MenuLabel>();

    // The panel holding the other panels
    protected JPanel displayPanel;
    
    // The currently selected label
    protected MenuLabel selectedLabel;

    // The layout that switches between the panels
    protected CardLayout cards = new CardLayout();

    // The highest color in the gradiant
    private static Color gradientStartColor;
    /**
     * Static, so the colors are shared by every MenuPanel and each new instance overwrites them.
     * MenuLabel reads this field at paint time.
     */
    static Color gradientEndColor;

    // The button bar location
    private NavigatorLocation location;

    // Custom colors
    protected Color normalColor;

    /** The currently selected menu index */
    int selectedMenu = -1;

    /**
     * The spacing used between and around the buttons
     **/
    private static final int BUTTON_SPACING = 5;

    /**
     * Hides the listenerList inherited from JComponent, so only listeners added here get menu
     * events.
     */
    protected EventListenerList listenerList = new EventListenerList();
    
    /** The size that will be used to create the default icons. Normally you'll want this to be 64x64 */
    private static final int DEFAULT_ICON_DIMENSION = 64;


    /** 
     * Create the panel with the menu at the given location.
     *
     * @param location The location of the button bar
     */
    public MenuPanel(NavigatorLocation location)
    {
        super();
        this.location = location;

        // Set our colors
        gradientEndColor = Customizer.getInstance().getColor("desktop_color");        
        // The gradient top is 32 levels lighter per channel than the desktop color. For example,
        // (40, 60, 90) becomes (72, 92, 122). createValidColor receives values that may go past
        // 255.
        gradientStartColor = ColorUtils.createValidColor(gradientEndColor.getRed()+32,
            gradientEndColor.getGreen()+32, gradientEndColor.getBlue()+32);

        normalColor = Customizer.getInstance().getColor("desktop_color");

        // Runs the subclass hooks createPanels and createButtons from inside this constructor.
        // Subclass field initializers have not run yet, so those hooks must not depend on them.
        createUI();
    }


    /**
     * Create the panel with the menu on the left.
     */
    public MenuPanel()
    {
        this(NavigatorLocation.LEFT);
    }


    /**
     * Get index of the selected set in the menu.
     *
     * @return Index of the selected set in the menu
     */
    public int getSelectedMenu()
    {
        return selectedMenu;
    }


    /**
     * Set the index of the selected set in the menu.
     *
     * @param selectedMenu Index of the selected set in the menu
     */
    public void setSelectedMenu(int selectedMenu)
    {
        // Make sure the index is within bounds
        if(selectedMenu < 0 || selectedMenu >= labels.size())
        {
            // An out-of-range index is ignored silently. No event fires and the selection stays as
            // it was.
            return;
        }

        this.selectedMenu = selectedMenu;
        // Cards are keyed by label text, so two labels with the same text would show the same
        // card.
        cards.show(displayPanel, labels.get(selectedMenu).getText());
        selectLabel(labels.get(selectedMenu));

        // Unlike mouseReleased, this fires even when the index is already selected.
        fireMenuPanelEvent(new MenuPanelEvent(this, selectedMenu));
    }


    /**
     * Add a listener to the menu panel.
     *
     * @param listener The MenuPanelListener to add to the class
     **/
    public void addMenuPanelListener(MenuPanelListener listener)
    {
        listenerList.add(MenuPanelListener.class, listener);
    }


    /**
     * Remove a listener from the menu panel.
     *
     * @param listener The MenuPanel to remove
     **/
    public void removeMenuPanelListener(MenuPanelListener listener)
    {
        listenerList.remove(MenuPanelListener.class, listener);
    }


    /**
     * Fire an event to the panel indicating that the selected menu has changed.
     * 
     * @param event The MenuPanelEvent representing the change
     **/
    final void fireMenuPanelEvent(MenuPanelEvent event)
    {
        Object[] listeners = listenerList.getListenerList();
        
        // getListenerList returns class/listener pairs, which is why the loop steps by two.
        for (int i = 0; i < listeners.length; i=i+2)
        {
            if (listeners[i] == MenuPanelListener.class)
            {
                ((MenuPanelListener) listeners[i+1]).menuPanelChanged(event);
            }
        }
    }


    /**
     * Create the UI.
     */
    protected void createUI()
    {
        // Use a border layout
        setLayout(new StackedBorderLayout(BUTTON_SPACING, BUTTON_SPACING));

        // Set up the cards
        displayPanel = new JPanel(cards);
        displayPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));

        // Create the necessary labels and panels
        createPanels();
        // Panels must be created before buttons. The two lists are paired by index: panel i
        // belongs to label i.
        createButtons();

        // Top align the display panel
        displayPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);

        // Add all the panels
        if(panels.size() == labels.size())
        {
            // Only runs when the counts match. A mismatch leaves displayPanel empty and reports no
            // error.
            for(int i = 0, size = labels.size(); i < size; i++)
            {
                // Get the two components
                JComponent panel = panels.get(i);
                String componentName = labels.get(i).getText();

                // Add to the display panel associated with the given icon
                displayPanel.add(componentName, panel);
            }
        }

        // Create the panel that will have the buttons
        GradientPanel buttonPanel = new GradientPanel(1, gradientStartColor, gradientEndColor);
        Border paddingBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
            paddingBorder));
        buttonPanel.setBackground(normalColor);
        buttonPanel.setLayout(new StackedBorderLayout(BUTTON_SPACING, BUTTON_SPACING));

        // Always top align the buttons
        buttonPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);

        // Add all the labels to the buttonPanel
        for(JLabel button : labels)
        {
            if(isVerticalBar())
            {
                buttonPanel.add(button, BorderLayout.NORTH);
            }
            else
            {
                buttonPanel.add(button, BorderLayout.WEST);
            }
        }

        // Size the button bar like the display panel, but at least as tall as its own buttons
        Dimension desiredPanelSize = displayPanel.getPreferredSize();
        // Only the height is raised to fit the buttons. The width stays that of the display panel.
        desiredPanelSize.height = Math.max(desiredPanelSize.height, buttonPanel.getPreferredSize().height);
        buttonPanel.setSize(desiredPanelSize);
        buttonPanel.setMaximumSize(desiredPanelSize);
        buttonPanel.setMinimumSize(desiredPanelSize);


        // Add the components
        add(displayPanel, BorderLayout.CENTER);

        // A location that matches none of these four values leaves the button bar out of the
        // layout.
        if (location.equals(NavigatorLocation.LEFT)) {
            add(buttonPanel, BorderLayout.WEST);
			
        } else if (location.equals(NavigatorLocation.RIGHT)) {
            add(buttonPanel, BorderLayout.EAST);
			
        } else if(location.equals(NavigatorLocation.TOP)) {
            add(buttonPanel, BorderLayout.NORTH);
			
        } else if(location.equals(NavigatorLocation.BOTTOM)) {
            add(buttonPanel, BorderLayout.SOUTH);
			
        }

        // Default to showing the first panel
        labels.get(0).setSelected(true);
        // Needs at least one label; an empty list throws IndexOutOfBoundsException. selectedMenu
        // stays at -1 here even though the first label is highlighted.
        selectedLabel = labels.get(0);
    }
	
    /**
     * Create a MenuLabel given the icon and the text.
     * @param label The label of the component
     * @param icon The icon to use
     * @return The label component that was added
     **/
    protected MenuLabel createLabel(String label, ImageIcon icon)
    {
        MenuLabel newLabel = new MenuLabel(label, icon);
        // Appends in call order, and that order sets both the bar order and the pairing with
        // panels.
        labels.add(newLabel);
        return newLabel;
    }
    
	
    /**
     * Resize all the panels to fill all available display space.
     */
    protected void resizePanels()
    {
        // The result is the largest width and the largest height over all panels, which may come
        // from different panels. An empty list yields 0x0.
        Dimension size = new Dimension();

        // Find the size of the largest component
        for (JComponent panel : panels)
        {
            Dimension preferredSize = panel.getPreferredSize();

            size.width = Math.max(size.width, preferredSize.width);
            size.height = Math.max(size.height, preferredSize.height);
        }

        // Use that component size for all the panels
        for (JComponent panel : panels)
        {
            panel.setSize(size);
            panel.setPreferredSize(size);
            panel.setMinimumSize(size);
        }
    }

	
    /**
     * Change the selected label - The label passed in is the one that will be selected.
     * All the other labels are de-selected
     * @param selectMe The one label that should be selected
     **/
    protected void selectLabel(MenuLabel selectMe)
    {
        for(MenuLabel button : labels)
        {
            // Uses equals, which JLabel does not override, so this is an identity match.
            button.setSelected(button.equals(selectMe));
        }
        selectedLabel = selectMe;
    }

	
    /**
     * Check if the button bar is displayed vertically.
     *
     * @return True if the button bar is displayed vertically; False otherwise
     */
    private boolean isVerticalBar()
    {
        return location.equals(NavigatorLocation.LEFT) || location.equals(NavigatorLocation.RIGHT);
       
    }


    /**
     * Get an ImageIcon corresponding to a file associated with the current MenuPanel.
     *
     * @param iconFile The file image that will be used on the tab
     * @return The loaded icon, or an empty icon if the file couldn't be loaded
     *
     */
    protected ImageIcon getIcon(String iconFile)
    {
        // The file is resolved against the runtime subclass, not MenuPanel.
        ImageIcon icon = ImageUtil.createImageIcon(getClass(), iconFile);
        //if the image file doesn't exist
        if(icon == null)
        {
            //create an empty icon that will allow the class to function
            icon = new ImageIcon(ImageUtil.createOnscreenImage(DEFAULT_ICON_DIMENSION, DEFAULT_ICON_DIMENSION, Transparency.OPAQUE));
        }
        return icon;
    }

	
    /**
     * Create panels and place them into the panels array.
     */
    protected abstract void createPanels();


    /**
     * Create buttons and associate each button with a panel. Add each button to the labels array.
     */   
    protected abstract void createButtons();


// Inner Classes

    /**
     * Sub class that represents one of the icons in the panel.
     */
    class MenuLabel extends javax.swing.JLabel implements MouseListener
    {
        private boolean selected = false;
        private boolean mouseOn = false;


        /**
         * Create a new label.
         * @param text The text that appears under the icon img
         * @param img The image to use above the text
         **/
        public MenuLabel(String text, ImageIcon img)
        {
            super(text, img, JLabel.CENTER);

            // Set up transparency
            setOpaque(false);
            setVerticalTextPosition(JLabel.BOTTOM);

            // Center the text under the icon
            setHorizontalTextPosition(JLabel.CENTER);

            setForeground(Color.white);

            // Leave space around all the icons
            setBorder(BorderFactory.createEmptyBorder(BUTTON_SPACING, BUTTON_SPACING,
                BUTTON_SPACING, BUTTON_SPACING));

            // Listen for your own mouse events
            addMouseListener(this);
        }


        /**
         * Set whether the tab should be shown as chosen.
         *
         * @param selected True if the tab should be highlighted; false if it shouldn't.
         */
        public void setSelected(boolean selected)
        {
            this.selected = selected;
            repaint();
        }


        /**
         * Check the JLabel for mouse events.
         *
         * @param e MouseEvent occuring
         */
        public void mousePressed(MouseEvent e)
        {
        }


        /**
         * Check the button for mouse events.
         *
         * @param e MouseEvent occuring
         */
        public void mouseClicked(MouseEvent e)
        {
        }


        /**
         * Check the JLabel for mouse events.
         *
         * @param e MouseEvent occuring
         */
        public void mouseReleased(MouseEvent e)
        {
            // Select the location
            selectedMenu = labels.indexOf(this);

            // Update the button selection and show the appropriate panel
            if (this == selectedLabel)
            {
                // Clicking the label that is already selected fires no event.
                return;
            }

            selectLabel(this);
            cards.show(displayPanel, selectedLabel.getText());

            // Report the event
            fireMenuPanelEvent(new MenuPanelEvent(this, selectedMenu));
        }


        /**
         * Check the JLabel for mouse events.
         *
         * @param e MouseEvent occuring
         */
        public void mouseEntered(MouseEvent e)
        {
            // Show the mouse is over the label
            mouseOn = true;
            repaint();
        }


        /**
         * Check the JLabel for mouse events.
         *
         * @param e MouseEvent occuring
         */
        public void mouseExited(MouseEvent e)
        {
            // Show the mouse is no longer over the label
            mouseOn = false;
            repaint();
        }


        /**
         * Paint the component.
         *
         * @param g The graphics object
         */
        @Override
        public void paintComponent(Graphics g)
        {
            if (selected)
            {
                // The selected fill is 16 levels darker than the static end color, with each
                // channel clamped at 0.
                final int COLOR_STEP = -16;

                // Determine the new color
                int red = MenuPanel.gradientEndColor.getRed() + COLOR_STEP;
                int green = MenuPanel.gradientEndColor.getGreen() + COLOR_STEP;
                int blue = MenuPanel.gradientEndColor.getBlue() + COLOR_STEP;

                // Make sure the new color components are good
                red = Math.max(red, 0);
                green = Math.max(green, 0);
                blue = Math.max(blue, 0);

                // Render the selection color
                g.setColor(new Color(red, green, blue));
                g.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);
                g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);
            }
            else if (mouseOn)
            {
                final int COLOR_STEP = -32;

                // Determine the new color
                int red = MenuPanel.gradientEndColor.getRed() + COLOR_STEP;
                int green = MenuPanel.gradientEndColor.getGreen() + COLOR_STEP;
                int blue = MenuPanel.gradientEndColor.getBlue() + COLOR_STEP;

                // Make sure the new color components are good
                red = Math.max(red, 0);
                green = Math.max(green, 0);
                blue = Math.max(blue, 0);

                // Render the hover effect
                Color gradientStartColor = new Color(red, green, blue);

                // Subtracting a negative step lightens, so the inner border is 32 levels lighter
                // and capped at 255.
                red = MenuPanel.gradientEndColor.getRed() - COLOR_STEP;
                green = MenuPanel.gradientEndColor.getGreen() - COLOR_STEP;
                blue = MenuPanel.gradientEndColor.getBlue() - COLOR_STEP;

                // Make sure the new color components are good
                red = Math.min(red, 255);
                green = Math.min(green, 255);
                blue = Math.min(blue, 255);

                // These locals shadow the static fields of the same names. Only the qualified
                // MenuPanel.gradientEndColor below refers to the shared color.
                Color gradientEndColor = new Color(red, green, blue);

                // Draw the hover background
                g.setColor(MenuPanel.gradientEndColor);
                g.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);

                // Draw the outside border
                g.setColor(gradientStartColor);
                g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);

                // Draw the inside border
                g.setColor(gradientEndColor);
                g.drawRoundRect(1, 1, getWidth() - 3, getHeight() - 3, 6, 6);

            }

            // Painted after the background so the icon and text are drawn on top of it.
            super.paintComponent(g);
        }
    }
}
