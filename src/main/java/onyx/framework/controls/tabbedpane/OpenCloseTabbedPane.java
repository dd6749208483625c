/*
 * Provides a tabbed pane whose tabs each show a title label with a close button, plus add buttons
 * drawn beside the tab strip by one of two UI delegates, chosen from the current look and feel.
 * Button presses go to one ButtonPressedListener: the add button calls addPressed, and a tab's
 * close button calls closePressed with that tab's current index. The pane listens to its own
 * selection changes and bolds the selected tab's label, keeping the last bolded index in
 * selectedTab so it can be set back to normal. The UI delegates read getButtons,
 * getButtonPreferredSize and getButtonPlacement to reserve room and place the buttons.
 */
package onyx.framework.controls.tabbedpane;

import com.incors.plaf.alloy.AlloyLookAndFeel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("framework/controls/tabbedpane")
public class OpenCloseTabbedPane extends JTabbedPane implements ChangeListener {
	
	/**
	 * Set only in the constructor; the UI delegates read it on every layout.
	 */
	private ButtonPlacement buttonPlacement;

	/**
	 * May be null; both button handlers check it before calling.
	 */
	OpenCloseTabbedPane.ButtonPressedListener listener;
	private ArrayList<JButton> buttons;
	
	/**
	 * Loaded once and shared by every TabButton created later.
	 */
	ImageIcon closeIcon;
    ImageIcon closeIconPressed;
    
    /**
     * normalFont comes from a fresh JLabel and boldFont is derived from it, so setBoldedText only
     * swaps between the two.
     */
    Font normalFont, boldFont;
	
	/**
	 * Index of the tab last bolded; stateChanged checks it against getTabCount before use, so an
	 * index left over from a removed tab is ignored.
	 */
	private int  selectedTab = 0;
	
	public OpenCloseTabbedPane() {
        this(JTabbedPane.TOP, ButtonPlacement.LEFT);
    }

	public OpenCloseTabbedPane(int tabPlacement) {
		   this(tabPlacement, ButtonPlacement.LEFT);
	}
	
	public OpenCloseTabbedPane(int tabPlacement, ButtonPlacement buttonPlacement) {
		super(tabPlacement);
		
		this.buttonPlacement = buttonPlacement;
		
		closeIcon = ImageUtil.createImageIcon(OpenCloseTabbedPane.class, "images/closeTab.png");
		closeIconPressed = ImageUtil.createImageIcon(OpenCloseTabbedPane.class, "images/closeTabPressed.png");
		normalFont = new JLabel().getFont();
		boldFont = normalFont.deriveFont(Font.BOLD);
		
		// Must run before setUI, because the delegate's installComponents reads getButtons and
		// adds each button to the pane.
		createButtons();
		
		// Select the correct UI
	    if (UIManager.getLookAndFeel() instanceof AlloyLookAndFeel)
	    	setUI(new OpenCloseTabbedPaneUIAlloy());
	    else
	        setUI(new OpenCloseTabbedPaneUIBasic());
	    
	    addChangeListener(this);
	}
	
	/**
     * Set the listener to be used when a button is pressed
     */
    public void setListener(OpenCloseTabbedPane.ButtonPressedListener listener) {
        this.listener = listener;
    }

	/**
	 * Returns the live list, which the UI delegates iterate to add, remove and position the
	 * buttons.
	 */
	public ArrayList<JButton> getButtons() {
		return buttons;
	}
	
	public int getButtonCount() {
		return buttons.size();
	}
	
	/**
     * Get the preferred size of all buttons
     */
    public Dimension getButtonPreferredSize() {
        // Width and height are maxed separately, so every button gets the same box; the delegates
        // then reserve count * width + 3 * (count + 1) pixels, e.g. one 16-pixel button reserves
        // 22. An empty list gives 0 x 0.
        int w = 0, h = 0;

        for (JButton button : buttons) {
            w = Math.max(w, button.getPreferredSize().width);
            h = Math.max(h, button.getPreferredSize().height);
        }

        return new Dimension(w, h);
    }
    
    /**
     * The placement of the buttons
     */
    public ButtonPlacement getButtonPlacement() {
        return buttonPlacement;
    }
    
    /**
     * Create the add button
     */
    private ArrayList<JButton> createButtons() {
        buttons = new ArrayList<JButton>();
        JButton button;

        // Add button
        button = createButton("images/addTab.png", "images/addTabPressed.png", getString("add_job"));
        // Sizes the button to exactly its icon.
        button.setPreferredSize(new Dimension(button.getIcon().getIconWidth(), button.getIcon().getIconHeight()));
        button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				if (listener != null)
					listener.addPressed();		
			}
		});
        buttons.add(button);
        
        return buttons;
    }
    
    /**
     * Create one button
     */
    private static JButton createButton(String pressedFile, String iconFile, String toolTip) {
        JButton button;
        // The first path becomes the normal icon and the second the pressed icon.
        button = new JButton(ImageUtil.createImageIcon(OpenCloseTabbedPane.class, pressedFile));
        button.setPressedIcon(ImageUtil.createImageIcon(OpenCloseTabbedPane.class, iconFile));
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setToolTipText(toolTip);
        return button;
    }
    
    /**
     * Buttons are not added as tabs; they are made visible and added directly
     * to the pane, where the UI lays them out
     */
    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index) {
        // JTabbedPane.add routes components through insertTab, so a JButton is diverted here and
        // added as a plain child at the end (index -1) instead of becoming a tab.
        if (component instanceof JButton) {
            component.setVisible(true);
            addImpl(component, null, -1);
        } else {
            super.insertTab(title, icon, component, tip, index);
            if (!(component instanceof JButton))
                setTabComponentAt(indexOfComponent(component), new ButtonTabComponent(this));
            // The tab component is set only after super.insertTab, so any selection event fired
            // inside it found no label to bold; this call applies bolding now.
            stateChanged(new ChangeEvent(this));
        }
    }
    
    @Override
    public void setTitleAt(int index, String title) {
    	// The label reads its text from the pane, so only the font is reapplied here; invalidate
    	// lets the tab resize to the new text.
    	super.setTitleAt(index, title);
    	Component tabComponent = getTabComponentAt(index);
    	if (tabComponent instanceof ButtonTabComponent)
			((ButtonTabComponent)tabComponent).setBoldedText(index == getSelectedIndex());
    	tabComponent.invalidate();
    }
    
    @Override 
	public void stateChanged(ChangeEvent e) {
		if (getSelectedIndex() < 0)
			return;
		// Clears the bold on the previous tab first. Example: tab 0 is bold and tab 2 is selected,
		// so tab 0 goes back to normal, selectedTab becomes 2, and tab 2 turns bold.
		if (selectedTab > -1 && getTabCount() > selectedTab) {
			ButtonTabComponent tabLabel = (ButtonTabComponent) getTabComponentAt(selectedTab);
			if (tabLabel != null)
				tabLabel.setBoldedText(false);
		}
		selectedTab = getSelectedIndex();
		ButtonTabComponent tabLabel = (ButtonTabComponent) getTabComponentAt(selectedTab);
		if (tabLabel != null)
			tabLabel.setBoldedText(true);
	}
    
    // interface used to communicate button messages to caller
    public interface ButtonPressedListener {
    	public void addPressed();    
        /**
         * Receives the tab index at the moment of the click.
         */
        public void closePressed(int selectedJob);
    }
    
    /**
     * The buttons position on the tabbed pane
     */
    public enum ButtonPlacement {
        RIGHT, LEFT;
    }
    
    class ButtonTabComponent extends JPanel {
        final JTabbedPane pane;
        private final JLabel label;

        public ButtonTabComponent(final JTabbedPane pane) {
            if (pane == null) {
            	throw new NullPointerException("TabbedPane is null");
            }
            //unset default FlowLayout' gaps
            setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            this.pane = pane;
            setOpaque(false);             
            //make JLabel read titles from JTabbedPane
            label = new JLabel() {
                @Override
                public String getText() {
                    int i = pane.indexOfTabComponent(ButtonTabComponent.this);
                    if (i != -1)
                        return pane.getTitleAt(i);
                    else return null;
                }
            };            
            add(label);
            //add more space between the label and the button
            label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            //tab button
            add(new TabButton());
            setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        }
        
        /**
         * Change the text of the tab to have either the normal font or bolded
         */
        public void setBoldedText(boolean show) {
        	if (show )
        		label.setFont(boldFont);
        	else
        		label.setFont(normalFont);
        }


        class TabButton extends JButton implements ActionListener {
            public TabButton() {
                super();
                setContentAreaFilled(false);
                setFocusPainted(false);
                setIcon(closeIcon);
                setPressedIcon(closeIconPressed);
                setPreferredSize(new Dimension(closeIcon.getIconWidth(), closeIcon.getIconHeight()));
                setToolTipText(getString("delete_job"));
                addActionListener(this);
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // The index is found at click time rather than stored, so it stays correct after
                // other tabs are inserted or removed; -1 means the tab is gone and nothing
                // happens.
                int i = pane.indexOfTabComponent(ButtonTabComponent.this);
                if (i != -1 && listener != null) {
                	listener.closePressed(i);
                }
            }
        }
    }
    
    final String getString(String key) {
   	 	// Looks up a localized string for this class; the constructor uses it for the add and
   	 	// close button tooltips.
   	 	return ResourceProvider.Factory.getInstance().getString(OpenCloseTabbedPane.class, key);
    }
}
