/*
 * Builds the side panel that edits the color settings of the selected source pages. It has three
 * sections: color management (profile and color-table flag), color correction (opens a basic or
 * advanced adjustment window) and color replacement. setSourcePages registers the tool as a
 * listener on each selected page and picks a single active page only when exactly one is selected.
 * updateProxy then shows the settings all selected sources share. Profile and color-table edits
 * become undoable commands, one per page, while correction and replacement act only on the active
 * page. Supported layout features decide which sections and menu items exist.
 */
package onyx.core.source.colormanagement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Vector;

import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import onyx.core.printer.PrinterSettings;
import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.source.SourceRenderHint;
import onyx.core.source.SourceState;
import onyx.core.source.colormanagement.ColorManagementPanel.IColorManagementListener;
import onyx.core.source.colormanagement.ColorReplacementPanel.IColorReplacementPanelUser;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.util.ITool;
import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.undomanager.UndoManager;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/sourcetool/colormanagment")
public class ColorManagementTool extends JPanel implements ActionListener, ISourcePageAccepter, SourcePageChangeListener, ITool
{
    
    /**
     * Pages currently selected, or null when none. The tool is a change listener on every page in
     * it, and must be removed from them before this field changes.
     */
    Collection<ISourcePage> activeSourcePages;

    /**
     * Non-null only when exactly one page is selected, so correction and replacement always work
     * on one page.
     */
    ISourcePage activeSourcePage;

    ISourceToolUtilities toolUtilities;

    /**
     * Normal and disabled label colors from the look and feel, swapped by enableControls to grey
     * out titles and labels.
     */
    private Color fg = UIManager.getDefaults().getColor("Label.foreground");
    private Color fgd = UIManager.getDefaults().getColor("Label.disabledForeground");

    ColorManagementPanel cmPanel;
    private JPanel ccPanel;
    private ColorReplacementPanel crPanel;
    private TitledBorder cmBorder;
    private TitledBorder ccBorder;
    private TitledBorder crBorder;

    /**
     * Correction data of the active page, or null when not exactly one page is selected;
     * createPreviewImage stores the scaled thumbnail in it, and both adjustment windows receive
     * it.
     */
    private ICData idata;
    private JButton basicButton;
    private JLabel basicLabel;
    private JButton advancedButton;
    private JLabel advancedLabel;
    /**
     * Stays null unless basic or advanced correction is a supported feature, so getToolMenu can
     * return null.
     */
    private JMenu menu;
    /**
     * Each item stays null when its feature is unsupported, which is why enableControls checks
     * both before use.
     */
    private JMenuItem basicItem;
    private JMenuItem advancedItem;

    public ColorManagementTool(ISourceToolUtilities toolUtilities)
    {
        assert toolUtilities != null;

        this.toolUtilities = toolUtilities;

        initialize();
    }

    @Override
    public void setSourcePages(Collection<ISourcePage> activeSourcePages)
    {
        // Stop any running color pick and detach from the old pages first, so they stop notifying
        // this tool once the selection changes.
        if(this.activeSourcePages != null)
        {
            crPanel.setPicking(false);

            for(ISourcePage page: this.activeSourcePages)
            {
                page.removeSourcePageChangeListener(this);
            }
        }

        this.activeSourcePages = activeSourcePages;

        // Cleared before the new pages are looked at, so an empty or multi-page selection never
        // keeps a stale active page.
        activeSourcePage = null;

        if(this.activeSourcePages != null)
        {
            for(ISourcePage page: this.activeSourcePages)
            {
                page.addSourcePageChangeListener(this);
            }
            
            // only set these when exactly one source page is selected
            if(this.activeSourcePages.size() == 1)
            {
                activeSourcePage = this.activeSourcePages.iterator().next();

                idata = activeSourcePage.getColorCorrectionData();
                crPanel.setReplacements(activeSourcePage.getColorReplacementData());
            }
            else
            {
                idata = null;
                crPanel.setReplacements(null);
            }
            // Passing true can still leave the controls disabled, because enableControls checks
            // the preview and interpretation state of a single active page.
            enableControls(true);
        }
        else
        {
            idata = null;
            crPanel.setReplacements(null);
            enableControls(false);
        }

        // Brings the panels in line with the new selection; a null or empty selection goes through
        // the disabling path there again.
        updateProxy(null);
    }

    /**
     * Color management stays usable with several pages selected, but correction and replacement
     * need exactly one page, and titles and labels are coloured to match. Example: with two pages
     * selected and enabled true, cmPanel is enabled while ccPanel, both buttons, both menu items
     * and crPanel are disabled and greyed.
     */
    private void enableControls(boolean enabled)
    {
        // Disable the controls if the page has no preview image or its source
        // hasn't been interpreted yet
        
        if(enabled && activeSourcePage != null)
        {
            if(activeSourcePage.hasPreviewImage())
            {
                // page has preview image
                
                if(activeSourcePage.getSource().getSourceState().equals(SourceState.UNINTERPRETED))
                {
                    // source is not yet interpreted
                    enabled = false;
                }
            }
            else
            {
                // page has no preview image
                enabled = false;
            }
        }
        boolean multiSelect = activeSourcePages != null && activeSourcePages.size() > 1;

        cmBorder.setTitleColor(enabled ? fg : fgd);
        Color color = enabled && !multiSelect ? fg : fgd;
        ccBorder.setTitleColor(color);
        basicLabel.setForeground(color);
        advancedLabel.setForeground(color);
        crBorder.setTitleColor(color);

        cmPanel.setEnabled(enabled);
        ccPanel.setEnabled(enabled && !multiSelect);
        basicButton.setEnabled(enabled && !multiSelect);
        advancedButton.setEnabled(enabled && !multiSelect);
        crPanel.enableControls(enabled && !multiSelect);

        // Menu items exist only for supported correction levels.
        if(basicItem != null)
            basicItem.setEnabled(enabled && !multiSelect);
        if(advancedItem != null)
            advancedItem.setEnabled(enabled && !multiSelect);

        repaint();
    }

    @Override
    public JComponent getComponent()
    {
        return this;
    }

    @Override
    public String getToolName()
    {
        return getString("cm_tool_name");
    }

    @Override
    public ImageIcon getToolIcon()
    {
        return ImageUtil.createImageIcon(ColorManagementTool.class, "images/source_color_correction_tool.png");
    }

    @Override
    public JMenu getToolMenu()
    {
        return menu;
    }


    /**
     * A profile is shown only if every non-null source equals the first source's profile. Once a
     * mismatch sets commonProfile to null it stays null, because equals against null is false
     * under the Java contract. Example: profiles A, A, B show no selected profile.
     */
    @SuppressWarnings("unused")
    public void updateProxy(Object ignore)
    {
        if((activeSourcePages != null) && (activeSourcePages.size() > 0))
        {

            // at least one page is selected; initialize UI from the first
            // one, unless the pages disagree, in which case no common
            // setting is shown
            ISource firstSource = activeSourcePages.iterator().next().getSource();

            CCXData commonProfile = firstSource.getCCXData();
            boolean commonUseTableSetting = firstSource.usesColorTable();

            // Example: one source using the color table and one not leaves sameUseTable false, so
            // the tristate box shows DONT_CARE.
            boolean sameUseTable = true;
            for(ISourcePage page: activeSourcePages)
            {
                ISource source = page.getSource();

                if(source == null)
                {
                    continue;
                }

                if(!source.getCCXData().equals(commonProfile))
                {
                    commonProfile = null;
                }

                if(source.usesColorTable() != commonUseTableSetting)
                {
                    sameUseTable = false;
                }
            }

            if(commonProfile != null)
            {
                cmPanel.setSelectedProfile(commonProfile);
            }
            else
            {
                cmPanel.setSelectedProfile(null);
            }

            // The color-table box is set only when spot color matching is a supported feature,
            // which matches the check in useColorTableChanged.
            if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_SPOT_COLOR_MATCHING))
            {
                if(sameUseTable)
                {
                    cmPanel.setUseColorTable(commonUseTableSetting);
                }
                else
                {
                    cmPanel.setUseColorTable(TristateCheckBox.DONT_CARE);
                }
            }
        }
        else
        {
            crPanel.setReplacements(null);
            enableControls(false);
        }

        // Runs for every selection, including an empty one, so the replacement table is refreshed
        // each time.
        crPanel.refreshTable();
        validate();
    }

    /**
     * Looks up localized text keyed by the runtime class; the two command classes also call this
     * for their undo names.
     */
    final String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    /**
     * Every panel, border, label and button is created even when its feature is unsupported and it
     * is never added, because enableControls and setSourcePages use them unconditionally. The
     * closing enableControls(false) must therefore come after all the create calls.
     */
    private void initialize()
    {
        ToolPanelUI.setStackedBorderPanel(this);

        createManagementPanel();
        add(cmPanel, BorderLayout.NORTH);

        createCCPanel();

        boolean advancedCC = OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_ADVANCED);
        boolean basicCC = OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_BASIC);

        // The correction section and the tool menu appear only when at least one correction level
        // is supported.
        if(advancedCC || basicCC)
        {
            add(ccPanel, BorderLayout.NORTH);

            menu = new JMenu(getToolName());
            menu.setIcon(ImageUtil.createImageIcon(getClass(), "images/source_color_correction_tool.png", new Dimension(16, 16)));

            if(basicCC)
            {
                basicItem = new JMenuItem(getString("basic_elipses"));
                basicItem.addActionListener(this);
                menu.add(basicItem);
            }

            if(advancedCC)
            {
                advancedItem = new JMenuItem(getString("advanced_elipses"));
                advancedItem.addActionListener(this);
                menu.add(advancedItem);
            }
        }

        createReplacementPanel();
        if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_REPLACEMENT))
            add(crPanel, BorderLayout.NORTH);

        enableControls(false);
    }

    private void createManagementPanel()
    {

        // applies profile and color table changes to the selected sources
        // as undoable commands
        cmPanel = new ColorManagementPanel(new IColorManagementListener()
        {
            // Registers one CCXDataCommand per selected page that has a source, each added under
            // its own page, with the same chosen profile for all.
            @Override
            public void selectedProfileChanged(CCXData profile)
            {
                if(activeSourcePages == null)
                    return;

                for(ISourcePage page: activeSourcePages)
                {
                    ISource source = page.getSource();

                    if(source == null)
                        continue;

                    UndoManager.getInstance().addCommand(page, new CCXDataCommand(ColorManagementTool.this, source, profile));

                }
            }

            @Override
            public void useColorTableChanged()
            {

                // Ignored without spot color matching, matching updateProxy, which then never
                // touches the box.
                if(!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_SPOT_COLOR_MATCHING))
                    return;

                if(activeSourcePages == null)
                    return;

                for(ISourcePage page: activeSourcePages)
                {
                    ISource source = page.getSource();

                    if(source == null)
                        continue;

                    // ColorTableCommand reads the panel's checkbox value at the moment it is built
                    // here.
                    UndoManager.getInstance().addCommand(page, new ColorTableCommand(ColorManagementTool.this, source));
                }
            }
        });

        cmBorder = BorderFactory.createTitledBorder(getString("color_management"));
        cmPanel.setBorder(cmBorder);
    }

    private void createCCPanel()
    {

        ccPanel = ToolPanelUI.getStackedBorderPanel(0);

        ccBorder = BorderFactory.createTitledBorder(getString("cc_menu_name"));
        ccPanel.setBorder(ccBorder);

        JPanel basicPanel = ToolPanelUI.getStackedBorderPanel(0);

        basicButton = ToolPanelUI.getButton(null, ImageUtil.createImageIcon(getClass(), "images/basic_icon.png"));

        basicButton.setPressedIcon(ImageUtil.createImageIcon(getClass(), "images/basic_icon_pressed.png"));
        basicButton.setBackground(new Color(0, 0, 0, 0));
        basicButton.addActionListener(this);
        basicButton.setMinimumSize(new Dimension(35, 35));
        basicButton.setMaximumSize(new Dimension(35, 35));

        // Without advanced correction, the single basic entry is labelled with the tool name
        // rather than "basic".
        if(!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_ADVANCED))
        {
            basicLabel = ToolPanelUI.getLabel(getString("cc_tool_name"));
        }
        else
        {
            basicLabel = ToolPanelUI.getLabel(getString("basic"));
        }

        basicPanel.add(ToolPanelUI.getGlueLeftPanel(basicButton, basicLabel, 10));

        if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_BASIC))
            ccPanel.add(basicPanel, BorderLayout.NORTH);

        /* ADVANCED */
        JPanel advancedPanel = createAdvancedCCPanel();

        // The advanced panel is always built so advancedButton and advancedLabel exist for
        // enableControls, but it is only added when advanced correction is supported.
        if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_ADVANCED))
            ccPanel.add(advancedPanel, BorderLayout.NORTH);
    }

    private JPanel createAdvancedCCPanel()
    {
        JPanel advancedPanel = ToolPanelUI.getStackedBorderPanel(0);

        advancedButton = ToolPanelUI.getButton(null, ImageUtil.createImageIcon(getClass(), "images/basic_icon.png"));

        advancedButton.setPressedIcon(ImageUtil.createImageIcon(getClass(), "images/basic_icon_pressed.png"));
        advancedButton.setBackground(new Color(0, 0, 0, 0));
        advancedButton.addActionListener(this);
        advancedButton.setMinimumSize(new Dimension(35, 35));
        advancedButton.setMaximumSize(new Dimension(35, 35));

        // Mirror of the basic label rule: with advanced correction alone, its label is the tool
        // name.
        if(!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_BASIC))
        {
            advancedLabel = ToolPanelUI.getLabel(getString("cc_tool_name"));
        }
        else
        {
            advancedLabel = ToolPanelUI.getLabel(getString("advanced"));
        }

        advancedPanel.add(ToolPanelUI.getGlueLeftPanel(advancedButton, advancedLabel, 10));

        return advancedPanel;
    }

    private void createReplacementPanel()
    {
        // Adapter through which the replacement panel reaches the printer settings and the single
        // active page. The picking, replacement and color-space callbacks do nothing, or return
        // null, when no page is active.
        crPanel = new ColorReplacementPanel(new IColorReplacementPanelUser()
        {

            @Override
            public PrinterSettings getPrinterSettings()
            {
                return toolUtilities.getPrinterSettings();
            }

            @Override
            public boolean isSourceStateInterpreted()
            {
                return activeSourcePage.getSource().getSourceState().equals(SourceState.INTERPRETED);
            }

            @Override
            public ColorSpace getSourceColorSpace()
            {
                // Renders a preview of the active page only to read its image's color space;
                // returns null with no active page or no image.
                PlanarImage previewImage = null;
                if(activeSourcePage != null)
                {
                    previewImage = activeSourcePage.createRendering(SourceRenderHint.PREVIEW, null, null).getPlanarImage();
                }

                if(previewImage == null)
                {
                    return null;
                }

                return previewImage.getColorModel().getColorSpace();
            }

            @Override
            public CCXData getSourceProfileData()
            {
                return activeSourcePage.getSource().getCCXData();
            }

            @Override
            public void setSourcePicking(boolean picking)
            {
                if(activeSourcePage != null)
                    activeSourcePage.getSource().setPickingColor(picking);
            }

            @Override
            public void setSourceReplacementData(Vector<ColorReplacement> replaceColors, boolean useReplaceColors)
            {
                if(activeSourcePage != null)
                    activeSourcePage.setColorReplacementData(replaceColors, useReplaceColors);
            }

        });
        crBorder = BorderFactory.createTitledBorder(getString("color_replacement"));
        crPanel.setBorder(crBorder);

    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Button and menu item of the same level share this path, and the window opens only when
        // createPreviewImage returns true, which needs a single active page.
        if((e.getSource() == basicButton) || (e.getSource() == basicItem))
        {
            if(createPreviewImage(true))
                new BasicAdjustmentsWindow(idata, activeSourcePage);
        }
        else if((e.getSource() == advancedButton) || (e.getSource() == advancedItem))
        {
            if(createPreviewImage(false))
                new AdvancedAdjustmentsWindow(idata, activeSourcePage);
        }

    }

    /**
     * Prepares the thumbnail an adjustment window shows. It copies the unrendered preview into an
     * RGB image, or uses a 120 by 110 image with nothing copied when no preview exists. It then
     * applies the source image's display scale and scales so the longer side fits the window size.
     * Returns false only when no page is active.
     */
    private boolean createPreviewImage(boolean isBasic)
    {

        if(activeSourcePage == null)
            return false;

        ImageIcon icon;

        ISourceImage si = null;
        if(activeSourcePage != null)
        {
            // use the unrendered preview image of the source
            si = activeSourcePage.getUnRenderedSourceImage(SourceRenderHint.PREVIEW);

            BufferedImage packedImage = null;
            if(si != null)
            {
                packedImage = si.getBufferedImage();
            }

            int imageWidth = 120;
            int imageHeight = 110;

            if(packedImage != null)
            {
                imageWidth = packedImage.getWidth();
                imageHeight = packedImage.getHeight();
            }

            BufferedImage tempImage = ImageUtil.createOnscreenImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);

            if(packedImage != null)
            {
                Graphics2D g2d = tempImage.createGraphics();
                // An identity transform draws the preview at its own size at the origin, so
                // tempImage matches it pixel for pixel.
                g2d.drawImage(packedImage, new AffineTransform(), null);
            }

            icon = new ImageIcon(tempImage);
        }
        else
        {

            Image image = ImageUtil.createOnscreenImage(120, 110, BufferedImage.TYPE_INT_RGB);
            icon = new ImageIcon(image);
        }

        double width = icon.getIconWidth();
        double height = icon.getIconHeight();

        // Multiplying by the display scale changes the aspect ratio used to choose the scaled size
        // below.
        if(si != null)
        {
            ImageDimension d = si.getSize();
            width *= d.getDisplayScaleX();
            height *= d.getDisplayScaleY();
        }

        // scale along the bigger of width and height
        int newWidth, newHeight;
        // Example: 200 by 100 becomes 120 by 60 for basic or 180 by 90 for advanced; 100 by 200
        // becomes 55 by 110 for basic; a square image takes the else branch and becomes 110 by 110
        // or 165 by 165.
        if(width > height)
        {
            if(isBasic)
                newWidth = 120;
            else
                newWidth = 180;

            newHeight = (int)(newWidth * height / width);
        }
        else
        {
            if(isBasic)
                newHeight = 110;
            else
                newHeight = 165;
            newWidth = (int)(newHeight * width / height);
        }

        Image scaledImage = icon.getImage().getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);
        scaledImage = ImageUtil.toBufferedImage(scaledImage);
        icon.setImage(scaledImage);
        // The thumbnail reaches the adjustment window through idata, which actionPerformed passes
        // to the window right after this returns true.
        idata.originalImage = icon.getImage();
        return true;
    }

    // SourcePageChangeListener implementation..............................................

    @Override
    public void sourcePageChanged(ISourcePage sp, boolean rawSourceImageModified, boolean interpretationInvalidated)
    {
        // Only an invalidated interpretation of the single active page refreshes replacements and
        // enablement; changes to other selected pages reach only updateProxy below.
        if(interpretationInvalidated && activeSourcePage != null && sp.equals(activeSourcePage))
        {
            if(activeSourcePage.hasPreviewImage())
            {
                // there may have been a change in the colors used in the
                // interpreted source page, update the replace panel
                Vector<ColorReplacement> replaceColors = activeSourcePage.getColorReplacementData();
                // The replacement list is replaced only when it differs, but the table is
                // refreshed either way.
                if(!crPanel.getReplacements().equals(replaceColors))
                {
                    crPanel.setReplacements(replaceColors);
                }
                crPanel.refreshTable();
                enableControls(true);
            }
            else
            {
                enableControls(false);
            }
        }

        // Runs for every notification from any selected page, so the shared profile and
        // color-table display follow changes made elsewhere.
        updateProxy(null);
    }
}
