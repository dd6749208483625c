/*
 * Spinner for a fraction shown as a percentage: the model stores 0.25 and the field shows 25%. The
 * constructor builds the PercentEditModel first. Then init installs it, together with a
 * PercentEditEditor whose formatter reads this object's precision field and null-display flag.
 */
package onyx.framework.controls.spinners;

import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class PercentEdit extends OnyxSpinner
{
	PercentEditModel model;
	PercentEditEditor editor;

	int precision = 4;
	
	public PercentEdit()
	{
		// Steps by 0.01, which is one percentage point per arrow press.
		this(0.0, 0.0, 1.7976931348623156E306, 0.01);
	}
	
	public PercentEdit(double initialValue, double minValue, double maxValue, double stepSize)
	{
		model = new PercentEditModel(this, initialValue, minValue, maxValue, stepSize);
		
		init();
	}
	
	private void init()
	{
		// Read from the default editor before it is replaced, then applied to the spinner.
		Font f = ((JSpinner.DefaultEditor)getEditor()).getTextField().getFont();
		
		this.setModel(model);
		
		editor = new PercentEditEditor(this, this, 6);
		this.setEditor(editor);
		
		this.setFont(f);
		this.setHorizontalAlignment(SwingConstants.LEFT);

		// On focus loss the text is rewritten from the committed value, which discards any
		// uncommitted text.
		this.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent fe)
			{
				JFormattedTextField ftf = editor.getTextField();
				try
				{
					ftf.setText(ftf.getFormatter().valueToString(ftf.getValue()));
				}
				catch(ParseException e)
				{
				}
			}
		});
	}
	
	public void setColumns(int cols)
	{
		editor.setColumns(cols);
	}
	
	/**
	 * Events fire only on a real change; the formatter uses the new digit count the next time it
	 * formats.
	 */
	public void setPrecision(int precision)
	{
		if(this.precision != precision)
		{
			this.precision = precision;
			fireStateChanged();
		}
	}
	
	public void setValue(double value)
	{
		model.setValue(value);
	}
	
	public double getPercentValue()
	{
		return model.getValue().doubleValue();
	}
	
	/**
	 * Returns false and leaves the model alone if the range would invert. Equal bounds are
	 * allowed: with a minimum of 0.2, a maximum of 0.2 is accepted but 0.1 is not.
	 */
	public boolean setMaximum(double max)
	{
		// Don't allow this if it is smaller than min!
		if(max >= model.getMinimum())
		{
			model.setMaximum(max);
			return true;
		}
		else
			return false;
	}
	
	public boolean setMinimum(double min)
	{
		// Don't allow this if it is larger than max!
		if(min <= model.getMaximum())
		{
			model.setMinimum(min);
			return true;
		}
		else
			return false;
	}
	
	public void setStepSize(double stepSize)
	{
		model.setStepSize(stepSize);
	}

	// +++++++ Alignment +++++++++
	// Only possibilities are SwingConstants Left, Right, Center, Leading, Trailing
	public void setHorizontalAlignment(int align)
	{
		switch(align)
		{
			case SwingConstants.LEFT:
			case SwingConstants.RIGHT:
			case SwingConstants.CENTER:	
			case SwingConstants.LEADING:
			case SwingConstants.TRAILING:
				editor.getTextField().setHorizontalAlignment(align);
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
}
