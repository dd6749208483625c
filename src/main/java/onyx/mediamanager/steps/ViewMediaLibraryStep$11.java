/*
 * Background task that deletes a batch of mode data entries and then makes sure their mode still
 * has a default entry of the same CMS type. Every entry is treated as sharing the mode and type of
 * the first one. After removal, if no remaining entry of that type is the default, the first
 * remaining one is made the default and the mode is saved. The media tree then reloads that mode.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;
import java.util.Collection;

import onyx.mediamanager.printer.WorkflowMode;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;

class ViewMediaLibraryStep$11 extends ViewMediaLibraryStep$VMLProgressDisplay
{
   final ArrayList modeData;

   final ViewMediaLibraryStep step;

    ViewMediaLibraryStep$11(ViewMediaLibraryStep step, String s, ArrayList arraylist)
    {
        super(step, s);
        this.step = step;
        modeData = arraylist;
    }


    public Boolean doInBackground()
    {
        if (!modeData.isEmpty())
        {
            // Mode and type are read before the loop below removes the first entry along with the
            // others.
            IMode imode = ((IModeData)modeData.get(0)).getMode();
            CMSType cmstype = ((IModeData)modeData.get(0)).getType();
            
            for (IModeData iModeData : (ArrayList<IModeData>) modeData) {
                iModeData.remove();
            }

            Collection collection = imode.getModeData(cmstype);
            if (collection != null && !collection.isEmpty())
            {
                IModeData imodedata = null;
                boolean flag = false;
                
                for (IModeData mdata : (Collection<IModeData>)collection) {
                    if (imodedata == null) {
                        imodedata = mdata;
                    }
                    if (mdata.isDefault()) {
                        flag = true;
                        break;
                    }
                }

                // If nothing of this type remains, the collection is empty or null and no default
                // is set.
                if (!flag && imodedata != null)
                {
                    imode.setDefaultModeData(imodedata);
                    imode.save();
                }
            }
            
            step.mediaTreeModel.reload((WorkflowMode)imode);
        }
        
        return Boolean.valueOf(true);
    }
}
