package onyx.framework.undomanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.AbstractToolBar;
import onyx.framework.ui.AbstractToolBar.ToolbarButton;

/**
 * The <code>UndoManager</code> was created to manage the undoing and redoing of commands in the Onyx framework.  This
 * is done by tracking the commands executed on particular objects (owners) for undoing and redoing commands.  Here
 * is a fairly detailed example for using the UndoManager.  Lets assume that we had an image editor with a TabbedPane
 * at the top.  We would want our undo manager to be configured to track commands based on the tab based image currently
 * loaded into the system.  If we changed tabs we would also want to update the caption on the undo/redo buttons in our
 * toolbar to indicate the next command undone.  When the selected tab changes we could perform code like the following:<p>
 *
 * <pre>
 * ...
 *
 * UndoManager.getInstance().setActiveObject(tabbedPane.getSelectedComponent()); // Make our view object active
 *
 * </pre>
 *
 * With our image editor loaded we could now perform some actions on our image.  Let's say we loaded a new image into
 * the editor and performed a rotate 90 degrees with some random content.  Here is an example of our rotate 90 action
 * and a command to go with it:<p>
 *
 * <pre>
 * public class RotateCommand implements ICommand {
 *    public void execute() {...}
 *    public void unexecute() {...}
 * }
 *
 * ...
 *
 * UndoManager.getInstance().addCommand(viewComponent, this);
 * </pre>
 *
 * In the example above we created a command with a execute and unexecute which are pretty simple to setup.  On execute
 * we rotate the image in some way and on unexecute we rotate the image back the other way.  The undo manager will
 * take care of determining the unexecute of the last command when the undo button is pressed.
 *
 * Commands that are not added to this engine cannot be undone.  Undoing and redoing is only possible on commands
 * added to the engine.
 *
 * @see	onyx.framework.undomanager.ICommand
 */
@LanguageResourceKey("framework/undomanager")
public class UndoManager implements ActionListener {
    /**
     * Command stacks keyed by owner, compared through equals and hashCode. The top of each stack
     * is the next command to undo or redo.
     */
    private HashMap<Object, Stack<ICommand>> undoMap, redoMap;
    private static UndoManager undoManager;
    private ToolbarButton undoButton, redoButton;
    private String undoString, redoString;
    /**
     * Undo is a licensed layout feature: when the licence grants it, addCommand keeps each command
     * it executes so that it can be undone; otherwise it only executes them.
     */
    private boolean undoSupported = OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_UNDO);
    /**
     * Unbounded by default; once the limit is set, the oldest undo entries are dropped first.
     */
    private int maxUndoLevels = Integer.MAX_VALUE;
    private Object activeOwner;

    /**
     * Private, so the single shared instance comes from getInstance; the buttons and strings are
     * created once.
     */
    private UndoManager() {
        undoMap = new HashMap<Object, Stack<ICommand>>();
        redoMap = new HashMap<Object, Stack<ICommand>>();

        undoButton = new AbstractToolBar.ToolbarButton();
        undoButton.setText(ResourceProvider.Factory.getInstance().getString(getClass(), "undo"));
        undoButton.addActionListener(this);
        undoButton.setEnabled(false);

        redoButton = new AbstractToolBar.ToolbarButton();
        redoButton.setText(ResourceProvider.Factory.getInstance().getString(getClass(), "redo"));
        redoButton.addActionListener(this);
        redoButton.setEnabled(false);

        // Format patterns expected to take the command name through String.format.
        undoString = ResourceProvider.Factory.getInstance().getString(getClass(), "undo_action");
        redoString = ResourceProvider.Factory.getInstance().getString(getClass(), "redo_action");
    }

    /**
     * Get the instance of the undo manager for managing our undo and redo commands in this framework.
     *
     * @return The instance of the <code>UndoManager</code> to use.  (Singleton)
     */
    public static synchronized UndoManager getInstance() {
        if(undoManager == null) {
            undoManager = new UndoManager();
        }

        return undoManager;
    }

    /**
     * Set the maximum number of undo levels for all objects in the undo manager.  By default the max undo levels are
     * unbounded.  Calling this method will execute a check on each commands stack for the objects and remove the oldest
     * commands once the allowed limit is reached.
     *
     * @param maxLevels The maximum number of commands to track in the undo manager for each object tracked.
     */
    public void setMaxUndoLevels(int maxLevels) {
        maxUndoLevels = maxLevels;

        //iterate through the current objects in the undo manager and verify the current levels are ok
        Iterator<Object> it = undoMap.keySet().iterator();

        while(it.hasNext()) {
            Object owner = it.next(); //get the owning object for the commands
            Stack<ICommand> commands = undoMap.get(owner); //get the commands for the object

            //adjust the size of the command stack to the new maximum levels
            while(commands.size() > maxUndoLevels) {
                commands.remove(0); //remove the oldest commands
            }
        }
    }

    /**
     * Set the active object that is in focus for undo and redo actions.  The undo manager will need to know what the active
     * object is to determine what buttons should be available and the caption for them.  Calling this method sets the active
     * object and updates the two buttons available on the undo manager.  In addition it assigns the active object that will
     * be used automatically when undo or redo actions are performed.
     *
     * @param object The object that is the in focus active component for the currently loaded file.
     */
    public void setActiveObject(Object object) {
        // A null object is allowed here; undoMap.get(null) returns null, so both buttons are
        // disabled.
        activeOwner = object;

        Stack<ICommand> undoCommandsStack = undoMap.get(activeOwner); //the commands for the owning object

        if(undoCommandsStack != null && !undoCommandsStack.isEmpty()) { //check if there are commands on the undo stack
            // lastElement is the top of the stack, that is, the next command to be undone.
            ICommand command = undoCommandsStack.lastElement(); //get the last command on the stack
            undoButton.setToolTipText(String.format(undoString, command.getCommandName()));
            undoButton.setEnabled(true);
        } else {
            undoButton.setToolTipText("");
            undoButton.setEnabled(false);
        }

        Stack<ICommand> redoCommandsStack = redoMap.get(activeOwner); //the commands for the owning object

        if(redoCommandsStack != null && !redoCommandsStack.isEmpty()) { //check if there are commands on the redo stack
            ICommand command = redoCommandsStack.lastElement(); //get the last command on the stack
            redoButton.setToolTipText(String.format(redoString, command.getCommandName()));
            redoButton.setEnabled(true);
        } else {
            redoButton.setToolTipText("");
            redoButton.setEnabled(false);
        }
    }

    /**
     * Drops all history for an owner, for example when its view closes. The buttons are not
     * refreshed here.
     */
    public void removeOwnerCommands(Object object) {
        undoMap.remove(object);
        redoMap.remove(object);
    }

    /**
     * Method that adds a new command to the owning object and executes the command for the first time.  The command is
     * only tracked for undoing when undo is supported; it is executed in any case.
     *
     * @see onyx.framework.undomanager.ICommand#execute()
     *
     * @param owner The owning object for this new instance of the command.
     * @param command The new command to perform.
     */
    public void addCommand(Object owner, ICommand command) {
        // When undo is off the command still runs below, but no history is recorded.
        if(undoSupported) { //the undo system is active
            Stack<ICommand> commandsStack = undoMap.get(owner); //get the stack of commands for the undo manager

            if(commandsStack == null) { //just create a new stack of commands
                commandsStack = new Stack<ICommand>();
            }

            // Only one element is added, so removing a single oldest entry keeps the size within
            // maxUndoLevels.
            commandsStack.add(command); //add the command to the commands stack

            //check if the number of undo operations are still within the range of allowable undo commands
            if(commandsStack.size() > maxUndoLevels) {
                commandsStack.remove(0); //remove the first command from undo
            }

            // Put back every time so a newly created stack gets registered.
            undoMap.put(owner, commandsStack); //update the commands for the owner
            // A new command invalidates anything that was undone, as in a linear history.
            redoMap.remove(owner); // clear any redo commands for the owner

            // owner must be non-null, or this throws NullPointerException.
            if(owner.equals(activeOwner)) { //adjust the buttons if the commands executed are on the active object
                undoButton.setToolTipText(String.format(undoString, command.getCommandName()));
                undoButton.setEnabled(true);
                redoButton.setEnabled(false);
            }
        }

        // The command runs after it is recorded; if execute throws, it stays on the undo stack.
        command.execute(); //execute the running command
    }

    /**
     * Get the stack of undo commands for an object.  If no commands have been added for this object
     * this will return null.
     *
     * @param owner The owning object of the list of commands.
     *
     * @return The stack of undo commands for an object.
     */
    public Stack<ICommand> getUndoCommands(Object owner) {
        // The live stack is returned, so changes to it alter the manager's history without
        // updating the buttons.
        return undoMap.get(owner);
    }

    /**
     * Get the stack of redo commands for an object.  If no commands have been undone for this object
     * this will return null.
     *
     * @param owner The owning object of the list of commands.
     *
     * @return The stack of redo commands for an object.
     */
    public Stack<ICommand> getRedoCommands(Object owner) {
        return redoMap.get(owner);
    }

    /**
     * Perform an undo action on the active object.  This is the undo command associated with the active
     * object loaded in the system.  Popping the undo off the stack for the active object will execute
     * the <code>ICommand</code> unexecute method.
     */
    public void undoCommand() {
        undoCommand(activeOwner);
    }

    /**
     * Undo the last command provided for this object.  If no command is on the stack for the
     * provided object nothing will occur in this method.
     *
     * @see onyx.framework.undomanager.ICommand#unexecute()
     *
     * @param owner The owning object of the list of commands.
     */
    public void undoCommand(Object owner) {
        // A missing or empty stack makes this a no-op.
        Stack<ICommand> commandsStack = undoMap.get(owner); //get the stack of commands

        if(commandsStack != null && !commandsStack.isEmpty()) { //check if there are commands on the undo stack
            ICommand command = commandsStack.pop(); //pop the command off of the commands stack

            Stack<ICommand> redoCommandsStack = redoMap.get(owner); //get the stack of commands for the redo manager

            if(redoCommandsStack == null) { //just create a new stack of commands
                redoCommandsStack = new Stack<ICommand>();
            }

            redoCommandsStack.add(command); //add the command to the commands stack

            // The redo stack is not bounded by maxUndoLevels.
            redoMap.put(owner, redoCommandsStack); //update the commands for the owner

            // Buttons are refreshed before unexecute runs, so they already reflect the new state
            // if unexecute throws.
            if(owner.equals(activeOwner)) { //adjust the buttons if the commands executed are on the active object
                if(commandsStack.size() > 0) { //more undo commands for the active object
                    // After the pop, the new top is the next command to undo.
                    undoButton.setToolTipText(String.format(undoString, commandsStack.lastElement().getCommandName()));
                    undoButton.setEnabled(true);
                } else { //no more commands for undoing
                    undoButton.setToolTipText("");
                    undoButton.setEnabled(false);
                }

                redoButton.setToolTipText(String.format(redoString, command.getCommandName()));
                redoButton.setEnabled(true);
            }

            // Undoing moves the command to the redo stack; a later redo calls execute on the same
            // instance.
            command.unexecute(); //unexecute the command
        }
    }

    /**
     * Perform an redo action on the active object.  This is the redo command associated with the active
     * object loaded in the system.  Popping the redo off the stack for the active object will execute
     * the <code>ICommand</code> execute method.
     */
    public void redoCommand() {
        redoCommand(activeOwner);
    }

    /**
     * Redo the last command performed on the provided object.  If no command is on the stack for the
     * provided object nothing will occur in this method.
     *
     * @see onyx.framework.undomanager.ICommand#execute()
     *
     * @param owner The owning object of the list of commands.
     */
    public void redoCommand(Object owner) {
        Stack<ICommand> commandsStack = redoMap.get(owner); //get the redo commands stack for the owner

        if(commandsStack != null && !commandsStack.isEmpty()) { //commands to redo exist
            // Redo moves the command back to the undo stack without the redo clearing done in
            // addCommand.
            ICommand command = commandsStack.pop(); //get the command

            Stack<ICommand> undoCommandsStack = undoMap.get(owner); //get the stack of commands for the undo manager

            if(undoCommandsStack == null) { //just create a new stack of commands
                undoCommandsStack = new Stack<ICommand>();
            }

            // The size limit is not applied here, so redoing can take the undo stack past
            // maxUndoLevels.
            undoCommandsStack.add(command); //add the command to the commands stack
            undoMap.put(owner, undoCommandsStack); //update the commands for the owner

            if(owner.equals(activeOwner)) { //adjust the buttons if the commands executed are on the active object
                if(commandsStack.size() > 0) { //more redo commands for the active object
                    redoButton.setToolTipText(String.format(redoString, commandsStack.lastElement().getCommandName()));
                    redoButton.setEnabled(true);
                } else { //no more commands for redoing
                    redoButton.setToolTipText("");
                    redoButton.setEnabled(false);
                }

                undoButton.setToolTipText(String.format(undoString, command.getCommandName()));
                undoButton.setEnabled(true);
            }

            // The command runs again after the history and buttons are updated.
            command.execute(); //execute the command
        }
    }

    /**
     * Get the text for the next undo command to be performed.  If no commands are remaining with the current
     * owner the string will be empty.  Make sure to set the active owning object before making a call to get
     * the undo command text.
     *
     * @return The text for the next undo item
     */
    public String getUndoCommandText() {
        if(activeOwner != null) {
            Stack<ICommand> commandsStack = undoMap.get(activeOwner); //get stack of commands for the active owner

            if(commandsStack != null && commandsStack.size() > 0) { //check if commands remain for undo
                // peek returns the top without removing it, matching the caption on the undo
                // button.
                return commandsStack.peek().getCommandName(); //get the command text for next item on stack
            }
        }

        return "";
    }

    /**
     * Get the text for the next redo command to be performed.  If no commands are remaining with the current
     * owner the string will be empty.  Make sure to set the active owning object before making a call to get
     * the redo command text.
     *
     * @return The text for the next redo item
     */
    public String getRedoCommandText() {
        if(activeOwner != null) {
            Stack<ICommand> commandsStack = redoMap.get(activeOwner); //get stack of commands for the active owner

            if(commandsStack != null && commandsStack.size() > 0) { //check if commands remain for redo
                return commandsStack.peek().getCommandName(); //get the command text for next item on stack
            }
        }

        return "";
    }

    /**
     * Get the undo button to use within the current frame.  In most cases this button should go into
     * the toolbar of the custom frame.
     *
     * @return The undo button for use in the application.
     */
    public ToolbarButton getUndoButton() {
        return undoButton;
    }

    /**
     * Get the redo button to use within the current frame.  In most cases this button should go into
     * the toolbar of the custom frame.
     *
     * @return The redo button for use in the application.
     */
    public ToolbarButton getRedoButton() {
        return redoButton;
    }

    /**
     * Method overridden to listen for undo button and redo button events.
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Both toolbar buttons act on whichever owner was last passed to setActiveObject.
        if(e.getSource() == undoButton) {
            undoCommand(activeOwner);
        } else if(e.getSource() == redoButton) {
            redoCommand(activeOwner);
        }
    }
}
