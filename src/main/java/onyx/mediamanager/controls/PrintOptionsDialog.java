package onyx.mediamanager.controls;

import java.io.File;

import onyx.core.labels.SourceImageLabel;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;
import onyx.mediamanager.process.BasicPrintSettings;
import onyx.mediamanager.process.PrintSettings;
import onyx.mediamanager.process.ImageProducer;
import onyx.printer.IMode;
import onyx.printer.PageSize;

/**
 * Modal dialog around a PrintOptionsPanel: the user sets size, rotation, copies and colour
 * management of an image before it prints. OK is enabled only while the image fits the page.
 */
@LanguageResourceKey("mediamanager/controls")
public class PrintOptionsDialog extends BasicDialog
                                implements BasicDialog.DialogListener, PrintOptionsPanel.Listener
{
    private final PrintOptionsPanel panel;
    private boolean acceptPressed = false;

    /**
     * Dialog on an image already in memory.
     */
    public PrintOptionsDialog(ISourceImage image, ImageDimension imageSize, SourceImageLabel label, PageSize pageSize, IMode mode)
    {
        // Modal on the application's owning frame, so the caller blocks until the dialog closes.
        super(OnyxApp.getOwningFrame(), true);
        init();
        // The panel gets this dialog as its listener; its size checks then enable or disable OK
        // through setImageSizeValid.
        panel = new PrintOptionsPanel(this, image, imageSize, label, pageSize, mode);
        setView(panel);
    }

    /**
     * Dialog on an image file, previews made by the given producer.
     */
    public PrintOptionsDialog(ImageProducer imageProducer, File file, SourceImageLabel label, PageSize pageSize, IMode mode)
    {
        super(OnyxApp.getOwningFrame(), true);
        init();
        panel = new PrintOptionsPanel(this, imageProducer, file, label, pageSize, mode);
        setView(panel);
    }

    private void init()
    {
        setTitle(ResourceProvider.Factory.getInstance().getString(PrintOptionsDialog.class, "print_options"));
        setListener(this);
    }

    /**
     * Passes straight to the panel, which owns the profile controls.
     */
    public void setEnableProfiles(boolean enableProfiles)
    {
        panel.setEnableProfiles(enableProfiles);
    }

    public boolean isSizeValid()
    {
        return panel.isSizeValid();
    }

    /**
     * @return a copy of the settings chosen in the panel
     */
    public PrintSettings getPrintSettings()
    {
        // Built from the panel's current state, so call it after the dialog closes with OK.
        return new BasicPrintSettings(panel);
    }

    /**
     * @return the number of copies set in the panel
     */
    public int getCopies()
    {
        return panel.getCopies();
    }

    /**
     * @return true if the dialog was closed with OK
     */
    public boolean acceptPressed()
    {
        return acceptPressed;
    }

    /**
     * Called by the panel when the image starts or stops fitting the page; OK follows it.
     */
    @Override
    public void setImageSizeValid(boolean valid)
    {
        enableAcceptButton(valid);
    }

    @Override
    public void accept()
    {
        // Only records the press; read acceptPressed once the modal dialog has closed.
        acceptPressed = true;
    }

    @Override
    public void cancel()
    {
        // Resets the flag, so a reused dialog closed with Cancel reports false.
        acceptPressed = false;
    }

    @Override
    public void help()
    {
    }
}
