/*
 * A Swing panel that shows one icon and lets the user pick one of nine anchor positions by
 * pressing inside a 3x3 grid over it. A press on the label is mapped to a row and a column by
 * comparing the point with thirds of the label's size. setAnchorPosition then swaps the icon and
 * tells the registered listeners. Icons are loaded once into static fields when the class
 * initialises. A main method opens a demo frame that prints each change.
 */
package onyx.core.source.variabledata.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.utils.ImageUtil;

public class AnchorPositionSelector extends JPanel
		implements MouseListener {

	/**
	 * The constants run row by row from top to bottom, left to right within each row.
	 */
	public static enum Anchor {
		
		TOP_LEFT, TOP_CENTER, TOP_RIGHT, MIDDLE_LEFT, MIDDLE_CENTER, MIDDLE_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
		
	}

	private JLabel iconLabel;
	private Anchor currentAnchor;
	
	/**
	 * These are resolved through ImageUtil relative to this class, once for all instances.
	 */
	private static ImageIcon topLeftIcon = getIcon("images/position.png");
	private static ImageIcon topCenterIcon = getIcon("images/position_top_center.png");
	private static ImageIcon topRightIcon = getIcon("images/position_top_right.png");
	
	private static ImageIcon middleLeftIcon = getIcon("images/position_middle_left.png");
	private static ImageIcon middleCenterIcon = getIcon("images/position_middle_center.png");
	private static ImageIcon middleRightIcon = getIcon("images/position_middle_right.png");
	
	private static ImageIcon bottomLeftIcon = getIcon("images/position_bottom_left.png");
	private static ImageIcon bottomCenterIcon = getIcon("images/position_bottom_center.png");
	private static ImageIcon bottomRightIcon = getIcon("images/position_bottom_right.png");
	
	/**
	 * This list is synchronized, and notifyListeners copies it before iterating.
	 */
	private List<Listener> listeners;

	public AnchorPositionSelector() {
		
		setOpaque(false);
		setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		
		iconLabel = new JLabel();
		iconLabel.setFocusable(true);
		
		add(Box.createHorizontalGlue());
		add(iconLabel);
		add(Box.createHorizontalGlue());
		
		listeners = Collections.synchronizedList(new LinkedList<Listener>());
		
		iconLabel.addMouseListener(this);

		// currentAnchor is still null here, so the equality check fails and the icon is set. No
		// listener can be registered yet, so nobody is notified.
		setAnchorPosition(Anchor.TOP_LEFT);
		
	}
	
	public void setAnchorPosition(Anchor anchor){
	
		// Setting the anchor that is already current returns early without notifying listeners. A
		// null anchor throws a NullPointerException here.
		if(anchor.equals(currentAnchor)){
			return;
		}
		
		currentAnchor = anchor;
		
		switch(currentAnchor){
		case TOP_LEFT:
			iconLabel.setIcon(topLeftIcon);
			break;
		case TOP_CENTER:
			iconLabel.setIcon(topCenterIcon);
			break;
		case TOP_RIGHT:
			iconLabel.setIcon(topRightIcon);
			break;
		case MIDDLE_LEFT:
			iconLabel.setIcon(middleLeftIcon);
			break;
		case MIDDLE_CENTER:
			iconLabel.setIcon(middleCenterIcon);
			break;
		case MIDDLE_RIGHT:
			iconLabel.setIcon(middleRightIcon);
			break;
		case BOTTOM_LEFT:
			iconLabel.setIcon(bottomLeftIcon);
			break;
		case BOTTOM_CENTER:
			iconLabel.setIcon(bottomCenterIcon);
			break;
		case BOTTOM_RIGHT:
			iconLabel.setIcon(bottomRightIcon);
			break;
		}
		
		notifyListeners();
		
	}
	
	public Anchor getAnchorPosition(){
		
		return currentAnchor;
		
	}
	
	public void addListener(Listener listener){
		
		// Adding the same listener twice has no effect, so each listener is notified once per
		// change.
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
		
	}
	
	public void removeListener(Listener listener){
		
		listeners.remove(listener);
		
	}
	
	public void mousePressed(MouseEvent e) {
		
		if(!isEnabled()){
			return;
		}
		
		// Only presses on the icon label count, since this is the only component this listener is
		// registered on.
		if(e.getSource() != iconLabel){
			return;
		}
			
		// Focus is requested for the panel itself, not for the label.
		requestFocusInWindow();
		
		float x = (float) e.getX();
		float y = (float) e.getY();
		
		// The branches are tested in order, so a point exactly on a boundary goes to the earlier
		// row or column. For example, with a width of 90 the boundary is d = 29.97, and x = 29.97
		// matches both isLeft and isCenter, so it is treated as left.
		if(isTop(y) && isLeft(x)){
			//Top Left
			setAnchorPosition(Anchor.TOP_LEFT);
		} else if(isTop(y) && isCenter(x)){
			//Top Center
			setAnchorPosition(Anchor.TOP_CENTER);
		} else if(isTop(y) && isRight(x)){
			//Top Right
			setAnchorPosition(Anchor.TOP_RIGHT);
		} else if(isMiddle(y) && isLeft(x)){
			//Middle Left
			setAnchorPosition(Anchor.MIDDLE_LEFT);
		} else if(isMiddle(y) && isCenter(x)){
			//Middle Center
			setAnchorPosition(Anchor.MIDDLE_CENTER);
		} else if(isMiddle(y) && isRight(x)){
			//Middle Right
			setAnchorPosition(Anchor.MIDDLE_RIGHT);
		} else if(isBottom(y) && isLeft(x)){
			//Bottom Left
			setAnchorPosition(Anchor.BOTTOM_LEFT);
		} else if(isBottom(y) && isCenter(x)){
			//Bottom Center
			setAnchorPosition(Anchor.BOTTOM_CENTER);
		} else if(isBottom(y) && isRight(x)){
			//Bottom Right
			setAnchorPosition(Anchor.BOTTOM_RIGHT);
		}
		
	}

	public void mouseClicked(MouseEvent e) {
		// Do Nothing
	}

	public void mouseReleased(MouseEvent e) {
		// Do Nothing
	}

	public void mouseEntered(MouseEvent e) {
		// Do Nothing
	}

	public void mouseExited(MouseEvent e) {
		// Do Nothing
	}

	/**
	 * 0.333 approximates one third. For a label 90 pixels wide, x from 0 to 29.97 counts as left.
	 */
	private boolean isLeft(float x) {
		
		if(x <= iconLabel.getWidth() * .333f){
			return true;
		} else {
			return false;
		}

	}
	
	
	private boolean isCenter(float x) {
		
		float d = iconLabel.getWidth() * .333f;
		
		if(x >= d && x <= d + d){
			return true;
		} else {
			return false;
		}

	}
	
	private boolean isRight(float x) {
		
		float d = iconLabel.getWidth() * .333f;
		
		if(x >= d + d && x <= d + d + d){
			return true;
		} else {
			return false;
		}

	}
	
	private boolean isTop(float y) {
		
		if(y <= iconLabel.getHeight() * .333f){
			return true;
		} else {
			return false;
		}

	}
	
	private boolean isMiddle(float y) {
		
		float d = iconLabel.getHeight() * .333f;

		if(y >= d && y <= d + d){
			return true;
		} else {
			return false;
		}

	}
	
	private boolean isBottom(float y) {
		
		float d = iconLabel.getHeight() * .333f;
		
		// There is no upper bound here, so every y from two thirds of the height downwards counts
		// as bottom.
		if(y >= d + d){
			return true;
		} else {
			return false;
		}

	}
	
	private void notifyListeners(){
		
		// Copying to an array lets a listener add or remove listeners during its callback without
		// disturbing this loop.
		Listener[] temp = listeners.toArray(new Listener[0]);
		
		for(Listener listener : temp){
			listener.selectionChanged(this);
		}
		
	}
	
	private static ImageIcon getIcon(String path) {
		
		return ImageUtil.createImageIcon(AnchorPositionSelector.class,path);
		
	}
	
	/**
	 * The demo listener reads the selector it captured, not the source argument.
	 */
	public static void main(String[] args){
		
		JFrame frame = new JFrame();
		JPanel panel = new JPanel();
		final AnchorPositionSelector selector = new AnchorPositionSelector();
		
		selector.addListener(new Listener(){

			public void selectionChanged(AnchorPositionSelector source) {
				System.out.println("Selection Changed: " + selector.getAnchorPosition());
			}
			
		});
		
		panel.add(selector);
		frame.add(panel);
		
		frame.pack();
		
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		
	}
	
	/**
	 * Called once after each actual change of anchor, with the selector that changed.
	 */
	public interface Listener {
		
		public void selectionChanged(AnchorPositionSelector source);
		
	}

}
