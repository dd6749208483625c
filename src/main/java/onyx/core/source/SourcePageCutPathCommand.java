/*
 * Undoable setting or removal of a page's generated cut file. The constructor records the current
 * cut file. Execute and unexecute swap the field under the page lock and rebuild the renderings,
 * so that getAdjustedSourceImage wraps the image with the new cut path. They then report an image
 * change and publish a page data changed message.
 */
package onyx.core.source;

import onyx.core.cutfile.CutFile;
import onyx.core.source.messages.SourcePageDataChangedMessage;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.Messenger;
import onyx.framework.undomanager.ICommand;

/*
·         Execute  : set the new cutPath
·         Unexecute: revert to old cutPath
 */

class SourcePageCutPathCommand implements ICommand{
    final private SourcePage sourcePage;
    private CutFile oldCutFile;
    private CutFile newCutFile;

    public SourcePageCutPathCommand( SourcePage sp , CutFile cutFile){
        sourcePage = sp;
        newCutFile = cutFile;
        // Only the reference is kept, so undo restores the same CutFile object.
        oldCutFile = sp.getGeneratedCutFile();
    }

    public void execute() {
        synchronized (sourcePage.changeLock) {
            // Null removes the cut path; renderings then use the image without the cut wrapper.
            sourcePage.generatedCutFile = newCutFile;
        }
        sourcePage.refreshRenderings();
        // technically the notification below doubles
        // what refreshRenderings already does.
        sourcePage.notifyListeners(false, true);

        // refreshRenderings has already published this message with the page as sender; this one
        // names the command as sender.
        Messenger.publish(this, new SourcePageDataChangedMessage( sourcePage) );
    }
    /**
     * The undo label depends on whether this command removes the cut path (null) or sets one.
     */
    public String getCommandName() {
        if( newCutFile == null )
            return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "remove_cut_path");
        else
            return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_cut_path");
    }
    public void unexecute() {
        synchronized (sourcePage.changeLock) {
            sourcePage.generatedCutFile = oldCutFile;
        }
        sourcePage.refreshRenderings();
        // technically the notification below doubles
        // what refreshRenderings already does.
        sourcePage.notifyListeners(false, true);

        Messenger.publish(this, new SourcePageDataChangedMessage( sourcePage) );
    }
}
