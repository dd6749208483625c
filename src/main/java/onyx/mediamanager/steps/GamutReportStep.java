/*
 * Builds a single shared wizard step that lets the user pick a media group, media and mode of the
 * active printer and shows that mode's profile statistics in two tabs: a color match overview with
 * a per-color list, and a gamut volume table with colorimetric round-trip error labels. The three
 * combo boxes cascade: refilling one selects its first entry and refills the next, with this
 * step's listener detached so the refill does not re-enter actionPerformed. The chosen mode's
 * ProfileInformation is kept in profileInfo, and updateData copies its match and gamut data into
 * colorMatchList and gamutRegionList, which the package table models read by row, then fires their
 * change events. Printer changes and prepareForDisplay rerun the cascade, and the run report
 * button loads profile data through a dialog before refreshing.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.ProfileInfoLoaderDialog;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.ColorMatch;
import onyx.printer.GamutInfo;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.ProfileInformation;

/**
 *  This class is responsible for displaying a color match overview
 * table and data related to gamut coverage.
 */
public class GamutReportStep extends BasicStep implements ActionListener, IPrinterUpdateListener
{
	private JComboBox mediaGroupCombo;
	private JComboBox mediaCombo;
	private JComboBox modeCombo;
	private JLabel gamutReportNote;
	private JTable colorMatchOverviewTable;
	private JTable colorMatchDisplayTable;
	private JTable gamutTable;
	private JLabel minErrorLabel;
	private JLabel maxErrorLabel;
	private JLabel averageErrorLabel;



    /**
     * Rebuilt by updateData from profileInfo; ColorMatchDisplayModel reads both its row count and
     * its cell values from this list, so the list must be refilled before that model's update
     * event fires.
     */
    ArrayList<ColorMatch> colorMatchList = new ArrayList<ColorMatch>();

    /**
     * Holds one entry per GamutInfo value, filled only when profileInfo is set; GamutTableModel
     * uses it as its rows.
     */
    ArrayList<GamutRegion> gamutRegionList = new ArrayList<GamutRegion>();

    /**
     * Set from the selected mode by actionPerformed, prepareForDisplay, generateProfileInfo and
     * updateModeCombo; read by updateData and by ColorMatchOverviewModel, which returns null for
     * every cell while it is null.
     */
    ProfileInformation profileInfo;

	private JButton generateButton;
	private JComponent comboBoxParent;

    /**
     * The static synchronized getInstance holds the class lock whenever this field is read or
     * written.
     */
    @GuardedBy("GamutReportStep.class")
    private static GamutReportStep instance = null;

    /**
     * Returns the one shared step, creating it and building its UI on the first call; later calls
     * only swap in the new wizard, so the parent argument is ignored after the first call.
     */
    public static synchronized GamutReportStep getInstance(IWizard wizard, IStep parent)
    {
        if ( instance == null )
        {
            instance = new GamutReportStep(wizard, parent);
            // The UI is built after construction, so until this returns the combo boxes, tables
            // and labels are still null.
            instance.initUI();
        }
        else
        {
            instance.wizard = wizard;
        }
        return instance;
    }

    /**
     * Derives the font from a plain JLabel's default font, adding deltaSize points and OR-ing in
     * bold when asked; for example, a 12 point default with deltaSize 8 gives a 20 point font.
     */
    private JLabel createLabel(String title, int deltaSize, boolean isBold)
    {
        JLabel template = new JLabel();
        Font f = template.getFont();
        f = f.deriveFont(f.getStyle() | ((isBold) ?Font.BOLD:0), f.getSize() + deltaSize );
        JLabel label = new JLabel(title);
        label.setFont( f );
        return label;
    }

    private GamutReportStep(IWizard wizard, IStep parentStep)
    {
        super(wizard, parentStep);

        // Registers for printer change events, which arrive through processPrinterChange.
        PrinterUpdateManager.addListener(this);
    }

    /**
     * Initialize the user interface.
     */
    private void initUI()
    {
        topics.clear();

		final Color bkgrndColor = Customizer.getInstance().getColor("standard_color");
		
        comboBoxParent = new TransPanel();
        comboBoxParent.setAlignmentX(Component.LEFT_ALIGNMENT);
        comboBoxParent.setLayout(new StackedBorderLayout());

        mediaGroupCombo = new JComboBox();
        mediaGroupCombo.setOpaque(false);
		mediaGroupCombo.addActionListener( this );
		mediaGroupCombo.addActionListener( this );
        mediaCombo = new JComboBox();
        mediaCombo.setOpaque(false);

        modeCombo = new JComboBox();
        modeCombo.setOpaque(false);
		modeCombo.addActionListener(this);
        gamutReportNote = new JLabel( "<html><b>" + getString("gamut_report_note_title") +
                                      "</b><p>" +
                                      getString("gamut_report_note_content") +
                                      "</p></html>");

        // Only the width is forced to 250 so all three combos line up; the height stays at the
        // combo's own preferred height.
        Dimension comboBoxSize = mediaGroupCombo.getPreferredSize();
        comboBoxSize.width = 250;
        mediaGroupCombo.setPreferredSize(comboBoxSize);
        mediaCombo.setPreferredSize(comboBoxSize);
        modeCombo.setPreferredSize(comboBoxSize);

        Dimension noteSize = new Dimension();
        noteSize.width = 250;
        noteSize.height = 110;
        gamutReportNote.setPreferredSize(noteSize);

        generateButton = new JButton(StepUtils.getString("run_report"));
        // Loads the profile for the selected mode first, then updateData copies the freshly loaded
        // figures into the tables and labels.
        generateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generateProfileInfo();
				updateData();
			}
		});
        generateButton.setOpaque(false);

        comboBoxParent.add( createLabel(getString("media_group"), 8, false), "NorthLeft");
        comboBoxParent.add( mediaGroupCombo, "North");
        comboBoxParent.add( Box.createVerticalStrut(10), "North");
        comboBoxParent.add( createLabel(getString("media"), 8, false), "North");
        comboBoxParent.add( mediaCombo, "North");
        comboBoxParent.add( Box.createVerticalStrut(10), "North");
        comboBoxParent.add( createLabel(getString("mode"), 8, false), "North");
        comboBoxParent.add( modeCombo, "North");
        comboBoxParent.add( Box.createVerticalStrut(25), "North");
        comboBoxParent.add( generateButton, "NorthCenter");
        comboBoxParent.add( Box.createVerticalStrut(20), "North");
        comboBoxParent.add( gamutReportNote, "North");


        // Create the color match overview table.
        colorMatchOverviewTable = new JTable(new ColorMatchOverviewModel(this));
        colorMatchOverviewTable.setIntercellSpacing(new Dimension(4, 2));
        colorMatchOverviewTable.setFocusable(false);
        colorMatchOverviewTable.setRowSelectionAllowed(false);
		colorMatchOverviewTable.getTableHeader().setReorderingAllowed(false);
		colorMatchOverviewTable.setBackground(SystemColor.control);

		JPanel overviewPanel = new TransPanel();
		// This scroll pane is only used to borrow its border, so the unscrolled overview looks
		// like the scrolled tables; the overview table always has eight rows, one per category in
		// its model.
		JScrollPane pane = new JScrollPane();
		overviewPanel.setBorder(pane.getBorder());
		overviewPanel.setLayout(new StackedBorderLayout());
		// A JTable outside a JScrollPane does not show its header by itself, so the header is
		// added to the panel above the table.
		overviewPanel.add(colorMatchOverviewTable.getTableHeader(), "North");
		overviewPanel.add(colorMatchOverviewTable, "North");

        colorMatchDisplayTable = new JTable(new ColorMatchDisplayModel(this));
        // Column 0 values are ColorMatch objects, drawn as color swatches with the name by
        // ColorMatchCellRenderer; column 1 is the preformatted CIEDE2000 string drawn by the
        // default renderer.
        colorMatchDisplayTable.getColumnModel().getColumn(0).setCellRenderer(new ColorMatchCellRenderer());
        colorMatchDisplayTable.setIntercellSpacing(new Dimension(4, 2));
        colorMatchDisplayTable.setFocusable(false);
        colorMatchDisplayTable.setRowSelectionAllowed(false);
        colorMatchDisplayTable.getTableHeader().setReorderingAllowed(false);

        // Create the color match list panel.
        JScrollPane colorMatchListPanel = new JScrollPane(colorMatchDisplayTable);
        JPanel colorMatchPanel = new JPanel();
		colorMatchPanel.setBackground(bkgrndColor);
        colorMatchPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        colorMatchPanel.setLayout(new StackedBorderLayout(10, 10));
        colorMatchPanel.add(overviewPanel, BorderLayout.NORTH);
        colorMatchPanel.add(colorMatchListPanel, BorderLayout.CENTER);

        gamutTable = new JTable(new GamutTableModel(this));
        gamutTable.setIntercellSpacing(new Dimension(4, 2));
        gamutTable.setFocusable(false);
        gamutTable.setRowSelectionAllowed(false);
        gamutTable.getTableHeader().setReorderingAllowed(false);
        JScrollPane gamutListPanel = new JScrollPane(gamutTable);
        gamutListPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        JPanel errorPanel = new TransPanel();
        errorPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        errorPanel.setBorder(BorderFactory.createTitledBorder(getString("colorimetric_round_trip")));
        // Three rows of label and value pairs, with 30 pixels between columns and 3 between rows.
        errorPanel.setLayout(new GridLayout(3,2,30, 3));

        minErrorLabel = new JLabel();
        minErrorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        maxErrorLabel = new JLabel();
        maxErrorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        averageErrorLabel = new JLabel();
        averageErrorLabel.setHorizontalAlignment(SwingConstants.CENTER);

        errorPanel.add(new JLabel(getString("minimum_error")));
        errorPanel.add(minErrorLabel);
        errorPanel.add(new JLabel(getString("maximum_error")));
        errorPanel.add(maxErrorLabel);
        errorPanel.add(new JLabel(getString("average_error")));
        errorPanel.add(averageErrorLabel);

        JLabel captionLabel = new JLabel(getString("colorimetric_round_trip"));
        // The width gets 50 pixels of padding and is never narrower than the caption text, so the
        // titled border's title fits; setting minimum and maximum to the same size stops the
        // layout from stretching or squeezing the panel.
        Dimension errorPanelSize = errorPanel.getPreferredSize();
        errorPanelSize.width += 50;
        errorPanelSize.width = Math.max(errorPanelSize.width,
        								captionLabel.getPreferredSize().width);
        errorPanel.setSize(errorPanelSize);
        errorPanel.setMaximumSize(errorPanelSize);
        errorPanel.setMinimumSize(errorPanelSize);

        JPanel gamutPanel = new JPanel();
		gamutPanel.setBackground(bkgrndColor);
        gamutPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        gamutPanel.setLayout(new StackedBorderLayout(10, 10));
        gamutPanel.add(gamutListPanel, BorderLayout.CENTER);
        gamutPanel.add(errorPanel, "SouthLeft");

        JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setBackground(bkgrndColor);
        tabbedPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        tabbedPane.addTab(getString("color_matching"),colorMatchPanel);
        tabbedPane.addTab(getString("gamut_report"),gamutPanel);

        // Combine everything into the JPanel now.
        JPanel mainPanel = new TransPanel();
        mainPanel.setLayout(new StackedBorderLayout());
        mainPanel.add(comboBoxParent, "WestTop");
        mainPanel.add(Box.createHorizontalStrut(10), "West");
        mainPanel.add(tabbedPane);
        stepUI = new MainMenuPanel(mainPanel, getName(), null, getLargeIcon());

        // Fills the combos and then the tables; profileInfo is only loaded by the cascade while
        // stepUI is showing, so here updateData may run with profileInfo still null and show empty
        // tables and zero errors.
        updateMediaGroupCombo();
        updateData();
    }

	/**
	 * Method used to handle changes in the system printer.
	 */
	public void processPrinterChange(Object source, IPrinter printer)
	{
		// Rebuilds the whole cascade for the newly active printer; the tables pick up the change
		// on the next updateData call.
		updateMediaGroupCombo();
	}

	/**
	 * Method used to update the combo boxes used to select the information
	 * to display.
	 */
	private void updateMediaGroupCombo()
	{
		// Without an active printer there are no media groups, so the combos are left empty.
		IPrinter printer = MediaManagerApp.getActivePrinter();

		// Fill in the combo boxes with all available Media Groups.
		mediaGroupCombo.removeActionListener(this);
		// The listener is detached first so that removeAllItems and setSelectedIndex below do not
		// fire actionPerformed, which would run updateMediaCombo and updateData in the middle of
		// the rebuild.
		mediaGroupCombo.removeAllItems();
		Collection<IMediaGroup> mediaGroups = (printer == null) ? null : printer.getMediaGroups();
		if ( mediaGroups != null )
        {
			for ( IMediaGroup group : mediaGroups )
			{
				// Only groups reporting themselves valid are offered for selection.
				if ( group.isValid() )
				{
					mediaGroupCombo.addItem(group);
				}
			}

			// Set the selection to the first item in the list.
			if ( mediaGroupCombo.getItemCount() > 0 )
            {
                // Selecting the first group gives updateMediaCombo a selection to expand; with no
                // groups the media and mode combos end up empty.
                mediaGroupCombo.setSelectedIndex( 0 );
            }
		}

		JComboBox newCombo = new JComboBox();
		if ( mediaGroups != null )
        {
			for ( IMediaGroup group : mediaGroups )
			{
				newCombo.addItem(group);
				Collection<IMedia> medias = group.getValidMedias();
				if ( medias != null )
                {
					for ( IMedia media : medias )
					{
						newCombo.addItem(media);
						Collection<IMode> modes = media.getValidModes();
						if ( modes != null )
                        {
							for ( IMode mode : modes )
							{
								newCombo.addItem(mode);
							}
						}
					}
				}
			}
		}
		mediaGroupCombo.addActionListener(this);

		// Continues the cascade: the media combo is refilled from the group just selected, then
		// the mode combo from its first media.
		updateMediaCombo();
	}

	private void updateMediaCombo()
	{
		mediaCombo.removeActionListener(this);
		mediaCombo.removeAllItems();
		if ( mediaGroupCombo.getSelectedItem() != null )
		{
			// The group combo only ever holds IMediaGroup objects, added in updateMediaGroupCombo,
			// so this cast matches what was added.
			Collection<IMedia> medias = ((IMediaGroup)mediaGroupCombo.getSelectedItem()).getValidMedias();
			if ( medias != null && medias.size() > 0 )
			{
				for ( IMedia media : medias )
				{
					mediaCombo.addItem(media);
				}
				if ( mediaCombo.getItemCount() > 0 )
                {
                    mediaCombo.setSelectedIndex(0);
                }
			}
		}
		mediaCombo.addActionListener(this);

		updateModeCombo();
	}

	private void updateModeCombo()
	{
		modeCombo.removeActionListener(this);
		modeCombo.removeAllItems();
		if ( mediaCombo.getSelectedItem() != null )
		{
			// The media combo only holds IMedia objects from the selected group's valid medias.
			Collection<IMode> modes = ((IMedia)mediaCombo.getSelectedItem()).getValidModes();
			if ( modes != null && modes.size() > 0 )
			{
				for ( IMode mode : modes )
				{
					modeCombo.addItem( mode );
				}
				if ( modeCombo.getItemCount() > 0 )
                {
                    modeCombo.setSelectedIndex(0);
                }
			}
		}
		modeCombo.addActionListener(this);

		// Profile data is fetched only while the step is on screen; otherwise profileInfo keeps
		// whatever value it already had.
		if ( modeCombo.getSelectedItem() != null )
        {
            IMode mode = (IMode)modeCombo.getSelectedItem();
            if ( mode == null )
            {
                return;
            }

            if ( stepUI.isShowing() )
            {
                // Get the profile information for the current mode.
                profileInfo = mode.getProfileInformation();
			}
		}
	}

    /**
     * Gives the table models access to the same localized strings used by the step.
     */
    final String getString(String key)
    {
        return StepUtils.getString(key);
    }

    public String getName()
    {
        return StepUtils.getString("gamut_report");
    }

    public Icon getSmallIcon()
    {
		return ImageUtil.createImageIcon(getClass(),"images/gamut_report_small.png");
    }

    public Icon getLargeIcon()
    {
		return ImageUtil.createImageIcon(getClass(),"images/gamut_report_large.png");
    }

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed( ActionEvent ae )
	{
		// Each combo change refills only the combos below it and then refreshes the tables; a
		// group change passes through updateMediaCombo and updateModeCombo, ending with the first
		// mode of the first media selected.
		if ( ae.getSource() == mediaGroupCombo )
		{
			updateMediaCombo();
            updateData();
		}

		else if ( ae.getSource() == mediaCombo )
		{
			updateModeCombo();
            updateData();
		}

		else if ( ae.getSource() == modeCombo )
		{
			// We need to calculate a new gamut report if the mode changes.
			IMode mode = (IMode)modeCombo.getSelectedItem();
            if ( mode == null )
            {
                return;
            }

            // A mode change always reloads profileInfo here, whether or not stepUI is showing,
            // before the tables are refreshed.
            profileInfo = mode.getProfileInformation();

            updateData();
		}
	}

    /**
     * This routine is responsible for populating the data structures related
     * to this step.
     */
    final void updateData()
    {
        // Returns early when called before initUI has created the labels.
        if ((minErrorLabel==null) || (maxErrorLabel==null))
            return;

        // Cleared first so that a null profileInfo or missing match data leaves the display table
        // with no rows instead of stale matches.
        colorMatchList.clear();
        if ( profileInfo != null )
        {
            Collection<ColorMatch> matchList = profileInfo.getColorMatchData();
            if ( matchList != null )
            {
                for ( ColorMatch match : matchList )
                {
                    colorMatchList.add( match );
                }
            }
        }

        gamutRegionList.clear();
        // Each GamutInfo value becomes one row, in the order values() returns them;
        // GamutTableModel divides the volume by 100 and formats it as a percent, so a volume of
        // 45.3 shows as 45.3% in an English locale.
        GamutInfo[] colorRegions = GamutInfo.values();
        if ( profileInfo != null )
        {
            for ( GamutInfo region : colorRegions )
            {
                gamutRegionList.add( new GamutRegion(region.getDisplayName(),
													 profileInfo.getGamutVolume(region)) );
            }
        }

        // One fixed decimal place with at least one integer digit, so 1.234 shows as 1.2 and 0
        // shows as 0.0.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(1);
        nf.setMinimumIntegerDigits(1);

        if ( profileInfo != null )
        {
            minErrorLabel.setText(nf.format(profileInfo.getMinRoundTrip()));
            maxErrorLabel.setText(nf.format(profileInfo.getMaxRoundTrip()));
            averageErrorLabel.setText(nf.format(profileInfo.getAverageRoundTrip()));
        }
        else
        {
            // Without profile data all three round-trip labels show zero instead of keeping the
            // previous mode's figures.
            minErrorLabel.setText(nf.format(0));
            maxErrorLabel.setText(nf.format(0));
            averageErrorLabel.setText(nf.format(0));
        }

        // An update has occurred - refresh everything.
        ((ColorMatchOverviewModel)colorMatchOverviewTable.getModel()).update();
        ((ColorMatchDisplayModel)colorMatchDisplayTable.getModel()).update();
        ((GamutTableModel)gamutTable.getModel()).update();
    }

	public void prepareForDisplay()
	{
		// With no active printer the combos and tables keep their previous content.
		if ( MediaManagerApp.getActivePrinter() == null )
		{
            return;
		}

		// The cascade may skip loading profile data when stepUI is not yet showing, so the
		// selected mode's profile is fetched explicitly below.
		updateMediaGroupCombo();

		// We need to calculate a new gamut report if the mode changes.
		IMode mode = (IMode)modeCombo.getSelectedItem();
        if ( mode == null )
        {
            return;
        }

        // Get the profile information for the current mode.
        profileInfo = mode.getProfileInformation();
        updateData();
	}

    /**
     * Shows a wait cursor, opens a ProfileInfoLoaderDialog for just the selected mode, then
     * rereads that mode's profile information; does nothing if no mode is selected.
     */
    final void generateProfileInfo()
    {
        IMode mode = (IMode)modeCombo.getSelectedItem();
        if ( mode == null )
        {
            return;
        }

        // The previous cursor is saved so it can be restored once the loader dialog has been
        // shown.
        Cursor prevCursor = stepUI.getCursor();
        stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        ArrayList<IMode> modeList = new ArrayList<IMode>();
        modeList.add(mode);
        new ProfileInfoLoaderDialog(modeList).setVisible(true);


        // Get the profile information for the current mode.
        profileInfo = mode.getProfileInformation();

        stepUI.setCursor(prevCursor);
    }

	/**
	 * Row holder for the gamut table: GamutTableModel reads regionName and volume directly as
	 * package fields, and only this step can create instances because the constructor is private.
	 */
	class GamutRegion
	{
        private GamutRegion(String name, double value)
        {
            regionName = name;
            volume = value;
        }

        String regionName;
        double volume;
	};
}
