/*
 * Builds a button that shows its text and icon in one bolder label, with no opaque background or
 * focus painting, and keeps colors for normal, selected and rollover states. Each button owns two
 * check box menu items labelled with the localized "visible" and "floating" strings. Each item
 * returns its owning button, so a handler for an item can find the button it belongs to.
 */
package onyx.framework.controls;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey("framework/controls")
public class ToolButton extends JButton implements MouseListener
{

	private Color normalColor,selectedColor,rolloverColor;
	/**
	 * Kept alongside the model's state; isSelected reads this field, not the model.
	 */
	private boolean selected;
	private VisibleCheckBoxItem visibleCheckBox;
	private FloatingCheckBoxItem floatingCheckBox;

	public ToolButton(String text, ImageIcon icon, Color normalColor,Color selectedColor, Color rolloverColor)
	{
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
		this.rolloverColor = rolloverColor;
		setOpaque(false);
		setFocusPainted(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createEmptyBorder(7, 5, 7, 5));
		JLabel lbl = new JLabel(text, icon, JLabel.CENTER);
		int style = lbl.getFont().getStyle();
		// Adding one to the style turns a plain font (0) into Font.BOLD (1).
		lbl.setFont(lbl.getFont().deriveFont(style+1, lbl.getFont().getSize()));	
		add(lbl);
		// Glue after the label takes up extra width, keeping the label at the left edge.
		add(Box.createHorizontalGlue());
		visibleCheckBox = new VisibleCheckBoxItem(this,getString("visible"));
		floatingCheckBox = new FloatingCheckBoxItem(this,getString("floating"));
		
	}
	/**
	 * Looks up key among the strings the resource provider holds for the ToolButton class.
	 */
	public static String getString(String key){
    	ResourceProvider provider = ResourceProvider.Factory.getInstance();
    	return provider.getString(ToolButton.class, key);
    }
	public VisibleCheckBoxItem getVisibleCheckBox()
	{
		return this.visibleCheckBox;
	}
	public FloatingCheckBoxItem getFloatingCheckBox()
	{
		return this.floatingCheckBox;
	}
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
	}
	/**
	 * Stores the flag before passing it to the button model, so isSelected matches the last value
	 * set here.
	 */
	public void setSelected(boolean selected)
	{
		this.selected = selected;
		super.setSelected(selected);
	}
	public boolean isSelected()
	{
		return this.selected;
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		
	}
	@Override
	public void mousePressed(MouseEvent e) {
		
	}
	@Override
	public void mouseReleased(MouseEvent e) {
		
	}
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	/**
	 * Check box item labelled with the "visible" string; getToolButton gives back the button
	 * passed at creation.
	 */
	public class VisibleCheckBoxItem  extends JCheckBoxMenuItem 
	{
		private ToolButton owner;
		public VisibleCheckBoxItem(ToolButton owner, String text)
		{
			super(text);
			this.owner = owner;
		}
		public ToolButton getToolButton()
		{
			return this.owner;
		}

	}

	public class FloatingCheckBoxItem extends JCheckBoxMenuItem 
	{
		private ToolButton owner;
		public FloatingCheckBoxItem(ToolButton owner, String text)
		{
			super(text);
			this.owner = owner;
		}
		public ToolButton getToolButton()
		{
			return this.owner;
		}

	}

}
