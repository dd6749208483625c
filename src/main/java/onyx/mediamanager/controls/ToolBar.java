/*
 * Builds the Media Manager toolbar, with one button per wizard step plus a color base button when
 * the license supports that feature. Each step button is made from its step's name, large icon and
 * headline, and is mapped to that step in stepMap. A click on an ordinary step button selects it
 * and hands the step to wizard.stepClicked. A click on recalibrate or measurement tool sets the
 * step's return flag and opens it through the wizard manager, leaving the selection unchanged. The
 * color base button opens a web page in the default browser instead. The home button starts
 * selected, and the home step keeps a reference back to this toolbar.
 */
package onyx.mediamanager.controls;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions.LicenseProvider;
import onyx.framework.security.Definitions.ProductVersion;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.Definitions.ReadingOptions;
import onyx.framework.security.IProvider;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.AbstractToolBar;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.steps.ConfigureDevicesStep;
import onyx.mediamanager.steps.CreateProfilesStep;
import onyx.mediamanager.steps.EditProfilesStep;
import onyx.mediamanager.steps.HomeStep;
import onyx.mediamanager.steps.MeasurementToolStep;
import onyx.mediamanager.steps.RecalibrateModeStep;
import onyx.mediamanager.steps.ReportsStep;
import onyx.mediamanager.steps.ViewMediaLibraryStep;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;

/**
 * The tool bar component for the Media Manager application.  This toolbar is populated with toolbar buttons
 * that are tied to the IStep's.
 */
@LanguageResourceKey("mediamanager/controls")
public class ToolBar extends AbstractToolBar implements ActionListener
{
    /**
     * Receives stepClicked for ordinary buttons and, cast to AbstractWizard, supplies the wizard
     * manager for recalibrate and measurement tool.
     */
    private IWizard wizard;

    private JButton homeButton;
    private JButton createButton;
    private JButton editButton;
    private JButton mediaLibraryButton;
    private JButton configureButton;
    private JButton reportsButton;
    private JButton recalibrateButton;
    private JButton measurementToolButton;
    /**
     * Stays null unless the color base feature is supported; it has no entry in stepMap, so
     * actionPerformed handles it in its own branch.
     */
    private JButton colorBaseButton;
    
    private IStep homeStep;
    private IStep createProfilesStep;
    private IStep editProfilesStep;
    private IStep viewMediaLibraryStep;
    private IStep configureDevicesStep;
    private IStep reportsStep;
    private IStep recalibrateStep;
    private IStep measurementToolStep;
    
    //Mapping of buttons to IStep's
    private Map<JButton, IStep> stepMap = new HashMap<JButton, IStep>();

    public ToolBar(IWizard wizard)
    {
        this.wizard = wizard;
        
        // Only the home step is handed this toolbar, which needs the cast because the field is
        // typed as IStep.
        homeStep = HomeStep.getInstance(wizard);
        ((HomeStep) homeStep).setToolBar(this);
        
        createProfilesStep = CreateProfilesStep.getInstance(wizard);
        editProfilesStep = EditProfilesStep.getInstance(wizard);
        viewMediaLibraryStep = ViewMediaLibraryStep.getInstance(wizard);
        configureDevicesStep = ConfigureDevicesStep.getInstance(wizard);
        reportsStep = ReportsStep.getInstance(wizard);
        recalibrateStep = RecalibrateModeStep.getInstance(wizard, null);
        measurementToolStep = MeasurementToolStep.getInstance(wizard, null);
        
        // The step buttons all use the step-based createButton below, so their label, icon and
        // headline always come from the step.
        homeButton = createButton(homeStep);
        createButton = createButton(createProfilesStep);
        editButton = createButton(editProfilesStep);
        mediaLibraryButton = createButton(viewMediaLibraryStep);
        configureButton = createButton(configureDevicesStep);
        reportsButton = createButton(reportsStep);
        recalibrateButton = createButton(recalibrateStep);
        measurementToolButton = createButton(measurementToolStep);
        
        // See if color base is allowed
        if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_COLORBASE))
        {
            ImageIcon icon = ImageUtil.createImageIcon(this.getClass(), "images/colorbase.png");
            // Unlike the step buttons, this one passes false as the last argument and has no step
            // behind it.
            colorBaseButton = createButton(this.getString("color_base"), icon, null, null, this.getString("color_base_tooltip"), this, false);
            addButton(colorBaseButton);
        }
        
        //build the mapping of buttons to a IStep
        stepMap.put(homeButton, homeStep);
        stepMap.put(createButton, createProfilesStep);
        stepMap.put(editButton, editProfilesStep);
        stepMap.put(mediaLibraryButton, viewMediaLibraryStep);
        stepMap.put(configureButton, configureDevicesStep);
        stepMap.put(reportsButton, reportsStep);
        stepMap.put(recalibrateButton, recalibrateStep);
        stepMap.put(measurementToolButton, measurementToolStep);
        
        //initial selected button
        setSelected(homeButton);
    }
    
    /**
     * Gets a string in the local language.
     * @param key the identifier for the string in the resource file
     * @return the string in the local language
     */
    private String getString(String key)
    {
        // Resolves the key against this class, which carries the mediamanager/controls language
        // resource key.
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
    }

    /**
     * Creates a button using the IStep information.
     * 
     * @param step - the IStep the button will be tied to.
     * @return the created JButton
     */
    protected JButton createButton(IStep step)
    {
        // Passes this toolbar as the listener, so every step button's clicks arrive in
        // actionPerformed.
        return createButton(step.getName(), step.getLargeIcon(), null, null, step.getHeadline(), this, true);
    }

    /**
     * Show the media library window
     */
    public void showMediaLibrary()
    {
        // Makes the same two calls a click on the media library button makes, so callers can
        // switch to it programmatically.
        wizard.stepClicked(viewMediaLibraryStep);
        setSelected(mediaLibraryButton);
    }

    /**
     * The action event handler.
     * 
     * @param event - the ActionEvent to handle.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Events from sources other than JButtons are ignored.
        if (event.getSource() instanceof JButton)
        {
            JButton source = ((JButton) event.getSource());
            
            // When the feature is unsupported, colorBaseButton is null and equals(null) is false,
            // so every click falls through to the step lookup.
            if (source.equals(colorBaseButton))
            {
                try
                {
                    // Falls back to a built-in address when the property is missing or empty.
                    String url = OnyxApp.getProperty("color_base_url");
                    if(url == null || url.isEmpty())
                        url = "https://www.vendor.example/product_development/colorbase_pdc/";
                    
                    IProvider provider = OnyxSecurityManager.getProvider();
                    
                    String serial = provider.getLicenseSerial(ReadingOptions.READING_OPT_KEYVIEWER);
                    int start = 0;
                    while(start < serial.length() && !Character.isDigit(serial.charAt(start)))
                        ++start;
                    String postfix = serial.substring(start);
                    
                    if(provider.getProductType() == LicenseProvider.LICENSEPROVIDER_SRM_HW || 
                       provider.getProductType() == LicenseProvider.LICENSEPROVIDER_SRM_SW || 
                       provider.getProductType() == LicenseProvider.LICENSEPROVIDER_SRM_NET)
                    {
                        if(provider.getProductType() != LicenseProvider.LICENSEPROVIDER_SRM_SW)
                        {
                            int num = Integer.parseInt(postfix);
                            postfix = Long.toHexString(num);
                            
                            while(postfix.length() < 8)
                                postfix = "0" + postfix;
                            
                            postfix = postfix.toUpperCase();
                        }
                    }
                    else if(provider.getProductType() == LicenseProvider.LICENSEPROVIDER_HASP4)
                    {
                        while(serial.length() < 8)
                            serial = "0" + serial;
                    }
                    
                    String printerName = MediaManagerApp.getActivePrinter().getName();
                    int major = provider.getProductVersion(ProductVersion.PRODUCTVERSION_RELEASE_MAJOR, ReadingOptions.READING_OPT_KEYVIEWER);
                    int minor = provider.getProductVersion(ProductVersion.PRODUCTVERSION_RELEASE_MINOR, ReadingOptions.READING_OPT_KEYVIEWER);
                    if(major == 5 && minor == 9)
                    {
                        //5.9 with beta up to 5.0 counts as 6.0, otherwise the beta version is used
                        int betaMajor = provider.getProductVersion(ProductVersion.PRODUCTVERSION_BETA_MAJOR, ReadingOptions.READING_OPT_KEYVIEWER);
                        int betaMinor = provider.getProductVersion(ProductVersion.PRODUCTVERSION_BETA_MINOR, ReadingOptions.READING_OPT_KEYVIEWER);
                        if(betaMajor > 5 || betaMinor > 0)
                        {
                            major = betaMajor;
                            minor = betaMinor;
                        }
                        else
                        {
                            major = 6;
                            minor = 0;
                        }
                    }
                    
                    String majorMinor = "" + major + "." + minor;
                    
                    // Opens url with the platform's default browser.
                    Desktop.getDesktop().browse(new URI(url));
                }
                catch(IOException e)
                {
                    // An IOException from the browser call is shown in an error dialog and
                    // printed; a malformed url's URISyntaxException is handled the same way below.
                    new MessageDialog(e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE).setVisible(true);
                    e.printStackTrace();
                }
                catch(URISyntaxException e)
                {
                    new MessageDialog(e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE).setVisible(true);
                    e.printStackTrace();
                }
            }
            else
            {
                // iterate the map and see which mapped JButton the user
                //   pressed.
                for (Map.Entry<JButton, IStep> entry : stepMap.entrySet())
                {
                    //check the JButton's for equality
                    if (source.equals(entry.getKey()))
                    {
                        //open recalibrate mode through the wizard manager
                        if (entry.getValue() == recalibrateStep)
                        {
                            ((RecalibrateModeStep) recalibrateStep).setReturnStep(false);

                            ((AbstractWizard) wizard).getWizardManager().setCurrentStep(entry.getValue(), true);
                        }
                        else if (entry.getValue() == measurementToolStep)
                        {
                            //open the measurement tool through the wizard manager
                            ((MeasurementToolStep) measurementToolStep).setReturnStep(true);

                            ((AbstractWizard) wizard).getWizardManager().setCurrentStep(entry.getValue(),
                                true);
                        }
                        else
                        {
                            //select the user pressed button
                            setSelected(entry.getKey());

                            //change to the mapped IStep
                            wizard.stepClicked(entry.getValue());
                        }
                    }
                }
            }
        }
    }
}
