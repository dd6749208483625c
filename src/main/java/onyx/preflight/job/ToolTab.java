/*
 * Builds a scrollable column of tool buttons for one tool category, with a right-click popup that
 * holds a submenu per tool for showing or floating it. Each tool's state is an application
 * property keyed by its class name, and every method that changes state reads and rewrites that
 * six-field string. Selecting a button shows the tool's component in an embedded pane below the
 * buttons. Floating moves the component into a ToolDialog from the shared ToolsUI.toolDialogList,
 * and closing that dialog docks it again. Dialogs are found by tool class in that list, so
 * createToolDialogs must have filled it before setActiveToolUI or showToolDialog can find any
 * dialog.
 */
package onyx.preflight.job;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import onyx.core.util.ITool;
import onyx.framework.controls.ToolButton;
import onyx.framework.controls.ToolButton.FloatingCheckBoxItem;
import onyx.framework.controls.ToolButton.VisibleCheckBoxItem;
import onyx.framework.controls.ToolShadowPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.preflight.PreflightFrame;

/**
 * ToolTab is a Scroll Panel containing all the Tools of a category.
 * The state of each tool is stored in a property named after the tool class,
 * in the form "floating,x,y,width,height,hidden".
 */
class ToolTab extends JScrollPane implements ActionListener, MouseListener
{
	/**
	 * Holds the tool buttons followed by a spacer and the embedded tool pane, and becomes the
	 * viewport view of this scroll pane.
	 */
	JPanel				toolPanel;
	/**
	 * Embedded pane showing the selected tool's component wrapped in a ToolShadowPanel; it has no
	 * scroll bars of its own and stays hidden while no tool is shown.
	 */
	JScrollPane			toolComponentPanel;
	/**
	 * Maps each button to its tool. Lookups use the key here and compare values in
	 * setActiveToolUI. HashMap iteration order is unspecified, so loops over it do not follow the
	 * order of the tools collection.
	 */
	private HashMap<ToolButton, ITool>		toolMap;
	/**
	 * One submenu per tool, each holding that button's visible and floating check box items;
	 * mouseReleased shows it on a right click.
	 */
	private JPopupMenu	popupMenu;

	final ToolsUI		owner;

	public ToolTab(ToolsUI owner, Collection tools)
	{
		// Starts with no view; toolPanel is set as the viewport view at the end of the
		// constructor, once it is filled.
		super(null, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		this.owner = owner;

		// setup view
		getViewport().setOpaque(false);
		getViewport().setBorder(null);
		setMinimumSize(new Dimension(200, 200));
		setAlignmentX(Component.LEFT_ALIGNMENT);
		// Listens on the tab itself so a right click on empty space also opens the popup.
		this.addMouseListener(this);

		popupMenu = new JPopupMenu();

		toolPanel = new JPanel();
		toolPanel.setBackground(owner.darker);
		toolPanel.setBorder(BorderFactory.createEmptyBorder());
		toolPanel.setLayout(new StackedBorderLayout());
		toolPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		toolMap = new HashMap<ToolButton, ITool>();

		toolComponentPanel = new JScrollPane(null, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
						JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		toolComponentPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		toolComponentPanel.setVisible(false);
		toolComponentPanel.setOpaque(false);
		toolComponentPanel.setBorder(BorderFactory.createEmptyBorder());

		Iterator it = tools.iterator();
		while (it.hasNext())
		{
			ITool tool = (ITool) it.next();

			ToolButton button = new ToolButton(tool.getToolName(), tool.getToolIcon(),
							owner.toolColor, owner.selectedColor, owner.rolloverColor);
			button.setAlignmentX(Component.LEFT_ALIGNMENT);
			// The same listener handles clicks on every button; mouseReleased finds the tool
			// through toolMap from the event source.
			button.addMouseListener(this);
			toolPanel.add(button, BorderLayout.NORTH);

			// add tool Button and tool to Hashmap
			toolMap.put(button, tool);

			// set menu
			JMenu toolMenu = new JMenu(tool.getToolName());

			VisibleCheckBoxItem visibleCheckBoxItem = button.getVisibleCheckBox();
			// Starts checked; createToolDialogs clears it later for tools whose saved hidden flag
			// is 1.
			visibleCheckBoxItem.setSelected(true);
			// Both check box items report to actionPerformed, which tells them apart by class and
			// gets back to the button through getToolButton.
			visibleCheckBoxItem.addActionListener(this);
			toolMenu.add(visibleCheckBoxItem);

			FloatingCheckBoxItem floatingCheckBoxItem = button.getFloatingCheckBox();
			floatingCheckBoxItem.addActionListener(this);
			toolMenu.add(floatingCheckBoxItem);

			popupMenu.add(toolMenu);


		}

		// Added after the loop, so the spacer and the embedded pane come after every button.
		toolPanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		toolPanel.add(toolComponentPanel, BorderLayout.NORTH);
		setViewportView(toolPanel);

		InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Binding the arrow keys to the action name "none" gives them no action, so they no longer
		// scroll this pane sideways while a child has focus.
		im.put(KeyStroke.getKeyStroke("LEFT"), "none");
		im.put(KeyStroke.getKeyStroke("RIGHT"), "none");

	}


	/**
	 *	creates the tool dialogs and restores their saved bounds
	 */
	public void createToolDialogs()
	{
			// Builds one ToolDialog per tool and appends it to the shared list. A second call
			// would add duplicates, which ToolsUI avoids by calling this only when it creates the
			// list.
			Iterator it = toolMap.keySet().iterator();
			while (it.hasNext())
            {
				ToolButton toolButton = (ToolButton) it.next();
				ITool tool = toolMap.get(toolButton);
				ToolDialog newDialog = new ToolDialog(tool.getClass(), null, tool.getToolName(),
								tool.getToolIcon().getImage());
				ToolsUI.toolDialogList.add(newDialog);

				// With no property all values stay 0, so no location or size is applied and the
				// button stays visible. Field 0, the floating flag, is skipped here;
				// setActiveToolUI reads it.
				String toolConfig = OnyxApp.getProperty(tool.getClass().getName());
				int x = 0;
				int y = 0;
				int width = 0;
				int height = 0;
				int config = 0;
				if (toolConfig != null)
				{
					StringTokenizer st  = new StringTokenizer(toolConfig, ",");
					int j = 0;
					while (st.hasMoreTokens())
					{
						String t = st.nextToken();
						if (j == 1)
							x = DefaultParser.parseInt(t);
						else if (j == 2)
							y = DefaultParser.parseInt(t);
						else if (j == 3)
							width = DefaultParser.parseInt(t);
						else if (j == 4)
							height = DefaultParser.parseInt(t);
						else if (j == 5)
							config = DefaultParser.parseInt(t);

						j++;
					}
				}


				// Both coordinates must be non-zero, so a saved location such as "1,0,250,..." is
				// ignored and the dialog keeps its default position.
				if (x != 0 && y != 0)
					newDialog.setLocation(new Point(x, y));
				if (width != 0 && height != 0)
					newDialog.setSize(new Dimension(width, height));
				// Hidden flag 1 hides the button and unchecks its visible item; the tab is
				// revalidated so the gap closes.
				if (config == 1)
				{
					toolButton.setVisible(false);
					toolButton.getVisibleCheckBox().setSelected(false);
					this.validate();
					this.repaint();
				}
			}
    }


	/**
	 * deselects all tool buttons
	 */
	final void deselectAllButtons()
	{
		Iterator it = toolMap.keySet().iterator();
		while (it.hasNext())
		{
			ToolButton button = (ToolButton) it.next();
			button.setSelected(false);
		}

	}

	/**
	 * Acts only when activating and after ToolsUI has created the dialog list; deactivating
	 * changes nothing here. For each dialog whose tool class belongs to this tab, it reapplies the
	 * saved flags. A floating tool gets its component put back into the dialog and shown. The
	 * matching button is shown or hidden, and if it is selected its component is embedded again.
	 */
	public void setActiveToolUI(boolean active)
	{
		//only update the tools when the tools UI is active
	if (active && ToolsUI.toolDialogList != null)
    {
		//test to see if any dialogs belong in the UI
		Set set = toolMap.keySet();
		Collection collect = toolMap.values();
		Iterator i1 = ToolsUI.toolDialogList.iterator();

		while (i1.hasNext())
		{
			ToolDialog dialog = (ToolDialog) i1.next();
			Iterator i2 = collect.iterator();
			while (i2.hasNext())
			{
				ITool tool = (ITool) i2.next();
				if (tool.getClass().equals(dialog.getToolClass()))
				{

					String toolConfig = OnyxApp.getProperty(tool.getClass().getName());
					int floating = 0;
					int config = 0;
					if (toolConfig != null)
					{
						StringTokenizer st = new StringTokenizer(toolConfig, ",");
						int i = 0;
						while (st.hasMoreTokens())
						{
							String t = st.nextToken();
							if (i == 0)
								floating = DefaultParser.parseInt(t);
							else if (i == 5)
								config = DefaultParser.parseInt(t);

							i++;
						}
					}

					// Example: the property "1,100,80,300,400,1" gives floating 1 and config 1, so
					// the dialog is shown and the button hidden.
					if (floating == 1)
					{
						dialog.setView(tool.getComponent());

						if (!dialog.isVisible())
							dialog.setVisible(true);

					}


					Iterator it = set.iterator();
					while (it.hasNext())
					{
						ToolButton button = (ToolButton) it.next();
						// Reverse lookup that finds the button mapped to this tool; the break ends
						// only this inner search.
						if (toolMap.get(button).equals(tool))
						{

							if (config == 0)
								button.setVisible(true);
							else
								button.setVisible(false);

							// A hidden but selected button would leave its component in the
							// embedded pane, so the pane is cleared and all buttons are
							// deselected; the check below then finds nothing selected.
							if (config == 1 && button.isSelected())
							{
								deselectAllButtons();
								toolComponentPanel.setViewportView(null);
								toolComponentPanel.setVisible(false);
								toolPanel.validate();
								toolPanel.repaint();
							}

							if (button.isSelected())
							{
								deselectAllButtons();
								button.setSelected(true);

								JPanel toolShadowPanel;
									toolShadowPanel = new ToolShadowPanel(3);
								toolShadowPanel.setLayout(new BorderLayout());
								// A Swing component has only one parent, so adding it here takes
								// it out of a dialog view it was placed in by setView.
								toolShadowPanel.add(tool.getComponent(), BorderLayout.CENTER);
								toolComponentPanel.setViewportView(toolShadowPanel);
								toolComponentPanel.getViewport().setBackground(owner.panelColor);
								toolComponentPanel.setVisible(true);
							}

							// A visible dialog means the tool is floating, so showToolDialog puts
							// the button back into floating state.
							if (dialog.isVisible())
							    showToolDialog(tool, button);
							break;
						}
					}
				}
			}
		}
	}

	}

	/**
	 * display tool dialog
	 */
	public void showToolDialog(ITool tool, ToolButton button)
    {

		// Puts the tool into floating state. The button is hidden and its floating item checked.
		// Its visible item is unchecked and disabled so it cannot be toggled while the tool
		// floats.
		button.setVisible(false);
		button.getVisibleCheckBox().setSelected(false);
		button.getVisibleCheckBox().setEnabled(false);
		button.getFloatingCheckBox().setSelected(true);
		// Only a selected button's component can be in the embedded pane, so the pane is emptied
		// before the component moves to the dialog.
		if (button.isSelected())
		{
			toolComponentPanel.setViewportView(null);
			toolComponentPanel.setVisible(false);
			toolPanel.validate();
			toolPanel.repaint();
		}

		Iterator it = ToolsUI.toolDialogList.iterator();
		while (it.hasNext())
		{
			ToolDialog toolDialog = (ToolDialog) it.next();
			if (tool.getClass().equals(toolDialog.getToolClass()))
			{

				// Registers the close handler before showing the dialog, so closing it docks the
				// tool again.
				addWindowListener(toolDialog, button, tool);
								toolDialog.setView(tool.getComponent());
				// Saves floating 1 and hidden 1 with the dialog's current bounds; for example,
				// location (40,60) and size 300x400 give "1,40,60,300,400,1". The save is skipped
				// when the ToolDialog has no underlying dialog.
				if (toolDialog.getDialog() != null)
				{
					Point p = toolDialog.getLocation();
					Dimension d = toolDialog.getSize();
					String config = "1," + p.x + "," + p.y + "," + d.width + "," + d.height + ",1";
					OnyxApp.setProperty(tool.getClass().getName(), config);
				}

				if (!toolDialog.isVisible())
					toolDialog.setVisible(true);

				break;
			}
		}


	}

	/**
	 * Installs the close handler for one tool's dialog. On close it records the bounds, then docks
	 * the tool: the button is shown and selected, its check boxes are reset and its component is
	 * embedded again.
	 */
	private void addWindowListener(ToolDialog d, ToolButton button, ITool tool)
	{
		d.setWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e)
			{
				// The property is written only when the owning frame is a PreflightFrame; the
				// docking steps below run in every case.
				if (onyx.framework.ui.OnyxApp.getOwningFrame() instanceof PreflightFrame)
				{
					if (!((PreflightFrame)onyx.framework.ui.OnyxApp.getOwningFrame()).isClosing())
					{
						Point p = e.getWindow().getLocation();
						Dimension d = e.getWindow().getSize();
						// A user close outside frame shutdown saves floating 0 and hidden 0, so
						// the tool starts docked next time.
						String config = "0,"+ p.x + "," + p.y + ","  + d.width + "," + d.height + ",0";
						OnyxApp.setProperty(tool.getClass().getName(), config);
					}
					else
					{


						// During frame shutdown the stored floating and hidden flags are kept and
						// only the bounds are updated, so a tool that was floating at exit floats
						// again on the next run.
						String s = OnyxApp.getProperty(tool.getClass().getName());
						int floating = 0;
						int config = 0;
						if (s != null)
						{
							StringTokenizer st  = new StringTokenizer(s, ",");
							int i = 0;
							while (st.hasMoreTokens())
							{
								String t = st.nextToken();
								if (i == 0)
									floating  = DefaultParser.parseInt(t);
								else if (i == 5)
									config = DefaultParser.parseInt(t);

								i++;
							}
						}

						Point p = e.getWindow().getLocation();
						Dimension d = e.getWindow().getSize();
						s = Integer.toString(floating)+","+p.x+","+p.y+","+d.width+","+d.height+","+Integer.toString(config);
						OnyxApp.setProperty(tool.getClass().getName(), s);
					}
				}

				button.setVisible(true);
				button.getFloatingCheckBox().setSelected(false);
				button.getVisibleCheckBox().setEnabled(true);
				button.getVisibleCheckBox().setSelected(true);
				// Deselects every other button so only the docked tool is selected.
				deselectAllButtons();
				button.setSelected(true);

				JPanel toolShadowPanel;
					toolShadowPanel = new ToolShadowPanel(3);
				toolShadowPanel.setLayout(new BorderLayout());
				toolShadowPanel.add(tool.getComponent(), BorderLayout.CENTER);
				toolComponentPanel.setViewportView(toolShadowPanel);
				toolComponentPanel.getViewport().setBackground(owner.panelColor);
				toolComponentPanel.setVisible(true);

				toolPanel.validate();
				toolPanel.repaint();
			}
		});
	}


	/**
	 * MouseListener implementation
	 *
	 * @param e  MouseEvent
	 */
	public void mouseClicked(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	/**
	 * react when mouse is released
	 *
	 * @param e	MouseEvent
	 */
	public void mouseReleased(MouseEvent e)
	{
		// A right click anywhere first syncs every tool's check box items with its stored
		// property, then shows the popup.
		if (e.getButton() == MouseEvent.BUTTON3)
		{
			Iterator it = toolMap.keySet().iterator();
			while (it.hasNext())
			{
				ToolButton button = (ToolButton) it.next();
				ITool tool = toolMap.get(button);
				String config = OnyxApp.getProperty( tool.getClass().getName());
				if (config != null)
				{
					StringTokenizer st  = new StringTokenizer(config, ",");
					int i = 0;
					while (st.hasMoreTokens())
					{
						String t = st.nextToken();
						if (i == 0)
						{
							int floating = DefaultParser.parseInt(t);
							button.getFloatingCheckBox().setSelected(floating == 1);
							// The visible item can be edited only for docked tools, matching
							// showToolDialog, which disables it while the tool floats.
							button.getVisibleCheckBox().setEnabled(floating == 0);
						}
						else if (i == 5)
						{
							int config2 = DefaultParser.parseInt(t);
							// Hidden flag 0 means the visible item is checked.
							button.getVisibleCheckBox().setSelected(config2 == 0);
						}
						i++;
					}
				}


			}

			// The popup is placed relative to owner, so the click point is converted from the
			// source's coordinates, whether that is a button or this tab.
			Point convertedPoint = SwingUtilities.convertPoint((Component) e.getSource(), e
							.getPoint(), owner);
			popupMenu.show(owner, convertedPoint.x, convertedPoint.y);
		}
		else if (e.getSource() instanceof ToolButton)
		{

			// Any other button released on a tool button leaves it as the only selected button and
			// shows its component in the embedded pane.
			ToolButton toolButton = (ToolButton) e.getSource();
			ITool tool = toolMap.get(toolButton);
			if (e.getButton() != MouseEvent.BUTTON3)
				deselectAllButtons();

			if (e.getButton() == MouseEvent.BUTTON3)
			{
				showToolDialog(tool, toolButton);
			}
			else if (!toolButton.isSelected())
			{
				toolButton.setSelected(true);
				JPanel toolShadowPanel;
					toolShadowPanel = new ToolShadowPanel(3);
				toolShadowPanel.setLayout(new BorderLayout());
				toolShadowPanel.add(tool.getComponent(), BorderLayout.CENTER);
				toolComponentPanel.setViewportView(toolShadowPanel);
				toolComponentPanel.getViewport().setBackground(owner.darker);
				toolComponentPanel.setVisible(true);

				// revalidate queues a layout pass so the newly visible pane gets its size.
				toolPanel.revalidate();
				toolPanel.repaint();
			}
		}

	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * react when an item in the popup menu is changed
	 */
	public void actionPerformed(ActionEvent ae)
	{
		// The visible item toggles the hidden flag in field 5 and keeps fields 0 to 4 as stored. A
		// missing property gives zeros, so unchecking then writes "0,0,0,0,0,1".
		if (ae.getSource() instanceof VisibleCheckBoxItem)
		{
			VisibleCheckBoxItem cb = (VisibleCheckBoxItem) ae.getSource();
			ToolButton button = cb.getToolButton();
			ITool tool = toolMap.get(button);

			String s = OnyxApp.getProperty(tool.getClass().getName());
			int floating = 0, x = 0, y = 0, width = 0, height = 0, config = 0;
			if (s != null)
			{
				StringTokenizer st  = new StringTokenizer(s, ",");
				int i = 0;
				while (st.hasMoreTokens())
				{
					String t = st.nextToken();
					if (i == 0)
						floating  = DefaultParser.parseInt(t);
					if (i == 1)
						x  = DefaultParser.parseInt(t);
					else if (i == 2)
						y  = DefaultParser.parseInt(t);
					else if (i == 3)
						width  = DefaultParser.parseInt(t);
					else if (i == 4)
						height  = DefaultParser.parseInt(t);

					i++;
				}
			}

			if (cb.isSelected())
			{
				config = 0;
				button.setVisible(true);
			}
			else
			{
				config = 1;
				button.setVisible(false);
				// Hiding empties the embedded pane, whichever tool it is showing.
				toolComponentPanel.setViewportView(null);
				toolComponentPanel.setVisible(false);
				toolPanel.validate();
				toolPanel.repaint();
			}

			s = Integer.toString(floating)+","+x+","+y+","+width+","+height+","+Integer.toString(config);
			OnyxApp.setProperty(tool.getClass().getName(), s);
		}
		else if (ae.getSource() instanceof FloatingCheckBoxItem)
		{
			// For the floating item the stored floating field is not read. Checking sets floating
			// and hidden to 1, unchecking sets both to 0, and the bounds are kept.
			FloatingCheckBoxItem cb = (FloatingCheckBoxItem) ae.getSource();
			ToolButton button = cb.getToolButton();
			ITool tool = toolMap.get(button);
			String s = OnyxApp.getProperty(tool.getClass().getName());
			int floating = 0, x = 0, y = 0, width = 0, height = 0, config = 0;
			if (s != null)
			{
				StringTokenizer st  = new StringTokenizer(s, ",");
				int i = 0;
				while (st.hasMoreTokens())
				{
					String t = st.nextToken();
					if (i == 1)
						x  = DefaultParser.parseInt(t);
					else if (i == 2)
						y  = DefaultParser.parseInt(t);
					else if (i == 3)
						width  = DefaultParser.parseInt(t);
					else if (i == 4)
						height  = DefaultParser.parseInt(t);

					i++;
				}
			}

			if (cb.isSelected())
			{
				floating = 1;
				config = 1;
			}
			else
			{
				floating = 0;
				config = 0;
			}

			s = Integer.toString(floating)+","+x+","+y+","+width+","+height+","+Integer.toString(config);
			OnyxApp.setProperty(tool.getClass().getName(), s);


			// Checking moves the tool into its dialog; unchecking hides and disposes every dialog
			// of this tool class.
			if (cb.isSelected())
				showToolDialog(tool, button);
			else
			{
				Iterator iterator = ToolsUI.toolDialogList.iterator();
				while (iterator.hasNext())
				{
					ToolDialog d = (ToolDialog) iterator.next();
					if (d.getToolClass().equals(tool.getClass()))
					{
						d.setVisible(false);
						d.getDialog().dispose();
					}
				}
			}

		}
	}
}
