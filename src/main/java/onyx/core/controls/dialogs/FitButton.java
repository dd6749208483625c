/*
 * Builds a drop-down toggle table offering three paragraph fit choices: single line, wrap
 * horizontally and shrink to fill. A static helper builds each button with on and off icons and a
 * localized tooltip before the superclass receives them along with the starting value, and the
 * constructor then disables choices that the caller's flags forbid.
 */
package onyx.core.controls.dialogs;

import java.util.Collection;
import java.util.LinkedList;

import javax.swing.ImageIcon;

import onyx.framework.controls.DropToggleTable;
import onyx.framework.controls.ToggleTableButton;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.media.jai.annotations.ParagraphAnnotation;
import onyx.framework.media.jai.annotations.ParagraphAnnotation.Fit;
import onyx.framework.utils.ImageUtil;

/**
 * Drop-down toggle table for choosing how a paragraph fits its area.
 */
@LanguageResourceKey("framework/controls/fonts")
public class FitButton extends DropToggleTable
{
	public FitButton(boolean allowWrapX, boolean allowShrinkFill, ParagraphAnnotation.Fit initialValue)
	{
		// The buttons come from a static method because they must exist before the superclass
		// constructor runs.
		super(getAllFitButtons(), initialValue);
		
		if (!allowWrapX) setEnabled(Fit.WrapX, false);
		// ShrinkFill needs both flags, so allowWrapX false disables WrapX and ShrinkFill, while
		// allowWrapX true with allowShrinkFill false disables only ShrinkFill.
		if (!allowWrapX || !allowShrinkFill) setEnabled(Fit.ShrinkFill, false);
	}
	
	private static Collection<ToggleTableButton> getAllFitButtons()
	{
		Collection<ToggleTableButton> allButtons = new LinkedList<ToggleTableButton>();
		
		ImageIcon onIcon = getImageIcon("images/fit_single_line_on.png");
		ImageIcon offIcon = getImageIcon("images/fit_single_line_off.png");
		ToggleTableButton button = new ToggleTableButton(Fit.SingleLine, onIcon, offIcon, 0, 0);
		button.setToolTipText(getString("fit_single_line"));
		allButtons.add(button);
		
		onIcon = getImageIcon("images/fit_wrap_x_on.png");
		offIcon = getImageIcon("images/fit_wrap_x_off.png");
		button = new ToggleTableButton(Fit.WrapX, onIcon, offIcon, 1, 0);
		button.setToolTipText(getString("fit_horizontal"));
		allButtons.add(button);
		
		onIcon = getImageIcon("images/fit_shrink_fill_on.png");
		offIcon = getImageIcon("images/fit_shrink_fill_off.png");
		button = new ToggleTableButton(Fit.ShrinkFill, onIcon, offIcon, 2, 0);
		button.setToolTipText(getString("fit_area"));
		allButtons.add(button);
		
		return allButtons;
	}
	
	private static String getString(String resourceKey)
	{
		// Keys are looked up against the FitButton class.
		return ResourceProvider.Factory.getInstance().getString(FitButton.class, resourceKey);
	}
	
	private static ImageIcon getImageIcon(String imagePath)
	{
		return ImageUtil.createImageIcon(FitButton.class, imagePath);
	}
}
