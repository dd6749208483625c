/*
 * Prints every rip status update, and a line on completion, to standard output.
 */
package onyx.core.process;

public class ConsoleRipStatusListener implements RipStatus.Listener {

    public void ripStatusUpdated(RipStatus status) {
        System.out.println(status);
    }

    public void ripComplete() {
        System.out.println("Rip Complete.");
    }

}
