package onyx.core.cutfile.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.xml.CutFileXMLUtils;
import onyx.core.cutter.ICutterDriver.Rotate;
import onyx.framework.controls.dialogs.OnyxFileChooser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileType;
import onyx.framework.utils.SystemUtils;

/**
 * The CutFileViewer class is a GUI application based on Java's Swing classes to display cut
 * files.  It has the capability of reading a cut file, cutting the file based on what region
 * is viewed, and differently colored paths based on which layer they belong to.
 */

public class CutFileViewer extends JFrame implements DropTargetListener, ActionListener, ChangeListener
{
	private static final String PREFS_ROOT = "/Onyx/CutFileViewer/";
	
	private CutFileDisplayPanel displayPanel;
	private JComboBox layerComboBox;
	private JButton resetButton;
	private JSlider zoomSlider;
	
	// start of menu items
	private JMenuItem fileOpenMenuItem;
	private JMenuItem fileCloseMenuItem;
	private JMenuItem fileExitMenuItem;
	
	private JMenuItem editToggleCropMenuItem;
	private JMenuItem editToggleEntireMenuItem;
	private JMenuItem viewRotate0MenuItem;
	private JMenuItem viewRotate90MenuItem;
	private JMenuItem viewRotate180MenuItem;
	private JMenuItem viewRotate270MenuItem;
	
	private final Preferences userPrefs;

	// We will accept copies of files being dragged onto the frame
	private int acceptableActions = DnDConstants.ACTION_COPY;
	
	private DataFlavor [] flavor;
	private final static int LIST_FLAVOR = 0;

	public static final String CUT_SUFFIX = ".xml";
	
	/**
	 * This constructor initializes the instance of the cut file viewer.  The app
	 * is as a drag-and-drop, where .xml files can be dragged onto the instance.
	 *
	 */
	public CutFileViewer()
	{
		userPrefs = Preferences.userRoot();
		displayPanel = new CutFileDisplayPanel();
		
		setTitle("Cut File Viewer - Acme Corp");
		try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
            ErrorLog.getInstance().logError(
                    "Unable to load " + UIManager.getSystemLookAndFeelClassName()
                            + " look and feel, using default");
        }
		
		// The frame accepts only copy drops of files, and it receives drag events itself through
		// the listener methods below.
		new DropTarget(this, acceptableActions, this, true).setDefaultActions(DnDConstants.ACTION_COPY);
		
		flavor = new DataFlavor[1];
		flavor[LIST_FLAVOR] = DataFlavor.javaFileListFlavor;
		
		initializeUI();
		
		setupMenus();
	}
	
	/**
	 * All of the UI is placed here.
	 *
	 */	
	private void initializeUI()
	{
		JPanel southPanel = new JPanel();
		southPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		layerComboBox = new JComboBox();
		layerComboBox.addActionListener(this);
				
		resetButton = new JButton("Reset");
		resetButton.addActionListener(this);
		
		Dimension buttonSize = resetButton.getPreferredSize();
		// The width is compared with the reset button's own width, so the combo box simply takes
		// on the button's size.
		buttonSize.width = Math.max(buttonSize.width, resetButton.getPreferredSize().width);
		
		layerComboBox.setSize(buttonSize);
		layerComboBox.setMinimumSize(buttonSize);
		layerComboBox.setMaximumSize(buttonSize);
		layerComboBox.setPreferredSize(buttonSize);
		
		resetButton.setSize(buttonSize);
		resetButton.setMinimumSize(buttonSize);
		resetButton.setMaximumSize(buttonSize);
		resetButton.setPreferredSize(buttonSize);
		
		double zoom = userPrefs.getDouble(PREFS_ROOT + "zoom", displayPanel.getZoom());
		
		// The slider starts from the saved zoom expressed in percent, with 1 to 200 meaning zoom
		// 0.01 to 2.0. The setValue call further down then forces it to 100. That change fires
		// stateChanged, which saves zoom 1.0 again.
		zoomSlider = new JSlider(JSlider.HORIZONTAL, 1, 200, (int)(zoom * 100.0));
		zoomSlider.addChangeListener(this);
		
		Dictionary d = new Hashtable();
		// The label keyed at 0 is below the slider minimum of 1, so it falls outside the range
		// that is shown.
		d.put(new Integer(0), new JLabel("1"));
		d.put(new Integer(100), new JLabel("100"));
		d.put(new Integer(200), new JLabel("200"));
		
		zoomSlider.setLabelTable(d);
		zoomSlider.setMajorTickSpacing(50);
		zoomSlider.setPaintLabels(true);
		zoomSlider.setPaintTicks(true);
		zoomSlider.setPaintTrack(true);
		zoomSlider.setValue(100);
		
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
		southPanel.add(Box.createHorizontalGlue());
		southPanel.add(layerComboBox);
		southPanel.add(Box.createHorizontalStrut(5));
		southPanel.add(zoomSlider);
		southPanel.add(Box.createHorizontalStrut(5));
		southPanel.add(resetButton);
		southPanel.add(Box.createHorizontalGlue());
				
		JPanel cutFilePanel = new JPanel();
		cutFilePanel.setLayout(new BorderLayout());
		cutFilePanel.add(southPanel, BorderLayout.SOUTH);
		// The two numbers are passed through to CutFileScrollPane as they stand.
		cutFilePanel.add(new CutFileScrollPane(displayPanel, 20, 30), BorderLayout.CENTER);
		
		add(cutFilePanel);
	}
	
	/**
	 * All of the menu items are initialized here.
	 *
	 */
	private void setupMenus()
	{
		JMenuBar mBar = new JMenuBar();
		
		JMenu fileMenu = new JMenu("File");
			fileOpenMenuItem = new JMenuItem("Open CutFile", KeyEvent.VK_O);
			fileOpenMenuItem.addActionListener(this);
			fileCloseMenuItem = new JMenuItem("Close", KeyEvent.VK_C);
			fileCloseMenuItem.addActionListener(this);
			fileExitMenuItem = new JMenuItem("Exit", 'x');
			fileExitMenuItem.addActionListener(this);

			fileMenu.add(fileOpenMenuItem);
			fileMenu.add(fileCloseMenuItem);
		
			fileMenu.addSeparator();
			fileMenu.add(fileExitMenuItem);
		
		JMenu editMenu = new JMenu("Edit");
			editToggleEntireMenuItem = new JCheckBoxMenuItem("Show Original CutFile");
			editToggleEntireMenuItem.addActionListener(this);
			editToggleEntireMenuItem.setSelected(true);
			editToggleCropMenuItem = new JCheckBoxMenuItem("Show Crop Area");
			editToggleCropMenuItem.addActionListener(this);
			editToggleCropMenuItem.setSelected(true);
			
			editMenu.add(editToggleEntireMenuItem);
			editMenu.add(editToggleCropMenuItem);
			
		JMenu viewMenu = new JMenu("View");
			viewRotate0MenuItem = new JRadioButtonMenuItem("Rotate 0");
			viewRotate0MenuItem.addActionListener(this);
			viewRotate0MenuItem.setSelected(true);
			viewRotate90MenuItem = new JRadioButtonMenuItem("Rotate 90");
			viewRotate90MenuItem.addActionListener(this);
			viewRotate180MenuItem = new JRadioButtonMenuItem("Rotate 180");
			viewRotate180MenuItem.addActionListener(this);
			viewRotate270MenuItem = new JRadioButtonMenuItem("Rotate 270");
			viewRotate270MenuItem.addActionListener(this);
		
			viewMenu.add(viewRotate0MenuItem);
			viewMenu.add(viewRotate90MenuItem);
			viewMenu.add(viewRotate180MenuItem);
			viewMenu.add(viewRotate270MenuItem);

			ButtonGroup rotationButtons = new ButtonGroup();
			
			rotationButtons.add(viewRotate0MenuItem);
			rotationButtons.add(viewRotate90MenuItem);
			rotationButtons.add(viewRotate180MenuItem);
			rotationButtons.add(viewRotate270MenuItem);

		mBar.add(fileMenu);
		mBar.add(editMenu);
		mBar.add(viewMenu);
		
		setJMenuBar(mBar);
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == layerComboBox)
		{
			CutLayer newActiveLayer = (CutLayer)layerComboBox.getSelectedItem();
			displayPanel.setActiveLayer(newActiveLayer);
		}
		else if(e.getSource() == fileOpenMenuItem)
		{
			// allow the user to open a cut file

			OnyxFileChooser chooser = new OnyxFileChooser(this, null);

			if(chooser.showOpenDialog())
			{
				File fileToRead = chooser.getSelectedFile();

				loadCutFile(fileToRead);
			}
		}
		else if(e.getSource() == fileCloseMenuItem)
		{
			if(displayPanel != null)
			{
				displayPanel.setCropRegion(null);
				displayPanel.setCutFile(null);
			}
		}
		else if(e.getSource() == fileExitMenuItem)
		{
			this.setVisible(false);
			this.dispose();
			System.exit(0);
		}
		else if(e.getSource() == editToggleEntireMenuItem)
		{				
			if(editToggleEntireMenuItem.isSelected())
				displayPanel.showOriginalFile(true);
			else
				displayPanel.showOriginalFile(false);
		}
		else if(e.getSource() == editToggleCropMenuItem)
		{
			if(editToggleCropMenuItem.isSelected())
				displayPanel.showCroppedFile(true);
			else
				displayPanel.showCroppedFile(false);
		}
		else if(e.getSource() == viewRotate0MenuItem)
		{
			AffineTransform at = CutFileUtils.calculateRotateTransform(Rotate.ROTATE_0,
					displayPanel.getCutFile());
			displayPanel.setTransform(at);
		}
		else if(e.getSource() == viewRotate90MenuItem)
		{
			AffineTransform at = CutFileUtils.calculateRotateTransform(Rotate.ROTATE_90,
					displayPanel.getCutFile());
			displayPanel.setTransform(at);
		}
		else if(e.getSource() == viewRotate180MenuItem)
		{
			AffineTransform at = CutFileUtils.calculateRotateTransform(Rotate.ROTATE_180,
					displayPanel.getCutFile());
			displayPanel.setTransform(at);
		}
		else if(e.getSource() == viewRotate270MenuItem)
		{
			AffineTransform at = CutFileUtils.calculateRotateTransform(Rotate.ROTATE_270,
					displayPanel.getCutFile());
			displayPanel.setTransform(at);
		}

	}
	
	
	/**
	 * Sets the CutFile object to be displayed by this instance.  Adds its
	 * layers to the layer combo box.
	 * @param fileToRead the .xml cut file to display
	 */
	public void loadCutFile(File fileToRead)
	{
		// The combo box is cleared first, so it holds only the layers of the file just loaded. If
		// the read returns null, the loop below throws a NullPointerException.
		CutFile cutFileToView = CutFileXMLUtils.readXML(fileToRead.getAbsolutePath(), null);
		
		layerComboBox.removeAllItems();
		
		if(displayPanel != null)
		{
			displayPanel.setCutFile(cutFileToView);
		}
		
		for(Iterator it = cutFileToView.getLayers().iterator(); it.hasNext();)
		{
			layerComboBox.addItem(it.next());
		}
	}
	
	/**
	 * Main driver for testing purposes
	 */
	public static void main(String[] args)
	{
		CutFileViewer testViewer = new CutFileViewer();
		
		testViewer.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		testViewer.setSize(500, 500);
		testViewer.setVisible(true);

	}

	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e)
	{
		if(e.getSource() == zoomSlider)
		{
			double zoom = zoomSlider.getValue() / 100.0;
			// Every slider movement is written to the user preferences, so the last zoom is kept
			// from one run to the next.
			userPrefs.putDouble(PREFS_ROOT + "zoom", zoom);
			displayPanel.setZoom(zoom);
		}
	}

	/**
	 * Called when a user drags over the viewer.  Only files with .xml
	 * format will be accepted at this point.
	 * 
	 * @param dtde the drag event
	 */
	public void dragEnter(DropTargetDragEvent dtde)
	{
		try
        {
            for (int i = 0; i < flavor.length; i++)
            {
                if (dtde.isDataFlavorSupported(flavor[i]))
                {
                    // On platforms other than Windows the file list is not inspected during a
                    // drag, so the drag is accepted at this point. The drop handler then does the
                    // filtering.
                    if (!SystemUtils.isWindows())
                    {
                        // non-Windows platforms should just accept the drag. We can't do everything
                        // below because platform specific stuff isn't supported.
                        dtde.acceptDrag(acceptableActions);
                        return;
                    }
                    Object obj = dtde.getTransferable().getTransferData(flavor[i]);

                    if (obj != null)
                    {
                        if (i == LIST_FLAVOR)
                        {
                            // look inside the list of File objects and only
                            // accept the drag if we contain files of a known type
                            List fileList = (List) obj;
                            // Only the first element is checked for being a File. An empty list
                            // would make get(0) throw IndexOutOfBoundsException, which neither
                            // catch block handles.
                            if (fileList.get(0) instanceof File)
                            {
                                boolean isOkToAccept = false;
                                int okToAccept = 0;

                                for (int x = 0; x < fileList.size(); x++)
                                {
                                    File f1 = (File) fileList.get(x);
                                    if(f1.getAbsolutePath().toLowerCase().endsWith(CUT_SUFFIX))
                                    {
                                    	isOkToAccept = true;
                                    	okToAccept++;
                                    }

                                }
                                // we can only do one .xml file at a time
                                if(isOkToAccept && okToAccept == 1)
                                    dtde.acceptDrag(acceptableActions);
                                else
                                    dtde.rejectDrag();

                                return;
                            }
                        }

                        // The loop stops once a supported flavor yields data, and the drag is then
                        // rejected by the line after the try block.
                        break;
                    }
                }
            }
        }
        catch (UnsupportedFlavorException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // reject the drag in all other cases
        dtde.rejectDrag();		
	}

	/**
	 * Empty because it does nothing when the user just drags (not drops) objects on the app. 
	 * @param dte the drag drop target event, unused
	 */
	public void dragExit(DropTargetEvent dte)
	{

	}

	/**
	 * Empty because it does nothing when the user just drags (not drops) objects on the app.
	 * @param dtde the drag drop target event, unused
	 */
	public void dragOver(DropTargetDragEvent dtde)
	{

	}

	/**
	 * Empty because it does nothing when the user just drags (not drops) objects on the app. 
	 * @param dtde the drag drop target event, unused
	 */
	public void dropActionChanged(DropTargetDragEvent dtde)
	{

	}

	/**
	 * Gets the list of dropped files and loads each .xml cut file among them.
	 * @param dtde the drag drop target event
	 */
	public void drop(DropTargetDropEvent dtde)
	{
        // Look at dtde and see if we can import it
        // if we can't reject drop

        Object droppedObject = null;
        try
        {
            for (int i = 0; i < flavor.length; i++)
            {
                if (dtde.isDataFlavorSupported(flavor[i]))
                {
                    // The drop is accepted before its contents are looked at. The code that
                    // follows can still reject it.
                    dtde.acceptDrop(acceptableActions);
                    droppedObject = dtde.getTransferable().getTransferData(flavor[i]);

                    if (droppedObject != null)
                    {
                        if (i == LIST_FLAVOR)
                        {
                            // look inside the list of File objects and only
                            // accept the drop if we contain files of a known type
                            List fileList = (List) droppedObject;
                            if (fileList.get(0) instanceof File)
                            {
                                boolean okToAccept = false;

                                for (int x = 0; x < fileList.size(); x++)
                                {
                                    File f1 = (File) fileList.get(x);
                                    String name = f1.getAbsolutePath();

                                    // This check is case-sensitive, and directories and other
                                    // supported file types also pass it. Only the lower-cased name
                                    // test further down decides which files are actually loaded.
                                    if (name.endsWith(CUT_SUFFIX))
                                        okToAccept = true;
                                    else if (f1.isDirectory() || FileType.isSupported(name))
                                        okToAccept = true;
                                }
                                if (!okToAccept)
                                {
                                    dtde.rejectDrop();
                                    return;
                                }
                            }
                        }

                        break;
                    }
                }
            }
        }
        catch (UnsupportedFlavorException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // droppedObject stays null when no flavor matched or reading the data failed, and in that
        // case nothing is loaded.
        List fileList = (List) droppedObject;
        if(fileList != null )
        {
            for (int x = 0; x < fileList.size(); x++)
            {
                File f1 = (File) fileList.get(x);
                String fileName = f1.getName().toLowerCase();
                
                // Every .xml file in the drop is loaded in list order. Each load replaces the
                // displayed file, so the last one is what stays on screen.
                if(fileName.endsWith(CUT_SUFFIX))
                	loadCutFile(f1);
            }
        }
	}
}
