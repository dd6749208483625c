/*
 * Builds a wizard's row of round navigation buttons and relays their clicks to the listener passed
 * in, tagged with BACK_BUTTON, CANCEL_BUTTON, NEXT_BUTTON or FINISH_BUTTON as the event id.
 * setNavigationButtons rebuilds the row from scratch on each call and carries keyboard focus over
 * to the new button of the same role. enableButton acts on whichever buttons that call built last,
 * so enable states must be set again after every rebuild.
 */
package onyx.mediamanager.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.wizard.WizardUtils.RoundButton;
import onyx.mediamanager.wizard.WizardUtils.WizardButton;

@SuppressWarnings("serial")
@LanguageResourceKey("mediamanager/controls")
public class NavigationButtonPanel extends TransPanel implements ActionListener
{
	private ActionListener parentListener;
	private boolean opaque = false;
	
	public static final int BACK_BUTTON = 0;
	public static final int CANCEL_BUTTON = 1;
	public static final int NEXT_BUTTON = 2;
	public static final int FINISH_BUTTON = 3;
	
	private RoundButton backButton;
	private RoundButton cancelButton;
	private RoundButton nextButton;
	private RoundButton finishButton;
	
	private Component focusedComponent;
	private ArrayList<Component> focusableComponents = new ArrayList<Component>(); 
	
	public NavigationButtonPanel(ActionListener parentListener)
	{
		this.parentListener = parentListener;
		
		setLayout(new StackedBorderLayout(2, 2));
		
		backButton = createButton(WizardButton.BACK, getString("back"));
		backButton.setFocusable(true);
		backButton.setOpaque(opaque);
	}
	
	/**
	 * Every visible button passes through here, so it is wired to actionPerformed and listed as
	 * focusable.
	 */
	protected void addButton(JButton button)
	{
		button.addActionListener(this);
		add(button, "WestCenter");
		focusableComponents.add(button);
	}
	
	public void setNavigationButtons(boolean backVisible, boolean cancelVisible, boolean nextVisible, boolean finishVisible)
	{
		// Next and Finish share one slot, and Finish wins when both are requested.
		if (finishVisible)
			nextVisible = false;
		
		boolean backFocus = false;
		boolean cancelFocus = false;
		boolean nextFocus = false;
		boolean finishFocus = false;
		
		// Focus is read before removeAll because the old buttons are discarded below.
		if (backButton != null && backButton.hasFocus())
			backFocus = true;
		if (cancelButton != null && cancelButton.hasFocus())
			cancelFocus = true;
		if (nextButton != null && nextButton.hasFocus())
			nextFocus = true;
		if (finishButton != null && finishButton.hasFocus())
			finishFocus = true;
		
		removeAll();
		focusableComponents.clear();
		
		// New button objects each time, so states set earlier through enableButton do not carry
		// over.
		backButton = createButton(WizardButton.BACK, getString("back"));
		cancelButton = createButton(WizardButton.CANCEL, getString("cancel_description"));
		nextButton = createButton(WizardButton.NEXT, getString("next"));
		finishButton = createButton(WizardButton.FINISH, getString("finish"));
		
		backButton.setFocusPainted(true);
		cancelButton.setFocusPainted(true);
		nextButton.setFocusPainted(true);
		finishButton.setFocusPainted(true);
		// Stays null unless the button of the same role had focus before and is visible now;
		// callers read it through getFocusedComponent.
		focusedComponent = null;
		
		if (backVisible)
		{
			addButton(backButton);
			if (backFocus)
				focusedComponent = backButton;
		}
		else
		{
			// A hidden button leaves a strut of its own width, so the remaining buttons keep their
			// slots.
			add(Box.createHorizontalStrut(backButton.getPreferredSize().width), "WestCenter");
		}
		
		if (cancelVisible)
		{
			addButton(cancelButton);
			if (cancelFocus)
				focusedComponent = cancelButton;
		}
		else
		{
			add(Box.createHorizontalStrut(cancelButton.getPreferredSize().width), "WestCenter");
		}
		
		if (nextVisible || finishVisible)
		{
			if (finishVisible)
			{
				addButton(finishButton);
				if (finishFocus)
					focusedComponent = finishButton;
			}
			else
			if (nextVisible)
			{
				addButton(nextButton);
				if (nextFocus)
					focusedComponent = nextButton;
			}
		}
		else
		{
			add(Box.createHorizontalStrut(nextButton.getPreferredSize().width), "WestCenter");
		}
		
		validate();
		repaint();
	}
	
	private ImageIcon getImage(String name)
	{
		return ImageUtil.createImageIcon(getClass(), name);
	}
	
	public ArrayList<Component> getFocusableComponents()
	{
		// Returns the live list, which the next rebuild clears and refills.
		return focusableComponents;
	}
	
	public Component getFocusedComponent()
	{
		return focusedComponent;
	}
	
	private RoundButton createButton(WizardButton type, String toolTip)
	{
		// All buttons are 32x32; a null tooltip leaves none set.
		RoundButton button = new RoundButton(type, new Dimension(32, 32));
		if (toolTip != null)
			button.setToolTipText(toolTip);
		return button;
	}
	
	public void enableButton(int button, boolean enable)
	{
		// Unknown ids are ignored, as are buttons not yet built.
		switch (button)
		{
			case BACK_BUTTON:
				if (backButton != null)
					backButton.setEnabled(enable);
				break;
			case CANCEL_BUTTON:
				if (cancelButton != null)
					cancelButton.setEnabled(enable);
				break;
			case NEXT_BUTTON:
				if (nextButton != null)
					nextButton.setEnabled(enable);
				break;
			case FINISH_BUTTON:
				if (finishButton != null)
					finishButton.setEnabled(enable);
				break;
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Matches by identity against the current buttons, then sends a new event whose source is
		// this panel and whose id and command name the button.
		if (e.getSource() == backButton)
		{
			parentListener.actionPerformed(new ActionEvent(this, BACK_BUTTON, "BACK_BUTTON"));
		}
		else
		if (e.getSource() == cancelButton)
		{
			parentListener.actionPerformed(new ActionEvent(this, CANCEL_BUTTON, "CANCEL_BUTTON"));
		}
		else
		if (e.getSource() == nextButton)
		{
			parentListener.actionPerformed(new ActionEvent(this, NEXT_BUTTON, "NEXT_BUTTON"));
		}
		else
		if (e.getSource() == finishButton)
		{
			parentListener.actionPerformed(new ActionEvent(this, FINISH_BUTTON, "FINISH_BUTTON"));
		}
	}
	
	public static String getString(String key)
	{
		ResourceProvider resourceProvider = ResourceProvider.Factory.getInstance();
		return resourceProvider.getString(NavigationButtonPanel.class, key);
	}
}
