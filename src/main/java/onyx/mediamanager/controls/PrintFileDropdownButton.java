/*
 * Dropdown button labelled with the localized print_image text. It starts with an empty popup menu
 * for callers to fill, and getString looks up this class's keys through the shared resource
 * provider.
 */
package onyx.mediamanager.controls;

import javax.swing.JPopupMenu;

import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@SuppressWarnings("serial")
@LanguageResourceKey("mediamanager/controls")
public class PrintFileDropdownButton extends DropDownButtonMenu 
{        
    /**
     * A dropdown button for printing a file, created with an empty popup menu.
     */
    public PrintFileDropdownButton()
    {
        super(getString("print_image"), null);
	    	        	
	    setMenu(new JPopupMenu());
    }
    
    private static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(PrintFileDropdownButton.class, key);
    }
}
