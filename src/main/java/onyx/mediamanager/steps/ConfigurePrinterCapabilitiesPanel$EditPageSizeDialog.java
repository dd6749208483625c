/*
 * Modal dialog that edits the four ink boundaries of a PageSize through spinners shown in inches
 * or centimetres. Spinner changes go only into a clone of the page size. On accept, and only if
 * some spinner fired a change, the four values are copied back into the original and the owner's
 * printer is saved. Cancel disposes the dialog and drops the clone.
 */
package onyx.mediamanager.steps;

import java.awt.Component;
import java.awt.GridLayout;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;
import onyx.printer.PageSize;

/**
 * Dialog for editing the page margins
 */
class ConfigurePrinterCapabilitiesPanel$EditPageSizeDialog
extends BasicDialog implements ChangeListener, BasicDialog.DialogListener {
	
	boolean metric = false;
	/**
	 * Decimal places shown by each spinner. createInchEdit reads this field, so it must be set
	 * from the property before the spinners are created.
	 */
	private int precision = 1;
	private InchEdit leftSpinner, rightSpinner, topSpinner, bottomSpinner;
	private PageSize original;
	private PageSize workingCopy;
	// Used to determine when the page margins have been changed
	private boolean changed;
	final ConfigurePrinterCapabilitiesPanel owner;
	
	/**
	 * Constructor
	 * @param parent  Parent component
	 * @param pageSize Page margins
	 */
	ConfigurePrinterCapabilitiesPanel$EditPageSizeDialog
	(ConfigurePrinterCapabilitiesPanel panel, Component parent, PageSize pageSize) {
		super(parent, true);
		owner = panel;
		String prec = OnyxApp.getProperty("precision", "1");
		// Integer.parseInt throws NumberFormatException if the precision property is not a whole
		// number.
		precision = Integer.parseInt(prec);
		String m = OnyxApp.getProperty("metric", "false");
		metric = m.equals("true");
		
		// Create the view panel
		TransPanel view = new TransPanel(new GridLayout(2, 4, 10, 10));
		
		// Create the spinners
		leftSpinner = createInchEdit();
		topSpinner = createInchEdit();
		rightSpinner = createInchEdit();
		bottomSpinner = createInchEdit();
		
		// Boundaries are stored in millimetres and converted to inches for the spinners.
		// workingCopy is assigned before the spinner values are set because stateChanged, already
		// registered on each spinner, writes into it.
		if (pageSize != null) {
			original = pageSize;
			workingCopy = pageSize.clone();
			leftSpinner.setValue(UnitConvert.mm2inches
			(pageSize.getLeftInkBoundary()));
			topSpinner.setValue(UnitConvert.mm2inches
			(pageSize.getTopInkBoundary()));
			rightSpinner.setValue(UnitConvert.mm2inches
			(pageSize.getRightInkBoundary()));
			bottomSpinner.setValue(UnitConvert.mm2inches
			(pageSize.getBottomInkBoundary()));
		}
		else {
			// With no page size the spinners keep their defaults and edits land in a fresh
			// PageSize.
			workingCopy = new PageSize();
		}
		
		// Create the components
		view.add(new JLabel(StepUtils.getString("left_margin")));
		view.add(leftSpinner);
		view.add(new JLabel(StepUtils.getString("top_margin")));
		view.add(topSpinner);
		view.add(new JLabel(StepUtils.getString("right_margin")));
		view.add(rightSpinner);
		view.add(new JLabel(StepUtils.getString("bottom_margin")));
		view.add(bottomSpinner);
		view.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		
		// Configure the dialog
		setView(view);
		setTitle(StepUtils.getString("edit_page_margins"));
		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);
		setCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setListener(this);
		setDisposeOnAction(true);
		setIconsOnButtons(false);
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		Object src = e.getSource();
		// Only the boundary of the spinner that fired is updated. The millimetre value is cast to
		// int, which drops the fraction: 12.7 mm is stored as 12.
		if (src == leftSpinner)
			workingCopy.setLeftInkBoundary((int) leftSpinner.getmmValue());
		else if (src == topSpinner)
			workingCopy.setTopInkBoundary((int) topSpinner.getmmValue());
		else if (src == rightSpinner)
			workingCopy.setRightInkBoundary((int) rightSpinner.getmmValue());
		else if (src == bottomSpinner)
			workingCopy.setBottomInkBoundary((int) bottomSpinner.getmmValue());
		// Set by a change event from any of the four spinners; accept uses it to decide whether to
		// copy values and save.
		changed = true;
	}
	
	public void accept() {
		try {
			// commitEdit pushes each editor's text into its spinner value. A ParseException
			// returns without copying values or calling dispose.
			leftSpinner.commitEdit();
			rightSpinner.commitEdit();
			topSpinner.commitEdit();
			bottomSpinner.commitEdit();
		}
		catch (ParseException ex) {
			return;
		}
		
		if (changed) {
			// Values are copied field by field into the original object rather than replacing it,
			// so whoever holds that PageSize sees the new boundaries.
			original.setLeftInkBoundary(workingCopy.getLeftInkBoundary());
			original.setTopInkBoundary(workingCopy.getTopInkBoundary());
			original.setRightInkBoundary(workingCopy.getRightInkBoundary());
			original.setBottomInkBoundary(workingCopy.getBottomInkBoundary());
			
			// Save the printer settings
			owner.printer.save();
		}
		
		dispose();
	}
	
	public void cancel() {
		dispose();
	}
	
	public void help() {}
	
	private InchEdit createInchEdit() {
		// Each spinner reports to this dialog's stateChanged. When its editor is a JTextField the
		// field is made read-only, so values change only through the spinner control.
		InchEdit sp = new InchEdit();
		sp.setDisplay((metric ? InchEdit.DISPLAY_TYPE.CENTIMETERS : InchEdit.DISPLAY_TYPE.INCHES));
		sp.setPrecision(precision);
		sp.addChangeListener(this);
		JComponent jc = sp.getEditor();
		if (jc instanceof JTextField) {
			// Don't let user edit numbers in text field
			((JTextField) jc).setEditable(false);
		}
		
		return sp;
	}
}
