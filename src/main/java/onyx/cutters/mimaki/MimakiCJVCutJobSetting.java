/*
 * Holds a named, per-job list of HPGL settings and builds its configuration panel. Construction
 * copies the given settings into a private list and sets the name from the resource bundle, and
 * initTransients passes on to each held setting. For the configuration UI property, createProxy
 * registers a new inner panel with the proxy manager. That panel builds itself once: a name field
 * sits above a two-column grid of the user-configurable settings' own editors, and every edit of
 * the name field is written straight back into settingName.
 */
package onyx.cutters.mimaki;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class MimakiCJVCutJobSetting extends AbstractCutterSetting {
	
	/**
	 * Never null after construction. Element order is the row order of the configuration grid.
	 */
	private LinkedList<HPGLSetting> settings;
	
	public MimakiCJVCutJobSetting() 
	 {
		 super();
		 // settings is still null when this runs, which is why initTransients checks for null
		 // before looping. Settings added later by the list constructor are not passed through
		 // initTransients at construction.
		 initTransients();
		 settings = new LinkedList<HPGLSetting>();
		 this.settingName = MimakiCutter.getString("default");
	 }
	 
	 public MimakiCJVCutJobSetting(LinkedList<HPGLSetting> xSettings)
	 {
		 this();
		 // Copies the elements into this object's own list. The setting objects themselves are
		 // shared with the caller's list.
		 settings.addAll(xSettings);

	 }

	 //Methods

	 @Override
	 public void initTransients() {
		 super.initTransients();
		 if(settings!=null)
			 for(HPGLSetting setting: settings)
			 {
				 setting.initTransients();
			 }

	 }


	 public Collection<HPGLSetting> getSettings()
	 {
		 // Returns the live list, so changes made by callers alter this setting and any grid built
		 // afterwards.
		 return settings;
	 }
	 
	 @Override
		public JComponent createProxy(UIProperty uias, UIType uit) 
		{
			// Compared by identity. Any other property gets a plain empty panel that is not
			// registered with the proxy manager.
			if(uias == ICutterSetting.CONFIGURATION_UI)
			{
				return proxyManager.addProxy(new ConfigurationProxy());
			}
			else return new JPanel();
		}

	    
	    private class ConfigurationProxy extends JPanel implements ActionListener,FocusListener, IVisualProxy
	    {
	    	
	    	/**
	    	 * Makes sure the widgets are built once; later updateProxy calls only refresh the name
	    	 * text.
	    	 */
	    	boolean constructed = false;
	    	
	    	JTextField nameField;
	    	boolean firstTime = true;
	    	
	    	  /**
	    	   * True while updateProxy runs, so actionPerformed returns at once for events raised
	    	   * during a programmatic update.
	    	   */
	    	  private boolean updating = false;
	    	  public ConfigurationProxy()
	    	  {
	    		  // updateProxy does not use its argument. This call builds the panel and fills in
	    		  // the current name.
	    		  this.updateProxy(new Object());
	    	  }
	    	  
	    	@Override
			public JComponent getComponent() 
			{
				return this;
			}
	    	/**
	    	 * Every insert, remove or attribute change copies the whole field text into the outer
	    	 * setting's name. The name therefore follows each keystroke with no separate commit
	    	 * step.
	    	 */
	    	private class LabelListener implements DocumentListener 
	    	{
	            public void insertUpdate(DocumentEvent e) {
	                MimakiCJVCutJobSetting.this.settingName = nameField.getText();
	            }
	            public void removeUpdate(DocumentEvent e) 
	            {
	                MimakiCJVCutJobSetting.this.settingName = nameField.getText();
	            }
	            public void changedUpdate(DocumentEvent e) {
	                MimakiCJVCutJobSetting.this.settingName = nameField.getText();
	            }
	        }
	    	@Override
			public void actionPerformed(ActionEvent e) 
			{
				if(updating) return;
				
			}

			
			@Override
			public void focusGained(FocusEvent e) 
			{
				// Only the first focus selects all the text, so the default name can be typed over
				// at once while later focus keeps the caret where it is.
				if(firstTime)
				{
					nameField.selectAll();
					firstTime = false;
				}
				
			}

			@Override
			public void focusLost(FocusEvent e) {
				
			}
			
			

			@Override
			public void updateProxy(Object component) 
			{
				updating = true;
				if(!constructed)
				{
					this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
					this.setAlignmentX(CENTER_ALIGNMENT);
					
					JLabel label = new JLabel(MimakiCutter.getString("name"));
					JPanel tmpPanel ;
					nameField = new JTextField();
					nameField.getDocument().addDocumentListener(new LabelListener());
					nameField.addFocusListener(this);
					
					tmpPanel = new JPanel();
					tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.X_AXIS));
	                tmpPanel.add(label);
	                tmpPanel.add(Box.createHorizontalStrut(5));
	                tmpPanel.add(nameField);
	                this.add(tmpPanel);
	                
	                
					this.add(Box.createVerticalStrut(10));
					JPanel gridPanel = new JPanel();
				    gridPanel.setLayout(new SpringLayout());
					int numComponents = 0;
					
					for(HPGLSetting setting2 : settings)
					{
						// Settings that are not user-configurable get no row, so numComponents
						// counts only the label/editor pairs actually added. For example, three
						// settings with one hidden give two rows and four children.
						if(!setting2.isUserConfigurable())
							continue;
						numComponents++;
						label = null;
						
						label = new JLabel();
						JComponent component2 = null;
						
						label.setText(setting2.getName());
						component2 = setting2.createProxy(HPGLSetting.CONFIGURATION_UI,null);
						// instanceof also fails for null, so a null editor skips setOpaque.
						if(component2 instanceof JComponent)
							component2.setOpaque(false);
						gridPanel.add(label);
						gridPanel.add(component2);
					}
					// The row count from the loop and the two columns must match the children just
					// added to gridPanel.
					LayoutUtil.makeCompactGrid(gridPanel,numComponents,2,5,5,3,3);
					gridPanel.setOpaque(false);
					
					tmpPanel = new JPanel();
					tmpPanel.setOpaque(false);
					tmpPanel.setLayout(new BoxLayout(tmpPanel,BoxLayout.X_AXIS));
					tmpPanel.add(javax.swing.Box.createHorizontalGlue());
					tmpPanel.add(gridPanel);
					tmpPanel.add(javax.swing.Box.createHorizontalGlue());
					
					// The grid and the name field are both fixed to the wider of their preferred
					// widths so they line up. For example, a 220-pixel grid and a 40-pixel field
					// both end up 220 wide, each keeping its own height.
					int gridWidth = Math.max(gridPanel.getPreferredSize().width, nameField.getPreferredSize().width);
					
					Dimension gridSize = gridPanel.getPreferredSize();
					gridSize.width = gridWidth;
					gridPanel.setSize(gridSize);
					gridPanel.setMaximumSize(gridSize);
					gridPanel.setMinimumSize(gridSize);
					
					gridSize = nameField.getPreferredSize();
					gridSize.width = gridWidth;
					nameField.setSize(gridSize);
					nameField.setMaximumSize(gridSize);
					nameField.setMinimumSize(gridSize);
					
					this.add(tmpPanel);
					constructed = true;
				}
				// setText fires the document listener, which writes the same text back into
				// settingName.
				nameField.setText(MimakiCJVCutJobSetting.this.settingName);

				updating = false;

			}
	    	
	    	
	    }


}
