/*
 * A progress bar that shows the rip state of one IRipable and serves as its own visual proxy. Each
 * updateProxy call reads the current status and sets the label and a 0-100 value.
 */
package onyx.core.source;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

import onyx.core.process.IRipable;
import onyx.core.process.RipStatus;
import onyx.framework.ui.IVisualProxy;

public class RipStatusMicroUI extends JProgressBar implements IVisualProxy
{
	private final String idleString;
	private final String interpretingString;
	private final String renderingString;
	private final IRipable ripable;
	
	public RipStatusMicroUI(IRipable ripable)
	{
		this.ripable = ripable;
		
		setOpaque(false);
		
		setMinimum(0);
		setMaximum(100);
		setStringPainted(true);
		
		// The labels are looked up once here and reused on every update.
		idleString = Source.getString("idle");
		interpretingString = Source.getString("interpreting");
		renderingString = Source.getString("rendering");
	}

	public JComponent getComponent()
	{
		return this;
	}

	public void updateProxy(Object context)
	{
		RipStatus ripStatus = ripable.getRipStatus();
		switch(ripStatus.state)
		{
			case IDLE: 
					setString(idleString);
					setValue(0);
					break;
			case INTERPRETING:
					setString(interpretingString);
					// Progress is scaled and truncated, so 0.456 shows as 45.
					setValue((int)(ripStatus.progress*100f));
					break;
			case RENDERING:
					setString(renderingString);
					setValue((int)(ripStatus.progress*100f));
					break;
			default:
					setString("");
					setValue(0);
		}
		
		repaint();
	}
}
