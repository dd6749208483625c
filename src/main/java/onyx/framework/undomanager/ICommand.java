package onyx.framework.undomanager;

/**
 * An action that the UndoManager can undo (unexecute) and redo (execute again).
 */
public interface ICommand {

    /** Perform (or redo) the action. */
    void execute();

    /** Reverse the action. */
    void unexecute();

    /** The name shown in the undo and redo tool tips. */
    String getCommandName();
}
