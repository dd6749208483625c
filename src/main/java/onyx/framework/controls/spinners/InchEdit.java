/*
 * Spinner control that keeps its value in inches in an InchEditModel while showing and accepting
 * it in a chosen unit. InchEditFormatter converts between the two using the displayType and
 * precision fields it reads from this object. Five checkbox menu items report clicks to
 * actionPerformed, which switches the unit through setDisplay; that fires a state change so the
 * editor shows the same inches again in the new unit. The constructor must create the model before
 * init, because init installs the model before building the editor and formatter that read it. The
 * mm-named methods scale by Resolution.IN_TO_HMM_CONV in both directions.
 */
package onyx.framework.controls.spinners;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.Resolution;

/**
 * A much smarter formatting class of a JSpinner to do different multi-unit automatic conversions
 *
 */
@LanguageResourceKey("framework/controls")
public class InchEdit extends OnyxSpinner implements ActionListener
{
	// result of the popup clicks
	public enum DISPLAY_TYPE {INCHES, FEET, MILLIMETERS, CENTIMETERS, METERS};

	private static final String INCHES_MARK = "\"";
	private static final String INCHES_MARK_2 = "in";
	private static final String FEET_MARK = "'";
	private static final String FEET_MARK_2 = "ft";
	private static final String CM_MARK = "cm";
	private static final String METERS_MARK = "m";
	private static final String MM_MARK = "mm";
	private static final double CM_PER_INCH = 2.54;

	/**
	 * Popup holding the unit items, built in init; it is not shown from within this class.
	 */
	JPopupMenu mainMenu;
	/**
	 * Holds the value and bounds in inches plus the step; the formatter and editor reach it
	 * through package access.
	 */
	InchEditModel model;

	// default to inches
	DISPLAY_TYPE displayType = DISPLAY_TYPE.INCHES;

	// default precision
	int precision = 4;

	// editor
	InchEditEditor editor;

	// enable popup
	boolean enablePopup = true;

	private JCheckBoxMenuItem chkInches;
	private JCheckBoxMenuItem chkFeet;
	private JCheckBoxMenuItem chkMM;
	private JCheckBoxMenuItem chkCM;
	private JCheckBoxMenuItem chkM;

	public InchEdit()
	{
		this(0.0, 0.0, Double.MAX_VALUE, 1.0);
	}

	public InchEdit(double value, double minimum, double maximum, double stepSize)
	{
		// Assigned before init, because init installs this model before creating the editor whose
		// formatter reads it.
		model = new InchEditModel(this, value, minimum, maximum, stepSize);
		init();
	}

	private void init()
	{
		// create the main popup
		mainMenu = new JPopupMenu();

		// checkboxes
		chkInches= new JCheckBoxMenuItem(getString("inches"));
		chkFeet= new JCheckBoxMenuItem(getString("feet"));
		chkMM= new JCheckBoxMenuItem(getString("millimeters"));
		chkCM= new JCheckBoxMenuItem(getString("centimeters"));
		chkM = new JCheckBoxMenuItem(getString("meters"));

		// add comp
		mainMenu.add(chkInches);
		mainMenu.add(chkFeet);
		mainMenu.addSeparator();
		mainMenu.add(chkMM);
		mainMenu.add(chkCM);
		mainMenu.add(chkM);

		mainMenu.add(new JPopupMenu.Separator());

		// check inches
		chkInches.setSelected(true);

		// add listeners
		chkInches.addActionListener(this);
		chkFeet.addActionListener(this);
		chkMM.addActionListener(this);
		chkCM.addActionListener(this);
		chkM.addActionListener(this);

		// get the old font
		Font font = ((JSpinner.DefaultEditor)getEditor()).getTextField().getFont();

		// set model
		setModel(model);

		// set editor
		editor = new InchEditEditor(this, this, 6);

		// set editor
		setEditor(editor);

		// Reapplies the font read from the default editor's text field before setEditor replaced
		// that editor.
		setFont(font);
		// Must come after setEditor, since setHorizontalAlignment writes to the editor's text
		// field.
		setHorizontalAlignment(SwingConstants.LEFT);

		// add focus listener
		addFocusListener(new InchEditFocusListener(this));
	}

	/**
	 * Unchecks all five items and then checks only the matching one, so the menu tracks the
	 * current unit. The stored inches never change here, only how they are shown. Passing the
	 * current unit returns without firing.
	 */
	public void setDisplay(DISPLAY_TYPE displayType)
	{
		// check if it's the same as before
		if (this.displayType == displayType)
			return;

		this.displayType = displayType;

		// deselect all
		chkInches.setSelected(false);
		chkFeet.setSelected(false);
		chkMM.setSelected(false);
		chkCM.setSelected(false);
		chkM.setSelected(false);

		if (displayType == DISPLAY_TYPE.INCHES)
			chkInches.setSelected(true);
		else if (displayType == DISPLAY_TYPE.FEET)
			chkFeet.setSelected(true);
		else if (displayType == DISPLAY_TYPE.MILLIMETERS)
			chkMM.setSelected(true);
		else if (displayType == DISPLAY_TYPE.CENTIMETERS)
			chkCM.setSelected(true);
		else if (displayType == DISPLAY_TYPE.METERS)
			chkM.setSelected(true);

		// update the field
		fireStateChanged();
	}

	public DISPLAY_TYPE getDisplayType()
	{
		return displayType;
	}

	/**
	 * Set the column width for the editor
	 * @param columns number of columns
	 */
	public void setColumns(int columns)
	{
		editor.setColumns(columns);
	}

	public void setPrecision(int precision)
	{
		if (this.precision != precision)
		{
			this.precision = precision;
			// Fires so the editor reformats with the new maximum fraction digits; with a dot
			// decimal separator, 1.23456 in shows as 1.2346" at precision 4 and as 1.23" at
			// precision 2.
			fireStateChanged();
		}
	}

	public double getInchValue()
	{
		// In null display the text is empty, so 0.0 is returned instead of the number the model
		// still holds.
		if(isNullDisplay()) return 0.0;
		return (Double)model.getValue();
	}

	public double getmmValue()
	{
		if(isNullDisplay()) return 0.0;
		// Scales the stored inches by Resolution.IN_TO_HMM_CONV; setmmValue and the mm range
		// setters divide by the same factor to go back.
		return (Double)model.getValue() * Resolution.IN_TO_HMM_CONV;
	}

	public void setValue(double value)
	{
		model.setValue(value);
	}

	public void setmmValue(double value)
	{
		// Skips the model when the current converted value already matches. Because getmmValue
		// reports 0.0 in null display, setting 0 there returns early and leaves the field empty.
		if (getmmValue() == value)
			return;
		model.setValue(new Double(value / Resolution.IN_TO_HMM_CONV));
	}

	public boolean setMaximum(double value)
	{
		// A maximum below the current minimum is rejected: false is returned and nothing changes.
		if (value >= model.getMinimum())
		{
			model.setMaximum(value);
			// Clamps the current value down to the new bound; with range 0..100 and value 10,
			// setMaximum(5) leaves maximum 5 and value 5.
			if ((Double)model.getValue() > value)
				model.setValue(value);

			return true;
		}
		return false;
	}

	public void setmmMaximum(double value)
	{
		// The boolean from setMaximum is dropped, so a rejected bound passes silently here.
		setMaximum(value / Resolution.IN_TO_HMM_CONV);
	}

	public boolean setMinimum(double value)
	{
		// Mirrors setMaximum: accepted only when not above the maximum, and a value below the new
		// minimum is raised to it.
		if (value <= model.getMaximum())
		{
			model.setMinimum(value);
			if ((Double)model.getValue() < value)
				model.setValue(value);

			return true;
		}
		return false;
	}

	public void setmmMinimum(double value)
	{
		setMinimum(value / Resolution.IN_TO_HMM_CONV);
	}

	public void setStepSize(double value)
	{
		// The step counts in the displayed unit; the model converts it to inches by displayType on
		// each spin.
		model.setStepSize(value);
	}

	public void setHorizontalAlignment(int alignment)
	{
		// Any other constant is ignored without error.
		switch (alignment)
		{ 
		case SwingConstants.CENTER:
		case SwingConstants.LEFT: 
		case SwingConstants.RIGHT: 
		case SwingConstants.LEADING:
		case SwingConstants.TRAILING: 
			editor.getTextField().setHorizontalAlignment(alignment);
			break;

		default:
			break;
		}
	}

	public void enablePopup(boolean value)
	{
		enablePopup = value;
	}

	/**
	 * Each unit item reports here, and the event source picks the unit to switch to.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// check the source and switch to the matching display
		if (e.getSource() == chkInches)
			setDisplay(DISPLAY_TYPE.INCHES);
		else if (e.getSource() == chkFeet)
			setDisplay(DISPLAY_TYPE.FEET);
		else if (e.getSource() == chkMM)
			setDisplay(DISPLAY_TYPE.MILLIMETERS);
		else if (e.getSource() == chkCM)
			setDisplay(DISPLAY_TYPE.CENTIMETERS);
		else if (e.getSource() == chkM)
			setDisplay(DISPLAY_TYPE.METERS);
	}

	/**
	 * Formats a value in the units of getmmValue as this edit shows it: in its display unit, with
	 * the unit mark.
	 */
	public String formatText(Object value)
	{
		// A new formatter on each call reads the current displayType and precision. Dividing first
		// turns the getmmValue-scale input into the inches the formatter expects, and in null
		// display the result is empty.
		return new InchEditFormatter(this).valueToString(((Number) value).doubleValue() / Resolution.IN_TO_HMM_CONV);
	}

	@Override
	public String toString()
	{
		// Returns the text as shown, unit mark included, or an empty string in null display.
		return editor.getTextField().getText();
	}

	/**
	 * Get String localized
	 * @param key resource key
	 * @return String
	 */
	private static String getString(String key)
	{
		// Looks up the localized menu labels keyed by this class.
		return ResourceProvider.Factory.getInstance().getString(
				InchEdit.class, key);
	}
}
