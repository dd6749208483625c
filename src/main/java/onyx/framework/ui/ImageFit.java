package onyx.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * How an image is fitted into a frame: its long side, its short side, both sides (stretched),
 * or at its original size.
 */
@LanguageResourceKey("framework/ui")
public enum ImageFit
{
    /**
     * The order matters, because the button constructor matches its flags by ordinal.
     */
    LONG,
    SHORT,
    BOTH,
    ORIG;

    /** The name shown to the user. */
    public String getDisplayName()
    {
        // The resource keys are fit_long, fit_short, fit_both and fit_orig.
        return ResourceProvider.Factory.getInstance().getString(ImageFit.class, "fit_" + name().toLowerCase());
    }

    @Override
    public String toString()
    {
        return getDisplayName();
    }

    /**
     * A button showing the chosen fit; pressing it opens a menu of the fits offered. Its action
     * listeners hear of a new choice when setNotifyOnSelectionChange(true) was called.
     */
    public static class ImageFitButton extends JButton
    {
        private final List<ImageFit> offered = new ArrayList<ImageFit>();
        private ImageFit selected;
        private boolean notifyOnSelectionChange;
        private boolean closeOnSelectionChange = true;
        private boolean firingSelection;
        private final JPopupMenu menu = new JPopupMenu();

        /** Offers all four fits. */
        public ImageFitButton(ImageFit selected)
        {
            this(selected, true, true, true, true);
        }

        /** Offers the fits whose flags are set (original size is not offered). */
        public ImageFitButton(ImageFit selected, boolean offerLong, boolean offerShort, boolean offerBoth)
        {
            this(selected, offerLong, offerShort, offerBoth, false);
        }

        private ImageFitButton(ImageFit selected, boolean offerLong, boolean offerShort, boolean offerBoth, boolean offerOrig)
        {
            boolean[] flags = { offerLong, offerShort, offerBoth, offerOrig };
            for (ImageFit fit : ImageFit.values())
            {
                // The flags follow the declaration order of ImageFit, so ordinals index them
                // directly.
                if (flags[fit.ordinal()])
                {
                    offered.add(fit);
                    JMenuItem item = new JMenuItem(fit.getDisplayName());
                    final ImageFit choice = fit;
                    item.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            choose(choice);
                        }
                    });
                    menu.add(item);
                }
            }
            // The selection need not be among the fits offered, and null shows an empty label.
            setSelectedIdentifier(selected);
        }

        public void setNotifyOnSelectionChange(boolean notify)
        {
            this.notifyOnSelectionChange = notify;
        }

        public void setCloseOnSelectionChange(boolean close)
        {
            this.closeOnSelectionChange = close;
        }

        /** @return the chosen ImageFit */
        public Object getSelectedIdentifier()
        {
            return selected;
        }

        public void setSelectedIdentifier(ImageFit fit)
        {
            selected = fit;
            setText(fit == null ? "" : fit.getDisplayName());
        }

        private void choose(ImageFit fit)
        {
            // The comparison is made before setting, so choosing the current fit fires nothing.
            boolean changed = fit != selected;
            setSelectedIdentifier(fit);
            if (closeOnSelectionChange)
            {
                menu.setVisible(false);
            }
            if (changed && notifyOnSelectionChange)
            {
                // This lets the override pass the event on. It is reset in finally so a throwing
                // listener does not leave later presses firing.
                firingSelection = true;
                try
                {
                    // The action command is the constant's name, for example "LONG", which
                    // Enum.valueOf turns back into the fit.
                    fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, fit.name()));
                }
                finally
                {
                    firingSelection = false;
                }
            }
        }

        /** A press opens the menu; only a new choice reaches the action listeners. */
        @Override
        protected void fireActionPerformed(ActionEvent event)
        {
            if (firingSelection)
            {
                super.fireActionPerformed(event);
            }
            else
            {
                // An ordinary press opens the menu below the button instead of notifying
                // listeners.
                menu.show(this, 0, getHeight());
            }
        }
    }
}
