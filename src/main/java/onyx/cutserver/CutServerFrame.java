package onyx.cutserver;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsConfiguration;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import onyx.core.admin.AboutTab;
import onyx.core.admin.AdminDialog;
import onyx.core.admin.ShortcutsTab;
import onyx.core.cutter.CutProvider;
import onyx.cutserver.admin.AppearanceTab;
import onyx.cutserver.admin.CuttersTab;
import onyx.cutserver.admin.JobsTab;
import onyx.cutserver.messages.ShowRecycleDialogMessage;
import onyx.framework.controls.RaisedSplitPaneUI;
import onyx.framework.controls.ToolbarShadowPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.ShowAdminToolMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.FramePlacement;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIType;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("cutserver")
public class CutServerFrame extends JFrame implements WindowListener, ISubscriber {

	private int rightDividerLocation;
	private int leftDividerLocation;

	final CutServerApp app;
	
	JPanel			mainPanel;
	
	boolean			adminShowing = false;
	boolean			recycleShowing = false;
	
	AdminDialog		adminDialog;

	JSplitPane			leftSplitPane;
	RaisedSplitPaneUI	leftSplitPaneUI;
	
	JSplitPane			rightSplitPane;
	RaisedSplitPaneUI	rightSplitPaneUI;
	
	protected CutServerFrame(CutServerApp cutServerApp, GraphicsConfiguration gc)
	{
		super(gc);
		
		this.app = cutServerApp;
		
		String strAppName = Customizer.getInstance().getString("application_name");
		if (strAppName == null)
			strAppName = getString("application_name");
		
		String strBeta = Customizer.getInstance().getString("Beta");
		if ((strBeta != null)&&(strBeta.compareTo("Yes") == 0))
			strAppName = strAppName + " (Beta)";
			
		setTitle(strAppName);
		
		setSize(FramePlacement.defaultFrameSize);
		setLocation(CutServerApp.getStartingLocation());
		FramePlacement.trackFramePlacement(this);
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new FrameCloser());
		
		addWindowListener(this);
		
		mainPanel = new JPanel();
		mainPanel.setLayout(new StackedBorderLayout());
		
		Component componentHotFolders = CutServerApp.getInstance().getCutterFileListManager().createProxy(CutServerApp.UI_HOTFOLDERS, UIType.UI_NORMAL);
		componentHotFolders.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(final ComponentEvent e)
			{
				// Fires whenever the hot folder panel is resized, so a window resize or a
				// one-touch collapse of the left pane updates the stored left divider location as
				// well as dragging.
				leftDividerLocation = leftSplitPane.getDividerLocation();
			}
		});

		Component componentPreview = CutServerApp.getInstance().getCutJob().createProxy(CutJob.UI_PREVIEW, UIType.UI_NORMAL);
		Component componentLayersTool = CutServerApp.getInstance().getCutJob().createProxy(CutJob.UI_LAYERSTOOL, UIType.UI_NORMAL);
		componentLayersTool.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(final ComponentEvent e)
			{
				// Fires whenever the layers tool is resized, so the stored right divider location
				// follows window resizes as well as drags of the right divider.
				rightDividerLocation = rightSplitPane.getDividerLocation();
			}
		});
	
		String strLeftLocation = OnyxApp.getProperty("divider_location", "-1");
		// Integer.valueOf throws NumberFormatException if the stored property is not a whole
		// number. A stored -1, which is also the default when the property is absent, falls back
		// to 250.
		leftDividerLocation = Integer.valueOf(strLeftLocation);
		if (leftDividerLocation == -1) leftDividerLocation = 250;
		// Only the width counts here. The split pane uses it for the initial divider position, so
		// a stored value of 300 opens the hot folder column 300 pixels wide.
		componentHotFolders.setPreferredSize(new Dimension(leftDividerLocation, 0));

		String strRightLocation = OnyxApp.getProperty("right_divider_location", "-1");
		rightDividerLocation = Integer.valueOf(strRightLocation);
		if (rightDividerLocation == -1) rightDividerLocation = 250;
		componentLayersTool.setPreferredSize(new Dimension(rightDividerLocation, 0));

		leftSplitPane = new JSplitPane();
		leftSplitPane.setBorder(BorderFactory.createEmptyBorder());
		leftSplitPane.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				 if (evt.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY))
				 {
					 leftDividerLocation = leftSplitPane.getDividerLocation();
				 }
			}
		});
		leftSplitPane.setOneTouchExpandable(true);
		leftSplitPane.setUI(new RaisedSplitPaneUI(leftSplitPane));
		leftSplitPaneUI = (RaisedSplitPaneUI) leftSplitPane.getUI();
	
		rightSplitPane = new JSplitPane();
		// Weight 1.0 gives all extra width to the preview when the window grows, so the layers
		// tool keeps its width.
		rightSplitPane.setResizeWeight(1.0);
		rightSplitPane.setBorder(BorderFactory.createEmptyBorder());
		rightSplitPane.setLeftComponent(componentPreview);
		rightSplitPane.setRightComponent(componentLayersTool);
		rightSplitPane.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				 if (evt.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY))
				 {
					 rightDividerLocation = rightSplitPane.getDividerLocation();
				 }
			}
		});
		rightSplitPane.setOneTouchExpandable(true);
		rightSplitPane.setUI(new RaisedSplitPaneUI(rightSplitPane));
		rightSplitPaneUI = (RaisedSplitPaneUI) rightSplitPane.getUI();
		
		// This must run after leftSplitPane is created, because the input map refers to it.
		CutJobInputMap.applyInputMap(mainPanel, CutServerApp.getInstance().getCutJob(), leftSplitPane);
		
		leftSplitPane.setLeftComponent(componentHotFolders);
		leftSplitPane.setRightComponent(rightSplitPane);
		
		ToolbarShadowPanel	toolbarShadowPanel = new ToolbarShadowPanel();
		toolbarShadowPanel.setPreferredSize(new Dimension(0, 8));
		
		mainPanel.add(cutServerApp.getCutJob().createProxy(CutJob.UI_TOOLBARTOOL, UIType.UI_NORMAL), BorderLayout.NORTH);
		// StackedBorderLayout lets a second NORTH component sit below the first, so the toolbar
		// comes first and the 8 pixel shadow strip sits under it.
		mainPanel.add(toolbarShadowPanel, BorderLayout.NORTH);

		mainPanel.add(leftSplitPane, BorderLayout.CENTER);
		
		// Keep the arrow, home and end keys from moving the split pane divider
		InputMap im = leftSplitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		im.put(KeyStroke.getKeyStroke("LEFT"), "none");
		im.put(KeyStroke.getKeyStroke("RIGHT"), "none");
		im.put(KeyStroke.getKeyStroke("UP"), "none");
		im.put(KeyStroke.getKeyStroke("DOWN"), "none");
		im.put(KeyStroke.getKeyStroke("HOME"), "none");
		im.put(KeyStroke.getKeyStroke("END"), "none");
		
		setContentPane(mainPanel);
		
		ImageIcon icIcon = Customizer.getInstance().getImage("application_icon");
		if (icIcon == null)
			icIcon = ImageUtil.createImageIcon(getClass(), "resources/icon_s.png");
		
		setIconImage(icIcon.getImage());
		
		// Set up the alert frame
		OnyxApp.setOwningFrame(this);
		
		// OnyxApp.setOwningFrame must run first, because the dialogs below and the deferred
		// addCutter call take OnyxApp.getOwningFrame() as their owner.
		adminDialog = new AdminDialog(mainPanel, getString("preferences"), true);
		adminDialog.addTab(new AppearanceTab());
		adminDialog.addTab(new CuttersTab());
		adminDialog.addTab(new JobsTab());
		adminDialog.addTab(new ShortcutsTab());
		adminDialog.addTab(new AboutTab());
		
		// The frame is shown before the cutter check, so the missing cutter types message and the
		// add cutter dialog appear over a visible main window.
		setVisible(true);

		int cuttertypes = CutProvider.getInstance().getAllCutterTypes().size();
		if (cuttertypes > 0)
		{
			if (CutProvider.getInstance().getCutterCount() == 0)
			{
				// Deferred until the frame has finished showing. When no cutter is configured but
				// at least one cutter type exists, the add cutter dialog opens right away.
				EventQueue.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						CutProvider.getInstance().addCutter(OnyxApp.getOwningFrame());
					}
				});
			}
		}
		else
		{
			// With no cutter types the application cannot run. The dialog is shown first, and then
			// the process exits with status 3.
			new MessageDialog(this, getString("no_cuttertypes_found"), "", MessageDialog.ERROR_MESSAGE).showDialog(true);
			System.exit(3);
		}

		// Subscriptions are made last. On the exit path above they are never reached.
		Messenger.subscribe(this, ShowAdminToolMessage.MESSAGE_SHOW_ADMIN_TOOL);
		Messenger.subscribe(this, ShowRecycleDialogMessage.MESSAGE_SHOW_RECYCLE_DIALOG);
	}

	/**
	 * Invoked the first time a window is made visible.
	 */
	public void windowOpened(WindowEvent e) {
	}
	
	/**
	 * Invoked when the user attempts to close the window
	 * from the window's system menu.  If the program does not
	 * explicitly hide or dispose the window while processing
	 * this event, the window close operation will be cancelled.
	 */
	public void windowClosing(WindowEvent e) {
		// Closing the window shuts the application down. DISPOSE_ON_CLOSE then disposes the frame.
		app.shutdown();
	}
	
	/**
	 * Invoked when a window has been closed as the result
	 * of calling dispose on the window.
	 */
	public void windowClosed(WindowEvent e) {
	}
	
	/**
	 * Invoked when a window is changed from a normal to a
	 * minimized state. For many platforms, a minimized window
	 * is displayed as the icon specified in the window's
	 * iconImage property.
	 * @see java.awt.Frame#setIconImage
	 */
	public void windowIconified(WindowEvent e) {
	}
	
	/**
	 * Invoked when a window is changed from a minimized
	 * to a normal state.
	 */
	public void windowDeiconified(WindowEvent e) {
	}
	
	/**
	 * Invoked when the Window is set to be the active Window. Only a Frame or
	 * a Dialog can be the active Window. The native windowing system may denote
	 * the active Window or its children with special decorations, such as a
	 * highlighted title bar. The active Window is always either the focused
	 * Window, or the first Frame or Dialog that is an owner of the focused
	 * Window.
	 */
	public void windowActivated(WindowEvent e) {
		// Repaints the whole frame each time it becomes the active window.
		repaint();
	}
	
	/**
	 * Invoked when a Window is no longer the active Window. Only a Frame or a
	 * Dialog can be the active Window. The native windowing system may denote
	 * the active Window or its children with special decorations, such as a
	 * highlighted title bar. The active Window is always either the focused
	 * Window, or the first Frame or Dialog that is an owner of the focused
	 * Window.
	 */
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void receiveMessage(Object sender, Message message)
	{
		// Admin requests are never deduplicated. adminDialog is created modal, so showDialog
		// blocks until the dialog closes.
		if (message.type.equals(ShowAdminToolMessage.MESSAGE_SHOW_ADMIN_TOOL) == true)
			showAdminDialog();
		else if ((message.type.equals(ShowRecycleDialogMessage.MESSAGE_SHOW_RECYCLE_DIALOG) == true) &&
				 (recycleShowing == false))
		{
			recycleShowing = true;
			
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					MessageDialog.showConfirmation(mainPanel, getString("recycle_bad_roll"), MessageDialog.OK_DIALOG);
					// The flag is cleared only after showConfirmation returns, which means after
					// the user dismisses the dialog.
					recycleShowing = false;
				}});;
		}
	}
	
	/**
	 * Opens the preferences dialog later on the event thread, whichever thread delivered the
	 * message.
	 */
	private void showAdminDialog()
	{
		SwingUtilities.invokeLater(new Runnable() { public void run() { 
				adminDialog.showDialog();}});
	}

	private static String getString(String strKey)
	{
		return ResourceProvider.Factory.getInstance().getString(CutServerFrame.class, strKey);
	}
}
