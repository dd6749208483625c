/*
 * Holds one Elitron cutter setting (its name, a rotate-by-180 flag and the names of 11 tools) and
 * supplies a Swing panel that edits it. Each createProxy call registers a new inner panel with the
 * proxy manager. updateProxy rereads the tool names from ElitronTools.xml under the settings
 * folder, falls back to built-in names, and builds the checkbox and button once. The Configure
 * Tools button opens a modal ElitronToolDialog that writes its text fields straight into the
 * shared ToolList array. When okPressed returns true, the panel then writes all 11 names back to
 * the same XML file that ToolFileElitronXMLParser reads.
 */
package onyx.cutters.elitron;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.LayoutUtil;

/**
 * This class represents a setting for the Elitron cutter.
 */
public class ElitronCutterSetting extends AbstractCutterSetting
{	
	/**
	 * Settings folder in the parent of the working directory, since the path is user.dir followed
	 * by ".." and "Settings"; the tool file lives below it.
	 */
	private static final String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator +".."+File.separator+"Settings";

   /**
    * Subfolder of ROOT_DATA_STORE that holds ElitronTools.xml; the read path and the write path
    * both join these two names.
    */
   private static final String APP_DATA_STORE = "CutServerAppData";

    
	/**
	 * Set directly from the panel's checkbox on each click; the panel shows this value only when
	 * it is first built.
	 */
	public boolean rotate180;
	/**
	 * Tool names indexed by tool number 0 to 10; the panel and ElitronToolDialog both read and
	 * overwrite this shared array, and every user of it assumes at least 11 entries.
	 */
	public String[] ToolList;
	/**
	 * Kept on the outer setting so the panel's actionPerformed can recognise the button by
	 * identity.
	 */
	private JButton ToolButton;

	/**
	 * Default Constructor.
	 */
	public ElitronCutterSetting()
	{
        initTransients();
		settingName = "Default";
		rotate180 = false;
		
	}

	/**
	 * Besides storing the name, refreshes every registered proxy so open views show the new name.
	 */
	public void setName(String newName)
	{
		settingName = newName;
		
		// Flag a refresh of the UI so that the dialog gets the updated name.
		proxyManager.updateProxies(); 
	}

	/**
	 * Ignores property and type: each call builds a fresh panel and returns whatever
	 * proxyManager.addProxy gives back for it.
	 */
	public JComponent createProxy(UIProperty property, UIType type)
	{
	    return proxyManager.addProxy(new ConfigurationProxy());
	}

	/**
	 * Escapes a value for use inside a double-quoted XML attribute.
	 */
	private static String escapeXmlAttribute(String value)
	{
		// A null name is written as the literal text null rather than failing.
		if (value == null) return "null";
		// Ampersands are replaced first so the entities added by the later replacements are not
		// escaped again; for example a<"b becomes a&lt;&quot;b.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private class ConfigurationProxy extends JPanel implements ActionListener, 
                                                               FocusListener, ChangeListener, IVisualProxy
	{
	    /**
	     * Guards the one-time component build in updateProxy.
	     */
	    private boolean constructed = false;
		/**
		 * True while updateProxy runs, so stateChanged ignores events fired during the rebuild.
		 */
		private boolean updating = false;
		private JTextField nameField;
		/**
		 * Lets focusGained select the name field's text on the first focus only.
		 */
		private boolean firstTime = true;
		private JLabel rotate180Label;
		private JCheckBox rotate180Check;

        public JComponent getComponent()
        {
            return this;
        }
        
        /**
		 * Loads the tool names and builds the UI on first use.
		 */
		public void updateProxy(Object value /* ignored */){
     
			// Each call rereads the tool file and replaces ToolList, so names edited in memory but
			// not yet saved are lost on refresh.
			updating = true;
			ToolFileElitronXMLParser parse= new  ToolFileElitronXMLParser (null);
			// This path joins with the platform separator, so it names the same file that the
			// save path builds with File.
			String ToolFile = new String(ROOT_DATA_STORE + File.separator + APP_DATA_STORE + File.separator + "ElitronTools.xml");
// Read in the tools
			ToolList = parse.parse(ToolFile);
			// The parser returns null when parsing fails or is cancelled and an 11-slot array
			// otherwise, so after this line ToolList always has 11 slots.
			if (ToolList == null) {
				ToolList = new String[11];
			}
			// Only slot 0 is checked: when the file is missing or has no tool 0, all 11 slots take
			// the defaults, overwriting any other names that were read.
			if (ToolList[0] == null)
			{
			 ToolList[0]="Blade"; ToolList[1]="Pen"; ToolList[2]="Creaser"; ToolList[3]="Mil 3";
			 ToolList[4]="Mil 4"; ToolList[5]="Mil 6"; ToolList[6]="Mil 8"; ToolList[7]="Half-cut";
			 ToolList[8]="45 Blade"; ToolList[9]="Fixed Blade"; ToolList[10]="Generic"; 
			}
			// Components are created once; later refreshes only reload ToolList and leave the
			// checkbox state as it is.
			if ( ! constructed )
			{
	 		   this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	 		   this.setOpaque(false);

	 		   JPanel spacerPanel = new JPanel(); 
	 		   spacerPanel.setLayout(new SpringLayout()); 
	 		   spacerPanel.setOpaque(false); 

	 		   rotate180Label = new JLabel(ElitronCutter.getString("rotate_180"));
	 		   rotate180Check = new JCheckBox();
	 		   rotate180Check.addActionListener(this);
	 		   spacerPanel.add(rotate180Check);
	 		   spacerPanel.add(rotate180Label);
                   rotate180Check.setSelected(rotate180);

	 		   // One row and two columns: the checkbox, then its label.
	 		   LayoutUtil.makeCompactGrid(spacerPanel, 1, 2, 5, 5, 3, 3);
	 		   this.add(spacerPanel);
	 		   	   
	 		   this.add(Box.createVerticalStrut(5));
	            
	            ToolButton = new JButton("Configure Tools");
	            ToolButton.addActionListener(this);
			   this.add(ToolButton);
			   
			   constructed = true;
			}
			
			updating = false;
			
		}

		/**
		 * Overridden from ChangeListener.
		 * @see javax.swing.event.ChangeListener#stateChanged(ChangeEvent)
		 */
		public void stateChanged(ChangeEvent e)
		{
			if ( updating ) return;
		}

		/**
		 * Overridden from Action Listener.
		 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
		 */
		public void actionPerformed(ActionEvent e)
		{	
			// The checkbox updates rotate180 at once, with no separate save step.
			if ((e.getSource() ==  rotate180Check) && rotate180Check !=null)
			{
			   rotate180 = rotate180Check.isSelected();
			}
			
			if ((e.getSource() ==  ToolButton))
			{
				// Modal, so setVisible blocks until the dialog closes; by then the dialog has
				// written its text fields into this setting's ToolList.
				ElitronToolDialog dialog = new ElitronToolDialog(this,true,ElitronCutterSetting.this);
				dialog.setVisible(true);

				if (dialog.okPressed())
				{
					try
					{
						// Same file that updateProxy reads:
						// ROOT_DATA_STORE/CutServerAppData/ElitronTools.xml.
						File file = new File( new File(ROOT_DATA_STORE,APP_DATA_STORE),""  + "ElitronTools.xml"); 
						// createNewFile leaves an existing file alone and FileOutputStream then
						// truncates it; a missing folder makes one of these throw, which is logged
						// below, and the file is not written.
						file.createNewFile();
						FileOutputStream out = new FileOutputStream(file);
						BufferedOutputStream boutstream = new BufferedOutputStream(out);
						OutputStreamWriter writer_outstream;
						// UTF-8 here matches the encoding named in the XML declaration written
						// next.
						writer_outstream = new OutputStreamWriter(boutstream,"UTF-8");
		                int i = 1; 
						String outmarkstring;
						DecimalFormat format = new DecimalFormat();
						format.applyPattern("0");
						outmarkstring = "<?xml version=" + '"' + "1.0" + '"' + " encoding=" + '"' + "utf-8" + '"' +"?>"+ "\n";
    					writer_outstream.write(outmarkstring);
						String fmt = ".xml"; 
						outmarkstring = "<"+ "ElitronTools" +">" + "\n";
	   					writer_outstream.write(outmarkstring);
	   					// Writes exactly 11 Tool elements numbered 0 to 10. ToolNumber must stay
	   					// the first attribute and ToolName the second, because the parser reads
	   					// them by position.
	   					for (i=0;i<11;i++) {
	   						outmarkstring = " <"+ "Tool" + " ToolNumber=" +'"' + i + '"' +" ToolName="+'"'+ escapeXmlAttribute(ToolList[i]) + '"' + "/>"+ "\n";
	   	   					writer_outstream.write(outmarkstring);	
	   					}
	   					outmarkstring = "</"+ "ElitronTools" +">" + "\n";
	   					writer_outstream.write(outmarkstring);
	   					// Closing the writer flushes the buffer and closes the streams beneath it
	   					// before they are closed again.
	   					writer_outstream.close();
	   					boutstream.close();
	   					out.close();
					}
					catch(FileNotFoundException e1){ ErrorLog.getInstance().logError(""+ ElitronCutterSetting.class + ": Could not find the file specified.");}
					catch(UnsupportedEncodingException e2){ ErrorLog.getInstance().logError(""+ ElitronCutterSetting.class + ": Unsupported Encoding Error."); }
					catch(IOException e3){ ErrorLog.getInstance().logError(""+ ElitronCutterSetting.class + ": I/O Error."); }
				}
			}
		}

		  

		/**
		 * Overridden from FocusListener.
		 * @see java.awt.event.FocusListener#focusGained(FocusEvent)
		 */
		public void focusGained(FocusEvent e)
		{
			// Only the first focus on the name field selects its text, so later clicks can place
			// the caret.
			if ( e.getSource() == nameField && firstTime )
			{
				nameField.selectAll();
				firstTime=false;
			}
		}

		/**
		 * Overridden from FocusListener.
		 * @see java.awt.event.FocusListener#focusLost(FocusEvent)
		 */
		public void focusLost(FocusEvent e)
		{
		}

		/**
		 * This method creates a standardized titled, etched border 
		 * used only for this dialog.
		 * @param title The title to be added to the border.
		 * @return The completed border.
		 */
		private Border getTitledBorder(String title)
		{
			Border lineBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
			Border titleBorder = new TitledBorder(lineBorder, title);
			Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
			return BorderFactory.createCompoundBorder(titleBorder, emptyBorder);
		} // getTitledBorder()

		private class LabelListener implements DocumentListener
		{

			public void insertUpdate(DocumentEvent e)
			{
			}

			public void removeUpdate(DocumentEvent e)
			{
			}

			public void changedUpdate(DocumentEvent e)
			{				
			}
		}
	}

}
