package onyx.framework.controls.dialogs;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import onyx.framework.controls.WrappingEditorPane;
import onyx.framework.controls.comboboxes.WideComboBox;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;

/**
 * A dialog that allows someone to set maximum sizes to which images will be 
 * scaled. The values are in inches or centimeters, depending on how 
 * OnyxApp's metric property is set.
 * The dialog can save a list of recently used values to disk by setting
 * the data store directory.
 */
@LanguageResourceKey("framework/controls/dialogs")
public class SetImageSizeDialog extends BasicDialog implements ActionListener, BasicDialog.DialogListener {
	private File storeRoot;
	private static final String DATA_OBJECT_NAME = "imageSizeSettings.xml";
	private double smallestPrintSize;
	private JCheckBox widthCheckBox;
	private JCheckBox heightCheckBox;
	private InchEdit widthSpinner;
	private InchEdit heightSpinner;
    InchEdit formatEdit;
	private WideComboBox previousSizesCombo;
	ArrayList<Dimension> previousSizes;
	private JCheckBox dontShow;
	private Dimension selectedSize;
	private boolean updating;// we use this to prevent event handling from misbehaving.

	/**
	 * An empty constructor just sets up the initial value.
	 */
	public SetImageSizeDialog() {
		super.setAcceptVisible(true);
		setAcceptText(getString("close"));
		setDefaultButton(0);
		setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		setListener(this);
		setTitle(getString("set_maximum_size_title"));
        setWindowListener(new WindowAdapter() {       
            public void windowClosing(WindowEvent e) {
            	cancel();
            }
        });
		// The property is parsed as millimetres and becomes the floor for both spinners; a
		// non-numeric value throws here and the dialog is never built.
		smallestPrintSize = Double.parseDouble(OnyxApp.getProperty("smallest_image_size", "1270"));
		// Starts empty so accept() can add to it even when no data store was set or the saved file
		// failed to load.
		previousSizes = new ArrayList<Dimension>();
		
		// Not placed in the layout; it only receives the same units and precision as the spinners.
		formatEdit = new InchEdit();
		
		initializeUI();
		setDisplayUnits();
	}
	
	/**
	 * This constructor loads the previous choices (if there are any) and
	 * sets the folder to which the image size settings will be saved.
	 * @param dir
	 */
	public SetImageSizeDialog(File dir) {
		// Loading needs previousSizesCombo, so the UI must exist before the store is read.
		this();
		setDataStore(dir);
	}

	/**
	 * Create the UI components
	 */
	private void initializeUI() {
		widthCheckBox = new JCheckBox(getString("width"));
		widthCheckBox.setOpaque(false);
		widthCheckBox.setFocusable(false);
		widthCheckBox.addActionListener(this);
		
		heightCheckBox = new JCheckBox(getString("height"));
		heightCheckBox.setOpaque(false);
		heightCheckBox.setFocusable(false);
		heightCheckBox.addActionListener(this);
		
		widthSpinner = new InchEdit();
		widthSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
		widthSpinner.setOpaque(false);
		// Limits are given in millimetres regardless of the display units chosen later in
		// setDisplayUnits().
		widthSpinner.setmmMinimum(smallestPrintSize);
		// Spinners stay disabled until their check box is ticked, which also marks that dimension
		// as unset.
		widthSpinner.setEnabled(false);
		
		heightSpinner = new InchEdit();
		heightSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
		heightSpinner.setOpaque(false);
		heightSpinner.setmmMinimum(smallestPrintSize);
		heightSpinner.setEnabled(false);
		
		Dimension d = widthSpinner.getPreferredSize();
		// Only the width is forced; the height keeps the spinner's preferred height, and both
		// spinners share the same size object.
		d.width = 100;
		widthSpinner.setMaximumSize(d);
		widthSpinner.setPreferredSize(d);
		heightSpinner.setMaximumSize(d);
		heightSpinner.setPreferredSize(d);
		
		previousSizesCombo = new WideComboBox();
		previousSizesCombo.setOpaque(false);
		previousSizesCombo.setFocusable(false);
		previousSizesCombo.setMaximumRowCount(6);
		previousSizesCombo.addActionListener(this);
		
		dontShow = new JCheckBox(getString("dont_show_window"));
		dontShow.setOpaque(false);
		dontShow.setFocusPainted(false);
		
		JPanel box = new JPanel(new SpringLayout());
		box.add(widthCheckBox);
		box.add(widthSpinner);
		box.add(heightCheckBox);
		box.add(heightSpinner);
		SpringUtilities.makeCompactGrid(box,
		                                2, 2,	//rows, cols
		                                0, 10,	//initX, initY
		                                8, 10);	//xPad, yPad
		
		JPanel bottom = new JPanel(new StackedBorderLayout());
		bottom.add(dontShow, BorderLayout.SOUTH);
		
		final JPanel top = new JPanel(new StackedBorderLayout());
		top.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		WrappingEditorPane description = new WrappingEditorPane("text/plain", getString("set_maximum_size"), top);
		description.setEditable(false);
		description.setOpaque(false);
		
		top.add(new JLabel(getString("set_maximum_size")), BorderLayout.NORTH);
		top.add(box, BorderLayout.NORTH);
		
		top.add(new JLabel(getString("set_maximum_size_previous")), BorderLayout.SOUTH);
		Component spacer = Box.createVerticalStrut(5);
		top.add(spacer, BorderLayout.SOUTH);
		top.add(previousSizesCombo, BorderLayout.SOUTH);
		spacer = Box.createVerticalStrut(10);
		top.add(spacer, BorderLayout.SOUTH);
		top.add(bottom, BorderLayout.SOUTH);
		
		setView(top);
	}
	
	/**
	 * Load the saved sizes if possible and set up the save location.
	 * @param dir
	 */
	private void setDataStore(File dir) {
		// accept() later writes to this same folder; if it is never set the file is resolved
		// against the working directory.
		storeRoot = dir;
		File file = new File(storeRoot, DATA_OBJECT_NAME);
		if(file.exists()) {
			load(file);
		} else {
			// A missing file is created at once holding the current, empty list, so later loads
			// always find a file.
			save(file);
		}
	}
	
	/**
	 * Open an xml file and store the resulting size settings
	 * @param file
	 */
	@SuppressWarnings("unchecked")
	private void load(File file) {
		if(file == null) return;
		XStream xstream = new XStream();
		// Deny every type first, then allow only nulls, primitives, ArrayList (written under its
		// alias "list", which reads back as List) and Dimension, so the file cannot produce any
		// other class.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] {ArrayList.class, List.class, Dimension.class});
		FileInputStream s = null;
		try {
			s = new FileInputStream(file);
			ObjectInputStream is = xstream.createObjectInputStream(s);
			// If reading fails the exception is logged and the list stays as it was before the
			// call.
			previousSizes = (ArrayList<Dimension>)is.readObject();
			if(previousSizes != null) {
				// Refilling the combo fires action events; the flag makes actionPerformed ignore
				// them.
				updating = true;
				previousSizesCombo.removeAllItems();
				// Index 0 is a prompt string, not a SizeData, so selecting it is ignored by
				// actionPerformed.
				previousSizesCombo.addItem(getString("select_previous"));
				for(Dimension size: previousSizes) {
					SizeData item = new SizeData(size.width, size.height);
					previousSizesCombo.addItem(item);
				}
				updating = false;
			}
		} catch(Exception e) {
			ErrorLog.getInstance().logError(e.getMessage());
		}
		finally {
			if(s != null) {
				try {
					s.close();
				} catch (IOException e) {}
			}
		}
	}
	
	/**
	 * Save the size settings to an xml file
	 * @param file
	 */
	private void save(File file) {
		if(file == null) return;
		XStream xstream = new XStream();
		PrintWriter writer = null;
		try {
			// Write failures are logged only; the in-memory list is kept either way.
			if(!file.exists()) file.createNewFile();
			writer = new PrintWriter(file);
			ObjectOutputStream os = xstream.createObjectOutputStream(writer, "SetImageSizeDialog");
			os.writeObject(previousSizes);
			os.close();
		} catch(IOException e) {
			ErrorLog.getInstance().logError(e.getMessage());
		}
		finally {
			if(writer != null) writer.close();
		}
	}
	
	/**
	 * Set the displayed units based on whether we're working in metric or imperial
	 */
	private void setDisplayUnits() {
		// Only the literal "true" (any case) selects centimetres; anything else means inches.
		if(Boolean.parseBoolean(OnyxApp.getProperty("metric", "false"))) {
			widthSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
			heightSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
            formatEdit.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
		} else {
			widthSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
			heightSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
            formatEdit.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
		}
		int precision = Integer.parseInt(OnyxApp.getProperty("precision", "1"));
		widthSpinner.setPrecision(precision);
		heightSpinner.setPrecision(precision);
        formatEdit.setPrecision(precision);
	}
	
	/**
	 * Returns whether the dont show window button was selected
	 * @return
	 */
	public boolean dontShowSelected() {
		return dontShow.isSelected();
	}
	
	/**
	 * Returns a dimension object containing the width and height.
	 * If no size was set, width and height will be -1.
	 * @return
	 */
	public Dimension getSelectedSize() {
		// Null until accept() or cancel() runs. After accept() either field may be -1 for an
		// unticked dimension.
		return selectedSize;
	}

    final String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(SetImageSizeDialog.class, key);
    }

    /**
     * Handle action events
     * @param e
     */
    @Override
	public void actionPerformed(ActionEvent e) {
		// Skips events fired while the combo is being refilled or while accept() is saving.
		if(updating) return;
		if(e.getSource().equals(widthCheckBox)) {
			widthSpinner.setEnabled(widthCheckBox.isSelected());
		} else if(e.getSource().equals(heightCheckBox)) {
			heightSpinner.setEnabled(heightCheckBox.isSelected());
		} else if(e.getSource().equals(previousSizesCombo)) {
			if(previousSizesCombo.getSelectedItem() instanceof SizeData) {
			    final SizeData item = (SizeData)previousSizesCombo.getSelectedItem();
			    final int width = item.getWidth();
			    final int height = item.getHeight();
			    // A stored -1 means that dimension was unset, so its check box is cleared rather
			    // than given a value.
			    if(width >= 0) {
			    	widthSpinner.setmmValue(width);
			    	widthSpinner.setEnabled(true);
			    	widthCheckBox.setSelected(true);
			    } else {
			    	widthSpinner.setEnabled(false);
			    	widthCheckBox.setSelected(false);
			    }
			    if(height >= 0) {
			    	heightSpinner.setmmValue(height);
			    	heightSpinner.setEnabled(true);
			    	heightCheckBox.setSelected(true);
			    } else {
			    	heightSpinner.setEnabled(false);
			    	heightCheckBox.setSelected(false);
			    }
			    // Snaps back to the prompt so choosing the same entry again fires a fresh event;
			    // the prompt itself is skipped by the instanceof test.
			    previousSizesCombo.setSelectedIndex(0);
			}
		} else {
			super.actionPerformed(e);
		}
	}
	
	/**
	 * Formats the values and saves the new size to disk. Any values that are
	 * -1 are considered to have no size set, and should be ignored.
	 */
	@Override
	public void accept() {
		// Commit pending typed text first so getmmValue() sees it; text that fails to parse is
		// dropped and the last valid value is used.
		try {widthSpinner.commitEdit();} catch(ParseException e) {}
		try {heightSpinner.commitEdit();} catch(ParseException e) {}
		// Rounded millimetres, for example 127.4 becomes 127; an unticked box gives -1.
		int width = widthCheckBox.isSelected() ? (int)Math.round(widthSpinner.getmmValue()) : -1;
		int height = heightCheckBox.isSelected() ? (int)Math.round(heightSpinner.getmmValue()) : -1;
		selectedSize = new Dimension(width, height);
		// With neither dimension set nothing is stored and the dialog stays open.
		if(width < 0 && height < 0) return;
		File file = new File(storeRoot, DATA_OBJECT_NAME);
		updating = true;// we're going to save so we need to ignore any event handling
		// is this a new size?
		if(!previousSizes.contains(selectedSize)) {
			// Newest first, capped at 10 entries: adding an eleventh drops the one at index 10,
			// the oldest.
			previousSizes.add(0, selectedSize);
			if(previousSizes.size() > 10) {
				previousSizes.remove(10);
			}
			save(file);
		} else {
			// it exists; if it's not at the top, we want to put it there
			previousSizes.remove(selectedSize);
			previousSizes.add(0, selectedSize);
			save(file);
		}
		updating = false;
		// The combo is not rebuilt here; the new order appears only the next time the file is
		// loaded.
		dispose();
	}

	@Override
	public void cancel() {
		// -1 in both fields tells the caller that no size was chosen; closing the window also ends
		// here.
		selectedSize = new Dimension(-1, -1);
		dispose();
	}

	@Override
	public void help() {}	
	
    /**
     * Override this because this dialog should not contain any buttons other than default
     */
	@Override
    public void setAcceptVisible(boolean visible) {
		// do nothing
	}

    /**
     * Override this because this dialog should not contain any buttons other than default
     */
	@Override
	public void setHelpVisible(boolean visible) {
		// do nothing
	}

    /**
     * Override this because this dialog should not contain any buttons other than default
     */
	@Override
	public void setCancelVisible(boolean visible) {
		// do nothing
	}
	
	/**
	 * A class to contain previously used sizes. We need it for the WideComboBox
	 * to work properly.
	 *
	 */
	private class SizeData {
		private int width;
		private int height;
		public SizeData(int w, int h) {
			width = w;
			height = h;
		}
		public int getWidth() {
			return width;
		}
		public int getHeight() {
			return height;
		}
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("Width: ");
			// Both values are formatted by the width spinner, so they share its units and
			// precision.
			String s = widthSpinner.formatText(new Double(width));
			sb.append(s);
			sb.append(" Height: ");
			s = widthSpinner.formatText(new Double(height));
			sb.append(s);
			return sb.toString();
		}
	}
}
