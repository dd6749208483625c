package onyx.core.process;

import java.util.concurrent.atomic.AtomicLong;

import onyx.core.process.RipStatus.State;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

/** The RipObject class that uses native JNI calls to do the rip. */
public class RipObject {
  private static final String NATIVE_LIBRARY = "OnxJNI";

  private final RIPStatusMonitor monitor;

  // Just some random object so we atleast try lock/unlock
  private static final Object lock = new Object();

  private AtomicLong nativeIdx;

  //
  // Register the natives if the DLL can be loaded at class loading
  //
  static {
    // If the library fails to load, the natives are not registered, and the first native call
    // fails with an unsatisfied link error.
    try {
      if (DllLoader.load(NATIVE_LIBRARY)) {
        RegisterNatives();
      }
    } catch (Exception | UnsatisfiedLinkError e) {
      ErrorLog.getInstance().logError(e.getMessage());
    }
  }

  /**
   * RipObject constructor
   * 
   * @throws RIPException
   */
  public RipObject(RIPStatusMonitor aMonitor) throws RIPException {
    monitor = aMonitor;
    // A handle of 0 means the native side could not create a rip.
    nativeIdx = new AtomicLong(getRIPHandle(lock));

    // Throw exception if RIP handle is zero
    if (nativeIdx.get() == 0)
      throw new RIPException("START_RIP_FAILED");
  }

  /** Registers the native methods. */
  private static native void RegisterNatives();

  private synchronized native long getRIPHandle(Object lock);

  /**
   * Start the RIP
   * 
   * @param buf -- byte buffer
   * @throws RIPException
   */
  void startRIP(byte buf[]) throws RIPException {
    // Is nativeIdx pointer is zero, we have failed to start the RIP object
    if (nativeIdx.get() == 0) {
      throw new RIPException("INVALID_RIPHANDLER_CLASS_HANDLE");
    }

    // Else , start the RIP
    startRIP(lock, nativeIdx.get(), buf);
  }

  private native void startRIP(Object lock, long ripHandler, byte buf[]);

  /**
   * Cancel the RIP
   */
  void cancelRIP() {
    // Cancel the RIP
    if (nativeIdx.get() != 0) {
      cancelRIP(lock, nativeIdx.get());
    }
  }

  private native void cancelRIP(Object lock, long ripHandler);

  /**
   * Close the RIP
   * 
   * @throws RIPException
   */
  void closeRIP() throws RIPException {
    // Is nativeIdx pointer is zero, we have failed to start the RIP object
    if (nativeIdx.get() == 0) {
      throw new RIPException("INVALID_RIPHANDLER_CLASS_HANDLE");
    }
    // Else , close the RIP
    long ripHandlerVal = nativeIdx.getAndSet(0L);

    closeRIP(lock, ripHandlerVal);
  }

  private native void closeRIP(Object lock, long ripHandler);

  /**
   * get the RIP status
   * 
   * @throws RIPException
   */
  double[] getRIPStatus() throws RIPException {
    // Is nativeIdx pointer is zero, we have failed to start the RIP object
    if (nativeIdx.get() == 0) {
      throw new RIPException("INVALID_RIPHANDLER_CLASS_HANDLE");
    }

    // get the status
    return getRIPStatus(nativeIdx.get());
  }

  private native double[] getRIPStatus(long ripHandler);

  /**
   * The native code reports progress in percent. For example, an interpret value of 50 with render
   * at 0 gives INTERPRETING at 0.5. Any positive render value means RENDERING, and both values at
   * or below 0 give IDLE.
   */
  private void setCurrentStatus(double interpretProgress, double renderProgress) {
    // called from native code to report progress
    if (monitor != null) {
      // if we get interpret, then we are still interpreting
      if ((interpretProgress > 0) && (renderProgress <= 0)) {
        float progress = Math.min(Math.max(0, ((float) interpretProgress) / 100), 1);
        monitor.updateRIPStatus(new RipStatus(State.INTERPRETING, progress));
        // if we are still rendering, we get render status
      } else if (renderProgress > 0) {
        float progress = Math.min(Math.max(0, ((float) renderProgress) / 100), 1);
        monitor.updateRIPStatus(new RipStatus(State.RENDERING, progress));
      } else {
        monitor.updateRIPStatus(new RipStatus(State.IDLE, 0));
      }

    }
  }

  public interface RIPStatusMonitor {
    void updateRIPStatus(RipStatus ripStatus);
  }

  public enum RIPState {
    NONE,

    INTERPRET,

    RENDER,

  }
}
