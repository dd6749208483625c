/*
 * Background task that duplicates one media under a new name within its own media group, then
 * reloads that group in the media tree and clears the tree selection.
 */
package onyx.mediamanager.steps;

import onyx.mediamanager.printer.WorkflowMediaGroup;
import onyx.printer.IMedia;
import onyx.repository.MediaRepository;

class ViewMediaLibraryStep$16 extends ViewMediaLibraryStep$VMLProgressDisplay
{
   final Object obj;

   final String newName;

   final ViewMediaLibraryStep step;

    ViewMediaLibraryStep$16(ViewMediaLibraryStep step, String s, Object obj, String s1)
    {
        super(step, s);
        this.step = step;
        this.obj = obj;
        newName = s1;
    }

    public Boolean doInBackground()
    {
        ((IMedia)obj).copy(newName);
        ((IMedia)obj).getRepository();
        // The repository copy targets the media's current group, so the new copy sits beside the
        // original.
        MediaRepository.copyMedia((IMedia)obj, ((IMedia)obj).getMediaGroup(), newName);
        step.mediaTreeModel.reload((WorkflowMediaGroup)((IMedia)obj).getMediaGroup());
        step.mediaTree.setSelectionPath(null);
        return Boolean.valueOf(true);
    }
}
