package onyx.core.source.colorreplacement;

import java.awt.Color;
import java.awt.Component;
import java.awt.color.ColorSpace;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.color.IColorConvertFactory;
import onyx.core.printer.PrinterSettings;
import onyx.core.source.colormanagement.ColorReplacement;
import onyx.core.source.colormanagement.CCXData;
import onyx.framework.color.IColorConvert;
import onyx.framework.color.colorchooser.OnxColorChooser;
import onyx.framework.color.colorchooser.OnxColorChooser.IOnxColorChooserPanel;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.color.spotcolor.SpotColor;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * Presents a dialog to pick the replacement color
 *
 */
@LanguageResourceKey("core/sourcetool/colorreplacement")
public class ReplacementPicker {
	/** The panel that lets the user pick a color */
	private OnxColorChooser colorChooserDialog;
	/** The user of the dialog */
	private IReplacementPickerUser user;
	/** Panels which are shown in the dialog, such as the spot picker */
	private Collection<IOnxColorChooserPanel> extraPanels;
	/** The parent window, used during construction */
	private Component parent;
	
	/**
	 * Creates a picker of color replacements
	 * @param parent A Component that is a parent to the dialog
	 * @param user The user of the dialog
	 */
	public ReplacementPicker(Component parent, IReplacementPickerUser user){
		assert user != null;
		this.parent = parent;
		this.user = user;
		
		/* Construct the dialog */
		extraPanels = new LinkedList<IOnxColorChooserPanel>();
		// The spot panel is left out when loading the spots was cancelled, so the dialog can open
		// without it.
		IOnxColorChooserPanel spotSelector = new SpotSelectorPanel(true);
		if (!((SpotSelectorPanel)spotSelector).isSpotsCancelled())
			extraPanels.add(spotSelector);
		// The parent is kept so the dialog can be rebuilt later with another colorspace.
		colorChooserDialog = new OnxColorChooser(parent, null, "", true, null, true, false, extraPanels);
	}
	
	/**
	 * Shows the dialog, setting the initial color to the color of the replacement.
	 * 
	 * @param replacement The replacement with the initial color
	 * @param colorSpace The colorspace for the replacement pick
	 * @param clearOnCancel If true, the click on the cancel button will reset
	 * the replacement spot color
	 */
	public void pickReplacement(ColorReplacement replacement, ColorSpace colorSpace,
			boolean clearOnCancel) {
		if (replacement == null)
			return;
		/* Get the colors */
		SpotColor spotColor = replacement.getReplacementColor();
		float[] pixel = replacement.getPixel();
		// Alpha is 1, so the initial color is fully opaque.
		Color initColor = new Color(replacement.getColorSpace(), pixel, 1f);
		
		/* Make sure the dialog uses the correct colorspace */
		if (colorChooserDialog.getComponentsColorSpace().equals(colorSpace)
				|| spotColor == null)
			colorChooserDialog.setColor(initColor);
		else
			colorChooserDialog = new OnxColorChooser(parent, 
					initColor, spotColor.getName(), 
					true, colorSpace, true, false, 
					extraPanels);
		/* If there's no user, we got no where to go */
		if (user == null)
			return;
		
		/* Get the color conversion engine for converting colors for the dialog */
		PrinterSettings ps = user.getPrinterSettings();
		// The converter is rebuilt on every pick, so printer or profile changes since the last
		// pick are used.
		IColorConvert converter = IColorConvertFactory.create(
				ps.getPrinterName(), ps.getMediaGroupName(), 
				ps.getMediaName(), ps.getModeName(), user.getProfileInfo());
		colorChooserDialog.setColorConverter(converter);
		
		/* Show the dialog */
		colorChooserDialog.showTheDialog();
		OnxColor mOnxReplacementColor = colorChooserDialog.getColor();
		
		// Accepting the same color as the current spot changes nothing and publishes nothing.
		if (colorChooserDialog.acceptPressed()) {
			/* If the picked color is the same as the previous replacement...
			 * ignore it */
			if (spotColor != null && spotColor.getColor().equals(new Color(mOnxReplacementColor.getRGB())))
				return;
		}
		else {
			/* Dialog was canceled */
			if (clearOnCancel)
				replacement.setReplacementColor(null);
			// On cancel, the replacement is only cleared when clearOnCancel is set.
			return;
		}

		// Warn the user if the picked color equals the original pixel value.
		SpotColor colr = new SpotColor(colorChooserDialog.getColorName(), 
				mOnxReplacementColor);
		// Components are compared exactly as floats, so the warning only shows on an exact match
		// with the original pixel.
		if (Arrays.equals(pixel,
				colr.getColor().getColorComponents(null))) {
			new MessageDialog(ResourceProvider.Factory.getInstance()
					.getString(ReplacementPicker.class, "color_match"), "", MessageDialog.WARNING_MESSAGE)
				.showDialog(true);
		} 
		else {
			// Set the color, and if there is a user, publish the changes
			replacement.setReplacementColor(colr);
			// The true argument asks the user to publish the change.
			if (user != null)
				user.updateReplacements(true);
		}
	}

	/***
	 * The user of the ReplacementPicker may want to pass additional info 
	 * for the dialog or react to a new color being picked.
	 */
	public interface IReplacementPickerUser {
		/** Called after the replacement color has changed */
		public void updateReplacements(boolean publish);
		/** Gets the printer settings for the dialog colors */
		public PrinterSettings getPrinterSettings();
		/** Gets the .ccx profile for converting the ColorReplacements */
		public CCXData getProfileInfo();
	}
}
