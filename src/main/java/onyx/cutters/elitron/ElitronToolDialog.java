/*
 * A modal dialog that shows one text field per Elitron tool, each seeded from the setting's
 * ToolList, and copies every field back into that array whenever the dialog handles an action. The
 * settings panel opens it from its Configure Tools button, then checks okPressed and writes the
 * updated names to the tool file. Eleven tools are assumed throughout: the field array, the label
 * loop, the copy loop and the grid's row count must all change together.
 */
package onyx.cutters.elitron;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.LayoutUtil;

/**
 * This modal dialog allows the user set Elitron Tool names.
 */
public class ElitronToolDialog extends BasicDialog implements ChangeListener
{
    /**
     * The setting whose shared ToolList seeds the fields and receives the edits.
     */
    private ElitronCutterSetting setting;
	private JPanel   content;
	/**
	 * One field per tool number 0 to 10, in the same order as ToolList.
	 */
	JTextField[] ToolNameEdit = new JTextField[11];
	private int LastRow;
    private boolean okPressed = false;

	
	public ElitronToolDialog(Component parent, boolean modal, ElitronCutterSetting im)
	{
		super(parent, modal);
		this.setting = im;
		LastRow = 0;
		setupUI();
	} 

	/**
	 * Set up the User Interface for the dialog.
	 */
	private void setupUI()
	{
		setTitle("Configure Tools");
        int i=0;
        JLabel[] ToolNameLabel = new JLabel[11];

        for (i=0;i<11;i++)
        {
        	// Labels read 1 to 11, one above the index stored in ToolList and written to the file
        	// as ToolNumber.
        	ToolNameLabel[i]= new JLabel(""+(i+1));
        	ToolNameLabel[i].setAlignmentY(JLabel.CENTER_ALIGNMENT);
        	// Needs ToolList to hold at least 11 entries; updateProxy makes sure it does before
        	// the dialog is opened.
        	ToolNameEdit[i]= new JTextField(setting.ToolList[i]);
         }
        LastRow = 0;
        // Name
	    JLabel toolName = new JLabel("Tool Name");
	    JPanel bottom = new JPanel();
	    bottom.setLayout(new SpringLayout());
	    // The strut fills the first column of the header row so the title sits above the text
	    // fields.
	    bottom.add(Box.createHorizontalStrut(10));
	    bottom.add(toolName);
	    for (i = 0; i < 11; i++)
	    {
	 	 bottom.add(ToolNameLabel[i]);
	 	 bottom.add(ToolNameEdit[i]);
	    }
	    // Header row plus one row per tool.
	    LayoutUtil.makeCompactGrid(bottom, 12, 2, 5, 5, 3, 3);

	    JPanel spacerPanel = new JPanel();
	    spacerPanel.setLayout(new BoxLayout(spacerPanel, BoxLayout.X_AXIS) );
	    spacerPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
	    spacerPanel.setOpaque(false);
	    spacerPanel.add(Box.createHorizontalStrut(20));
	    	    
		this.content = new JPanel();
		this.content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS) );
		this.content.setOpaque(false);

	    content.add(Box.createVerticalStrut(10));
		content.add(spacerPanel);
	    content.add(Box.createVerticalStrut(10));
	    content.add(bottom);
		
	    this.setView(content);
	    this.setAcceptVisible(true);
	    
	} // setupUI()

	public void actionPerformed(ActionEvent e)
	{
		int i=0;

		for (i = 0; i < 11; i++)
	    	{
			// Every field is copied, changed or not, before the superclass handles the event.
			setting.ToolList[i] = ToolNameEdit[i].getText();
		}
	
		super.actionPerformed(e);
	}

	// //////////////////////////////////////////////////////////////////////////
	// Implementation of the ChangeListener interface
	// //////////////////////////////////////////////////////////////////////////

	public void stateChanged(ChangeEvent e)
	{
	}

	 /**
	 * This method creates a standardized titled, etched border used only for
	 * this dialog.
	 *
	 * @param title
	 *            The title to be added to the border.
	 * @return The completed border.
	 */
	private Border getTitledBorder(String title)
	{
	    Border lineBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
	    Border titleBorder = new TitledBorder(lineBorder, title);
	    Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	    Border compoundBorder = BorderFactory.createCompoundBorder(titleBorder,
	            emptyBorder);
	    return compoundBorder;
	} // getTitledBorder()


	public void accept()
	{
		// Records acceptance in the field.
		okPressed = true;	
	}

	public void cancel()
	{
		
	}

	public void help()
	{
		
	}

	/**
	 * Returns true on every call, so the settings panel writes the tool file each time the dialog
	 * closes.
	 */
	public boolean okPressed() 
	{
		return true;
	}
}
