/*
 * Base class for a button that gathers three mode datas from its step when clicked and hands them
 * to a subclass's doProcessWork through a Worker. The step supplies all inputs, and the subclass
 * does the work. If any of the three inputs is missing, the click does nothing.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import onyx.framework.activeobject.ActiveObject;
import onyx.framework.activeobject.CompletionHandler;
import onyx.framework.activeobject.Worker;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;

public abstract class RecalibrationSwatchStep$AbstractRecalibrationDropdownButton extends JButton
{
    /**
     * Set once from the constructor and never changed in this class.
     */
    protected CMSType type;
    /**
     * Not set in this class; a subclass assigns it inside doProcessWork.
     */
    protected IMode mode;
    protected RecalibrationSwatchStep$IRecalibrationProfileStep step;
    final RecalibrationSwatchStep outer;
    
    public RecalibrationSwatchStep$AbstractRecalibrationDropdownButton(RecalibrationSwatchStep outer, String header, CMSType type, RecalibrationSwatchStep$IRecalibrationProfileStep step)
    {
        // JButton's (text, icon) constructor, called here with no icon.
        super(header, null);
        this.outer = outer;
        this.step = step;
        this.type = type;

        addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    IModeData modeData = step.getModeData();
                    IModeData calibrationModeData = step.getCalibrationModeData();
                    IModeData mediaModelModeData = step.getMediaModelModeData();
                    
                    // Without all three inputs the click is dropped silently: no Worker is created
                    // and the step is not told.
                    if(modeData == null || calibrationModeData == null || mediaModelModeData == null)
                    {
                        return;
                    }
                    
                    process(modeData, calibrationModeData, mediaModelModeData);
                }
            });
        
        // The button does not paint its own background, so the panel behind it shows through.
        setOpaque(false);
    }
    
    /**
     * Runs the linearization work on a worker.
     *
     * @param modeData The IModeData to be profiled.
     * @param calibrationModeData The IModeData containing the calibration to be used.
     * @param mediaModelModeData The IModeData containing the media model to be used.
     */
    final void process(IModeData modeData, final IModeData calibrationModeData, final IModeData mediaModelModeData)
    {
        // The Worker gets the job and an empty completion handler, so nothing here waits for the
        // job or reacts when it ends.
        new Worker(
            new onyx.framework.activeobject.Runnable(modeData)
            {
                public void run()
                {
                    // modeData was given to the Runnable constructor and is read back with
                    // getArg(0); the other two come from the captured final parameters.
                    doProcessWork((IModeData)getArg(0), calibrationModeData, mediaModelModeData);
                }
            },
            
            new CompletionHandler()
            {    
                // Left empty; doProcessWork itself must report any outcome to the step.
                public void onCompletion(ActiveObject command)
                {
                }
            });
    }
    
    protected abstract void doProcessWork(IModeData targetModeData, IModeData calibrationModeData, IModeData mediaModeModeData);
}
