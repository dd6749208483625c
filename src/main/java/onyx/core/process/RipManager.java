/*
 * A lazily built singleton that owns three fixed thread pools, one each for stub (thumbnail),
 * preview and print rips. submitRequest chooses a Java (JAI) or a native rip service from the
 * application settings and wraps it in a RipManagerFutureTask with an optional listener. It queues
 * that task on the pool that matches the request's rip type. The returned task is the caller's
 * handle for waiting on or cancelling the rip.
 */
package onyx.core.process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.concurrency.PriorityThreadFactory;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.OnyxAppHelper;

/**
 * Dispatches rip requests to a thread pool chosen by the rip type.
 */

public class RipManager {
  private static RipManager instance;

  private final ExecutorService stubExecutor;

  private final ExecutorService printExecutor;

  private final ExecutorService previewExecutor;

  /**
   * synchronized, so concurrent first calls build only one instance. Thumbnail and preview pools
   * default to 2 threads each. The print count is capped by getNumRips: for example, 4 rips with
   * num_print_rips set to 8 gives min(4, 8) = 4 print threads.
   */
  public static synchronized RipManager getInstance() {
    if (instance == null) {
      Integer maxNumOfRips = OnyxApp.getInstance().getNumRips();
      int numThumbnailRips = OnyxAppHelper.getIntProperty("num_thumbnail_rips", 2);
      int numPreviewRips = OnyxAppHelper.getIntProperty("num_preview_rips", 2);
      int numPrintRips = Math.min(maxNumOfRips, OnyxAppHelper.getIntProperty("num_print_rips", maxNumOfRips));
      instance = new RipManager(numThumbnailRips, numPreviewRips, numPrintRips);
    }
    return instance;
  }

  /**
   * All three pools share one thread group, and their threads run at normal priority under
   * distinct names. Executors.newFixedThreadPool throws IllegalArgumentException if any count is
   * zero or less.
   */
  private RipManager(int numStubRips, int numPreviewRips, int numPrintRips) {
    // named thread group shared by all rip threads
    ThreadGroup thumbnailGroup = new ThreadGroup("RipManager ThreadGroup");
    stubExecutor = Executors.newFixedThreadPool(numStubRips, new PriorityThreadFactory(Thread.NORM_PRIORITY,
        "ThumbnailRipThread", true, thumbnailGroup));
    previewExecutor = Executors.newFixedThreadPool(numPreviewRips, new PriorityThreadFactory(Thread.NORM_PRIORITY,
        "PreviewRipThread", true, thumbnailGroup));
    printExecutor = Executors.newFixedThreadPool(numPrintRips, new PriorityThreadFactory(Thread.NORM_PRIORITY,
        "PrintRipThread", true, thumbnailGroup));
  }

  /**
   * Same as the two-argument form with no listener.
   */
  public Future<ISourceImage[]> submitRequest(final RipRequest ripRequest) {
    return submitRequest(ripRequest, null);
  }

  public Future<ISourceImage[]> submitRequest(final RipRequest ripRequest, RipStatus.Listener listener) {
    RipManagerFutureTask ripManagerFutureTask;
    // Only the text "true", in any case, turns the property on; the default is "false".
    // runJavaOnly alone is also enough to pick the JAI service.
    if (Boolean.parseBoolean(OnyxApp.getProperty("use_jairipservice", Boolean.toString(false)))
        || OnyxApp.runJavaOnly()) {
      JAIRipService sisRipService = new JAIRipService(ripRequest);
      sisRipService.addStatusListener(listener);
      ripManagerFutureTask = new RipManagerFutureTask(this, (IRipService) sisRipService, listener);
    } else {
      NativeRipService successRipService = new NativeRipService(ripRequest);
      successRipService.addStatusListener(listener);
      ripManagerFutureTask = new RipManagerFutureTask(this, (IRipService) successRipService, listener);
    }
    // PRINT and any other type share the print pool. A null rip type would throw
    // NullPointerException in this switch.
    switch (ripRequest.getRipType()) {
      case STUB:
        stubExecutor.execute(ripManagerFutureTask);
        break;
      case PREVIEW:
        previewExecutor.execute(ripManagerFutureTask);
        break;
      case PRINT:
      default:
        printExecutor.execute(ripManagerFutureTask);
        break;
    }
    // execute does not wait, so the task is returned while the rip is still queued or running.
    return ripManagerFutureTask;
  }
}
