package onyx.core.process;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import onyx.core.sourceimage.ISourceImage;

/**
 * RipManagerFutureTask - This is a container Future task that we return from RipManager. It contains and wraps our
 * IRipService implementation. Different services can be wrapped by this class, as long as they meet the contract.
 */
class RipManagerFutureTask implements Runnable, Future<ISourceImage[]> {

  private final IRipService ripService;

  private final RipStatus.Listener listener;

  private ISourceImage[] resultImages;

  private boolean finished;

  private boolean cancelled;

  final RipManager manager;

  /**
   * Constructor.
   */
  public RipManagerFutureTask(RipManager manager, IRipService ripService, RipStatus.Listener listener) {
    this.manager = manager;
    this.ripService = ripService;
    this.listener = listener;
    finished = false;
    cancelled = false;
  }

  /**
   * Processes the rip service. This is in a separate thread.
   */
  public void run() {
    // if we're cancelled, then do not continue
    synchronized (this) {
      // A task cancelled before it starts is skipped and never calls process.
      if (cancelled || finished) {
        return;
      }
    }
    ISourceImage[] resultImages = ripService.process();
    synchronized (this) {
      this.resultImages = resultImages;
      finished = true;
      notifyAll();
    }
    // The listener is called outside the lock, and only when the rip ran.
    if (listener != null)
      listener.ripComplete();
  }

  /**
   * Always returns true and ignores mayInterruptIfRunning. The service cancel runs before the flag
   * is set, and a task that already finished keeps its results.
   */
  public boolean cancel(boolean mayInterruptIfRunning) {
    ripService.cancel();
    synchronized (this) {
      cancelled = true;
      notifyAll();
      return true;
    }
  }

  /**
   * Gets Images. Waits until the rip is finished or cancelled.
   */
  public ISourceImage[] get() throws InterruptedException {
    synchronized (this) {
      // Returns null when the task was cancelled before it finished.
      while (!finished && !cancelled) {
        wait();
      }
      return resultImages;
    }
  }

  public ISourceImage[] get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
    synchronized (this) {
      // Waits until the rip is finished or cancelled, and throws TimeoutException when the time
      // runs out first.
      long deadline = System.nanoTime() + unit.toNanos(timeout);
      while (!(finished || cancelled)) {
        long left = deadline - System.nanoTime();
        if (left <= 0) {
          throw new TimeoutException();
        }
        TimeUnit.NANOSECONDS.timedWait(this, left);
      }
      return resultImages;
    }
  }

  public boolean isCancelled() {
    synchronized (this) {
      return cancelled;
    }
  }

  public boolean isDone() {
    synchronized (this) {
      // A cancelled task that never ran reports false here.
      return finished;
    }
  }
}
