/*
 * Builds the entries for the manager's status panel: for a mode, three labels for its media group,
 * media and mode; for a media, two labels for its group and media. Each entry wraps an
 * EllipsesLabel with a bundled icon and left alignment. The tooltip pairs a localized caption with
 * the full name, because the label cuts text short with "..." when its visible width is too small.
 * Both methods return null when given null.
 */
package onyx.mediamanager.utils;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.printer.IMedia;
import onyx.printer.IMode;

/**
 * Creates status panel information for workflows.
 */
@LanguageResourceKey("mediamanager/utils") 
public class StatusPanelCreator
{
    /**
     * Creates status panel entries to be shown in the manager.
     * 
     * @param mode
     *            contains the mode information to display on the panel
     * @return array of StatusPanelEntry instances
     */
    public static ArrayList<StatusPanelEntry> createStatusPanels(IMode mode)
    {
        // A null mode gives null, not an empty list, so callers must test the result before
        // iterating.
        if (mode != null)
        {
            EllipsesLabel mediaGroupLabel;
            ImageIcon mediaGroupIcon = ImageUtil.createImageIcon(StatusPanelCreator.class,
                    "images/mediagroup.png");
            // The mode must have a media and that media a group, since both are dereferenced here
            // without checks.
            mediaGroupLabel = new EllipsesLabel(mode.getMedia().getMediaGroup().getName(),
                    mediaGroupIcon, SwingConstants.LEFT);
            // The tooltip always shows the whole name, even when paint has shortened the label
            // text.
            mediaGroupLabel.setToolTipText(StatusPanelCreator.getString("media_group_colon") + " "
                    + mode.getMedia().getMediaGroup().getName());

            EllipsesLabel mediaLabel;
            ImageIcon mediaIcon = ImageUtil.createImageIcon(StatusPanelCreator.class,
                    "images/media.png");
            mediaLabel = new EllipsesLabel(mode.getMedia().getName(), mediaIcon,
                    SwingConstants.LEFT);
            mediaLabel.setToolTipText(StatusPanelCreator.getString("media_colon") + " "
                    + mode.getMedia().getName());

            EllipsesLabel modeLabel;
            ImageIcon modeIcon = ImageUtil.createImageIcon(StatusPanelCreator.class,
                    "images/mode.png");
            modeLabel = new EllipsesLabel(mode.getName(), modeIcon, SwingConstants.LEFT);
            modeLabel.setToolTipText(StatusPanelCreator.getString("mode_colon") + " "
                    + mode.getName());

            // Entries go from the group down to the mode, and the returned list keeps that order.
            ArrayList<StatusPanelEntry> panels = new ArrayList<StatusPanelEntry>();
            panels.add(new StatusPanelEntry(mediaGroupLabel));
            panels.add(new StatusPanelEntry(mediaLabel));
            panels.add(new StatusPanelEntry(modeLabel));
            return panels;
        }

        return null;
    }

    /**
     * Creates status panel entries to be shown in the manager.
     * 
     * @param media
     *            contains the media information to display on the panel
     * @return array of StatusPanelEntry instances
     */
    public static ArrayList<StatusPanelEntry> createStatusPanels(IMedia media)
    {
        // As with the mode overload, a null media gives null.
        if (media != null)
        {
            EllipsesLabel mediaGroupLabel;
            ImageIcon mediaGroupIcon = ImageUtil.createImageIcon(StatusPanelCreator.class,
                    "images/mediagroup.png");
            // The media must have a group, since it is dereferenced here without a check.
            mediaGroupLabel = new EllipsesLabel(media.getMediaGroup().getName(), mediaGroupIcon,
                    SwingConstants.LEFT);
            mediaGroupLabel.setToolTipText(StatusPanelCreator.getString("media_group_colon") + " "
                    + media.getMediaGroup().getName());

            EllipsesLabel mediaLabel;
            ImageIcon mediaIcon = ImageUtil.createImageIcon(StatusPanelCreator.class,
                    "images/media.png");
            mediaLabel = new EllipsesLabel(media.getName(), mediaIcon, SwingConstants.LEFT);
            mediaLabel.setToolTipText(StatusPanelCreator.getString("media_colon") + " "
                    + media.getName());
            
            // There are only two entries here, because no mode is given.
            ArrayList<StatusPanelEntry> panels = new ArrayList<StatusPanelEntry>();
            panels.add(new StatusPanelEntry(mediaGroupLabel));
            panels.add(new StatusPanelEntry(mediaLabel));
            return panels;
        }
        
        return null;
    }
    
    /**
     * Looks up the caption for the key through the resource provider, passing this class as the
     * owner of the key.
     */
    private static String getString(String key)
    {
        return Factory.getInstance().getString(StatusPanelCreator.class, key);
    }
}
