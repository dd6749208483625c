/*
 * Shows the header details of a mode's ICC profile as a two-column grid of names and values, which
 * the user can only view. An ICCProperties built from the mode supplies the field names and
 * values, and the grid is laid out by SpringUtilities. The dialog registers itself as its own
 * listener, so accept and cancel both just dispose it.
 */
package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.printer.ICCProperties;
import onyx.printer.IModeData;

/**
 * Dialog showing ICC information.
 */
@LanguageResourceKey("mediamanager/controls")
public class ICCPropertiesDialog extends BasicDialog implements
		DialogListener {

	/**
	 * Dialog for displaying ICC information.
	 * 
	 * @param c
	 * @param modal
	 * @param mode
	 */
    public ICCPropertiesDialog(Component c, boolean modal, IModeData mode) {
        // The caller chooses modality; the dialog always disposes on close or on action.
        super(c, modal);
        
        setAcceptVisible(true);
        setCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setDefaultButton(0);
        setDisposeOnAction(true);
        setIconsOnButtons(false);

        
        setTitle(getString("icc_properties"));
        setListener(this);
        
        // Every value below, except the mode name, comes from this ICCProperties instance.
        ICCProperties iccProperties = new ICCProperties(mode);        
        iccProperties.getProfileSize();
        iccProperties.getPreferredCMM();
        iccProperties.getVersion();
        
        JPanel pnl = new JPanel(new SpringLayout());
        pnl.setBorder(BorderFactory.createEmptyBorder(15,15,10,15));
        
        // Labels are added in name-and-value pairs, filling the grid row by row.
        pnl.add(new JLabel(getString("icc_colon"), SwingConstants.TRAILING));
        pnl.add(new JLabel(mode.getName()));
        
        pnl.add(new JLabel(iccProperties.getTagName(0), SwingConstants.TRAILING));
        int profileSize = iccProperties.getProfileSize();
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(true);
        // Grouping follows the default locale; for example, 1234567 becomes "1,234,567 bytes" in
        // English.
        String profileSizeString = format.format(profileSize) + " bytes";
        pnl.add(new JLabel(profileSizeString));
        
        pnl.add(new JLabel(iccProperties.getTagName(2), SwingConstants.TRAILING));
        pnl.add(new JLabel(iccProperties.getVersion()), BorderLayout.NORTH);
        
        pnl.add(new JLabel(iccProperties.getTagName(3), SwingConstants.TRAILING));
        pnl.add(new JLabel(iccProperties.getDeviceClass()));
        
        pnl.add(new JLabel(iccProperties.getTagName(4), SwingConstants.TRAILING));
        pnl.add(new JLabel(iccProperties.getColorSpace()));
        
        pnl.add(new JLabel(iccProperties.getTagName(12), SwingConstants.TRAILING));
        pnl.add(new JLabel(iccProperties.getRenderingIntent()));
        
        pnl.add(new JLabel(iccProperties.getTagName(10), SwingConstants.TRAILING));
        pnl.add(new JLabel(iccProperties.getDevice()));
        
        pnl.add(new JLabel(iccProperties.getTagName(6), SwingConstants.TRAILING));
        pnl.add(new JLabel(iccProperties.getDataTime()));
        
        pnl.add(new JLabel(iccProperties.getTagName(14), SwingConstants.TRAILING));
        pnl.add(new JLabel(iccProperties.getCreator(mode)));
        
        pnl.add(new JLabel(getString("copyright_colon"), SwingConstants.TRAILING));
        pnl.add(new JLabel(iccProperties.getCopyright()));
        
        // There are 10 rows of 2 columns, which must match the 10 name-value pairs added above,
        // with 5 pixel initial offsets and 10 by 5 pixel cell padding.
        SpringUtilities.makeCompactGrid(pnl,
                                        10, 2,
                                        5, 5,
                                        10, 5);
        setView(pnl);
    }

    /**
     * Get the specified string from resource.
     * 
     * @param key
     * @return String
     */
    private String getString(String key) {
        // Resources are looked up under the runtime class, so a subclass would read from its own
        // key.
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    /**
     * Called when user is done.
     */
    public void accept()
    {
        // Closing is the only action taken on accept; nothing is saved.
        dispose();
    }

    /**
     * Called when user cancels out of dialog.
     */
    public void cancel()
    {
        dispose();
    }

    /**
     * Called when help is requested; no help is offered.
     */
    public void help()
    {
    }
}
