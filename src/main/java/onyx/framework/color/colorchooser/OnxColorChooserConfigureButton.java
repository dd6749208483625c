package onyx.framework.color.colorchooser;

import java.awt.Color;
import java.awt.Insets;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import onyx.framework.color.ColorButton;
import onyx.framework.color.colorchooser.OnxColorChooser.IOnxColorChooserPanel;
import onyx.framework.color.colorspace.OnxColor;

/**
 * <p><tt>OnxColorChooserConfigureButton</tt> is an easy-to-use button that
 * provides access to an <tt>OnxColorChooser</tt> dialog.  The user may
 * choose the most relevant additional color panels and features when
 * constructing an instance of this class.
 */
public class OnxColorChooserConfigureButton extends ColorButton implements ActionListener {

	/**
	 * The color chooser dialog box displayed by this button.
	 */
	private OnxColorChooser occ;
	
	/**
	 * The current color setting.
	 */
	private OnxColor currColor;
	
	/**
	 * A <tt>Collection</tt> of <tt>ActionListener</tt>s notified when a new
	 * color is chosen. 
	 */
	private Collection<ActionListener> actionListeners;
	
	/**
	 * Flag indicating if the RGB color panel should be added.
	 */
	private boolean enableRGBPanel;

	/**
	 * Flag indicating if the a components panel should be added.
	 */
	private boolean enableComponentsPanel;

	/**
	 * Flag indicating if the alpha value mutates.
	 */
	private boolean enableAlpha;
	
	/** 
	 * The extra panels passed to the color chooser.
	 */
	private Collection<IOnxColorChooserPanel> extraPanels;
	
	/**
	 * Constructs an OnxColorChooserConfigureButton initialized with a color value and
	 * the given additional color panels.
	 * </p>
	 * 
	 * @param color the initial color value for the button.
	 * @param additionalColorPanels A Collection of panels to be
	 * displayed in the color chooser dialog box; no RGB or components panel
	 * is added.
	 */
	public OnxColorChooserConfigureButton(java.awt.Color color,
			Collection<IOnxColorChooserPanel> additionalColorPanels) {
	
		// Passes no RGB panel, no components panel and no alpha, so the chooser depends on at
		// least one extra panel being supplied.
		this(color, false, null, false, false, additionalColorPanels);
	}
	
	/*************************************************************************
	 * Constructs an <tt>OnxColorChooserConfigureButton</tt> using a specific 
	 * <tt>ColorSpace</tt> for the components panel.
	 * </p>
	 * 
	 * @param colorSpace the <tt>ColorSpace</tt> to be displayed in the color 
	 * chooser dialog box.
	 * @param alphaEnable if <tt>true</tt> enable the alpha channel for
	 * manipulation.
	 *************************************************************************
	 */
	public OnxColorChooserConfigureButton(java.awt.Color color, 
			ColorSpace colorSpace, boolean alphaEnable) {
		
		this(color, false, colorSpace, true, alphaEnable, null);
	}
	
	/**
	 * Constructs an <tt>OnxColorChooserConfigureButton</tt> using the default
	 * color space, and enabling the alpha slider if requested.
	 * </p>
	 * 
	 * @param color The color to display in the preview area of the dialog box.
	 * @param alphaEnabled if <tt>true</tt> enable the alpha channel for
	 * manipulation.
	 */
	public OnxColorChooserConfigureButton(java.awt.Color color, boolean alphaEnabled) {
		
		this(color, true, null, false, alphaEnabled, null);
	}
	
	/**
	 * Constructs an <tt>OnxColorChooserConfigureButton</tt> using a new color
	 * chooser containing the requested color panels.
	 * </p>
	 * 
	 * @param color the initial color value for the button.
	 * @param hasRgbPanel a <tt>boolean</tt> flag indicating if this color chooser
	 * includes a RGB panel.
	 * @param colorSpace The <tt>ColorSpace</tt> to be displayed in the color 
	 * chooser dialog box in addition to or in place of the default
	 * RGB color panel.
	 * @param hasColorSpacePanel A <tt>boolean</tt> flag indicating if this color
	 * chooser includes a panel for manipulating the  <tt>ColorSpace</tt>
	 * components.
	 * @param enablesAlpha sets whether or not the color chooser dialog allows
	 * the alpha channel value to be modified or not.
	 * @param additionalColorPanels A Collection of panels to be
	 * displayed in the color chooser dialog box in addtion to or in place of 
	 * the default RGB color panel.
	 */
	public OnxColorChooserConfigureButton(java.awt.Color color, boolean hasRgbPanel,
			ColorSpace colorSpace, boolean hasColorSpacePanel, boolean enablesAlpha,
			Collection<IOnxColorChooserPanel> additionalColorPanels) {
		
		super(java.awt.Color.WHITE);
		
		initializeUI();
		enableRGBPanel = hasRgbPanel;
		this.enableComponentsPanel = hasColorSpacePanel;
		this.enableAlpha = enablesAlpha;
		// The panel collection is kept by reference so that a rebuilt chooser can reuse the same
		// panels.
		this.extraPanels = additionalColorPanels;
		occ = new OnxColorChooser(this, color, "", enableRGBPanel, colorSpace,
				enableComponentsPanel, enablesAlpha, additionalColorPanels);
		currColor = occ.getColor();
		setColor(currColor);
		// Listeners are kept in a synchronized list, and duplicates are rejected in
		// addActionListener.
		actionListeners = Collections.synchronizedCollection(new LinkedList<ActionListener>());
	}
	
	/**
	 * Used to initialize the look of the button.</p>
	 */
	private void initializeUI() {
		
		setFocusable(false);
		setMargin(new Insets(2, 10, 2, 10));
        setText(ColorHelper.getString("configure"));
		// Uses super, because this class's addActionListener only fills the list of listeners told
		// about new colors, and that list does not exist yet at this point.
		super.addActionListener(this);
	}
		
	/**
	 * Called to determine which color is currently selected.
	 * 
	 * @return the current <tt>Color</tt>.
	 */
	public OnxColor getSelectedColor() {
		
		return currColor;
	}
	
	/*************************************************************************
	 * Sets the <tt>OnxColorChooserConfigureButton</tt> to display a specific 
	 * color in the color chooser dialog box.
	 * </p>
	 * 
	 * @param color the color to display in the dialog box.
	 *************************************************************************
	 */
	public void setSelectedColor(java.awt.Color color) {
		
		occ.setColor(color);
		currColor = occ.getColor();
		setColor(currColor);
	}
	
	/*************************************************************************
	 * Sets the <tt>OnxColorChooserConfigureButton</tt> to display a specific 
	 * color in the color chooser dialog box, recreating the dialog box if
	 * the color space differs.
	 * </p>
	 * 
	 * @param color the color to display in the dialog box.
	 * @param colorSpace the color space type to use.
	 *************************************************************************
	 */
	public void setSelectedColor(java.awt.Color color, ColorSpace colorSpace) {
		
		// The dialog is rebuilt only when the components space changes; otherwise the existing
		// chooser gets the new color.
		if(occ.getComponentsColorSpace().equals(colorSpace) == false ) {
			occ = new OnxColorChooser(this, color, "", this.enableRGBPanel, colorSpace,
					enableComponentsPanel, enableAlpha, extraPanels);
		}
		setSelectedColor(color);
	}
	
	/**
	 * Displays the color chooser dialog box when this button is pressed. 
	 * </p>
	 * 
	 * @param e The event to handle.
	 */
	public void actionPerformed(ActionEvent e) {
		
		// showTheDialog blocks until the modal dialog closes, so getColor then returns the
		// committed or unchanged color.
		occ.showTheDialog();
		
		OnxColor newColor = occ.getColor();
		
		// Listeners are told only when the chosen color differs, so a cancel or an unchanged
		// accept fires nothing.
		if(newColor != null && newColor.equals(currColor) == false ) {
			currColor = newColor;
			setColor(currColor);
			
			// Iterates over a copy, so listeners may add or remove listeners during notification.
			ActionListener [] actionListeners =
				this.actionListeners.toArray(new ActionListener[0]);
			
			for(ActionListener actionListener : actionListeners) {
				
				actionListener.actionPerformed(e);
			}
		}
	}
	
	/**
	 * Adds an action listener to the set of listeners notified when a new
	 * color is chosen.
	 * </p>
	 * 
	 * @param a the listener to be added.
	 */
	@Override
	public void addActionListener(ActionListener a) {
		
		if(a != null) {
			if(actionListeners.contains(a) == false) {
				actionListeners.add(a);
			}
		}
	}
	
	/**
	 * Removes an action listener from the set listening to the button.
	 * </p>
	 * 
	 * @param a the action listener to be removed.
	 */
	@Override
	public void removeActionListener(ActionListener a) {
		
		if(a != null) {
			if(actionListeners.contains(a) == true) {
				actionListeners.remove(a);
			}
		}
	}
	
}
