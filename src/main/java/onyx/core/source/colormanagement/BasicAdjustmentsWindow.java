/*
 * Shows a dialog for adjusting an image's color correction through preview components created by a
 * shared ICData object: a color circle of hue proxies around the current result, a brightness,
 * contrast and saturation panel of lower, current and higher proxies, and an
 * original-versus-current comparison with an undo button. Each slider publishes its step value
 * through Messenger and then refreshes the matching correctors on ICData. The window snapshots
 * ICData's correction chain whenever it is shown. Accept or cancel sets a flag, and cleanup, run
 * when the window is closed, either hands ICData to the source page or restores the snapshot.
 */
package onyx.core.source.colormanagement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.source.ISourcePage;
import onyx.core.source.colormanagement.messages.BrightnessSliderChangedMessage;
import onyx.core.source.colormanagement.messages.ColorSliderChangedMessage;
import onyx.core.source.colormanagement.messages.ContrastSliderChangedMessage;
import onyx.core.source.colormanagement.messages.ModeChangedMessage;
import onyx.core.source.colormanagement.messages.SaturationSliderChangedMessage;
import onyx.framework.controls.LabeledIconButton;
import onyx.framework.controls.sliders.ColorSlider;
import onyx.framework.controls.sliders.ColorSliderPanel;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/sourcetool/colormanagment")
public class BasicAdjustmentsWindow extends BasicDialog implements ActionListener, BasicDialog.DialogListener
{
	/**
	 * Shared correction data; every preview proxy, the correction chain and the corrector
	 * refreshes in this window go through it.
	 */
	final ICData icor;
	/**
	 * Receives the edited ICData on accept; cleanup sets it to null, so after the first close no
	 * later accept reaches a page.
	 */
	private ISourcePage sourcePage;
	/**
	 * Chosen by accept or cancel and read by cleanup; it starts false, so closing the window any
	 * other way discards the edits.
	 */
	private boolean saveData = false;
	/**
	 * Snapshot of the correction chain, taken when the window is shown; cleanup restores a copy of
	 * it when the edits are not saved.
	 */
	private ColorCorrectionChain startChain;
	/**
	 * Slider fields are replaced each time their panel is built; stateChanged matches the event
	 * source against the current ones.
	 */
	ColorSlider colorSlider;
	ColorSlider brightnessSlider;
	ColorSlider contrastSlider;
	ColorSlider saturationSlider;
	
	/**
	 * Default panel background darkened twice; it is only used as the base for labelColor.
	 */
	private Color highlight;
	/**
	 * Same RGB as highlight with alpha 192 of 255, so labels stay readable over the color circle
	 * but the circle still shows through.
	 */
	Color labelColor;
	Color labelTextColor;
	private JButton undoBtn;

	public BasicAdjustmentsWindow(ICData icor, ISourcePage sourcePage)
	{
		super(true);
		// Cleanup is tied to the closed event and not to accept or cancel, so the save-or-restore
		// choice also runs when the window is closed another way.
		setWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				cleanup();
			}
		});
		
		highlight = new JPanel().getBackground().darker().darker();
		labelColor = new Color(highlight.getRed(), highlight.getGreen(), highlight.getBlue(), 192);
		labelTextColor = Color.WHITE;
		
		setTitle(getString("image_cc"));
		setAcceptVisible(true);
		setCancelVisible(true);
		setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		setDefaultButton(0);
		setListener(this);
	      
		this.sourcePage = sourcePage;
		this.icor=icor;
		
		// Taken before any proxies exist; setVisible(true) below takes the snapshot again.
		startChain = this.icor.colorChain.getExactCopy();
		// Drops proxies left from an earlier window so that only the ones built below are
		// refreshed.
		this.icor.clearProxies();

		JPanel imageArea = new JPanel();
		imageArea.setOpaque(false);
		imageArea.setLayout(new BoxLayout(imageArea, BoxLayout.PAGE_AXIS));
		imageArea.add((new ImageCorrectionCircle()).getPanel());
		imageArea.add((new BCSPanel()).getPanel());

		JPanel mainControls = createMainControls();

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		contentPanel.setBackground(Customizer.getInstance().getColor("desktop_color"));
		contentPanel.add(imageArea);
		contentPanel.add(mainControls);

		setView(contentPanel);
		setResizable(false);

		// Goes through the override below, which takes the chain snapshot again right before
		// showing.
		this.setVisible(true);
	}

	private JPanel createMainControls()
	{
		JPanel comparisonPanel = new JPanel();
		comparisonPanel.setLayout(new BoxLayout(comparisonPanel, BoxLayout.PAGE_AXIS));
		comparisonPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		comparisonPanel.setAlignmentX(0.5f);
		comparisonPanel.setAlignmentY(0.5f);
		comparisonPanel.add(Box.createVerticalGlue());

		// Both proxies are wrapped alike; only the UI property decides whether the original or the
		// corrected image is shown.
		comparisonPanel.add(wrapAndLabelComponent(icor.createProxy(ICData.UI_ORIGINAL, UIType.UI_NORMAL), getString("original")));
		comparisonPanel.add(Box.createVerticalStrut(10));
		comparisonPanel.add(wrapAndLabelComponent(icor.createProxy(ICData.UI_CURRENT, UIType.UI_NORMAL), getString("current")));
		undoBtn=new JButton(getString("undo"));
		undoBtn.setAlignmentX(0.5f);
		undoBtn.setFocusable(false);
		undoBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				undo();
			}
		});
		comparisonPanel.add(Box.createVerticalGlue());
		comparisonPanel.add(undoBtn);
		comparisonPanel.add(Box.createVerticalStrut(5));

		return comparisonPanel;
	}
	
	/**
	 * Removes only the newest command from the chain, then redraws every proxy; repeated clicks
	 * step back one command at a time.
	 */
	final void undo()
	{
		icor.colorChain.removeLastCommand();
		icor.refreshAllCorrectors();
	}
	
	/**
	 * Retrieves a string from the language properties utilizing the
	 * ResourceProvider
	 * 
	 * @param key
	 *            Key to be found
	 * @return String containing the desired language entry
	 */
	final String getString(String key) 
	{
		// Looks up keys by the runtime class, so the inner classes, which call this method, share
		// the window's language resources.
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}
	
	
	public void setVisible(boolean value)
	{
		// Each time the window is shown, the baseline for cancel becomes the chain as it is now,
		// not as it was at construction.
		if (value) startChain = icor.colorChain.getExactCopy();
		super.setVisible(value);
	}
	
	final void cleanup()
	{
		if (saveData)
		{
			if (sourcePage!=null) 
			{
				sourcePage.setColorCorrectData(icor);
			}
		} else {
			// Assigns a copy so that later edits to the live chain cannot alter startChain while
			// the window can still be shown again.
			icor.colorChain = startChain.getExactCopy();
			icor.refreshAllCorrectors();
		}
		sourcePage = null;
		// Reset so that a later close, without a new accept, discards the edits.
		saveData=false;
	}
	
	public void accept()
	{
		saveData = true;
		setVisible(false);
	}

	public void cancel()
	{
		saveData = false;
		setVisible(false);
	}
	
	public void help()
	{
	}

	/**
	 * Builds the hue circle: the gradient image on layer 0 of a layered pane and six labeled hue
	 * proxies, a center proxy and an amount slider on layer 1 above it.
	 */
	class ImageCorrectionCircle implements ChangeListener
	{
		private JLayeredPane layeredPane;
		private int placementWidth;
		private int placementHeight;
		/**
		 * The empty border pushes the icon this far inside its label; the same offsets are added
		 * to every overlay position so the overlays line up with the icon.
		 */
		private int borderOffsetX = 130;
		private int borderOffsetY = 40;
		private JPanel imagePanel;
		
		public JPanel getPanel() { return imagePanel; }
		
		public ImageCorrectionCircle()
		{
			imagePanel = new JPanel();
			imagePanel.setLayout(new BoxLayout(imagePanel, BoxLayout.X_AXIS));
			imagePanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

			layeredPane = new JLayeredPane();
			layeredPane.setOpaque(false);
			
			ImageIcon icon = ImageUtil.createImageIcon(getClass(), "images/gradient_circle350.png");
			JLabel colorCircle = new JLabel();
			colorCircle.setIcon(icon);
			colorCircle.setVerticalAlignment(SwingConstants.TOP);
			colorCircle.setHorizontalAlignment(SwingConstants.LEFT);

			// Layered panes have no layout manager, so each child needs explicit bounds; 525 by
			// 450 matches the preferred size set below.
			colorCircle.setBounds(0, 0, 525, 450);
			colorCircle.setBorder(BorderFactory.createEmptyBorder(borderOffsetY, borderOffsetX, borderOffsetY, borderOffsetX));
			
			layeredPane.add(colorCircle, new Integer(0));

			// Positions are computed from the icon's own size, not from the label's bounds.
			placementWidth = icon.getIconWidth();
			placementHeight = icon.getIconHeight();

			createAndPlaceLabels();
			
			layeredPane.setPreferredSize(new Dimension(525, 450));
			imagePanel.add(layeredPane);
		}

		/**
		 * Places each hue proxy on an ellipse through the icon's edge. Swing's y axis points down,
		 * so positive angles place proxies below the center. For a 350 by 350 icon, midWidth is
		 * 175: cyan at 180 degrees gets x = -175 + 175 = 0, so the panel is centered on the icon's
		 * left edge plus the 130 offset; magenta at 50 degrees gets x = (int)112.5 + 175 = 287 and
		 * y = (int)134.1 + 175 = 309.
		 */
		public void createAndPlaceLabels()
		{
			int x = 0, y = 0;
			int midWidth = (placementWidth / 2);
			int midHeight = (placementHeight / 2);
			// Each angle pairs by index with the proxy in the same position below: cyan, green,
			// yellow, red, magenta, blue.
			final double[] angle = { 180, 230, 310, 0, 50, 130 };
			Component[] proxies = new Component[] {
					icor.createProxy(ICData.UI_CYAN, UIType.UI_NORMAL),
					icor.createProxy(ICData.UI_GREEN, UIType.UI_NORMAL),
					icor.createProxy(ICData.UI_YELLOW, UIType.UI_NORMAL),
					icor.createProxy(ICData.UI_RED, UIType.UI_NORMAL),
					icor.createProxy(ICData.UI_MAGENTA, UIType.UI_NORMAL),
					icor.createProxy(ICData.UI_BLUE, UIType.UI_NORMAL) };
			JPanel panel;
			for (int i = 0; i < proxies.length; i++)
			{
				x = (int) (Math.cos(Math.toRadians(angle[i])) * midWidth) + midWidth;
				y = (int) (Math.sin(Math.toRadians(angle[i])) * midHeight) + midHeight;
				Component component = proxies[i];
				// Casts each proxy to JLabel and uses its tooltip as the caption; a proxy of any
				// other type would throw ClassCastException.
				panel = wrapAndLabelComponent(component, ((JLabel)component).getToolTipText());
				// Centers the wrapped panel on the computed point; getWidth works before layout
				// because wrapAndLabelComponent sets the panel's size.
				panel.setBounds(x - (panel.getWidth() / 2) + borderOffsetX, y - (panel.getHeight() / 2) + borderOffsetY, panel.getWidth(), panel.getHeight());

				layeredPane.add(panel, new Integer(1));
			}

			JComponent currentBtn = icor.createProxy(ICData.UI_CURRENT, UIType.UI_NORMAL);
			JPanel middlePanel = wrapAndLabelComponent(currentBtn, ((JLabel)currentBtn).getToolTipText());
			middlePanel.setBounds(midWidth - (middlePanel.getWidth() / 2) + borderOffsetX, midHeight - (middlePanel.getHeight() / 2) + borderOffsetY, middlePanel
					.getWidth(), middlePanel.getHeight());
			layeredPane.add(middlePanel, new Integer(1));

			//slider
			colorSlider = new ColorSlider(javax.swing.SwingConstants.VERTICAL, 1, 50, 25);
			// The slider's track and gradient are set up before its value is restored.
			colorSlider.useIsoscelesTriangleTrack(7, false);
			colorSlider.setOpaque(false);
			colorSlider.createPrimaryGradient(Color.DARK_GRAY, Color.LIGHT_GRAY);
			
			colorSlider.setFocusable(false);
			colorSlider.addChangeListener(this);
			// Called after the listener is registered, so if the stored step differs from the
			// initial 25, this fires stateChanged and publishes the value at once.
			colorSlider.setValue(ColorCorrector.currentColorStep);

			//slider label
			String text = getString("amount");
			JLabel sliderLbl = new JLabel(text);
			sliderLbl.setOpaque(true);
			sliderLbl.setForeground(labelTextColor);
			sliderLbl.setBackground(labelColor);
			Font f = sliderLbl.getFont();
			sliderLbl.setFont(f.deriveFont(f.getStyle() | Font.BOLD, f.getSize()));
			sliderLbl.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

			//assemble label and slider
			
			ColorSliderPanel csp = new ColorSliderPanel(sliderLbl, colorSlider, null);
			Dimension d = csp.getPreferredSize();
			// Places the slider right of the circle, past half the center panel's width, and
			// centers its fixed 110-pixel height on the circle (midHeight - 55).
			csp.setBounds((2*midWidth) + borderOffsetX + (middlePanel.getWidth()/2),
					midHeight - 55 + borderOffsetY,
					d.width,
					110);
			csp.setOpaque(false);
			
			layeredPane.add(csp, new Integer(1));
		}

		/**
		 * Three radio buttons share one group and one ModeChangeListener; midtones starts
		 * selected, and setSelected fires no action event, so no mode message goes out at
		 * creation.
		 */
		public JPanel createControlPanel()
		{
			//Create the mode radio buttons and stack them vertically.
			JPanel controlPanel = new JPanel();
			controlPanel.setOpaque(false);
			controlPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
			controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));

			JRadioButton shadowButton = new JRadioButton(getString("shadows"));
			shadowButton.setFocusable(false);
			JRadioButton midtoneButton = new JRadioButton(getString("midtones"));
			midtoneButton.setFocusable(false);
			JRadioButton highlightButton = new JRadioButton(getString("highlights"));
			highlightButton.setFocusable(false);
			ButtonGroup group = new ButtonGroup();
			group.add(shadowButton);
			group.add(midtoneButton);
			group.add(highlightButton);

			ModeChangeListener listener = new ModeChangeListener();
			shadowButton.addActionListener(listener);
			midtoneButton.addActionListener(listener);
			highlightButton.addActionListener(listener);

			controlPanel.add(shadowButton);
			controlPanel.add(midtoneButton);
			controlPanel.add(highlightButton);
			midtoneButton.setSelected(true);
			return controlPanel;
		}

		public void stateChanged(ChangeEvent ce)
		{
			JSlider slider = (JSlider) ce.getSource();
			// Skips intermediate drag values, so a message and a refresh occur once per completed
			// change.
			if (slider.getValueIsAdjusting()) return;
			Messenger.publish(this, new ColorSliderChangedMessage(slider.getValue()));
			// Only color correctors are refreshed; the published message comes first so they can
			// use the new step.
			icor.refreshTypeCorrectors(ColorCorrector.CorrectorType.COLOR_CORRECTOR);
		}
	}

	class ModeChangeListener implements ActionListener
	{
		/**
		 * Finds the mode by comparing the button text with the localized strings. If two keys
		 * translate to the same text, the first match wins; text that matches none sends mode 0.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			JRadioButton button = (JRadioButton) ae.getSource();
			// 1 = shadows, 2 = midtones, 3 = highlights, 0 = unknown button
			int mode = 0;
			if (button.getText().equals(getString("shadows")))
			{
				mode = 1;
			}
			else if (button.getText().equals(getString("midtones")))
			{
				mode = 2;
			}
			else if (button.getText().equals(getString("highlights")))
			{
				mode = 3;
			}
			Messenger.publish(this, new ModeChangedMessage(mode));
		}
	}

	/**
	 * The panel holds a column of three selector buttons at index 0 and one sub panel at index 1;
	 * choosing a button rebuilds the sub panel for that adjustment.
	 */
	class BCSPanel implements ActionListener, ChangeListener
	{
		private JPanel bright;
		private JPanel contrast;
		private JPanel saturate;
		
		private JPanel panel;
		private JPanel controlPanel;
		private JLayeredPane layeredPane;
		private final static int BRIGHTNESS=0;
		private final static int CONTRAST=1;
		private final static int SATURATION=2;

		private int borderOffsetX;

		private LabeledIconButton brightnessBtn;
		private LabeledIconButton contrastBtn;
		private LabeledIconButton saturationBtn;
		
		
		public JPanel getPanel() { return panel; }
		
		public BCSPanel()
		{
			borderOffsetX = 20;
			
			panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			
			//create panels for each corrector
			bright=createSubPanel(BRIGHTNESS);
			contrast=createSubPanel(CONTRAST);
			saturate=createSubPanel(SATURATION);

			//Create main controls panel
			controlPanel = new JPanel();
			controlPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
			controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));
			controlPanel.setOpaque(false);

			ImageIcon brightnessIcon = ImageUtil.createImageIcon(getClass(), "images/brightness.png");
			ImageIcon contrastIcon = ImageUtil.createImageIcon(getClass(), "images/contrast.png");
			ImageIcon saturationIcon = ImageUtil.createImageIcon(getClass(), "images/saturation.png");
			
			brightnessBtn = new LabeledIconButton(getString("brightness"), brightnessIcon, 3);
			contrastBtn = new LabeledIconButton(getString("contrast"), contrastIcon, 3);
			saturationBtn = new LabeledIconButton(getString("saturation"), saturationIcon, 3);
			
			brightnessBtn.setFocusable(false);
			contrastBtn.setFocusable(false);
			saturationBtn.setFocusable(false);
			
			brightnessBtn.addActionListener(this);
			contrastBtn.addActionListener(this);
			saturationBtn.addActionListener(this);
	
			Insets buttonInsets = new Insets(1, 2, 1, 2);
			brightnessBtn.setMargin(buttonInsets);
			contrastBtn.setMargin(buttonInsets);
			saturationBtn.setMargin(buttonInsets);
			
			Dimension dim1 = brightnessBtn.getPreferredSize();
			Dimension dim2 = contrastBtn.getPreferredSize();
			Dimension dim3 = saturationBtn.getPreferredSize();
			// The widest preferred width becomes each button's minimum, maximum and size, so the
			// vertical BoxLayout gives all three equal widths.
			int maxWidth=dim1.width;
			if (dim2.width > maxWidth) maxWidth = dim2.width;
			if (dim3.width > maxWidth) maxWidth = dim3.width;
			
			controlPanel.add(brightnessBtn);
			controlPanel.add(Box.createVerticalGlue());
			controlPanel.add(contrastBtn);
			controlPanel.add(Box.createVerticalGlue());
			controlPanel.add(saturationBtn);			
			controlPanel.add(Box.createVerticalGlue());
			
			controlPanel.setAlignmentX(0.0f);
			controlPanel.setAlignmentY(0.5f);

			//add stuff to main panel
			panel.add(controlPanel);
			panel.add(bright);
			panel.setBorder(new LineBorder(Color.BLACK));
			
			brightnessBtn.setMaximumSize(new Dimension(maxWidth, dim1.height));
			brightnessBtn.setMinimumSize(new Dimension(maxWidth, dim1.height));
			brightnessBtn.setSize(new Dimension(maxWidth, dim1.height));

			contrastBtn.setMaximumSize(new Dimension(maxWidth, dim2.height));
			contrastBtn.setMinimumSize(new Dimension(maxWidth, dim2.height));
			contrastBtn.setSize(new Dimension(maxWidth, dim2.height));

			saturationBtn.setMaximumSize(new Dimension(maxWidth, dim3.height));
			saturationBtn.setMinimumSize(new Dimension(maxWidth, dim3.height));
			saturationBtn.setSize(new Dimension(maxWidth, dim3.height));

			brightnessBtn.drawSelectionOutline(true, Color.RED);
			contrastBtn.drawSelectionOutline(true, Color.RED);
			saturationBtn.drawSelectionOutline(true, Color.RED);

			brightnessBtn.setSelected(true);
		}
		
		public void actionPerformed(ActionEvent ae)
		{
			// Compares the source's parent with the buttons, so clicks are expected from a child
			// component inside a LabeledIconButton; a source with no parent is ignored.
			Component o = (Component) ae.getSource();
			Container p = o.getParent();

			if (p==null) return;
			
			if (p.equals(brightnessBtn))
			{
				brightnessBtn.setSelected(true);
				contrastBtn.setSelected(false);
				saturationBtn.setSelected(false);
				
				// Index 1 is always the current sub panel, since the control column was added
				// first. Rebuilding creates fresh proxies and a slider set to the current stored
				// step.
				panel.remove(1);
				bright=createSubPanel(BRIGHTNESS);
				panel.add(bright);
				panel.validate();
				panel.repaint();
			}else if (p.equals(contrastBtn))
			{
				brightnessBtn.setSelected(false);
				contrastBtn.setSelected(true);
				saturationBtn.setSelected(false);
				
				panel.remove(1);
				contrast=createSubPanel(CONTRAST);
				panel.add(contrast);
				panel.validate();
				panel.repaint();
			}else if (p.equals(saturationBtn))
			{
				brightnessBtn.setSelected(false);
				contrastBtn.setSelected(false);
				saturationBtn.setSelected(true);
				
				panel.remove(1);
				saturate=createSubPanel(SATURATION);
				panel.add(saturate);
				panel.validate();
				panel.repaint();
			}
		}
		
		/**
		 * Reassigns the shared layeredPane field before createAndPlaceLabels, which adds into that
		 * field, so the two calls must stay in this order. The size is set directly because it has
		 * not been laid out: 525 by 150 gives a width of (int)(525 * 0.8) = 420 and a height of
		 * 150.
		 */
		private JPanel createSubPanel(int correctType)
		{
			JPanel bcsPanel;
			Dimension d;
			
			bcsPanel = new JPanel();
			bcsPanel.setOpaque(false);
			
			layeredPane = new JLayeredPane();
			layeredPane.setPreferredSize(new Dimension(525,150));
			layeredPane.setOpaque(false);
			
			d = layeredPane.getPreferredSize();
			bcsPanel.setSize(d.width, d.height);
			
			createAndPlaceLabels(correctType, (int)(bcsPanel.getWidth()*.8), bcsPanel.getHeight());
			
			bcsPanel.add(layeredPane);
			
			return bcsPanel;
		}
		
		/**
		 * With width 420 and height 150, midWidth is 210 and midHeight is 75. The lower proxy is
		 * centered at (int)(210 - 138.6) = 71, the higher at (int)(210 + 138.6) = 348, and the
		 * slider panel starts at x = 420 + 20 = 440, y = 75 - 55 = 20.
		 */
		private void createAndPlaceLabels(int correctType, int width, int height)
		{
			int x = 0;
			int midWidth = (width/2);
			int midHeight = (height/2);
			
			JComponent lowerBtn = null;
			UIProperty lowerProperty = null;
			JComponent currentBtn = null;
			JComponent higherBtn = null;
			UIProperty higherProperty = null;
			
			switch(correctType)
			{
				case BRIGHTNESS:
					lowerProperty = ICData.UI_DARKER;
					higherProperty = ICData.UI_LIGHTER;
					break;
				case CONTRAST:
					lowerProperty = ICData.UI_LESS_CONTRAST;
					higherProperty = ICData.UI_MORE_CONTRAST;
					break;
				case SATURATION:
					lowerProperty = ICData.UI_DESATURATE;
					higherProperty = ICData.UI_SATURATE;
					break;
				default:
					break;
			}
			
			// An unknown type leaves both properties null, so only the current proxy is placed.
			if (lowerProperty!=null)
			{
				lowerBtn = icor.createProxy(lowerProperty,UIType.UI_NORMAL);
				JPanel leftPanel = wrapAndLabelComponent(lowerBtn, ((JLabel)lowerBtn).getToolTipText());
				x = (int)(midWidth - (.66*midWidth));
				leftPanel.setBounds(x - (leftPanel.getWidth() / 2),
						midHeight - (leftPanel.getHeight() / 2),
						leftPanel.getWidth(),
						leftPanel.getHeight());
				layeredPane.add(leftPanel, new Integer(1));
			}
			
			currentBtn = icor.createProxy(ICData.UI_CURRENT,UIType.UI_NORMAL);
			JPanel middlePanel = wrapAndLabelComponent(currentBtn, ((JLabel)currentBtn).getToolTipText());
			middlePanel.setBounds(midWidth - (middlePanel.getWidth() / 2),
				midHeight - (middlePanel.getHeight() / 2),
				middlePanel.getWidth(),
				middlePanel.getHeight());
			layeredPane.add(middlePanel, new Integer(1));
			
			if (higherProperty!=null)
			{
				higherBtn = icor.createProxy(higherProperty,UIType.UI_NORMAL);
				JPanel rightPanel = wrapAndLabelComponent(higherBtn, ((JLabel)higherBtn).getToolTipText());
				x = (int)(midWidth + (.66*midWidth));
				rightPanel.setBounds(x - (rightPanel.getWidth() / 2),
						midHeight - (rightPanel.getHeight() / 2),
						rightPanel.getWidth(),
						rightPanel.getHeight());
				layeredPane.add(rightPanel, new Integer(1));
			}
			
			ColorSlider slider = null;
			switch(correctType)
			{
				case BRIGHTNESS:
					// Each slider runs from 1 to 50 and starts at the step stored for its
					// corrector type, so a rebuilt panel shows the last value used.
					brightnessSlider = new ColorSlider(javax.swing.SwingConstants.VERTICAL,1,50,ColorCorrector.currentBrightnessStep);
					slider = brightnessSlider; 
					break;
				case CONTRAST:
					contrastSlider = new ColorSlider(javax.swing.SwingConstants.VERTICAL,1,50,ColorCorrector.currentContrastStep);
					slider = contrastSlider; 
					break;
				case SATURATION:
					saturationSlider = new ColorSlider(javax.swing.SwingConstants.VERTICAL,1,50,ColorCorrector.currentSaturationStep);
					slider = saturationSlider; 
					break;
				default:
					break;
			}
			
			if (slider!=null)
			{
				// The listener is added before any value change, but the value comes from the
				// constructor, so building a panel publishes nothing.
				slider.addChangeListener(this);
				slider.useIsoscelesTriangleTrack(7, false);
				slider.setOpaque(false);
				slider.createPrimaryGradient(Color.DARK_GRAY, Color.LIGHT_GRAY);
				slider.setFocusable(false);
			}
			
			String text = getString("amount");
			JLabel sliderLbl = new JLabel(text);
			sliderLbl.setOpaque(true);
			sliderLbl.setForeground(labelTextColor);
			sliderLbl.setBackground(labelColor);
			Font f = sliderLbl.getFont();
			sliderLbl.setFont(f.deriveFont(f.getStyle() | Font.BOLD, f.getSize()));
			sliderLbl.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	
			ColorSliderPanel csp = new ColorSliderPanel(sliderLbl, slider, null);
			Dimension d = csp.getPreferredSize();
			csp.setBounds((2*midWidth) + borderOffsetX,
					midHeight - 55,
					d.width,
					110);
			
			csp.setOpaque(false);
			
			layeredPane.add(csp, new Integer(1));
		}

		public void stateChanged(ChangeEvent ce)
		{
			JSlider slider = (JSlider) ce.getSource();
			if (slider.getValueIsAdjusting()) return;
			// Matches by the current fields; each type publishes its own message and then
			// refreshes only correctors of that type.
			if (slider.equals(brightnessSlider))
			{
				Messenger.publish(this, new BrightnessSliderChangedMessage(slider.getValue()));
				icor.refreshTypeCorrectors(ColorCorrector.CorrectorType.BRIGHTNESS_CORRECTOR);
			} else if (slider.equals(contrastSlider))
			{
				Messenger.publish(this, new ContrastSliderChangedMessage(slider.getValue()));
				icor.refreshTypeCorrectors(ColorCorrector.CorrectorType.CONTRAST_CORRECTOR);
			} else if (slider.equals(saturationSlider))
			{
				Messenger.publish(this, new SaturationSliderChangedMessage(slider.getValue()));
				icor.refreshTypeCorrectors(ColorCorrector.CorrectorType.SATURATION_CORRECTOR);
			}
		}
	}
	
	/**
	 * Stacks the component over a bold caption in a vertical box. The size is set to the preferred
	 * size so callers can read getWidth and getHeight when placing it in a layered pane.
	 */
	final JPanel wrapAndLabelComponent(final Component c, String label)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		panel.setAlignmentX(0.5f);
		panel.setAlignmentY(0.5f);
		panel.setOpaque(false);
		
		panel.add(c);
		JLabel lbl = new JLabel(label);
		Font f = lbl.getFont();
		lbl.setFont(f.deriveFont(f.getStyle() | Font.BOLD, f.getSize()));
		// Uses the component's x alignment so the vertical BoxLayout lines up the caption and the
		// component.
		lbl.setAlignmentX(c.getAlignmentX());
		lbl.setOpaque(true);
		lbl.setBackground(labelColor);
		lbl.setForeground(labelTextColor);
		lbl.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		// Clicking the label forwards a click to the wrapped component
		lbl.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// The synthetic click has no modifiers, position (0, 0) and a click count of 0, so
				// listeners on the component must not rely on those values.
				MouseEvent me = new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 0, false);
				c.dispatchEvent(me);
			}
		});
		panel.add(lbl);
	
		// Without this the size stays zero until a layout runs, and centering by getWidth and
		// getHeight in the callers would be off.
		panel.setSize(panel.getPreferredSize());
		
		return panel;
	}
}
