package onyx.cutters.generic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

/**
 * Text field for a command template that calls the given listener after every keystroke, on
 * Enter and on focus loss; any text is accepted.
 */
public class GenericCutterTextField extends JTextField implements FocusListener, KeyListener {

	private ActionListener notifyMe;

	public GenericCutterTextField(String value, ActionListener al){
		super(value);
		notifyMe = al;
		this.addKeyListener(this);
		this.addFocusListener(this);
	}

	public void doNotify(){
		// The event has id 0 and an empty command, so listeners can only tell fields apart by
		// getSource.
		notifyMe.actionPerformed(new ActionEvent(this, 0, ""));
	}

	public void keyTyped(KeyEvent event) {

	}

	public void keyPressed(KeyEvent event) {

	}

	/**
	 * Every key release notifies, including arrow and modifier keys, so listeners see the text
	 * after each edit.
	 */
	public void keyReleased(KeyEvent ke) {
		if(ke.getSource() == this){
			doNotify();
		}
	}

	public void focusGained(FocusEvent fe) {

	}

	public void focusLost(FocusEvent fe) {
		if(fe.getSource() == this){
			doNotify();
		}
	}
}
