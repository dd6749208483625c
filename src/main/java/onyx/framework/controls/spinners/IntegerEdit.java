package onyx.framework.controls.spinners;

import java.awt.Font;

import javax.swing.JSpinner;
import javax.swing.SwingConstants;

/**
* JSpinner for postive and negative integers
*
*/
public class IntegerEdit extends OnyxSpinner
{
	// spinner model
	IntegerEditModel model;

	// editor
	IntegerEditEditor editor;

	/**
	 * Default constructor
	 */
	public IntegerEdit()
	{
		// The range is 0 to Integer.MAX_VALUE with a step of 1.
		this(0, 0, Integer.MAX_VALUE, 1);
	}

	/**
	 * Constructor with default params
	 * @param iValue default value
	 * @param iMin min value
	 * @param iMax max value
	 * @param iStep step size
	 */
	public IntegerEdit(int iValue, int iMin, int iMax, int iStep)
	{
		// create model
		model = new IntegerEditModel(this, iValue, iMin, iMax, iStep);

		// init GUI
		init();
	}

	/**
	 * Initialize GUI
	 */
	private void init()
	{
		// get the old font
		Font font = ((JSpinner.DefaultEditor)getEditor()).getTextField().getFont();

		// set model
		setModel(model);

		// set editor
		editor = new IntegerEditEditor(this, this, 6);

		// set editor
		setEditor(editor);

		// These calls need the new editor, so they must come after setEditor.
		setFont(font);
		setHorizontalAlignment(SwingConstants.LEFT);

		// add focus listener
		addFocusListener(new IntegerEditFocusListener(this));
	}

	/**
	 * Set the text field columns
	 * @param iCol number of columns
	 */
	public void setColumns(int iCol)
	{
		editor.setColumns(iCol);
	}

	/**
	 * Set an integer value
	 * @param iValue integer value
	 */
	public void setValue(int iValue)
	{
		model.setValue(iValue);
	}

	/**
	 * Set a maximum value
	 * @param iValue integer value
	 * @return true if value is valid
	 */
	public boolean setMaximum(int iValue)
	{
		if (iValue >= model.getMinimum())
		{
			model.setMaximum(iValue);
			return true;
		}
		return false;
	}

	/**
	 * Set a minimum value
	 * @param iValue integer value
	 * @return true if value is valid
	 */
	public boolean setMinimum(int iValue)
	{
		if (iValue <= model.getMaximum())
		{
			model.setMinimum(iValue);
			return true;
		}
		return false;
	}

	/**
	 * Set the step size
	 * @param iValue integer value
	 */
	public void setStepSize(int iValue)
	{
		model.setStepSize(iValue);
	}

	/**
	 * Set the alignment of the number on the text field
	 * @param iAlign possible values: SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.LEADING, SwingConstants.TRAILING
	 */
	public void setHorizontalAlignment(int iAlign)
	{
		switch (iAlign)
		{
		case SwingConstants.CENTER:
		case SwingConstants.LEFT:
		case SwingConstants.RIGHT:
		case SwingConstants.LEADING:
		case SwingConstants.TRAILING:
			editor.getTextField().setHorizontalAlignment(iAlign);
			break;

		default:
			break;
		}
	}

	@Override
	public String toString()
	{
		return editor.getTextField().getText();
	}

	/**
	 * The model stores an int, so the boxed value is an Integer.
	 */
	@Override
	public Integer getValue()
	{
		return (Integer)super.getValue();
	}
}
