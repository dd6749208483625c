/*
 * Runs a Swing window that lets the user pick a software version, manufacturer, printer and OEM,
 * browse and filter media tables, and download the chosen media packages from a server at a fixed
 * base address. Combo boxes cascade: choosing a version reloads manufacturers, a manufacturer
 * reloads printers, and a printer reloads its media and OEM list, each through a query sent by
 * sendRequest into a reader filter. Either table reports selection changes to the frame, which
 * updates the shared selectedMedias and selectedSize. The download button opens a prompt dialog
 * that fixes the destination mode, then a progress dialog whose download() fetches each selected
 * media and installs it, bundles it into a PrnInst file, or leaves it in a folder.
 */
package onyx.mediadownloader.media.download;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.HTMLLabel;
import onyx.framework.controls.ProgressStatusPanel;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.dialogs.OnyxFileChooser;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.BrowserControl;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.HTTPProxy;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.XMLUtil;
import onyx.web.media.data.ManufacturerInfo;
import onyx.web.media.data.MediaConfigInfo;
import onyx.web.media.data.MediaInfo;
import onyx.web.media.data.OEMInfo;
import onyx.web.media.data.PrinterInfo;
import onyx.web.media.data.VersionInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@LanguageResourceKey("mediadownloader")
public class DownloaderFrame extends JFrame implements ActionListener {
	 /**
	  * Holds VersionInfo items built by updateCombos; its listener copies the selection into
	  * currentVersion, which every server query uses.
	  */
	 final JComboBox versionCombo;
	private final JComboBox manufacturerCombo;
	private final JComboBox printerCombo;
	/**
	 * Holds the selected printer's OEMs, rebuilt by updateMedia; selecting one sets the OEM filter
	 * on both tables.
	 */
	final JComboBox oemCombo;
	private final JLabel imageLabel;
	final JTabbedPane tabs;
	private final JButton downloadButton;
	private final JLabel chooseMedia;
	private final HTMLLabel filesizeLabel;
	/**
	 * Both tables are created by the panel builders called from the constructor, so they are
	 * non-null before updateCombos sends its first request.
	 */
	MediaDownloadTable basicTable;
	MediaDownloadTable advancedTable;
	/**
	 * Base server URL; each request appends a query string to it.
	 */
	final String address;
	
	/**
	 * Printer chosen in printerCombo, replaced in updateMedia by the printer the server returns;
	 * the prompt dialog uses its name to find the install folder and download() uses it when
	 * removing the temporary printer folder.
	 */
	PrinterInfo printer;
	
	JTextField brandField;
	JTextField mediaTypeField;
	JTextField inkTypeField;
	JTextField resField;
	JTextField inkSetField;
	JTextField patternField;
	
	/**
	 * Set only by updateDownloadUI from whichever table last reported a change; download()
	 * iterates this list and its first entry decides the printer folder and PrnInst name.
	 */
	List<MediaInfo> selectedMedias;
	/**
	 * Sum of getSize() over selectedMedias; the progress dialog uses it as the progress bar
	 * maximum.
	 */
	int selectedSize;
	
	final HTTPProxy proxy;
	
	/**
	 * Returned by getKeyNumber, which overwrites it with KeyValidator.getSerial() when the check
	 * fails.
	 */
	private String keyNum = "00000000";
	
	private static final String PRNINST_PATH = "downloadpath";
	private static final String LogoURL = "http://www.vendor.example/images/profilemanager/logo.gif";
	private static final String DEFAULT_HELP_URL = "http://www.vendor.example";
	private final BrandingInfo branding = BrandingInfo.ONYX;
	
	/**
	 * Read once from the environment; null or empty disables the install option in the prompt
	 * dialog.
	 */
	static final String onyxPath = System.getenv("ONYX_INSTALL");
	/**
	 * Destination folder chosen in the prompt; defaults from the stored PRNINST_PATH property and,
	 * for the install option, is set to the Downloads folder under onyxPath.
	 */
	String downloadPath;
	boolean openFolder;
	/**
	 * Both set by DownloadPromptDialog.accept: building a PrnInst always clears onyxInstall, and
	 * only the install option sets it.
	 */
	boolean buildPrnInst = false, onyxInstall = true;
	
	/**
	 * Resolved once when the class loads; setFileSize formats it with two integer arguments.
	 */
	private static final String FILESIZE_FORMAT = getString("size_fmt");
	private static final String ENCODING = "UTF-8";
	
	private static final String EXT_NOMEDIA = ".NoMedia";
	private static final String EXT_PRNINST = ".PrnInst";
	private static final String DOWNLOADS_DIR = "Downloads";
	private static final String MEDIAS_DIR = "Medias";
	
	/**
	 * Cleared at the start of each download() run and filled with every media that could not be
	 * fetched or installed; respond() shows them in a failure dialog.
	 */
	final List<MediaInfo> failedMedias = new ArrayList<MediaInfo>();
	
	/**
	 * Parsed version XML kept from updateCombos; childVersions holds its versions/version nodes.
	 */
	private Document versions;
	private NodeList childVersions;
	VersionInfo currentVersion;
	// Set when the frame closes; a running download stops before its next media.
	volatile boolean stopDownload;
	
	/**
	 * Builds the UI top to bottom and calls updateCombos last, so all combos, tables and labels
	 * exist before the first server response fills them. Proxy settings come from stored
	 * properties; the port defaults to 80 when unset, and the proxy is enabled only when
	 * proxyEnabled parses as true.
	 */
	public DownloaderFrame(final String address) {
		super(getString("client_title"));
		final String proxyServer = OnyxApp.getProperty("proxyServer");
		if (proxyServer != null) {
			final String proxyPort = OnyxApp.getProperty("proxyPort");
			final String proxyEnabled = OnyxApp.getProperty("proxyEnabled");
			this.proxy = new HTTPProxy(proxyServer, (proxyPort == null ? 80 : DefaultParser.parseInt(proxyPort)), (proxyEnabled != null && Boolean.parseBoolean(proxyEnabled)));
		} else
			this.proxy = new HTTPProxy();
		this.address = address;
		
		// versionCombo is still null here, so updateMenu loads the default logo instead of a
		// version logo.
		this.updateMenu();
		
		JPanel root = new TransPanel(new StackedBorderLayout());
		root.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		final JPanel topRow = new TransPanel(new GridLayout(1, 2, 10, 0));
		JPanel selectionPanel = new TransPanel(new StackedBorderLayout());
		final JLabel chooseLabel = new JLabel(getString("please_select"));
		selectionPanel.add(chooseLabel, "North");
		selectionPanel.add(Box.createVerticalStrut(10), "North");
		selectionPanel.add(new JLabel(getString("version")), "North");
		versionCombo = new JComboBox();
		versionCombo.setAlignmentX(0);
		// removeAllItems and addItem change the selection and fire this listener, so the index
		// check skips the moment the combo is empty.
		versionCombo.addActionListener(new ActionListener() {			
			public void actionPerformed(final ActionEvent e) {
				// Check that the selections are valid, if yes, enable download
				if (((versionCombo != null) && versionCombo.getSelectedIndex() > -1)) {
					final VersionInfo currVersion = (VersionInfo) versionCombo.getSelectedItem();
					// currentVersion must be set before updateMediaMap, because that request
					// embeds its version number.
					if (currVersion != null)
						currentVersion = currVersion;
					updateMediaMap();
					updateDownloadUI(basicTable);
					updateDownloadUI(advancedTable);
					updateGraphics();
				}
			}
		});
		
		selectionPanel.add(versionCombo, "North");
		selectionPanel.add(Box.createVerticalStrut(5), "North");
		selectionPanel.add(new JLabel(getString("manufacturer")), "North");
		manufacturerCombo = new JComboBox();
		manufacturerCombo.setMaximumRowCount(15);
		manufacturerCombo.setAlignmentX(0);
		// Refreshes the printer list; the basic tab only repaints, while the advanced tab
		// reapplies all text filters through filter().
		manufacturerCombo.addActionListener(new ActionListener() {			
			public void actionPerformed(final ActionEvent e) {
				if (manufacturerCombo.getSelectedIndex() > -1) {
					updatePrinters();
					if (tabs.getSelectedIndex() == 0)
						basicTable.repaint();
					else
						filter();
				}
			}
		});
		selectionPanel.add(manufacturerCombo, "North");
		selectionPanel.add(Box.createVerticalStrut(5), "North");
		selectionPanel.add(new JLabel(getString("printer")), "North");
		printerCombo = new JComboBox();
		printerCombo.setMaximumRowCount(25);
		printerCombo.setAlignmentX(0);
		// updateMedia fetches the printer's media and disables the download button, then both
		// tables are rechecked so the button and size label match the new selection.
		printerCombo.addActionListener(new ActionListener() {			
			public void actionPerformed(final ActionEvent e) {
				// Check that the selections are valid, if yes, enable download
				if (((printerCombo != null) && printerCombo.getSelectedIndex() > -1)) {
					updateMedia();
					updateDownloadUI(basicTable);
					updateDownloadUI(advancedTable);
				}
			}
		});
		selectionPanel.add(printerCombo, "North");
		selectionPanel.add(Box.createVerticalStrut(5), "North");
		selectionPanel.add(new JLabel(getString("oem")), "North");
		oemCombo = new JComboBox();
		oemCombo.setAlignmentX(0);
		// The basic table is filtered here directly; the advanced table is filtered through
		// filter(), which also reapplies the six search fields and refreshes the download UI.
		oemCombo.addActionListener(new ActionListener() {			
			public void actionPerformed(final ActionEvent e) {
				final OEMInfo selectedOEM = (OEMInfo) oemCombo.getSelectedItem();
				if (selectedOEM != null) {
					final String oemName = selectedOEM.getName();
					basicTable.setOEMFilter(oemName);
					advancedTable.setOEMFilter(oemName);
					basicTable.filter();
					basicTable.updateUI();
					basicTable.repaint();
					filter();
				}
			}
		});
		selectionPanel.add(oemCombo, "North");
		selectionPanel.add(Box.createVerticalGlue(), "North");		
		topRow.add(selectionPanel);
		
		imageLabel = new JLabel();
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		JPanel imagePanel = new JPanel();
		imagePanel.setLayout(new StackedBorderLayout());
		imagePanel.setBorder(BorderFactory.createTitledBorder(""));    
		imagePanel.add(imageLabel);
		// Shows the default branding image until updateGraphics loads the one for the selected
		// version.
		setBranding(branding);
		topRow.add(imagePanel);		
		root.add(topRow, "North");
		root.add(Box.createVerticalStrut(10), "North");
		
		this.tabs = new JTabbedPane();
		this.tabs.addTab(getString("basic"), getBasicPanel());
		this.tabs.addTab(getString("advanced"), getAdvancedPanel());
		// Switching to the advanced tab reapplies its filters, which also recomputes the selection
		// from that table; returning to basic only hides the hint label.
		this.tabs.addChangeListener(new ChangeListener() {
			
			public void stateChanged(final ChangeEvent e) {
				if (tabs.getSelectedIndex() == 1) {
					filter();
				}else {
					chooseMedia.setVisible(false);
				}
			}
		});
		
		root.add(this.tabs, "North");
		
		final JPanel bottomPanel = new TransPanel(new StackedBorderLayout(0, 5));
		
		this.filesizeLabel = new HTMLLabel("");
		this.filesizeLabel.setColor(Color.BLUE);
		// Starts the size label at zero before any media is selected.
		this.setFileSize(0);
		bottomPanel.add(this.filesizeLabel, "SouthCenter");
		this.downloadButton = new JButton(getString("download_now"));
		// The prompt runs first; if it was cancelled nothing is downloaded, otherwise the progress
		// dialog both shows progress and starts the download.
		this.downloadButton.addActionListener(new ActionListener() {			
			public void actionPerformed(final ActionEvent e) {
				final DownloadPromptDialog prompt = new DownloadPromptDialog(DownloaderFrame.this);
				prompt.setVisible(true);
				if (prompt.cancelled) return;
				new DownloadProgressDialog(DownloaderFrame.this).setVisible(true);
			}
		});
		// Stays disabled until updateDownloadUI sees at least one selected media.
		this.downloadButton.setEnabled(false);
		JPanel panelBtn = new TransPanel();
		panelBtn.setLayout(new BoxLayout(panelBtn, BoxLayout.X_AXIS));
		panelBtn.add(Box.createHorizontalGlue());
		panelBtn.add(downloadButton);
		panelBtn.add(Box.createHorizontalGlue());
		bottomPanel.add(panelBtn, "South");
		
		//download button instruction
		chooseMedia = new JLabel(getString("choose_media"));
		chooseMedia.setForeground(Color.RED);
		JPanel panel = new TransPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalGlue());
		panel.add(chooseMedia);
		panel.add(Box.createHorizontalGlue());
		bottomPanel.add(panel, "South");
				
		root.add(bottomPanel);
		
		this.add(root);	
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		// Fetches the version list last; adding the first version selects it and, through the
		// version listener, loads manufacturers and printers.
		this.updateCombos();
		this.pack();
		this.setResizable(true);
	}
	
	/** Stops a running download before its next media. */
	final void stopDownloaderThread() {
		this.stopDownload = true;
	}
	
	//download media for the selected media
	final boolean downloadMedia(final MediaInfo media, final FileDownloadFilter filter) {
		try {
			final MediaConfigInfo config = media.getConfig();
			// A missing config, printer or manufacturer returns false, which download() records as
			// a failed media.
			if (config == null) return false;
			final PrinterInfo printer = config.getPrinter();
			if (printer == null) return false;
			final ManufacturerInfo man = printer.getManufacturer();
			if (man == null) return false;
			final String configPath = config.getPath();
			final StringBuilder url = new StringBuilder(address + "?version=" + currentVersion.getVersionNum() + "&download=");
			url.append(URLEncoder.encode(man.getName(), ENCODING));
			url.append(URLEncoder.encode("/" + configPath, ENCODING));
			url.append(URLEncoder.encode("/" + media.getName(), ENCODING));
			url.append(".zip");
			url.append("&printer=");			
			url.append(URLEncoder.encode(media.getConfig().getPrinter().getName(), ENCODING));	//add printer	
			url.append("&media="); 								//add media
			url.append(URLEncoder.encode(media.getName(), ENCODING));
			if (!this.sendRequest(url.toString(), filter)) return false;
			// A file shorter than the size the server listed counts as a failure even though the
			// request itself succeeded.
			if (filter.getFile().length() < media.getSize()) return false;
			return true;
		} catch (IOException e) {
			ErrorLog.getInstance().logError(e.toString());
		}
		return false;
	}
	
	//send server request to read in file
	final boolean sendRequest(final String url, final AbstractReaderFilter filter) {
		final ServletConnection connection = new ServletConnection(filter);
		try {
			connection.download(url);
		} catch (ConnectException e) {
			final MessageDialog msg = new MessageDialog(String.format(getString("cannot_connect_fmt"), this.address), "", 0, true, false);
			msg.setPosition(WindowPosition.CENTER);
			msg.showDialog(true);
			return false;
		} catch (FileNotFoundException e) {
			final MessageDialog msg = new MessageDialog(String.format(getString("cannot_connect_fmt"), this.address), "", 0, true, false);
			msg.setPosition(WindowPosition.CENTER);
			msg.showDialog(true);
			return false;
		} catch (IOException e) {
			ErrorLog.getInstance().logError(e.toString());
			return false;
		}
		finally {
			filter.close();
		}
		return true;
	}
	
	/**
	 * Rebuilds the whole menu bar: a settings menu for the proxy, a help menu, and a logo pushed
	 * to the right by horizontal glue.
	 */
	final void updateMenu() {
		final JMenuBar bar = new JMenuBar();
		final JMenu settings = new JMenu(getString("settings"));
		final JMenuItem proxySettings = new JMenuItem(getString("proxy_settings"));
		// After the proxy dialog returns, the enabled flag is always stored, while server and port
		// are stored only when a server is set; commitProperties then persists them.
		proxySettings.addActionListener(new ActionListener() {
			
			public void actionPerformed(final ActionEvent e) {
				DownloaderFrame.this.proxy.getConfigurationDialog(DownloaderFrame.this).showDialog(true);
				OnyxApp.setProperty("proxyEnabled", String.valueOf(DownloaderFrame.this.proxy.isUsingProxy()));
				final String server = DownloaderFrame.this.proxy.getServer();
				if (server != null) {
					OnyxApp.setProperty("proxyServer", server);
					OnyxApp.setProperty("proxyPort", String.valueOf(DownloaderFrame.this.proxy.getPort()));
				}
				OnyxApp.commitProperties();
			}
		});
		
		settings.add(proxySettings);
		final JMenu help = new JMenu(getString("help"));
		
		bar.add(settings);
		bar.add(help);
		
		final JMenuItem helpItem = new JMenuItem(getString("help"));
		helpItem.addActionListener(new ActionListener() {
			
			public void actionPerformed(final ActionEvent e) {
				BrowserControl.displayURL(DEFAULT_HELP_URL);
			}
		});
		help.add(helpItem);
		
		// Move the logo to the right side of the menu bar
		bar.add(Box.createHorizontalGlue());
		// If loading the logo fails, logo stays null and the label is created without an icon.
		ImageIcon logo = null;
		try {
			if (versionCombo != null) {
				final VersionInfo currVersion = (VersionInfo) versionCombo.getSelectedItem();
				logo = ImageUtil.createImageIcon(new URL(currVersion.getLogoLocation()).openStream());
			}
			else {
				logo = ImageUtil.createImageIcon(new URL(LogoURL).openStream());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Logos taller than 20 pixels are scaled to a height of 20 with the aspect ratio kept, for
		// example 200x50 gives ratio 0.4 and becomes 80x20.
		if (logo != null && logo.getIconHeight() > 20) {
			final double baseLogoHeight = 20;
			final double ratio = baseLogoHeight / logo.getIconHeight();
			logo = new ImageIcon(logo.getImage().getScaledInstance((int) (logo.getIconWidth() * ratio), (int) baseLogoHeight, Image.SCALE_SMOOTH));
		}
		final JLabel logoLabel = new JLabel(logo);
		logoLabel.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 5));
		logoLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent e) {
				BrowserControl.displayURL(DEFAULT_HELP_URL);
			}
		});
		bar.add(logoLabel);
		
		this.setJMenuBar(bar);
	}
	
	/**
	 * Loads the advertisement image of the selected version into the shared branding object and
	 * shows it; on a bad URL or read error the trace is printed and the previous image stays.
	 */
	protected void updateGraphics() {
		final VersionInfo currVersion = (VersionInfo) versionCombo.getSelectedItem();
		try {
			final ImageIcon icon = ImageUtil.createImageIcon(new URL(currVersion.getAdLocation()).openStream());
			branding.setIcon(icon);
			branding.setUrl(currVersion.getAdURL());
			setBranding(branding);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//update the printer list for the current manufacturer
	final void updatePrinters() {
		final ManufacturerInfo man = (ManufacturerInfo) manufacturerCombo.getSelectedItem();
		if (man != null) {
			final List<PrinterInfo> printers = man.getPrinters();
			Collections.sort(printers);
			this.printerCombo.removeAllItems();
			for (final PrinterInfo printer:printers)
				this.printerCombo.addItem(printer);
		}
	}
	
	//update media list from server on the current version and printer
	final void updateMedia() {
		printer = (PrinterInfo) printerCombo.getSelectedItem();
		//read in media from server for the current printer
		if (printer != null) {
			try {
				final InfoDownloadFilter filter = new InfoDownloadFilter();
				final StringBuilder url = new StringBuilder(this.address);
				url.append("?version=" + currentVersion.getVersionNum() + "&printer=");
				url.append(URLEncoder.encode(printer.getName(), ENCODING));
				url.append("&getMedias=true");
				if (this.sendRequest(url.toString(),filter)) {
					//update printer
					printer = filter.getPrinter();
					this.basicTable.setPrinter(printer);
					this.advancedTable.setPrinter(printer);
					//update printer OEM list
					final Collection<OEMInfo> oems = printer.getOEMs();
					this.oemCombo.removeAllItems();
					for (final OEMInfo oem:oems) {
						this.oemCombo.addItem(oem);
					}
				}				
			} catch (IOException e) {
				ErrorLog.getInstance().logError(e.toString());
			}
		}
		this.downloadButton.setEnabled(false);
		setFileSize(0);
	}
	
	//reload the manufacturer list from server for the current version
	final void updateMediaMap() {
		final InfoDownloadFilter filter = new InfoDownloadFilter();
		if (this.sendRequest(this.address + "?getPrinters=true&version=" + currentVersion.getVersionNum(), filter)) {
			final List<ManufacturerInfo> manufacturers = filter.getManufacturers();
			Collections.sort(manufacturers);
			this.manufacturerCombo.removeAllItems();
			for (final ManufacturerInfo manufacturer:manufacturers)
				this.manufacturerCombo.addItem(manufacturer);
			this.updatePrinters();
		}
	}
	
	//display the filesize of selected medias
	private void setFileSize(final int filebytes) {
		final StringBuilder filesize = new StringBuilder();
		final Formatter formatter = new Formatter(filesize);
		formatter.format(FILESIZE_FORMAT, (filebytes / 1024768), filebytes % 1024768 / 10000);
		formatter.close();
		this.filesizeLabel.setText(filesize.toString());
	}
	
	/**
	 * Registers the frame as the table's ActionListener so selection changes reach
	 * actionPerformed.
	 */
	private JPanel getBasicPanel() {
		final JPanel main = new TransPanel(new StackedBorderLayout(0, 10));
		this.basicTable = new MediaDownloadTable(null);
		this.basicTable.addActionListener(this);
		main.add(new JScrollPane(this.basicTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "Center");
		return main;
	}
	
	/**
	 * The six-row, two-column grid alternates a row of two labels with a row of the two matching
	 * fields.
	 */
	private JPanel getAdvancedPanel() {
		JPanel main = new TransPanel(new StackedBorderLayout(0, 10));
		JPanel searchPanel = new TransPanel(new GridLayout(6, 2, 20, 2));
		searchPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		searchPanel.add(new JLabel(getString("media_brand")));
		searchPanel.add(new JLabel(getString("media_type")));
		brandField = this.createSearchField();
		mediaTypeField = this.createSearchField();
		searchPanel.add(brandField);
		searchPanel.add(mediaTypeField);
		
		searchPanel.add(new JLabel(getString("ink_type")));
		searchPanel.add(new JLabel(getString("resolution")));
		inkTypeField = this.createSearchField();
		resField = this.createSearchField();
		searchPanel.add(inkTypeField);
		searchPanel.add(resField);
		
		searchPanel.add(new JLabel(getString("ink_set")));
		searchPanel.add(new JLabel(getString("dot_pattern")));
		inkSetField = this.createSearchField();
		patternField = this.createSearchField();
		searchPanel.add(inkSetField);
		searchPanel.add(patternField);
		
		main.add(searchPanel, "North");
		
		final JButton btnSearch = new JButton(getString("search"));
		// searchListener is an instance field, and field initializers run before the constructor
		// body, so it is already set when the constructor calls this method.
		btnSearch.addActionListener(this.searchListener);
		final JButton btnClear = new JButton(getString("clear"));
		btnClear.addActionListener(new ActionListener() {			
			public void actionPerformed(final ActionEvent e) {	
				brandField.setText("");
				mediaTypeField.setText("");
				inkTypeField.setText("");
				resField.setText("");
				inkSetField.setText("");
				patternField.setText("");
				DownloaderFrame.this.filter();
			}
		});
		final JPanel panel = new TransPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalGlue());
		panel.add(btnSearch);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(btnClear);
		panel.add(Box.createHorizontalStrut(2));
		main.add(panel, "North");
		
		this.advancedTable = new MediaDownloadTable(null);
		this.advancedTable.addActionListener(this);
		
		// Fixes the advanced table's visible height at 200 pixels while keeping its preferred
		// width.
		final Dimension size = advancedTable.getPreferredScrollableViewportSize();
		size.height = 200;
		advancedTable.setPreferredScrollableViewportSize(size);
		
		main.add(new JScrollPane(this.advancedTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "Center");
		return main;
	}
	
	/**
	 * Shared by the search button and by Enter in each search field, so both paths apply the same
	 * filters.
	 */
	private final ActionListener searchListener = new ActionListener() {
		public void actionPerformed(final ActionEvent e) {
			DownloaderFrame.this.filter();
		}
	};
	
	private JTextField createSearchField() {
		final JTextField field = new JTextField();
		field.addActionListener(this.searchListener);
		return field;
	}
	
	//called by other methods when needed to update table
	final void filter() {
		this.advancedTable.setBrandFilter(this.brandField.getText());
		this.advancedTable.setMediaTypeFilter(this.mediaTypeField.getText());
		this.advancedTable.setInkTypeFilter(this.inkTypeField.getText());
		this.advancedTable.setResFilter(this.resField.getText());
		this.advancedTable.setInkSetFilter(this.inkSetField.getText());
		this.advancedTable.setPatternFilter(this.patternField.getText());		
		this.advancedTable.filter();
		this.advancedTable.updateUI();
		this.advancedTable.repaint();
		updateDownloadUI(this.advancedTable);
	}
	//update version combo
	private void updateCombos() {
		final VersionDownloadFilter versionFilter = new VersionDownloadFilter();
		final StringBuilder url = new StringBuilder(this.address + "?getVersions=true");
		if (!this.sendRequest(url.toString(), versionFilter)) {
			return;
		}
		
		versions = versionFilter.getXml();
		childVersions = XMLUtil.getNodes(versions, "versions/version");
		
		versionCombo.removeAllItems();
		for (int i = 0; i < childVersions.getLength(); i++) {
			final Node v = childVersions.item(i);
			final VersionInfo currVersion = new VersionInfo(XMLUtil.getAttributeValue(v, "@versionNum"), XMLUtil.getAttributeValue(v, "@location"), XMLUtil.getAttributeValue(v, "@logo"), XMLUtil.getAttributeValue(v, "@ad"), XMLUtil.getAttributeValue(v, "@adURL"));
			versionCombo.addItem(currVersion);
		}
		if (versionCombo.getItemCount() > 0) {
			// Sets currentVersion directly as well, in case no selection event set it.
			currentVersion = (VersionInfo) versionCombo.getItemAt(0);
		}
		
	}
	
	//update UI on selected medias
	final void updateDownloadUI(final MediaDownloadTable table) {
		this.selectedMedias = table.getSelectedMedias();
		this.selectedSize = 0;
		for (final MediaInfo media:this.selectedMedias)
			this.selectedSize += media.getSize();
		this.downloadButton.setEnabled(this.selectedMedias.size() > 0);
		this.chooseMedia.setVisible(this.selectedMedias.size() == 0);
		this.setFileSize(this.selectedSize);
	}
	
	//listen to the event from the selected medias
	public void actionPerformed(final ActionEvent e) {
		final Object source = e.getSource();
		if (source instanceof MediaDownloadTable)
			this.updateDownloadUI((MediaDownloadTable) source);
	}
	
	/**
	 * Keeps keyNum while KeyValidator accepts it for this server address, otherwise replaces it
	 * with KeyValidator.getSerial().
	 */
	private String getKeyNumber() {	
		//replace the stored key number with the serial if it is not valid
		if (!KeyValidator.isValidSerial(keyNum, this.address)) {
			keyNum = KeyValidator.getSerial();
		}
		return keyNum;
	}
	
	/**
	 * Collects the download mode and destination; accept writes the frame's buildPrnInst,
	 * onyxInstall, openFolder and downloadPath, and cancel sets cancelled, which the download
	 * button reads once setVisible returns.
	 */
	class DownloadPromptDialog extends BasicDialog implements BasicDialog.DialogListener {
		final JTextField locationField;
		final JRadioButton onyxButton;
		final JRadioButton otherButton;
		final JRadioButton prninstButton;
		final JButton browseButton;
		private final JCheckBox openCB;
		boolean cancelled;
		
		private final ButtonGroup buttons = new ButtonGroup();
		
		/**
		 * The install option needs no folder, so it disables the location field and browse button;
		 * the other two options enable them.
		 */
		private final ActionListener listener = new ActionListener() {
			
			public void actionPerformed(final ActionEvent e) {
				Object src = e.getSource();
				if (src == onyxButton) {
					locationField.setEnabled(false);
					browseButton.setEnabled(false);
				}
				else if (src == otherButton) {
					locationField.setEnabled(true);
					browseButton.setEnabled(true);
				}
				else if (src == prninstButton) {
					locationField.setEnabled(true);
					browseButton.setEnabled(true);
				}
			}
		};
		
		/**
		 * Every radio button joins the same group, so selecting one clears the others.
		 */
		private JRadioButton createRadioButton(final String title) {
			final JRadioButton button = new JRadioButton(title);
			button.setFocusPainted(false);
			button.addActionListener(listener);
			buttons.add(button);
			return button;
		}
		
		/**
		 * prompt for download possibilities
		 * @param frame
		 */
		DownloadPromptDialog(final DownloaderFrame frame) {
			super(frame, true);
			this.setTitle(DownloaderFrame.getString("download_options"));
			final TransPanel panel = new TransPanel(new StackedBorderLayout(0, 5));
			panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			
			this.onyxButton = this.createRadioButton(DownloaderFrame.getString("download_to_onyx"));
			this.otherButton = this.createRadioButton(DownloaderFrame.getString("download_to_other"));
			this.prninstButton = this.createRadioButton(DownloaderFrame.getString("create_prninst"));
			
			panel.add(new JLabel(DownloaderFrame.getString("create_prninst")), "North");
			this.locationField = new JTextField(40);
			this.locationField.setPreferredSize(new Dimension(10, 20));
			// The first prompt starts from the stored path; later prompts reuse the frame's
			// downloadPath.
			if (frame.downloadPath == null)
				frame.downloadPath = OnyxApp.getProperty(PRNINST_PATH, "");
			this.locationField.setText(frame.downloadPath);
			// Pressing Enter keeps the typed path only when it exists; accept still reads the
			// field text directly.
			this.locationField.addActionListener(new ActionListener() {
				
				public void actionPerformed(final ActionEvent e) {
					final File directory = new File(locationField.getText());
					if (directory.exists()) {
						frame.downloadPath = directory.getPath();
					}
				}
			});
			final JPanel dirPanel = new TransPanel();
			dirPanel.setLayout(new BoxLayout(dirPanel, BoxLayout.X_AXIS));
			dirPanel.add(Box.createHorizontalStrut(20));
			dirPanel.add(this.locationField);
			dirPanel.add(Box.createHorizontalStrut(5));
			this.browseButton = new JButton(DownloaderFrame.getString("browse"));
			this.openCB = new JCheckBox(DownloaderFrame.getString("open_folder"));
			this.browseButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(final ActionEvent e) {
					final OnyxFileChooser pathEngine = new OnyxFileChooser(locationField.getText());
					pathEngine.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					if (pathEngine.showSaveDialog()) {
						frame.downloadPath = pathEngine.getSelectedFile().getPath();
						locationField.setText(frame.downloadPath);
					}
				}
			});
			dirPanel.add(this.browseButton);
			
			panel.add(dirPanel, "North");
			panel.add(openCB, "North");
			// Install is offered only when the install path is set and its db/Printers/<printer
			// name> folder exists; for "/opt/x" and printer "P1" that is /opt/x/db/Printers/P1.
			if ((onyxPath == null) || (onyxPath.length() == 0)) {
				this.onyxButton.setEnabled(false);
				this.listener.actionPerformed(new ActionEvent(otherButton, 0, null));
			}
			else {
				String path = onyxPath;
				if (!path.endsWith(File.separator))
					path += File.separatorChar;
				path += "db" + File.separatorChar + "Printers" + File.separatorChar + frame.printer.getName();
				final File dir = new File(path);
				if (dir.exists() == false)
					this.onyxButton.setEnabled(false);
				else {
					this.onyxButton.setEnabled(true);
					this.listener.actionPerformed(new ActionEvent(onyxButton, 0, null));
				}
			}
			this.setView(panel);
			this.setCancelVisible(true);
			this.setAcceptVisible(true);
			this.setIconsOnButtons(false);
			this.setListener(this);
			this.setCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			this.setDisposeOnAction(false);
			
			// Whichever branch ran above, the dialog opens with the PrnInst option selected and
			// the location controls enabled.
			this.prninstButton.setSelected(true);
			this.browseButton.setEnabled(true);
			this.locationField.setEnabled(true);
		}
		
		/**
		 * For the folder and PrnInst options the trimmed path must be non-empty and exist;
		 * otherwise a message is shown and the dialog stays open, since dispose-on-action is off.
		 * The install option uses the Downloads folder under the install path. The chosen path is
		 * stored as the default for the next prompt.
		 */
		public void accept() {
			buildPrnInst = this.prninstButton.isSelected();
			if (this.otherButton.isSelected() || (buildPrnInst)) {				
				openFolder = this.openCB.isSelected();
				String path = locationField.getText().trim();
				if (path.length() == 0) {
					final MessageDialog msg = new MessageDialog(DownloaderFrame.this, getString("no_download_loc"), "", 0, true, false);
					msg.showDialog(true);
					return;
				}
				final File directory = new File(path);
				if (!directory.exists()) {
					final MessageDialog msg = new MessageDialog(DownloaderFrame.this, getString("bad_loc"), "", 0, true, false);
					msg.showDialog(true);
					return;
				}
				downloadPath = locationField.getText();
				onyxInstall = false;
			}
			else {
				downloadPath = new File(onyxPath, DOWNLOADS_DIR).getAbsolutePath(); 
				onyxInstall = true;
			}
			OnyxApp.setProperty(PRNINST_PATH, downloadPath);
			OnyxApp.commitProperties();
			this.dispose();
		}
		
		/**
		 * Marks the dialog cancelled so the download button skips the progress dialog.
		 */
		public void cancel() {
			this.cancelled = true;
			this.dispose();
		}
		
		public void help() {
		}
	}
	
	/**
	 * Looks up a localized string through the resource provider for this class.
	 */
	static String getString(final String key) {
		return ResourceProvider.Factory.getInstance().getString(DownloaderFrame.class, key);
	}
	
	/**
	 * When the file cannot be deleted now, it is scheduled for deletion when the JVM exits.
	 */
	static void deleteFile(final File file) {
		if (!file.delete()) {
			file.deleteOnExit();
		}
	}
	
	/**
	 * Compares canonical paths so "..", "." and links are resolved first, then requires equality
	 * or a separator-ended prefix: base /a/b accepts /a/b/c but rejects /a/bc/x. A failure to
	 * resolve a path is logged and treated as outside.
	 */
	private static boolean isWithin(final File base, final File file) {
		try {
			final String basePath = base.getCanonicalPath();
			final String path = file.getCanonicalPath();
			final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return path.equals(basePath) || path.startsWith(prefix);
		} catch (IOException e) {
			ErrorLog.getInstance().logError(e.toString());
			return false;
		}
	}
	
	/**
	 * Removes every mouse listener on the image first, so repeated calls leave exactly one click
	 * handler, which opens the branding URL when it is set.
	 */
	private void setBranding(final BrandingInfo info) {
		final MouseListener[] listeners = this.imageLabel.getMouseListeners();
		if (listeners != null) {
			for (final MouseListener listener:listeners)
				this.imageLabel.removeMouseListener(listener);
		}
		this.imageLabel.setIcon(info.getIcon());
		this.imageLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent e) {
				final String url = info.getUrl();
				if (url != null) {
					BrowserControl.displayURL(url);	
				}
			}
		});
	}
	
	/**
	 * Shows a progress bar sized to the selected byte total and runs download() through a Worker
	 * whose response reports the result.
	 */
	class DownloadProgressDialog extends BasicDialog {
		final ProgressStatusPanel currentStatus;
		
		/**
		 * displays the download progress and initiates download
		 * @param frame
		 */
		DownloadProgressDialog(final DownloaderFrame frame) {
			super(frame, true);
			this.setTitle(DownloaderFrame.getString("download_progress"));			
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			this.currentStatus = new ProgressStatusPanel("", false, 0, frame.selectedSize);
			final JPanel main = new TransPanel(new StackedBorderLayout());
			main.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			main.add(this.currentStatus, "North");
			this.setView(main);
			final Dimension preferred = new Dimension(240, 60);
			main.setPreferredSize(preferred);
			this.pack();
			this.setResizable(false);
			this.setIconsOnButtons(false);
			final JButton button = new JButton(getString("cancel"));
			// Cancel sets the stop flag and closes the dialog; the loop in download() stops before
			// its next media.
			button.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					frame.stopDownloaderThread();
					dispose();
				}
			});
			this.addButton(button);
			new Worker(new Runnable() {
				public void run() {
					DownloadProgressDialog.this.download();					
				}
			}, new IResponse() {
				
				// Marks the status finished, fills the bar and renames the button to OK; failures
				// open a failure dialog, otherwise the download folder is opened when the user
				// asked for it.
				public void respond() {
					currentStatus.setStatus(DownloaderFrame.getString("finished_download"));
					currentStatus.setIndeterminate(false);
					currentStatus.setValue(currentStatus.getProgressBar().getMaximum());
					button.setText(DownloaderFrame.getString("ok"));
					if (frame.failedMedias.size() > 0) {
						new DownloadFailDialog(frame, frame.failedMedias).showDialog(true);
					}
					else {
						// Open the folder if desired
						if (frame.openFolder) {
							try {
								Desktop.getDesktop().open(new File(frame.downloadPath));
							} catch (IOException e) {
								ErrorLog.getInstance().logError(e.toString());
							}
						}
					}
				}
			});
		}
		
		//download the actual medias from server
		final void download() {
			final DownloaderFrame frame = DownloaderFrame.this;
			int count = 0;
			frame.failedMedias.clear();
			frame.stopDownload = false;
			
			final Collection<String> fileLocations = new ArrayList<String>();
			try
			{
				int counter = 1;
				final int selSize = frame.selectedMedias.size();
				final String statusOf = getString("downloading_fmt");
				PrnInstBuilder builder = null;
				String prnInstPath = null;
				
				// The remote name has spaces replaced by underscores and "&" by "%26", so "Printer
				// A&B" requests Printer_A%26B.NoMedia.
				if (frame.buildPrnInst) {
					this.currentStatus.setStatus(getString("downloading_prninst"));
					this.currentStatus.setIndeterminate(true);
					final String prnInstName = frame.selectedMedias.get(0).getConfig().getPrnInstName();
					final String url = frame.address + "?prninst=true&version=" + frame.currentVersion.getVersionNum() + "&download=MedialessPrnInsts/" + prnInstName.replaceAll(" ", "_").replaceAll("&", "%26") + EXT_NOMEDIA;
					final String prnInstDir = frame.onyxInstall ? DownloaderFrame.onyxPath : frame.downloadPath;
					prnInstPath = prnInstDir + File.separator + prnInstName;
					final File noMediaFile = new File(prnInstPath + EXT_NOMEDIA);
					final String prnPath = prnInstPath + EXT_PRNINST;
					final File prnInstBase = new File(prnInstDir);
					// Both the .NoMedia and .PrnInst paths must stay inside the target folder;
					// otherwise, or when the request fails, builder stays null and no bundle is
					// built.
					if (isWithin(prnInstBase, noMediaFile) && isWithin(prnInstBase, new File(prnPath))) {
						final FileDownloadFilter filter = new FileDownloadFilter(noMediaFile, null, 0);
						if (frame.sendRequest(url, filter)) {
							builder = new PrnInstBuilder(prnPath, noMediaFile.getPath());
							// The downloaded .NoMedia file is removed right after the builder is
							// created from its path.
							DownloaderFrame.deleteFile(noMediaFile);
						}
					}
				}
				// folder stays null when nothing is selected, the first media lacks a config or
				// printer, or the printer folder would lie outside downloadPath; each media then
				// fails at the check below.
				File folder = null;
				if (frame.selectedMedias.size() > 0) {
					final MediaConfigInfo media = frame.selectedMedias.get(0).getConfig();
					if (media != null) {
						final PrinterInfo printer = media.getPrinter();
						if (printer != null) {
							final File oemDir = new File(frame.downloadPath, printer.getName());
							if (isWithin(new File(frame.downloadPath), oemDir))
								folder = new File(oemDir, MEDIAS_DIR);
						}
					}
				}
				
				currentStatus.setIndeterminate(false);
				for (final MediaInfo media:frame.selectedMedias) {
					if (frame.stopDownload) break;
					currentStatus.setStatus(String.format(statusOf, Integer.valueOf(counter++), Integer.valueOf(selSize)));
					final String name = media.getConfig().getName();
					final File mediaFolder = new File(folder, name);
					final File zipFile = new File(mediaFolder, media.getName() + ".zip");
					// A media whose config or media name would place the zip outside folder is
					// recorded as failed and skipped.
					if (folder == null || !isWithin(folder, zipFile)) {
						frame.failedMedias.add(media);
						continue;
					}
					if (!mediaFolder.exists())
						mediaFolder.mkdirs();
					// count is the byte total already finished, passed so the filter can advance
					// the shared bar from that offset.
					final FileDownloadFilter filter = new FileDownloadFilter(zipFile, this.currentStatus.getProgressBar(), count);

					if (!frame.downloadMedia(media, filter)) {
						frame.failedMedias.add(media);
						filter.deleteFile();
					}
					else if (frame.buildPrnInst) {
						fileLocations.add(filter.getFile().getPath());
						
					}
					else if (frame.onyxInstall) {
						final MediaConfigInfo config = media.getConfig();
						if (config == null) {
							frame.failedMedias.add(media);
							continue;
						}
						final PrinterInfo printer = config.getPrinter();
						if (printer == null) {
							frame.failedMedias.add(media);
							continue;
						}
						final StringBuilder name2 = new StringBuilder(onyxPath);
						name2.append(File.separator);
						name2.append("db");
						name2.append(File.separator);
						name2.append("Printers");
						name2.append(File.separator);
						name2.append(printer.getName());
						name2.append(File.separator);
						name2.append("Medias");
						name2.append(File.separator);
						name2.append(config.getName());
						// For install path "/opt/x", printer "P1", config "C" and media "M" the
						// target is /opt/x/db/Printers/P1/Medias/C/M.
						File destFile = new File(name2.toString(), media.getName());
						if (!isWithin(new File(onyxPath), destFile)) {
							frame.failedMedias.add(media);
							filter.deleteFile();
							continue;
						}
						try {
							// The zip is removed in the finally block whether the install succeeds
							// or throws.
							filter.installMedia(null, destFile);
						} catch (IOException e) {
							frame.failedMedias.add(media);
							ErrorLog.getInstance().logError(e.toString());
							continue;   
						}
						finally {
							filter.deleteFile();
						}
					}
					// Reached after a successful media and after a failure inside downloadMedia,
					// but not after the continue paths above.
					count += media.getSize();
					currentStatus.setValue(count);
				}
				if (frame.buildPrnInst) {
					if (builder != null) {
						currentStatus.setIndeterminate(true);
						currentStatus.setStatus(getString("building_prninst"));
						// All kept zips are added to the bundle in one call and then deleted.
						builder.addMedias(fileLocations);
						for (final String loc:fileLocations)
							deleteFile(new File(loc));
						currentStatus.setIndeterminate(false);
						currentStatus.setValue(frame.selectedMedias.size());
					}
					if (prnInstPath != null) {
						// Removes the temporary printer folder under downloadPath that held the
						// zips.
						final File printerDir = new File(frame.downloadPath, frame.printer.getName());
						if (isWithin(new File(frame.downloadPath), printerDir))
							FileUtils.deleteDir(printerDir);
					}
				}
				else if (frame.onyxInstall && folder != null){
					FileUtils.deleteDir(folder);
				}
			} catch (FileNotFoundException e) {
				ErrorLog.getInstance().logError(e.toString());
			}
		}
	}
	
}
