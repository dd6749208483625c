/*
 * Side panel of cut-file tools for a CutJob: rotation, alignment, mirroring, sizing, copies and
 * gaps, the job cutter setting, bowing, and a list of layer rows with buttons and a popup menu.
 * The job drives it through updateProxy with NEW_CUT_JOB, PATH_CHANGE or SELECTION_CHANGE, which
 * rebuild or refresh the widgets from the current CutFile and the cutter's capabilities. User
 * edits go back through actionPerformed and stateChanged to setters on the job, followed by the
 * dirty flag and path or size updates. The layer rows share the job, row list, popup menu, drag
 * source and flavors through package fields. The delete button is a drop target that removes
 * dropped layers or cut paths.
 */
package onyx.cutserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRotation;
import onyx.core.cutfile.CutShape;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.InchEdit.DISPLAY_TYPE;
import onyx.framework.controls.spinners.OnyxSpinner;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("cutserver")
public class CutLayersTool
extends JPanel
implements DragSourceListener, DropTargetListener, ActionListener, ChangeListener, ISubscriber, IVisualProxy
{
	/**
	 * The job whose cut file is shown; each edit is written back through it, and the rows use it
	 * as well.
	 */
	CutJob job;
	/**
	 * Copy of the cut file's layer list, cleared and refilled together with layerUIList on new-job
	 * and path-change events.
	 */
	private ArrayList<CutLayer> layers;
	/**
	 * One row per layer, in the order of the cut file's layers at the last rebuild; rows use the
	 * indexes to find their neighbours and move targets.
	 */
	ArrayList<CutLayersTool$LayerUI> layerUIList;
	
	private JPanel layersPanel;
	private JPanel layersOuterPanel;
	
	private GenericComboBox<CutAlignmentMethod> alignmentCombo;
	private GenericComboBox<CutRotation> rotateCombo;
	private CutLayersTool$SettingCombo jobSettingCombo;
	private CutLayersTool$SettingCombo layerSettingCombo;
	private JPanel jobSettingPanel;
	private JPanel alignmentPanel;
	private JPanel bowingPanel;
	private InchEdit mediaWidthEdit;
	private InchEdit bowingAmountEdit;
	private InchEdit bowingStartEdit;
	
	private JButton newButton;
	private JButton renameButton;
	private JButton upButton;
	private JButton downButton;
	private JButton deleteButton;
	
	DataFlavor layerDataFlavor;	// layer dragging
	private DataFlavor cutPathsDataFlavor;	// dragging cut paths onto the delete button
	
	/**
	 * Shared by all rows to recognise the drag gestures that start layer drags.
	 */
	DragSource dragSource = DragSource.getDefaultDragSource();
	
	/**
	 * Shared by all rows; each row shows it on a popup trigger.
	 */
	JPopupMenu popupMenu;
		private JMenuItem newMenuItem;
		
		private JMenuItem renameMenuItem;
		
		private JMenuItem upMenuItem;
		
		private JMenuItem downMenuItem;
		/**
		 * Package visible so a row can set its check state from its layer before the popup is
		 * shown.
		 */
		JCheckBoxMenuItem hideMenuItem;
		
		private JMenuItem deleteMenuItem;

	private JLabel mirrorLabel;
	private JCheckBox mirrorCheckBox;
	/**
	 * Package visible so the rows can compare event sources with it; stateChanged reads its
	 * spinner fields directly.
	 */
	SizingTool sizeTool;
	private JPanel copiesPanel;
	private JPanel xCopiesPanel;
	private JPanel yCopiesPanel;
	private JLabel xCopiesLabel;
	private OnyxSpinner xCopiesSpinner;
	private JLabel yCopiesLabel;
	private OnyxSpinner yCopiesSpinner;
	private JLabel xGapLabel;
	private InchEdit xGapSpinner;
	private JLabel yGapLabel;
	private InchEdit yGapSpinner;
	/**
	 * True while spinners are loaded from the cut file, so their change events do not set the
	 * dirty flag; the job setters still run during that time.
	 */
	private boolean updating = false;
	private JCheckBox applyButton;
	/**
	 * Cut file cached at the last NEW_CUT_JOB event; null until a file is loaded, and stateChanged
	 * ignores all events while it is null.
	 */
	private CutFile cutFile;
	
	public CutLayersTool(final CutJob job)
	{
		// Every widget starts disabled or hidden; the first NEW_CUT_JOB update enables and fills
		// them from the cut file.
		this.job = job;
		this.layers = new ArrayList<CutLayer>();
		this.layerUIList = new ArrayList<CutLayersTool$LayerUI>();
		
		this.setLayout(new StackedBorderLayout());

		ToolShadowPanel vdPanelParent = new ToolShadowPanel(3);
		vdPanelParent.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		vdPanelParent.setLayout(new StackedBorderLayout());

		JLabel vdToolLabel = new JLabel(getString("cut_file_tools"));
		Font vdToolFont = vdToolLabel.getFont();
		// Adds bold to the label's existing style instead of replacing it.
		vdToolLabel.setFont(new Font(vdToolFont.getName(), Font.BOLD | vdToolFont.getStyle(), vdToolFont.getSize()));
		vdToolLabel.setForeground(Color.WHITE);

		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
		headerPanel.setBorder(BorderFactory.createEmptyBorder(6, 3, 6, 3));
		headerPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		headerPanel.setOpaque(false);
		headerPanel.add(vdToolLabel);
		headerPanel.add(Box.createHorizontalGlue());
		
		rotateCombo = new GenericComboBox<CutRotation>();
		rotateCombo.setFocusable(false);
		// Stays disabled until updateProxy finds a cut file and more than one usable rotation.
		rotateCombo.setEnabled(false);
		rotateCombo.addActionListener(this);
		rotateCombo.addItem(CutRotation.ROTATE_0);
		rotateCombo.addItem(CutRotation.ROTATE_90);
		rotateCombo.addItem(CutRotation.ROTATE_180);
		rotateCombo.addItem(CutRotation.ROTATE_270);

		jobSettingCombo = new CutLayersTool$SettingCombo(this);
		jobSettingCombo.setFocusable(false);
		jobSettingCombo.setEnabled(false);
		jobSettingCombo.addActionListener(this);
		
		alignmentCombo = new GenericComboBox<CutAlignmentMethod>();
		alignmentCombo.setFocusable(false);
		alignmentCombo.setEnabled(false);
		alignmentCombo.addItem(CutAlignmentMethod.AUTOMATIC);
		alignmentCombo.addItem(CutAlignmentMethod.MANUAL);
		alignmentCombo.addItem(CutAlignmentMethod.NONE);
		alignmentCombo.addActionListener(this);
		
		applyButton = new JCheckBox(getString("apply_to_all_layers"));
		applyButton.setFocusable(false);
		applyButton.setEnabled(false);
		applyButton.addActionListener(this);
		
		jobSettingPanel = new JPanel();
		jobSettingPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("cutter_setting")), BorderFactory.createEmptyBorder(0, 3, 3, 3)));
		jobSettingPanel.setLayout(new StackedBorderLayout());
		jobSettingPanel.add(jobSettingCombo);
		
		JPanel rotatePanel = new JPanel();
		rotatePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("rotate_orientation")), BorderFactory.createEmptyBorder(0, 3, 3, 3)));
		rotatePanel.setLayout(new StackedBorderLayout());
		rotatePanel.add(rotateCombo);

		JPanel mirrorPanel = new JPanel();
		JPanel mirrorInnerPanel = new JPanel();
		mirrorPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("mirror")), BorderFactory.createEmptyBorder(0, 3, 3, 3)));
		mirrorLabel = new JLabel(getString("mirror_check"));
		mirrorCheckBox = new JCheckBox();
		mirrorCheckBox.addActionListener(this);
		mirrorPanel.setLayout(new StackedBorderLayout());
		mirrorInnerPanel.add(mirrorCheckBox);
		mirrorInnerPanel.add(mirrorLabel);		
		mirrorPanel.add(mirrorInnerPanel);

		copiesPanel = new JPanel();
		xCopiesPanel = new JPanel();
		yCopiesPanel = new JPanel();
		copiesPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("copies")), BorderFactory.createEmptyBorder(0, 3, 3, 3)));
		xCopiesLabel = new JLabel(getString("x_copies"));
		yCopiesLabel = new JLabel(getString("y_copies"));
		
		// Copies start at 1 and cannot go below 1, so a file always has at least one copy in each
		// direction.
		SpinnerNumberModel xpm = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
		SpinnerNumberModel ypm = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
		this.xCopiesSpinner = new OnyxSpinner(xpm);
		this.xCopiesSpinner.addChangeListener(this);
		this.yCopiesSpinner = new OnyxSpinner(ypm);
		this.yCopiesSpinner.addChangeListener(this);
		((JSpinner.DefaultEditor)this.xCopiesSpinner.getEditor()).getTextField().setColumns(5);
		((JSpinner.DefaultEditor)this.yCopiesSpinner.getEditor()).getTextField().setColumns(5);
		
		xGapLabel = new JLabel(getString("x_gap"));
		yGapLabel = new JLabel(getString("y_gap"));
		// Gaps start at 0, cannot be negative and step by 0.05 in the editor's display units.
		this.xGapSpinner = new InchEdit(0, 0, Double.MAX_VALUE, 0.05);
		this.xGapSpinner.addChangeListener(this);
		this.yGapSpinner = new InchEdit(0, 0, Double.MAX_VALUE, 0.05);
		this.yGapSpinner.addChangeListener(this);
		((JSpinner.DefaultEditor)this.xCopiesSpinner.getEditor()).getTextField().setColumns(3);
		((JSpinner.DefaultEditor)this.yCopiesSpinner.getEditor()).getTextField().setColumns(3);

		copiesPanel.setLayout(new StackedBorderLayout(5, 5));
		xCopiesPanel.add(xCopiesLabel);
		xCopiesPanel.add(xCopiesSpinner);
		xCopiesPanel.add(xGapLabel);
		xCopiesPanel.add(xGapSpinner);
		copiesPanel.add(xCopiesPanel, "North");
		yCopiesPanel.add(yCopiesLabel);
		yCopiesPanel.add(yCopiesSpinner);
		yCopiesPanel.add(yGapLabel);
		yCopiesPanel.add(yGapSpinner);
		copiesPanel.add(yCopiesPanel, "South");
		
		// cutFile is still null at this point; setCutFile gives the sizing tool the real file on
		// NEW_CUT_JOB.
		this.sizeTool = new SizingTool(cutFile);
		sizeTool.setMinimumSize(0.01, 0.01);
		sizeTool.setMinimumMagnification(0.01, 0.01);

		// Action events come through actionPerformed; its spinners' change events are matched in
		// stateChanged by its public spinner fields.
		sizeTool.addActionListener(this);
		sizeTool.addChangeListener(this);
		
		alignmentPanel = new JPanel();
		// Hidden until updateProxy finds that the cutter offers more than automatic alignment.
		alignmentPanel.setVisible(false);
		alignmentPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("alignment_type")), BorderFactory.createEmptyBorder(0, 3, 3, 3)));
		alignmentPanel.setLayout(new StackedBorderLayout());
		alignmentPanel.add(alignmentCombo);
		
		// Media width runs from 0 to 240 in steps of 1; on each load the minimum is raised to the
		// file width.
		this.mediaWidthEdit = new InchEdit (0.0, 0.0, 240.0, 1.0);
		mediaWidthEdit.setEnabled(false);
		mediaWidthEdit.setColumns(8);
		mediaWidthEdit.addChangeListener(this);
		
		this.bowingStartEdit = new InchEdit (0, 0, 600, 0.1);
		bowingStartEdit.setEnabled(false);
		bowingStartEdit.setColumns(8);
		bowingStartEdit.addChangeListener(this);
		
		// Bowing amount may be negative, from -20 to 20.
		this.bowingAmountEdit = new InchEdit (0, -20, 20, 0.1);
		bowingAmountEdit.setEnabled(false);
		bowingAmountEdit.setColumns(8);
		bowingAmountEdit.addChangeListener(this);

		// Has to run after all five InchEdits exist, since it sets precision and units on each of
		// them.
		setDisplayUnits();

		bowingPanel = new JPanel();
		bowingPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("bowing")), BorderFactory.createEmptyBorder(0, 3, 3, 3)));

		bowingPanel.setLayout(new SpringLayout());
		
		bowingPanel.add(new JLabel(getString("media_width_colon")));
		bowingPanel.add(mediaWidthEdit);
		
		bowingPanel.add(new JLabel(getString("bowing_start_colon")));
		bowingPanel.add(bowingStartEdit);
		
		bowingPanel.add(new JLabel(getString("bowing_amount_colon")));
		bowingPanel.add(bowingAmountEdit);
		
		// Arranges the six bowing children in 3 rows of 2 columns, each label followed by its
		// editor.
		SpringUtilities.makeCompactGrid(bowingPanel, 3, 2, 0, 0, 10, 5);
		
		// read from the app properties, default is false
		final String SHOW_BOWING_UI = "show_bowing_ui";
		String showBowingUI = OnyxApp.getProperty(SHOW_BOWING_UI, "false");

		boolean show = Boolean.parseBoolean(showBowingUI);
		// The bowing panel shows only when the app property parses as true; receiveMessage checks
		// it again after admin settings change.
		this.bowingPanel.setVisible(show);

		vdPanelParent.add(headerPanel, "North");
		vdPanelParent.add(rotatePanel, "North");
		vdPanelParent.add(alignmentPanel, "North");
		vdPanelParent.add(mirrorPanel, "North");
		vdPanelParent.add(sizeTool, "North");
		vdPanelParent.add(copiesPanel, "North");
		vdPanelParent.add(jobSettingPanel, "North");
		vdPanelParent.add(bowingPanel, "North");
		// The layer area is added last, and its field is assigned inside the add call.
		vdPanelParent.add(layersOuterPanel = new JPanel());
			layersOuterPanel.setBorder(BorderFactory.createTitledBorder(getString("layers")));
			layersOuterPanel.setLayout(new StackedBorderLayout(5, 5));
			layersOuterPanel.setVisible(true);
			// button panel
			newButton = createButton(getString("new_layer_tooltip"), ImageUtil.createImageIcon(getClass(), "images/add.png"));
			renameButton = createButton(getString("rename_layer_tooltip"), ImageUtil.createImageIcon(getClass(), "images/rename.png"));
			
			upButton = createButton(getString("move_layer_up"), ImageUtil.createImageIcon(getClass(), "images/layer_up.png"));
			downButton = createButton(getString("move_layer_down"), ImageUtil.createImageIcon(getClass(), "images/layer_down.png"));
			deleteButton = createButton(getString("delete_layer_tooltip"), ImageUtil.createImageIcon(getClass(), "images/deleteLayer.png"));
			// The delete button is the only drop target registered for this tool, and drop checks
			// the component again before acting.
			new DropTarget(this.deleteButton, DnDConstants.ACTION_MOVE, this);
			// Flavor of layer drags; rows compare against this one instance when accepting,
			// reading and offering layer data.
			layerDataFlavor = new DataFlavor(CutLayer.class, "CutLayer");
			// Built like LayerUI's cutShapeFlavor, so the delete button and the rows accept the
			// same cut-shape lists.
			cutPathsDataFlavor = new DataFlavor(ArrayList.class, "CutShape");

			// panel for layers to get added to
			layersPanel = new JPanel();
			layersPanel.setLayout(new StackedBorderLayout());
			JScrollPane layersScrollPane = new JScrollPane(layersPanel);
			layersScrollPane.setBorder(null);
			// add the scrollpane
			layersOuterPanel.add(layersScrollPane);
			
			JPanel buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 3, 0));
			buttonPanel.setLayout(new StackedBorderLayout(3, 5));
			buttonPanel.add(newButton, "West");
			buttonPanel.add(renameButton, "West");
			buttonPanel.add(upButton, "West");
			buttonPanel.add(downButton, "West");
			buttonPanel.add(deleteButton, "East");
		// The button row is added to the outer parent at the bottom, not inside the layers panel.
		vdPanelParent.add(buttonPanel, "South");

		this.add(vdPanelParent);
		
		// create the popup menu
		this.popupMenu = new JPopupMenu();
		this.newMenuItem = new JMenuItem(getString("new_layer"));
		this.newMenuItem.addActionListener(this);
		this.popupMenu.add(this.newMenuItem);
		this.renameMenuItem = new JMenuItem(getString("rename_layer"));
		this.renameMenuItem.addActionListener(this);
		this.popupMenu.add(this.renameMenuItem);
		this.upMenuItem = new JMenuItem(getString("move_layer_up"));
		this.upMenuItem.addActionListener(this);
		this.popupMenu.add(this.upMenuItem);
		this.downMenuItem = new JMenuItem(getString("move_layer_down"));
		this.downMenuItem.addActionListener(this);
		this.popupMenu.add(this.downMenuItem);
		this.hideMenuItem = new JCheckBoxMenuItem(getString("hide_layer"));
		this.hideMenuItem.addActionListener(this);
		this.popupMenu.add(this.hideMenuItem);
		this.deleteMenuItem = new JMenuItem(getString("delete_layer"));
		this.deleteMenuItem.addActionListener(this);
		this.popupMenu.add(this.deleteMenuItem);
		
		// listens to the admin settings changed message, the display units might have changed
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);		
	}
	
	@Override
	public JComponent getComponent() 
	{
		return this;
	}

	@Override
	public void updateProxy(Object object)
	{
		// NEW_CUT_JOB reloads everything from the cut file, PATH_CHANGE rebuilds the layer rows,
		// and SELECTION_CHANGE refreshes highlights and button states. A null object only clears
		// the panel, and only when the job has no cut file; other objects are ignored.
		if (object != null)
		{
			if (object.equals(CutJob.EventType.NEW_CUT_JOB))
			{
				// cutFile is cached only here, so PATH_CHANGE and stateChanged work on the file
				// seen at the last new-job event.
				cutFile = this.job.getCutFile(); 
				
				if (cutFile == null) // just cleanup panel
				{
					layers.clear();
					layerUIList.clear();
					this.layersPanel.removeAll();
					this.layersPanel.validate();
					this.layersPanel.repaint();
					
					this.jobSettingCombo.setEnabled(false);
					this.rotateCombo.setEnabled(false);
					this.alignmentCombo.setEnabled(false);
					this.mediaWidthEdit.setEnabled(false);
					this.bowingAmountEdit.setEnabled(false);
					this.bowingStartEdit.setEnabled(false);
					this.newButton.setEnabled(false);
					this.renameButton.setEnabled(false);
					this.deleteButton.setEnabled(false);
					this.mediaWidthEdit.setmmValue(0.0);
					this.bowingAmountEdit.setmmValue(0.0);
					this.bowingStartEdit.setmmValue(0.0);
					this.mirrorCheckBox.setSelected(false);
					this.sizeTool.setVisible(false);
					this.copiesPanel.setVisible(false);
					return;
				}

				// The file width is shown, used as the editor's minimum so the media can be set
				// wider but not narrower, and written back as the file's media width.
				this.mediaWidthEdit.setmmValue(cutFile.width_mm);
				this.mediaWidthEdit.setmmMinimum(cutFile.width_mm);
				cutFile.setMediaWidth(cutFile.width_mm);
				this.bowingAmountEdit.setmmValue(cutFile.getBowingAmount());
				this.bowingStartEdit.setmmValue(cutFile.getBowingStart());
				
				boolean layersSupported = supportsLayers();
				
				// Rows are rebuilt from scratch; the old rows and their panel contents are
				// dropped.
				layers.clear();
				layerUIList.clear();
				this.layersPanel.removeAll();

				if (cutFile != null)
				{
					layers.addAll(cutFile.getLayers());
					for (CutLayer layer : layers) 
					{
						CutLayersTool$LayerUI layerUI = new CutLayersTool$LayerUI(this, layer, layersSupported);
						this.layersPanel.add(layerUI, "North");

						layerUIList.add(layerUI);

					}
				}

				this.layersPanel.validate();
				this.layersPanel.repaint();
				
				mediaWidthEdit.setEnabled(true);
				bowingAmountEdit.setEnabled(true);
				bowingStartEdit.setEnabled(true);
				
				// check cutter capabilities for alignment types
				Collection<CutAlignmentMethod> alignmentTypes = this.job.getCutter() != null ? this.job.getCutter().getSupportedAlignmentTypes() : null;
				if (alignmentTypes != null && alignmentTypes.isEmpty() == false)	// just hide it if there isn't anything in that alignmentCombo
				{
					if ((alignmentTypes.size() == 1 && alignmentTypes.contains(CutAlignmentMethod.AUTOMATIC)) == false)	// only hide it if automatic is the only choice
					{
						alignmentPanel.setVisible(true);
	
						alignmentCombo.setEnabled(this.cutFile != null);
						// The listener is detached while the list is refilled, so the refill does
						// not call job.setAlignmentMethod.
						alignmentCombo.removeActionListener(this);
						alignmentCombo.removeAllItems();
						for (CutAlignmentMethod alignment : alignmentTypes)
							alignmentCombo.addItem(alignment);
						if (cutFile != null)
						{
							// When the file's alignment is among the cutter's choices it is
							// selected; otherwise whatever the refilled combo has selected is
							// written to the job.
							if (alignmentTypes.contains(cutFile.alignment))
							{
								alignmentCombo.setSelectedItem(cutFile.alignment);
							}
							else
							{
								// the cutter doesn't support the file's alignment, use the selected one
								job.setAlignmentMethod(alignmentCombo.getSelectedItem());
							}
						}
					}
					else	// just make it automatic as there isn't a choice
					{
						alignmentPanel.setVisible(false);	// not even visible

						alignmentCombo.setEnabled(false); // don't let them change
						alignmentCombo.removeActionListener(this);
						// The listener stays detached until after the branches, so adding
						// AUTOMATIC does not reach the job.
						alignmentCombo.addItem(CutAlignmentMethod.AUTOMATIC);
					}
				}
				else	// just make it automatic as there isn't a choice
				{
					alignmentPanel.setVisible(false);	// not even visible

					alignmentCombo.setEnabled(false); // don't let them change
					alignmentCombo.removeActionListener(this);
					alignmentCombo.addItem(CutAlignmentMethod.AUTOMATIC);
				}

				// Reattached once, after whichever of the three branches ran.
				alignmentCombo.addActionListener(this);

				rotateCombo.setEnabled(this.cutFile != null);
				rotateCombo.removeActionListener(this);
				// Set with the listener detached so loading the file's rotation does not call
				// job.setRotation; the rotation list itself is rebuilt further down.
				rotateCombo.setSelectedItem(cutFile != null ? cutFile.rotation : CutRotation.ROTATE_0);
				rotateCombo.addActionListener(this);
				mirrorCheckBox.setEnabled(this.cutFile != null);
				mirrorCheckBox.removeActionListener(this);
				mirrorCheckBox.setSelected(cutFile != null ? cutFile.mirrorCut : false);				
				mirrorCheckBox.addActionListener(this);
				
				if (this.cutFile != null) {
					// updating keeps the spinner loads below from setting the dirty flag.
					updating = true;
					this.sizeTool.setVisible(true);
					
					this.sizeTool.setCutFile(cutFile);
					this.sizeTool.updateProxy(null);
					
					copiesPanel.setVisible(true);
					
					
					// At 90 or 270 degrees the X spinner shows the file's y values and the Y
					// spinner its x values; with xCopies 3 and yCopies 2 at ROTATE_90, the
					// spinners show X 2 and Y 3. stateChanged maps edits back the same way.
					if (this.cutFile.rotation == CutRotation.ROTATE_0 || this.cutFile.rotation == CutRotation.ROTATE_180) {
						xCopiesSpinner.setValue(this.cutFile != null ? this.cutFile.xCopies : 1);					
						yCopiesSpinner.setValue(this.cutFile != null ? this.cutFile.yCopies : 1);
						xGapSpinner.setmmValue(this.cutFile != null ? this.cutFile.xGap : 0);				
						yGapSpinner.setmmValue(this.cutFile != null ? this.cutFile.yGap : 0);
					}
					else {
						xCopiesSpinner.setValue(this.cutFile != null ? this.cutFile.yCopies : 1);					
						yCopiesSpinner.setValue(this.cutFile != null ? this.cutFile.xCopies : 1);
						xGapSpinner.setmmValue(this.cutFile != null ? this.cutFile.yGap : 0);				
						yGapSpinner.setmmValue(this.cutFile != null ? this.cutFile.xGap : 0);
					}
					updating = false;
				}
				else {
					this.sizeTool.setVisible(false);
					
					copiesPanel.setVisible(false);
				}

				// without alignment every rotation is offered
				Collection<CutRotation> cutRotation = null;
				// With any other alignment only the cutter's supported rotations apply, and a job
				// without a cutter leaves cutRotation null.
				if (cutFile != null)
				{
					if (cutFile.alignment == CutAlignmentMethod.NONE)
					{
						cutRotation = new LinkedList<CutRotation>();
						cutRotation.add(CutRotation.ROTATE_0);
						cutRotation.add(CutRotation.ROTATE_90);
						cutRotation.add(CutRotation.ROTATE_180);
						cutRotation.add(CutRotation.ROTATE_270);						
					} 
					else if (job.getCutter() != null)
						cutRotation = job.getCutter().getSupportedCutRotation();
				}
				// Rotation is locked when the list is missing, empty or holds only ROTATE_0.
				if (cutRotation == null || cutRotation.isEmpty() || (cutRotation.size() == 1 && cutRotation.contains(CutRotation.ROTATE_0)))
				{
					rotateCombo.setEnabled(false); // don't let them change
					rotateCombo.removeActionListener(this);
					rotateCombo.addItem(CutRotation.ROTATE_0);					
				}
				else
				{
					rotateCombo.setEnabled(this.cutFile != null);
					rotateCombo.removeActionListener(this);
					// The list is cleared and refilled with the listener detached, so only the
					// explicit setRotation below reaches the job.
					rotateCombo.removeAllItems();
					for (CutRotation selection : cutRotation)
						rotateCombo.addItem(selection);
					if (cutFile != null)
					{
						if (cutRotation.contains(cutFile.rotation))
						{
							rotateCombo.setSelectedItem(cutFile.rotation);
						}
						else
						{
							// the cutter doesn't support the file's rotation, use the selected one
							job.setRotation(rotateCombo.getSelectedItem());
						}
					}
				}
				rotateCombo.addActionListener(this);
				
				// show the job setting panel only if the cutter supports job options
				jobSettingPanel.setVisible(supportsJobOptions());
				
				if (this.supportsLayers())
				{
					layersOuterPanel.setBorder(BorderFactory.createTitledBorder(getString("layers")));
				}
				else
				{
					layersOuterPanel.setBorder(BorderFactory.createTitledBorder(""));
				}
				
				// Selects the file's default job setting if the cutter has it and the cutter
				// default otherwise; the loader restores this tool as listener afterwards.
				jobSettingCombo.loadJobSettings(cutFile != null ? cutFile.defaultJobSetting : null);
				// Enabled only when the cutter offered at least one job setting.
				jobSettingCombo.setEnabled(cutFile!=null && jobSettingCombo.getItemCount() > 0);
				
				applyButton.setVisible(layersSupported);
				applyButton.setEnabled(cutFile != null);
				applyButton.setSelected(false);
				
				// New is enabled as soon as a file is loaded; rename, delete, up and down wait for
				// a SELECTION_CHANGE event.
				this.newButton.setEnabled(true);
				this.renameButton.setEnabled(false);
				this.deleteButton.setEnabled(false);
				this.upButton.setVisible(layersSupported);
				this.upButton.setEnabled(false);
				this.downButton.setVisible(layersSupported);
				this.downButton.setEnabled(false);
				this.upMenuItem.setVisible(layersSupported);
				this.downMenuItem.setVisible(layersSupported);
				return;
			}
			
			if (object.equals(CutJob.EventType.PATH_CHANGE))
			{
				// Rebuilds the rows against the cached cutFile; the new rows start without a
				// highlight until the next SELECTION_CHANGE applies colours.
				boolean layersSupported = supportsLayers();
				
				layers.clear();
				layerUIList.clear();
				this.layersPanel.removeAll();

				if (cutFile != null)
				{
					layers.addAll(cutFile.getLayers());
					for (CutLayer layer : layers) 
					{
						CutLayersTool$LayerUI layerUI = new CutLayersTool$LayerUI(this, layer, layersSupported);
						this.layersPanel.add(layerUI, "North");

						layerUIList.add(layerUI);

					}
				}
				
				this.layersPanel.validate();
				this.layersPanel.repaint();

				if (layers != null)
				{
					for (CutLayersTool$LayerUI layerUI : this.layerUIList)
					{
						// Syncs each row's check box with its layer, since visibility can also
						// change through the hide menu item.
						layerUI.setVisible(layerUI.layer.isVisible());
					}
				}
				return;
			}
			
			if (object.equals(CutJob.EventType.SELECTION_CHANGE))
			{
				// Walks the rows once, collecting whether any layer is selected, whether the first
				// or last row is among the selected ones, whether more than one layer is selected,
				// and whether any path is selected.
				boolean anyLayerSelected = false;
				boolean firstSelected = false;
				boolean anyLayerSelectedBeforeFirstLayerSelected = false; // set once a second selected layer is found
				boolean lastSelected = false;
				boolean anyPathsSelected = false;

				if (layers != null)
				{
					for (CutLayersTool$LayerUI layerUI : this.layerUIList)
					{
						boolean selected = layerUI.layer.isSelected();
						if (selected)
						{
							// With three rows and rows 0 and 2 selected, firstSelected,
							// lastSelected and the multi-selection flag all end up true, so up and
							// down are disabled.
							if (layerUIList.indexOf(layerUI) == 0)
							{
								firstSelected = true;
							}
							else if (layerUIList.indexOf(layerUI) == layerUIList.size()-1)
							{
								lastSelected = true;
							}
							
							if (anyLayerSelected)
							{
								anyLayerSelectedBeforeFirstLayerSelected = true;
							}
							
							anyLayerSelected = true;
						}
						layerUI.setVisible(layerUI.layer.isVisible());
						layerUI.setLayerSelected(selected);
						boolean pathSelected = false;
						// Expects each layer to have a non-null path list; the loop stops at the
						// first selected path.
						for (CutPath cutPath : layerUI.layer.getPaths())
						{
							if (cutPath.isSelected())
							{
								pathSelected = true;
								break;
							}
						}
						
						if (pathSelected)
						{
							anyPathsSelected = true;
						}
							
						// The row shows the path-selected tint only when its layer is not selected
						// itself.
						layerUI.setPathSelected(pathSelected);
					}
				}

				renameButton.setEnabled(anyLayerSelected);
				// Up and down need exactly one selected layer that is not already at that end of
				// the list, and more than one row.
				upButton.setEnabled(anyLayerSelected && !anyLayerSelectedBeforeFirstLayerSelected && !firstSelected && layerUIList.size() > 1);
				upMenuItem.setEnabled(anyLayerSelected && !anyLayerSelectedBeforeFirstLayerSelected && !firstSelected && layerUIList.size() > 1);
				downButton.setEnabled(anyLayerSelected && !anyLayerSelectedBeforeFirstLayerSelected && !lastSelected && layerUIList.size() > 1);
				downMenuItem.setEnabled(anyLayerSelected && !anyLayerSelectedBeforeFirstLayerSelected && !lastSelected && layerUIList.size() > 1);
				// Delete is enabled by a selected layer or by any selected path.
				deleteButton.setEnabled(anyLayerSelected || anyPathsSelected);				
				return;
			}
		}
		else
		{
			// A null event clears the panel only when the job has no cut file; with a file it does
			// nothing.
			if (this.job.getCutFile() == null)
			{
				layers.clear();
				layerUIList.clear();
				this.layersPanel.removeAll();
				this.layersPanel.validate();
				this.layersPanel.repaint();
				
				this.jobSettingCombo.setEnabled(false);
				this.rotateCombo.setEnabled(false);
				this.alignmentCombo.setEnabled(false);
				this.mediaWidthEdit.setEnabled(false);
				this.bowingAmountEdit.setEnabled(false);
				this.bowingStartEdit.setEnabled(false);
				this.newButton.setEnabled(false);
				this.renameButton.setEnabled(false);
				this.deleteButton.setEnabled(false);
				this.sizeTool.setVisible(false);
				this.copiesPanel.setVisible(false);
			}
		}	
	}
	
	private void updateXYSpinners() {
		// Reloads copies and gaps after a rotation change, swapping x and y at 90 and 270 degrees
		// as updateProxy does; it acts only while the file's alignment is NONE.
		if (this.cutFile != null && this.cutFile.alignment == CutAlignmentMethod.NONE) {
			// updating keeps these loads from setting the dirty flag.
			updating = true;
			if (this.cutFile.rotation == CutRotation.ROTATE_0 || this.cutFile.rotation == CutRotation.ROTATE_180) {
				xCopiesSpinner.setValue(this.cutFile != null ? this.cutFile.xCopies : 1);					
				yCopiesSpinner.setValue(this.cutFile != null ? this.cutFile.yCopies : 1);
				xGapSpinner.setmmValue(this.cutFile != null ? this.cutFile.xGap : 0);				
				yGapSpinner.setmmValue(this.cutFile != null ? this.cutFile.yGap : 0);
			}
			else {
				xCopiesSpinner.setValue(this.cutFile != null ? this.cutFile.yCopies : 1);					
				yCopiesSpinner.setValue(this.cutFile != null ? this.cutFile.xCopies : 1);
				xGapSpinner.setmmValue(this.cutFile != null ? this.cutFile.yGap : 0);				
				yGapSpinner.setmmValue(this.cutFile != null ? this.cutFile.xGap : 0);
			}
			updating = false;
		}
	}

	
	
	final boolean supportsLayers()
	{
		boolean layersSupported = false;
		
		// Layers count as unsupported when no cutter is attached.
		if (this.job.getCutter() != null)
			layersSupported = this.job.getCutter().supportsLayers();
		
		return layersSupported;
		
	}
	
	private boolean supportsJobOptions()
	{
		boolean jobOptionsSupported = false;
		
		// Job options count as unsupported when no cutter is attached.
		if (this.job.getCutter() != null)
			jobOptionsSupported = this.job.getCutter().supportsJobOptions();
		
		return jobOptionsSupported;
	}
	
	private JButton createButton(String toolTip, ImageIcon icon) {
		JButton button = new JButton(icon);
		// Buttons start disabled and flat, showing only their icon, and this tool handles their
		// clicks.
		button.setEnabled(false);
		button.setFocusPainted(false);
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setOpaque(false);
		button.setToolTipText(toolTip);
		button.setMargin(new Insets(2, 2, 2, 2));
		button.addActionListener(this);
		return button;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
		// Dispatches on the event source; each branch that changes the file or its layers also
		// sets the dirty flag.
		if (actionEvent.getSource().equals(rotateCombo)) 
		{
			CutRotation rotation = rotateCombo.getSelectedItem();
			// A rotation change alters the file's orientation, so paths, job size, the swapped
			// copy spinners and the sizing tool are refreshed in that order.
			job.setRotation(rotation);
			job.setDirtyFlag();
			job.updatePathInformation();
			job.updateJobSize();
			// Has to follow setRotation, since it reads cutFile.rotation to decide whether x and y
			// are swapped.
			updateXYSpinners();
			if (this.sizeTool != null) {
				this.sizeTool.updateProxy(null);
			}
		}
		else if (actionEvent.getSource().equals(alignmentCombo)) 
		{
			job.setAlignmentMethod(alignmentCombo.getSelectedItem());
			job.setDirtyFlag();
		}
		
		else if (actionEvent.getSource().equals(mirrorCheckBox))
		{
			job.setMirrorCut(mirrorCheckBox.isSelected());
			job.setDirtyFlag();
			job.updatePathInformation();
		}
		else if (actionEvent.getSource().equals(sizeTool)) 
		{
			job.setDirtyFlag();
			job.updatePathInformation();
		}
		
		else if (actionEvent.getSource().equals(jobSettingCombo))
		{
			// ignore unselect
			CutLayersTool$SettingComboEntry settingSelection = jobSettingCombo.getSelectedItem();
			if (settingSelection == null)
				return;
			
			// The job setting is written only when the job holds exactly one cut document; with
			// several documents the selection is not stored.
			if (job != null && job.getCutDocuments().size() == 1)
			{
				String jobSetting = job.getCutDocuments().get(0).getCutJobSetting();
				String selectedName = settingSelection.cutterSetting.getName();
				// The case-insensitive compare keeps a reselected setting, such as "Fast" against
				// a stored "fast", from dirtying the job.
				if (jobSetting == null || (jobSetting != null && jobSetting.equalsIgnoreCase(selectedName) == false))
				{
					job.getCutDocuments().get(0).setCutJobSetting(settingSelection.cutterSetting.getName());
					
					job.setDirtyFlag();
				}
			}
		}
		else if (actionEvent.getSource().equals(layerSettingCombo))
		{
			// ignore unselect
			CutLayersTool$SettingComboEntry settingSelection = layerSettingCombo.getSelectedItem();
			if (settingSelection == null)
				return;
			
			if (job != null && job.getCutDocuments().size() == 1)
			{
				// Same pattern as the job setting, applied to the document's layer setting.
				String jobSetting = job.getCutDocuments().get(0).getCutLayerSetting();
				String selectedName = settingSelection.cutterSetting.getName();
				if (jobSetting == null || (jobSetting != null && jobSetting.equalsIgnoreCase(selectedName) == false))
				{
					job.getCutDocuments().get(0).setCutLayerSetting(settingSelection.cutterSetting.getName());
					
					job.setDirtyFlag();
				}
			}
		}	
		
		else if (actionEvent.getSource().equals(newButton) || actionEvent.getSource().equals(newMenuItem))
		{
			String newLayerMessage = getString("new_layer_message");
			
			// The dialog gets the file's current layers for its duplicate check, and getLayerName
			// is read right after construction; a cancel leaves an empty name and nothing is
			// added.
			CutLayersTool$LayerNameDialog dialog = new CutLayersTool$LayerNameDialog(this, newLayerMessage, job.getCutFile().getLayers());
			String layerName = dialog.getLayerName();
			if (layerName != null && layerName.length() > 0)
			{
				// The new layer is appended to the cut file and given its own row at the end of
				// the list, without a full rebuild.
				CutLayer layer = new CutLayer(layerName);
				job.getCutFile().addLayer(layer);

				job.setDirtyFlag();
				CutLayersTool$LayerUI layerUI = new CutLayersTool$LayerUI(this, layer, supportsLayers());
				this.layersPanel.add(layerUI, "North");
				this.layerUIList.add(layerUI);
				this.layersPanel.validate();
				this.layersPanel.repaint();
			}
			return;
		}
		else if (actionEvent.getSource().equals(renameButton) || actionEvent.getSource().equals(renameMenuItem))
		{
			CutLayersTool$LayerUI layerUI = null;
			// Rename, delete, hide, up and down each act on the first selected layer in row order.
			for (CutLayersTool$LayerUI ui : this.layerUIList)
			{
				if (ui.layer.isSelected())
				{
					layerUI = ui;
					break;
				}
			}
			
			if (layerUI != null)
			{
				String renameMessage = getString("rename_layer_message");

				CutLayersTool$LayerNameDialog dialog = new CutLayersTool$LayerNameDialog(this, renameMessage, job.getCutFile().getLayers());
				String layerName = dialog.getLayerName();
				if (layerName != null && layerName.length() > 0)
				{
					layerUI.setLabelName(layerName);
					job.setDirtyFlag();
				}			
			}
			return;
		}
		else if (actionEvent.getSource().equals(deleteButton) || actionEvent.getSource().equals(deleteMenuItem))
		{
			CutLayersTool$LayerUI layerUI = null;
			for (CutLayersTool$LayerUI ui : this.layerUIList)
			{
				if (ui.layer.isSelected())
				{
					layerUI = ui;
					break;
				}
			}
			
			if (layerUI != null)
			{
				// Asks for confirmation first; only a successful removeLayer refreshes the paths
				// and dirties the job, and no row is removed directly here.
				if (new CutLayersTool$ConfirmDeletionDialog(this).okPressed())
				{
					if (job.getCutFile().removeLayer(layerUI.layer))
					{
						job.updatePathInformation();
						job.setDirtyFlag();
					}
				}
				return;
			}	
			return;
		}
		else if (actionEvent.getSource().equals(hideMenuItem))
		{
			CutLayersTool$LayerUI layerUI = null;
			for (CutLayersTool$LayerUI ui : this.layerUIList)
			{
				if (ui.layer.isSelected())
				{
					layerUI = ui;
					break;
				}
			}
			
			if (layerUI != null)
			{
				// Toggles the selected layer's visibility, the same way the row's check box does.
				layerUI.layer.setVisible(!layerUI.layer.isVisible());
				job.updateUISelection();
				job.setDirtyFlag();
			}
			return;
		}
		else if (actionEvent.getSource().equals(upButton) || actionEvent.getSource().equals(upMenuItem))
		{
			CutLayersTool$LayerUI layerUI = null;
			for (CutLayersTool$LayerUI ui : this.layerUIList)
			{
				if (ui.layer.isSelected())
				{
					layerUI = ui;
					break;
				}
			}
			
			int index;
			
			// Index 0 is already the first position, so up does nothing there; a selected row at
			// index 2 calls setLayerIndex with 1.
			if (layerUI != null && ((index = this.layerUIList.indexOf(layerUI)) != 0))
			{
				
				job.getCutFile().setLayerIndex(layerUI.layer, index-1);
				job.updatePathInformation();
				job.updateUISelection();
				job.setDirtyFlag();
				
			}
			return;
		}
		else if (actionEvent.getSource().equals(downButton) || actionEvent.getSource().equals(downMenuItem))
		{
			CutLayersTool$LayerUI layerUI = null;
			for (CutLayersTool$LayerUI ui : this.layerUIList)
			{
				if (ui.layer.isSelected())
				{
					layerUI = ui;
					break;
				}
			}
			
			int index;
			
			// Down passes index+2: a selected row at index 1 of 4 calls setLayerIndex with 3,
			// while the last row, index 3, is skipped by the bound check against the file's layer
			// count.
			if (layerUI != null && (index = this.layerUIList.indexOf(layerUI)) < job.getCutFile().getLayers().size()-1)
			{				
				job.getCutFile().setLayerIndex(layerUI.layer, index+2);
				job.updatePathInformation();				
				job.updateUISelection();
				job.setDirtyFlag();
			}
			return;
		}
	}
	
	@Override
	public void stateChanged(ChangeEvent changeEvent)
	{
		// Every change event is ignored until a cut file has been cached.
		if (this.cutFile == null) 
			return;
		
		if(changeEvent.getSource().equals(this.mediaWidthEdit))
		{
			// Each bowing and media editor writes to the file only when isChanging is false, and
			// the paths are then recomputed.
			if(!this.mediaWidthEdit.isChanging())
			{
				this.cutFile.setMediaWidth(this.mediaWidthEdit.getmmValue());
				this.job.updatePathInformation();
			}
		}
		else if (changeEvent.getSource().equals(this.bowingStartEdit))
		{
			if (!this.bowingStartEdit.isChanging())
			{
				this.cutFile.setBowingStart(this.bowingStartEdit.getmmValue());
				job.updatePathInformation();	
			}
		}
		else if(changeEvent.getSource().equals(this.bowingAmountEdit))
		{
			if(!this.bowingAmountEdit.isChanging())
			{
				this.cutFile.setBowingAmount(this.bowingAmountEdit.getmmValue());
				job.updatePathInformation();
			}
		}
		
		else if(changeEvent.getSource().equals(this.sizeTool.magnificationXSpinner))
		{
			// The four sizing spinners only set the dirty flag and recompute the job size.
			job.setDirtyFlag();
			job.updateJobSize();
		}
		else if(changeEvent.getSource().equals(this.sizeTool.magnificationYSpinner))
		{
			job.setDirtyFlag();
			job.updateJobSize();
		}
		else if(changeEvent.getSource().equals(this.sizeTool.widthSpinner))
		{
			job.setDirtyFlag();
			job.updateJobSize();
		}
		else if(changeEvent.getSource().equals(this.sizeTool.heightSpinner))
		{
			job.setDirtyFlag();
			job.updateJobSize();
		}
		else if (changeEvent.getSource().equals(this.xCopiesSpinner)) {
			// While updating is set, values loaded from the file are still passed to the job, but
			// without setting the dirty flag.
			if (updating == false) {
				job.setDirtyFlag();
			}
			// At 90 or 270 degrees the on-screen X maps to the file's y; setting X copies to 4 at
			// ROTATE_270 calls setYCopies(4).
			if (this.cutFile.rotation == CutRotation.ROTATE_0 || this.cutFile.rotation == CutRotation.ROTATE_180) {
				job.setXCopies((Integer)xCopiesSpinner.getValue());
			}
			else {
				job.setYCopies((Integer)xCopiesSpinner.getValue());
			}
			job.updateJobSize();
		}
		else if (changeEvent.getSource().equals(this.yCopiesSpinner)) {
			if (updating == false) {
				job.setDirtyFlag();
			}
			if (this.cutFile.rotation == CutRotation.ROTATE_0 || this.cutFile.rotation == CutRotation.ROTATE_180) {
				job.setYCopies((Integer)yCopiesSpinner.getValue());
			}
			else {
				job.setXCopies((Integer)yCopiesSpinner.getValue());
			}
			job.updateJobSize();
		}
		else if (changeEvent.getSource().equals(this.xGapSpinner)) {
			if (updating == false) {
				job.setDirtyFlag();
			}
			// The gap is read in millimetres from the editor and routed to x or y by rotation, as
			// with the copy counts.
			double gap = Double.valueOf(xGapSpinner.getmmValue());		
			if (this.cutFile.rotation == CutRotation.ROTATE_0 || this.cutFile.rotation == CutRotation.ROTATE_180) {
				job.setXGap(gap);
			}
			else {
				job.setYGap(gap);
			}
			job.updateJobSize();			
		}
		else if (changeEvent.getSource().equals(this.yGapSpinner)) {
			if (updating == false) {
				job.setDirtyFlag();
			}
			double gap = Double.valueOf(yGapSpinner.getmmValue());		
			if (this.cutFile.rotation == CutRotation.ROTATE_0 || this.cutFile.rotation == CutRotation.ROTATE_180) {
				job.setYGap(gap);
			}
			else {
				job.setXGap(gap);
			}
			job.updateJobSize();		
		}
	}
	
	@Override
	public void receiveMessage(Object source, Message message)
	{
		// On admin settings changes this reloads the settings combos while keeping their
		// selections by name, then applies the bowing property and the display units again.
		if(message instanceof AdminSettingsChangedMessage)
		{
			// if the settings are loaded, reload now.
			if (cutFile != null && this.layerSettingCombo != null)
			{
				this.layerSettingCombo.loadLayerSettings(this.layerSettingCombo.getSelectedItem().cutterSetting.getName());
				for (CutLayersTool$LayerUI layerUI : this.layerUIList)
				{
					// Each row's layer combo is reloaded too, since the cutter's layer settings
					// may have changed.
					layerUI.updateSettingsCombo();		
				}
			}
			// The job combo is reloaded only when it has a selected entry with a setting whose
			// name can be kept.
			if (cutFile != null && this.jobSettingCombo != null && this.jobSettingCombo.getSelectedItem() != null && this.jobSettingCombo.getSelectedItem().cutterSetting != null)
			{
				this.jobSettingCombo.loadJobSettings(this.jobSettingCombo.getSelectedItem().cutterSetting.getName());
			}
			final String SHOW_BOWING_UI = "show_bowing_ui";
			String showBowingUI = OnyxApp.getProperty(SHOW_BOWING_UI, "false");
			boolean show = Boolean.parseBoolean(showBowingUI);
			this.bowingPanel.setVisible(show);
			setDisplayUnits();
		}
	}
	
	private void setDisplayUnits() {
		String precisionStr = OnyxApp.getProperty("precision");
		// Precision defaults to 1 when the property is absent; a value that is not a number makes
		// Integer.valueOf throw NumberFormatException.
		int precision = 1;
		if (precisionStr != null) {
			precision = Integer.valueOf(precisionStr);
		}
		mediaWidthEdit.setPrecision(precision);
		bowingAmountEdit.setPrecision(precision);
		bowingStartEdit.setPrecision(precision);
		// Gap editors get at least 2 digits: a precision of 1 or less becomes 2, and a precision
		// of 3 stays 3.
		xGapSpinner.setPrecision(precision <= 1 ? 2 : precision);
		yGapSpinner.setPrecision(precision <= 1 ? 2 : precision);
		String metric = OnyxApp.getProperty("metric");
		// When "metric" parses as true all five editors show centimetres; any other value, or no
		// value, gives inches.
		if (metric != null && Boolean.parseBoolean(metric)) {
			mediaWidthEdit.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
			bowingAmountEdit.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
			bowingStartEdit.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
			xGapSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
			yGapSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
		}
		else {		
			mediaWidthEdit.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
			bowingAmountEdit.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
			bowingStartEdit.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
			xGapSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
			yGapSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
		}
	}
	
	final String getString(String key)
	{
		// Looks up localised text under this class; the rows and the name dialog use it through
		// their tool reference.
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde)
	{
		// Lets layer drags and cut-shape lists over the delete button show as acceptable; drop
		// decides what happens.
		if (dtde.isDataFlavorSupported(layerDataFlavor) || dtde.isDataFlavorSupported(cutPathsDataFlavor))
		{
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
		}
		else
		{
			dtde.rejectDrag();
		}
	}

	@Override
	public void dragExit(DropTargetEvent dte)
	{
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde)
	{
	}

	// only drops onto the delete button are handled
	@Override
	public void drop(DropTargetDropEvent dtde)
	{
		Object component = dtde.getDropTargetContext().getComponent();
		// Drops on any other component return without accepting or rejecting them.
		if (component.equals(this.deleteButton) == false)
		{
			return;
		}
		if (dtde.isDataFlavorSupported(layerDataFlavor))
		{
			dtde.acceptDrop(DnDConstants.ACTION_MOVE);
			try
			{
				Object object = dtde.getTransferable().getTransferData(layerDataFlavor);

				if (object instanceof CutLayer)
				{
					CutLayer cutLayer = (CutLayer) object;
					
					// Removes the first file layer equal to the dropped one and stops there.
					for (CutLayer layer : job.getCutFile().getLayers())
					{
						if (layer.equals(cutLayer))
						{
							job.getCutFile().removeLayer(layer);
							break;
						}
					}
				}
				
				// The job is marked dirty and the paths are refreshed even when no layer matched.
				job.setDirtyFlag();
				job.updatePathInformation();
			}
			catch (UnsupportedFlavorException ufe)
			{
				ufe.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			dtde.dropComplete(true);
		}
		else if (dtde.isDataFlavorSupported(cutPathsDataFlavor) )
		{
			dtde.acceptDrop(DnDConstants.ACTION_MOVE);
			try
			{
				Object object = dtde.getTransferable().getTransferData(cutPathsDataFlavor);

				if (object instanceof ArrayList<?>)
				{
					ArrayList<?> cutShapeList = (ArrayList<?>) object;
					for (Object shapeObject : cutShapeList)
					{
						if (shapeObject instanceof CutShape)
						{
							CutShape cutShape = (CutShape) shapeObject;
							CutLayer oldLayer = cutShape.getCutLayer();
							CutPath pathToRemove = cutShape.getCutPath();
												
								// Each shape's path is removed from the file layer whose name
								// exactly matches the shape's layer name, stopping at the first
								// match.
								for (CutLayer layer : job.getCutFile().getLayers())
								{
									if (layer.getName().compareTo(oldLayer.getName()) == 0)
									{
										for (CutPath path : layer.getPaths())
										{
											if (path.equals(pathToRemove))
											{		
												layer.removePath(path);
												break;
											}
										}
										break;
													
									}
								}
														
						}
					}
				}
				
				// The job is marked dirty and the paths are refreshed even when no path matched.
				job.setDirtyFlag();
				job.updatePathInformation();
			}
			catch (UnsupportedFlavorException ufe)
			{
				ufe.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			dtde.dropComplete(true);			
		}
		else 
		{
			dtde.rejectDrop();
		}
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde)
	{
		
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde)
	{
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde)
	{
		DragSourceContext context = dsde.getDragSourceContext();
		int action = dsde.getDropAction();
		// While the drag's action includes MOVE the cursor shows move-drop; otherwise, and on
		// exit, it shows move-no-drop.
		if ((action & DnDConstants.ACTION_MOVE) != 0) 
		{
			context.setCursor(DragSource.DefaultMoveDrop);
		} 
		else 
		{
			context.setCursor(DragSource.DefaultMoveNoDrop);
		}
	}

	@Override
	public void dragExit(DragSourceEvent dse)
	{
		dse.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde)
	{
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde)
	{
		
	}
}
