/*
 * Builds a modal two-tab dialog that edits the five colour-management slots of a CCXData object.
 * Slots 0 to 4 are CMYK image, CMYK vector, RGB image, RGB vector and custom image, and each has
 * an ICC profile, a rendering intent and a black point compensation (BPC) flag. The constructor
 * loads every slot into combo boxes, records the starting hues, intents, flags and embedded-use
 * options, and then blocks in setVisible(true) until a branch of actionPerformed hides the dialog.
 * In actionPerformed, event ID 0 from the button panel writes the controls into the CCXData and ID
 * 1 restores the recorded values; the hue buttons edit the selected profile object in place, and
 * the browse entry at the end of each profile combo opens a file chooser and adds the chosen file
 * just before that entry. Once the constructor returns, saved() and getCCXData() give the outcome.
 */
package onyx.core.source.colormanagement;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;

import onyx.framework.controls.ButtonPanel;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

/**
 *  A simple dialog for editing Document profiles.  First you select the 
 *  ICC profile to be used for CMYK, RGB and custom images and vector objects.
 *  Then you select what rendering intent to use.
 */

@LanguageResourceKey("core/sourcetool/colormanagment")
public class EditProfileDialog extends JDialog implements ActionListener
{
	private JTabbedPane tabs;
	
	private JPanel profilesPanel;
	private JPanel intentsPanel;
    
	private JComboBox cmykImageCombo;
	private JComboBox cmykVectorCombo;
	private JComboBox rgbImageCombo;
	private JComboBox rgbVectorCombo;
	private JComboBox customImageCombo;
	
	private JButton cmykImageBtn;
	private JButton cmykVectorBtn;
	private JButton rgbImageBtn;
	private JButton rgbVectorBtn;
    private JButton customImageBtn;
    
    private JCheckBox useEmbeddedICC;
	
	/**
	 * Item lists for the five profile combos, built once by getProfiles in the constructor before
	 * the combos exist.
	 */
	private Vector<ICCProfile> cmykImageProfiles;
	private Vector<ICCProfile> cmykVectorProfiles;
	private Vector<ICCProfile> rgbImageProfiles;
	private Vector<ICCProfile> rgbVectorProfiles;
	private Vector<ICCProfile> customProfiles;
	
	private ButtonPanel buttons;
	
	private boolean saved = false;
	
	/**
	 * Hues of each slot's profile at opening time, which the restore branch puts back because hue
	 * edits change profile objects that ccx may hold. Each stays null when ccx had no profile in
	 * that slot.
	 */
	private PureHues savedCMYKImageHues;
	private PureHues savedCMYKVectorHues;
	private PureHues savedRGBImageHues;
	private PureHues savedRGBVectorHues;
    private PureHues savedCustomImageHues;
	
	/**
	 * Intent of each slot at opening, parsed from ccx's stored text by fromString so the restore
	 * branch can write it back.
	 */
	private ImageIntents savedCMYKImageIntent;
	private ImageIntents savedCMYKVectorIntent;
	private ImageIntents savedRGBImageIntent;
	private ImageIntents savedRGBVectorIntent;
    private ImageIntents savedCustomImageIntent;
	
	/**
	 * BPC flag of each slot at opening, read from ccx and restored together with the intents.
	 */
	private boolean savedCMYKImageBPC;
	private boolean savedCMYKVectorBPC;
	private boolean savedRGBImageBPC;
	private boolean savedRGBVectorBPC;
    private boolean savedCustomImageBPC;
	
	
    /**
     * Opening state of the embedded-profile checkbox; the embedded-intent state follows a few
     * fields below, and the restore branch writes both back.
     */
    private boolean savedUseEmbeddedProfile;
	/**
	 * Each intent combo lists expanded intents, so one choice carries both the intent and its BPC
	 * flag.
	 */
	private JComboBox cmykImageIntent;
	private JComboBox cmykVectorIntent;
	private JComboBox rgbImageIntent;
	private JComboBox rgbVectorIntent;
    private JComboBox customImageIntent;
    private JCheckBox useEmbeddedRendering;
	private boolean savedUseEmbeddedRendering;
	
	/**
	 * Sentinel placed last in every profile combo; selecting it opens the file chooser instead of
	 * choosing a profile, and the combo handlers detect that choice by comparing against it with
	 * equals.
	 */
	private ICCProfile browseProfile = new ICCProfile(EditProfileDialog.getString("combo_browse"),false,null);
	/**
	 * Index of the last real selection in each profile combo, used to move the combo back off the
	 * browse sentinel.
	 */
	private int lastCMYKImageIndex = 0;
	private int lastCMYKVectorIndex = 0;
	private int lastRGBImageIndex = 0;
	private int lastRGBVectorIndex = 0;
    private int lastCustomImageIndex = 0;
	
	private CCXData ccx;
	
	/**
	 * Static, so profiles added by browsing outlive this dialog and are shared by every instance;
	 * the constructor re-inserts only the CMYK image list into its combo.
	 */
	private static Vector<ICCProfile> addedCMYKImageProfiles = new Vector<ICCProfile>();
	private static Vector<ICCProfile> addedCMYKVectorProfiles = new Vector<ICCProfile>();
	private static Vector<ICCProfile> addedRGBImageProfiles = new Vector<ICCProfile>();
	private static Vector<ICCProfile> addedRGBVectorProfiles = new Vector<ICCProfile>();
    private static Vector<ICCProfile> addedCustomImageProfiles = new Vector<ICCProfile>();
	
	
	/**
	 * Reads slots 0 to 4 from ccx, builds both tabs and shows the dialog. Because the dialog is
	 * modal, the constructor returns only after a button branch has hidden it.
	 */
	public EditProfileDialog(Point location, CCXData ccx)
	{
		this.ccx = ccx;
		
		setModal(true);
		setResizable(true);
		setTitle(EditProfileDialog.getString("icc_profile_setup"));
		setResizable(false);
		
		JPanel rootPanel = new JPanel();
		rootPanel.setOpaque(false);
		rootPanel.setLayout(new BoxLayout(rootPanel,BoxLayout.Y_AXIS));
		rootPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		
		tabs = new JTabbedPane();
		tabs.setFocusable( false );
		tabs.setOpaque( false );
		
		profilesPanel = new JPanel();
		profilesPanel.setOpaque(false);
		
		
		// One GridBagConstraints object is reused for every cell. setConstraints stores a copy, so
		// later changes to gridwidth and weightx affect only later cells. Each row is a label, a
		// combo, then a hue button whose REMAINDER width ends the row.
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints ();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(5, 10, 5, 10);
		
		profilesPanel.setLayout(layout);
		
		// CMYK Profiles
		
		cmykImageProfiles = getProfiles(ProfileType.PROFILE_CMYK, ccx.getProfile(0));
		
		cmykVectorProfiles = getProfiles(ProfileType.PROFILE_CMYK, ccx.getProfile(1));
		
		// RGB Profiles
		
		rgbImageProfiles = getProfiles(ProfileType.PROFILE_RGB, ccx.getProfile(2));
		
		rgbVectorProfiles = getProfiles(ProfileType.PROFILE_RGB, ccx.getProfile(3));
		
		// Custom Profiles
		
		customProfiles = getProfiles(ProfileType.PROFILE_CUSTOM, ccx.getProfile(4));
		
		
		
		// Labels and combos use weight 2 and buttons use weight 1, so spare width is split 2:2:1
		// across the three columns.
		gbc.weightx = 2.0;
		
		JLabel label = new JLabel(getString("cmyk_image"));
		layout.setConstraints(label, gbc );
		profilesPanel.add( label );
		
		cmykImageCombo = new JComboBox(cmykImageProfiles);
		cmykImageCombo.setFocusable( false );
		cmykImageCombo.addActionListener( this );
		layout.setConstraints(cmykImageCombo, gbc);
		profilesPanel.add(cmykImageCombo);
		
		cmykImageBtn = new JButton ( ImageUtil.createImageIcon(getClass(),"images/hues_enabled.png"));
		cmykImageBtn.setFocusable( false );
		// REMAINDER makes the button the last cell of the row; gridwidth and weightx are reset
		// before the next label.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		layout.setConstraints(cmykImageBtn, gbc);
		cmykImageBtn.addActionListener( this );
		cmykImageBtn.setBorder(BorderFactory.createBevelBorder(0));
		profilesPanel.add(cmykImageBtn);
		
		ICCProfile imageProfile = ccx.getProfile(0);
		// Profiles browsed in earlier dialogs go in at count - 1, just before the browse sentinel,
		// which keeps the sentinel last.
		for (int i=0; i<addedCMYKImageProfiles.size(); i++) 
			cmykImageCombo.insertItemAt(addedCMYKImageProfiles.get(i), cmykImageCombo.getItemCount() - 1);
		// setSelectedItem picks the list entry equal to ccx's profile, and the remembered index
		// then points at it; with no profile, index 0 (NoProfile) is chosen.
		if (imageProfile != null)
		{
			cmykImageCombo.setSelectedItem(imageProfile);
			lastCMYKImageIndex = cmykImageCombo.getSelectedIndex();
			// These hues come from ccx's own object. getProfiles lists that same object when it
			// matches the default or a directory file, so the hue button edits ccx directly before
			// any commit.
			savedCMYKImageHues = imageProfile.getHues();
		}
		else cmykImageCombo.setSelectedIndex(0);
		
		// The hue button starts disabled while NoProfile is selected; the combo handler keeps it
		// in step after that.
		if ((cmykImageCombo.getSelectedItem()).equals(ICCProfile.NoProfile))
			cmykImageBtn.setEnabled(false);
					
		// Restore the label and combo values of the shared constraints for the next row.
		gbc.gridwidth = 1;
		gbc.weightx = 2.0;
		
		label = new JLabel(getString("cmyk_vector"));
		layout.setConstraints(label, gbc );
		profilesPanel.add( label );
		
		cmykVectorCombo = new JComboBox(cmykVectorProfiles);
		cmykVectorCombo.setFocusable( false );
		cmykVectorCombo.addActionListener( this );
		layout.setConstraints(cmykVectorCombo,gbc);
		profilesPanel.add(cmykVectorCombo);
		
		cmykVectorBtn = new JButton ( ImageUtil.createImageIcon(getClass(),"images/hues_enabled.png"));
		cmykVectorBtn.setFocusable( false );
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		layout.setConstraints(cmykVectorBtn, gbc);
		cmykVectorBtn.addActionListener( this );
		cmykVectorBtn.setBorder(BorderFactory.createBevelBorder(0));
		profilesPanel.add(cmykVectorBtn);
	
		// Same row pattern as CMYK image, except that browsed profiles from earlier dialogs are
		// not re-inserted.
		ICCProfile vectorProfile = ccx.getProfile(1);
		if (vectorProfile != null)
		{
			cmykVectorCombo.setSelectedItem(vectorProfile);
			lastCMYKVectorIndex = cmykVectorCombo.getSelectedIndex();
			savedCMYKVectorHues = vectorProfile.getHues();
		}
		else cmykVectorCombo.setSelectedIndex(0);
		if ((cmykVectorCombo.getSelectedItem()).equals(ICCProfile.NoProfile))
			cmykVectorBtn.setEnabled(false);
			
		gbc.gridwidth = 1;
		gbc.weightx = 2.0;

		label = new JLabel(getString("rgb_image"));
		layout.setConstraints(label,gbc);
		profilesPanel.add(label);
	
		rgbImageCombo = new JComboBox(rgbImageProfiles);
		rgbImageCombo.setFocusable( false );
		rgbImageCombo.addActionListener( this );
		layout.setConstraints(rgbImageCombo,gbc);
		profilesPanel.add(rgbImageCombo);
		
		rgbImageBtn = new JButton ( ImageUtil.createImageIcon(getClass(),"images/hues_enabled.png"));
		rgbImageBtn.setFocusable( false );
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		layout.setConstraints(rgbImageBtn, gbc);
		rgbImageBtn.addActionListener( this );
		rgbImageBtn.setBorder(BorderFactory.createBevelBorder(0));
		profilesPanel.add(rgbImageBtn);
	
		ICCProfile rgbProfile = ccx.getProfile(2);
		if (rgbProfile != null)
		{
			rgbImageCombo.setSelectedItem(rgbProfile);
			lastRGBImageIndex = rgbImageCombo.getSelectedIndex();
			savedRGBImageHues = rgbProfile.getHues();
		}
		else rgbImageCombo.setSelectedIndex(0);
		if ((rgbImageCombo.getSelectedItem()).equals(ICCProfile.NoProfile))
			rgbImageBtn.setEnabled(false);
				
		gbc.gridwidth = 1;
		gbc.weightx = 2.0;
		
		label = new JLabel(getString("rgb_vector"));
		layout.setConstraints(label,gbc);
		profilesPanel.add(label);
		
		rgbVectorCombo = new JComboBox(rgbVectorProfiles);
		rgbVectorCombo.setFocusable( false );
		rgbVectorCombo.addActionListener( this );
		layout.setConstraints(rgbVectorCombo,gbc);
		profilesPanel.add(rgbVectorCombo);
		
		rgbVectorBtn = new JButton ( ImageUtil.createImageIcon(getClass(),"images/hues_enabled.png"));
		rgbVectorBtn.setFocusable( false );
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		layout.setConstraints(rgbVectorBtn, gbc);
		rgbVectorBtn.addActionListener( this );
		rgbVectorBtn.setBorder(BorderFactory.createBevelBorder(0));
		profilesPanel.add(rgbVectorBtn);
	
		ICCProfile rgbVectorProfile = ccx.getProfile(3);
		if (rgbVectorProfile != null)
		{
			rgbVectorCombo.setSelectedItem(rgbVectorProfile);
			lastRGBVectorIndex = rgbVectorCombo.getSelectedIndex();
			savedRGBVectorHues = rgbVectorProfile.getHues();
		}
		else rgbVectorCombo.setSelectedIndex(0);
		if ((rgbVectorCombo.getSelectedItem()).equals(ICCProfile.NoProfile))
			rgbVectorBtn.setEnabled(false);
	
		gbc.gridwidth = 1;
		gbc.weightx = 2.0;
		
		label = new JLabel(getString("custom_image"));
		layout.setConstraints(label,gbc);
		profilesPanel.add(label);
		
		customImageCombo = new JComboBox(customProfiles);
		customImageCombo.setFocusable( false );
        customImageCombo.addActionListener( this );
		layout.setConstraints(customImageCombo,gbc);
		profilesPanel.add(customImageCombo);
		
		customImageBtn = new JButton ( ImageUtil.createImageIcon(getClass(),"images/hues_enabled.png"));
		customImageBtn.setFocusable( false );
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		layout.setConstraints(customImageBtn, gbc);
		customImageBtn.addActionListener( this );
		customImageBtn.setBorder(BorderFactory.createBevelBorder(0));
		profilesPanel.add(customImageBtn);
	
		ICCProfile customImageProfile = ccx.getProfile(4);
		if (customImageProfile != null)
		{
			customImageCombo.setSelectedItem(customImageProfile);
			lastCustomImageIndex = customImageCombo.getSelectedIndex();
			savedCustomImageHues = customImageProfile.getHues();
		}
		else customImageCombo.setSelectedIndex(0);
		if ((customImageCombo.getSelectedItem()).equals(ICCProfile.NoProfile))
			customImageBtn.setEnabled(false);
		
		// Whether an embedded profile should be used
		
		savedUseEmbeddedProfile = ccx.usesEmbeddedProfile();
		
		useEmbeddedICC = new JCheckBox(EditProfileDialog.getString("use_embedded_profile"));
		useEmbeddedICC.setSelected(savedUseEmbeddedProfile);
		useEmbeddedICC.setFocusable(false);
		useEmbeddedICC.setOpaque(false);
		
		// REMAINDER gives the checkbox a row of its own under the last profile row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(useEmbeddedICC, gbc);
		profilesPanel.add(useEmbeddedICC);
		
		
		intentsPanel = new JPanel();
		
		intentsPanel.setLayout(new StackedBorderLayout());
		intentsPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		intentsPanel.setOpaque(false);
		
		JPanel columnPanel = new JPanel();
		columnPanel.setLayout(new StackedBorderLayout(5, 5));
		columnPanel.setOpaque(false);
		JLabel dummyLabel = new JLabel(getString("image"));
		
		// Display order of the intent combos; each combo builds its own model from this array, so
		// selections stay independent.
		ImageIntents[] defaults = new ImageIntents[]{ImageIntents.PERCEPTUAL,
													 ImageIntents.PERCEPTUAL_BPC,
													 ImageIntents.RELATIVE,
													 ImageIntents.RELATIVE_BPC,
													 ImageIntents.ABSOLUTE,
													 ImageIntents.SATURATION,
													 ImageIntents.SATURATION_BPC,
													 ImageIntents.POSTERCOLOR};
		
		cmykImageIntent = new JComboBox(defaults);
		// The stored text and BPC flag merge into one entry. For example, "Relative Colorimetric"
		// with BPC true selects RELATIVE_BPC, while ABSOLUTE with BPC true stays ABSOLUTE.
		savedCMYKImageIntent = ImageIntents.fromString(ccx.getIntent(0));
		savedCMYKImageBPC = ccx.getBPC(0);
		ImageIntents ci = ImageIntents.getExpandedImageIntents(savedCMYKImageIntent, savedCMYKImageBPC);
		cmykImageIntent.setSelectedItem(ci);
		cmykImageIntent.setFocusable( false );
		cmykImageIntent.addActionListener( this );
		
		cmykVectorIntent = new JComboBox(defaults);
		savedCMYKVectorIntent = ImageIntents.fromString(ccx.getIntent(1));
		savedCMYKVectorBPC = ccx.getBPC(1);
		ci = ImageIntents.getExpandedImageIntents(savedCMYKVectorIntent, savedCMYKVectorBPC);
		cmykVectorIntent.setSelectedItem(ci);
		cmykVectorIntent.setFocusable( false );
		cmykVectorIntent.addActionListener( this );
	
		rgbImageIntent = new JComboBox(defaults);
		savedRGBImageIntent = ImageIntents.fromString(ccx.getIntent(2));
		savedRGBImageBPC = ccx.getBPC(2);
		ci = ImageIntents.getExpandedImageIntents(savedRGBImageIntent, savedRGBImageBPC);
		rgbImageIntent.setSelectedItem(ci);
		rgbImageIntent.setFocusable( false );
		rgbImageIntent.addActionListener( this );
	
		rgbVectorIntent = new JComboBox(defaults);
		savedRGBVectorIntent = ImageIntents.fromString(ccx.getIntent(3));
		savedRGBVectorBPC = ccx.getBPC(3);
		ci = ImageIntents.getExpandedImageIntents(savedRGBVectorIntent, savedRGBVectorBPC);
		rgbVectorIntent.setSelectedItem(ci);
		rgbVectorIntent.setFocusable( false );
		rgbVectorIntent.addActionListener( this );
		
		customImageIntent = new JComboBox(defaults);
		savedCustomImageIntent = ImageIntents.fromString(ccx.getIntent(4));
		savedCustomImageBPC = ccx.getBPC(4);
		ci = ImageIntents.getExpandedImageIntents(savedCustomImageIntent, savedCustomImageBPC);
		customImageIntent.setSelectedItem(ci);
		customImageIntent.setFocusable( false );
		customImageIntent.addActionListener( this );
        
        
        // Two-column grid of a label and an intent combo per row; the ten components added below
        // must match the 5 rows by 2 columns passed to makeCompactGrid.
        JPanel tempPanel = new JPanel();
        tempPanel.setLayout(new SpringLayout());
        tempPanel.setOpaque(false);
        
        tempPanel.add(new JLabel(getString("cmyk_image")));
        tempPanel.add(cmykImageIntent);
        
        tempPanel.add(new JLabel(getString("cmyk_vector")));
        tempPanel.add(cmykVectorIntent);
        
        tempPanel.add(new JLabel(getString("rgb_image")));
        tempPanel.add(rgbImageIntent);
        
        tempPanel.add(new JLabel(getString("rgb_vector")));
        tempPanel.add(rgbVectorIntent);
        
        tempPanel.add(new JLabel(getString("custom_image")));
        tempPanel.add(customImageIntent);
        
        
        
        //Lay out the panel.
        SpringUtilities.makeCompactGrid(tempPanel,
                                        5, 2, 
                                        0, 0,  //init x,y
                                        10, 8);  //xpad, ypad
		
		
		intentsPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
		intentsPanel.add(tempPanel, BorderLayout.NORTH);

		
		// Check if embedded rendering intents used
		
		savedUseEmbeddedRendering = ccx.usesEmbeddedRenderIntents();
		
		useEmbeddedRendering = new JCheckBox(EditProfileDialog.getString("use_embedded_rend_intent"));
		useEmbeddedRendering.setSelected(savedUseEmbeddedRendering);
		useEmbeddedRendering.setOpaque(false);
		useEmbeddedRendering.setFocusable(false);
		
		intentsPanel.add(useEmbeddedRendering, "SouthLeft");
		
		
		// The profiles tab sits at index 0 and is the one shown first.
		tabs.insertTab( EditProfileDialog.getString("profiles"), null, profilesPanel, null, 0 );
		tabs.insertTab( EditProfileDialog.getString("rendering_intents"), null, intentsPanel, null, 1 );
		tabs.setSelectedIndex(0);
		
		// actionPerformed recognises this panel's events by the source being buttons, and branches
		// on the event ID.
		buttons = new ButtonPanel(this, 1, 10, 5);
		buttons.addStandardButtons(true, true, false);
		buttons.setOpaque(false);
		
		rootPanel.add(tabs);
		rootPanel.add(Box.createVerticalStrut(5));
		rootPanel.add(buttons);
		
		add(rootPanel);

		pack();
		
		// With a location, the packed size is kept and only the position changes; without one, the
		// dialog keeps its default position.
		if ( location != null )
		{
			final int w = getWidth();
			final int h = getHeight();
	
			setBounds(location.x, location.y, w, h);
		}
		// Blocks here because the dialog is modal; the setVisible override clears saved first, and
		// a button branch's setVisible(false) releases the caller.
		setVisible(true);
	}
	
	/**
	 * Gets the internationalized string for the current localization provider
	 * given the specified key.
	 *
	 * @param key type of {@link java.lang.String} with a valid resource key.
	 * @return String for the current localization provider given the specified
	 * key.
	 */
	static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(EditProfileDialog.class, key);
	}
	
	
	
	/**
	 * Returns the same CCXData passed to the constructor: after a commit it holds the new
	 * settings, after a restore the values recorded at opening.
	 */
	public CCXData getCCXData() { return ccx; }
	
	
	/**
	 * Builds one combo's item list in this order: NoProfile, the category's default profile, every
	 * .icc or .icm file in the category's subdirectory, then the browse sentinel. Wherever an
	 * entry equals curProf, curProf itself is listed, so the combo can select ccx's own instance.
	 * Example: with cmyk holding a.icc and B.ICM and curProf equal to the default, the list is
	 * NoProfile, curProf, a.icc, B.ICM, browse, with the two files in the order listFiles returns.
	 */
	private Vector<ICCProfile> getProfiles(ProfileType category, ICCProfile curProf)
	{
		File dirFile = null;
		Vector<ICCProfile> profiles = new Vector<ICCProfile>();
		profiles.add(ICCProfile.NoProfile);
		
		// The profiles_dir property overrides ../profiles, which resolves against the working
		// directory.
		String profileDir = OnyxApp.getProperty("profiles_dir");
		
		if(profileDir==null)
			profileDir = ".." + File.separator + "profiles";
		
		switch(category)
		{
			case PROFILE_CMYK:
				if (curProf.equals(new ICCProfile(ICCProfile.DefaultCMYKProfile))) profiles.add(curProf);
				else profiles.add(new ICCProfile(ICCProfile.DefaultCMYKProfile));
				dirFile = new File(profileDir + File.separator + "cmyk");
		
				break;
				
			case PROFILE_RGB:
				if (curProf.equals(new ICCProfile(ICCProfile.DefaultRGBProfile))) profiles.add(curProf);
				else profiles.add(new ICCProfile(ICCProfile.DefaultRGBProfile));
				dirFile = new File(profileDir + File.separator + "rgb");
		
				break;
				
			case PROFILE_CUSTOM:
				if (curProf.equals(new ICCProfile(ICCProfile.DefaultCustomProfile))) profiles.add(curProf);
				else profiles.add(new ICCProfile(ICCProfile.DefaultCustomProfile));
				dirFile = new File(profileDir + File.separator + "custom");
				
				break;
		}
		
		if(dirFile!=null)
		{
			// listFiles returns null when the directory is missing or cannot be read, which leaves
			// only NoProfile, the default and the sentinel.
			File[] file = dirFile.listFiles();
			
			if(file != null)
			{
				for(int i = 0; i<file.length; i++)
				{
					if (!file[i].isDirectory())
					{
						// Lower-casing the path makes the extension check case-insensitive, so
						// .ICC and .Icm also match.
						String filename = file[i].getAbsolutePath().toLowerCase();
						
						if ( filename.endsWith(".icc") ||
							 filename.endsWith(".icm") )
						{
							if (!curProf.equals(new ICCProfile(file[i].getAbsolutePath(),false,null))) 
							{
								PureHues hues = new PureHues();
								hues.white = true;
								profiles.add(new ICCProfile(file[i].getAbsolutePath(),false,hues));
							}
							else profiles.add(curProf);
						}
					}
				}
			}
		}
		// The sentinel must stay last, because every insert uses getItemCount() - 1 and the
		// handlers use getItemCount() - 2 on that basis.
		profiles.add(browseProfile);

		return profiles;
	}
	
	
	/**
	 * Handles every control event. The button panel commits or restores, the hue buttons edit the
	 * selected profile, and the profile combos handle the sentinel and their hue button's enabled
	 * state. Intent combos and checkboxes are read only at commit, so their own events match no
	 * branch.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();
		
		if (obj == buttons)
		{
			int id = e.getID();
			
			switch(id)
			{
				// Commit branch: copies all five combo selections and both checkboxes into ccx,
				// splitting each expanded intent back into plain intent text plus a BPC flag.
				case 0:
					
					saved = true;
					
					ccx.setProfile(0, (ICCProfile)cmykImageCombo.getSelectedItem());
					ccx.setProfile(1, (ICCProfile)cmykVectorCombo.getSelectedItem());
					ccx.setProfile(2, (ICCProfile)rgbImageCombo.getSelectedItem());
					ccx.setProfile(3, (ICCProfile)rgbVectorCombo.getSelectedItem());
					ccx.setProfile(4, (ICCProfile)customImageCombo.getSelectedItem());
					
					ImageIntents imageInt = ((ImageIntents)cmykImageIntent.getSelectedItem());
					// Example: RELATIVE_BPC is written as "Relative Colorimetric" with BPC true,
					// and ABSOLUTE is written unchanged with BPC false.
					ImageIntents temp = ImageIntents.getShortenedImageIntents(imageInt);
					boolean usesBPC = ImageIntents.usesBPC(imageInt);
					ccx.setIntent(0, temp.english);
					ccx.setBPC(0, usesBPC);

					imageInt = ((ImageIntents)cmykVectorIntent.getSelectedItem());
					temp = ImageIntents.getShortenedImageIntents(imageInt);
					usesBPC = ImageIntents.usesBPC(imageInt);
					ccx.setIntent(1, temp.english);
					ccx.setBPC(1, usesBPC);

					imageInt = ((ImageIntents)rgbImageIntent.getSelectedItem());
					temp = ImageIntents.getShortenedImageIntents(imageInt);
					usesBPC = ImageIntents.usesBPC(imageInt);
					ccx.setIntent(2, temp.english);
					ccx.setBPC(2, usesBPC);

					imageInt = ((ImageIntents)rgbVectorIntent.getSelectedItem());
					temp = ImageIntents.getShortenedImageIntents(imageInt);
					usesBPC = ImageIntents.usesBPC(imageInt);
					ccx.setIntent(3, temp.english);
					ccx.setBPC(3, usesBPC);

					imageInt = ((ImageIntents)customImageIntent.getSelectedItem());
					temp = ImageIntents.getShortenedImageIntents(imageInt);
					usesBPC = ImageIntents.usesBPC(imageInt);
					ccx.setIntent(4, temp.english);
					ccx.setBPC(4, usesBPC);

					
					
					ccx.useEmbeddedProfile(useEmbeddedICC.isSelected());
					ccx.useEmbeddedRenderIntents(useEmbeddedRendering.isSelected());
					
					// Hiding the modal dialog lets the constructor's setVisible(true) return to
					// the caller.
					setVisible(false);
						
					break;
					
					
				// Restore branch: the profile selections were written to ccx only by the commit
				// branch, so this restores hues changed in place plus the intents, flags and
				// embedded options recorded at opening.
				case 1:
					
					saved = false;
					
					ccx.getProfile(0).setHues(savedCMYKImageHues);
					ccx.getProfile(1).setHues(savedCMYKVectorHues);
					ccx.getProfile(2).setHues(savedRGBImageHues);
					ccx.getProfile(3).setHues(savedRGBVectorHues);
					ccx.getProfile(4).setHues(savedCustomImageHues);
					
					// Intents are written back as the english text of the parsed enum, so the text
					// can differ in case from what ccx held, and text fromString did not recognise
					// comes back as the perceptual text.
					ccx.setIntent(0, savedCMYKImageIntent.english);
					ccx.setIntent(1, savedCMYKVectorIntent.english);
					ccx.setIntent(2, savedRGBImageIntent.english);
					ccx.setIntent(3, savedRGBVectorIntent.english);
					ccx.setIntent(4, savedCustomImageIntent.english);
					
					ccx.setBPC(0, savedCMYKImageBPC);
					ccx.setBPC(1, savedCMYKVectorBPC);
					ccx.setBPC(2, savedRGBImageBPC);
					ccx.setBPC(3, savedRGBVectorBPC);
					ccx.setBPC(4, savedCustomImageBPC);
					
					ccx.useEmbeddedProfile(savedUseEmbeddedProfile);
					ccx.useEmbeddedRenderIntents(savedUseEmbeddedRendering);
					
					setVisible(false);
					
					break;
				
			} // switch(id)
		
			
		}
		else if (obj == cmykImageBtn)
		{
			// The hue dialog starts from the selected profile's current hues. A null result leaves
			// them as they are; otherwise the profile object is changed in place, which also
			// changes ccx when that object is ccx's own.
			ICCPureHuesDialog d = new ICCPureHuesDialog(this, ((ICCProfile)cmykImageCombo.getSelectedItem()).getHues());
			if (d.getHues() != null) ((ICCProfile)cmykImageCombo.getSelectedItem()).setHues(d.getHues());
		}
		else if (obj == cmykVectorBtn)
		{
			ICCPureHuesDialog d = new ICCPureHuesDialog(this, ((ICCProfile)cmykVectorCombo.getSelectedItem()).getHues());
			if (d.getHues() != null) ((ICCProfile)cmykVectorCombo.getSelectedItem()).setHues(d.getHues());
		}
		else if (obj == rgbImageBtn)
		{
			ICCPureHuesDialog d = new ICCPureHuesDialog(this, ((ICCProfile)rgbImageCombo.getSelectedItem()).getHues());
			if (d.getHues() != null) ((ICCProfile)rgbImageCombo.getSelectedItem()).setHues(d.getHues());
		}
		else if (obj == rgbVectorBtn)
		{
			ICCPureHuesDialog d = new ICCPureHuesDialog(this, ((ICCProfile)rgbVectorCombo.getSelectedItem()).getHues());
			if (d.getHues() != null) ((ICCProfile)rgbVectorCombo.getSelectedItem()).setHues(d.getHues());
		}
		else if (obj == customImageBtn)
		{
			ICCPureHuesDialog d = new ICCPureHuesDialog(this, ((ICCProfile)customImageCombo.getSelectedItem()).getHues());
			if (d.getHues() != null) ((ICCProfile)customImageCombo.getSelectedItem()).setHues(d.getHues());
		}
		else if (obj == cmykImageCombo)
		{
			// The browse sentinel is not kept as the selection: a newly chosen file is inserted
			// before it, and the combo is then set to lastCMYKImageIndex.
			if ((cmykImageCombo.getSelectedItem()).equals(browseProfile))
			{
				String path = browseICC();
				if (path != null)
				{
					ICCProfile newProf = new ICCProfile(path,false,null);
					// comboContains compares with equals, so a file that is already listed is not
					// added again to either the combo or the static list.
					if (!comboContains(cmykImageCombo,newProf))
					{
						cmykImageCombo.insertItemAt(newProf, cmykImageCombo.getItemCount() - 1);
						addedCMYKImageProfiles.add(newProf);
						// Example: NoProfile, default, a.icc and browse make 4 items; the new file
						// goes in at index 3, the count becomes 5, and 5 - 2 = 3 indexes the new
						// file.
						lastCMYKImageIndex = cmykImageCombo.getItemCount() - 2;
					}
					else cmykImageCombo.setSelectedItem(newProf);
				}
				// Moves the combo from the sentinel to the remembered real entry.
				cmykImageCombo.setSelectedIndex(lastCMYKImageIndex);
			}
			else lastCMYKImageIndex = cmykImageCombo.getSelectedIndex();
			// Runs after every selection, so the hue button is enabled exactly when NoProfile is
			// not selected.
			cmykImageBtn.setEnabled(!(cmykImageCombo.getSelectedItem()).equals(ICCProfile.NoProfile));
		}
		else if (obj == cmykVectorCombo)
		{
			// Same browse handling as the CMYK image combo, using this combo's own index field and
			// static list; the RGB and custom combos below repeat it.
			if ((cmykVectorCombo.getSelectedItem()).equals(browseProfile))
			{
				String path = browseICC();
				if (path != null)
				{
					ICCProfile newProf = new ICCProfile(path,false,null);
					if (!comboContains(cmykVectorCombo,newProf))
					{
						cmykVectorCombo.insertItemAt(newProf, cmykVectorCombo.getItemCount() - 1);
						addedCMYKVectorProfiles.add(newProf);
						lastCMYKVectorIndex = cmykVectorCombo.getItemCount() - 2;
					}
					else cmykVectorCombo.setSelectedItem(newProf);
				}
				cmykVectorCombo.setSelectedIndex(lastCMYKVectorIndex);
			}
			else lastCMYKVectorIndex = cmykVectorCombo.getSelectedIndex();
			cmykVectorBtn.setEnabled(!(cmykVectorCombo.getSelectedItem()).equals(ICCProfile.NoProfile));
		}
		else if (obj == rgbImageCombo)
		{
			if ((rgbImageCombo.getSelectedItem()).equals(browseProfile))
			{
				String path = browseICC();
				if (path != null)
				{
					ICCProfile newProf = new ICCProfile(path,false,null);
					if (!comboContains(rgbImageCombo,newProf))
					{
						rgbImageCombo.insertItemAt(newProf, rgbImageCombo.getItemCount() - 1);
						addedRGBImageProfiles.add(newProf);
						lastRGBImageIndex = rgbImageCombo.getItemCount() - 2;
					}
					else rgbImageCombo.setSelectedItem(newProf);
				}
				rgbImageCombo.setSelectedIndex(lastRGBImageIndex);
			}
			else lastRGBImageIndex = rgbImageCombo.getSelectedIndex();
			rgbImageBtn.setEnabled(!(rgbImageCombo.getSelectedItem()).equals(ICCProfile.NoProfile));
		}
		else if (obj == rgbVectorCombo)
		{
			if ((rgbVectorCombo.getSelectedItem()).equals(browseProfile))
			{
				String path = browseICC();
				if (path != null)
				{
					ICCProfile newProf = new ICCProfile(path,false,null);
					if (!comboContains(rgbVectorCombo,newProf))
					{
						rgbVectorCombo.insertItemAt(newProf, rgbVectorCombo.getItemCount() - 1);
						addedRGBVectorProfiles.add(newProf);
						lastRGBVectorIndex = rgbVectorCombo.getItemCount() - 2;
					}
					else rgbVectorCombo.setSelectedItem(newProf);
				}
				rgbVectorCombo.setSelectedIndex(lastRGBVectorIndex);
			}
			else lastRGBVectorIndex = rgbVectorCombo.getSelectedIndex();
			rgbVectorBtn.setEnabled(!(rgbVectorCombo.getSelectedItem()).equals(ICCProfile.NoProfile));
		}
		else if (obj == customImageCombo)
		{
			if ((customImageCombo.getSelectedItem()).equals(browseProfile))
			{
				String path = browseICC();
				if (path != null)
				{
					ICCProfile newProf = new ICCProfile(path,false,null);
					if (!comboContains(customImageCombo,newProf))
					{
						customImageCombo.insertItemAt(newProf, customImageCombo.getItemCount() - 1);
						addedCustomImageProfiles.add(newProf);
						lastCustomImageIndex = customImageCombo.getItemCount() - 2;
					}
					else customImageCombo.setSelectedItem(newProf);
				}
				customImageCombo.setSelectedIndex(lastCustomImageIndex);
			}
			else lastCustomImageIndex = customImageCombo.getSelectedIndex();
			customImageBtn.setEnabled(!(customImageCombo.getSelectedItem()).equals(ICCProfile.NoProfile));
		}
	}
	
	/**
	 * Linear scan using each item's equals, so a profile counts as present when an equal one is
	 * listed, not only when it is the same object.
	 */
	private boolean comboContains(JComboBox combo, Object obj)
	{
		int len = combo.getItemCount();
		
		for (int i=0; i<len; i++)
		{
			if ((combo.getItemAt(i)).equals(obj)) return true;
		}
		
		return false;
	}
	
	/**
	 * Shows a file chooser limited to ICC files and returns the chosen file's absolute path, or
	 * null when the user cancels or the chooser reports an error.
	 */
	private String browseICC()
	{
		JFileChooser chooser;
		// Starts in the onyx_home_dir property, or in .. relative to the working directory when
		// that property is unset.
		String path = OnyxApp.getProperty("onyx_home_dir");
        
		if(path != null)
			chooser = new JFileChooser(path);
		else
			chooser = new JFileChooser("..");

        ICCFileFilter filter = new ICCFileFilter(this);
        chooser.setFileFilter(filter);
        // Removing the all-files filter leaves ICCFileFilter as the only filter offered.
        chooser.setAcceptAllFileFilterUsed(false);

		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			return chooser.getSelectedFile().getAbsolutePath();
		}
		
		return null;
	}
	
	/**
	 * Clears saved on every show, so saved() reflects only the latest showing; hiding leaves
	 * whatever value the hiding branch set.
	 */
	public void setVisible(boolean vis)
	{
		if (vis) saved = false;
		super.setVisible(vis);
	}
	
	
	/**
	 * True only when the commit branch ran during the latest showing.
	 */
	public boolean saved() { return saved; }
	
}
