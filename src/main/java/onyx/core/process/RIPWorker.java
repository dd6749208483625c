/*
 * Runs one native rip on behalf of a RIPService. performWork feeds the serialized request to a new
 * RipObject that uses the service as its status monitor. It then resets the ripable's progress to
 * a fresh RipStatus and calls provider.ripComplete. This happens after a failure as well, because
 * doNativeRip catches its exceptions. cancel stops the native rip if a RipObject exists, and the
 * canceled flag then stops a RIPException from doNativeRip from being logged.
 */
package onyx.core.process;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import onyx.core.process.RipStatus.State;
import onyx.core.requests.RipServiceRequest;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.persistence.DataTree;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;

/**
 * Rip Operation Worker.
 */
class RIPWorker implements IWorkMessage {
  final RIPService service;

  private final RipServiceRequest data;

  private RipObject ripObject;

  /**
   * Set only after cancelRIP returns normally.
   */
  private boolean canceled;

  public RIPWorker(RIPService service, RipServiceRequest data, boolean preview) {
    this.service = service;
    ripObject = null;
    canceled = false;
    // Logs from the parameter, because the data field is not assigned yet.
    ErrorLog.getInstance().logDebug("Rip request for: " + data.getName() + "\n" + data.getTree());
    this.data = data;
  }

  /**
   * The progress reset and the completion callback run only after doNativeRip returns, whether it
   * ended normally, failed or was cancelled.
   */
  public void performWork(Worker worker) {
    doNativeRip(worker);
    service.ripable.setRipProgress(new RipStatus());
    service.provider.ripComplete(service);

  }

  public void cancel() {
    // Before doNativeRip creates the RipObject there is nothing to cancel, so the call just
    // returns.
    if (ripObject == null) {
      return;
    }

    try {
      ripObject.cancelRIP();
      canceled = true;
    } catch (onyx.core.process.RIPException e) {
      ErrorLog.getInstance().logError(e.toString());
    } catch (SecurityException se) {
      ErrorLog.getInstance().logError(se.toString() + ", Shutting down");
    }
  }

  @SuppressWarnings("unused")
  private void doCopyRip(Worker worker) {
    try {

      service.ripable.setRipProgress(new RipStatus(State.RENDERING));

      DataTree tree = data.getTree();
      File inputFile = data.getRipable().getInputFile();
      String outputFileName = tree.getNodeValue("output_file");
      assert (outputFileName != null);
      if (outputFileName == null) {
        return;
      }

      File outputFile = new File(outputFileName + ".001");

      FileInputStream inputStream = new FileInputStream(inputFile);
      service.ripable.setRipProgress(new RipStatus(State.RENDERING, 0.5F));
      FileUtils.write(inputStream, outputFile);
      inputStream.close();
      service.ripable.setRipProgress(new RipStatus(State.RENDERING, 1));
    } catch (FileNotFoundException e) {

    } catch (IOException e) {

    }

  }

  private void doNativeRip(Worker worker) {
    try {
      // Create a new RIP object and run the RIP.
      // NOTE: Pass the RIPService in as the status monitor.
      ripObject = new RipObject(service);
      // closeRIP runs after startRIP returns and sets the handle to zero. After that, a cancel on
      // this object skips the native call.
      ripObject.startRIP(data.serialize());
      ripObject.closeRIP();
    } catch (onyx.core.process.RIPException e) {
      // A cancelled rip is not logged as an error.
      if (!canceled) {
        ErrorLog.getInstance().logError(e.toString());
      }
    } catch (SecurityException se) {
      ErrorLog.getInstance().logError(se.toString() + ", Shutting down");
    }
  }
}
