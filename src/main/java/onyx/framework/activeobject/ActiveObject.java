package onyx.framework.activeobject;

/**
 * A piece of work that carries its arguments with it (for anonymous subclasses that cannot
 * capture them otherwise).
 */
public abstract class ActiveObject {
	private final Object[] args;

	protected ActiveObject(Object... args) {
		// The array is kept as passed, so later changes by the caller show through.
		this.args = args;
	}

	/** @return the argument at the index given at construction */
	public Object getArg(int index) {
		// An index outside the given arguments throws ArrayIndexOutOfBoundsException.
		return args[index];
	}

	/** Do the work. */
	public abstract void run();
}
