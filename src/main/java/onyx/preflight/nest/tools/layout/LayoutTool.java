/*
 * Builds a Swing panel and a matching menu for editing a page manager's layout settings:
 * auto-arrange, the justification, best-fit or vertical-centering strategy, a manual placement
 * lock, tile spacing and page offsets. The tool keeps its own LayoutSettings object. Each user
 * edit changes that object and hands it back through pageManager.setLayoutSettings. updateTool,
 * updateProxy and two subscribed messages bring outside changes in and call updateControls to
 * redraw the widgets, while the updating flag stops those redraws from being written back as
 * edits. The enable helpers keep the mutually exclusive strategy controls consistent, and
 * previousStrategy lets justification return when best fit or vertical centering is switched off.
 */
package onyx.preflight.nest.tools.layout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.placement.IPlacementStrategy.PlacementStrategy;
import onyx.framework.controls.CompTitledPane;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.preflight.job.PageManager;
import onyx.preflight.job.messages.AutoArrangeDisabledMessage;
import onyx.preflight.nest.LayoutSettings;
import onyx.preflight.nest.tools.INestTool;
import onyx.printer.PageType;

/**
 * Listens to its own widgets as ActionListener and ChangeListener and to the messenger as
 * ISubscriber; the same instance is returned as both the component and the tool UI.
 */
@LanguageResourceKey("preflight/layout")
public class LayoutTool extends JPanel implements ActionListener, ChangeListener, ISubscriber, INestTool {
	/**
	 * Combo entries for the two offset modes; actionPerformed and updateControls match them by
	 * identity, not by label text, so each must stay a single instance.
	 */
	private LayoutTool.OffsetMode ADDITIONAL_MODE = new LayoutTool.OffsetMode(getString("additional_ws"));
	private LayoutTool.OffsetMode PAGE_EDGE_MODE = new LayoutTool.OffsetMode(getString("dist_page_edge"));
	private PageManager pageManager;
	/**
	 * Working settings object: edits change it and pass it back to the page manager, and
	 * updateTool replaces it when the page manager's settings no longer equal it.
	 */
	private LayoutSettings layoutSettings;
	/**
	 * Starts null, so the first setPageType call always applies the page type, even when
	 * usingSheets already matches it.
	 */
	private PageType pageType;
	private PlacementStrategy placementStrategy;
	/**
	 * Strategy to restore when best fit or vertical centering is switched off; it is only assigned
	 * when one of those two is switched on.
	 */
	private PlacementStrategy previousStrategy;
	private InchEdit tileSpacingXInchEdit;
	private InchEdit tileSpacingYInchEdit;
	private InchEdit topOffsetInchEdit;
	private InchEdit leftOffsetInchEdit;
	private JComboBox offsetCombo;
	private JCheckBox autoArrangeCheckBox;
	private JCheckBox autoRotateImages;
	private JCheckBox autoRotateTiles;
	private JCheckBox centerVerticallyCheckBox;
	private JCheckBox disablePlacementCheckBox;
	private JRadioButton leftRadioButton;
	private JRadioButton centerRadioButton;
	private JRadioButton rightRadioButton;
	/**
	 * Never placed on a panel; selecting it is how the group ends up with none of the visible
	 * justification buttons selected.
	 */
	private JRadioButton dummyRadioButton;
	private JLabel justificationLabel;
	private JMenu menu;
	private JCheckBoxMenuItem autoArrangeItem;
	private JRadioButtonMenuItem leftRadioItem;
	private JRadioButtonMenuItem centerRadioItem;
	private JRadioButtonMenuItem rightRadioItem;
	private JRadioButtonMenuItem dummyRadioItem;
	/**
	 * True only for sheet pages; the vertical-centering box is enabled only then.
	 */
	private boolean usingSheets;
	/**
	 * When true the tile spacing edits are disabled; it is true only if the flatbed layout feature
	 * is supported and the allow_source_tile_overlap property parses as true.
	 */
	private boolean overlapEnabled;
	/**
	 * Label colors swapped on justificationLabel to show it as enabled or disabled, since the
	 * label itself is never disabled.
	 */
	private Color fg;
	private Color fgd;
	private Color selectionColor;
	/**
	 * Set while updateControls pushes settings into the widgets, so that actionPerformed and
	 * stateChanged ignore the events this causes.
	 */
	private boolean updating;

	/**
	 * Order matters here. The settings and usingSheets are read before initializeUI builds the
	 * widgets and updateControls fills them, and the subscriptions come last, so messages reach
	 * receiveMessage only once the widgets exist.
	 */
	public LayoutTool(PageManager pageManager) {
		this.fg = UIManager.getDefaults().getColor("Label.foreground");
		this.fgd = UIManager.getDefaults().getColor("Label.disabledForeground");
		this.selectionColor = Customizer.getInstance().getColor("selection_color");
		this.previousStrategy = PlacementStrategy.AUTO_LEFT;
		this.updating = false;
		this.pageManager = pageManager;
		// Builds a separate LayoutSettings from the page manager's, so edits are made on this
		// tool's own object and published through setLayoutSettings.
		this.layoutSettings = new LayoutSettings(pageManager.getLayoutSettings());
		this.usingSheets = pageManager.getPageSize().getType() == PageType.SHEET;
		this.placementStrategy = this.layoutSettings.getStrategy();
		this.initializeUI();
		this.updateControls();
		this.enableAutoArrangeControls(this.autoArrangeCheckBox.isSelected());
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
		Messenger.subscribe(this, AutoArrangeDisabledMessage.MESSAGE_AUTO_ARRANGE_DISABLED);
	}

	/**
	 * Creates every widget. The spacing edits are made first because createSpacingPanel places
	 * them later. The panel from createAutoArrangePanel becomes the body of a titled pane whose
	 * title is the auto-arrange check box.
	 */
	private void initializeUI() {
		ToolPanelUI.setStackedBorderPanel(this);
		// Overlap is allowed only with the flatbed feature; updateControls repeats this test so
		// that admin-setting changes are picked up.
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_FLATBED)) {
			this.overlapEnabled = Boolean.parseBoolean(OnyxApp.getProperty("allow_source_tile_overlap", "false"));
		} else {
			this.overlapEnabled = false;
		}

		this.tileSpacingXInchEdit = ToolPanelUI.getInchEdit();
		this.tileSpacingXInchEdit.setStepSize(0.1);
		this.tileSpacingXInchEdit.addChangeListener(this);
		this.tileSpacingYInchEdit = ToolPanelUI.getInchEdit();
		this.tileSpacingYInchEdit.setStepSize(0.1);
		this.tileSpacingYInchEdit.addChangeListener(this);
		this.tileSpacingXInchEdit.setEnabled(!this.overlapEnabled);
		this.tileSpacingYInchEdit.setEnabled(!this.overlapEnabled);
		JPanel panel = this.createAutoArrangePanel();
		this.autoArrangeCheckBox = ToolPanelUI.getCheckBox(getString("auto_arrange"));
		this.autoArrangeCheckBox.addActionListener(this);
		this.autoArrangeCheckBox.setBorder(null);
		CompTitledPane pane = new CompTitledPane(this.autoArrangeCheckBox);
		pane.setBorderSpacing(5, 5, 5, 5);
		pane.getContentPane().add(panel);
		this.add(pane, "North");
		this.add(this.createSpacingPanel(), "North");
		this.add(this.createOffsetPanel(), "North");
		// The menu mirrors the auto-arrange box and the three justification buttons; getToolMenu
		// syncs it each time it is requested, and dummyRadioItem plays the same part as
		// dummyRadioButton.
		this.menu = new JMenu(this.getToolName());
		this.menu.setIcon(ImageUtil.createImageIcon(this.getClass(), "images/layout_icon.png", new Dimension(16, 16)));
		this.autoArrangeItem = new JCheckBoxMenuItem(getString("auto_arrange"));
		this.autoArrangeItem.addActionListener(this);
		this.leftRadioItem = new JRadioButtonMenuItem(getString("justify_left"));
		this.leftRadioItem.addActionListener(this);
		this.centerRadioItem = new JRadioButtonMenuItem(getString("justify_center"));
		this.centerRadioItem.addActionListener(this);
		this.rightRadioItem = new JRadioButtonMenuItem(getString("justify_right"));
		this.rightRadioItem.addActionListener(this);
		this.dummyRadioItem = new JRadioButtonMenuItem();
		ButtonGroup group = new ButtonGroup();
		group.add(this.leftRadioItem);
		group.add(this.centerRadioItem);
		group.add(this.rightRadioItem);
		group.add(this.dummyRadioItem);
		this.menu.add(this.autoArrangeItem);
		this.menu.addSeparator();
		this.menu.add(this.leftRadioItem);
		this.menu.add(this.centerRadioItem);
		this.menu.add(this.rightRadioItem);
	}

	/**
	 * Builds the strategy controls. The tile-rotation box is indented by half a check box width
	 * under the image-rotation box. Both rotation boxes are added only when use_best_fit parses as
	 * true; otherwise they still exist and are enabled and cleared by the helpers but are not
	 * shown.
	 */
	private JPanel createAutoArrangePanel() {
		JPanel stackedBorderPanel = ToolPanelUI.getStackedBorderPanel();
		this.autoRotateImages = ToolPanelUI.getCheckBox(getString("rotate_images"));
		this.autoRotateImages.addActionListener(this);
		this.autoRotateTiles = ToolPanelUI.getCheckBox(getString("rotate_tiles"));
		this.autoRotateTiles.addActionListener(this);
		JPanel glueLeftPanel = ToolPanelUI.getGlueLeftPanel(Box.createHorizontalStrut(new JCheckBox("").getPreferredSize().width / 2), this.autoRotateTiles);
		this.justificationLabel = new JLabel(getString("justification"));
		ButtonGroup group = new ButtonGroup();
		// Each justification button gets a plain and a highlighted icon from setButtonIcons, so
		// the selected one shows the selection-color background.
		this.leftRadioButton = ToolPanelUI.getRadioButton("", null, this.getIcon("justifyLeft.png"));
		this.leftRadioButton.setBorderPainted(true);
		this.leftRadioButton.addActionListener(this);
		this.leftRadioButton.setToolTipText(getString("justify_left"));
		this.leftRadioButton.setBorder(null);
		this.setButtonIcons(this.leftRadioButton, this.getIcon("justifyLeft.png"));
		this.centerRadioButton = ToolPanelUI.getRadioButton("", null, this.getIcon("justifyCenter.png"));
		this.centerRadioButton.setBorderPainted(true);
		this.centerRadioButton.addActionListener(this);
		this.centerRadioButton.setToolTipText(getString("justify_center"));
		this.centerRadioButton.setBorder(null);
		this.setButtonIcons(this.centerRadioButton, this.getIcon("justifyCenter.png"));
		this.rightRadioButton = ToolPanelUI.getRadioButton("", null, this.getIcon("justifyRight.png"));
		this.rightRadioButton.setBorderPainted(true);
		this.rightRadioButton.addActionListener(this);
		this.rightRadioButton.setToolTipText(getString("justify_right"));
		this.rightRadioButton.setBorder(null);
		this.setButtonIcons(this.rightRadioButton, this.getIcon("justifyRight.png"));
		this.dummyRadioButton = new JRadioButton();
		group.add(this.leftRadioButton);
		group.add(this.centerRadioButton);
		group.add(this.rightRadioButton);
		group.add(this.dummyRadioButton);
		JPanel boxLayoutXPanel = ToolPanelUI.getBoxLayoutXPanel();
		boxLayoutXPanel.add(this.leftRadioButton);
		boxLayoutXPanel.add(Box.createHorizontalStrut(5));
		boxLayoutXPanel.add(this.centerRadioButton);
		boxLayoutXPanel.add(Box.createHorizontalStrut(5));
		boxLayoutXPanel.add(this.rightRadioButton);
		JPanel gluePanel = ToolPanelUI.getGluePanel(this.justificationLabel, boxLayoutXPanel);
		this.centerVerticallyCheckBox = ToolPanelUI.getCheckBox(getString("center_vertically"));
		this.centerVerticallyCheckBox.addActionListener(this);
		this.disablePlacementCheckBox = ToolPanelUI.getCheckBox(getString("disable_manual_placement"));
		this.disablePlacementCheckBox.addActionListener(this);
		String property = OnyxApp.getProperty("use_best_fit");
		stackedBorderPanel.add(gluePanel, "North");
		if (property != null && Boolean.parseBoolean(property)) {
			stackedBorderPanel.add(this.autoRotateImages, "North");
			stackedBorderPanel.add(glueLeftPanel, "North");
		}

		stackedBorderPanel.add(this.centerVerticallyCheckBox, "North");
		stackedBorderPanel.add(this.disablePlacementCheckBox, "North");
		return stackedBorderPanel;
	}

	private JPanel createSpacingPanel() {
		JPanel stackedBorderTitledPanel = ToolPanelUI.getStackedBorderTitledPanel(BorderFactory.createTitledBorder(getString("tile_spacing")));
		stackedBorderTitledPanel.add(ToolPanelUI.getGluePanel(new JLabel(getString("horizontal")), this.tileSpacingXInchEdit), "North");
		stackedBorderTitledPanel.add(ToolPanelUI.getGluePanel(new JLabel(getString("vertical")), this.tileSpacingYInchEdit), "North");
		return stackedBorderTitledPanel;
	}

	/**
	 * The combo lists the additional-space mode first and the page-edge mode second; its action
	 * events are handled in actionPerformed.
	 */
	private JPanel createOffsetPanel() {
		this.offsetCombo = ToolPanelUI.getComboBox();
		this.offsetCombo.setAlignmentX(0.0F);
		this.offsetCombo.addItem(this.ADDITIONAL_MODE);
		this.offsetCombo.addItem(this.PAGE_EDGE_MODE);
		this.offsetCombo.addActionListener(this);
		this.topOffsetInchEdit = ToolPanelUI.getInchEdit();
		this.topOffsetInchEdit.setStepSize(0.1);
		this.topOffsetInchEdit.addChangeListener(this);
		this.leftOffsetInchEdit = ToolPanelUI.getInchEdit();
		this.leftOffsetInchEdit.setStepSize(0.1);
		this.leftOffsetInchEdit.addChangeListener(this);
		JPanel stackedBorderTitledPanel = ToolPanelUI.getStackedBorderTitledPanel(BorderFactory.createTitledBorder(getString("page_offset")));
		stackedBorderTitledPanel.add(this.offsetCombo, "North");
		stackedBorderTitledPanel.add(ToolPanelUI.getGluePanel(new JLabel(getString("top_offset")), this.topOffsetInchEdit), "North");
		stackedBorderTitledPanel.add(ToolPanelUI.getGluePanel(new JLabel(getString("left_offset")), this.leftOffsetInchEdit), "North");
		return stackedBorderTitledPanel;
	}

	/**
	 * Copies the working settings into the widgets: display unit and precision from application
	 * properties, the auto-arrange state and its dependent controls, spacing, overlap and offsets.
	 * It does nothing when layoutSettings is null. Callers are the constructor, admin-setting
	 * messages, updateProxy, and the deferred refresh that updateTool schedules.
	 */
	final void updateControls() {
		if (this.layoutSettings != null) {
			this.updating = true;
			if (Boolean.parseBoolean(OnyxApp.getProperty("metric"))) {
				this.tileSpacingXInchEdit.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
				this.tileSpacingYInchEdit.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
				this.topOffsetInchEdit.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
				this.leftOffsetInchEdit.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
			} else {
				this.tileSpacingXInchEdit.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
				this.tileSpacingYInchEdit.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
				this.topOffsetInchEdit.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
				this.leftOffsetInchEdit.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
			}

			// Falls back to 1 when the precision property is absent.
			int parseInt = Integer.parseInt(OnyxApp.getProperty("precision", "1"));
			this.tileSpacingXInchEdit.setPrecision(parseInt);
			this.tileSpacingYInchEdit.setPrecision(parseInt);
			this.topOffsetInchEdit.setPrecision(parseInt);
			this.leftOffsetInchEdit.setPrecision(parseInt);
			this.autoArrangeCheckBox.setSelected(this.layoutSettings.autoArrange());
			// Enabling runs initializeControls, which selects the controls for the stored
			// strategy; disabling clears them.
			this.enableAutoArrangeControls(this.autoArrangeCheckBox.isSelected());
			this.tileSpacingXInchEdit.setmmValue(this.layoutSettings.getTileSpacingX());
			this.tileSpacingYInchEdit.setmmValue(this.layoutSettings.getTileSpacingY());
			if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_FLATBED)) {
				this.overlapEnabled = Boolean.parseBoolean(OnyxApp.getProperty("allow_source_tile_overlap", "false"));
			} else {
				this.overlapEnabled = false;
			}

			this.tileSpacingXInchEdit.setEnabled(!this.overlapEnabled);
			this.tileSpacingYInchEdit.setEnabled(!this.overlapEnabled);
			// Any other offset mode leaves the combo's current selection unchanged.
			switch (this.layoutSettings.getOffsetMode()) {
				case ADDITIONAL:
					this.offsetCombo.setSelectedItem(this.ADDITIONAL_MODE);
					break;
				case ABSOLUTE:
					this.offsetCombo.setSelectedItem(this.PAGE_EDGE_MODE);
			}

			this.leftOffsetInchEdit.setmmValue(this.layoutSettings.getLeftOffset());
			this.topOffsetInchEdit.setmmValue(this.layoutSettings.getTopOffset());
			this.updating = false;
		}
	}

	/**
	 * Maps the stored strategy to its control while auto-arrange is on. AUTO_LEFT and any strategy
	 * not listed fall to the default, which selects the left button. It sets placementStrategy but
	 * publishes nothing. Example: a stored BEST_FIT checks image rotation and calls
	 * enableBestFitControls(true), which greys out the justification buttons.
	 */
	private void initializeControls() {
		if (this.autoArrangeCheckBox.isSelected()) {
			switch (this.layoutSettings.getStrategy()) {
				case AUTO_CENTER:
					this.placementStrategy = PlacementStrategy.AUTO_CENTER;
					this.centerRadioButton.setSelected(true);
					break;
				case AUTO_RIGHT:
					this.placementStrategy = PlacementStrategy.AUTO_RIGHT;
					this.rightRadioButton.setSelected(true);
					break;
				case BEST_FIT:
					this.placementStrategy = PlacementStrategy.BEST_FIT;
					this.autoRotateImages.setSelected(true);
					this.enableBestFitControls(true);
					break;
				case CENTER_VERTICALLY:
					this.placementStrategy = PlacementStrategy.CENTER_VERTICALLY;
					this.centerVerticallyCheckBox.setSelected(true);
					this.enableCenterVerticallyControls(true);
					break;
				default:
					this.placementStrategy = PlacementStrategy.AUTO_LEFT;
					this.leftRadioButton.setSelected(true);
			}

			// The box means tiles cannot be moved, so it shows the inverse of areTilesMoveable.
			this.disablePlacementCheckBox.setSelected(!this.layoutSettings.areTilesMoveable());
		}

	}

	/**
	 * Turning auto-arrange on derives the control state from the settings through
	 * initializeControls; turning it off clears every strategy control. Tile rotation is always
	 * disabled here and is enabled only by enableBestFitControls(true). Vertical centering is
	 * offered only on sheet pages.
	 */
	private void enableAutoArrangeControls(boolean enabled) {
		this.autoRotateImages.setEnabled(enabled);
		this.autoRotateTiles.setEnabled(false);
		this.centerVerticallyCheckBox.setEnabled(enabled && this.usingSheets);
		this.disablePlacementCheckBox.setEnabled(enabled);
		this.leftRadioButton.setEnabled(enabled);
		this.centerRadioButton.setEnabled(enabled);
		this.rightRadioButton.setEnabled(enabled);
		this.justificationLabel.setForeground(enabled ? this.fg : this.fgd);
		if (!enabled) {
			// Unchecking the box with setSelected fires no action event, so the tiles are made
			// moveable and published here; otherwise they would stay locked after auto-arrange is
			// turned off.
			if (this.disablePlacementCheckBox.isSelected()) {
				this.setTilesMoveable(true);
			}

			this.autoRotateImages.setSelected(false);
			this.autoRotateTiles.setSelected(false);
			this.centerVerticallyCheckBox.setSelected(false);
			this.disablePlacementCheckBox.setSelected(false);
			this.dummyRadioButton.setSelected(true);
		} else {
			this.initializeControls();
		}

	}

	/**
	 * Switches between best fit and justification. The image-rotation box stays enabled either way
	 * so best fit can be toggled back. Turning best fit off enables justification again and
	 * restores previousStrategy through setPreviousStrategy, which publishes it when auto-arrange
	 * is on.
	 */
	private void enableBestFitControls(boolean enabled) {
		this.autoRotateImages.setEnabled(true);
		this.autoRotateTiles.setEnabled(enabled);
		if (enabled) {
			this.centerVerticallyCheckBox.setEnabled(false);
			this.leftRadioButton.setEnabled(false);
			this.centerRadioButton.setEnabled(false);
			this.rightRadioButton.setEnabled(false);
			this.justificationLabel.setForeground(this.fgd);
			this.centerVerticallyCheckBox.setSelected(false);
			this.dummyRadioButton.setSelected(true);
		} else {
			this.centerVerticallyCheckBox.setEnabled(this.usingSheets);
			this.leftRadioButton.setEnabled(true);
			this.centerRadioButton.setEnabled(true);
			this.rightRadioButton.setEnabled(true);
			this.justificationLabel.setForeground(this.fg);
			this.setPreviousStrategy();
		}

	}

	/**
	 * Mirrors enableBestFitControls for vertical centering: when on, it disables and clears both
	 * rotation boxes and the justification buttons; when off, it re-enables image rotation and
	 * justification and restores previousStrategy. Its own box stays enabled only on sheet pages.
	 */
	private void enableCenterVerticallyControls(boolean enabled) {
		this.centerVerticallyCheckBox.setEnabled(this.usingSheets);
		if (enabled) {
			this.autoRotateImages.setEnabled(false);
			this.autoRotateTiles.setEnabled(false);
			this.leftRadioButton.setEnabled(false);
			this.centerRadioButton.setEnabled(false);
			this.rightRadioButton.setEnabled(false);
			this.justificationLabel.setForeground(this.fgd);
			this.autoRotateImages.setSelected(false);
			this.autoRotateTiles.setSelected(false);
			this.dummyRadioButton.setSelected(true);
		} else {
			this.autoRotateImages.setEnabled(true);
			this.autoRotateTiles.setEnabled(false);
			this.leftRadioButton.setEnabled(true);
			this.centerRadioButton.setEnabled(true);
			this.rightRadioButton.setEnabled(true);
			this.justificationLabel.setForeground(this.fg);
			this.setPreviousStrategy();
		}

	}

	/**
	 * Only the three justification strategies can come back; a previousStrategy of BEST_FIT or
	 * CENTER_VERTICALLY becomes AUTO_LEFT. Example: with AUTO_CENTER active, checking image
	 * rotation saves AUTO_CENTER and switches to BEST_FIT, and unchecking it then calls
	 * setAutoCenter. With auto-arrange off, only the field changes and nothing is published.
	 */
	private void setPreviousStrategy() {
		if (this.autoArrangeCheckBox.isSelected()) {
			switch (this.previousStrategy) {
				case AUTO_CENTER:
					this.setAutoCenter();
					break;
				case AUTO_RIGHT:
					this.setAutoRight();
					break;
				default:
					this.setAutoLeft();
			}
		} else {
			this.placementStrategy = this.previousStrategy;
		}

	}

	/**
	 * Selects both the button and the menu item, records the strategy and publishes the settings;
	 * setAutoCenter and setAutoRight do the same for their strategies.
	 */
	private void setAutoLeft() {
		this.leftRadioButton.setSelected(true);
		this.leftRadioItem.setSelected(true);
		this.placementStrategy = PlacementStrategy.AUTO_LEFT;
		this.layoutSettings.setStrategy(this.placementStrategy);
		this.pageManager.setLayoutSettings(this.layoutSettings);
	}

	private void setAutoCenter() {
		this.centerRadioButton.setSelected(true);
		this.centerRadioItem.setSelected(true);
		this.placementStrategy = PlacementStrategy.AUTO_CENTER;
		this.layoutSettings.setStrategy(this.placementStrategy);
		this.pageManager.setLayoutSettings(this.layoutSettings);
	}

	private void setAutoRight() {
		this.rightRadioButton.setSelected(true);
		this.rightRadioItem.setSelected(true);
		this.placementStrategy = PlacementStrategy.AUTO_RIGHT;
		this.layoutSettings.setStrategy(this.placementStrategy);
		this.pageManager.setLayoutSettings(this.layoutSettings);
	}

	/**
	 * Publishes the moveable flag at once; callers pass the inverse of the disable-placement box,
	 * or true when auto-arrange is switched off.
	 */
	private void setTilesMoveable(boolean moveable) {
		this.layoutSettings.setAreTilesMoveable(moveable);
		this.pageManager.setLayoutSettings(this.layoutSettings);
	}

	/**
	 * Draws the icon onto two images 5 pixels wider and 4 taller, at offset 2,2. A 16 by 16 icon
	 * gives 21 by 20 images with margins of 2 on the left and top, 3 on the right and 2 at the
	 * bottom. The selected image is filled with the selection color first, and transparent icon
	 * pixels are also painted in that color, so a selected button shows as a colored tile.
	 */
	private void setButtonIcons(AbstractButton button, ImageIcon icon) {
		BufferedImage normalImage = ImageUtil.createOnscreenImage(icon.getIconWidth() + 5, icon.getIconHeight() + 4, 3);
		BufferedImage selectedImage = ImageUtil.createOnscreenImage(icon.getIconWidth() + 5, icon.getIconHeight() + 4, 3);
		Graphics normalGraphics = normalImage.getGraphics();
		Graphics selectedGraphics = selectedImage.getGraphics();
		normalGraphics.drawImage(icon.getImage(), 2, 2, icon.getIconWidth(), icon.getIconHeight(), null);
		selectedGraphics.setColor(this.selectionColor);
		selectedGraphics.fillRect(0, 0, selectedImage.getWidth(), selectedImage.getHeight());
		selectedGraphics.drawImage(icon.getImage(), 2, 2, icon.getIconWidth(), icon.getIconHeight(), this.selectionColor, null);
		normalGraphics.dispose();
		selectedGraphics.dispose();
		button.setIcon(new ImageIcon(normalImage));
		button.setSelectedIcon(new ImageIcon(selectedImage));
	}

	/**
	 * Acts only when the page type changes. Leaving sheet pages while vertical centering is the
	 * strategy gives that strategy up: with auto-arrange on, enableCenterVerticallyControls(false)
	 * restores and publishes previousStrategy; with it off, only the field is restored.
	 */
	private void setPageType(PageType pageType) {
		if (this.pageType != pageType) {
			this.pageType = pageType;
			if (pageType == PageType.SHEET) {
				this.usingSheets = true;
				this.centerVerticallyCheckBox.setEnabled(this.autoArrangeCheckBox.isSelected());
			} else {
				this.usingSheets = false;
				this.centerVerticallyCheckBox.setEnabled(false);
				if (this.placementStrategy == PlacementStrategy.CENTER_VERTICALLY) {
					if (this.autoArrangeCheckBox.isSelected()) {
						this.enableCenterVerticallyControls(false);
					} else {
						this.setPreviousStrategy();
					}

					this.centerVerticallyCheckBox.setSelected(false);
				}
			}

		}
	}

	@Override
	public String getToolName() {
		return getString("layout_tool_name");
	}

	@Override
	public ImageIcon getToolIcon() {
		return ImageUtil.createImageIcon(this.getClass(), "images/layout_icon.png");
	}

	@Override
	public JMenu getToolMenu() {
		// Refreshes the menu from the panel on every request so both views show the same state;
		// with auto-arrange off, the dummy item clears the justification selection.
		this.autoArrangeItem.setSelected(this.autoArrangeCheckBox.isSelected());
		boolean selected = this.autoArrangeItem.isSelected();
		this.leftRadioItem.setEnabled(selected);
		this.centerRadioItem.setEnabled(selected);
		this.rightRadioItem.setEnabled(selected);
		if (!selected) {
			this.dummyRadioItem.setSelected(true);
		} else {
			this.leftRadioItem.setSelected(this.leftRadioButton.isSelected());
			this.centerRadioItem.setSelected(this.centerRadioButton.isSelected());
			this.rightRadioItem.setSelected(this.rightRadioButton.isSelected());
		}

		return this.menu;
	}

	private ImageIcon getIcon(String fileName) {
		return ImageUtil.createImageIcon(this.getClass(), "images/" + fileName);
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public JComponent getToolUI() {
		return this;
	}

	/**
	 * Admin-setting changes only redraw the controls, which picks up the unit, precision and
	 * overlap properties. An auto-arrange-disabled message is acted on only when its sender is
	 * this tool's page manager and the box is still checked; the box is then unchecked and the
	 * strategy controls cleared, without setAutoArrange being published.
	 */
	public void receiveMessage(Object subject, Message message) {
		if (message instanceof AdminSettingsChangedMessage) {
			this.updateControls();
		} else if (message instanceof AutoArrangeDisabledMessage && message.sender.equals(this.pageManager) && this.autoArrangeCheckBox.isSelected()) {
			this.autoArrangeCheckBox.setSelected(false);
			this.enableAutoArrangeControls(this.autoArrangeCheckBox.isSelected());
		}

	}

	/**
	 * Brings in outside changes. When the page manager's settings differ from the working object,
	 * a new copy replaces it at once, and the widgets are refreshed later on the Swing event
	 * thread through invokeLater. Equal settings leave everything as it is.
	 */
	@Override
	public void updateTool() {
		LayoutSettings layoutSettings = this.pageManager.getLayoutSettings();
		// Checked only when assertions are enabled; otherwise a null result reaches the equals
		// call and throws a NullPointerException.
		assert layoutSettings != null;

		if (!layoutSettings.equals(this.layoutSettings)) {
			this.layoutSettings = new LayoutSettings(layoutSettings);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateControls();
				}
			});
		}

	}

	/**
	 * Routes each widget event by its source and ignores all events while updating is set. Before
	 * switching to best fit or vertical centering, the current strategy is saved in
	 * previousStrategy so that switching off can restore it.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (!this.updating) {
			if (evt.getSource() == this.autoArrangeCheckBox) {
				// The current strategy is passed along with the new auto-arrange flag.
				this.layoutSettings.setAutoArrange(this.autoArrangeCheckBox.isSelected(), this.placementStrategy);
				this.pageManager.setLayoutSettings(this.layoutSettings);
				this.enableAutoArrangeControls(this.autoArrangeCheckBox.isSelected());
			} else if (evt.getSource() == this.autoArrangeItem) {
				// The menu item toggles the box itself and replays the event as if the box had
				// been clicked, so both paths share one branch.
				this.autoArrangeCheckBox.setSelected(!this.autoArrangeCheckBox.isSelected());
				this.actionPerformed(new ActionEvent(this.autoArrangeCheckBox, 0, ""));
			} else if (evt.getSource() == this.autoRotateImages) {
				this.enableBestFitControls(this.autoRotateImages.isSelected());
				if (this.placementStrategy != PlacementStrategy.BEST_FIT && this.autoRotateImages.isSelected()) {
					this.previousStrategy = this.placementStrategy;
					this.placementStrategy = PlacementStrategy.BEST_FIT;
					this.layoutSettings.setStrategy(this.placementStrategy);
					this.pageManager.setLayoutSettings(this.layoutSettings);
				}
			} else if (evt.getSource() == this.autoRotateTiles) {
				// tile rotation has no action of its own
			} else if (evt.getSource() == this.centerVerticallyCheckBox) {
				this.enableCenterVerticallyControls(this.centerVerticallyCheckBox.isSelected());
				if (this.placementStrategy != PlacementStrategy.CENTER_VERTICALLY && this.centerVerticallyCheckBox.isSelected()) {
					this.previousStrategy = this.placementStrategy;
					this.placementStrategy = PlacementStrategy.CENTER_VERTICALLY;
					this.layoutSettings.setStrategy(this.placementStrategy);
					this.pageManager.setLayoutSettings(this.layoutSettings);
				}
			} else if (evt.getSource() == this.disablePlacementCheckBox) {
				this.setTilesMoveable(!this.disablePlacementCheckBox.isSelected());
			} else if (evt.getSource() == this.leftRadioButton || evt.getSource() == this.leftRadioItem) {
				// Returning early avoids republishing an unchanged strategy when the
				// already-selected button or item is clicked again.
				if (this.placementStrategy == PlacementStrategy.AUTO_LEFT) {
					return;
				}

				this.setAutoLeft();
			} else if (evt.getSource() == this.centerRadioButton || evt.getSource() == this.centerRadioItem) {
				if (this.placementStrategy == PlacementStrategy.AUTO_CENTER) {
					return;
				}

				this.setAutoCenter();
			} else if (evt.getSource() == this.rightRadioButton || evt.getSource() == this.rightRadioItem) {
				if (this.placementStrategy == PlacementStrategy.AUTO_RIGHT) {
					return;
				}

				this.setAutoRight();
			} else if (evt.getSource() == this.offsetCombo) {
				// Compared by identity against the two instances created in the field
				// initializers; a different item would leave the mode unchanged but still be
				// published.
				LayoutTool.OffsetMode selectedItem = (LayoutTool.OffsetMode)this.offsetCombo.getSelectedItem();
				if (selectedItem == this.ADDITIONAL_MODE) {
					this.layoutSettings.setOffsetMode(LayoutSettings.OffsetMode.ADDITIONAL);
				} else if (selectedItem == this.PAGE_EDGE_MODE) {
					this.layoutSettings.setOffsetMode(LayoutSettings.OffsetMode.ABSOLUTE);
				}

				this.pageManager.setLayoutSettings(this.layoutSettings);
			}

		}
	}

	/**
	 * Writes a spacing or offset edit into the settings and publishes it. Events arriving while
	 * the edit reports isChanging are skipped, so only settled values are sent. The int cast drops
	 * any fraction of the millimetre value.
	 */
	@Override
	public void stateChanged(ChangeEvent evt) {
		if (!this.updating) {
			if (evt.getSource() == this.tileSpacingXInchEdit && !this.tileSpacingXInchEdit.isChanging()) {
				this.layoutSettings.setTileSpacingX((int)this.tileSpacingXInchEdit.getmmValue());
				this.pageManager.setLayoutSettings(this.layoutSettings);
			} else if (evt.getSource() == this.tileSpacingYInchEdit && !this.tileSpacingYInchEdit.isChanging()) {
				this.layoutSettings.setTileSpacingY((int)this.tileSpacingYInchEdit.getmmValue());
				this.pageManager.setLayoutSettings(this.layoutSettings);
			} else if (evt.getSource() == this.topOffsetInchEdit && !this.topOffsetInchEdit.isChanging()) {
				this.layoutSettings.setTopOffset((int)this.topOffsetInchEdit.getmmValue());
				this.pageManager.setLayoutSettings(this.layoutSettings);
			} else if (evt.getSource() == this.leftOffsetInchEdit && !this.leftOffsetInchEdit.isChanging()) {
				this.layoutSettings.setLeftOffset((int)this.leftOffsetInchEdit.getmmValue());
				this.pageManager.setLayoutSettings(this.layoutSettings);
			}

		}
	}

	/**
	 * The page type is applied before updateControls so that usingSheets is current when the
	 * dependent controls are redrawn.
	 */
	@Override
	public void updateProxy(Object proxy) {
		this.setPageType(this.pageManager.getPageSize().getType());
		this.updateControls();
	}

	/**
	 * Resolves keys against LayoutTool.class; the offset-mode field initializers call this before
	 * the constructor body runs.
	 */
	private String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(LayoutTool.class, key);
	}

	/**
	 * Label holder for the offset combo: toString supplies the displayed text, and the instance
	 * itself identifies the mode.
	 */
	private class OffsetMode {
		private String name;

		public OffsetMode(String name) {
			this.name = name;
		}

		public String toString() {
			return this.name;
		}
	}
}
