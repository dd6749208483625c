package onyx.framework.activeobject;

/**
 * Triggers two responses in turn: the first, then the second (either may be null).
 */
public class CompoundResponse implements IResponse {
	private final IResponse first;
	private final IResponse second;

	public CompoundResponse(IResponse first, IResponse second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public void respond() {
		// If first throws, second is never triggered.
		if (first != null) {
			first.respond();
		}
		if (second != null) {
			second.respond();
		}
	}
}
