/*
 * Provides a "read swatch" button for a profile step. A click opens a DropdownButtonDialog over
 * the step's swatch table list. When the dialog reports success with mode data, tweakTable hands a
 * ProfileAdjustWork to a new Worker. That work reads the step field and writes the mode field, so
 * the button is the state shared between the UI and the background adjustment.
 */
package onyx.mediamanager.controls;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import onyx.core.colorprocess.IProfileStep;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.printer.IMode;
import onyx.printer.IModeData;

@LanguageResourceKey("mediamanager/controls")
public class TweakSwatchDropdownButton  extends JButton
{
    /**
     * Source of the swatch table list for the dialog and target of ProfileAdjustWork's profile
     * callbacks.
     */
    IProfileStep step ;
    /**
     * Set by ProfileAdjustWork from the chosen mode data; nothing in this class reads it.
     */
    IMode mode;
    
    /**
     * Constructor for TweakSwatchDropdown
     * @param pstep the profile step
     */
    public TweakSwatchDropdownButton(IProfileStep pstep)
    {
        // getString is static because no instance method can be called in the argument to super.
        super(getString("read_swatch"), null);
        this.step = pstep;
        setOpaque(false);

        this.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) 
             {
                 Component source = (Component)e.getSource();
                 // The dialog is owned by the frame that contains the clicked component.
                 final Frame dlg = JOptionPane.getFrameForComponent(source);
    
                 DropdownButtonDialog dropdown = new DropdownButtonDialog(dlg, step, step.getSwatchTableList());      

                 dropdown.setLocationRelativeTo(TweakSwatchDropdownButton.this);
                 dropdown.setVisible(true);
                 
                 // The result is read right after setVisible returns; work starts only when the
                 // dialog succeeded and returned mode data, so other outcomes do nothing.
                 if(dropdown.isSuccessful())
                 {
                     if (dropdown.getModeData() != null)
                     {
                         tweakTable(dropdown.getModeData());
                     }
                 }
             }
         });
    }

    /**
     * Adjusts the table with the chosen mode data in a worker.
     * @param modeData the chosen mode data
     */
    final void tweakTable(final IModeData modeData) 
    {
        // The Worker gets the work and a response that does nothing, and no reference to it is
        // kept; results reach the step only through ProfileAdjustWork's callbacks.
        new Worker(
            new ProfileAdjustWork(this, modeData)
            , 
            new IResponse()
            {
                public void respond() 
                {
                }
            }
        );        
    }

    private static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(TweakSwatchDropdownButton.class, key);
    }
}
