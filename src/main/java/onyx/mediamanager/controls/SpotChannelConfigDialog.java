/*
 * Modal dialog that edits a spot channel's name, its Lab color (L*, a*, b* spinners) and, when
 * enabled, an opacity, with a swatch previewing the result. Lab values come from the constructor,
 * from a measured patch or from the color chooser; each path sets the spinners with
 * updatingSpinners raised and then calls updateColor, which converts Lab to sRGB for the swatch.
 * rgbArray keeps the exact RGB chosen in the picker or passed in, and is emptied whenever a
 * spinner changes outside that guard or a measurement arrives, so getRGBValues has non-null
 * entries only while they still match Lab. Name checks in accept happen only if validateSpotName
 * was called first; callers read okPressed and the getters after accept or cancel disposes the
 * dialog.
 */
package onyx.mediamanager.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.colorprocess.ICmmStatusListener;
import onyx.core.colorprocess.ProfileEntry;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.core.source.colormanagement.NativeColorUtils;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.utils.ErrorLog;

/**
 * Dialog for specifying the parameters when configuring a spot channel.
 */
@LanguageResourceKey("mediamanager/controls")
public class SpotChannelConfigDialog extends BasicDialog implements ChangeListener, DialogListener
{
	private JTextField nameEdit;
	private JSpinner lSpinner;
	private JSpinner aSpinner;
	private JSpinner bSpinner;
	private PercentEdit opacitySpinner;
	private JButton measureButton;
	private JButton pickerButton;
	private ColorPanel colorPanel;
	/**
	 * Three decimal RGB strings (0-255 from the picker); null entries mean no RGB matches the
	 * current Lab values.
	 */
	private String[] rgbArray;
	/**
	 * Becomes true only in accept, after the name passes validation.
	 */
	private boolean okPressed;
	/**
	 * Raised while this class sets spinner values itself, because setValue still fires
	 * stateChanged, which would otherwise empty rgbArray.
	 */
	private boolean updatingSpinners;
	/**
	 * Decides whether the opacity label and spinner are added as a third grid row.
	 */
	private boolean usingOpacity;
	private boolean validateSpotName;
	private boolean allowBlankName;
	private String[] invalidNameArray;
	/**
	 * Opacity in percent (0-100), not the 0-1 fraction PercentEdit works with.
	 */
	private double opacity;

	/**
	 * colorValueArray holds L*, a*, b* as numeric strings parsed with Double.parseDouble, and null
	 * entries keep the defaults 100, 0, 0; rgbValueArray is copied only when it has exactly three
	 * entries; opacity is in percent.
	 */
	public SpotChannelConfigDialog(Component parent, String configName, String[] colorValueArray, String[] rgbValueArray, int spotNumber, boolean newSpot, boolean usingOpacity, double opacity)
	{
		super(parent, true);
		okPressed = false;
		rgbArray = new String[3];
		updatingSpinners = false;
		validateSpotName = false;
		invalidNameArray = null;
		allowBlankName = true;
		this.opacity = 75.0;

		// Only a new spot gets a title from this constructor.
		if (newSpot)
		{
			setTitle(getString("configure_spot_channel"));
		}

		this.setIconsOnButtons(false);
		this.setResizable(false);
		this.setAcceptVisible(true);
		this.setCancelVisible(true);
		this.setDefaultButton(0);
		// Accept and cancel call dispose themselves, which lets accept keep the dialog open when
		// validateName fails.
		this.setDisposeOnAction(false);
		this.setListener(this);

		if (rgbValueArray != null && rgbValueArray.length == 3)
		{
			rgbArray[0] = rgbValueArray[0];
			rgbArray[1] = rgbValueArray[1];
			rgbArray[2] = rgbValueArray[2];
		}

		this.opacity = opacity;
		this.usingOpacity = usingOpacity;

		// create controls
		nameEdit = new JTextField(configName, 25);

		// L* spans 0 to 100 and a*, b* span -128 to 127, all in steps of 1; the models hold Double
		// values, which the (Double) casts in the getters rely on.
		lSpinner = new JSpinner(new SpinnerNumberModel(100.0, 0.0, 100, 1.0));
		lSpinner.addChangeListener(this);
		aSpinner = new JSpinner(new SpinnerNumberModel(0.0, -128.0, 127.0, 1.0));
		aSpinner.addChangeListener(this);
		bSpinner = new JSpinner(new SpinnerNumberModel(0.0, -128.0, 127.0, 1.0));
		bSpinner.addChangeListener(this);

		// PercentEdit takes a fraction, so an opacity of 75 becomes 0.75.
		opacitySpinner = new PercentEdit(this.opacity / 100.0, 0.0, 1.0, 0.01);
		opacitySpinner.addChangeListener(this);

		// The three Lab spinners share one Dimension, at least 75 pixels wide, so they line up
		// with equal widths.
		Dimension spinnerDimension = lSpinner.getPreferredSize();

		if (spinnerDimension.width < 75)
		{
			spinnerDimension.width = 75;
		}

		lSpinner.setPreferredSize(spinnerDimension);
		aSpinner.setPreferredSize(spinnerDimension);
		bSpinner.setPreferredSize(spinnerDimension);

		measureButton = new JButton(this.getString("measure_elipses"));
		measureButton.addActionListener(this);
		pickerButton = new JButton(this.getString("color_picker_elipses"));
		pickerButton.addActionListener(this);

		colorPanel = new ColorPanel();

		if (colorValueArray != null && colorValueArray.length == 3)
		{
			// Raised so the resulting stateChanged calls keep the RGB values just copied from the
			// caller.
			updatingSpinners = true;

			if (colorValueArray[0] != null)
			{
				lSpinner.setValue(Double.parseDouble(colorValueArray[0]));
			}

			if (colorValueArray[1] != null)
			{
				aSpinner.setValue(Double.parseDouble(colorValueArray[1]));
			}

			if (colorValueArray[2] != null)
			{
				bSpinner.setValue(Double.parseDouble(colorValueArray[2]));
			}

			updatingSpinners = false;
		}

		//Create a panel that uses SpringLayout to contain the controls laid out in a grid
		JPanel controlPane = new JPanel();
		controlPane.setLayout(new SpringLayout());
		controlPane.add(new JLabel(this.getString("name_colon")));
		controlPane.add(nameEdit);

		JLabel colorLabel = new JLabel(this.getString("display_color_colon"));
		JPanel colorPanelAndLabel = new JPanel();
		StackedBorderLayout layout = new StackedBorderLayout(0, 10);
		colorPanelAndLabel.setLayout(layout);
		// The strut is half the height difference between a spinner and the label plus 5, e.g. 26
		// and 16 give 10 pixels, to line the label up with the spinner row beside it.
		colorPanelAndLabel.add(Box.createVerticalStrut(((lSpinner.getPreferredSize().height - colorLabel.getPreferredSize().height) / 2) + 5), "North");
		colorPanelAndLabel.add(colorLabel, "NorthLeft");
		colorPanelAndLabel.add(colorPanel, "NorthCenter");
		controlPane.add(colorPanelAndLabel);

		JPanel colorStuffPanel = new JPanel();
		colorStuffPanel.setLayout(new StackedBorderLayout(0, 10));

		JPanel lSpinnerPane = new JPanel();
		StackedBorderLayout lSpinnerPaneLayout = new StackedBorderLayout(5, 2);
		lSpinnerPane.setLayout(lSpinnerPaneLayout);
		lSpinnerPane.add(new JLabel("L*"), "NorthCenter");
		lSpinnerPane.add(lSpinner);

		JPanel aSpinnerPane = new JPanel();
		StackedBorderLayout aSpinnerPaneLayout = new StackedBorderLayout(5, 2);
		aSpinnerPane.setLayout(aSpinnerPaneLayout);
		aSpinnerPane.add(new JLabel("a*"), "NorthCenter");
		aSpinnerPane.add(aSpinner);

		JPanel bSpinnerPane = new JPanel();
		StackedBorderLayout bSpinnerPaneLayout = new StackedBorderLayout(5, 2);
		bSpinnerPane.setLayout(bSpinnerPaneLayout);
		bSpinnerPane.add(new JLabel("b*"), "NorthCenter");
		bSpinnerPane.add(bSpinner);

		JPanel lRoPanel = new JPanel();
		StackedBorderLayout lPanelLayout = new StackedBorderLayout(5, 5);
		lRoPanel.setLayout(lPanelLayout);
		lRoPanel.add(lSpinnerPane, "West");
		lRoPanel.add(aSpinnerPane, "West");
		lRoPanel.add(bSpinnerPane, "West");

		colorStuffPanel.add(lRoPanel, "NorthLeft");
		JPanel measureButtonPane = new JPanel();
		StackedBorderLayout buttonPanelLayout = new StackedBorderLayout(10, 0);
		measureButtonPane.setLayout(buttonPanelLayout);
		measureButtonPane.add(measureButton, "West");
		measureButtonPane.add(pickerButton, "West");
		colorStuffPanel.add(measureButtonPane, "NorthLeft");

		controlPane.add(colorStuffPanel);

		// makeCompactGrid needs rows times columns to equal the children: name and color rows give
		// 4 components, and the opacity row makes 6.
		if (this.usingOpacity)
		{
			controlPane.add(new JLabel(this.getString("opacity")));
			controlPane.add(opacitySpinner);

			//Lay out the panel and sizing the components
			SpringUtilities.makeCompactGrid(controlPane, 3, 2, 0, 0, 5, 15);
		}
		else
		{
			SpringUtilities.makeCompactGrid(controlPane, 2, 2, 0, 0, 5, 15);
		}

		// add a label to describe the spot color
		JLabel helpLabel;

		if (newSpot)
		{
			// The localized text is a format string into which the spot number is substituted.
			helpLabel = new JLabel(String.format(this.getString("spot_definition"), spotNumber));
		}
		else
		{
			helpLabel = new JLabel(String.format(this.getString("spot_display_options"), spotNumber));
		}

		Font originalFont = helpLabel.getFont();
		helpLabel.setFont(new Font(originalFont.getName(), Font.BOLD, originalFont.getSize()));

		JPanel mainViewPanel = new JPanel();
		mainViewPanel.setLayout(new StackedBorderLayout(5, 20));
		mainViewPanel.add(helpLabel, "North");
		mainViewPanel.add(controlPane);
		mainViewPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		//Install this panel as the content pane of the dialog
		this.setView(mainViewPanel);

		// Paints the swatch from the initial spinner and opacity values.
		this.updateColor();
	}

	public SpotChannelConfigDialog(Component parent, String configName, String[] colorValueArray, String[] rgbValueArray, int spotNumber, boolean newSpot)
	{
		this(parent, configName, colorValueArray, rgbValueArray, spotNumber, newSpot, false, 75.0);
	}

	/**
	 * Converts the spinner Lab values to sRGB and gives the swatch an alpha of 255 times the
	 * opacity fraction, truncated, so 0.75 gives 191.
	 */
	private void updateColor()
	{
		int[] rgbValues = NativeColorUtils.convertLabTosRGB((Double) lSpinner.getValue(), (Double) aSpinner.getValue(), (Double) bSpinner.getValue());

		// set background color with opacity
		colorPanel.setColor(new Color(rgbValues[0], rgbValues[1], rgbValues[2], (int) (255 * opacitySpinner.getPercentValue())));
	}

	// get the name of the channel
	public String getName()
	{
		// Overrides Component.getName, so any caller of getName on this dialog gets the trimmed
		// text of the name field.
		return nameEdit.getText().trim();
	}

	// get the lValue
	public String getLValue()
	{
		// Double.toString yields text such as 50.0 for a value of 50.
		return Double.toString((Double) lSpinner.getValue());
	}

	// get the AValue
	public String getAValue()
	{
		return Double.toString((Double) aSpinner.getValue());
	}

	// get the BValue
	public String getBValue()
	{
		return Double.toString((Double) bSpinner.getValue());
	}

	// get the RGB array
	public String[] getRGBValues()
	{
		// Returns the field itself, whose entries are null once the Lab values have changed since
		// the last pick.
		return rgbArray;
	}

	public String getOpacityString()
	{
		// Converts the fraction back to percent, so 0.75 gives 75.0.
		return Double.toString(opacitySpinner.getPercentValue() * 100);
	}

	public Double getOpacityValue()
	{
		return opacitySpinner.getPercentValue() * 100;
	}

	/**
	 * Must be called before the dialog is shown for accept to check the name; invalidSpotNames may
	 * be null to skip the duplicate check.
	 */
	public void validateSpotName(String[] invalidSpotNames, boolean allowBlankSpotName)
	{
		validateSpotName = true;
		allowBlankName = allowBlankSpotName;
		invalidNameArray = invalidSpotNames;
	}

	// whether or not the ok button was pressed
	public boolean okPressed()
	{
		return okPressed;
	}

	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}

	// ActionListener methods --------------------------------------------------------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent action)
	{
		// The measurement string is split on single spaces and its first three tokens are read as
		// L*, a* and b*; with fewer than three tokens nothing changes.
		if (action.getSource().equals(measureButton))
		{
			try
			{
				// throws ColorProcessException - catch but continue
				String profEntry = (new ProfileEntry((ICmmStatusListener) null)).measurePatch();

				String[] parts = profEntry.split(" ");

				if (parts.length >= 3)
				{
					Double l = Double.valueOf(parts[0]);
					Double a = Double.valueOf(parts[1]);
					Double b = Double.valueOf(parts[2]);

					// create rounded double values for l, a, b
					DecimalFormat decimalFormatter = new DecimalFormat("#.##");
					// US symbols make the formatter write a '.' decimal point that Double.valueOf
					// can parse in any default locale; for example 52.3456 becomes "52.35", then
					// 52.35.
					decimalFormatter.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
					Double roundedL = Double.valueOf(decimalFormatter.format(l));
					Double roundedA = Double.valueOf(decimalFormatter.format(a));
					Double roundedB = Double.valueOf(decimalFormatter.format(b));

					updatingSpinners = true;

					lSpinner.setValue(roundedL);
					aSpinner.setValue(roundedA);
					bSpinner.setValue(roundedB);

					updatingSpinners = false;
					// A measured color has no matching picked RGB, so the stored values are
					// emptied.
					rgbArray = new String[3];
					this.updateColor();
				}
			}
			catch (ColorProcessException e)
			{
				ErrorLog.getInstance().logError("Failed to measure patch.");
				e.printStackTrace();
			}
		}
		else if (action.getSource().equals(pickerButton))
		{
			// get current values from l, a, b
			int[] rgbValues = new int[3];

			// Without a complete stored RGB, the chooser starts from the Lab values converted to
			// RGB; otherwise it reopens on the exact last pick.
			if (rgbArray == null || rgbArray[0] == null || rgbArray[1] == null || rgbArray[2] == null)
			{
				rgbValues = NativeColorUtils.convertLabToRGBwithXform((Double) lSpinner.getValue(), (Double) aSpinner.getValue(), (Double) bSpinner.getValue());
			}
			else
			{
				rgbValues[0] = Integer.parseInt(rgbArray[0]);
				rgbValues[1] = Integer.parseInt(rgbArray[1]);
				rgbValues[2] = Integer.parseInt(rgbArray[2]);
			}

			Color currentColor = new Color(rgbValues[0], rgbValues[1], rgbValues[2]);

			// get new color from the picker
			Color newColor = JColorChooser.showDialog(pickerButton, this.getString("color_picker_title"), currentColor);

			// A null color means the chooser was canceled, and nothing changes.
			if (newColor != null)
			{
				// update all of the stored values
				rgbArray = new String[3];
				rgbArray[0] = String.valueOf(newColor.getRed());
				rgbArray[1] = String.valueOf(newColor.getGreen());
				rgbArray[2] = String.valueOf(newColor.getBlue());

				// The picked RGB is kept as is, while Lab is derived from it and rounded to two
				// decimals for the spinners.
				double[] labValues = NativeColorUtils.convertRGBToLab(newColor.getRed(), newColor.getGreen(), newColor.getBlue());

				// create rounded double values for l, a, b
				DecimalFormat decimalFormatter = new DecimalFormat("#.##");
				decimalFormatter.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
				double roundedL = Double.valueOf(decimalFormatter.format(labValues[0]));
				double roundedA = Double.valueOf(decimalFormatter.format(labValues[1]));
				double roundedB = Double.valueOf(decimalFormatter.format(labValues[2]));

				// Keeps the RGB just stored from being emptied by the spinners' change events.
				updatingSpinners = true;

				lSpinner.setValue(roundedL);
				aSpinner.setValue(roundedA);
				bSpinner.setValue(roundedB);

				updatingSpinners = false;
				this.updateColor();
			}
		}
		else
		{
			// Other sources, such as the dialog's own buttons, go to BasicDialog.
			super.actionPerformed(action);
		}
	}

	// DialogListener methods --------------------------------------------------------------------------------------------------------------------
	@Override
	public void accept()
	{
		// A failed check leaves the dialog open and okPressed false.
		if (!this.validateName())
		{
			return;
		}

		okPressed = true;
		dispose();
	}

	@Override
	public void cancel()
	{
		// Closes without setting okPressed, so callers see the edit as abandoned.
		dispose();
	}

	@Override
	public void help()
	{
	}

	// ChangeListener methods --------------------------------------------------------------------------------------------------------------------
	@Override
	public void stateChanged(ChangeEvent changeEvent)
	{
		// Any registered spinner change not made by this class empties the picked RGB and repaints
		// the swatch.
		if (!updatingSpinners)
		{
			// clear the stored rgb values since those are out of date
			rgbArray = new String[3];

			this.updateColor();
		}
	}

	/**
	 * Checks a blank name first, then an exact, case-sensitive match of the trimmed name against
	 * invalidNameArray; each failure shows an error dialog and returns false.
	 */
	private boolean validateName()
	{
		if (!validateSpotName)
		{
			// no validation required
			return true;
		}

		String currentName = nameEdit.getText().trim();

		// A blank name passes this check when allowBlankName is true and is then compared with the
		// invalid names like any other.
		if (currentName.length() == 0 && !allowBlankName)
		{
			MessageDialog msgBox = new MessageDialog(this.getString("no_name"), this.getString("invalid_name"),
					0, true, false);
			msgBox.showDialog(true);
			return false;
		}
		else if (invalidNameArray == null)
		{
			return true;
		}
		else
		{
			for (int i = 0; i < invalidNameArray.length; i++)
			{
				if (currentName.equals(invalidNameArray[i]))
				{
					MessageDialog msgBox = new MessageDialog(this.getString("name_already_exists"), this.getString("invalid_name"),
							0, true, false);
					msgBox.showDialog(true);
					// Selects the rejected name so the user can type over it.
					nameEdit.selectAll();
					return false;
				}
			}

			return true;
		}
	}

	// CLASS::ColorPanel -------------------------------------------------------------------------------------
	class ColorPanel extends JPanel
	{
		/**
		 * Color to fill with, which may carry an alpha below 255.
		 */
		private Color color;
		/**
		 * Starts false, so the panel shows a red X until setColor is first called.
		 */
		private boolean valid = false;

		public ColorPanel()
		{
			super();
			// A 40 by 40 swatch is requested, which the color grid cell is sized around.
			this.setPreferredSize(new Dimension(40, 40));
		}

		public void setColor(Color theColor)
		{
			color = theColor;
			valid = true;

			repaint();
		}

		public void setInvalidColor()
		{
			valid = false;

			repaint();
		}

		/**
		 * Draws over what super.paint produces, so a translucent fill blends with the panel
		 * background.
		 */
		@Override
		public void paint(Graphics g)
		{
			super.paint(g);

			//draw filled area of specified color
			Dimension size = this.getSize();

			if (valid)
			{
				g.setColor(color);
				g.fillRect(0, 0, size.width, size.height);
			}
			else
			{
				// draw X to show invalid
				g.setColor(Color.red);
				g.drawLine(0, 0, size.width, size.height);
				g.drawLine(0, size.height, size.width, 0);
			}

			// draw boundary
			g.setColor(Color.black);
			// The rectangle is one pixel smaller than the panel so its right and bottom edges stay
			// visible.
			g.drawRect(0, 0, size.width - 1, size.height - 1);
		}
	}
}
