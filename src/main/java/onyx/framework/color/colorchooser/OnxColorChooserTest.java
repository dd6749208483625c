package onyx.framework.color.colorchooser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import onyx.framework.activeobject.IResponse;
import onyx.framework.color.colorchooser.OnxColorChooser.IOnxColorChooserPanel;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.ToolPanelUI;

/**
 * A class to test the OnxColorChooser colour panel built.
 */
public class OnxColorChooserTest {

	public static void main(String[] args) {
	
		// Each test is run in turn with a button in a frame; closing any frame exits the program.
		runTest1(false);
		runTest2(false);
		runTest3(false);
		runTest4(false);
		runTest5(false);
		runTest6(false);
	}
	
	/**
	 * Runs this test, either showing the chooser dialog directly or displaying
	 * a frame with a button that opens it.
	 * <p>
	 * The currently selected color is that specified in the OnxColor provided.
	 */
	public static void runTest1(boolean directDialog) {
		
		ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		float data[] = new float[colorSpace.getNumComponents()];
		// Sets the second component to full, which is pure green in sRGB; the alpha is 0.5.
		data[1] = 1.0f;
		OnxColor onxColor = new OnxColor (colorSpace, data, 0.5f);

		if(directDialog == true) {
			new OnxColorChooser(null, onxColor, "",
					true, colorSpace, true, true, null).setVisible(true);
		} else {
			OnxColorChooserConfigureButton ocb = 
				new OnxColorChooserConfigureButton(onxColor, true, colorSpace, true, true, null);
			displayButtonInFrame ("Test1", ocb);
		}
	}

	/**
	 * Runs this test, either showing the chooser dialog directly or displaying
	 * a frame with a button that opens it.
	 * <p>
	 * The currently selected color is that specified in the OnxColor provided.
	 */
	public static void runTest2(boolean directDialog) {
		
		ColorSpace colorSpace = OnxColorSpace.getInstance(3014);
		float data[] = new float[colorSpace.getNumComponents()];
		data[1] = 1.0f;
		OnxColor onxColor = new OnxColor (colorSpace, data, 0.5f);
		if(directDialog == true) {
			// Since the space is 3014 here, the chooser leaves out the RGB panel despite the flag
			// being true.
			new OnxColorChooser(null, onxColor, "", true, colorSpace, true, false, null).setVisible(true);
		} else {
			OnxColorChooserConfigureButton ocb = 
				new OnxColorChooserConfigureButton(onxColor, true, colorSpace, true, false, null);
			displayButtonInFrame ("Test2", ocb);
		}
	}

	/**
	 * Runs this test, either showing the chooser dialog directly or displaying
	 * a frame with a button that opens it.
	 * <p>
	 * The currently selected color is that specified in the OnxColor provided.
	 */
	public static void runTest3(boolean directDialog) {
		
		ColorSpace colorSpace = OnxColorSpace.getInstance(3000);
		float data[] = new float[colorSpace.getNumComponents()];
		data[1] = 1.0f;
		OnxColor onxColor = new OnxColor (colorSpace, data, 0.5f);
		if(directDialog == true) {
			new OnxColorChooser(null, onxColor, "", true, colorSpace, false, false, null).setVisible(true);
		} else {
			OnxColorChooserConfigureButton ocb = 
				new OnxColorChooserConfigureButton(onxColor, true, colorSpace, false, false, null);
			displayButtonInFrame("Test3", ocb);
		}
	}

	/**
	 * Runs this test, either showing the chooser dialog directly or displaying
	 * a frame with a button that opens it.
	 * <p>
	 * The currently selected color is that specified in the OnxColor provided.
	 */
	public static void runTest4(boolean directDialog) {
		
		ColorSpace colorSpace = OnxColorSpace.getInstance(3000);
		float data[] = new float[colorSpace.getNumComponents()];
		data[1] = 1.0f;
		OnxColor onxColor = new OnxColor (colorSpace, data, 0.5f);
		if(directDialog == true) {
			new OnxColorChooser(null, onxColor, "", true, colorSpace, true, true, null).setVisible(true);
		} else {
			OnxColorChooserConfigureButton ocb = 
				new OnxColorChooserConfigureButton(onxColor, true, colorSpace, true, true, null);
			displayButtonInFrame("Test 4", ocb);
		}
	}
	
	/**
	 * Runs this test, either showing the chooser dialog directly or displaying
	 * a frame with a button that opens it.
	 * <p>
	 * The currently selected color is that specified in the OnxColor provided.
	 */
	public static void runTest5(boolean directDialog) {
		
		Collection<IOnxColorChooserPanel> panels = 
			new LinkedList<IOnxColorChooserPanel>();
		panels.add(new TestOnxColorChooserPanel());
		ColorSpace colorSpace = OnxColorSpace.getInstance(3006);
		float data[] = new float[colorSpace.getNumComponents()];
		data[1] = 1.0f;
		OnxColor onxColor = new OnxColor (colorSpace, data, 0.5f);
		if(directDialog == true) {
			new OnxColorChooser(null, onxColor, "", true, colorSpace, true, true, panels).setVisible(true);
		} else {
			OnxColorChooserConfigureButton ocb = 
				new OnxColorChooserConfigureButton(onxColor, true, colorSpace, true, true, panels);
			displayButtonInFrame("Test 5", ocb);
		}
	}

	/**
	 * Runs this test, either showing the chooser dialog directly or displaying
	 * a frame with a button that opens it.
	 * <p>
	 * The currently selected color is that specified in the OnxColor provided.
	 */
	public static void runTest6(boolean directDialog) {
		
		Collection<IOnxColorChooserPanel> panels = 
			new LinkedList<IOnxColorChooserPanel>();
		panels.add(new TestOnxColorChooserPanel());
		ColorSpace colorSpace = OnxColorSpace.getInstance(3006);
		float data[] = new float[colorSpace.getNumComponents()];
		data[1] = 1.0f;
		OnxColor onxColor = new OnxColor (colorSpace, data, 0.5f);
		if(directDialog == true) {
			// With no RGB or components panel, the test panel is the only tab and so is selected.
			new OnxColorChooser(null, onxColor, "", false, null, false, false, panels).setVisible(true);
		} else {
			OnxColorChooserConfigureButton ocb = 
				new OnxColorChooserConfigureButton(onxColor, false, null, false, false, panels);
			displayButtonInFrame("Test 6", ocb);
		}
	}

	
	/**
	 * Displays the specified button inside a new test frame. 
	 */
	public static void displayButtonInFrame(String title, JButton button) {
		
		JFrame frame = new JFrame();
		frame.setTitle(title);
		frame.setSize(new java.awt.Dimension (200, 200));
		frame.setLocation(400, 400);
		frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
		JPanel workingPanel = new JPanel();
		StackedBorderLayout layout = new StackedBorderLayout (5, 5);
		workingPanel.setLayout(layout);
		workingPanel.add(button);
		frame.getContentPane().add(workingPanel);
		frame.setVisible(true);
	}
	
	/**
	 * The panel used in the test instance created.
	 * 
	 */
	public static class TestOnxColorChooserPanel
					extends SavedColorsProviderPanel 
					implements IOnxColorChooserPanel {
		
		
		static OnxColor red = new OnxColor(255, 0, 0);
		static OnxColor blue = new OnxColor(0, 0, 255);
		
		JRadioButton redButton;
		JRadioButton blueButton;
		
		/**
		 * A <tt>Collection</tt> to hold objects registered for color change notification.  
		 */
		private Collection<IResponse> colorChangedListeners;
		
		public TestOnxColorChooserPanel() {
			
			colorChangedListeners = 
					Collections.synchronizedCollection(new LinkedList<IResponse>());
			redButton = ToolPanelUI.getRadioButton("Red");
			redButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					
					setSelectedColor(red, null);
					notifyColorChangedListeners();
				}
			});
			blueButton = ToolPanelUI.getRadioButton("Blue");
			blueButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					
					setSelectedColor(blue, null);
					notifyColorChangedListeners();
				}
			});
			ButtonGroup group = new ButtonGroup();
			group.add(redButton);
			group.add(blueButton);
			this.add(redButton);
			this.add(blueButton);
		}
		
		/**
		 * Overriden to make sure there is a color value, defaulting to red.</p>
		 */
		public OnxColor getColor() {
			
			// The first read of an unset color stores red, so a color is always returned.
			OnxColor color = super.getColor();
			if(color == null) {
				color = red;
				setSelectedColor(color, null);
			}
			return color;
		}
		
		public void setSelectedLocation(Point selectedLocation) {
			
			super.setSelectedLocation(selectedLocation);
			if(blue.equals(getColor()) == true) {
				blueButton.setSelected(true);
			} else {
				redButton.setSelected(true);
			}
			// Listeners are told after the radio buttons have been synced to the stored color.
			notifyColorChangedListeners();
		}

		public void saveColors() {
			
			super.saveColors(getTitle(), false);
		}

		public void loadColors() {
			
			super.loadColors(getTitle(), ColorSpace.getInstance(ColorSpace.CS_sRGB), false);
		}

		public String getTitle() {
			
			return "Test";
		}

		public String getTitleHint() {
			
			return "instructions for what Test does";
		}

		public Component getPanel() {
			
			return this;
		}

		public int getTitleMnemonic() {
			
			return KeyEvent.VK_T;
		}

		public void setColor(OnxColor selectedColor, String selectedColorName) {

			// Colors other than red and blue leave the radio buttons unchanged.
			if(selectedColor.equals(red) == true) {
				redButton.setSelected(true);
			} else if(selectedColor.equals(blue) == true) {
				blueButton.setSelected(true);
			}
		}
		
		/**
		 * Adds the specified listener to the <tt>Collection</tt> of
		 * <tt>IResponse</tt> objects 'responding' to color selection changes.<br><br>
		 * For each listener in the set, the <tt>respond</tt> method will be
		 * called.  
		 * </p>
		 * 
		 * @param l the <tt>IResponse</tt> object to be added to the <tt>Collection</tt>.
		 */
		public void addColorChangedListener(IResponse l) {
			
			if(l != null) {
				if(colorChangedListeners.contains(l) == false) {
					colorChangedListeners.add(l);
				}
			}
		}
		
		/**
		 * Removes the specified listener from the <tt>Collection</tt> of
		 * <tt>IResponse<tt> objects <i>listening</i> to color selection
		 * changes.
		 *  </p>
		 *  
		 *  @param l the <tt>IResponse</tt> object to be removed 
		 *  from the <tt>Collection</tt> of objects waiting to know about 
		 *  color changes.
		 */
		public void removeColorChangedListener(IResponse l) {
			
			if(l != null) {
				if(colorChangedListeners.contains(l) == true) {
					colorChangedListeners.remove(l);
				}
			}
		}
		
		/**
		 * Notifies all registered listeners that the selected color changed.
		 * </p>
		 */
		final void notifyColorChangedListeners() {

			// Iterates over a copy, so listeners may register or unregister while being notified.
			IResponse[] colorChangedListeners = 
				this.colorChangedListeners.toArray(new IResponse[0]);

			for(IResponse colorChangedListener : colorChangedListeners) {
				colorChangedListener.respond();
			}
		}
	}
}
