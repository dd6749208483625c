/*
 * Provides a Swing panel that edits size, magnification, copy count, rotation, flipping and
 * cropping for the source pages and tiles handed to it through setSourcePages and setSourceTiles.
 * The setters attach this tool as a change listener and call updateProxy, which reads every
 * selected page into the spinners and the lock button, showing a null display where pages
 * disagree. User edits arrive in stateChanged and actionPerformed, which write back to each
 * selected page and then run updateProxy again. Two flags, updating and updatingSizes, stop these
 * paths from feeding back into each other. LockButton and LockPanel supply the three-state lock
 * used for disproportionate scaling.
 */
package onyx.core.source.sizecrop;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.marks.ISourceMarkFactory;
import onyx.core.padding.Padding;
import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.ISourceTile;
import onyx.core.source.ISourceTileAccepter;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.source.SourceBorder;
import onyx.core.source.SourceBorder.BorderType;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.source.SourceRenderHint;
import onyx.core.source.SourceTileChangeListener;
import onyx.core.util.ITool;
import onyx.framework.controls.comboboxes.UnitsComboBox;
import onyx.framework.controls.comboboxes.UnitsComboBox.Units;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.InchEdit.DISPLAY_TYPE;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;

/**
 * A tool to size and crop source pages.
 */
@LanguageResourceKey("core/sourcetool/sizecrop")
public class SizeCropTool extends JPanel implements ActionListener, ChangeListener, ISourcePageAccepter, ISourceTileAccepter, SourcePageChangeListener, SourceTileChangeListener, ITool, ISubscriber
{
	// States of the lock button for disproportionate scaling
	private static final int ALLOW_DIS_SCALING = 0;
	private static final int DONT_ALLOW_DIS_SCALING = 1;
	private static final int MIXED_DIS_SCALING = 2;

	/**
	 * The width and height spinners work in millimetres through setmmValue and getmmValue, and
	 * show that value in the unit picked in unitsCombo.
	 */
	private InchEdit heightSpinner;
	private InchEdit widthSpinner;
	private PercentEdit magnificationXSpinner;
	private PercentEdit magnificationYSpinner;
	private IntegerEdit copiesSpinner;

	private JButton cropButton;
	private JButton fitToPageButton;
	private JButton rotateButton;
	private JButton flipHorizontalButton;
	private JButton flipVerticalButton;

	private LockPanel lockPanel;
	/**
	 * Assigned inside the LockPanel constructor rather than here, so it is null until
	 * createSizePanel builds the LockPanel.
	 */
	LockButton lockButton;
	private JPanel spinnerPanel;

	private UnitsComboBox unitsCombo;
	private JLabel widthLabel, heightLabel, copiesLabel;

	/**
	 * Null whenever nothing is selected; setSourcePages stores null rather than an empty
	 * collection, and the handlers test for null before touching any page.
	 */
	private Collection<ISourcePage> activeSourcePages;
	private Collection<ISourceTile> activeSourceTiles;

	/**
	 * Label colours for the enabled and disabled looks, used by enableControls for the labels and
	 * by LockPanel.paint for the brackets.
	 */
	Color fg = UIManager.getDefaults().getColor("Label.foreground");
	Color fgd = UIManager.getDefaults().getColor("Label.disabledForeground");

	// Checks for when we are updating, to avoid causing loops
	private boolean updating = false;
	/**
	 * Raised while this tool writes to its own pages, so sourcePageChanged and sourceTileChanged
	 * skip a refresh for every page and updateProxy runs once after the loop.
	 */
	private boolean updatingSizes = false;
	private ISourceToolUtilities toolUtilities;
	private JMenu menu;
	private JMenuItem rotate90Item;
	private JMenuItem rotate180Item;
	private JMenuItem rotate270Item;
	private JMenuItem flipVerticalItem;
	private JMenuItem flipHorizontalItem;
	private JMenuItem cropItem;
	private JMenuItem fitToPageItem;

	/**
	 * Constructor.
	 * @param toolUtilities
	 */
	public SizeCropTool(ISourceToolUtilities toolUtilities)
	{
		this.toolUtilities = toolUtilities;

		setLayout(new StackedBorderLayout());
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Raised while the panels are built, so change events fired as the spinners are set up are
		// dropped by stateChanged.
		updating = true;

		add(createSizePanel(), "North");
		add(createBottomPanel(), "NorthCenter");

		updating = false;

		// The menu items mirror the buttons and share this panel as their action listener;
		// actionPerformed tells them apart by event source, and rotate90Item runs the same branch
		// as rotateButton.
		menu = new JMenu(getToolName());
		menu.setIcon(ImageUtil.createImageIcon(SizeCropTool.class, "images/source_size_crop_tool.png", new Dimension(16, 16)));

		rotate90Item = new JMenuItem(getString("rotate90"));
		rotate90Item.addActionListener(this);

		rotate180Item = new JMenuItem(getString("rotate180"));
		rotate180Item.addActionListener(this);

		rotate270Item = new JMenuItem(getString("rotate270"));
		rotate270Item.addActionListener(this);

		flipVerticalItem = new JMenuItem(getString("flip_vertical"));
		flipVerticalItem.addActionListener(this);

		flipHorizontalItem = new JMenuItem(getString("flip_horizontal"));
		flipHorizontalItem.addActionListener(this);

		cropItem = new JMenuItem(getString("crop_button"));
		cropItem.addActionListener(this);

		fitToPageItem = new JMenuItem(getString("fit_to_page"));
		fitToPageItem.addActionListener(this);

		menu.add(rotate90Item);
		menu.add(rotate180Item);
		menu.add(rotate270Item);
		menu.addSeparator();
		menu.add(flipVerticalItem);
		menu.add(flipHorizontalItem);
		menu.addSeparator();
		menu.add(cropItem);
		menu.add(fitToPageItem);

		// Admin setting changes reach receiveMessage, which reapplies the metric choice and the
		// precision to the controls.
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
	}

	/** {@inheritDoc} */
	public void setSourcePages(Collection<ISourcePage> activeSourcePages)
	{
		// Listeners come off the old pages first, so a page dropped from the selection no longer
		// refreshes this panel.
		if(this.activeSourcePages != null && this.activeSourcePages.size() > 0)
		{
			for(ISourcePage page: this.activeSourcePages)
				page.removeSourcePageChangeListener(this);
		}

		// A null or empty argument leaves activeSourcePages null, which updateProxy and
		// enableControls treat as having no selection.
		if(activeSourcePages == null || activeSourcePages.size() <= 0)
			this.activeSourcePages = null;
		else
		{
			this.activeSourcePages = activeSourcePages;
			for(ISourcePage page: this.activeSourcePages)
				page.addSourcePageChangeListener(this);
		}

		// Refreshes the controls for the new selection; with no pages this disables them and
		// zeroes the values.
		updateProxy(null);
	}

	/** {@inheritDoc} */
	public void setSourceTiles(Collection<ISourceTile> activeSourceTiles)
	{
		// Same listener swap as setSourcePages, for tiles; tiles are only the targets of the flip
		// actions.
		if(this.activeSourceTiles != null && this.activeSourceTiles.size() > 0)
		{
			for(ISourceTile tile: this.activeSourceTiles)
				tile.removeSourceTileChangeListener(this);
		}

		if(activeSourceTiles == null || activeSourceTiles.size() <= 0)
			this.activeSourceTiles = null;
		else
		{
			this.activeSourceTiles = activeSourceTiles;
			for(ISourceTile tile: this.activeSourceTiles)
				tile.addSourceTileChangeListener(this);
		}

		// updateProxy reads only pages, so a tile change that leaves the page selection alone
		// redraws the same values.
		updateProxy(null);
	}

	/** {@inheritDoc} */
	public JComponent getComponent()
	{
		return this;
	}

	/** {@inheritDoc} */
	public String getToolName()
	{
		return getString("sizecrop_tool_name");
	}

	/** {@inheritDoc} */
	public ImageIcon getToolIcon()
	{
		return ImageUtil.createImageIcon(SizeCropTool.class, "images/source_size_crop_tool.png");
	}

	/** {@inheritDoc} */
	public JMenu getToolMenu()
	{
		return this.menu;
	}

	/**
	 * Update the controls from the active source pages.
	 * @param source
	 */
	public void updateProxy(Object source)
	{
		// Only setSourcePages assigns this field and it never stores an empty collection, so in
		// practice this branch means nothing is selected.
		if(activeSourcePages == null || activeSourcePages.size() == 0)
		{
			enableControls(false);
			return;
		}

		enableControls(true);
		// While updating is true, the setValue calls below fire change events that stateChanged
		// ignores, so showing page values never writes them back to the pages.
		updating = true;

		// If there is only one source page, this is easy.
		// If not then we have to support multiple pages and find any differences.
		ISourcePage page = activeSourcePages.iterator().next();
		// The first page sets the reference values; the loop below compares every page, the first
		// one included, against them.
		double width = page.getSize().getWidthmm();
		double height = page.getSize().getHeightmm();
		double magX = page.getMagnification().x;
		double magY = page.getMagnification().y;
		boolean proportional = page.getAllowDisproScaling();
		int proportionalKind;
		if (proportional)
			proportionalKind = ALLOW_DIS_SCALING;
		else
			proportionalKind = DONT_ALLOW_DIS_SCALING;
		int copies = page.getNumCopies();

		// Values that differ between the pages are marked with -1,
		// a differing scaling flag enters the mixed state
		for(ISourcePage sourcePage : activeSourcePages)
		{
			ImageDimension size = sourcePage.getSize();
			if(size.getWidthmm() != width)
				width = -1;
			if(size.getHeightmm() != height)
				height = -1;
			// Magnifications use Double.compare, which treats NaN as equal to itself, while width
			// and height use plain != on the doubles.
			if(Double.compare(sourcePage.getMagnification().x,magX) != 0)
				magX = -1;
			if(Double.compare(sourcePage.getMagnification().y,magY) != 0)
				magY = -1;
			if(sourcePage.getAllowDisproScaling() != proportional)
				proportionalKind = MIXED_DIS_SCALING;
			if(copies != sourcePage.getNumCopies())
				copies = -1;
		}

		// Now set the values
		if(width != -1)
		{
			// For example, two pages 100 mm and 120 mm wide leave width at -1, so the width
			// spinner shows its null display while a shared height still shows its number.
			widthSpinner.setmmValue(width);
			widthSpinner.setNullDisplay(false);
		} else
			widthSpinner.setNullDisplay(true);

		if(height != -1)
		{
			heightSpinner.setmmValue(height);
			heightSpinner.setNullDisplay(false);
		} else
			heightSpinner.setNullDisplay(true);

		if(magX != -1)
		{
			magnificationXSpinner.setValue(magX);
			magnificationXSpinner.setNullDisplay(false);
		} else
			magnificationXSpinner.setNullDisplay(true);

		if(magY != -1)
		{
			magnificationYSpinner.setValue(magY);
			magnificationYSpinner.setNullDisplay(false);
		} else
			magnificationYSpinner.setNullDisplay(true);

		// Gets ALLOW_DIS_SCALING, DONT_ALLOW_DIS_SCALING, or MIXED_DIS_SCALING when the pages
		// disagree; the button shows the matching icon.
		lockButton.setState(proportionalKind);

		if(copies != -1)
		{
			copiesSpinner.setValue(copies);
			copiesSpinner.setNullDisplay(false);
		}
		else
			copiesSpinner.setNullDisplay(true);

		// Cleared only on this path; the early return above never raises it.
		updating = false;



	}

	/**
	 * Changes the enabled state of all the controls in the panel. Also changes the
	 * visual state of the lock button.
	 * @param state
	 */
	private void enableControls(boolean state)
	{
		// The only caller passes false when no pages are active, so the change events fired by the
		// zeroing at the end find no pages to update.
		widthSpinner.setEnabled(state);
		heightSpinner.setEnabled(state);
		copiesSpinner.setEnabled(state);
		magnificationXSpinner.setEnabled(state);
		magnificationYSpinner.setEnabled(state);
		unitsCombo.setEnabled(state);
		lockPanel.setEnabled(state);
		fitToPageButton.setEnabled(state);
		// Cropping opens a dialog for one page, so it is enabled only when exactly one page is
		// active and that page has a preview or stub image to show.
		if(activeSourcePages != null && activeSourcePages.size() == 1)
			cropButton.setEnabled(state && (activeSourcePages.iterator().next().hasPreviewImage() || activeSourcePages.iterator().next().hasStubImage()));
		else
			cropButton.setEnabled(false);
		rotateButton.setEnabled(state);
		flipHorizontalButton.setEnabled(state);
		flipVerticalButton.setEnabled(state);

		// This is for the menu items
		rotate90Item.setEnabled(state);
		rotate180Item.setEnabled(state);
		rotate270Item.setEnabled(state);
		flipVerticalItem.setEnabled(state);
		flipHorizontalItem.setEnabled(state);
		fitToPageItem.setEnabled(state);
		if(activeSourcePages != null && activeSourcePages.size() == 1)
			cropItem.setEnabled(state && (activeSourcePages.iterator().next().hasPreviewImage() || activeSourcePages.iterator().next().hasStubImage()));
		else
			cropItem.setEnabled(false);

		// The labels are plain JLabels, so their colour is set by hand here to match the enabled
		// state.
		Color color = state ? fg : fgd;

		widthLabel.setForeground(color);
		heightLabel.setForeground(color);
		copiesLabel.setForeground(color);

		if(!state)
		{
			widthSpinner.setValue(Double.valueOf(0.0));
			heightSpinner.setValue(Double.valueOf(0.0));
			copiesSpinner.setValue(Integer.valueOf(0));
			magnificationXSpinner.setValue(Double.valueOf(0.0));
			magnificationYSpinner.setValue(Double.valueOf(0.0));
		}
	}

	/** {@inheritDoc} */
	public void actionPerformed(ActionEvent ae)
	{
		// The lock reaches this method only through LockButton's internal listener, which has
		// already moved the button to its new state.
		if(ae.getSource() == lockButton)
		{
			int state = lockButton.getState();
			if (activeSourcePages != null)
			{
				for(ISourcePage page : activeSourcePages)
				{
					// Toggling only pages whose flag differs brings every page to the button's
					// state; for example, in the mixed case a click moves the button to
					// ALLOW_DIS_SCALING and only the locked pages get toggled.
					if (state == ALLOW_DIS_SCALING && !page.getAllowDisproScaling())
						page.toggleDisproportionateScaling();
					else if (state == DONT_ALLOW_DIS_SCALING && page.getAllowDisproScaling())
						page.toggleDisproportionateScaling();
				}
			}
		} else if(ae.getSource().equals(unitsCombo))
			updateSpinnerPanel();
		else if(ae.getSource().equals(cropButton) || ae.getSource() == cropItem)
		{
			// Same rule as enableControls: one page that has a preview or stub image, checked
			// again here because menu and button events can arrive in any order.
			if(activeSourcePages == null || activeSourcePages.size() != 1)
				return;

			ISourcePage page = activeSourcePages.iterator().next();
			if(page.hasPreviewImage() || page.hasStubImage())
			{
				CropDialog dialog = new CropDialog(page, toolUtilities);
				dialog.setVisible(true);
			}
		}
		else if(ae.getSource().equals(rotateButton) || ae.getSource() == rotate90Item)
		{
			// Rotation applies to pages, while the two flip branches below apply to tiles, so a
			// flip does nothing when no tiles are set.
			if(activeSourcePages != null)
			{
				for (ISourcePage page : activeSourcePages)
				{
					page.rotatePage90Degrees();
				}
			}
		}
		else if(ae.getSource().equals(rotate180Item))
		{
			if(activeSourcePages != null)
			{
				for (ISourcePage page : activeSourcePages)
				{
					page.rotatePage180Degrees();
				}
			}
		}
		else if(ae.getSource().equals(rotate270Item))
		{
			if(activeSourcePages != null)
			{
				for (ISourcePage page : activeSourcePages)
				{
					page.rotatePage270Degrees();
				}
			}
		}
		else if(ae.getSource().equals(flipHorizontalButton) || ae.getSource() == flipHorizontalItem)
		{
			if(activeSourceTiles != null)
			{
				for (ISourceTile tile : activeSourceTiles)
				{
					tile.flipTileHorizontal();
				}
			}
		}
		else if(ae.getSource().equals(flipVerticalButton) || ae.getSource() == flipVerticalItem)
		{
			if(activeSourceTiles != null)
			{
				for (ISourceTile tile : activeSourceTiles)
				{
					tile.flipTileVertical();
				}
			}
		}
		else if((ae.getSource().equals(fitToPageButton) || ae.getSource() == fitToPageItem) && activeSourcePages != null)
		{
			for (ISourcePage page : activeSourcePages)
			{
				// Get the size of the page
				ImageDimension size = page.getSize();
				if(size == null)
					return;

				// The size of an actual rendering is preferred when one exists, so the fit is
				// based on what is drawn rather than the stored page size.
				if(page.hasPreviewImage())
					size = page.createRendering(SourceRenderHint.PREVIEW, Resolution.getScreenResolution(), null).getSize();
				else if(page.hasStubImage())
					size = page.createRendering(SourceRenderHint.THUMBNAIL, Resolution.getScreenResolution(), null).getSize();

				// The target is the placement area of page 0 of the page's source; the padding
				// steps below shrink it.
				Dimension imageSize = page.getSource().getPlacementTarget().getPlacementAreaForPage(0).getSize();

				// Instead of scaling from the default magnification, we
				// scale from whatever the current magnification is.
				Dimension pageSize = new Dimension(size.getWidthmm(), size.getHeightmm());

				// See if we have a border and if we have marks
				ISource source = page.getSource();
				Collection sourceMarks = source.getSourceMarks();
				SourceBorder border = source.getSourceBorder();

				// Border padding is taken off here only when there are no marks; when marks exist
				// the next block decides how border and mark padding combine.
				if(border.getType() != BorderType.BORDER_NONE && (sourceMarks == null || sourceMarks.size() == 0))
				{
					Padding pad = border.getPadding();
					imageSize.width -= pad.getXPad();
					imageSize.height -= pad.getYPad();
				}

				// If there are marks, consider any padding needed
				if(sourceMarks != null && sourceMarks.size() != 0)
				{
					// Mark padding is measured at screen resolution scaled by the target's zoom,
					// so it stays in step with the zoomed placement area.
					double zoom = source.getPlacementTarget().getZoom();

					// Get the padding for the marks
					Padding markPadding = ISourceMarkFactory.Factory.getPadding(sourceMarks, Resolution.getScreenResolution().getScaledInstance(zoom, zoom), false);

					// Now look for border padding, use the bigger of if overlap marks,
					// use the additive if does not overlap marks.
					Padding pad;
					if(border.getType() != BorderType.BORDER_NONE)
					{
						Padding borderPadding = border.getPadding();
						// An overlapping border shares space with the marks, so the larger padding
						// on each side is used; otherwise they stack and the padding is summed.
						if(border.getOverlapMarks())
							pad = markPadding.maxPadding(borderPadding);
						else
							pad = markPadding.addPadding(borderPadding);

						imageSize.width -= pad.getXPad();
						imageSize.height -= pad.getYPad();
					} else
					{
						imageSize.width -= markPadding.getXPad();
						imageSize.height -= markPadding.getYPad();
					}
				}

				Point2D.Double magnification = page.getMagnification();
				Point2D.Double previousMagnification = page.getMagnification();
				// Taking the smaller ratio makes the page fit both ways; for example, a 200 x 280
				// area and a 100 x 100 page give min(2.0, 2.8) = 2.0, doubling both magnifications
				// and keeping their x to y ratio.
				double scale = Math.min((double)imageSize.width / pageSize.width, (double)imageSize.height / pageSize.height);
				magnification.x *= scale;
				magnification.y *= scale;

				// If the magnification has changed then update the page
				if(!magnification.equals(previousMagnification))
					page.setMagnification(magnification.x, magnification.y);
			}
		}
	}

	/** {@inheritDoc} */
	public void stateChanged(ChangeEvent ce)
	{
		// Every branch skips work while the spinner reports isChanging, or while updating shows
		// that updateProxy set the value rather than the user.
		if(ce.getSource().equals(magnificationXSpinner))
		{
			if(magnificationXSpinner.isChanging())
				return;

			if(updating)
				return;

			if (activeSourcePages != null)
			{
				updatingSizes = true;
				for (ISourcePage page : activeSourcePages)
				{
					// For example, a spinner value of 1.5 gives a locked page a magnification of
					// (1.5, 1.5), while an unlocked page keeps its own y.
					double xSize = (Double) magnificationXSpinner.getValue();
					double ySize = page.getMagnification().y;

					// If disproportionate scaling is not allowed then set the y size as well based off the x
					if (!page.getAllowDisproScaling())
					{
						ySize = xSize;
					}

					page.setMagnification(xSize, ySize);
				}
				// Cleared before updateProxy so later page change events are handled again;
				// updateProxy then redisplays the values the pages now hold.
				updatingSizes = false;
				updateProxy(null);
			}
		}
		// Starts a separate if rather than else-if, but an event from the x spinner matches none
		// of the sources tested below, so nothing runs twice.
		if(ce.getSource().equals(magnificationYSpinner))
		{
			if(magnificationYSpinner.isChanging())
				return;

			if(updating)
				return;

			if (activeSourcePages != null)
			{
				updatingSizes = true;
				for (ISourcePage page : activeSourcePages)
				{
					double ySize = (Double) magnificationYSpinner.getValue();
					double xSize = page.getMagnification().x;

					// If disproportionate scaling is not allowed then set the x size as well based off the y
					if (!page.getAllowDisproScaling())
					{
						xSize = ySize;
					}

					page.setMagnification(xSize, ySize);
				}
				updatingSizes = false;
				updateProxy(null);
			}
		} else if(ce.getSource().equals(widthSpinner))
		{
			if(widthSpinner.isChanging())
				return;

			if(updating)
				return;

			if(activeSourcePages != null)
			{
				updatingSizes = true;
				for(ISourcePage page : activeSourcePages)
				{
					ImageDimension size = page.getSize();
					// Pages already at the requested width are skipped, so only pages that differ
					// get a new magnification.
					if(size.getWidthmm() == widthSpinner.getmmValue())
						continue;

					// The unscaled width is found by dividing out the current magnification; for
					// example, 100 mm at 0.5 gives 200 mm, and a request for 150 mm sets x to
					// 0.75.
					double baseWidth = size.getWidthmm() / page.getMagnification().x;
					Double xSize = widthSpinner.getmmValue() / baseWidth;
					double ySize = page.getMagnification().y;

					// If disproportionate scaling is not allowed then set the y size as well based off the x
					if (!page.getAllowDisproScaling())
					{
						ySize = xSize;
					}

					page.setMagnification(xSize, ySize);
				}
				updatingSizes = false;
				updateProxy(null);
			}
		} else if(ce.getSource().equals(heightSpinner))
		{
			if(heightSpinner.isChanging())
				return;

			if(updating)
				return;

			if(activeSourcePages != null)
			{
				updatingSizes = true;
				for(ISourcePage page : activeSourcePages)
				{
					ImageDimension size = page.getSize();
					if(size.getHeightmm() == heightSpinner.getmmValue())
						continue;

					// The same reasoning for height: the unscaled height times the new y
					// magnification equals the requested height, and a locked page copies that
					// factor to x.
					double baseHeight = size.getHeightmm() / page.getMagnification().y;
					Double ySize = heightSpinner.getmmValue() / baseHeight;
					double xSize = page.getMagnification().x;

					// If disproportionate scaling is not allowed then set the x size as well based off the y
					if (!page.getAllowDisproScaling())
					{
						xSize = ySize;
					}

					page.setMagnification(xSize, ySize);
				}
				updatingSizes = false;
				updateProxy(null);
			}
		} else if(ce.getSource().equals(copiesSpinner))
		{
			if(copiesSpinner.isChanging())
				return;

			if(updating)
				return;

			if(activeSourcePages != null)
			{
				updatingSizes = true;
				for(ISourcePage page : activeSourcePages)
				{
					// Every active page gets the same count, including pages that showed a
					// differing count before.
					page.setNumCopies(copiesSpinner.getValue());
				}
				updatingSizes = false;
				updateProxy(null);
			}
		}
	}

	/**
	 * Create the panel containing the size spinners.
	 * @return the panel containing the size spinners.
	 */
   private JPanel createSizePanel()
   {
		widthLabel = new JLabel(getString("width_colon"));
		widthSpinner = new InchEdit();
		widthSpinner.enablePopup(false);
		widthSpinner.addChangeListener(this);

		heightLabel = new JLabel(getString("height_colon"));
		heightSpinner = new InchEdit();
		heightSpinner.enablePopup(false);
		heightSpinner.addChangeListener(this);

		copiesLabel = new JLabel(getString("copies_colon"));
		copiesSpinner = new IntegerEdit();
		copiesSpinner.addChangeListener(this);

		magnificationXSpinner = new PercentEdit();
		// Raises the upper bound to Double.MAX_VALUE, so the magnification spinners take large
		// values.
		magnificationXSpinner.setMaximum(Double.MAX_VALUE);
		magnificationXSpinner.addChangeListener(this);

		magnificationYSpinner = new PercentEdit();
		magnificationYSpinner.setMaximum(Double.MAX_VALUE);
		magnificationYSpinner.addChangeListener(this);

		unitsCombo = new UnitsComboBox();
		// Chosen before this panel becomes a listener, so this selection does not reach
		// actionPerformed; setDisplayUnits picks the real unit at the end of createSizePanel.
		unitsCombo.setSelectedIndex(0);
		unitsCombo.addActionListener(this);

		// The shared width is the combo width plus 40, at least the width spinner's own width and
		// at least 80; for example, a 50 pixel combo gives max(90, spinner width, 80).
		Dimension size = unitsCombo.getPreferredSize();
		int width = size.width;
		width += 40; // To add a little padding
		width = Math.max(width, widthSpinner.getPreferredSize().width);
		width = Math.max(width, 80);

		size.width = width;

		widthSpinner.setPreferredSize(size);
		widthSpinner.setMaximumSize(size);
		heightSpinner.setPreferredSize(size);
		heightSpinner.setMaximumSize(size);
		copiesSpinner.setPreferredSize(size);
		copiesSpinner.setMaximumSize(size);
		magnificationXSpinner.setPreferredSize(size);
		magnificationXSpinner.setMaximumSize(size);
		magnificationYSpinner.setPreferredSize(size);
		magnificationYSpinner.setMaximumSize(size);

		// The combo takes the shared width but keeps its own preferred height.
		size = new Dimension(size.width, unitsCombo.getPreferredSize().height);
		unitsCombo.setPreferredSize(size);
		unitsCombo.setMaximumSize(size);

		spinnerPanel = new JPanel();
		spinnerPanel.setOpaque(false);
		spinnerPanel.setLayout(new StackedBorderLayout(5, 5));
		// Fills spinnerPanel for the current unit; later changes of unit rebuild it through
		// actionPerformed.
		updateSpinnerPanel();

		JPanel mainPanel = new JPanel();
		mainPanel.setOpaque(false);
		mainPanel.setLayout(new StackedBorderLayout(5, 5));
		mainPanel.add(spinnerPanel, "Center");

		// Always created so that lockButton exists for updateProxy and enableControls, but added
		// to the layout only when the security provider supports disproportional scaling.
		lockPanel = new LockPanel();
		if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_DISPROPORTIONAL_SCALING))
		{
			size = new Dimension();
			size.width = lockPanel.getPreferredSize().width + 6;
			// Tall enough to span both the width and height rows plus the 5 pixel gap between
			// them, so the brackets cover the pair.
			size.height = widthSpinner.getPreferredSize().height + heightSpinner.getPreferredSize().height + 5;
			lockPanel.setSize(size);
			lockPanel.setPreferredSize(size);
			mainPanel.add(lockPanel, "EastTop");
		}

		JPanel resultPanel = new JPanel();
		resultPanel.setOpaque(false);
		resultPanel.setLayout(new StackedBorderLayout(5, 5));
		resultPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
		resultPanel.add(mainPanel, "North");

		// Must run after every spinner and the combo exist, since it sets their display type and
		// precision.
		setDisplayUnits();

		return resultPanel;
   }

   /**
	* Update the spinner panel based on the current unit.
	*/
	private void updateSpinnerPanel()
	{
		// Emptied and refilled on every call, because a spinner that moves between layouts must be
		// added again to its new parent.
		spinnerPanel.removeAll();

		JPanel widthPanel = new JPanel();
		widthPanel.setOpaque(false);
		widthPanel.setLayout(new BoxLayout(widthPanel, BoxLayout.X_AXIS));

		JPanel heightPanel = new JPanel();
		heightPanel.setOpaque(false);
		heightPanel.setLayout(new BoxLayout(heightPanel, BoxLayout.X_AXIS));

		JPanel copiesPanel = new JPanel();
		copiesPanel.setOpaque(false);
		copiesPanel.setLayout(new BoxLayout(copiesPanel, BoxLayout.X_AXIS));

		copiesPanel.add(copiesLabel);
		copiesPanel.add(Box.createHorizontalGlue());
		copiesPanel.add(copiesSpinner);

		JPanel unitsPanel = new JPanel();
		unitsPanel.setOpaque(false);
		unitsPanel.setLayout(new BoxLayout(unitsPanel, BoxLayout.X_AXIS));

		// In magnification mode the same width and height labels sit beside the percentage
		// spinners instead of the length spinners.
		if(unitsCombo.getSelectedItem() != Units.MAGNIFICATION)
		{
			widthPanel.add(widthLabel);
			widthPanel.add(Box.createHorizontalGlue());
			widthPanel.add(widthSpinner);

			heightPanel.add(heightLabel);
			heightPanel.add(Box.createHorizontalGlue());
			heightPanel.add(heightSpinner);

			Object unit = unitsCombo.getSelectedItem();
			// INCHES is the fallback for any length unit not matched below.
			DISPLAY_TYPE type = DISPLAY_TYPE.INCHES;
			if(unit.equals(Units.FEET))
				type = DISPLAY_TYPE.FEET;
			else if(unit.equals(Units.MILLIMETERS))
				type = DISPLAY_TYPE.MILLIMETERS;
			else if(unit.equals(Units.CENTIMETERS))
				type = DISPLAY_TYPE.CENTIMETERS;
			else if(unit.equals(Units.METERS))
				type = DISPLAY_TYPE.METERS;

			widthSpinner.setDisplay(type);
			heightSpinner.setDisplay(type);
		} else
		{
			widthPanel.add(widthLabel);
			widthPanel.add(Box.createHorizontalGlue());
			widthPanel.add(magnificationXSpinner);

			heightPanel.add(heightLabel);
			heightPanel.add(Box.createHorizontalGlue());
			heightPanel.add(magnificationYSpinner);
		}

		unitsPanel.add(Box.createHorizontalGlue());
		unitsPanel.add(unitsCombo);

		// Every row is added under North, so the rows stack top to bottom in the order added.
		spinnerPanel.add(widthPanel, "North");
		spinnerPanel.add(heightPanel, "North");
		spinnerPanel.add(unitsPanel, "North");
		spinnerPanel.add(Box.createVerticalStrut(5), "North");
		spinnerPanel.add(copiesPanel, "North");

		// Needed because components change after the panel is already shown when the unit changes.
		spinnerPanel.validate();
		spinnerPanel.repaint();
	}

	/**
	 * Create the rest of the main panel content.
	 * @return the content panel.
	 */
   private JPanel createBottomPanel()
   {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new StackedBorderLayout(5, 5));

		// Each button also has a matching menu item; both share this panel as listener and reach
		// the same branch of actionPerformed.
		cropButton = new JButton(getString("crop_button"), ImageUtil.createImageIcon(getClass(), "images/crop.png"));
		cropButton.setHorizontalAlignment(SwingConstants.LEFT);
		cropButton.addActionListener(this);

		fitToPageButton = new JButton(getString("fit_to_page"), ImageUtil.createImageIcon(getClass(), "images/fitToPage.png"));
		fitToPageButton.setHorizontalAlignment(SwingConstants.LEFT);
		fitToPageButton.addActionListener(this);

		rotateButton = new JButton(getString("rotate90"), ImageUtil.createImageIcon(getClass(), "images/r.png"));
		rotateButton.setHorizontalAlignment(SwingConstants.LEFT);
		rotateButton.addActionListener(this);

		flipHorizontalButton = new JButton(getString("flip_horizontal"), ImageUtil.createImageIcon(getClass(), "images/flip_h.png"));
		flipHorizontalButton.setHorizontalAlignment(SwingConstants.LEFT);
		flipHorizontalButton.addActionListener(this);

		flipVerticalButton = new JButton(getString("flip_vertical"), ImageUtil.createImageIcon(SizeCropTool.class, "images/flip_v.png"));
		flipVerticalButton.setHorizontalAlignment(SwingConstants.LEFT);
		flipVerticalButton.addActionListener(this);

		// Stacked top to bottom in the order added.
		panel.add(cropButton, "North");
		panel.add(fitToPageButton, "North");
		panel.add(rotateButton, "North");
		panel.add(flipHorizontalButton, "North");
		panel.add(flipVerticalButton, "North");

		return panel;
   }

   /**
    * Convenience method to get a string from a properties file.
    * @param name
    * @return the matching string
    */
   private static String getString(String name)
   {
	   // Strings are looked up under SizeCropTool.class, whose LanguageResourceKey annotation
	   // names the resource set.
	   return ResourceProvider.Factory.getInstance().getString(SizeCropTool.class, name);
   }

   /** {@inheritDoc} */
	public void receiveMessage(Object sender, Message message)
	{
		// Other message types reaching this subscriber are ignored.
		if(message instanceof AdminSettingsChangedMessage)
			setDisplayUnits();
	}

   /**
    * This method will set the display type for the spinners and units drop menu. Based
    * on what is set in the admin settings
    */
   private void setDisplayUnits()
   {
	    // Any value other than "true", ignoring case, including a missing property, selects
	    // inches.
	    boolean metric = Boolean.parseBoolean(OnyxApp.getProperty("metric"));

		if(metric)
		{
			// Also replaces whatever unit the user picked in the combo with the admin default.
			widthSpinner.setDisplay(DISPLAY_TYPE.CENTIMETERS);
			heightSpinner.setDisplay(DISPLAY_TYPE.CENTIMETERS);
			unitsCombo.setSelectedItem(Units.CENTIMETERS);
		}
		else
		{
			widthSpinner.setDisplay(DISPLAY_TYPE.INCHES);
			heightSpinner.setDisplay(DISPLAY_TYPE.INCHES);
			unitsCombo.setSelectedItem(Units.INCHES);
		}

		// Set up the precision, storing the default if none is set
		String precisionStr = OnyxApp.getProperty("precision");
		int precision = 1;
		// Integer.parseInt throws NumberFormatException if the stored value is not a whole number.
		if (precisionStr != null)
		{
			// The parsed value goes to every length and percentage spinner as its display
			// precision.
			precision = Integer.parseInt(precisionStr);
		}
		else
		{
			// A missing precision is written back as 1, so later reads find a stored value.
			OnyxApp.setProperty("precision", Integer.toString(precision));
			precision = 1;
		}

		widthSpinner.setPrecision(precision);
		heightSpinner.setPrecision(precision);
		magnificationXSpinner.setPrecision(precision);
		magnificationYSpinner.setPrecision(precision);
   }

	/** {@inheritDoc} */
	public void sourcePageChanged(ISourcePage page, boolean sizeChanged, boolean changed)
	{
		// Skipped while this tool is writing magnifications or counts; those handlers call
		// updateProxy once when they finish.
		if(updatingSizes)
			return;

		// Pages outside the current selection are ignored even if they still hold this listener.
		if(activeSourcePages != null && (sizeChanged || changed) && activeSourcePages.contains(page))
			updateProxy(null);
	}

	/** {@inheritDoc} */
	public void sourceTileChanged(ISourceTile tile, boolean sizeChanged)
	{
		if(updatingSizes)
			return;

		// The sizeChanged flag is not checked; any change to a selected tile triggers a refresh.
		if(activeSourceTiles != null && activeSourceTiles.contains(tile))
			updateProxy(null);
	}

	/**
	 * A Special button to toggle disproportional scaling. This button will change it's icon
	 * determining the state of the flag.
	 */
	class LockButton extends JButton
	{
		/**
		 * Holds one of ALLOW_DIS_SCALING, DONT_ALLOW_DIS_SCALING or MIXED_DIS_SCALING; setState
		 * picks the icon from it.
		 */
		int state;
		private Icon lockedIcon, unlockedIcon, mixedIcon;

		public LockButton()
		{
			super();
			setFocusPainted(false);
			setMargin(new Insets(0,0,0,0)); // Give the button no margin.

			// Load the icons up.
			lockedIcon = ImageUtil.createImageIcon(SizeCropTool.class, "images/lock.png");
			unlockedIcon = ImageUtil.createImageIcon(SizeCropTool.class, "images/unlock.png");
			mixedIcon = ImageUtil.createImageIcon(SizeCropTool.class, "images/mixedlock.png");

			// Start in the locked state
			setState(1);

			// Makes it so the button only shows when the user rolls over it
			setContentAreaFilled(false);
			setRolloverEnabled(true);

			// Calls super.addActionListener because the override below drops every listener passed
			// to it.
			super.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent actionevent)
				{
					// User clicked the button toggle between ALLOW_DIS_SCALING and DONT_ALLOW_DIS_SCALING
					if(state == ALLOW_DIS_SCALING)
						state = DONT_ALLOW_DIS_SCALING;
					else if (state == DONT_ALLOW_DIS_SCALING)
						state = ALLOW_DIS_SCALING;
					else if (state == MIXED_DIS_SCALING)
						state = ALLOW_DIS_SCALING;
					setState(state);
					// Passes the tool an event whose source is this button, so actionPerformed
					// applies the new state to the active pages.
					SizeCropTool.this.actionPerformed(new ActionEvent(LockButton.this, 0, ""));
				}
			});

			// The content area is painted only while the pointer is over an enabled button;
			// leaving always clears it.
			addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent mouseevent)
				{
					if(isEnabled())
						setContentAreaFilled(true);
				}

				public void mouseExited(MouseEvent mouseevent)
				{
					setContentAreaFilled(false);
				}
			});
		}

		@Override
		public void addActionListener(ActionListener listener)
		{
			// External listeners are ignored; the tool is notified directly.
		}

		/**
		 * Sets the new state of this button.
		 * @param state the new state, one of ALLOW_DIS_SCALING, DONT_ALLOW_DIS_SCALING or MIXED_DIS_SCALING
		 */
		public void setState(int state)
		{
			this.state = state;
			// A value outside the three constants is stored but leaves the icon unchanged.
			switch(state)
			{
				case ALLOW_DIS_SCALING:
				{
					setIcon(unlockedIcon);
					break;
				}
				case DONT_ALLOW_DIS_SCALING:
				{
					setIcon(lockedIcon);
					break;
				}
				case MIXED_DIS_SCALING:
				{
					setIcon(mixedIcon);
					break;
				}
			}
		}

		public int getState()
		{
			return state;
		}
	}

	/**
	 * This panel holds the button for togging the disproperponal flag. It also paints
	 * a pair of braces around the lock to make it look a little nicer.
	 */
	class LockPanel extends JPanel
	{
		public LockPanel()
		{
			super();
			setOpaque(false);
			setLayout(new StackedBorderLayout());

			// Creates the tool's lockButton here, so the LockPanel has to be built before any code
			// reads that field.
			lockButton = new LockButton();
			add(lockButton, "CenterNonStretched");
		}

		/**
		 * Also sets the button's enabled state, which enableControls relies on.
		 */
		public void setEnabled(boolean enabled)
		{
			super.setEnabled(enabled);
			lockButton.setEnabled(enabled);
		}

		public void paint(Graphics g)
		{
			super.paint(g);
			Dimension size = getSize();
			Point loc = lockButton.getLocation();
			// Uses the same enabled and disabled colours as the labels, so the brackets grey out
			// with them.
			g.setColor(isEnabled() ? fg : fgd);
			// Draws the top bracket: a line from the left edge to the middle, then down to 3
			// pixels above the button.
			g.drawLine(0, 0, (size.width / 2) , 0);
			g.drawLine((size.width / 2) , 0, (size.width / 2), loc.y - 3);
			// Draws the bottom bracket the same way from the last pixel row, up to 3 pixels below
			// the button.
			g.drawLine(0, size.height - 1, (size.width / 2), size.height - 1);
			g.drawLine((size.width / 2), size.height - 1, (size.width / 2), loc.y + lockButton.getHeight() + 3);
		}
	}
}
