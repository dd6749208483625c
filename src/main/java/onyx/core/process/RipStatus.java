/*
 * Mutable rip progress record with a state, a progress fraction and a message, plus a listener
 * interface for progress updates and completion. All fields are public and can be changed
 * directly.
 */
package onyx.core.process;

public class RipStatus {
  public enum State {
    IDLE,
    RENDERING,
    INTERPRETING,
    BUSY,
    ERROR
  }

  public interface Listener {
    public void ripStatusUpdated(final RipStatus progress);
    public void ripComplete();
  }

  public State state;
  public float progress;  // 0.0 on begin, 1.0 on end
  public String message = "";

  public RipStatus() {
    this(State.IDLE, 0.0f);
  }
  
  public RipStatus(State state) {
    this(state, 0.f);
  }
  
  public RipStatus(State state, float progress) {
    // These bounds are checked only when assertions are enabled, and the public field can be set
    // outside 0..1 later.
    assert progress >= 0.f;
    assert progress <= 1.0f;

    this.state = state;
    this.progress = progress;
  }
    
  @Override
  public String toString() {
    return "Status: " + state + ", " + "Progress: " + progress;    
  }
	
	@Override public boolean equals(Object arg) {
		if (arg instanceof RipStatus) {
			RipStatus status = (RipStatus) arg;
			// The message is ignored here. Progress is compared with Float.compare, so 0.0f and
			// -0.0f count as different.
			return status.state.equals(state) && Float.compare(progress, status.progress) == 0;
		}
		return false;
	}
}
