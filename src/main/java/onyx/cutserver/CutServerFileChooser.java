package onyx.cutserver;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterType;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;

/**
 * Extended version of JFileChooser, containing an options panel with a cutter list.
 * @see JFileChooser
 */ 
@LanguageResourceKey("cutserver")
public class CutServerFileChooser extends JFileChooser
{
   /**
    * Shared by every chooser and read once at class load; later choices update it in memory and in
    * job_browse_dir.
    */
   private static String lastPath = OnyxApp.getProperty("job_browse_dir");
   
   private Component m_parent;

   DefaultListModel listModel; 
   public ICutter cutter;
   public ICutterType cutterType;

   private CutServerFileChooserOptionsPanel m_optionsPanel;
   
   /**
    * Creates a CutServerFileChooser using the last browsed directory.
    * @see JFileChooser
    */
   public CutServerFileChooser() { super(lastPath); }

   /** 
    * Creates a CutServerFileChooser using the given current directory.
    * @param currentDirectoryPath the path to a directory. If null, gets the home directory
    * for a current directory.
    * @see JFileChooser
    */
   public CutServerFileChooser(Component parent, String currentDirectoryPath) { super(currentDirectoryPath); m_parent = parent;}

   /**
    * Creates a CutServerFileChooser using the given current directory.
    * @param currentDirectory the current directory to point to.
    * @see JFileChooser
    * @param parent
    */
   public CutServerFileChooser(Component parent, File currentDirectory) { super(currentDirectory); m_parent = parent;}

   /**
    * Creates a CutServerFileChooser using the given FileSystemView.
    * @see JFileChooser
    */
   public CutServerFileChooser(Component parent, FileSystemView fsv) { super(fsv); m_parent = parent;}

   /**
    * Creates a CutServerFileChooser using the given current directory and FileSystemView.
    * @see JFileChooser
    */
   public CutServerFileChooser(Component parent, File currentDirectory, FileSystemView fsv) { super(currentDirectory, fsv);m_parent = parent;}
   
   /**
    * Creates a CutServerFileChooser using the given current directory and FileSystemView. 
    * @see JFileChooser
    */
   public CutServerFileChooser(Component parent, String currentDirectoryPath, FileSystemView fsv) { super(currentDirectoryPath, fsv);m_parent = parent;}

   /**
    * Shows the open dialog with the job file filter and the cutter options panel.
    * @see JFileChooser
    */
   public boolean showOpenDialog() 
   {
      setupOpenDialog();
      
      // The dialog is set up again on every call, which replaces the filter and builds a new
      // options panel each time.
      int returnVal = super.showOpenDialog(m_parent);

      //A file is selected
      if (returnVal == JFileChooser.APPROVE_OPTION) 
      { 
            // Remembers the folder of the first selected file as the starting point for the next
            // browse, even when several are selected.
            lastPath = getSelectedFile().getParent();
            OnyxApp.setProperty("job_browse_dir", lastPath);
      }

      if (returnVal == JFileChooser.APPROVE_OPTION)
         return true;
      else
         return false;
   }

   private void setupOpenDialog() 
   {
      FileFilter filter =  new FileFilter() 
      {
    	     public boolean accept(File fp) 
    	     {
    	    	  // Folders and files with the extension "job" are accepted; a null extension is
    	    	  // rejected.
    	    	  if (fp.isDirectory())
    	    	     return true;
    	    	  String Ext = onyx.core.files.FileUtil.getExtension(fp);
    	    	  if (Ext != null) 
    	    	  {
    	    		  if (Ext.equals("job")) 
    	    		     return true;
    	    		  else 
    	    		     return false;
    	    	   }
    	    	  return false;
    	     }

            //The description of this filter
            public String getDescription() {
                return "Cut Server Job Files (*.job)";
            }
      };
      setFileFilter(filter);      
      this.setAcceptAllFileFilterUsed(false);
      m_optionsPanel = new CutServerFileChooserOptionsPanel(this,this);
      setAccessory(m_optionsPanel);
      setMultiSelectionEnabled(true);
   }  
   
   @Override
   public void approveSelection()
   {
      // Reads the cutter from the options panel before approving, so the selection is fixed at
      // approval; with no cutters configured selectedEntry is null and no cutter is chosen.
      CutServerFileChooserCutterListEntry selectedEntry = m_optionsPanel.cutterCombo.getSelectedItem();
      if (selectedEntry != null)
      {
         cutter = selectedEntry.cutter;
         cutterType = selectedEntry.cutterType;
      }
  
      super.approveSelection();
   }
   
   public ICutter getSelectedCutter()
   {
      return cutter;
   }
   
   public ICutterType getSelectedCutterType()
   {
      return cutterType;
   }
   
   /**
    * Gets a string for the given key from this object's resources. 
    */
   public static String getString(String key)
   {
      return ResourceProvider.Factory.getInstance().getString(CutServerFileChooser.class, key);
   }
}
