package onyx.core.source.colormanagement;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.RGBImageFilter;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import onyx.core.source.colormanagement.messages.BrightnessSliderChangedMessage;
import onyx.core.source.colormanagement.messages.ColorSliderChangedMessage;
import onyx.core.source.colormanagement.messages.ContrastSliderChangedMessage;
import onyx.core.source.colormanagement.messages.HueSliderChangedMessage;
import onyx.core.source.colormanagement.messages.ModeChangedMessage;
import onyx.core.source.colormanagement.messages.SaturationSliderChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxy;

/**
 * One variation preview of the colour correction tool: a small copy of the image as it would look
 * with one more correction of this corrector's type (or, for the generic correctors, the original
 * and the current image). Clicking it (adjust) adds that correction to the image's chain. The
 * steps follow the sliders (shared per kind), the tonal range follows the mode messages.
 */
public class ColorCorrector implements IVisualProxy, ISubscriber
{
    /** The kind of corrector, so the tool refreshes only the previews a change affects. */
    public enum CorrectorType
    {
        COLOR_CORRECTOR,
        BRIGHTNESS_CORRECTOR,
        CONTRAST_CORRECTOR,
        SATURATION_CORRECTOR,
        HUE_CORRECTOR,
        GENERIC_CORRECTOR
    }

    /** Type of the generic corrector that shows the current corrections. */
    private static final int CURRENT = 15;

    private final CorrectorType correctorType;
    private final int type;
    private final Image originalImage;
    private final ICData data;
    private final ImageFilter filter;
    private final JLabel label;
    /** The steps the sliders set, shared by all correctors of a kind. */
    public static int currentColorStep = 10;
    public static int currentBrightnessStep = 10;
    public static int currentContrastStep = 10;
    public static int currentSaturationStep = 10;
    public static int currentHueStep = 10;

    /**
     * Tonal range from mode messages; it stays 0, the whole range, until the first message
     * arrives.
     */
    private int mode = 0;

    public ColorCorrector(CorrectorType correctorType, int type, Image originalImage, ICData data, String name,
            MessageType sliderMessage, ImageFilter filter)
    {
        this.correctorType = correctorType;
        this.type = type;
        this.originalImage = originalImage;
        this.data = data;
        this.filter = filter;
        label = new JLabel(name, SwingConstants.CENTER);
        label.setToolTipText(name);
        label.setVerticalTextPosition(SwingConstants.BOTTOM);
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        // Subscribes to its own kind's slider and to mode changes; receiveMessage ignores anything
        // else.
        Messenger.subscribe(this, sliderMessage);
        Messenger.subscribe(this, ModeChangedMessage.MESSAGE_MODE_CHANGED);
        // Draws the first preview now, so the label has an icon before any message arrives.
        updateProxy(null);
    }

    /** The slider step of this corrector's kind. */
    private int step()
    {
        // COLOR_CORRECTOR and GENERIC_CORRECTOR both use the colour step.
        switch (correctorType)
        {
        case BRIGHTNESS_CORRECTOR:
            return currentBrightnessStep;
        case CONTRAST_CORRECTOR:
            return currentContrastStep;
        case SATURATION_CORRECTOR:
            return currentSaturationStep;
        case HUE_CORRECTOR:
            return currentHueStep;
        default:
            return currentColorStep;
        }
    }

    public CorrectorType getType()
    {
        return correctorType;
    }

    public JComponent getComponent()
    {
        return label;
    }

    /** Redraws the preview from the image and the current chain. */
    public void updateProxy(Object update)
    {
        // With no image, the label shows only its name.
        if (originalImage == null)
        {
            label.setIcon(null);
            return;
        }
        // A given filter replaces the chain preview entirely; the chain is used only when no
        // filter is given.
        ImageFilter preview = filter != null ? filter : new ChainFilter(previewChain());
        Image image = Toolkit.getDefaultToolkit().createImage(
                new FilteredImageSource(originalImage.getSource(), preview));
        // Every preview is drawn at the fixed ICData size, whatever the image's size.
        BufferedImage scaled = new BufferedImage(ICData.IMAGE_WIDTH, ICData.IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        // The ImageIcon constructor waits for the filtered image to load, so drawImage gets
        // complete pixels.
        scaled.createGraphics().drawImage(new ImageIcon(image).getImage(), 0, 0, ICData.IMAGE_WIDTH,
                ICData.IMAGE_HEIGHT, null);
        label.setIcon(new ImageIcon(scaled));
    }

    /** The chain the preview shows: the image's chain plus this corrector's correction. */
    private ColorCorrectionChain previewChain()
    {
        // Works on a copy, so the preview never changes the image's own chain.
        ColorCorrectionChain chain = data.colorChain.getExactCopy();
        // Generic correctors show the chain unchanged.
        if (correctorType != CorrectorType.GENERIC_CORRECTOR)
            chain.addCommand(new ColorCorrectionCommand(type, mode, step()));
        // Optimized like data.optimizedColorChain, so repeated corrections of one kind are drawn
        // as a single step.
        return chain.getOptimizedCopy();
    }

    /** Adds this corrector's correction with the slider step to the image's chain. */
    public void adjust(boolean refresh)
    {
        adjustAdvanced(refresh, step());
    }

    /** Adds this corrector's correction with the given step to the image's chain. */
    public void adjustAdvanced(boolean refresh, int value)
    {
        // Generic correctors and the current-image corrector only display; they never add
        // commands.
        if (correctorType == CorrectorType.GENERIC_CORRECTOR || type == CURRENT)
            return;
        data.colorChain.addCommand(new ColorCorrectionCommand(type, mode, value));
        // Rebuilt after every change so it matches colorChain.
        data.optimizedColorChain = data.colorChain.getOptimizedCopy();
        // Without refresh, the other previews keep showing the old chain.
        if (refresh)
            data.refreshAllCorrectors();
    }

    /** Takes this corrector's corrections (its type in the current mode) out of the chain. */
    public void removeCommand(boolean refresh)
    {
        // Removes every command of this type made in the current mode, not only the last one.
        data.colorChain.removeCommands(type, mode);
        data.optimizedColorChain = data.colorChain.getOptimizedCopy();
        if (refresh)
            data.refreshAllCorrectors();
    }

    public void receiveMessage(Object sender, Message message)
    {
        if (message instanceof ModeChangedMessage)
            mode = ((ModeChangedMessage) message).getMode();
        else if (message instanceof ColorSliderChangedMessage)
            currentColorStep = ((ColorSliderChangedMessage) message).getValue();
        else if (message instanceof BrightnessSliderChangedMessage)
            currentBrightnessStep = ((BrightnessSliderChangedMessage) message).getValue();
        else if (message instanceof ContrastSliderChangedMessage)
            currentContrastStep = ((ContrastSliderChangedMessage) message).getValue();
        else if (message instanceof SaturationSliderChangedMessage)
            currentSaturationStep = ((SaturationSliderChangedMessage) message).getValue();
        else if (message instanceof HueSliderChangedMessage)
            currentHueStep = ((HueSliderChangedMessage) message).getValue();
        else
            return;
        // Reached only for the handled message types; all others return above without a redraw.
        updateProxy(null);
    }

    /** Runs every pixel through a chain. */
    static class ChainFilter extends RGBImageFilter
    {
        private final ColorCorrectionChain chain;

        ChainFilter(ColorCorrectionChain chain)
        {
            this.chain = chain;
            // Allowed because filterRGB ignores x and y, so a palette can be filtered once.
            canFilterIndexColorModel = true;
        }

        @Override
        public int filterRGB(int x, int y, int argb)
        {
            // Channels as floats in 0..255; the chain clamps them, so the rounded values stay in
            // 0..255.
            float[] rgb = { (argb >> 16) & 0xff, (argb >> 8) & 0xff, argb & 0xff };
            // The HSV result is not needed here; a scratch array satisfies correct().
            chain.correct(rgb, new float[5]);
            // Alpha is kept unchanged.
            return (argb & 0xff000000) | (Math.round(rgb[0]) << 16) | (Math.round(rgb[1]) << 8) | Math.round(rgb[2]);
        }
    }
}
