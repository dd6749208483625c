package onyx.mediamanager.controls;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

import onyx.core.labels.SourceImageLabel;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.SourceImageUtil;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintSettings;
import onyx.printer.IMode;
import onyx.printer.PageSize;

/**
 * The button either opens the print options dialog or, when "print immediately" is selected,
 * prints straight away provided the dialog reports a valid size.
 */
@LanguageResourceKey("mediamanager/controls")
public class PrintImageDropdownButton extends DropDownButtonMenu implements ActionListener
{    	
	private boolean printImmediately;
	private JCheckBoxMenuItem optionsMenuItem;
	private JCheckBoxMenuItem immediateMenuItem;
	private PrintImageUser user;
	private boolean enableProfiles = true;
	private ImageProducer imageProducer;
	private PrintOptionsDialog dialog;
    
    /**
     * A dropdown button used to print an image, optionally showing a print options
     * dialog or performing the print immediately.
     * 
     * @param user
     *            a PrintImageUser object to supply the image and settings
     */
    public PrintImageDropdownButton(PrintImageUser user)
    {
        // Uses the localised "print_image" text.
        this(user, getString("print_image"));
    }
    
    /**
     * A dropdown button used to print an image, optionally showing a print options
     * dialog or performing the print immediately.
     * 
     * @param user
     *            a PrintImageUser object to supply the image and settings
     * @param text
     *            the text for the button
     */
    public PrintImageDropdownButton(PrintImageUser user, String text)
    {
    	this(user, text, null);
    }
    
    /**
     * A dropdown button used to print an image, optionally showing a print options
     * dialog or performing the print immediately.
     * 
     * @param user
     *            a PrintImageUser object to supply the image and settings
     * @param text
     *            the text for the button
     */
    public PrintImageDropdownButton(PrintImageUser user, String text, ImageProducer imageProducer)
    {
        super(text, null);
        
    	this.user = user;
    	this.imageProducer = imageProducer;
    	
	    JPopupMenu menu = new JPopupMenu();
			
	    optionsMenuItem = new JCheckBoxMenuItem(getString("print_after_reviewing"));
	    optionsMenuItem.setSelected(true);
	    optionsMenuItem.addActionListener(this);
	    menu.add(optionsMenuItem);
	
	    immediateMenuItem = new JCheckBoxMenuItem(getString("print_immediately"));
	    immediateMenuItem.addActionListener(this);
	    menu.add(immediateMenuItem);
	    
	    // The button group makes the two modes mutually exclusive. Reviewing first is the default.
	    ButtonGroup group = new ButtonGroup();
	    group.add(optionsMenuItem);
	    group.add(immediateMenuItem);
	    
	    setMenu(menu);
	    
	    setOpaque(false);
	    	        	
        // Clicks on the main button reach actionPerformed and call start; the menu items only
        // switch the mode.
        addActionListener(this);
        
    }
    
    public void setEnableProfiles(boolean enableProfiles)
    {
    	this.enableProfiles = enableProfiles;
    	
    	// Passes the setting on to a dialog that already exists. Later dialogs get it in start.
    	if (dialog != null)
    	{
    		dialog.setEnableProfiles(enableProfiles);
    	}
    }

	public void start()
	{
		IMode tmpM = user.getMode();
		
		// Printing needs a mode, because the resolution comes from it.
		if (tmpM == null)
		{    
			ErrorLog.getInstance().logError("Unable to get mode for print");
			
			return;
		}
		
		Resolution resolution = tmpM.getResolution();
		
        ISourceImage tmpI = user.getImage(resolution);

        ISourceImage printImage = null;
        ImageDimension oldSize = null;
        
		if (tmpI != null)
		{
			// The size at full resolution is kept so the dialog can show the real print dimensions
			// while the preview is smaller.
			oldSize = tmpI.getSize();		
			//request the image again at the resolution of a 200 x 200 scaled copy
			ISourceImage newSourceImage = SourceImageUtil.scale(tmpI, 200, 200, null, null);
			
			Resolution newImageResolution = newSourceImage.getSize().getResolution();

			printImage = user.getImage(newImageResolution);
		}
		
        PageSize pageSize  = user.getPageSize();
        SourceImageLabel label = new SourceImageLabel(user.getImageName(), "");//$NON-NLS-1$
        label.setFontSize(6);
        label.setMode(tmpM);
        // With no file, the dialog works on the preview image; it may be null if the user supplied
        // no image.
        if(user.getImageFile() == null)
        {
        	dialog = new PrintOptionsDialog(printImage, oldSize, label, pageSize, tmpM);
        }
        else
        {
        	// Shows a wait cursor while the dialog is built from the file.
        	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        	dialog = new PrintOptionsDialog(imageProducer, user.getImageFile(), label, pageSize, tmpM);
        	setCursor(Cursor.getDefaultCursor());
        }
		
		dialog.setEnableProfiles(enableProfiles);
		
		// Printing immediately still builds the dialog so it can check the size and supply the
		// settings.
		if (printImmediately && dialog.isSizeValid())
		{
			//just perform the print
			user.startPrint(dialog.getPrintSettings());
		}
		else 
		{
			dialog.showDialog(true);
			
			if (dialog.acceptPressed())
			{
				user.startPrint(dialog.getPrintSettings());
			}
		}
	}
    
    private static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(PrintImageDropdownButton.class, key);
    }
    
    public interface PrintImageUser
    {
    	ISourceImage getImage(Resolution maxResolution);
    	
    	PageSize getPageSize();
    	
    	void startPrint(PrintSettings settings);
    	
    	String getImageName();
    	
    	IMode getMode();
    	
    	//the file to print, or null to print the image supplied by getImage
    	File getImageFile();
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {  
        if (e.getSource().equals(immediateMenuItem))
        {
    			printImmediately = true;
        }
        else if (e.getSource().equals(optionsMenuItem))
        {
    			printImmediately = false;
        }
        else
        {
        	start();
        }
    }

	public void setImageProducer(ImageProducer imageProducer) 
	{
		this.imageProducer = imageProducer;
	}
	
	/**
	 * The button stays disabled while printing is turned off in the application, whatever value is
	 * passed.
	 */
	public void setEnabled(boolean value)
	{
		super.setEnabled(value && MediaManagerApp.isPrintingEnabled());
	}
	
	public boolean isEnabled()
	{
		return super.isEnabled() && MediaManagerApp.isPrintingEnabled();
	}

	/**
	 * Throws NullPointerException if start has not yet created a dialog.
	 */
	public int getCopies()
	{
		return dialog.getCopies();
	}
}
