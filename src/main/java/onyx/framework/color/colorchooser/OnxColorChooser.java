package onyx.framework.color.colorchooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.color.ColorSpace;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.activeobject.IResponse;
import onyx.framework.color.IColorConvert;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.Customizer;

/**
 * A dialog that allows a user to choose a color using a set of tabbed panels:
 * an optional RGB panel, an optional components panel for a given color space,
 * and any extra panels supplied by the caller.
 * <p>
 * An IColorConvert can be supplied to alter the preview colors presented to
 * the user.
 */
public class OnxColorChooser extends BasicDialog implements DialogListener {
	
	/**
	 * When set, the panels neither load nor save their colors.
	 */
	private static boolean doTest = true;
	
	/**
	 * The converter to use if an alternate preview is requested.
	 */
	IColorConvert colorConverter;

	/**
	 * The saved color values.
	 */
	private OnxColor savedColor;
	private String savedColorName ;
	
	/**
	 * The working color values.
	 */
	OnxColor previewColor;
	private String previewColorName;
	
	/**
	 * The panel that displays a preview of the color selected.
	 */
	ColorPreviewPanel previewPanel;
	
	/**
	 * The flag indicating if the alpha value can change should be shown.
	 */
	private boolean showAlpha;
	
	/**
	 * RGB default additive color space.
	 */
	private static ColorSpace rgbCS = ColorSpace.getInstance(ColorSpace.CS_sRGB);
	
	/**
	 * The extra panels to provide color selection.
	 */
	private ComponentsPanel rgbPanel;
	private boolean enableCompsPanel;
	private ComponentsPanel componentsPanel;
	private ColorSpace compCS;
	private Collection<IOnxColorChooserPanel> extraPanels;
	private TabsPanel tabsPanel;
	
	/**
	 * Flag indicating if the dialog was closed with the accept button.
	 */
	boolean acceptPressed;
	
	/**
	 * Creates an OnxColorChooser instance, initializes and fills the dialog box.
	 * The dialog box does not become visible until it is shown.</p>
	 * 
	 * @param parent The component this dialog will be associated with.
	 * @param color The OnxColor containing the colorSpace to be used and the color components of
	 * the color.
	 * @param colorName The color name to assign to the modified color. If colorName is null, 
	 * an empty name is used.
	 * 
	 * @param enableRgbPanel The flag that indicates if the RGB panel should be enabled.</p>
	 * 
	 * @param compSpace The ColorSpace to use in the chooser dialog box. If this is null,
	 * then a default components color space will be used.</p>
	 * 
	 * @param enableCompsPanel The flag that indicates if the components panel should be
	 * enabled.</p>
	 * 
	 * @param showAlpha A flag which indicates whether to display the slider for 
	 * manipulating the alpha channel value. If true, the slider bar is enabled.</p>
	 * 
	 * @param extraPanels the optional list of additional <code>IOnxColorChooserPanel</code>
	 * instances to add to the set of color choosing panels.</p>
	 */
	public OnxColorChooser(Component parent, java.awt.Color color, String colorName,
			boolean enableRgbPanel, ColorSpace compSpace, boolean enableCompsPanel,
			boolean showAlpha, Collection<IOnxColorChooserPanel> extraPanels) {
		
		// The dialog is modal, so showTheDialog blocks until accept or cancel disposes it.
		super(parent, true);
		// Add a listener to close the dialog if the
		// 'x' is clicked in the upper right corner
		this.setWindowListener(
				new WindowAdapter() { 
					// Closing the window counts as a cancel, so acceptPressed is false and the
					// saved color is kept.
					public void windowClosing(WindowEvent e) {
						cancel();
					}
				});
		compCS = compSpace;
		if(compCS == null) {
			// A null components space falls back to the default components space, so compCS is
			// never null after this point.
			compCS = OnxColorSpace.getInstance(3000);
		}
		this.enableCompsPanel = enableCompsPanel;
		// An sRGB components space would duplicate the RGB panel, so the components panel is
		// dropped whatever the caller asked for.
		if(compCS.isCS_sRGB() == true) {
			this.enableCompsPanel = false;
		}
		this.showAlpha = showAlpha;
		// The preview panel must exist before TabsPanel is built, because TabsPanel adds it only
		// when it is non-null.
		previewPanel = new ColorPreviewPanel(this);
		tabsPanel = new TabsPanel(this, compCS, this.showAlpha);
		
		this.rgbPanel = null;
		this.componentsPanel = null;
		// The RGB panel is left out when the components space is space 3014, even if
		// enableRgbPanel is true.
		if(compCS.equals(OnxColorSpace.getInstance(3014)) == false &&
				enableRgbPanel == true) {
			this.rgbPanel = new ComponentsPanel(rgbCS, this.showAlpha);
			// While doTest is true, panels start without loading their stored colors.
			if(doTest == false) {
				this.rgbPanel.loadColors();
			}
			tabsPanel.addPanel(this.rgbPanel);
		}
		if(this.enableCompsPanel == true) {
			this.componentsPanel = new ComponentsPanel(compCS, this.showAlpha);
			if(doTest == false) {
				this.componentsPanel.loadColors();
			}
			tabsPanel.addPanel(this.componentsPanel);
		}
		// A copy is kept so that later changes to the caller's collection do not change the tabs.
		this.extraPanels = new LinkedList<IOnxColorChooserPanel>();
		if(extraPanels != null) {
			for(IOnxColorChooserPanel panel : extraPanels ) {
				if(doTest == false) {
					panel.loadColors();
				}
				tabsPanel.addPanel(panel);
				this.extraPanels.add(panel);
			}
		}
		// setColor must run after all panels are added, because it pushes the color into them and
		// selects a tab.
		this.setColor(color, colorName);
		
		this.setView(tabsPanel);
		this.setResizable(true);
		this.setAcceptVisible(true);
		this.setCancelVisible(true);
		this.setDefaultButton(0);
		this.setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		//
		// Add this as a listener, the accept and cancel will be routed here
		//
		this.setListener(this);
	}
	
	/**
	 * Shows the color chooser dialog.</p>
	 */
	public void showTheDialog() {

		super.setVisible(true);
	}

	/**
	 * A IColorConvert to alter the preview presented to the user.</P>
	 * 
	 * @param colorConverter The IColorConvert to use.
	 */
	public void setColorConverter(IColorConvert colorConverter) {
		
		if(colorConverter != null) {
			this.colorConverter = colorConverter;
		}
	}
	
	/**
	 * Sets the currently selected color.
	 * 
	 * @param color the color value for the current color.
	 */
	public void setColor(java.awt.Color color) {
		
		this.setColor(color, "");
	}
	
	/**
	 * Sets the currently selected color.
	 * 
	 * @param color the color value for the current color.
	 * @param colorName the name to associate with the color.
	 */
	public void setColor(java.awt.Color color, String colorName) {
		
		float alpha = 1.0f;
		// A null color leaves an all-zero sRGB color with full alpha.
		savedColor = new OnxColor(rgbCS, new float [rgbCS.getNumComponents()], alpha);
		if(color != null) {
			if(this.showAlpha == true) {
				// Without showAlpha the alpha stays at 1.0, so any alpha in the incoming color is
				// dropped.
				alpha = ColorHelper.getAlphaPercent(color);
			}
			ColorSpace colorSpace = color.getColorSpace();
			
			// sRGB colors and colors already in compCS keep their own space; any other color is
			// converted to compCS when the components panel is on, or to sRGB when it is off.
			if(colorSpace.isCS_sRGB() == true || colorSpace.equals(compCS) == true) {
				savedColor = new OnxColor(colorSpace, color.getColorComponents(null), alpha);
			} else {
				if(this.enableCompsPanel == true) {
					savedColor = new OnxColor(compCS, color.getColorComponents(compCS, null), alpha);
				} else { 
					savedColor = new OnxColor(rgbCS, color.getColorComponents(rgbCS, null), alpha);
				}
			}
		}
		savedColorName = colorName;
		if(savedColorName == null) {
			savedColorName = "";
		}
		
		// The preview is a separate copy, so edits made before cancel never touch savedColor.
		previewColor = new OnxColor(savedColor.getColorSpace(), 
				savedColor.getColorComponents(null), alpha);
		previewColorName = savedColorName;
		for(IOnxColorChooserPanel panel : this.extraPanels ) {
			panel.setColor(previewColor, previewColorName);
		}
		// The tab shown is the components panel when the preview is in compCS or there is no RGB
		// panel, otherwise the RGB panel, and failing both the first extra panel.
		IOnxColorChooserPanel targetPanel = rgbPanel;
		if(enableCompsPanel == true) {
			if(previewColor.getColorSpace().equals(compCS) == true || targetPanel == null) {
				targetPanel = componentsPanel;
			}
		}
		if(targetPanel == null) {
			// This throws NoSuchElementException when there is no RGB panel, no components panel
			// and no extra panels.
			targetPanel = this.extraPanels.iterator().next();
		}
		targetPanel.setColor(previewColor, previewColorName);
		
		tabsPanel.setSelectedTab(targetPanel);
	}

	/**
	 * Returns the saved color.
	 * 
	 * @return the color.
	 */
	public OnxColor getColor() {
		
		return savedColor;
	}

	/**
	 * Returns the name of the color.
	 * 
	 * @return the color name.
	 */
	public String getColorName() {

		return savedColorName;
	}

	/**
	 * Returns the components ColorSpace used in the chooser dialog box.
	 * 
	 * @return the ColorSpace indicating the type of color displayed by the 
	 *         OnxColorChooser instance.
	 */
	public ColorSpace getComponentsColorSpace() {

		return compCS;
	}

	/**
	 * Returns the currently selected panel.
	 * 
	 * @return the currently displayed panel.
	 */
	public IOnxColorChooserPanel getPanel() {
		
		return tabsPanel.getSelectedTab();
	}

	/**
	 * Commits the working preview color and name. Panels store their colors only when doTest is
	 * false.
	 */
	public void accept() {
		
		savedColor = previewColor;
		if(previewColorName == null) {
			previewColorName = "";
		}
		savedColorName = previewColorName;
		if(rgbPanel != null && doTest == false) {
			rgbPanel.saveColors();
		}
		if(componentsPanel != null && doTest == false) {
			componentsPanel.saveColors();
		}
		if(doTest == false) {
			for(IOnxColorChooserPanel panel : this.extraPanels ) {
				panel.saveColors();
			}
		}
		acceptPressed = true;
		dispose();
	}

	/**
	 * Leaves savedColor untouched, so getColor still returns the value from before the dialog was
	 * shown.
	 */
	public void cancel() {
		
		acceptPressed = false;
		dispose();
	}

	public void help() {
		
		//
		// No help is provided.
		//
	}

	public boolean acceptPressed() {

		return acceptPressed;
	}

	/**
	 * Called by panels through their color-changed listeners and on tab switches. A null color is
	 * ignored, so the last valid preview stays.
	 */
	final void updatePreviewPanelColor(OnxColor previewColor, String previewColorName) {
		
		if(previewColor == null) {
			return;
		}
		this.previewColor = previewColor;
		this.previewColorName = previewColorName;
		if(previewPanel != null) {
			previewPanel.updatePreviewColor();
		}
	}
	
	/**
	 * A panel to hold the preview swatch.
	 * 
	 */
	public static class ColorPreviewPanel extends JPanel {
		
		/**
		 * Solid color swatch panel.
		 */
		private ColorSwatch solidSquare;
		
		/**
		 * The reference back to the parent OnxColorChooser that created the instance.
		 */
		final OnxColorChooser chooser;
		
		/**
		 * Creates an updatable preview panel.</p>
		 */
		public ColorPreviewPanel(OnxColorChooser chooser) {

			super();
			this.chooser = chooser;
			solidSquare = new ColorSwatch(this, 45);
			JPanel tempPanel = new JPanel();
			tempPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			tempPanel.add(solidSquare);
			this.add(tempPanel);
		}

		final void updatePreviewColor() {
			
			// Without a converter the swatch shows the preview color as it is.
			OnxColor updatedColor = chooser.previewColor;
			if(chooser.colorConverter != null) {
				float [] components = updatedColor.getColorComponents(null);
				short [] denormalizedComponents = new short[components.length];
				// Components are scaled from 0..1 to 0..255 shorts for the converter, so 0.5
				// becomes 127 after truncation, and 127/255 is about 0.498 on the way back.
				for(int i=0; i<components.length; i++ ) {
					denormalizedComponents[i] = (short) (255f*components[i]);
				}
				denormalizedComponents = chooser.colorConverter.convert(
						denormalizedComponents, updatedColor.getColorSpace());
				components = new float[denormalizedComponents.length];
				for(int i=0; i<components.length; i++ ) {
					components[i] = denormalizedComponents[i] / 255f;
				}
				// Alpha is divided by 255, so the value from getAlpha is taken to be on a 0..255
				// scale.
				float alpha = updatedColor.getAlpha() / 255f;
				ColorSpace colorSpace = chooser.colorConverter.getOutputColorSpace();
				OnxColor previewColor = new OnxColor(colorSpace, components, alpha);
				solidSquare.setColor(previewColor);
			} else {
				solidSquare.setColor(chooser.previewColor);
			}
		}
		
		/**
		 * A class to render a color square representing the current color setting.
		 * The implementation is not fancy, produces a square that is filled with
		 * the color provided. It's up the the container to position it.
		 * 
		 */
		static class ColorSwatch extends JPanel {

			/**
			 * The size used to draw the swatch.
			 */
			private int swatchSize;
			private int outlineSize;
			
			/**
			 * The flag indicating if the swatch should have a border.
			 */
			private boolean doOutline;
			
			final ColorPreviewPanel previewPanel;

			/**
			 * Creates an instance using the specified size.<p>
			 * 
			 * @param size The size of the square to draw.<p>
			 */
			public ColorSwatch(ColorPreviewPanel previewPanel, int size) {

				// Sets the size after the delegated constructor, because that constructor resets
				// swatchSize to 25.
				this(previewPanel, false);
				swatchSize = size;
			}
			
			/**
			 * Creates an instance using the default size.</p>
			 */
			public ColorSwatch(ColorPreviewPanel previewPanel) {
				
				this(previewPanel, false);
			}
			
			/**
			 * Creates an instance using the default size.
			 * 
			 * @param doOutline The flag indicating if the swatch should have a border
			 */
			public ColorSwatch(ColorPreviewPanel previewPanel, boolean doOutline) {

				super();
				this.previewPanel = previewPanel;
				this.setOpaque(false);
				this.doOutline = doOutline;		
				swatchSize = 25;
				outlineSize = 5;
			}

			public java.awt.Dimension getPreferredSize() {

				return new Dimension(swatchSize, swatchSize);
			}

			public void setColor(Color color) {
				
				// Only red, green and blue are used, so the swatch is always painted fully opaque.
				setForeground(new Color(color.getRed(), color.getGreen(), color.getBlue()));
			}

			public void paintComponent(Graphics g) {
				
				if(doOutline == true) {
					g.setColor(getBackground());
					g.fillRect(0, 0, swatchSize, swatchSize);
					g.setColor(getForeground());
					// With an outline of 5 on a 25 swatch, the inner square is 15 by 15, drawn at
					// an offset of 5.
					g.fillRect(outlineSize, outlineSize, 
								swatchSize-outlineSize*2, swatchSize-outlineSize*2);
				} else { // No outline
					g.setColor(java.awt.Color.white);
					g.fillRect(0, 0, swatchSize, swatchSize);
					g.setColor(getForeground());
					g.fillRect(0, 0, swatchSize, swatchSize);
				}
			}

		}
	}
	
	/**
	 * A container panel that holds the color choosing panels in tabs, and
	 * the preview panel below them.
	 * 
	 * </P>
	 * A selected tab is only used for the preview if it is an IOnxColorChooserPanel.
	 */
	static class TabsPanel extends JPanel implements ChangeListener {
		
		/**
		 * The tabbed panel.
		 */
		private JTabbedPane tabbedPane;

		private AtomicBoolean updating = new AtomicBoolean(false);
		
		/** The chooser that owns this panel. */
		final OnxColorChooser chooser;
		
		/**
		 * Creates an instance using the ColorSpace provided.</p>
		 * 
		 * @param space The color space in effect.</p>
		 * @param showAlpha The flag indicating if the alpha component will change.
		 */
		public TabsPanel(OnxColorChooser chooser, ColorSpace space, boolean showAlpha) {
			
			super(new BorderLayout());

			this.chooser = chooser;
			this.setOpaque(true);
			tabbedPane = new JTabbedPane();
			this.add(tabbedPane, BorderLayout.PAGE_START);
			tabbedPane.addChangeListener(this);
			
			JPanel outer = ToolPanelUI.getStackedBorderPanel();
			if(chooser.previewPanel != null ) {
				outer.add(chooser.previewPanel, BorderLayout.CENTER);
			}
			this.add(outer, BorderLayout.PAGE_END);
		}
		
		/**
		 * Adds a new children panel to the tabs panel.</p>
		 * 
		 * @param panel The panel to add to the tabs panel.
		 */
		public void addPanel(IOnxColorChooserPanel panel) {
			
			if(panel == null) {
				return;
			}
			// Adding the first tab selects it and fires stateChanged, and the flag keeps that
			// event from reading a panel before it has a color.
			updating.set(true);
			tabbedPane.addTab(panel.getTitle(), null, panel.getPanel(), panel.getTitleHint());
			tabbedPane.setMnemonicAt(tabbedPane.getTabCount() -1, panel.getTitleMnemonic());
			panel.addColorChangedListener(new IResponse() {
				
				public void respond() {
					
					// Each panel's changes reach the preview only while it is on screen, through
					// this listener.
					chooser.updatePreviewPanelColor(panel.getColor(), panel.getColorName());
				}
			});
			updating.set(false);
		}
		
		public void stateChanged(ChangeEvent e) {
			
			if(updating.get() == true) {
				return;
			}
			Component theComponent = tabbedPane.getSelectedComponent();
			// Tabs that are not chooser panels leave the preview unchanged.
			if(theComponent == null || theComponent instanceof IOnxColorChooserPanel == false) {
				return;
			}
			IOnxColorChooserPanel panel = (IOnxColorChooserPanel)theComponent;
			chooser.updatePreviewPanelColor(panel.getColor(), panel.getColorName());
		}
		
		/**
		 * Sets the currently selected tab in the TabbedPane.
		 * 
		 * @param panel The panel to make current.
		 */
		public void setSelectedTab(IOnxColorChooserPanel panel) {
			
			if(panel == null) {
				return;
			}
			tabbedPane.setSelectedComponent(panel.getPanel());
		}
		
		/**
		 * Returns the currently selected tab in the TabbedPane.</p>
		 * 
		 * @return The currently selected tab, null if the tab is not a IOnxColorChooserPanel.
		 */
		public IOnxColorChooserPanel getSelectedTab() {
			
			Component theComponent = tabbedPane.getSelectedComponent();
			if(theComponent == null || theComponent instanceof IOnxColorChooserPanel == false) {
				return null;
			}
			return (IOnxColorChooserPanel)theComponent;
		}
	}
	

	/**
	 * A tab of the color chooser: a panel that shows and picks a color, keeps its own saved
	 * colors and tells its listeners when the color changes.
	 */
	public interface IOnxColorChooserPanel {

		void saveColors();

		void loadColors();

		String getTitle();

		String getTitleHint();

		Component getPanel();

		int getTitleMnemonic();

		void setColor(OnxColor color, String colorName);

		OnxColor getColor();

		String getColorName();

		void addColorChangedListener(IResponse listener);

		void removeColorChangedListener(IResponse listener);
	}
}
