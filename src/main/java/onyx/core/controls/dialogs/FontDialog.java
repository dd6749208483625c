package onyx.core.controls.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.text.AttributedCharacterIterator.Attribute;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.jcip.annotations.GuardedBy;

import onyx.core.source.variabledata.TextAnnotationProperties;
import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.color.colorchooser.OnxColorChooser;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ParagraphAnnotation;
import onyx.framework.media.jai.annotations.ParagraphAnnotation.Fit;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.utils.FontUtil;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Justification;
import onyx.framework.utils.Justification.Justify;
import onyx.framework.utils.Resolution;

/**
 * A sophisticated dialog to get a font from the user.
 * A composition of {@link FontLabel} {@link ColorPanel}
 * and {@link PreviewPanel}.
 * 
 */
@LanguageResourceKey("core/controls/dialogs")
public class FontDialog extends BasicDialog implements ChangeListener, DialogListener
{
	/**
	 * The list is filled once per class load with every installed family at plain style, size 10.
	 * Only the name is used later.
	 */
	private static ArrayList<Font> fonts = new ArrayList<Font>();
	GenericComboBox<FontLabel> fontCombo; 
	
	IntegerEdit sizeSpinner;
	private GenericComboBox<STYLE> styleCombo;
	private FitButton fitButton;
	private JustifyButton justifyButton;
	
	ColorPanel foregroundButton; 
	ColorPanel backgroundButton;
	
	PreviewPanel previewPanel;
	
	OnxColorChooser colorChooser;
	
	private boolean okPressed = false;
	
	String sampleText = FontDialog.getString("font_sample_text");
	
	private TextAnnotationProperties properties;
	
	private IColorToMonitorConvert monitorConvert;

	static
	{
		String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for(int i = 0; i < families.length; ++ i)
			fonts.add(new Font(families[i], Font.PLAIN, 10));
	}

	/**
	 * Create a FontDialog.
	 * 
	 * @param owner The owner of this dialog.
	 * @param properties The properties that defines the font settings.
	 */
	public FontDialog(Component owner, TextAnnotationProperties properties)
	{
		super(owner, true);
		
		this.properties = properties;

		init();
	}
	
	/**
	 * Create a FontDialog with default properties.
	 * 
	 * @param owner The owner of this dialog.
	 */
	public FontDialog(Component owner)
	{
		this(owner, new TextAnnotationProperties());
	}

	/**
	 * Get the resource string for the given key from
	 * the properties file associated with this class.
	 * 
	 * @param key The key to the resource string.
	 * @return The resource string.
	 */
	static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(FontDialog.class, key);
	}
	
	/**
	 * Initialize the dialog with all controls. 
	 */
	private void init()
	{
		// Set the title bar text.
		setTitle(getString("font_settings"));
		
		// Set the buttons so they all show and the ok button is default.
		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);
		
		// Make this object the listener for the button pushes.
		setListener(this);

		// Create the main content panel.
		JPanel mainPanel = new JPanel();

		// Use an StackedBorderLayout with a 5 pixel inset for a pleasant offset
		// from the dialog edge and a 5 pixels space between controls.
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mainPanel.setLayout(new StackedBorderLayout(5,5));
		
		// The 'settings' panel contains all the controls for getting attributes
		// from the user.
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new SpringLayout());
		
		// Create the font combo box.
		fontCombo = new GenericComboBox<FontLabel>();

		// Put the fonts into the font combo box.
		if(fonts != null && fonts.size() > 0)
		{
			for(Font font : fonts)
			{
				// Test if the font can display the text.
				boolean supportsSampleText = font.canDisplayUpTo(sampleText) == -1;
				
				if(supportsSampleText == true)
				{
					FontLabel fontLabel = new FontLabel(this, font);
					fontCombo.addItem(fontLabel);
					
					// The font whose name matches the stored name is preselected, ignoring case.
					// If nothing matches, the combo keeps its default first item.
					if(font.getFontName().compareToIgnoreCase(properties.fontName) == 0)
						fontCombo.setSelectedItem(fontLabel);
				}
			}
		}
		fontCombo.addActionListener(this);
		
		// Add them to the controlPanel.
		controlPanel.add(new JLabel(getString("font_colon")));
		controlPanel.add(fontCombo);

		// Create the size spinner.
		sizeSpinner = new IntegerEdit(properties.fontSize, 6, 5000, 1);
		sizeSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
		sizeSpinner.addChangeListener(this);
		
		controlPanel.add(new JLabel(getString("size_colon")));
		controlPanel.add(sizeSpinner);
		
		// Create the style combo box.
		styleCombo = new GenericComboBox<STYLE>();
		styleCombo.addItem(STYLE.NONE);
		styleCombo.addItem(STYLE.BOLD);
		styleCombo.addItem(STYLE.ITALICS);
		styleCombo.addItem(STYLE.BOLD_ITALICS);
		
		// Determine which style to start with.
		boolean isBold = properties.fontWeight != TextAttribute.WEIGHT_REGULAR.floatValue();
		boolean isItalics = properties.fontPosture != TextAttribute.POSTURE_REGULAR.floatValue();
		
		// Select the matching style item.
		if(isBold == true && isItalics == true)
			styleCombo.setSelectedItem(STYLE.BOLD_ITALICS);
		else if(isBold == true)
			styleCombo.setSelectedItem(STYLE.BOLD);
		else if(isItalics == true)
			styleCombo.setSelectedItem(STYLE.ITALICS);

		styleCombo.addActionListener(this);
		
		// Add them to the controlPanel.
		controlPanel.add(new JLabel(getString("style_colon")));
		controlPanel.add(styleCombo);
		
		// Create the color panels.
		foregroundButton = new ColorPanel(this, properties.foregroundColor);
		
		// Add them to the controlPanel.
		controlPanel.add(new JLabel(getString("color_colon")));
		controlPanel.add(foregroundButton);
		
		// Create the color panels.
		backgroundButton = new ColorPanel(this, properties.backgroundColor);
		
		// Add them to the controlPanel.
		controlPanel.add(new JLabel(getString("background_colon")));
		controlPanel.add(backgroundButton);

		// Determine widths and heights.
		boolean hasWidth = properties.placement.getWidth() > 0;
		boolean hasHeight = properties.placement.getHeight() > 0;
		
		// Create the Justify Button.
		justifyButton = new JustifyButton(hasWidth, hasHeight, properties.justification);
		justifyButton.setNotifyOnSelectionChange(true);
		justifyButton.setCloseOnSelectionChange(true);

		justifyButton.addActionListener(this);

		// Add them to the controlPanel.
		controlPanel.add(new JLabel(getString("justify_colon")));
		controlPanel.add(getHPanel(justifyButton));
		
		// Create the Fit Button.
		fitButton = new FitButton(hasWidth, hasHeight, properties.placeFit);
		fitButton.setNotifyOnSelectionChange(true);
		fitButton.setCloseOnSelectionChange(true);

		fitButton.addActionListener(this);

		// Add them to the controlPanel.
		controlPanel.add(new JLabel(getString("wrap_colon")));
		controlPanel.add(getHPanel(fitButton));
		
		// The grid is 7 rows by 2 columns, one row per label and control pair added above. Adding
		// or removing a row means changing this count.
		SpringUtilities.makeCompactGrid(controlPanel, 7, 2, 0, 0, 5, 4);
		
		// Create the PreviewPanel.
		previewPanel = new PreviewPanel(this);
		previewPanel.setPreferredSize(new Dimension(200, 80));
		
		JPanel pp = new JPanel();
		pp.setLayout(new StackedBorderLayout(5,5));
		pp.add(previewPanel, BorderLayout.CENTER);
		pp.setBorder(BorderFactory.createTitledBorder(getString("preview")));

		// Add the main panels.
		mainPanel.add(controlPanel, BorderLayout.NORTH);
		mainPanel.add(previewPanel, BorderLayout.CENTER);

		// Set the content pane to the mainPanel.
		setView(mainPanel);
		
		// Update the preview panel to be sure it matches the settings.
		previewPanel.updatePreview();
		
	}
	
	/**
	 * Get the TextAnnotationProperties this object is representing.
	 */
	public TextAnnotationProperties getProperties()
	{
		return properties;
	}
	
	/**
	 * Set the sample text in the preview panel. This value defaults
	 * to the localized sample text. Send null to set to the default.
	 * 
	 * @param sampleText The sample text.
	 */
	public void setSampleText(String sampleText)
	{
		if(sampleText == null)
			sampleText = getString("font_sample_text");
		
		this.sampleText = sampleText;

		previewPanel.updatePreview();
	}

	/**
	 * Set the color to monitor converter.
	 * 
	 * @param convert The converter.
	 */
	public void setColorToMonitorConvert(IColorToMonitorConvert convert)
	{
		this.monitorConvert = convert;
	}

	/**
	 * Get the font constructed from user input.
	 * 
	 * @return The font constructed from user input.
	 */
	public Font getFont()
	{
		Font f = fontCombo.getSelectedItem().font;
		
		// The chosen style bits are ORed onto the listed font's own style. All listed fonts are
		// created PLAIN, so in practice only the style combo decides.
		return new Font(f.getFontName(),
				f.getStyle() | (isBold() == true ? Font.BOLD : Font.PLAIN)
				| (isItalics() == true ? Font.ITALIC : Font.PLAIN),
				getFontSize());
	}

	/**
	 * Set the parameters of the font for editing in the dialog.
	 * 
	 * @param font The font to represent.
	 */
	public void setFont(Font font)
	{
		int style = font.getStyle();
		
		STYLE styleItem;
		
		// Determine the style type and convert it to the 
		// style dialog type.
		if((style & Font.BOLD) != 0 && (style & Font.ITALIC) == 0)
			styleItem = STYLE.BOLD;
		else if((style & Font.ITALIC) != 0 && (style & Font.BOLD) == 0)
			styleItem = STYLE.ITALICS;
		else if((style & Font.BOLD) != 0 && (style & Font.ITALIC) != 0)
			styleItem = STYLE.BOLD_ITALICS;
		else
			styleItem = STYLE.NONE;

		styleCombo.setSelectedItem(styleItem);
		sizeSpinner.setValue(font.getSize());
	
		// Determine which item in the combo box this font is.
		for(int i = 0; i < fontCombo.getItemCount(); ++ i)
		{
			String newFontName = font.getFontName();
			String thisFontName = fontCombo.getItemAt(i).font.getFontName();
			if(newFontName.compareToIgnoreCase(thisFontName) == 0)
			{
				fontCombo.setSelectedIndex(i);
				break;
			}
		}
	}

	/**
	 * Get the font name selected font. This will contain only
	 * the part of the font that is default, meaning paticular
	 * style choices are just boolean members.
	 */
	public String getFontName()
	{
		return fontCombo.getSelectedItem().font.getFontName();
	}
	
	/**
	 * Set the family of the font we like.
	 * 
	 * @param name The name of the family.
	 */
	public void setFontName(String name)
	{
		// Determine which font family this family is.
		for(int i = 0; i < fontCombo.getItemCount(); ++ i)
		{
			String newFontName = name;
			String thisFontName = fontCombo.getItemAt(i).font.getFontName();
			if(newFontName.compareToIgnoreCase(thisFontName) == 0)
			{
				fontCombo.setSelectedIndex(i);
				break;
			}
		}
	}
	
	public int getFontSize()
	{
		return sizeSpinner.getValue();
	}
	
	public void setFontSize(int fontSize)
	{
		sizeSpinner.setValue(fontSize);
		previewPanel.updatePreview();
	}
	
	public boolean isItalics()
	{
		// The combo is filled with all four values and an item is always selected, so item is not
		// null here.
		STYLE item = styleCombo.getSelectedItem();

		return item.equals(STYLE.ITALICS) || item.equals(STYLE.BOLD_ITALICS);
	}
	
	public boolean isBold()
	{
		STYLE item = styleCombo.getSelectedItem();

		return item.equals(STYLE.BOLD) || item.equals(STYLE.BOLD_ITALICS);
	}
	
	public void setStyle(STYLE style)
	{
		styleCombo.setSelectedItem(style);
		previewPanel.updatePreview();
	}

	/**
	 * Get the current font foreground color.
	 * @return The current font foreground color.
	 */
	public Color getForegroundColor()
	{
		return foregroundButton.color;
	}
	
	/**
	 * Set the foreground color of the font.
	 * @param color The foreground color of the font.
	 */
	public void setForegroundColor(Color color)
	{
		foregroundButton.setColor(color);
	}

	/**
	 * Get the current background color.
	 * @return The current background color.
	 */
	public Color getBackgroundColor()
	{
		return backgroundButton.color;
	}
	
	/**
	 * Set the background color of the font.
	 * @param color The background color of the font.
	 */
	public void setBackgroundColor(Color color)
	{
		backgroundButton.setColor(color);
	}

	/**
	 * Get the justification setting.
	 * @return The justification.
	 */
	public Justification getJustification()
	{
		return (Justification)justifyButton.getSelectedIdentifier();
	}
	
	/**
	 * Set the justification setting for the font.
	 * @param justification The justification.
	 */
	public void setJustification(Justification justification)
	{
		justifyButton.setSelectedItem(justification);
		previewPanel.updatePreview();
	}
	
	/**
	 * Get the wrap behavior.
	 * @return The wrap behavior.
	 */
	public Fit getFit()
	{
		return (Fit)fitButton.getSelectedIdentifier();
	}
	
	/**
	 * Set the wrap behavior.
	 * @param fit The behavior.
	 */
	public void setFit(Fit fit)
	{
		fitButton.setSelectedItem(fit);
	}
	
	/**
	 * Set the only enabled item of the fit settings.
	 * 
	 * @param fit The only enabled item.
	 */
	public void setOnlyEnableItem(Fit fit)
	{
		if(fit != null)
			fitButton.setOnlyEnabledItem(fit);
	}
	
	/**
	 * If the user pressed accept.
	 * 
	 * @return True if accept pressed.
	 */
	public boolean okPressed()
	{
		return okPressed;
	}
	
	/**
	 * Create a panel that will fill the given component horizontally.
	 * 
	 * @param component The component for the panel to contain.
	 * @return The panel.
	 */
	private JPanel getHPanel(JComponent component)
	{
		JPanel panel = new JPanel();
		StackedBorderLayout layout = new StackedBorderLayout(5, 5);
		panel.setLayout(layout);
		panel.add(component, BorderLayout.WEST);
		panel.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
		return panel;
	}
	
	/**
	 * Carry out the usual accept functionality where the settings
	 * are saved into the properties object. 
	 */
	@Override
	public void accept()
	{
		// Accepting writes every setting back into the shared properties object, which the caller
		// passed in and still holds.
		okPressed = true;
		
		// Save the style in the properties.
		properties.fontName = getFontName();
		properties.fontSize = getFontSize();
		
		// Saving maps bold to WEIGHT_BOLD and italic to POSTURE_OBLIQUE. These round-trip through
		// the not-regular checks in init.
		properties.fontWeight = 
			isBold() ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR;
		properties.fontPosture = isItalics() ? 
				TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR;
		
		properties.foregroundColor = getForegroundColor();
		properties.backgroundColor = getBackgroundColor();
		
		properties.justification = getJustification();
		
		properties.placeFit = getFit();
	}
	
	/**
	 * Carry out the usual cancel functionality.
	 */
	@Override
	public void cancel()
	{
	}

	/**
	 * Carry out the usual help functionality.
	 */
	@Override
	public void help()
	{
	}
	
	/**
	 * Events from the dialog's own controls only refresh the preview. Anything else, such as the
	 * accept and cancel buttons, is handed to the base dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// If a combo box or button changed, update the preview.
		if(e.getSource().equals(fontCombo) == true)
			previewPanel.updatePreview();
		else if(e.getSource().equals(styleCombo) == true)
			previewPanel.updatePreview();
		else if(e.getSource().equals(justifyButton) == true)
			previewPanel.updatePreview();
		else if(e.getSource().equals(fitButton) == true)
			previewPanel.updatePreview();
		else
			super.actionPerformed(e);
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// Only changes from the size spinner refresh the preview.
		if(e.getSource().equals(sizeSpinner) == true)
			previewPanel.updatePreview();
	}

	public static void main(String[] args)
	{
		LookAndFeelManager.setNativeLookAndFeel();

		TextAnnotationProperties prop = new TextAnnotationProperties(new Rectangle(10, 10), 
				Fit.ShrinkFill, new Justification(Justify.CENTER, Justify.LEFT), "Arial", 
				TextAttribute.WEIGHT_BOLD.floatValue(), TextAttribute.POSTURE_OBLIQUE.floatValue(),
				15, Color.red, Color.yellow, false);
		
		FontDialog dialog = new FontDialog(null, prop);
		dialog.setVisible(true);
		
		if(dialog.okPressed())
		{
		}
	}

	/**
	 * A panel that has a color chooser associated to it. Whenever this
	 * is clicked, a color chooser showing the current color of the panel
	 * will appear. This class uses the OnxColorChooser.
	 */
	@SuppressWarnings("serial")
	static class ColorPanel extends JPanel implements MouseListener
	{
		private JPanel colorPanel = new JPanel();
		
		/**
		 * The color the panel is currently showing.
		 */
		Color color;
		
		/**
		 * The FontDialog this panel is associated with.
		 */
		final FontDialog fontDialog;
		
		/**
		 * Create a ColorPanel. Must associate to a FontDialog is it will
		 * influence some settings of the FontDialog. See FontDialog to 
		 * see how this class is used.
		 * 
		 * @param fontDialog The FontDialog this button is associated with.
		 * @param color The initial color of the button.
		 */
		public ColorPanel(FontDialog fontDialog, Color color)
		{
			super();
			
			this.fontDialog = fontDialog;
			
			colorPanel.setPreferredSize(new Dimension(10,15));
			colorPanel.setOpaque(true);
			colorPanel.addMouseListener(this);
			setColor(color);
			
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black), 
					BorderFactory.createEmptyBorder(2, 2, 2, 2)));

			setLayout(new StackedBorderLayout());
			add(colorPanel);
		}
		
		/**
		 * Set the color shown by the panel.
		 * 
		 * @param color The color to show.
		 */
		public void setColor(Color color)
		{
			this.color = color;
			
			// A null color is shown as fully transparent white. Otherwise the color is rebuilt
			// from getRGB, so the swatch always shows it opaque, while the field keeps the
			// original color.
			colorPanel.setBackground(color == null ? 
					new Color(255, 255, 255, 0) : new Color(color.getRGB()));
			
			colorPanel.repaint();
		}

		@Override
		public void mouseClicked(MouseEvent e)
		{
			// Create a new color chooser with the selected color
			// as the initial color.
			fontDialog.colorChooser = new OnxColorChooser(fontDialog.dialog, color, 
					null, true, null, false, true, null);
			fontDialog.colorChooser.setColor(color);
			fontDialog.colorChooser.setVisible(true);
			
			// If the user pushed "ok" and they've picked a color, update the panel color.
			if(fontDialog.colorChooser.acceptPressed() == true && 
					fontDialog.colorChooser.getColor() != null)
			{
				setColor(fontDialog.colorChooser.getColor());

				// Update the preview image.
				fontDialog.previewPanel.updatePreview();
			}
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
		}

		@Override
		public void mouseEntered(MouseEvent e)
		{
		}

		@Override
		public void mouseExited(MouseEvent e)
		{
		}
	}

	/**
	 * A combo box item that displays a font name.
	 */
	@SuppressWarnings("serial")
	static class FontLabel
	{
		/**
		 * The font this item represents.
		 */
		Font font;
		
		/**
		 * The FontDialog this item is associated with.
		 */
		private final FontDialog fontDialog;
		
		/**
		 * Create a FontLabel with the font it represents.
		 * 
		 * @param font The font this item represents.
		 */
		public FontLabel(FontDialog fontDialog, Font font)
		{
			super();
			
			this.fontDialog = fontDialog;
			this.font = font;
		}
		
		/**
		 * Override to return the font name.
		 */
		@Override
		public String toString()
		{
			// Show the name of the font.
			return font.getFontName();
		}

	}

	/**
	 * A panel that renders a preview of the current font settings.
	 */
	@SuppressWarnings("serial")
	static class PreviewPanel extends JPanel implements ComponentListener
	{
		/**
		 * paint draws previewImage while holding this lock.
		 */
		private final Object updateLock = new Object();
		
		/**
		 * The resolution at which the preview is rendered.
		 */
		private final Resolution previewRes;
		
		/**
		 * The image being shown in this panel.
		 */
		@GuardedBy("updateLock") private BufferedImage previewImage;
		
		/**
		 * The FontDialog this panel is associated with.
		 */
		final FontDialog fontDialog;
		
		/**
		 * Create a PreviewPanel. Must associate to a FontDialog is it will
		 * influence some settings of the FontDialog. See FontDialog to 
		 * see how this class is used.
		 * 
		 * @param fontDialog The FontDialog this panel is associated with.
		 */
		public PreviewPanel(FontDialog fontDialog)
		{
			super();

			this.fontDialog = fontDialog;

			// Add a component listener so an update can occur when the panel resizes.
			addComponentListener(this);
			
			// Set the DPI based on the current screen resolution.
			int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
			// The same dots per inch value is used for both axes.
			previewRes = new Resolution(dpi, dpi);
			
			// Create the first image.
			updatePreviewImage();
		}
		
		/**
		 * Tell the preview component it needs to update.
		 */
		public void updatePreview()
		{
			updatePreviewImage();
			
			repaint();
		}
		
		/**
		 * Update the image according to the current settings.
		 */
		private void updatePreviewImage()
		{
			Collection<Annotation> annotations = new LinkedList<Annotation>();
			
			// getBounds returns a copy, so clamping and overwriting it below leaves the panel's
			// own bounds untouched.
			Rectangle repositioned = getBounds();
			
			if(repositioned.width < 0)
				repositioned.width = 0;
			if(repositioned.height < 0)
				repositioned.height = 0;

			Annotation annotation = getAnnotation(fontDialog.sampleText, previewRes);
			
			// If is bounds are empty, then use the annotations bounds.
			Rectangle placement = annotation.getPlacement();
			// Before the panel is laid out its bounds are empty, so the annotation's placement is
			// used instead; otherwise the render would be asked for a zero sized image.
			if(repositioned.width == 0 || repositioned.height == 0)
			{
				repositioned.x = placement.x;
				repositioned.y = placement.y;
				repositioned.width = placement.width;
				repositioned.height = placement.height;
			}
			
			
			annotations.add(annotation);
			
			// Set the image layout to be compatible with the panel's BufferedImage.
			ImageLayout layout = new ImageLayout();
			ColorModel colorModel = ColorModel.getRGBdefault();
			ColorSpace colorSpace = colorModel.getColorSpace();
			layout.setColorModel(colorModel);
			// The 64 by 64 size only sets the tile sample layout, not the size of the rendered
			// image, which comes from the "size" parameter.
			layout.setSampleModel(colorModel.createCompatibleSampleModel(
					64, 64));

			// Create a RenderingHints with the layout above.
			RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
			
			// Set the background color to white for sRGB.
			Number bgColor[] = new Number[]{colorSpace.isCS_sRGB() ? 255 : 0};
			
			hints.add(CacheManager.getCacheHint("DEFAULT_CACHE"));
			
			// Create a ParameterBlockJAI with the above render attributes.
			ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
			pb.setParameter("annotations", annotations);
			pb.setParameter("fillColor", bgColor);
			// The rendered canvas spans from 0,0 to the far corner of the preview region, so it
			// must include the x and y offset as well as the size. For example, x 10 and width 200
			// give a canvas 210 wide.
			pb.setParameter("size", new Dimension(repositioned.x + repositioned.width, repositioned.y + repositioned.height));
			
			// Render the image with JAI.
			PlanarImage out = JAI.create("Annotator", pb, hints);
			
			// Crop the rendered image to the preview region and move its origin to 0,0.
			Rectangle imgRect = out.getBounds();
			// The crop size is the image extent less the offset of the region inside it. An image
			// at x 0, 210 wide, with a region at x 10 gives a crop 200 wide.
			Dimension cropDim = new Dimension(
					(int)imgRect.getWidth() + ((int)imgRect.getX() - repositioned.x),
					(int)imgRect.getHeight() + ((int)imgRect.getY() - repositioned.y));
			BufferedImage crop = ImageUtil.planarToBufferedImage(
					JAICreator.moveOriginTo(
							JAICreator.createCropOp(
									out, new Rectangle(repositioned.getLocation(), cropDim), null)
									, 0, 0, null));
			// This assignment is not made under updateLock, even though paint reads the field
			// while holding it.
			previewImage = crop;
		}
		
		/**
		 * Get new annotation.
		 */
		public Annotation getAnnotation(String text, Resolution res)
		{
			// Use the component bounds as the placement of the annotation.
			Rectangle placement = getBounds();
			
			// Only the family name is taken from the combo item. Style and size come from the
			// style combo and spinner, so the fixed plain style and size 12 here never reach the
			// preview.
			Font tempf = new Font(fontDialog.fontCombo.getSelectedItem().font.getFontName(), 
					Font.PLAIN, 12);
			// The point size is scaled by the screen resolution, so the preview matches what is
			// shown at monitor DPI.
			Font f = FontUtil.getFont(tempf, fontDialog.sizeSpinner.getValue(), res);
			
			Map<Attribute, Object> attributes = new HashMap<Attribute, Object>();
			attributes.put(TextAttribute.FONT, f);
			attributes.put(TextAttribute.FAMILY, f.getFamily());
			attributes.put(TextAttribute.FOREGROUND, fontDialog.foregroundButton.color);
			attributes.put(TextAttribute.WEIGHT, 
					fontDialog.isBold() ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
			attributes.put(TextAttribute.POSTURE, 
					fontDialog.isItalics() ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
			// SIZE and TRANSFORM are copied from the scaled font, so the attribute map rebuilds it
			// with the chosen weight and posture added.
			attributes.put(TextAttribute.SIZE, f.getSize());
			attributes.put(TextAttribute.TRANSFORM, f.getTransform());
			f = new Font(attributes);
			
			ParagraphAnnotation ta = new ParagraphAnnotation(
					text, f, placement, fontDialog.backgroundButton.color, 
					fontDialog.getFit(), fontDialog.getJustification());
			
			return ta;
		}

		@Override
		public void paint(Graphics g)
		{
			super.paint(g);
			
			Graphics2D g2d = (Graphics2D)g;

			// Render the image to the screen.
			Insets insets = getInsets();
			
			synchronized(updateLock)
			{
				// The image can be null if it hasn't been rendered yet, so nothing is drawn then.
				if(previewImage != null)
					g2d.drawImage(previewImage, insets.left, insets.top, null);
			}
		}

		@Override
		public void componentResized(ComponentEvent e)
		{
			// Each resize renders the annotation again at the new bounds.
			updatePreview();
		}

		@Override public void componentMoved(ComponentEvent e)
		{
		}

		@Override
		public void componentShown(ComponentEvent e)
		{
			updatePreview();
		}

		@Override public void componentHidden(ComponentEvent e)
		{
		}
	}

	/**
	 * String representation of the style of font.
	 *
	 */
	public enum STYLE
	{
		/**
		 * The labels are looked up when the enum class first loads, from this dialog's resource
		 * file.
		 */
		NONE(getString("none")),
		BOLD(getString("bold")),
		ITALICS(getString("italics")),
		BOLD_ITALICS(getString("bold_italics"));

		private String text;

		STYLE(String text)
		{
			this.text = text;
		}
		
		public String toString()
		{
			return text;
		}
	}

}
