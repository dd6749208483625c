/*
 * Builds, on the first updateProxy call, a configuration panel for one cutter by stacking titled
 * sub-panels, each wrapping a component the cutter supplies through createProxy. The description,
 * port setup, auto forwarding and device sections are always added, and the roll server section is
 * added only when the cutter supports it. The cutter, job and layer settings sections appear only
 * when the cutter returns a non-null component for them. Section titles come from
 * CutProvider.getString, and the constructed flag, the only state kept between calls, limits the
 * build to a single pass.
 */
package onyx.core.cutter;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIType;

public class CutterConfigurationProxy extends JPanel implements IVisualProxy
{
    /**
     * Source of every sub-component and of the description text; it is fixed at construction, so
     * one proxy always shows one cutter.
     */
    private final ICutter cutter;

    /**
     * Stays false until the whole panel has been built, then stays true for the life of the proxy.
     */
    boolean constructed = false;

    public CutterConfigurationProxy( ICutter cutter )
    {
        this.cutter = cutter;
    }

    //--------------------------------------------------------------------------------
    // Implements IVisualProxy interface
    //--------------------------------------------------------------------------------

    public JComponent getComponent()
    {
        return this;
    }

    /**
     * The argument is ignored; the content comes entirely from the cutter given to the
     * constructor.
     */
    public void updateProxy( Object obj )
    {
        // The build runs only once, so later calls add no duplicate panels, and later changes in
        // the cutter are not reflected here.
        if (constructed == false)
        {
            setLayout( new StackedBorderLayout( 0, 10 ) );

            //---------------------------------------------
            // Fonts
            //---------------------------------------------
            Font defaultFont = new JLabel().getFont();
            // The style is combined with BOLD by bitwise OR, so an italic default stays italic.
            // For example, PLAIN (0) | BOLD (1) gives 1, bold only.
            Font bold = new Font( defaultFont.getName(), defaultFont.getStyle() | Font.BOLD, defaultFont.getSize() );

            //---------------------------------------------
            // Description
            //---------------------------------------------
            JPanel pnlDescription = new JPanel();
            // The titled border with an empty title draws an outline around the description
            // without a caption.
            pnlDescription.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( "" ), BorderFactory.createEmptyBorder() ) );
            pnlDescription.setLayout( new StackedBorderLayout() );
            JLabel descriptionLabel = new JLabel( cutter.getDescription() );
            descriptionLabel.setFont( bold );
            pnlDescription.add( descriptionLabel, "CenterNonStretched" );

            //---------------------------------------------
            // Port Settings
            //---------------------------------------------
            JPanel pnlPortSettings = new JPanel();
            String sPortSetupTitle = CutProvider.getString( "port_settings_title" );
            pnlPortSettings.setBorder(BorderFactory.createCompoundBorder( new TitledBorder( sPortSetupTitle ), BorderFactory.createEmptyBorder() ) );
            pnlPortSettings.setLayout( new StackedBorderLayout() );
            // The panel holds whatever the cutter builds for PORT_SETUP_UI; this class adds no
            // controls of its own.
            pnlPortSettings.add(cutter.createProxy( ICutter.PORT_SETUP_UI, UIType.UI_NORMAL ) );


            //---------------------------------------------
            // Auto Forwarding Settings
            //---------------------------------------------
            JPanel pnlAutoForwarding = new JPanel();
            String sAutoForwardingTitle = CutProvider.getString( "auto_forward_title" );
            pnlAutoForwarding.setBorder(BorderFactory.createCompoundBorder( new TitledBorder( sAutoForwardingTitle ), BorderFactory.createEmptyBorder() ) );
            pnlAutoForwarding.setLayout( new StackedBorderLayout() );
            pnlAutoForwarding.add(cutter.createProxy( ICutter.AUTO_FORWARD_UI, UIType.UI_NORMAL ) );

            //---------------------------------------------
            // Device
            //---------------------------------------------
            JPanel pnlDevice = new JPanel();
            String devicePanelTitle = CutProvider.getString( "device_ui_title" );
            pnlDevice.setBorder(BorderFactory.createCompoundBorder( new TitledBorder( devicePanelTitle ), BorderFactory.createEmptyBorder() ) );
            pnlDevice.setLayout( new StackedBorderLayout() );
            pnlDevice.add(cutter.createProxy( ICutter.DEVICE_UI, UIType.UI_NORMAL ) );

            //---------------------------------------------
            // Roll Server
            //---------------------------------------------
            JPanel pnlRollServer = new JPanel();
            String sRollServerTitle = CutProvider.getString( "roll_server_title" );
            pnlRollServer.setBorder(BorderFactory.createCompoundBorder( new TitledBorder( sRollServerTitle ), BorderFactory.createEmptyBorder() ) );
            pnlRollServer.setLayout( new StackedBorderLayout() );
            // The roll server proxy is requested from the cutter even when supportsRollServer
            // later turns out false and the panel is never added.
            pnlRollServer.add(cutter.createProxy( ICutter.ROLL_SERVER_UI, UIType.UI_NORMAL ) );

            // Sections are added in this order, one after another with the same "North"
            // constraint, so this order is the order they are stacked in.
            add( pnlDescription, "North" );
            add( pnlPortSettings, "North" );
            add( pnlAutoForwarding, "North" );
            add( pnlDevice, "North" );
            if (cutter.supportsRollServer())
            {
                add( pnlRollServer, "North" );
            }


            //-----------------------------------------------------------
            // Add the configuration panels from the cutter
            //-----------------------------------------------------------

            final JComponent comCutterSettings = cutter.createProxy( ICutter.CUTTER_SETTINGS_UI, UIType.UI_NORMAL );
            // Each of these three proxies may be null, and only non-null ones get a titled panel
            // below.
            final JComponent comCutJobSettings = cutter.createProxy( ICutter.CUT_JOB_SETTINGS_UI, UIType.UI_NORMAL );
            final JComponent comLayerSettings = cutter.createProxy( ICutter.CUT_LAYER_SETTINGS_UI, UIType.UI_NORMAL );

            if (comCutterSettings != null)
            {
                JPanel pnlCutterSettings = new JPanel();
                String sCutterSettings = CutProvider.getString( "device_settings_title" );
                pnlCutterSettings.setBorder(BorderFactory.createCompoundBorder( new TitledBorder( sCutterSettings ), BorderFactory.createEmptyBorder() ) );
                // No layout is set on this panel, so it keeps the JPanel default FlowLayout,
                // unlike the fixed sections above.
                pnlCutterSettings.add(comCutterSettings);

                // Only the cutter settings panel uses the "NorthLeft" constraint; the job and
                // layer panels use "North".
                add( pnlCutterSettings, "NorthLeft" );
            }

            if (comCutJobSettings != null)
            {
                JPanel pnlCutJobSettings = new JPanel();
                String sCutJobSettings = CutProvider.getString( "job_settings_title" );
                pnlCutJobSettings.setBorder(BorderFactory.createCompoundBorder( new TitledBorder( sCutJobSettings ), BorderFactory.createEmptyBorder() ) );
                pnlCutJobSettings.add(comCutJobSettings);

                add( pnlCutJobSettings, "North" );
            }

            if (comLayerSettings != null)
            {
                JPanel pnlLayerSettings = new JPanel();
                String sLayerSettings = CutProvider.getString( "layer_settings_title" );
                pnlLayerSettings.setBorder(BorderFactory.createCompoundBorder( new TitledBorder( sLayerSettings ), BorderFactory.createEmptyBorder() ) );
                pnlLayerSettings.add(comLayerSettings);

                add( pnlLayerSettings, "North" );
            }


            // Set only after every panel has been added, so any later call to updateProxy does
            // nothing.
            constructed = true;
        }
    }
}
