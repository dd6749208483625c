/*
 * Shows one layer as a row in the layer list: a rounded panel with a visibility check box and the
 * layer name, plus a per-layer cutter setting combo when the cutter supports layers. The row is a
 * drag source that carries its CutLayer and a drop target for two kinds of data: another layer
 * row, which reorders layers, or a list of cut shapes, whose paths move into this layer. Mouse,
 * check box and drop handlers change the CutLayer or the cut file and then ask tool.job to refresh
 * selection or path information and set the dirty flag. Row colour follows the selected, hover and
 * path-selected flags in that priority.
 */
package onyx.cutserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutShape;
import onyx.framework.controls.RoundedPanel;
import onyx.framework.controls.layout.StackedBorderLayout;

class CutLayersTool$LayerUI  
extends JPanel
implements Transferable, DragGestureListener, DropTargetListener, ActionListener, MouseListener
{
	/**
	 * Background of a selected layer; it wins over the hover and path-selected colours in
	 * updateMainPanelColor.
	 */
	private Color selectedColor = new Color(196, 196, 255);
	private Color mouseOnColor = new Color(180, 216, 180);
	private Color pathSelectedColor = new Color(216, 216, 255);
	
	private RoundedPanel mainPanel;
	/**
	 * The layer this row shows, edits and transfers; package visible so the tool and sibling rows
	 * can find rows by layer.
	 */
	CutLayer layer;
	
	private JLabel label;
	
	private CutLayersTool$SettingCombo jobSettingCombo;
	private CutLayersTool$SettingCombo layerSettingCombo;
	
	private JCheckBox visibleCB;
	
	private Color backgroundColor;
	
	private boolean layerSelected = false;
	private boolean mouseOn = false;
	/**
	 * Flavor for dragged lists of cut shapes, built from ArrayList and the name "CutShape" in the
	 * same way as the tool's cutPathsDataFlavor, so both recognise the same drags.
	 */
	private DataFlavor cutShapeFlavor;
	private boolean pathSelected = false;
	
	/**
	 * Set by dragOver on this row and its neighbours to draw an insertion marker on the top or
	 * bottom edge; cleared on drag exit and drop.
	 */
	private boolean showTopDrag = false;
	private boolean showBottomDrag = false;
	
	final CutLayersTool tool;
	
	public CutLayersTool$LayerUI(final CutLayersTool layersTool, CutLayer layer, boolean supportsLayers)
	{
		super();
		
		this.tool = layersTool;
		
		this.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
		this.setOpaque(false);
		
		// Captures the default background before any colour change so updateMainPanelColor can
		// restore it when no flag is set.
		this.backgroundColor = this.getBackground();
		
		this.layer = layer;
		
		this.setLayout(new StackedBorderLayout());
		mainPanel = new RoundedPanel (10, true);
		mainPanel.drawBorder(true);
		mainPanel.setLayout(new StackedBorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		
		label = new JLabel();
		// setLabelName also writes the name back to the layer; here it is the same name, so only
		// the label text changes.
		setLabelName(layer.getName());
		
		visibleCB = new JCheckBox("", layer.isVisible());
		visibleCB.setRolloverEnabled(true);
		visibleCB.setToolTipText(tool.getString("toggle_visibility"));
		visibleCB.setOpaque(false);
		visibleCB.setFocusable(false);
		visibleCB.addActionListener(this);
		visibleCB.addMouseListener(this);
		
		JPanel topPanel = new JPanel();
		topPanel.setOpaque(false);
		topPanel.setLayout(new StackedBorderLayout());
		topPanel.add(visibleCB, "West");
		topPanel.add(label, "West");
		mainPanel.add(topPanel, "North");
		
		// Without layer support no setting combo is created, so layerSettingCombo stays null and
		// every use of it has to check for that.
		if (supportsLayers)
		{		
			layerSettingCombo = new CutLayersTool$SettingCombo(layersTool);
			layerSettingCombo.addActionListener(this);
			layerSettingCombo.addMouseListener(this);
			// Fills the combo with the cutter's layer settings and selects the layer's own
			// setting, or the cutter default when the layer has none or names one the cutter
			// lacks.
			layerSettingCombo.loadLayerSettings(layer.getCutLayerSettingName());

			JPanel layerSettingPanel = new JPanel();
			layerSettingPanel.setOpaque(false);
			layerSettingPanel.setLayout(new StackedBorderLayout(5, 5));
			layerSettingPanel.add(Box.createHorizontalStrut(10), "West");
			JLabel settingLabel = new JLabel(tool.getString("setting_colon"));				
			layerSettingPanel.add(settingLabel, "West");
			layerSettingPanel.add(layerSettingCombo, "Center");
			mainPanel.add(layerSettingPanel, "North");
		}
		this.add(mainPanel);
		
		cutShapeFlavor = new DataFlavor(ArrayList.class, "CutShape");

		// Registers this row as a drop target for move actions with itself as listener; the
		// DropTarget keeps its own reference to the row, so the result is not stored.
		new DropTarget(this, DnDConstants.ACTION_MOVE, this);
		
		// Lets a drag gesture on the row start a layer drag through dragGestureRecognized, using
		// the drag source shared by all rows of the tool.
		tool.dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
		this.addMouseListener(this);
		
	}
	
	public void setLabelName(String name)
	{
		// Renames the underlying layer as well as the label, so the tool's rename action needs
		// only this call before setting the dirty flag.
		this.layer.setName(name);
		label.setText(tool.getString("layer_colon") + " " + name);
		label.repaint();
	}
	
	public void setLayerSelected(boolean selected)
	{
		this.layerSelected = selected;
		updateMainPanelColor();
	}
	
	public void setPathSelected(boolean pathSelected)
	{
		// The path-selected tint applies only while the layer itself is not selected; a selected
		// layer shows the selected colour instead.
		this.pathSelected = pathSelected && !this.layer.isSelected();
		updateMainPanelColor();
	}
	
	// reflects the layer visibility in the check box, the panel itself stays shown
	@Override
	public void setVisible(boolean visible)
	{
		// The tool calls this with layer.isVisible() on path and selection refreshes, which keeps
		// the check box in step with changes made elsewhere, such as the hide menu item.
		this.visibleCB.setSelected(visible);
	}
	
	public void updateSettingsCombo()
	{
		// Reloads the list while passing the current selection's name, so that setting stays
		// selected if the cutter still offers it and the default is chosen otherwise.
		if (this.layerSettingCombo != null)
			this.layerSettingCombo.loadLayerSettings(this.layerSettingCombo.getSelectedItem().cutterSetting.getName());	
		if (this.jobSettingCombo != null)
			this.jobSettingCombo.loadJobSettings(this.jobSettingCombo.getSelectedItem().cutterSetting.getName());			
	}
	
	public void showDrag(boolean showTopDrag, boolean showBottomDrag)
	{
		this.showTopDrag = showTopDrag;
		this.showBottomDrag = showBottomDrag;
		this.repaint();
	}
	
	private void updateMainPanelColor()
	{
		// Picks one colour by priority: selected, then hover, then path selected, else the
		// original background; a selected row under the mouse, for example, stays selectedColor.
		if (this.layerSelected)
		{
			mainPanel.setBackground(this.selectedColor);
		}
		else
		{
			if (this.mouseOn)
			{
				mainPanel.setBackground(this.mouseOnColor);
			}
			else
			{
				if (this.pathSelected)
					mainPanel.setBackground(this.pathSelectedColor);
				else
					mainPanel.setBackground(this.backgroundColor);
			}
		}
		mainPanel.repaint();
	}
	
	@Override
	public void paintComponent(Graphics graphics)
	{
		super.paintComponent(graphics);
		Graphics2D graphics2D = (Graphics2D)graphics;
		// The hint, stroke and clip are saved here and restored at the end because the same
		// Graphics object is used for later painting.
		Object aaHint = graphics2D.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Stroke oldStroke = graphics2D.getStroke();
		graphics2D.setStroke(new BasicStroke(2));
		
		Shape clip = graphics.getClip();
		graphics2D.setColor(Color.black);
		// A 2-pixel rounded outline of the whole row is clipped to a 5-pixel strip, so only its
		// top or bottom edge shows as the insertion marker.
		if (this.showTopDrag)
		{
			graphics2D.setClip(new Rectangle(0, 0, getWidth(), 5));
			graphics2D.drawRoundRect(0, 0, getWidth()-1, getHeight()-1, 10, 10);
		}
		else if (this.showBottomDrag)
		{
			graphics2D.setClip(new Rectangle(0, this.getHeight()-5, getWidth(), 5));
			graphics2D.drawRoundRect(0, 0, getWidth()-1, getHeight()-1, 10, 10);
		}
		
		graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aaHint);
		graphics2D.setClip(clip);
		graphics2D.setStroke(oldStroke);
		
	}
	
	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
		// Flips the layer flag instead of reading the check box state, so each click inverts the
		// layer's visibility.
		if (actionEvent.getSource().equals(this.visibleCB)) {
			this.layer.setVisible(!this.layer.isVisible());
			tool.job.updateUISelection();
			tool.job.setDirtyFlag();
		}
		else if(actionEvent.getSource().equals(tool.sizeTool)) {
			tool.job.updateUISelection();
			tool.job.setDirtyFlag();
		}
		else if (actionEvent.getSource().equals(this.layerSettingCombo)) {
			CutLayersTool$SettingComboEntry settingSelection = this.layerSettingCombo.getSelectedItem();
			if (settingSelection == null) {
				return;
			}
			// Stores the new setting only when the name differs ignoring case, so selecting the
			// same setting again does not mark the job dirty.
			if (this.layer.getCutLayerSettingName() == null || this.layer.getCutLayerSettingName().compareToIgnoreCase(settingSelection.cutterSetting.getName()) != 0)
			{
				this.layer.setCutLayerSettingName(settingSelection.cutterSetting.getName());
				tool.job.setDirtyFlag();
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent mouseEvent) 
	{
	}

	@Override
	public void mouseEntered(MouseEvent mouseEvent) 
	{
		mouseOn = true;
		// Only the row itself gets the hand cursor; the check box and combo also send their mouse
		// events to this listener.
		if (mouseEvent.getSource().equals(this))
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		// The hover state is copied into the layer and the job is refreshed before the row colour
		// is updated.
		this.layer.setMouseOn(true);
		tool.job.updateUISelection();
		updateMainPanelColor();
	}

	@Override
	public void mouseExited(MouseEvent mouseEvent) 
	{
		mouseOn = false;
		if (mouseEvent.getSource().equals(this))
		{
			this.setCursor(Cursor.getDefaultCursor());
		}
		this.layer.setMouseOn(false);
		tool.job.updateUISelection();
		updateMainPanelColor();
	}

	@Override
	public void mousePressed(MouseEvent mouseEvent) 
	{
		
		// The popup trigger is checked on both press and release because platforms differ in which
		// of the two events carries it.
		if (mouseEvent.isPopupTrigger())
		{
			handlePopup(mouseEvent);
			return;
		}
		
		// Presses relayed from the check box or the combo do not change the selection.
		if (mouseEvent.getSource().equals(this))
		{
			// Makes this the only selected layer: each row's layer and all of its paths become
			// selected exactly when the row is this one.
			for (CutLayersTool$LayerUI layerUI : tool.layerUIList)
			{
				boolean isThis = layerUI == this;
				
				if (isThis)
					layerUI.layer.setSelected(true);
				else
					layerUI.layer.setSelected(false);

				// Paths are set only when the layer has a path list.
				if (layerUI.layer.getPaths() != null)
				{
					for (CutPath cutPath : layerUI.layer.getPaths())
					{
						cutPath.setSelected(isThis);
					}
				}
			}

			tool.job.updateUISelection();
		}
	}

	@Override
	public void mouseReleased(MouseEvent mouseEvent) 
	{
		if (mouseEvent.isPopupTrigger())
		{
			handlePopup(mouseEvent);
		}			
	}

	private void handlePopup(MouseEvent mouseEvent) 
	{
		// Sets the shared hide item's check state from this layer before showing the tool's popup
		// menu at the click position.
		tool.hideMenuItem.setSelected(!layer.isVisible());
		tool.popupMenu.show(this, mouseEvent.getX(), mouseEvent.getY());
	}
	
	@Override
	public void dragEnter(DropTargetDragEvent dtde) 
	{
		// Dragged cut shapes get hover feedback on this row; layer drags are accepted only when
		// the cutter supports layers, and their marker is drawn in dragOver.
		if (dtde.isDataFlavorSupported(cutShapeFlavor))
		{
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
			mouseOn = true;
			this.layer.setMouseOn(true);
			tool.job.updateUISelection();
			this.repaint();
		}
		
		else if (dtde.isDataFlavorSupported(tool.layerDataFlavor) && tool.supportsLayers())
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
		mouseOn = false;
		this.layer.setMouseOn(false);
		tool.job.updateUISelection();
		this.repaint();
		// Clears the insertion markers on every row, because dragOver may have set them on
		// neighbouring rows too.
		for (CutLayersTool$LayerUI layerUi : tool.layerUIList)
		{
			layerUi.showDrag(false, false);
		}
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) 
	{
		if (dtde.isDataFlavorSupported(tool.layerDataFlavor) && tool.supportsLayers())
		{
			Point clientLocation = dtde.getLocation();
			Dimension panelSize = dtde.getDropTargetContext().getComponent().getSize();
			// The upper half of the row means insert before it and the lower half after it; for a
			// row 40 pixels high, y 20 is the top half and y 21 the bottom.
			boolean topDrop = clientLocation.y <= panelSize.height/2;

			for (CutLayersTool$LayerUI layerUi : tool.layerUIList)
			{
				layerUi.showDrag(false, false);
			}
			
			try
			{
				CutLayersTool$LayerUI dropTargetComponent = (CutLayersTool$LayerUI) dtde.getDropTargetContext().getComponent();
				CutLayer droppedLayer = (CutLayer)dtde.getTransferable().getTransferData(tool.layerDataFlavor);
				CutLayersTool$LayerUI draggedComponent = null;
				// The transferable carries only the CutLayer, so the dragged row is found by
				// matching its layer.
				for (CutLayersTool$LayerUI layerUi : tool.layerUIList)
				{
					if (layerUi.layer.equals(droppedLayer))
					{
						draggedComponent = layerUi;
						break;
					}
				}
				
				// No marker is drawn when the dragged row is unknown or the drag is over the
				// dragged row itself.
				if (draggedComponent == null || dropTargetComponent.equals(draggedComponent))
					return;
				
				CutLayersTool$LayerUI targetLayerUI = this;
				int targetIndex = tool.layerUIList.indexOf(targetLayerUI);
				int draggedIndex = tool.layerUIList.indexOf(draggedComponent);
				
				// The target sits directly above the dragged row, so a bottom-half drop would keep
				// the order; with the dragged row at index 3 over row 2, only the top half draws a
				// marker between rows 1 and 2.
				if (targetIndex == draggedIndex - 1) // move below current
				{
					if (!topDrop)
						return;
					dropTargetComponent.showDrag(true, false);
					if (targetIndex > 0)
					{
						CutLayersTool$LayerUI prevUi = tool.layerUIList.get(targetIndex - 1);
						prevUi.showDrag(false, true);
					}
				}
				else if (targetIndex == draggedIndex + 1) // move above current
				{
					if (topDrop)
						return;
					dropTargetComponent.showDrag(false, true);
					if (targetIndex < tool.layerUIList.size()-1)
					{
						CutLayersTool$LayerUI nextUi = tool.layerUIList.get(targetIndex + 1);
						nextUi.showDrag(true, false);
					}
				}
				else
				{
					// Otherwise the chosen edge of this row and the facing edge of its neighbour
					// are both marked, so the marker reads as one line between two rows.
					dropTargetComponent.showDrag(topDrop, !topDrop);
					
					if (topDrop)
					{
						if (targetIndex > 0)
						{
							CutLayersTool$LayerUI prevUi = tool.layerUIList.get(targetIndex - 1);
							prevUi.showDrag(false, true);
						}
					}
					else
					{
						if (targetIndex < tool.layerUIList.size()-1)
						{
							CutLayersTool$LayerUI nextUi = tool.layerUIList.get(targetIndex + 1);
							nextUi.showDrag(true, false);
						}
					}
				}
			}
			catch (UnsupportedFlavorException ufe)
			{
				ufe.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void drop(DropTargetDropEvent dtde) 
	{
		if (dtde.isDataFlavorSupported(cutShapeFlavor))
		{
			// Each dropped shape's path is taken out of the file layer whose name exactly matches
			// the shape's layer name (case-sensitive) and added to this layer.
			dtde.acceptDrop(DnDConstants.ACTION_MOVE);
			try
			{
				Object object = dtde.getTransferable().getTransferData(cutShapeFlavor);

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
							
							for (CutLayer layer : tool.job.getCutFile().getLayers())
							{
								if (layer.getName().compareTo(oldLayer.getName()) == 0)
								{
									for (CutPath path : layer.getPaths())
									{
										if (path.equals(pathToRemove))
										{
											layer.removePath(path);
											this.layer.addPath(path);
											// Stops after the first matching path, and the outer
											// break after the first layer with that name, since
											// each shape names one path.
											break;
										}
									}
									break;
									
								}
							}
						}
					}
				}
				
				// The job is marked dirty, and this layer and all of its paths are selected, even
				// when no path was moved.
				tool.job.setDirtyFlag();

				layer.setSelected(true);
				if (layer.getPaths() != null)
				{
					for (CutPath cutPath : layer.getPaths())
					{
						cutPath.setSelected(true);
					}
				}
				
				tool.job.updatePathInformation();
				tool.job.updateUISelection();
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
		else if (dtde.isDataFlavorSupported(tool.layerDataFlavor))
		{
			if(!tool.supportsLayers())
			{
				dtde.rejectDrop();
				return;
			}
			
			Point clientLocation = dtde.getLocation();
			Dimension panelSize = dtde.getDropTargetContext().getComponent().getSize();
			// Uses the same top and bottom split as dragOver, so the drop lands where the marker
			// was shown.
			boolean topDrop = clientLocation.y <= panelSize.height/2;

			for (CutLayersTool$LayerUI layerUi : tool.layerUIList)
			{
				layerUi.showDrag(false, false);
			}
			
			try
			{
				CutLayersTool$LayerUI dropTargetComponent = (CutLayersTool$LayerUI) dtde.getDropTargetContext().getComponent();
				CutLayer droppedLayer = (CutLayer)dtde.getTransferable().getTransferData(tool.layerDataFlavor);
				
				// toIndex is this row's position; a bottom-half drop passes toIndex+1, so dropping
				// on the lower half of row 2 calls setLayerIndex with 3.
				int toIndex = tool.layerUIList.indexOf(dropTargetComponent);
				
				if (topDrop)
				{
					tool.job.getCutFile().setLayerIndex(droppedLayer, toIndex);
				}
				else
				{
					tool.job.getCutFile().setLayerIndex(droppedLayer, toIndex+1);
				}
				
				// Only the cut file's layer order is changed here; the rows themselves are not
				// moved by this method.
				tool.job.updatePathInformation();
				tool.job.setDirtyFlag();

			}
			catch (UnsupportedFlavorException ufe)
			{
				ufe.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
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
	public Object getTransferData(DataFlavor flavor) 
	{
		// Returns the layer whatever flavor is asked for; callers check isDataFlavorSupported
		// first, which accepts only the tool's layer flavor.
		return this.layer;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() 
	{
		DataFlavor[] flavors = new DataFlavor[1];
		flavors[0] = tool.layerDataFlavor;
		return flavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) 
	{
		return flavor.equals(tool.layerDataFlavor);
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) 
	{
		// Starts a move drag that carries this row's layer, with the tool as drag source listener
		// so it can update the cursor.
		dge.startDrag(DragSource.DefaultMoveNoDrop, this, tool);
	}
}
