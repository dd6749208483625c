package onyx.keyviewer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.email.MapiMail;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions;
import onyx.framework.ui.FramePlacement;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;

/**
 * The main key view window.
 */
@SuppressWarnings("serial")
@LanguageResourceKey("keyviewer")
public class KeyViewerFrame extends JFrame implements WindowListener {
	final int maxKeyNum = 8;

	MenuManager menuManager;
	KeyViewerApp app;
	KeyTree[] keyTreeArray;		//tree model
	KeyModel[] keyModelArray;		//tree data model
	private String title = "ONYX Key Viewer";
	KeyGlassPane glassPane;

	private JPanel mainPanel;
	JTabbedPane tabbedPane;		//holds one tab per key
	String lastSelectedKey;

	private Point location;
	private JFrame keyUpdateReportFrame;

	/**
	 * Glass pane component for the Key View frame.
	 */
	class KeyGlassPane extends JComponent {
		private JLabel label;
		private JProgressBar progressBar;

		/**
		 * Creates a new glass pane.
		 */
		public KeyGlassPane(KeyViewerFrame keyFrame) {
			super();

			// initialize progress info
			JPanel panel = new JPanel();
			panel.setLayout(new StackedBorderLayout());
			panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black),
					BorderFactory.createEmptyBorder(5, 5, 5, 5)));
			panel.setOpaque(true);
			panel.setBackground(Color.white);

			// initialize layout
			setLayout(new StackedBorderLayout());
			setOpaque(false);

			// intercept all mouse and key input
			addMouseListener(new MouseAdapter() {
			});
			addMouseMotionListener(new MouseMotionAdapter() {
			});
			addKeyListener(new KeyAdapter() {
			});

			// initialize components
			progressBar = new JProgressBar();
			progressBar.setIndeterminate(true);
			label = new JLabel();
			panel.add(label, "West");
			panel.add(Box.createHorizontalStrut(5), "West");
			panel.add(progressBar, "CenterNonStretched");

			// add components
			add(panel, "CenterNonStretched");
			// setVisible is overridden in this class and uses progressBar, so this call has to
			// come after the bar is created.
			setVisible(true);
		}

		/**
		 * Show or hide the glass pane.
		 * @param visible If set to true the glass pane will become visible, otherwise invisible.
		 */
		@Override
		public void setVisible(boolean visible) {
			// The progress bar is taken out of indeterminate mode, set to zero and put back, so
			// each time the pane is shown the animation starts fresh.
			if (visible) {
				progressBar.setIndeterminate(false);
				progressBar.setValue(0);
				progressBar.setIndeterminate(true);
			}
			super.setVisible(visible);
		}

		/**
		 * Sets the label on the glass pane.
		 * @param label The label to show.
		 */
		public void setLabel(String label) {
			this.label.setText(label);
		}

		/**
		 * Paints the glass pane.
		 * @param g The graphics object to paint with.
		 */
		@Override
		public void paintComponent(Graphics g) {
			// A translucent grey (alpha 64 out of 255) dims the frame behind the progress panel.
			g.setColor(new Color(128, 128, 128, 64));
			g.fillRect(0, 0, getWidth(), getHeight());
			super.paintComponent(g);
		}
	}

	/**
	 * Window listener registered for the closing of the frame.
	 */
	class FrameCloser extends WindowAdapter {
	}

	/**
	 * Basic constructor.
	 * @param app The parent application.
	 * @param gc The graphics configuration of the frame.
	 */
	public KeyViewerFrame(KeyViewerApp app, GraphicsConfiguration gc) {
		super(gc);

		this.app = app;
		glassPane = new KeyGlassPane(this);
		setGlassPane(glassPane);

		// Beta Version?
		String beta = Customizer.getInstance().getString("Beta");

		if (beta != null && beta.compareTo("Yes") == 0) {
			title += " (Beta)";
		}

		this.setTitle(title);
		setSize(FramePlacement.defaultFrameSize);
		setLocation(KeyViewerApp.getStartingLocation());
		List<Image> icons = new ArrayList<Image>();
		icons.add(ImageUtil.createImageIcon(getClass(), "images/icon_16.png").getImage());
		icons.add(ImageUtil.createImageIcon(getClass(), "images/icon_32.png").getImage());
		setIconImages(icons);
		FramePlacement.trackFramePlacement(this);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// add frame closer
		this.addWindowListener(new FrameCloser());
		addWindowListener(this);
		
		// initialize class variables
		OnyxApp.setOwningFrame(this);
		this.keyTreeArray = new KeyTree[maxKeyNum];
		this.keyModelArray = new KeyModel[maxKeyNum];		
		this.menuManager = MenuManager.getInstance(this);
		this.setJMenuBar(this.menuManager.getMenuBar());
		mainPanel = new JPanel();
		mainPanel.setLayout(new StackedBorderLayout());
		mainPanel.add(this.menuManager.getToolBar(), "North");

		//initialize tabbedPane
		tabbedPane = new JTabbedPane();
		mainPanel.add(tabbedPane);

		// Changing tabs updates the activate button to match the newly selected key.
		ChangeListener changeListener = new ChangeListener() {
			// This method is called whenever the selected tab changes 
			public void stateChanged(ChangeEvent evt) {
				// update the activate button for the selected key
				
				MenuManager.getInstance(null).updateActivateButton();
			}
		};

		tabbedPane.addChangeListener(changeListener);
		// The placeholder tab is shown until the first refresh finishes.
		initialDefaultTabs();
		lastSelectedKey = "";
		keyUpdateReportFrame = null;
		this.setContentPane(mainPanel);
	}

	/**
	 * This method refresh the key frame. It relies on the key model object.
	 */
	public void refreshTree() {

		// Blinking is stopped before the models are reloaded, because the old models are discarded
		// and could no longer turn their blink off.
		stopBlinkingAllKeys(); 		// stop all keys if any of them is blinking

		// start a thread to do refreshing
		glassPane.setVisible(true);
		glassPane.setLabel(getString("refreshing"));

		SwingWorker<Boolean, Object> worker = new SwingWorker<Boolean, Object>() {
			/**
			 * Reloads the key models in the background.
			 * @return The status of the operation.
			 * @throws InterruptedException Thrown when the thread is interrupted.
			 */
			@Override
			public Boolean doInBackground() throws InterruptedException {
				// The short sleep gives the glass pane a moment to paint before the background
				// work starts.
				Thread.currentThread().sleep(100);
				// This runs off the event thread so the selected key name can be read before the
				// models are replaced. updateTabs then uses it to select the same key again after
				// the rebuild.
				lastSelectedKey = getLastSelectedKey();
				refreshKeyModel();
				return true;
			}
			
			/**
			 * Rebuild the trees and clear the glass pane on completion.
			 */
			@Override
			protected void done() {
				// A fresh array is made so trees for keys that have been removed do not carry over
				// into updateTabs.
				keyTreeArray = new KeyTree[maxKeyNum];
				// keyModelArray is filled from index 0 with no gaps, so the first null slot ends
				// the list. keyTreeArray keeps the same layout, and updateTabs depends on that.
				for(int i = 0; i < maxKeyNum; i++){
					if(keyModelArray[i] != null){
						keyTreeArray[i] = new KeyTree();
						keyTreeArray[i].refreshTree(keyModelArray[i]);
					} else {
						break;
					}
				}
				updateTabs(); 			// update the tree after we have the model object refresh.
				glassPane.setVisible(false);
				MenuManager.getInstance(null).updateActivateButton();
			}
		};
		
		// start the worker
		worker.execute();
	}
	
	/**
	 * Produce all the keys (displayed in tabs) installed on the current machine
	 */
	public void refreshKeyModel(){
		// load all connected keys
		keyModelArray = KeyModel.getAllAvailableKeys(maxKeyNum);
	}
	
	/**
	 * Gets a string from the resource provider.
	 * @param key The resource key.
	 * @return The string value.
	 */
	private String getDialogString(String key) {
		return ResourceProvider.Factory.getInstance().getString(KeyFileChooser.class, key);
	}
	
	/**
	 * Gets the model data object associated with the current selected tab's component
	 */
	final String  getLastSelectedKey(){
		// Tab indexes line up with keyModelArray slots, so an index of maxKeyNum or more, or an
		// empty slot, means no key is shown. The "no key found" placeholder tab can sit over a
		// null slot, and that also returns "".
		if (tabbedPane.getSelectedIndex() >= maxKeyNum || keyModelArray[tabbedPane.getSelectedIndex()] == null) {
			return "";
		}		
		return keyModelArray[tabbedPane.getSelectedIndex()].getDisplayName();
	}
	
	/**
	 * 	if no key is found, init the view frame with a default text
	 */	
	private void initialDefaultTabs(){
		tabbedPane.removeAll();
		JScrollPane panel = new JScrollPane(new KeyTree(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED); 
		tabbedPane.add(panel, this.getString("no_key_found"));
		lastSelectedKey = ""; //set last selected tab
		mainPanel.updateUI();	//repaint ui
	}	
		
	/**
	 * update the display content in all tabs
	 */
	final void updateTabs(){
		// An empty first slot means no key was found, so the single placeholder tab is shown
		// instead.
		if(keyTreeArray[0] == null){
			initialDefaultTabs();	
		}
		else{
			tabbedPane.removeAll();
			for(int i = 0; i < maxKeyNum; i++){
				if(keyTreeArray[i] != null){
					JScrollPane panel = new JScrollPane(keyTreeArray[i], JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
					tabbedPane.add(panel, keyModelArray[i].getDisplayName());				
					// If lastSelectedKey is "" or matches no key, the tab the pane picks by
					// default stays selected.
					if(keyModelArray[i].getDisplayName().equals(lastSelectedKey)){
						tabbedPane.setSelectedComponent(panel);
					}
				}
				else{
					break;
				}
			}
		}	
		mainPanel.updateUI();
	}

	/**
	 * Updates the keys license. This will do the operation in a new thread and show the glass pane during the process.
	 * This will open a file dialog where the user may choose the license file to update (*.key, *.v2c).
	 */
	public void updateLicenseSwingWorker() {
		SwingWorker<Boolean, Object> worker = new SwingWorker<Boolean, Object>() {
			@Override
			public Boolean doInBackground() throws InterruptedException {
				Thread.currentThread().sleep(100);
				updateLicense(null);
				return true;
			}
			
			@Override
			protected void done(){
				glassPane.setVisible(false);				
			}
		};
		
		glassPane.setVisible(true);
		glassPane.setLabel(getString("updating_license"));
		worker.execute();
	}
	
	/**
	 * Updates the keys license. This will open a file dialog where the user may choose
	 * the license file to update (*.key, *.v2c).
	 * @param file The file to update the box with (can be null)
	 */
	public void updateLicense(File file) {
		// Every action on the selected key starts with the same check: the tab index must fall
		// inside the array and point at a loaded model.
		if (tabbedPane.getSelectedIndex() >= maxKeyNum || keyModelArray[tabbedPane.getSelectedIndex()] == null) {
			MessageDialog dlg = new MessageDialog(getString("no_key_data_message"),
					getString("no_key_data"), JOptionPane.ERROR_MESSAGE);
			dlg.showDialog(this, true);
			return;
		}
		KeyModel model = keyModelArray[tabbedPane.getSelectedIndex()];		// the key to update
		// A null file means the user is asked to pick one. If the dialog is cancelled, file stays
		// null and nothing is updated.
		if (file == null) {
			// The chooser captions are set through UIManager before the chooser is built, so it
			// picks up the localized strings.
			UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
			UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
			UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
			UIManager.put("FileChooser.openButtonText", getDialogString("open"));
			UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
			UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));
			KeyFileChooser fc = new KeyFileChooser(); // open a file chooser to select key file
			if (fc.showOpenDialog(this, getString("open_update_key_file"), "key;v2c", getString("key_update_files")) == 0) {
				file = fc.getSelectedFile();
			}
		}
		if (file != null) {
			Definitions.LicenseError status;
			// Any status other than success, including null, counts as a failure. A null status is
			// reported as "unknown".
			if ((status = model.updateLicense(file)) != null && status.equals(Definitions.LicenseError.LICENSE_ERR_SUCCESS)) {
				// The tree is reloaded after a successful update so the tabs show the new license
				// data.
				refreshTree();		// refresh
				MessageDialog dlg = new MessageDialog(getString("key_update_success"),	"",JOptionPane.PLAIN_MESSAGE);
				dlg.showDialog(this, true);
		
			} else {
				String msg = String.format(getString("key_update_failed"),
						model.getKeyTypeInStr(),model.getSerialIdInDec(), status == null ? "unknown" : status.toString());
				MessageDialog dlg = new MessageDialog(msg,"",JOptionPane.ERROR_MESSAGE);
				dlg.showDialog(this, true);
			}	
		}
	}

	/**
	 * Prints the selected key.
	 */
	public void printKey() {
		if (tabbedPane.getSelectedIndex() >= maxKeyNum || keyModelArray[tabbedPane.getSelectedIndex()] == null) {
			MessageDialog dlg = new MessageDialog(getString("no_key_data_message"),
					getString("no_key_data"),JOptionPane.ERROR_MESSAGE);
			dlg.showDialog(this, true);
			return;
		}
		KeyModel model = keyModelArray[tabbedPane.getSelectedIndex()];
		if (model.isValid()) {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintable(model);
			job.setJobName(title);
			if (job.printDialog()) {
				try {
					job.print();
				} catch (PrinterException pe) {
					ErrorLog.getInstance().logError("PrinterException: " + pe.getMessage());
					MessageDialog dlg = new MessageDialog(getString("print_error_message"), getString("print_error"),
							JOptionPane.ERROR_MESSAGE);
					dlg.showDialog(this, true);
				}
			}
		} else {
			MessageDialog dlg = new MessageDialog(getString("no_key_data_message"), getString("no_key_data"), JOptionPane.ERROR_MESSAGE);
			dlg.showDialog(this, true);
		}
	}

	/**
	 * This method will save the key to a file chosen by the user
	 * and will call the writer.
	 */
	public void saveKey() {
		if (tabbedPane.getSelectedIndex() >= maxKeyNum || keyModelArray[tabbedPane.getSelectedIndex()] == null) {
			MessageDialog dlg = new MessageDialog(getString("no_key_data_message"),
					getString("no_key_data"),JOptionPane.ERROR_MESSAGE);
			dlg.showDialog(this, true);
			return;
		}
		KeyModel model = keyModelArray[tabbedPane.getSelectedIndex()];
		if (model.isValid()){
			String keyDisplayName = KeyViewerUtil.getSerialNumber(model.getKeyRoot());
			// If the key has no serial number, "KeyFile" is used as the base name instead.
			if(keyDisplayName == null || keyDisplayName.length() == 0){
				keyDisplayName = "KeyFile";
			}
			// Dashes are removed from the serial number to make the default file name. For
			// example, "12-34-56" becomes "123456.keyfile".
			keyDisplayName = keyDisplayName.replace("-", "");
			String keyFileName = keyDisplayName + ".keyfile";
			UIManager.put("FileChooser.saveInLabelText", getDialogString("save_in"));
			UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
			UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
			UIManager.put("FileChooser.saveButtonText", getDialogString("save"));
			UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
			UIManager.put("FileChooser.saveDialogTitleText", getDialogString("save"));
			KeyFileChooser fc = new KeyFileChooser(); // open a file chooser to select key file
			File defaultPath = fc.getCurrentDirectory();
			fc.setSelectedFile(new File(defaultPath + File.separator + keyFileName));
			if (fc.showSaveDialog(this, getString("save_key_file"), "keyfile", getString("key_files")) == 0) {
				File saveFile = fc.getSelectedFile();
				KeyWriter writer = new KeyWriter(model.getKeyRoot());
				if(!writer.write(saveFile)) {
					MessageDialog dlg = new MessageDialog(getString("key_write_error_message"), getString("key_write_error"), JOptionPane.ERROR_MESSAGE);
					dlg.showDialog(this, true);
				}					
			}
		} else {
			MessageDialog dlg = new MessageDialog(getString("no_key_data_message"), getString("no_key_data"), JOptionPane.ERROR_MESSAGE);
			dlg.showDialog(this, true);
		}
	}

	/**
	 * Opens the key in the file path specified. This will set up a reader that reads in the key data and stores the key information.
	 */
	public void openKey() {
		UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
		UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
		UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
		UIManager.put("FileChooser.openButtonText", getDialogString("open"));
		UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
		UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));
		KeyFileChooser fc = new KeyFileChooser(); 	// open a file chooser to select key file
		if (fc.showOpenDialog(this, getString("open_key_file"), "keyfile", getString("key_files")) == 0) {
			File keyFile = fc.getSelectedFile();
	        KeyReader reader = new KeyReader(); // setup a "reader" for parsing
			glassPane.setVisible(true);
			glassPane.setLabel(getString("opening_file"));

			Thread thread = new Thread(new Runnable() {
				
		        /**
		         * Sets up a reader that reads in the key data, stores the key information,
		         * initializes UI associated with the opened key, and updates the key trees.
		         */
				@Override
				public void run() {
					// The file is read on a separate thread. The glass pane stays up until
					// refreshTree's worker hides it.
					boolean success = reader.open(keyFile);					
					if(!success){
						MessageDialog dlg = new MessageDialog(getString("file_open_error_message"), getString("file_open_error"), JOptionPane.ERROR_MESSAGE);
						dlg.showDialog(KeyViewerFrame.this, true);
					}						
					reader.close(); //close reader
					// glassPane will be set to be invisible in refreshTree call
					refreshTree();
				}
			});
			// start reading thread
			thread.start();
		}
	}

	/**
	 * Emails the selected key information (*.keyfile).
	 */
	public void emailKey() {
		if (tabbedPane.getSelectedIndex() >= maxKeyNum || keyModelArray[tabbedPane.getSelectedIndex()] == null) {
			MessageDialog dlg = new MessageDialog(getString("no_key_data_message"), getString("no_key_data"), JOptionPane.ERROR_MESSAGE);
			dlg.showDialog(this, true);
			return;
		}
		KeyModel model = keyModelArray[tabbedPane.getSelectedIndex()];
		if (model.isValid()) {
			String keyDisplayName = KeyViewerUtil.getSerialNumber(model.getKeyRoot());
			if(keyDisplayName == null || keyDisplayName.length() == 0){
				keyDisplayName = "KeyFile";
			}
			keyDisplayName = keyDisplayName.replace("-", "");
			String defaultPath = System.getProperty("user.dir");
			File saveFile =new File(defaultPath+File.separator+keyDisplayName+".keyfile");
			int code = 0;
			// A numbered suffix is added until the name is free, so an existing file is never
			// overwritten. For example, if 123456.keyfile exists, the next name tried is
			// 123456_1.keyfile, then 123456_2.keyfile.
			while(saveFile.exists()){
				code++;
				saveFile =new File(defaultPath+File.separator+keyDisplayName+"_"+code+".keyfile");
			}
			KeyWriter writer = new KeyWriter(model.getKeyRoot());
			if(!writer.write(saveFile)) {
				MessageDialog dlg = new MessageDialog(getString("key_write_error_message"),
						getString("key_write_error"), JOptionPane.ERROR_MESSAGE);
				dlg.showDialog(this, true);
			}
			else {
				if(saveFile.exists()){
					// The wait cursor is shown while sendMail runs on this thread.
					this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					if(MapiMail.sendMail(getString("email_subject"), getString("email_message"), saveFile.getPath())) {	
						MessageDialog dlg =	new MessageDialog(getString("email_send_success"), "", JOptionPane.INFORMATION_MESSAGE);
						dlg.setVisible(true);
					} else {
						MessageDialog dlg = new MessageDialog(getString("email_send_error"), getString("email_error"), JOptionPane.ERROR_MESSAGE);
						dlg.setVisible(true);
					}
					this.setCursor(Cursor.getDefaultCursor());
				}
			}
			// The temporary key file is deleted whether the write or the mail succeeded or failed.
			saveFile.delete();
		} else {
			MessageDialog dlg = new MessageDialog(getString("no_key_data_message"),
					getString("no_key_data"), JOptionPane.ERROR_MESSAGE);
			dlg.showDialog(this, true);
		}
	}
	
	/**
	 * Gets the display string for the specified key.
	 * @param key The resource key.
	 * @return The string value.
	 */
	final String getString(String key){
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}

	/**
	 * Starts a thread to generate the c2v file for the selected key in the current view.
	 * This will show the glass frame during the operation.
	 */
	public void generateC2VFileSwingWorker() {
		SwingWorker<Boolean, Object> worker = new SwingWorker<Boolean, Object>() {
			@Override
			public Boolean doInBackground() throws InterruptedException {
				Thread.currentThread().sleep(100);
				generateC2VFile();
				return true;
			}
			
			@Override
			protected void done(){
				glassPane.setVisible(false);				
			}
		};
		
		glassPane.setVisible(true);
		glassPane.setLabel(getString("generating_c2v"));
		worker.execute();		
	}
		
	/**
	 * Generates the c2v file for the selected key in the current view.
	 */
	public void generateC2VFile() {
		
		if (tabbedPane.getSelectedIndex() >= maxKeyNum || keyModelArray[tabbedPane.getSelectedIndex()] == null) {
			MessageDialog dlg = new MessageDialog(getString("cannot_generate_c2v_no_key"), getString("generate_c2v_error"), JOptionPane.ERROR_MESSAGE);
			dlg.showDialog(this, true);
			return;
		}
		
		KeyModel keyModel = keyModelArray[tabbedPane.getSelectedIndex()];
		if (!keyModel.isValid())
		{
			MessageDialog dlg = new MessageDialog(getString("cannot_generate_c2v_invalid"), getString("generate_c2v_error"), JOptionPane.ERROR_MESSAGE);
			dlg.showDialog(this, true);
			return;		
		}
		
		// HASP4 keys are refused before the save dialog is opened.
		if (keyModel.getKeyType().equals(Definitions.LicenseProvider.LICENSEPROVIDER_HASP4))
		{
			MessageDialog dlg = new MessageDialog(getString("cannot_generate_c2v_hasp4"), getString("generate_c2v_error"), JOptionPane.ERROR_MESSAGE);
			dlg.showDialog(this, true);
			return;
		}
		
		// Only keys that can blink are allowed to produce a c2v file. The serial number is added
		// to the message only when it is not empty.
		if (!keyModel.isAbleToBlink())
		{
			String idInfo = "";
			if (!keyModel.getSerialIdInDec().isEmpty())
				idInfo = "(" + keyModel.getSerialIdInDec() + ")";
			
			String msg = String.format(getString("cannot_generate_c2v"), keyModel.getKeyTypeInStr(), idInfo);
			MessageDialog dlg = new MessageDialog(msg, getString("generate_c2v_error"), JOptionPane.ERROR_MESSAGE);
			dlg.showDialog(this, true);
			return;
		}
		//open file chooser
	
		KeyFileChooser fc = new KeyFileChooser();
		File defaultPath = fc.getCurrentDirectory();
		fc.setSelectedFile(new File(defaultPath + File.separator + keyModel.getSerialIdInDec() + ".c2v"));
		
		if (fc.showSaveDialog(this, getString("save_key_file"), "c2v", getString("encrypted_key_file")) == 0) {
			File c2vFile = fc.getSelectedFile();
			// The ".c2v" extension is added when the chosen name lacks it. The check ignores case,
			// so "A.C2V" is kept as it is.
			if(!c2vFile.getAbsolutePath().toLowerCase().endsWith(".c2v")){
				c2vFile = new File(c2vFile.getAbsolutePath() + ".c2v");
			}
			Definitions.LicenseError status; 
			if ((status = keyModel.generateC2VFile(c2vFile)) != null && status.equals(Definitions.LicenseError.LICENSE_ERR_SUCCESS)) {	
				String msg = String.format(getString("encrypted_key_file_generation_success"), keyModel.getKeyTypeInStr(), keyModel.getSerialIdInDec(), c2vFile.getAbsolutePath());
				MessageDialog dlg = new MessageDialog(msg, "", JOptionPane.PLAIN_MESSAGE);
				dlg.showDialog(this, true);
			} else {
				String msg = "";
				if (status == null) {
					msg = String.format(getString("encrypted_key_file_generation_failed"), keyModel.getKeyTypeInStr(), keyModel.getSerialIdInDec(), "unknown");
				} else {
					msg = String.format(getString("encrypted_key_file_generation_failed"), keyModel.getKeyTypeInStr(), keyModel.getSerialIdInDec(), status.toString());
				}
				MessageDialog dlg =	new MessageDialog(msg, "", JOptionPane.ERROR_MESSAGE);
				dlg.showDialog(this, true);
			}
		}		
	}
		
	/**
	 * Method to start or stop blinking key of current view
	 * After button/menu is pressed or unpressed, this method must be invoked.
	 */
	public void blinkCurrentKey() {
		if (tabbedPane.getSelectedIndex() < maxKeyNum && keyModelArray[tabbedPane.getSelectedIndex()] != null) {
			KeyModel keyModel = keyModelArray[tabbedPane.getSelectedIndex()];
			// Blinking needs a key that can blink and has a non-empty serial number.
			// stopBlinkingAllKeys uses the same test.
			if (!keyModel.isAbleToBlink() || keyModel.getSerialIdInDec().isEmpty()) {
				MessageDialog dlg = new MessageDialog(getString("cannot_blink_key"), getString("blink_key_error"), JOptionPane.ERROR_MESSAGE);
				dlg.showDialog(this, true);
				return;
			}
			try {
				// doBlink(false) toggles the blink state. The button is updated only when the
				// toggle reports success.
				if((keyModel.doBlink(false))){		// toggle the blink state in the model, then reset the button state
					menuManager.setBlinkButtonState(!keyModel.isOnBlinking()); 	
				}
			} catch (Exception e) {//there are some errors with blinking
				String msg;
				// The model's blink state after the failure decides which error message is shown.
				if (keyModel.isOnBlinking()) {
					msg = getString("fail_blink_key") + " " + keyModel.getSerialIdInDec();
				} else {
					msg = getString("fail_stop_blink_key") + " " + keyModel.getSerialIdInDec();
				}
				MessageDialog dlg = new MessageDialog(msg,	getString("blink_key_error"), JOptionPane.ERROR_MESSAGE);
				dlg.showDialog(this, true);
			}
		} else {
			MessageDialog dlg = new MessageDialog(getString("cannot_blink_key"), getString("blink_key_error"), JOptionPane.ERROR_MESSAGE);
			dlg.showDialog(this, true);
		}
	}

	/**
	 * This method will stop blinking for every key on the list
	 * Although this method may be not needed for UI, it must be invoked before closing KeyViewer
	 */
	public void stopBlinkingAllKeys() {
		// The loop stops at the first empty slot, because the models fill the array from index 0
		// with no gaps.
		for (int i = 0; i < maxKeyNum; i++) {
			if (keyModelArray[i] != null) {
				if (keyModelArray[i].isAbleToBlink() && !keyModelArray[i].getSerialIdInDec().isEmpty()) {
					try {
						keyModelArray[i].doBlink(true); //turn off blink
					} catch (Exception e) { //we do not concern the exception by this time
					}
				}
			} else {
				break; // no more key
			}
		}
		// The button is reset even if some keys failed to stop, so the UI always returns to the
		// not-blinking state.
		menuManager.setBlinkButtonState(true); //must reset it
	}
		
	//implement window listener methods
	/**
	 * Invoked when the Window is set to be the active Window.
	 */
	@Override
	public void windowActivated(WindowEvent e) {
		this.repaint();
	}

	/**
	 * Invoked when a window has been closed.
	 */
	@Override
	public void windowClosed(WindowEvent e) { }

	/**
	 * Invoked when the user attempts to close the window
	 * from the window's system menu.
	 * This will stop blinking all keys.
	 */
	@Override
	public void windowClosing(WindowEvent e) { 
		// Blinking is stopped when the window closes, before DISPOSE_ON_CLOSE releases the frame.
		stopBlinkingAllKeys();
	}

	/**
	 * Invoked when a Window is no longer the active Window.
	 */
	@Override
	public void windowDeactivated(WindowEvent e) { }

	/**
	 * Invoked when a window is changed from a minimized
	 * to a normal state.
	 */
	@Override
	public void windowDeiconified(WindowEvent e) { }

	/**
	 * Invoked when a window is changed from a normal to a
	 * minimized state.
	 */
	@Override
	public void windowIconified(WindowEvent e) { }	
	
	/**
	 * Invoked when a window has been opened.
	 */
	@Override
	public void windowOpened(WindowEvent e) {
		// Keys are first loaded once the window is open, not in the constructor.
		refreshTree();		
	}

}
