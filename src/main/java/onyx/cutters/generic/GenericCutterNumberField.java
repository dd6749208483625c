/*
 * Text field for a number that notifies one ActionListener on Enter, on focus loss, and after
 * every key release that leaves text parseable as a Double. A release that leaves the text
 * unparseable removes the character before the caret instead, and sends no notice.
 */
package onyx.cutters.generic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public class GenericCutterNumberField extends JTextField implements FocusListener, KeyListener {
	
	private ActionListener notifyMe;
	
	/**
	 * The listener is both registered as the field's action listener and kept for doNotify.
	 */
	public GenericCutterNumberField(Double value, ActionListener al){
		super(value.toString());
		addActionListener(al);
		notifyMe = al;
		this.addKeyListener(this);
		this.addFocusListener(this);
	} 
	
	public void doNotify(){
		notifyMe.actionPerformed(new ActionEvent(this, 0, "")); 
	}  
	
	public void keyTyped(KeyEvent event) {
		
	}

	public void keyPressed(KeyEvent event) {
		
	}

	public void keyReleased(KeyEvent ke) {
		
		if(ke.getSource() == this){
			if(ke.getKeyCode() == KeyEvent.VK_ENTER) {
				doNotify();
			} else {
				try{
					Double.valueOf(getText());
				} catch(NumberFormatException e){
					// remove the character just typed before the caret
					try{
						int caretPos = getSelectionStart();
						
						// With text "12a" and the caret at 3, this keeps "12". With the caret at
						// 0, substring(0, -1) throws and the text is left as it is.
						String beforeCaret = getText().substring(0, caretPos - 1);
						setText(beforeCaret + getText().substring(caretPos));
							
					} catch(IndexOutOfBoundsException iOe){
						// TODO: discard text or silently accept or something 
					}

					return;
				}
				
				doNotify();
			}
		}
	}

	/* Focus Listener */
	public void focusGained(FocusEvent fe) {

	}

	public void focusLost(FocusEvent fe) {
		if(fe.getSource() == this){
			doNotify();
		}
	}

}
