/*
 * Builds the side panel of tool tabs: image tools and page tools from the page manager, an
 * optional file system tab, and a job list tab when the security provider allows it. It owns the
 * colors its ToolTab children read and the static dialog list they share. The tool dialogs are
 * created on the first preflight-window-opened message. After that, each such message reapplies
 * the saved tool state through both tabs, using the last active flag.
 */
package onyx.preflight.job;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxAppHelper;
import onyx.framework.ui.UIType;
import onyx.framework.utils.BrowserControl;
import onyx.framework.utils.Customizer;
import onyx.preflight.job.messages.PreflightWindowOpenedMessage;

/**
 * Panel holding the image tool, page tool and job list tabs.
 * It also serves as its own visual proxy.
 */

public class ToolsUI extends JPanel implements ActionListener, ISubscriber, IVisualProxy
{
	private ToolTab				imageTools;
	private ToolTab				pageTools;
	private JobList				jobList;
	private JScrollPane			jobListScrollPane				= null;
	private PageManager			pageManager;
	/**
	 * Package-visible so ToolTab can read the colors; panelColor is the default JPanel background
	 * and darker is derived from it.
	 */
	Color						panelColor;
	Color						darker;
	Color						toolColor;
	Color						selectedColor;
	Color						rolloverColor;
	private JPanel				logoPanel;
	private JButton				logoButton;
	private JTabbedPane			tabbedPane;
	/**
	 * Last value passed to setActiveToolUI, reused when a window-opened message arrives.
	 */
	private boolean				active							= false;

	/**
	 * Shared by every ToolTab and every ToolsUI instance. It stays null until the first
	 * window-opened message, and ToolTab.setActiveToolUI does nothing while it is null.
	 */
	static ArrayList<ToolDialog>	toolDialogList			=  null;
	/**
	 * Constructor
	 */
	public ToolsUI(PageManager pageManager)
	{
		this.pageManager = pageManager;

		panelColor = new JPanel().getBackground();
		darker = panelColor.darker();

		toolColor = Customizer.getInstance().getColor("toolbar_color");
		selectedColor = Customizer.getInstance().getColor("highlight_color");
		rolloverColor = Customizer.getInstance().getColor("contrast_color");

		setBorder(null);
		setLayout(new BorderLayout(0, 0));
		setBackground(darker);

		imageTools = new ToolTab(this, pageManager.getSourceTools());
		pageTools = new ToolTab(this, pageManager.getNestTools());
		// The job list is built and its tab added only under the same feature check, so
		// jobListScrollPane otherwise stays null.
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_JOB_LIST))
				createJobList();
		setBackground(darker);

		tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.setFocusable(false);
		// When enabled by property, the file system tab is added before the others and takes the
		// first tab position.
		if (OnyxAppHelper.getBoolProperty("show_filesystem_tab", false))
		{
			FileExplorer file = new FileExplorer(pageManager);
			tabbedPane.addTab("File System", file);
		}
		tabbedPane.addTab(JobUtil.getString("image_tools"), null, imageTools);
		tabbedPane.addTab(JobUtil
						.getString("page_tools"), null, pageTools);
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_JOB_LIST))
			tabbedPane.addTab(JobUtil.getString("images"), null,
							jobListScrollPane);

		add(tabbedPane, BorderLayout.CENTER);

		// Dialog creation waits for this message because receiveMessage is where the shared list
		// is created.
		Messenger.subscribe(this, PreflightWindowOpenedMessage.MESSAGE_PREFLIGHT_WINDOW_OPENED);
	}

	/**
	 * create panel to hold JobList tree
	 */
	private void createJobList()
	{

		JPanel jPanel = new JPanel();
		jPanel.setBackground(darker);
		jPanel.setBorder(BorderFactory.createEmptyBorder());
		jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));
		jPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		jobListScrollPane = new JScrollPane(jPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// setup view
		jobListScrollPane.getViewport().setOpaque(false);
		jobListScrollPane.getViewport().setBorder(null);
		jobListScrollPane.setBackground(panelColor);
		jobListScrollPane.setMinimumSize(new Dimension(200, 200));
		jobListScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Unbinds the arrow keys as ToolTab does, so LEFT and RIGHT do not scroll the job list
		// sideways.
		InputMap im = jobListScrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		im.put(KeyStroke.getKeyStroke("LEFT"), "none");
		im.put(KeyStroke.getKeyStroke("RIGHT"), "none");

		jobList = pageManager.getJobList();
		Component comp = jobList.createProxy(JobList.UI_JOBLIST, UIType.UI_NORMAL);
		jPanel.add(comp);

		// Glue below the proxy takes up any extra height, so the job list stays at the top.
		jPanel.add(Box.createVerticalGlue());
		jPanel.updateUI();
	}



	/**
	 * returns the component of this proxy (this)
	 */
	public JComponent getComponent()
	{
		return this;
	}

	/**
	 * updates the proxy UI for the given object
	 * @param object The base object of this proxy
	 */
	public void updateProxy(Object object)
	{
		// The object argument is not used; only the job list selection is refreshed, and only when
		// the job list exists.
		if (jobList != null)
			jobList.updateSelection();
	}

	public void setActiveToolUI(boolean state)
	{
		active = state;
		// Deactivating only records the flag here, since ToolTab ignores false.
		imageTools.setActiveToolUI(state);
		pageTools.setActiveToolUI(state);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == logoButton)
		{
			URL url = Customizer.getInstance().getURL("tool_logo_url");
			// A null URL opens nothing.
			if (url != null)
			{
				BrowserControl.displayURL(url);
			}
		}
	}

	public void receiveMessage(Object sender, Message message)
	{
		if (message instanceof PreflightWindowOpenedMessage)
		{
			// Only the first message creates the list and the dialogs, so repeated messages do not
			// add duplicate dialogs to the shared list.
			if (toolDialogList == null)
			{
				toolDialogList = new ArrayList<ToolDialog>();
				imageTools.createToolDialogs();
				pageTools.createToolDialogs();
			}

			imageTools.setActiveToolUI(active);
			pageTools.setActiveToolUI(active);
		}
	}
}
