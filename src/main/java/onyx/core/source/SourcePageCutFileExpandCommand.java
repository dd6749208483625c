package onyx.core.source;

import onyx.core.source.messages.SourcePageDataChangedMessage;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.Messenger;
import onyx.framework.undomanager.ICommand;

/*
·         Execute  : set cut expansion to newAmount
 * 
·         Unexecute: set cut expansion to oldAmount
 */

class SourcePageCutFileExpandCommand implements ICommand{
    final private SourcePage sourcePage;
    private int oldAmount;
    private int newAmount;
    public SourcePageCutFileExpandCommand( SourcePage sp , int amount){
        sourcePage = sp;
        // Read without the lock; the value reflects the state when the command is created.
        oldAmount = sp.cutFileExpansion;
        newAmount = amount;
    }
    public void execute() {
        synchronized( sourcePage.changeLock ){
            sourcePage.cutFileExpansion = newAmount;
        }
        // refreshRenderings already notifies listeners and publishes a data-changed message, so
        // both happen twice per execute and undo.
        sourcePage.refreshRenderings();
        // technically the notification below doubles
        // what refreshRenderings already does.
        sourcePage.notifyListeners(false,true);
        Messenger.publish(this, new SourcePageDataChangedMessage( sourcePage) );
    }
    public String getCommandName() {
        return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_cut_expansion");
    }
    public void unexecute() {
        synchronized( sourcePage.changeLock ){
            sourcePage.cutFileExpansion = oldAmount;
        }
        sourcePage.refreshRenderings();
        // technically the notification below doubles
        // what refreshRenderings already does.
        sourcePage.notifyListeners(false,true);
        Messenger.publish(this, new SourcePageDataChangedMessage( sourcePage) );
    }
}
