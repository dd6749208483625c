/*
 * Extends JSpinner so listeners can tell a value that is still moving from one the user has
 * settled on. Pressing an enabled arrow button or the up or down key sets a flag. Releasing it, or
 * releasing Enter, clears the flag and fires an extra change event, so a listener that checks
 * isChanging() can act only on the final value. Null-display mode disables the arrow buttons.
 */
package onyx.framework.controls.spinners;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

@SuppressWarnings("serial")
public class OnyxSpinner extends JSpinner implements KeyListener, MouseListener
{
	private boolean isChanging = false;
	
	/**
	 * When true the arrow buttons are disabled, and formatters such as PercentEditFormatter read
	 * it to show an empty field.
	 */
	private boolean nullDisplay = false;
	
	public OnyxSpinner(SpinnerModel model)
	{
		super(model);
		initialize();
	}
	
	public OnyxSpinner()
	{
		initialize();
	}
	
	/**
	 * The arrow buttons are child components added by the look and feel, so this reaches only the
	 * buttons present when the constructor runs.
	 */
	private void initialize()
	{			
		// Register listener for all Buttons
		for(Component c : this.getComponents())
		{
			if(c instanceof JButton)
				c.addMouseListener(this);
		}
		
		this.getEditor().addKeyListener(this);
		
		JFormattedTextField ftf = getTextField();
		
		if(ftf != null)
			ftf.addKeyListener(this);
	}
	
	/**
	 * Moves the key listeners from the old editor and its text field to the new ones and adds a
	 * commit when focus is lost; the new editor must be a JSpinner.DefaultEditor because of the
	 * cast.
	 */
	@Override
	public void setEditor(JComponent editor)
	{
		// Remove key listener from old editor & replace
		if(getEditor() != null)
			getEditor().removeKeyListener(this);
		if(getTextField() != null)
			getTextField().removeKeyListener(this);

			
		super.setEditor(editor);
		editor.addKeyListener(this);
		JFormattedTextField ftf = ((JSpinner.DefaultEditor)getEditor()).getTextField();
		if(ftf != null)
		{
			ftf.addKeyListener(this);
			ftf.addFocusListener(new FocusAdapter()
			{
				@Override
				public void focusLost(FocusEvent fe)
				{
					try
					{
						ftf.commitEdit();
					}
					catch(ParseException e)
					{
					}
				}
			});
		}
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		setButtonsEnabled();
	}
	
	/**
	 * This method returns false when editing is finished
	 * @return true when values are changing and false on edit finished
	 */
	public boolean isChanging()
	{
		return isChanging;
	}

	/**
	 * Rewrites the text from the committed value so the formatter's output for the new mode shows
	 * at once, such as an empty field when the mode is switched on.
	 */
	public void setNullDisplay(boolean nullDisplay)
	{
		this.nullDisplay = nullDisplay;
		setButtonsEnabled();
		
		DefaultEditor editor = (DefaultEditor)getEditor();
		JFormattedTextField ftf = editor.getTextField();
		try
		{
			ftf.setText("");
			ftf.setText(ftf.getFormatter().valueToString(ftf.getValue()));
		}
		catch(ParseException e)
		{
		}
	}
	
	public boolean isNullDisplay()
	{
		return nullDisplay;
	}

	private void setButtonsEnabled()
	{
		// Buttons are only usable while enabled and not showing a null value
		for(Component c : this.getComponents())
		{
			if(c instanceof AbstractButton)
				c.setEnabled(isEnabled() && !nullDisplay);
		}
	}

	// ---- Mouse Events ----
	@Override
	public void mouseClicked(MouseEvent me)
	{
	}

	@Override
	public void mousePressed(MouseEvent me)
	{
		// Disabled buttons are ignored, so while null display is on no press or release changes
		// the flag.
		if(me.getSource() instanceof JButton && ((JButton)me.getSource()).isEnabled())
			isChanging = true;
	}

	@Override
	public void mouseReleased(MouseEvent me)
	{
		if(me.getSource() instanceof JButton && ((JButton)me.getSource()).isEnabled())
		{
			isChanging = false;
			// Fires even though the model has already reported the new value, so listeners get one
			// event that sees isChanging() false.
			this.fireStateChanged();
		}
	}

	@Override
	public void mouseEntered(MouseEvent me)
	{
	}

	@Override
	public void mouseExited(MouseEvent me)
	{
	}
	
	// ---- Keyboard events ---- 
	@Override
	public void keyTyped(KeyEvent ke)
	{
	}

	@Override
	public void keyPressed(KeyEvent ke)
	{
		if(ke.getKeyCode() == KeyEvent.VK_UP || ke.getKeyCode() == KeyEvent.VK_DOWN)
			isChanging = true;
	}

	@Override
	public void keyReleased(KeyEvent ke)
	{
		if(ke.getKeyCode() == KeyEvent.VK_UP || ke.getKeyCode() == KeyEvent.VK_DOWN)
		{
			isChanging = false;
			this.fireStateChanged();
		}
		else if(ke.getKeyCode() == KeyEvent.VK_ENTER)
		{
			isChanging = false;
			this.fireStateChanged();
		}
	}
	
	// ++++++++++ Public Methods +++++++++
	public JFormattedTextField getTextField()
	{
		JComponent editor = getEditor();
		if(editor instanceof JSpinner.DefaultEditor)
			return ((JSpinner.DefaultEditor)editor).getTextField();
		
		return null;
	}
}
