package onyx.core.colorprocess;

/**
 * Told by the colour engine (through ProfileEntry) about the progress of a profiling step.
 */
public interface ICmmStatusListener
{
	/**
	 * @param message status text of the engine
	 * @param type kind of status
	 * @param progress progress of the step
	 * @return answer handed back to the engine
	 */
	long status(String message, int type, double progress);
}
